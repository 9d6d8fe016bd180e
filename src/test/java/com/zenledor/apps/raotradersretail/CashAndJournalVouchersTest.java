/*
 * Drives the cash payment, cash receipt and journal voucher screens through their own views,
 * logged in as admin. Each test creates uniquely named accounts by posting them straight to the
 * back end, opens a screen through the main menu, picks parties in search dialogs, adds rows and
 * saves through the screen's options menu. It then checks the toast and the voucher number, and
 * reloads the voucher by number to read its rows back. Every helper that sends a request ends with
 * Backend.awaitReply, so the next step sees the handled reply.
 */
package com.zenledor.apps.raotradersretail;

import static org.junit.Assert.assertEquals;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashAndJournalVouchersTest {

    @Test
    public void cashPaymentWithTwoRowsSavesAndLoadsBack() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        // The third account is the cash-side one that saveTwoRowsAndLoadBack picks into tvAccount.
        String[] parties = {newAccount(main, "Payee A"), newAccount(main, "Payee B"), newAccount(main, "Paying Bank")};
        saveTwoRowsAndLoadBack(main, openCashPayment(main), parties);
    }

    @Test
    public void cashReceiptFromTheFlatMenuSavesAndLoadsBack() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        String[] parties = {newAccount(main, "Payer A"), newAccount(main, "Payer B"), newAccount(main, "Receiving Bank")};
        // A single index takes the flat-menu path; the screen is then found by the same tag that
        // the three-index path in openCashPayment uses.
        main.processMenuClickEvent(5);
        Backend.awaitReply();
        saveTwoRowsAndLoadBack(main, main.getSupportFragmentManager().findFragmentByTag("CashVoucherFragment"), parties);
    }

    @Test
    public void journalVoucherPostsAgainstTheChosenAccountAndLoadsBack() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        String party = newAccount(main, "Debtor");
        String account = newAccount(main, "Bank");
        main.processMenuClickEvent(4, 0, 2);
        Backend.awaitReply();
        Fragment jv = main.getSupportFragmentManager().findFragmentByTag("JournalVoucherFragment");
        TextView tvAccount = jv.getView().findViewById(R.id.tvAccount);
        // Before any pick, the account shows Cash in Hand. After the save and reload it must show
        // the picked account, which proves the account is stored with the voucher.
        assertEquals("Cash in Hand", tvAccount.getText().toString());

        pick(jv.getView().findViewById(R.id.tvAccount), account);
        addRow(jv, party, "300");
        // Read before saving because a save moves the field to the next number. For example, 12 is
        // read, 13 shows after the save, and 12 is then loaded back.
        String number = text(jv, R.id.etVRNOA);
        tap(main, jv, R.id.actionSave);
        assertEquals("Voucher created successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(Integer.parseInt(number) + 1), text(jv, R.id.etVRNOA));

        load(jv, number);
        // Loaded rows start at position 1, and the total row follows the last one, so a single row
        // puts the total at 2.
        assertEquals(party + "|300.0", row(jv, 1));
        assertEquals("Total|300.0", row(jv, 2));
        assertEquals(account, tvAccount.getText().toString());
    }

    @Test
    public void noPartyEmptyAmountOrNoRowIsRefused() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        String party = newAccount(main, "Refused");
        Fragment cpv = openCashPayment(main);
        String number = text(cpv, R.id.etVRNOA);

        ((EditText) cpv.getView().findViewById(R.id.etAmount)).setText("100");
        // With an amount but no party, the party is checked first and the tap is refused.
        cpv.getView().findViewById(R.id.ivAddItem).performClick();
        assertEquals("Plz choose a party!", ShadowToast.getTextOfLatestToast());

        // Party picked and amount empty gives the second refusal.
        addRow(cpv, party, "");
        assertEquals("Plz enter amount!", ShadowToast.getTextOfLatestToast());

        // Saving with no rows is refused and the number stays as read. The list still has only its
        // two fixed items (an item before the rows, and the total), so neither refused tap added a
        // row.
        tap(main, cpv, R.id.actionSave);
        assertEquals("Plz add at least one item!", ShadowToast.getTextOfLatestToast());
        assertEquals(number, text(cpv, R.id.etVRNOA));
        assertEquals(2, ((RecyclerView) cpv.getView().findViewById(R.id.rlItems)).getAdapter().getItemCount());
    }

    /** parties: the two rows' parties, then the cash-side account, picked by a search. */
    private static void saveTwoRowsAndLoadBack(MainActivity main, Fragment screen, String[] parties) throws Exception {
        String number = text(screen, R.id.etVRNOA);
        pick(screen.getView().findViewById(R.id.tvAccount), parties[2]);
        addRow(screen, parties[0], "500");
        addRow(screen, parties[1], "250.5");
        // 500 + 250.5 = 750.5; the rows sit at positions 1 and 2, so the total is at 3.
        assertEquals("Total|750.5", row(screen, 3));

        tap(main, screen, R.id.actionSave);
        assertEquals("Voucher created successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(Integer.parseInt(number) + 1), text(screen, R.id.etVRNOA));
        // After a successful save the list is back to its two fixed items, which shows the screen
        // was cleared for a new voucher.
        assertEquals(2, ((RecyclerView) screen.getView().findViewById(R.id.rlItems)).getAdapter().getItemCount());

        load(screen, number);
        // Amounts come back formatted as doubles, so 500 as typed reads 500.0.
        assertEquals(parties[0] + "|500.0", row(screen, 1));
        assertEquals(parties[1] + "|250.5", row(screen, 2));
        assertEquals("Total|750.5", row(screen, 3));
        assertEquals(parties[2], text(screen, R.id.tvAccount));
    }

    /** Opens Accounts > Cash Payment Voucher from the menu and waits for its lists. */
    private static Fragment openCashPayment(MainActivity main) throws Exception {
        main.processMenuClickEvent(4, 0, 0);
        Backend.awaitReply();
        return main.getSupportFragmentManager().findFragmentByTag("CashVoucherFragment");
    }

    /** Creates a general account through the stand-in's save call, as the setup screens do; returns its name. */
    private static String newAccount(MainActivity main, String name) throws Exception {
        // The nanoTime suffix keeps names from matching older accounts on the same back end, so
        // the search in pick narrows to one row.
        name = name + " " + System.nanoTime();
        JSONObject detail = new JSONObject().put("pid", "").put("name", name).put("etype", "generalaccounts")
                .put("level3", "8").put("active", "1");
        // The account is sent as JSON in the single field accountDetail; Backend.post adds the
        // logged-in session's token, so a login must come first.
        Backend.post("webapi/saveaccount", "voucher_type_hidden", "new", "accountDetail", detail.toString());
        return name;
    }

    /** Picks party, types the amount and taps the add button. */
    private static void addRow(Fragment screen, String party, String amount) throws InterruptedException {
        // The amount is set even when it is empty, which is how the refusal test reaches the
        // amount toast.
        pick(screen.getView().findViewById(R.id.tvParties), party);
        ((EditText) screen.getView().findViewById(R.id.etAmount)).setText(amount);
        screen.getView().findViewById(R.id.ivAddItem).performClick();
    }

    /** Taps the text view and searches the name, typed in capitals, to pick it in the dialog it opens. */
    private static void pick(View view, String name) throws InterruptedException {
        view.performClick();
        // The search is typed in capitals while the row is checked against the name as created, so
        // the dialog's filter must ignore case.
        Backend.searchAndPick(ShadowDialog.getLatestDialog(), name.toUpperCase(), name);
    }

    private static void tap(MainActivity main, Fragment screen, int itemId) throws Exception {
        // The menu is built afresh through the fragment's own onCreateOptionsMenu, so findItem
        // returns the fragment's real save or reset item without any toolbar.
        Menu menu = new RoboMenu(main);
        screen.onCreateOptionsMenu(menu, new MenuInflater(main));
        screen.onOptionsItemSelected(menu.findItem(itemId));
        Backend.awaitReply();
    }

    private static void load(Fragment screen, String number) throws Exception {
        ((EditText) screen.getView().findViewById(R.id.etVRNOA)).setText(number);
        // tvGO loads the voucher whose number is in etVRNOA; awaitReply also waits for any request
        // that handling the reply sends.
        screen.getView().findViewById(R.id.tvGO).performClick();
        Backend.awaitReply();
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /** A row of the voucher's list as seen: its title and amount. */
    private static String row(Fragment screen, int position) {
        RecyclerView rlItems = screen.getView().findViewById(R.id.rlItems);
        // Robolectric lays nothing out on its own. Measuring and laying out in a 600 by 2000 area
        // binds view holders; findViewHolderForAdapterPosition returns null for rows that fall
        // outside that area.
        rlItems.measure(0, 0);
        rlItems.layout(0, 0, 600, 2000);
        View row = rlItems.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tvTitle)).getText() + "|" + ((TextView) row.findViewById(R.id.tvAmount)).getText();
    }

    @Test
    public void aLoadedCashVoucherSavesBackUnderItsOwnNumber() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        String party = newAccount(main, "Edited Payee");
        Fragment cpv = openCashPayment(main);
        String number = text(cpv, R.id.etVRNOA);
        addRow(cpv, party, "500");
        tap(main, cpv, R.id.actionSave);

        load(cpv, number);
        // Option 0 (edit) on row 1 puts its party and amount back into the entry fields. Adding
        // 450 then replaces the 500, as the single row and the total of 450 checked below show.
        choose(cpv, 1, 0);
        ((EditText) cpv.getView().findViewById(R.id.etAmount)).setText("450");
        cpv.getView().findViewById(R.id.ivAddItem).performClick();
        tap(main, cpv, R.id.actionSave);
        // The number moves past the loaded one, and the reload shows 450, so the save updated the
        // voucher under its own number.
        assertEquals(String.valueOf(Integer.parseInt(number) + 1), text(cpv, R.id.etVRNOA));
        load(cpv, number);
        assertEquals(party + "|450.0", row(cpv, 1));
        assertEquals("Total|450.0", row(cpv, 2));
    }

    @Test
    public void removingTwoRowsLeavesTheTotalOfTheRowLeft() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        String party = newAccount(main, "Removed Payee");
        Fragment cpv = openCashPayment(main);
        addRow(cpv, party, "500");
        addRow(cpv, party, "250");
        addRow(cpv, party, "100");
        // Row 1 is removed twice: first 500 goes, then 250 moves up to row 1 and goes, leaving 100
        // as row 1 and as the total.
        choose(cpv, 1, 1);
        choose(cpv, 1, 1);
        assertEquals(party + "|100.0", row(cpv, 1));
        assertEquals("Total|100.0", row(cpv, 2));
    }

    @Test
    public void afterAResetThePartyPickedIsTheOneNamed() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");
        newAccount(main, "Early Payee");
        Fragment cpv = openCashPayment(main);
        String late = newAccount(main, "Late Payee");
        // The reset must reload the party list, because the account was created after the screen
        // opened.
        tap(main, cpv, R.id.actionReset);
        cpv.getView().findViewById(R.id.tvParties).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvSearch);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Taps the row whose text equals the new name, scanning the whole list without typing
            // a search.
            if (late.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        assertEquals(late, text(cpv, R.id.tvParties));
    }

    /** Taps the list row at position and the option at index in the dialog it opens (0 edit, 1 remove). */
    private static void choose(Fragment screen, int position, int option) {
        // Lays the list out first so the view holder at the given position exists before it is
        // tapped.
        row(screen, position);
        ((RecyclerView) screen.getView().findViewById(R.id.rlItems)).findViewHolderForAdapterPosition(position).itemView.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).performItemClick(null, option, option);
    }
}
