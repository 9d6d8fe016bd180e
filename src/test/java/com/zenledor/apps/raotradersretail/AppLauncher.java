/*
 * Runs the app once under Robolectric, going from the splash screen to the login screen and then,
 * if credentials are given, to the main screen. It dumps the visible text of each screen to
 * standard output. Each screen is built from the intent that the previous one started, so the
 * order of steps matters.
 */
package com.zenledor.apps.raotradersretail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher under Robolectric (the host on this machine) against a running back end
 * (-Dbackend.url, default the stand-in on port 8080), optionally logs in (-Dlogin=user:password), and
 * prints each screen it reaches. Not part of the test suite: run it with -Dtest=AppLauncher (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The address is filled in only when none was passed, so a -Dbackend.url on the command
        // line wins. Backend.start then finds the property set and starts no server of its own.
        if (System.getProperty("backend.url") == null) {
            System.setProperty("backend.url", "http://127.0.0.1:8080/index.php/");
        }
        Backend.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        // Advances the main looper's clock three seconds so that any timed start of the next
        // screen posted by the splash fires; the next line reads the intent it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        print(login);
        String credentials = System.getProperty("login");
        // Without -Dlogin the run ends at the login screen. The value is split at its first colon
        // only, so user:pa:ss gives the password pa:ss; a value with no colon throws when the
        // password is read.
        if (credentials == null) {
            return;
        }
        ((EditText) login.findViewById(R.id.etUserName)).setText(credentials.split(":", 2)[0]);
        ((EditText) login.findViewById(R.id.etPassword)).setText(credentials.split(":", 2)[1]);
        login.findViewById(R.id.btnLogin).performClick();
        Backend.awaitReply();
        Intent next = shadowOf(login).getNextStartedActivity();
        // No started activity means the login did not go through. The latest toast carries the
        // app's message, and the login screen is printed again as it now stands.
        if (next == null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            print(login);
        } else {
            print(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        }
    }

    private static void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Hidden and gone views are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView prints its hint in brackets, or [null] when it has neither text
            // nor hint. Buttons and EditTexts are TextViews, so they print here too.
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "[" + textView.getHint() + "]";
            System.out.println("   " + view.getClass().getSimpleName() + ": " + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
