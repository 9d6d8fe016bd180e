package com.zenledor.apps.raotradersretail;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import Web.WebRequestHandlerInstance;
import app.DataSaving;
import backend.BackendServer;

import com.loopj.android.http.AsyncHttpClient;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the back end stand-in, started once per JVM, and waiting for the app's replies and searches. */
public final class Backend {

    /** The app's requests that its HTTP client has taken and not yet finished; null until counted. */
    private static AtomicInteger inFlight;

    private Backend() {
    }

    /**
     * Starts the stand-in on a free port and points the app's BASE_URL at it, before any request class loads,
     * then has the app's HTTP client run its requests on a pool that counts them.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("backend.url") == null) {
            System.setProperty("backend.url", BackendServer.startAll(0, "stubs/seed.json").baseUrl());
        }
        if (inFlight == null) {
            inFlight = new AtomicInteger();
            Field client = WebRequestHandlerInstance.class.getDeclaredField("client");
            client.setAccessible(true);
            // A cached pool, as the client's own, that counts each request from its queuing to the end of its run.
            ((AsyncHttpClient) client.get(null)).setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>()) {
                @Override
                public void execute(Runnable request) {
                    inFlight.incrementAndGet();
                    super.execute(request);
                }

                @Override
                protected void afterExecute(Runnable request, Throwable error) {
                    inFlight.decrementAndGet();
                }
            });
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

    /**
     * Runs the main looper until every request sent has been answered and handled, and handling the replies
     * sent no new one.
     */
    public static void awaitReply() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        boolean done;
        do {
            Thread.sleep(10);
            int before = inFlight.get();
            shadowOf(Looper.getMainLooper()).idle();
            done = before == 0 && inFlight.get() == 0;
        } while (!done && System.currentTimeMillis() < end);
    }

    /**
     * Types a search into a selection dialog and taps the one row its list then shows, after checking that
     * the row is the one named.
     */
    public static void searchAndPick(Dialog dialog, String search, String name) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.etSearch)).setText(search);
        ListView list = dialog.findViewById(R.id.lvSearch);
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter().getCount() != 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(name, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
    }
}
