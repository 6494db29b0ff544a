/*
 * Exercises the Principal screen (person name, study context, favourites grid) and the marking of
 * favourites from the Search tab, through AppDriver. State set or checked on the server side goes
 * through StandInServer's store: the student's params, and the reportFavorites section keyed by
 * login. On-screen order is read from the grid adapter by titles(), and the server's order is read
 * by serverOrder(), sorted on each favourite's Position. The static row and tapReport helpers
 * scroll the Search list's flat positions to a report row so a real child view exists to check or
 * click.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.api.to.report.Category;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.stub.server.User;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.fragment.BuildReport;
import com.velsatro.vmobile.ui.fragment.Principal;
import com.velsatro.vmobile.ui.fragment.Search;
import com.velsatro.vmobile.util.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Principal (person, context, favourites grid) and marking favourites in the Search tab. */
@RunWith(VRobolectricTestRunner.class)
public class PrincipalTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void principalShowsPersonAndSwitchesContext() {
        Home home = driver.signInStudent();
        driver.later(1000);
        assertEquals("Ana Souza", driver.text(R.id.principal_txt_person_name));
        // The context line reads course, period and term, for example "Engenharia de Software - 3º
        // período - 2026/1".
        assertEquals("Engenharia de Software - 3º período - 2026/1", driver.text(R.id.principal_selected_context_text));

        // the server turns the feeds off; choosing the other context reloads the sysparams and the menu
        student().params.addProperty("Vm-MnuFeedEnabled", "0");
        // Tapping the context line opens a chooser, and item 1 is the extension course. The param
        // change made just before takes effect only through the reload this switch triggers, which
        // hides the feeds tab.
        driver.click(R.id.principal_selected_context_text);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        driver.settle();
        assertEquals("Extensão em Inglês Intermediário - 2026/1", driver.text(R.id.principal_selected_context_text));
        assertEquals("EXT-ING", home.getCurrentContext().getCodCurso());
        assertEquals(View.GONE, driver.view(R.id.home_btn_user_feeds).getVisibility());

        // a favourite added elsewhere shows after pull-to-refresh
        favorites().add(favorite(9, "101", 9));
        // A favourite put straight into the store, key "101" at Position 9, shows only after the
        // refresh reloads the list. It lands last, as "Declaração de matrícula".
        driver.pullToRefresh(R.id.swipeContainer);
        assertEquals(listOf("Notas e faltas", "Histórico escolar", "Quadro de horários", "Declaração de matrícula"), titles());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the names' lines
    @Config(qualifiers = "w320dp-h640dp")
    public void favouritesReorderByDragAndOpen() {
        driver.signInStudent();
        driver.later(1000);
        assertEquals(listOf("Notas e faltas", "Histórico escolar", "Quadro de horários"), titles());
        // at 320 dp each name and each tab's label shows whole, its lines broken only between words
        DynamicGridView grid = driver.view(R.id.favoritesGrid);
        // The student starts with three favourites, so children 0 to 2 are the whole grid.
        for (int i = 0; i < 3; i++) {
            assertWhole((TextView) grid.getChildAt(i).findViewById(R.id.iconName));
        }
        ViewGroup tabs = driver.view(R.id.home_menu_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertWhole((TextView) tabs.getChildAt(i).findViewById(R.id.menu_button_title));
        }

        // long-press the first icon and drag it onto the last one, then leave edit mode with back
        View first = grid.getChildAt(0);
        // The long press must return true to start the drag; the moves below then act on the
        // lifted icon.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, grid.getItemIdAtPosition(0)));
        View last = grid.getChildAt(2);
        // Moving to the centre of the last icon and lifting there drops the first favourite onto
        // the last position.
        float x = last.getLeft() + last.getWidth() / 2f;
        float y = last.getTop() + last.getHeight() / 2f;
        grid.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        grid.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Back leaves edit mode, and settle lets the new order reach the server. Keys H, 102, E
        // for "Notas e faltas", "Histórico escolar" and "Quadro de horários" become 102, E, H.
        driver.current().onBackPressed();
        driver.settle();
        assertEquals(listOf("102", "E", "H"), serverOrder());

        // the next load brings the saved order back
        driver.pullToRefresh(R.id.swipeContainer);
        assertEquals(listOf("Histórico escolar", "Quadro de horários", "Notas e faltas"), titles());

        // tapping a report with parameters of its own opens its form
        grid = driver.view(R.id.favoritesGrid);
        // Position 0 now holds "Histórico escolar". It has parameters of its own, so it opens the
        // BuildReport form, titled in upper case.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        driver.settle();
        assertTrue(driver.fragment() instanceof BuildReport);
        assertEquals("HISTÓRICO ESCOLAR", driver.text(R.id.build_report_txt_title));
        driver.current().onBackPressed();
        driver.settle();
        assertTrue(driver.fragment() instanceof Principal);
    }

