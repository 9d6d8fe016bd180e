/*
 * Builds a screen for stock transfer vouchers, which move item quantities from one warehouse to
 * another and post them to a web service. On creation it starts a chain of requests: next voucher
 * number, then settings, then warehouses, then items. In that chain each response case in
 * handleServerResponse sends the next request, so the pick lists fill only after the chain
 * completes. The user picks an item and two locations through searchable dialogs and adds rows
 * shown by StockNavigationItemsAdapter. Rows can be edited or deleted through an options dialog.
 * Saving turns the rows into master and detail JSON and picks new or edit by comparing the typed
 * voucher number with the one last loaded through GO.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import adapters.SelectionDialogListAdapter;
import adapters.StockNavigationItemsAdapter;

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
import android.widget.ArrayAdapter;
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
import model.StockNavigationModel;
import model.WareHouseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements View.OnClickListener itself, so a single onClick dispatches every tappable
 * view by its id. The loaded lists, the current rows and their running total live in fields shared
 * by the click handlers, the dialogs and handleServerResponse.
 */
public class StockNavigationFragment extends ParentFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String EXTRAS = "extras";
    private String mParam1;
    private String mParam2;
    /**
     * eType is the first argument string. It is sent as etype only with the next-number request,
     * while a saved voucher always carries the etype navigation.
     */
    String eType, partiesNames[], warehousesNames[];
    ArrayAdapter<String> warehousesAdapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Pads month and day to two digits, so month 3 prints as 03.
     */
    static NumberFormat numberFormat = new DecimalFormat("00");
    /**
     * Static so that the static updateDateView, called from the static nested DatePickerFragment,
     * can reach the date view. It holds whichever instance ran init last.
     */
    static TextView tvDate;
    /**
     * The month is kept one-based, from 1 to 12. The date picker converts it to and from its
     * zero-based month.
     */
    static int dayCount, monthCount, yearCount;
    EditText etQty, etDiscountPercent, etDiscount, etBarCode, etPaid, etRate;
    RecyclerView rlItems;
    StockNavigationItemsAdapter stockNavigationItemsAdapter;
    public LinearLayoutManager linearLayoutManager;
    Gson gson;
    TextView tvItems, tvLocationFrom, tvLocationTo, tvNetAmount, tvGrossAmount, tvGO;
    ArrayList<StockNavigationModel> stockNavigationModelArrayList;
    ArrayList<WareHouseModel> wareHouseModelArrayList, filteredWareHouseModelArrayList;
    ArrayList<ItemModel> itemModelArrayList, filteredItemModelArrayList;
    WareHouseModel wareHouseModel;
    PartyModel partyModel;
    ItemModel itemModel, selectedItemModel;
    ArrayAdapter<String> itemsAdapter;
    String[] itemsNamesForSpinner;
    /**
     * Sum of the quantities of all rows. After each change it is pushed to the adapter with
     * setTotalQty.
     */
    double totalQty = 0;
    /**
     * Ids of the picked item and the two locations. An empty string means nothing is picked, and
     * resetItemsFields returns all three to empty.
     */
    String selectedItemID = "", selectedLocationToID = "", selectedLocationFromID = "";
    StockNavigationModel stockNavigationModel;
    ProgressDialog progressDialogForServerRequest;
    EditText etVRNOA;
    /**
     * maxVRNOA is the number the server offers for the next voucher. editVRNOA is the number of
     * the voucher last loaded through GO, or 0 when none is loaded.
     */
    int maxVRNOA, editVRNOA;
    GenericTextWatcher etVRNOATextWatcher;
    ImageView ivAddItem, ivCancelEdit;
    /**
     * True while the entry fields hold a row taken from the options dialog, so the add button
     * rewrites that row instead of appending a new one.
     */
    boolean isItemEditMode;
    /**
     * Filled from the settings response (code 39). Saving reads its fn_id.
     */
    JSONObject settingsJSONObject = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StockNavigationFragment.
     */
    public static StockNavigationFragment newInstance(String param1, String param2, Bundle extras) {
        StockNavigationFragment fragment = new StockNavigationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The extras bundle goes under its own key, and onCreate restores it into the inherited
        // extras field.
        args.putBundle(EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    public StockNavigationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is captured here, before onCreateView runs, because init builds the progress
        // dialog, the adapter and the layout manager from it.
        context = getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            // The first argument doubles as the voucher type sent with the next-number request.
            eType = mParam1;
            mParam2 = getArguments().getString(ARG_PARAM2);
            extras = getArguments().getBundle(EXTRAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets this fragment add the save and reset actions to the options menu.
        setHasOptionsMenu(true);
        returnView = inflater.inflate(R.layout.fragment_stock_navigation, container, false);
        // init looks up every view from returnView, so the layout must be inflated first.
        init();
        return returnView;
    }

    private void init() {
        dataSaving = new DataSaving();
        gson = new Gson();
        // The one progress dialog is handed to the requests of the load chain.
        // setCancelable(false) stops the back key from dismissing it.
        progressDialogForServerRequest = new ProgressDialog(context);
        progressDialogForServerRequest.setCancelable(false);
        etVRNOA = (EditText) returnView.findViewById(R.id.etVRNOA);

        etQty = (EditText) returnView.findViewById(R.id.etQty);

        tvLocationFrom = (TextView) returnView.findViewById(R.id.tvLocationFrom);
        tvLocationTo = (TextView) returnView.findViewById(R.id.tvLocationTo);
        tvItems = (TextView) returnView.findViewById(R.id.tvItems);
        ivCancelEdit = (ImageView) returnView.findViewById(R.id.ivCancelEdit);
        ivAddItem = (ImageView) returnView.findViewById(R.id.ivAddItem);

        tvDate = (TextView) returnView.findViewById(R.id.tvDate);

        rlItems = (RecyclerView) returnView.findViewById(R.id.rlItems);
        tvGO = (TextView) returnView.findViewById(R.id.tvGO);

        // Today's date seeds the voucher date. Calendar months start at 0, hence the +1 before
        // updateDateView.
        final Calendar calendar = Calendar.getInstance();
        dayCount = calendar.get(Calendar.DAY_OF_MONTH);
        monthCount = calendar.get(Calendar.MONTH) + 1;
        yearCount = calendar.get(Calendar.YEAR);
        updateDateView(yearCount, monthCount, dayCount);

        stockNavigationModelArrayList = new ArrayList<>();
        wareHouseModelArrayList = new ArrayList<>();
        itemModelArrayList = new ArrayList<>();

        // The adapter gets this fragment along with the list. This class later reads the adapter's
        // clickedItemModel, clickedPosition and total quantity.
        stockNavigationItemsAdapter = new StockNavigationItemsAdapter(context, stockNavigationModelArrayList, this);
        linearLayoutManager = new LinearLayoutManager(context);
        rlItems.setLayoutManager(linearLayoutManager);
        rlItems.setAdapter(stockNavigationItemsAdapter);
        rlItems.setNestedScrollingEnabled(false);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(context,
                linearLayoutManager.getOrientation());
        rlItems.addItemDecoration(mDividerItemDecoration);
        setListeners();
        // Starts the load chain. Response 8 requests 39, 39 requests 9, and 9 requests 10.
        getMaxVRNOA();
    }

    /**
     * Offers actions for the row the adapter last recorded as clicked: position 0 loads it into
     * the entry fields for editing, and position 1 deletes it.
     */
    @Override
    public void showOptionsDialog(){
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.list_options_dialog);

        ListView lvOptions = (ListView) dialog.findViewById(R.id.lvOptions);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        // Edit mode leaves selectedItemModel null unless the user picks the item
                        // again, so adding falls back to the clicked row's unit. godown_id2 holds
                        // the source and godown_id the destination, matching how addItemToList
                        // stores them.
                        isItemEditMode = true;
                        ivCancelEdit.setVisibility(View.VISIBLE);
                        ivAddItem.setImageResource(R.drawable.ic_done_edit);
                        tvItems.setText(stockNavigationItemsAdapter.clickedItemModel.getItemName());
                        etQty.setText(stockNavigationItemsAdapter.clickedItemModel.getQty());
                        tvLocationFrom.setText(stockNavigationItemsAdapter.clickedItemModel.getDeptFrom());
                        tvLocationTo.setText(stockNavigationItemsAdapter.clickedItemModel.getDeptTo());

                        selectedItemID = stockNavigationItemsAdapter.clickedItemModel.getItemId();
                        selectedLocationFromID = stockNavigationItemsAdapter.clickedItemModel.getGodownId2();
                        selectedLocationToID = stockNavigationItemsAdapter.clickedItemModel.getGodownId();
                        break;
                    case 1:
                        // remove with an int argument removes by index, so clickedPosition must
                        // still point at this row. The quantity is then read from
                        // clickedItemModel, which still holds the removed row. Example: a total of
                        // 10 with a row of 4 leaves 6.
                        stockNavigationModelArrayList.remove(stockNavigationItemsAdapter.clickedPosition);
                        stockNavigationItemsAdapter.setTotalItemsCount(stockNavigationModelArrayList.size());
                        totalQty = totalQty - Double.parseDouble(stockNavigationItemsAdapter.clickedItemModel.getQty());
                        stockNavigationItemsAdapter.setTotalQty(totalQty);
                        stockNavigationItemsAdapter.notifyDataSetChanged();
                        break;
                }
                // The dialog closes after either action, and also for any other position.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void setListeners() {
        tvDate.setOnClickListener(this);
        tvLocationFrom.setOnClickListener(this);
        tvLocationTo.setOnClickListener(this);
        tvItems.setOnClickListener(this);
        ivAddItem.setOnClickListener(this);
        ivCancelEdit.setOnClickListener(this);
        tvGO.setOnClickListener(this);

        // The watcher is created here but is attached only when the next-number or save response
        // writes the field.
        etVRNOATextWatcher = new GenericTextWatcher(etVRNOA);
    }

    /**
     * Clears the entry fields and leaves edit mode, while the rows already added stay. Exceptions
     * are printed and swallowed so that callers carry on.
     */
    private void resetItemsFields() {
        try {
            etQty.setText("");
            isItemEditMode = false;
            ivCancelEdit.setVisibility(View.GONE);
            ivAddItem.setImageResource(R.drawable.ic_add_item);

            selectedItemModel = null;
            selectedItemID = "";
            selectedLocationToID = "";
            selectedLocationFromID = "";
            tvItems.setText("");
            tvLocationFrom.setText("");
            tvLocationTo.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * GO calls this before requesting another voucher. Response 11 appends rows, so without this
     * clearing, rows of two vouchers would mix.
     */
    private void resetVoucher() {
        try {
            // The rows, the totals and the loaded voucher's number are cleared; callers handle
            // the number field and the entry fields.
            totalQty = 0;
            editVRNOA = 0;
            stockNavigationModelArrayList.clear();
            stockNavigationItemsAdapter.setTotalQty(totalQty);
            stockNavigationItemsAdapter.setTotalItemsCount(0);
            stockNavigationItemsAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for the next voucher number of type eType for the stored company; the reply comes back
     * as code 8. Like every request method here, it returns without sending when offline or while
     * IS_REQUEST_IN_PROCESS is set, so a call made during another request is not sent.
     */
    private void getMaxVRNOA() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (IS_REQUEST_IN_PROCESS)
            return;
        RequestParams parameters = new RequestParams();
        parameters.put("company_id", dataSaving.getPrefValue(context, "company_id"));
        parameters.put("etype", eType);

        WebRequestHandlerInstance.post("purchase/getMaxVrnoaApi", parameters, new LoopJRequestHandler(context, 8, this,
                getString(R.string.fetching_required_information), false, progressDialogForServerRequest));

    }

    /**
     * Loads the rows of voucher vrnoa, with the reply coming back as code 11. Unlike the load
     * chain, it passes no progress dialog.
     */
    private void getVoucherDetails(String vrnoa) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (IS_REQUEST_IN_PROCESS)
            return;
        RequestParams parameters = new RequestParams();
        parameters.put("company_id", dataSaving.getPrefValue(context, "company_id"));
        parameters.put("vrnoa", vrnoa);
        WebRequestHandlerInstance.post("stocknavigation/fetch", parameters, new LoopJRequestHandler(context, 11, this,
                getString(R.string.fetching_required_information)));
    }

    /**
     * Items arrive as code 10. They are requested only after the warehouses response parses.
     */
    private void fetchItems() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (IS_REQUEST_IN_PROCESS)
            return;
        RequestParams parameters = new RequestParams();

        WebRequestHandlerInstance.post("item/fetchAll", parameters, new LoopJRequestHandler(context, 10, this,
                getString(R.string.fetching_required_information), true, progressDialogForServerRequest));

    }

    /**
     * Warehouses arrive as code 9. Their did values are the location ids stored in each row.
     */
    private void fetchWareHouses() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (IS_REQUEST_IN_PROCESS)
            return;
        RequestParams parameters = new RequestParams();

        WebRequestHandlerInstance.post("department/fetchAllDepartments", parameters, new LoopJRequestHandler(context, 9, this,
                getString(R.string.fetching_required_information), false, progressDialogForServerRequest));

    }

    /**
     * Posts the master and detail JSON strings together with the chosen number and the new or edit
     * flag. The reply arrives as code 24.
     */
    private void addEditStockNavigationVoucher(String stockMain, String stockDetail, String vrnoa, String voucherTypeHidden) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (IS_REQUEST_IN_PROCESS)
            return;
        RequestParams parameters = new RequestParams();
        parameters.put("stockmain", stockMain);
        parameters.put("stockdetail", stockDetail);
        parameters.put("vrnoa", vrnoa);
        parameters.put("voucher_type_hidden", voucherTypeHidden);

        WebRequestHandlerInstance.post("webapi/savenavigation", parameters, new LoopJRequestHandler(context, 24, this,
                getString(R.string.wait)));


    }

    /**
     * Settings arrive as code 39. That case stores the first object and then requests warehouses.
     */
    private void fetchAppSettings() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (IS_REQUEST_IN_PROCESS)
            return;
        RequestParams parameters = new RequestParams();

        WebRequestHandlerInstance.post("setting_configuration/fetch", parameters, new LoopJRequestHandler(context, 39, this,
                getString(R.string.fetching_required_information), false, progressDialogForServerRequest));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu before the save and reset actions are
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_save_reset, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity.hideKeyboard(getActivity(), false, null);
        // Handle presses on the action bar items
        final int item_id = item.getItemId();
        String voucherTypeHidden = "new";
        String vrnoa = etVRNOA.getText().toString();
        String finalVRNOA = String.valueOf(maxVRNOA);
        // The voucher loaded through GO saves as an edit under editVRNOA while the field still
        // shows its number. Any other number, or a blank one, saves as a new voucher under
        // maxVRNOA. With voucher 57 loaded, typing 58 without GO gives "new".
        if (editVRNOA == 0 || !vrnoa.equals(String.valueOf(editVRNOA))) {
            voucherTypeHidden = "new";
            finalVRNOA = String.valueOf(maxVRNOA);
        } else if (Integer.parseInt(vrnoa) < maxVRNOA) {
            voucherTypeHidden = "edit";
            finalVRNOA = String.valueOf(editVRNOA);
        }


        if (item_id == R.id.actionSave) {
            // && binds tighter than ||, so this reads as (insert denied and new) or (update denied
            // and edit), where a preference value of 0 means denied. This path returns false,
            // while the empty-list path returns true.
            if (dataSaving.getPrefValue(context, "navigationvoucherinsert").equalsIgnoreCase("0") &&
                    voucherTypeHidden.equalsIgnoreCase("new") ||
                    dataSaving.getPrefValue(context, "navigationvoucherupdate").equalsIgnoreCase("0") &&
                            voucherTypeHidden.equalsIgnoreCase("edit")
            ) {
                showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                return false;
            }

            try {
                if (stockNavigationModelArrayList.isEmpty()) {
                    showToast("Plz add at least one item!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return true;
                }
                JSONObject objMaster = new JSONObject();
                try {
                    objMaster.put("vrno", "");
                    // A new voucher sends an empty vrnoa in the master. The chosen number travels
                    // separately as the vrnoa request parameter.
                    objMaster.put("vrnoa", voucherTypeHidden.equals("edit") ? editVRNOA : "");
                    objMaster.put("vrdate", tvDate.getText().toString());
                    objMaster.put("received_by", "");
                    objMaster.put("remarks", "");
                    // The master etype is fixed to navigation whatever eType holds.
                    objMaster.put("etype", "navigation");
                    objMaster.put("uid", dataSaving.getPrefValue(context, "uid"));
                    objMaster.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                    // settingsJSONObject stays null until response 39 arrives. If saving happens
                    // before that, this line throws a NullPointerException, which the
                    // JSONException catch below doesn't handle. The outer catch then skips
                    // sending and says so.
                    objMaster.put("fn_id", settingsJSONObject.getString("fn_id"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSONArray objChild = new JSONArray();
                // A JSONException on one row is printed and the loop moves on, so the detail array
                // can miss that row's pair.
                for (int i = 0; i < stockNavigationModelArrayList.size(); i++) {
                    try {
                        stockNavigationModel = stockNavigationModelArrayList.get(i);
                        // each transfer is sent as an incoming row and a matching outgoing row
                        JSONObject objitems = new JSONObject();
                        objitems.put("stid", "");
                        objitems.put("item_id", stockNavigationModel.getItemId());
                        objitems.put("godown_id", stockNavigationModel.getGodownId());
                        objitems.put("godown_id2", stockNavigationModel.getGodownId2());
                        objitems.put("qty", stockNavigationModel.getQty());
                        objitems.put("weight", stockNavigationModel.getWeight());
                        objitems.put("uom", stockNavigationModel.getUom());
                        objChild.put(objitems);

                        objitems = new JSONObject();
                        objitems.put("stid", "");
                        objitems.put("item_id", stockNavigationModel.getItemId());
                        // godown_id and godown_id2 are swapped and the quantity negated. Example:
                        // 5 units from location A to location B yield qty 5 at B and -5 at A.
                        objitems.put("godown_id", stockNavigationModel.getGodownId2());
                        objitems.put("godown_id2", stockNavigationModel.getGodownId());
                        objitems.put("qty", "-" + stockNavigationModel.getQty());
                        objitems.put("weight", stockNavigationModel.getWeight());
                        objitems.put("uom", stockNavigationModel.getUom());
                        objChild.put(objitems);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                addEditStockNavigationVoucher(objMaster.toString(), objChild.toString(), finalVRNOA, voucherTypeHidden);
            } catch (Exception ex) {
                ex.printStackTrace();
                showToast(context.getString(R.string.something_wrong), Toast.LENGTH_LONG, Gravity.CENTER);
            }

        } else if (item_id == R.id.actionReset) {
            // Reset clears the entry fields, the rows and the loaded number, and shows the last
            // known next number. It then reruns the whole chain from getMaxVRNOA, which also
            // reloads settings, warehouses and items.
            resetItemsFields();
            resetVoucher();

            etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
            etVRNOA.setText(String.valueOf(maxVRNOA));
            getMaxVRNOA();
        }

        // The super result is returned for the save and reset actions too.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleServerResponse(int requestCode, JSONArray jsonArray) {
        // requestCode is the number passed to each LoopJRequestHandler: 8 is the next voucher
        // number, 9 warehouses, 10 items, 11 voucher details, 24 the save result and 39 settings.
        // A new request needs a matching case here.
        switch (requestCode) {
            case 9:
                // The names array is sized before parsing and filled in the same order as
                // wareHouseModelArrayList, so index i in both describes one warehouse. If a row
                // fails to parse, later entries stay null and fetchItems is not called.
                warehousesNames = new String[jsonArray.length()];
                try {
                    wareHouseModelArrayList.clear();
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
                    warehousesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.lv_spinner_item_selection_dialog, warehousesNames);
                    // Continues the load chain only after every warehouse parsed.
                    fetchItems();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 10:
                // Parallel to itemModelArrayList: entry i is the description of model i.
                itemsNamesForSpinner = new String[jsonArray.length()];
                try {
                    itemModelArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemModel = new ItemModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        itemModel.setItemId(jsonObject.getString("item_id"));
                        itemModel.setItemDes(jsonObject.getString("item_des"));
                        itemModelArrayList.add(itemModel);
                        itemsNamesForSpinner[i] = itemModel.getItemDes();
                    }
                    // This response ends the load chain. From here on the item picker opens.
                    itemsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.lv_spinner_item_selection_dialog, itemsNamesForSpinner);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 24:
                try {
                    // The toast uses the same test as the save action. It must run before
                    // resetVoucher sets editVRNOA back to 0. Example: with editVRNOA 57, the field
                    // at 57 and maxVRNOA 58, it shows the edited message. When neither branch
                    // holds, no toast appears.
                    String vrnoa = etVRNOA.getText().toString();
                    if (editVRNOA == 0 || !vrnoa.equals(String.valueOf(editVRNOA)))
                        showToast("Voucher entered successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    else if (Integer.parseInt(vrnoa) < maxVRNOA)
                        showToast("Voucher edited successfully!", Toast.LENGTH_LONG, Gravity.CENTER);

                    JSONObject jsonObject;
                    jsonObject = jsonArray.getJSONObject(0);
                    // The number returned by the save becomes the next voucher number shown in the
                    // field.
                    maxVRNOA = jsonObject.getInt("vrnoa");
                    resetItemsFields();
                    resetVoucher();
                    // The watcher is detached while the field is rewritten so that it never sees
                    // this text, then attached again.
                    etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                    etVRNOA.setText(String.valueOf(maxVRNOA));
                    etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 8:
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // The first object's vrnoa is the next free number. It is written to the field
                    // the same way as after a save.
                    maxVRNOA = jsonObject.getInt("vrnoa");
                    etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                    etVRNOA.setText(String.valueOf(maxVRNOA));
                    etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                    // Next link in the chain, so settings are always requested after the number
                    // arrives.
                    fetchAppSettings();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 11:
                JSONObject jsonObject = null;
                try {
                    // Rows are appended to the list and their quantities added to totalQty. A qty
                    // that is not a number ends the loop through the outer catch. Rows added
                    // before it stay, but the adapter totals are not updated.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        stockNavigationModel = new StockNavigationModel();
                        jsonObject = jsonArray.getJSONObject(i);
                        stockNavigationModel.setItemId(jsonObject.getString("item_id"));
                        stockNavigationModel.setItemName(jsonObject.getString("item_name"));
                        stockNavigationModel.setQty(jsonObject.getString("qty"));
                        stockNavigationModel.setDeptFrom(jsonObject.getString("dept_from"));
                        stockNavigationModel.setDeptTo(jsonObject.getString("dept_to"));
                        stockNavigationModel.setGodownId(jsonObject.getString("godown_id"));
                        stockNavigationModel.setGodownId2(jsonObject.getString("godown_id2"));
                        stockNavigationModel.setUom(jsonObject.getString("uom"));
                        stockNavigationModel.setWeight(jsonObject.getString("weight"));
                        stockNavigationModelArrayList.add(stockNavigationModel);
                        totalQty = totalQty + Double.parseDouble(stockNavigationModel.getQty());
                    }
                    stockNavigationItemsAdapter.setTotalQty(totalQty);
                    stockNavigationItemsAdapter.setTotalItemsCount(stockNavigationModelArrayList.size());
                    stockNavigationItemsAdapter.notifyDataSetChanged();
                    try {
                        // The date is taken from the last row read. The split drops any time part,
                        // and the substrings expect a four-digit year at 0-3, the month at 5-6 and
                        // the day at 8-9. An empty response leaves jsonObject null, and this inner
                        // catch absorbs the resulting exception.
                        String date = jsonObject.getString("vrdate").split(" ")[0];
                        tvDate.setText(date);
                        yearCount = Integer.parseInt(date.substring(0, 4));
                        monthCount = Integer.parseInt(date.substring(5, 7));
                        dayCount = Integer.parseInt(date.substring(8, 10));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // The number comes from the last row read. It is what lets the next save
                        // of this number count as an edit.
                        editVRNOA = Integer.parseInt(jsonObject.getString("vrnoa"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 39:
                try {
                    // Only the first object of the settings response is kept, and warehouses are
                    // requested only if it parses.
                    settingsJSONObject = jsonArray.getJSONObject(0);
                    fetchWareHouses();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Passes uri to the host when attached. mListener is null after onDetach, and then nothing
     * happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the listener makes attaching fail with a RuntimeException.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAddItem:

                try {
                    MainActivity.hideKeyboard(getActivity(), false, null);
                    // The checks run in this order: item, source, destination, distinct locations,
                    // quantity. The first failure shows a toast and returns. Location names come
                    // from the text views, but distinctness compares the ids ignoring case.
                    String itemName = tvItems.getText().toString();
                    if (itemName.isEmpty()) {
                        showToast("Plz choose an item!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    String fromLocationName = tvLocationFrom.getText().toString();
                    if (fromLocationName.isEmpty()) {
                        showToast("Plz choose from location!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    String toLocationName = tvLocationTo.getText().toString();
                    if (toLocationName.isEmpty()) {
                        showToast("Plz choose to location!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    if (selectedLocationFromID.equalsIgnoreCase(selectedLocationToID)) {
                        showToast("Location from and location to can't be same!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    String qtyStr = etQty.getText().toString();
                    if (qtyStr.isEmpty()) {
                        showToast("Plz enter quantity!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    } else if (Double.parseDouble(qtyStr) == 0.0) {
                        showToast("Plz enter valid quantity!", Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }

                    // A row edited without picking its item again keeps the row's own unit.
                    addItemToList(selectedItemID, itemName, selectedLocationFromID, fromLocationName,
                            selectedLocationToID, toLocationName, qtyStr, "0.0", selectedItemModel == null ? stockNavigationItemsAdapter.clickedItemModel.getUom() : selectedItemModel.getUom());

                } catch (Exception ex) {
                    showToast(context.getString(R.string.something_wrong), Toast.LENGTH_LONG, Gravity.CENTER);
                }
                break;
            case R.id.ivCancelEdit:
                MainActivity.hideKeyboard(getActivity(), false, null);
                // Cancel only clears the entry fields; the row being edited keeps its old values.
                resetItemsFields();
                break;
            case R.id.tvGO:
                MainActivity.hideKeyboard(getActivity(), false, null);
                String vrnoa = etVRNOA.getText().toString();
                if (!vrnoa.isEmpty()) {
                    // The rows are cleared before the range check, so even a number out of range
                    // discards unsaved rows. Example with maxVRNOA 58: 57 loads voucher 57, while
                    // 58 or 0 only puts 58 back in the field.
                    resetVoucher();
                    resetItemsFields();
                    if (Integer.parseInt(vrnoa) < maxVRNOA && Integer.parseInt(vrnoa) > 0)
                        getVoucherDetails(vrnoa);
                    else {
                        etVRNOA.removeTextChangedListener(etVRNOATextWatcher);
                        etVRNOA.setText(String.valueOf(maxVRNOA));
                        etVRNOA.addTextChangedListener(etVRNOATextWatcher);
                    }
                }
                break;
            case R.id.tvDate:
                showDatePicker();
                break;
            case R.id.tvItems:
                // The item picker opens only once response 10 has filled the names.
                if (itemsNamesForSpinner != null && itemsNamesForSpinner.length > 0)
                    showSelectionDialog(itemsAdapter, tvItems, R.string.search_items, itemsNamesForSpinner);
                break;
            case R.id.tvLocationFrom:
                // Both location fields share the warehouse names and adapter. They differ only in
                // which id a tap sets.
                if (warehousesNames != null && warehousesNames.length > 0)
                    showSelectionDialog(warehousesAdapter, tvLocationFrom, R.string.location_from, warehousesNames);
                break;
            case R.id.tvLocationTo:
                if (warehousesNames != null && warehousesNames.length > 0)
                    showSelectionDialog(warehousesAdapter, tvLocationTo, R.string.location_to, warehousesNames);
                break;

        }
    }

    /**
     * In edit mode, the clicked row object is changed in place, and its old quantity comes out of
     * the total before the new one goes in. Example: a total of 10 with a row of 4 edited to 6
     * gives 10 - 4 + 6 = 12. Otherwise a new row is appended. The destination is stored as
     * godown_id and the source as godown_id2. Ending with resetItemsFields also leaves edit mode.
     */
    private void addItemToList(String itemID, String itemName, String locationFromID, String locationFromName,
                               String locationToID, String locationToName, String qty, String weight, String uom) {
        if (isItemEditMode) {
            stockNavigationModel = stockNavigationItemsAdapter.clickedItemModel;
            totalQty = stockNavigationItemsAdapter.getTotalQty() - Double.parseDouble(stockNavigationModel.getQty());
            stockNavigationItemsAdapter.setTotalQty(totalQty);
        } else
            stockNavigationModel = new StockNavigationModel();
        stockNavigationModel.setItemId(itemID);
        stockNavigationModel.setItemName(itemName);
        stockNavigationModel.setQty(qty);
        stockNavigationModel.setDeptFrom(locationFromName);
        stockNavigationModel.setDeptTo(locationToName);
        stockNavigationModel.setGodownId(locationToID);
        stockNavigationModel.setGodownId2(locationFromID);
        stockNavigationModel.setWeight(weight);
        stockNavigationModel.setUom(uom);
        if (!isItemEditMode)
            stockNavigationModelArrayList.add(stockNavigationModel);
        // The total is read back from the adapter rather than from totalQty, so the adapter's
        // value is the running figure.
        totalQty = stockNavigationItemsAdapter.getTotalQty() + Double.parseDouble(stockNavigationModel.getQty());
        stockNavigationItemsAdapter.setTotalQty(totalQty);
        stockNavigationItemsAdapter.setTotalItemsCount(stockNavigationModelArrayList.size());
        stockNavigationItemsAdapter.notifyDataSetChanged();
        resetItemsFields();
    }

    /**
     * Builds a searchable picker over stringsArray. textView's id decides which model list backs
     * the picker and which selection a tap updates.
     */
    private void showSelectionDialog(ArrayAdapter<String> adapter, final TextView textView, int hintResId, String[] stringsArray) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selection_dialog);

        final EditText etSearch = (EditText) dialog.findViewById(R.id.etSearch);
        ListView lvSearch = (ListView) dialog.findViewById(R.id.lvSearch);
        etSearch.setHint(hintResId);

        final SelectionDialogListAdapter selectionDialogListAdapter = new SelectionDialogListAdapter(context, new ArrayList<>(Arrays.asList(stringsArray)));
        lvSearch.setAdapter(selectionDialogListAdapter);
        // An empty filter shows every entry when the dialog opens.
        selectionDialogListAdapter.getFilter().filter("");
        // start from a copy of the full list so positions match the unfiltered dialog
        switch (textView.getId()) {
            case R.id.tvItems:
                // The Gson round trip builds new model objects instead of sharing the loaded ones.
                String json = gson.toJson(itemModelArrayList);
                Type type = new TypeToken<ArrayList<ItemModel>>() {
                }.getType();
                filteredItemModelArrayList = gson.fromJson(json, type);
                break;
            case R.id.tvLocationFrom:
            case R.id.tvLocationTo:
                json = gson.toJson(wareHouseModelArrayList);
                type = new TypeToken<ArrayList<WareHouseModel>>() {
                }.getType();
                filteredWareHouseModelArrayList = gson.fromJson(json, type);
                break;

        }
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the filtered models with a case-insensitive substring
                // test over the full list. The click handler indexes this list by list position,
                // so it relies on the list adapter's own filter showing entries in the same order.
                switch (textView.getId()) {
                    case R.id.tvItems:
                        filteredItemModelArrayList = new ArrayList<>();
                        for (int i = 0; i < itemModelArrayList.size(); i++) {
                            itemModel = itemModelArrayList.get(i);
                            if (itemModel.getItemDes().toLowerCase().contains(s.toString().toLowerCase()))
                                filteredItemModelArrayList.add(itemModel);
                        }
                        break;
                    case R.id.tvLocationFrom:
                    case R.id.tvLocationTo:

                        filteredWareHouseModelArrayList = new ArrayList<>();
                        for (int i = 0; i < wareHouseModelArrayList.size(); i++) {
                            wareHouseModel = wareHouseModelArrayList.get(i);
                            if (wareHouseModel.getName().toLowerCase().contains(s.toString().toLowerCase()))
                                filteredWareHouseModelArrayList.add(wareHouseModel);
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
                // The dialog closes first. The tapped position then picks the model from the
                // filtered list of the matching kind.
                dialog.dismiss();
                switch (textView.getId()) {
                    case R.id.tvLocationFrom:
                        textView.setText(filteredWareHouseModelArrayList.get(position).getName());
                        selectedLocationFromID = filteredWareHouseModelArrayList.get(position).getDid();
                        break;
                    case R.id.tvLocationTo:
                        textView.setText(filteredWareHouseModelArrayList.get(position).getName());
                        selectedLocationToID = filteredWareHouseModelArrayList.get(position).getDid();
                        break;
                    case R.id.tvItems:
                        selectedItemModel = filteredItemModelArrayList.get(position);
                        textView.setText(selectedItemModel.getItemDes());
                        selectedItemID = selectedItemModel.getItemId();
                        break;

                }
            }
        });
        dialog.show();

    }

    /**
     * Seeds the picker with the stored day, month and year. The chosen date comes back through the
     * static updateDateView.
     */
    public void showDatePicker() {
        DialogFragment datePickerFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("day", dayCount);
        bundle.putInt("month", monthCount);
        bundle.putInt("year", yearCount);
        datePickerFragment.setArguments(bundle);
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePickerFragment");
    }

    /**
     * Reads year, month and day from its arguments and reports the chosen date to the static
     * updateDateView.
     */
    public static class DatePickerFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year, month, day;
            year = getArguments().getInt("year");
            // DatePickerDialog counts months from 0, so the stored one-based month is lowered here
            // and raised again in onDateSet.
            month = getArguments().getInt("month") - 1;
            day = getArguments().getInt("day");
            return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        }

        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                updateDateView(year, month + 1, day);
            }
        };
    }

    /**
     * Stores the parts, then shows the year, the separator, a two-digit month, the separator and a
     * two-digit day. Example: month 3 and day 7 appear as 03 and 07 after the year, joined by
     * MainActivity.dateSeparator.
     */
    public static void updateDateView(int year, int month, int day) {
        dayCount = day;
        monthCount = month;
        yearCount = year;

        tvDate.setText(yearCount + MainActivity.dateSeparator + numberFormat.format(Double.valueOf(monthCount)) + MainActivity.dateSeparator + numberFormat.format(Double.valueOf(dayCount)));
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Linear search that returns the name of the first case-insensitive id match, or an empty
     * string when none matches. did must not be null, since equalsIgnoreCase is called on it.
     */
    private String getWarehouseNameByID(String did) {
        String warehouseName = "";
        for (int i = 0; i < wareHouseModelArrayList.size(); i++) {
            WareHouseModel whModel = wareHouseModelArrayList.get(i);
            if (did.equalsIgnoreCase(whModel.getDid())) {
                warehouseName = whModel.getName();
                break;
            }
        }
        return warehouseName;
    }

    /**
     * Same search over the items list, returning an empty string when no id matches. itemID must
     * not be null.
     */
    private String getItemNameByID(String itemID) {
        String itemName = "";
        for (int i = 0; i < itemModelArrayList.size(); i++) {
            ItemModel itemModel = itemModelArrayList.get(i);
            if (itemID.equalsIgnoreCase(itemModel.getItemId())) {
                itemName = itemModel.getName();
                break;
            }
        }
        return itemName;
    }

    /**
     * Keeps the watched view so afterTextChanged can branch on its id. The etVRNOA branch takes no
     * action.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.etVRNOA:

                    break;

            }
        }
    }
}
