/*
 * Builds and saves one inward or outward stock voucher on a single screen; eType, read from the
 * arguments, picks the endpoints, the labels and the gin or ogp type sent on save. On startup each
 * server reply starts the next post, routed to handleServerResponse by its request code: next
 * number (3), settings (39), parties (4), salesmen (48), warehouses (6). Picking a party loads its
 * items. GenericTextWatcher keeps the quantity, rate, discount and net fields in step, and
 * addItemToList writes lines into voucherObjectModelArrayList while the items adapter holds the
 * running totals. Save posts the header and lines as JSON; GO and the order lookup reload lines
 * from the server.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import adapters.InwardOutwardVoucherItemsAdapter;
import adapters.InwardOutwardWarehouseSelectionAdapter;
import adapters.SalePurchaseOrdersLookupItemsForGatePassesAdapter;
import adapters.SelectionDialogListAdapter;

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
 * One onClick switch on the view id serves all eight controls registered in setListeners. Replies
 * to the posts below arrive in the two handleServerResponse overrides, and the integer each post
 * hands to LoopJRequestHandler is the case they switch on: 3, 4, 5, 6, 7, 23, 39, 48, 49 and 50
 * for array replies, 51 for the object reply.
 */
public class InwardOutwardVouchersFragment extends ParentFragment implements View.OnClickListener {
    /**
     * Argument keys that newInstance writes and onCreate reads back; the value under param1
     * becomes eType, which init dereferences, so it must not be null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Key for the extra Bundle passed through newInstance and restored into extras in onCreate.
     */
    private static final String EXTRAS = "extras";
    /**
     * Static so the static updateDateView, called from the nested DatePickerFragment, can reach
     * them. Each init overwrites them, so they hold the latest instance's date view. The month is
     * stored 1-based (1 to 12) even though Calendar and DatePickerDialog count months from 0.
     */
    static TextView tvDate;
    static int dayCount;
    static int monthCount;
    static int yearCount;
    /**
     * Pads month and day to two digits for the date text, e.g. 3 becomes "03" and 12 stays "12".
     */
    static NumberFormat numberFormat = new DecimalFormat("00");
    /**
     * Kept as fields so the same watcher object can be removed before a programmatic setText and
     * added back afterwards. Without that, each code-driven setText would run the recalculation in
     * GenericTextWatcher.afterTextChanged and could overwrite values that were just loaded.
     */
    GenericTextWatcher tvQtyTextWatcher, etRateTextWatcher, tvFinalRateTextWatcher, etExtraRateTextWatcher, tvGrossAmountTextWatcher, tvNetAmountTextWatcher, etDiscountPercentTextWatcher, etDiscountTextWatcher, etTaxRatePercentTextWatcher, etTaxTextWatcher, etVoucherDiscountPerTextWatcher, etVoucherDiscountAmountTextWatcher, etVoucherTaxPerTextWatcher, etVoucherInstallationPerTextWatcher, etVoucherTaxAmountTextWatcher, etVoucherInstallationAmountTextWatcher;
    /**
     * First row of the settings reply (request 39); it stays null until that reply arrives.
     */
    JSONObject settingsJSONObject = null;
    GenericTextWatcher etVRNOATextWatcher;
    ImageView ivAddItem, ivCancelEdit;
    public InwardOutwardVoucherItemsAdapter inwardOutwardVoucherItemsAdapter;
    public LinearLayoutManager linearLayoutManager;
    Gson gson;
    RadioGroup rgRates;
    /**
     * taxRate is filled from the settings reply. selectedPaidAccountID is cleared by resetVoucher.
     * Both start empty so string comparisons on them never meet null.
     */
    String taxRate = "", selectedPaidAccountID = "", bankslevel3 = "", pledid = "", invoice = "", dcno = "";
    /**
     * The filtered lists are rebuilt by the search box in showSelectionDialog, and a tapped row
     * index is looked up in them rather than in the master lists.
     */
    ArrayList<ItemModel> filteredItemModelArrayList, itemModelArrayList;
    ArrayList<WareHouseModel> wareHouseModelArrayList;
    /**
     * Account list chosen from the settings reply by eType; it stays null for an eType that
     * matches none of the four cases in request 39.
     */
    ArrayList<String> accountsForPartiesFilter = null;
    ArrayList<SalesManModel> salesManModelArrayList;
    ArrayList<PartyModel> filteredPartyModelArrayList, partyModelArrayList;
    /**
     * voucherObjectModelArrayList holds the voucher lines and is the list given to the items
     * adapter in init, so every change here is followed by notifyDataSetChanged.
     * outwardInwardSOPOLookupArrayList holds the pending order rows shown in the lookup dialog.
     */
    ArrayList<VoucherObjectModel> voucherObjectModelArrayList, outwardInwardSOPOLookupArrayList;
    ArrayList<SalesManModel> filteredSalesManModelArrayList;
    ArrayList<WareHouseModel> filteredWareHouseModelArrayList;
    ProgressDialog progressDialogForServerRequest;
    /**
     * Name arrays built index by index with their model lists, so name i belongs to model i. The
     * click handlers open a selection dialog only when the matching array is non-null and
     * non-empty.
     */
    String[] itemsNamesForSpinner, salesmanNames, partiesNames, warehousesNames;
    /**
     * itemModel, partyModel, salesManModel, wareHouseModel and voucherObjectModel are scratch
     * fields reused by the parsing loops, the search filters and the lookups, so after any of
     * those calls they hold whichever object was touched last. The selected* fields hold the
     * user's picks.
     */
    ItemModel itemModel, selectedItemModel;
    PartyModel partyModel, selectedPartyModel;
    SalesManModel salesManModel;
    WareHouseModel wareHouseModel;
    VoucherObjectModel voucherObjectModel;
    /**
     * Compared with "inward", "outward" and "navigation", used as the URL prefix in
     * getVoucherDetails and switched on in the settings reply. When saving, any value other than
     * "inward" is sent as ogp.
     */
    public String eType;
    /**
     * True from choosing Edit in showOptionsDialog until resetItemsFields runs. While it is set,
     * addItemToList overwrites the adapter's clickedItemModel instead of appending a new line.
     */
    public boolean isItemEditMode;
    /**
     * An empty string means nothing is chosen; save refuses while the party or salesman ID is
     * empty.
     */
    String selectedItemID = "", selectedSalesManID = "", selectedPartyID = "", selectedWarehouseID = "";
    RecyclerView rlItems;
    TextView tvWarehouses, tvGrossAmount, tvNetAmount, tvBarcode, tvFinalRate, tvAmountInTax, tvParties, tvItems, tvGO, tvSONo, tvSOTitle, tvSalesMan, tvVoucherNetAmount;
    EditText etCustomerName, etGravity, etDriverName, etDriverMobile, etPaid, etQty, etRate, etDiscount, etDiscountPercent, etExtraRate, etTax, etTaxRatePercent, etVoucherDiscountPer, etVoucherDiscountAmount, etVoucherTaxPer, etVoucherTaxAmount, etVRNOA, etVoucherInstallationPer, etVoucherInstallationAmount, etRemarks;
    /**
     * Working totals that are copied into the adapter. The adapter's getters, not these fields,
     * are the base that addItemToList, the delete option and the voucher-level watchers read.
     */
    double totalDiscount = 0, totalQty = 0, totalNAmount = 0, totalGamount = 0, totalTax = 0, totalAmtInclTax = 0;
    /**
     * editVRNOA is the number of a stored voucher loaded through GO (request 7), and 0 means none
     * is loaded. maxVRNOA comes from getMaxVrnoaApi or the last save reply; reset puts it back
     * into etVRNOA, and GO loads only numbers from 1 to maxVRNOA - 1.
     */
    int editVRNOA, maxVRNOA;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    InwardOutwardWarehouseSelectionAdapter inwardOutwardWarehouseSelectionAdapter;
    SalePurchaseOrdersLookupItemsForGatePassesAdapter salePurchaseOrdersLookupItemsForGatePassesAdapter;
    /**
     * Both dialogs are created anew for each reply that opens them and stay null until then.
     * fetchPendingOrdersByVRNOARequest dismisses saleOrdersLookupDialog inside a try, so a call
     * before any lookup only prints the exception and still sends its request.
     */
    public Dialog warehouseSelectionDialog = null;
    Dialog saleOrdersLookupDialog = null;

