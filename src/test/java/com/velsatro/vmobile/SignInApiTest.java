/*
 * Calls AuthenticationApi and ContextApi directly, with no screen, to check what sign-in returns
 * for a right and a wrong password, and that a request carrying an unrecognized token notifies the
 * application's global observer. A fresh AppDriver is created before each test and closed after
 * it.
 */
package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velsatro.vmobile.api.AuthenticationApi;
import com.velsatro.vmobile.api.ContextApi;
import com.velsatro.vmobile.api.to.attendance.AuthenticateResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Signing in through the app's own API classes against the stand-in server. */
@RunWith(VRobolectricTestRunner.class)
public class SignInApiTest {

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
     * Every credential in this file carries the same third argument, "2"; only the login and
     * password vary between calls.
     */
    private static UserCredentials credentials(String login, String password) {
        return new UserCredentials(login, password, "2");
    }

    @Test
    public void rightPasswordIssuesTokenAndWrongOneIsRefused() {
        AuthenticateResponse ok = AuthenticationApi.authenticate(credentials(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD));
        assertTrue(ok.isSuccess());
        assertNotNull(ok.getToken());

        // The same login with a wrong password comes back as an unsuccessful response that carries
        // the server's error text, rather than throwing.
        AuthenticateResponse refused = AuthenticationApi.authenticate(credentials(AppDriver.STUDENT, "wrong"));
        assertFalse(refused.isSuccess());
        assertEquals("Usuário ou senha inválidos.", refused.getError());
    }

    @Test
    public void unknownTokenReachesObserver() {
        // A one-element array lets the anonymous observer set a flag the test can read afterwards,
        // because captured locals must be effectively final.
        final boolean[] expired = {false};
        VMApplication.getInstance().getGlobalObserver().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                expired[0] = true;
            }
        });
        UserCredentials credentials = credentials(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        credentials.setToken("not-a-token");
        // The result of getContext is ignored, and no looper is run before the assertion, so the
        // observer must already have been notified while the call ran.
        ContextApi.getContext(credentials);
        assertTrue(expired[0]);
    }
}
