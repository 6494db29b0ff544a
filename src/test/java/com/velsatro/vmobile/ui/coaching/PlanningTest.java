/*
 * Tests the student's coaching planning, reached from More > coaching on its third tab. It covers
 * the tree of disciplines with a row per item type and that type's counters, the month, week and
 * day calendar panes, and the event screen for creating, editing and deleting events. Each test
 * acts through the UI and then checks the planning section of StandInServer's store through
 * eventOf, which finds the student's stored event by planning item id. Fragments nested under
 * CoachingMain are found by walking child fragment managers, and the tree is read through its
 * laid-out rows, which is why a tall screen qualifier is set. Event screens are launched from the
 * intents Home records, and returnResult hands their result back so Home can refresh the tree and
 * the calendar.
 */
package com.velsatro.vmobile.ui.coaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsatro.vmobile.AppDriver;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.coaching.planning.DiscEvents;
import com.velsatro.vmobile.VRobolectricTestRunner;
import com.velsatro.vmobile.libs.calendar.DayFragment;
import com.velsatro.vmobile.libs.calendar.WeekFragment;
import com.velsatro.vmobile.libs.calendar.month.MonthByWeekFragment;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingMain;
import com.velsatro.vmobile.ui.fragment.coaching.CoachingPlanningTreeView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The student's coaching planning, opened from More: the disciplines tree, the calendar and the events. */
@RunWith(VRobolectricTestRunner.class)
// a tall screen, so the tree's rows are all laid out
@Config(qualifiers = "w360dp-h1400dp")
public class PlanningTest {

    private AppDriver driver;
    /**
     * Set by openPlanning; it is the activity whose started intents are inspected and to which
     * finished screens' results are delivered.
     */
    private Home home;
    /**
     * The root of every pane search; it is only set by openPlanning, so each test must call that
     * first.
     */
    private CoachingMain coaching;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void treeListsDisciplinesAutoschedulesOneAndDeletesAllItsEvents() {
        openPlanning();
        assertEquals(3, tree().getExpandableListAdapter().getGroupCount());
        assertEquals("Estruturas de Dados", text(group(0), R.id.coaching_disciplines_item_name));
        expand(0);
        // A discipline's child rows are its item types; child 1 is the exams row, and its counter
        // shows one scheduled event.
        assertEquals("Provas", text(child(0, 1), R.id.coaching_disciplines_type_name));
        assertEquals("1 atividade(s) agendada(s)", text(child(0, 1), R.id.coaching_disciplines_type_schedule_title));
        assertEquals("0 atividade(s) agendada(s)", text(child(0, 2), R.id.coaching_disciplines_type_schedule_title));

        // the list and the paper go on the first free days before their deadlines (tomorrow is taken)
        driver.click(child(0, 0).findViewById(R.id.coaching_disciplines_type_auto));
        // The confirmation dialog must be accepted before anything is scheduled.
        confirm();
        // Each event scheduled this way runs from 19:00 to 20:30. Tomorrow already has an event,
        // so A102 lands on day(2) and A103 on day(3), the next free day.
        assertEquals(day(2) + "T19:00:00", eventOf("A102").get("Start").getAsString());
        assertEquals(day(2) + "T20:30:00", eventOf("A102").get("End").getAsString());
        assertEquals(day(3) + "T19:00:00", eventOf("A103").get("Start").getAsString());
        assertEquals("1 atividade(s) agendada(s)", text(child(0, 2), R.id.coaching_disciplines_type_schedule_title));
        // Child 3's unscheduled counter drops to zero once both items have events.
        assertEquals("0 atividade(s) não agendada(s)", text(child(0, 3), R.id.coaching_disciplines_type_unschedule_title));

        // a long press on the discipline deletes all its events
        longPress(0);
        confirm();
        // Deleting all of discipline 0's events removes A101 and A103, while B202 belongs to
        // discipline 1 and stays.
        assertNull(eventOf("A101"));
        assertNull(eventOf("A103"));
        assertNotNull(eventOf("B202"));
        assertEquals("0 atividade(s) agendada(s)", text(child(0, 1), R.id.coaching_disciplines_type_schedule_title));
    }

