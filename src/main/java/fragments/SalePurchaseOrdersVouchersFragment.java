/*
 * Builds sale and purchase order vouchers: it loads reference data, lets the user assemble line
 * items, keeps running totals and sends the voucher to the server as JSON. init starts a chain of
 * requests, each answered through handleServerResponse by request code: next voucher number (3),
 * then settings (39), then accounts (4), then salesmen (48). Picking an account loads items (5),
 * GO loads an existing voucher (7), and Save posts it (23). One GenericTextWatcher per field
 * recomputes rates and amounts; the code detaches a watcher before writing a field
 * programmatically so paired fields do not rewrite each other. Voucher rows and their totals are
 * shared with OrdersVoucherItemsAdapter, which holds the footer totals.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import adapters.OrdersVoucherItemsAdapter;
import adapters.SelectionDialogListAdapter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.DataSaving;

import com.zenledor.apps.raotradersretail.MainActivity;
import com.zenledor.apps.raotradersretail.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import model.ItemModel;
import model.PartyModel;
import model.SalesManModel;
import model.VoucherObjectModel;
import model.WareHouseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one voucher screen; eType (from the first argument) picks the server route for
 * fetches and the etype sent on save, and drives the ledger and party-filter switches.
 */
public class SalePurchaseOrdersVouchersFragment extends ParentFragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys used by newInstance to store the arguments and by onCreate to read them back.
     */
    private static final String ARG_PARAM2 = "param2";
    private static final String EXTRAS = "extras";
    /**
     * Voucher rows; the same list object is handed to the adapter, so adding, removing or clearing
     * here and then calling notifyDataSetChanged is how the visible list changes.
     */
    ArrayList<VoucherObjectModel> voucherObjectModelArrayList;
    ArrayList<WareHouseModel> wareHouseModelArrayList;
    /**
     * Search results for the selection dialog; a clicked list position indexes into these lists,
     * not into the full model lists.
     */
    ArrayList<WareHouseModel> filteredWareHouseModelArrayList;
    ArrayList<PartyModel> filteredPartyModelArrayList;
    ArrayList<ItemModel> filteredItemModelArrayList;
    ArrayList<SalesManModel> filteredSalesManModelArrayList;
    ArrayList<PartyModel> partyModelArrayList;
    ArrayList<ItemModel> itemModelArrayList;
    ArrayList<SalesManModel> salesManModelArrayList;
    WareHouseModel wareHouseModel;
    PartyModel partyModel;
    PartyModel selectedPartyModel;
    ItemModel itemModel;
    ItemModel selectedItemModel;
    SalesManModel salesManModel;
    ProgressDialog progressDialogForServerRequest;
    Gson gson;
    /**
     * Display names built in the same loop and order as the matching model lists; a null or empty
     * array stops the matching selection dialog from opening.
     */
    String[] partiesNames;
    String[] itemsNamesForSpinner;
    String[] salesmanNames;
    String[] warehousesNames;
    /**
     * Selected IDs use the empty string for nothing selected; Save refuses to send while the party
     * or salesman ID is empty.
     */
    String selectedItemID = "";
    String selectedSalesManID = "";
    String selectedPartyID = "";
    String selectedWarehouseID = "";
    String taxRate = "";
    String selectedPaidAccountID = "";
    String bankslevel3 = "";
    /**
     * Next free voucher number from the server, replaced by the saved number after each save; GO
     * only loads numbers greater than zero and less than this value.
     */
    int maxVRNOA;
    /**
     * Number of the voucher loaded through GO, or 0 for a new one; resetVoucher puts it back to 0
     * and Save treats it as an edit only when it is greater than 0.
     */
    int editVRNOA;
    /**
     * Ledger reference values sent unchanged in every ledger entry built by getLedgerObjectString.
     */
    String pledid = "";
    String invoice = "";
    String dcno = "";
    /**
     * Settings row from the code 39 response; null until that response arrives, and
     * getLedgerObjectString reads account keys and fn_id from it.
     */
    JSONObject settingsJSONObject = null;
    /**
     * Pads month and day to two digits, so month 3 prints as "03" and day 12 as "12".
     */
    static NumberFormat numberFormat = new DecimalFormat("00");
    /**
     * Static so that the static updateDateView, called from the static DatePickerFragment, can
     * write the date label.
     */
    @SuppressLint("StaticFieldLeak")
    static TextView tvDate;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    public LinearLayoutManager linearLayoutManager;
    /**
     * Adapter for rlItems; it also stores the footer totals that the voucher watchers read through
     * getTotalNAmount.
     */
    OrdersVoucherItemsAdapter ordersVoucherItemsAdapter;

    //views variable declaration
    ImageView ivCancelEdit;
    TextView tvWarehouses, tvAmountInTax, tvFinalRate, tvGO, tvBarcode, tvGrossAmount, tvVoucherNetAmount;
    TextView tvNetAmount, tvParties, tvItems, tvSalesMan;
    ImageView ivAddItem;
    RecyclerView rlItems;
    EditText etQty, etVoucherDiscountPer, etVoucherTaxPer,
            etVoucherInstallationPer, etVoucherDiscountAmount, etVoucherTaxAmount,
            etVoucherInstallationAmount, etRate, etVRNOA;
    EditText etDiscountPercent, etTaxRatePercent, etExtraRate, etDiscount, etTax,
            etPaid, etDepot, etCategory;
    EditText etRemarks;
    RadioGroup rgRates;

    //variables for qty, disc and netAmount for fragment use
    double totalDiscount = 0, totalQty = 0, totalNAmount = 0, totalGamount = 0, totalTax = 0, totalAmtInclTax = 0;
    /**
     * Current voucher date with a 1-based month; static because the date picker callback updates
     * them through updateDateView.
     */
    static int dayCount, monthCount, yearCount;
    /**
     * Account list split from the settings for sale and return types; stays null for any other
     * eType because no case in the code 39 handler matches.
     */
    ArrayList<String> accountsForPartiesFilter = null;
    VoucherObjectModel voucherObjectModel;
    /**
     * Copied from the first argument in onCreate; for example "sale_order" turns the fetch route
     * into "sale_order/fetch" and is sent as etype on save.
     */
    String eType;
    //Text watchers
    GenericTextWatcher tvGrossAmountTextWatcher, tvNetAmountTextWatcher, etDiscountTextWatcher,
            etDiscountPercentTextWatcher, etTaxTextWatcher, etTaxRatePercentTextWatcher,
            tvFinalRateTextWatcher, etExtraRateTextWatcher, tvQtyTextWatcher, etRateTextWatcher,
            etVoucherTaxPerTextWatcher, etVoucherDiscountAmountTextWatcher,
            etVoucherTaxAmountTextWatcher, etVoucherDiscountPerTextWatcher,
            etVRNOATextWatcher, etVoucherInstallationPerTextWatcher,
            etVoucherInstallationAmountTextWatcher;
    //handles item editing query
    public boolean isItemEditMode;

    /**
     * The framework recreates fragments through this no-argument constructor, so arguments must
     * travel through newInstance and setArguments.
     */
    public SalePurchaseOrdersVouchersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SalePurchaseOrdersVouchersFragment.
     */
    public static SalePurchaseOrdersVouchersFragment newInstance(String param1,
                                                                 String param2,
                                                                 Bundle extras) {
        // Stores both strings and the extras bundle in the arguments so they survive recreation;
        // onCreate reads them back with the same keys.
        SalePurchaseOrdersVouchersFragment fragment = new SalePurchaseOrdersVouchersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBundle(EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the inherited context before any view work and copies the first argument into eType,
     * which every request and the save logic depend on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            eType = mParam1;
            mParam2 = getArguments().getString(ARG_PARAM2);
            extras = getArguments().getBundle(EXTRAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // init must run after inflation because every lookup goes through returnView.
        returnView = inflater.inflate(R.layout.fragment_sale_purchse_orders_vouchers,
                container, false);
        init();
        return returnView;
    }

    /**
     * Binds every view, sets today's date, builds the lists and adapter, attaches listeners and
     * finally starts the request chain; getMaxVRNOA must come last because its response writes
     * into etVRNOA and uses the watchers created in setListeners.
     */
    private void init() {
        dataSaving = new DataSaving();
        gson = new Gson();
        progressDialogForServerRequest = new ProgressDialog(context);
        progressDialogForServerRequest.setCancelable(false);
        ivCancelEdit = returnView.findViewById(R.id.ivCancelEdit);
        etVRNOA = returnView.findViewById(R.id.etVRNOA);
        tvGO = returnView.findViewById(R.id.tvGO);
        etQty = returnView.findViewById(R.id.etQty);
        etRate = returnView.findViewById(R.id.etRate);
        etDiscount = returnView.findViewById(R.id.etDiscount);
        etPaid = returnView.findViewById(R.id.etPaid);
        tvBarcode = returnView.findViewById(R.id.tvBarcode);
        etDiscountPercent = returnView.findViewById(R.id.etDiscountPercent);
        tvFinalRate = returnView.findViewById(R.id.tvFinalRate);
        etExtraRate = returnView.findViewById(R.id.etExtraRate);
        tvAmountInTax = returnView.findViewById(R.id.tvAmountInTax);
        etTax = returnView.findViewById(R.id.etTax);
        etTaxRatePercent = returnView.findViewById(R.id.etTaxRatePercent);
        tvNetAmount = returnView.findViewById(R.id.tvNetAmount);
        tvParties = returnView.findViewById(R.id.tvParties);
        tvWarehouses = returnView.findViewById(R.id.tvWarehouses);
        tvItems = returnView.findViewById(R.id.tvItems);
        tvGrossAmount = returnView.findViewById(R.id.tvGrossAmount);
        ivAddItem = returnView.findViewById(R.id.ivAddItem);
        tvDate = returnView.findViewById(R.id.tvDate);
        rlItems = returnView.findViewById(R.id.rlItems);
        etVoucherDiscountPer = returnView.findViewById(R.id.etVoucherDiscountPer);
        etVoucherDiscountAmount = returnView.findViewById(R.id.etVoucherDiscountAmount);
        etVoucherTaxPer = returnView.findViewById(R.id.etVoucherTaxPer);
        etVoucherTaxAmount = returnView.findViewById(R.id.etVoucherTaxAmount);
        tvVoucherNetAmount = returnView.findViewById(R.id.tvVoucherNetAmount);
        etRemarks = returnView.findViewById(R.id.etRemarks);
        tvSalesMan = returnView.findViewById(R.id.tvSalesMan);
        rgRates = returnView.findViewById(R.id.rgRates);
        etDepot = returnView.findViewById(R.id.etDepot);
        etCategory = returnView.findViewById(R.id.etCategory);
        etVoucherInstallationPer = returnView.findViewById(R.id.etVoucherInstallationPer);
        etVoucherInstallationAmount = returnView.findViewById(R.id.etVoucherInstallationAmount);
        //variable
        Calendar calendar = Calendar.getInstance();
        dayCount = calendar.get(Calendar.DAY_OF_MONTH);
        monthCount = calendar.get(Calendar.MONTH) + 1;//val start from 0=Jan
        yearCount = calendar.get(Calendar.YEAR);
        // Writes the initial date label and stores the date components the picker opens with.
        updateDateView(yearCount, monthCount, dayCount);
        voucherObjectModelArrayList = new ArrayList<>();
        wareHouseModelArrayList = new ArrayList<>();
        partyModelArrayList = new ArrayList<>();
        itemModelArrayList = new ArrayList<>();
        salesManModelArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(context);
        // The adapter receives this fragment and the same row list that the fragment mutates
        // directly.
        ordersVoucherItemsAdapter = new OrdersVoucherItemsAdapter(context,
                voucherObjectModelArrayList,
                this);
        rlItems.setLayoutManager(linearLayoutManager);
        rlItems.setAdapter(ordersVoucherItemsAdapter);
        // Nested scrolling is turned off so the list scrolls with its parent layout instead of on
        // its own.
        rlItems.setNestedScrollingEnabled(false);
        //add decoration for divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                linearLayoutManager.getOrientation());
        rlItems.addItemDecoration(dividerItemDecoration);
        // Watchers must exist before any response handler removes or re-adds them, so listeners
        // are attached before the first request is sent.
        setListeners();
        getMaxVRNOA();
    }

    /**
     * Routes clicks to onClick and creates one watcher per field. Each watcher is kept in a field
     * because removeTextChangedListener needs the exact instance that was added. The tax and gross
     * amount watchers are created here, but this method attaches neither them nor the etVRNOA
     * watcher.
     */
    private void setListeners() {
        tvDate.setOnClickListener(this);
        tvParties.setOnClickListener(this);
        tvItems.setOnClickListener(this);
        ivAddItem.setOnClickListener(this);
        ivCancelEdit.setOnClickListener(this);
        tvSalesMan.setOnClickListener(this);
        tvGO.setOnClickListener(this);

        etVRNOATextWatcher = new GenericTextWatcher(etVRNOA);
        tvQtyTextWatcher = new GenericTextWatcher(etQty);
        etRateTextWatcher = new GenericTextWatcher(etRate);
        tvFinalRateTextWatcher = new GenericTextWatcher(tvFinalRate);
        etExtraRateTextWatcher = new GenericTextWatcher(etExtraRate);
        tvGrossAmountTextWatcher = new GenericTextWatcher(tvGrossAmount);
        tvNetAmountTextWatcher = new GenericTextWatcher(tvNetAmount);
        etDiscountPercentTextWatcher = new GenericTextWatcher(etDiscountPercent);
        etTaxRatePercentTextWatcher = new GenericTextWatcher(etTaxRatePercent);
        etTaxTextWatcher = new GenericTextWatcher(etTax);
        etDiscountTextWatcher = new GenericTextWatcher(etDiscount);
        etVoucherDiscountPerTextWatcher = new GenericTextWatcher(etVoucherDiscountPer);
        etVoucherDiscountAmountTextWatcher = new GenericTextWatcher(etVoucherDiscountAmount);
        etVoucherTaxPerTextWatcher = new GenericTextWatcher(etVoucherTaxPer);
        etVoucherInstallationPerTextWatcher = new GenericTextWatcher(etVoucherInstallationPer);
        etVoucherTaxAmountTextWatcher = new GenericTextWatcher(etVoucherTaxAmount);
        etVoucherInstallationAmountTextWatcher = new GenericTextWatcher(etVoucherInstallationAmount);
        //attach text watchers
        etQty.addTextChangedListener(tvQtyTextWatcher);
        etRate.addTextChangedListener(etRateTextWatcher);
        tvFinalRate.addTextChangedListener(tvFinalRateTextWatcher);
        etExtraRate.addTextChangedListener(etExtraRateTextWatcher);
        tvNetAmount.addTextChangedListener(tvNetAmountTextWatcher);
        etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
        etDiscount.addTextChangedListener(etDiscountTextWatcher);
        etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
        etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
        etVoucherTaxPer.addTextChangedListener(etVoucherTaxPerTextWatcher);
        etVoucherInstallationPer.addTextChangedListener(etVoucherInstallationPerTextWatcher);
        etVoucherTaxAmount.addTextChangedListener(etVoucherTaxAmountTextWatcher);
        etVoucherInstallationAmount.addTextChangedListener(etVoucherInstallationAmountTextWatcher);
    }

    /**
     * Clears the item entry row and leaves edit mode. Watchers are detached first; otherwise
     * clearing etQty or etRate would fire the chain that rewrites the final rate and net amount
     * while other fields are still half-cleared.
     */
    private void resetItemsFields() {
        try {
            isItemEditMode = false;
            ivCancelEdit.setVisibility(View.GONE);
            ivAddItem.setImageResource(R.drawable.ic_add_item);
            etQty.removeTextChangedListener(tvQtyTextWatcher);
            etRate.removeTextChangedListener(etRateTextWatcher);
            tvFinalRate.removeTextChangedListener(tvFinalRateTextWatcher);
            etExtraRate.removeTextChangedListener(etExtraRateTextWatcher);
            tvNetAmount.removeTextChangedListener(tvNetAmountTextWatcher);
            etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
            etDiscount.removeTextChangedListener(etDiscountTextWatcher);
            // selectedItemID is emptied, but selectedItemModel is kept, so the party field stays
            // locked (see the tvParties click) until resetVoucher.
            etQty.setText("");
            etRate.setText("");
            etExtraRate.setText("");
            selectedItemID = "";
            tvItems.setText("");
            tvFinalRate.setText("");
            etDiscount.setText("");
            etDiscountPercent.setText("");
            tvNetAmount.setText("");
            etQty.addTextChangedListener(tvQtyTextWatcher);
            etRate.addTextChangedListener(etRateTextWatcher);
            tvFinalRate.addTextChangedListener(tvFinalRateTextWatcher);
            etExtraRate.addTextChangedListener(etExtraRateTextWatcher);
            tvNetAmount.addTextChangedListener(tvNetAmountTextWatcher);
            etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
            etDiscount.addTextChangedListener(etDiscountTextWatcher);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the whole voucher to an empty new state: party, salesman, item selection, footer
     * fields, rows and all totals. The rate radio buttons are enabled again because choosing an
     * item disables them.
     */
    private void resetVoucher() {
        try {
            editVRNOA = 0;
            selectedPartyID = "";
            selectedPartyModel = null;
            selectedItemModel = null;
            selectedPaidAccountID = "";
            tvParties.setText("");
            tvVoucherNetAmount.setText("");
            tvSalesMan.setText("");
            selectedSalesManID = "";
            etDepot.setText("");
            etCategory.setText("");
            for (int x = 0; x < rgRates.getChildCount(); x++) {
                rgRates.getChildAt(x).setEnabled(true);
            }
            // Voucher footer watchers are detached while the fields are cleared; otherwise each
            // cleared percent would recompute and write "0" into the paired amount and the net
            // amount.
            etVoucherTaxPer.removeTextChangedListener(etVoucherTaxPerTextWatcher);
            etVoucherInstallationPer.removeTextChangedListener(etVoucherInstallationPerTextWatcher);
            etVoucherDiscountPer.removeTextChangedListener(etVoucherDiscountPerTextWatcher);
            etVoucherDiscountAmount.removeTextChangedListener(etVoucherDiscountAmountTextWatcher);
            etVoucherTaxAmount.removeTextChangedListener(etVoucherTaxAmountTextWatcher);
            etVoucherInstallationAmount.removeTextChangedListener(etVoucherInstallationAmountTextWatcher);
            etVoucherTaxPer.setText("");
            etVoucherDiscountPer.setText("");
            etVoucherDiscountAmount.setText("");
            etVoucherTaxAmount.setText("");
            etVoucherInstallationPer.setText("");
            etVoucherInstallationAmount.setText("");
            etVoucherTaxPer.addTextChangedListener(etVoucherTaxPerTextWatcher);
            etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
            etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
            etVoucherTaxAmount.addTextChangedListener(etVoucherTaxAmountTextWatcher);
            etVoucherInstallationAmount.addTextChangedListener(etVoucherInstallationAmountTextWatcher);
            etVoucherInstallationPer.addTextChangedListener(etVoucherInstallationPerTextWatcher);
            // Fragment totals and adapter totals are both zeroed because later code mixes them:
            // the delete option subtracts from the fragment fields, while addItemToList starts
            // from the adapter values.
            totalDiscount = 0;
            totalQty = 0;
            totalNAmount = 0;
            totalAmtInclTax = 0;
            totalTax = 0;
            totalGamount = 0;
            voucherObjectModelArrayList.clear();
            ordersVoucherItemsAdapter.setTotalItemsCount(0);
            ordersVoucherItemsAdapter.setTotalGamount(totalGamount);
            ordersVoucherItemsAdapter.setTotalDiscount(totalDiscount);
            ordersVoucherItemsAdapter.setTotalNAmount(totalNAmount);
            ordersVoucherItemsAdapter.setTotalQty(totalQty);
            ordersVoucherItemsAdapter.setTotalTax(totalTax);
            ordersVoucherItemsAdapter.setTotalAmtInclTax(totalAmtInclTax);
            ordersVoucherItemsAdapter.notifyDataSetChanged();
            etPaid.setText("");
            etRemarks.setText("");
            // Focus moves to the category field so the next voucher can be typed straight away.
            etCategory.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First link of the start-up chain. Without a network it shows a toast and stops. While
     * IS_REQUEST_IN_PROCESS is set it does nothing, so the later requests (settings, accounts,
     * salesmen) are not sent either.
     */
    private void getMaxVRNOA() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            requestParams.put("etype", eType);
            // The response comes back to handleServerResponse with code 3, which stores maxVRNOA
            // and then calls fetchAppSettings.
            WebRequestHandlerInstance.post("purchase/getMaxVrnoaApi",
                    requestParams,
                    new LoopJRequestHandler(context,
                            3,
                            this,
                            getString(R.string.fetching_required_information),
                            false,
                            progressDialogForServerRequest));
        }
    }

    /**
     * Loads one saved voucher for editing; its rows arrive through code 7.
     */
    private void getVoucherDetails(String vrnoa) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            requestParams.put("vrnoa", vrnoa);
            // eType "navigation" uses a fixed route; every other type builds the route from eType,
            // so "pur_order" becomes "pur_order/fetch".
            if (eType.equalsIgnoreCase("navigation")) {
                WebRequestHandlerInstance.post("stocknavigation/fetch",
                        requestParams,
                        new LoopJRequestHandler(context,
                                7,
                                this,
                                getString(R.string.fetching_required_information)));
            } else {
                WebRequestHandlerInstance.post(eType + "/fetch",
                        requestParams,
                        new LoopJRequestHandler(context,
                                7,
                                this,
                                getString(R.string.fetching_required_information)));
            }
        }
    }

    /**
     * Requests every account regardless of the active flag; code 4 fills the party list and then
     * starts the salesmen request.
     */
    private void fetchParties() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("typee", "all");
            requestParams.put("active", "-1");
            WebRequestHandlerInstance.post("account/fetchAll",
                    requestParams,
                    new LoopJRequestHandler(context,
                            4,
                            this,
                            getString(R.string.fetching_required_information),
                            false,
                            progressDialogForServerRequest));
        }
    }

    /**
     * Called after a party is picked, sending that party's ID with a fixed "sale" type; the
     * response is code 5.
     */
    private void fetchItems() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("type", "sale");
            requestParams.put("party_id", selectedPartyID);
            requestParams.put("activee", "-1");
            WebRequestHandlerInstance.post("webapi/fetchallitems",
                    requestParams,
                    new LoopJRequestHandler(context,
                            5,
                            this,
                            getString(R.string.fetching_required_information),
                            true,
                            progressDialogForServerRequest));
        }
    }

    /**
     * Response code 48 rebuilds the salesman list and names from scratch.
     */
    public void fetchAllSalesMan() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            WebRequestHandlerInstance.post("webapi/fetchallsalesmen",
                    new RequestParams(),
                    new LoopJRequestHandler(context,
                            48,
                            this,
                            getString(R.string.fetching_required_information),
                            true,
                            progressDialogForServerRequest));
        }
    }

    /**
     * Response code 6 appends warehouses without clearing the earlier list.
     */
    private void fetchWareHouses() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            WebRequestHandlerInstance.post("department/fetchAllDepartments",
                    new RequestParams(),
                    new LoopJRequestHandler(context,
                            6,
                            this,
                            getString(R.string.fetching_required_information),
                            false,
                            progressDialogForServerRequest));
        }
    }

    /**
     * Second link of the start-up chain; code 39 stores the settings and then requests the
     * accounts.
     */
    private void fetchAppSettings() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            WebRequestHandlerInstance.post("setting_configuration/fetch",
                    new RequestParams(),
                    new LoopJRequestHandler(context,
                            39,
                            this,
                            getString(R.string.fetching_required_information),
                            false,
                            progressDialogForServerRequest));
        }
    }

    /**
     * Posts the voucher header and rows as two JSON strings. voucherTypeHidden is "edit" or "new"
     * to match vrnoa; the code 23 response resets the screen, so the form is not cleared until the
     * server answers.
     */
    private void addEditVoucher(String ordermain,
                                String orderdetail,
                                String vrnoa,
                                String etype,
                                String voucherTypeHidden) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("ordermain", ordermain);
            requestParams.put("orderdetail", orderdetail);
            requestParams.put("vrnoa", vrnoa);
            requestParams.put("voucher_type_hidden", voucherTypeHidden);
            requestParams.put("etype", etype);
            WebRequestHandlerInstance.post("webapi/savesaleorder",
                    requestParams,
                    new LoopJRequestHandler(context,
                            23,
                            this,
                            getString(R.string.wait)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first replaces any menu items added by the host, so only the save and reset
        // actions show.
        menu.clear();
        inflater.inflate(R.menu.menu_save_reset, menu);
    }

    /**
     * Save checks permissions, then required fields, then builds the header object and one detail
     * object per row. Returning false on a permission failure leaves the item unhandled, while
     * validation failures return true. A successful build falls through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity.hideKeyboard(getActivity(), false, null);
        switch (item.getItemId()) {
            case R.id.actionSave:
                // A stored preference of "0" blocks insertion for this order type; other eType
                // values skip these permission checks.
                if (eType.equalsIgnoreCase("pur_order")) {
                    if (dataSaving.getPrefValue(context, "purchaseorderinsert").equalsIgnoreCase("0")) {
                        showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        return false;
                    }
                    if (dataSaving.getPrefValue(context, "purchaseorderupdate").equalsIgnoreCase("0")) {
                    }
                }
                if (eType.equalsIgnoreCase("sale_order")) {
                    if (dataSaving.getPrefValue(context, "saleordervoucherinsert").equalsIgnoreCase("0")) {
                        showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                        return false;
                    }
                    if (dataSaving.getPrefValue(context, "saleordervoucherupdate").equalsIgnoreCase("0")) {
                    }
                }
                // Validation runs in this order: party, then salesman, then at least one row; only
                // the first failure is shown.
                try {
                    if (selectedPartyID.isEmpty()) {
                        showToast("Plz select party!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return true;
                    }
                    if (selectedSalesManID.isEmpty()) {
                        showToast("Plz select sales person!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return true;
                    }
                    if (voucherObjectModelArrayList.isEmpty()) {
                        showToast("Plz add at least one item!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return true;
                    }
                    // While the field shows editVRNOA, the order loaded through GO is saved in place.
                    String vrnoa = etVRNOA.getText().toString();
                    // For example, after loading voucher 12 through GO, saving with "12" still in
                    // the field updates voucher 12; if the field is changed to 13, the same
                    // content is sent as a new voucher with an empty vrnoa.
                    boolean isEdit = editVRNOA > 0 && vrnoa.equals(String.valueOf(editVRNOA));
                    // If a put throws, the error is printed and the partly filled header is still
                    // sent.
                    JSONObject orderMain = new JSONObject();
                    try {
                        orderMain.put("vrno", "");
                        orderMain.put("vrnoa", isEdit ? String.valueOf(editVRNOA) : "");
                        // The voucher date is used for both vrdate and bilty_date.
                        String dateVal = tvDate.getText().toString().trim();
                        orderMain.put("vrdate", dateVal);
                        orderMain.put("party_id", selectedPartyID);
                        orderMain.put("officer_id", selectedSalesManID);
                        orderMain.put("bilty_no", "");
                        orderMain.put("bilty_date", dateVal);
                        orderMain.put("received_by", "");
                        orderMain.put("transporter_id", "");
                        orderMain.put("remarks", etRemarks.getText().toString().trim());
                        orderMain.put("etype", eType);
                        // The net amount is sent as the text shown in the footer, which the
                        // voucher watchers keep formatted to two decimals.
                        orderMain.put("namount", tvVoucherNetAmount.getText().toString().trim());
                        orderMain.put("discp", etVoucherDiscountPer.getText().toString());
                        orderMain.put("discount", etVoucherDiscountAmount.getText().toString());
                        orderMain.put("tax", etVoucherTaxAmount.getText().toString().trim());
                        orderMain.put("expense", etVoucherInstallationAmount.getText().toString().trim());
                        orderMain.put("exppercent", etVoucherInstallationPer.getText().toString().trim());
                        orderMain.put("taxpercent", etVoucherTaxPer.getText().toString().trim());
                        orderMain.put("paid", etPaid.getText().toString());
                        orderMain.put("customer_name", tvParties.getText().toString());
                        orderMain.put("mobile", "");
                        orderMain.put("uid", dataSaving.getPrefValue(context, "uid"));
                        orderMain.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                        // The item discount is the adapter's numeric total, not a text field, so
                        // it goes out as a JSON number.
                        orderMain.put("item_discount", ordersVoucherItemsAdapter.getTotalDiscount());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    JSONArray detailArray = new JSONArray();
                    for (int x = 0; x < voucherObjectModelArrayList.size(); x++) {
                        try {
                            JSONObject orderDetail = new JSONObject();
                            voucherObjectModel = voucherObjectModelArrayList.get(x);
                            orderDetail.put("odid", "");
                            orderDetail.put("item_id", voucherObjectModel.getItemId());
                            // Depot and category come from voucher-level fields, so every detail
                            // row carries the same values.
                            orderDetail.put("depot", etDepot.getText().toString().trim());
                            orderDetail.put("category", etCategory.getText().toString().trim());
                            orderDetail.put("ex_rate", voucherObjectModel.getEx_rate());
                            orderDetail.put("f_rate", voucherObjectModel.getF_rate());
                            orderDetail.put("amount", voucherObjectModel.getSAmount());
                            orderDetail.put("qty", voucherObjectModel.getSQty());
                            orderDetail.put("discount", voucherObjectModel.getSDiscount());
                            orderDetail.put("damount", voucherObjectModel.getSDamount());
                            orderDetail.put("rate", voucherObjectModel.getSRate());
                            orderDetail.put("netamount", voucherObjectModel.getSNet());
                            detailArray.put(orderDetail);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The vrnoa argument and the "edit"/"new" flag are derived from the same
                    // isEdit test as the header, so the two stay consistent.
                    addEditVoucher(orderMain.toString(),
                            detailArray.toString(),
                            isEdit ? String.valueOf(editVRNOA) : "",
                            eType,
                            isEdit ? "edit" : "new");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reset clears items and voucher, shows maxVRNOA again with the number watcher left
            // detached, and reloads accounts; the account response then reloads the salesmen.
            case R.id.actionReset:
                resetItemsFields();
                resetVoucher();
                etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                etVRNOA.setText(String.valueOf(maxVRNOA));
                fetchParties();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a ledger array as a JSON string, in this order: party entry with the net amount, the
     * account from settings keyed by eType with the gross total, one item-discount entry and one
     * tax entry per row, then invoice discount, expenses, paid account and the cash entry back to
     * the party. Debit and credit are set only for "sale", "purchase", "salereturn" and
     * "purchasereturn". settingsJSONObject must already be loaded by the code 39 response.
     */
    private String getLedgerObjectString() {
        JSONArray ledgerArray = new JSONArray();
        JSONObject json = null;
        String description = "";
        String dateOfTransaction = tvDate.getText().toString().trim();
        try {
            json = new JSONObject();
            json.put("pledid", pledid);
            json.put("pid", selectedPartyID);
            // The loop runs x from 1 to size and reads index x - 1, so it visits every row once; a
            // row "Pen" with qty 2, rate 50 and amount 100 adds "Pen, 2@50=100<br/>".
            for (int x = 1; x < voucherObjectModelArrayList.size() + 1; x++) {
                voucherObjectModel = voucherObjectModelArrayList.get(x - 1);
                description += voucherObjectModel.getItemName() + ", " + voucherObjectModel.getSQty() +
                        "@" + voucherObjectModel.getSRate() + "=" + voucherObjectModel.getSAmount() + "<br/>";
            }
            // The footer part of the description uses the voucher tax amount field for the "Other
            // Expenses" value.
            description += "Item Discount=" + ordersVoucherItemsAdapter.getTotalDiscount()
                    + "<br/>Tax=" + ordersVoucherItemsAdapter.getTotalTax()
                    + "<br/>Invoice Discount=" + etVoucherDiscountAmount.getText().toString().trim()
                    + "<br/>Other Expenses=" + etVoucherTaxAmount.getText().toString().trim();
            json.put("description", description);
            json.put("date", dateOfTransaction);
            json.put("invoice", invoice);
            json.put("dcno", dcno);
            json.put("etype", eType);
            // pid_key holds the settings account matched to eType, while pid is the party; the
            // second entry swaps these roles.
            json.put("pid_key", settingsJSONObject.getString(eType));
            // A sale debits the party with the net amount and a purchase credits it; the returns
            // take the opposite side of their base type.
            switch (eType) {
                case "sale":
                    json.put("debit", tvVoucherNetAmount.getText().toString().trim());
                    json.put("credit", "0");
                    json.put("description2", "Sale Bill");
                    break;
                case "purchase":
                    json.put("debit", "0");
                    json.put("credit", tvVoucherNetAmount.getText().toString().trim());
                    json.put("description2", "Purchase Bill");
                    break;
                case "salereturn":
                    json.put("debit", "0");
                    json.put("credit", tvVoucherNetAmount.getText().toString().trim());
                    json.put("description2", "Sale Return Bill");
                    break;
                case "purchasereturn":
                    json.put("debit", tvVoucherNetAmount.getText().toString().trim());
                    json.put("credit", "0");
                    json.put("description2", "Purchase Return Bill");
                    break;
            }
            json.put("uid", dataSaving.getPrefValue(context, "uid"));
            json.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            json.put("isFinal", "0");
            json.put("fn_id", settingsJSONObject.getString("fn_id"));
            ledgerArray.put(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Each entry has its own try block, so a JSONException skips only that entry and the rest
        // of the array is still built.
        try {//party entry
            json = new JSONObject();
            json.put("pledid", pledid);
            json.put("pid", settingsJSONObject.getString(eType));
            json.put("description", tvParties.getText().toString().trim());
            json.put("description2", tvParties.getText().toString().trim());
            json.put("date", dateOfTransaction);
            switch (eType) {
                case "sale":
                    json.put("debit", "0");
                    json.put("credit", String.valueOf(ordersVoucherItemsAdapter.getTotalGamount()));
                    break;
                case "purchase":
                    json.put("debit", String.valueOf(ordersVoucherItemsAdapter.getTotalGamount()));
                    json.put("credit", "0");
                    break;
                case "salereturn":
                    json.put("debit", String.valueOf(ordersVoucherItemsAdapter.getTotalGamount()));
                    json.put("credit", "0");
                    break;
                case "purchasereturn":
                    json.put("debit", "0");
                    json.put("credit", String.valueOf(ordersVoucherItemsAdapter.getTotalGamount()));
                    break;
            }
            json.put("invoice", invoice);
            json.put("dcno", dcno);
            json.put("etype", eType);
            json.put("pid_key", selectedPartyID);
            json.put("uid", dataSaving.getPrefValue(context, "uid"));
            json.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            json.put("isFinal", "0");
            json.put("fn_id", settingsJSONObject.getString("fn_id"));
            ledgerArray.put(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // One discount entry per row against the item discount account from settings; a sale
        // records the row's discount amount as a debit ("Discount Allowed") and a purchase as a
        // credit ("Discount Received").
        try {//item discount entry
            for (int x = 0; x < voucherObjectModelArrayList.size(); x++) {
                json = new JSONObject();
                voucherObjectModel = voucherObjectModelArrayList.get(x);
                json.put("pledid", pledid);
                json.put("pid", settingsJSONObject.getString("itemdiscount"));
                switch (eType) {
                    case "sale":
                        json.put("debit", voucherObjectModel.getSDamount());
                        json.put("credit", "0");
                        description = voucherObjectModel.getItemName() + ", " + "Discount Allowed";
                        break;
                    case "purchase":
                        json.put("debit", "0");
                        json.put("credit", voucherObjectModel.getSDamount());
                        description = voucherObjectModel.getItemName() + ", " + "Discount Received";
                        break;
                    case "salereturn":
                        json.put("debit", "0");
                        json.put("credit", voucherObjectModel.getSDamount());
                        description = voucherObjectModel.getItemName() + ", " + "Discount Received";
                        break;
                    case "purchasereturn":
                        json.put("debit", voucherObjectModel.getSDamount());
                        json.put("credit", "0");
                        description = voucherObjectModel.getItemName() + ", " + "Discount Allowed";
                        break;
                }
                json.put("description", description);
                json.put("description2", description);
                json.put("date", dateOfTransaction);
                json.put("invoice", invoice);
                json.put("dcno", dcno);
                json.put("etype", eType);
                json.put("pid_key", selectedPartyID);
                json.put("uid", dataSaving.getPrefValue(context, "uid"));
                json.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                json.put("isFinal", "0");
                json.put("fn_id", settingsJSONObject.getString("fn_id"));
                ledgerArray.put(json);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // One tax entry per row against the gst account from settings; a sale credits the row tax
        // ("Tax Charged") and a purchase debits it ("Tax Paid").
        try {//item tax entry
            for (int x = 0; x < voucherObjectModelArrayList.size(); x++) {
                json = new JSONObject();
                voucherObjectModel = voucherObjectModelArrayList.get(x);
                json.put("pledid", pledid);
                json.put("pid", settingsJSONObject.getString("gst"));
                switch (eType) {
                    case "sale":
                        json.put("debit", "0");
                        json.put("credit", voucherObjectModel.getTaxamount());
                        description = voucherObjectModel.getItemName() + ", " + "Tax Charged";
                        break;
                    case "purchase":
                        json.put("debit", voucherObjectModel.getTaxamount());
                        json.put("credit", "0");
                        description = voucherObjectModel.getItemName() + ", " + "Tax Paid";
                        break;
                    case "salereturn":
                        json.put("debit", voucherObjectModel.getTaxamount());
                        json.put("credit", "0");
                        description = voucherObjectModel.getItemName() + ", " + "Tax Paid";
                        break;
                    case "purchasereturn":
                        json.put("debit", "0");
                        json.put("credit", voucherObjectModel.getTaxamount());
                        description = voucherObjectModel.getItemName() + ", " + "Tax Charged";
                        break;
                }
                json.put("description", description);
                json.put("description2", description);
                json.put("date", dateOfTransaction);
                json.put("invoice", invoice);
                json.put("dcno", dcno);
                json.put("etype", eType);
                json.put("pid_key", selectedPartyID);
                json.put("uid", dataSaving.getPrefValue(context, "uid"));
                json.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                json.put("isFinal", "0");
                json.put("fn_id", settingsJSONObject.getString("fn_id"));
                ledgerArray.put(json);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // A single invoice-discount entry against the discount account from settings, using the
        // footer discount amount text.
        try {//invoice Discount entry
            json = new JSONObject();
            json.put("pledid", pledid);
            json.put("pid", settingsJSONObject.getString("discount"));
            switch (eType) {
                case "sale":
                    json.put("debit", etVoucherDiscountAmount.getText().toString().trim());
                    json.put("credit", "0");
                    description = "Invoice Discount Allowed";
                    break;
                case "purchase":
                    json.put("debit", "0");
                    json.put("credit", etVoucherDiscountAmount.getText().toString().trim());
                    description = "Invoice Discount Received";
                    break;
                case "salereturn":
                    json.put("debit", "0");
                    json.put("credit", etVoucherDiscountAmount.getText().toString().trim());
                    description = "Invoice Discount Received";
                    break;
                case "purchasereturn":
                    json.put("debit", etVoucherDiscountAmount.getText().toString().trim());
                    json.put("credit", "0");
                    description = "Invoice Discount Allowed";
                    break;
            }
            json.put("description", description);
            json.put("description2", description);
            json.put("date", dateOfTransaction);
            json.put("invoice", invoice);
            json.put("dcno", dcno);
            json.put("etype", eType);
            json.put("pid_key", selectedPartyID);
            json.put("uid", dataSaving.getPrefValue(context, "uid"));
            json.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            json.put("isFinal", "0");
            json.put("fn_id", settingsJSONObject.getString("fn_id"));
            ledgerArray.put(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The expenses entry against the expenses account from settings; the amount comes from the
        // voucher tax amount field.
        try {//invoice expense entry
            json = new JSONObject();
            json.put("pledid", pledid);
            json.put("pid", settingsJSONObject.getString("expenses"));
            switch (eType) {
                case "sale":
                    json.put("debit", "0");
                    json.put("credit", etVoucherTaxAmount.getText().toString().trim());
                    description = "Other Expenses";
                    break;
                case "purchase":
                    json.put("debit", etVoucherTaxAmount.getText().toString().trim());
                    json.put("credit", "0");
                    description = "Other Expenses";
                    break;
                case "salereturn":
                    json.put("debit", etVoucherTaxAmount.getText().toString().trim());
                    json.put("credit", "0");
                    description = "Other Expenses";
                    break;
                case "purchasereturn":
                    json.put("debit", "0");
                    json.put("credit", etVoucherTaxAmount.getText().toString().trim());
                    description = "Other Expenses";
                    break;
            }
            json.put("description", description);
            json.put("description2", description);
            json.put("date", dateOfTransaction);
            json.put("invoice", invoice);
            json.put("dcno", dcno);
            json.put("etype", eType);
            json.put("pid_key", selectedPartyID);
            json.put("uid", dataSaving.getPrefValue(context, "uid"));
            json.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            json.put("isFinal", "0");
            json.put("fn_id", settingsJSONObject.getString("fn_id"));
            ledgerArray.put(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The paid account takes the amount typed in etPaid; a sale debits it as cash received and
        // a purchase credits it as cash paid.
        try {//invoice paid entry
            json = new JSONObject();
            json.put("pledid", pledid);
            json.put("pid", selectedPaidAccountID);
            switch (eType) {
                case "sale":
                    json.put("debit", etPaid.getText().toString().trim());
                    json.put("credit", "0");
                    description = tvParties.getText().toString().trim() + ", " + "Cash Received";
                    break;
                case "purchase":
                    json.put("debit", "0");
                    json.put("credit", etPaid.getText().toString().trim());
                    description = tvParties.getText().toString().trim() + ", " + "Cash Paid";
                    break;
                case "salereturn":
                    json.put("debit", "0");
                    json.put("credit", etPaid.getText().toString().trim());
                    description = tvParties.getText().toString().trim() + ", " + "Cash Paid";
                    break;
                case "purchasereturn":
                    json.put("debit", etPaid.getText().toString().trim());
                    json.put("credit", "0");
                    description = tvParties.getText().toString().trim() + ", " + "Cash Received";
                    break;
            }
            json.put("description", description);
            json.put("description2", description);
            json.put("date", dateOfTransaction);
            json.put("invoice", invoice);
            json.put("dcno", dcno);
            json.put("etype", eType);
            json.put("pid_key", selectedPartyID);
            json.put("uid", dataSaving.getPrefValue(context, "uid"));
            json.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            json.put("isFinal", "0");
            json.put("fn_id", settingsJSONObject.getString("fn_id"));
            ledgerArray.put(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The counter entry for the payment, posted to the party with pid_key set to the paid
        // account, takes the opposite side from the paid-account entry.
        try {//cash bank entry
            json = new JSONObject();
            json.put("pledid", pledid);
            json.put("pid", selectedPartyID);
            switch (eType) {
                case "sale":
                    json.put("debit", "0");
                    json.put("credit", etPaid.getText().toString().trim());
                    description = "Cash Received";
                    break;
                case "purchase":
                    json.put("debit", etPaid.getText().toString().trim());
                    json.put("credit", "0");
                    description = "Cash Paid";
                    break;
                case "salereturn":
                    json.put("debit", etPaid.getText().toString().trim());
                    json.put("credit", "0");
                    description = "Cash Paid";
                    break;
                case "purchasereturn":
                    json.put("debit", "0");
                    json.put("credit", etPaid.getText().toString().trim());
                    description = "Cash Received";
                    break;
            }
            json.put("description", description);
            json.put("description2", description);
            json.put("date", dateOfTransaction);
            json.put("invoice", invoice);
            json.put("dcno", dcno);
            json.put("etype", eType);
            json.put("pid_key", selectedPaidAccountID);
            json.put("uid", dataSaving.getPrefValue(context, "uid"));
            json.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            json.put("isFinal", "0");
            json.put("fn_id", settingsJSONObject.getString("fn_id"));
            ledgerArray.put(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return ledgerArray.toString();
    }

    /**
     * Handles every request started by this fragment, keyed by the code passed to
     * LoopJRequestHandler. Each case catches its own exceptions, so a malformed response only
     * prints a stack trace and leaves the previous state in place.
     */
    @Override
    public void handleServerResponse(int requestCode, JSONArray responseArray) {
        switch (requestCode) {
            // The first object's vrnoa becomes maxVRNOA and is shown with the number watcher
            // detached; the settings request that follows continues the start-up chain.
            case 3:
                try {
                    maxVRNOA = responseArray.getJSONObject(0).getInt("vrnoa");
                    etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                    etVRNOA.setText(String.valueOf(maxVRNOA));
                    etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                    fetchAppSettings();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // An empty response keeps the earlier party list and skips the salesman request;
            // otherwise the list is replaced and partiesNames is rebuilt in the same order.
            case 4:
                try {
                    if (responseArray.length() > 0) {
                        partyModelArrayList.clear();
                        partiesNames = new String[responseArray.length()];
                        for (int x = 0; x < responseArray.length(); x++) {
                            partyModel = new PartyModel();
                            JSONObject jsonObject = responseArray.getJSONObject(x);
                            partyModel.setPid(jsonObject.getString("pid"));
                            partyModel.setName(jsonObject.getString("name"));
                            partyModel.setLevel3(jsonObject.getString("level3"));
                            partiesNames[x] = partyModel.getName();
                            partyModelArrayList.add(partyModel);
                        }
                        //fetch sales man
                        fetchAllSalesMan();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The names array is reallocated before the emptiness check, so an empty response
            // leaves a zero-length array and the item dialog will not open, while the earlier item
            // models stay in the list.
            case 5:
                itemsNamesForSpinner = new String[responseArray.length()];
                try {
                    if (responseArray.length() > 0) {
                        itemModelArrayList.clear();
                        for (int x = 0; x < responseArray.length(); x++) {
                            itemModel = new ItemModel();
                            JSONObject jsonObject = responseArray.getJSONObject(x);
                            itemModel.setItemId(jsonObject.getString("item_id"));
                            itemModel.setItemDes(jsonObject.getString("item_des"));
                            itemModel.setSrate(jsonObject.getString("srate"));
                            itemModel.setSrate1(jsonObject.getString("srate1"));
                            itemModel.setSrate2(jsonObject.getString("srate2"));
                            itemModel.setItemPurDiscount(jsonObject.getString("item_pur_discount"));
                            itemModel.setItemDiscount(jsonObject.getString("item_discount"));
                            itemModel.setCostPrice(jsonObject.getString("cost_price"));
                            itemModel.setDefault_rate(jsonObject.getString("default_rate"));
                            itemModel.setCredit_rate(jsonObject.getString("credit_rate"));
                            itemModel.setSpecial_rate(jsonObject.getString("special_rate"));
                            itemModelArrayList.add(itemModel);
                            itemsNamesForSpinner[x] = itemModel.getItemDes();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Warehouses are appended to the existing list while the names array is rebuilt from
            // this response only.
            case 6:
                warehousesNames = new String[responseArray.length()];
                try {
                    if (responseArray.length() > 0) {
                        for (int x = 0; x < responseArray.length(); x++) {
                            wareHouseModel = new WareHouseModel();
                            JSONObject jsonObject = responseArray.getJSONObject(x);
                            wareHouseModel.setDid(jsonObject.getString("did"));
                            wareHouseModel.setName(jsonObject.getString("name"));
                            wareHouseModel.setStrength(jsonObject.getString("strength"));
                            wareHouseModel.setDescription(jsonObject.getString("description"));
                            wareHouseModelArrayList.add(wareHouseModel);
                            warehousesNames[x] = wareHouseModel.getName();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Rebuilds the rows of a loaded voucher. Totals are added to the current fragment
            // totals, which the GO click zeroes through resetVoucher before sending the request.
            // Header fields are then taken from the last row parsed.
            case 7:
                try {
                    if (responseArray.length() > 0) {
                        voucherObjectModelArrayList.clear();
                        for (int x = 0; x < responseArray.length(); x++) {
                            voucherObjectModel = new VoucherObjectModel();
                            JSONObject jsonObject = responseArray.getJSONObject(x);
                            voucherObjectModel.setVrnoa(jsonObject.getString("vrnoa"));
                            voucherObjectModel.setVrdate(jsonObject.getString("vrdate"));
                            voucherObjectModel.setPartyId(jsonObject.getString("party_id"));
                            voucherObjectModel.setGodownId(jsonObject.getString("godown_id"));
                            voucherObjectModel.setItemId(jsonObject.getString("item_id"));
                            voucherObjectModel.setItemName(jsonObject.getString("item_name"));
                            voucherObjectModel.setSQty(jsonObject.getString("s_qty"));
                            voucherObjectModel.setSRate(jsonObject.getString("s_rate"));
                            voucherObjectModel.setEx_rate(jsonObject.getString("ex_rate"));
                            voucherObjectModel.setF_rate(jsonObject.getString("f_rate"));
                            voucherObjectModel.setSAmount(jsonObject.getString("s_amount"));
                            voucherObjectModel.setSDiscount(jsonObject.getString("s_discount"));
                            voucherObjectModel.setDiscp(jsonObject.getString("discp"));
                            voucherObjectModel.setDiscount(jsonObject.getString("discount"));
                            voucherObjectModel.setExppercent(jsonObject.getString("exppercent"));
                            voucherObjectModel.setExpense(jsonObject.getString("expense"));
                            voucherObjectModel.setTaxpercent(jsonObject.getString("taxup"));
                            voucherObjectModel.setSDamount(jsonObject.getString("s_damount"));
                            voucherObjectModel.setTaxamount(jsonObject.getString("taxamount"));
                            voucherObjectModel.setNettaxamount(jsonObject.getString("nettaxamount"));
                            voucherObjectModel.setSNet(jsonObject.getString("s_net"));
                            voucherObjectModel.setNamount(jsonObject.getString("namount"));
                            voucherObjectModel.setPaid(jsonObject.getString("paid"));
                            voucherObjectModel.setPaidaccount(jsonObject.getString("paidaccount"));
                            voucherObjectModel.setRemarks(jsonObject.getString("remarks"));
                            // Each row's numeric strings are parsed with Double.parseDouble, so a
                            // non-numeric value stops the loop and leaves the rows parsed so far
                            // without updating the adapter.
                            voucherObjectModelArrayList.add(voucherObjectModel);
                            //parameter calculations for adapter
                            totalDiscount += Double.parseDouble(voucherObjectModel.getSDamount());
                            totalQty += Double.parseDouble(voucherObjectModel.getSQty());
                            totalNAmount += Double.parseDouble(voucherObjectModel.getSNet());
                            totalGamount += Double.parseDouble(voucherObjectModel.getSAmount());
                            totalTax += Double.parseDouble(voucherObjectModel.getTaxamount());
                            totalAmtInclTax += Double.parseDouble(voucherObjectModel.getNettaxamount());
                        }
                        // The adapter footer receives the freshly summed totals before
                        // notifyDataSetChanged redraws the list.
                        ordersVoucherItemsAdapter.setTotalItemsCount(voucherObjectModelArrayList.size());
                        ordersVoucherItemsAdapter.setTotalDiscount(totalDiscount);
                        ordersVoucherItemsAdapter.setTotalNAmount(totalNAmount);
                        ordersVoucherItemsAdapter.setTotalQty(totalQty);
                        ordersVoucherItemsAdapter.setTotalGamount(totalGamount);
                        ordersVoucherItemsAdapter.setTotalTax(totalTax);
                        ordersVoucherItemsAdapter.setTotalAmtInclTax(totalAmtInclTax);
                        ordersVoucherItemsAdapter.notifyDataSetChanged();
                        //update fields
                        try {
                            // vrdate is split on the first space and read as yyyy-MM-dd by fixed
                            // positions: characters 0 to 3 for the year, 5 to 6 for the month and
                            // 8 to 9 for the day, so the picker opens on the loaded date.
                            String vrdate = voucherObjectModel.getVrdate();
                            String date = vrdate.split(" ")[0];
                            tvDate.setText(date);
                            yearCount = Integer.parseInt(date.substring(0, 4));
                            monthCount = Integer.parseInt(date.substring(5, 7));
                            dayCount = Integer.parseInt(date.substring(8, 10));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // Setting editVRNOA is what makes the next Save an update of this
                            // voucher, as long as etVRNOA still shows the same number.
                            editVRNOA = Integer.parseInt(voucherObjectModel.getVrnoa());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {//pid
                            // getPartyModelInListByID throws when no account in the loaded list
                            // has this ID; the catch then leaves the party label unchanged while
                            // selectedPartyID keeps the loaded ID.
                            selectedPartyID = voucherObjectModel.getPartyId();
                            selectedPartyModel = getPartyModelInListByID(selectedPartyID);
                            tvParties.setText(selectedPartyModel.getName());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        //vouchertotalfields
                        etVoucherTaxAmount.removeTextChangedListener(etVoucherTaxAmountTextWatcher);
                        // Footer watchers stay detached while discount, expense and remarks are
                        // filled in, so the stored amounts are not recalculated from the percents;
                        // the tax fields are not written here.
                        etVoucherInstallationAmount.removeTextChangedListener(etVoucherInstallationAmountTextWatcher);
                        etVoucherDiscountAmount.removeTextChangedListener(etVoucherDiscountAmountTextWatcher);
                        etVoucherDiscountPer.removeTextChangedListener(etVoucherDiscountPerTextWatcher);
                        etVoucherTaxPer.removeTextChangedListener(etVoucherTaxPerTextWatcher);
                        etVoucherInstallationPer.removeTextChangedListener(etVoucherInstallationPerTextWatcher);
                        try {
                            etVoucherDiscountPer.setText(voucherObjectModel.getDiscp());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            etVoucherDiscountAmount.setText(voucherObjectModel.getDiscount());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            etVoucherInstallationPer.setText(voucherObjectModel.getExppercent());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            etVoucherInstallationAmount.setText(voucherObjectModel.getExpense());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            etRemarks.setText(voucherObjectModel.getRemarks());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        etVoucherTaxAmount.addTextChangedListener(etVoucherTaxAmountTextWatcher);
                        etVoucherInstallationAmount.addTextChangedListener(etVoucherInstallationAmountTextWatcher);
                        etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
                        etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
                        etVoucherTaxPer.addTextChangedListener(etVoucherTaxPerTextWatcher);
                        etVoucherInstallationPer.addTextChangedListener(etVoucherInstallationPerTextWatcher);
                        try {
                            etPaid.setText(voucherObjectModel.getPaid());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The paid account is kept for the ledger builder, and the server's net
                        // amount is written last so it is what the footer shows.
                        selectedPaidAccountID = voucherObjectModel.getPaidaccount();
                        try {
                            tvVoucherNetAmount.setText(voucherObjectModel.getNamount());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // A vrnoa in the response means success; a missing key throws inside getString and
            // skips both the toast and the reset. The returned number becomes maxVRNOA, and the
            // screen is cleared for the next voucher.
            case 23:
                try {
                    JSONObject jsonObject = responseArray.getJSONObject(0);
                    if (jsonObject.getString("vrnoa") != null) {
                        showToast("Voucher created successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                    maxVRNOA = jsonObject.getInt("vrnoa");
                    resetItemsFields();
                    resetVoucher();
                    etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                    etVRNOA.setText(String.valueOf(maxVRNOA));
                    etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Stores the settings and tax rate, and builds the account filter for sale and return
            // types before the account request that continues the chain.
            case 39:
                try {
                    settingsJSONObject = responseArray.getJSONObject(0);
                    taxRate = settingsJSONObject.getString("taxrate");
                    // Sale types split the sale accounts on "," and purchase types split the
                    // purchase accounts on " , "; order types match no case, so the filter is not
                    // set.
                    switch (eType) {
                        case "sale":
                            accountsForPartiesFilter = new ArrayList<>(
                                    Arrays.asList(settingsJSONObject.getString("saleaccount")
                                            .split(",")));
                            break;
                        case "purchase":
                            accountsForPartiesFilter = new ArrayList<>(
                                    Arrays.asList(settingsJSONObject.getString("purchaseaccount")
                                            .split(" , ")));
                            break;
                        case "salereturn":
                            accountsForPartiesFilter = new ArrayList<>(
                                    Arrays.asList(settingsJSONObject.getString("saleaccount")
                                            .split(",")));
                            break;
                        case "purchasereturn":
                            accountsForPartiesFilter = new ArrayList<>(
                                    Arrays.asList(settingsJSONObject.getString("purchaseaccount")
                                            .split(" , ")));
                            break;
                    }
                    fetchParties();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The list is cleared even if the response is empty, which leaves a zero-length names
            // array and stops the salesman dialog from opening.
            case 48:
                try {
                    salesManModelArrayList.clear();
                    salesmanNames = new String[responseArray.length()];
                    for (int x = 0; x < responseArray.length(); x++) {
                        salesManModel = new SalesManModel();
                        JSONObject jsonObject = responseArray.getJSONObject(x);
                        salesManModel.setOfficerId(jsonObject.getString("officer_id"));
                        salesManModel.setName(jsonObject.getString("name"));
                        salesManModelArrayList.add(salesManModel);
                        salesmanNames[x] = salesManModel.getName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Forwards a Uri to the host activity, and only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener; any other host makes attachment throw
     * a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the host reference so onButtonPressed does nothing after detachment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Dispatches clicks on the add, cancel-edit, date, GO, item, party and salesman views.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Checks run in this order: party, item, quantity, rate. A non-numeric quantity or
            // rate makes parseDouble throw, and the catch shows the generic error toast.
            case R.id.ivAddItem:
                try {
                    MainActivity.hideKeyboard(getActivity(), false, null);
                    if (tvParties.getText().toString().trim().isEmpty()) {
                        showToast("Plz choose a party!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (tvItems.getText().toString().isEmpty()) {
                        showToast("Plz choose an item!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    String qty = etQty.getText().toString();
                    if (qty.isEmpty()) {
                        showToast("Plz enter quantity!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    // A quantity or rate of exactly 0 is rejected; negative values pass these
                    // checks.
                    if (Double.parseDouble(qty) == 0) {
                        showToast("Plz enter valid quantity!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    String rate = etRate.getText().toString();
                    if (rate.isEmpty()) {
                        showToast("Plz enter rate!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (Double.parseDouble(rate) == 0) {
                        showToast("Plz enter valid rate!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    String discPer = etDiscountPercent.getText().toString();
                    String discAmt = etDiscount.getText().toString();
                    String netAmount = tvNetAmount.getText().toString();
                    String extra_rate = etExtraRate.getText().toString();
                    String final_rate = tvFinalRate.getText().toString();
                    // If either discount field is empty, both are sent as "0", so a percent
                    // without an amount is discarded.
                    if (discPer.isEmpty() || discAmt.isEmpty()) {
                        discPer = "0";
                        discAmt = "0";
                    }
                    if (extra_rate.isEmpty()) {
                        extra_rate = "0";
                    }
                    // The net amount and final rate are passed exactly as the watchers left them,
                    // without defaults.
                    addItemToList(selectedItemID,
                            tvItems.getText().toString(),
                            qty,
                            rate,
                            discPer,
                            discAmt,
                            netAmount,
                            extra_rate,
                            final_rate);
                } catch (Exception e) {
                    showToast(context.getString(R.string.something_wrong),
                            Toast.LENGTH_LONG,
                            Gravity.CENTER);
                }
                break;
            // Abandons an item edit; the row in the list keeps its old values because
            // addItemToList is not called.
            case R.id.ivCancelEdit:
                MainActivity.hideKeyboard(getActivity(), false, null);
                resetItemsFields();
                break;
            case R.id.tvDate:
                showDatePicker();
                break;
            // The voucher and item fields are cleared before the range check. With maxVRNOA 20,
            // the values "0", "20" and "25" just put 20 back in the field, while "7" loads voucher
            // 7 through code 7.
            case R.id.tvGO:
                MainActivity.hideKeyboard(getActivity(), false, null);
                String vrnoa = etVRNOA.getText().toString();
                if (!vrnoa.isEmpty()) {
                    resetVoucher();
                    resetItemsFields();
                    if (Integer.parseInt(vrnoa) >= maxVRNOA || Integer.parseInt(vrnoa) <= 0) {
                        etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                        etVRNOA.setText(String.valueOf(maxVRNOA));
                        etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                        return;
                    } else {
                        getVoucherDetails(vrnoa);
                    }
                }
                break;
            // Items are loaded per party, so the list is only offered once a party has been
            // chosen.
            case R.id.tvItems:
                if (tvParties.getText().toString().trim().isEmpty()) {
                    showToast("Plz choose a party!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }
                if (itemsNamesForSpinner != null && itemsNamesForSpinner.length > 0) {
                    showSelectionDialog(tvItems, R.string.search_items, itemsNamesForSpinner);
                }
                break;
            // While selectedItemModel is set the party cannot be changed; only resetVoucher clears
            // it, so after the first item pick the party stays fixed until reset, save or GO.
            case R.id.tvParties:
                if (selectedItemModel == null) {
                    if (partiesNames != null && partiesNames.length > 0) {
                        showSelectionDialog(tvParties, R.string.search_parties, partiesNames);
                    }
                }
                break;
            // Offers the salesman list once code 48 has filled the names array.
            case R.id.tvSalesMan:
                if (salesmanNames != null && salesmanNames.length > 0) {
                    showSelectionDialog(tvSalesMan, R.string.search_salesman, salesmanNames);
                }
                break;
        }
    }

    /**
     * Adds a new row or overwrites the row being edited, then brings the adapter's discount,
     * quantity and net totals up to date. In edit mode the old row values are subtracted first and
     * the new ones added, so with a quantity total of 10 and a row changed from 4 to 6 the total
     * becomes 10 - 4 + 6 = 12. Gross, tax and tax-inclusive totals are left as they were.
     */
    private void addItemToList(String itemId, String itemName, String qty, String rate, String discAmtPer,
                               String discAmt, String netAmount, String extra_rate, String final_rate) {

        {
            if (isItemEditMode) {
                // In edit mode the adapter's clicked model is changed in place, so the list
                // already holds it and it must not be added again.
                voucherObjectModel = ordersVoucherItemsAdapter.clickedItemModel;
                totalDiscount = ordersVoucherItemsAdapter.getTotalDiscount() - Double.parseDouble(voucherObjectModel.getSDamount());
                totalQty = ordersVoucherItemsAdapter.getTotalQty() - Double.parseDouble(voucherObjectModel.getSQty());
                totalNAmount = ordersVoucherItemsAdapter.getTotalNAmount() - Double.parseDouble(voucherObjectModel.getSNet());
                ordersVoucherItemsAdapter.setTotalDiscount(totalDiscount);
                ordersVoucherItemsAdapter.setTotalNAmount(totalNAmount);
                ordersVoucherItemsAdapter.setTotalQty(totalQty);
            } else {
                voucherObjectModel = new VoucherObjectModel();
            }
            voucherObjectModel.setItemId(itemId);
            voucherObjectModel.setItemName(itemName);
            voucherObjectModel.setSQty(qty);
            voucherObjectModel.setSRate(rate);
            voucherObjectModel.setEx_rate(extra_rate);
            voucherObjectModel.setF_rate(final_rate);
            voucherObjectModel.setSDiscount(discAmtPer);
            voucherObjectModel.setSDamount(discAmt);
            voucherObjectModel.setSNet(netAmount);
            // New rows are appended only outside edit mode; the edited row already sits in the
            // shared list.
            if (!isItemEditMode) {
                voucherObjectModelArrayList.add(voucherObjectModel);
            }
            // Totals are rebuilt from the adapter values, which already had the old row removed in
            // edit mode, and written back before the footer is recalculated.
            totalDiscount = ordersVoucherItemsAdapter.getTotalDiscount() + Double.parseDouble(voucherObjectModel.getSDamount());
            totalQty = ordersVoucherItemsAdapter.getTotalQty() + Double.parseDouble(voucherObjectModel.getSQty());
            totalNAmount = ordersVoucherItemsAdapter.getTotalNAmount() + Double.parseDouble(voucherObjectModel.getSNet());
            ordersVoucherItemsAdapter.setTotalItemsCount(voucherObjectModelArrayList.size());
            ordersVoucherItemsAdapter.setTotalDiscount(totalDiscount);
            ordersVoucherItemsAdapter.setTotalNAmount(totalNAmount);
            ordersVoucherItemsAdapter.setTotalQty(totalQty);
            // This must come after the totals are set, because the discount-percent watcher reads
            // the adapter's new total net amount.
            etVoucherDiscountPer.setText(etVoucherDiscountPer.getText().toString().trim());//this updates discAmt in footers automatically
            ordersVoucherItemsAdapter.notifyDataSetChanged();
            // Clearing also leaves edit mode, so the next add creates a new row.
            resetItemsFields();//this will clear the old selection
        }
    }

    /**
     * Shows the edit/delete choice for the row in adapter.clickedItemModel and clickedPosition, so
     * both must point to the tapped row before this runs.
     */
    @Override
    public void showOptionsDialog() {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.list_options_dialog);
        ListView lvOptions = dialog.findViewById(R.id.lvOptions);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // Edit copies the row into the entry fields with their watchers detached, so
                    // the stored rate, discount and net amount appear unchanged instead of being
                    // recomputed, and sets the edit icon for addItemToList.
                    case 0:
                        isItemEditMode = true;
                        ivCancelEdit.setVisibility(View.VISIBLE);
                        ivAddItem.setImageResource(R.drawable.ic_done_edit);
                        //remove text watchers while filling the fields
                        etQty.removeTextChangedListener(tvQtyTextWatcher);
                        etRate.removeTextChangedListener(etRateTextWatcher);
                        tvFinalRate.removeTextChangedListener(tvFinalRateTextWatcher);
                        etExtraRate.removeTextChangedListener(etExtraRateTextWatcher);
                        tvNetAmount.removeTextChangedListener(tvNetAmountTextWatcher);
                        etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                        etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                        tvItems.setText(ordersVoucherItemsAdapter.clickedItemModel.getItemName());
                        etQty.setText(ordersVoucherItemsAdapter.clickedItemModel.getSQty());
                        etRate.setText(ordersVoucherItemsAdapter.clickedItemModel.getSRate());
                        etExtraRate.setText(ordersVoucherItemsAdapter.clickedItemModel.getEx_rate());
                        tvFinalRate.setText(ordersVoucherItemsAdapter.clickedItemModel.getF_rate());
                        etDiscountPercent.setText(ordersVoucherItemsAdapter.clickedItemModel.getSDiscount());
                        etDiscount.setText(ordersVoucherItemsAdapter.clickedItemModel.getSDamount());
                        tvNetAmount.setText(ordersVoucherItemsAdapter.clickedItemModel.getSNet());
                        selectedItemID = ordersVoucherItemsAdapter.clickedItemModel.getItemId();
                        //add again
                        etQty.addTextChangedListener(tvQtyTextWatcher);
                        etRate.addTextChangedListener(etRateTextWatcher);
                        tvFinalRate.addTextChangedListener(tvFinalRateTextWatcher);
                        etExtraRate.addTextChangedListener(etExtraRateTextWatcher);
                        tvNetAmount.addTextChangedListener(tvNetAmountTextWatcher);
                        etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                        etDiscount.addTextChangedListener(etDiscountTextWatcher);
                        break;
                    case 1:
                        // Delete removes the row by its position and subtracts its discount, net
                        // and quantity from the fragment totals, which addItemToList keeps equal
                        // to the adapter totals.
                        voucherObjectModelArrayList.remove(ordersVoucherItemsAdapter.clickedPosition);
                        ordersVoucherItemsAdapter.setTotalItemsCount(voucherObjectModelArrayList.size());
                        ordersVoucherItemsAdapter.setTotalDiscount
                                (totalDiscount -= Double.parseDouble(ordersVoucherItemsAdapter.
                                        clickedItemModel.getSDamount()));
                        ordersVoucherItemsAdapter.setTotalNAmount
                                (totalNAmount -= Double.parseDouble(ordersVoucherItemsAdapter.
                                        clickedItemModel.getSNet()));
                        ordersVoucherItemsAdapter.setTotalQty
                                (totalQty -= Double.parseDouble(ordersVoucherItemsAdapter.
                                        clickedItemModel.getSQty()));
                        // Both footer percent fields are written back unchanged so their watchers
                        // recompute the discount, tax and net amount from the reduced total.
                        etVoucherDiscountPer.setText(etVoucherDiscountPer.getText().
                                toString().trim());//this updates discAmt in footers automatic
                        etVoucherTaxPer.setText(etVoucherTaxPer.getText().
                                toString().trim());//this updates extra Amt in footers automatic
                        ordersVoucherItemsAdapter.notifyDataSetChanged();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a search dialog over one name array and updates the matching selection when a name is
     * tapped. The filtered model list starts as a Gson copy of the full list and is rebuilt on
     * each keystroke with a case-insensitive substring match. The clicked position indexes that
     * model list, so SelectionDialogListAdapter's filter must keep the same entries in the same
     * order.
     */
    private void showSelectionDialog(final TextView textView, int searchHintId,
                                     final String[] searchDataArray) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selection_dialog);
        final EditText etSearch = dialog.findViewById(R.id.etSearch);
        final ListView lvSearch = dialog.findViewById(R.id.lvSearch);
        etSearch.setHint(searchHintId);
        final SelectionDialogListAdapter selectionDialogListAdapter =
                new SelectionDialogListAdapter(context,
                        new ArrayList<>(
                                Arrays.asList(searchDataArray)));
        lvSearch.setAdapter(selectionDialogListAdapter);//to load full adapter
        // An empty filter at start shows every name before anything is typed.
        selectionDialogListAdapter.getFilter().filter("");
        String jsonString = null;
        Type typeToken;
        // The Gson round trip creates new model objects with the same content, so the item or
        // party picked later is a copy, not the instance in the full list.
        switch (textView.getId()) {
            case R.id.tvItems:
                jsonString = gson.toJson(itemModelArrayList);
                typeToken = new TypeToken<ArrayList<ItemModel>>() {
                }.getType();
                filteredItemModelArrayList = gson.fromJson(jsonString, typeToken);
                break;
            case R.id.tvParties:
                jsonString = gson.toJson(partyModelArrayList);
                typeToken = new TypeToken<ArrayList<PartyModel>>() {
                }.getType();
                filteredPartyModelArrayList = gson.fromJson(jsonString, typeToken);
                break;
            case R.id.tvWarehouses:
                jsonString = gson.toJson(wareHouseModelArrayList);
                typeToken = new TypeToken<ArrayList<WareHouseModel>>() {
                }.getType();
                filteredWareHouseModelArrayList = gson.fromJson(jsonString, typeToken);
                break;
            case R.id.tvSalesMan:
                jsonString = gson.toJson(salesManModelArrayList);
                typeToken = new TypeToken<ArrayList<SalesManModel>>() {
                }.getType();
                filteredSalesManModelArrayList = gson.fromJson(jsonString, typeToken);
                break;
        }
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The model list for the tapped field is rebuilt with the same text that is passed
                // to the list adapter's filter below, which keeps positions aligned.
                switch (textView.getId()) {
                    case R.id.tvItems:
                        filteredItemModelArrayList = new ArrayList<ItemModel>();
                        for (int x = 0; x < itemModelArrayList.size(); x++) {
                            itemModel = itemModelArrayList.get(x);
                            if (itemModel.getItemDes().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredItemModelArrayList.add(itemModel);
                            }
                        }
                        break;
                    case R.id.tvParties:
                        filteredPartyModelArrayList = new ArrayList<PartyModel>();
                        for (int x = 0; x < partyModelArrayList.size(); x++) {
                            partyModel = partyModelArrayList.get(x);
                            if (partyModel.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredPartyModelArrayList.add(partyModel);
                            }
                        }
                        break;
                    case R.id.tvWarehouses:
                        filteredWareHouseModelArrayList = new ArrayList<WareHouseModel>();
                        for (int x = 0; x < wareHouseModelArrayList.size(); x++) {
                            wareHouseModel = wareHouseModelArrayList.get(x);
                            if (wareHouseModel.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredWareHouseModelArrayList.add(wareHouseModel);
                            }
                        }
                        break;
                    case R.id.tvSalesMan:
                        filteredSalesManModelArrayList = new ArrayList<SalesManModel>();
                        for (int x = 0; x < salesManModelArrayList.size(); x++) {
                            salesManModel = salesManModelArrayList.get(x);
                            if (salesManModel.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredSalesManModelArrayList.add(salesManModel);
                            }
                        }
                        break;
                }
                selectionDialogListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The tapped position is resolved against the filtered list for whichever field
                // opened the dialog.
                switch (textView.getId()) {
                    case R.id.tvItems:
                        //disable rgs
                        for (int x = 0; x < rgRates.getChildCount(); x++) {
                            rgRates.getChildAt(x).setEnabled(false);
                        }
                        // Once an item is picked the rate buttons are disabled, and the checked
                        // button selects the default, credit or special rate; with no button
                        // checked the rate field is left as it was.
                        selectedItemModel = filteredItemModelArrayList.get(position);
                        textView.setText(selectedItemModel.getItemDes());
                        // Writing etRate fires its watcher, which re-writes the discount percent,
                        // which recomputes the final rate and then the net amount.
                        selectedItemID = selectedItemModel.getItemId();
                        //call rate selection here
                        switch (rgRates.getCheckedRadioButtonId()) {
                            case R.id.rbDefaultRate:
                                etRate.setText(selectedItemModel.getDefault_rate());
                                break;
                            case R.id.rbCreditRate:
                                etRate.setText(selectedItemModel.getCredit_rate());
                                break;
                            case R.id.rbSpecialRate:
                                etRate.setText(selectedItemModel.getSpecial_rate());
                                break;
                        }
                        break;
                    // Choosing an account stores its ID and reloads the items for it through
                    // fetchItems.
                    case R.id.tvParties:
                        textView.setText(filteredPartyModelArrayList.get(position).getName());
                        selectedPartyModel = filteredPartyModelArrayList.get(position);
                        selectedPartyID = selectedPartyModel.getPid();
                        fetchItems();
                        break;
                    case R.id.tvWarehouses:
                        textView.setText(filteredWareHouseModelArrayList.get(position).getName());
                        selectedWarehouseID = filteredWareHouseModelArrayList.get(position).getDid();
                        break;
                    // The chosen salesman's officer ID is what Save sends as officer_id.
                    case R.id.tvSalesMan:
                        textView.setText(filteredSalesManModelArrayList.get(position).getName());
                        selectedSalesManID = filteredSalesManModelArrayList.get(position).
                                getOfficerId();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Static so the framework can recreate it without a fragment instance; it reaches the screen
     * only through the static updateDateView.
     */
    public static class DatePickerFragment extends DialogFragment {

        /**
         * The picker reports a 0-based month, so 1 is added before storing; picking the third
         * month stores 3.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int month, int dayOfMonth) {
                        updateDateView(year,
                                month + 1,
                                dayOfMonth);
                    }
                };

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int y = getArguments().getInt("year");
            // The stored month is 1-based while DatePickerDialog expects 0-based, so a stored 3
            // opens the picker on index 2.
            int m = getArguments().getInt("month") - 1;
            int d = getArguments().getInt("day");
            final Calendar c = Calendar.getInstance();
            return new DatePickerDialog(getActivity(), dateSetListener, y, m, d);
        }
    }

    /**
     * Passes the current date components so the picker opens on the date already shown.
     */
    public void showDatePicker() {
        DialogFragment dialogFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("day", dayCount);
        bundle.putInt("month", monthCount);
        bundle.putInt("year", yearCount);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "datePickerFragment");
    }

    /**
     * Stores the components and writes year, month and day joined by MainActivity.dateSeparator;
     * month 3 and day 7 print as "03" and "07". tvDate must already be bound by init.
     */
    public static void updateDateView(int year, int month, int day) {
        dayCount = day;
        monthCount = month;
        yearCount = year;
        tvDate.setText(yearCount + MainActivity.dateSeparator
                + numberFormat.format(monthCount) +
                MainActivity.dateSeparator + numberFormat.format(dayCount));
    }

    /**
     * Case-insensitive match on pid, returning "" when no account matches.
     */
    private String getPartyNameByID(String pid) {
        String partyName = "";
        for (int x = 0; x < partyModelArrayList.size(); x++) {
            PartyModel partyModel = partyModelArrayList.get(x);
            if (pid.equalsIgnoreCase(partyModel.getPid())) {
                partyName = partyModel.getName();
                break;
            }
        }
        return partyName;
    }

    /**
     * Returns the first account with a case-insensitive match on pid; with no match the index
     * stays -1 and the final get throws IndexOutOfBoundsException. It also overwrites the shared
     * partyModel field while scanning.
     */
    private PartyModel getPartyModelInListByID(String pid) {
        int index = -1;
        for (int x = 0; x < partyModelArrayList.size(); x++) {
            partyModel = partyModelArrayList.get(x);
            if (pid.equalsIgnoreCase(partyModel.getPid())) {
                index = x;
                break;
            }
        }
        return partyModelArrayList.get(index);
    }

    /**
     * Case-insensitive match on did, returning "" when nothing matches.
     */
    private String getWarehouseNameByID(String did) {
        String warehouseName = "";
        for (int x = 0; x < wareHouseModelArrayList.size(); x++) {
            WareHouseModel wareHouseModel = wareHouseModelArrayList.get(x);
            if (did.equalsIgnoreCase(wareHouseModel.getDid())) {
                warehouseName = wareHouseModel.getName();
                break;
            }
        }
        return warehouseName;
    }

    /**
     * Returns getName of the first item whose ID matches case-insensitively, or "" if none does.
     */
    private String getItemNameByID(String itemId) {
        String itemName = "";
        for (int i = 0; i < itemModelArrayList.size(); i++) {
            ItemModel itemModel = itemModelArrayList.get(i);
            if (itemId.equalsIgnoreCase(itemModel.getItemId())) {
                itemName = itemModel.getName();
                break;
            }
        }
        return itemName;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * A single watcher class for every calculated field; each instance remembers the view it
     * watches, and afterTextChanged switches on that view's ID. Before writing a paired field, a
     * case detaches that field's watcher and re-attaches it afterwards, so percent and amount
     * never trigger each other in a loop.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                // The expense percent is capped at 100 and turned into an amount on the adapter's
                // total net. With a total of 1000, 5 percent, discount 50 and tax 20, the amount
                // is 50.00 and the net is 1000 - 50 + 50 + 20 = 1020.00.
                case R.id.etVoucherInstallationPer:
                    etVoucherInstallationAmount.removeTextChangedListener(
                            etVoucherInstallationAmountTextWatcher);
                    String etVoucherInstallationPerText = etVoucherInstallationPer.getText().toString();
                    double etVoucherInstallationPerNum = Double.parseDouble(
                            etVoucherInstallationPerText.isEmpty()
                                    ? "0"
                                    : etVoucherInstallationPerText);
                    String etVoucherDiscountAmountText = etVoucherDiscountAmount.getText().toString();
                    double etVoucherDiscountAmountNum = Double.parseDouble(
                            etVoucherDiscountAmountText.isEmpty()
                                    ? "0"
                                    : etVoucherDiscountAmountText);
                    String etVoucherTaxAmountText = etVoucherTaxAmount.getText().toString();
                    double etVoucherTaxAmountNum = Double.parseDouble(
                            etVoucherTaxAmountText.isEmpty()
                                    ? "0"
                                    : etVoucherTaxAmountText);
                    double totalNAmountNum = ordersVoucherItemsAdapter.getTotalNAmount();
                    // When the percent is capped, the field's own watcher is detached so writing
                    // "100" does not rerun this case.
                    if (etVoucherInstallationPerNum > 100) {
                        etVoucherInstallationPer.removeTextChangedListener(
                                etVoucherInstallationPerTextWatcher);
                        etVoucherInstallationPer.setText("100");
                        etVoucherInstallationPer.addTextChangedListener(
                                etVoucherInstallationPerTextWatcher);
                        etVoucherInstallationPerNum = 100;
                    }
                    double etVoucherInstallationAmountNum =
                            etVoucherInstallationPerNum * totalNAmountNum / 100;
                    double netAmountNum = totalNAmountNum - etVoucherDiscountAmountNum +
                            etVoucherInstallationAmountNum + etVoucherTaxAmountNum;
                    etVoucherInstallationAmount.setText(String.format("%.2f",
                            etVoucherInstallationAmountNum));
                    tvVoucherNetAmount.setText(String.format("%.2f",
                            netAmountNum));
                    // With a zero total both outputs are forced to "0", replacing the formatted
                    // values written just above.
                    if (totalNAmountNum == 0) {
                        etVoucherInstallationAmount.setText("0");
                        tvVoucherNetAmount.setText("0");
                    }
                    etVoucherInstallationAmount.addTextChangedListener(
                            etVoucherInstallationAmountTextWatcher);
                    break;

                // Works back from an expense amount to its percent; 30 on a total of 600 gives
                // 5.00. A zero total writes "0" instead and avoids dividing by zero.
                case R.id.etVoucherInstallationAmount:
                    etVoucherInstallationPer.removeTextChangedListener(
                            etVoucherInstallationPerTextWatcher);
                    double totalNAmountForInstAmt = ordersVoucherItemsAdapter.getTotalNAmount();
                    if (totalNAmountForInstAmt == 0) {
                        etVoucherInstallationPer.setText("0");
                        tvVoucherNetAmount.setText("0");
                    } else {
                        String discAmtStr = etVoucherDiscountAmount.getText().toString();
                        double discAmt = Double.parseDouble(discAmtStr.isEmpty() ? "0" : discAmtStr);
                        String instAmtStr = etVoucherInstallationAmount.getText().toString();
                        double instAmt = Double.parseDouble(instAmtStr.isEmpty() ? "0" : instAmtStr);
                        String taxAmtStr = etVoucherTaxAmount.getText().toString();
                        double taxAmt = Double.parseDouble(taxAmtStr.isEmpty() ? "0" : taxAmtStr);
                        etVoucherInstallationPer.setText(String.format("%.2f",
                                instAmt * 100 / totalNAmountForInstAmt));
                        tvVoucherNetAmount.setText(String.format("%.2f",
                                totalNAmountForInstAmt - discAmt + instAmt + taxAmt));
                    }
                    etVoucherInstallationPer.addTextChangedListener(
                            etVoucherInstallationPerTextWatcher);
                    break;

                // Same pattern for tax: the percent is capped at 100, the amount is percent ×
                // total / 100, and the net is total - discount + expense + tax. For example 10
                // percent of 800 with no discount or expense gives tax 80.00 and net 880.00.
                case R.id.etVoucherTaxPer:
                    etVoucherTaxAmount.removeTextChangedListener(
                            etVoucherTaxAmountTextWatcher);
                    String etVoucherTaxPerText = etVoucherTaxPer.getText().toString();
                    double etVoucherTaxPerNum = Double.parseDouble(etVoucherTaxPerText.isEmpty()
                            ? "0"
                            : etVoucherTaxPerText);
                    double discAmtForTaxPer = Double.parseDouble(etVoucherDiscountAmount.
                            getText().toString().isEmpty()
                            ? "0"
                            : etVoucherDiscountAmount.getText().toString());
                    double expAmtForTaxPer = Double.parseDouble(etVoucherInstallationAmount.getText().
                            toString().isEmpty() ? "0" : etVoucherInstallationAmount.getText().toString());
                    double totalNAmountForTaxPer = ordersVoucherItemsAdapter.getTotalNAmount();
                    if (etVoucherTaxPerNum > 100) {
                        etVoucherTaxPer.removeTextChangedListener(etVoucherTaxPerTextWatcher);
                        etVoucherTaxPer.setText("100");
                        etVoucherTaxPer.addTextChangedListener(etVoucherTaxPerTextWatcher);
                        etVoucherTaxPerNum = 100;
                    }
                    double taxAmountNum = etVoucherTaxPerNum * totalNAmountForTaxPer / 100;
                    double tNAmount = totalNAmountForTaxPer - discAmtForTaxPer + expAmtForTaxPer + taxAmountNum;
                    etVoucherTaxAmount.setText(String.format("%.2f",
                            taxAmountNum));
                    tvVoucherNetAmount.setText(String.format("%.2f",
                            tNAmount));
                    if (totalNAmountForTaxPer == 0) {
                        etVoucherTaxAmount.setText("0");
                        tvVoucherNetAmount.setText("0");
                    }
                    etVoucherTaxAmount.addTextChangedListener(etVoucherTaxAmountTextWatcher);
                    break;

                // Works back from a tax amount to its percent on the total net, or writes zeros
                // when the total is 0.
                case R.id.etVoucherTaxAmount:
                    etVoucherTaxPer.removeTextChangedListener(
                            etVoucherTaxPerTextWatcher);
                    double totalNAmountForTaxAmt = ordersVoucherItemsAdapter.getTotalNAmount();
                    if (totalNAmountForTaxAmt == 0) {
                        etVoucherTaxPer.setText("0");
                        tvVoucherNetAmount.setText("0");
                    } else {
                        String discAmtStr = etVoucherDiscountAmount.getText().toString();
                        double discAmt = Double.parseDouble(discAmtStr.isEmpty() ? "0" : discAmtStr);
                        String expAmtStr = etVoucherInstallationAmount.getText().toString();
                        double expAmt = Double.parseDouble(expAmtStr.isEmpty() ? "0" : expAmtStr);
                        String taxAmtStr = etVoucherTaxAmount.getText().toString();
                        double taxAmt = Double.parseDouble(taxAmtStr.isEmpty() ? "0" : taxAmtStr);
                        etVoucherTaxPer.setText(String.format("%.2f",
                                taxAmt * 100 / totalNAmountForTaxAmt));
                        tvVoucherNetAmount.setText(String.format("%.2f",
                                totalNAmountForTaxAmt - discAmt + expAmt + taxAmt));
                    }
                    etVoucherTaxPer.addTextChangedListener(etVoucherTaxPerTextWatcher);
                    break;

                // Works back from a discount amount to its percent; 50 on 500 gives 10.00. An
                // amount above the total is clamped, so 600 on 500 becomes 500.00 at 100 percent,
                // and the net shows only expense plus tax.
                case R.id.etVoucherDiscountAmount:
                    etVoucherDiscountPer.removeTextChangedListener(etVoucherDiscountPerTextWatcher);
                    double totalNAmountForDiscAmt = ordersVoucherItemsAdapter.getTotalNAmount();
                    if (totalNAmountForDiscAmt == 0) {
                        etVoucherDiscountPer.setText("0");
                        tvVoucherNetAmount.setText("0");
                    } else {
                        String discAmtStr = etVoucherDiscountAmount.getText().toString();
                        double discAmt = Double.parseDouble(discAmtStr.isEmpty() ? "0" : discAmtStr);
                        String expAmtStr = etVoucherInstallationAmount.getText().toString();
                        double expAmt = Double.parseDouble(expAmtStr.isEmpty() ? "0" : expAmtStr);
                        String taxAmtStr = etVoucherTaxAmount.getText().toString();
                        double taxAmt = Double.parseDouble(taxAmtStr.isEmpty() ? "0" : taxAmtStr);
                        etVoucherDiscountPer.setText(String.format("%.2f",
                                discAmt * 100 / totalNAmountForDiscAmt));
                        tvVoucherNetAmount.setText(String.format("%.2f",
                                totalNAmountForDiscAmt - discAmt + expAmt + taxAmt));
                        if (discAmt > totalNAmountForDiscAmt) {
                            etVoucherDiscountPer.setText("100");
                            // The amount field's own watcher is detached while it is clamped, so
                            // writing the total does not rerun this case.
                            etVoucherDiscountAmount.removeTextChangedListener(etVoucherDiscountAmountTextWatcher);
                            etVoucherDiscountAmount.setText(String.format("%.2f", totalNAmountForDiscAmt));
                            etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
                            tvVoucherNetAmount.setText(String.format("%.2f",
                                    expAmt + taxAmt));
                        }
                    }
                    etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
                    break;

                // The discount percent, capped at 100, becomes an amount on the total net. With a
                // total of 400, 25 percent, expense 10 and tax 0, the discount is 100.00 and the
                // net is 310.00. Other code re-sets this field after the totals change to force
                // this recalculation.
                case R.id.etVoucherDiscountPer:
                    etVoucherDiscountAmount.removeTextChangedListener(
                            etVoucherDiscountAmountTextWatcher);
                    String discPerStr = etVoucherDiscountPer.getText().toString();
                    double discPer = Double.parseDouble(discPerStr.isEmpty() ? "0" : discPerStr);
                    double expensesExcl = Double.parseDouble(etVoucherInstallationAmount.getText().
                            toString().isEmpty() ? "0" : etVoucherInstallationAmount.getText().toString());
                    double extraAmt = Double.parseDouble(etVoucherTaxAmount.getText().
                            toString().isEmpty() ? "0" : etVoucherTaxAmount.getText().toString());
                    double total = ordersVoucherItemsAdapter.getTotalNAmount();
                    if (discPer > 100) {
                        etVoucherDiscountPer.removeTextChangedListener(
                                etVoucherDiscountPerTextWatcher);
                        etVoucherDiscountPer.setText("100");
                        etVoucherDiscountPer.addTextChangedListener(
                                etVoucherDiscountPerTextWatcher);
                        discPer = 100;
                    }
                    double voucherDiscAmt = discPer * total / 100;
                    double netAmount = total - voucherDiscAmt + expensesExcl + extraAmt;
                    etVoucherDiscountAmount.setText(String.format("%.2f",
                            voucherDiscAmt));
                    tvVoucherNetAmount.setText(String.format("%.2f",
                            netAmount));
                    if (total == 0) {
                        etVoucherDiscountAmount.setText("0");
                        tvVoucherNetAmount.setText("0");
                    }
                    etVoucherDiscountAmount.addTextChangedListener(
                            etVoucherDiscountAmountTextWatcher);
                    break;

                // A quantity change only re-sets the final rate text so that its case recomputes
                // the net amount.
                case R.id.etQty:
                    tvFinalRate.setText(tvFinalRate.getText().toString().trim());//this will update netamountText
                    break;//qty change will change netamount

                // Net amount is quantity × final rate, with an empty field read as 0; 3 at 12.50
                // gives 37.50.
                case R.id.tvFinalRate:
                    String qty = etQty.getText().toString();
                    double quantity = Double.parseDouble(qty.isEmpty() ? "0" : qty);
                    String finalRate = tvFinalRate.getText().toString().trim();
                    double finalRateNum = Double.parseDouble(finalRate.isEmpty() ? "0" : finalRate);
                    tvNetAmount.setText(String.format("%.2f",
                            quantity * finalRateNum));
                    break;

                // A rate change re-sets the discount percent so that its case recomputes the
                // discount amount and the final rate.
                case R.id.etRate:
                    etDiscountPercent.setText(etDiscountPercent.getText().toString().trim());
                    break;//rate change will change final rate

                // The final rate is rate + extra - discount amount; 100 + 5 - 10 gives 95.00.
                case R.id.etExtraRate:
                    String rateText = etRate.getText().toString();
                    double rate = Double.parseDouble(rateText.isEmpty() ? "0" : rateText);
                    String discText = etDiscount.getText().toString().trim();
                    double disc = Double.parseDouble(discText.isEmpty() ? "0" : discText);
                    String extraText = etExtraRate.getText().toString().trim();
                    double extra = Double.parseDouble(extraText.isEmpty() ? "0" : extraText);
                    tvFinalRate.setText(String.format("%.2f",
                            rate + extra - disc));
                    break;

                // Applies the item discount percent to a gross amount; 10 percent of 250 gives
                // discount 25.00 and net 225.00. A zero gross sets the percent, discount and net
                // to "0", and a missing percent or gross copies the gross text into the net.
                case R.id.tvGrossAmount:
                    String discPercentText = etDiscountPercent.getText().toString();
                    String gamountText = tvGrossAmount.getText().toString();
                    if (!discPercentText.isEmpty() && !gamountText.isEmpty()) {
                        double discountPer = Double.parseDouble(discPercentText);
                        double gamount = Double.parseDouble(gamountText);
                        if (gamount == 0) {
                            etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                            etDiscountPercent.setText("0");
                            etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                            etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                            etDiscount.setText("0");
                            etDiscount.addTextChangedListener(etDiscountTextWatcher);
                            tvNetAmount.setText("0");
                        } else {
                            double discountAmount = discountPer * gamount / 100;
                            etDiscount.setText(String.format("%.2f", discountAmount));
                            tvNetAmount.setText(String.format("%.2f", gamount - discountAmount));
                        }
                    } else {
                        tvNetAmount.setText(gamountText);
                    }
                    break;

                // The percent is capped at 100 and applied to the base rate, then the extra rate
                // is added. With rate 200, 10 percent and extra 5, the discount is 20.00 and the
                // final rate 185.00; writing the final rate then refreshes the net amount.
                case R.id.etDiscountPercent:
                    etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                    String discText_ = etDiscountPercent.getText().toString();//this is changed text
                    String rateText_ = etRate.getText().toString();//this can be altogether a new rate dependent on itemChange
                    String extraRate_ = etExtraRate.getText().toString().trim();//this can be altogether a new rate dependent on itemChange
                    // Without both a percent and a rate the discount shows "0.0", and the final
                    // rate is rate + extra when both are present, or otherwise the raw rate text.
                    if (discText_.isEmpty() || rateText_.isEmpty()) {
                        etDiscount.setText("0.0");
                        if (!extraRate_.isEmpty() && !rateText_.isEmpty()) {
                            double extraNum = Double.parseDouble(extraRate_);
                            double rateNum = Double.parseDouble(rateText_);
                            tvFinalRate.setText(String.format("%.2f", extraNum + rateNum));
                        } else
                            tvFinalRate.setText(rateText_);
                    } else {
                        double disPer = Double.parseDouble(discText_);
                        double rateNum = Double.parseDouble(rateText_);
                        if (disPer > 100) {
                            etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                            etDiscountPercent.setText("100");
                            etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                            disPer = 100;
                        }
                        double disAmt = disPer * rateNum / 100;
                        double finalRateValue = rateNum - disAmt;
                        if (!extraRate_.isEmpty()) {
                            finalRateValue += Double.parseDouble(extraRate_);
                        }
                        etDiscount.setText(String.format("%.2f", disAmt));
                        tvFinalRate.setText(String.format("%.2f", finalRateValue));
                    }
                    etDiscount.addTextChangedListener(etDiscountTextWatcher);
                    break;

                // Works back from a discount amount to its percent of the rate. With rate 200,
                // discount 20 and extra 5, the percent is 10.00 and the final rate 185.00. A
                // discount above the rate is clamped to the rate at 100 percent, leaving only the
                // extra rate as the final rate.
                case R.id.etDiscount:
                    etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                    String discAmt = etDiscount.getText().toString();//this is changed Amt
                    String rateStr = etRate.getText().toString();//this can be altogether a new rate dependent on itemChange
                    double rateNum = Double.parseDouble(rateStr.isEmpty() ? "0" : rateStr);
                    String extraStr = etExtraRate.getText().toString().trim();//this can be altogether a new rate dependent on itemChange
                    double extraNum = Double.parseDouble(extraStr.isEmpty() ? "0" : extraStr);
                    if (!discAmt.isEmpty()) {
                        double discAmtNum = Double.parseDouble(discAmt);
                        // A zero rate cannot give a percent, so it shows "0" and the final rate
                        // becomes the extra rate alone.
                        if (rateNum == 0) {
                            etDiscountPercent.setText("0");
                            tvFinalRate.setText(String.format("%.2f", extraNum + rateNum));
                        } else {
                            etDiscountPercent.setText(String.format("%.2f", (discAmtNum * 100) / rateNum));
                            tvFinalRate.setText(String.format("%.2f", rateNum - discAmtNum + extraNum));
                            if (discAmtNum > rateNum) {
                                etDiscountPercent.setText("100");
                                etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                                etDiscount.setText(String.format("%.2f", rateNum));
                                etDiscount.addTextChangedListener(etDiscountTextWatcher);
                                tvFinalRate.setText(String.format("%.2f", extraNum));//w/o discount rate
                            }
                        }
                    } else {
                        etDiscountPercent.setText("0.0");
                        tvFinalRate.setText(String.format("%.2f", extraNum + rateNum));
                    }
                    etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                    break;

                // Works back from a tax amount to its percent of the item net amount, and shows
                // net + tax; a zero net gives "0" in both fields.
                case R.id.etTax:
                    etTaxRatePercent.removeTextChangedListener(etTaxRatePercentTextWatcher);
                    String taxAmountText = etTax.getText().toString();
                    String netAmountText = tvNetAmount.getText().toString();
                    if (!taxAmountText.isEmpty() && !netAmountText.isEmpty()) {
                        double netAmt = Double.parseDouble(netAmountText);
                        double taxAmt = Double.parseDouble(taxAmountText);
                        if (netAmt == 0) {
                            etTaxRatePercent.setText("0");
                            tvAmountInTax.setText("0");
                        } else {
                            etTaxRatePercent.setText(String.format("%.2f", 100 * taxAmt / netAmt));
                            tvAmountInTax.setText(String.format("%.2f", netAmt + taxAmt));
                        }
                    } else {
                        etTaxRatePercent.setText("0.0");
                        tvAmountInTax.setText(netAmountText);
                    }
                    etTaxRatePercent.addTextChangedListener(etTaxRatePercentTextWatcher);
                    break;

                // Applies the tax percent to the item net amount; 5 percent of 400 gives tax 20.00
                // and 420.00 including tax. An empty percent or net gives tax "0.0" and copies the
                // net text.
                case R.id.etTaxRatePercent:
                    etTax.removeTextChangedListener(etTaxTextWatcher);
                    String taxRateText = etTaxRatePercent.getText().toString();
                    String taxBasedOnNetAmt = tvNetAmount.getText().toString();
                    if (!taxRateText.isEmpty() && !taxBasedOnNetAmt.isEmpty()) {
                        double taxPer = Double.parseDouble(taxRateText);
                        double netAmt = Double.parseDouble(taxBasedOnNetAmt);
                        double taxAmt = netAmt * taxPer / 100;
                        etTax.setText(String.format("%.2f", taxAmt));
                        tvAmountInTax.setText(String.format("%.2f", netAmt + taxAmt));
                    } else {
                        etTax.setText("0.0");
                        tvAmountInTax.setText(taxBasedOnNetAmt);
                    }
                    etTax.addTextChangedListener(etTaxTextWatcher);
                    break;
            }
        }
    }
}
