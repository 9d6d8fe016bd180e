package com.zenledor.apps.raotradersretail;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import Web.LoopJRequestHandler;
import app.DataSaving;
import backend.BackendServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /**
     * Test setup and checks straight against the stand-in: posts form fields (name, value, ...) with the
     * logged-in session's token and returns the reply body.
     */
    public static String post(String path, String... fields) throws Exception {
        String token = new DataSaving().getPrefValue(RuntimeEnvironment.getApplication(), "token");
        StringBuilder body = new StringBuilder("token=" + URLEncoder.encode(token, "UTF-8"));
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("backend.url") + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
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