    @Test
    public void searchListsCategoriesAndMarksFavourite() {
        driver.signInStudent();
        driver.later(1000);
        driver.click(R.id.home_btn_search);
        assertTrue(driver.fragment() instanceof Search);
        ExpandableListView list = driver.view(R.id.search_list);
        List<String> groups = new ArrayList<>();
        // The groups are read straight from the adapter, so collapsed groups are counted too.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            groups.add(((Category) list.getExpandableListAdapter().getGroup(i)).getDescription());
        }
        assertEquals(listOf("Acadêmico", "Financeiro", "Secretaria"), groups);

        // a favourite unmarked: Cancel keeps it, OK removes it
        CheckBox grades = row(driver, list, "Notas e faltas").findViewById(R.id.checkBox_favorite);
        assertTrue(grades.isChecked());
        // Each answer taps the star and then a confirm-dialog button: Cancel leaves "Notas e
        // faltas" checked, and OK unchecks it.
        answer(grades, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(grades.isChecked());
        answer(grades, DialogInterface.BUTTON_POSITIVE);
        assertTrue(!grades.isChecked());
        // a report marked joins the favourites at the end
        CheckBox star = row(driver, list, "Declaração de matrícula").findViewById(R.id.checkBox_favorite);
        answer(star, DialogInterface.BUTTON_POSITIVE);
        assertTrue(star.isChecked());
        // Removing H leaves 102 and E, and the newly marked report's key 101 is added after them.
        assertEquals(listOf("102", "E", "101"), serverOrder());

        driver.click(R.id.home_btn_principal);
        driver.later(1000);
        assertEquals(listOf("Histórico escolar", "Quadro de horários", "Declaração de matrícula"), titles());
    }

    /**
     * Clicks the CheckBox, which opens a confirmation, then clicks the given dialog button and
     * settles so any server call completes.
     */
    private void answer(CheckBox star, int button) {
        driver.click(star);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        driver.settle();
    }

    /** The row showing this report in the Search list, scrolled into view. */
    static View row(AppDriver driver, ExpandableListView list, String title) {
        // Walks the flat positions of the expandable list. A match needs a Category with a report
        // attached whose description equals the title, so category header rows never match.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Category && ((Category) item).getReport() != null
                    && ((Category) item).getDescription().equals(title)) {
                // Selecting the position and then measuring and laying out at the list's current
                // size creates the row as a child. Its index among the children is the position
                // minus the first visible position.
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                driver.settle();
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                assertNotNull(row);
                assertEquals(title, ((TextView) row.findViewById(R.id.list_report_item_title)).getText().toString());
                return row;
            }
        }
        throw new AssertionError("no report " + title);
    }

    /** Taps the report's row in the Search list, as a user does. */
    static void tapReport(AppDriver driver, String title) {
        ExpandableListView list = driver.view(R.id.search_list);
        View row = row(driver, list, title);
        // The row's flat position is taken back from the view itself, so the click matches what a
        // user's tap would give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        driver.settle();
    }

    private static void assertWhole(TextView name) {
        // Passes when the text fits within maxLines and every line except the last ends on a
        // space. For example, "Quadro de " plus "horários" passes, but a break inside "horários"
        // fails.
        assertTrue(name.getText().toString(), name.getLineCount() <= name.getMaxLines());
        for (int line = 0; line < name.getLineCount() - 1; line++) {
            assertEquals(' ', name.getText().charAt(name.getLayout().getLineEnd(line) - 1));
        }
    }

    private List<String> titles() {
        DynamicGridView grid = driver.view(R.id.favoritesGrid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((Report) grid.getAdapter().getItem(i)).getDescricao());
        }
        return titles;
    }

    /** The keys of the student's favourites in the order the server keeps. */
    private static List<String> serverOrder() {
        // The TreeMap orders keys by ascending Position, so the list follows the server's order
        // whatever order the array holds. Two favourites sharing a Position keep only the later
        // key.
        java.util.TreeMap<Integer, String> keys = new java.util.TreeMap<>();
        for (JsonElement favorite : favorites()) {
            keys.put(favorite.getAsJsonObject().get("Position").getAsInt(), favorite.getAsJsonObject().get("Key").getAsString());
        }
        return new ArrayList<>(keys.values());
    }

    private static JsonArray favorites() {
        // reportFavorites is an object whose members are arrays named by login; this returns the
        // student's array as stored, so adding to it changes the server's data.
        return StandInServer.store().section("reportFavorites").getAsJsonObject().getAsJsonArray(AppDriver.STUDENT);
    }

    private static JsonObject favorite(int id, String key, int position) {
        // These three fields match the ones serverOrder reads and the ones the tests add to the
        // store.
        JsonObject favorite = new JsonObject();
        favorite.addProperty("IdUserPref", id);
        favorite.addProperty("Key", key);
        favorite.addProperty("Position", position);
        return favorite;
    }

    private static User student() {
        for (User user : StandInServer.store().users()) {
            // Matches on login. The AssertionError stops the test if the student is missing from
            // the store.
            if (user.login.equals(AppDriver.STUDENT)) {
                return user;
            }
        }
        throw new AssertionError();
    }

    private static List<String> listOf(String... items) {
        // Arrays.asList gives a fixed-size list, and its equals compares element by element with
        // the ArrayLists that titles and serverOrder return.
        return java.util.Arrays.asList(items);
    }
}
