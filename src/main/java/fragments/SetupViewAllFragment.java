/*
 * Shows every record of one setup kind in a list the user can search and refresh with a swipe. The
 * kind arrives as the first argument string, and onCreate stores it in setupType. onCreateView
 * uses that value to pick the row layout, build the adapter around six empty model lists and start
 * the first fetch. fetchAllRecords routes the kind to one of six POST requests, each tagged with a
 * request code from 42 to 47. handleServerResponse matches that code, rebuilds the matching list
 * from the JSON array and tells the adapter to reset its filtered view and redraw, while search
 * text goes straight to the adapter's filter.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import adapters.SetupViewAllRecordsAdapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenledor.apps.raotradersretail.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import model.BrandModel;
import model.CategoryModel;
import model.ItemModel;
import model.PartyModel;
import model.SalesManModel;
import model.SubCategoryModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one list per model kind, but only the list matching setupType is filled, because
 * fetchAllRecords sends a single request and each request code fills one list. The host activity
 * must implement OnFragmentInteractionListener, or attaching fails.
 */
public class SetupViewAllFragment extends ParentFragment {
    /**
     * Bundle keys shared by newInstance and onCreate. The value under ARG_PARAM1 becomes
     * setupType, for example "brands" or "customers", and it must match a switch label exactly,
     * case included, to fetch anything.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public EditText etSearch;
    public LinearLayoutManager linearLayoutManager;
    /**
     * Each single model field like this one is a scratch holder that handleServerResponse reuses
     * per row. After a parse it points at the last record added; the lists are what go to the
     * adapter.
     */
    SalesManModel salesManModel;
    ArrayList<SalesManModel> salesManModelArrayList;
    PartyModel partyModel;
    ArrayList<PartyModel> partyModelArrayList;
    BrandModel brandModel;
    ArrayList<BrandModel> brandModelArrayList;
    CategoryModel categoryModel;
    ArrayList<CategoryModel> categoryModelArrayList;
    SubCategoryModel subCategoryModel;
    ArrayList<SubCategoryModel> subCategoryModelArrayList;
    ItemModel itemModel;
    ArrayList<ItemModel> itemModelArrayList;
    SwipeRefreshLayout srlItems;
    RecyclerView rvItems;
    SetupViewAllRecordsAdapter setupViewAllRecordsAdapter;
    int itemLayout;
    /**
     * Empty by default, so a fragment built without arguments matches no case in either switch: it
     * gets row layout 0 and never fetches.
     */
    String setupType = "";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public SetupViewAllFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor. The framework keeps the arguments bundle when
     * it recreates the fragment, so onCreate can read the setup kind again after a rebuild.
     */
    public static SetupViewAllFragment newInstance(String param1, String param2) {
        SetupViewAllFragment fragment = new SetupViewAllFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and setupType are set only when arguments exist; otherwise setupType keeps its
        // empty default.
        if (getArguments() != null) {
            context = getActivity();
            // Chained assignment: setupType and mParam1 receive the same string.
            setupType = mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        returnView = inflater.inflate(R.layout.fragment_setup_view_all, container, false);
        srlItems = returnView.findViewById(R.id.srlItems);
        rvItems = returnView.findViewById(R.id.rvItems);
        etSearch = returnView.findViewById(R.id.etSearch);
        // The lists are created anew each time the view is created. Coming back after the view was
        // destroyed therefore starts from empty lists, and the fetch below must fill them again.
        partyModelArrayList = new ArrayList<>();
        brandModelArrayList = new ArrayList<>();
        categoryModelArrayList = new ArrayList<>();
        subCategoryModelArrayList = new ArrayList<>();
        itemModelArrayList = new ArrayList<>();
        salesManModelArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(context);
        // Each setup kind has its row layout; the account kinds share the parties' one. For any
        // other setupType, itemLayout keeps its field default of 0 when it is passed to the adapter.
        switch (setupType) {
            case "customers":
            case "suppliers":
            case "banks":
            case "expenses":
            case "incomes":
            case "generalaccounts":
                itemLayout = R.layout.lv_all_parties;
                break;
            case "products":
                itemLayout = R.layout.lv_all_products;
                break;
            case "subcategories":
                itemLayout = R.layout.lv_all_sub_categories;
                break;
            case "categories":
                itemLayout = R.layout.lv_all_categories;
                break;
            case "brands":
                itemLayout = R.layout.lv_all_brands;
                break;
            case "salesman":
                itemLayout = R.layout.lv_all_sales_man;
                break;
            default:
                break;
        }
        // getParentFragment() is cast to SetupParentFragment, so this fragment must be nested
        // inside one; any other parent type throws ClassCastException here. All six lists are
        // passed to the adapter whatever setupType is.
        setupViewAllRecordsAdapter = new SetupViewAllRecordsAdapter(context, this, (SetupParentFragment) getParentFragment(), setupType, itemLayout);
        setupViewAllRecordsAdapter.setPartyModelArrayList(partyModelArrayList);
        setupViewAllRecordsAdapter.setBrandModelArrayList(brandModelArrayList);
        setupViewAllRecordsAdapter.setCategoryModelArrayList(categoryModelArrayList);
        setupViewAllRecordsAdapter.setSubCategoryModelArrayList(subCategoryModelArrayList);
        setupViewAllRecordsAdapter.setItemModelArrayList(itemModelArrayList);
        setupViewAllRecordsAdapter.setSalesManModelArrayList(salesManModelArrayList);
        rvItems.setLayoutManager(linearLayoutManager);
        rvItems.setAdapter(setupViewAllRecordsAdapter);
        // With nested scrolling turned off, the RecyclerView does not hand its scroll gestures on
        // to an enclosing nested-scrolling parent.
        rvItems.setNestedScrollingEnabled(false);
        // The divider takes the layout manager's orientation, which is vertical for a
        // LinearLayoutManager built with only a context.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, linearLayoutManager.getOrientation());
        rvItems.addItemDecoration(dividerItemDecoration);
        srlItems.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once, before the fetch starts, so it never waits
                // for the response. A swipe during a running request hides the spinner, and the
                // fetch is then dropped by the IS_REQUEST_IN_PROCESS check.
                srlItems.setRefreshing(false);
                fetchAllRecords();
            }
        });
        // The first load runs every time the view is created.
        fetchAllRecords();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text to the adapter's filter, not just the
                // changed characters. Clearing the box passes "".
                setupViewAllRecordsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return returnView;
    }

    /**
     * Runs the fetch of the setup kind: parties for the account kinds, else the kind's own records.
     */
    public void fetchAllRecords() {
        // Keep these labels in step with the switch in onCreateView, which picks the row layout. A
        // kind added to only one switch either gets no data or is passed layout 0.
        switch (setupType) {
            case "customers":
            case "suppliers":
            case "banks":
            case "expenses":
            case "incomes":
            case "generalaccounts":
                fetchAllParties();
                break;
            case "products":
                fetchAllItems();
                break;
            case "subcategories":
                fetchAllSubCategories();
                break;
            case "categories":
                fetchAllCategories();
                break;
            case "brands":
                fetchAllBrands();
                break;
            case "salesman":
                fetchAllSalesMan();
                break;
            default:
                break;
        }
    }

    /**
     * All six account kinds share this endpoint and request code 42. Only "typee", which carries
     * setupType, differs between them, and "active" is sent as "-1" every time.
     */
    public void fetchAllParties() {
        // With no network, a toast is shown and no request is made, so the lists keep whatever
        // they held before.
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        // While IS_REQUEST_IN_PROCESS is true, the call returns with no toast and no retry, so a
        // repeat call during a running request is lost.
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams rq = new RequestParams();
            rq.put("active", "-1");
            rq.put("typee", setupType);
            // The 42 passed here is the request code that handleServerResponse later receives.
            // Each fetch method passes its own code, 43 to 47 below, and each must match the case
            // that parses its response.
            WebRequestHandlerInstance.post("account/fetchAll", rq, new LoopJRequestHandler(context, 42, this, getString(R.string.fetching_required_information)));
        }
    }

    public void fetchAllBrands() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams rq = new RequestParams();
            // No fields are added to the params for brands, categories, sub-categories, items or
            // salesmen; only the path and request code tell these requests apart.
            WebRequestHandlerInstance.post("webapi/fetchAllBrands", rq, new LoopJRequestHandler(context, 43, this, getString(R.string.fetching_required_information)));
        }
    }

    public void fetchAllCategories() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams rq = new RequestParams();
            WebRequestHandlerInstance.post("webapi/fetchAllCategories", rq, new LoopJRequestHandler(context, 44, this, getString(R.string.fetching_required_information)));
        }
    }

    public void fetchAllSubCategories() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams rq = new RequestParams();
            WebRequestHandlerInstance.post("webapi/fetchAllSubCategories", rq, new LoopJRequestHandler(context, 45, this, getString(R.string.fetching_required_information)));
        }
    }

    public void fetchAllItems() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams rq = new RequestParams();
            WebRequestHandlerInstance.post("item/fetchAll", rq, new LoopJRequestHandler(context, 46, this, getString(R.string.fetching_required_information)));
        }
    }

    public void fetchAllSalesMan() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams rq = new RequestParams();
            WebRequestHandlerInstance.post("webapi/salesmanlistfetch", rq, new LoopJRequestHandler(context, 47, this, getString(R.string.fetching_required_information)));
        }
    }

    /**
     * requestCode is the code given to LoopJRequestHandler (42 to 47). Any other code is
     * ignored.
     */
    @Override
    public void handleServerResponse(int requestCode, JSONArray jsonArray) {
        switch (requestCode) {
            case 42:
                try {
                    // Clearing first makes each response replace the list instead of adding to it,
                    // so repeated refreshes do not pile up rows from earlier fetches.
                    partyModelArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        partyModel = new PartyModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString throws JSONException when a key is absent. The catch below
                        // then skips the count, reset and redraw steps, while the rows parsed
                        // before the failure stay in the list.
                        partyModel.setPid(jsonObject.getString("pid"));
                        partyModel.setName(jsonObject.getString("name"));
                        partyModel.setLimit(jsonObject.getString("limit"));
                        partyModel.setAccountId(jsonObject.getString("account_id"));
                        partyModel.setMobile(jsonObject.getString("mobile"));
                        partyModel.setAddress(jsonObject.getString("address"));
                        partyModel.setLevel3(jsonObject.getString("level3"));
                        partyModel.setLevel3Name(jsonObject.getString("level3_name"));
                        partyModel.setSpid(jsonObject.getString("spid"));
                        partyModel.setCustom_type(jsonObject.getString("custom_type"));
                        partyModel.setWhatsapp(jsonObject.getString("whatsapp"));
                        partyModelArrayList.add(partyModel);
                    }
                    // The total count and the filtered lists are refreshed from the newly filled
                    // list before notifyDataSetChanged, so the redraw reads them in their new
                    // state. For example, an array of 3 parties sets the count to 3. An empty
                    // array sets it to 0, leaves the list empty and shows "No data found!".
                    setupViewAllRecordsAdapter.setTotalItemsCount(partyModelArrayList.size());
                    setupViewAllRecordsAdapter.resetFilteredLists();
                    setupViewAllRecordsAdapter.notifyDataSetChanged();
                    if (partyModelArrayList.isEmpty()) {
                        showToast("No data found!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } catch (Exception e) {
                    // Any exception lands here and is only printed, with no toast shown. That
                    // includes a null jsonArray, where length() throws NullPointerException.
                    e.printStackTrace();
                }
                break;
            case 43:
                try {
                    // Same rebuild pattern as the parties case: clear, parse every object, then
                    // update the count, reset the filters, redraw, and show a toast when the list
                    // is empty.
                    brandModelArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        brandModel = new BrandModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        brandModel.setBid(jsonObject.getString("bid"));
                        brandModel.setName(jsonObject.getString("name"));
                        brandModel.setCreated_at(jsonObject.getString("created_at"));
                        brandModel.setDescription(jsonObject.getString("description"));
                        brandModelArrayList.add(brandModel);
                    }
                    setupViewAllRecordsAdapter.setTotalItemsCount(brandModelArrayList.size());
                    setupViewAllRecordsAdapter.resetFilteredLists();
                    setupViewAllRecordsAdapter.notifyDataSetChanged();
                    if (brandModelArrayList.isEmpty()) {
                        showToast("No data found!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 44:
                try {
                    categoryModelArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        categoryModel = new CategoryModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Categories read four keys per object; if any one is missing, the whole
                        // response stops parsing at that row.
                        categoryModel.setCatid(jsonObject.getString("catid"));
                        categoryModel.setName(jsonObject.getString("name"));
                        categoryModel.setDescription(jsonObject.getString("description"));
                        categoryModel.setCreated_at(jsonObject.getString("created_at"));
                        categoryModelArrayList.add(categoryModel);
                    }
                    setupViewAllRecordsAdapter.setTotalItemsCount(categoryModelArrayList.size());
                    setupViewAllRecordsAdapter.resetFilteredLists();
                    setupViewAllRecordsAdapter.notifyDataSetChanged();
                    if (categoryModelArrayList.isEmpty()) {
                        showToast("No data found!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 45:
                try {
                    subCategoryModelArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        subCategoryModel = new SubCategoryModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each sub-category carries both its parent catid and category_name from
                        // the response, so the row can show the category name without a second
                        // lookup here.
                        subCategoryModel.setSubcatid(jsonObject.getString("subcatid"));
                        subCategoryModel.setCatid(jsonObject.getString("catid"));
                        subCategoryModel.setName(jsonObject.getString("name"));
                        subCategoryModel.setCategoryName(jsonObject.getString("category_name"));
                        subCategoryModel.setDescription(jsonObject.getString("description"));
                        subCategoryModelArrayList.add(subCategoryModel);
                    }
                    setupViewAllRecordsAdapter.setTotalItemsCount(subCategoryModelArrayList.size());
                    setupViewAllRecordsAdapter.resetFilteredLists();
                    setupViewAllRecordsAdapter.notifyDataSetChanged();
                    if (subCategoryModelArrayList.isEmpty()) {
                        showToast("No data found!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 46:
                try {
                    itemModelArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemModel = new ItemModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Every item field, prices and discounts included, is read with getString.
                        // org.json coerces numeric JSON values to their text, so the model holds
                        // strings such as "120.5" rather than numbers.
                        itemModel.setItemId(jsonObject.getString("item_id"));
                        itemModel.setItemDes(jsonObject.getString("item_des"));
                        itemModel.setCatid(jsonObject.getString("catid"));
                        itemModel.setSubcatid(jsonObject.getString("subcatid"));
                        itemModel.setBid(jsonObject.getString("bid"));
                        itemModel.setCatname(jsonObject.getString("category_name"));
                        itemModel.setSubcategory_name(jsonObject.getString("subcategory_name"));
                        itemModel.setBrandname(jsonObject.getString("brand_name"));
                        itemModel.setCostPrice(jsonObject.getString("cost_price"));
                        itemModel.setSrate(jsonObject.getString("srate"));
                        itemModel.setItemBarcode(jsonObject.getString("item_barcode"));
                        itemModel.setShortCode(jsonObject.getString("short_code"));
                        itemModel.setUom(jsonObject.getString("uom"));
                        itemModel.setMaxLevel(jsonObject.getString("max_level"));
                        itemModel.setMinLevel(jsonObject.getString("min_level"));
                        itemModel.setSrate1(jsonObject.getString("srate1"));
                        itemModel.setSrate2(jsonObject.getString("srate2"));
                        itemModel.setItemDiscount(jsonObject.getString("item_discount"));
                        itemModel.setItemPurDiscount(jsonObject.getString("item_pur_discount"));
                        itemModel.setTaxrate(jsonObject.getString("taxrate"));
                        itemModel.setDescription(jsonObject.getString("description"));
                        itemModelArrayList.add(itemModel);
                    }
                    // The count passed to the adapter is the full list size, set before any search
                    // text is applied again.
                    setupViewAllRecordsAdapter.setTotalItemsCount(itemModelArrayList.size());
                    setupViewAllRecordsAdapter.resetFilteredLists();
                    setupViewAllRecordsAdapter.notifyDataSetChanged();
                    if (itemModelArrayList.isEmpty()) {
                        showToast("No data found!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 47:
                try {
                    salesManModelArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        salesManModel = new SalesManModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Salesman rows need all eleven keys. A record missing any one, for
                        // example "covering_area2", ends the parse at that record.
                        salesManModel.setOfficerId(jsonObject.getString("officer_id"));
                        salesManModel.setName(jsonObject.getString("name"));
                        salesManModel.setAddress(jsonObject.getString("address"));
                        salesManModel.setDesignation(jsonObject.getString("designation"));
                        salesManModel.setCoveringArea1(jsonObject.getString("covering_area1"));
                        salesManModel.setCoveringArea2(jsonObject.getString("covering_area2"));
                        salesManModel.setPhoneOff(jsonObject.getString("phone_off"));
                        salesManModel.setPhoneRes(jsonObject.getString("phone_res"));
                        salesManModel.setMobile(jsonObject.getString("mobile"));
                        salesManModel.setSales(jsonObject.getString("sales"));
                        salesManModel.setRecovery(jsonObject.getString("recovery"));
                        salesManModelArrayList.add(salesManModel);
                    }
                    setupViewAllRecordsAdapter.setTotalItemsCount(salesManModelArrayList.size());
                    setupViewAllRecordsAdapter.resetFilteredLists();
                    setupViewAllRecordsAdapter.notifyDataSetChanged();
                    if (salesManModelArrayList.isEmpty()) {
                        showToast("No data found!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards a Uri to the host activity. After onDetach clears mListener, the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host type is checked once at attach time, so mListener is either null or a real
        // OnFragmentInteractionListener, never some other type.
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
        // Clearing the listener drops the reference to the detached activity, and the null check
        // in onButtonPressed depends on it.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri given to onButtonPressed, on the attached activity.
         */
        void onFragmentInteraction(Uri uri);
    }
}
