/*
 * Drives the sale, purchase and sale-return voucher screen through MainActivity under Robolectric,
 * with Backend supplying the logged-in activity, the posts and the waits for replies. Each test
 * saves its own tagged party and items through Backend and opens the screen from the menu. It
 * fills the screen through the same selectors and dialogs a user would tap, then saves through the
 * screen's options menu. It then checks both the rows fetched back by voucher number and what the
 * screen shows after GO loads that number. Calls must keep their order: open comes before any
 * pick, and every save or GO is followed by Backend.awaitReply before the screen is read.
 */
package com.zenledor.apps.raotradersretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaleAndPurchaseVouchersTest {

    @Test
    public void saleVoucherSavesWithItsTotalsAndLoadsBack() throws Exception {
        // Menu 2 with bottom 0 opens the sale screen, and level3 "2" is the level its settings
        // list, so the new party is offered by the party picker.
        saveTwoItemsAndLoadBack(2, 0, "sale", "2");
    }

    @Test
    public void purchaseVoucherSavesWithItsTotalsAndLoadsBack() throws Exception {
        // The purchase screen opens from menu 1, so its party is saved at level3 "3" to be offered
        // there.
        saveTwoItemsAndLoadBack(1, 0, "purchase", "3");
    }

    @Test
    public void saleReturnVoucherSavesWithItsTotalsAndLoadsBack() throws Exception {
        // Sale return opens from the same menu as sale but with bottom 1, and is fetched back
        // under its own etype.
        saveTwoItemsAndLoadBack(2, 1, "salereturn", "2");
    }

    @Test
    public void savingWithoutAPartyIsRefused() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        Fragment screen = open(main, 2, 0);
        // The number shown on open is the next free one; a refused save must leave it unchanged.
        String next = text(screen, R.id.etVRNOA);
        save(main, screen);
        assertEquals("Plz select party!", ShadowToast.getTextOfLatestToast());
        assertEquals(next, text(screen, R.id.etVRNOA));
    }

    /**
     * Opens the screen from the menu, picks a new party (of the chart level the settings list for the
     * screen) and two new items, saves, checks the stored voucher and the next number, then enters the
     * saved number and checks the rows and totals the screen loads back.
     */
    private void saveTwoItemsAndLoadBack(int menu, int bottom, String etype, String level3) throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        // The nanosecond tag keeps names unique across tests, so each search in pick matches only
        // this test's records.
        String tag = etype + System.nanoTime();
        saveRecords(tag, level3);

        Fragment screen = open(main, menu, bottom);
        // Read before any save, this is the number the save uses; after the save the field shows
        // number + 1.
        int number = Integer.parseInt(text(screen, R.id.etVRNOA));
        // Month 2 is March in the picker's 0-based months, so the date loaded back reads
        // 2026-03-14.
        pickDate(main, screen, 2026, 2, 14);
        pick(screen, R.id.tvParties, "Party " + tag);
        pick(screen, R.id.tvWarehouses, "Main Store");
        pick(screen, R.id.tvItems, "Item A" + tag);
        ((TextView) screen.getView().findViewById(R.id.etQty)).setText("3");
        // Item A is added with quantity 3 and item B with whatever the quantity field then holds,
        // so the two rows carry different amounts.
        screen.getView().findViewById(R.id.ivAddItem).performClick();
        pick(screen, R.id.tvItems, "Item B" + tag);
        screen.getView().findViewById(R.id.ivAddItem).performClick();
        // Net and footer are captured before saving so the loaded voucher is compared with exactly
        // what was entered.
        String net = text(screen, R.id.tvVoucherNetAmount);
        String[] footer = footer(screen, 2);

        save(main, screen);
        assertEquals("Voucher entered successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(number + 1), text(screen, R.id.etVRNOA));
        // The fetch returns one row per item line, hence length 2, and the first row carries the
        // voucher's net amount as namount.
        JSONArray stored = new JSONArray(Backend.post(etype + "/fetch", "vrnoa", String.valueOf(number)));
        assertEquals(2, stored.length());
        assertEquals(Double.parseDouble(net), stored.getJSONObject(0).getDouble("namount"), 0.001);

        ((TextView) screen.getView().findViewById(R.id.etVRNOA)).setText(String.valueOf(number));
        // GO loads the typed number; the reply must arrive before the fields are read.
        screen.getView().findViewById(R.id.tvGO).performClick();
        Backend.awaitReply();
        assertEquals("Party " + tag, text(screen, R.id.tvParties));
        assertEquals("2026-03-14", text(screen, R.id.tvDate));
        assertEquals(Double.parseDouble(net), Double.parseDouble(text(screen, R.id.tvVoucherNetAmount)), 0.001);
        assertEquals(String.join("|", footer), String.join("|", footer(screen, 2)));
        RecyclerView rows = screen.getView().findViewById(R.id.rlItems);
        // Position 0 is a header row, so the two item rows sit at positions 1 and 2.
        assertEquals("Item A" + tag, ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Item B" + tag, ((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** Saves a party of the given chart level and two items, A and B, each named with the tag. */
    private static void saveRecords(String tag, String level3) throws Exception {
        // level3 decides which voucher screens offer the party, matched against the level the
        // screen's settings list.
        Backend.post("webapi/saveaccount", "accountDetail", new JSONObject().put("pid", "").put("name", "Party " + tag)
                .put("level3", level3).put("etype", "generalaccounts").put("active", "1").toString());
        for (String n : new String[]{"A", "B"}) {
            // Both items share the same rates, discounts and tax, so the rows differ only by
            // quantity.
            Backend.post("webapi/saveitem", "item", new JSONObject().put("item_id", "0").put("item_des", "Item " + n + tag)
                    .put("srate", "50").put("srate1", "45").put("srate2", "40").put("cost_price", "30")
                    .put("item_discount", "10").put("item_pur_discount", "5").put("taxrate", "17")
                    .put("item_barcode", n + tag).put("active", "1").toString());
        }
    }

    /** Opens a voucher screen as the Purchase/Sale menu does and waits for its lists. */
    private static Fragment open(MainActivity main, int menu, int bottom) throws Exception {
        main.processMenuClickEvent(menu, 0, bottom);
        Backend.awaitReply();
        // The screen is found by its fragment tag, so this returns null if the menu event opened a
        // different screen.
        return main.getSupportFragmentManager().findFragmentByTag("SalePurchaseVouchersFragment");
    }

    /** Taps the selector and searches part of the name, typed in capitals, to pick it in the dialog it opens. */
    private static void pick(Fragment screen, int selector, String name) throws InterruptedException {
        screen.getView().findViewById(selector).performClick();
        // Searching from the second letter in capitals, e.g. "AIN STORE" for "Main Store", checks
        // that the picker matches text inside a name regardless of case.
        Backend.searchAndPick(ShadowDialog.getLatestDialog(), name.substring(1).toUpperCase(), name);
        assertEquals(name, text(screen, selector));
    }

    /** Taps the date and sets one in the picker it opens (months 0-based, as the picker takes them). */
    private static void pickDate(MainActivity main, Fragment screen, int year, int month, int day) {
        screen.getView().findViewById(R.id.tvDate).performClick();
        // Idling runs the posted work that shows the date picker fragment, so the lookup by tag
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePickerFragment");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second idle lets the chosen date reach tvDate before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Save from the screen's own menu and waits for the reply. */
    private static void save(MainActivity main, Fragment screen) throws Exception {
        RoboMenu menu = new RoboMenu(main);
        // The screen builds its own menu here, so the Save item exists before it is selected.
        screen.onCreateOptionsMenu(menu, main.getMenuInflater());
        screen.onOptionsItemSelected(menu.findItem(R.id.actionSave));
        Backend.awaitReply();
    }

    /** The totals row under the given number of item rows: qty, gross, discount, net, tax, incl. tax. */
    private static String[] footer(Fragment screen, int items) {
        RecyclerView rows = screen.getView().findViewById(R.id.rlItems);
        // Measuring and laying out in a 2000 x 2000 area binds the rows; without it
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 2000, 2000);
        // The adapter holds a header row, the item rows and a totals row, so 2 items give a count
        // of 4 with the totals at position 3.
        assertEquals(items + 2, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(items + 1).itemView;
        String[] out = new String[6];
        int[] ids = {R.id.tvQty, R.id.tvGrossAmount, R.id.tvDiscount, R.id.tvNAmount, R.id.tvTax, R.id.tvAmountInTax};
        for (int i = 0; i < ids.length; i++) out[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
        // A positive gross keeps the test from comparing two empty or zero footers.
        assertTrue(Double.parseDouble(out[1]) > 0);
        return out;
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void deletingTwoRowsOneAfterAnotherTakesBothOffTheTotals() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        String tag = "delete" + System.nanoTime();
        saveRecords(tag, "2");
        Fragment screen = open(main, 2, 0);
        pick(screen, R.id.tvParties, "Party " + tag);
        pick(screen, R.id.tvWarehouses, "Main Store");
        String[] one = null;
        String net = null;
        // Item A is added twice, so after the first two rows are deleted the remaining row matches
        // the single-row state captured after the first add.
        for (String n : new String[]{"A", "B", "A"}) {
            pick(screen, R.id.tvItems, "Item " + n + tag);
            screen.getView().findViewById(R.id.ivAddItem).performClick();
            // Only the first pass records the footer and net, while the voucher holds one A row.
            if (one == null) {
                one = footer(screen, 1);
                net = text(screen, R.id.tvVoucherNetAmount);
            }
        }
        // Each pass checks the row count (3, then 2), taps the first item row at position 1 and
        // picks the second entry of its options dialog, so rows go one after another from the top.
        for (int i = 0; i < 2; i++) {
            footer(screen, 3 - i);
            ((RecyclerView) screen.getView().findViewById(R.id.rlItems)).findViewHolderForAdapterPosition(1).itemView.performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).performItemClick(null, 1, 1);
        }
        assertEquals(String.join("|", one), String.join("|", footer(screen, 1)));
        assertEquals(net, text(screen, R.id.tvVoucherNetAmount));
    }

    @Test
    public void onlyTheVoucherLoadedByGoIsSavedAsAnEdit() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        String tag = "typed" + System.nanoTime();
        saveRecords(tag, "2");
        Fragment screen = open(main, 2, 0);
        // Both saves below type this same number back into the field, yet each is entered as a new
        // voucher.
        String number = text(screen, R.id.etVRNOA);
        pick(screen, R.id.tvWarehouses, "Main Store");
        for (String n : new String[]{"A", "B"}) {
            pick(screen, R.id.tvParties, "Party " + tag);
            pick(screen, R.id.tvItems, "Item " + n + tag);
            screen.getView().findViewById(R.id.ivAddItem).performClick();
            ((TextView) screen.getView().findViewById(R.id.etVRNOA)).setText(number);
            save(main, screen);
            assertEquals("Voucher entered successfully!", ShadowToast.getTextOfLatestToast());
        }
        String next = text(screen, R.id.etVRNOA);
        // Two new vouchers advance the number by 2.
        assertEquals(String.valueOf(Integer.parseInt(number) + 2), next);

        // Loaded through GO, the first voucher takes a second row and is saved back in place.
        ((TextView) screen.getView().findViewById(R.id.etVRNOA)).setText(number);
        screen.getView().findViewById(R.id.tvGO).performClick();
        Backend.awaitReply();
        // The loaded voucher already holds item A, so adding B gives it two rows.
        pick(screen, R.id.tvItems, "Item B" + tag);
        screen.getView().findViewById(R.id.ivAddItem).performClick();
        save(main, screen);
        assertEquals("Voucher edited successfully!", ShadowToast.getTextOfLatestToast());
        // An edit takes no new number, so the field still shows the next free one.
        assertEquals(next, text(screen, R.id.etVRNOA));
        // Fetching the first number returns two rows, so the edit replaced that voucher instead of
        // creating another.
        assertEquals(2, new JSONArray(Backend.post("sale/fetch", "vrnoa", number)).length());
    }
}
