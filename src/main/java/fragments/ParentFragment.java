package fragments;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.DataSaving;

import java.io.File;

import model.BrandModel;
import model.CategoryModel;
import model.ItemModel;
import model.PartyModel;
import model.SalesManModel;
import model.SubCategoryModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every screen. It holds the state the screens share (context, inflated view, extras,
 * preferences, the request-in-process flag), the default reply handlers that each screen
 * overrides for the request codes it sends, and the report download steps.
 */
public class ParentFragment extends Fragment {

    /**
     * Set while a server request is running. LoopJRequestHandler keeps this equal to its own flag
     * of the same name.
     */
    public static boolean IS_REQUEST_IN_PROCESS = false;

    protected Context context;
    protected View returnView;
    /**
     * The bundle a screen was given under the "extras" argument; may be null.
     */
    protected Bundle extras;
    protected DataSaving dataSaving;
    private Toast toast;

    /**
     * Report download state, filled by the report screen when the back end has made a report.
     */
    protected ProgressDialog pbDownloading;
    protected DownloadManager manager;
    protected File reportFile;
    protected BroadcastReceiver onComplete, networkChangeReceiver;
    /**
     * The download provider's content uri of the finished report, used to open it where plain
     * file uris may not leave the app.
     */
    private Uri downloadedReportUri;

    public ParentFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSaving = new DataSaving();
        if (getArguments() != null) {
            extras = getArguments().getBundle("extras");
        }
    }

    /**
     * Cancels the previous toast so quick successive messages replace each other.
     */
    public void showToast(String message, int length, int gravity) {
        Context ctx = context != null ? context : getActivity();
        if (ctx == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(ctx, message, length);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public boolean isNetworkAvailable() {
        Context ctx = context != null ? context : getActivity();
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reply of a request whose body is a JSON object. Screens override it for their request
     * codes; here it does nothing.
     */
    public void handleServerResponse(int requestCode, JSONObject response) {
    }

    /**
     * Reply of a request whose body is a JSON array. Screens override it for their request codes;
     * here it does nothing.
     */
    public void handleServerResponse(int requestCode, JSONArray response) {
    }

    /**
     * Called by the item adapters when a voucher line is tapped; voucher screens override it.
     */
    public void showOptionsDialog() {
    }

    /**
     * Setup forms override the overload for the record they edit; the others do nothing.
     */
    public void populateFieldsForEdit(PartyModel partyModel) {
    }

    public void populateFieldsForEdit(BrandModel brandModel) {
    }

    public void populateFieldsForEdit(CategoryModel categoryModel) {
    }

    public void populateFieldsForEdit(SubCategoryModel subCategoryModel) {
    }

    public void populateFieldsForEdit(ItemModel itemModel) {
    }

    public void populateFieldsForEdit(SalesManModel salesManModel) {
    }

    /**
     * Returns a new, not yet existing file in the app's Downloads folder on external storage for
     * DownloadManager to write the report into (it will not overwrite an existing file).
     */
    public File generateReportFile() {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (directory == null) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, "Report_" + System.currentTimeMillis() + ".pdf");
        if (file.exists()) {
            file.delete();
        }
        downloadedReportUri = null;
        return file;
    }

    /**
     * Reads the download's status. A finished download (successful or failed) ends the download
     * step: the progress dialog closes and both receivers are unregistered. A failed download
     * leaves no file, which openPDFInViewer then reports. Returns the DownloadManager
     * status, or -1 when the download is unknown.
     */
    public int checkDownloadStatus(DownloadManager downloadManager, long downloadID) {
        int status = -1;
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadID));
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        switch (status) {
            case DownloadManager.STATUS_SUCCESSFUL:
                try {
                    downloadedReportUri = downloadManager.getUriForDownloadedFile(downloadID);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                finishReportDownload();
                break;
            case DownloadManager.STATUS_FAILED:
                finishReportDownload();
                break;
            default:
                // Pending, running or paused: the receivers stay until the download ends.
                break;
        }
        return status;
    }

    /**
     * Opens the downloaded report in whichever installed app views PDF files.
     */
    public void openPDFInViewer(File file) {
        finishReportDownload();
        if (file == null || !file.exists() || file.length() == 0) {
            showToast("Report could not be downloaded. Try again", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        Uri uri;
        // From Android 7 a file uri may not be handed to another app; the download provider's
        // uri may, with read permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && downloadedReportUri != null) {
            uri = downloadedReportUri;
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            // The activity context still works when the user has left the report screen meanwhile.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            showToast("No app found to open PDF files. The report is saved at " + file.getAbsolutePath(), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Closes the download dialog and unregisters the download receivers; safe to call more than
     * once.
     */
    private void finishReportDownload() {
        try {
            if (pbDownloading != null && pbDownloading.isShowing()) {
                pbDownloading.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (context != null) {
            if (onComplete != null) {
                try {
                    context.unregisterReceiver(onComplete);
                } catch (IllegalArgumentException ex) {
                    // Already unregistered.
                }
                onComplete = null;
            }
            if (networkChangeReceiver != null) {
                try {
                    context.unregisterReceiver(networkChangeReceiver);
                } catch (IllegalArgumentException ex) {
                    // Already unregistered.
                }
                networkChangeReceiver = null;
            }
        }
    }
}
