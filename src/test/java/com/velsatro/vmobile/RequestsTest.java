/*
 * Drives the new-request flow through AppDriver against StandInServer. setUp signs in a student
 * and opens the request groups screen, and each test goes from a group item to IARequest,
 * sometimes IARequestDetail, and then IATickets. Validation errors are read from the latest
 * AlertDialog. The created ticket is read back from the server store's "tickets" section at index
 * 3, since three entries exist there before sending, and a failed send is checked by that count
 * staying at three. Every step that loads data is followed by later(), so the screens' delayed
 * tasks run before their views are read.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.fragment.IARequest;
import com.velsatro.vmobile.ui.fragment.IARequestDetail;
import com.velsatro.vmobile.ui.fragment.IARequestGroups;
import com.velsatro.vmobile.ui.fragment.IATickets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** New service requests: the groups, a request's services and places, its fields, sending. */
@RunWith(VRobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Created fresh for each test in setUp and closed in tearDown, so no screen or session state
     * carries over between tests.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
        driver.signInStudent();
        // Each later() call lets the screen just opened run its posted load before the next view
        // id is looked up and clicked.
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_ia_container);
        later();
        driver.click(R.id.btn_add_ticket);
        later();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void requestWithFieldsCreatesTicket() {
        assertTrue(driver.fragment() instanceof IARequestGroups);
        ExpandableListView groups = driver.view(R.id.ia_request_group_list);
        // The adapter has two groups, but rowText uses flat positions on the list's own adapter:
        // position 0 is the group header row and position 1 is its first item, which is the row
        // click(groups, 1) opens.
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("SECRETARIA ACADÊMICA", rowText(groups, 0, R.id.list_report_item_title));
        assertEquals("Declaração de matrícula", rowText(groups, 1, R.id.list_ia_request_group_item_title));
        click(groups, 1);

        assertTrue(driver.fragment() instanceof IARequest);
        assertEquals("Declaração de matrícula", driver.text(R.id.ia_request_title));
        ListView services = driver.view(R.id.ia_request_services_list);
        assertEquals("Assinatura digital", rowText(services, 1, R.id.ia_request_service_item_name));
        assertEquals(View.GONE, driver.view(R.id.justify_container).getVisibility());
        Spinner places = driver.view(R.id.ia_request_delivery_place);
        // Sending with the spinner's initial selection is rejected with the delivery-place
        // message, and selecting position 2 is what later shows up as DeliveryPlace "SEC-NORTE".
        assertEquals(3, places.getCount());
        driver.click(R.id.ia_btn_send_request);
        assertEquals("O campo \"Local da Entrega\" deve ser informado.", latestMessage());
        places.setSelection(2);
        // settle lets the spinner's selection reach the screen before the send button reads it.
        driver.settle();
        driver.click(R.id.ia_btn_send_request);
        later();

        assertTrue(driver.fragment() instanceof IARequestDetail);
        ListView fields = driver.view(R.id.ia_request_detail_params_list);
        assertEquals(3, fields.getCount());
        assertEquals("* Finalidade", rowText(fields, 0, R.id.list_ia_request_detail_item_lookup_name));
        assertEquals("* Telefone para contato", rowText(fields, 1, R.id.list_ia_request_detail_item_text_name));
        assertEquals("Observação", rowText(fields, 2, R.id.list_ia_request_detail_item_text_name));
        // getChildAt only works here because the list's rows are laid out as children, in the same
        // order as the adapter positions 0 to 2.
        Spinner purpose = (Spinner) fields.getChildAt(0).findViewById(R.id.list_ia_request_detail_item_lookup_value);
        assertEquals(4, purpose.getCount());
        // Position 3 of the four purpose entries is stored as Value "TRA" and shown as
        // "Transporte" in the Request text.
        purpose.setSelection(3);
        driver.settle();
        driver.click(R.id.ia_btn_send_request_detail);
        assertEquals("O campo \"Telefone para contato\" deve ser informado.", latestMessage());
        assertEquals(3, tickets().size());

        ((EditText) fields.getChildAt(1).findViewById(R.id.list_ia_request_detail_item_text_value)).setText("11 97777-0000");
        driver.click(R.id.ia_btn_send_request_detail);
        later();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        String number = tickets().get(3).getAsJsonObject().get("IdUI").getAsString();
        assertTrue(number, number.endsWith("/001004"));
        assertEquals("Solicitação " + number + " registrada com sucesso.", shadowOf(done).getMessage().toString());
        // The positive button leads to the tickets list, and that list's own delayed load then
        // needs settle and later().
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        later();

        assertTrue(driver.fragment() instanceof IATickets);
        ListView list = driver.view(R.id.ia_tickets_list);
        assertEquals(2, list.getCount());
        assertEquals(number, rowText(list, 0, R.id.list_ticket_id));
        JsonObject created = tickets().get(3).getAsJsonObject();
        assertEquals("DECL-MAT", created.get("TicketTypeId").getAsString());
        assertEquals("SEC-NORTE", created.getAsJsonObject("DeliveryPlace").get("Id").getAsString());
        // Parameters holds four entries even though three rows were shown: "vias" is sent with
        // Value "1", and the empty Observação is still included with an empty Value.
        assertEquals("[{\"Id\":\"finalidade\",\"Name\":\"Finalidade\",\"Value\":\"TRA\",\"Type\":18},"
                + "{\"Id\":\"observacao\",\"Name\":\"Observação\",\"Value\":\"\",\"Type\":16},"
                + "{\"Id\":\"telefone\",\"Name\":\"Telefone para contato\",\"Value\":\"11 97777-0000\",\"Type\":16},"
                + "{\"Id\":\"vias\",\"Name\":\"Vias\",\"Value\":\"1\",\"Type\":11}]", created.get("Parameters").toString());
        // The Request text joins the title, the delivery place and each field with a value, one
        // per line, so the empty Observação and the unshown Vias do not appear.
        assertEquals("Declaração de matrícula\nLocal da entrega: Campus Norte\nFinalidade: Transporte\n"
                + "Telefone para contato: 11 97777-0000", created.get("Request").getAsString());
    }

    @Test
    public void requestWithoutFieldsNeedsJustificationAndIsSentAtOnce() {
        // Flat position 4 of the group list. The cast is needed because click takes a ListView.
        click((ExpandableListView) driver.view(R.id.ia_request_group_list), 4);
        assertEquals("Revisão de mensalidade", driver.text(R.id.ia_request_title));
        assertEquals(View.GONE, driver.view(R.id.delivery_container).getVisibility());
        assertEquals(View.GONE, driver.view(R.id.services_container).getVisibility());
        assertEquals(View.GONE, driver.view(R.id.guideline_container).getVisibility());
        driver.click(R.id.ia_btn_send_request);
        assertEquals("O campo \"Justificativa\" deve ser informado.", latestMessage());

        driver.type(R.id.ia_request_justify_text, "Bolsa de 50% não aplicada.");
        driver.click(R.id.ia_btn_send_request);
        later();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        String number = tickets().get(3).getAsJsonObject().get("IdUI").getAsString();
        assertTrue(number, number.endsWith("/001004"));
        assertEquals("Solicitação " + number + " registrada com sucesso.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        later();

        assertTrue(driver.fragment() instanceof IATickets);
        assertEquals(2, ((ListView) driver.view(R.id.ia_tickets_list)).getCount());
        JsonObject created = tickets().get(3).getAsJsonObject();
        assertEquals("Bolsa de 50% não aplicada.", created.get("JustificationText").getAsString());
        // With no fields, the ticket is created straight from IARequest with an empty Parameters
        // array and the justification text stored on it.
        assertEquals(0, created.getAsJsonArray("Parameters").size());
        assertEquals("ABERTA", created.get("Status").getAsString());
    }

    /** Runs what the screens post for later (their tasks start after a short delay). */
    private void later() {
        // Advances time through driver.later in three one-second steps.
        for (int i = 0; i < 3; i++) {
            driver.later(1000);
        }
    }

    private static String rowText(ListView list, int position, int id) {
        // Passing a null convertView makes the adapter build a fresh row, so rows can be read
        // whether or not they are on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(ListView list, int position) {
        // The item id comes from the same adapter, and settle then runs the navigation that the
        // click starts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        driver.settle();
    }

    private static String latestMessage() {
        // Only the most recently shown dialog is read, so each check must come right after the
        // action that shows its message.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static JsonArray tickets() {
        // The tests treat index 3 of this array as the ticket they created.
        return ((JsonObject) StandInServer.store().section("tickets")).getAsJsonArray("20231001");
    }
}
