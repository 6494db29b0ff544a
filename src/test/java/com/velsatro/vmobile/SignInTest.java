/*
 * Drives the real screens through AppDriver, from app start to Home and back out. It checks which
 * activity opens next, which Home and More items a student or a teacher sees, how bad credentials
 * are reported, and that an expired session leads back to Login. A new AppDriver is built before
 * each test and closed after it. Assertions read the activity that driver.start or driver.follow
 * returns, and the visibility of views found through driver.view on the current screen.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.velsatro.vmobile.stub.server.StandInServer;
import com.velsatro.vmobile.ui.About;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.Login;
import com.velsatro.vmobile.ui.Splash;
import com.velsatro.vmobile.ui.fragment.MoreItems;
import com.velsatro.vmobile.ui.fragment.Principal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in from Splash to Home through the real screens, and leaving again. */
@RunWith(VRobolectricTestRunner.class)
public class SignInTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    /**
     * Visibility of a view on the current screen; the tests compare it with View.VISIBLE or
     * View.GONE.
     */
    private int visibility(int id) {
        return driver.view(id).getVisibility();
    }

    @Test
    public void firstStartOpensLogin() {
        assertTrue(driver.start() instanceof Login);
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        // Launches Splash directly, presses back and then runs the looper 3000 ms forward, past
        // any delayed start; no next activity may be queued.
        Activity splash = driver.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.velsatro.vmobile", Splash.class.getName()));
        splash.onBackPressed();
        driver.later(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void studentSignsInToHomeWithStudentTabs() {
        driver.signInStudent();
        assertTrue(driver.fragment() instanceof Principal);
        assertEquals("Ana Souza", driver.text(R.id.principal_txt_person_name));
        assertEquals(View.VISIBLE, visibility(R.id.home_btn_material));
        assertEquals(View.VISIBLE, visibility(R.id.home_btn_web_acces));
        assertEquals(View.VISIBLE, visibility(R.id.home_btn_user_feeds));
    }

    @Test
    public void teacherSignsInWithoutStudentWebTab() {
        driver.signInTeacher();
        assertEquals("Carlos Lima", driver.text(R.id.principal_txt_person_name));
        assertEquals(View.GONE, visibility(R.id.home_btn_web_acces));
        assertEquals(View.VISIBLE, visibility(R.id.home_btn_school_attendance));
    }

    @Test
    public void emptyFieldIsRefusedAndWrongPasswordShowsServerError() {
        driver.start();
        // An empty password is refused before any server reply, so a toast shows and no alert
        // dialog exists yet.
        driver.signIn(true, AppDriver.STUDENT, "");
        assertEquals("Verifique suas credenciais.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A wrong password stays on Login, and the server's message appears in an alert dialog
        // instead of a toast.
        assertTrue(driver.signIn(true, AppDriver.STUDENT, "wrong") instanceof Login);
        assertEquals("Usuário ou senha inválidos.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void storedSessionGoesFromSplashStraightToHome() {
        // After one sign-in, a second start goes from Splash straight to Home and skips Login.
        driver.signInStudent();
        assertTrue(driver.start() instanceof Home);
    }

    @Test
    public void infoButtonOpensAbout() {
        driver.start();
        driver.click(R.id.login_verga_info);
        assertTrue(driver.follow() instanceof About);
    }

    @Test
    public void moreShowsItemsByPersonTypeAndLogOffForgetsSession() {
        driver.signInTeacher();
        driver.click(R.id.home_btn_more);
        assertTrue(driver.fragment() instanceof MoreItems);
        // For a teacher, the class notification and approval items show and the two items checked
        // as GONE are hidden; studentMoreShowsStudentItems expects the reverse.
        assertEquals(View.VISIBLE, visibility(R.id.more_items_school_class_notification_container));
        assertEquals(View.VISIBLE, visibility(R.id.more_items_school_approval_container));
        assertEquals(View.GONE, visibility(R.id.more_items_ia_container));
        assertEquals(View.GONE, visibility(R.id.more_items_coaching_container));

        driver.click(R.id.more_items_logoff_container);
        // Log off opens Login, and a later start also opens Login, which shows the session was not
        // kept.
        assertTrue(driver.follow() instanceof Login);
        assertTrue(driver.start() instanceof Login);
    }

    @Test
    public void studentMoreShowsStudentItems() {
        driver.signInStudent();
        driver.click(R.id.home_btn_more);
        assertEquals(View.GONE, visibility(R.id.more_items_school_class_notification_container));
        assertEquals(View.VISIBLE, visibility(R.id.more_items_ia_container));
        assertEquals(View.VISIBLE, visibility(R.id.more_items_lib_container));
        assertEquals(View.VISIBLE, visibility(R.id.more_items_coaching_container));
    }

    @Test
    public void expiredSessionReturnsToLogin() {
        driver.signInStudent();
        // Stopping and restarting StandInServer after sign-in is what makes the next request in
        // this test meet an expired session.
        StandInServer.stop();
        StandInServer.start();

        driver.click(R.id.principal_selected_context_text);
        AlertDialog contexts = ShadowAlertDialog.getLatestAlertDialog();
        // Picking the second context sends a request; settle lets its reply arrive and the
        // expired-session dialog appear.
        shadowOf(contexts).clickOnItem(1);
        driver.settle();

        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(driver.current().getString(R.string.expired_session_error), shadowOf(expired).getMessage().toString());
        // Only confirming the dialog moves the app to Login, so the button must be pressed and the
        // driver settled before follow.
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertTrue(driver.follow() instanceof Login);
    }
}
