/*
 * Checks the student's ticket screens reached from More: the list filtered by a status spinner, a
 * ticket's detail and adding comments. What is shown is compared with the tickets section of
 * StandInServer's store. setUp signs in and opens the tickets fragment, so every test starts
 * there. Spinner changes, item clicks and dialog buttons are followed by settle and later(),
 * because the screens load after a delay. Tests also edit the store directly to find out whether
 * the screen asks the server again.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.fragment.IATicketDetail;
import com.velsatro.vmobile.ui.fragment.IATickets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The student's tickets: the list by status, a ticket's detail and its comments. */
@RunWith(VRobolectricTestRunner.class)
public class TicketsTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
        // Signing in and opening the tickets in setUp means each test starts on IATickets with the
        // first status loaded.
        driver.signInStudent();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_ia_container);
        later();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void listsTicketsOfTheChosenStatus() {
        assertTrue(driver.fragment() instanceof IATickets);
        Spinner status = driver.view(R.id.ia_ticket_spr_status);
        // Four statuses, with the first selected by default; it lists one ticket.
        assertEquals(4, status.getCount());
        assertEquals("Em aberto", ((TextView) status.getSelectedView()).getText().toString());
        assertEquals("2026/001002", row(0, R.id.list_ticket_id));
        assertEquals("Declaração de matrícula", row(0, R.id.list_ticket_subject));
        assertEquals("02/03/2026", row(0, R.id.list_ticket_open_date));
        assertEquals("Aguardando atendimento", row(0, R.id.list_ticket_status));
        assertEquals(1, list().getCount());

        // Status position 1 also lists one ticket, a different one.
        choose(status, 1);
        assertEquals(1, list().getCount());
        assertEquals("2026/001003", row(0, R.id.list_ticket_id));

        // Coming back from a ticket keeps the chosen status and its list without asking again.
        ticketsOf("20231001").add(ticketsOf("20231001").get(2).deepCopy());
        open(0);
        driver.current().onBackPressed();
        driver.settle();
        later();
        status = driver.view(R.id.ia_ticket_spr_status);
        assertEquals("Em andamento", ((TextView) status.getSelectedView()).getText().toString());
        assertEquals(1, list().getCount());

        // Choosing another status and then coming back forces a new request, which now returns the
        // copy too.
        choose(status, 0);
        choose(status, 1);
        assertEquals(2, list().getCount());

        // Status position 3 has no tickets: the list's adapter is left null and a toast says so.
        choose(status, 3);
        assertEquals(null, list().getAdapter());
        assertEquals("Sem Solicitações no momento.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketDetailTakesANewComment() {
        open(0);
        assertTrue(driver.fragment() instanceof IATicketDetail);
        assertEquals("Declaração de matrícula", driver.text(R.id.ia_ticket_detail_title));
        assertEquals("2026/001002", driver.text(R.id.ia_ticket_id_title_text));
        assertEquals("Aguardando atendimento", driver.text(R.id.ia_ticket_status_text));
        assertEquals("02/03/2026 14:05", driver.text(R.id.ia_ticket_open_date_text));
        assertTrue(expandable(R.id.ia_ticket_request_view).contains("Finalidade: Banco"));
        // Comments are joined into one expandable text, each prefixed with its date and time and a
        // colon.
        assertEquals("02/03/2026 14:06: Preciso para abrir conta no banco.", expandable(R.id.ia_ticket_comment_title_text));

        comment("Já posso retirar?");
        String shown = expandable(R.id.ia_ticket_comment_title_text);
        // Row 0 of the first status is the second stored ticket of this login; after the new
        // comment it holds two comments, and the text gains a new line ending with the new
        // comment.
        assertTrue(shown, shown.startsWith("02/03/2026 14:06: Preciso para abrir conta no banco.\n"));
        assertTrue(shown, shown.endsWith(": Já posso retirar?"));
        JsonArray stored = ticketsOf("20231001").get(1).getAsJsonObject().getAsJsonArray("Comments");
        assertEquals(2, stored.size());
        assertEquals("Já posso retirar?", stored.get(1).getAsJsonObject().get("Text").getAsString());
    }

    @Test
    public void emptyCommentIsRefusedAndClosedTicketTakesNone() {
        open(0);
        // Text made only of spaces is refused with an alert; neither the shown comments nor the
        // stored ones change.
        comment("   ");
        assertEquals("Informe o texto do comentário.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("02/03/2026 14:06: Preciso para abrir conta no banco.", expandable(R.id.ia_ticket_comment_title_text));
        assertEquals(1, ticketsOf("20231001").get(1).getAsJsonObject().getAsJsonArray("Comments").size());

        driver.current().onBackPressed();
        driver.settle();
        // Status position 2 lists a closed ticket; its detail hides the add-comment button as
        // INVISIBLE and shows the closing date and closing text.
        choose((Spinner) driver.view(R.id.ia_ticket_spr_status), 2);
        open(0);
        assertEquals(View.INVISIBLE, driver.view(R.id.ia_btn_addComent).getVisibility());
        assertEquals("13/02/2026 16:40", driver.text(R.id.ia_ticket_closing_date_text));
        assertEquals("Histórico entregue na Secretaria Central.", expandable(R.id.ia_ticket_close_title_text));
    }

    /** Runs what the screens post for later (their tasks start after a short delay). */
    private void later() {
        // Three separate 1000 ms steps, so work posted during one step still runs in a later one.
        for (int i = 0; i < 3; i++) {
            driver.later(1000);
        }
    }

    private ListView list() {
        return driver.view(R.id.ia_tickets_list);
    }

    private String row(int position, int id) {
        // Builds the row from the adapter instead of reading a child view, so it works whether or
        // not the list has been laid out.
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        driver.settle();
        later();
    }

    private void open(int position) {
        ListView list = list();
        // Clicks through performItemClick with a freshly built row and the adapter's item id, as
        // the list itself would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        driver.settle();
    }

    private void comment(String text) {
        driver.click(R.id.ia_btn_addComent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText(text);
        // The positive button sends the comment; settle and later() let the request and the
        // refresh of the comment text finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        later();
    }

    private String expandable(int id) {
        return ((ExpandableTextView) driver.view(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static JsonArray ticketsOf(String login) {
        // Tickets are kept per login, as an array under the login's key in the tickets section.
        return ((JsonObject) StandInServer.store().section("tickets")).getAsJsonArray(login);
    }
}