    @Test
    public void calendarShowsTheMonthWeekAndDayAndOpensTheEventTapped() {
        openPlanning();
        driver.click(R.id.buttonCalendar);
        MonthByWeekFragment month = pane(MonthByWeekFragment.class);
        // The matching text sits inside the day cell; its parent is the cell that opens that day's
        // list when tapped.
        View today = (View) shown(month, "Prova 1 - Árvores").getParent();
        assertNotNull(shown(month, "Monitoria de SQL"));

        // a day of the month lists its events; picking one opens it
        driver.click(today);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Today has two events, and position 1 is E2, which opens with can_edit set to "false".
        assertEquals(2, list.getListView().getCount());
        list.getListView().performItemClick(null, 1, 1);
        driver.look();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CoachingEventActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("E2", egEvent(opened).get("internalId").getAsString());
        assertEquals("false", opened.getStringExtra("coaching_selected_event_can_edit"));

        driver.click(R.id.buttonCalendarWeek);
        WeekFragment week = pane(WeekFragment.class);
        // the title's range ends on the week's last day shown
        LocalDate last = LocalDate.now().with(WeekFields.of(Locale.getDefault()).dayOfWeek(), 7);
        // The title must end with that day of the month, preceded by a non-digit, then a comma and
        // the year.
        assertTrue(driver.text(R.id.planning_calendar_day_text).matches(".*\\D" + last.getDayOfMonth() + ", " + last.getYear()));
        driver.click(shown(week, "Prova 1 - Árvores"));
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals("E1", egEvent(opened).get("internalId").getAsString());
        // E1 is the student's own exam at 10:00 today, so it opens as editable.
        assertEquals(day(0) + "T10:00:00", egEvent(opened).get("startDate").getAsString());
        assertEquals("true", opened.getStringExtra("coaching_selected_event_can_edit"));

        driver.click(R.id.buttonCalendarDay);
        DayFragment dayPane = pane(DayFragment.class);
        // The day pane labels each event with its title and its discipline on two lines.
        assertNotNull(shown(dayPane, "Monitoria de SQL\nBanco de Dados"));
    }

