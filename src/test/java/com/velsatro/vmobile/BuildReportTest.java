package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.common.io.ByteStreams;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.fragment.BuildReport;
import com.velsatro.vmobile.ui.fragment.Search;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Choosing a report in the Search tab, filling its parameters and opening the PDF it builds. */
@RunWith(VRobolectricTestRunner.class)
public class BuildReportTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
        driver.signInStudent();
        // The main looper's clock runs one more second, so what Home posts within that time has
        // run before Search is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        driver.settle();
        driver.click(R.id.home_btn_search);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void buildsReportFromItsForm() throws Exception {
        // The shared helper finds the report by the title the list shows.
        PrincipalTest.tapReport(driver, "Histórico escolar");
        assertTrue(driver.fragment() instanceof BuildReport);
        // Each child of the container is one parameter row, and field() reaches the input inside a
        // row.
        ViewGroup form = driver.view(R.id.build_report_params_container);
        // RA comes from the context, so its row is hidden; Formato is a lookup, Finalidade a text field
        assertEquals(3, form.getChildCount());
        assertEquals(View.GONE, form.getChildAt(0).getVisibility());

        // Pressing show with nothing chosen must stop at the first required field, Formato, and
        // not open a PDF.
        driver.click(R.id.build_report_btn_show);
        assertEquals("O campo Formato é obrigatório.", ShadowToast.getTextOfLatestToast());

        // The click returns nothing, so the choice dialog it opens is read as the latest
        // AlertDialog.
        driver.click(field(form, 1));
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Completo", "Resumido"), items(choices));
        // Position 1 is "Resumido". Further down, the build must send it as the code ["R"], not as
        // the label.
        shadowOf(choices).clickOnItem(1);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.click(R.id.build_report_btn_show);
        assertEquals("O campo Finalidade é obrigatório.", ShadowToast.getTextOfLatestToast());

        ((EditText) field(form, 2)).setText("Estágio");
        // The field is set directly, without driver.type, so nothing settles until this click
        // does.
        driver.click(R.id.build_report_btn_show);
        // openedPdf consumes the next started activity, so each build's viewer intent can be read
        // only once.
        String pdf = openedPdf();
        assertTrue(pdf, pdf.contains("(Formato: Resumido)") && pdf.contains("(Finalidade: Estágio)"));
        // The server's record must carry the report id and the chosen format as an array of codes.
        JsonObject built = lastBuild();
        assertEquals(202, built.get("IdSql").getAsInt());
        assertEquals("[\"R\"]", built.getAsJsonObject("Params").get("FORMATO").toString());

        // back (cancel) returns to the Search list
        driver.current().onBackPressed();
        // Settling lets the fragment change run before the fragment is checked.
        driver.settle();
        assertTrue(driver.fragment() instanceof Search);
    }

    @Test
    public void reportWhoseParametersTheContextGivesBuildsAtOnce() throws Exception {
        // This report needs no input from the user, so no form is shown: Search stays and the PDF
        // opens at once.
        PrincipalTest.tapReport(driver, "Declaração de matrícula");
        assertTrue(driver.fragment() instanceof Search);
        assertTrue(openedPdf().contains("(RA: 20231001)"));
        // Params holds only the values the context gives, both as plain strings.
        assertEquals("{\"CODCOLIGADA\":\"1\",\"RA\":\"20231001\"}", lastBuild().get("Params").toString());
    }

    @Test
    public void multipleChoiceOfTheCourseAndDateAreSentAsCodes() throws Exception {
        PrincipalTest.tapReport(driver, "Notas por disciplina");
        ViewGroup form = driver.view(R.id.build_report_params_container);
        driver.click(field(form, 1));
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // the choices are the disciplines of the context's course, after "all"
        assertEquals(Arrays.asList("TODOS", "Estruturas de Dados", "Banco de Dados", "Cálculo II"), items(choices));
        shadowOf(choices).clickOnItem(0);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) field(form, 2)).setText("05/03/2026");
        // The date is typed as day/month/year and must be sent as year-month-day, so "05/03/2026"
        // becomes "2026-03-05".
        driver.click(R.id.build_report_btn_show);

        assertTrue(openedPdf().contains("(Disciplinas: Estruturas de Dados, Banco de Dados, Cálculo II)"));
        JsonObject params = lastBuild().getAsJsonObject("Params");
        assertEquals("[\"ED\",\"BD\",\"CAL\"]", params.get("CODDISC").toString());
        assertEquals("2026-03-05", params.get("DATAINICIO").getAsString());
    }

    @Test
    public void unpaidFinanceEntryOpensItsPaymentSlip() throws Exception {
        PrincipalTest.tapReport(driver, "Lançamentos financeiros");
        // The clock runs on a second so that what the screen posts for later runs before the list
        // is read.
        driver.later(1000);
        // Row 3 of the entries list is the unpaid entry, and tapping it must open its payment slip
        // as a PDF.
        driver.clickItem((ListView) driver.view(R.id.school_entries_list), 3);
        driver.settle();
        String pdf = openedPdf();
        assertTrue(pdf, pdf.contains("(Lançamento: Mensalidade 04/2026, vencimento 10/04/2026, valor R$ 1.450,00)"));
    }

    @Test
    public void reportGoneFromTheServerShowsItsError() {
        // The report with IdSql 202 is taken out of the server's reports before it is tapped.
        JsonArray reports = StandInServer.store().section("reports").getAsJsonArray();
        for (JsonElement report : reports) {
            if (report.getAsJsonObject().get("IdSql").getAsInt() == 202) {
                reports.remove(report);
                // Breaking right after the removal stops the loop from going on over a list it has
                // just changed.
                break;
            }
        }
        PrincipalTest.tapReport(driver, "Histórico escolar");
        // The server's error reaches the user as a toast; the screen stays on Search and starts no
        // viewer.
        assertEquals("Relatório não encontrado.", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.fragment() instanceof Search);
        assertEquals(null, shadowOf(driver.current()).getNextStartedActivity());
    }

    private static View field(ViewGroup form, int row) {
        // Each row's container has the input as its first child: a clickable lookup or an
        // EditText.
        return ((ViewGroup) form.getChildAt(row).findViewById(R.id.user_params_item_campo)).getChildAt(0);
    }

    /**
     * Gives the dialog's choices as the user sees them, through its list adapter's toString.
     */
    private static List<String> items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** The PDF the app saved and handed to a viewer, as text. */
    private String openedPdf() throws Exception {
        // Robolectric's getNextStartedActivity removes the intent it returns, so a second call
        // gives the next intent or null.
        Intent viewer = shadowOf(driver.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getData().getLastPathSegment().endsWith(".pdf"));
        // ISO-8859-1 maps each byte to one char, so the PDF's bytes come through unchanged and its
        // literal strings, such as "(Formato: Resumido)", can be searched as text.
        String pdf = new String(ByteStreams.toByteArray(driver.current().getContentResolver().openInputStream(viewer.getData())), Charset.forName("ISO-8859-1"));
        // Each PDF starts with the "%PDF-" header, which tells it apart from an error page or an
        // empty file.
        assertTrue(pdf.startsWith("%PDF-"));
        return pdf;
    }

    private static JsonObject lastBuild() {
        // The last entry is taken as the build just made; an empty section makes get throw.
        JsonArray builds = StandInServer.store().section("reportBuilds").getAsJsonArray();
        return builds.get(builds.size() - 1).getAsJsonObject();
    }
}
