/*
 * Runs the app's main screen: a toolbar, a navigation drawer holding a flat list of shortcuts plus
 * a three-level expandable menu, and a container (flContainer) where each chosen screen is added
 * as a fragment above a base dashboard fragment. onCreate adds the dashboard, builds the flat list
 * from drawerMenuTitles and the menu tree from assets/drawer_menu.json into
 * menuParentModelArrayList, which ParentLevel and SecondLevelAdapter read again on every bind. A
 * tap on a menu entry reaches one of the two processMenuClickEvent overloads, which close the
 * drawer, set the toolbar title, look up a permission flag through DataSaving and either add the
 * matching fragment with a back-stack entry or show a toast. onBackPressed closes the drawer
 * first, then pops fragments, and leaves the activity only on a second Back within two seconds.
 */
package com.zenledor.apps.raotradersretail;

import adapters.DrawerMenuAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.DataSaving;

import com.bumptech.glide.Glide;

import fragments.CashVoucherFragment;
import fragments.DashBoardFragment;
import fragments.DefineAccountFragment;
import fragments.DefineBanksFragment;
import fragments.DefineBrandFragment;
import fragments.DefineCategoryFragment;
import fragments.DefineCustomerFragment;
import fragments.DefinePartiesFragment;
import fragments.DefineProductFragment;
import fragments.DefineSalesManFragment;
import fragments.DefineSubCategoryFragment;
import fragments.DefineSupplierFragment;
import fragments.InventoryReportsFragment;
import fragments.InwardOutwardVouchersFragment;
import fragments.JournalVoucherFragment;
import fragments.ReportsAndPrintsFragment;
import fragments.SalePurchaseOrdersVouchersFragment;
import fragments.SalePurchaseVouchersFragment;
import fragments.SalesPurchaseReportsFragment;
import fragments.SetupParentFragment;
import fragments.SetupViewAllFragment;
import fragments.StockNavigationFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import model.MenuChildModel;
import model.MenuParentModel;
import model.MenuSubChildModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares the interaction listener interface of each fragment type it can host; the single
 * onFragmentInteraction(Uri) method at the end of the class is the implementation the compiler
 * accepts for them.
 */
