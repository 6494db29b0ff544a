package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.fragment.PushNotification;
import com.velsatro.vmobile.ui.fragment.PushNotificationList;
import com.velsatro.vmobile.ui.widget.MenuButton;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Device registration, the notification lists, pushes while Home is open, push settings. */
@RunWith(VRobolectricTestRunner.class)
public class NotificationsTest {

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
    public void signInRegistersTheDeviceAndShowsTheUnreadCountOnMore() {
        driver.signInStudent();

        JsonObject device = device(VMApplication.getInstance().getPushHelper().getToken());
        assertEquals(AppDriver.STUDENT, device.get("User").getAsString());
        assertEquals("com.velsatro.vmobile", device.get("BundleId").getAsString());
        assertEquals(3, badge());

        driver.click(R.id.home_btn_more);
        assertEquals("3", driver.text(R.id.push_notification_item_count));
    }

    @Test
    public void openingMarksReadAndDeletingTheLastStepsBack() {
        driver.signInStudent();
        driver.click(R.id.home_btn_more);
        driver.click(R.id.more_items_notifications_container);
        later();

        ListView categories = driver.view(R.id.notifications_list);
        assertEquals(4, categories.getAdapter().getCount());
        View avisos = row(categories, 2);
        assertEquals("Avisos", ((TextView) avisos.findViewById(R.id.push_category_item_title)).getText().toString());
        assertEquals("1", ((TextView) avisos.findViewById(R.id.push_category_item_count)).getText().toString());
        assertEquals(3, badge());

        clickItem(categories, 2);
        assertTrue(driver.fragment() instanceof PushNotificationList);
        assertEquals("Avisos", driver.text(R.id.notification_list_title));
        ListView messages = driver.view(R.id.notification_list_list);
        assertEquals("Coordenação", ((TextView) row(messages, 0).findViewById(R.id.push_message_item_title)).getText().toString());

        clickItem(messages, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Não haverá aula na sexta-feira.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(message("2").get("Read").getAsBoolean());
        assertEquals(2, badge());
        assertEquals(View.INVISIBLE, row(messages, 0).findViewById(R.id.push_message_item_unread_message_thumb).getVisibility());

        clickItem(messages, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(message("2"));
        assertEquals(1, messages.getAdapter().getCount());

        clickItem(messages, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(message("1"));
        assertTrue(driver.fragment() instanceof PushNotification);
    }

    /** Runs the main looper past the screens' short delays (DefaulOperationDelay) and settles. */
    private void later() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        driver.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        driver.settle();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void clickItem(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        later();
    }

    private void press(AlertDialog dialog, int button) {
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        later();
    }

    private int badge() {
        return ((MenuButton) driver.view(R.id.home_btn_more)).getBadgeValue();
    }

    private static JsonObject message(String id) {
        for (JsonElement element : StandInServer.store().section("pushMessages").getAsJsonArray()) {
            if (element.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject device(String token) {
        for (JsonElement element : StandInServer.store().section("pushDevices").getAsJsonArray()) {
            if (element.getAsJsonObject().get("TokenId").getAsString().equals(token)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
