/*
 * Walks surveys end to end: opening one from the notifications list, entering its questionnaires,
 * answering questions for each evaluated item and checking the answers StandInServer stores. Other
 * tests launch the Survey activity directly with a survey id and a host extra, to check the
 * anonymity box, recreation of the activity and an unknown access key. The screens start their
 * work after short delays, so almost every click is followed by later(), which runs the main
 * looper forward. Stored answers are read from the surveyAnswers section of the server store, with
 * the newest at the end of the array.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.Survey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Answering a survey opened from the notifications, and the rules of its start screen. */
@RunWith(VRobolectricTestRunner.class)
public class SurveyTest {

    /**
     * Host extra passed to Survey by openSurvey; aSurveyBehindAnUnknownAccessKeyIsNotShown swaps
     * its last path segment for an unknown one.
     */
    private static final String SURVEY_HOST = "http://127.0.0.1:18089/pesquisas/ak7Qm2";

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
    public void aSurveyOpenedFromItsNotificationIsAnsweredAndStored() {
        driver.signInStudent();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_notifications_container);
        later();
        // Clicks the fourth notification row, which opens the list of surveys; later() lets its
        // delayed load finish.
        driver.clickItem((ListView) driver.view(R.id.notifications_list), 3);
        later();
        ListView surveys = driver.view(R.id.notification_list_list);
        assertEquals("Avaliação institucional 2026/1",
                ((TextView) driver.row(surveys, 0).findViewById(R.id.push_message_item_title)).getText().toString());
        assertEquals("Inicia em: 01/01/2026 00:00 \nFinaliza em: 31/12/2099 23:59",
                ((TextView) driver.row(surveys, 0).findViewById(R.id.push_message_item_description)).getText().toString());
        driver.clickItem(surveys, 0);
        later();
        // The dialog's neutral button leads to Survey, but Robolectric only records that start, so
        // the next started intent is launched by hand.
        driver.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        later();
        driver.launch(shadowOf(driver.current()).getNextStartedActivity());
        later();

        assertEquals("Avaliação institucional 2026/1", driver.text(R.id.survey_subtitle));
        // The anonymity box starts unchecked on this survey's start screen.
        assertFalse(((CheckBox) driver.view(R.id.checkBox_anon)).isChecked());
        driver.click(R.id.survey_btn_enter);
        ListView questionnaires = driver.view(R.id.survey_questionaries_list);
        // Entering shows two questionnaires; the first one is opened.
        assertEquals(2, questionnaires.getAdapter().getCount());
        driver.clickItem(questionnaires, 0);
        later();

