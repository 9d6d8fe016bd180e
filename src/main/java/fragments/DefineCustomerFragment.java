/*
 * Runs a form for creating or editing a customer account with a name, an address, a mobile number
 * and a customer type picked from a searchable dialog. Building the view posts a settings request
 * (code 39). Its response stores customerlevel3 and then requests the customer types (code 40),
 * which fill customerModelArrayList, customerNames and the dialog adapter. Save checks the input
 * and posts the account as JSON (code 35), as a new record when pid is empty and as an edit
 * otherwise. populateFieldsForEdit loads pid, spid and the form from a PartyModel, and both reset
 * and a successful save clear them.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import model.CustomerModel;
import model.PartyModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by the view setup, the selection dialog, the menu handler and the
 * server response callbacks, so each one is written in one place and read in another.
 */
public class DefineCustomerFragment extends ParentFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ACTION_BAR_TITLE = "actionBarTitle";
    private static final String EXTRAS = "extras";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    ProgressDialog progressDialogForServerRequest;
    Gson gson;
    EditText etName, etAddress, etMobile;
    /**
     * Id of the chosen customer type; an empty string means nothing has been chosen, and save
     * refuses to send in that case.
     */
    String selectedVendorTypeID = "";
    TextView tvVendorType;
    SelectionDialogListAdapter customerAdapter;
    /**
     * Customer types in the order the server returned them; customerNames[i] always holds the name
     * of element i.
     */
    ArrayList<CustomerModel> customerModelArrayList;
    CustomerModel customerModel;
    String[] customerNames;
    /**
     * Types matching the current search text; a clicked row position is looked up in this list,
     * not in the full list.
     */
    ArrayList<CustomerModel> filteredCustomerModelArrayList;
    /**
     * Read from the first settings object and sent as level3 with every save.
     */
    String customerlevel3 = "";
    /**
     * pid and spid stay empty while a new customer is being entered; populateFieldsForEdit sets
     * them, and then save sends an edit.
     */
    String pid = "";
    String spid = "";

    public DefineCustomerFragment() {
    }

    /**
     * Stores the arguments in a Bundle so that onCreate can read them back, including when the
     * system recreates the fragment.
     */
    public static DefineCustomerFragment newInstance(String param1, String param2, String actionBarTitle, Bundle extras) {
        DefineCustomerFragment fragment = new DefineCustomerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ACTION_BAR_TITLE, actionBarTitle);
        args.putBundle(EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            extras = getArguments().getBundle(EXTRAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked and the save and reset items never
        // appear.
        setHasOptionsMenu(true);
        returnView = inflater.inflate(R.layout.fragment_define_customer, container, false);
        init();
        return returnView;
    }

    private void init() {
        dataSaving = new DataSaving();
        gson = new Gson();
        etName = (EditText) returnView.findViewById(R.id.etName);
        etAddress = (EditText) returnView.findViewById(R.id.etAddress);
        etMobile = (EditText) returnView.findViewById(R.id.etMobile);
        tvVendorType = (TextView) returnView.findViewById(R.id.tvVendorType);
        customerModelArrayList = new ArrayList<>();
        // Customer types are loaded only after the settings response arrives, because case 39
        // starts fetchCustomers.
        fetchAppSettings();

        tvVendorType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the type response has built the adapter and names, a tap on the field does
                // nothing.
                if (customerAdapter != null && customerNames != null) {
                    showSelectionDialog(customerAdapter, tvVendorType, R.string.search_customers, customerNames);
                }
            }
        });

    }

    private void showSelectionDialog(final SelectionDialogListAdapter adapter, final TextView textView, int searchTextHint, String[] objects) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selection_dialog);

        final EditText etSearch = (EditText) dialog.findViewById(R.id.etSearch);
        ListView lvSearch = (ListView) dialog.findViewById(R.id.lvSearch);
        etSearch.setHint(searchTextHint);
        lvSearch.setAdapter(adapter);
        // The adapter is reused each time the dialog opens, so the filter is cleared and all types
        // show again.
        adapter.getFilter().filter("");

        if (textView.getId() == R.id.tvVendorType) {
            // Deep copy so the filtered list starts out matching the full list
            String customerModelArrayListString = gson.toJson(customerModelArrayList);
            // A TypeToken is needed because Gson cannot recover the element type of a generic
            // ArrayList at runtime.
            Type customerModelListType = new TypeToken<ArrayList<CustomerModel>>() {}.getType();
            filteredCustomerModelArrayList = gson.fromJson(customerModelArrayListString, customerModelListType);
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textView.getId() == R.id.tvVendorType) {
                    // Rebuilt on every keystroke with a case-insensitive substring match; for
                    // example, with types "Retail" and "Wholesale", typing "RET" keeps only
                    // "Retail", and an empty query keeps both.
                    filteredCustomerModelArrayList = new ArrayList<>();
                    for (int i = 0; i < customerModelArrayList.size(); i++) {
                        customerModel = customerModelArrayList.get(i);
                        if (customerModel.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                            filteredCustomerModelArrayList.add(customerModel);
                        }
                    }
                }
                // The adapter filters its own copy of the names with the same text, and row
                // positions it shows are used as indexes into filteredCustomerModelArrayList.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the selection is applied, so the chosen name and id are
                // set after it is gone.
                dialog.dismiss();
                if (textView.getId() == R.id.tvVendorType) {
                    textView.setText(filteredCustomerModelArrayList.get(position).getName());
                    selectedVendorTypeID = filteredCustomerModelArrayList.get(position).getId();
                }
            }
        });

        dialog.show();
    }

    /**
     * Linear scan with a case-insensitive id match; it returns an empty string when no type
     * matches, including when the types have not loaded yet.
     */
    private String getVendorNameByID(String vendorTypeId) {
        for (int i = 0; i < customerModelArrayList.size(); i++) {
            CustomerModel model = customerModelArrayList.get(i);
            if (vendorTypeId.equalsIgnoreCase(model.getId())) {
                return model.getName();
            }
        }
        return "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the host or other fragments so that only the save and reset
        // actions show.
        menu.clear();
        inflater.inflate(R.menu.menu_save_reset, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the soft keyboard before any action runs, so validation toasts are not covered.
        MainActivity.hideKeyboard(getActivity(), false, null);
        int i = item.getItemId();
        if (i == R.id.actionSave) {
            // Saving is allowed when the customersinsert preference is anything but "0", or when
            // an existing record is being edited (pid or spid set), so an edit can go through
            // without insert permission.
            if (!dataSaving.getPrefValue(context, "customersinsert").equalsIgnoreCase("0") || !pid.isEmpty() || !spid.isEmpty()) {
                String name = etName.getText().toString().trim();
                // Name is required; returning false here skips both the request and the call to
                // super.
                if (name.isEmpty()) {
                    showToast("Plz enter name!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }
                if (selectedVendorTypeID.isEmpty()) {
                    showToast("Plz select vendor type!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }
                // Address and mobile are optional and are sent even when empty.
                String address = etAddress.getText().toString().trim();
                String mobile = etMobile.getText().toString().trim();
                defineCustomerServerRequest(name, address, mobile, selectedVendorTypeID);
            } else {
                showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                return false;
            }
        } else if (i == R.id.actionReset) {
            // Clearing pid and spid makes the next save create a new customer instead of editing
            // the loaded one.
            pid = "";
            spid = "";
            etName.setText("");
            etAddress.setText("");
            etMobile.setText("");
            tvVendorType.setText("");
            selectedVendorTypeID = "";
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchCustomers() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        // A request already in flight makes this call a no-op, with no toast shown to the user.
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            // Code 40 is the case in handleServerResponse that parses the customer types.
            WebRequestHandlerInstance.post("webapi/fetchcustomertypes", params, new LoopJRequestHandler(context, 40, this, getString(R.string.fetching_required_information), true, progressDialogForServerRequest));
        }
    }

    private void defineCustomerServerRequest(String name, String address, String mobile, String customerType) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams rp = new RequestParams();
            JSONObject accountDetailJSONObject = new JSONObject();
            try {
                accountDetailJSONObject.put("name", name);
                accountDetailJSONObject.put("address", address);
                accountDetailJSONObject.put("mobile", mobile);
                // custom_type carries the selected type's id, not its display name.
                accountDetailJSONObject.put("custom_type", customerType);

                // These keys are sent with fixed values for every customer save.
                accountDetailJSONObject.put("etype", "customers");
                accountDetailJSONObject.put("active", "1");
                accountDetailJSONObject.put("dcno", "0");
                accountDetailJSONObject.put("spid", spid);
                accountDetailJSONObject.put("pid", pid);
                accountDetailJSONObject.put("limit", "0");
                accountDetailJSONObject.put("level3", customerlevel3);
                // uid and company_id come from saved preferences, so they must have been stored
                // before a save is attempted.
                accountDetailJSONObject.put("uid", dataSaving.getPrefValue(context, "uid"));
                accountDetailJSONObject.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            rp.put("accountDetail", accountDetailJSONObject.toString());
            rp.put("ledgerDetail", "false");
            // pid alone chooses between new and edit; the endpoint is the same, and only
            // voucher_type_hidden and the progress text change.
            if (pid.isEmpty()) {
                rp.put("voucher_type_hidden", "new");
                WebRequestHandlerInstance.post("webapi/saveaccount", rp, new LoopJRequestHandler(context, 35, this, getString(R.string.creating_customer)));
            } else {
                rp.put("voucher_type_hidden", "edit");
                WebRequestHandlerInstance.post("webapi/saveaccount", rp, new LoopJRequestHandler(context, 35, this, getString(R.string.updating_customer)));
            }
        }
    }

    @Override
    public void populateFieldsForEdit(PartyModel partyModel) {
        pid = partyModel.getPid();
        spid = partyModel.getSpid();
        etName.setText(partyModel.getName());
        etAddress.setText(partyModel.getAddress());
        etMobile.setText(partyModel.getMobile());
        selectedVendorTypeID = partyModel.getCustom_type();
        // The type label comes from the loaded list; if the types have not arrived, the label
        // stays blank while the id is kept, so save still passes its check.
        tvVendorType.setText(getVendorNameByID(selectedVendorTypeID));
        etName.requestFocus();
    }

    private void fetchAppSettings() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams params = new RequestParams();
            // Code 39 routes the reply to the settings case, which then chains the customer type
            // fetch.
            WebRequestHandlerInstance.post("setting_configuration/fetch", params, new LoopJRequestHandler(context, 39, this, getString(R.string.fetching_required_information), false, progressDialogForServerRequest));
        }
    }

    @Override
    public void handleServerResponse(int requestCode, JSONArray response) {
        switch (requestCode) {
            // app settings fetched
            case 39:
                try {
                    // Only the first object of the settings array is read, and a missing key
                    // throws, which skips the type fetch.
                    customerlevel3 = response.getJSONObject(0).getString("customerlevel3");
                    fetchCustomers();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // customer types fetched
            case 40:
                // The names array is sized to the response, and the list is cleared first so
                // repeated responses do not add duplicates.
                customerNames = new String[response.length()];
                customerModelArrayList.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        customerModel = new CustomerModel();
                        JSONObject responseJsonObject = response.getJSONObject(i);
                        customerModel.setId(responseJsonObject.getString("id"));
                        customerModel.setName(responseJsonObject.getString("name"));
                        customerModelArrayList.add(customerModel);
                        customerNames[i] = customerModel.getName();
                    }
                    // The adapter gets its own list built from the names array, so later edits to
                    // customerNames do not reach it.
                    customerAdapter = new SelectionDialogListAdapter(getActivity(), new ArrayList<>(Arrays.asList(customerNames)));
                } catch (Exception e) {
                    // A parse error part way leaves the list partly filled and keeps the previous
                    // adapter, or none.
                    e.printStackTrace();
                }
                break;
            // customer saved
            case 35:
                try {
                    // This local spid hides the field, which is why the field is cleared through
                    // this.spid below.
                    String spid = ((JSONObject) response.get(0)).getString("spid");
                    if (spid != null) {
                        // pid is checked before it is cleared, so the toast shows whether this
                        // save was a create or an update.
                        if (pid.isEmpty()) {
                            showToast("Customer created successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                        } else {
                            showToast("Customer updated successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                        // After success the form and ids are cleared, so the next save starts a
                        // new customer.
                        pid = "";
                        this.spid = "";
                        etName.setText("");
                        etAddress.setText("");
                        etMobile.setText("");
                        tvVendorType.setText("");
                        etName.requestFocus();
                        selectedVendorTypeID = "";
                        ((SetupParentFragment) getParentFragment()).refreshAllRecords();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Forwards the uri to the host only while it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops onButtonPressed from calling a host the fragment has
        // already left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
