/*
 * Opens the native report screens by calling Home's search listener directly with a Report built
 * by report(), then waits in load() for each screen's delayed fetch. setUp registers
 * StandInCalendarProvider under the CalendarContract authority and grants calendar read and write
 * permissions. The event tests then read Events, Calendars and Reminders back through Home's
 * content resolver. Rows are rendered from adapters with a null convertView, so they can be
 * checked whether or not they are on screen. Each test sets the home field before calling any
 * helper that uses it (sync, calendarTitles, count, color).
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsatro.calendarstub.StandInCalendarProvider;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.fragment.SchoolScores;
import com.velsatro.vmobile.ui.fragment.SchoolScoresDetail;

import java.text.NumberFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The native report screens Search and Principal open through Home's search listener: class
 * times, academic events and their calendar sync, finance entries, and scores.
 */
@RunWith(VRobolectricTestRunner.class)
public class SchoolReportsTest {

    /**
     * Matches the date text on class time rows, so an expected day such as a computed Monday can
     * be compared directly.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private AppDriver driver;
    private Home home;
    /**
     * Created per test in setUp and shut down in tearDown, after the driver is closed.
     */
    private StandInCalendarProvider calendar;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // Registering the provider under CalendarContract.AUTHORITY routes the app's calendar
        // queries and inserts to it.
        calendar = Robolectric.setupContentProvider(StandInCalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @After
    public void tearDown() {
        driver.close();
        calendar.shutdown();
    }

    @Test
    public void classTimesShowTheChosenWeekByWeekday() {
        home = driver.signInStudent();
        home.getSearchListener().onSelectReportClassTimeNative(report("E", "Horários de aula"));
        load();
        assertEquals("HORÁRIOS DE AULA", driver.text(R.id.class_time_title));
        ExpandableListView list = driver.view(R.id.class_time_list);
        // The expected dates come from the current week's Monday, so the checks hold on whatever
        // day the test runs.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        // Only the weekdays that have classes become groups, in week order.
        assertEquals(Arrays.asList("Segunda-feira", "Quarta-feira", "Quinta-feira"), groupNames(list, R.id.list_classtime_week_day_title));
        View first = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("08:00 às 09:40", text(first, R.id.list_classtime_week_day_time));
        assertEquals("Estruturas de Dados", text(first, R.id.list_classtime_week_class_name));
        assertEquals("Carlos Lima", text(first, R.id.list_classtime_week_class_theacher_name));
        assertEquals("Sala 204", text(first, R.id.list_classtime_week_class_place));
        assertEquals(monday.format(DAY), text(first, R.id.list_classtime_week_class_date));
        // Group 2 is Thursday, so its date is three days after Monday.
        assertEquals(monday.plusDays(3).format(DAY), childText(list, 2, 0, R.id.list_classtime_week_class_date));

        Spinner weeks = driver.view(R.id.class_time_spr_week);
        // The week spinner starts at position 1, the current week. Position 2 moves every date
        // forward one week, and position 0 moves it back one week, as the next checks show with
        // Monday and then Wednesday.
        assertEquals(1, weeks.getSelectedItemPosition());
        weeks.setSelection(2);
        // Changing the week starts a new delayed load, so load() is needed before the rows change.
        load();
        assertEquals(monday.plusWeeks(1).format(DAY), childText(list, 0, 0, R.id.list_classtime_week_class_date));
        weeks.setSelection(0);
        load();
        assertEquals(monday.minusWeeks(1).plusDays(2).format(DAY), childText(list, 1, 0, R.id.list_classtime_week_class_date));
    }

    @Test
    public void teacherSeesOwnClassesWithoutTeacherRowAndNoFinanceEntries() {
        home = driver.signInTeacher();
        home.getSearchListener().onSelectReportClassTimeNative(report("E", "Horários"));
        load();
        ExpandableListView list = driver.view(R.id.class_time_list);
        assertEquals(Arrays.asList("Segunda-feira", "Terça-feira", "Quinta-feira"), groupNames(list, R.id.list_classtime_week_day_title));
        View row = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        assertEquals("Banco de Dados", text(row, R.id.list_classtime_week_class_name));
        // For a teacher, the list shows their own classes and the teacher-name view is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.list_classtime_week_class_theacher_name).getVisibility());

        home.getSearchListener().onSelectReportSchoolFinanceEntriesNative(report("J", "Financeiro"));
        load();
        assertEquals("Não foram encontrados lançamentos.", ShadowToast.getTextOfLatestToast());
        // With no entries, a toast is shown and no adapter is ever set on the list.
        assertNull(((ListView) driver.view(R.id.school_entries_list)).getAdapter());
    }

    @Test
    public void eventsByMonthSyncIntoTheDeviceCalendarOnce() {
        home = driver.signInStudent();
        home.getSearchListener().onSelectReportClassEventNative(report("A", "Calendário acadêmico"));
        // executePendingTransactions shows the fragment without passing the 250 ms delay, so the
        // next tap hits the sync button before any event exists.
        home.getSupportFragmentManager().executePendingTransactions(); // shown; the events load 250 ms later
        driver.click(R.id.btn_sync_calendar); // a tap before they have loaded does nothing
        load();
        ExpandableListView list = driver.view(R.id.class_event_list);
        // Events are grouped by month, in date order.
        assertEquals(Arrays.asList("Março de 2026", "Abril de 2026", "Maio de 2026"), groupNames(list, R.id.list_classevent_month_title));
        View test = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("16", text(test, R.id.list_classevent_day));
        assertEquals("Estruturas de Dados", text(test, R.id.list_classevent_disc_name));
        assertEquals("Prova 1", text(test, R.id.list_classevent_desc));
        assertEquals("10.00", text(test, R.id.list_classevent_val));
        View holiday = list.getExpandableListAdapter().getChildView(1, 1, false, null, list);
        assertEquals("Tiradentes", text(holiday, R.id.list_classevent_desc));
        // An event without a discipline (a holiday) hides its name and value with INVISIBLE, which
        // keeps their space in the row.
        assertEquals(View.INVISIBLE, holiday.findViewById(R.id.list_classevent_disc_name).getVisibility());
        assertEquals(View.INVISIBLE, holiday.findViewById(R.id.list_classevent_val_container).getVisibility());

        // The sync button enters sync mode and shows sync_toolbar. mark_all_synced checks every
        // event, and a finished sync hides the toolbar again.
        driver.click(R.id.btn_sync_calendar);
        assertEquals(View.VISIBLE, driver.view(R.id.sync_toolbar).getVisibility());
        driver.click(R.id.mark_all_synced);
        sync();
        assertEquals(View.GONE, driver.view(R.id.sync_toolbar).getVisibility());
        // Each calendar title is the description, then ". Valor: " and the value when the event
        // has one, then the date. calendarTitles orders them by start time.
        List<String> expected = Arrays.asList("Prova 1. Valor: 10.00 16/03/2026",
                "Lista de exercícios. Valor: 2.50 25/03/2026", "Entrega do documento de requisitos. 08/04/2026",
                "Tiradentes. 21/04/2026", "Prova 2. Valor: 10.00 18/05/2026");
        assertEquals(expected, calendarTitles());

        // Entering sync mode again marks the events found in the calendar; syncing again keeps one copy each.
        driver.click(R.id.btn_sync_calendar);
        // Group 2 child 0 is checked only because the earlier sync put it in the calendar;
        // entering sync mode marks the events it finds there.
        CheckBox marked = (CheckBox) list.getExpandableListAdapter().getChildView(2, 0, false, null, list)
                .findViewById(R.id.list_classevent_check);
        assertTrue(marked.isChecked());
        sync();
        // An equal list after a second sync means no event was inserted twice.
        assertEquals(expected, calendarTitles());
    }

    @Test
    public void unmarkedEventsLeaveTheCalendarAndNoneMarkedRemovesIt() {
        openEvents();
        ExpandableListView list = driver.view(R.id.class_event_list);
        driver.click(R.id.btn_sync_calendar);
        driver.click(R.id.mark_all_synced);
        sync();
        assertEquals(5, calendarTitles().size());

        driver.click(R.id.btn_sync_calendar);
        // Unchecking the one holiday in April also unchecks April's month box, since not all of
        // its events are marked any more.
        driver.click(list.getExpandableListAdapter().getChildView(1, 1, false, null, list).findViewById(R.id.list_classevent_check));
        CheckBox april = (CheckBox) list.getExpandableListAdapter().getGroupView(1, true, null, list)
                .findViewById(R.id.list_classevent_month_check);
        assertTrue(!april.isChecked());
        sync();
        List<String> titles = calendarTitles();
        // Syncing removes the unmarked event from the calendar and keeps the other four.
        assertEquals(4, titles.size());
        assertTrue(!titles.contains("Tiradentes. 21/04/2026"));

        driver.click(R.id.btn_sync_calendar);
        driver.click(R.id.mark_all_synced);
        // The first click marks every event and the second clears every mark. Syncing with none
        // marked then leaves the three tables empty, including the calendar row itself.
        driver.click(R.id.mark_all_synced);
        sync();
        assertEquals(0, count(CalendarContract.Calendars.CONTENT_URI));
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI));
        assertEquals(0, count(CalendarContract.Reminders.CONTENT_URI));
    }

    @Test
    public void financeEntriesShowPaidAndUnpaidWithAmounts() {
        home = driver.signInStudent();
        home.getSearchListener().onSelectReportSchoolFinanceEntriesNative(report("J", "Financeiro"));
        load();
        ListView list = driver.view(R.id.school_entries_list);
        assertEquals(4, list.getAdapter().getCount());
        String[][] rows = {
                {"Mensalidade 02/2026", "10/02/26", "Pago"},
                {"Mensalidade 03/2026", "10/03/26", "Pago"},
                {"Taxa de laboratório", "15/03/26", "Em aberto"},
                {"Mensalidade 04/2026", "10/04/26", "Em aberto"}};
        // Uses the default locale's currency format with the symbol removed, because the row shows
        // the amount without it: 85.5 becomes the locale's formatting of 85.50.
        NumberFormat money = NumberFormat.getCurrencyInstance();
        String symbol = money.getCurrency().getSymbol();
        double[] amounts = {1450, 1450, 85.5, 1450};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], text(row, R.id.list_school_entry_name));
            assertEquals(rows[i][1], text(row, R.id.list_school_entry_date));
            assertEquals(rows[i][2], text(row, R.id.list_school_entry_status_text));
            assertEquals(money.format(amounts[i]).replace(symbol, ""), text(row, R.id.list_school_entry_val));
            // Paid entries use score_warm_color for the status background and open ones use
            // score_cell_alert_color.
            int colour = rows[i][2].equals("Pago") ? R.color.score_warm_color : R.color.score_cell_alert_color;
            assertEquals(color(colour), background(row.findViewById(R.id.list_school_entry_status)));
        }
        // The barcode shows only on the unpaid entry that has a payment slip.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.list_school_entry_img_status).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.list_school_entry_img_status).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, for the tabs' height
    public void scoresOpenADisciplineWithStepTabsTestsAndAbsences() {
        openScores();
        ListView list = driver.view(R.id.school_scores_list);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Estruturas de Dados", text(row, R.id.list_school_score_disc_name));
        // The list row shows absences as whole numbers ("3/18"), while the detail tab shows them
        // with one decimal ("3.0/18.0").
        assertEquals("3/18", text(row, R.id.list_school_score_abscense));
        assertEquals("7.75", text(row, R.id.list_school_score_disc_val));
        assertEquals("N1", text(row, R.id.list_school_score_step_name_1));
        assertEquals("8.50", text(row, R.id.list_school_score_step_val_1));
        assertEquals("7.00", text(row, R.id.list_school_score_step_val_2));

        // Position 0 with id 0 opens that discipline's detail after load().
        list.performItemClick(row, 0, 0);
        load();
        assertTrue(driver.fragment() instanceof SchoolScoresDetail);
        assertEquals("7.75", driver.text(R.id.detail_school_score_disc_val));
        TabLayout tabs = driver.view(R.id.score_steps_tabs);
        // There are three tabs: the two steps plus a third tab that holds the absence values.
        assertEquals(3, tabs.getTabCount());
        assertEquals("N1", text(tabs.getTabAt(0).getCustomView(), R.id.tab_school_score_step_name));
        assertEquals("7.00", text(tabs.getTabAt(0).getCustomView(), R.id.tab_school_score_step_avg_val));
        assertEquals("3.0/18.0", text(tabs.getTabAt(2).getCustomView(), R.id.tab_school_score_abs_val));
        // the tab shows its whole custom view, down to its bottom bar
        View tab = tabs.getTabAt(0).getCustomView();
        // The bottom bar ending exactly at the tab's height means the custom view is not clipped.
        // This check relies on the native graphics mode for real text measurements.
        assertEquals(tab.getHeight(), tab.findViewById(R.id.tab_school_score_step_bottom_bar).getBottom());
        // Each test row: the student's grade and the class average.
        ListView tests = visibleList(R.id.school_score_tests_list);
        View trabalho = tests.getAdapter().getView(1, null, tests);
        assertEquals("Trabalho 1", text(trabalho, R.id.list_school_score_test_name));
        assertEquals("2.00", text(trabalho, R.id.list_school_score_test_total));
        assertEquals("1.50", text(trabalho, R.id.list_school_score_test_val));

        // Selecting the absences tab switches the pager page, whose list loads after its own
        // delay.
        tabs.getTabAt(2).select();
        load();
        ListView absences = visibleList(R.id.school_score_abscences_list);
        assertEquals(2, absences.getAdapter().getCount());
        View absence = absences.getAdapter().getView(1, null, absences);
        assertEquals("13/04/2026", text(absence, R.id.score_detail_abscence_item_date));
        assertEquals("1", text(absence, R.id.score_detail_abscence_item_total));

        // The subtitle button shows a legend with one "name = description" line for each step.
        driver.click(R.id.school_scores_detail_btn_subtitle);
        assertEquals("N1 = Primeira etapa\nN2 = Segunda etapa\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void scoreTabsColourByStateAndDisciplinesWithoutStepsStayClosed() {
        openScores();
        ListView list = driver.view(R.id.school_scores_list);
        View noSteps = list.getAdapter().getView(2, null, list);
        // A discipline with no steps shows the empty marker, and clicking it leaves SchoolScores
        // on screen.
        assertEquals(View.VISIBLE, noSteps.findViewById(R.id.list_school_score_step_empty).getVisibility());
        list.performItemClick(noSteps, 2, 0);
        load();
        assertTrue(driver.fragment() instanceof SchoolScores);

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        load();
        TabLayout tabs = driver.view(R.id.score_steps_tabs);
        assertEquals("4.50", driver.text(R.id.detail_school_score_disc_val));
        tabs.getTabAt(1).select();
        load();
        // After tab 1 is selected, the unselected tab 0 uses score_cell_alternative_1_color and
        // the selected tab uses score_step_text_color.
        assertEquals(color(R.color.score_cell_alternative_1_color), textColor(tabs.getTabAt(0), R.id.tab_school_score_step_val));
        assertEquals(color(R.color.score_step_text_color), textColor(tabs.getTabAt(1), R.id.tab_school_score_step_val));
        tabs.getTabAt(2).select();
        load();
        // Selecting tab 2 moves the colours along: tab 1 now takes the alternative colour, and tab
        // 2's selected colour is on its absence value view.
        assertEquals(color(R.color.score_cell_alternative_1_color), textColor(tabs.getTabAt(1), R.id.tab_school_score_step_val));
        assertEquals(color(R.color.score_step_text_color), textColor(tabs.getTabAt(2), R.id.tab_school_score_abs_val));
    }

    @Test
    public void anExpiredSessionEndsInTheSignInPrompt() {
        home = driver.signInStudent();
        // Restarting the server between sign-in and the request is what makes the session expire,
        // so the next report load ends in the expired-session dialog.
        StandInServer.stop();
        StandInServer.start();
        home.getSearchListener().onSelectReportSchoolScoresNative(report("H", "Notas"));
        load();
        assertEquals(home.getString(R.string.expired_session_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The report the Search list (or a Principal favourite) hands to Home for a native screen. */
    private static Report report(String kind, String title) {
        // Only the kind, the native flag and the title are set. The listener method a test calls
        // decides which screen opens.
        Report report = new Report();
        report.setTipo(kind);
        report.setNative(true);
        report.setDescricao(title);
        return report;
    }

    private void openEvents() {
        home = driver.signInStudent();
        home.getSearchListener().onSelectReportClassEventNative(report("A", "Calendário acadêmico"));
        load();
    }

    private void openScores() {
        home = driver.signInStudent();
        home.getSearchListener().onSelectReportSchoolScoresNative(report("H", "Notas"));
        load();
    }

    /** Lets the screens' delayed loads (DefaulOperationDelay, the cached rebind) start, then settles. */
    private void load() {
        // The first settle starts the screen, the 300 ms idle passes its 250 ms delayed load, and
        // the second settle runs whatever that load posts.
        driver.settle();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        driver.settle();
    }

    /** Syncs the marked events: confirms, waits for the sync, and closes the result. */
    private void sync() {
        driver.click(R.id.btn_do_sync);
        // The confirm dialog has to carry the confirm_sync_events message before its positive
        // button is clicked.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.confirm_sync_events), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle runs the sync, and only then is the success dialog the latest one.
        driver.settle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.succes_sync_events), shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.settle();
    }

    private List<String> calendarTitles() {
        List<String> titles = new ArrayList<>();
        Cursor cursor = home.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, null, null, CalendarContract.Events.DTSTART);
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        return titles;
    }

    private int count(android.net.Uri uri) {
        // A null projection and selection count every row at that URI.
        Cursor cursor = home.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static List<String> groupNames(ExpandableListView list, int id) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group header is rendered with a null convertView and read by the given text id.
            names.add(text(adapter.getGroupView(g, false, null, list), id));
        }
        return names;
    }

    private static String childText(ExpandableListView list, int group, int child, int id) {
        return text(list.getExpandableListAdapter().getChildView(group, child, false, null, list), id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list on the pager's current page (the adapter hands back the page it already made). */
    private ListView visibleList(int id) {
        ViewPager pager = driver.view(R.id.viewpager_steps);
        // instantiateItem hands back the fragment already made for the current page, so getView
        // returns the page that is shown.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return (ListView) page.getView().findViewById(id);
    }

    private int color(int id) {
        // Resolved through Home's resources, so the ints can be compared directly with view
        // background and text colours.
        return home.getResources().getColor(id);
    }

    private static int background(View view) {
        // Assumes the status view's background is a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int textColor(TabLayout.Tab tab, int id) {
        // getCurrentTextColor gives the colour for the view's current state, which is what shows
        // whether the tab is selected.
        return ((TextView) tab.getCustomView().findViewById(id)).getCurrentTextColor();
    }
}