    @Test
    public void newEventFromTheTreeIsSavedAndAnExistingOneOpensWithItsTimesAndIsDeleted() {
        openPlanning();
        expand(0);
        // the exercise list has no event yet: its add button opens a new event with the server's choices
        Intent started = openFromTree(3, true);
        // The add button marks the intent as a new event; the later row tap marks it "false".
        assertEquals("true", started.getStringExtra("coaching_selected_event_is_new"));
        Activity screen = driver.launch(started);
        assertEquals("Estruturas de Dados", selected(R.id.coaching_event_edit_discipline));
        assertEquals("Lista 3 - Grafos", selected(R.id.coaching_event_edit_event));
        // The event spinner offers two items of the discipline, and A102 is preselected.
        assertEquals(2, ((Spinner) driver.view(R.id.coaching_event_edit_event)).getCount());
        // Both times fall on the day after tomorrow, from 18:00 to 19:30.
        pick(R.id.coaching_event_edit_start_date, LocalDateTime.now().plusDays(2).withHour(18).withMinute(0));
        pick(R.id.coaching_event_edit_end_date, LocalDateTime.now().plusDays(2).withHour(19).withMinute(30));
        driver.type(R.id.coaching_event_edit_notes, "Exercícios 1 a 10");
        driver.click(R.id.coaching_event_btn_save);
        JsonObject saved = eventOf("A102");
        // the pickers set hours and minutes; the seconds stay those of the moment
        assertTrue(saved.get("Start").getAsString().startsWith(day(2) + "T18:00:"));
        assertTrue(saved.get("End").getAsString().startsWith(day(2) + "T19:30:"));
        assertEquals("Exercícios 1 a 10", saved.get("Notes").getAsString());
        returnResult(started, screen);
        // Only after Home receives the result does the exercise row's counter show the new event.
        assertEquals("1 atividade(s) agendada(s)", text(child(0, 3), R.id.coaching_disciplines_type_schedule_title));

        // a scheduled event opens with its own times and is deleted
        started = openFromTree(1, false);
        assertEquals("false", started.getStringExtra("coaching_selected_event_is_new"));
        screen = driver.launch(started);
        // The start field shows the stored start formatted as dd/MM/yyyy HH:mm.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 10:00",
                driver.text(R.id.coaching_event_edit_start_date));
        assertEquals("Revisar árvores AVL", driver.text(R.id.coaching_event_edit_notes));
        driver.click(R.id.coaching_event_button_delete);
        confirm();
        // Confirming the delete removes the event from the store before the screen's result is
        // handed back.
        assertNull(eventOf("A101"));
        returnResult(started, screen);
        assertEquals("0 atividade(s) agendada(s)", text(child(0, 1), R.id.coaching_disciplines_type_schedule_title));
    }

    @Test
    public void newEventIsSavedForTheEventChosenInItsSpinner() {
        openPlanning();
        expand(0);
        Intent started = openFromTree(3, true);
        driver.launch(started);
        Spinner events = driver.view(R.id.coaching_event_edit_event);
        // Picks whichever of the two positions is not selected, so the save must follow the
        // spinner and not the preselected item.
        int other = events.getSelectedItemPosition() == 0 ? 1 : 0;
        events.setSelection(other);
        driver.later(1000);
        // Reads the chosen item's id from the spinner's DiscEvents entry, the id the save is
        // expected to store the event under.
        String chosen = ((DiscEvents) events.getItemAtPosition(other)).getEventId();
        pick(R.id.coaching_event_edit_start_date, LocalDateTime.now().plusDays(2).withHour(18).withMinute(0));
        pick(R.id.coaching_event_edit_end_date, LocalDateTime.now().plusDays(2).withHour(19).withMinute(30));
        driver.click(R.id.coaching_event_btn_save);
        assertNotNull(eventOf(chosen));
    }

    @Test
    public void eventDeletedFromTheCalendarLeavesItAndTheTutorsEventOpensReadOnly() {
        openPlanning();
        driver.click(R.id.buttonCalendar);
        driver.click(R.id.buttonCalendarDay);
        DayFragment dayPane = pane(DayFragment.class);
        driver.click(shown(dayPane, "Prova 1 - Árvores"));
        Intent started = shadowOf(home).getNextStartedActivity();
        Activity screen = driver.launch(started);
        driver.click(R.id.coaching_event_button_delete);
        confirm();
        assertNull(eventOf("A101"));
        // Only after Home receives the result does the day pane lose the deleted exam.
        returnResult(started, screen);
        // Waiting for the remaining event first means the null check below runs against a loaded
        // pane and not one still fetching.
        shown(dayPane, "Monitoria de SQL");
        assertNull(find(dayPane.getView(), "Prova 1 - Árvores"));

        // the tutor's event: nothing can be changed, and the server refuses to delete it
        driver.click(shown(dayPane, "Monitoria de SQL"));
        started = shadowOf(home).getNextStartedActivity();
        screen = driver.launch(started);
        // A tutor's event is read-only: the save button reads OK, the fields are disabled and the
        // start field takes no taps.
        assertEquals("OK", driver.text(R.id.coaching_event_btn_save));
        assertFalse(driver.view(R.id.coaching_event_edit_notes).isEnabled());
        assertFalse(driver.view(R.id.coaching_event_edit_discipline).isEnabled());
        assertFalse(driver.view(R.id.coaching_event_edit_start_date).hasOnClickListeners());
        driver.click(R.id.coaching_event_button_delete);
        confirm();
        // The server's refusal is shown as a dialog; B201 stays in the store and the screen stays
        // open.
        assertEquals("Este evento foi marcado pelo tutor e não pode ser excluído.", message());
        assertNotNull(eventOf("B201"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void autoscheduleNeedsAFreeDayAndAnUnscheduledItemAndDeleteAllKeepsTheTutorsEvents() {
        openPlanning();
        // the exercise list is due the day after tomorrow, and tomorrow is taken
        expand(2);
        driver.click(child(2, 0).findViewById(R.id.coaching_disciplines_type_auto));
        confirm();
        assertEquals("Não há dias livres antes dos prazos das atividades desta disciplina.", message());
        assertNull(eventOf("C301"));
        // The second confirm closes the message dialog.
        confirm();

        // the database items are all scheduled; deleting them all leaves the tutor's
        expand(1);
        driver.click(child(1, 0).findViewById(R.id.coaching_disciplines_type_auto));
        confirm();
        // Discipline 1 has no unscheduled item, so autoscheduling is refused before any day is
        // searched.
        assertEquals("Todas as atividades desta disciplina já estão agendadas.", message());
        confirm();
        // Delete-all on discipline 1 removes B202 but keeps B201 (the tutor's E2), so one
        // scheduled event remains.
        longPress(1);
        confirm();
        assertNull(eventOf("B202"));
        assertEquals("E2", eventOf("B201").get("Id").getAsString());
        assertEquals("1 atividade(s) agendada(s)", text(child(1, 1), R.id.coaching_disciplines_type_schedule_title));
    }

    @Test
    public void anEventMustEndAfterItStartsAndWithinItsItemsWindow() {
        openPlanning();
        expand(0);
        Intent started = openFromTree(3, true);
        Activity screen = driver.launch(started);
        // Five days ahead falls after the exercise list's deadline.
        LocalDateTime afterDeadline = LocalDateTime.now().plusDays(5).withHour(10).withMinute(0);
        pick(R.id.coaching_event_edit_start_date, afterDeadline);
        pick(R.id.coaching_event_edit_end_date, afterDeadline.plusHours(1));
        driver.click(R.id.coaching_event_btn_save);
        assertTrue(message().startsWith("O evento deve ficar dentro do prazo da atividade: de "));
        confirm();

        pick(R.id.coaching_event_edit_end_date, afterDeadline.minusHours(1));
        driver.click(R.id.coaching_event_btn_save);
        // This second attempt breaks both rules, ending before it starts and lying outside the
        // window, yet it reports the order rule, so that check runs first.
        assertEquals("O fim do evento deve ser posterior ao início.", message());
        assertNull(eventOf("A102"));
        // Neither attempt saves anything, and the screen stays open for corrections.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void calendarPanesLoadOnlyTheDatesShown() {
        openPlanning();
        driver.click(R.id.buttonCalendar);
        driver.click(R.id.buttonCalendarDay);
        DayFragment dayPane = pane(DayFragment.class);
        shown(dayPane, "Prova 1 - Árvores");
        // One tap on the first control leads to a day with no events. Two taps on the other then
        // reach the day of the modelling paper, which shows neither of today's events, so each
        // pane loads only the date it shows.
        driver.click(find(dayPane.getView(), "\u2039"));
        shown(dayPane, "Nenhum evento");
        driver.click(find(dayPane.getView(), "\u203A"));
        driver.click(find(dayPane.getView(), "\u203A"));
        shown(dayPane, "Trabalho - Modelagem ER");
        assertNull(find(dayPane.getView(), "Prova 1 - Árvores"));
        assertNull(find(dayPane.getView(), "Monitoria de SQL"));
    }

    // region helpers

    private void openPlanning() {
        home = driver.signInStudent();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_coaching_container);
        coaching = (CoachingMain) driver.fragment();
        PagerSlidingTabStrip strip = driver.view(R.id.coaching_main_tab);
        // The strip's first child holds the tab views; index 2 is the third tab, which hosts the
        // tree and the calendar panes.
        driver.click(((ViewGroup) strip.getChildAt(0)).getChildAt(2));
    }

    private <T extends Fragment> T pane(Class<T> type) {
        // A missing pane fails here with the type's name instead of causing a NullPointerException
        // later.
        T found = pane(type, coaching);
        if (found == null) {
            throw new AssertionError("no pane " + type.getSimpleName());
        }
        return found;
    }

    /** Each pane lives in the child manager of the fragment whose view holds its container. */
    private static <T extends Fragment> T pane(Class<T> type, Fragment parent) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            // The search is depth first: a fragment of the wanted type is returned at once,
            // otherwise its own children are searched, and the first match in manager order wins.
            T found = type.isInstance(fragment) ? type.cast(fragment) : pane(type, fragment);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the pane's events and returns the text view showing this text (contained in it). */
    private TextView shown(final Fragment pane, final String text) {
        // A one-element array lets the anonymous Callable hand its result out, since it can only
        // capture effectively final locals.
        final TextView[] found = new TextView[1];
        driver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is searched again on each poll because the pane redraws as its events
                // arrive.
                found[0] = find(pane.getView(), text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static TextView find(View view, String text) {
        // The match uses contains, so a title also finds the day pane's two-line label. The first
        // match in depth-first order is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject egEvent(Intent intent) {
        // The event is passed to the event screen as a JSON string extra.
        return new JsonParser().parse(intent.getStringExtra("coaching_selected_event")).getAsJsonObject();
    }

    /** Shows the events of the discipline 0's type row and taps the first one (its add button when add). */
    private Intent openFromTree(int type, boolean add) {
        // Tapping the row's container shows that type's event list; its row 0 holds the add button
        // or the first event.
        driver.click(child(0, type).findViewById(R.id.coaching_disciplines_type_list_containner));
        ListView events = child(0, type).findViewById(R.id.coaching_disciplines_type_list);
        if (add) {
            driver.click(events.getChildAt(0).findViewById(R.id.coaching_disciplines_event_add_button));
        } else {
            // The id is taken from the adapter so the listener gets the same arguments a real tap
            // would give.
            events.performItemClick(events.getChildAt(0), 0, events.getItemIdAtPosition(0));
            driver.look();
        }
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CoachingEventActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private String selected(int spinnerId) {
        // The spinner's selected view is a TextView showing the chosen entry's label.
        return ((TextView) ((Spinner) driver.view(spinnerId)).getSelectedView()).getText().toString();
    }

    /** Taps the date field and sets the date, then the time, in the pickers it opens. */
    private void pick(int fieldId, LocalDateTime time) {
        driver.click(fieldId);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so a March date is passed as 2.
        date.updateDate(time.getYear(), time.getMonthValue() - 1, time.getDayOfMonth());
        driver.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the date opens the time picker, which then becomes the latest dialog.
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(time.getHour(), time.getMinute());
        driver.click(clock.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Hands the finished screen's result to Home, as the system does. */
    private void returnResult(Intent started, Activity screen) {
        // The screen must already have finished itself; handing a result from a screen still open
        // would not match what the system does.
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        driver.look();
    }

    private ExpandableListView tree() {
        return (ExpandableListView) pane(CoachingPlanningTreeView.class).getView().findViewById(R.id.coaching_planning_treeview_list);
    }

    private void expand(int group) {
        ExpandableListView tree = tree();
        // A flat position counts expanded children above the group; if group 0 is expanded with
        // four children, group 1 sits at flat position 5.
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // An item click on a group row toggles its expansion, as a tap does.
        tree.performItemClick(row(flat), flat, tree.getItemIdAtPosition(flat));
        driver.look();
    }

    /** A long press on the discipline, as the list reports it: its row, position and id. */
    private void longPress(int group) {
        ExpandableListView tree = tree();
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // The listener is called directly with the arguments the list itself would pass for that
        // row.
        tree.getOnItemLongClickListener().onItemLongClick(tree, row(flat), flat, tree.getItemIdAtPosition(flat));
        driver.look();
    }

    private View row(int flat) {
        ExpandableListView tree = tree();
        // Only visible rows exist as child views, so the first visible position is subtracted to
        // get the child index; the assert fails if the row is off screen.
        View view = tree.getChildAt(flat - tree.getFirstVisiblePosition());
        assertNotNull("no row " + flat, view);
        return view;
    }

    private View group(int group) {
        return row(tree().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
    }

    private View child(int group, int child) {
        return row(tree().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button1 is the dialog's positive button.
        driver.click(dialog.findViewById(android.R.id.button1));
    }

    /** The message of the dialog shown last. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message holds the alert's text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String day(int fromToday) {
        // The date prints as ISO yyyy-MM-dd, matching the date part of the stored Start and End
        // values.
        return LocalDate.now().plusDays(fromToday).toString();
    }

    private static JsonObject student() {
        // The student's planning is keyed by the same RA the profile shows.
        return StandInServer.store().section("planning").getAsJsonObject().getAsJsonObject("students").getAsJsonObject("20231001");
    }

    /** The stored event of the planning item, or null. */
    private static JsonObject eventOf(String itemId) {
        for (JsonElement event : student().getAsJsonArray("events")) {
            // The first event with this ItemId is returned; null when there is none, which the
            // tests use to prove a deletion.
            if (event.getAsJsonObject().get("ItemId").getAsString().equals(itemId)) {
                return event.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // endregion
}
