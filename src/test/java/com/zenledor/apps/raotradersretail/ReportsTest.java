/*
 * Checks the report screens from end to end. Vouchers are posted straight to the back end, a
 * ReportsAndPrintsFragment is opened through MainActivity's menu, dates and filters are set
 * through their dialogs, and Search is fired through the options menu. The app then queues a
 * DownloadManager request: search reads that request's url, fetches the PDF over HTTP and extracts
 * its text with whitespace removed, so assertions match table cells run together. One test
 * finishes the download by hand and checks that the PDF is opened; two others check refusals,
 * where no download is queued or the progress dialog is closed.
 */
package com.zenledor.apps.raotradersretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.DataSaving;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import fragments.ReportsAndPrintsFragment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The report screens: the sale, order and ledger reports the back end makes from saved vouchers, downloaded
 * from the url it replies; and the refused date range. The vouchers are saved by posting what the voucher
 * screens post (those screens are tested with their own jobs).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /** Saves a customer, an item, two sales and a sale order dated 2021-04-1x; returns the party's name. */
    private static String saveVouchers(MainActivity main) throws Exception {
        // nanoTime makes the party name unique, so the party rows in the reports belong to this
        // test only.
        String party = "Party" + System.nanoTime() + "Ltd";
        // saveaccount replies with an array whose first object carries the new pid.
        JSONObject account = new JSONArray(Backend.post("webapi/saveaccount", "accountDetail",
                new JSONObject().put("pid", "").put("name", party).put("etype", "customers").toString())).getJSONObject(0);
        String pid = account.getString("pid");
        // saveitem replies with a single object holding the new item_id; the name Report Rice
        // shows as ReportRice in the whitespace-free text.
        String itemId = new JSONObject(Backend.post("webapi/saveitem", "item",
                new JSONObject().put("item_id", "").put("item_des", "Report Rice").toString())).getString("item_id");
        // Sales on the 12th and 14th: 3 for 1230.50 and 2 for 770.25, which makes 5 for 2000.75,
        // as the summary expects.
        saveSale(main, pid, itemId, "2021-04-12", "3", "1230.50");
        saveSale(main, pid, itemId, "2021-04-14", "2", "770.25");
        // The sale order of the 13th: 5 at 100 makes an amount of 500, but its net of 456.75 is
        // the figure the order report must show.
        JSONObject orderMain = new JSONObject().put("vrdate", "2021-04-13").put("party_id", pid).put("etype", "sale_order")
                .put("uid", pref(main, "uid")).put("company_id", pref(main, "company_id"));
        JSONArray orderDetail = new JSONArray().put(new JSONObject().put("item_id", itemId).put("qty", "5")
                .put("rate", "100").put("amount", "500").put("netamount", "456.75").put("depot", "").put("category", ""));
        Backend.post("webapi/savesaleorder", "ordermain", orderMain.toString(), "orderdetail", orderDetail.toString(),
                "vrnoa", "", "voucher_type_hidden", "new", "etype", "sale_order");
        return party;
    }

    /**
     * Posts one sale the way the sale screen does: a stock main record, one detail line from
     * godown 1, and one ledger row debiting the party by the net amount.
     */
    private static void saveSale(MainActivity main, String pid, String itemId, String date, String qty, String net) throws Exception {
        // uid and company_id are read through DataSaving from the app's saved preferences.
        JSONObject stockMain = new JSONObject().put("vrdate", date).put("party_id", pid).put("etype", "sale")
                .put("namount", net).put("uid", pref(main, "uid")).put("company_id", pref(main, "company_id"));
        JSONArray stockDetail = new JSONArray().put(new JSONObject().put("item_id", itemId).put("godown_id", "1")
                .put("qty", qty).put("rate", "400").put("amount", net).put("netamount", net));
        // The ledger row's description Sale Bill is what the ledger report shows, run together as
        // SaleBill.
        JSONArray ledger = new JSONArray().put(new JSONObject().put("pid", pid).put("debit", net).put("credit", "0")
                .put("description", "Sale Bill").put("date", date).put("etype", "sale").put("invoice", "")
                .put("uid", pref(main, "uid")).put("company_id", pref(main, "company_id")));
        Backend.post("webapi/save", "stockmain", stockMain.toString(), "stockdetail", stockDetail.toString(),
                "ledger", ledger.toString(), "vrnoa", "", "voucher_type_hidden", "new", "etype", "sale");
    }

    @Test
    public void saleReportListsTheSalesAndTheSummaryTotalsThem() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        String party = saveVouchers(main);

        // Sale > Sale Reports > Sale Report: detailed, one row per sale with its amount.
        ReportsAndPrintsFragment report = open(main, 2, 1, 0);
        // The range from the 10th to the 20th covers both sales.
        pickDates(report, "2021-04-10", "2021-04-20");
        String pdf = search(main, report, "sale-");
        assertTrue(pdf, pdf.contains("SaleReport") && pdf.contains("Detailed"));
        // Amounts appear with a thousands separator, as in 1,230.50.
        assertTrue(pdf, pdf.contains(party) && pdf.contains("1,230.50") && pdf.contains("770.25"));

        // Sale Report Summary, account wise: one line for the party with both sales' total.
        main.onBackPressed();
        report = open(main, 2, 1, 1);
        pickDates(report, "2021-04-10", "2021-04-20");
        report.getView().findViewById(R.id.tvReportViewCriteria).performClick();
        ListView lvViewTypes = ShadowDialog.getLatestDialog().findViewById(R.id.lvViewTypes);
        // Position 1 of the view types list picks account-wise grouping, as the criteria field
        // then shows.
        lvViewTypes.performItemClick(null, 1, 1);
        assertEquals("Account Wise", ((TextView) report.getView().findViewById(R.id.tvReportViewCriteria)).getText().toString());
        pdf = search(main, report, "sale-");
        assertTrue(pdf, pdf.contains("Summary,Accountwise"));
        // Party, count 2, quantity 5.00 and total 2,000.75 = 1,230.50 + 770.25, all run together
        // once the spaces are stripped.
        assertTrue(pdf, pdf.contains(party + "2" + "5.00" + "2,000.75"));
    }

    @Test
    public void saleOrderReportListsTheOrder() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        String party = saveVouchers(main);
        // This report is a flat menu entry, so shown is called directly rather than open.
        main.processMenuClickEvent(7);
        ReportsAndPrintsFragment report = shown(main);
        pickDates(report, "2021-04-10", "2021-04-20");
        String pdf = search(main, report, "sale_order-");
        assertTrue(pdf, pdf.contains("SaleOrderReport") && pdf.contains(party + "ReportRice") && pdf.contains("456.75"));

        // The download ends (the file written where the app asked, as DownloadManager does): the PDF is opened.
        ShadowDownloadManager downloads = shadowOf(downloads(main));
        // The newest request's id is taken as the request count minus 1.
        long id = downloads.getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        try (InputStream in = new URL(request.getUri().toString()).openStream();
             OutputStream out = new FileOutputStream(request.getDestination().getPath())) {
            out.write(read(in));
        }
        // The request is marked successful before the completion broadcast, so the app finds it
        // finished.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling lets the app's receiver handle the broadcast and start the viewer.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer must open the uri DownloadManager gives for that download id.
        assertEquals(downloads(main).getUriForDownloadedFile(id), view.getData());
    }

    @Test
    public void accountLedgerShowsThePartysRows() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        String party = saveVouchers(main);
        ReportsAndPrintsFragment report = open(main, 4, 1, 0);
        // The range starts on the 13th, so the sale of the 12th falls before it.
        pickDates(report, "2021-04-13", "2021-04-20");

        // The account picker: search the party, tick it, Done.
        report.getView().findViewById(R.id.tvAccount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etSearch)).setText(party);
        RecyclerView rvSearch = dialog.findViewById(R.id.rvSearch);
        // The results fill in after typing; this polls every 20 ms, idling the main looper, for up
        // to 5 seconds, until exactly one account is listed.
        for (long end = System.currentTimeMillis() + 5000; rvSearch.getAdapter().getItemCount() != 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact-size measure and layout makes position 0's view holder exist so it can be
        // ticked.
        rvSearch.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rvSearch.layout(0, 0, 600, 1000);
        assertEquals(1, rvSearch.getAdapter().getItemCount());
        ((CheckBox) rvSearch.findViewHolderForAdapterPosition(0).itemView).performClick();
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals(party, ((TextView) report.getView().findViewById(R.id.tvAccount)).getText().toString());

        // The sale of the 12th folds into the opening balance; the 14th's row follows with the running balance.
        String pdf = search(main, report, "accountLedgerReport-");
        assertTrue(pdf, pdf.contains("AccountLedger") && pdf.contains("Account:" + party));
        // Opening balance row: debit 1,230.50, credit 0.00, balance 1,230.50.
        assertTrue(pdf, pdf.contains("Openingbalance" + "1,230.50" + "0.00" + "1,230.50"));
        // The 14th's row: debit 770.25, credit 0.00, running balance 2,000.75 = 1,230.50 + 770.25.
        assertTrue(pdf, pdf.contains("2021-04-14") && pdf.contains(party + "SaleBill" + "770.25" + "0.00" + "2,000.75"));
    }

    @Test
    public void fromDateAfterToDateIsRefused() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        ReportsAndPrintsFragment report = open(main, 2, 1, 0);
        // The from date is set after the to date.
        pickDates(report, "2021-04-20", "2021-04-10");
        tapSearch(main, report);
        assertEquals("From date can't be after to date", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any download is queued.
        assertEquals(0, shadowOf(downloads(main)).getRequestCount());
    }

    @Test
    public void replyWithoutTheFilesUrlHidesTheDownloadProgress() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        ReportsAndPrintsFragment report = open(main, 2, 1, 0);
        // Calls the response handler directly with an empty object, a reply without a file url.
        report.handleServerResponse(53, new JSONObject());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something wrong happened. Try again", ShadowToast.getTextOfLatestToast());
    }

    /** Opens a report screen from the expandable menu and waits for its filter lists. */
    private static ReportsAndPrintsFragment open(MainActivity main, int top, int mid, int bottom) throws Exception {
        // Goes through the three-level menu, then waits as shown does.
        main.processMenuClickEvent(top, mid, bottom);
        return shown(main);
    }

    /**
     * Idles the looper so the fragment transaction commits, waits for the filter lists' reply,
     * then returns the fragment in flContainer; the cast fails if another fragment is shown there.
     */
    private static ReportsAndPrintsFragment shown(MainActivity main) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Backend.awaitReply();
        return (ReportsAndPrintsFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    /** Sets both dates through their date pickers. */
    private static void pickDates(ReportsAndPrintsFragment report, String from, String to) {
        // The from date is set first, then the to date, each through its own picker.
        pickDate(report, R.id.tvFromDate, from);
        pickDate(report, R.id.tvToDate, to);
    }

    /**
     * Opens the field's picker, sets the date, confirms, and checks that the field shows the same
     * yyyy-MM-dd text it was given.
     */
    private static void pickDate(ReportsAndPrintsFragment report, int viewId, String date) {
        TextView view = report.getView().findViewById(viewId);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = date.split("-");
        // DatePicker months are 0-based, so "04" becomes 3.
        picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener write the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(date, view.getText().toString());
    }

    /**
     * Grants storage write permission first, so the search runs with it already held.
     */
    private static void tapSearch(MainActivity main, ReportsAndPrintsFragment report) {
        shadowOf((Application) main.getApplicationContext()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        RoboMenu menu = new RoboMenu(main);
        // A RoboMenu is inflated from menu_search_reset only to get the real search MenuItem,
        // which is passed straight to the fragment.
        main.getMenuInflater().inflate(R.menu.menu_search_reset, menu);
        report.onOptionsItemSelected(menu.findItem(R.id.actionSearch));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps Search, checks the download the app queues is the stand-in's file under the app's base url, and
     * returns the text of the PDF served there without white space (the extracted cells run together).
     */
    private static String search(MainActivity main, ReportsAndPrintsFragment report, String filePrefix) throws Exception {
        // Waits for the back end's reply so the download is queued before it is read.
        tapSearch(main, report);
        Backend.awaitReply();
        ShadowDownloadManager downloads = shadowOf(downloads(main));
        String url = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
        // The url must sit under the files/ path of the backend.url system property, followed by
        // the report's prefix.
        assertTrue(url, url.startsWith(System.getProperty("backend.url") + "files/" + filePrefix));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("application/pdf", connection.getContentType());
        PdfReader reader = new PdfReader(read(connection.getInputStream()));
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs 1 to the page count inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        // Stripping all whitespace makes the assertions independent of how the extractor spaces
        // the cells.
        return text.toString().replaceAll("\\s+", "");
    }

    private static DownloadManager downloads(MainActivity main) {
        return (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Reads a saved preference value through DataSaving.
     */
    private static String pref(MainActivity main, String key) {
        return new DataSaving().getPrefValue(main, key);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // InputStream.read returns -1 at the end of the stream, which stops the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
