/*
 * Robolectric tests of how the app starts: the splash screen opens login after a delay, and login
 * either refuses input at once, shows the back end's error, or stores the session and opens the
 * dashboard. Each test first calls Backend.start, drives LoginActivity through the shared login
 * helper, and waits with Backend.awaitReply wherever the outcome depends on the server's answer.
 */
package com.zenledor.apps.raotradersretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.DataSaving;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any activity being built, so each test starts with the
        // back end already set up.
        Backend.start();
    }

    @Test
    public void splashOpensLoginAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 2900 ms of idling login has not been started, and 200 ms more (3100 in all) starts
        // it, so the splash delay must fall between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emptyUserNameIsRefused() {
        // Checked right after the click with no wait, since an empty user name is refused before
        // any reply is involved.
        LoginActivity login = login("", "admin123");
        assertEquals("Plz enter user name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheBackEndsMessageAndStays() throws Exception {
        LoginActivity login = login("admin", "wrong");
        // The click returns before the reply arrives, so the test waits for it before reading the
        // toast.
        Backend.awaitReply();
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void goodLoginStoresTheSessionAndOpensTheDashboard() throws Exception {
        LoginActivity login = login("admin", "admin123");
        Backend.awaitReply();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        DataSaving dataSaving = new DataSaving();
        // The token's value is not fixed, so only that it is non-empty is checked.
        assertFalse(dataSaving.getPrefValue(RuntimeEnvironment.getApplication(), "token").isEmpty());
        assertEquals("1", dataSaving.getPrefValue(RuntimeEnvironment.getApplication(), "uid"));
        assertEquals("1", dataSaving.getPrefValue(RuntimeEnvironment.getApplication(), "accountaccount"));
        assertEquals("1", dataSaving.getPrefValue(RuntimeEnvironment.getApplication(), "salevouchersalevoucher"));

        // Built from the intent login started, so MainActivity gets whatever that intent carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("DashBoardFragment"));
        assertNotNull(main.findViewById(R.id.rlSale));
    }

    /**
     * Returns as soon as the click is made, and callers whose checks need the server's reply must
     * wait for it themselves.
     */
    static LoginActivity login(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }
}
