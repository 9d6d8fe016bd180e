package com.zenledor.apps.raotradersretail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import Web.LoopJRequestHandler;
import backend.BackendServer;

import org.robolectric.Robolectric;

/** Test helper: the back end stand-in, started once per JVM, and waiting for the app's replies. */
public final class Backend {

    private Backend() {
    }

    /** Starts the stand-in on a free port and points the app's BASE_URL at it, before any request class loads. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("backend.url") == null) {
            System.setProperty("backend.url", BackendServer.startAll(0, "stubs/seed.json").baseUrl());
        }
    }

    /** Logs in through the login screen and opens the main screen it starts, as the app does. */
    public static MainActivity logIn(String userName, String password) throws Exception {
        start();
        LoginActivity login = StartAndLoginTest.login(userName, password);
        awaitReply();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper until the request in flight has been answered and handled. */
    public static void awaitReply() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (LoopJRequestHandler.IS_REQUEST_IN_PROCESS && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
