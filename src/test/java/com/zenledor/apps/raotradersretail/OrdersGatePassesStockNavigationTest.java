/*
 * Drives the sale and purchase order, inward and outward gate pass and stock move screens of
 * MainActivity through their own views, dialogs and menus, the way a user would. Each test logs in
 * through Backend and saves the party, salesman and item records it needs by posting to the back
 * end. It then opens a screen through the app's menu, fills it, saves, reloads it by number and
 * checks rows, totals and toasts. Taps that may reach the back end are followed by
 * Backend.awaitReply, so the reply is handled before the next assertion. Rows are read only after
 * the RecyclerView is forced through measure and layout.
 */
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

    /**
     * Set by each test from Backend.logIn before any helper runs; open and tapMenu read it, so
     * calling them first would throw a NullPointerException.
     */
    private MainActivity main;
    /**
     * Taken once per instance, and JUnit makes a new instance for each test, so each test's record
     * names get their own suffix and lookups by name can't match records from other tests or runs.
     */
    private final String tag = String.valueOf(System.nanoTime());

    @Test
    public void saleAndPurchaseOrdersSaveWithTwoItemsAndLoadBackByNumber() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String party = party("Order Party");
        String salesman = salesman();
        String itemA = item("Order Item A", "12");
        String itemB = item("Order Item B", "7.5");
        // Both order kinds go through the same fragment, so the same steps must save and load each
        // of them.
        for (int menu : new int[]{3, 1}) { // Sale Order, Purchase Order
            Fragment screen = open(menu, "SalePurchaseOrdersVouchersFragment");
            // A fresh form shows the number the save will take; after saving, the field moves on
            // to the next one, as checked below.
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
            // Item lines are read from position 1 onward.
            assertEquals(itemA, row(screen, 1, R.id.tvTitle));
            assertEquals("4.00", row(screen, 1, R.id.tvQty));
            // Item A was saved with rate 12 as its sale rates, and that rate comes back as the
            // line's final rate 12.00.
            assertEquals("12.00", row(screen, 1, R.id.tvFinalRate));
            assertEquals(itemB, row(screen, 2, R.id.tvTitle));
            // Item B's line is 2 × 7.5 = 15.00.
            assertEquals("15.00", row(screen, 2, R.id.tvNetAmount));
            // Position 3's net amount is 63.00 = 4 × 12 + 2 × 7.5 = 48 + 15, the two lines summed.
            assertEquals("63.00", row(screen, 3, R.id.tvNetAmount));
            // The date picker opens on the loaded date.
            screen.getView().findViewById(R.id.tvDate).performClick();
            // Idling the main looper runs the click's posted work, so the picker dialog exists
            // before it is fetched.
            shadowOf(Looper.getMainLooper()).idle();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Only the month is compared, against today's, because the tests never change the date
            // field.
            assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.getDatePicker().getMonth());
            picker.dismiss();
        }
    }

    @Test
    public void outwardPassTakesAPendingSaleOrderAndLowersWhatIsPending() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String itemA = item("Outward Item A", "10");
        String itemB = item("Outward Item B", "4");
        // The order has 5 of item A and 3 of item B, both at rate 10.
        String order = order("sale_order", party("Outward Party"), salesman(), itemA, "5", itemB, "3");
        // Posts a gin voucher putting 50 of item A into godown 1 before the outward pass is made
        // from the order.
        Backend.post("webapi/saveOgp", "etype", "gin", "stockmain", new JSONObject().put("vrdate", today()).put("etype", "gin")
                .put("party_id", "1").put("order_vrno", "").toString(), "stockdetail", new JSONArray()
                .put(new JSONObject().put("item_id", itemId(itemA)).put("godown_id", "1").put("qty", "50")).toString());
        // The gate pass fragment is opened for the outward job; its number is read before saving.
        Fragment screen = open(4, "InwardOutwardVouchersFragment");
        String number = text(screen, R.id.etVRNOA);
        // Opens the pending-order lookup, where item A's row still shows all 5 pending.
        tap(screen, R.id.tvSONo);
        assertEquals("5.00", text(lookupRow(order, itemA), R.id.tvQty));
        // Taking the row puts the order on the pass, and the order number then shows in the order
        // field.
        lookupRow(order, itemA).performClick();
        Backend.awaitReply();
        assertEquals(order, text(screen, R.id.tvSONo));
        // Item B stays on the order: its line is deleted from this pass.
        rowView(screen.getView().findViewById(R.id.rlItems), 2).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).performItemClick(null, 1, 1);
        // The first save is refused because the remaining line has no warehouse yet.
        tapMenu(screen, R.id.actionSave);
        assertEquals("Plz choose warehouse for all every item!", ShadowToast.getTextOfLatestToast());
        // Only item A's line is left at position 1; its warehouse field opens the warehouse dialog
        // once the list is fetched.
        rowView(screen.getView().findViewById(R.id.rlItems), 1).findViewById(R.id.tvWarehouse).performClick();
        Backend.awaitReply();
        // pickRow clicks without waiting, and the row's warehouse text is read straight after.
        pickRow(ShadowDialog.getLatestDialog(), "Main Store");
        assertEquals("Main Store", row(screen, 1, R.id.tvWarehouse));
        tapMenu(screen, R.id.actionSave);
        assertEquals("Voucher created successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(Integer.parseInt(number) + 1), text(screen, R.id.etVRNOA));

        // After saving, the lookup no longer offers item A, because all 5 went out on this pass,
        // while item B still has its 3 pending.
        tap(screen, R.id.tvSONo);
        // lookupRow gives null when no row of that order holds that item.
        assertEquals(null, lookupRow(order, itemA));
        assertEquals("3.00", text(lookupRow(order, itemB), R.id.tvQty));
    }

    @Test
    public void inwardPassSavesAndLoadsBack() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String party = party("Inward Party");
        String itemA = item("Inward Item", "20");
        // A purchase order of 4 of item A is what the inward pass takes.
        String order = order("pur_order", party, salesman(), itemA, "4");
        // The same gate pass fragment is opened here for the inward job.
        Fragment screen = open(2, "InwardOutwardVouchersFragment");
        String number = text(screen, R.id.etVRNOA);
        tap(screen, R.id.tvSONo);
        lookupRow(order, itemA).performClick();
        Backend.awaitReply();
        rowView(screen.getView().findViewById(R.id.rlItems), 1).findViewById(R.id.tvWarehouse).performClick();
        // The warehouse picked here is where the 4 land, which the stock locations reply below
        // confirms.
        pickRow(ShadowDialog.getLatestDialog(), "Warehouse");
        tapMenu(screen, R.id.actionSave);
        assertEquals("Voucher created successfully!", ShadowToast.getTextOfLatestToast());

        screen = open(2, "InwardOutwardVouchersFragment");
        load(screen, number);
        assertEquals(party, text(screen, R.id.tvParties));
        assertEquals(itemA, row(screen, 1, R.id.tvItem));
        assertEquals("4.00", row(screen, 1, R.id.tvQty));
        // The back end's first stock location for the item must be Warehouse, holding the 4
        // received.
        JSONArray stock = new JSONObject(Backend.post("webapi/last_stockLocations", "item_id", itemId(itemA))).getJSONArray("result");
        assertEquals("Warehouse 4", stock.getJSONObject(0).getString("location") + " " + stock.getJSONObject(0).getString("qty"));
    }

    @Test
    public void stockMoveBetweenWarehousesSavesAndLoadsBack() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String itemA = item("Moved Item", "9");
        // The move screen is reached through the three-level menu overload, not a flat menu
        // number.
        Fragment screen = open(3, 0, 0, "StockNavigationFragment");
        String number = text(screen, R.id.etVRNOA);
        pick(screen, R.id.tvItems, itemA);
        pick(screen, R.id.tvLocationFrom, "Main Store");
        pick(screen, R.id.tvLocationTo, "Warehouse");
        type(screen, R.id.etQty, "6");
        tap(screen, R.id.ivAddItem);
        tapMenu(screen, R.id.actionSave);
        // This screen's success toast says entered, not created, and it is matched exactly.
        assertEquals("Voucher entered successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(Integer.parseInt(number) + 1), text(screen, R.id.etVRNOA));

        screen = open(3, 0, 0, "StockNavigationFragment");
        load(screen, number);
        assertEquals(itemA, row(screen, 1, R.id.tvTitle));
        // Quantities on this screen show one decimal, 6.0, unlike the orders' two-decimal 4.00.
        assertEquals("6.0", row(screen, 1, R.id.tvQty));
        assertEquals("Main Store", row(screen, 1, R.id.tvLocationFrom));
        assertEquals("Warehouse", row(screen, 1, R.id.tvLocationTo));
    }

    @Test
    public void eachScreenRefusesAMissingPartyLocationOrQuantity() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String itemA = item("Refused Item", "3");
        String party = party("Refused Party");
        Fragment screen = open(3, "SalePurchaseOrdersVouchersFragment");
        // Saving an empty order is refused on the party first.
        tapMenu(screen, R.id.actionSave);
        assertEquals("Plz select party!", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.tvParties, party);
        pick(screen, R.id.tvItems, itemA);
        // With a party and an item picked but no quantity typed, adding the line is refused.
        tap(screen, R.id.ivAddItem);
        assertEquals("Plz enter quantity!", ShadowToast.getTextOfLatestToast());

        screen = open(2, "InwardOutwardVouchersFragment");
        tapMenu(screen, R.id.actionSave);
        assertEquals("Plz select party!", ShadowToast.getTextOfLatestToast());

        // The move screen checks the from location, then the to location, then the quantity: one
        // refusal per missing field, in that order.
        screen = open(3, 0, 0, "StockNavigationFragment");
        pick(screen, R.id.tvItems, itemA);
        tap(screen, R.id.ivAddItem);
        assertEquals("Plz choose from location!", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.tvLocationFrom, "Main Store");
        tap(screen, R.id.ivAddItem);
        assertEquals("Plz choose to location!", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.tvLocationTo, "Warehouse");
        tap(screen, R.id.ivAddItem);
        assertEquals("Plz enter quantity!", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private Fragment open(int menu, String fragmentTag) throws Exception {
        // Waits for the back end's reply after the menu click, then finds the fragment by tag; the
        // result is null if the screen shown has another tag.
        main.processMenuClickEvent(menu);
        Backend.awaitReply();
        return main.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * Same as the flat open, for a menu entry addressed by group, child and sub-child.
     */
    private Fragment open(int group, int child, int subChild, String fragmentTag) throws Exception {
        main.processMenuClickEvent(group, child, subChild);
        Backend.awaitReply();
        return main.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * The view with that id must be a TextView (an EditText is one), or the cast throws.
     */
    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /**
     * Same read for a view outside a screen, such as a lookup dialog row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The pending-order lookup's row for an order's item, or null. */
    private static View lookupRow(String order, String item) {
        // Reads the latest shown dialog, so the lookup must have been opened just before.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvItems);
        // Starts at 1, so position 0 is never matched.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = rowView(list, i);
            // A row matches only when both the order number and the item name are equal.
            if (order.equals(text(row, R.id.tvVR)) && item.equals(text(row, R.id.tvItem))) return row;
        }
        // Null means the order has no pending line for that item; tests assert this once the line
        // is used up.
        return null;
    }

    /** Taps the row of a warehouse selection dialog with the given name. */
    private static void pickRow(Dialog dialog, String name) throws Exception {
        // Each row view of the dialog's rvItems list is itself the TextView that holds the name.
        RecyclerView list = dialog.findViewById(R.id.rvItems);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowView(list, i);
            if (name.equals(((TextView) row).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // A missing name fails the test instead of returning quietly.
        throw new AssertionError(name + " is not offered");
    }

    /**
     * Only sets the text, with no click and no wait, so nothing reaches the back end until a later
     * tap.
     */
    private static void type(Fragment screen, int id, String value) {
        ((EditText) screen.getView().findViewById(id)).setText(value);
    }

    /**
     * Clicks, then waits on Backend, so any reply the click triggers is handled before the next
     * step.
     */
    private static void tap(Fragment screen, int id) throws Exception {
        screen.getView().findViewById(id).performClick();
        Backend.awaitReply();
    }

    /**
     * A PopupMenu is inflated from menu_save_reset only to get a real MenuItem with the id, which
     * is then handed straight to the fragment's onOptionsItemSelected, followed by a wait for the
     * reply.
     */
    private void tapMenu(Fragment screen, int id) throws Exception {
        PopupMenu menu = new PopupMenu(main, screen.getView());
        menu.inflate(R.menu.menu_save_reset);
        MenuItem item = menu.getMenu().findItem(id);
        screen.onOptionsItemSelected(item);
        Backend.awaitReply();
    }

    /** Opens the selection dialog of a field and taps the row with the given name. */
    private static void pick(Fragment screen, int id, String name) throws Exception {
        // Clicks the field, then searches the lvSearch list of the latest dialog; adapter items
        // are compared with String.equals, so only an item that is the same string matches.
        screen.getView().findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvSearch);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // The choice is clicked by position through the list itself, then the test waits
                // on Backend before going on.
                list.performItemClick(null, i, i);
                Backend.awaitReply();
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    /**
     * Picks the item, types the quantity, then taps add; add is refused when the quantity is
     * empty, as the refusal test shows.
     */
    private static void addLine(Fragment screen, String item, String qty) throws Exception {
        pick(screen, R.id.tvItems, item);
        type(screen, R.id.etQty, qty);
        tap(screen, R.id.ivAddItem);
    }

    /**
     * Typing alone loads nothing, as the typed-number tests rely on; only the GO tap loads.
     */
    private static void load(Fragment screen, String number) throws Exception {
        type(screen, R.id.etVRNOA, number);
        tap(screen, R.id.tvGO);
    }

    /** A row of a screen's or dialog's item list, laid out as drawing would. */
    private static View rowView(RecyclerView list, int position) {
        // A RecyclerView that has not been measured and laid out has no view holders, so the
        // lookup below would find none; the 20000-pixel-tall layout lets positions far down the
        // list be bound too.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        // A position that still isn't laid out gives null here and a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String row(Fragment screen, int position, int id) {
        View row = rowView(screen.getView().findViewById(R.id.rlItems), position);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---- records the jobs need, saved straight to the stand-in as the setup screens would ----

    private String party(String name) throws Exception {
        // The tag suffix makes the name unique, so fetch-all lookups by name find only this test's
        // account.
        Backend.post("webapi/saveaccount", "accountDetail", new JSONObject().put("pid", "").put("name", name + " " + tag)
                .put("etype", "customers").put("level3", "2").put("active", "1").toString());
        return name + " " + tag;
    }

    /**
     * srate, srate1 and srate2 all take the given rate, which is the rate an order line later
     * shows, such as 12.00 in the first test.
     */
    private String item(String name, String rate) throws Exception {
        Backend.post("webapi/saveitem", "item", new JSONObject().put("item_id", "0").put("item_des", name + " " + tag)
                .put("srate", rate).put("srate1", rate).put("srate2", rate).put("active", "1").toString());
        return name + " " + tag;
    }

    /**
     * Looks up the id by exact item_des among all items.
     */
    private String itemId(String name) throws Exception {
        return idOf(new JSONArray(Backend.post("item/fetchAll")), "item_des", name, "item_id");
    }

    private String partyId(String name) throws Exception {
        return idOf(new JSONArray(Backend.post("account/fetchAll", "typee", "all", "active", "-1")), "name", name, "pid");
    }

    /**
     * Returns the id of the first row whose name field equals name, and fails the test if no row
     * does.
     */
    private static String idOf(JSONArray rows, String nameField, String name, String idField) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (name.equals(rows.getJSONObject(i).getString(nameField))) return rows.getJSONObject(i).getString(idField);
        }
        throw new AssertionError(name);
    }

    /** Saves an order as its screen posts it, with (item, qty) pairs at rate 10; returns its number. */
    private String order(String etype, String party, String salesman, String... itemsAndQty) throws Exception {
        // The salesman's officer_id is found by name among all salesmen.
        String officer = idOf(new JSONArray(Backend.post("webapi/fetchallsalesmen")), "name", salesman, "officer_id");
        JSONArray details = new JSONArray();
        // Walks the varargs two at a time as item name, then quantity; an odd count throws on the
        // missing quantity.
        for (int i = 0; i < itemsAndQty.length; i += 2) {
            // Amount is 10 × qty, so qty "5" gives "50", which is also used as the net amount; the
            // quantity must parse as an integer.
            String amount = String.valueOf(10 * Integer.parseInt(itemsAndQty[i + 1]));
            details.put(new JSONObject().put("item_id", itemId(itemsAndQty[i])).put("qty", itemsAndQty[i + 1])
                    .put("rate", "10").put("amount", amount).put("netamount", amount).put("ex_rate", "0").put("f_rate", "10"));
        }
        // The reply's first object carries the next free number, not the saved one.
        String next = new JSONArray(Backend.post("webapi/savesaleorder", "etype", etype, "vrnoa", "", "voucher_type_hidden", "new",
                "ordermain", new JSONObject().put("vrdate", today()).put("party_id", partyId(party)).put("officer_id", officer)
                        .put("etype", etype).put("customer_name", party).put("remarks", "").toString(),
                "orderdetail", details.toString())).getJSONObject(0).getString("vrnoa");
        // The saved order's number is one less: a reply of 8 means this order is 7.
        return String.valueOf(Integer.parseInt(next) - 1);
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so 1 is added; %02d pads month and day to two digits, with
        // slashes between the parts.
        return String.format("%d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private String salesman() throws Exception {
        // Each call saves another salesman under the same tagged name.
        Backend.post("salesman/saveApi", "salesman", new JSONObject().put("name", "Salesman " + tag).toString());
        return "Salesman " + tag;
    }

    @Test
    public void aLoadedOrderShowsItsExpenseAndSavesBackInPlace() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String party = party("Edited Party");
        String salesman = salesman();
        String itemA = item("Edited Item", "10");
        Fragment screen = open(3, "SalePurchaseOrdersVouchersFragment");
        String number = text(screen, R.id.etVRNOA);
        pick(screen, R.id.tvParties, party);
        pick(screen, R.id.tvSalesMan, salesman);
        addLine(screen, itemA, "4");
        // 5 goes in the installation amount field; after the load it comes back, and it is stored
        // as the expense.
        type(screen, R.id.etVoucherInstallationAmount, "5");
        tapMenu(screen, R.id.actionSave);

        // Loads the number just saved, while the form already shows the next number.
        load(screen, number);
        assertEquals("5", text(screen, R.id.etVoucherInstallationAmount));
        // The tax field was left empty and stays empty after the load.
        assertEquals("", text(screen, R.id.etVoucherTaxAmount));
        // The salesman is picked again before resaving.
        pick(screen, R.id.tvSalesMan, salesman);
        type(screen, R.id.etRemarks, "edited");
        tapMenu(screen, R.id.actionSave);
        // The form still shows number + 1 after the second save, so resaving the loaded order took
        // no new number.
        assertEquals(String.valueOf(Integer.parseInt(number) + 1), text(screen, R.id.etVRNOA));
        JSONObject stored = new JSONArray(Backend.post("sale_order/fetch", "vrnoa", number)).getJSONObject(0);
        // Stored remarks, expense and tax are joined by bars: edited, 5 and an empty tax.
        assertEquals("edited|5|", stored.getString("remarks") + "|" + stored.getString("expense") + "|" + stored.getString("tax"));
    }

    @Test
    public void deletingTwoOrderLinesOneAfterAnotherTakesBothOffTheTotals() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String itemA = item("Deleted Item A", "10");
        String itemB = item("Deleted Item B", "3");
        String party = party("Deleting Party");
        Fragment screen = open(3, "SalePurchaseOrdersVouchersFragment");
        pick(screen, R.id.tvParties, party);
        // The lines are A at 1 × 10 = 10, B at 2 × 3 = 6 and A again at 1 × 10 = 10, for a total
        // of 26.
        addLine(screen, itemA, "1");
        addLine(screen, itemB, "2");
        addLine(screen, itemA, "1");
        // Each pass taps whatever line is at position 1 and chooses option 1 of its options list.
        for (int i = 0; i < 2; i++) {
            rowView(screen.getView().findViewById(R.id.rlItems), 1).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).performItemClick(null, 1, 1);
        }
        assertEquals("1.00 10.00", row(screen, 2, R.id.tvQty) + " " + row(screen, 2, R.id.tvNetAmount));
        // The 10.00 left is one A line at 10, so both deleted lines came off the 26.
        assertEquals("10.00", text(screen, R.id.tvVoucherNetAmount));
    }

    @Test
    public void aNewInwardPassTakesItsPartySalesmanAndTheItemPickedAfterASecondParty() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String partyA = party("Picked Party A");
        String partyB = party("Picked Party B");
        String salesman = salesman();
        // This item is saved before the screen opens.
        item("Earlier Item", "3");
        Fragment screen = open(2, "InwardOutwardVouchersFragment");
        String number = text(screen, R.id.etVRNOA);
        pick(screen, R.id.tvParties, partyA);
        pick(screen, R.id.tvSalesMan, salesman);
        // This item is saved after the screen opened, so the pick below succeeds only if the list
        // offered after the second party pick includes it.
        String itemA = item("Later Item", "20");
        pick(screen, R.id.tvParties, partyB);
        pick(screen, R.id.tvItems, itemA);
        // The field must show the later item, not an earlier one.
        assertEquals(itemA, text(screen, R.id.tvItems));
        type(screen, R.id.etQty, "2");
        type(screen, R.id.etRate, "20");
        tap(screen, R.id.ivAddItem);
        warehouse(screen, "Warehouse");
        tapMenu(screen, R.id.actionSave);
        assertEquals("Voucher created successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(Integer.parseInt(number) + 1), text(screen, R.id.etVRNOA));
    }

    @Test
    public void afterAResetAnOrderTakenTwiceCountsItsLinesAndWarehousesOnce() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String itemA = item("Twice Item", "10");
        String order = order("pur_order", party("Twice Party"), salesman(), itemA, "4");
        Fragment screen = open(2, "InwardOutwardVouchersFragment");
        // The form is reset before the order is taken.
        tapMenu(screen, R.id.actionReset);
        // The same order is taken twice, and its one line of 4 × 10 = 40 must still count once.
        for (int i = 0; i < 2; i++) {
            tap(screen, R.id.tvSONo);
            lookupRow(order, itemA).performClick();
            Backend.awaitReply();
        }
        type(screen, R.id.etVoucherDiscountPer, "10");
        // 10 percent off 40 is 36.00; a line counted twice would give 72.00.
        assertEquals("36.00", text(screen, R.id.tvVoucherNetAmount));
        rowView(screen.getView().findViewById(R.id.rlItems), 1).findViewById(R.id.tvWarehouse).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvItems);
        // The warehouse dialog must have as many rows as the back end's department list, so no
        // department is listed twice.
        assertEquals(new JSONArray(Backend.post("department/fetchAllDepartments")).length(), list.getAdapter().getItemCount());
    }

    @Test
    public void aLoadedInwardPassSavesBackUnderItsOwnNumber() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String itemA = item("Resaved Pass Item", "20");
        String order = order("pur_order", party("Resaved Pass Party"), salesman(), itemA, "4");
        Fragment screen = open(2, "InwardOutwardVouchersFragment");
        String number = text(screen, R.id.etVRNOA);
        tap(screen, R.id.tvSONo);
        lookupRow(order, itemA).performClick();
        Backend.awaitReply();
        warehouse(screen, "Warehouse");
        tapMenu(screen, R.id.actionSave);

        // Reloads the saved pass and sets the warehouse again before resaving.
        load(screen, number);
        warehouse(screen, "Warehouse");
        tapMenu(screen, R.id.actionSave);
        // The form still shows number + 1, so resaving took no new number.
        assertEquals(String.valueOf(Integer.parseInt(number) + 1), text(screen, R.id.etVRNOA));
        JSONArray stock = new JSONObject(Backend.post("webapi/last_stockLocations", "item_id", itemId(itemA))).getJSONArray("result");
        // Warehouse still holds 4, not 8, so the resave did not add the quantity a second time.
        assertEquals("Warehouse 4", stock.getJSONObject(0).getString("location") + " " + stock.getJSONObject(0).getString("qty"));
    }

    @Test
    public void aMoveLineEditedWithoutPickingItsItemAgainTakesTheNewQuantity() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String itemA = item("Edited Move Item", "9");
        Fragment screen = open(3, 0, 0, "StockNavigationFragment");
        // One line moves 6 from Main Store to Warehouse.
        move(screen, itemA, "6");
        // The line is tapped and option 0 of its options list chosen; after that only the quantity
        // is changed before add, and the item is not picked again.
        rowView(screen.getView().findViewById(R.id.rlItems), 1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).performItemClick(null, 0, 0);
        type(screen, R.id.etQty, "4");
        tap(screen, R.id.ivAddItem);
        // The line shows the new 4.0 instead of the first 6.0.
        assertEquals("4.0", row(screen, 1, R.id.tvQty));
    }

    @Test
    public void aNumberTypedWithoutGoSavesANewMoveAndLeavesTheLoadedOneAlone() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String itemA = item("Kept Move Item", "9");
        Fragment screen = open(3, 0, 0, "StockNavigationFragment");
        // The first move's number; the second save below takes first + 1.
        String first = text(screen, R.id.etVRNOA);
        move(screen, itemA, "6");
        tapMenu(screen, R.id.actionSave);
        move(screen, itemA, "2");
        tapMenu(screen, R.id.actionSave);

        // Loading and then resetting leaves no move loaded on the form.
        load(screen, first);
        tapMenu(screen, R.id.actionReset);
        // The second move's number is typed without tapping GO.
        type(screen, R.id.etVRNOA, String.valueOf(Integer.parseInt(first) + 1));
        move(screen, itemA, "3");
        tapMenu(screen, R.id.actionSave);
        // The save with a typed but unloaded number still succeeds.
        assertEquals("Voucher entered successfully!", ShadowToast.getTextOfLatestToast());
        load(screen, first);
        // The first move still holds its 6.0, untouched by the later saves.
        assertEquals("6.0", row(screen, 1, R.id.tvQty));
    }

    @Test
    public void afterAResetTheItemPickedIsTheOneNamed() throws Exception {
        main = Backend.logIn("admin", "admin123");
        item("Early Item", "1");
        Fragment screen = open(3, 0, 0, "StockNavigationFragment");
        // Saved after the screen opened; after the reset, the item list must include it.
        String late = item("Late Item", "2");
        tapMenu(screen, R.id.actionReset);
        pick(screen, R.id.tvItems, late);
        assertEquals(late, text(screen, R.id.tvItems));
    }

    /** Picks the warehouse of a gate pass's first line in its selection dialog. */
    private static void warehouse(Fragment screen, String name) throws Exception {
        // The first line's warehouse field opens the dialog, and pickRow chooses by exact name or
        // fails the test.
        rowView(screen.getView().findViewById(R.id.rlItems), 1).findViewById(R.id.tvWarehouse).performClick();
        pickRow(ShadowDialog.getLatestDialog(), name);
    }

    /** Adds a stock move line of the item from Main Store to Warehouse. */
    private static void move(Fragment screen, String item, String qty) throws Exception {
        // Each call adds one line with the same two locations; only the item and quantity change.
        pick(screen, R.id.tvItems, item);
        pick(screen, R.id.tvLocationFrom, "Main Store");
        pick(screen, R.id.tvLocationTo, "Warehouse");
        type(screen, R.id.etQty, qty);
        tap(screen, R.id.ivAddItem);
    }

    @Test
    public void anOrderNumberTypedWithoutGoSavesANewOrderAndLeavesTheStoredOneAlone() throws Exception {
        main = Backend.logIn("admin", "admin123");
        String party = party("Typed Party");
        String salesman = salesman();
        String itemA = item("Typed Item", "10");
        Fragment screen = open(3, "SalePurchaseOrdersVouchersFragment");
        String number = text(screen, R.id.etVRNOA);
        // Each pass fills a new order and types the first order's number before saving.
        for (String qty : new String[]{"4", "7"}) {
            pick(screen, R.id.tvParties, party);
            pick(screen, R.id.tvSalesMan, salesman);
            addLine(screen, itemA, qty);
            type(screen, R.id.etVRNOA, number);
            tapMenu(screen, R.id.actionSave);
            // The saved order is loaded and the form reset, so no order is loaded when the number is typed again.
            load(screen, number);
            tapMenu(screen, R.id.actionReset);
        }
        // Two new numbers were taken, one per save, so typing the number didn't make a save
        // overwrite the stored order.
        assertEquals(String.valueOf(Integer.parseInt(number) + 2), text(screen, R.id.etVRNOA));
        load(screen, number);
        // The order stored under the typed number still has its first quantity 4, not 7.
        assertEquals("4.00", row(screen, 1, R.id.tvQty));
    }
}
