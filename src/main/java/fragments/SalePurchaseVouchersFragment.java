/*
 * Runs a voucher entry screen for stock sales, purchases and their returns, picked by eType. The
 * user chooses a party, warehouse and items, and enters quantity, rate, discount and tax per row;
 * the rows, with invoice discount, expense and payment, are posted as a stock head, stock detail
 * and ledger entries. Setup is a chain of server calls, each started by the previous reply's
 * handler: voucher number, settings, accounts, warehouses, items. GenericTextWatcher keeps
 * dependent amounts in step, and every programmatic write to a watched field sits between removing
 * and re-adding its watcher. Running totals live both in this fragment's fields and in
 * VoucherItemsAdapter.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import adapters.SelectionDialogListAdapter;
import adapters.VoucherItemsAdapter;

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
import model.VoucherObjectModel;
import model.WareHouseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every tappable view wired in setListeners lands in
 * onClick and is told apart by view id. Server replies come back through handleServerResponse,
 * tagged with the request type number given to each LoopJRequestHandler.
 */
public class SalePurchaseVouchersFragment extends ParentFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back; the first parameter becomes eType.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String EXTRAS = "extras";
    /**
     * Static and shared by all instances; format(3) gives "03" and format(12) gives "12", so month
     * and day always show two digits.
     */
    static NumberFormat numberFormat = new DecimalFormat("00");
    /**
     * Static so that the static updateDateView, reached from the static DatePickerFragment, can
     * write to it; it holds the date view of whichever instance ran init last.
     */
    static TextView tvDate;
    /**
     * The date on screen, kept as plain numbers for the date picker. monthCount runs from 1 to 12,
     * while Calendar and DatePicker count months from 0, so every hand-over adds or subtracts one.
     */
    static int dayCount;
    static int monthCount;
    static int yearCount;
    RecyclerView rlItems;
    VoucherItemsAdapter voucherItemsAdapter;
    VoucherObjectModel voucherObjectModel;
    /**
     * Rows of the voucher being built or loaded. The same list object is given to
     * VoucherItemsAdapter in init, so it is changed only in place with clear, add and remove;
     * assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<VoucherObjectModel> voucherObjectModelArrayList;
    SelectionDialogListAdapter itemsAdapter;
    SelectionDialogListAdapter partiesAdapter;
    SelectionDialogListAdapter accountsAdapter;
    SelectionDialogListAdapter warehousesAdapter;
    /**
     * Full lists from the server replies. partyModelArrayList holds only parties whose level3
     * passes the settings filter, and accountsModelArrayList holds only accounts with etype
     * "banks", which feed the paid-account picker.
     */
    ArrayList<PartyModel> partyModelArrayList;
    ArrayList<PartyModel> accountsModelArrayList;
    ArrayList<ItemModel> itemModelArrayList;
    ArrayList<WareHouseModel> wareHouseModelArrayList;
    /**
     * Copies of the lists above, rebuilt as the user types in a selection dialog; a tapped row
     * position indexes into these, not into the full lists.
     */
    ArrayList<PartyModel> filteredPartyModelArrayList;
    ArrayList<PartyModel> filteredAccountsModelArrayList;
    ArrayList<ItemModel> filteredItemModelArrayList;
    ArrayList<WareHouseModel> filteredWareHouseModelArrayList;
    WareHouseModel wareHouseModel;
    ItemModel itemModel;
    PartyModel partyModel;
    /**
     * The last party and item picked; together with the party's customertype they decide which
     * item rate goes into the rate field.
     */
    PartyModel selectedPartyModel;
    ItemModel selectedItemModel;
    /**
     * Ids of the current picks. "" means nothing is picked, and the checks in onClick and the save
     * path test for that with isEmpty.
     */
    String selectedItemID = "";
    String selectedPartyID = "";
    String selectedWarehouseID = "";
    /**
     * Name arrays built from the replies, index for index with their model lists. They stay null
     * until the reply arrives, and onClick opens a picker only once its array is non-null and
     * non-empty.
     */
    String[] partiesNames;
    String[] accountsNames;
    String[] itemsNamesForSpinner;
    String[] warehousesNames;
    public LinearLayoutManager linearLayoutManager;
    Gson gson;
    /**
     * Set by the edit option in showOptionsDialog and cleared by resetItemsFields. While true, the
     * add button rewrites voucherItemsAdapter.clickedItemModel instead of appending a new row.
     */
    boolean isItemEditMode;
    ProgressDialog progressDialogForServerRequest;
    /**
     * The next free voucher number, taken from the type 3 reply and again from the save reply; GO
     * loads only numbers below it.
     */
    int maxVRNOA;
    /**
     * Number of the voucher loaded through GO, or 0 after resetVoucher; a positive value that
     * matches the number field turns a save into an edit.
     */
    int editVRNOA;
    EditText etVRNOA;
    TextView tvGO;
    EditText etQty;
    EditText etRate;
    EditText etDiscount;
    EditText etPaid;
    TextView tvBarcode;
    EditText etDiscountPercent;
    TextView tvAmountInTax;
    EditText etTax;
    EditText etTaxRatePercent;
    TextView tvNetAmount;
    TextView tvParties;
    TextView tvWarehouses;
    TextView tvItems;
    TextView tvGrossAmount;
    ImageView ivAddItem;
    ImageView ivCancelEdit;
    EditText etVoucherDiscountPer;
    EditText etVoucherDiscountAmount;
    EditText etVoucherExpensePer;
    EditText etVoucherExpenseAmount;
    TextView tvPaidAccount;
    TextView tvVoucherNetAmount;
    EditText etRemarks;
    /**
     * Watchers are kept in fields so that the very same instance can be removed before a
     * programmatic setText and added again after it; a fresh instance would leave the old one
     * attached.
     */
    GenericTextWatcher tvQtyTextWatcher;
    GenericTextWatcher etRateTextWatcher;
    GenericTextWatcher tvGrossAmountTextWatcher;
    GenericTextWatcher tvNetAmountTextWatcher;
    GenericTextWatcher etDiscountPercentTextWatcher;
    GenericTextWatcher etTaxRatePercentTextWatcher;
    GenericTextWatcher etTaxTextWatcher;
    GenericTextWatcher etDiscountTextWatcher;
    GenericTextWatcher etVoucherDiscountPerTextWatcher;
    GenericTextWatcher etVoucherDiscountAmountTextWatcher;
    GenericTextWatcher etVoucherExpensePerTextWatcher;
    GenericTextWatcher etVoucherExpenseAmountTextWatcher;
    GenericTextWatcher etVRNOATextWatcher;
    String selectedPaidAccountID = "";
    String bankslevel3 = "";
    String pledid = "";
    String invoice = "";
    String dcno = "";
    /**
     * Stays null until the type 39 reply. The save path reads fn_id from it, plus the account ids
     * under the keys eType, "itemdiscount", "gst", "discount" and "expenses".
     */
    JSONObject settingsJSONObject = null;
    /**
     * Running totals over all rows. The add and edit path starts from the adapter's getters while
     * the delete path starts from these fields, so both copies must hold the same values after
     * every change.
     */
    double totalDiscount = 0;
    double totalQty = 0;
    double totalNAmount = 0;
    double totalGamount = 0;
    double totalTax = 0;
    double totalAmtInclTax = 0;
    String taxRate = "";
    /**
     * level3 values allowed for parties, split from the sale or purchase account setting in the
     * type 39 reply; null until then, and the type 4 handler depends on it.
     */
    ArrayList<String> accountsForPartiesFilter = null;
    private String mParam1;
    private String mParam2;
    /**
     * Copy of the first argument. It picks the fetch and save endpoints, the permission preference
     * keys, the settings key that filters parties, and the debit or credit side of each ledger
     * entry. The ledger switches handle "purchase", "purchasereturn", "sale" and "salereturn".
     */
    String eType;
    private OnFragmentInteractionListener mListener;

    /**
     * Stores both strings and the extras bundle as arguments, so onCreate can read them back even
     * when the system re-creates the fragment.
     */
    public static SalePurchaseVouchersFragment newInstance(String param1, String param2, Bundle extras) {
        SalePurchaseVouchersFragment fragment = new SalePurchaseVouchersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBundle(EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Joins year, month and day with MainActivity.dateSeparator, with month and day padded to two
     * digits.
     */
    public static void updateDateView(int year, int month, int day) {
        dayCount = day;
        monthCount = month;
        yearCount = year;
        tvDate.setText(yearCount + MainActivity.dateSeparator + numberFormat.format(monthCount) + MainActivity.dateSeparator + numberFormat.format(dayCount));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's context field must be set before onCreateView, since init builds the
        // progress dialog, adapter and layout manager from it.
        context = getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            eType = mParam1;
            mParam2 = getArguments().getString(ARG_PARAM2);
            extras = getArguments().getBundle(EXTRAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu would not run and the Save and Reset actions would
        // not appear.
        setHasOptionsMenu(true);
        returnView = inflater.inflate(R.layout.fragment_sale_purchase_vouchers, container, false);
        init();
        return returnView;
    }

    /**
     * Order matters here. Views are bound first, because updateDateView writes tvDate and
     * setListeners attaches to the fields; the first server request goes out last, once the
     * handlers it leads to can reach every view.
     */
    private void init() {
        dataSaving = new DataSaving();
        gson = new Gson();
        progressDialogForServerRequest = new ProgressDialog(context);
        progressDialogForServerRequest.setCancelable(false);
        ivCancelEdit = (ImageView) returnView.findViewById(R.id.ivCancelEdit);
        etVRNOA = (EditText) returnView.findViewById(R.id.etVRNOA);
        tvGO = (TextView) returnView.findViewById(R.id.tvGO);
        etQty = (EditText) returnView.findViewById(R.id.etQty);
        etRate = (EditText) returnView.findViewById(R.id.etRate);
        etDiscount = (EditText) returnView.findViewById(R.id.etDiscount);
        etPaid = (EditText) returnView.findViewById(R.id.etPaid);
        tvBarcode = (TextView) returnView.findViewById(R.id.tvBarcode);
        etDiscountPercent = (EditText) returnView.findViewById(R.id.etDiscountPercent);
        tvAmountInTax = (TextView) returnView.findViewById(R.id.tvAmountInTax);
        etTax = (EditText) returnView.findViewById(R.id.etTax);
        etTaxRatePercent = (EditText) returnView.findViewById(R.id.etTaxRatePercent);
        tvNetAmount = (TextView) returnView.findViewById(R.id.tvNetAmount);
        tvParties = (TextView) returnView.findViewById(R.id.tvParties);
        tvWarehouses = (TextView) returnView.findViewById(R.id.tvWarehouses);
        tvItems = (TextView) returnView.findViewById(R.id.tvItems);
        tvGrossAmount = (TextView) returnView.findViewById(R.id.tvGrossAmount);
        ivAddItem = (ImageView) returnView.findViewById(R.id.ivAddItem);
        tvDate = (TextView) returnView.findViewById(R.id.tvDate);
        rlItems = (RecyclerView) returnView.findViewById(R.id.rlItems);
        etVoucherDiscountPer = (EditText) returnView.findViewById(R.id.etVoucherDiscountPer);
        etVoucherDiscountAmount = (EditText) returnView.findViewById(R.id.etVoucherDiscountAmount);
        etVoucherExpensePer = (EditText) returnView.findViewById(R.id.etVoucherExpensePer);
        etVoucherExpenseAmount = (EditText) returnView.findViewById(R.id.etVoucherExpenseAmount);
        tvPaidAccount = (TextView) returnView.findViewById(R.id.tvPaidAccount);
        tvVoucherNetAmount = (TextView) returnView.findViewById(R.id.tvVoucherNetAmount);
        etRemarks = (EditText) returnView.findViewById(R.id.etRemarks);
        // Calendar.MONTH counts from 0, so for March it returns 2 and the +1 stores 3.
        Calendar calendar = Calendar.getInstance(); //Get current date
        dayCount = calendar.get(Calendar.DAY_OF_MONTH);
        monthCount = calendar.get(Calendar.MONTH) + 1;
        yearCount = calendar.get(Calendar.YEAR);
        updateDateView(yearCount, monthCount, dayCount);
        voucherObjectModelArrayList = new ArrayList<>();
        wareHouseModelArrayList = new ArrayList<>();
        partyModelArrayList = new ArrayList<>();
        itemModelArrayList = new ArrayList<>();
        accountsModelArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(context);
        // The adapter receives this fragment and the row list itself, so rows added or removed
        // here show up after notifyDataSetChanged.
        voucherItemsAdapter = new VoucherItemsAdapter(context, voucherObjectModelArrayList, SalePurchaseVouchersFragment.this);
        rlItems.setLayoutManager(linearLayoutManager);
        rlItems.setAdapter(voucherItemsAdapter);
        rlItems.setNestedScrollingEnabled(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, linearLayoutManager.getOrientation());
        rlItems.addItemDecoration(dividerItemDecoration);
        setListeners();
        // Starts the setup chain: the type 3 reply calls fetchAppSettings, whose reply calls
        // fetchParties, then fetchWareHouses, then fetchItems.
        getMaxVRNOA();
    }

    /**
     * Twelve watchers are attached here. etVRNOATextWatcher is created here but is first attached
     * by the type 3 handler, after the number field has been filled.
     */
    private void setListeners() {
        tvDate.setOnClickListener(this);
        tvWarehouses.setOnClickListener(this);
        tvParties.setOnClickListener(this);
        tvItems.setOnClickListener(this);
        ivAddItem.setOnClickListener(this);
        ivCancelEdit.setOnClickListener(this);
        tvPaidAccount.setOnClickListener(this);
        tvGO.setOnClickListener(this);
        etVRNOATextWatcher = new GenericTextWatcher(etVRNOA);
        tvQtyTextWatcher = new GenericTextWatcher(etQty);
        etRateTextWatcher = new GenericTextWatcher(etRate);
        tvGrossAmountTextWatcher = new GenericTextWatcher(tvGrossAmount);
        tvNetAmountTextWatcher = new GenericTextWatcher(tvNetAmount);
        etDiscountPercentTextWatcher = new GenericTextWatcher(etDiscountPercent);
        etTaxRatePercentTextWatcher = new GenericTextWatcher(etTaxRatePercent);
        etTaxTextWatcher = new GenericTextWatcher(etTax);
        etDiscountTextWatcher = new GenericTextWatcher(etDiscount);
        etVoucherDiscountPerTextWatcher = new GenericTextWatcher(etVoucherDiscountPer);
        etVoucherDiscountAmountTextWatcher = new GenericTextWatcher(etVoucherDiscountAmount);
        etVoucherExpensePerTextWatcher = new GenericTextWatcher(etVoucherExpensePer);
        etVoucherExpenseAmountTextWatcher = new GenericTextWatcher(etVoucherExpenseAmount);
        etQty.addTextChangedListener(tvQtyTextWatcher);
        etRate.addTextChangedListener(etRateTextWatcher);
        tvGrossAmount.addTextChangedListener(tvGrossAmountTextWatcher);
        tvNetAmount.addTextChangedListener(tvNetAmountTextWatcher);
        etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
        etTaxRatePercent.addTextChangedListener(etTaxRatePercentTextWatcher);
        etTax.addTextChangedListener(etTaxTextWatcher);
        etDiscount.addTextChangedListener(etDiscountTextWatcher);
        etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
        etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
        etVoucherExpensePer.addTextChangedListener(etVoucherExpensePerTextWatcher);
        etVoucherExpenseAmount.addTextChangedListener(etVoucherExpenseAmountTextWatcher);
    }

    /**
     * Clears the row entry fields with their watchers detached. With them attached, clearing etQty
     * would run the quantity case and write "0.0" into the gross field, which would fill discount,
     * net and tax again, so the fields would not end up blank. The chosen warehouse, item and
     * barcode are kept.
     */
    private void resetItemsFields() {
        try {
            isItemEditMode = false;
            ivCancelEdit.setVisibility(View.GONE);
            ivAddItem.setImageResource(R.drawable.ic_add_item);
            etQty.removeTextChangedListener(tvQtyTextWatcher);
            etRate.removeTextChangedListener(etRateTextWatcher);
            tvGrossAmount.removeTextChangedListener(tvGrossAmountTextWatcher);
            tvNetAmount.removeTextChangedListener(tvNetAmountTextWatcher);
            etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
            etTaxRatePercent.removeTextChangedListener(etTaxRatePercentTextWatcher);
            etDiscount.removeTextChangedListener(etDiscountTextWatcher);
            etTax.removeTextChangedListener(etTaxTextWatcher);
            etQty.setText("");
            etRate.setText("");
            tvGrossAmount.setText("");
            etTaxRatePercent.setText("");
            etDiscount.setText("");
            etDiscountPercent.setText("");
            etTax.setText("");
            tvAmountInTax.setText("");
            tvNetAmount.setText("");
            etQty.addTextChangedListener(tvQtyTextWatcher);
            etRate.addTextChangedListener(etRateTextWatcher);
            tvGrossAmount.addTextChangedListener(tvGrossAmountTextWatcher);
            tvNetAmount.addTextChangedListener(tvNetAmountTextWatcher);
            etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
            etTaxRatePercent.addTextChangedListener(etTaxRatePercentTextWatcher);
            etDiscount.addTextChangedListener(etDiscountTextWatcher);
            etTax.addTextChangedListener(etTaxTextWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the loaded voucher's number, the party, item and paid-account choices, the invoice
     * fields, the totals and the rows. The invoice fields are cleared with their watchers off, for the same reason as the row
     * fields. The selected warehouse is kept.
     */
    private void resetVoucher() {
        try {
            editVRNOA = 0;
            selectedItemID = "";
            selectedPartyID = "";
            selectedPartyModel = null;
            selectedItemModel = null;
            selectedPaidAccountID = "";
            tvBarcode.setText("");
            tvItems.setText("");
            tvParties.setText("");
            tvPaidAccount.setText("");
            tvVoucherNetAmount.setText("");
            etVoucherExpensePer.removeTextChangedListener(etVoucherExpensePerTextWatcher);
            etVoucherDiscountPer.removeTextChangedListener(etVoucherDiscountPerTextWatcher);
            etVoucherDiscountAmount.removeTextChangedListener(etVoucherDiscountAmountTextWatcher);
            etVoucherExpenseAmount.removeTextChangedListener(etVoucherExpenseAmountTextWatcher);
            etVoucherExpensePer.setText("");
            etVoucherDiscountPer.setText("");
            etVoucherDiscountAmount.setText("");
            etVoucherExpenseAmount.setText("");
            etVoucherExpensePer.addTextChangedListener(etVoucherExpensePerTextWatcher);
            etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
            etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
            etVoucherExpenseAmount.addTextChangedListener(etVoucherExpenseAmountTextWatcher);
            // Totals are zeroed in the fields and the adapter alike, since later paths read from
            // one or the other.
            totalDiscount = 0;
            totalQty = 0;
            totalNAmount = 0;
            totalAmtInclTax = 0;
            totalTax = 0;
            totalGamount = 0;
            voucherObjectModelArrayList.clear();
            voucherItemsAdapter.setTotalItemsCount(0);
            voucherItemsAdapter.setTotalGamount(totalGamount);
            voucherItemsAdapter.setTotalDiscount(totalDiscount);
            voucherItemsAdapter.setTotalNAmount(totalNAmount);
            voucherItemsAdapter.setTotalQty(totalQty);
            voucherItemsAdapter.setTotalTax(totalTax);
            voucherItemsAdapter.setTotalAmtInclTax(totalAmtInclTax);
            voucherItemsAdapter.notifyDataSetChanged();
            etPaid.setText("");
            etRemarks.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends request type 3; the reply sets maxVRNOA and continues the setup chain. With no network
     * a toast is shown, and while a request is already running the call does nothing.
     */
    private void getMaxVRNOA() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            params.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            params.put("etype", eType);
            // The number 3 tags the reply for handleServerResponse; the progress dialog built in
            // init is passed along with it.
            WebRequestHandlerInstance.post("purchase/getMaxVrnoaApi", params,
                    new LoopJRequestHandler(context, 3, SalePurchaseVouchersFragment.this, getString(R.string.fetching_required_information),
                            false, progressDialogForServerRequest));
        }
    }

    /**
     * Sends request type 7 to eType + "/fetch", e.g. "sale/fetch", or to "stocknavigation/fetch"
     * when eType is "navigation"; the reply fills the form.
     */
    private void getVoucherDetails(final String vrnoa) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            params.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            params.put("vrnoa", vrnoa);
            if (eType.equalsIgnoreCase("navigation"))
                WebRequestHandlerInstance.post("stocknavigation/fetch", params,
                        new LoopJRequestHandler(context, 7, SalePurchaseVouchersFragment.this, getString(R.string.fetching_required_information)));
            else
                WebRequestHandlerInstance.post(eType + "/fetch", params,
                        new LoopJRequestHandler(context, 7, SalePurchaseVouchersFragment.this, getString(R.string.fetching_required_information)));
        }
    }

    /**
     * Sends request type 4 for all accounts; the reply splits them into parties and bank accounts
     * and then starts fetchWareHouses. It runs after the settings reply, because the party filter
     * comes from there.
     */
    private void fetchParties() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            params.put("typee", "all");
            params.put("active", "-1");
            WebRequestHandlerInstance.post("account/fetchAll", params,
                    new LoopJRequestHandler(context, 4, SalePurchaseVouchersFragment.this, getString(R.string.fetching_required_information),
                            false, progressDialogForServerRequest));
        }
    }

    /**
     * Sends request type 5, the last step of the setup chain; its reply fills the item picker.
     */
    private void fetchItems() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            WebRequestHandlerInstance.post("item/fetchAll", new RequestParams(),
                    new LoopJRequestHandler(context, 5, SalePurchaseVouchersFragment.this, getString(R.string.fetching_required_information),
                            true, progressDialogForServerRequest));
        }
    }

    /**
     * Sends request type 6; the reply fills the warehouse picker and then starts fetchItems.
     */
    private void fetchWareHouses() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            WebRequestHandlerInstance.post("department/fetchAllDepartments", new RequestParams(),
                    new LoopJRequestHandler(context, 6, SalePurchaseVouchersFragment.this, getString(R.string.fetching_required_information),
                            false, progressDialogForServerRequest));
        }
    }

    /**
     * Sends request type 39; the reply stores settingsJSONObject and the party filter, then starts
     * fetchParties.
     */
    private void fetchAppSettings() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            WebRequestHandlerInstance.post("setting_configuration/fetch", new RequestParams(),
                    new LoopJRequestHandler(context, 39, SalePurchaseVouchersFragment.this, getString(R.string.fetching_required_information),
                            false, progressDialogForServerRequest));
        }
    }

    /**
     * Sends the three JSON strings built in onOptionsItemSelected as request type 23.
     * voucher_type_hidden carries "new" or "edit", and the reply holds the next voucher number.
     */
    private void addEditVoucher(final String ledger, final String stockMain, final String stockDetail, final String vrnoa, final String etype, final String voucherTypeHidden) {

        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            params.put("ledger", ledger);
            params.put("stockmain", stockMain);
            params.put("stockdetail", stockDetail);
            params.put("vrnoa", vrnoa);
            params.put("voucher_type_hidden", voucherTypeHidden);
            params.put("etype", etype);
            WebRequestHandlerInstance.post("webapi/save", params, new LoopJRequestHandler(context, 23, SalePurchaseVouchersFragment.this, getString(R.string.wait)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever items the host put in the menu, so only Save and Reset show while this
        // fragment is up.
        menu.clear();
        inflater.inflate(R.menu.menu_save_reset, menu);
    }

    /**
     * Handles the Save and Reset menu actions. While the field shows editVRNOA, the number of the
     * voucher loaded through GO, that voucher is being edited: it is sent with editVRNOA and is
     * checked against the update right. Any other number means a new voucher, sent with maxVRNOA
     * and checked against the insert right.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity.hideKeyboard(getActivity(), false, null);
        int id = item.getItemId();
        String salesActionStr = "new";
        // Example: after loading voucher 57 through GO, editVRNOA is 57. With "57" still in the
        // field the save is an edit of 57, but if the user types 60 it becomes a new voucher sent
        // with maxVRNOA.
        String vrnoa = etVRNOA.getText().toString();
        String vrnoaToSave = String.valueOf(maxVRNOA);
        if (editVRNOA > 0 && vrnoa.equals(String.valueOf(editVRNOA))) {
            salesActionStr = "edit";
            vrnoaToSave = String.valueOf(editVRNOA);
        }
        // The permission preference keys join eType with the right name, e.g. "salevoucherinsert";
        // only the value "0" blocks the save.
        if (id == R.id.actionSave) {
            // Main save action
            // First check for permissions
            if ((dataSaving.getPrefValue(context, eType + "voucherinsert").equalsIgnoreCase("0") && salesActionStr.equalsIgnoreCase("new")) ||
                    (dataSaving.getPrefValue(context, eType + "voucherupdate").equalsIgnoreCase("0") && salesActionStr.equalsIgnoreCase("edit"))) {
                showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                return false;
            }
            try {
                // Checks run party, then paid account, then rows; the first failure ends the save
                // with a toast and nothing is sent.
                if (selectedPartyID.isEmpty()) {
                    showToast("Plz select party!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return true;
                }
                // A paid amount above zero needs a paid account. Text that is not a number makes
                // parseDouble throw, and the outer catch shows the something-wrong toast.
                if (!etPaid.getText().toString().trim().isEmpty() && Double.parseDouble(etPaid.getText().toString().trim()) > 0 && selectedPaidAccountID.isEmpty()) {
                    showToast("Plz select paid account!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return true;
                }
                if (voucherObjectModelArrayList.isEmpty()) {
                    showToast("Plz add at least one item!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return true;
                }
                JSONObject jsonObjectStockHead = new JSONObject();
                try {
                    // For a new voucher vrnoa stays "" in the head; the number to use is sent
                    // separately as vrnoaToSave.
                    jsonObjectStockHead.put("vrno", "");
                    if (salesActionStr.equals("edit"))
                        jsonObjectStockHead.put("vrnoa", editVRNOA);
                    else
                        jsonObjectStockHead.put("vrnoa", "");
                    // The date goes out as shown, in the form written by updateDateView or by the
                    // voucher-load handler, and bilty_date gets the same value.
                    String dateStr = tvDate.getText().toString().trim();
                    jsonObjectStockHead.put("vrdate", dateStr);
                    jsonObjectStockHead.put("party_id", selectedPartyID);
                    jsonObjectStockHead.put("bilty_no", "");
                    jsonObjectStockHead.put("bilty_date", dateStr);
                    jsonObjectStockHead.put("received_by", "");
                    jsonObjectStockHead.put("transporter_id", "");
                    jsonObjectStockHead.put("remarks", etRemarks.getText().toString().trim());
                    jsonObjectStockHead.put("etype", eType);
                    jsonObjectStockHead.put("namount", tvVoucherNetAmount.getText().toString().trim());
                    jsonObjectStockHead.put("order_vrno", "");
                    jsonObjectStockHead.put("discp", etVoucherDiscountPer.getText().toString());
                    jsonObjectStockHead.put("discount", etVoucherDiscountAmount.getText().toString());
                    // Invoice-level tax is always sent as 0; tax is carried per row in the detail
                    // objects and as one gst ledger entry per row.
                    jsonObjectStockHead.put("tax", "0");
                    jsonObjectStockHead.put("expense", etVoucherExpenseAmount.getText().toString().trim());
                    jsonObjectStockHead.put("exppercent", etVoucherExpensePer.getText().toString().trim());
                    jsonObjectStockHead.put("taxpercent", "0");
                    jsonObjectStockHead.put("paid", etPaid.getText().toString());
                    jsonObjectStockHead.put("paidaccount", selectedPaidAccountID);
                    jsonObjectStockHead.put("customer_name", tvParties.getText().toString());
                    jsonObjectStockHead.put("mobile", "");
                    jsonObjectStockHead.put("uid", dataSaving.getPrefValue(context, "uid"));
                    jsonObjectStockHead.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                    // item_discount is the adapter's summed row discount amounts, the same figure
                    // the ledger description lists as Item Discount.
                    jsonObjectStockHead.put("item_discount", voucherItemsAdapter.getTotalDiscount());
                    // This needs the settings from the type 39 response. Until they arrive,
                    // settingsJSONObject is null and the outer catch ends the save with the
                    // something-wrong message.
                    jsonObjectStockHead.put("fn_id", settingsJSONObject.getString("fn_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject;
                JSONArray jsonArray = new JSONArray();
                // One detail object per row, with amounts sent as the text stored on the row when
                // it was added or loaded.
                for (int i = 0; i < voucherObjectModelArrayList.size(); i++) {
                    try {
                        jsonObject = new JSONObject();
                        voucherObjectModel = voucherObjectModelArrayList.get(i);
                        jsonObject.put("stid", "");
                        jsonObject.put("item_id", voucherObjectModel.getItemId());
                        jsonObject.put("godown_id", voucherObjectModel.getGodownId());
                        jsonObject.put("amount", voucherObjectModel.getSAmount());
                        jsonObject.put("qty", voucherObjectModel.getSQty());
                        jsonObject.put("taxamount", voucherObjectModel.getTaxamount());
                        jsonObject.put("tax", voucherObjectModel.getTaxpercent());
                        jsonObject.put("nettaxamount", voucherObjectModel.getNettaxamount());
                        jsonObject.put("discount", voucherObjectModel.getSDiscount());
                        jsonObject.put("damount", voucherObjectModel.getSDamount());
                        jsonObject.put("rate", voucherObjectModel.getSRate());
                        jsonObject.put("netamount", voucherObjectModel.getSNet());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The ledger array is built here, after the head and details, and reads the same
                // screen fields and rows.
                addEditVoucher(getLedgerObjectString(), jsonObjectStockHead.toString(), jsonArray.toString(), vrnoaToSave, eType, salesActionStr);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(context.getString(R.string.something_wrong), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else if (id == R.id.actionReset) {
            // Reset clears the row and voucher fields, shows the old maxVRNOA with the number
            // watcher off, and asks the server again. The type 3 reply writes the fresh number and
            // attaches the watcher again.
            resetItemsFields();
            resetVoucher();
            etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
            etVRNOA.setText(String.valueOf(maxVRNOA));
            getMaxVRNOA();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the ledger entries in a fixed order: party total, sale or purchase account, one item
     * discount entry per row, one tax entry per row, invoice discount, other expenses, paid
     * account, party cash. With n rows that makes 6 + 2n entries. Each block has its own try, so a
     * JSONException, e.g. a missing settings key, drops only that block's entry and the rest are
     * still sent.
     */
    private String getLedgerObjectString() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObjectLedger;
        String jsDescription = "", jsUpdateDescription = "", jsDescription2 = "";
        String dateStr = tvDate.getText().toString().trim();
        // Main Ledger entry
        try {
            jsonObjectLedger = new JSONObject();
            jsonObjectLedger.put("pledid", pledid);
            jsonObjectLedger.put("pid", selectedPartyID);
            // Each row adds a line such as "Soap, 2@50=100.0<br/>" (name, quantity, rate and gross
            // amount) to the party entry's description, followed by the four summary lines below.
            for (int i = 0; i < voucherObjectModelArrayList.size(); i++) {
                voucherObjectModel = voucherObjectModelArrayList.get(i);
                jsDescription = jsDescription + voucherObjectModel.getItemName() + ", " + voucherObjectModel.getSQty() + "@" + voucherObjectModel.getSRate() + "=" + voucherObjectModel.getSAmount() + "<br/>";
            }
            jsDescription = jsDescription + "Item Discount=" + voucherItemsAdapter.getTotalDiscount() + "<br/>" +
                    "Tax=" + voucherItemsAdapter.getTotalTax() + "<br/>" +
                    "Invoice Discount=" + etVoucherDiscountAmount.getText().toString().trim() + "<br/>" +
                    "Other Expenses=" + etVoucherExpenseAmount.getText().toString().trim();
            jsonObjectLedger.put("description", jsDescription);
            jsonObjectLedger.put("date", dateStr);
            jsonObjectLedger.put("invoice", invoice);
            jsonObjectLedger.put("dcno", dcno);
            jsonObjectLedger.put("etype", eType);
            // The party entry points at the sale or purchase account through pid_key, read from
            // the settings under the eType key; the next entry mirrors this with pid and pid_key
            // swapped.
            jsonObjectLedger.put("pid_key", settingsJSONObject.getString(eType));
            // Sale and purchase return debit the party with the invoice net amount; purchase and
            // sale return credit it. Any other eType matches no case and leaves debit, credit and
            // description2 out of the entry.
            switch (eType) {
                case "purchase":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", tvVoucherNetAmount.getText().toString().trim());
                    jsonObjectLedger.put("description2", "Purchase Bill");
                    break;
                case "purchasereturn":
                    jsonObjectLedger.put("debit", tvVoucherNetAmount.getText().toString().trim());
                    jsonObjectLedger.put("credit", "0");
                    jsonObjectLedger.put("description2", "Purchase Return Bill");
                    break;
                case "sale":
                    jsonObjectLedger.put("debit", tvVoucherNetAmount.getText().toString().trim());
                    jsonObjectLedger.put("credit", "0");
                    jsonObjectLedger.put("description2", "Sale Bill");
                    break;
                case "salereturn":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", tvVoucherNetAmount.getText().toString().trim());
                    jsonObjectLedger.put("description2", "Sale Return Bill");
                    break;
            }
            jsonObjectLedger.put("uid", dataSaving.getPrefValue(context, "uid"));
            jsonObjectLedger.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            jsonObjectLedger.put("isFinal", "0");
            jsonObjectLedger.put("fn_id", settingsJSONObject.getString("fn_id"));
            jsonArray.put(jsonObjectLedger);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sale/purchase account entry
        try {
            jsonObjectLedger = new JSONObject();
            jsonObjectLedger.put("pledid", pledid);
            // This entry carries the gross total of the rows, on the side opposite the party. For
            // a sale with gross 1000 and invoice net 1050, the party is debited 1050 and the sale
            // account credited 1000, and the other entries cover the difference.
            jsonObjectLedger.put("pid", settingsJSONObject.getString(eType));
            jsonObjectLedger.put("description", tvParties.getText().toString().trim());
            jsonObjectLedger.put("description2", tvParties.getText().toString().trim());
            jsonObjectLedger.put("date", dateStr);
            switch (eType) {
                case "purchase":
                    jsonObjectLedger.put("debit", String.valueOf(voucherItemsAdapter.getTotalGamount()));
                    jsonObjectLedger.put("credit", "0");
                    break;
                case "purchasereturn":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", String.valueOf(voucherItemsAdapter.getTotalGamount()));
                    break;
                case "sale":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", String.valueOf(voucherItemsAdapter.getTotalGamount()));
                    break;
                case "salereturn":
                    jsonObjectLedger.put("debit", String.valueOf(voucherItemsAdapter.getTotalGamount()));
                    jsonObjectLedger.put("credit", "0");
                    break;
            }
            jsonObjectLedger.put("invoice", invoice);
            jsonObjectLedger.put("dcno", dcno);
            jsonObjectLedger.put("etype", eType);
            jsonObjectLedger.put("pid_key", selectedPartyID);
            jsonObjectLedger.put("uid", dataSaving.getPrefValue(context, "uid"));
            jsonObjectLedger.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            jsonObjectLedger.put("isFinal", "0");
            jsonObjectLedger.put("fn_id", settingsJSONObject.getString("fn_id"));
            jsonArray.put(jsonObjectLedger);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Discount On Stock Items Entry
        try {
            // One entry per row against the item discount account, even when the row's discount is
            // 0. A sale debits it with the row's discount amount and a purchase credits it.
            for (int i = 0; i < voucherObjectModelArrayList.size(); i++) {
                jsonObjectLedger = new JSONObject();
                voucherObjectModel = voucherObjectModelArrayList.get(i);
                jsonObjectLedger.put("pledid", pledid);
                jsonObjectLedger.put("pid", settingsJSONObject.getString("itemdiscount"));
                switch (eType) {
                    case "purchase":
                        jsonObjectLedger.put("debit", "0");
                        jsonObjectLedger.put("credit", voucherObjectModel.getSDamount());
                        jsDescription2 = voucherObjectModel.getItemName() + ", Discount Received";
                        break;
                    case "purchasereturn":
                        jsonObjectLedger.put("debit", voucherObjectModel.getSDamount());
                        jsonObjectLedger.put("credit", "0");
                        jsDescription2 = voucherObjectModel.getItemName() + ", Discount Allowed";
                        break;
                    case "sale":
                        jsonObjectLedger.put("debit", voucherObjectModel.getSDamount());
                        jsonObjectLedger.put("credit", "0");
                        jsDescription2 = voucherObjectModel.getItemName() + ", Discount Allowed";
                        break;
                    case "salereturn":
                        jsonObjectLedger.put("debit", "0");
                        jsonObjectLedger.put("credit", voucherObjectModel.getSDamount());
                        jsDescription2 = voucherObjectModel.getItemName() + ", Discount Received";
                        break;
                }
                jsonObjectLedger.put("description", jsDescription2);
                jsonObjectLedger.put("description2", jsDescription2);
                jsonObjectLedger.put("date", dateStr);
                jsonObjectLedger.put("invoice", invoice);
                jsonObjectLedger.put("dcno", dcno);
                jsonObjectLedger.put("etype", eType);
                jsonObjectLedger.put("pid_key", selectedPartyID);
                jsonObjectLedger.put("uid", dataSaving.getPrefValue(context, "uid"));
                jsonObjectLedger.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                jsonObjectLedger.put("isFinal", "0");
                jsonObjectLedger.put("fn_id", settingsJSONObject.getString("fn_id"));
                jsonArray.put(jsonObjectLedger);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tax On Stock Items Entry
        try {
            // One entry per row against the gst account with the row's tax amount; a sale credits
            // it and a purchase debits it.
            for (int i = 0; i < voucherObjectModelArrayList.size(); i++) {
                jsonObjectLedger = new JSONObject();
                voucherObjectModel = voucherObjectModelArrayList.get(i);
                jsonObjectLedger.put("pledid", pledid);
                jsonObjectLedger.put("pid", settingsJSONObject.getString("gst"));
                switch (eType) {
                    case "purchase":
                        jsonObjectLedger.put("debit", voucherObjectModel.getTaxamount());
                        jsonObjectLedger.put("credit", "0");
                        jsDescription2 = voucherObjectModel.getItemName() + ", Tax Paid";
                        break;
                    case "purchasereturn":
                        jsonObjectLedger.put("debit", "0");
                        jsonObjectLedger.put("credit", voucherObjectModel.getTaxamount());
                        jsDescription2 = voucherObjectModel.getItemName() + ", Tax Charged";
                        break;
                    case "sale":
                        jsonObjectLedger.put("debit", "0");
                        jsonObjectLedger.put("credit", voucherObjectModel.getTaxamount());
                        jsDescription2 = voucherObjectModel.getItemName() + ", Tax Charged";
                        break;
                    case "salereturn":
                        jsonObjectLedger.put("debit", voucherObjectModel.getTaxamount());
                        jsonObjectLedger.put("credit", "0");
                        jsDescription2 = voucherObjectModel.getItemName() + ", Tax Paid";
                        break;
                }
                jsonObjectLedger.put("description", jsDescription2);
                jsonObjectLedger.put("description2", jsDescription2);
                jsonObjectLedger.put("date", dateStr);
                jsonObjectLedger.put("invoice", invoice);
                jsonObjectLedger.put("dcno", dcno);
                jsonObjectLedger.put("etype", eType);
                jsonObjectLedger.put("pid_key", selectedPartyID);
                jsonObjectLedger.put("uid", dataSaving.getPrefValue(context, "uid"));
                jsonObjectLedger.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                jsonObjectLedger.put("isFinal", "0");
                jsonObjectLedger.put("fn_id", settingsJSONObject.getString("fn_id"));
                jsonArray.put(jsonObjectLedger);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Discount Ledger
        try {
            // The invoice discount amount is sent as the field's text, so an empty field goes out
            // as "".
            jsonObjectLedger = new JSONObject();
            jsonObjectLedger.put("pledid", pledid);
            jsonObjectLedger.put("pid", settingsJSONObject.getString("discount"));
            switch (eType) {
                case "purchase":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", etVoucherDiscountAmount.getText().toString().trim());
                    jsUpdateDescription = "Invoice Discount Received";
                    break;
                case "purchasereturn":
                    jsonObjectLedger.put("debit", etVoucherDiscountAmount.getText().toString().trim());
                    jsonObjectLedger.put("credit", "0");
                    jsUpdateDescription = "Invoice Discount Allowed";
                    break;
                case "sale":
                    jsonObjectLedger.put("debit", etVoucherDiscountAmount.getText().toString().trim());
                    jsonObjectLedger.put("credit", "0");
                    jsUpdateDescription = "Invoice Discount Allowed";
                    break;
                case "salereturn":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", etVoucherDiscountAmount.getText().toString().trim());
                    jsUpdateDescription = "Invoice Discount Received";
                    break;
            }
            jsonObjectLedger.put("description", jsUpdateDescription);
            jsonObjectLedger.put("description2", jsUpdateDescription);
            jsonObjectLedger.put("date", dateStr);
            jsonObjectLedger.put("invoice", invoice);
            jsonObjectLedger.put("dcno", dcno);
            jsonObjectLedger.put("etype", eType);
            jsonObjectLedger.put("pid_key", selectedPartyID);
            jsonObjectLedger.put("uid", dataSaving.getPrefValue(context, "uid"));
            jsonObjectLedger.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            jsonObjectLedger.put("isFinal", "0");
            jsonObjectLedger.put("fn_id", settingsJSONObject.getString("fn_id"));
            jsonArray.put(jsonObjectLedger);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Expense Ledger
        try {
            // Other expenses go on the side opposite the invoice discount for each type: a
            // purchase debits the expense account and a sale credits it.
            jsonObjectLedger = new JSONObject();
            jsonObjectLedger.put("pledid", pledid);
            jsonObjectLedger.put("pid", settingsJSONObject.getString("expenses"));
            switch (eType) {
                case "purchase":
                    jsonObjectLedger.put("debit", etVoucherExpenseAmount.getText().toString().trim());
                    jsonObjectLedger.put("credit", "0");
                    jsUpdateDescription = "Other Expenses";
                    break;
                case "purchasereturn":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", etVoucherExpenseAmount.getText().toString().trim());
                    jsUpdateDescription = "Other Expenses";
                    break;
                case "sale":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", etVoucherExpenseAmount.getText().toString().trim());
                    jsUpdateDescription = "Other Expenses";
                    break;
                case "salereturn":
                    jsonObjectLedger.put("debit", etVoucherExpenseAmount.getText().toString().trim());
                    jsonObjectLedger.put("credit", "0");
                    jsUpdateDescription = "Other Expenses";
                    break;
            }
            jsonObjectLedger.put("description", jsUpdateDescription);
            jsonObjectLedger.put("description2", jsUpdateDescription);
            jsonObjectLedger.put("date", dateStr);
            jsonObjectLedger.put("invoice", invoice);
            jsonObjectLedger.put("dcno", dcno);
            jsonObjectLedger.put("etype", eType);
            jsonObjectLedger.put("pid_key", selectedPartyID);
            jsonObjectLedger.put("uid", dataSaving.getPrefValue(context, "uid"));
            jsonObjectLedger.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            jsonObjectLedger.put("isFinal", "0");
            jsonObjectLedger.put("fn_id", settingsJSONObject.getString("fn_id"));
            jsonArray.put(jsonObjectLedger);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Bank/Other entry
        try {
            // The paid account entry is always added, with the paid field's text and
            // selectedPaidAccountID, even when nothing was paid; a sale debits it with the amount
            // received.
            jsonObjectLedger = new JSONObject();
            jsonObjectLedger.put("pledid", pledid);
            jsonObjectLedger.put("pid", selectedPaidAccountID);
            switch (eType) {
                case "purchase":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", etPaid.getText().toString().trim());
                    jsUpdateDescription = tvParties.getText().toString().trim() + ", Cash Paid";
                    break;
                case "purchasereturn":
                    jsonObjectLedger.put("debit", etPaid.getText().toString().trim());
                    jsonObjectLedger.put("credit", "0");
                    jsUpdateDescription = tvParties.getText().toString().trim() + ", Cash Received";
                    break;
                case "sale":
                    jsonObjectLedger.put("debit", etPaid.getText().toString().trim());
                    jsonObjectLedger.put("credit", "0");
                    jsUpdateDescription = tvParties.getText().toString().trim() + ", Cash Received";
                    break;
                case "salereturn":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", etPaid.getText().toString().trim());
                    jsUpdateDescription = tvParties.getText().toString().trim() + ", Cash Paid";
                    break;
            }
            jsonObjectLedger.put("description", jsUpdateDescription);
            jsonObjectLedger.put("description2", jsUpdateDescription);
            jsonObjectLedger.put("date", dateStr);
            jsonObjectLedger.put("invoice", invoice);
            jsonObjectLedger.put("dcno", dcno);
            jsonObjectLedger.put("etype", eType);
            jsonObjectLedger.put("pid_key", selectedPartyID);
            jsonObjectLedger.put("uid", dataSaving.getPrefValue(context, "uid"));
            jsonObjectLedger.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            jsonObjectLedger.put("isFinal", "0");
            jsonObjectLedger.put("fn_id", settingsJSONObject.getString("fn_id"));
            jsonArray.put(jsonObjectLedger);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Party cash entry
        try {
            // Mirrors the paid account entry on the party, with the same amount on the other side,
            // and points at the paid account through pid_key.
            jsonObjectLedger = new JSONObject();
            jsonObjectLedger.put("pledid", pledid);
            jsonObjectLedger.put("pid", selectedPartyID);
            switch (eType) {
                case "purchase":
                    jsonObjectLedger.put("debit", etPaid.getText().toString().trim());
                    jsonObjectLedger.put("credit", "0");
                    jsUpdateDescription = "Cash Paid";
                    break;
                case "purchasereturn":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", etPaid.getText().toString().trim());
                    jsUpdateDescription = "Cash Received";
                    break;
                case "sale":
                    jsonObjectLedger.put("debit", "0");
                    jsonObjectLedger.put("credit", etPaid.getText().toString().trim());
                    jsUpdateDescription = "Cash Received";
                    break;
                case "salereturn":
                    jsonObjectLedger.put("debit", etPaid.getText().toString().trim());
                    jsonObjectLedger.put("credit", "0");
                    jsUpdateDescription = "Cash Paid";
                    break;
            }
            jsonObjectLedger.put("description", jsUpdateDescription);
            jsonObjectLedger.put("description2", jsUpdateDescription);
            jsonObjectLedger.put("date", dateStr);
            jsonObjectLedger.put("invoice", invoice);
            jsonObjectLedger.put("dcno", dcno);
            jsonObjectLedger.put("etype", eType);
            jsonObjectLedger.put("pid_key", selectedPaidAccountID);
            jsonObjectLedger.put("uid", dataSaving.getPrefValue(context, "uid"));
            jsonObjectLedger.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            jsonObjectLedger.put("isFinal", "0");
            jsonObjectLedger.put("fn_id", settingsJSONObject.getString("fn_id"));
            jsonArray.put(jsonObjectLedger);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Dispatches on the type number given to each LoopJRequestHandler: 3 voucher number, 4
     * accounts, 5 items, 6 warehouses, 7 a saved voucher, 23 save result, 39 settings. Each setup
     * step starts the next only after its own parsing succeeds, so an empty reply or an exception
     * stops the chain there.
     */
    @Override
    public void handleServerResponse(int httpRequestType, JSONArray response) {

        switch (httpRequestType) {
            case 3:
                try {
                    // This is where the number field first gets its watcher; the watcher is taken
                    // off around setText so the write is not seen as user input.
                    maxVRNOA = response.getJSONObject(0).getInt("vrnoa");
                    etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                    etVRNOA.setText(String.valueOf(maxVRNOA));
                    etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                    fetchAppSettings();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    // An empty reply keeps the current lists and does not go on to fetch
                    // warehouses.
                    if (response.length() > 0) {
                        partyModelArrayList.clear();
                        accountsModelArrayList.clear();
                        JSONObject singleRowJSONObject;
                        for (int i = 0; i < response.length(); i++) {
                            partyModel = new PartyModel();
                            singleRowJSONObject = response.getJSONObject(i);
                            partyModel.setPid(singleRowJSONObject.getString("pid"));
                            partyModel.setName(singleRowJSONObject.getString("name"));
                            partyModel.setLevel3(singleRowJSONObject.getString("level3"));
                            partyModel.setCustomertype(singleRowJSONObject.getString("customertype"));
                            partyModel.setEtype(singleRowJSONObject.getString("etype"));
                            // A party is listed only when its level3 is in the settings filter.
                            // When the filter is still null this throws, and the catch ends the
                            // step before the warehouses are fetched.
                            if (accountsForPartiesFilter.contains(partyModel.getLevel3()))
                                partyModelArrayList.add(partyModel);
                            // Accounts with etype "banks" feed the paid-account picker; one
                            // account can be in both lists.
                            if (partyModel.getEtype() != null && partyModel.getEtype().equalsIgnoreCase("banks"))
                                accountsModelArrayList.add(partyModel);
                        }
                        partiesNames = new String[partyModelArrayList.size()];
                        for (int i = 0; i < partyModelArrayList.size(); i++)
                            partiesNames[i] = partyModelArrayList.get(i).getName();
                        // Adapters get their own lists of names, while the model lists stay
                        // aligned index for index with the name arrays.
                        partiesAdapter = new SelectionDialogListAdapter(getActivity(), new ArrayList<>(Arrays.asList(partiesNames)));
                        accountsNames = new String[accountsModelArrayList.size()];
                        for (int i = 0; i < accountsModelArrayList.size(); i++)
                            accountsNames[i] = accountsModelArrayList.get(i).getName();
                        accountsAdapter = new SelectionDialogListAdapter(getActivity(), new ArrayList<>(Arrays.asList(accountsNames)));
                        fetchWareHouses();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                JSONObject singleRowJSONObject;
                // The names array is sized to the reply so that index i matches the item added in
                // the same pass.
                itemsNamesForSpinner = new String[response.length()];
                try {
                    if (response.length() > 0) {
                        for (int i = 0; i < response.length(); i++) {
                            itemModel = new ItemModel();
                            singleRowJSONObject = response.getJSONObject(i);
                            itemModel.setItemId(singleRowJSONObject.getString("item_id"));
                            itemModel.setItemDes(singleRowJSONObject.getString("item_des"));
                            itemModel.setSrate(singleRowJSONObject.getString("srate"));
                            itemModel.setSrate1(singleRowJSONObject.getString("srate1"));
                            itemModel.setSrate2(singleRowJSONObject.getString("srate2"));
                            itemModel.setItemBarcode(singleRowJSONObject.getString("item_barcode"));
                            itemModel.setTaxrate(singleRowJSONObject.getString("taxrate"));
                            itemModel.setItemPurDiscount(singleRowJSONObject.getString("item_pur_discount"));
                            itemModel.setItemDiscount(singleRowJSONObject.getString("item_discount"));
                            itemModel.setTaxexempt(singleRowJSONObject.getString("taxexempt"));
                            itemModel.setCostPrice(singleRowJSONObject.getString("cost_price"));
                            itemModelArrayList.add(itemModel);
                            itemsNamesForSpinner[i] = itemModel.getItemDes();

                        }
                        // Items are the last step of the setup chain, so nothing further is
                        // requested.
                        itemsAdapter = new SelectionDialogListAdapter(getActivity(), new ArrayList<>(Arrays.asList(itemsNamesForSpinner)));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                // Same pattern as the items; once the warehouses are in, fetchItems is called.
                warehousesNames = new String[response.length()];
                try {
                    if (response.length() > 0) {
                        for (int i = 0; i < response.length(); i++) {
                            wareHouseModel = new WareHouseModel();
                            singleRowJSONObject = response.getJSONObject(i);
                            wareHouseModel.setDid(singleRowJSONObject.getString("did"));
                            wareHouseModel.setName(singleRowJSONObject.getString("name"));
                            wareHouseModel.setStrength(singleRowJSONObject.getString("strength"));
                            wareHouseModel.setDescription(singleRowJSONObject.getString("description"));
                            wareHouseModelArrayList.add(wareHouseModel);
                            warehousesNames[i] = wareHouseModel.getName();
                        }
                        warehousesAdapter = new SelectionDialogListAdapter(getActivity(), new ArrayList<>(Arrays.asList(warehousesNames)));
                        fetchItems();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                // Each object in the reply is one row, and voucher-level fields such as date,
                // party, invoice discount, paid and remarks repeat on every row. After the loop
                // voucherObjectModel holds the last row, and the form is filled from it.
                JSONObject singleVoucherJSONObject;
                try {
                    if (response.length() > 0) {
                        voucherObjectModelArrayList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            voucherObjectModel = new VoucherObjectModel();
                            singleVoucherJSONObject = response.getJSONObject(i);
                            voucherObjectModel.setVrnoa(singleVoucherJSONObject.getString("vrnoa"));
                            voucherObjectModel.setVrdate(singleVoucherJSONObject.getString("vrdate"));
                            voucherObjectModel.setPartyId(singleVoucherJSONObject.getString("party_id"));
                            voucherObjectModel.setGodownId(singleVoucherJSONObject.getString("godown_id"));
                            voucherObjectModel.setItemId(singleVoucherJSONObject.getString("item_id"));
                            voucherObjectModel.setItemBarcode(singleVoucherJSONObject.getString("item_barcode"));
                            voucherObjectModel.setItemName(singleVoucherJSONObject.getString("item_name"));
                            voucherObjectModel.setSQty(singleVoucherJSONObject.getString("s_qty"));
                            voucherObjectModel.setSRate(singleVoucherJSONObject.getString("s_rate"));
                            voucherObjectModel.setSAmount(singleVoucherJSONObject.getString("s_amount"));
                            voucherObjectModel.setSDiscount(singleVoucherJSONObject.getString("s_discount"));
                            voucherObjectModel.setDiscp(singleVoucherJSONObject.getString("discp"));
                            voucherObjectModel.setDiscount(singleVoucherJSONObject.getString("discount"));
                            voucherObjectModel.setExppercent(singleVoucherJSONObject.getString("exppercent"));
                            voucherObjectModel.setExpense(singleVoucherJSONObject.getString("expense"));
                            voucherObjectModel.setTaxpercent(singleVoucherJSONObject.getString("taxup"));
                            voucherObjectModel.setSDamount(singleVoucherJSONObject.getString("s_damount"));
                            voucherObjectModel.setTaxamount(singleVoucherJSONObject.getString("taxamount"));
                            voucherObjectModel.setNettaxamount(singleVoucherJSONObject.getString("nettaxamount"));
                            voucherObjectModel.setSNet(singleVoucherJSONObject.getString("s_net"));
                            voucherObjectModel.setNamount(singleVoucherJSONObject.getString("namount"));
                            voucherObjectModel.setPaid(singleVoucherJSONObject.getString("paid"));
                            voucherObjectModel.setPaidaccount(singleVoucherJSONObject.getString("paidaccount"));
                            voucherObjectModel.setRemarks(singleVoucherJSONObject.getString("remarks"));
                            voucherObjectModelArrayList.add(voucherObjectModel);

                            // Totals add onto the current fields. GO runs resetVoucher before
                            // requesting, so they start at 0 and end as the sums of this voucher;
                            // e.g. rows with s_amount 100 and 250 give totalGamount 350.
                            totalDiscount = totalDiscount + Double.parseDouble(voucherObjectModel.getSDamount());
                            totalQty = totalQty + Double.parseDouble(voucherObjectModel.getSQty());
                            totalNAmount = totalNAmount + Double.parseDouble(voucherObjectModel.getSNet());
                            totalGamount = totalGamount + Double.parseDouble(voucherObjectModel.getSAmount());
                            totalTax = totalTax + Double.parseDouble(voucherObjectModel.getTaxamount());
                            totalAmtInclTax = totalAmtInclTax + Double.parseDouble(voucherObjectModel.getNettaxamount());
                        }
                        // The adapter totals are set before notify, so the totals row and the
                        // invoice watchers read this voucher's figures.
                        voucherItemsAdapter.setTotalItemsCount(voucherObjectModelArrayList.size());
                        voucherItemsAdapter.setTotalDiscount(totalDiscount);
                        voucherItemsAdapter.setTotalNAmount(totalNAmount);
                        voucherItemsAdapter.setTotalQty(totalQty);
                        voucherItemsAdapter.setTotalGamount(totalGamount);
                        voucherItemsAdapter.setTotalTax(totalTax);
                        voucherItemsAdapter.setTotalAmtInclTax(totalAmtInclTax);
                        voucherItemsAdapter.notifyDataSetChanged();

                        try {
                            // Takes the part before the first space and reads year, month and day
                            // at positions 0-4, 5-7 and 8-10, which fits a four-digit year with
                            // one-character separators. A shorter string throws, and the catch
                            // leaves the remaining date numbers as they were.
                            String vrdate = voucherObjectModel.getVrdate().split(" ")[0];
                            tvDate.setText(vrdate);
                            yearCount = Integer.parseInt(vrdate.substring(0, 4));
                            monthCount = Integer.parseInt(vrdate.substring(5, 7));
                            dayCount = Integer.parseInt(vrdate.substring(8, 10));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Setting editVRNOA is what makes the next save an edit, as long as
                            // the field still shows this number.
                            editVRNOA = Integer.parseInt(voucherObjectModel.getVrnoa());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            selectedPartyID = voucherObjectModel.getPartyId();
                            // The party is looked up in the filtered party list. When it is not
                            // there the lookup throws and the catch skips the name, but
                            // selectedPartyID still holds the id.
                            selectedPartyModel = getPartyModelInListByID(selectedPartyID);
                            tvParties.setText(selectedPartyModel.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The invoice watchers are off while the stored values go in. Otherwise
                        // writing the discount percent would recompute the discount amount and net
                        // amount from the item totals and overwrite the values saved on the
                        // server.
                        etVoucherExpenseAmount.removeTextChangedListener(etVoucherExpenseAmountTextWatcher);
                        etVoucherDiscountAmount.removeTextChangedListener(etVoucherDiscountAmountTextWatcher);
                        etVoucherDiscountPer.removeTextChangedListener(etVoucherDiscountPerTextWatcher);
                        etVoucherExpensePer.removeTextChangedListener(etVoucherExpensePerTextWatcher);
                        try {
                            etVoucherDiscountPer.setText(voucherObjectModel.getDiscp());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            etVoucherDiscountAmount.setText(voucherObjectModel.getDiscount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            etVoucherExpensePer.setText(voucherObjectModel.getExppercent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            etVoucherExpenseAmount.setText(voucherObjectModel.getExpense());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            etRemarks.setText(voucherObjectModel.getRemarks());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Re-added only after all four invoice fields and the remarks are filled,
                        // so none of the loaded values recomputes another.
                        etVoucherExpenseAmount.addTextChangedListener(etVoucherExpenseAmountTextWatcher);
                        etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
                        etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
                        etVoucherExpensePer.addTextChangedListener(etVoucherExpensePerTextWatcher);

                        try {
                            // The paid field has no watcher, so it can be written at any point.
                            etPaid.setText(voucherObjectModel.getPaid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The paid account name comes from the bank account list and is ""
                            // when the id is not there.
                            tvPaidAccount.setText(getPartyNameByID(voucherObjectModel.getPaidaccount()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        selectedPaidAccountID = voucherObjectModel.getPaidaccount();
                        try {
                            // The net amount is taken as stored on the server, not derived from
                            // the totals and invoice fields.
                            tvVoucherNetAmount.setText(voucherObjectModel.getNamount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 23:
                try {
                    // The message is chosen by the same test as the save path, and it must run
                    // before resetVoucher sets editVRNOA back to 0.
                    String vrnoa = etVRNOA.getText().toString();
                    if (editVRNOA > 0 && vrnoa.equals(String.valueOf(editVRNOA)))
                        showToast("Voucher edited successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    else
                        showToast("Voucher entered successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    // The save reply carries the next voucher number, which becomes the new
                    // default in the number field.
                    maxVRNOA = response.getJSONObject(0).getInt("vrnoa");
                    resetItemsFields();
                    resetVoucher();
                    etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                    etVRNOA.setText(String.valueOf(maxVRNOA));
                    etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 39:
                try {
                    // Only the first object of the reply is used; it is kept whole for the save
                    // path.
                    settingsJSONObject = response.getJSONObject(0);
                    taxRate = settingsJSONObject.getString("taxrate");
                    switch (eType) {
                        case "purchase":
                        case "purchasereturn":
                            // Purchase types split the purchaseaccount setting on " , " and sale
                            // types split saleaccount on ","; no trimming follows, so each piece
                            // must equal a party's level3 exactly.
                            accountsForPartiesFilter = new ArrayList<>(Arrays.asList(settingsJSONObject.getString("purchaseaccount").split(" , ")));
                            break;
                        case "sale":
                        case "salereturn":
                            accountsForPartiesFilter = new ArrayList<>(Arrays.asList(settingsJSONObject.getString("saleaccount").split(",")));
                            break;
                    }
                    // Parties are fetched only after the filter exists, since the type 4 handler
                    // reads it.
                    fetchParties();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void onButtonPressed(Uri uri) {
        // Forwards to the host activity, which onAttach has checked implements the listener; after
        // onDetach the call does nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentInteractionListener fails at once
        // with a RuntimeException.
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
        // Dropped so a detached fragment holds no reference to its old host.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the four picker cases open their selection dialog only once the
        // matching names array is filled.
        switch (v.getId()) {
            case R.id.ivAddItem:
                try {
                    MainActivity.hideKeyboard(getActivity(), false, null);
                    // Checks run party, warehouse, item, quantity, then rate; the first failure
                    // shows a toast and returns. Text that is not a number makes parseDouble
                    // throw, which is caught below as the something-wrong toast.
                    String partyName = tvParties.getText().toString().trim();
                    if (partyName.isEmpty()) {
                        showToast("Plz choose a party!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    String selectedItem = tvItems.getText().toString();
                    if (selectedWarehouseID.isEmpty()) {
                        showToast("Plz select warehouse!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (selectedItem.isEmpty()) {
                        showToast("Plz choose an item!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    String qty = etQty.getText().toString();
                    if (qty.isEmpty()) {
                        showToast("Plz enter quantity!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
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

                    String barcode = tvBarcode.getText().toString();
                    String grossAmount = tvGrossAmount.getText().toString();
                    String dPercent = etDiscountPercent.getText().toString();
                    String taxRatePercent = etTaxRatePercent.getText().toString();
                    String dAmount = etDiscount.getText().toString();
                    String taxAmount = etTax.getText().toString();
                    String nAmount = tvNetAmount.getText().toString();
                    String amtInTax = tvAmountInTax.getText().toString();

                    // A row with no barcode is stored with "0000".
                    if (barcode.isEmpty())
                        barcode = "0000";
                    // The pair is kept together: percent "10" with an empty amount is sent as 0
                    // and 0, and the same holds for the tax pair below.
                    if (dPercent.isEmpty() || dAmount.isEmpty()) {
                        dPercent = "0";
                        dAmount = "0";
                    }
                    if (taxRatePercent.isEmpty() || taxAmount.isEmpty()) {
                        taxRatePercent = "0";
                        taxAmount = "0";
                    }
                    // Gross, net and amount-with-tax are taken as the watchers last wrote them;
                    // addItemToList parses the row's totals from these strings.
                    addItemToList(selectedWarehouseID, selectedItemID, tvItems.getText().toString(), barcode, qty, rate, grossAmount, dPercent, dAmount, nAmount,
                            taxRatePercent, taxAmount, amtInTax);

                } catch (Exception e) {
                    showToast(context.getString(R.string.something_wrong), Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case R.id.ivCancelEdit:
                MainActivity.hideKeyboard(getActivity(), false, null);
                // Leaves edit mode and clears the row fields; the row in the list keeps its old
                // values.
                resetItemsFields();
                break;
            case R.id.tvDate:
                showDatePicker();
                break;
            case R.id.tvGO:
                MainActivity.hideKeyboard(getActivity(), false, null);
                String vrnoa = etVRNOA.getText().toString();
                if (!vrnoa.isEmpty()) {
                    // The form is cleared before the range check, so it is emptied even when no
                    // voucher is loaded.
                    resetVoucher();
                    resetItemsFields();
                    // Only numbers from 1 up to maxVRNOA - 1 are fetched. With maxVRNOA 58, "57"
                    // loads voucher 57, while "58" or "0" just puts 58 back in the field.
                    if (Integer.parseInt(vrnoa) < maxVRNOA && Integer.parseInt(vrnoa) > 0)
                        getVoucherDetails(vrnoa);
                    else {
                        etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                        etVRNOA.setText(String.valueOf(maxVRNOA));
                        etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                    }
                }
                break;
            case R.id.tvItems:
                // An item needs a party first, because the rate filled in on pick depends on the
                // party's customertype.
                if (tvParties.getText().toString().trim().isEmpty()) {
                    showToast("Plz choose a party!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }
                if (itemsNamesForSpinner != null && itemsNamesForSpinner.length > 0)
                    showSelectionDialog(itemsAdapter, tvItems, R.string.search_items, itemsNamesForSpinner);
                break;
            case R.id.tvPaidAccount:
                if (accountsNames != null && accountsNames.length > 0)
                    showSelectionDialog(accountsAdapter, tvPaidAccount, R.string.search_accounts, accountsNames);
                break;
            case R.id.tvParties:
                // The party can be changed only while the voucher has no rows.
                if (voucherObjectModelArrayList.isEmpty() && partiesNames != null && partiesNames.length > 0)
                    showSelectionDialog(partiesAdapter, tvParties, R.string.search_parties, partiesNames);
                break;
            case R.id.tvWarehouses:
                if (warehousesNames != null && warehousesNames.length > 0)
                    showSelectionDialog(warehousesAdapter, tvWarehouses, R.string.search_warehouse, warehousesNames);
                break;
        }
    }

    /**
     * Adds the row in the entry fields or, in edit mode, overwrites the tapped row object in
     * place, so its position in the list does not change. Edit mode first takes the old row out of
     * the totals and then adds the new values. With a gross total of 350 and an edited row going
     * from 100 to 150, the total becomes 250 and then 400.
     */
    private void addItemToList(String srcWarehouseID, String itemId, String itemName, String itemBarcode, String qty, String rate,
                               String grossAmount, String dPercent, String dAmount, String nAmount,
                               String taxRatePercent, String taxAmount, String amtInTax) {
        if (isItemEditMode) {
            voucherObjectModel = voucherItemsAdapter.clickedItemModel;
            totalDiscount = voucherItemsAdapter.getTotalDiscount() - Double.parseDouble(voucherObjectModel.getSDamount());
            totalQty = voucherItemsAdapter.getTotalQty() - Double.parseDouble(voucherObjectModel.getSQty());
            totalNAmount = voucherItemsAdapter.getTotalNAmount() - Double.parseDouble(voucherObjectModel.getSNet());
            totalGamount = voucherItemsAdapter.getTotalGamount() - Double.parseDouble(voucherObjectModel.getSAmount());
            totalTax = voucherItemsAdapter.getTotalTax() - Double.parseDouble(voucherObjectModel.getTaxamount());
            totalAmtInclTax = voucherItemsAdapter.getTotalAmtInclTax() - Double.parseDouble(voucherObjectModel.getNettaxamount());
            voucherItemsAdapter.setTotalDiscount(totalDiscount);
            voucherItemsAdapter.setTotalNAmount(totalNAmount);
            voucherItemsAdapter.setTotalQty(totalQty);
            voucherItemsAdapter.setTotalGamount(totalGamount);
            voucherItemsAdapter.setTotalTax(totalTax);
            voucherItemsAdapter.setTotalAmtInclTax(totalAmtInclTax);

        } else {
            voucherObjectModel = new VoucherObjectModel();
        }
        voucherObjectModel.setGodownId(srcWarehouseID);
        voucherObjectModel.setItemId(itemId);
        voucherObjectModel.setItemName(itemName);
        voucherObjectModel.setItemBarcode(itemBarcode);
        voucherObjectModel.setSQty(qty);
        voucherObjectModel.setSRate(rate);
        voucherObjectModel.setSAmount(grossAmount);
        voucherObjectModel.setSDiscount(dPercent);
        voucherObjectModel.setSDamount(dAmount);
        voucherObjectModel.setSNet(nAmount);
        voucherObjectModel.setTaxpercent(taxRatePercent);
        voucherObjectModel.setTaxamount(taxAmount);
        voucherObjectModel.setNettaxamount(amtInTax);

        // In edit mode the object is already in the list, so adding it again would show it twice.
        if (!isItemEditMode)
            voucherObjectModelArrayList.add(voucherObjectModel);
        totalDiscount = voucherItemsAdapter.getTotalDiscount() + Double.parseDouble(voucherObjectModel.getSDamount());
        totalQty = voucherItemsAdapter.getTotalQty() + Double.parseDouble(voucherObjectModel.getSQty());
        totalNAmount = voucherItemsAdapter.getTotalNAmount() + Double.parseDouble(voucherObjectModel.getSNet());
        totalGamount = voucherItemsAdapter.getTotalGamount() + Double.parseDouble(voucherObjectModel.getSAmount());
        totalTax = voucherItemsAdapter.getTotalTax() + Double.parseDouble(voucherObjectModel.getTaxamount());
        totalAmtInclTax = voucherItemsAdapter.getTotalAmtInclTax() + Double.parseDouble(voucherObjectModel.getNettaxamount());
        voucherItemsAdapter.setTotalItemsCount(voucherObjectModelArrayList.size());
        voucherItemsAdapter.setTotalDiscount(totalDiscount);
        voucherItemsAdapter.setTotalNAmount(totalNAmount);
        voucherItemsAdapter.setTotalQty(totalQty);
        voucherItemsAdapter.setTotalGamount(totalGamount);
        voucherItemsAdapter.setTotalTax(totalTax);
        voucherItemsAdapter.setTotalAmtInclTax(totalAmtInclTax);
        // update invoice panel
        etVoucherDiscountPer.setText(etVoucherDiscountPer.getText().toString().trim());
        // Rewriting the discount percent above and the expense percent here with their own text
        // fires their watchers, which recompute invoice discount, expense and net from the new
        // totalAmtInclTax. Discount goes first, so the expense step already sees the new discount
        // amount.
        etVoucherExpensePer.setText(etVoucherExpensePer.getText().toString().trim());
        voucherItemsAdapter.notifyDataSetChanged();
        // Also ends edit mode, since resetItemsFields clears isItemEditMode.
        resetItemsFields();
    }

    /**
     * Shows the row options for the row last tapped in the list, read from
     * voucherItemsAdapter.clickedItemModel and clickedPosition. Position 0 loads the row into the
     * entry fields for editing, and position 1 deletes it.
     */
    @Override
    public void showOptionsDialog() {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.list_options_dialog);
        ListView lvOptions = (ListView) dialog.findViewById(R.id.lvOptions);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        isItemEditMode = true;
                        ivCancelEdit.setVisibility(View.VISIBLE);
                        ivAddItem.setImageResource(R.drawable.ic_done_edit);
                        // Watchers are off while the row is copied in, so the stored discount and
                        // tax show as saved instead of being recomputed from quantity and rate.
                        etQty.removeTextChangedListener(tvQtyTextWatcher);
                        etRate.removeTextChangedListener(etRateTextWatcher);
                        tvGrossAmount.removeTextChangedListener(tvGrossAmountTextWatcher);
                        tvNetAmount.removeTextChangedListener(tvNetAmountTextWatcher);
                        etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                        etTaxRatePercent.removeTextChangedListener(etTaxRatePercentTextWatcher);
                        etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                        etTax.removeTextChangedListener(etTaxTextWatcher);
                        // The warehouse name comes from the warehouse list and is "" when the
                        // stored id is not found.
                        tvWarehouses.setText(getWarehouseNameByID(voucherItemsAdapter.clickedItemModel.getGodownId()));
                        selectedWarehouseID = voucherItemsAdapter.clickedItemModel.getGodownId();
                        tvItems.setText(voucherItemsAdapter.clickedItemModel.getItemName());
                        tvBarcode.setText(voucherItemsAdapter.clickedItemModel.getItemBarcode());
                        etQty.setText(voucherItemsAdapter.clickedItemModel.getSQty());
                        etRate.setText(voucherItemsAdapter.clickedItemModel.getSRate());
                        tvGrossAmount.setText(voucherItemsAdapter.clickedItemModel.getSAmount());
                        etDiscountPercent.setText(voucherItemsAdapter.clickedItemModel.getSDiscount());
                        etTaxRatePercent.setText(voucherItemsAdapter.clickedItemModel.getTaxpercent());
                        etDiscount.setText(voucherItemsAdapter.clickedItemModel.getSDamount());
                        etTax.setText(voucherItemsAdapter.clickedItemModel.getTaxamount());
                        tvNetAmount.setText(voucherItemsAdapter.clickedItemModel.getSNet());
                        tvAmountInTax.setText(voucherItemsAdapter.clickedItemModel.getNettaxamount());
                        selectedItemID = voucherItemsAdapter.clickedItemModel.getItemId();
                        etQty.addTextChangedListener(tvQtyTextWatcher);
                        etRate.addTextChangedListener(etRateTextWatcher);
                        tvGrossAmount.addTextChangedListener(tvGrossAmountTextWatcher);
                        tvNetAmount.addTextChangedListener(tvNetAmountTextWatcher);
                        etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                        etTaxRatePercent.addTextChangedListener(etTaxRatePercentTextWatcher);
                        etDiscount.addTextChangedListener(etDiscountTextWatcher);
                        etTax.addTextChangedListener(etTaxTextWatcher);
                        break;
                    case 1:
                        // The row is removed by position, and the totals are lowered from the
                        // fields with -=, each new value being stored and passed to the adapter in
                        // one step.
                        voucherObjectModelArrayList.remove(voucherItemsAdapter.clickedPosition);
                        voucherItemsAdapter.setTotalItemsCount(voucherObjectModelArrayList.size());
                        voucherItemsAdapter.setTotalDiscount(totalDiscount -= Double.parseDouble(voucherItemsAdapter.clickedItemModel.getSDamount()));
                        voucherItemsAdapter.setTotalNAmount(totalNAmount -= Double.parseDouble(voucherItemsAdapter.clickedItemModel.getSNet()));
                        voucherItemsAdapter.setTotalQty(totalQty -= Double.parseDouble(voucherItemsAdapter.clickedItemModel.getSQty()));
                        voucherItemsAdapter.setTotalGamount(totalGamount -= Double.parseDouble(voucherItemsAdapter.clickedItemModel.getSAmount()));
                        voucherItemsAdapter.setTotalTax(totalTax -= Double.parseDouble(voucherItemsAdapter.clickedItemModel.getTaxamount()));
                        voucherItemsAdapter.setTotalAmtInclTax(totalAmtInclTax -= Double.parseDouble(voucherItemsAdapter.clickedItemModel.getNettaxamount()));
                        // Same refresh as in addItemToList, so invoice amounts and the net follow
                        // the smaller totals.
                        etVoucherDiscountPer.setText(etVoucherDiscountPer.getText().toString().trim());
                        etVoucherExpensePer.setText(etVoucherExpensePer.getText().toString().trim());
                        voucherItemsAdapter.notifyDataSetChanged();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a searchable picker for one of four fields, told apart by the target view's id. The
     * adapter filters the names while the loop in onTextChanged filters the models with the same
     * case-insensitive substring match, and a tapped position indexes the filtered model list.
     * Both filters must keep the same entries in the same order for the pick to match the name
     * shown.
     */
    private void showSelectionDialog(SelectionDialogListAdapter adapter, final TextView textView, int searchHint, final String[] arrayTosearch) {

        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selection_dialog);
        EditText etSearch = (EditText) dialog.findViewById(R.id.etSearch);
        ListView lvSearch = (ListView) dialog.findViewById(R.id.lvSearch);
        etSearch.setHint(searchHint);
        lvSearch.setAdapter(adapter);
        // An empty filter shows every name each time the dialog opens.
        adapter.getFilter().filter("");
        switch (textView.getId()) {
            case R.id.tvItems:
                // Before any typing, the filtered list is a Gson round trip of the full list, that
                // is, a list of new objects with the same fields; a pick made then is a copy, not
                // the object in the full list.
                String jsonItems = gson.toJson(itemModelArrayList);
                Type itemsType = new TypeToken<ArrayList<ItemModel>>() {
                }.getType();
                filteredItemModelArrayList = gson.fromJson(jsonItems, itemsType);
                break;
            case R.id.tvPaidAccount:
                String jsonAccounts = gson.toJson(accountsModelArrayList);
                Type accountsType = new TypeToken<ArrayList<PartyModel>>() {
                }.getType();
                filteredAccountsModelArrayList = gson.fromJson(jsonAccounts, accountsType);
                break;
            case R.id.tvParties:
                String jsonParties = gson.toJson(partyModelArrayList);
                Type partiesType = new TypeToken<ArrayList<PartyModel>>() {
                }.getType();
                filteredPartyModelArrayList = gson.fromJson(jsonParties, partiesType);
                break;
            case R.id.tvWarehouses:
                String jsonWarehouses = gson.toJson(wareHouseModelArrayList);
                Type warehousesType = new TypeToken<ArrayList<WareHouseModel>>() {
                }.getType();
                filteredWareHouseModelArrayList = gson.fromJson(jsonWarehouses, warehousesType);
                break;
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (textView.getId()) {
                    case R.id.tvItems:
                        filteredItemModelArrayList = new ArrayList<>();
                        for (int i = 0; i < itemModelArrayList.size(); i++) {
                            itemModel = itemModelArrayList.get(i);
                            if (itemModel.getItemDes().toLowerCase().contains(s.toString().toLowerCase()))
                                filteredItemModelArrayList.add(itemModel);
                        }
                        break;
                    case R.id.tvPaidAccount:
                        filteredAccountsModelArrayList = new ArrayList<>();
                        for (int i = 0; i < accountsModelArrayList.size(); i++) {
                            partyModel = accountsModelArrayList.get(i);
                            if (partyModel.getName().toLowerCase().contains(s.toString().toLowerCase()))
                                filteredAccountsModelArrayList.add(partyModel);
                        }
                        break;
                    case R.id.tvParties:
                        filteredPartyModelArrayList = new ArrayList<>();
                        for (int i = 0; i < partyModelArrayList.size(); i++) {
                            partyModel = partyModelArrayList.get(i);
                            if (partyModel.getName().toLowerCase().contains(s.toString().toLowerCase()))
                                filteredPartyModelArrayList.add(partyModel);
                        }
                        break;
                    case R.id.tvWarehouses:
                        filteredWareHouseModelArrayList = new ArrayList<>();
                        for (int i = 0; i < wareHouseModelArrayList.size(); i++) {
                            wareHouseModel = wareHouseModelArrayList.get(i);
                            if (wareHouseModel.getName().toLowerCase().contains(s.toString().toLowerCase()))
                                filteredWareHouseModelArrayList.add(wareHouseModel);
                        }
                        break;
                }
                // The name filter runs after the model list is rebuilt, for the same text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                switch (textView.getId()) {

                    case R.id.tvItems:
                        // Picking an item fills barcode, quantity 1, rate, discount percent and
                        // tax rate, and each write fires the row watchers, so gross, discount, net
                        // and tax follow. For a sale with quantity 1, rate 200, discount 5 and tax
                        // 10, this gives gross 200.0, discount 10.0, net 190.0, tax 19.0 and 209.0
                        // with tax.
                        selectedItemModel = filteredItemModelArrayList.get(position);
                        textView.setText(selectedItemModel.getItemDes());
                        selectedItemID = selectedItemModel.getItemId();
                        tvBarcode.setText(selectedItemModel.getItemBarcode());
                        // The rate depends on the party's customertype: srate1 for "Wholesale",
                        // srate2 for "Distributor", and srate for anything else. With no party
                        // picked the rate is not touched here.
                        if (!partyModelArrayList.isEmpty() && selectedPartyModel != null) {
                            switch (selectedPartyModel.getCustomertype()) {
                                case "Wholesale":
                                    etRate.setText(selectedItemModel.getSrate1());
                                    break;
                                case "Distributor":
                                    etRate.setText(selectedItemModel.getSrate2());
                                    break;
                                default:
                                    etRate.setText(selectedItemModel.getSrate());
                            }
                        }
                        etQty.setText("1");

                        // For purchase types the cost price replaces the rate set above and the
                        // purchase discount is used; sale types keep the customertype rate and use
                        // the sale discount.
                        switch (eType) {
                            case "purchase":
                            case "purchasereturn":
                                etRate.setText(selectedItemModel.getCostPrice());
                                etDiscountPercent.setText(selectedItemModel.getItemPurDiscount());
                                break;
                            case "sale":
                            case "salereturn":
                                etDiscountPercent.setText(selectedItemModel.getItemDiscount());
                                break;
                        }
                        // Only items whose taxexempt is "0" get their tax rate; any other value
                        // gives 0.
                        if (selectedItemModel.getTaxexempt().equalsIgnoreCase("0"))
                            etTaxRatePercent.setText(selectedItemModel.getTaxrate());
                        else
                            etTaxRatePercent.setText("0");
                        break;
                    case R.id.tvPaidAccount:
                        textView.setText(filteredAccountsModelArrayList.get(position).getName());
                        selectedPaidAccountID = filteredAccountsModelArrayList.get(position).getPid();
                        break;
                    case R.id.tvParties:
                        textView.setText(filteredPartyModelArrayList.get(position).getName());
                        selectedPartyModel = filteredPartyModelArrayList.get(position);
                        selectedPartyID = selectedPartyModel.getPid();
                        // Changing the party re-picks the rate of the item already chosen, by the
                        // same customertype rules as an item pick.
                        if (!itemModelArrayList.isEmpty() && selectedItemModel != null) {
                            switch (selectedPartyModel.getCustomertype()) {
                                case "Retail":
                                    etRate.setText(selectedItemModel.getSrate());
                                    break;
                                case "Wholesale":
                                    etRate.setText(selectedItemModel.getSrate1());
                                    break;
                                case "Distributor":
                                    etRate.setText(selectedItemModel.getSrate2());
                                    break;
                                default:
                                    etRate.setText(selectedItemModel.getSrate());
                            }
                        }
                        break;
                    case R.id.tvWarehouses:
                        textView.setText(filteredWareHouseModelArrayList.get(position).getName());
                        // Only the id is kept; rows added later carry it as their godown_id.
                        selectedWarehouseID = filteredWareHouseModelArrayList.get(position).getDid();
                        break;

                }
            }
        });
        dialog.show();
    }

    /**
     * Hands the date on screen to the picker as day, month 1-12 and year; the picker turns the
     * month back to 0-based.
     */
    public void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("day", dayCount);
        args.putInt("month", monthCount);
        args.putInt("year", yearCount);
        newFragment.setArguments(args);
        // Shown through the activity's support fragment manager, so the fragment must be attached
        // when the date is tapped.
        newFragment.show(getActivity().getSupportFragmentManager(), "datePickerFragment");
    }

    /**
     * Returns the name of the paid account (bank) with this id, or "" when none matches; the
     * match ignores case.
     */
    private String getPartyNameByID(String partyID) {
        String partyName = "";
        for (int i = 0; i < accountsModelArrayList.size(); i++) {
            PartyModel model = accountsModelArrayList.get(i);
            if (partyID.equalsIgnoreCase(model.getPid())) {
                partyName = model.getName();
                break;
            }
        }
        return partyName;
    }

    private PartyModel getPartyModelInListByID(String partyID) {
        // Also leaves the last compared party in the partyModel field. When no id matches,
        // partyPos stays -1 and get(-1) throws an IndexOutOfBoundsException, which the
        // voucher-load handler catches.
        int partyPos = -1;
        for (int i = 0; i < partyModelArrayList.size(); i++) {
            partyModel = partyModelArrayList.get(i);
            if (partyID.equalsIgnoreCase(partyModel.getPid())) {
                partyPos = i;
                break;
            }
        }
        return partyModelArrayList.get(partyPos);
    }

    private String getWarehouseNameByID(String warehouseID) {
        // Returns "" when no warehouse id matches (the match ignores case); the edit option then
        // shows "" as the warehouse name.
        String warehouseName = "";
        for (int i = 0; i < wareHouseModelArrayList.size(); i++) {
            WareHouseModel model = wareHouseModelArrayList.get(i);
            if (warehouseID.equalsIgnoreCase(model.getDid())) {
                warehouseName = model.getName();
                break;
            }
        }
        return warehouseName;
    }

    private String getItemNameByID(String itemID) {
        // Same search over the item list by item id, ignoring case, returning "" when none
        // matches.
        String itemName = "";
        for (int i = 0; i < itemModelArrayList.size(); i++) {
            ItemModel model = itemModelArrayList.get(i);
            if (itemID.equalsIgnoreCase(model.getItemId())) {
                itemName = model.getName();
                break;
            }
        }
        return itemName;
    }

    /**
     * Implemented by the host activity; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * A static nested class, so the fragment manager can re-create it with no outer instance; it
     * reaches the form only through the static updateDateView and fields.
     */
    public static class DatePickerFragment extends DialogFragment {

        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker reports months from 0, so March arrives as 2 and is stored as 3.
                updateDateView(year, month + 1, day);
            }
        };

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year = getArguments().getInt("year");
            // The stored month is 1-12 while DatePickerDialog expects 0-11, so 3 for March becomes
            // 2.
            int month = getArguments().getInt("month") - 1;
            int day = getArguments().getInt("day");
            return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        }
    }

    /**
     * One watcher class serves every amount field and dispatches on the view it was built for. Row
     * fields chain: quantity or rate sets gross, gross sets discount and net, and net sets tax and
     * the amount with tax. Invoice fields use the adapter's totalAmtInclTax as their base. Each
     * case takes off the watchers of fields it writes whenever that write would loop back into the
     * field being edited.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {

            switch (view.getId()) {
                case R.id.etQty:
                case R.id.etRate:
                    String qty = etQty.getText().toString();
                    String rate = etRate.getText().toString();
                    // Example: quantity 3 and rate 12.5 give "37.5". If either field is empty the
                    // gross shows "0.0", which still runs the gross case.
                    if (!qty.isEmpty() && !rate.isEmpty()) {
                        double dQty = Double.parseDouble(qty);
                        double dRate = Double.parseDouble(rate);
                        tvGrossAmount.setText(String.format("%.1f", dQty * dRate));
                    }
                    else {
                        tvGrossAmount.setText("0.0");
                    }

                    break;
                case R.id.tvGrossAmount:
                    String dPercent = etDiscountPercent.getText().toString();
                    String grossAmount = tvGrossAmount.getText().toString();
                    // With a percent of 5 and gross 200.0, the discount is 10.0 and the net 190.0;
                    // with no percent the net copies the gross text.
                    if (!dPercent.isEmpty() && !grossAmount.isEmpty()) {
                        double dperc = Double.parseDouble(dPercent);
                        double gamount = Double.parseDouble(grossAmount);
                        // A zero gross zeroes both discount fields with their watchers off, and
                        // the net "0" then zeroes the tax.
                        if (gamount == 0) {
                            etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                            etDiscountPercent.setText("0");
                            etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                            etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                            etDiscount.setText("0");
                            etDiscount.addTextChangedListener(etDiscountTextWatcher);
                            tvNetAmount.setText("0");
                        } else {
                            double damount = dperc * gamount / 100;
                            etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                            etDiscount.setText(String.format("%.1f", damount));
                            etDiscount.addTextChangedListener(etDiscountTextWatcher);
                            tvNetAmount.setText(String.format("%.1f", gamount - damount));
                        }
                    } else {
                        tvNetAmount.setText(grossAmount);
                    }

                    break;
                case R.id.etDiscountPercent:
                    // etDiscount's watcher is off for the whole case, so the amount written here
                    // does not turn back into a percent.
                    etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                    dPercent = etDiscountPercent.getText().toString();
                    grossAmount = tvGrossAmount.getText().toString();
                    if (!dPercent.isEmpty() && !grossAmount.isEmpty()) {
                        double dperc = Double.parseDouble(dPercent);
                        double gamount = Double.parseDouble(grossAmount);
                        // The percent is capped at 100; e.g. 150 is rewritten as "100" and the
                        // discount equals the gross.
                        if (dperc > 100) {
                            etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                            etDiscountPercent.setText("100");
                            etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                            dperc = 100;
                        }
                        double damount = dperc * gamount / 100;
                        etDiscount.setText(String.format("%.1f", damount));
                        tvNetAmount.setText(String.format("%.1f", gamount - damount));
                    } else {
                        etDiscount.setText("0.0");
                        tvNetAmount.setText(grossAmount);
                    }
                    etDiscount.addTextChangedListener(etDiscountTextWatcher);
                    break;
                case R.id.etDiscount:
                    // The percent watcher is off so the derived percent does not rewrite the
                    // amount just typed.
                    etDiscountPercent.removeTextChangedListener(etDiscountPercentTextWatcher);
                    String dAmount = etDiscount.getText().toString();
                    grossAmount = tvGrossAmount.getText().toString();
                    if (!dAmount.isEmpty() && !grossAmount.isEmpty()) {
                        double damount = Double.parseDouble(dAmount);
                        double gamount = Double.parseDouble(grossAmount);
                        if (gamount == 0) {
                            etDiscountPercent.setText("0");
                            tvNetAmount.setText("0");
                        } else {
                            // With gross 200 and discount 30, the percent shows "15.00" and the
                            // net 170.0. A discount of 250 is above the gross, so it is cut to
                            // "200.0", the percent to "100" and the net to "0.0".
                            double dperc = 100 * damount / gamount;
                            etDiscountPercent.setText(String.format("%.2f", dperc));
                            tvNetAmount.setText(String.format("%.1f", gamount - damount));
                            if (damount > gamount) {
                                etDiscountPercent.setText("100");
                                etDiscount.removeTextChangedListener(etDiscountTextWatcher);
                                etDiscount.setText(String.format("%.1f", gamount));
                                etDiscount.addTextChangedListener(etDiscountTextWatcher);
                                tvNetAmount.setText("0.0");
                            }
                        }
                    } else {
                        etDiscountPercent.setText("0.0");
                        tvNetAmount.setText(grossAmount);
                    }
                    etDiscountPercent.addTextChangedListener(etDiscountPercentTextWatcher);
                    break;
                case R.id.tvNetAmount:
                    String taxRatePercent = etTaxRatePercent.getText().toString();
                    String netAmount = tvNetAmount.getText().toString();
                    if (!taxRatePercent.isEmpty() && !netAmount.isEmpty()) {
                        double trate = Double.parseDouble(taxRatePercent);
                        double namount = Double.parseDouble(netAmount);
                        // A zero net zeroes both tax fields with their watchers off, and the
                        // amount with tax becomes "0".
                        if (namount == 0) {
                            etTaxRatePercent.removeTextChangedListener(etTaxRatePercentTextWatcher);
                            etTaxRatePercent.setText("0");
                            etTaxRatePercent.addTextChangedListener(etTaxRatePercentTextWatcher);
                            etTax.removeTextChangedListener(etTaxTextWatcher);
                            etTax.setText("0");
                            etTax.addTextChangedListener(etTaxTextWatcher);
                            tvAmountInTax.setText("0");
                        } else {
                            // etTax's watcher is still attached here, so writing the amount also
                            // runs the tax amount case, which rewrites the rate from it. Net 190.0
                            // at rate 10 gives tax "19.0"; the rate then reads "10.00" and the
                            // amount with tax 209.0.
                            double tamount = trate * namount / 100;
                            etTax.setText(String.format("%.1f", tamount));
                            tvAmountInTax.setText(String.format("%.1f", namount + tamount));
                        }
                    } else {
                        tvAmountInTax.setText(netAmount);
                    }
                    break;
                case R.id.etTaxRatePercent:
                    // The tax amount watcher is off so the amount written here does not rewrite
                    // the rate being typed; unlike the discount percent, the rate has no upper
                    // cap.
                    etTax.removeTextChangedListener(etTaxTextWatcher);
                    taxRatePercent = etTaxRatePercent.getText().toString();
                    netAmount = tvNetAmount.getText().toString();
                    if (!taxRatePercent.isEmpty() && !netAmount.isEmpty()) {
                        double trate = Double.parseDouble(taxRatePercent);
                        double namount = Double.parseDouble(netAmount);
                        double tamount = trate * namount / 100;
                        etTax.setText(String.format("%.1f", tamount));
                        tvAmountInTax.setText(String.format("%.1f", namount + tamount));
                    } else {
                        etTax.setText("0.0");
                        tvAmountInTax.setText(netAmount);
                    }
                    etTax.addTextChangedListener(etTaxTextWatcher);
                    break;
                case R.id.etTax:
                    etTaxRatePercent.removeTextChangedListener(etTaxRatePercentTextWatcher);
                    String taxAmount = etTax.getText().toString();
                    netAmount = tvNetAmount.getText().toString();
                    if (!taxAmount.isEmpty() && !netAmount.isEmpty()) {
                        double tamount = Double.parseDouble(taxAmount);
                        double namount = Double.parseDouble(netAmount);
                        if (namount == 0) {
                            etTaxRatePercent.setText("0");
                            tvAmountInTax.setText("0");
                        } else {
                            // Example: tax 19 on net 190 gives rate "10.00" and 209.0 with tax; a
                            // zero net sets both to "0" instead of dividing by zero.
                            double trate = 100 * tamount / namount;
                            etTaxRatePercent.setText(String.format("%.2f", trate));
                            tvAmountInTax.setText(String.format("%.1f", namount + tamount));
                        }
                    } else {
                        etTaxRatePercent.setText("0.0");
                        tvAmountInTax.setText(netAmount);
                    }
                    etTaxRatePercent.addTextChangedListener(etTaxRatePercentTextWatcher);
                    break;
                // Invoice expense by percent: with base 1000, 5 percent gives 50.0, and with an
                // invoice discount of 20 the net is 1030.0. An empty percent sets the amount to
                // "0.0" and the net to base minus discount.
                case R.id.etVoucherExpensePer:
                    etVoucherExpenseAmount.removeTextChangedListener(etVoucherExpenseAmountTextWatcher);
                    String vExpensePercent = etVoucherExpensePer.getText().toString();
                    // The base for all four invoice cases is the adapter's total with tax, so the
                    // invoice fields follow whatever the row paths last set there.
                    double discountedAmount = voucherItemsAdapter.getTotalAmtInclTax();
                    if (!vExpensePercent.isEmpty()) {
                        double vExpensePer = Double.parseDouble(vExpensePercent);
                        double vExpenseAmount = discountedAmount * vExpensePer / 100;
                        etVoucherExpenseAmount.setText(String.format("%.1f", vExpenseAmount));
                        double voucherNetAmount = (discountedAmount + vExpenseAmount);
                        if (!etVoucherDiscountAmount.getText().toString().isEmpty())
                            voucherNetAmount = voucherNetAmount - Double.parseDouble(etVoucherDiscountAmount.getText().toString().trim());
                        tvVoucherNetAmount.setText(String.format("%.1f", voucherNetAmount));
                    } else {
                        etVoucherExpenseAmount.setText("0.0");
                        double voucherNetAmount = (discountedAmount);
                        if (!etVoucherDiscountAmount.getText().toString().isEmpty())
                            voucherNetAmount = voucherNetAmount - Double.parseDouble(etVoucherDiscountAmount.getText().toString().trim());
                        tvVoucherNetAmount.setText(String.format("%.1f", voucherNetAmount));
                    }
                    etVoucherExpenseAmount.addTextChangedListener(etVoucherExpenseAmountTextWatcher);
                    break;
                case R.id.etVoucherExpenseAmount:
                    etVoucherExpensePer.removeTextChangedListener(etVoucherExpensePerTextWatcher);
                    String vExpenseAmount = etVoucherExpenseAmount.getText().toString();
                    discountedAmount = voucherItemsAdapter.getTotalAmtInclTax();

                    // A zero base, e.g. with no rows, sets percent and net to "0" rather than
                    // dividing by zero.
                    if (discountedAmount == 0) {
                        etVoucherExpensePer.setText("0");
                        tvVoucherNetAmount.setText("0");
                    } else if (!vExpenseAmount.isEmpty()) {
                        double vExpenseAmt = Double.parseDouble(vExpenseAmount);
                        // Example: expense 50 on base 1000 shows "5.00" and, with a discount of
                        // 20, a net of 1030.0.
                        double vExpensePer = 100 * vExpenseAmt / discountedAmount;
                        discountedAmount = discountedAmount + vExpenseAmt;
                        etVoucherExpensePer.setText(String.format("%.2f", vExpensePer));
                        if (!etVoucherDiscountAmount.getText().toString().isEmpty())
                            discountedAmount = discountedAmount - Double.parseDouble(etVoucherDiscountAmount.getText().toString().trim());
                        tvVoucherNetAmount.setText(String.format("%.1f", discountedAmount));
                    } else {
                        etVoucherExpensePer.setText("0.0");
                        if (!etVoucherDiscountAmount.getText().toString().isEmpty())
                            discountedAmount = discountedAmount - Double.parseDouble(etVoucherDiscountAmount.getText().toString().trim());
                        tvVoucherNetAmount.setText(String.format("%.1f", discountedAmount));
                    }
                    etVoucherExpensePer.addTextChangedListener(etVoucherExpensePerTextWatcher);
                    break;
                case R.id.etVoucherDiscountPer:
                    etVoucherDiscountAmount.removeTextChangedListener(etVoucherDiscountAmountTextWatcher);
                    String vDiscountPercent = etVoucherDiscountPer.getText().toString();
                    discountedAmount = voucherItemsAdapter.getTotalAmtInclTax();
                    if (!vDiscountPercent.isEmpty()) {
                        double vDiscPer = Double.parseDouble(vDiscountPercent);
                        // Capped at 100 like the row discount; the net is base minus discount plus
                        // any expense amount.
                        if (vDiscPer > 100) {
                            etVoucherDiscountPer.removeTextChangedListener(etVoucherDiscountPerTextWatcher);
                            etVoucherDiscountPer.setText("100");
                            etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
                            vDiscPer = 100;
                        }
                        double vDiscountAmount = discountedAmount * vDiscPer / 100;
                        etVoucherDiscountAmount.setText(String.format("%.1f", vDiscountAmount));
                        double voucherNetAmount = discountedAmount - vDiscountAmount;
                        if (!etVoucherExpenseAmount.getText().toString().isEmpty())
                            voucherNetAmount = voucherNetAmount + Double.parseDouble(etVoucherExpenseAmount.getText().toString().trim());
                        tvVoucherNetAmount.setText(String.format("%.1f", voucherNetAmount));
                    } else {
                        etVoucherDiscountAmount.setText("0.0");
                        double voucherNetAmount = (discountedAmount);
                        if (!etVoucherExpenseAmount.getText().toString().isEmpty())
                            voucherNetAmount = voucherNetAmount + Double.parseDouble(etVoucherExpenseAmount.getText().toString().trim());
                        tvVoucherNetAmount.setText(String.format("%.1f", voucherNetAmount));
                    }
                    etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
                    break;
                case R.id.etVoucherDiscountAmount:
                    etVoucherDiscountPer.removeTextChangedListener(etVoucherDiscountPerTextWatcher);
                    String vDiscountAmount = etVoucherDiscountAmount.getText().toString();
                    discountedAmount = voucherItemsAdapter.getTotalAmtInclTax();
                    if (discountedAmount == 0) {
                        etVoucherDiscountPer.setText("0");
                        tvVoucherNetAmount.setText("0");
                    } else if (!vDiscountAmount.isEmpty()) {
                        double vDiscountAmt = Double.parseDouble(vDiscountAmount);
                        double vDiscountPer = 100 * vDiscountAmt / discountedAmount;
                        etVoucherDiscountPer.setText(String.format("%.2f", vDiscountPer));
                        discountedAmount = discountedAmount - vDiscountAmt;
                        tvVoucherNetAmount.setText(String.format("%.1f", discountedAmount));
                        // discountedAmount + vDiscountAmt is the base before the subtraction, so
                        // this fires when the discount exceeds the base. With base 1000 and 1200
                        // typed, the percent becomes "100", the amount "1000.0", and the net shows
                        // just the expense, or "0.0" when there is none.
                        if (vDiscountAmt > (discountedAmount + vDiscountAmt)) {
                            etVoucherDiscountPer.setText("100");
                            etVoucherDiscountAmount.removeTextChangedListener(etVoucherDiscountAmountTextWatcher);
                            etVoucherDiscountAmount.setText(String.format("%.1f", (discountedAmount + vDiscountAmt)));
                            etVoucherDiscountAmount.addTextChangedListener(etVoucherDiscountAmountTextWatcher);
                            tvVoucherNetAmount.setText("0.0");
                            if (!etVoucherExpenseAmount.getText().toString().isEmpty())
                                tvVoucherNetAmount.setText(etVoucherExpenseAmount.getText().toString().trim());
                        }
                    } else {
                        // An empty amount sets the percent to "0.0" and the net to base plus
                        // expense.
                        etVoucherDiscountPer.setText("0.0");
                        if (!etVoucherExpenseAmount.getText().toString().isEmpty())
                            discountedAmount = discountedAmount + Double.parseDouble(etVoucherExpenseAmount.getText().toString().trim());
                        tvVoucherNetAmount.setText(String.format("%.1f", discountedAmount));
                    }
                    etVoucherDiscountPer.addTextChangedListener(etVoucherDiscountPerTextWatcher);
                    break;
            }
        }
    }

}
