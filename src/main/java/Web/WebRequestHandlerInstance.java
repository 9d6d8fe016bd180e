/*
 * Static helper that sends form-encoded GET and POST requests through one shared AsyncHttpClient,
 * joining each relative path onto a base URL. Every call first resets the headers and the timeout
 * on the shared client, then sends the request. POST also adds a token parameter, which is empty
 * for the login path and read from stored preferences for any other path.
 */
package Web;

import app.AppController;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class WebRequestHandlerInstance {
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * The backend.url system property overrides the base URL; without it the built-in default is
     * used.
     */
    private static final String BASE_URL = System.getProperty("backend.url", "https://backend.example/index.php/");

    /**
     * Timeout in milliseconds: 30 * 1000 = 30000, i.e. 30 seconds.
     */
    private static int DEFAULT_TIMEOUT = 30 * 1000;

    private static void setTimeOut() {
        client.setTimeout(DEFAULT_TIMEOUT);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        // The client is shared by every request, so headers are cleared and re-added each time to
        // stop headers from an earlier call carrying over.
        clearHeaders();
        addHeaders();
        setTimeOut();

        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        clearHeaders();
        addHeaders();
        setTimeOut();

        // The path is matched ignoring case. Login sends an empty token, and every other POST
        // sends the saved "token" preference. params must not be null, because put is called on
        // it.
        if (url.equalsIgnoreCase("welcome/loginAPI")) {
            params.put("token", "");
        } else {
            params.put("token", AppController.getDataSaving().getPrefValue(AppController.getInstance().getApplicationContext(), "token"));
        }

        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * BASE_URL already ends in "/", so relative paths are passed without a leading slash, e.g.
     * "welcome/loginAPI".
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    private static void clearHeaders() {
        client.removeAllHeaders();
    }

    public static void addHeaders() {
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
