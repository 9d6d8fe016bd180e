package com.zenledor.apps.raotradersretail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.DataSaving;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sale and purchase orders, inward and outward gate passes, stock navigation, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class OrdersGatePassesStockNavigationTest {

    private MainActivity main;
    private final String tag = String.valueOf(System.nanoTime());

    @Test
    public void saleAndPurchaseOrdersSaveWithTwoItemsAndLoadBackByNumber() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String party = party("Order Party");
        String salesman = salesman();
        String itemA = item("Order Item A", "12");
        String itemB = item("Order Item B", "7.5");
        for (int menu : new int[]{3, 1}) { // Sale Order, Purchase Order
            Fragment screen = open(menu, "SalePurchaseOrdersVouchersFragment");
            String number = text(screen, R.id.etVRNOA);
            pick(screen, R.id.tvParties, party);
            pick(screen, R.id.tvSalesMan, salesman);
            addLine(screen, itemA, "4");
            addLine(screen, itemB, "2");
            tapMenu(screen, R.id.actionSave);
            assertEquals("Voucher created successfully!", ShadowToast.getTextOfLatestToast());
            assertEquals(String.valueOf(Integer.parseInt(number) + 1), text(screen, R.id.etVRNOA));

            screen = open(menu, "SalePurchaseOrdersVouchersFragment");
            load(screen, number);
            assertEquals(party, text(screen, R.id.tvParties));
            assertEquals(itemA, row(screen, 1, R.id.tvTitle));
            assertEquals("4.00", row(screen, 1, R.id.tvQty));
            assertEquals("12.00", row(screen, 1, R.id.tvFinalRate));
            assertEquals(itemB, row(screen, 2, R.id.tvTitle));
            assertEquals("15.00", row(screen, 2, R.id.tvNetAmount));
            assertEquals("63.00", row(screen, 3, R.id.tvNetAmount));
            // The date picker opens on the loaded date.
            screen.getView().findViewById(R.id.tvDate).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.getDatePicker().getMonth());
            picker.dismiss();
        }
    }

    // ---- helpers ----

    private Fragment open(int menu, String fragmentTag) throws Exception {
        main.processMenuClickEvent(menu);
        Backend.awaitReply();
        return main.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    private Fragment open(int group, int child, int subChild, String fragmentTag) throws Exception {
        main.processMenuClickEvent(group, child, subChild);
        Backend.awaitReply();
        return main.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private static void type(Fragment screen, int id, String value) {
        ((EditText) screen.getView().findViewById(id)).setText(value);
    }

    private static void tap(Fragment screen, int id) throws Exception {
        screen.getView().findViewById(id).performClick();
        Backend.awaitReply();
    }

    private void tapMenu(Fragment screen, int id) throws Exception {
        PopupMenu menu = new PopupMenu(main, screen.getView());
        menu.inflate(R.menu.menu_save_reset);
        MenuItem item = menu.getMenu().findItem(id);
        screen.onOptionsItemSelected(item);
        Backend.awaitReply();
    }

    /** Opens the selection dialog of a field and taps the row with the given name. */
    private static void pick(Fragment screen, int id, String name) throws Exception {
        screen.getView().findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvSearch);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                Backend.awaitReply();
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    private static void addLine(Fragment screen, String item, String qty) throws Exception {
        pick(screen, R.id.tvItems, item);
        type(screen, R.id.etQty, qty);
        tap(screen, R.id.ivAddItem);
    }

    private static void load(Fragment screen, String number) throws Exception {
        type(screen, R.id.etVRNOA, number);
        tap(screen, R.id.tvGO);
    }

    /** A row of a screen's or dialog's item list, laid out as drawing would. */
    private static View rowView(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String row(Fragment screen, int position, int id) {
        View row = rowView(screen.getView().findViewById(R.id.rlItems), position);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---- records the jobs need, saved straight to the stand-in as the setup screens would ----

    private String party(String name) throws Exception {
        post("webapi/saveaccount", "accountDetail", new JSONObject().put("pid", "").put("name", name + " " + tag)
                .put("etype", "customers").put("level3", "2").put("active", "1").toString());
        return name + " " + tag;
    }

    private String item(String name, String rate) throws Exception {
        post("webapi/saveitem", "item", new JSONObject().put("item_id", "0").put("item_des", name + " " + tag)
                .put("srate", rate).put("srate1", rate).put("srate2", rate).put("active", "1").toString());
        return name + " " + tag;
    }

    private String salesman() throws Exception {
        post("salesman/saveApi", "salesman", new JSONObject().put("name", "Salesman " + tag).toString());
        return "Salesman " + tag;
    }

    private String post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder("token=" + new DataSaving().getPrefValue(main, "token"));
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("backend.url") + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