    public InwardOutwardVouchersFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings and the extras bundle into the fragment arguments, which Android keeps
     * when it re-creates the fragment; onCreate reads them back from there, not from constructor
     * fields.
     */
    public static InwardOutwardVouchersFragment newInstance(String param1, String param2, Bundle extras) {
        InwardOutwardVouchersFragment fragment = new InwardOutwardVouchersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBundle(EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is taken here, before onCreateView, because init and every request builder
        // use it.
        context = getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            eType = mParam1;
            mParam2 = getArguments().getString(ARG_PARAM2);
            extras = getArguments().getBundle(EXTRAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Turns on the options menu so onCreateOptionsMenu can show save and reset for this
        // screen.
        setHasOptionsMenu(true);
        returnView = inflater.inflate(R.layout.fragment_inward_outward_vouchers, container, false);
        init();
        return returnView;
    }

    /**
     * Order matters here. The views are bound first; the lists are created before the adapter that
     * receives voucherObjectModelArrayList; setListeners creates the watcher objects that the
     * reply to request 3 removes and re-adds; and only then does getMaxVRNOA start the chain of
     * requests.
     */
    private void init() {
        dataSaving = new DataSaving();
        gson = new Gson();
        progressDialogForServerRequest = new ProgressDialog(context);
        progressDialogForServerRequest.setCancelable(false);

        ivCancelEdit = returnView.findViewById(R.id.ivCancelEdit);
        etVRNOA = returnView.findViewById(R.id.etVRNOA);
        tvGO = returnView.findViewById(R.id.tvGO);
        etGravity = returnView.findViewById(R.id.etGravity);
        etDriverName = returnView.findViewById(R.id.etDriverName);
        etDriverMobile = returnView.findViewById(R.id.etDriverMobile);
        tvSONo = returnView.findViewById(R.id.tvSONo);
        tvSOTitle = returnView.findViewById(R.id.tvSOTitle);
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
        etCustomerName = returnView.findViewById(R.id.etCustomerName);
        etVoucherInstallationPer = returnView.findViewById(R.id.etVoucherInstallationPer);
        etVoucherInstallationAmount = returnView.findViewById(R.id.etVoucherInstallationAmount);

        // Calendar.MONTH counts from 0, so 1 is added: for March it returns 2, and 3 is stored.
        // updateDateView then writes the padded text into tvDate.
        Calendar instance = Calendar.getInstance();
        dayCount = instance.get(Calendar.DAY_OF_MONTH);
        monthCount = instance.get(Calendar.MONTH) + 1;
        yearCount = instance.get(Calendar.YEAR);
        updateDateView(yearCount, monthCount, dayCount);

        // These lists are created once and afterwards only cleared and refilled, so the adapters
        // built on them keep seeing the same list objects.
        voucherObjectModelArrayList = new ArrayList<>();
        wareHouseModelArrayList = new ArrayList<>();
        partyModelArrayList = new ArrayList<>();
        itemModelArrayList = new ArrayList<>();
        salesManModelArrayList = new ArrayList<>();
        outwardInwardSOPOLookupArrayList = new ArrayList<>();

        linearLayoutManager = new LinearLayoutManager(context);
        inwardOutwardVoucherItemsAdapter = new InwardOutwardVoucherItemsAdapter(context, voucherObjectModelArrayList, this);

        rlItems.setLayoutManager(linearLayoutManager);
        rlItems.setAdapter(inwardOutwardVoucherItemsAdapter);
        rlItems.setNestedScrollingEnabled(false);
        // The divider follows the layout manager's orientation, which is vertical by default for a
        // LinearLayoutManager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, linearLayoutManager.getOrientation());
        rlItems.addItemDecoration(dividerItemDecoration);

        // For inward the order field is labelled as a purchase order; the lookup and pending-order
        // requests likewise send pur_order for inward and sale_order otherwise.
        if (eType.equalsIgnoreCase("inward")) {
            tvSOTitle.setText(R.string.po_no);
        }

        setListeners();
        // Starts the request chain: next number, settings, then parties, salesmen and warehouses.
        getMaxVRNOA();
    }

    private void setListeners() {
        tvDate.setOnClickListener(this);
        tvParties.setOnClickListener(this);
        tvItems.setOnClickListener(this);
        ivAddItem.setOnClickListener(this);
        ivCancelEdit.setOnClickListener(this);
        tvSalesMan.setOnClickListener(this);
        tvGO.setOnClickListener(this);
        tvSONo.setOnClickListener(this);

        // etVRNOA is not given its watcher here; only the reply to request 3, the reply to request
        // 23 and GO add it after setting the number. GenericTextWatcher has no case for etVRNOA,
        // so typing a number starts no work, and loading happens only through GO.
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

        // Chained example: when etRate changes, its watcher re-sets etDiscountPercent. That
        // watcher sets etDiscount and tvFinalRate, and the tvFinalRate watcher sets tvNetAmount.
        // With rate 200, 10% and quantity 3, this gives a discount of 20.00, a final rate of
        // 180.00 and a net of 540.00.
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
     * Leaves item edit mode and clears the entry row. The item watchers are taken off first so
     * that blanking rate, discount and final rate does not set off recalculations that would write
     * "0.0" or other values back into the fields being cleared. They are put back so that typing
     * works again. Any exception is only printed.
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

            // tvNetAmount is cleared with its watcher detached, but GenericTextWatcher has no
            // tvNetAmount case, so detaching it changes nothing there.
            etQty.setText("");
            tvBarcode.setText("");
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
     * Clears the voucher header, the lines and all totals in both the fragment and the adapter,
     * but leaves etVRNOA to the caller. The rate radio buttons are re-enabled because picking an
     * item disables them.
     */
    private void resetVoucher() {
        try {
            selectedPartyID = "";
            selectedPartyModel = null;
            selectedItemModel = null;
            selectedPaidAccountID = "";
            tvParties.setText("");
            tvVoucherNetAmount.setText("");
            etCustomerName.setText("");
            etGravity.setText("");
            etDriverName.setText("");
            etDriverMobile.setText("");
            tvSONo.setText("");
            tvSalesMan.setText("");
            selectedSalesManID = "";

            for (int i = 0; i < rgRates.getChildCount(); i++) {
                rgRates.getChildAt(i).setEnabled(true);
            }

            // The voucher-level watchers are detached so that blanking the percent and amount
            // fields does not rewrite tvVoucherNetAmount from stale adapter totals while it is
            // being cleared.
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

            // The fragment totals are zeroed along with the adapter's, because loading a voucher
            // adds onto them. No voucher is loaded after this.
            editVRNOA = 0;
            totalDiscount = 0;
            totalQty = 0;
            totalNAmount = 0;
            totalAmtInclTax = 0;
            totalTax = 0;
            totalGamount = 0;
            voucherObjectModelArrayList.clear();
            inwardOutwardVoucherItemsAdapter.setTotalItemsCount(0);
            inwardOutwardVoucherItemsAdapter.setTotalGamount(0.0);
            inwardOutwardVoucherItemsAdapter.setTotalDiscount(0.0);
            inwardOutwardVoucherItemsAdapter.setTotalNAmount(0.0);
            inwardOutwardVoucherItemsAdapter.setTotalQty(0.0);
            inwardOutwardVoucherItemsAdapter.setTotalTax(0.0);
            inwardOutwardVoucherItemsAdapter.setTotalAmtInclTax(0.0);
            inwardOutwardVoucherItemsAdapter.notifyDataSetChanged();

            etPaid.setText("");
            etRemarks.setText("");

            // Focus goes back to the first header field, ready for the next voucher.
            etCustomerName.requestFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the company id from preferences and eType. The reply is request 3, which fills etVRNOA
     * and then asks for the settings. With no network it shows a toast; while
     * IS_REQUEST_IN_PROCESS is true it does nothing and shows nothing.
     */
    private void getMaxVRNOA() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            params.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            params.put("etype", eType);
            WebRequestHandlerInstance.post(
                    "purchase/getMaxVrnoaApi",
                    params,
                    new LoopJRequestHandler(
                            context,
                            3,
                            this,
                            getString(R.string.fetching_required_information),
                            false,
                            progressDialogForServerRequest
                    )
            );
        }
    }

    /**
     * Loads a stored voucher by number under request 7. The "navigation" eType uses the
     * stocknavigation path; any other eType becomes the path prefix, so "outward" posts to
     * outward/fetch.
     */
    private void getVoucherDetails(String vrnoa) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            params.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            params.put("vrnoa", vrnoa);
            if (eType.equalsIgnoreCase("navigation")) {
                WebRequestHandlerInstance.post(
                        "stocknavigation/fetch",
                        params,
                        new LoopJRequestHandler(
                                context,
                                7,
                                this,
                                getString(R.string.fetching_required_information)
                        )
                );
            } else {
                WebRequestHandlerInstance.post(
                        eType + "/fetch",
                        params,
                        new LoopJRequestHandler(
                                context,
                                7,
                                this,
                                getString(R.string.fetching_required_information)
                        )
                );
            }
        }
    }

    /**
     * Starts the chain parties → salesmen → warehouses; reply code 4. It is called after the settings
     * reply (39) and from reset.
     */
    private void fetchParties() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            // The filter values are sent exactly as written here; the reply is handled under
            // request 4.
            params.put("typee", "all");
            params.put("active", "-1");
            WebRequestHandlerInstance.post(
                    "account/fetchAll",
                    params,
                    new LoopJRequestHandler(
                            context,
                            4,
                            this,
                            getString(R.string.fetching_required_information),
                            false,
                            progressDialogForServerRequest
                    )
            );
        }
    }

    /**
     * Needs selectedPartyID because items are requested per party. It is called after a party is
     * picked and after a voucher or order loads its party, and the reply under request 5 replaces
     * itemsNamesForSpinner and itemModelArrayList.
     */
    private void fetchItems() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            params.put("type", "sale");
            params.put("party_id", selectedPartyID);
            params.put("activee", "-1");
            WebRequestHandlerInstance.post(
                    "webapi/fetchallitems",
                    params,
                    new LoopJRequestHandler(
                            context,
                            5,
                            this,
                            getString(R.string.fetching_required_information),
                            true,
                            progressDialogForServerRequest
                    )
            );
        }
    }

    /**
     * Sends no parameters. The reply under request 48 refills the salesmen and then calls
     * fetchWareHouses, so salesmen always load before warehouses in the startup chain.
     */
    public void fetchAllSalesMan() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            WebRequestHandlerInstance.post(
                    "webapi/fetchallsalesmen",
                    new RequestParams(),
                    new LoopJRequestHandler(
                            context,
                            48,
                            this,
                            getString(R.string.fetching_required_information),
                            false,
                            progressDialogForServerRequest
                    )
            );
        }
    }

    /**
     * Opened from the tvSONo click. The reply under request 49 fills
     * outwardInwardSOPOLookupArrayList and shows the lookup dialog only when at least one row
     * comes back.
     */
    private void fetchAllApprovedOrdersItemsRequest() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            if (eType.equalsIgnoreCase("inward")) {
                params.put("etype", "pur_order");
            } else {
                params.put("etype", "sale_order");
            }
            params.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            WebRequestHandlerInstance.post(
                    "webapi/fetchpendingorderlookup",
                    params,
                    new LoopJRequestHandler(
                            context,
                            49,
                            this,
                            getString(R.string.fetching_required_information)
                    )
            );
        }
    }

    /**
     * The reply arrives as an object under request 51. Its result array replaces
     * wareHouseModelArrayList with per-location rows (location name and qty) and opens the
     * warehouse selection dialog; if the array is empty, the list is left empty and a "No stock
     * found" toast is shown.
     */
    public void fetchWarehouseStockForItemRequest(String itemId) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            params.put("item_id", itemId);
            params.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            WebRequestHandlerInstance.post(
                    "webapi/last_stockLocations",
                    params,
                    new LoopJRequestHandler(
                            context,
                            51,
                            this,
                            getString(R.string.fetching_required_information)
                    )
            );
        }
    }

    /**
     * The chosen order number is shown and the lookup dialog closed before the network checks, so
     * both happen even if no request is sent. The reply under request 50 is parsed like a stored
     * voucher but does not set editVRNOA, so saving the loaded lines creates a new voucher.
     */
    public void fetchPendingOrdersByVRNOARequest(String vrnoa) {
        try {
            tvSONo.setText(String.valueOf(vrnoa));
            saleOrdersLookupDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            params.put("vrnoa", vrnoa);
            if (eType.equalsIgnoreCase("inward")) {
                params.put("etype", "pur_order");
            } else {
                params.put("etype", "sale_order");
            }
            params.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            WebRequestHandlerInstance.post(
                    "webapi/fetchpendingorder",
                    params,
                    new LoopJRequestHandler(
                            context,
                            50,
                            this,
                            getString(R.string.fetching_required_information)
                    )
            );
        }
    }

    /**
     * The last step of the startup chain. The reply under request 6 fills wareHouseModelArrayList
     * and warehousesNames from the department rows.
     */
    private void fetchWareHouses() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            WebRequestHandlerInstance.post(
                    "department/fetchAllDepartments",
                    new RequestParams(),
                    new LoopJRequestHandler(
                            context,
                            6,
                            this,
                            getString(R.string.fetching_required_information),
                            true,
                            progressDialogForServerRequest
                    )
            );
        }
    }

    /**
     * The reply under request 39 stores the settings row and taxRate, then calls fetchParties.
     */
    private void fetchAppSettings() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            WebRequestHandlerInstance.post(
                    "setting_configuration/fetch",
                    new RequestParams(),
                    new LoopJRequestHandler(
                            context,
                            39,
                            this,
                            getString(R.string.fetching_required_information),
                            false,
                            progressDialogForServerRequest
                    )
            );
        }
    }

    /**
     * Posts the two JSON strings built in onOptionsItemSelected. vrnoa is empty and
     * voucher_type_hidden is "new" unless an edit is being saved, and etype is gin for inward or
     * ogp otherwise. The reply is request 23.
     */
    private void addEditVoucher(
            String stockMain,
            String stockDetail,
            String vrnoa,
            String voucherTypeHidden,
            String vrdate
    ) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            params.put("stockmain", stockMain);
            params.put("stockdetail", stockDetail);
            params.put("vrnoa", vrnoa);
            params.put("voucher_type_hidden", voucherTypeHidden);
            if (eType.equalsIgnoreCase("inward")) {
                params.put("etype", "gin");
            } else {
                params.put("etype", "ogp");
            }
            params.put("vrdate", vrdate);
            WebRequestHandlerInstance.post(
                    "webapi/saveOgp",
                    params,
                    new LoopJRequestHandler(
                            context,
                            23,
                            this,
                            getString(R.string.wait)
                    )
            );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added by the activity or other fragments, so only save and
        // reset remain for this screen.
        menu.clear();
        inflater.inflate(R.menu.menu_save_reset, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity.hideKeyboard(getActivity(), false, null);
        int id = item.getItemId();
        // Taken before the branches. It is the text updateDateView wrote, or the date part of a
        // loaded voucher, and it is sent both in stockmain and as vrdate.
        String date = tvDate.getText().toString().trim();

        if (id == R.id.actionSave) {
            // A permission preference equal to "0" blocks the save with a toast and returns false
            // before any field is checked.
            if (eType.equalsIgnoreCase("outward")) {
                if (dataSaving.getPrefValue(context, "outwardinsert").equalsIgnoreCase("0")) {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                } else {
                    if (dataSaving.getPrefValue(context, "outwardupdate").equalsIgnoreCase("0")) {
                    }
                }
            }
            if (eType.equalsIgnoreCase("inward")) {
                if (dataSaving.getPrefValue(context, "inwardinsert").equalsIgnoreCase("0")) {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                } else {
                    if (dataSaving.getPrefValue(context, "inwardupdate").equalsIgnoreCase("0")) {
                    }
                }
            }

            try {
                // Checks run in order and the first failure wins: party, then salesman, then at
                // least one line, then a warehouse on each line. A failed check returns true,
                // since the menu tap has been handled.
                if (selectedPartyID.isEmpty()) {
                    showToast("Plz select party!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return true;
                } else if (selectedSalesManID.isEmpty()) {
                    showToast("Plz select sales person!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return true;
                } else if (voucherObjectModelArrayList.isEmpty()) {
                    showToast("Plz add at least one item!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return true;
                } else {
                    // The lines from a GO or order load get an empty department name, so a
                    // warehouse must be chosen for each of them before they can be saved again.
                    if (allWarehousesSelected()) {
                        JSONObject stockMainObj = new JSONObject();
                        // The voucher loaded through GO is saved back as an edit under editVRNOA
                        // while etVRNOA still shows its number; anything else is saved as new.
                        String vrnoa = etVRNOA.getText().toString();
                        // Example: GO on 15 sets editVRNOA to 15 while etVRNOA shows "15", so the
                        // save is an edit of 15. If the field is changed to "16", the strings
                        // differ and the lines are saved as a new voucher with an empty vrnoa.
                        boolean isEdit = editVRNOA > 0 && vrnoa.equals(String.valueOf(editVRNOA));
                        try {
                            stockMainObj.put("vrno", "");
                            stockMainObj.put("vrnoa", isEdit ? String.valueOf(editVRNOA) : "");
                            stockMainObj.put("vrdate", date);
                            stockMainObj.put("order_vrno", tvSONo.getText().toString().trim());
                            stockMainObj.put("party_id", selectedPartyID);
                            stockMainObj.put("officer_id", selectedSalesManID);

                            if (eType.equalsIgnoreCase("inward")) {
                                stockMainObj.put("etype", "gin");
                            } else {
                                stockMainObj.put("etype", "ogp");
                            }

                            stockMainObj.put("customer_name", etCustomerName.getText().toString());
                            stockMainObj.put("uid", dataSaving.getPrefValue(context, "uid"));
                            stockMainObj.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                            stockMainObj.put("drivername", etDriverName.getText().toString().trim());
                            stockMainObj.put("drivernumber", etDriverMobile.getText().toString().trim());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONArray stockDetailArray = new JSONArray();
                        // One stockdetail object per line, in list order. A JSONException on one
                        // line is printed and that line is left out of the array.
                        for (int i = 0; i < voucherObjectModelArrayList.size(); i++) {
                            try {
                                JSONObject stockDetailObj = new JSONObject();
                                voucherObjectModel = voucherObjectModelArrayList.get(i);

                                stockDetailObj.put("stid", "");
                                stockDetailObj.put("item_id", voucherObjectModel.getItemId());
                                stockDetailObj.put("godown_id", voucherObjectModel.getGodownId());
                                // Outward quantities are sent as negative values
                                if (eType.equalsIgnoreCase("inward")) {
                                    stockDetailObj.put("qty", voucherObjectModel.getSQty());
                                } else {
                                    // The sign is added as text, so a quantity of "5" is sent as
                                    // "-5".
                                    stockDetailObj.put("qty", "-" + voucherObjectModel.getSQty());
                                }
                                stockDetailObj.put("gravity", voucherObjectModel.getGravity());
                                stockDetailObj.put("discount", voucherObjectModel.getSDiscount());
                                stockDetailObj.put("damount", voucherObjectModel.getSDamount());
                                stockDetailObj.put("rate", voucherObjectModel.getSRate());
                                stockDetailObj.put("ex_rate", voucherObjectModel.getEx_rate());
                                stockDetailObj.put("f_rate", voucherObjectModel.getF_rate());
                                stockDetailObj.put("prate", "0");
                                stockDetailObj.put("amount", voucherObjectModel.getSNet());

                                stockDetailArray.put(stockDetailObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The header, the lines, the number, the mode and the date all go out in
                        // one post; nothing is cleared until the reply to request 23 arrives.
                        addEditVoucher(stockMainObj.toString(), stockDetailArray.toString(), isEdit ? String.valueOf(editVRNOA) : "", isEdit ? "edit" : "new", date);
                    } else {
                        showToast("Plz choose warehouse for all every item!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (id == R.id.actionReset) {
            // Clears the entry row and the voucher, shows maxVRNOA again and refetches the
            // parties, which runs parties, salesmen and warehouses again through their replies.
            resetItemsFields();
            resetVoucher();
            etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
            etVRNOA.setText(String.valueOf(maxVRNOA));
            fetchParties();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false at the first line whose department name is empty. An empty list returns true,
     * but save rejects an empty list before calling this.
     */
    private boolean allWarehousesSelected() {
        for (int i = 0; i < voucherObjectModelArrayList.size(); i++) {
            VoucherObjectModel voucherObjectModel = voucherObjectModelArrayList.get(i);
            if (voucherObjectModel.getDeptName().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void handleServerResponse(int requestCode, JSONArray resultsArray) {
        switch (requestCode) {
            case 3:
                try {
                    // The next number is read from the first row. The watcher is detached while
                    // the number is written, and the settings request sits inside the try, so an
                    // empty or malformed reply stops the startup chain here.
                    maxVRNOA = resultsArray.getJSONObject(0).getInt("vrnoa");
                    etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                    etVRNOA.setText(String.valueOf(maxVRNOA));
                    etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                    fetchAppSettings();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 4:
                try {
                    // An empty party reply keeps the previous list and does not fetch the
                    // salesmen, which also skips the warehouses.
                    if (resultsArray.length() > 0) {
                        partyModelArrayList.clear();
                        partiesNames = new String[resultsArray.length()];
                        for (int i = 0; i < resultsArray.length(); i++) {
                            partyModel = new PartyModel();
                            JSONObject obj = resultsArray.getJSONObject(i);
                            partyModel.setPid(obj.getString("pid"));
                            partyModel.setName(obj.getString("name"));
                            partyModel.setLevel3(obj.getString("level3"));
                            partiesNames[i] = partyModel.getName();
                            partyModelArrayList.add(partyModel);
                        }
                        fetchAllSalesMan();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 5:
                // The name array is resized before parsing, so a party with no items leaves a
                // zero-length array, and a tap on tvItems then opens no dialog.
                itemsNamesForSpinner = new String[resultsArray.length()];
                try {
                    itemModelArrayList.clear();
                    if (resultsArray.length() > 0) {
                        for (int i = 0; i < resultsArray.length(); i++) {
                            itemModel = new ItemModel();
                            JSONObject obj = resultsArray.getJSONObject(i);
                            itemModel.setItemId(obj.getString("item_id"));
                            itemModel.setItemDes(obj.getString("item_des"));
                            itemModel.setSrate(obj.getString("srate"));
                            itemModel.setSrate1(obj.getString("srate1"));
                            itemModel.setSrate2(obj.getString("srate2"));
                            itemModel.setItemPurDiscount(obj.getString("item_pur_discount"));
                            itemModel.setItemDiscount(obj.getString("item_discount"));
                            itemModel.setCostPrice(obj.getString("cost_price"));
                            itemModel.setDefault_rate(obj.getString("default_rate"));
                            itemModel.setCredit_rate(obj.getString("credit_rate"));
                            itemModel.setSpecial_rate(obj.getString("special_rate"));
                            itemModelArrayList.add(itemModel);
                            itemsNamesForSpinner[i] = itemModel.getItemDes();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 6:
                // Department rows; a later stock-location reply (request 51) replaces this same
                // list.
                warehousesNames = new String[resultsArray.length()];
                try {
                    wareHouseModelArrayList.clear();
                    if (resultsArray.length() > 0) {
                        for (int i = 0; i < resultsArray.length(); i++) {
                            wareHouseModel = new WareHouseModel();
                            JSONObject obj = resultsArray.getJSONObject(i);
                            wareHouseModel.setDid(obj.getString("did"));
                            wareHouseModel.setName(obj.getString("name"));
                            wareHouseModel.setStrength(obj.getString("strength"));
                            wareHouseModel.setDescription(obj.getString("description"));
                            wareHouseModelArrayList.add(wareHouseModel);
                            warehousesNames[i] = wareHouseModel.getName();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            // A stored voucher (7) and a pending order (50) share this parsing. Header fields such
            // as the date, party, salesman and voucher discount are read from the last row, which
            // is still in voucherObjectModel after the loop.
            case 7:
            case 50:
                try {
                    if (resultsArray.length() > 0) {
                        // The lines replace the current ones, so their totals start from zero.
                        voucherObjectModelArrayList.clear();
                        totalDiscount = 0;
                        totalQty = 0;
                        totalNAmount = 0;
                        totalGamount = 0;
                        for (int i = 0; i < resultsArray.length(); i++) {
                            voucherObjectModel = new VoucherObjectModel();
                            JSONObject jsonObject = resultsArray.getJSONObject(i);
                            voucherObjectModel.setVrnoa(jsonObject.getString("vrnoa"));
                            voucherObjectModel.setVrdate(jsonObject.getString("vrdate"));
                            voucherObjectModel.setPartyId(jsonObject.getString("party_id"));
                            voucherObjectModel.setGodownId(jsonObject.getString("godown_id"));
                            voucherObjectModel.setItemId(jsonObject.getString("item_id"));
                            voucherObjectModel.setItemName(jsonObject.getString("item_name"));
                            voucherObjectModel.setItemBarcode(jsonObject.getString("item_barcode"));
                            voucherObjectModel.setSQty(jsonObject.getString("s_qty"));
                            voucherObjectModel.setSRate(jsonObject.getString("s_rate"));
                            voucherObjectModel.setSAmount(jsonObject.getString("s_amount"));
                            voucherObjectModel.setSDiscount(jsonObject.getString("s_discount"));
                            voucherObjectModel.setDiscp(jsonObject.getString("discp"));
                            voucherObjectModel.setDiscount(jsonObject.getString("discount"));
                            voucherObjectModel.setExppercent(jsonObject.getString("exppercent"));
                            voucherObjectModel.setExpense(jsonObject.getString("expense"));
                            voucherObjectModel.setSDamount(jsonObject.getString("s_damount"));
                            voucherObjectModel.setSNet(jsonObject.getString("s_net"));
                            voucherObjectModel.setNamount(jsonObject.getString("namount"));
                            voucherObjectModel.setRemarks(jsonObject.getString("remarks"));
                            voucherObjectModel.setCustomerName(jsonObject.getString("customer_name"));
                            voucherObjectModel.setGravity(jsonObject.getString("gravity"));
                            voucherObjectModel.setDrivername(jsonObject.getString("drivername"));
                            voucherObjectModel.setMobile(jsonObject.getString("mobile"));
                            voucherObjectModel.setOfficerId(jsonObject.getString("officer_id"));
                            voucherObjectModel.setEx_rate(jsonObject.getString("ex_rate"));
                            voucherObjectModel.setF_rate(jsonObject.getString("f_rate"));
                            voucherObjectModel.setDeptName("");

                            voucherObjectModelArrayList.add(voucherObjectModel);

                            // Totals add onto the fields zeroed above.
                            totalDiscount = totalDiscount + Double.parseDouble(voucherObjectModel.getSDamount());
                            totalQty = totalQty + Double.parseDouble(voucherObjectModel.getSQty());
                            totalNAmount = totalNAmount + Double.parseDouble(voucherObjectModel.getSNet());
                            totalGamount = totalGamount + Double.parseDouble(voucherObjectModel.getSAmount());
                        }

                        // These adapter totals are the base that later line edits and the voucher
                        // discount and tax watchers read.
                        inwardOutwardVoucherItemsAdapter.setTotalItemsCount(voucherObjectModelArrayList.size());
                        inwardOutwardVoucherItemsAdapter.setTotalDiscount(totalDiscount);
                        inwardOutwardVoucherItemsAdapter.setTotalNAmount(totalNAmount);
                        inwardOutwardVoucherItemsAdapter.setTotalQty(totalQty);
                        inwardOutwardVoucherItemsAdapter.setTotalGamount(totalGamount);
                        inwardOutwardVoucherItemsAdapter.notifyDataSetChanged();

                        //Set the vrdate
                        try {
                            // The text before the first space is shown as the date. Characters
                            // 0-3, 5-6 and 8-9 become the year, the month (already 1-based, as
                            // updateDateView expects) and the day, so the picker opens on the
                            // loaded date. Any other layout throws here, and the exception is only
                            // printed.
                            String[] vrdate = voucherObjectModel.getVrdate().split(" ");
                            tvDate.setText(vrdate[0]);
                            yearCount = Integer.parseInt(vrdate[0].substring(0, 4));
                            monthCount = Integer.parseInt(vrdate[0].substring(5, 7));
                            dayCount = Integer.parseInt(vrdate[0].substring(8, 10));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Sets the edit mode
                        try {
                            // Only a stored voucher (7) sets it; pending order lines (50) carry
                            // the order's number. A save sends it while etVRNOA shows it.
                            if (requestCode == 7)
                                editVRNOA = Integer.parseInt(voucherObjectModel.getVrnoa());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Set the party spinner
                        try {
                            // selectedPartyID is kept even if the party is not in the list. In
                            // that case getPartyModelInListByID throws, and tvParties and
                            // fetchItems are skipped.
                            selectedPartyID = voucherObjectModel.getPartyId();
                            selectedPartyModel = getPartyModelInListByID(selectedPartyID);
                            tvParties.setText(selectedPartyModel.getName());
                            fetchItems();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Sets the salesman spinner
                        try {
                            selectedSalesManID = voucherObjectModel.getOfficerId();
                            // An unknown officer id gives an empty name, but selectedSalesManID
                            // still holds the id and passes the save check.
                            tvSalesMan.setText(getSalesmanNameByID(selectedSalesManID));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Set the customer name view
                        try {
                            etCustomerName.setText(voucherObjectModel.getCustomerName());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Set the gravity text view
                        try {
                            etGravity.setText(voucherObjectModel.getGravity());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Set the driver name view
                        try {
                            etDriverName.setText(voucherObjectModel.getDrivername());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Set the driver mobile view
                        try {
                            etDriverMobile.setText(voucherObjectModel.getMobile());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // With these watchers off, filling the voucher discount and tax fields
                        // does not recompute tvVoucherNetAmount, so the server's namount set below
                        // is what stays on screen.
                        etVoucherTaxAmount.removeTextChangedListener(etVoucherTaxAmountTextWatcher);
                        etVoucherInstallationAmount.removeTextChangedListener(etVoucherInstallationAmountTextWatcher);
                        etVoucherDiscountAmount.removeTextChangedListener(etVoucherDiscountAmountTextWatcher);
                        etVoucherDiscountPer.removeTextChangedListener(etVoucherDiscountPerTextWatcher);
                        etVoucherTaxPer.removeTextChangedListener(etVoucherTaxPerTextWatcher);
                        etVoucherInstallationPer.removeTextChangedListener(etVoucherInstallationPerTextWatcher);

                        //Set the discount view
                        try {
                            etVoucherDiscountPer.setText(voucherObjectModel.getDiscp());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Set the discount amount view
                        try {
                            etVoucherDiscountAmount.setText(voucherObjectModel.getDiscount());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Set the tax per view
                        try {
                            etVoucherTaxPer.setText(voucherObjectModel.getExppercent());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Set the tax amount view
                        try {
                            etVoucherTaxAmount.setText(voucherObjectModel.getExpense());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //Set the remarks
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

                        //Set the final amount for voucher
                        try {
                            // Set after the watchers are back, so it holds until the user edits
                            // one of the voucher-level fields.
                            tvVoucherNetAmount.setText(voucherObjectModel.getNamount());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 23:
                try {
                    // A toast is shown and maxVRNOA takes the vrnoa from the reply. The screen is
                    // then reset with that number in etVRNOA, and GO afterwards accepts only
                    // numbers below it.
                    JSONObject resultObject = resultsArray.getJSONObject(0);
                    if (resultObject.getString("vrnoa") != null) {
                        showToast("Voucher created successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                    maxVRNOA = resultObject.getInt("vrnoa");
                    resetItemsFields();
                    resetVoucher();
                    etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                    etVRNOA.setText(String.valueOf(maxVRNOA));
                    etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 39:
                try {
                    settingsJSONObject = resultsArray.getJSONObject(0);
                    taxRate = settingsJSONObject.getString("taxrate");
                    // Selects the account ids for the parties filter. Purchase types split
                    // purchaseaccount on " , " and sale types split saleaccount on ",", so "A , B"
                    // yields A and B. Other eTypes leave the filter unchanged.
                    switch (eType) {
                        case "purchase":
                            accountsForPartiesFilter = new ArrayList<>(Arrays.asList(settingsJSONObject.getString("purchaseaccount").split(" , ")));
                        case "purchasereturn":
                            accountsForPartiesFilter = new ArrayList<>(Arrays.asList(settingsJSONObject.getString("purchaseaccount").split(" , ")));
                            break;
                        case "sale":
                            accountsForPartiesFilter = new ArrayList<>(Arrays.asList(settingsJSONObject.getString("saleaccount").split(",")));
                        case "salereturn":
                            accountsForPartiesFilter = new ArrayList<>(Arrays.asList(settingsJSONObject.getString("saleaccount").split(",")));
                            break;
                    }
                    fetchParties();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 48:
                try {
                    // Unlike the party reply, an empty salesman reply still moves on to the
                    // warehouses.
                    salesManModelArrayList.clear();
                    salesmanNames = new String[resultsArray.length()];
                    for (int i = 0; i < resultsArray.length(); i++) {
                        salesManModel = new SalesManModel();
                        JSONObject obj = resultsArray.getJSONObject(i);
                        salesManModel.setOfficerId(obj.getString("officer_id"));
                        salesManModel.setName(obj.getString("name"));
                        salesManModelArrayList.add(salesManModel);
                        salesmanNames[i] = salesManModel.getName();
                    }
                    fetchWareHouses();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 49:
                // Only the fields the lookup dialog needs are parsed. An empty reply opens no
                // dialog and keeps the previous rows.
                totalQty = 0;
                try {
                    if (resultsArray.length() > 0) {
                        outwardInwardSOPOLookupArrayList.clear();
                        for (int i = 0; i < resultsArray.length(); i++) {
                            voucherObjectModel = new VoucherObjectModel();
                            JSONObject jsonObject = resultsArray.getJSONObject(i);
                            voucherObjectModel.setVrnoa(jsonObject.getString("vrnoa"));
                            voucherObjectModel.setVrdate(jsonObject.getString("vrdate"));
                            voucherObjectModel.setItemName(jsonObject.getString("item_name"));
                            voucherObjectModel.setParty_name(jsonObject.getString("party_name"));
                            voucherObjectModel.setSQty(jsonObject.getString("s_qty"));
                            outwardInwardSOPOLookupArrayList.add(voucherObjectModel);
                        }
                        showInwardOutwardSOPOLookupListDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only request 51 replies with a JSON object; other codes are ignored here.
     */
    @Override
    public void handleServerResponse(int requestCode, JSONObject resultsObject) {
        switch (requestCode) {
            case 51:
                JSONArray resultsArray = null;
                try {
                    // Cleared before parsing, so a reply whose result array is missing or empty
                    // leaves no warehouses in the list.
                    wareHouseModelArrayList.clear();
                    resultsArray = resultsObject.getJSONArray("result");
                    if (resultsArray.length() > 0) {
                        for (int i = 0; i < resultsArray.length(); i++) {
                            wareHouseModel = new WareHouseModel();
                            JSONObject jsonObject = resultsArray.getJSONObject(i);
                            wareHouseModel.setDid(jsonObject.getString("did"));
                            wareHouseModel.setName(jsonObject.getString("location"));
                            wareHouseModel.setQty(jsonObject.getString("qty"));
                            wareHouseModelArrayList.add(wareHouseModel);
                        }
                        showWareHouseSelectionDialog();
                    } else {
                        showToast("No stock found!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * A new full-screen dialog is built for each stock reply. Its search box passes each change to
     * the adapter's filter, and the adapter gets this fragment along with the current
     * wareHouseModelArrayList.
     */
    public void showWareHouseSelectionDialog() {
        warehouseSelectionDialog = new Dialog(context, R.style.Theme_Dialog_FullScrren);
        warehouseSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warehouseSelectionDialog.setContentView(R.layout.outword_warehouse_selection_dialog);
        EditText etSearch = warehouseSelectionDialog.findViewById(R.id.etSearch);
        RecyclerView rv = warehouseSelectionDialog.findViewById(R.id.rvItems);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rv.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, llm.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);
        inwardOutwardWarehouseSelectionAdapter = new InwardOutwardWarehouseSelectionAdapter(context, wareHouseModelArrayList, this);
        rv.setAdapter(inwardOutwardWarehouseSelectionAdapter);
        rlItems.setNestedScrollingEnabled(false);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence constraint, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence constraint, int start, int before, int count) {
                inwardOutwardWarehouseSelectionAdapter.getFilter().filter(constraint);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        warehouseSelectionDialog.show();
    }

    /**
     * Built like the warehouse dialog but over the pending order rows.
     * fetchPendingOrdersByVRNOARequest closes it through the saleOrdersLookupDialog field.
     */
    private void showInwardOutwardSOPOLookupListDialog() {
        saleOrdersLookupDialog = new Dialog(context, R.style.Theme_Dialog_FullScrren);
        saleOrdersLookupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saleOrdersLookupDialog.setContentView(R.layout.outword_so_lookup_dialog);
        EditText etSearch = saleOrdersLookupDialog.findViewById(R.id.etSearch);
        RecyclerView rv = saleOrdersLookupDialog.findViewById(R.id.rvItems);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rv.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, llm.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);
        salePurchaseOrdersLookupItemsForGatePassesAdapter = new SalePurchaseOrdersLookupItemsForGatePassesAdapter(context, outwardInwardSOPOLookupArrayList, this);
        rv.setAdapter(salePurchaseOrdersLookupItemsForGatePassesAdapter);
        rlItems.setNestedScrollingEnabled(false);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence constraint, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence constraint, int start, int before, int count) {
                salePurchaseOrdersLookupItemsForGatePassesAdapter.getFilter().filter(constraint);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        saleOrdersLookupDialog.show();
    }

    /**
     * Forwards to the host activity only while it is attached; mListener is null before onAttach
     * and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws at once.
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
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAddItem:
                try {
                    MainActivity.hideKeyboard(getActivity(), false, null);
                    // Checks run in order: party text, item text, quantity present and non-zero,
                    // rate present and non-zero. A non-numeric quantity or rate makes parseDouble
                    // throw, and the catch shows the generic error toast.
                    if (tvParties.getText().toString().trim().isEmpty()) {
                        showToast("Plz choose a party!", Toast.LENGTH_LONG, Gravity.CENTER);
                    } else if (tvItems.getText().toString().isEmpty()) {
                        showToast("Plz choose an item!", Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        String itemId = selectedItemID;
                        String itemName = tvItems.getText().toString();
                        String qty = etQty.getText().toString();
                        if (qty.isEmpty()) {
                            showToast("Plz enter quantity!", Toast.LENGTH_LONG, Gravity.CENTER);
                        } else if (Double.parseDouble(qty) == 0) {
                            showToast("Plz enter valid quantity!", Toast.LENGTH_LONG, Gravity.CENTER);
                        } else {
                            String rate = etRate.getText().toString();
                            if (rate.isEmpty()) {
                                showToast("Plz enter rate!", Toast.LENGTH_LONG, Gravity.CENTER);
                            } else if (Double.parseDouble(rate) == 0) {
                                showToast("Plz enter valid rate!", Toast.LENGTH_LONG, Gravity.CENTER);
                            } else {
                                String discountPercent = etDiscountPercent.getText().toString();
                                String discount = etDiscount.getText().toString();
                                String netAmount = tvNetAmount.getText().toString();
                                String exRate = etExtraRate.getText().toString();
                                String fRate = tvFinalRate.getText().toString();

                                // If either discount field is empty, both become "0". For example,
                                // a percent of "10" with an empty amount is stored as 0 and 0.
                                if (discountPercent.isEmpty() || discount.isEmpty()) {
                                    discountPercent = "0";
                                    discount = "0";
                                }

                                // An empty extra rate is stored as "0"; the final rate and net
                                // amount are taken as they stand on screen.
                                if (exRate.isEmpty()) {
                                    exRate = "0";
                                }

                                addItemToList(
                                        itemId,
                                        itemName,
                                        qty,
                                        rate,
                                        discountPercent,
                                        discount,
                                        netAmount,
                                        exRate,
                                        fRate
                                );
                            }
                        }
                    }
                } catch (Exception ex) {
                    showToast(context.getString(R.string.something_wrong), Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case R.id.ivCancelEdit:
                MainActivity.hideKeyboard(getActivity(), false, null);
                resetItemsFields();
                break;
            case R.id.tvDate:
                showDatePicker();
                break;
            case R.id.tvGO:
                MainActivity.hideKeyboard(getActivity(), false, null);
                // resetVoucher runs first and sets editVRNOA to 0, so if the load fails the screen
                // stays in new-voucher mode. Example with maxVRNOA 20: "7" loads voucher 7, while
                // "20" or "0" only puts 20 back into the field.
                String vrnoa = etVRNOA.getText().toString();
                if (!vrnoa.isEmpty()) {
                    resetVoucher();
                    resetItemsFields();
                    if (Integer.parseInt(vrnoa) < maxVRNOA && Integer.parseInt(vrnoa) > 0) {
                        getVoucherDetails(vrnoa);
                    } else {
                        etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                        etVRNOA.setText(String.valueOf(maxVRNOA));
                        etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                    }
                }
                break;
            case R.id.tvItems:
                if (tvParties.getText().toString().trim().isEmpty()) {
                    showToast("Plz choose a party!", Toast.LENGTH_LONG, Gravity.CENTER);
                } else if (itemsNamesForSpinner != null && itemsNamesForSpinner.length > 0) {
                    showSelectionDialog(tvItems, R.string.search_items, itemsNamesForSpinner);
                }
                break;
            case R.id.tvSONo:
                MainActivity.hideKeyboard(getActivity(), false, null);
                fetchAllApprovedOrdersItemsRequest();
                break;
            case R.id.tvParties:
                if (partiesNames != null && partiesNames.length > 0) {
                    showSelectionDialog(tvParties, R.string.search_parties, partiesNames);
                }
                break;
            case R.id.tvSalesMan:
                if (salesmanNames != null && salesmanNames.length > 0) {
                    showSelectionDialog(tvSalesMan, R.string.search_salesman, salesmanNames);
                }
                break;
        }
    }

    /**
     * In edit mode the clicked line's old values are taken off the adapter totals, the same object
     * is overwritten, and the new values are added back. Example: total quantity 10, and a line
     * changed from 4 to 5, gives 10 - 4 = 6 and then 6 + 5 = 11. In add mode a new line with an
     * empty department name is appended.
     */
    private void addItemToList(String itemId, String itemName, String qty, String rate, String discountPercent, String discount, String netAmount, String exRate, String fRate) {
        if (isItemEditMode) {
            voucherObjectModel = inwardOutwardVoucherItemsAdapter.clickedItemModel;
            totalDiscount = inwardOutwardVoucherItemsAdapter.getTotalDiscount() - Double.parseDouble(voucherObjectModel.getSDamount());
            totalQty = inwardOutwardVoucherItemsAdapter.getTotalQty() - Double.parseDouble(voucherObjectModel.getSQty());
            totalNAmount = inwardOutwardVoucherItemsAdapter.getTotalNAmount() - Double.parseDouble(voucherObjectModel.getSNet());

            inwardOutwardVoucherItemsAdapter.setTotalDiscount(totalDiscount);
            inwardOutwardVoucherItemsAdapter.setTotalNAmount(totalNAmount);
            inwardOutwardVoucherItemsAdapter.setTotalQty(totalQty);
        } else {
            voucherObjectModel = new VoucherObjectModel();
            voucherObjectModel.setDeptName("");
        }

        // Common code for adding a new item and editing an existing one
        voucherObjectModel.setItemId(itemId);
        voucherObjectModel.setItemName(itemName);
        voucherObjectModel.setSQty(qty);
        voucherObjectModel.setSRate(rate);
        voucherObjectModel.setEx_rate(exRate);
        voucherObjectModel.setF_rate(fRate);
        voucherObjectModel.setSDiscount(discountPercent);
        voucherObjectModel.setSDamount(discount);
        voucherObjectModel.setSNet(netAmount);

        // The edited object is already in the list, so only a new line is added here.
        if (!isItemEditMode) {
            voucherObjectModelArrayList.add(voucherObjectModel);
        }

        //Common code for updating the item count, discount, quantity and net amount totals
        totalDiscount = inwardOutwardVoucherItemsAdapter.getTotalDiscount() + Double.parseDouble(voucherObjectModel.getSDamount());
        totalQty = inwardOutwardVoucherItemsAdapter.getTotalQty() + Double.parseDouble(voucherObjectModel.getSQty());
        totalNAmount = inwardOutwardVoucherItemsAdapter.getTotalNAmount() + Double.parseDouble(voucherObjectModel.getSNet());

        inwardOutwardVoucherItemsAdapter.setTotalItemsCount(voucherObjectModelArrayList.size());
        inwardOutwardVoucherItemsAdapter.setTotalDiscount(totalDiscount);
        inwardOutwardVoucherItemsAdapter.setTotalNAmount(totalNAmount);
        inwardOutwardVoucherItemsAdapter.setTotalQty(totalQty);

        //Common code for last item's voucher part recalculations
        etVoucherDiscountPer.setText(etVoucherDiscountPer.getText().toString().trim());

        inwardOutwardVoucherItemsAdapter.notifyDataSetChanged();
        resetItemsFields();
    }

    /**
     * Acts on the adapter's clickedItemModel and clickedPosition, which must be set before this
     * dialog opens. Row 0 edits that line and row 1 deletes it.
     */
    @Override
    public void showOptionsDialog() {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.list_options_dialog);
        ListView lvOptions = dialog.findViewById(R.id.lvOptions);

        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        isItemEditMode = true;
                        ivCancelEdit.setVisibility(View.VISIBLE);
                        ivAddItem.setImageResource(R.drawable.ic_done_edit);

                        // The entry watchers are off while the line's stored values are loaded, so
                        // its saved final rate and net amount are shown as stored and not
                        // recomputed.
                        etQty.removeTextChangedListener(tvQtyTextWatcher);
                        etRate.removeTextChangedListener(etRateTextWatcher);
                        tvFinalRate.removeTextChangedListener(tvFinalRateTextWatcher);
                        etExtraRate.removeTextChangedListener(etExtraRateTextWatcher);
                        tvNetAmount.removeTextChangedListener(tvNetAmountTextWatcher);
                        etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                        etDiscount.removeTextChangedListener(etDiscountTextWatcher);

                        tvItems.setText(inwardOutwardVoucherItemsAdapter.clickedItemModel.getItemName());
                        tvBarcode.setText(inwardOutwardVoucherItemsAdapter.clickedItemModel.getItemBarcode());
                        etQty.setText(inwardOutwardVoucherItemsAdapter.clickedItemModel.getSQty());
                        etRate.setText(inwardOutwardVoucherItemsAdapter.clickedItemModel.getSRate());
                        etExtraRate.setText(inwardOutwardVoucherItemsAdapter.clickedItemModel.getEx_rate());
                        tvFinalRate.setText(inwardOutwardVoucherItemsAdapter.clickedItemModel.getF_rate());
                        etDiscountPercent.setText(inwardOutwardVoucherItemsAdapter.clickedItemModel.getSDiscount());
                        etDiscount.setText(inwardOutwardVoucherItemsAdapter.clickedItemModel.getSDamount());
                        tvNetAmount.setText(inwardOutwardVoucherItemsAdapter.clickedItemModel.getSNet());

                        selectedItemID = inwardOutwardVoucherItemsAdapter.clickedItemModel.getItemId();

                        etQty.addTextChangedListener(tvQtyTextWatcher);
                        etRate.addTextChangedListener(etRateTextWatcher);
                        tvFinalRate.addTextChangedListener(tvFinalRateTextWatcher);
                        etExtraRate.addTextChangedListener(etExtraRateTextWatcher);
                        tvNetAmount.addTextChangedListener(tvNetAmountTextWatcher);
                        etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                        etDiscount.addTextChangedListener(etDiscountTextWatcher);
                        break;
                    case 1:
                        // Removes the line by position, then subtracts its discount, net and
                        // quantity from the adapter totals. Re-setting the voucher discount and
                        // tax percents then recomputes their amounts and the voucher net from the
                        // smaller total.
                        voucherObjectModelArrayList.remove(inwardOutwardVoucherItemsAdapter.clickedPosition);
                        inwardOutwardVoucherItemsAdapter.setTotalItemsCount(voucherObjectModelArrayList.size());
                        inwardOutwardVoucherItemsAdapter.setTotalDiscount(inwardOutwardVoucherItemsAdapter.getTotalDiscount() - Double.parseDouble(inwardOutwardVoucherItemsAdapter.clickedItemModel.getSDamount()));
                        inwardOutwardVoucherItemsAdapter.setTotalNAmount(inwardOutwardVoucherItemsAdapter.getTotalNAmount() - Double.parseDouble(inwardOutwardVoucherItemsAdapter.clickedItemModel.getSNet()));
                        inwardOutwardVoucherItemsAdapter.setTotalQty(inwardOutwardVoucherItemsAdapter.getTotalQty() - Double.parseDouble(inwardOutwardVoucherItemsAdapter.clickedItemModel.getSQty()));

                        //Common code for last item's voucher part recalculations
                        etVoucherDiscountPer.setText(etVoucherDiscountPer.getText().toString().trim());
                        etVoucherTaxPer.setText(etVoucherTaxPer.getText().toString().trim());

                        inwardOutwardVoucherItemsAdapter.notifyDataSetChanged();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A searchable list for items, parties, salesmen or warehouses, chosen by the id of tv. The
     * names go to SelectionDialogListAdapter, and the matching model list is copied into its
     * filtered list, so a tapped row index i is read from that filtered list.
     */
    private void showSelectionDialog(TextView tv, int hintRes, String[] stringArray) {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selection_dialog);
        EditText etSearch = dialog.findViewById(R.id.etSearch);
        ListView lvSearch = dialog.findViewById(R.id.lvSearch);
        etSearch.setHint(hintRes);

        SelectionDialogListAdapter adapter = new SelectionDialogListAdapter(context, new ArrayList<>(Arrays.asList(stringArray)));
        lvSearch.setAdapter(adapter);
        adapter.getFilter().filter("");

        switch (tv.getId()) {
            case R.id.tvItems:
                // The Gson round trip creates new model objects, so the filtered list starts with
                // the same entries in the same order but not the same instances as the master
                // list.
                String jsonString = gson.toJson(itemModelArrayList);
                Type typeToken = new TypeToken<ArrayList<ItemModel>>() {
                }.getType();
                filteredItemModelArrayList = gson.fromJson(jsonString, typeToken);
                break;
            case R.id.tvParties:
                jsonString = gson.toJson(partyModelArrayList);
                typeToken = new TypeToken<ArrayList<PartyModel>>() {
                }.getType();
                filteredPartyModelArrayList = gson.fromJson(jsonString, typeToken);
                break;
            case R.id.tvSalesMan:
                jsonString = gson.toJson(salesManModelArrayList);
                typeToken = new TypeToken<ArrayList<SalesManModel>>() {
                }.getType();
                filteredSalesManModelArrayList = gson.fromJson(jsonString, typeToken);
                break;
            case R.id.tvWarehouses:
                jsonString = gson.toJson(wareHouseModelArrayList);
                typeToken = new TypeToken<ArrayList<WareHouseModel>>() {
                }.getType();
                filteredWareHouseModelArrayList = gson.fromJson(jsonString, typeToken);
                break;
        }

        etSearch.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // The match is a case-insensitive substring, so typing "ab" keeps "Cabin".
                        // Row i then means the i-th match collected here, which must line up with
                        // the row the names adapter shows at i.
                        switch (tv.getId()) {
                            case R.id.tvItems:
                                filteredItemModelArrayList = new ArrayList<>();
                                for (int index = 0; index < itemModelArrayList.size(); index++) {
                                    itemModel = itemModelArrayList.get(index);
                                    if (itemModel.getItemDes().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        filteredItemModelArrayList.add(itemModel);
                                    }
                                }
                                break;
                            case R.id.tvParties:
                                filteredPartyModelArrayList = new ArrayList<>();
                                for (int index = 0; index < partyModelArrayList.size(); index++) {
                                    partyModel = partyModelArrayList.get(index);
                                    if (partyModel.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        filteredPartyModelArrayList.add(partyModel);
                                    }
                                }
                                break;
                            case R.id.tvSalesMan:
                                filteredSalesManModelArrayList = new ArrayList<>();
                                for (int index = 0; index < salesManModelArrayList.size(); index++) {
                                    salesManModel = salesManModelArrayList.get(index);
                                    if (salesManModel.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        filteredSalesManModelArrayList.add(salesManModel);
                                    }
                                }
                                break;
                            case R.id.tvWarehouses:
                                filteredWareHouseModelArrayList = new ArrayList<>();
                                for (int index = 0; index < wareHouseModelArrayList.size(); index++) {
                                    wareHouseModel = wareHouseModelArrayList.get(index);
                                    if (wareHouseModel.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        filteredWareHouseModelArrayList.add(wareHouseModel);
                                    }
                                }
                                break;
                        }
                        adapter.getFilter().filter(charSequence);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                }
        );

        lvSearch.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        dialog.dismiss();
                        switch (tv.getId()) {
                            case R.id.tvItems:
                                // After an item is picked, the rate buttons stay disabled until
                                // resetVoucher. The rate comes from the checked button; with none
                                // of the three checked, etRate is left as it was. Setting etRate
                                // starts the discount, final rate and net chain.
                                for (int childIndex = 0; childIndex < rgRates.getChildCount(); childIndex++) {
                                    rgRates.getChildAt(childIndex).setEnabled(false);
                                }
                                selectedItemModel = filteredItemModelArrayList.get(i);
                                tv.setText(selectedItemModel.getItemDes());
                                tvBarcode.setText(selectedItemModel.getItemBarcode());
                                selectedItemID = selectedItemModel.getItemId();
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
                            case R.id.tvParties:
                                // A new party makes fetchItems replace the item list with that
                                // party's items.
                                tv.setText(filteredPartyModelArrayList.get(i).getName());
                                selectedPartyModel = filteredPartyModelArrayList.get(i);
                                selectedPartyID = selectedPartyModel.getPid();
                                fetchItems();
                                break;
                            case R.id.tvSalesMan:
                                tv.setText(filteredSalesManModelArrayList.get(i).getName());
                                selectedSalesManID = filteredSalesManModelArrayList.get(i).getOfficerId();
                                break;
                            case R.id.tvWarehouses:
                                tv.setText(filteredWareHouseModelArrayList.get(i).getName());
                                selectedWarehouseID = filteredWareHouseModelArrayList.get(i).getDid();
                                break;
                        }
                    }
                }
        );

        dialog.show();
    }

    /**
     * Static so the system can re-create it. It reaches the host only through the static
     * updateDateView, so it needs no reference to the fragment.
     */
    public static class DatePickerFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year = getArguments().getInt("year");
            // The stored month is 1-based and DatePickerDialog expects 0-based: a stored 3 opens
            // the dialog on month index 2.
            int month = getArguments().getInt("month") - 1;
            int day = getArguments().getInt("day");

            return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        }

        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            // The dialog returns a 0-based month, so 1 is added back before it is stored, which
            // keeps the counts in the same form init uses.
            public void onDateSet(DatePicker view, int year, int month, int day) {
                updateDateView(year, month + 1, day);
            }
        };
    }

    /**
     * Opens the picker on the current static counts, which are today's date, the last picked date
     * or the date of a loaded voucher.
     */
    public void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("day", dayCount);
        args.putInt("month", monthCount);
        args.putInt("year", yearCount);
        newFragment.setArguments(args);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePickerFragment");
    }

    /**
     * Writes year, month and day separated by MainActivity.dateSeparator, with month and day padded to
     * two digits.
     */
    public static void updateDateView(int year, int month, int day) {
        // The counts are stored first so that the next showDatePicker opens on the date just
        // written.
        dayCount = day;
        monthCount = month;
        yearCount = year;
        tvDate.setText(
                new StringBuilder()
                        .append(yearCount)
                        .append(MainActivity.dateSeparator)
                        .append(numberFormat.format(Double.valueOf(monthCount)))
                        .append(MainActivity.dateSeparator)
                        .append(numberFormat.format(Double.valueOf(dayCount)))
        );
    }

    /**
     * The activity holding this fragment must implement this interface; onAttach checks it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The id comparison ignores case and stops at the first match. With no match the index stays
     * -1, and get(-1) throws IndexOutOfBoundsException to the caller.
     */
    private PartyModel getPartyModelInListByID(String id) {
        int targetIndex = -1;
        for (int index = 0; index < partyModelArrayList.size(); index++) {
            partyModel = partyModelArrayList.get(index);
            if (id.equalsIgnoreCase(partyModel.getPid())) {
                targetIndex = index;
                break;
            }
        }
        return partyModelArrayList.get(targetIndex);
    }

    /**
     * Returns the first matching name, or an empty string when the id is not in the list.
     */
    private String getPartyNameByID(String id) {
        String name = "";
        for (int index = 0; index < partyModelArrayList.size(); index++) {
            PartyModel partyModel = partyModelArrayList.get(index);
            if (id.equalsIgnoreCase(partyModel.getPid())) {
                name = partyModel.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Searches whatever wareHouseModelArrayList holds at the time, either department rows or
     * stock-location rows, and returns an empty string for no match.
     */
    private String getWarehouseNameByID(String id) {
        String name = "";
        for (int index = 0; index < wareHouseModelArrayList.size(); index++) {
            WareHouseModel wareHouseModel = wareHouseModelArrayList.get(index);
            if (id.equalsIgnoreCase(wareHouseModel.getDid())) {
                name = wareHouseModel.getName();
                break;
            }
        }
        return name;
    }

    /**
     * The first salesman whose officer id matches, ignoring case; an empty string means not found.
     */
    private String getSalesmanNameByID(String id) {
        String name = "";
        for (int index = 0; index < salesManModelArrayList.size(); index++) {
            SalesManModel salesManModel = salesManModelArrayList.get(index);
            if (id.equalsIgnoreCase(salesManModel.getOfficerId())) {
                name = salesManModel.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Looks up the loaded item list by id and returns an empty string when there is no match.
     */
    private String getItemNameByID(String id) {
        String name = "";
        for (int index = 0; index < itemModelArrayList.size(); index++) {
            ItemModel itemModel = itemModelArrayList.get(index);
            if (id.equalsIgnoreCase(itemModel.getItemId())) {
                name = itemModel.getName();
                break;
            }
        }
        return name;
    }

    /**
     * One watcher class serves all the bound fields. The work is done in afterTextChanged,
     * switched on the id of the bound view. A setText from code fires it too, which is why callers
     * detach watchers around such writes.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.etQty:
                    // Re-setting the final rate with its own trimmed text runs the tvFinalRate
                    // case, so a change of quantity recomputes the net amount.
                    tvFinalRate.setText(tvFinalRate.getText().toString().trim());
                    break;
                case R.id.etRate:
                    etDiscountPercent.setText(etDiscountPercent.getText().toString().trim());
                    break;
                // Net equals quantity times final rate, with two decimals, and an empty field
                // counts as 0: 3 × 180 gives "540.00".
                case R.id.tvFinalRate: {
                    String quantity = etQty.getText().toString();
                    double qty = Double.parseDouble(quantity.isEmpty() ? "0" : quantity);

                    String fRate = tvFinalRate.getText().toString().trim();
                    double fRateValue = Double.parseDouble(fRate.isEmpty() ? "0" : fRate);

                    tvNetAmount.setText(String.format("%.2f", qty * fRateValue));
                }
                break;
                // Final rate equals extra plus rate minus the discount amount: 15 + 200 - 20 gives
                // "195.00", which then updates the net amount through the tvFinalRate case.
                case R.id.etExtraRate: {
                    String rate = etRate.getText().toString();
                    double crate = Double.parseDouble(rate.isEmpty() ? "0" : rate);

                    String discount = etDiscount.getText().toString().trim();
                    double cdiscount = Double.parseDouble(discount.isEmpty() ? "0" : discount);

                    String extraRate = etExtraRate.getText().toString().trim();
                    double exRate = Double.parseDouble(extraRate.isEmpty() ? "0" : extraRate);

                    tvFinalRate.setText(String.format("%.2f", exRate + crate - cdiscount));
                }
                break;
                // Discount equals percent times gross divided by 100: a gross of 500 at 10% gives
                // 50.00 and a net of 450.00. A gross of 0 zeroes both discount fields with their
                // watchers off, and an empty field copies the gross to the net.
                case R.id.tvGrossAmount: {
                    String discountPerText = etDiscountPercent.getText().toString();
                    String grossAmountText = tvGrossAmount.getText().toString();

                    if (!discountPerText.isEmpty() && !grossAmountText.isEmpty()) {
                        double discountPercent = Double.parseDouble(discountPerText);
                        double grossAmount = Double.parseDouble(grossAmountText);

                        if (grossAmount == 0) {
                            etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                            etDiscountPercent.setText("0");
                            etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                            etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                            etDiscount.setText("0");
                            etDiscount.addTextChangedListener(etDiscountTextWatcher);
                            tvNetAmount.setText("0");
                        } else {
                            double discount = discountPercent * grossAmount / 100;

                            etDiscount.setText(String.format("%.2f", discount));
                            tvNetAmount.setText(String.format("%.2f", grossAmount - discount));
                        }
                    } else {
                        tvNetAmount.setText(grossAmountText);
                    }
                }
                break;
                // Tax equals percent times net divided by 100: 5% of 1000 gives 50.00 and an
                // amount including tax of 1050.00. The etTax watcher is detached so that writing
                // the tax does not compute the percent back.
                case R.id.etTaxRatePercent:
                    etTax.removeTextChangedListener(etTaxTextWatcher);
                    String taxRatePercentText = etTaxRatePercent.getText().toString();
                    String netAmountText = tvNetAmount.getText().toString();

                    if (!taxRatePercentText.isEmpty() && !netAmountText.isEmpty()) {
                        double taxPerc = Double.parseDouble(taxRatePercentText);
                        double netamount = Double.parseDouble(netAmountText);

                        double taxAmt = taxPerc * netamount / 100;
                        etTax.setText(String.format("%.2f", taxAmt));
                        tvAmountInTax.setText(String.format("%.2f", netamount + taxAmt));
                    } else {
                        etTax.setText("0.0");
                        tvAmountInTax.setText(netAmountText);
                    }
                    etTax.addTextChangedListener(etTaxTextWatcher);
                    break;
                // Works backwards: percent equals 100 times tax divided by net, so 50 on 1000
                // gives 5.00. A net of 0 sets the percent to 0 rather than dividing.
                case R.id.etTax: {
                    etTaxRatePercent.removeTextChangedListener(etTaxRatePercentTextWatcher);
                    String etTaxText = etTax.getText().toString();
                    String etNetAmount = tvNetAmount.getText().toString();

                    if (!etTaxText.isEmpty() && !etNetAmount.isEmpty()) {
                        double taxAmount = Double.parseDouble(etTaxText);
                        double netAmount = Double.parseDouble(etNetAmount);

                        if (netAmount == 0) {
                            etTaxRatePercent.setText("0");
                            tvAmountInTax.setText("0");
                        } else {
                            double taxRate = 100 * taxAmount / netAmount;

                            etTaxRatePercent.setText(String.format("%.2f", taxRate));
                            tvAmountInTax.setText(String.format("%.2f", netAmount + taxAmount));
                        }
                    } else {
                        etTaxRatePercent.setText("0.0");
                        tvAmountInTax.setText(etNetAmount);
                    }
                    etTaxRatePercent.addTextChangedListener(etTaxRatePercentTextWatcher);
                }
                break;
                // The percent is capped at 100, then discount = percent × rate / 100 and final =
                // rate - discount + extra. Rate 200, 10% and extra 15 give a discount of 20.00 and
                // a final rate of 195.00. With the percent or the rate empty, the discount is
                // "0.0" and the final rate is rate plus extra, or the rate text alone.
                case R.id.etDiscountPercent: {
                    etDiscount.removeTextChangedListener(etDiscountTextWatcher);

                    String discountPerText = etDiscountPercent.getText().toString();
                    String rateText = etRate.getText().toString();
                    String extraRate = etExtraRate.getText().toString().trim();

                    if (!discountPerText.isEmpty() && !rateText.isEmpty()) {
                        double discountPer = Double.parseDouble(discountPerText);
                        double rateValue = Double.parseDouble(rateText);

                        if (discountPer > 100) {
                            etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                            etDiscountPercent.setText("100");
                            etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                            discountPer = 100;
                        }

                        double discountValue = discountPer * rateValue / 100;
                        double calculatedFinalRate = rateValue - discountValue;
                        if (!extraRate.isEmpty()) {
                            calculatedFinalRate = calculatedFinalRate + Double.parseDouble(extraRate);
                        }

                        etDiscount.setText(String.format("%.2f", discountValue));
                        tvFinalRate.setText(String.format("%.2f", calculatedFinalRate));
                    } else {
                        etDiscount.setText("0.0");
                        if (!extraRate.isEmpty() && !rateText.isEmpty()) {
                            tvFinalRate.setText(String.format("%.2f", Double.parseDouble(extraRate) + Double.parseDouble(rateText)));
                        } else {
                            tvFinalRate.setText(rateText);
                        }
                    }
                    etDiscount.addTextChangedListener(etDiscountTextWatcher);
                }
                break;
                // Percent equals 100 times discount divided by rate: a discount of 50 on 200 gives
                // 25.00 and a final rate of 150 plus extra. A discount above the rate is capped,
                // giving 100%, a discount equal to the rate and a final rate equal to the extra. A
                // rate of 0 sets the percent to 0.
                case R.id.etDiscount: {
                    etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);

                    String discount = etDiscount.getText().toString();
                    String rateText = etRate.getText().toString();
                    double rateValue = Double.parseDouble(rateText.isEmpty() ? "0" : rateText);

                    String extraRate = etExtraRate.getText().toString().trim();
                    double calculatedExtraRate = Double.parseDouble(extraRate.isEmpty() ? "0" : extraRate);

                    if (!discount.isEmpty()) {
                        double discountValue = Double.parseDouble(discount);

                        if (rateValue == 0) {
                            etDiscountPercent.setText("0");
                            tvFinalRate.setText(String.format("%.2f", rateValue + calculatedExtraRate));
                        } else {
                            double discountPercentValue = 100 * discountValue / rateValue;

                            etDiscountPercent.setText(String.format("%.2f", discountPercentValue));

                            tvFinalRate.setText(String.format("%.2f", rateValue - discountValue + calculatedExtraRate));

                            if (discountValue > rateValue) {
                                etDiscountPercent.setText("100");
                                etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                                etDiscount.setText(String.format("%.2f", rateValue));
                                etDiscount.addTextChangedListener(etDiscountTextWatcher);
                                tvFinalRate.setText(String.format("%.2f", calculatedExtraRate));
                            }
                        }
                    } else {
                        etDiscountPercent.setText("0.0");
                        tvFinalRate.setText(String.format("%.2f", calculatedExtraRate + rateValue));
                    }
                    etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                }
                break;
                // The discount percent is capped at 100, and the voucher discount is that percent
                // of the adapter's net total. The net is total - discount + installation amount +
                // tax amount, e.g. 1000 - 100 + 0 + 50 gives 950.00. A total of 0 shows 0 for
                // both.
                case R.id.etVoucherDiscountPer: {
                    etVoucherDiscountAmount.removeTextChangedListener(etVoucherDiscountAmountTextWatcher);
                    String discountPer = etVoucherDiscountPer.getText().toString();
                    double discPerValue = Double.parseDouble(discountPer.isEmpty() ? "0" : discountPer);
                    String etVoucherInstallationAmountText = etVoucherInstallationAmount.getText().toString();
                    double etVoucherInstallationAmountValue = Double.parseDouble(etVoucherInstallationAmountText.isEmpty() ? "0" : etVoucherInstallationAmountText);
                    String etVoucherTaxAmountValueText = etVoucherTaxAmount.getText().toString();
                    double etVoucherTaxAmountValue = Double.parseDouble(etVoucherTaxAmountValueText.isEmpty() ? "0" : etVoucherTaxAmountValueText);
                    double totalNAmount = inwardOutwardVoucherItemsAdapter.getTotalNAmount();
                    if (discPerValue > 100) {
                        etVoucherDiscountPer.removeTextChangedListener(etVoucherDiscountPerTextWatcher);
                        etVoucherDiscountPer.setText("100");
                        etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
                        discPerValue = 100;
                    }
                    double discAmt = discPerValue * totalNAmount / 100;
                    double finalNetAmt = totalNAmount - discAmt + etVoucherInstallationAmountValue + etVoucherTaxAmountValue;
                    etVoucherDiscountAmount.setText(String.format("%.2f", discAmt));
                    tvVoucherNetAmount.setText(String.format("%.2f", finalNetAmt));
                    if (totalNAmount == 0) {
                        etVoucherDiscountAmount.setText("0");
                        tvVoucherNetAmount.setText("0");
                    }
                    etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
                }
                break;
                // Percent equals 100 times amount divided by the net total, so 100 on 1000 gives
                // 10.00. An amount above the total is capped to the total at 100%, which leaves
                // only installation plus tax as the net. A total of 0 avoids the division and
                // shows 0.
                case R.id.etVoucherDiscountAmount: {
                    etVoucherDiscountPer.removeTextChangedListener(etVoucherDiscountPerTextWatcher);
                    double totalNAmount = inwardOutwardVoucherItemsAdapter.getTotalNAmount();
                    if (totalNAmount == 0) {
                        etVoucherDiscountPer.setText("0");
                        tvVoucherNetAmount.setText("0");
                    } else {
                        String etVoucherDiscountAmountValueText = etVoucherDiscountAmount.getText().toString();
                        double etVoucherDiscountAmountValue = Double.parseDouble(etVoucherDiscountAmountValueText.isEmpty() ? "0" : etVoucherDiscountAmountValueText);
                        String etVoucherInstallationAmountText = etVoucherInstallationAmount.getText().toString();
                        double etVoucherInstallationAmountValue = Double.parseDouble(etVoucherInstallationAmountText.isEmpty() ? "0" : etVoucherInstallationAmountText);
                        String etVoucherTaxAmountValueText = etVoucherTaxAmount.getText().toString();
                        double etVoucherTaxAmountValue = Double.parseDouble(etVoucherTaxAmountValueText.isEmpty() ? "0" : etVoucherTaxAmountValueText);
                        etVoucherDiscountPer.setText(String.format("%.2f", 100 * etVoucherDiscountAmountValue / totalNAmount));
                        tvVoucherNetAmount.setText(String.format("%.2f", totalNAmount - etVoucherDiscountAmountValue + etVoucherInstallationAmountValue + etVoucherTaxAmountValue));
                        if (etVoucherDiscountAmountValue > totalNAmount) {
                            etVoucherDiscountPer.setText("100");
                            etVoucherDiscountAmount.removeTextChangedListener(etVoucherDiscountAmountTextWatcher);
                            etVoucherDiscountAmount.setText(String.format("%.2f", totalNAmount));
                            etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
                            tvVoucherNetAmount.setText(String.format("%.2f", etVoucherInstallationAmountValue + etVoucherTaxAmountValue));
                        }
                    }
                    etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
                }
                break;
                // The tax is taken on the undiscounted net total, not on the amount after
                // discount: a total of 1000, a discount of 100 and 5% give a tax of 50 and a net
                // of 950.00. The percent is capped at 100.
                case R.id.etVoucherTaxPer: {
                    etVoucherTaxAmount.removeTextChangedListener(etVoucherTaxAmountTextWatcher);
                    String voucherDiscountAmount = etVoucherDiscountAmount.getText().toString();
                    double voucherDiscountValue = Double.parseDouble(voucherDiscountAmount.isEmpty() ? "0" : voucherDiscountAmount);
                    String voucherInstallationAmount = etVoucherInstallationAmount.getText().toString();
                    double voucherInstallationValue = Double.parseDouble(voucherInstallationAmount.isEmpty() ? "0" : voucherInstallationAmount);
                    String etVoucherTaxPerText = etVoucherTaxPer.getText().toString();
                    double etVoucherTaxPerValue = Double.parseDouble(etVoucherTaxPerText.isEmpty() ? "0" : etVoucherTaxPerText);
                    double totalNAmount = inwardOutwardVoucherItemsAdapter.getTotalNAmount();
                    if (etVoucherTaxPerValue > 100) {
                        etVoucherTaxPer.removeTextChangedListener(etVoucherTaxPerTextWatcher);
                        etVoucherTaxPer.setText("100");
                        etVoucherTaxPer.addTextChangedListener(etVoucherTaxPerTextWatcher);
                        etVoucherTaxPerValue = 100;
                    }
                    double valueTaxAmt = etVoucherTaxPerValue * totalNAmount / 100;
                    double valueFinalNAmount = totalNAmount - voucherDiscountValue + voucherInstallationValue + valueTaxAmt;
                    etVoucherTaxAmount.setText(String.format("%.2f", valueTaxAmt));
                    tvVoucherNetAmount.setText(String.format("%.2f", valueFinalNAmount));
                    if (totalNAmount == 0) {
                        etVoucherTaxAmount.setText("0");
                        tvVoucherNetAmount.setText("0");
                    }
                    etVoucherTaxAmount.addTextChangedListener(etVoucherTaxAmountTextWatcher);
                }
                break;
                // Works the tax percent back from the typed amount over the net total, so 50 on
                // 1000 gives 5.00, and rebuilds the voucher net from all three amount fields.
                // Unlike the discount amount, the tax amount is not capped.
                case R.id.etVoucherTaxAmount: {
                    etVoucherTaxPer.removeTextChangedListener(etVoucherTaxPerTextWatcher);
                    double totalNAmount = inwardOutwardVoucherItemsAdapter.getTotalNAmount();
                    if (totalNAmount == 0) {
                        etVoucherTaxPer.setText("0");
                        tvVoucherNetAmount.setText("0");
                    } else {
                        String etVoucherDiscountAmountValueText = etVoucherDiscountAmount.getText().toString();
                        double etVoucherDiscountAmountValue = Double.parseDouble(etVoucherDiscountAmountValueText.isEmpty() ? "0" : etVoucherDiscountAmountValueText);
                        String etVoucherInstallationAmountText = etVoucherInstallationAmount.getText().toString();
                        double etVoucherInstallationAmountValue = Double.parseDouble(etVoucherInstallationAmountText.isEmpty() ? "0" : etVoucherInstallationAmountText);
                        String etVoucherTaxAmountValueText = etVoucherTaxAmount.getText().toString();
                        double etVoucherTaxAmountValue = Double.parseDouble(etVoucherTaxAmountValueText.isEmpty() ? "0" : etVoucherTaxAmountValueText);
                        etVoucherTaxPer.setText(String.format("%.2f", 100 * etVoucherTaxAmountValue / totalNAmount));
                        tvVoucherNetAmount.setText(String.format("%.2f", totalNAmount - etVoucherDiscountAmountValue + etVoucherInstallationAmountValue + etVoucherTaxAmountValue));
                    }
                    etVoucherTaxPer.addTextChangedListener(etVoucherTaxPerTextWatcher);
                }
                break;

                // Installation equals percent times the net total, capped at 100%, and is added to
                // the net: a total of 1000 at 2%, with a discount of 100 and tax of 50, gives an
                // installation of 20 and a net of 970.00.
                case R.id.etVoucherInstallationPer: {
                    etVoucherInstallationAmount.removeTextChangedListener(etVoucherInstallationAmountTextWatcher);
                    String voucherDiscountAmount = etVoucherDiscountAmount.getText().toString();
                    double voucherDiscountValue = Double.parseDouble(voucherDiscountAmount.isEmpty() ? "0" : voucherDiscountAmount);
                    String etVoucherInstallationPerText = etVoucherInstallationPer.getText().toString();
                    double etVoucherInstallationPerValue = Double.parseDouble(etVoucherInstallationPerText.isEmpty() ? "0" : etVoucherInstallationPerText);
                    String voucherTaxAmount = etVoucherTaxAmount.getText().toString();
                    double voucherTaxValue = Double.parseDouble(voucherTaxAmount.isEmpty() ? "0" : voucherTaxAmount);
                    double totalNAmount = inwardOutwardVoucherItemsAdapter.getTotalNAmount();
                    if (etVoucherInstallationPerValue > 100) {
                        etVoucherInstallationPer.removeTextChangedListener(etVoucherInstallationPerTextWatcher);
                        etVoucherInstallationPer.setText("100");
                        etVoucherInstallationPer.addTextChangedListener(etVoucherInstallationPerTextWatcher);
                        etVoucherInstallationPerValue = 100;
                    }
                    double valueInstallationAmt = etVoucherInstallationPerValue * totalNAmount / 100;
                    double valueFinalNAmount = totalNAmount - voucherDiscountValue + valueInstallationAmt + voucherTaxValue;
                    etVoucherInstallationAmount.setText(String.format("%.2f", valueInstallationAmt));
                    tvVoucherNetAmount.setText(String.format("%.2f", valueFinalNAmount));
                    if (totalNAmount == 0) {
                        etVoucherInstallationAmount.setText("0");
                        tvVoucherNetAmount.setText("0");
                    }
                    etVoucherInstallationAmount.addTextChangedListener(etVoucherInstallationAmountTextWatcher);
                }
                break;

                // Works the installation percent back from the typed amount, so 20 on 1000 gives
                // 2.00, and rebuilds the net from the discount, installation and tax amounts. A
                // total of 0 shows 0 instead.
                case R.id.etVoucherInstallationAmount: {
                    etVoucherInstallationPer.removeTextChangedListener(etVoucherInstallationPerTextWatcher);
                    double totalNAmount = inwardOutwardVoucherItemsAdapter.getTotalNAmount();
                    if (totalNAmount == 0) {
                        etVoucherInstallationPer.setText("0");
                        tvVoucherNetAmount.setText("0");
                    } else {
                        String etVoucherDiscountAmountValueText = etVoucherDiscountAmount.getText().toString();
                        double etVoucherDiscountAmountValue = Double.parseDouble(etVoucherDiscountAmountValueText.isEmpty() ? "0" : etVoucherDiscountAmountValueText);
                        String etVoucherInstallationAmountText = etVoucherInstallationAmount.getText().toString();
                        double etVoucherInstallationAmountValue = Double.parseDouble(etVoucherInstallationAmountText.isEmpty() ? "0" : etVoucherInstallationAmountText);
                        String etVoucherTaxAmountValueText = etVoucherTaxAmount.getText().toString();
                        double etVoucherTaxAmountValue = Double.parseDouble(etVoucherTaxAmountValueText.isEmpty() ? "0" : etVoucherTaxAmountValueText);
                        etVoucherInstallationPer.setText(String.format("%.2f", 100 * etVoucherInstallationAmountValue / totalNAmount));
                        tvVoucherNetAmount.setText(String.format("%.2f", totalNAmount - etVoucherDiscountAmountValue + etVoucherInstallationAmountValue + etVoucherTaxAmountValue));
                    }
                    etVoucherInstallationPer.addTextChangedListener(etVoucherInstallationPerTextWatcher);
                }
                break;
            }
        }
    }
}
