/*
 * Calls LibraryApi directly, with no UI, and checks each library rule by the response's success
 * flag and error text and by the library section of StandInServer's store. setUp signs the student
 * in through AuthenticationApi before each test; a second reader is signed in where a rule
 * concerns another reader. Every call is passed the same empty UserContext. The helpers look
 * records up by key in the store's arrays and fail the test when none matches.
 */
package com.velsatro.vmobile.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.AppDriver;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.VRobolectricTestRunner;
import com.velsatro.vmobile.api.AuthenticationApi;
import com.velsatro.vmobile.api.LibraryApi;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.LibraryResponse;
import com.velsatro.vmobile.api.to.library.LibrarySearchRequest;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.stub.server.StandInServer;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The library's rules, through the app's LibraryApi against the stand-in server. */
@RunWith(VRobolectricTestRunner.class)
public class LibraryRulesTest {

    private AppDriver driver;
    private UserCredentials ana;
    /**
     * A UserContext with nothing set, passed to every API call.
     */
    private final UserContext context = new UserContext();

    @Before
    public void setUp() {
        driver = new AppDriver();
        ana = signIn(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD, "2");
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void searchMatchesWithoutAccentsPagesAndRefusesAnEmptyText() throws Exception {
        // An uppercase keyword without accents still matches titles spelled with accents; the
        // first response carries five items.
        LibrarySearchRequest request = LibrarySearchRequest.createByJson(
                "{\"keyword\":\"PROGRAMACAO\",\"searchArg\":{\"id\":\"1\"},\"libraryUnits\":[{\"id\":\"0\"}]}", LibrarySearchRequest.class);
        LibrarySearchResponse first = LibraryApi.doSearch(ana, context, request);
        assertTrue(first.getSuccess());
        assertEquals(5, first.getSearchItems().size());
        assertEquals("Introdução à Programação com Python", first.getSearchItems().get(0).getTitle());

        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("tk", ana.getToken());
        // Sends the same request body by hand with the token in the tk header, formatting
        // SEARCH_URL with the values 2 and "2", and parses the UTF-8 body; the one item returned
        // is the sixth match after the first five.
        HttpHelper.Response second = HttpHelper.request(String.format(Constant.Library.SEARCH_URL,
                VMApplication.getInstance().getApiHost(), 2, "2"), HttpHelper.RequestMethod.POST, headers, request.toString());
        LibrarySearchResponse page2 = new LibrarySearchResponse(new JSONObject(new String(second.getData(), "UTF-8")));
        assertEquals(1, page2.getSearchItems().size());
        assertEquals("Programação Concorrente em Java", page2.getSearchItems().get(0).getTitle());

        // History size before the blank search, so the check below shows a refused search is not
        // recorded.
        int recorded = library().getAsJsonArray("history").size();
        request.setKeyword("   ");
        LibrarySearchResponse empty = LibraryApi.doSearch(ana, context, request);
        assertFalse(empty.getSuccess());
        assertEquals("Informe o termo da pesquisa.", empty.getError());
        assertEquals(recorded, library().getAsJsonArray("history").size());
    }

    @Test
    public void historyIsEachReadersOwn() {
        UserCredentials carlos = signIn(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD, "3");
        // The teacher has no history of their own, and asking for the student's entry H1 is
        // refused for them, while the student gets its two results.
        assertEquals(0, LibraryApi.getMyHistory(carlos, context).getHistoryItems().size());
        LibrarySearchResponse other = LibraryApi.doSearchHistory(carlos, context, "H1");
        assertFalse(other.getSuccess());
        assertEquals("Pesquisa não encontrada no histórico.", other.getError());
        assertEquals(2, LibraryApi.doSearchHistory(ana, context, "H1").getSearchItems().size());
    }

    @Test
    public void renewalStopsAtTheLimitAndWhenAnotherReaderBookedTheTitle() {
        assertTrue(LibraryApi.getMyBorrows(ana, context).getBorrowItems().get(0).getCanBeRenewed());
        // Due date before any renewal, used to work out the date expected after two renewals.
        String due = loan("L1").get("ExpectedDateReturn").getAsString();
        assertTrue(LibraryApi.doBorrow(ana, context, "L1").getSuccess());
        assertTrue(LibraryApi.doBorrow(ana, context, "L1").getSuccess());
        // The third renewal is refused and the count stays at 2.
        assertRefused("Limite de 2 renovações atingido.", LibraryApi.doBorrow(ana, context, "L1"));
        assertEquals(2, loan("L1").get("Renewals").getAsInt());
        // Two renewals move the due date 14 days, 7 each; LocalDateTime.toString drops zero
        // seconds, so ":00" is appended to match the store's text.
        assertEquals(java.time.LocalDateTime.parse(due).plusDays(14).toString() + ":00", loan("L1").get("ExpectedDateReturn").getAsString());
        assertFalse(LibraryApi.getMyBorrows(ana, context).getBorrowItems().get(0).getCanBeRenewed());

        assertRefused("Não é possível renovar: o título está reservado por outro leitor.", LibraryApi.doBorrow(ana, context, "L3"));
        // L4 is in the store but is reported as not found for this reader, and its renewal count
        // stays 0.
        assertRefused("Empréstimo não encontrado.", LibraryApi.doBorrow(ana, context, "L4"));
        assertEquals(0, loan("L4").get("Renewals").getAsInt());
    }

    @Test
    public void bookingNeedsAFreeCopyAndRespectsTheReadersBookingsAndLoans() {
        // The refusals cover a title the reader has on loan, a title already booked, and a title
        // with no free copy; T14 then succeeds and brings the reader to the 3-booking limit that
        // refuses T08.
        assertRefused("Você está com um exemplar deste título emprestado.", LibraryApi.doBooking(ana, context, "T02"));
        assertRefused("Você já tem uma reserva deste título.", LibraryApi.doBooking(ana, context, "T05"));
        assertRefused("Não há exemplar disponível deste título para reserva.", LibraryApi.doBooking(ana, context, "T13"));
        assertTrue(LibraryApi.doBooking(ana, context, "T14").getSuccess());
        assertRefused("Limite de 3 reservas atingido.", LibraryApi.doBooking(ana, context, "T08"));
        // With the limit reached, the title's first copy is also reported as not bookable.
        assertFalse(LibraryApi.getBookInfo(ana, context, "T08").getCopyItems().get(0).getCanBooking());
        assertEquals(4, library().getAsJsonArray("bookings").size());

        // Cancelling B3 is refused for this reader, and copy C042 of T04 stays booked.
        assertRefused("Reserva não encontrada.", LibraryApi.doCancelBooking(ana, context, "B3"));
        assertEquals("booked", find(find(library().getAsJsonArray("titles"), "TitleId", "T04").getAsJsonArray("Copies"), "Id", "C042")
                .get("State").getAsString());
    }

    /**
     * The token from authentication is stored on the credentials, which each LibraryApi call then
     * carries.
     */
    private static UserCredentials signIn(String login, String password, String personType) {
        UserCredentials credentials = new UserCredentials(login, password, personType);
        credentials.setToken(AuthenticationApi.authenticate(credentials).getToken());
        return credentials;
    }

    private static void assertRefused(String message, LibraryResponse response) {
        assertFalse(response.getSuccess());
        assertEquals(message, response.getError());
    }

    private static JsonObject library() {
        return StandInServer.store().section("library").getAsJsonObject();
    }

    private static JsonObject loan(String id) {
        return find(library().getAsJsonArray("loans"), "LoanId", id);
    }

    /**
     * Compares the key's value as a string, so numeric and string ids both match, and fails the
     * test when no element matches.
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
