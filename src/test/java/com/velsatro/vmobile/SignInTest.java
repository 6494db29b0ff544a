package com.velsatro.vmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.Login;
import com.velsatro.vmobile.ui.fragment.Principal;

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

    @Test
    public void studentSignsInToHome() {
        Home home = driver.signInStudent();
        assertTrue(driver.fragment() instanceof Principal);
        assertEquals("Ana Souza", driver.text(R.id.principal_txt_person_name));
    }
}
