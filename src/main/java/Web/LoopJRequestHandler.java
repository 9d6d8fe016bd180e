package Web;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenledor.apps.raotradersretail.LoginActivity;
import com.zenledor.apps.raotradersretail.R;

import cz.msebera.android.httpclient.Header;

import fragments.ParentFragment;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Response handler shared by every screen. While its request runs it shows a progress dialog and
 * holds IS_REQUEST_IN_PROCESS, so screens drop any second request. A 2xx reply whose body is a
 * JSON object or array goes to the caller's handleServerResponse under the request code; any
 * other reply is shown as a toast, using the "message" of a JSON object body when there is one.
 */
public class LoopJRequestHandler extends AsyncHttpResponseHandler {

    /**
     * True from the moment a request starts (onStart) until its reply has been handled. Fragments read the
     * same state through ParentFragment.IS_REQUEST_IN_PROCESS, which is kept equal to this one.
     */
    public static boolean IS_REQUEST_IN_PROCESS = false;

    private Context context;
    private int requestCode;
    private ParentFragment caller;
    private String progressMessage;
    private ProgressDialog progressDialog;
    /**
     * Chained requests share one dialog. false keeps it open while another request is running,
     * true closes it with this reply. A handler that made its own dialog always closes it.
     */
    private boolean dismissDialogOnResponse;
    private boolean isStarted, isCompleted;

    /**
     * caller receives the reply; with a null caller the reply goes to context when that is the
     * LoginActivity. The handler shows its own progress dialog with progressMessage.
     */
    public LoopJRequestHandler(Context context, int requestCode, ParentFragment caller, String progressMessage) {
        this(context, requestCode, caller, progressMessage, true, null);
    }

    /**
     * progressDialog is the dialog shared by a chain of requests; when it is null the handler makes
     * its own.
     */
    public LoopJRequestHandler(Context context, int requestCode, ParentFragment caller, String progressMessage,
                               boolean dismissDialogOnResponse, ProgressDialog progressDialog) {
        super();
        this.context = context;
        this.requestCode = requestCode;
        this.caller = caller;
        this.progressMessage = progressMessage;
        if (progressDialog == null) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setCancelable(false);
            this.dismissDialogOnResponse = true;
        } else {
            this.progressDialog = progressDialog;
            this.dismissDialogOnResponse = dismissDialogOnResponse;
        }
    }

    @Override
    public void onStart() {
        requestStarted();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The flag is cleared before the reply is handed on, so a handler can send the next
        // request of its chain.
        setRequestInProcess(false);
        isCompleted = true;
        try {
            Object reply = parseBody(responseBody);
            if (reply instanceof JSONObject) {
                deliver((JSONObject) reply);
            } else if (reply instanceof JSONArray) {
                deliver((JSONArray) reply);
            } else {
                showToast(null);
            }
        } finally {
            // With no request running the shared dialog is closed whatever this reply was told;
            // the next request of a chain shows it again when it starts.
            if (dismissDialogOnResponse || !IS_REQUEST_IN_PROCESS) {
                dismissDialog();
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        setRequestInProcess(false);
        isCompleted = true;
        // A refused or failed request ends its chain, so the dialog closes in every case.
        dismissDialog();
        if (error != null) {
            error.printStackTrace();
        }
        String message = null;
        Object reply = parseBody(responseBody);
        if (reply instanceof JSONObject) {
            message = ((JSONObject) reply).optString("message", null);
        }
        showToast(message);
    }

    @Override
    public void onCancel() {
        completeWithoutReply();
    }

    /**
     * Success or failure always comes before this. It only cleans up when neither arrived, and so
     * never clears a flag that a chained request has set since.
     */
    @Override
    public void onFinish() {
        completeWithoutReply();
    }

    private void completeWithoutReply() {
        if (isStarted && !isCompleted) {
            isCompleted = true;
            setRequestInProcess(false);
            dismissDialog();
        }
    }

    private void requestStarted() {
        if (isStarted) {
            return;
        }
        isStarted = true;
        setRequestInProcess(true);
        try {
            progressDialog.setMessage(progressMessage);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception ex) {
            // The screen may already be closing; the request goes on without the dialog.
            ex.printStackTrace();
        }
    }

    private void deliver(JSONObject jsonObject) {
        if (caller != null) {
            // A screen closed while its request ran gets no reply.
            if (caller.isAdded()) {
                caller.handleServerResponse(requestCode, jsonObject);
            }
        } else if (context instanceof LoginActivity) {
            ((LoginActivity) context).handleServerResponse(requestCode, jsonObject);
        }
    }

    private void deliver(JSONArray jsonArray) {
        if (caller != null && caller.isAdded()) {
            caller.handleServerResponse(requestCode, jsonArray);
        }
    }

    /**
     * Returns a JSONObject, a JSONArray, or null for an empty body or one that is neither.
     */
    private static Object parseBody(byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) {
            return null;
        }
        try {
            Object value = new JSONTokener(new String(responseBody, StandardCharsets.UTF_8).trim()).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows message, or the generic error text when message is null or empty.
     */
    private void showToast(String message) {
        try {
            if (message == null || message.trim().isEmpty()) {
                message = context.getString(R.string.something_wrong);
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            // The window may be gone already when the screen was closed during the request.
            ex.printStackTrace();
        }
    }

    private static void setRequestInProcess(boolean inProcess) {
        IS_REQUEST_IN_PROCESS = inProcess;
        ParentFragment.IS_REQUEST_IN_PROCESS = inProcess;
    }
}
