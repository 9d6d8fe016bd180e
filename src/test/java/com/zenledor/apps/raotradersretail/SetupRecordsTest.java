/*
 * Exercises the setup screens under Robolectric. Parties, staff, customers, suppliers, sub
 * categories and products are saved through their forms, and list-only pages are opened from the
 * setup menu. Each screen is a SetupParentFragment whose child fragments hold the form page, if
 * there is one, and a SetupViewAllFragment list page; page finds them after idling the main
 * looper. Tests compare what the form and list show with what Backend serves back for the same
 * records, and use the list's search and edit icon to reload a record into the form. Each test
 * sets the shared main field first, because the helpers read it.
 */
package com.zenledor.apps.raotradersretail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fragments.DefineCustomerFragment;
import fragments.DefinePartiesFragment;
import fragments.DefineProductFragment;
import fragments.DefineSalesManFragment;
import fragments.DefineSubCategoryFragment;
import fragments.DefineSupplierFragment;
import fragments.SetupParentFragment;
import fragments.SetupViewAllFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupRecordsTest {

    /**
     * Set at the start of each test and again when the activity is rebuilt; page, save, listed,
     * editListed and saveStaff all read it.
     */
    private MainActivity main;

    @Test
    public void partiesAreSavedListedSearchedAndEdited() throws Exception {
        main = Backend.logIn("admin", "admin123");
        // The staff member is saved first so the party form's salesman picker can offer it.
        saveStaff("Rashid Party Officer");
        main.processMenuClickEvent(0);
        Backend.awaitReply();
        DefinePartiesFragment form = page(DefinePartiesFragment.class);
        // The settings' level 3 for general accounts is preset.
        assertEquals("Duties and Taxes", text(form, R.id.tvLevel3));
        // Saving the empty form is refused on the name first.
        save(form);
        assertEquals("Plz enter name!", ShadowToast.getTextOfLatestToast());

        for (String name : new String[]{"Zubair Zed Traders", "Omar Zed Stores"}) {
            type(form, R.id.etName, name);
            // The mobile is chosen by the name's first letter, so the later edit can check that
            // the first party kept "0300".
            type(form, R.id.etMobile, name.startsWith("Z") ? "0300" : "0301");
            // The level is picked only when the form has cleared it after the previous save.
            if (text(form, R.id.tvLevel3).isEmpty()) pick(form, R.id.tvLevel3, "Duties and Taxes");
            pick(form, R.id.tvSalesMan, "Rashid Party Officer");
            save(form);
            assertEquals("Party created successfully!", ShadowToast.getTextOfLatestToast());
        }
        RecyclerView list = page(SetupViewAllFragment.class).getView().findViewById(R.id.rvItems);
        // Lower-case "zed" matches both capitalised names, so the search ignores case.
        type(page(SetupViewAllFragment.class), R.id.etSearch, "zed");
        settle();
        assertEquals(2, rows(list));
        type(page(SetupViewAllFragment.class), R.id.etSearch, "zubair");
        settle();
        assertEquals(1, rows(list));
        assertEquals("Zubair Zed Traders", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // The edit icon fills the form; the update keeps the mobile and shows the new name in the list.
        list.getChildAt(0).findViewById(R.id.ivEdit).performClick();
        assertEquals("Zubair Zed Traders", text(form, R.id.etName));
        type(form, R.id.etName, "Zubair Zed Traders Ltd");
        pick(form, R.id.tvSalesMan, "Rashid Party Officer");
        save(form);
        assertEquals("Party updated successfully!", ShadowToast.getTextOfLatestToast());
        // The renamed party still matches the "zubair" search, so the list keeps one row, now with
        // the new name.
        assertEquals(1, rows(list));
        assertEquals("Zubair Zed Traders Ltd", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Mobile: 0300", ((TextView) list.getChildAt(0).findViewById(R.id.tvMobile)).getText().toString());

        // A cleared search lists every record again once a new one is saved.
        type(page(SetupViewAllFragment.class), R.id.etSearch, "");
        settle();
        type(form, R.id.etName, "Yasir Zed Mart");
        pick(form, R.id.tvLevel3, "Duties and Taxes");
        pick(form, R.id.tvSalesMan, "Rashid Party Officer");
        save(form);
        assertEquals("Party created successfully!", ShadowToast.getTextOfLatestToast());
        // With the search cleared, the list must equal every general account in the order Backend
        // serves them, the newly saved one included.
        assertEquals(served("account/fetchAll", "name", "typee", "generalaccounts", "active", "-1"), listed());
    }

    @Test
    public void staffIsSavedAndOfferedToParties() throws Exception {
        main = Backend.logIn("admin", "admin123");
        // Setup item 10 opens the salesman form, which is saved without waiting for any list reply
        // first.
        main.processMenuClickEvent(0, 10, 0);
        save(page(DefineSalesManFragment.class));
        assertEquals("Plz enter name!", ShadowToast.getTextOfLatestToast());
        saveStaff("Kamran Staff");
        assertEquals("Sales Man created successfully!", ShadowToast.getTextOfLatestToast());
        main.processMenuClickEvent(0);
        Backend.awaitReply();
        // The newly saved staff member must be among the picker's entries, or pick throws.
        pick(page(DefinePartiesFragment.class), R.id.tvSalesMan, "Kamran Staff");
        assertEquals("Kamran Staff", text(page(DefinePartiesFragment.class), R.id.tvSalesMan));
    }

    @Test
    public void customerIsSavedAndServedBack() throws Exception {
        main = Backend.logIn("admin", "admin123");
        main.processMenuClickEvent(0, 1, 0);
        Backend.awaitReply();
        DefineCustomerFragment form = page(DefineCustomerFragment.class);
        save(form);
        assertEquals("Plz enter name!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etName, "Bilal Customer");
        save(form);
        // A customer needs a vendor type as well as a name.
        assertEquals("Plz select vendor type!", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.tvVendorType, "Wholesale");
        type(form, R.id.etMobile, "061-4510001");
        save(form);
        assertEquals("Customer created successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject served = find(new JSONArray(Backend.post("account/fetchAll", "typee", "customers", "active", "-1")), "name", "Bilal Customer");
        assertEquals("Wholesale", served.getString("customertype"));
        // Customers are stored with level3 "2".
        assertEquals("2", served.getString("level3"));

        // The edit icon fills the form; the update keeps the record's ids and vendor type.
        editListed("bilal");
        assertEquals("Bilal Customer", text(form, R.id.etName));
        assertEquals("061-4510001", text(form, R.id.etMobile));
        assertEquals("Wholesale", text(form, R.id.tvVendorType));
        type(form, R.id.etMobile, "061-4510009");
        save(form);
        assertEquals("Customer updated successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject edited = find(new JSONArray(Backend.post("account/fetchAll", "typee", "customers", "active", "-1")), "name", "Bilal Customer");
        assertEquals("061-4510009", edited.getString("mobile"));
        // pid, spid and custom_type read before the edit match after it, so the update changed the
        // same record.
        for (String key : new String[]{"pid", "spid", "custom_type"}) assertEquals(served.getString(key), edited.getString(key));
    }

    @Test
    public void supplierIsSavedAndServedBack() throws Exception {
        main = Backend.logIn("admin", "admin123");
        main.processMenuClickEvent(0, 2, 0);
        Backend.awaitReply();
        DefineSupplierFragment form = page(DefineSupplierFragment.class);
        save(form);
        assertEquals("Plz enter name!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etName, "Sadiq Supplier");
        type(form, R.id.etWhatsApp, "0311");
        save(form);
        assertEquals("Supplier created successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject served = find(new JSONArray(Backend.post("account/fetchAll", "typee", "suppliers", "active", "-1")), "name", "Sadiq Supplier");
        assertEquals("0311", served.getString("whatsapp"));
        // Suppliers are stored with level3 "3".
        assertEquals("3", served.getString("level3"));

        editListed("sadiq");
        assertEquals("Sadiq Supplier", text(form, R.id.etName));
        assertEquals("0311", text(form, R.id.etWhatsApp));
        type(form, R.id.etAddress, "Sialkot Road");
        save(form);
        assertEquals("Supplier updated successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject edited = find(new JSONArray(Backend.post("account/fetchAll", "typee", "suppliers", "active", "-1")), "name", "Sadiq Supplier");
        assertEquals("Sialkot Road", edited.getString("address"));
        assertEquals(served.getString("pid"), edited.getString("pid"));
        // The WhatsApp number, untouched by the edit, survives it.
        assertEquals("0311", edited.getString("whatsapp"));
    }

    @Test
    public void subCategoryIsSavedAndServedBack() throws Exception {
        main = Backend.logIn("admin", "admin123");
        main.processMenuClickEvent(0, 8, 0);
        Backend.awaitReply();
        save(page(DefineSubCategoryFragment.class));
        assertEquals("Plz enter name!", ShadowToast.getTextOfLatestToast());
        saveSubCategory("Juices", "Beverages");
        assertEquals("Sub category created successfully!", ShadowToast.getTextOfLatestToast());
        // The sub category is looked up by name and served back with the category picked for it.
        assertEquals("Beverages", find(new JSONArray(Backend.post("webapi/fetchAllSubCategories")), "name", "Juices").getString("category_name"));
    }

    @Test
    public void productIsSavedWithCategorySubCategoryBrandAndServedBack() throws Exception {
        main = Backend.logIn("admin", "admin123");
        main.processMenuClickEvent(0, 8, 0);
        Backend.awaitReply();
        // The sub category is saved first so the product form can offer it.
        saveSubCategory("Pulses", "Grocery");
        main.processMenuClickEvent(0, 6, 0);
        Backend.awaitReply();
        DefineProductFragment form = page(DefineProductFragment.class);
        // The product form opens with a tax rate of 17 already filled.
        assertEquals("17", text(form, R.id.etTaxRatePercent));
        type(form, R.id.etDescription, "Red Lentils 1kg");
        save(form);
        // With a description but no category, the save is refused on the category.
        assertEquals("Plz choose category!", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.tvCategory, "Grocery");
        pick(form, R.id.tvSubCategory, "Pulses");
        pick(form, R.id.tvBrand, "Unilever");
        type(form, R.id.etUOM, "kg");
        type(form, R.id.etSalePriceOne, "250");
        save(form);
        assertEquals("Product created successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(listed().contains("Red Lentils 1kg"));
        JSONObject served = find(new JSONArray(Backend.post("item/fetchAll")), "item_des", "Red Lentils 1kg");
        assertEquals("Grocery", served.getString("category_name"));
        assertEquals("Pulses", served.getString("subcategory_name"));
        assertEquals("Unilever", served.getString("brand_name"));
        assertEquals("250", served.getString("srate"));

        // Editing the price from the list keeps the category, sub category and brand.
        editListed("lentils");
        type(form, R.id.etSalePriceOne, "260");
        save(form);
        assertEquals("Product updated successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject edited = find(new JSONArray(Backend.post("item/fetchAll")), "item_des", "Red Lentils 1kg");
        assertEquals("260", edited.getString("srate"));
        // A price edit leaves the ids and names of category, sub category and brand unchanged.
        for (String key : new String[]{"catid", "subcatid", "bid", "category_name", "subcategory_name", "brand_name"}) {
            assertEquals(served.getString(key), edited.getString(key));
        }
    }

    @Test
    public void listPagesShowTheStoredRecordsOnOpen() throws Exception {
        main = Backend.logIn("admin", "admin123");
        // The form's first request and the list's go out together when the screen opens.
        main.processMenuClickEvent(0, 5, 0);
        Backend.awaitReply();
        // The list must equal the served names in their order, not merely contain them.
        assertEquals(served("account/fetchAll", "name", "typee", "generalaccounts", "active", "-1"), listed());
        assertTrue(listed().contains("Sales Tax (GST)"));

        // A product saved through Backend, not the form, must still appear when the products
        // screen opens.
        Backend.post("webapi/saveitem", "item", new JSONObject().put("item_id", "0").put("item_des", "Green Tea 100g")
                .put("catid", "1").put("bid", "1").put("srate", "90").toString());
        main.processMenuClickEvent(0, 6, 0);
        Backend.awaitReply();
        assertEquals(served("item/fetchAll", "item_des"), listed());
        // The mixed-case search "GREEN tea" leaves only the product whose name it matches.
        type(page(SetupViewAllFragment.class), R.id.etSearch, "GREEN tea");
        settle();
        assertEquals(Arrays.asList("Green Tea 100g"), listed());
        RecyclerView list = page(SetupViewAllFragment.class).getView().findViewById(R.id.rvItems);
        assertEquals("Retail Rate: 90", ((TextView) list.getChildAt(0).findViewById(R.id.tvRetailRate)).getText().toString());
        list.getChildAt(0).findViewById(R.id.ivEdit).performClick();
        assertEquals("Green Tea 100g", text(page(DefineProductFragment.class), R.id.etDescription));
        // The form shows the category by name, resolved from the catid saved with the item.
        assertEquals("Beverages", text(page(DefineProductFragment.class), R.id.tvCategory));
    }

    @Test
    public void listOnlyPagesOpenWithTheirRecords() throws Exception {
        main = Backend.logIn("admin", "admin123");
        // Banks, expenses, incomes, categories and brands have no form: their list is the only page.
        String[][] kinds = {{"0", "banks"}, {"3", "expenses"}, {"4", "incomes"}, {"7", "webapi/fetchAllCategories"}, {"9", "webapi/fetchAllBrands"}};
        for (String[] kind : kinds) {
            main.processMenuClickEvent(0, Integer.parseInt(kind[0]), 0);
            Backend.awaitReply();
            assertEquals(kind[1].contains("/") ? served(kind[1], "name") : served("account/fetchAll", "name", "typee", kind[1], "active", "-1"), listed());
            // One child fragment means the screen holds only the list page and no form.
            assertEquals(1, ((SetupParentFragment) main.getSupportFragmentManager().findFragmentByTag("SetupParentFragment"))
                    .getChildFragmentManager().getFragments().size());
        }
    }

    /** Searches the list page and taps the edit icon of the first row it shows. */
    private void editListed(String search) {
        type(page(SetupViewAllFragment.class), R.id.etSearch, search);
        settle();
        RecyclerView list = page(SetupViewAllFragment.class).getView().findViewById(R.id.rvItems);
        // rows lays the list out so its first child exists before the edit icon is tapped.
        rows(list);
        list.getChildAt(0).findViewById(R.id.ivEdit).performClick();
    }

    /**
     * Opens the salesman form from setup item 10, fills name and designation and saves; callers
     * read the toast for the outcome.
     */
    private void saveStaff(String name) throws Exception {
        main.processMenuClickEvent(0, 10, 0);
        DefineSalesManFragment form = page(DefineSalesManFragment.class);
        type(form, R.id.etName, name);
        pick(form, R.id.tvDesignation, "Sales Officer");
        save(form);
    }

    /**
     * Expects the sub category form to be open already, and picks the category by its exact name.
     */
    private void saveSubCategory(String name, String category) throws Exception {
        DefineSubCategoryFragment form = page(DefineSubCategoryFragment.class);
        type(form, R.id.etName, name);
        pick(form, R.id.tvCategory, category);
        save(form);
    }

    /** The page of the open setup screen that is of the given class. */
    private <T extends Fragment> T page(Class<T> type) {
        // Idling commits pending fragment transactions, so a page just opened by a menu event can
        // be found.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment parent = main.getSupportFragmentManager().findFragmentByTag("SetupParentFragment");
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static void type(Fragment form, int id, String value) {
        ((EditText) form.getView().findViewById(id)).setText(value);
    }

    private static String text(Fragment form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }

    /** Taps a picker field and chooses the named entry in the selection dialog it opens. */
    private static void pick(Fragment form, int id, String name) {
        form.getView().findViewById(id).performClick();
        // The list is read from the latest dialog, so the click above must have opened one.
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lvSearch);
        // settle lets the dialog's list fill before its entries are compared.
        settle();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Entries match on their exact toString text, and the first match is tapped.
            if (name.equals(lv.getAdapter().getItem(i).toString())) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private void save(Fragment form) throws Exception {
        RoboMenu menu = new RoboMenu(main);
        // The menu is inflated from menu_save_reset here, not built by the form, so only the save
        // item's id matters to onOptionsItemSelected.
        main.getMenuInflater().inflate(R.menu.menu_save_reset, menu);
        form.onOptionsItemSelected(menu.findItem(R.id.actionSave));
        Backend.awaitReply();
    }

    /** The names that the open setup screen's list page shows, in order. */
    private List<String> listed() {
        RecyclerView list = page(SetupViewAllFragment.class).getView().findViewById(R.id.rvItems);
        rows(list);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so this depends on rows giving the list room for every
        // row.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /** The values of key in the rows that the stand-in serves at path. */
    private static List<String> served(String path, String key, String... fields) throws Exception {
        // fields go out as the post's parameters; values keep the served order, which the tests
        // compare with the list's order.
        JSONArray rows = new JSONArray(Backend.post(path, fields));
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            values.add(rows.getJSONObject(i).getString(key));
        }
        return values;
    }

    private static int rows(RecyclerView list) {
        list.measure(0, 0);
        // A 20000-pixel height lays out every row as a child, which listed and getChildAt rely on.
        list.layout(0, 0, 600, 20000);
        return list.getAdapter().getItemCount();
    }

    /** Lets the adapters' filters publish their results. */
    private static void settle() {
        // Thirty rounds of a 5 ms sleep and a main-looper idle give about 150 ms for filtering
        // done off the main thread to finish and post its results.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so callers need not declare it.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            // Returns the first row whose key equals value.
            if (value.equals(rows.getJSONObject(i).getString(key))) return rows.getJSONObject(i);
        }
        throw new AssertionError(value + " not served back");
    }

    @Test
    public void pickersFindNamesByTextInsideAWord() throws Exception {
        main = Backend.logIn("admin", "admin123");
        main.processMenuClickEvent(0, 1, 0);
        Backend.awaitReply();
        // Each search is a piece from inside the name, e.g. "sale" in "Wholesale", so matches are
        // not tied to the start of a word.
        searchPick(page(DefineCustomerFragment.class), R.id.tvVendorType, "sale", "Wholesale");
        main.processMenuClickEvent(0, 8, 0);
        Backend.awaitReply();
        searchPick(page(DefineSubCategoryFragment.class), R.id.tvCategory, "cery", "Grocery");
        main.processMenuClickEvent(0, 6, 0);
        Backend.awaitReply();
        searchPick(page(DefineProductFragment.class), R.id.tvCategory, "rage", "Beverages");
        searchPick(page(DefineProductFragment.class), R.id.tvBrand, "lever", "Unilever");
        searchPick(page(DefineProductFragment.class), R.id.tvWarehouses, "house", "Warehouse");
    }

    @Test
    public void partyIsSavedWithItsSalesman() throws Exception {
        main = Backend.logIn("admin", "admin123");
        saveStaff("Tariq Account Officer");
        main.processMenuClickEvent(0);
        Backend.awaitReply();
        DefinePartiesFragment form = page(DefinePartiesFragment.class);
        type(form, R.id.etName, "Tariq Wholesale Account");
        pick(form, R.id.tvSalesMan, "Tariq Account Officer");
        save(form);
        // The party stores the officer_id of the salesman picked for it.
        assertEquals(find(new JSONArray(Backend.post("webapi/fetchallsalesmen")), "name", "Tariq Account Officer").getString("officer_id"),
                find(new JSONArray(Backend.post("account/fetchAll", "typee", "generalaccounts", "active", "-1")), "name", "Tariq Wholesale Account").getString("officer_id"));
    }

    @Test
    public void staffIsEditedFromTheListAfterTheScreenIsRecreated() throws Exception {
        main = Backend.logIn("admin", "admin123");
        // A fresh activity is built from the logged-in intent so that its controller can recreate
        // it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        main = screen.get();
        saveStaff("Naveed Staff");
        // main is pointed at the recreated activity because the helpers read it; the setup screen
        // must still list the staff and load them into the form.
        main = screen.recreate().get();
        Backend.awaitReply();
        editListed("naveed");
        DefineSalesManFragment form = page(DefineSalesManFragment.class);
        assertEquals("Naveed Staff", text(form, R.id.etName));
        type(form, R.id.etName, "Naveed Staff Lead");
        save(form);
        assertEquals("Sales Man updated successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(listed().contains("Naveed Staff Lead"));
    }

    /** Types a search into the picker that the field opens and taps the one row it shows; the field then shows that row. */
    private static void searchPick(Fragment form, int id, String search, String name) throws Exception {
        form.getView().findViewById(id).performClick();
        // Backend.searchAndPick types the search and picks the named row; the assertion then
        // checks that the field shows it.
        Backend.searchAndPick(ShadowDialog.getLatestDialog(), search, name);
        assertEquals(name, text(form, id));
    }
}
