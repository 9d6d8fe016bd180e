/*
 * Builds a product-definition form that loads lookup lists from the server, lets the user pick a
 * category, sub-category, brand and warehouse from searchable dialogs, and posts the filled form
 * as a JSON item to create or update a product. onCreateView inflates the layout, binds the views
 * in init, wires the click listeners and then starts a chain of requests. Each branch of
 * handleServerResponse stores its list and starts the next fetch: categories, sub-categories,
 * brands, warehouses, then app settings for the default tax rate. The item_id field decides
 * between create mode (empty) and edit mode (set by populateFieldsForEdit), and validation, the
 * JSON payload, the progress message and the success toast all read it. A successful save clears
 * the form and asks the parent fragment to refresh its records.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import adapters.SelectionDialogListAdapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.DataSaving;

import com.zenledor.apps.raotradersretail.MainActivity;
import com.zenledor.apps.raotradersretail.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import model.BrandModel;
import model.CategoryModel;
import model.ItemModel;
import model.SubCategoryModel;
import model.WareHouseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the four selector TextViews share one onClick that routes
 * by view id to the matching selection dialog.
 */
public class DefineProductFragment extends ParentFragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ACTION_BAR_TITLE = "actionBarTitle";
    private static final String EXTRAS = "extras";
    /**
     * Progress dialog shared by every lookup fetch; init makes it non-cancelable, so the user
     * cannot dismiss it with back while a request in the chain is running.
     */
    ProgressDialog progressDialogForServerRequest;
    EditText etDescription, etShortCode, etRemarks, etUOM, etBarCode, etMaxLevel, etMinLevel, etPurchasePrice,
            etSalePriceOne, etSalePriceTwo, etSalePriceThree, etSalePriceFour, etSaleDiscountPercent, etTaxRatePercent, etPurchaseDiscountPercent,
            etSize, etOpeningStock, etQty;
    TextView tvCategory, tvSubCategory, tvBrand, tvWarehouses;
    Gson gson;
    BrandModel brandModel;
    WareHouseModel wareHouseModel;
    CategoryModel categoryModel;
    SubCategoryModel subCategoryModel;
    /**
     * Each lookup keeps a full list filled from the server and a filtered list, which the
     * selection dialog indexes by the clicked row position.
     */
    ArrayList<BrandModel> brandModelArrayList, filteredBrandModelArrayList;
    /**
     * allSubCategoryModelArrayList holds every sub-category from the server whatever its category,
     * and the sub-category dialog searches this whole list.
     */
    ArrayList<SubCategoryModel> subCategoryModelArrayListForSpinner, allSubCategoryModelArrayList, filteredSubCategoryModelArrayList;
    ArrayList<CategoryModel> categoryModelArrayList, filteredCategoryModelArrayList;
    ArrayList<WareHouseModel> wareHouseModelArrayList, filteredWareHouseModelArrayList;
    /**
     * Adapters are rebuilt from the name arrays after each response; onClick opens a dialog only
     * once the matching adapter and name array exist.
     */
    SelectionDialogListAdapter categoriesAdapter, subCatAdapter, brandsAdapter, warehousesAdapter;
    /**
     * selectedCatID and selectedSubCatID start empty, while selectedBrandID and
     * selectedWarehouseID start null. They are set by dialog picks, by populateFieldsForEdit or by
     * the first warehouse in the response. taxRate holds the default from app settings so that
     * resetForm can put it back.
     */
    String selectedBrandID, selectedCatID = "", selectedSubCatID = "", selectedWarehouseID, taxRate = "";
    String[] categoriesNames, subCatNames, brandNames, warehousesNames;
    /**
     * Empty means the form creates a new product. A non-empty id, set by populateFieldsForEdit,
     * makes save send an edit of that item; resetForm returns it to empty.
     */
    String item_id = "";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public DefineProductFragment() {
    }

    /**
     * Packs the parameters into the argument bundle so they survive the framework recreating the
     * fragment; extras travels as a nested bundle.
     */
    public static DefineProductFragment newInstance(final String param1, final String param2, final String actionBarTitle, final Bundle extras) {
        final DefineProductFragment fragment = new DefineProductFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ACTION_BAR_TITLE, actionBarTitle);
        args.putBundle(EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity context is kept for the progress dialog, preferences and requests.
        // Arguments are read only when present, so a fragment built with the no-argument
        // constructor still gets through onCreate.
        context = getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            extras = getArguments().getBundle(EXTRAS);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to be called, which adds the save and reset actions.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        returnView = inflater.inflate(R.layout.fragment_define_product, container, false);
        // Order matters: init must bind the views and create the lists before the listeners are
        // set and before fetchCategories, whose responses write into those lists and into the tax
        // field.
        init();
        setListeners();
        fetchCategories();
        return returnView;
    }

    /**
     * Finds every form view in returnView and creates empty model lists, so the response handlers
     * can clear and fill them without null checks.
     */
    private void init() {
        dataSaving = new DataSaving();
        gson = new Gson();
        progressDialogForServerRequest = new ProgressDialog(context);
        progressDialogForServerRequest.setCancelable(false);
        etDescription = (EditText) returnView.findViewById(R.id.etDescription);
        tvCategory = (TextView) returnView.findViewById(R.id.tvCategory);
        tvSubCategory = (TextView) returnView.findViewById(R.id.tvSubCategory);
        tvBrand = (TextView) returnView.findViewById(R.id.tvBrand);
        tvWarehouses = (TextView) returnView.findViewById(R.id.tvWarehouses);
        etShortCode = (EditText) returnView.findViewById(R.id.etShortCode);
        etTaxRatePercent = (EditText) returnView.findViewById(R.id.etTaxRatePercent);
        etOpeningStock = (EditText) returnView.findViewById(R.id.etOpeningStock);
        etQty = (EditText) returnView.findViewById(R.id.etQty);
        etRemarks = (EditText) returnView.findViewById(R.id.etRemarks);
        etSize = (EditText) returnView.findViewById(R.id.etSize);
        etUOM = (EditText) returnView.findViewById(R.id.etUOM);
        etBarCode = (EditText) returnView.findViewById(R.id.etBarCode);
        etMaxLevel = (EditText) returnView.findViewById(R.id.etMaxLevel);
        etMinLevel = (EditText) returnView.findViewById(R.id.etMinLevel);
        etPurchasePrice = (EditText) returnView.findViewById(R.id.etPurchasePrice);
        etSalePriceOne = (EditText) returnView.findViewById(R.id.etSalePriceOne);
        etSalePriceTwo = (EditText) returnView.findViewById(R.id.etSalePriceTwo);
        etSalePriceThree = (EditText) returnView.findViewById(R.id.etSalePriceThree);
        etSalePriceFour = (EditText) returnView.findViewById(R.id.etSalePriceFour);
        etSaleDiscountPercent = (EditText) returnView.findViewById(R.id.etSaleDiscountPercent);
        etPurchaseDiscountPercent = (EditText) returnView.findViewById(R.id.etPurchaseDiscountPercent);
        categoryModelArrayList = new ArrayList<>();
        wareHouseModelArrayList = new ArrayList<>();
        brandModelArrayList = new ArrayList<>();
        subCategoryModelArrayListForSpinner = new ArrayList<>();
        allSubCategoryModelArrayList = new ArrayList<>();
    }

    private void setListeners() {
        tvCategory.setOnClickListener(this);
        tvSubCategory.setOnClickListener(this);
        tvWarehouses.setOnClickListener(this);
        tvBrand.setOnClickListener(this);
    }

    /**
     * Opens a searchable list dialog for one lookup. The textView both receives the chosen name
     * and, through its id, selects which model list and which selected id the dialog reads and
     * writes.
     */
    private void showSelectionDialog(final SelectionDialogListAdapter adapter, final TextView textView, final int stringResourceID, final String[] arrayOfSearchedData) {
        //*** setup the dialog ***//
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        //*** request a window without the title ***//
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //**** set the content view ***//
        dialog.setContentView(R.layout.selection_dialog);

        final EditText searchEditText = (EditText) dialog.findViewById(R.id.etSearch);
        ListView searchListView = (ListView) dialog.findViewById(R.id.lvSearch);
        searchEditText.setHint(stringResourceID);
        searchListView.setAdapter(adapter);
        // An empty filter makes the adapter show every name, matching the full copy placed in the
        // filtered model list below.
        adapter.getFilter().filter("");
        switch (textView.getId()) {
            case R.id.tvCategory:
                // The Gson round trip gives the filtered list new model objects with the same
                // values and order as the full list, so later rebuilding of the filtered list
                // never touches the full one.
                filteredCategoryModelArrayList = gson.fromJson(gson.toJson(categoryModelArrayList), new TypeToken<ArrayList<CategoryModel>>() {
                }.getType());
                break;
            case R.id.tvSubCategory:
                filteredSubCategoryModelArrayList = gson.fromJson(gson.toJson(allSubCategoryModelArrayList), new TypeToken<ArrayList<SubCategoryModel>>() {
                }.getType());
                break;
            case R.id.tvWarehouses:
                filteredWareHouseModelArrayList = gson.fromJson(gson.toJson(wareHouseModelArrayList), new TypeToken<ArrayList<WareHouseModel>>() {
                }.getType());
                break;
            case R.id.tvBrand:
                filteredBrandModelArrayList = gson.fromJson(gson.toJson(brandModelArrayList), new TypeToken<ArrayList<BrandModel>>() {
                }.getType());
                break;
        }
        // On each keystroke the filtered model list is rebuilt with a case-insensitive substring
        // match on the name, and the same text goes to the adapter's filter. For example, typing
        // "pa" keeps both "Paint" and "Spare". Click positions line up with the shown rows only
        // while both filters keep the same names in the same order.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (textView.getId()) {
                    case R.id.tvCategory:
                        filteredCategoryModelArrayList = new ArrayList<>();
                        for (int i = 0; i < categoryModelArrayList.size(); i++) {
                            categoryModel = categoryModelArrayList.get(i);
                            if (categoryModel.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredCategoryModelArrayList.add(categoryModel);
                            }
                        }
                        break;
                    case R.id.tvSubCategory:
                        filteredSubCategoryModelArrayList = new ArrayList<>();
                        for (int i = 0; i < allSubCategoryModelArrayList.size(); i++) {
                            subCategoryModel = allSubCategoryModelArrayList.get(i);
                            if (subCategoryModel.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredSubCategoryModelArrayList.add(subCategoryModel);
                            }
                        }
                        break;
                    case R.id.tvWarehouses:
                        filteredWareHouseModelArrayList = new ArrayList<>();
                        for (int i = 0; i < wareHouseModelArrayList.size(); i++) {
                            wareHouseModel = wareHouseModelArrayList.get(i);
                            if (wareHouseModel.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredWareHouseModelArrayList.add(wareHouseModel);
                            }
                        }
                        break;
                    case R.id.tvBrand:
                        filteredBrandModelArrayList = new ArrayList<>();
                        for (int i = 0; i < brandModelArrayList.size(); i++) {
                            brandModel = brandModelArrayList.get(i);
                            if (brandModel.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredBrandModelArrayList.add(brandModel);
                            }
                        }
                        break;
                }
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The clicked position indexes the filtered model list, not the full one, so it must match
        // the row order of the adapter.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                dialog.dismiss();
                switch (textView.getId()) {
                    case R.id.tvCategory:
                        textView.setText(filteredCategoryModelArrayList.get(position).getName());
                        // Stores the category id sent as catid on save, then calls
                        // resetSubCategoriesAdapter.
                        selectedCatID = filteredCategoryModelArrayList.get(position).getCatid();
                        resetSubCategoriesAdapter();
                        break;
                    case R.id.tvSubCategory:
                        textView.setText(filteredSubCategoryModelArrayList.get(position).getName());
                        selectedSubCatID = filteredSubCategoryModelArrayList.get(position).getSubcatid();
                        break;
                    case R.id.tvWarehouses:
                        textView.setText(filteredWareHouseModelArrayList.get(position).getName());
                        selectedWarehouseID = filteredWareHouseModelArrayList.get(position).getDid();
                        break;
                    case R.id.tvBrand:
                        textView.setText(filteredBrandModelArrayList.get(position).getName());
                        selectedBrandID = filteredBrandModelArrayList.get(position).getBid();
                }
            }
        });

        //*** now display the dialog ***//
        dialog.show();
    }

    private void resetSubCategoriesAdapter() {
    }


    @Override
    public void populateFieldsForEdit(ItemModel itemModel) {
        item_id = itemModel.getItemId();
        selectedBrandID = itemModel.getBid();
        selectedSubCatID = itemModel.getSubcatid();
        selectedCatID = itemModel.getCatid();
        tvSubCategory.setText(itemModel.getSubcategory_name());
        tvCategory.setText(itemModel.getCatname());
        tvBrand.setText(itemModel.getBrandname());
        etDescription.setText(itemModel.getItemDes());
        etShortCode.setText(itemModel.getShortCode());
        etRemarks.setText(itemModel.getDescription());
        etUOM.setText(itemModel.getUom());
        etBarCode.setText(itemModel.getItemBarcode());
        etMaxLevel.setText(itemModel.getMaxLevel());
        etMinLevel.setText(itemModel.getMinLevel());
        etPurchasePrice.setText(itemModel.getCostPrice());
        etSalePriceOne.setText(itemModel.getSrate());
        etSalePriceTwo.setText(itemModel.getSrate1());
        etSalePriceThree.setText(itemModel.getSrate2());
        // Fields with no counterpart read from ItemModel are blanked, so values left from a
        // previous entry do not linger.
        etSalePriceFour.setText("");
        etSaleDiscountPercent.setText(itemModel.getItemDiscount());
        etTaxRatePercent.setText(itemModel.getTaxrate());
        etPurchaseDiscountPercent.setText(itemModel.getItemPurDiscount());
        etSize.setText("");
        etOpeningStock.setText("");
        etQty.setText("");
        // Focus goes to the short code field once the form is filled.
        etShortCode.requestFocus();
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added by the activity or other fragments, so only the save
        // and reset actions from menu_save_reset show.
        menu.clear();
        inflater.inflate(R.menu.menu_save_reset, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The keyboard is hidden before either action runs.
        MainActivity.hideKeyboard(getActivity(), false, null);
        if (item.getItemId() == R.id.actionSave) {
            // The insert permission is a saved preference; "0" blocks only new items, and edits
            // pass because item_id is then set.
            if (dataSaving.getPrefValue(context, "iteminsert").equalsIgnoreCase("0") && item_id.isEmpty()) {
                showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                return false;
            }
            // Validation checks, in order, the shown category name, the trimmed description and
            // the unit of measure. The unit is not trimmed, so a value of only spaces passes. Each
            // failure shows a toast and returns false without sending anything.
            if (tvCategory.getText().toString().isEmpty()) {
                showToast("Plz choose category!", Toast.LENGTH_LONG, Gravity.CENTER);
                return false;
            }
            String des = etDescription.getText().toString().trim();
            if (des.isEmpty()) {
                showToast("Plz enter description!", Toast.LENGTH_LONG, Gravity.CENTER);
                return false;
            }
            String subcat = tvSubCategory.getText().toString();
            String brand = tvBrand.getText().toString();
            String ware = tvWarehouses.getText().toString();
            String shortc = etShortCode.getText().toString();
            String remarks = etRemarks.getText().toString();
            String uom = etUOM.getText().toString();
            if (uom.isEmpty()) {
                showToast("Plz enter uom!", Toast.LENGTH_LONG, Gravity.CENTER);
                return false;
            }
            String bc = etBarCode.getText().toString();
            String maxlevel = etMaxLevel.getText().toString();
            String minlevel = etMinLevel.getText().toString();
            String size = etSize.getText().toString();
            String qty = etQty.getText().toString();
            String openstock = etOpeningStock.getText().toString();
            String purprice = etPurchasePrice.getText().toString();
            String splone = etSalePriceOne.getText().toString();
            String spltwo = etSalePriceTwo.getText().toString();
            String splthree = etSalePriceThree.getText().toString();
            String salediscount = etSaleDiscountPercent.getText().toString();
            String pdiscount = etPurchaseDiscountPercent.getText().toString();
            String stax = etTaxRatePercent.getText().toString();
            // Builds the item JSON for the saveitem endpoint. voucher_type_hidden and item_id are
            // "new" and "0" for a create, or "edit" and the stored id for an update.
            JSONObject jsonObject = new JSONObject();
            try {
                if (item_id.isEmpty()) {
                    jsonObject.put("voucher_type_hidden", "new");
                    jsonObject.put("item_id", "0");
                } else {
                    jsonObject.put("voucher_type_hidden", "edit");
                    jsonObject.put("item_id", item_id);
                }
                jsonObject.put("active", "1");
                // Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded, so
                // day 7 of month 3 gives the year, "3" and "7" joined by the dateSeparator string
                // resource.
                Calendar c = Calendar.getInstance();
                int todayDate = c.get(Calendar.DATE);
                int todayMonth = c.get(Calendar.MONTH) + 1;
                int todayYear = c.get(Calendar.YEAR);
                String openingdate = todayYear + context.getString(R.string.dateSeparator) + todayMonth + context.getString(R.string.dateSeparator) + todayDate;
                jsonObject.put("open_date", openingdate);
                jsonObject.put("catid", selectedCatID);
                jsonObject.put("made_id", "1");
                jsonObject.put("short_code", shortc);
                jsonObject.put("subcatid", selectedSubCatID);
                jsonObject.put("bid", selectedBrandID);
                jsonObject.put("description", remarks);
                jsonObject.put("item_des", des);
                jsonObject.put("min_level", minlevel);
                jsonObject.put("max_level", maxlevel);
                jsonObject.put("uom", uom);
                jsonObject.put("cost_price", purprice);
                jsonObject.put("srate", splone);
                jsonObject.put("srate1", spltwo);
                jsonObject.put("srate2", splthree);
                jsonObject.put("size", size);
                // netweight, grweight, qty, cost_ops and op_stock are sent as fixed values; the
                // text of the quantity and opening-stock fields is not sent.
                jsonObject.put("netweight", "0.00");
                jsonObject.put("grweight", "0.00");
                jsonObject.put("item_barcode", bc);
                jsonObject.put("item_discount", salediscount);
                jsonObject.put("item_pur_discount", pdiscount);
                jsonObject.put("taxrate", stax);
                jsonObject.put("qty", "0");
                jsonObject.put("cost_ops", "0.00");
                jsonObject.put("op_stock", "0");
                // uid and company_id come from saved preferences rather than from the form.
                jsonObject.put("uid", dataSaving.getPrefValue(context, "uid"));
                jsonObject.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                jsonObject.put("paryt_id", "");
                jsonObject.put("photo", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            defineProductServerRequest(jsonObject.toString());
        }

        // Reset is handled here. After either action, whatever super returns is returned.
        if (item.getItemId() == R.id.actionReset) {
            resetForm();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the form to create mode and clears the ids and fields. The tax rate goes back to the
     * settings default rather than to empty, and the warehouse text and selectedWarehouseID are
     * left as they were.
     */
    private void resetForm() {
        item_id = "";
        selectedBrandID = "";
        selectedSubCatID = "";
        selectedCatID = "";
        tvSubCategory.setText("");
        tvCategory.setText("");
        tvBrand.setText("");
        etDescription.setText("");
        etShortCode.setText("");
        etRemarks.setText("");
        etUOM.setText("");
        etBarCode.setText("");
        etMaxLevel.setText("");
        etMinLevel.setText("");
        etPurchasePrice.setText("");
        etSalePriceOne.setText("");
        etSalePriceTwo.setText("");
        etSalePriceThree.setText("");
        etSalePriceFour.setText("");
        etSaleDiscountPercent.setText("");
        etTaxRatePercent.setText(taxRate);
        etPurchaseDiscountPercent.setText("");
        etSize.setText("");
        etOpeningStock.setText("");
        etQty.setText("");
    }

    //******************************************************* Server Requests *******************************************************//
    //*** This method will hit a server request for fetching all categories ***//
    private void fetchCategories() {
        // Every fetch shows a toast and returns when offline, and does nothing while the inherited
        // IS_REQUEST_IN_PROCESS flag is true. Each later fetch is started only from the previous
        // response, so a skipped step here stops the rest of the chain.
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            //*** initialize paramaters ***//
            RequestParams params = new RequestParams();
            // The request code 25 given to the handler comes back in handleServerResponse and
            // selects the categories branch.
            WebRequestHandlerInstance.post("webapi/fetchAllCategories", params, new LoopJRequestHandler(context, 25, this, getString(R.string.fetching_required_information), false, progressDialogForServerRequest));
        }
    }

    private void fetchSubCategories() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            //*** initialize paramaters ***//
            RequestParams params = new RequestParams();
            // Code 26 selects the sub-categories branch, which goes on to fetch brands.
            WebRequestHandlerInstance.post("webapi/fetchAllSubCategories", params, new LoopJRequestHandler(context, 26, this, getString(R.string.fetching_required_information), false, progressDialogForServerRequest));
        }
    }

    private void fetchWareHouses() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            //*** initialize paramaters ***//
            RequestParams params = new RequestParams();
            // Warehouses come from the departments endpoint; code 27 selects their branch, which
            // reads the did field as the warehouse id.
            WebRequestHandlerInstance.post("department/fetchAllDepartments", params, new LoopJRequestHandler(context, 27, this, getString(R.string.fetching_required_information), false, progressDialogForServerRequest));
        }
    }

    private void fetchBrands() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            //*** initialize paramaters ***//
            RequestParams params = new RequestParams();
            // Code 38 selects the brands branch, which goes on to fetch warehouses.
            WebRequestHandlerInstance.post("webapi/fetchAllBrands", params, new LoopJRequestHandler(context, 38, this, getString(R.string.fetching_required_information), false, progressDialogForServerRequest));
        }
    }

    private void fetchAppSettings() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            //*** initialize paramaters ***//
            RequestParams params = new RequestParams();
            // Code 39 selects the settings branch, the last step of the chain, which reads the
            // default tax rate.
            WebRequestHandlerInstance.post("setting_configuration/fetch", params, new LoopJRequestHandler(context, 39, this, getString(R.string.fetching_required_information), true, progressDialogForServerRequest));
        }
    }

    //**** This method will hit server request for creating or updating a product with its attributes ***//
    private void defineProductServerRequest(final String itemJson) {
        // Posts the item JSON as the form parameter "item" to the same endpoint for both create
        // and update, with code 2. Only the progress message differs, and the shared progress
        // dialog is not passed.
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            //*** initialize paramaters ***//
            RequestParams params = new RequestParams();
            params.put("item", itemJson);
            if (item_id.isEmpty()) {
                WebRequestHandlerInstance.post("webapi/saveitem", params, new LoopJRequestHandler(context, 2, this, getString(R.string.creating_product)));
            } else {
                WebRequestHandlerInstance.post("webapi/saveitem", params, new LoopJRequestHandler(context, 2, this, getString(R.string.updating_product)));
            }
        }
    }

    @Override
    public void handleServerResponse(int requestCode, JSONArray jsonArray) {
        // Each list branch clears its list, then rebuilds the models and a parallel name array
        // from the JSON and creates a new adapter. It then starts the next fetch, giving the order
        // 25, 26, 38, 27, 39.
        switch (requestCode) {
            case 25:
                categoryModelArrayList.clear();
                // The name array is sized to the response, so name i always belongs to model i.
                categoriesNames = new String[jsonArray.length()];
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        categoryModel = new CategoryModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws on a missing key. The catch prints the error and leaves
                        // the list partly filled, with the adapter not rebuilt and the next fetch
                        // not started.
                        categoryModel.setCatid(jsonObject.getString("catid"));
                        categoryModel.setName(jsonObject.getString("name"));
                        categoryModel.setDescription(jsonObject.getString("description"));
                        categoryModel.setCreated_at(jsonObject.getString("created_at"));
                        categoryModelArrayList.add(categoryModel);
                        categoriesNames[i] = categoryModel.getName();
                    }
                    categoriesAdapter = new SelectionDialogListAdapter(getActivity(), new ArrayList<>(Arrays.asList(categoriesNames)));
                    fetchSubCategories();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 26:
                allSubCategoryModelArrayList.clear();
                subCatNames = new String[jsonArray.length()];
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        subCategoryModel = new SubCategoryModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        subCategoryModel.setSubcatid(jsonObject.getString("subcatid"));
                        subCategoryModel.setCatid(jsonObject.getString("catid"));
                        subCategoryModel.setName(jsonObject.getString("name"));
                        subCategoryModel.setDescription(jsonObject.getString("description"));
                        allSubCategoryModelArrayList.add(subCategoryModel);
                        subCatNames[i] = subCategoryModel.getName();
                    }
                    subCatAdapter = new SelectionDialogListAdapter(getActivity(), new ArrayList<>(Arrays.asList(subCatNames)));
                    // After subCatAdapter is built, the chain moves on to brands.
                    resetSubCategoriesAdapter();
                    fetchBrands();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 27:
                warehousesNames = new String[jsonArray.length()];
                wareHouseModelArrayList.clear();
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        wareHouseModel = new WareHouseModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        wareHouseModel.setDid(jsonObject.getString("did"));
                        wareHouseModel.setName(jsonObject.getString("name"));
                        wareHouseModel.setStrength(jsonObject.getString("strength"));
                        wareHouseModel.setDescription(jsonObject.getString("description"));
                        wareHouseModelArrayList.add(wareHouseModel);
                        warehousesNames[i] = wareHouseModel.getName();
                    }
                    warehousesAdapter = new SelectionDialogListAdapter(getActivity(), new ArrayList<>(Arrays.asList(warehousesNames)));
                    // The first warehouse is preselected. On an empty response, get(0) throws, the
                    // catch prints the error and tvWarehouses keeps its old text. fetchAppSettings
                    // sits outside the try, so the tax rate still loads even when warehouse
                    // parsing fails.
                    selectedWarehouseID = wareHouseModelArrayList.get(0).getDid();
                    tvWarehouses.setText(warehousesNames[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                fetchAppSettings();
                break;
            case 38:
                brandNames = new String[jsonArray.length()];
                brandModelArrayList.clear();
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        brandModel = new BrandModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        brandModel.setBid(jsonObject.getString("bid"));
                        brandModel.setName(jsonObject.getString("name"));
                        brandModel.setCreated_at(jsonObject.getString("created_at"));
                        brandModel.setDescription(jsonObject.getString("description"));
                        brandModelArrayList.add(brandModel);
                        brandNames[i] = brandModel.getName();
                    }
                    brandsAdapter = new SelectionDialogListAdapter(getActivity(), new ArrayList<>(Arrays.asList(brandNames)));
                    fetchWareHouses();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 39:
                try {
                    // The tax rate comes from the first settings object and is kept in taxRate, so
                    // resetForm can restore it after each save or reset.
                    taxRate = jsonArray.getJSONObject(0).getString("taxrate");
                    etTaxRatePercent.setText(taxRate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void handleServerResponse(int requestCode, JSONObject jsonObject) {
        try {
            switch (requestCode) {
                case 2:
                    if (jsonObject.getString("item_id") != null) {
                        // item_id must be checked before resetForm runs, because resetForm empties
                        // it and the message would otherwise always say created.
                        if (item_id.isEmpty()) {
                            showToast("Product created successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                        } else {
                            showToast("Product updated successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        // After the form is cleared, the parent fragment must be a
                        // SetupParentFragment for the cast to succeed; it is told to reload its
                        // records.
                        resetForm();
                        ((SetupParentFragment)getParentFragment()).refreshAllRecords();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //**** Default mehods ***//
    public void onButtonPressed(final Uri uri) {
        // Forwards to the host activity only while attached; mListener is null before onAttach and
        // after onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener drops the reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // A selector opens only after its response has arrived and its adapter and names exist;
        // taps before that do nothing.
        switch (v.getId()) {
            case R.id.tvCategory:
                if (categoriesAdapter != null && categoriesNames != null)
                    showSelectionDialog(categoriesAdapter, tvCategory, R.string.search_category, categoriesNames);
                break;
            case R.id.tvSubCategory:
                if (subCatAdapter != null && subCatNames != null)
                    showSelectionDialog(subCatAdapter, tvSubCategory, R.string.search_sub_category, subCatNames);
                break;
            case R.id.tvWarehouses:
                if (warehousesAdapter != null && warehousesNames != null)
                    showSelectionDialog(warehousesAdapter, tvWarehouses, R.string.search_warehouse, warehousesNames);
                break;
            case R.id.tvBrand:
                if (brandsAdapter != null && brandNames != null)
                    showSelectionDialog(brandsAdapter, tvBrand, R.string.search_brands, brandNames);
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(final Uri uri);
    }
}
