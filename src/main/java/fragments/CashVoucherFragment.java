/*
 * Builds cash vouchers of type cpv or crv on one form. The user picks a party and an account,
 * enters amount, remarks and invoice, and the items collect in a RecyclerView whose running total
 * and count are held by CashVoucherItemsAdapter. Every server call goes through
 * WebRequestHandlerInstance with a LoopJRequestHandler, and each reply comes back to
 * handleServerResponse under a request code, so startup and saving are chains of callbacks rather
 * than single methods. A number confirmed with GO loads a stored voucher for editing, and Save
 * turns each item into a pair of ledger rows posted as a new or edited voucher. The item list,
 * totalAmount, editVRNOA and maxVRNOA are shared by the click handlers and the response handler
 * and have to change together.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import adapters.CashVoucherItemsAdapter;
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

import model.CashVoucherObjectModel;
import model.PartyModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes used with LoopJRequestHandler and read back in handleServerResponse: 12 next
 * voucher number, 13 party list, 14 one stored voucher, 30 save result, 39 app settings.
 */
public class CashVoucherFragment extends ParentFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String EXTRAS = "extras";
    TextView tvParties, tvAccount, tvGO, tvVoucherHeader;
    EditText etVRNOA;
    /**
     * maxVRNOA is the number from getMaxIdLedger and is shown for a new voucher; editVRNOA stays 0
     * until a voucher has loaded through code 14, and Save uses it to choose between edit and new.
     */
    int selectedPartyPosition, maxVRNOA, editVRNOA;
    private String mParam1;
    private String mParam2;
    static NumberFormat numberFormat = new DecimalFormat("00");
    private OnFragmentInteractionListener mListener;
    /**
     * Static, so the static DatePickerFragment and updateDateView can reach them; monthCount is
     * 1-based, unlike Calendar and DatePicker, which count months from 0.
     */
    static int dayCount, monthCount, yearCount;
    static TextView tvDate;
    ImageView ivAddItem, ivCancelEdit;
    EditText etAmount, etRemarks, etInvoice, etQty, etRate, etDiscount, etDiscountPercent, etBarCode;
    /**
     * partyModel is a scratch field reused by the code-13 loop and the search filter;
     * selectedPartyModel is set only by a pick in the party dialog and cleared by
     * resetItemsFields.
     */
    PartyModel partyModel, selectedPartyModel;
    /**
     * partyModelArrayList is filled by the code-13 reply; filteredPartyModelArrayList holds the
     * rows shown in an open selection dialog, so a tapped position is read from it and not from
     * the full list.
     */
    ArrayList<PartyModel> partyModelArrayList, filteredPartyModelArrayList;
    ArrayList<CashVoucherObjectModel> cashVoucherObjectModelArrayList;
    CashVoucherObjectModel cashVoucherObjectModel;
    Gson gson;
    ProgressDialog progressDialogForServerRequest;
    /**
     * Both start empty; selectedAccountID takes the "cashaccount" preference when parties arrive,
     * or the pid_key of a loaded voucher.
     */
    String selectedPartyID = "", selectedAccountID = "";

    public LinearLayoutManager linearLayoutManager;
    CashVoucherItemsAdapter cashVoucherItemsAdapter;
    public boolean isItemEditMode;
    /**
     * Kept equal to the adapter's total; each change is written back with setTotalAmount before
     * notifyDataSetChanged.
     */
    double totalAmount;
    JSONObject settingsJSONObject = null;
    String eType;
    RecyclerView rlItems;
    /**
     * Party names in the same order as partyModelArrayList. It stays null until the code-13 reply,
     * and the party and account dialogs refuse to open while it is null or empty.
     */
    String[] partiesNames;
    GenericTextWatcher etVRNOATextWatcher;

    public CashVoucherFragment() {
    }

    /**
     * param1 becomes eType, the voucher type sent with every request and checked against "cpv";
     * param2 is the header text; extras is stored as a nested bundle.
     */
    public static CashVoucherFragment newInstance(String param1, String param2, Bundle extras) {
        CashVoucherFragment fragment = new CashVoucherFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBundle(EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is taken from the host activity here, so it is set before onCreateView runs
        // init, which builds dialogs and adapters with it.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this the fragment gets no onCreateOptionsMenu call, and the save and reset
        // actions would not appear.
        setHasOptionsMenu(true);
        returnView = inflater.inflate(R.layout.fragment_cash_voucher, container, false);
        init();
        return returnView;
    }

    /**
     * Binds views, puts today's date on the form, wires the item list to the adapter and
     * listeners, and then starts the server chain; the views must be bound before setListeners and
     * before any reply writes to them.
     */
    private void init() {

        dataSaving = new DataSaving();

        gson = new Gson();

        progressDialogForServerRequest = new ProgressDialog(context);
        progressDialogForServerRequest.setCancelable(false);

        etVRNOA = returnView.findViewById(R.id.etVRNOA);
        tvVoucherHeader = returnView.findViewById(R.id.tvVoucherHeader);
        rlItems = returnView.findViewById(R.id.rlItems);
        etQty = returnView.findViewById(R.id.etQty);
        tvGO = returnView.findViewById(R.id.tvGO);
        etRate = returnView.findViewById(R.id.etRate);
        etDiscount = returnView.findViewById(R.id.etDiscount);
        etBarCode = returnView.findViewById(R.id.etBarCode);
        etDiscountPercent = returnView.findViewById(R.id.etDiscountPercent);
        etAmount = returnView.findViewById(R.id.etAmount);
        tvParties = returnView.findViewById(R.id.tvParties);
        tvAccount = returnView.findViewById(R.id.tvAccount);
        etRemarks = returnView.findViewById(R.id.etRemarks);
        etInvoice = returnView.findViewById(R.id.etInvoice);
        ivAddItem = returnView.findViewById(R.id.ivAddItem);
        ivCancelEdit = returnView.findViewById(R.id.ivCancelEdit);
        tvDate = returnView.findViewById(R.id.tvDate);

        // getArguments is read without a null check here, so the fragment has to be created
        // through newInstance.
        tvVoucherHeader.setText(getArguments().getString(ARG_PARAM2));
        final Calendar calendar = Calendar.getInstance();
        dayCount = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, and the form keeps them 1-based, so 0 is stored as 1.
        monthCount = calendar.get(Calendar.MONTH) + 1;
        yearCount = calendar.get(Calendar.YEAR);

        updateDateView(yearCount, monthCount, dayCount);

        cashVoucherObjectModelArrayList = new ArrayList<>();
        partyModelArrayList = new ArrayList<>();

        linearLayoutManager = new LinearLayoutManager(context);
        // The adapter gets this same list object, so later add, remove and clear calls on
        // cashVoucherObjectModelArrayList show up after notifyDataSetChanged without handing over
        // a new list.
        cashVoucherItemsAdapter = new CashVoucherItemsAdapter(context, cashVoucherObjectModelArrayList, this, eType);
        rlItems.setAdapter(cashVoucherItemsAdapter);
        rlItems.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the list scrolls together with the surrounding form
        // instead of on its own.
        rlItems.setNestedScrollingEnabled(false);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(context, linearLayoutManager.getOrientation());
        rlItems.addItemDecoration(mDividerItemDecoration);

        setListeners();
        // Startup chain: the number response (code 12) calls fetchAppSettings, the settings
        // response (code 39) calls fetchParties, and the parties response (code 13) fills the
        // party list and the default account.
        getMaxVRNOA();
    }

    /**
     * Every clickable control routes to onClick in this fragment, which tells them apart by view
     * id.
     */
    private void setListeners() {

        tvDate.setOnClickListener(this);

        tvParties.setOnClickListener(this);

        tvAccount.setOnClickListener(this);

        ivAddItem.setOnClickListener(this);

        ivCancelEdit.setOnClickListener(this);

        tvGO.setOnClickListener(this);

        etVRNOATextWatcher = new GenericTextWatcher(etVRNOA);
    }

    /**
     * Clears the entry row and leaves edit mode, so the next tap on the add button adds a new
     * item; the party selection is cleared too, which the add button checks through the party
     * text.
     */
    private void resetItemsFields() {
        try {
            // The catch only prints the stack trace, so a failure here leaves the remaining fields
            // as they were.
            etInvoice.setText("");

            etAmount.setText("");

            etRemarks.setText("");

            isItemEditMode = false;

            ivCancelEdit.setVisibility(View.GONE);

            ivAddItem.setImageResource(R.drawable.ic_add_item);

            selectedPartyPosition = 0;
            selectedPartyID = "";
            selectedPartyModel = null;

            tvParties.setText("");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list must be empty and totalAmount zero before a voucher is loaded. The code-14 handler
     * adds onto both, and sets editVRNOA, cleared here, once the voucher has loaded.
     */
    private void resetVoucher() {
        try {

            // Both totals are zeroed together because addItemToList and the delete option start
            // from the adapter's total, and code 14 adds onto totalAmount.
            totalAmount = 0;
            editVRNOA = 0;

            cashVoucherObjectModelArrayList.clear();

            cashVoucherItemsAdapter.setTotalAmount(0);
            cashVoucherItemsAdapter.setTotalItemsCount(0);

            cashVoucherItemsAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server for the next voucher number of this eType and company. When the inherited
     * IS_REQUEST_IN_PROCESS flag is set, the call does nothing and shows no toast, and the startup
     * chain stops there.
     */
    private void getMaxVRNOA() {
        if (isNetworkAvailable()) {
            if (!IS_REQUEST_IN_PROCESS) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                requestParams.put("etype", eType);

                WebRequestHandlerInstance.post("webapi/getMaxIdLedger", requestParams, new LoopJRequestHandler(context, 12, this, getString(R.string.fetching_required_information), false, progressDialogForServerRequest));
            }
        } else {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Loads one stored voucher by number for this eType; the reply arrives as code 14 and expects
     * the list to be empty, which onClick ensures by calling resetVoucher first.
     */
    private void getVoucherDetails(String dcno) {
        if (isNetworkAvailable()) {
            if (!IS_REQUEST_IN_PROCESS) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                requestParams.put("dcno", dcno);
                requestParams.put("etype", eType);

                WebRequestHandlerInstance.post("payment/fetch", requestParams, new LoopJRequestHandler(context, 14, this, getString(R.string.fetching_required_information)));
            }
        } else {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Fetches every account for the party and account pickers; the reply, code 13, is the last
     * step of the startup chain.
     */
    private void fetchParties() {
        if (isNetworkAvailable()) {
            if (!IS_REQUEST_IN_PROCESS) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("typee", "all");
                requestParams.put("active", "-1");

                WebRequestHandlerInstance.post("account/fetchAll", requestParams, new LoopJRequestHandler(context, 13, this, getString(R.string.fetching_required_information), true, progressDialogForServerRequest));
            }
        } else {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Posts the serialized ledger rows; voucherTypeHidden is either "edit" or "new" as chosen in
     * onOptionsItemSelected, and the reply arrives as code 30.
     */
    private void addEditCashVoucher(String saveObj, String voucherTypeHidden) {
        if (isNetworkAvailable()) {
            if (!IS_REQUEST_IN_PROCESS) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("saveObj", saveObj);
                // An edit is sent under the loaded voucher's number; a new voucher has an empty dcno.
                requestParams.put("dcno", voucherTypeHidden.equals("edit") ? String.valueOf(editVRNOA) : "");
                requestParams.put("etype", eType);
                requestParams.put("voucher_type_hidden", voucherTypeHidden);

                WebRequestHandlerInstance.post("webapi/savepayment", requestParams, new LoopJRequestHandler(context, 30, this, getString(R.string.wait)));
            }
        } else {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Loads the settings configuration; its reply, code 39, stores the first object and then calls
     * fetchParties, so the parties are always loaded after the settings.
     */
    private void fetchAppSettings() {
        if (isNetworkAvailable()) {
            if (!IS_REQUEST_IN_PROCESS) {
                RequestParams requestParams = new RequestParams();

                WebRequestHandlerInstance.post("setting_configuration/fetch", requestParams, new LoopJRequestHandler(context, 39, this, getString(R.string.fetching_required_information), false, progressDialogForServerRequest));
            }
        } else {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clearing first leaves only the save and reset entries from menu_save_reset in the menu
        // while this fragment is shown.
        menu.clear();
        menuInflater.inflate(R.menu.menu_save_reset, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any action so a pending edit in a text field does not stay
        // open over toasts.
        MainActivity.hideKeyboard(getActivity(), false, null);
        int id = item.getItemId();
        switch (id) {
            case R.id.actionSave:

                // Only cpv and crv are checked; a "0" in the insert preference blocks saving with
                // a toast, and any other eType skips the check.
                switch (eType) {
                    case "cpv":
                        if (dataSaving.getPrefValue(context, "cash_payment_receiptinsert").equalsIgnoreCase("0")) {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                            return false;
                        }
                        if (dataSaving.getPrefValue(context, "cash_payment_receiptupdate").equalsIgnoreCase("0")) {

                        }
                        break;
                    case "crv":
                        if (dataSaving.getPrefValue(context, "cash_payment_receiptinsert").equalsIgnoreCase("0")) {
                            showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                            return false;
                        }
                        if (dataSaving.getPrefValue(context, "cash_payment_receiptupdate").equalsIgnoreCase("0")) {

                        }
                        break;
                }

                try {

                    // The checks run in order: at least one item, then a non-empty account name;
                    // each failure shows a toast and returns true without sending anything.
                    if (cashVoucherObjectModelArrayList.isEmpty()) {
                        showToast("Plz add at least one item!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return true;
                    }

                    if (tvAccount.getText().toString().trim().isEmpty()) {
                        showToast("Plz choose account!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return true;
                    }

                    // Each item adds two JSON objects to this array, so three items give six rows;
                    // every row carries the date text currently shown in tvDate.
                    JSONArray jsonArray = new JSONArray();

                    JSONObject jsonObject;
                    for (int i = 0; i < cashVoucherObjectModelArrayList.size(); i++) {
                        try {
                            cashVoucherObjectModel = cashVoucherObjectModelArrayList.get(i);

                            jsonObject = new JSONObject();

                            // First row of the pair: the party's pid with the item's own debit and
                            // credit; pledid and dcno are left empty in every row, and the voucher
                            // number goes out in the request's dcno parameter.
                            jsonObject.put("pledid", "");
                            jsonObject.put("dcno", "");
                            jsonObject.put("pid", cashVoucherObjectModel.getPid());
                            jsonObject.put("debit", cashVoucherObjectModel.getDebit());
                            jsonObject.put("credit", cashVoucherObjectModel.getCredit());
                            jsonObject.put("date", tvDate.getText().toString());
                            jsonObject.put("description", cashVoucherObjectModel.getDescription());
                            jsonObject.put("etype", eType);
                            jsonObject.put("invoice", cashVoucherObjectModel.getInvoice());
                            jsonObject.put("uid", dataSaving.getPrefValue(context, "uid"));
                            jsonObject.put("company_id", dataSaving.getPrefValue(context, "company_id"));

                            jsonArray.put(jsonObject);

                            // Second row of the pair: the chosen account with debit and credit
                            // swapped and the party's pid in pid_key. For example, a cpv item of
                            // 500 gives party debit 500 / credit 0.0, then the account credit 500 /
                            // debit 0.0.
                            jsonObject = new JSONObject();

                            jsonObject.put("pledid", "");
                            jsonObject.put("dcno", "");
                            jsonObject.put("pid", selectedAccountID);
                            jsonObject.put("pid_key", cashVoucherObjectModel.getPid());
                            jsonObject.put("credit", cashVoucherObjectModel.getDebit());
                            jsonObject.put("debit", cashVoucherObjectModel.getCredit());
                            jsonObject.put("date", tvDate.getText().toString());
                            jsonObject.put("description", cashVoucherObjectModel.getDescription());
                            jsonObject.put("etype", eType);
                            jsonObject.put("invoice", cashVoucherObjectModel.getInvoice());
                            jsonObject.put("uid", dataSaving.getPrefValue(context, "uid"));
                            jsonObject.put("company_id", dataSaving.getPrefValue(context, "company_id"));

                            jsonArray.put(jsonObject);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The voucher loaded by GO is saved back under its number while the field still
                    // shows that number; anything else is saved as a new voucher.
                    String vrnoa = etVRNOA.getText().toString();
                    addEditCashVoucher(jsonArray.toString(), editVRNOA > 0 && vrnoa.equals(String.valueOf(editVRNOA)) ? "edit" : "new");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Reset clears the entry row and the item list, shows maxVRNOA again, and reruns the
            // settings and parties requests, which also restores the default account from the
            // "cashaccount" preference.
            case R.id.actionReset:
                resetItemsFields();
                resetVoucher();

                // The watcher is detached before the number is written back, so the text change
                // does not reach it.
                etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                etVRNOA.setText(String.valueOf(maxVRNOA));
                fetchAppSettings();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showOptionsDialog() {

        final Dialog optionsDialog = new Dialog(context, R.style.Theme_Dialog);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.list_options_dialog);

        ListView lvOptions = optionsDialog.findViewById(R.id.lvOptions);

        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        // Edit mode copies the item into the entry row; the item stays in the list
                        // and is changed in place when the add button is pressed again.
                        isItemEditMode = true;

                        ivCancelEdit.setVisibility(View.VISIBLE);

                        ivAddItem.setImageResource(R.drawable.ic_done_edit);

                        tvParties.setText(cashVoucherItemsAdapter.clickedItemModel.getPartyName());

                        // A cpv item keeps its amount in debit and any other type in credit, so
                        // the amount field is filled from the side that holds it.
                        if (eType.equalsIgnoreCase("cpv")) {
                            etAmount.setText(cashVoucherItemsAdapter.clickedItemModel.getDebit());
                        } else {
                            etAmount.setText(cashVoucherItemsAdapter.clickedItemModel.getCredit());
                        }

                        etRemarks.setText(cashVoucherItemsAdapter.clickedItemModel.getDescription());

                        etInvoice.setText(cashVoucherItemsAdapter.clickedItemModel.getInvoice());

                        selectedPartyID = cashVoucherItemsAdapter.clickedItemModel.getPid();
                        break;
                    case 1:
                        // Delete removes the row and subtracts its amount: a total of 700 with a
                        // 500 item deleted becomes 200, and the count falls by one.
                        cashVoucherObjectModelArrayList.remove(cashVoucherItemsAdapter.clickedPosition);

                        cashVoucherItemsAdapter.setTotalItemsCount(cashVoucherObjectModelArrayList.size());

                        if (eType.equalsIgnoreCase("cpv")) {
                            totalAmount = totalAmount - Double.parseDouble(cashVoucherItemsAdapter.clickedItemModel.getDebit());
                        } else {
                            totalAmount = totalAmount - Double.parseDouble(cashVoucherItemsAdapter.clickedItemModel.getCredit());
                        }
                        cashVoucherItemsAdapter.setTotalAmount(totalAmount);

                        cashVoucherItemsAdapter.notifyDataSetChanged();
                        break;
                }

                optionsDialog.dismiss();
            }
        });

        optionsDialog.show();
    }

    /**
     * Dispatches on the code each request was sent with. Every branch catches its own exceptions
     * and only prints them, so a malformed reply leaves the form as it was.
     */
    @Override
    public void handleServerResponse(int reqCode, JSONArray jsonArray) {
        switch (reqCode) {
            case 12:
                try {
                    // The reply's first object carries DCNO, the number a new voucher will get; it
                    // also bounds which numbers GO will load.
                    maxVRNOA = jsonArray.getJSONObject(0).getInt("DCNO");

                    // The new number is written with the watcher detached and then attached again.
                    etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                    etVRNOA.setText(String.valueOf(maxVRNOA));
                    etVRNOA.addTextChangedListener(etVRNOATextWatcher);

                    fetchAppSettings();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 13:
                // The names array is sized to the reply before the loop, so partiesNames and
                // partyModelArrayList end with the same length and order.
                partiesNames = new String[jsonArray.length()];

                JSONObject jsonObject;
                try {
                    // Reset fetches the parties again, and the new reply replaces the list.
                    partyModelArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        partyModel = new PartyModel();

                        jsonObject = jsonArray.getJSONObject(i);

                        partyModel.setPid(jsonObject.getString("pid"));
                        partyModel.setName(jsonObject.getString("name"));

                        partyModelArrayList.add(partyModel);

                        partiesNames[i] = partyModel.getName();
                    }

                    // The account defaults to the cash account saved in preferences; its name is
                    // looked up in the list just filled, and an unknown id gives an empty name,
                    // which blocks Save.
                    selectedAccountID = dataSaving.getPrefValue(context, "cashaccount");

                    tvAccount.setText(getPartyNameByID(selectedAccountID));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 14:
                try {
                    // the response holds two ledger rows per item; every other row is read
                    for (int i = 0; i < jsonArray.length() / 2; i++) {
                        cashVoucherObjectModel = new CashVoucherObjectModel();

                        // Because the list grows by one each pass and started empty, the index is
                        // 2i: with 6 rows, i runs 0 to 2 and reads rows 0, 2 and 4, the party side
                        // of each pair.
                        jsonObject = jsonArray.getJSONObject(cashVoucherObjectModelArrayList.size() + i);
                        cashVoucherObjectModel.setDcno(jsonObject.getString("dcno"));
                        cashVoucherObjectModel.setDate(jsonObject.getString("date"));
                        cashVoucherObjectModel.setDebit(jsonObject.getString("debit"));
                        cashVoucherObjectModel.setCredit(jsonObject.getString("credit"));
                        cashVoucherObjectModel.setInvoice(jsonObject.getString("invoice"));
                        cashVoucherObjectModel.setPartyName(jsonObject.getString("party_name"));
                        cashVoucherObjectModel.setPid(jsonObject.getString("pid"));
                        cashVoucherObjectModel.setPidKey(jsonObject.getString("pid_key"));

                        // The total follows the same debit-or-credit rule as addItemToList, so 300
                        // and 200 in a cpv voucher give 500.
                        if (eType.equalsIgnoreCase("cpv")) {
                            totalAmount += Double.parseDouble(cashVoucherObjectModel.getDebit());
                        } else {
                            totalAmount += Double.parseDouble(cashVoucherObjectModel.getCredit());
                        }

                        cashVoucherObjectModel.setDescription(jsonObject.getString("description"));

                        cashVoucherObjectModelArrayList.add(cashVoucherObjectModel);
                    }

                    cashVoucherItemsAdapter.setTotalAmount(totalAmount);
                    cashVoucherItemsAdapter.setTotalItemsCount(cashVoucherObjectModelArrayList.size());
                    cashVoucherItemsAdapter.notifyDataSetChanged();

                    // The date comes from the last item read, cut at the first space; the fixed
                    // substring positions assume a four-digit year followed by two-digit month and
                    // day, and a parse failure leaves the earlier counters while tvDate already
                    // shows the new text.
                    try {
                        String date = cashVoucherObjectModel.getDate().split(" ")[0];
                        tvDate.setText(date);
                        yearCount = Integer.parseInt(date.substring(0, 4));
                        monthCount = Integer.parseInt(date.substring(5, 7));
                        dayCount = Integer.parseInt(date.substring(8, 10));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // Setting editVRNOA here marks the form as holding a stored voucher, so a
                        // later Save sends "edit" under this number.
                        editVRNOA = Integer.parseInt(cashVoucherObjectModel.getDcno());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // The account is taken from pid_key of the last party row, the key the
                        // save path writes into each account row.
                        selectedAccountID = cashVoucherObjectModel.getPidKey();

                        tvAccount.setText(getPartyNameByID(selectedAccountID));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // After a save the reply's DCNO becomes the new maxVRNOA, and the form is cleared for
            // the next voucher with that number shown.
            case 30:
                try {
                    jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.getString("DCNO") != null) {
                        showToast("Voucher created successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }

                    maxVRNOA = jsonObject.getInt("DCNO");

                    resetItemsFields();
                    resetVoucher();

                    etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                    etVRNOA.setText(String.valueOf(maxVRNOA));
                    etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Only the first settings object is kept, and fetchParties is called whether or not
            // later settings are used.
            case 39:
                try {
                    settingsJSONObject = jsonArray.getJSONObject(0);

                    fetchParties();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Forwards a Uri to the host activity; mListener is null after onDetach, and then nothing is
     * sent.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attaching throw a RuntimeException.
        super.onAttach(context);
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
        // Dropping the reference after detach stops onButtonPressed from calling an activity that
        // no longer hosts the fragment.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // There is no break here: GO hides the keyboard and falls through into the
            // voucher-number lookup below.
            case R.id.tvGO:
                MainActivity.hideKeyboard(getActivity(), false, null);
            case R.id.etVRNOA:
                String vrnoa = etVRNOA.getText().toString();
                if (!vrnoa.isEmpty()) {
                    // The form is cleared before a load because the code-14 handler adds onto the
                    // list and the total.
                    resetVoucher();
                    resetItemsFields();

                    // Only numbers from 1 up to maxVRNOA minus 1 are loaded: with maxVRNOA 25,
                    // "12" loads voucher 12, while "25", "30" or "0" put 25 back in the field; a
                    // non-numeric entry makes parseInt throw.
                    if (Integer.parseInt(vrnoa) < maxVRNOA && Integer.parseInt(vrnoa) > 0) {
                        getVoucherDetails(vrnoa);
                    } else {
                        etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                        etVRNOA.setText(String.valueOf(maxVRNOA));
                        etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                    }
                }
                break;
            case R.id.ivAddItem:
                MainActivity.hideKeyboard(getActivity(), false, null);

                // The party is checked through the text in tvParties, which is filled by the
                // dialog pick or by the edit option.
                String selectedParty = tvParties.getText().toString();
                if (selectedParty.isEmpty()) {
                    showToast("Plz choose a party!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                String amount = etAmount.getText().toString();
                if (amount.isEmpty()) {
                    showToast("Plz enter amount!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                // An amount that parses to zero, such as "0.00", is refused; the text is passed on
                // as typed, not as the parsed number.
                double amnt = Double.parseDouble(amount);
                if (amnt == 0) {
                    showToast("Plz enter valid amount!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                String remarks = etRemarks.getText().toString();
                String invoice = etInvoice.getText().toString();

                addItemToList(selectedPartyID, selectedParty, amount, remarks, invoice);
                break;
            case R.id.ivCancelEdit:
                MainActivity.hideKeyboard(getActivity(), false, null);

                resetItemsFields();
                break;
            // tvParties and tvAccount open the same list of all parties; they differ only in which
            // selection the pick updates.
            case R.id.tvParties:
                if (partiesNames != null) {
                    if (partiesNames.length > 0) {
                        showSelectionDialog(tvParties, R.string.search_parties, partiesNames);
                    }
                }
                break;
            case R.id.tvAccount:
                if (partiesNames != null) {
                    if (partiesNames.length > 0) {
                        showSelectionDialog(tvAccount, R.string.search_parties, partiesNames);
                    }
                }
                break;
            // The picker opens on the date already on the form, taken from the static day, month
            // and year counters.
            case R.id.tvDate:
                showDatePicker();
                break;
        }
    }

    /**
     * In edit mode the clicked item is changed in place, and its old amount is taken off the total
     * before the new one is added: a total of 700 with a 500 item edited to 300 gives 700 minus
     * 500 plus 300, that is 500. A new item is appended instead.
     */
    private void addItemToList(String ledgerID, String partyName, String amount, String description, String invoice) {

        if (isItemEditMode) {
            cashVoucherObjectModel = cashVoucherItemsAdapter.clickedItemModel;

            if (eType.equalsIgnoreCase("cpv")) {
                totalAmount = cashVoucherItemsAdapter.getTotalAmount() - Double.parseDouble(cashVoucherObjectModel.getDebit());
            } else {
                totalAmount = cashVoucherItemsAdapter.getTotalAmount() - Double.parseDouble(cashVoucherObjectModel.getCredit());
            }

            cashVoucherItemsAdapter.setTotalAmount(totalAmount);
        } else {
            cashVoucherObjectModel = new CashVoucherObjectModel();
        }

        cashVoucherObjectModel.setPid(ledgerID);
        cashVoucherObjectModel.setPartyName(partyName);

        // A cpv item puts the amount in debit and "0.0" in credit, and any other type does the
        // reverse; the save path relies on this when it swaps the sides for the account row.
        if (eType.equalsIgnoreCase("cpv")) {
            cashVoucherObjectModel.setDebit(amount);
            cashVoucherObjectModel.setCredit("0.0");
        } else {
            cashVoucherObjectModel.setDebit("0.0");
            cashVoucherObjectModel.setCredit(amount);
        }

        cashVoucherObjectModel.setDescription(description);
        cashVoucherObjectModel.setInvoice(invoice);

        // The edited item is already in the list, so only a new item is added; adding it again
        // would show it twice.
        if (!isItemEditMode) {
            cashVoucherObjectModelArrayList.add(cashVoucherObjectModel);
        }

        // The total is read back from the adapter, which in edit mode already holds the reduced
        // amount set above.
        if (eType.equalsIgnoreCase("cpv")) {
            totalAmount = cashVoucherItemsAdapter.getTotalAmount() + Double.parseDouble(cashVoucherObjectModel.getDebit());
        } else {
            totalAmount = cashVoucherItemsAdapter.getTotalAmount() + Double.parseDouble(cashVoucherObjectModel.getCredit());
        }

        cashVoucherItemsAdapter.setTotalAmount(totalAmount);
        cashVoucherItemsAdapter.setTotalItemsCount(cashVoucherObjectModelArrayList.size());

        cashVoucherItemsAdapter.notifyDataSetChanged();

        // The entry row is cleared and edit mode ends, so the next add creates a new item.
        resetItemsFields();
    }

    /**
     * Shows a searchable list of names and writes the pick into textView; for the party and
     * account views the pick also sets the matching id field.
     */
    private void showSelectionDialog(final TextView textView, int searchHintStringResID, String[] searchList) {
        final Dialog partiesDialog = new Dialog(context, R.style.Theme_Dialog);
        partiesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        partiesDialog.setContentView(R.layout.selection_dialog);

        EditText etSearch = partiesDialog.findViewById(R.id.etSearch);
        ListView lvSearch = partiesDialog.findViewById(R.id.lvSearch);

        etSearch.setHint(searchHintStringResID);

        // The adapter gets its own list copy of the names, and filtering with an empty string
        // fills it at first.
        final SelectionDialogListAdapter searchListAdapter = new SelectionDialogListAdapter(context, new ArrayList<>(Arrays.asList(searchList)));

        lvSearch.setAdapter(searchListAdapter);

        //load the items in list for the first time
        searchListAdapter.getFilter().filter("");

        /*
        We need to maintain a list to get the search & selection infor regarding items
        * */
        if (textView.getId() == R.id.tvParties || textView.getId() == R.id.tvAccount) {
            // A Gson round trip gives a separate copy of the party list, so the dialog's filtered
            // list can be replaced without changing partyModelArrayList.
            String partyArrayLLString = gson.toJson(partyModelArrayList);
            Type type = new TypeToken<ArrayList<PartyModel>>() {
            }.getType();
            filteredPartyModelArrayList = gson.fromJson(partyArrayLLString, type);
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (textView.getId() == R.id.tvParties || textView.getId() == R.id.tvAccount) {
                    // The filtered list is rebuilt on every keystroke from the full list with a
                    // case-insensitive substring match, so typing "an" keeps every name that
                    // contains "an" in any case.
                    filteredPartyModelArrayList = new ArrayList<>();

                    for (int x = 0; x < partyModelArrayList.size(); x++) {
                        partyModel = partyModelArrayList.get(x);

                        // Both the party name and the typed text are lowercased.
                        if (partyModel.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredPartyModelArrayList.add(partyModel);
                        }
                    }
                }
                //we need to run getFilter() here to get dynamic search result in dialog list
                searchListAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The tapped position i indexes filteredPartyModelArrayList, so the rows the adapter shows
        // have to line up one for one with that list.
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                partiesDialog.dismiss();

                switch (textView.getId()) {
                    case R.id.tvAccount:
                        // An account pick changes only selectedAccountID and the text, which is
                        // what the save path reads for the second row of each pair.
                        selectedAccountID = filteredPartyModelArrayList.get(i).getPid();

                        textView.setText(filteredPartyModelArrayList.get(i).getName());
                        break;
                    case R.id.tvParties:
                        selectedPartyModel = filteredPartyModelArrayList.get(i);

                        textView.setText(selectedPartyModel.getName());

                        selectedPartyID = selectedPartyModel.getPid();
                        break;
                }
            }
        });

        partiesDialog.show();
    }

    /**
     * The counters are passed in a Bundle because DatePickerFragment is a separate fragment that
     * reads them back in onCreateDialog.
     */
    public void showDatePicker() {
        DialogFragment datePickerFragment = new DatePickerFragment();

        Bundle args = new Bundle();

        args.putInt("day", dayCount);
        args.putInt("month", monthCount);
        args.putInt("year", yearCount);

        datePickerFragment.setArguments(args);

        datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePickerFragment");
    }

    /**
     * Static nested class, so it holds no reference to the voucher fragment; it reports the chosen
     * date only through the static updateDateView.
     */
    public static class DatePickerFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int year = getArguments().getInt("year");
            // The stored month is 1-based and DatePickerDialog counts from 0, so a stored 3 opens
            // the picker on month 2; onDateSet adds the 1 back.
            int month = getArguments().getInt("month") - 1;
            int day = getArguments().getInt("day");

            return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        }

        private DatePickerDialog.OnDateSetListener dateSetListener =
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Writes into the static counters and tvDate, which belong to the voucher
                        // form last set up by init.
                        updateDateView(year, monthOfYear + 1, dayOfMonth);
                    }
                };
    }

    /**
     * Static so that the static DatePickerFragment can call it. It writes to the static tvDate,
     * which is the view from the last init. With month 3 and day 7 it shows year, "03" and "07"
     * joined by dateSeparator.
     */
    public static void updateDateView(int year, int month, int day) {
        dayCount = day;
        monthCount = month;
        yearCount = year;

        tvDate.setText(yearCount + MainActivity.dateSeparator + numberFormat.format((double) monthCount) + MainActivity.dateSeparator + numberFormat.format((double) dayCount));
    }

    /**
     * Returns the name of the first party whose pid matches ledgerID ignoring case, or an empty
     * string when no party matches or the list is still empty.
     */
    private String getPartyNameByID(String ledgerID) {
        String partyName = "";

        for (int i = 0; i < partyModelArrayList.size(); i++) {
            PartyModel model = partyModelArrayList.get(i);

            if (ledgerID.equalsIgnoreCase(model.getPid())) {
                partyName = model.getName();
                break;
            }
        }
        return partyName;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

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
            view.getId();
        }
    }
}