public class MainActivity extends AppCompatActivity implements DashBoardFragment.OnFragmentInteractionListener,
        DefineCategoryFragment.OnFragmentInteractionListener, DefineBrandFragment.OnFragmentInteractionListener,
        DefineProductFragment.OnFragmentInteractionListener, SalePurchaseVouchersFragment.OnFragmentInteractionListener,
        StockNavigationFragment.OnFragmentInteractionListener, CashVoucherFragment.OnFragmentInteractionListener,
        JournalVoucherFragment.OnFragmentInteractionListener, DefineSubCategoryFragment.OnFragmentInteractionListener,
        SalesPurchaseReportsFragment.OnFragmentInteractionListener, DefineAccountFragment.OnFragmentInteractionListener,
        InventoryReportsFragment.OnFragmentInteractionListener, DefineBanksFragment.OnFragmentInteractionListener,
        DefineCustomerFragment.OnFragmentInteractionListener, DefineSupplierFragment.OnFragmentInteractionListener,
        DefineSalesManFragment.OnFragmentInteractionListener, SetupParentFragment.OnFragmentInteractionListener,
        SetupViewAllFragment.OnFragmentInteractionListener, DefinePartiesFragment.OnFragmentInteractionListener,
        SalePurchaseOrdersVouchersFragment.OnFragmentInteractionListener, InwardOutwardVouchersFragment.OnFragmentInteractionListener,
        ReportsAndPrintsFragment.OnFragmentInteractionListener {

    /**
     * Source of the permission flags: each screen-opening case below asks it for one key and opens
     * the screen only when the stored value equals "1", compared ignoring case; any other value
     * leads to the "no permission" toast.
     */
    DataSaving dataSaving;
    /**
     * Support fragment manager captured in onCreate; every menu transaction and the Back handling
     * go through this one instance, so its back-stack count is the number of screens opened above
     * the dashboard.
     */
    FragmentManager fragmentManager;
    public DrawerLayout drawer;
    RecyclerView rvDrawerMenu;
    Context context;
    LinearLayoutManager linearLayoutManager;
    DrawerMenuAdapter drawerMenuAdapter;
    /**
     * Time in milliseconds of the last Back press that showed the exit toast. It starts at 0, so
     * the first Back on the dashboard can never exit, because 0 + 2000 is far below the current
     * time.
     */
    long back_pressed;
    /**
     * Most recent toast from showToast, kept so the next call can cancel it and the new message
     * replaces the old one instead of waiting behind it.
     */
    Toast toast;
    /**
     * Rows of the flat drawer list, in drawerMenuTitles order; processMenuClickEvent(int) reads
     * the title at menuPosition from here, so positions in this list and the switch cases must
     * stay aligned.
     */
    ArrayList<MenuSubChildModel> drawerItemModelsArrayList;
    /**
     * Static and public, so other classes can read it without an instance; it is only assigned in
     * onCreate, which means it stays null until the first MainActivity is created and then holds
     * the value of the dateSeparator string resource.
     */
    public static String dateSeparator;

    // Entire expandable list data
    public ArrayList<MenuParentModel> menuParentModelArrayList;
    /**
     * Rebuilt for each top-level group inside the JSON loop; because a fresh list is created
     * before filling, each MenuParentModel keeps its own children even though this field is
     * reused.
     */
    ArrayList<MenuChildModel> menuChildModelArrayList;
    /**
     * menuParentModel, menuChildModel and menuSubChildModel are scratch references shared by the
     * JSON loop in onCreate and by the adapters' bind methods; each holds whatever item was last
     * built or bound, so nothing should read them expecting a particular entry.
     */
    MenuParentModel menuParentModel;
    MenuChildModel menuChildModel;
    ArrayList<MenuSubChildModel> menuSubChildModelArrayList;
    MenuSubChildModel menuSubChildModel;

    /**
     * ParentLevel becomes its adapter at the end of onCreate, after menuParentModelArrayList has
     * been filled.
     */
    public ExpandableListView expandableListView; // first level or top most level expandable list view

    /**
     * Group titles in JSON order; index i here also selects the icon at parentLevelMenuIcons[i]
     * and the MenuParentModel at position i.
     */
    List<String> parentLevelMenuTitles;
    /**
     * One icon per top-level group, matched by position to the groups in drawer_menu.json. With
     * five entries, a sixth JSON group would throw ArrayIndexOutOfBoundsException at
     * setCatExpandedIcon; the catch in onCreate swallows it and the menu keeps only the first five
     * groups.
     */
    Integer[] parentLevelMenuIcons = new Integer[]{R.drawable.ic_definitions_menu, R.drawable.ic_purchase_menu, R.drawable.ic_sale_menu,
        R.drawable.ic_inventory_menu, R.drawable.ic_accounts_menu};

    /**
     * Whole text of drawer_menu.json once onCreate has read it; it stays empty if the asset cannot
     * be opened.
     */
    String drawerMenuJsonStr = "";

    /**
     * Parsed root of the menu file; its "menu" key holds the array of top-level groups.
     */
    JSONObject drawerMenuJO = null;

    /**
     * Parsing cursors for the nested JSON: each group's "children" array holds objects with a
     * "title" and their own "children" array, and that inner array holds plain title strings for
     * the third level.
     */
    JSONArray childJsonArray = null;
    JSONObject childJsonObject = null;
    JSONArray subChildJsonArray = null;

    /**
     * Titles of the flat drawer rows; index k is both the row position and the case number in
     * processMenuClickEvent(int). For example "Ledger Report" sits at index 10, so its row hits
     * case 10 and opens InventoryReportsFragment with ledgerType "accountLedger". A title added
     * here without a matching case still changes the toolbar title but opens nothing.
     */
    String[] drawerMenuTitles = {"Parties", "Purchase Order", "Inward Voucher", "Sale Order", "Outward Voucher",
            "Cash Receipt Voucher", "Purchase Order Report", "Sale Order Report", "Inward Report", "Outward Report",
            "Ledger Report"};

    long downloadID = -1;
    File imageFile = null;

    /**
     * Builds the screen in dependency order: context and dataSaving are set before any code that
     * uses them, the toolbar becomes the action bar before the drawer toggle is wired to it, and
     * both menus are filled before their adapters are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rvDrawerMenu = findViewById(R.id.rvDrawerMenu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The adapters, showToast and the permission checks all use this field rather than the
        // activity directly, so it has to be set before any of them runs.
        context = this;
        dataSaving = new DataSaving();
        // Read once here so static readers get the resource value without needing a Context.
        dateSeparator = context.getString(R.string.dateSeparator);

        // Must run before any getSupportActionBar() call in the menu handlers, which would
        // otherwise have no action bar whose title they can set.
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The anonymous subclass keeps the standard toggle behaviour and adds one step: whenever
        // the drawer finishes opening, the soft keyboard of the activity's focused field is hidden
        // so it does not cover the menu.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Passing false and null makes hideKeyboard work on the activity's own focused
                // view and window, not a dialog's.
                hideKeyboard(MainActivity.this, false, null);
            }
        };
        drawer.addDrawerListener(toggle);
        // Aligns the toolbar's navigation icon with the drawer's current open or closed state,
        // which matters when the activity is recreated with the drawer open.
        toggle.syncState();

        fragmentManager = getSupportFragmentManager();

        // The dashboard is the base layer and gets no back-stack entry. Every menu screen is later
        // added on top of it in flContainer, each with its own back-stack entry, so Back returns
        // towards the dashboard. A recreated activity gets its dashboard back from the saved state.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.flContainer, DashBoardFragment.newInstance("", ""), "DashBoardFragment")
                    .commit();
        }


        // One MenuSubChildModel per title, all with the same arrow icon; the model type is shared
        // with the third level of the expandable menu. With the eleven titles above this yields
        // eleven rows at positions 0 to 10.
        drawerItemModelsArrayList = new ArrayList<>();
        for (int i = 0; i < drawerMenuTitles.length; i++) {
            menuSubChildModel = new MenuSubChildModel();
            menuSubChildModel.setCatTitle(drawerMenuTitles[i]);
            menuSubChildModel.setCatIcon(R.drawable.ic_right_arrow_category);
            drawerItemModelsArrayList.add(menuSubChildModel);
        }

        linearLayoutManager = new LinearLayoutManager(context);

        // The divider follows the layout manager's orientation, vertical by default for
        // LinearLayoutManager, so a line is drawn between consecutive rows.
        final DividerItemDecoration separator = new DividerItemDecoration(context,
                linearLayoutManager.getOrientation());
        rvDrawerMenu.addItemDecoration(separator);
        rvDrawerMenu.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list object that processMenuClickEvent(int) reads titles from.
        drawerMenuAdapter = new DrawerMenuAdapter(context, drawerItemModelsArrayList);
        rvDrawerMenu.setAdapter(drawerMenuAdapter);

        // Builds the expandable menu from assets/drawer_menu.json: each group's title and icon,
        // its second-level entries and their third-level titles, in the order that
        // processMenuClickEvent(int, int, int) switches on.
        expandableListView = findViewById(R.id.expandableListView);
        menuParentModelArrayList = new ArrayList<>();
        parentLevelMenuTitles = new ArrayList<>();
        // try-with-resources closes the Scanner and the asset stream it wraps, even when parsing
        // fails. The "\\A" delimiter matches only at the start of input, so next() returns the
        // entire file as one token; an empty file makes next() throw NoSuchElementException, which
        // the catch below absorbs, leaving the menu empty.
        try (Scanner scanner = new Scanner(getAssets().open("drawer_menu.json"), "UTF-8")) {
            drawerMenuJsonStr = scanner.useDelimiter("\\A").next();
            drawerMenuJO = new JSONObject(drawerMenuJsonStr);
            // Expected shape, from the keys read here:
            // {"menu":[{"title":"A","children":[{"title":"B","children":["C","D"]}]}]}. A missing
            // key or a wrong type throws JSONException, which also lands in the catch.
            JSONArray parentJsonArray = drawerMenuJO.getJSONArray("menu");
            for (int i = 0; i < parentJsonArray.length(); i++) {
                parentLevelMenuTitles.add(parentJsonArray.getJSONObject(i).getString("title"));
                menuParentModel = new MenuParentModel();
                menuParentModel.setCatTitle(parentLevelMenuTitles.get(i));
                // Index i must stay below parentLevelMenuIcons.length; see that field for what
                // happens past it.
                menuParentModel.setCatExpandedIcon(parentLevelMenuIcons[i]);
                menuChildModelArrayList = new ArrayList<>();
                childJsonArray = parentJsonArray.getJSONObject(i).getJSONArray("children");
                for (int j = 0; j < childJsonArray.length(); j++) {
                    childJsonObject = childJsonArray.getJSONObject(j);
                    menuChildModel = new MenuChildModel();
                    menuChildModel.setCatTitle(childJsonObject.getString("title"));
                    // Expanded and collapsed icons are the same drawable, so toggling a
                    // second-level row does not change its arrow image.
                    menuChildModel.setCatExpandedIcon(R.drawable.ic_right_arrow_category);
                    menuChildModel.setCatCollapsedIcon(R.drawable.ic_right_arrow_category);
                    menuSubChildModelArrayList = new ArrayList<>();
                    // Every second-level object needs a "children" array, even an empty one, or
                    // getJSONArray throws. An empty array gives a row that SecondLevelAdapter
                    // treats as a leaf: it shows no arrow and opens a screen when tapped.
                    subChildJsonArray = childJsonObject.getJSONArray("children");
                    for (int k = 0; k < subChildJsonArray.length(); k++) {
                        menuSubChildModel = new MenuSubChildModel();
                        menuSubChildModel.setCatTitle(subChildJsonArray.getString(k));
                        menuSubChildModel.setCatIcon(R.drawable.ic_right_arrow_category);
                        menuSubChildModelArrayList.add(menuSubChildModel);
                    }
                    menuChildModel.setMenuSubChildModelArrayList(menuSubChildModelArrayList);
                    menuChildModelArrayList.add(menuChildModel);
                }
                // A group is appended only after all of its children parsed, so a failure part-way
                // through leaves that group out entirely while the groups before it stay in the
                // menu.
                menuParentModel.setMenuChildModelArrayList(menuChildModelArrayList);
                menuParentModelArrayList.add(menuParentModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ParentLevel reads menuParentModelArrayList on each call rather than copying it, so the
        // adapter reflects exactly what the loop managed to build.
        expandableListView.setAdapter(new ParentLevel(context));

    }

    //    Menu click event handlers
    public void processMenuClickEvent(int menuPosition) {
        // The drawer closes first, so the user returns to the content area even when permission is
        // denied and only a toast appears.
        drawer.closeDrawer(GravityCompat.START);
        // Default title from the flat list; several cases replace it with their own text. A
        // menuPosition outside 0 to 10 throws IndexOutOfBoundsException here, before the switch is
        // reached.
        getSupportActionBar().setTitle(drawerItemModelsArrayList.get(menuPosition).getCatTitle());
        //pop the back stack entries
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStackImmediate();
        }
        // Each case follows one pattern: check a flag, then add the fragment to flContainer using
        // the same string as its tag and its back-stack name, or show the permission toast. add
        // leaves the dashboard in the container below the new fragment.
        switch (menuPosition) {
            case 0:
//                 Parties
                if (dataSaving.getPrefValue(context, "accountaccount").equalsIgnoreCase("1")) {
                    getSupportActionBar().setTitle("Parties");
                    // The string array supplies the fragment's two labels, the add action first
                    // and "View All" second; the first argument selects which kind of record the
                    // setup screen manages.
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, SetupParentFragment.newInstance("generalaccounts", "",
                                    new String[]{"Add Party", "View All"}), "SetupParentFragment")
                            .addToBackStack("SetupParentFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case 1:
//                 Purchase Order
                if (dataSaving.getPrefValue(context, "purchaseorderpurchaseorder").equalsIgnoreCase("1")) {
                    // Purchase Order here and Sale Order in case 3 share
                    // SalePurchaseOrdersVouchersFragment; only the first argument, "pur_order" or
                    // "sale_order", tells the fragment which order type to handle.
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, SalePurchaseOrdersVouchersFragment.newInstance("pur_order", "", null),
                                    "SalePurchaseOrdersVouchersFragment")
                            .addToBackStack("SalePurchaseOrdersVouchersFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case 2:
//                 Inward voucher
                if (dataSaving.getPrefValue(context, "inwardinward").equalsIgnoreCase("1")) {
                    getSupportActionBar().setTitle("Inward Voucher");
                    // Inward here and Outward in case 4 share InwardOutwardVouchersFragment, told
                    // apart by "inward" or "outward"; these two cases also override the toolbar
                    // title.
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, InwardOutwardVouchersFragment.newInstance("inward", "", null),
                                    "InwardOutwardVouchersFragment")
                            .addToBackStack("InwardOutwardVouchersFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case 3:
//                 Sale Order
                if (dataSaving.getPrefValue(context, "saleordervouchersaleordervoucher").equalsIgnoreCase("1")) {
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, SalePurchaseOrdersVouchersFragment.newInstance("sale_order", "", null),
                                    "SalePurchaseOrdersVouchersFragment")
                            .addToBackStack("SalePurchaseOrdersVouchersFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case 4:
//                 Outward voucher
                if (dataSaving.getPrefValue(context, "outwardoutward").equalsIgnoreCase("1")) {
                    getSupportActionBar().setTitle("Outward Voucher");
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, InwardOutwardVouchersFragment.newInstance("outward", "", null),
                                    "InwardOutwardVouchersFragment")
                            .addToBackStack("InwardOutwardVouchersFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case 5:
//                 Cash Receipt Voucher
                if (dataSaving.getPrefValue(context, "cash_receiptcash_receipt").equalsIgnoreCase("1")) {
                    // Same flag and same fragment arguments as Accounts > Account Vouchers > Cash
                    // Receipt Voucher in the nested handler, position (4, 0, 1), so both entries
                    // open an identical screen.
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, CashVoucherFragment.newInstance("crv",
                                    "Add Cash Receipt Detail", null), "CashVoucherFragment")
                            .addToBackStack("CashVoucherFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case 6:
//                 Purchase Order Report
                if (dataSaving.getPrefValue(context, "purchaseorderreport").equalsIgnoreCase("1")) {
                    // Cases 6 to 9 all open ReportsAndPrintsFragment and differ only in the first
                    // argument: "pur_order", "sale_order", "gin" or "ogp".
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, ReportsAndPrintsFragment.newInstance("pur_order", "", null),
                                    "ReportsAndPrintsFragment")
                            .addToBackStack("ReportsAndPrintsFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case 7:
//                 Sale Order Report
                if (dataSaving.getPrefValue(context, "saleorderreport").equalsIgnoreCase("1")) {
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, ReportsAndPrintsFragment.newInstance("sale_order", "", null),
                                    "ReportsAndPrintsFragment")
                            .addToBackStack("ReportsAndPrintsFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case 8:
//                 Inward Report
                if (dataSaving.getPrefValue(context, "inward").equalsIgnoreCase("1")) {
                    // The report keys "inward" and "outward" are distinct from the voucher keys
                    // "inwardinward" and "outwardoutward" used in cases 2 and 4, so a user can be
                    // allowed a report without its voucher screen, or the reverse.
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, ReportsAndPrintsFragment.newInstance("gin", "", null),
                                    "ReportsAndPrintsFragment")
                            .addToBackStack("ReportsAndPrintsFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case 9:
//                 Outward Report
                if (dataSaving.getPrefValue(context, "outward").equalsIgnoreCase("1")) {
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, ReportsAndPrintsFragment.newInstance("ogp", "", null),
                                    "ReportsAndPrintsFragment")
                            .addToBackStack("ReportsAndPrintsFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case 10:
//                 Account ledger
                if (dataSaving.getPrefValue(context, "account_ledger").equalsIgnoreCase("1")) {
                    // The bundle carries ledgerType "accountLedger"; the nested Account Ledger
                    // entry passes the same bundle and flag but "accountLedgerReport" instead of
                    // "ledger" as the first argument.
                    Bundle bundle = new Bundle();
                    bundle.putString("ledgerType", "accountLedger");
                    fragmentManager.beginTransaction()
                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("ledger", "", bundle),
                                    "InventoryReportsFragment")
                            .addToBackStack("InventoryReportsFragment")
                            .commit();
                } else {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            default:
                break;
        }
    }

    //    Nested menu click event handlers
    public void processMenuClickEvent(int topLevelPosition, int midLevelPosition, int bottomLevelPosition) {
        // Closing the drawer comes first here too, so a denied entry still returns the user to the
        // content area.
        drawer.closeDrawer(GravityCompat.START);

        // For the first group the title comes from the second-level entry, so bottomLevelPosition
        // is ignored there and can be the 0 that a leaf row sends. Other groups take the
        // third-level title, e.g. (2, 1, 3) shows the fourth entry under the second item of the
        // third group. Positions beyond the loaded lists throw IndexOutOfBoundsException before
        // the switch.
        if (topLevelPosition == 0) {
            getSupportActionBar().setTitle(menuParentModelArrayList.get(topLevelPosition).
                    getMenuChildModelArrayList().get(midLevelPosition).getCatTitle());
        } else {
            getSupportActionBar().setTitle(menuParentModelArrayList.get(topLevelPosition).
                    getMenuChildModelArrayList().get(midLevelPosition).getMenuSubChildModelArrayList().get(bottomLevelPosition).getCatTitle());
        }
        //pop the back stack entries
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStackImmediate();
        }
        // Three nested switches map (group, second-level item, third-level item) to a screen. The
        // indices must follow the order of entries in drawer_menu.json: moving an entry in the
        // file changes which screen a row opens, while its toolbar title still follows the file.
        switch (topLevelPosition) {
            case 0:
//                 Setup
                switch (midLevelPosition) {
                    case 0:
//                 Company Banks
                        if (dataSaving.getPrefValue(context, "banksbanks").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("Banks");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("banks", "",
                                            new String[]{"Add Bank", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
                    case 1:
//                 Customers
                        if (dataSaving.getPrefValue(context, "customerscustomers").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("Customers");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("customers", "",
                                            new String[]{"Add Customer", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
                    case 2:
//                 Suppliers
                        if (dataSaving.getPrefValue(context, "suppllierssupplliers").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("Suppliers");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("suppliers", "",
                                            new String[]{"Add Supplier", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
                    case 3:
//                 Expense Accounts
                        if (dataSaving.getPrefValue(context, "expensesexpenses").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("Expenses");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("expenses", "",
                                            new String[]{"Add Expense", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
                    case 4:
//                 Income Accounts
                        if (dataSaving.getPrefValue(context, "incomesincomes").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("Incomes");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("incomes", "",
                                            new String[]{"Add Income", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
                    case 5:
//                 General Accounts
                        if (dataSaving.getPrefValue(context, "generalaccountsgeneralaccounts").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("General Accounts");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("generalaccounts", "",
                                            new String[]{"Add General Account", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
                    case 6:
//                        Products
                        if (dataSaving.getPrefValue(context, "itemitem").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("Products");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("products", "",
                                            new String[]{"Add Product", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
                    case 7:
//                 Categories
                        if (dataSaving.getPrefValue(context, "catagorycatagory").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("Categories");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("categories", "",
                                            new String[]{"Add Category", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
                    case 8:
//                 Sub Categories
                        if (dataSaving.getPrefValue(context, "subcatagorysubcatagory").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("Sub Categories");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("subcategories", "",
                                            new String[]{"Add Sub Category", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
                    case 9:
//                 Brands
                        if (dataSaving.getPrefValue(context, "brandbrand").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("Brands");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("brands", "",
                                            new String[]{"Add Brand", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
                    case 10:
//                 Staff
                        if (dataSaving.getPrefValue(context, "salesmansalesman").equalsIgnoreCase("1")) {
                            getSupportActionBar().setTitle("Staff");
                            fragmentManager.beginTransaction()
                                    .add(R.id.flContainer, SetupParentFragment.newInstance("salesman", "",
                                            new String[]{"Add Staff", "View All"}), "SetupParentFragment")
                                    .addToBackStack("SetupParentFragment")
                                    .commit();
                        } else {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        break;
//                 Default Case
                    default:
                        break;
                }
                break;
            case 1:
//                Purchase
                switch (midLevelPosition) {
                    // Both voucher entries open SalePurchaseVouchersFragment; the first argument,
                    // "purchase" or "purchasereturn", chooses the voucher type.
                    case 0:
//                 Purchase Vouchers
                        switch (bottomLevelPosition) {
                            case 0:
//                 Purchase Voucher
                                if (dataSaving.getPrefValue(context, "purchasevoucherpurchasevoucher").equalsIgnoreCase("1")) {
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalePurchaseVouchersFragment.newInstance("purchase", "", null),
                                                    "SalePurchaseVouchersFragment")
                                            .addToBackStack("SalePurchaseVouchersFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 1:
//                 Purchase Return Voucher
                                if (dataSaving.getPrefValue(context, "purchasereturnvoucherpurchasereturnvoucher").equalsIgnoreCase("1")) {
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalePurchaseVouchersFragment.newInstance("purchasereturn", "", null),
                                                    "SalePurchaseVouchersFragment")
                                            .addToBackStack("SalePurchaseVouchersFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            default: // if no menu selection is made.
                                break;
                        }
                        break;
                    case 1:
//                 Purchase Reports
                        switch (bottomLevelPosition) {
                            // The four report entries open SalesPurchaseReportsFragment; the first
                            // argument picks purchase or purchase return and the second "detailed"
                            // or "summary". For example (1, 1, 1) gives ("purchase", "summary").
                            // Each passes a bundle whose ledgerType is empty.
                            case 0:
//                 Purchase Report
                                if (dataSaving.getPrefValue(context, "purchasereport").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalesPurchaseReportsFragment.newInstance("purchase", "detailed", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 1:
//                 Purchase Report Summary
                                if (dataSaving.getPrefValue(context, "purchasereportsummary").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalesPurchaseReportsFragment.newInstance("purchase", "summary", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 2:
//                 Purchase Return Report
                                if (dataSaving.getPrefValue(context, "purchasereturnreport").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalesPurchaseReportsFragment.newInstance("purchasereturn", "detailed", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 3:
//                 Purchase Return Report Summary
                                if (dataSaving.getPrefValue(context, "purchasereturnreportsummary").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalesPurchaseReportsFragment.newInstance("purchasereturn", "summary", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            default: // if no menu selection is made.
                                break;
                        }
                        break;
                    default: // No menu selected.
                        break;
                }
                break;
            // Mirrors the Purchase group with "sale" and "salereturn" in place of the purchase
            // types, using the same fragments, argument patterns and empty ledgerType bundles.
            case 2: // Sale
                switch (midLevelPosition) {
                    case 0:
//                 Sale Vouchers
                        switch (bottomLevelPosition) {
                            case 0:
//                 Sale Voucher
                                if (dataSaving.getPrefValue(context, "salevouchersalevoucher").equalsIgnoreCase("1")) {
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalePurchaseVouchersFragment.newInstance("sale", "", null),
                                                    "SalePurchaseVouchersFragment")
                                            .addToBackStack("SalePurchaseVouchersFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 1:
//                 Sale Return Voucher
                                if (dataSaving.getPrefValue(context, "salereturnvouchersalereturnvoucher").equalsIgnoreCase("1")) {
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalePurchaseVouchersFragment.newInstance("salereturn", "", null),
                                                    "SalePurchaseVouchersFragment")
                                            .addToBackStack("SalePurchaseVouchersFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            default: // if no menu selection is made.
                                break;
                        }
                        break;
                    case 1:
//                 Sale Reports
                        switch (bottomLevelPosition) {
                            case 0:
//                 Sale Report
                                if (dataSaving.getPrefValue(context, "salereport").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalesPurchaseReportsFragment.newInstance("sale", "detailed", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 1:
//                 Sale Report Summary
                                if (dataSaving.getPrefValue(context, "salereportsummary").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalesPurchaseReportsFragment.newInstance("sale", "summary", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 2:
//                 Sale Return Report
                                if (dataSaving.getPrefValue(context, "salereturnreport").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalesPurchaseReportsFragment.newInstance("salereturn", "detailed", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 3:
//                 Sale Return Report Summary
                                if (dataSaving.getPrefValue(context, "salerreturneportsummary").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, SalesPurchaseReportsFragment.newInstance("salereturn", "summary", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            default: // if no menu selection is made.
                                break;
                        }
                        break;
                    default: // No menu selected.
                        break;
                }
                break;
            case 3: // Inventory
                switch (midLevelPosition) {
                    // This sub-menu has a single handled entry at bottom position 0; any other
                    // position falls to the default and opens nothing.
                    case 0:
//                 Stock Navigation
                        switch (bottomLevelPosition) {
                            case 0:
                                if (dataSaving.getPrefValue(context, "navigationvouchernavigationvoucher").equalsIgnoreCase("1")) {
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, StockNavigationFragment.newInstance("navigation", "", null),
                                                    "StockNavigationFragment")
                                            .addToBackStack("StockNavigationFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            default: // if no menu selection is made.
                                break;
                        }
                        break;
                    case 1:
//                 Inventory Reports
                        switch (bottomLevelPosition) {
                            // Inventory reports open InventoryReportsFragment and the first
                            // argument selects the report; only Item Ledger sets ledgerType
                            // ("itemLedger"), the other three pass it empty together with
                            // "detailed".
                            case 0:
//                 Item Ledger
                                if (dataSaving.getPrefValue(context, "item_ledger").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "itemLedger");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("itemLedgerReport", "", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 1:
//                 Stock Navigation Report
                                if (dataSaving.getPrefValue(context, "navigationreport").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("stockNavigationReport", "detailed", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 2:
//                 Stock Report
                                if (dataSaving.getPrefValue(context, "stockreport").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("stockReport", "detailed", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 3:
//                 Stock Value Report
                                if (dataSaving.getPrefValue(context, "stockreportvalue").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("stockValueReport", "detailed", bundle),
                                                    "SalesPurchaseReportsFragment")
                                            .addToBackStack("SalesPurchaseReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            default: // if no menu selection is made.
                                break;
                        }
                        break;
                    default: // No menu selected.
                        break;
                }
                break;
            case 4:
//                Accounts
                switch (midLevelPosition) {
                    // Cash payment ("cpv") and cash receipt ("crv") share CashVoucherFragment,
                    // with the second argument carrying the matching "Add ... Detail" text; the
                    // journal voucher uses its own fragment with "jv".
                    case 0:
//                 Account Vouchers
                        switch (bottomLevelPosition) {
                            case 0:
//                 Cash Payment Voucher
                                if (dataSaving.getPrefValue(context, "cash_payment_receiptcash_payment_receipt").equalsIgnoreCase("1")) {
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, CashVoucherFragment.newInstance("cpv",
                                                    "Add Cash Payment Detail", null), "CashVoucherFragment")
                                            .addToBackStack("CashVoucherFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 1:
//                 Cash Receipt Voucher
                                if (dataSaving.getPrefValue(context, "cash_receiptcash_receipt").equalsIgnoreCase("1")) {
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, CashVoucherFragment.newInstance("crv",
                                                    "Add Cash Receipt Detail", null), "CashVoucherFragment")
                                            .addToBackStack("CashVoucherFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 2:
//                 Journal Voucher
                                if (dataSaving.getPrefValue(context, "jvvoucherjvvoucher").equalsIgnoreCase("1")) {
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, JournalVoucherFragment.newInstance("jv", "", null),
                                                    "JournalVoucherFragment")
                                            .addToBackStack("JournalVoucherFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            default: // if no menu selection is made.
                                break;
                        }
                        break;
                    case 1:
//                 Account Reports
                        switch (bottomLevelPosition) {
                            // Every account report opens InventoryReportsFragment; the first
                            // argument picks the report, e.g. "cpv", "crv", "jv", "expense",
                            // "payable", "receiveable" or "trialBalanceReport", and all but
                            // Account Ledger pass "detailed" with an empty ledgerType.
                            case 0:
//                 Account Ledger
                                if (dataSaving.getPrefValue(context, "account_ledger").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "accountLedger");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("accountLedgerReport", "", bundle),
                                                    "InventoryReportsFragment")
                                            .addToBackStack("InventoryReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 1:
//                 Cash Payment Report
                                if (dataSaving.getPrefValue(context, "cashpayment").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("cpv", "detailed", bundle),
                                                    "InventoryReportsFragment")
                                            .addToBackStack("InventoryReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 2:
//                 Cash Receipt Report
                                if (dataSaving.getPrefValue(context, "cashreceipt").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("crv", "detailed", bundle),
                                                    "InventoryReportsFragment")
                                            .addToBackStack("InventoryReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 3:
//                 Journal Voucher Report
                                if (dataSaving.getPrefValue(context, "jvreport").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("jv", "detailed", bundle),
                                                    "InventoryReportsFragment")
                                            .addToBackStack("InventoryReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 4:
//                 Expense Report
                                if (dataSaving.getPrefValue(context, "expensereport").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("expense", "detailed", bundle),
                                                    "InventoryReportsFragment")
                                            .addToBackStack("InventoryReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 5:
//                 Payable Report
                                if (dataSaving.getPrefValue(context, "payable").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("payable", "detailed", bundle),
                                                    "InventoryReportsFragment")
                                            .addToBackStack("InventoryReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 6:
//                 Receivable Report
                                if (dataSaving.getPrefValue(context, "receiveable").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("receiveable", "detailed", bundle),
                                                    "InventoryReportsFragment")
                                            .addToBackStack("InventoryReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            case 7:
//                 Trial Balance Report
                                if (dataSaving.getPrefValue(context, "trial_balance").equalsIgnoreCase("1")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ledgerType", "");
                                    fragmentManager.beginTransaction()
                                            .add(R.id.flContainer, InventoryReportsFragment.newInstance("trialBalanceReport", "detailed", bundle),
                                                    "InventoryReportsFragment")
                                            .addToBackStack("InventoryReportsFragment")
                                            .commit();
                                } else {
                                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            default: // if no menu selection is made.
                                break;
                        }
                        break;
                    default: // No menu selected.
                        break;
                }
                break;
            // Only an unknown top-level group gets this toast; an unknown second- or third-level
            // position ends in a silent default, after the drawer has closed and the title has
            // been set.
            default: // No items selected.
                showToast("No action defined for this menu.", Toast.LENGTH_LONG, Gravity.CENTER);
                break;
        }
    }


    //    Show toast messages
    public void showToast(String message, int duration, int gravity) {
        // Cancelling the previous toast makes quick successive messages, such as two permission
        // denials in a row, replace each other instead of queuing one after the other.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, duration);
        // Offsets of 0, 0 place the toast exactly at the requested gravity; every caller in this
        // class passes Gravity.CENTER.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }


    /**
     * Back is handled in three stages: close an open drawer, otherwise pop one fragment, otherwise
     * exit on a double press. For example, with the drawer open and two screens stacked, Back
     * closes the drawer, then pops twice (resetting the title after the second pop), then shows
     * the toast, and a further Back within two seconds leaves.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // The immediate pop updates the count right away, so the following check sees the
                // state after this Back.
                fragmentManager.popBackStackImmediate();
                // Once the last menu screen is gone only the dashboard remains, so the app name
                // replaces the title that the popped screen's menu entry had set.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                }
            } else {
                // Exit only if the previous toast was under 2000 ms ago. Example: the toast at t =
                // 10,000 sets back_pressed; Back at 11,500 gives 12,000 > 11,500 and exits, while
                // Back at 12,500 shows the toast again and restarts the window.
                if (back_pressed + 2000 > System.currentTimeMillis()) {
                    super.onBackPressed();
                }
                else {
                    showToast("Press once again to exit!", Toast.LENGTH_LONG, Gravity.CENTER);
                    back_pressed = System.currentTimeMillis();
                }
            }
        }
    }

    //    hide the soft keyboard of the activity or of the given dialog
    public static void hideKeyboard(Activity activity, boolean isOnDialog, Dialog dialog) {
        // Precondition: when isOnDialog is true the dialog must be non-null, since its focus and
        // window are used; the activity supplies the input method service in both branches.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view;
        // Both branches follow one rule: if the focused view is an EditText, or a subclass of it,
        // attached to a window, the keyboard is hidden for that window token; otherwise the
        // window's soft input mode is set to always hidden.
        if (isOnDialog) {
            view = dialog.getCurrentFocus();
            if (view == null
                    || view.getWindowToken() == null
                    || !EditText.class.isAssignableFrom(view.getClass()))
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            else
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            //Find the currently focused view, so we can grab the correct window token from it.
            view = activity.getCurrentFocus();
            // isAssignableFrom accepts EditText and all its subclasses, so focus on any other kind
            // of view takes the soft-input-mode path instead of the direct hide.
            if (view == null
                    || view.getWindowToken() == null
                    || !EditText.class.isAssignableFrom(view.getClass()))
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            else
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Top-level adapter: one group per MenuParentModel, and each group has a single child that is
     * an entire SecondLevelExpandableListView listing that group's second and third levels.
     */
    public class ParentLevel extends BaseExpandableListAdapter {

        /**
         * This context is cast to Activity when inflating rows, so the adapter must be given an
         * Activity, as onCreate does.
         */
        private Context context;

        public ParentLevel(Context context) {
            this.context = context;
        }

        /**
         * Children and groups are identified by their positions; with hasStableIds() returning
         * true this stays consistent because the menu data is not changed after onCreate builds
         * it.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1; // each first level menu expands only one second level menu
        }

        /**
         * A new nested list is built on every call and convertView is ignored, so a list's
         * expanded groups would be lost each time the outer list rebinds; the expand and collapse
         * listeners record the state in the models and the loop below restores it.
         */
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            SecondLevelExpandableListView secondLevelList = new SecondLevelExpandableListView(context);
            // Removing the default group indicator leaves the row layouts' own ivIcon as the only
            // arrow.
            secondLevelList.setGroupIndicator(null);

            // groupPosition is the outer group captured for this list; groupSecondPosition is the
            // index within that group's second-level list, so the flag lands on exactly one
            // MenuChildModel.
            secondLevelList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupSecondPosition) {

                    menuParentModelArrayList.get(groupPosition).
                            getMenuChildModelArrayList().get(groupSecondPosition).setExpanded(true);
                }
            });

            secondLevelList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupSecondPosition) {

                    menuParentModelArrayList.get(groupPosition).
                            getMenuChildModelArrayList().get(groupSecondPosition).setExpanded(false);

                }
            });

            // The adapter receives the list it feeds so its row clicks can expand and collapse
            // groups in it.
            secondLevelList.setAdapter(new SecondLevelAdapter(context, secondLevelList, groupPosition));

            // Re-expands every second-level entry the models mark as expanded, restoring what the
            // user had opened before the rebind.
            for (int i = 0; i < menuParentModelArrayList.get(groupPosition).getMenuChildModelArrayList().size(); i++) {
                if (menuParentModelArrayList.get(groupPosition).getMenuChildModelArrayList().get(i).isExpanded()) {
                    secondLevelList.expandGroup(i);
                }
            }
            return secondLevelList;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return menuParentModelArrayList.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            ViewHolderParent holderParent;

            // Inflates and looks up the views only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.menu_parent, parent, false);
                holderParent = new ViewHolderParent();

                holderParent.title = convertView.findViewById(R.id.tvTitle);
                holderParent.ivIcon = convertView.findViewById(R.id.ivIcon);

                convertView.setTag(holderParent);
            } else {
                holderParent = (ViewHolderParent) convertView.getTag();
            }

            // Writes the shared menuParentModel field rather than a local variable; the value is
            // used only within this call.
            menuParentModel = menuParentModelArrayList.get(groupPosition);
            holderParent.title.setText(menuParentModel.getCatTitle());
            // Glide loads the drawable resource id stored in the model into the row's icon.
            Glide.with(context).load(menuParentModel.getCatExpandedIcon()).into(holderParent.ivIcon);
            // MULTIPLY scales each colour channel of the icon by the tint while keeping its shape:
            // black turns the icon fully black for the open group, and the medium grey dims it for
            // closed ones.
            if(isExpanded){
                holderParent.ivIcon.setColorFilter(ContextCompat.getColor(context,R.color.colorBlack), PorterDuff.Mode.MULTIPLY);
            } else {
                holderParent.ivIcon.setColorFilter(ContextCompat.getColor(context,R.color.colorMedGrey), PorterDuff.Mode.MULTIPLY);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Adapter for the second and third levels of one top-level group: topLevelPosition fixes which
     * MenuParentModel it reads, its groups are that model's children and its children are their
     * third-level entries.
     */
    public class SecondLevelAdapter extends BaseExpandableListAdapter {

        private Context context;
        private int topLevelPosition;
        private SecondLevelExpandableListView secondLevelExpandableListView;

        public SecondLevelAdapter(Context context, SecondLevelExpandableListView secondLevelExpandableListView, int topLevelPosition) {
            this.context = context;
            this.topLevelPosition = topLevelPosition;
            this.secondLevelExpandableListView = secondLevelExpandableListView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Third-level count of one second-level entry; it is 0 for an entry whose JSON "children"
         * array was empty, which is what getGroupView treats as a leaf.
         */
        @Override
        public int getChildrenCount(int groupPosition) {

            return menuParentModelArrayList.get(topLevelPosition).getMenuChildModelArrayList()
                    .get(groupPosition).getMenuSubChildModelArrayList().size();
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolderSubChild holder;

            if (convertView == null) {
                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.menu_sub_child, parent, false);
                holder = new ViewHolderSubChild();
                // Storing the holder before its fields are filled is fine, since the tag keeps a
                // reference to the same object.
                convertView.setTag(holder);

                holder.title = convertView.findViewById(R.id.tvTitle);
                holder.ivIcon = convertView.findViewById(R.id.ivIcon);
            } else {
                holder = (ViewHolderSubChild) convertView.getTag();
            }

            menuSubChildModel = menuParentModelArrayList.get(topLevelPosition).getMenuChildModelArrayList()
                    .get(groupPosition).getMenuSubChildModelArrayList().get(childPosition);

            holder.title.setText(menuSubChildModel.getCatTitle());
            Glide.with(context).load(menuSubChildModel.getCatIcon()).into(holder.ivIcon);

            // The listener is set again on every bind, so a recycled row always reports its
            // current positions. For example, the third row under the second item of the third
            // group calls processMenuClickEvent(2, 1, 2).
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processMenuClickEvent(topLevelPosition, groupPosition, childPosition);
                }
            });
            return convertView;
        }

        @Override
        public int getGroupCount() {
            // Number of second-level entries in this adapter's top-level group.
            return menuParentModelArrayList.get(topLevelPosition).getMenuChildModelArrayList().size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

            ViewHolderChild holderChild;

            if (convertView == null) {
                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.menu_child, parent, false);
                holderChild = new ViewHolderChild();

                holderChild.title = convertView.findViewById(R.id.tvTitle);
                holderChild.ivIcon = convertView.findViewById(R.id.ivIcon);

                convertView.setTag(holderChild);
            } else {
                holderChild = (ViewHolderChild) convertView.getTag();
            }

            menuChildModel = menuParentModelArrayList.get(topLevelPosition).getMenuChildModelArrayList()
                    .get(groupPosition);

            holderChild.title.setText(menuChildModel.getCatTitle());

            // An entry with no third-level items acts as a leaf: its arrow is hidden and a tap
            // opens a screen directly, sending bottom position 0.
            if (menuChildModel.getMenuSubChildModelArrayList().isEmpty()) {
                holderChild.ivIcon.setVisibility(View.GONE);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For the first top-level group the nested handler ignores the bottom
                        // position, so the 0 passed here only fills the parameter.
                        processMenuClickEvent(topLevelPosition, groupPosition, 0);
                    }
                });
            } else {
                // isExpanded is the state captured when the row was bound; the tap collapses an
                // open entry or expands a closed one, which triggers the listeners ParentLevel
                // registered to record the change in the model.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isExpanded) {
                            secondLevelExpandableListView.collapseGroup(groupPosition);
                        } else {
                            secondLevelExpandableListView.expandGroup(groupPosition);
                        }
                    }
                });

                // Needed because a recycled row may have had its icon hidden by the leaf branch
                // above.
                holderChild.ivIcon.setVisibility(View.VISIBLE);

                // The expanded and collapsed icons come from the model; onCreate gives both the
                // same arrow drawable.
                if (isExpanded) {
                    Glide.with(context).load(menuChildModel.getCatExpandedIcon()).into(holderChild.ivIcon);
                } else {
                    Glide.with(context).load(menuChildModel.getCatCollapsedIcon()).into(holderChild.ivIcon);
                }
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * The three holder types have identical fields, one per row layout; each caches the title and
     * icon looked up once per inflated row so later binds skip findViewById.
     */
    static class ViewHolderParent {
        TextView title;
        ImageView ivIcon;
    }

    static class ViewHolderChild {
        TextView title;
        ImageView ivIcon;
    }

    static class ViewHolderSubChild {
        TextView title;
        ImageView ivIcon;
    }

    /**
     * Nested list that sits inside a row of the outer ExpandableListView and measures itself to
     * fit its content.
     */
    public class SecondLevelExpandableListView extends ExpandableListView {

        public SecondLevelExpandableListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Replaces the height spec from the outer list with an AT_MOST spec using a very large
            // limit, so the nested list measures the full height of all its visible rows and the
            // outer row grows to show every one.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    /**
     * Satisfies the fragment listener interfaces this class declares; the body does nothing with
     * the Uri.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
