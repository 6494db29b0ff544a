/*
 * Checks the push notification flow end to end by driving the app through AppDriver and reading
 * the results from StandInServer's store. The covered steps are device registration at sign-in,
 * the category and message lists, reading and deleting messages, pushes arriving while Home is
 * open, opening a push from the tray, per-device push settings, and a teacher's class notice.
 * Three helpers act from outside the app: teacherNotifiesClass calls the notification API as the
 * teacher, push hands a raw message to PushService for this phone's token, and
 * openFromNotification replays the tray notification's intent. The message and device helpers look
 * records up in the store's pushMessages and pushDevices sections, so assertions see what the
 * server kept rather than what the screen shows.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.pushstub.PushService;
import com.velsatro.vmobile.api.AuthenticationApi;
import com.velsatro.vmobile.api.NotificationApi;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.SchoolClassNotificationRequest;
import com.velsatro.vmobile.api.to.notification.SchoolClassPostsDB;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.Survey;
import com.velsatro.vmobile.ui.fragment.Profile;
import com.velsatro.vmobile.ui.fragment.PushNotification;
import com.velsatro.vmobile.ui.fragment.PushNotificationList;
import com.velsatro.vmobile.ui.fragment.SchoolClassPosts;
import com.velsatro.vmobile.ui.widget.MenuButton;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Device registration, the notification lists, pushes while Home is open, push settings. */
@RunWith(VRobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Travels inside a survey push's payload as Host and is expected back unchanged as the
     * survey_host extra of the started Survey activity.
     */
    private static final String SURVEY_HOST = "http://127.0.0.1:18089/pesquisas/ak7Qm2";

    private AppDriver driver;

    @Before
    public void setUp() {
        // Each test gets its own driver, and tearDown closes it after the test.
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void signInRegistersTheDeviceAndShowsTheUnreadCountOnMore() {
        driver.signInStudent();

        // The device record is found by the push helper's token, so this fails with a
        // NullPointerException if sign-in registered no device under that token.
        JsonObject device = device(VMApplication.getInstance().getPushHelper().getToken());
        assertEquals(AppDriver.STUDENT, device.get("User").getAsString());
        assertEquals("com.velsatro.vmobile", device.get("BundleId").getAsString());
        // The More tab's badge counts the student's unread messages, which is 3 right after
        // sign-in.
        assertEquals(3, badge());

        driver.click(R.id.home_btn_more);
        // The same unread count appears on the notifications row inside More.
        assertEquals("3", driver.text(R.id.push_notification_item_count));
    }

    @Test
    public void openingMarksReadAndDeletingTheLastStepsBack() {
        driver.signInStudent();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_notifications_container);
        // The category list appears only after the screen's delay, so the looper has to run before
        // the list is read.
        later();

        ListView categories = driver.view(R.id.notifications_list);
        // The student has four categories; row 2, Avisos, holds one unread message, and merely
        // opening the list leaves the badge at 3.
        assertEquals(4, categories.getAdapter().getCount());
        View avisos = driver.row(categories, 2);
        assertEquals("Avisos", ((TextView) avisos.findViewById(R.id.push_category_item_title)).getText().toString());
        assertEquals("1", ((TextView) avisos.findViewById(R.id.push_category_item_count)).getText().toString());
        assertEquals(3, badge());

        driver.clickItem(categories, 2);
        later();
        assertTrue(driver.fragment() instanceof PushNotificationList);
        assertEquals("Avisos", driver.text(R.id.notification_list_title));
        ListView messages = driver.view(R.id.notification_list_list);
        assertEquals("Coordenação", ((TextView) driver.row(messages, 0).findViewById(R.id.push_message_item_title)).getText().toString());

        // Opening a message shows its text in a dialog. Only the positive button marks it read on
        // the server, which drops the badge from 3 to 2 and hides the row's unread mark.
        driver.clickItem(messages, 0);
        later();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Não haverá aula na sexta-feira.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        driver.press(dialog, DialogInterface.BUTTON_POSITIVE);
        later();
        assertTrue(message("2").get("Read").getAsBoolean());
        assertEquals(2, badge());
        assertEquals(View.INVISIBLE, driver.row(messages, 0).findViewById(R.id.push_message_item_unread_message_thumb).getVisibility());

        // The negative button deletes the message: message "2" leaves the store and the Avisos
        // list shrinks from 2 rows to 1.
        driver.clickItem(messages, 0);
        later();
        driver.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        later();
        assertNull(message("2"));
        assertEquals(1, messages.getAdapter().getCount());

        // Deleting message "1", the last one in the category, empties the list, and the screen
        // steps back to the PushNotification category fragment.
        driver.clickItem(messages, 0);
        later();
        driver.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        later();
        assertNull(message("1"));
        assertTrue(driver.fragment() instanceof PushNotification);
    }

    @Test
    public void aPushWhileTheNotificationsAreOpenRaisesTheBadgeAndIsListed() {
        driver.signInStudent();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_notifications_container);
        later();

        // The notice goes through the server from the teacher's account, not through this app's
        // screens, so the push arrives while the notifications screen is already open.
        teacherNotifiesClass("Prova remarcada para quinta-feira.");
        later();

        // The badge rises from 3 to 4 without reopening anything, and the new category row (id 6,
        // "Avisos do professor") appears at position 3.
        assertEquals(4, badge());
        View teacherNotices = driver.row((ListView) driver.view(R.id.notifications_list), 3);
        assertEquals("Avisos do professor", ((TextView) teacherNotices.findViewById(R.id.push_category_item_title)).getText().toString());
        // The server keeps the notice for the student as message "7" in category 6.
        JsonObject stored = message("7");
        assertEquals(AppDriver.STUDENT, stored.get("User").getAsString());
        assertEquals(6, stored.get("PushCategoryId").getAsInt());
        // The delivered push is also written to the app's shared preferences under push_message,
        // with its text included.
        assertTrue(SharedPreferencesHelper.read(driver.current(), driver.current().getString(R.string.shared_prefs_name),
                "push_message", "").contains("Prova remarcada para quinta-feira."));

        // Tapping the tray notification relaunches the app and lands on Home, with an alert that
        // shows the notice's text.
        openFromNotification();
        assertTrue(driver.current() instanceof Home);
        assertEquals("Prova remarcada para quinta-feira.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aStoredPushOpenedAtStartIsActedOnOnlyForItsAddressee() {
        driver.signInStudent();

        // This payload names the RA prof.carlos, not the signed-in student's. Opening it leaves a
        // progress dialog as the latest dialog, and message "6" stays unread.
        push("6", 5, "Reunião pedagógica na segunda-feira.", "{\"PayloadType\":\"AL\",\"Title\":\"Direção\",\"P\":{\"RA\":\"prof.carlos\"}}");
        openFromNotification();
        assertTrue(driver.current() instanceof Home);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertFalse(message("6").get("Read").getAsBoolean());

        // The same kind of push addressed to RA 20231001, the student's, is shown in a dialog and
        // marked read.
        push("2", 5, "Não haverá aula na sexta-feira.", "{\"PayloadType\":\"AL\",\"Title\":\"Coordenação\",\"P\":{\"RA\":\"20231001\"}}");
        openFromNotification();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Não haverá aula na sexta-feira.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(message("2").get("Read").getAsBoolean());

        // A PS payload starts the Survey activity. IdPesquisa "12" and Host are copied into the
        // survey_id and survey_host extras, and the message is marked read.
        push("5", 7, "Participe da avaliação institucional.", "{\"PayloadType\":\"PS\",\"P\":{\"RA\":\"20231001\",\"IdPesquisa\":\"12\",\"Host\":\"" + SURVEY_HOST + "\"}}");
        openFromNotification();
        Intent survey = shadowOf(driver.current()).getNextStartedActivity();
        assertEquals(Survey.class.getName(), survey.getComponent().getClassName());
        assertEquals("12", survey.getStringExtra("survey_id"));
        assertEquals(SURVEY_HOST, survey.getStringExtra("survey_host"));
        assertTrue(message("5").get("Read").getAsBoolean());
    }

    @Test
    public void savedPushSettingsAreKeptAndStopThatCategoryOnThisDevice() {
        driver.signInStudent();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_profile_container);
        later();
        // Row 1 of the profile list opens the push settings screen.
        driver.clickItem((ListView) driver.view(R.id.profile_info_list), 1);
        later();

        ListView list = driver.view(R.id.push_settings_list);
        assertEquals(5, list.getAdapter().getCount());
        View teacherNotices = driver.row(list, 3);
        assertEquals("Avisos do professor", ((TextView) teacherNotices.findViewById(R.id.push_settings_item_title)).getText().toString());
        CheckBox check = teacherNotices.findViewById(R.id.push_settings_item_check);
        assertTrue(check.isChecked());
        // The tap goes to the row's check container, not the CheckBox itself, and unchecks teacher
        // notices (category 6).
        driver.click(teacherNotices.findViewById(R.id.push_settings_item_container_check));
        assertFalse(check.isChecked());

        // Saving reports success in a toast and stores the unchecked categories on this device's
        // record, here Disabled = [6].
        driver.click(R.id.push_settings_btn_save);
        assertEquals(driver.current().getString(R.string.save_categories_success), ShadowToast.getTextOfLatestToast());
        JsonObject device = device(VMApplication.getInstance().getPushHelper().getToken());
        assertEquals("[6]", device.get("Disabled").toString());

        // With category 6 turned off for this device, the teacher's notice stays unread on the
        // server and the badge stays at 3.
        teacherNotifiesClass("Prova remarcada para quinta-feira.");
        driver.settle();
        assertFalse(message("7").get("Read").getAsBoolean());
        assertEquals(3, badge());

        // opened again and left at once, before the settings load: back on the profile
        driver.click(R.id.more_items_profile_container);
        later();
        driver.clickItem((ListView) driver.view(R.id.profile_info_list), 1);
        // Back is pressed straight after the tap, before later() lets the settings load, and the
        // app must return to Profile.
        driver.current().onBackPressed();
        later();
        assertTrue(driver.fragment() instanceof Profile);
    }

    @Test
    public void teacherNoticeIsKeptAsAPostAndReachesTheStudentsOfTheClass() {
        driver.signInTeacher();
        // The teacher has one unread message at sign-in.
        assertEquals(1, badge());
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_school_class_notification_container);
        driver.clickItem((ListView) driver.view(R.id.school_classes_list), 0);
        later();
        assertTrue(driver.fragment() instanceof SchoolClassPosts);

        driver.click(R.id.school_class_posts_send);
        // An empty message is refused with a toast before anything reaches the server, so
        // classNotices stays empty.
        assertEquals(driver.current().getString(R.string.empty_message_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandInServer.store().section("classNotices").getAsJsonArray().size());

        driver.type(R.id.school_class_posts_message, "Trabalho 2 deve ser entregue até sexta.");
        driver.click(R.id.school_class_posts_send);
        later();

        // One send gives one row, one local post for class 4101 that is not flagged unsent, and
        // one server notice. The notice reaches the student as message "7".
        assertEquals(1, ((ListView) driver.view(R.id.school_class_posts_list)).getAdapter().getCount());
        SchoolClassNotificationRequest post = new SchoolClassPostsDB(driver.current()).getItems().get(0);
        assertEquals("4101", post.getCodTurmaDisc());
        assertEquals("Trabalho 2 deve ser entregue até sexta.", post.getText());
        assertFalse(post.isUnsent());
        JsonObject received = message("7");
        assertEquals(AppDriver.STUDENT, received.get("User").getAsString());
        assertEquals("Trabalho 2 deve ser entregue até sexta.", received.get("Alert").getAsString());
        assertEquals(1, StandInServer.store().section("classNotices").getAsJsonArray().size());
    }

    /** The teacher, signed in on another phone, sends a notice to class 4101 (Ana's). */
    private static void teacherNotifiesClass(String text) {
        // The credentials use identifier type "3", the same type the request declares. The token
        // from authenticate is set on them before the notification call uses them.
        UserCredentials teacher = new UserCredentials(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD, "3");
        teacher.setToken(AuthenticationApi.authenticate(teacher).getToken());
        SchoolClassNotificationRequest request = new SchoolClassNotificationRequest();
        request.setCodColigada("1");
        request.setCodTurmaDisc("4101");
        request.setSenderName("Carlos Lima");
        request.setText(text);
        request.setUserIdentifier(AppDriver.TEACHER);
        request.setUserIdentifierType("3");
        // The call runs on the test thread, so the notice is on the server before this method
        // returns.
        assertTrue(NotificationApi.notifySchoolClass(teacher, new UserContext(), request).isSuccess());
    }

    /** The push service delivers a message to this phone. */
    private static void push(String id, int category, String alert, String payload) {
        // Builds the message in the server's push format. Read starts false so the app counts it
        // as unread, and Payload is a JSON document carried as a string.
        JsonObject message = new JsonObject();
        message.addProperty("Id", id);
        message.addProperty("PushCategoryId", category);
        message.addProperty("Alert", alert);
        message.addProperty("Read", false);
        message.addProperty("Payload", payload);
        // Sends to this phone's own push token; the assertion fails the test if PushService
        // reports the send failed.
        assertTrue(PushService.send(VMApplication.getInstance().getPushHelper().getToken(), message.toString()));
    }

    /** The user taps the push's notification in the tray: the system starts its intent (Splash with the flag). */
    private void openFromNotification() {
        NotificationManager manager = (NotificationManager) driver.current().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification the manager holds and replays the intent saved in its
        // content PendingIntent, the way a tap on it does.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        driver.launch(shadowOf(notification.contentIntent).getSavedIntent());
        // Advances the main looper's clock three seconds so the launched screen's timed steps run.
        // Then it settles, follows on to the next screen, and lets the delayed work finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        driver.settle();
        driver.follow();
        later();
    }

    /** Runs the main looper past the screens' short delays (DefaulOperationDelay) and settles. */
    private void later() {
        // A second round runs work that the first round's callbacks posted with their own delay.
        driver.later(1000);
        driver.later(1000);
    }

    private int badge() {
        // The badge value comes from the More tab's MenuButton, not from the server.
        return ((MenuButton) driver.view(R.id.home_btn_more)).getBadgeValue();
    }

    /**
     * Linear search of the store's pushMessages by Id. It returns null when the message is absent,
     * which is how the tests check a deletion.
     */
    private static JsonObject message(String id) {
        for (JsonElement element : StandInServer.store().section("pushMessages").getAsJsonArray()) {
            if (element.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Linear search of pushDevices by TokenId; it returns null when no device is registered under
     * that token.
     */
    private static JsonObject device(String token) {
        for (JsonElement element : StandInServer.store().section("pushDevices").getAsJsonArray()) {
            if (element.getAsJsonObject().get("TokenId").getAsString().equals(token)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