        assertEquals("Avaliação da disciplina", driver.text(R.id.survey_answers_title));
        assertEquals("Estruturas de Dados - Carlos Lima", driver.text(R.id.survey_answer_avaliado_name));
        // the questions' list fills the space down to the buttons
        View buttons = (View) driver.view(R.id.survey_btn_next).getParent();
        // Layout check: the bottom edge of the answers list meets the top of the buttons' parent
        // view.
        assertEquals(buttons.getTop(), driver.view(R.id.survey_answers_list).getBottom());
        // the first of two evaluated items: its required question left open asks first, Cancel stays
        assertEquals("Próximo", driver.text(R.id.survey_btn_next));
        // Pressing Next with a required question unanswered opens a warning; its negative button
        // dismisses it and leaves Next enabled.
        driver.click(R.id.survey_btn_next);
        AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) required.findViewById(android.R.id.message)).getText().toString().startsWith("Existem questões obrigatórias"));
        driver.press(required, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(driver.view(R.id.survey_btn_next).isEnabled());
        // Picks the second option of the first question; Next then saves and moves on to the
        // second evaluated item.
        chooseOption(0, 1);
        driver.click(R.id.survey_btn_next);
        later();

        assertEquals("Cálculo II - Marta Reis", driver.text(R.id.survey_answer_avaliado_name));
        // On the last evaluated item the button reads "Concluir" instead of "Próximo".
        assertEquals("Concluir", driver.text(R.id.survey_btn_next));
        chooseOption(0, 0);
        driver.click(R.id.survey_btn_next);
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pesquisa salva.", ((TextView) saved.findViewById(android.R.id.message)).getText().toString());

        // The last two stored answers follow the order of the evaluated items: IdInscricao 501
        // with option 1002, then 503 with option 1001.
        JsonArray answers = StandInServer.store().section("surveyAnswers").getAsJsonArray();
        JsonObject answer = answers.get(answers.size() - 2).getAsJsonObject();
        assertEquals(501, answer.get("IdInscricao").getAsInt());
        assertEquals(101, answer.get("IdQuestao").getAsInt());
        assertEquals("[1002]", answer.get("Opcoes").toString());
        assertEquals(AppDriver.STUDENT, answer.get("Login").getAsString());
        answer = answers.get(answers.size() - 1).getAsJsonObject();
        assertEquals(503, answer.get("IdInscricao").getAsInt());
        assertEquals("[1001]", answer.get("Opcoes").toString());
        // Confirming the saved dialog brings back the questionnaire list.
        driver.press(saved, DialogInterface.BUTTON_POSITIVE);
        later();
        assertTrue(driver.view(R.id.survey_questionaries_list).isShown());
    }

    @Test
    public void anonymityIsFixedOnceAnswersAreSavedAndAnonymousAnswersKeepNoName() {
        driver.signInStudent();
        // On survey 13 the anonymity box cannot change: the click shows the
        // survey_valid_anonymous_change toast and the box stays unchecked.
        openSurvey("13", SURVEY_HOST);
        CheckBox anonymous = driver.view(R.id.checkBox_anon);
        anonymous.performClick();
        later();
        assertEquals(driver.current().getString(R.string.survey_valid_anonymous_change), ShadowToast.getTextOfLatestToast());
        assertFalse(anonymous.isChecked());

        // Survey 12 accepts the change, so the same click leaves the box checked.
        openSurvey("12", SURVEY_HOST);
        anonymous = driver.view(R.id.checkBox_anon);
        anonymous.performClick();
        later();
        assertTrue(anonymous.isChecked());
        driver.click(R.id.survey_btn_enter);
        // Entering with anonymity chosen opens a dialog that is dismissed with its negative button
        // before the second questionnaire is opened.
        driver.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        later();
        driver.clickItem((ListView) driver.view(R.id.survey_questionaries_list), 1);
        later();
        chooseOption(0, 0);
        chooseOption(0, 2);
        // a third option is over the question's maximum of two
        chooseOption(0, 1);
        // Next saves the question with the options the screen accepted.
        driver.click(R.id.survey_btn_next);

        JsonArray answers = StandInServer.store().section("surveyAnswers").getAsJsonArray();
        JsonObject answer = answers.get(answers.size() - 1).getAsJsonObject();
        assertEquals(502, answer.get("IdInscricao").getAsInt());
        // Only the first and third choices were kept, 2001 and 2003; the answer is flagged Anonimo
        // and its Login is JSON null.
        assertEquals("[2001,2003]", answer.get("Opcoes").toString());
        assertTrue(answer.get("Anonimo").getAsBoolean());
        assertTrue(answer.get("Login").isJsonNull());
    }

    @Test
    public void aSurveyMadeAgainByTheSystemStartsOverAndEnters() {
        driver.signInStudent();
        openSurvey("12", SURVEY_HOST);
        driver.click(R.id.survey_btn_enter);
        driver.clickItem((ListView) driver.view(R.id.survey_questionaries_list), 0);
        later();
        // Recreating the activity, as the system may, brings back the start screen with the
        // subtitle, and entering again lists both questionnaires.
        driver.recreate();
        later();
        assertEquals("Avaliação institucional 2026/1", driver.text(R.id.survey_subtitle));
        driver.click(R.id.survey_btn_enter);
        assertEquals(2, ((ListView) driver.view(R.id.survey_questionaries_list)).getAdapter().getCount());
    }

    @Test
    public void aSurveyBehindAnUnknownAccessKeyIsNotShown() {
        driver.signInStudent();
        // With an unknown key in the host, the error description shows and the enter button is
        // INVISIBLE rather than GONE.
        openSurvey("12", "http://127.0.0.1:18089/pesquisas/unknown");
        assertEquals(View.VISIBLE, driver.view(R.id.survey_error_description).getVisibility());
        assertEquals(View.INVISIBLE, driver.view(R.id.survey_btn_enter).getVisibility());
    }

    private void openSurvey(String id, String host) {
        // Starts Survey from the current activity with the id and host as string extras, then lets
        // its delayed load run.
        driver.launch(new Intent(driver.current(), Survey.class).putExtra("survey_id", id).putExtra("survey_host", host));
        later();
    }

    /** Clicks the option's box in the question's row of the answers list, as a user taps it. */
    private void chooseOption(int question, int option) {
        // getChildAt reaches only rows the list has laid out, so question and option are indexes
        // of visible rows.
        ViewGroup row = (ViewGroup) ((ListView) driver.view(R.id.survey_answers_list)).getChildAt(question);
        ListView options = row.findViewById(R.id.survey_answers_options_list);
        driver.click(options.getChildAt(option).findViewById(R.id.survey_answer_check_option));
    }

    /** Runs the main looper past the screens' short delays (DefaulOperationDelay) and settles. */
    private void later() {
        // Two separate 1000 ms steps, so work posted with a short delay during the first step also
        // runs in the second.
        driver.later(1000);
        driver.later(1000);
    }
}
