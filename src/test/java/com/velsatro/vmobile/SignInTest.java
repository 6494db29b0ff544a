package com.velsatro.vmobile;

import static org.junit.Assert.assertTrue;

import com.velsatro.vmobile.ui.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Signing in from Splash to Home through the real screens. */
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

    @Test
    public void firstStartOpensLogin() {
        assertTrue(driver.start() instanceof Login);
    }
}
