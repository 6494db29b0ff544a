/*
 * UI tests for the student's library, opened from the More tab through openLibrary. Each test
 * drives the screens with AppDriver, answers dialogs with ok(), and checks screen text and the
 * library section of StandInServer's store. pass() runs 1.1 seconds of main looper time after each
 * step that starts delayed work, so screens have loaded before they are read. Loan dates are
 * expected as offsets from today, built by date().
 */
package com.velsatro.vmobile.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.AppDriver;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VRobolectricTestRunner;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.fragment.library.LibraryItemDetail;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearchDetail;
import com.velsatro.vmobile.ui.fragment.library.LibrarySearchResult;
import com.velsatro.vmobile.ui.fragment.library.LibraryStart;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The student's library, from More: search, history, title detail and booking, loans, bookings. */
@RunWith(VRobolectricTestRunner.class)
public class LibraryTest {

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
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the labels' lines
    @Config(qualifiers = "w320dp-h640dp")
    public void libraryHomeShowsSearchLoansAndBookingsPages() {
        openLibrary();
        assertTrue(driver.fragment() instanceof LibraryStart);
        ViewPager pager = driver.view(R.id.viewpager_library_options_content);
        // Three pages, reached by the buttons below: search at 0, loans at 1, bookings at 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The search options list, whose three entries are checked for line count below.
        android.widget.AdapterView<?> args = driver.view(R.id.library_option_search_arguments_list);
        assertEquals(3, args.getAdapter().getCount());
        // at 320 dp each label shows whole on one line: the segment's and each search option's
        assertEquals(1, ((TextView) driver.view(R.id.buttonBorrow)).getLineCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(1, ((TextView) args.getChildAt(i).findViewById(R.id.library_check_arg)).getLineCount());
        }

        driver.click(R.id.buttonBorrow);
        assertEquals(1, pager.getCurrentItem());
        // Each page shows its own total: 3 loans and 2 bookings for this student.
        assertEquals("3 resultados", driver.text(R.id.borrows_total_results));
        driver.click(R.id.buttonBooking);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("2 resultados", driver.text(R.id.booking_total_results));
        driver.click(R.id.buttonSearch);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void searchFiltersByFieldUnitAndMediaTypeAndRecordsIt() {
        openLibrary();
        // Checks the second search option, which the search below records as SearchArgId "2".
        driver.click(((android.view.ViewGroup) driver.view(R.id.library_option_search_arguments_list)).getChildAt(1).findViewById(R.id.library_check_arg));
        Spinner units = driver.view(R.id.library_option_search_libray_units);
        // Reads the unit label from the adapter's view at position 1, which needs no scrolling.
        assertEquals("Biblioteca Central", text(units.getAdapter().getView(1, null, units)));
        units.setSelection(1);
        ((Spinner) driver.view(R.id.library_option_search_media_type)).setSelection(1);
        driver.type(R.id.library_option_search_text, "rob");
        driver.click(R.id.library_option_search_button);
        pass();

        assertTrue(driver.fragment() instanceof LibrarySearchResult);
        assertEquals("2 resultados", driver.text(R.id.search_total_results));
        ListView list = driver.view(R.id.library_search_result_list);
        assertEquals("Código Limpo - Livro", text(driver.row(list, 0), R.id.library_search_item_name));
        // The total counts available copies of all copies: 0 of 1.
        assertEquals("0 de 1 exemplar disponível", text(driver.row(list, 0), R.id.library_search_item_total));
        JsonObject recorded = last(library().getAsJsonArray("history"));
        assertEquals("rob", recorded.get("Keyword").getAsString());
        assertEquals("2", recorded.get("SearchArgId").getAsString());
        // JsonArray.toString gives the array as JSON text, so the ids are compared as quoted
        // strings.
        assertEquals("[\"1\"]", recorded.get("UnitIds").toString());
        assertEquals("[\"1\"]", recorded.get("MediaTypeIds").toString());
    }

    @Test
    public void emptySearchTextIsNotSent() {
        openLibrary();
        driver.click(R.id.library_option_search_button);
        pass();
        // With no search text, a dialog explains the field is required and no search is sent.
        assertEquals("Campo \"Termo da Pesquisa\" deve ser informado.", message());
        ok();
        assertEquals(View.VISIBLE, driver.view(R.id.library_option_search_text_required).getVisibility());
        assertTrue(driver.fragment() instanceof LibraryStart);
        // History still holds only its single earlier entry, so the empty search was not recorded.
        assertEquals(1, library().getAsJsonArray("history").size());
    }

    @Test
    public void pastSearchRunsAgain() {
        openLibrary();
        ListView history = driver.view(R.id.library_history_list);
        assertEquals(View.VISIBLE, driver.view(R.id.search_history_container).getVisibility());
        // The history container is shown because the student already has a past search, listed
        // first.
        assertEquals("algoritmos", text(driver.row(history, 0), R.id.library_history_item_keyword));
        // Tapping a past search runs it again and opens the results.
        driver.clickItem(history, 0);
        pass();

        assertTrue(driver.fragment() instanceof LibrarySearchResult);
        ListView list = driver.view(R.id.library_search_result_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Thomas H. Cormen", text(driver.row(list, 0), R.id.library_search_item_author));
    }

    @Test
    public void bookingAnAvailableCopyShowsUnderBookings() {
        openLibrary();
        driver.type(R.id.library_option_search_text, "abordagem");
        driver.click(R.id.library_option_search_button);
        pass();
        driver.clickItem((ListView) driver.view(R.id.library_search_result_list), 0);
        pass();

        assertTrue(driver.fragment() instanceof LibrarySearchDetail);
        // header() reads the first view of the detail page's layout.
        assertEquals("EXEMPLARES", header());
        assertEquals("Roger S. Pressman", driver.text(R.id.library_search_item_author));
        assertEquals("1 de 2 exemplares disponíveis", driver.text(R.id.library_book_item_total));
        ListView copies = driver.view(R.id.library_search_result_list);
        assertEquals("Biblioteca Central", text(driver.row(copies, 0), R.id.library_unit_name));
        // The second copy has no booking button, matching the 1 of 2 available copies.
        assertEquals(View.GONE, driver.row(copies, 1).findViewById(R.id.library_unit_booking).getVisibility());
        driver.click(driver.row(copies, 0).findViewById(R.id.library_unit_booking));
        // The first ok confirms the booking and the next one closes the success message.
        ok();
        assertEquals("Reserva concluída com sucesso.", message());
        ok();
        // The booking button is hidden once booked, and copy C011 of T01 is marked booked in the
        // store.
        assertEquals(View.GONE, driver.row(copies, 0).findViewById(R.id.library_unit_booking).getVisibility());
        JsonObject booking = last(library().getAsJsonArray("bookings"));
        assertEquals("T01", booking.get("TitleId").getAsString());
        assertEquals("booked", copy("T01", "C011").get("State").getAsString());

        driver.click(R.id.library_book_item_detail);
        assertTrue(driver.fragment() instanceof LibraryItemDetail);
        assertEquals("DETALHES DO TÍTULO", header());
        ListView details = driver.view(R.id.library_item_detail_list);
        assertEquals("Editora", text(driver.row(details, 3), R.id.library_item_detail_item_label));
        assertEquals("AMGH", text(driver.row(details, 3), R.id.library_item_detail_item_value));

        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_lib_container);
        pass();
        driver.click(R.id.buttonBooking);
        // Three bookings: the two shown before plus the new one, which is last in the list.
        assertEquals("3 resultados", driver.text(R.id.booking_total_results));
        ListView bookings = driver.view(R.id.library_option_booking_list);
        assertEquals("Biblioteca Central - Estante 12 - 005.1 P935e", text(driver.row(bookings, 2), R.id.library_booking_location));
    }

    @Test
    public void renewingMovesTheDueDateOrShowsTheRefusal() {
        openLibrary();
        driver.click(R.id.buttonBorrow);
        ListView loans = driver.view(R.id.library_option_borrows_list);
        // The first loan is due five days from today; after one renewal it is due at date(12),
        // seven days later.
        assertEquals(date(5), text(driver.row(loans, 0), R.id.library_borrow_item_return_date));

        driver.click(driver.row(loans, 0).findViewById(R.id.library_borrow_item_renew));
        ok();
        assertEquals("Renovação concluída com sucesso.", message());
        ok();
        assertEquals(date(12), text(driver.row(loans, 0), R.id.library_borrow_item_return_date));
        assertEquals(1, loan("L1").get("Renewals").getAsInt());

        // The second loan fell due three days ago, so renewing is refused and its renewal count
        // stays 0.
        driver.click(driver.row(loans, 1).findViewById(R.id.library_borrow_item_renew));
        ok();
        assertEquals("Empréstimo em atraso desde " + date(-3) + ": devolva o exemplar na biblioteca.", message());
        assertEquals(0, loan("L2").get("Renewals").getAsInt());
    }

    @Test
    public void cancellingABookingRemovesItAndFreesTheCopy() {
        openLibrary();
        driver.click(R.id.buttonBooking);
        ListView bookings = driver.view(R.id.library_option_booking_list);
        assertEquals("Thomas H. Cormen", text(driver.row(bookings, 0), R.id.library_booking_item_author));

        driver.click(driver.row(bookings, 0).findViewById(R.id.library_booking_item_do));
        ok();
        assertEquals("Reserva cancelada com sucesso.", message());
        ok();
        // One booking is left after cancelling, so the total uses the singular form.
        assertEquals("1 resultado", driver.text(R.id.booking_total_results));
        assertEquals("Universidade de Passo Fundo", text(driver.row(bookings, 0), R.id.library_booking_item_author));
        assertEquals(2, library().getAsJsonArray("bookings").size());
        // Cancelling freed copy C051 of T05 in the store.
        assertEquals("available", copy("T05", "C051").get("State").getAsString());

        // Cancelling the last one leaves no rows beside the empty message.
        driver.click(driver.row(bookings, 0).findViewById(R.id.library_booking_item_do));
        ok();
        assertEquals("Reserva cancelada com sucesso.", message());
        ok();
        assertEquals(View.VISIBLE, driver.view(R.id.booking_empty_list_message).getVisibility());
        assertEquals(0, bookings.getCount());
    }

    // ---- helpers ----

    private void openLibrary() {
        driver.signInStudent();
        pass();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_lib_container);
        pass();
    }

