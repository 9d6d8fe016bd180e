/*
 * Checks the main screen's navigation under Robolectric, after logging in through Backend. It
 * drives the dashboard tiles, the drawer, the flat menu, and the second- and third-level menu
 * lists. It also checks the back-press sequence, the permission refusals for a limited user, and
 * that recreating the activity leaves exactly one dashboard fragment. Helpers settle the drawer by
 * hand and build menu rows straight from the nested list adapters.
 */
package com.zenledor.apps.raotradersretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fragments.DashBoardFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tilesMenusPermissionsAndBack() throws Exception {
        MainActivity main = Backend.logIn("admin", "admin123");

        // A dashboard tile opens the drawer with its group alone expanded.
        main.findViewById(R.id.rlSale).performClick();
        // Without settling, the drawer would still be mid-slide and isDrawerOpen would be false.
        settle(main.drawer);
        assertTrue(main.drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(main.expandableListView.isGroupExpanded(2));
        assertFalse(main.expandableListView.isGroupExpanded(1));
        // Checked after the tile opens the drawer, so it counts the entries present once the
        // drawer is open.
        assertEquals(5, main.menuParentModelArrayList.size());

        // Back closes the drawer first.
        main.onBackPressed();
        settle(main.drawer);
        assertFalse(main.drawer.isDrawerOpen(GravityCompat.START));

        // A flat-menu item opens its screen with its title.
        RecyclerView rvDrawerMenu = main.findViewById(R.id.rvDrawerMenu);
        // Lays the flat menu out in a 600 by 2000 area so the view holder at position 0 exists.
        rvDrawerMenu.measure(0, 0);
        rvDrawerMenu.layout(0, 0, 600, 2000);
        rvDrawerMenu.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.awaitReply();
        assertEquals("Parties", main.getSupportActionBar().getTitle());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("SetupParentFragment"));

        // A second-level leaf (Setup > Customers) and a third-level item (Sale > Sale Vouchers > Sale Voucher).
        secondLevelRow(main, 0, 1).performClick();
        Backend.awaitReply();
        assertEquals("Customers", main.getSupportActionBar().getTitle());
        thirdLevelRow(main, 2, 0, 0).performClick();
        Backend.awaitReply();
        assertEquals("Sale Voucher", main.getSupportActionBar().getTitle());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("SalePurchaseVouchersFragment"));

        // Back pops the screen and restores the app title; on the dashboard it asks once more.
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        // The first back on the dashboard only shows the toast and leaves the activity running;
        // the second, with no time passing between them, finishes it.
        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void itemWithoutPermissionShowsTheToast() throws Exception {
        MainActivity main = Backend.logIn("clerk", "clerk123");
        secondLevelRow(main, 0, 1).performClick();
        assertEquals("Sorry! You don't have permission for this feature.", ShadowToast.getTextOfLatestToast());
        // The refused tap must add no screen, so the fragment is still absent.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("SetupParentFragment"));

        // Inventory Reports > Item Ledger and Stock Navigation Report each check their own flag, both off for the clerk.
        for (int report = 0; report < 2; report++) {
            // Cleared so each pass checks a toast raised by its own call, not one left from the
            // previous pass.
            ShadowToast.reset();
            main.processMenuClickEvent(3, 1, report);
            assertEquals("Sorry! You don't have permission for this feature.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("SalesPurchaseReportsFragment"));
    }

    @Test
    public void recreatedMainScreenKeepsOneDashboard() throws Exception {
        Backend.logIn("admin", "admin123");
        // Built without the login intent, then recreated. Fragments restored by the recreation
        // come back alongside any added in onCreate, so a count of one shows that the dashboard is
        // added only once.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        int dashboards = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            dashboards += fragment instanceof DashBoardFragment ? 1 : 0;
        }
        assertEquals(1, dashboards);
    }

    /** Runs the drawer's slide to its end: Robolectric draws no frames, and drawing is what moves it. */
    private static void settle(DrawerLayout drawer) {
        // 100 steps of 16 ms give about 1.6 seconds of looper time; computeScroll after each step
        // moves the drawer to where its slide has reached.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static ExpandableListAdapter secondLevelAdapter(MainActivity main, int group) {
        // Each group's child at index 0 is itself an ExpandableListView holding the second level,
        // and its adapter serves the rows below it.
        View child = main.expandableListView.getExpandableListAdapter()
                .getChildView(group, 0, true, null, main.expandableListView);
        return ((ExpandableListView) child).getExpandableListAdapter();
    }

    private static View secondLevelRow(MainActivity main, int group, int position) {
        // Builds the row straight from the adapter with a throwaway parent, so the row is not
        // attached to the screen and a click runs only its own listener.
        return secondLevelAdapter(main, group).getGroupView(position, false, null, new FrameLayout(main));
    }

    private static View thirdLevelRow(MainActivity main, int group, int position, int child) {
        // A third-level row is a child of the second-level group at the given position.
        return secondLevelAdapter(main, group).getChildView(position, child, false, null, new FrameLayout(main));
    }
}