    /** Lets the screens' delayed starts (up to 1 s) run, then settles. */
    private void pass() {
        // 1100 ms covers start delays of up to one second, with margin, before settle runs the
        // rest.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        driver.settle();
    }

    /** The page's header, the first view of its layout. */
    private String header() {
        // The fragment's root is cast to ViewGroup and its first child is read as a TextView.
        return text(((ViewGroup) driver.fragment().getView()).getChildAt(0));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String message() {
        // The message of the newest alert dialog, so it must be read before another dialog opens.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses the positive button of the dialog on top and lets what follows run. */
    private void ok() {
        // Clicking the positive button of the newest dialog, then pass lets the request or screen
        // change it starts finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass();
    }

    private static String date(int daysFromToday) {
        // All three conversions use the one argument, giving a zero-padded day/month/four-digit
        // year for that many days from today.
        return String.format("%1$td/%1$tm/%1$tY", LocalDate.now().plusDays(daysFromToday));
    }

    private static JsonObject library() {
        return StandInServer.store().section("library").getAsJsonObject();
    }

    private static JsonObject last(JsonArray array) {
        // The array's last element, where the app's newest record lands; an empty array fails with
        // an index exception.
        return array.get(array.size() - 1).getAsJsonObject();
    }

    private static JsonObject loan(String id) {
        return find(library().getAsJsonArray("loans"), "LoanId", id);
    }

    private static JsonObject copy(String titleId, String copyId) {
        // Finds the title by TitleId, then the copy by Id in that title's Copies array.
        return find(find(library().getAsJsonArray("titles"), "TitleId", titleId).getAsJsonArray("Copies"), "Id", copyId);
    }

    /**
     * Compares each element's value under key as a string and fails the test when none matches.
     */
    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + key + " " + value);
    }
}
