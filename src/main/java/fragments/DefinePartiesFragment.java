/*
 * Shows a form for creating or editing a party account and posts it to the server. When the view
 * is built, three requests run in a chain: level3 accounts, then salesmen, then app settings. Each
 * one is started from the response handler of the one before, and the settings response picks a
 * default level3 for the current eType. The level3 and salesman fields are filled from a
 * searchable dialog that keeps a filtered copy of the model list next to the adapter's name list.
 * The pid field switches between insert and edit for both the permission check and the save
 * request, and a successful save clears the form and asks the parent fragment to refresh.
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

import model.Level3Model;
import model.PartyModel;
import model.SalesManModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefinePartiesFragment extends ParentFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Argument key for a message that onCreate stores in createdAccountToastText; the success
     * toasts in handleServerResponse use fixed text instead.
     */
    private static final String ACCOUNT_CREATED_MESSAGE = "accountCreatedMessage";
    private static final String EXTRAS = "extras";
    /**
     * Form inputs; the name is required on save, while mobile and address are sent trimmed and may
     * be empty.
     */
    EditText etName, etMobile, etAddress;
    /**
     * Display-only fields opened by tap; their text is checked on save, but the IDs actually sent
     * are selectedLevel3ID and selectedSalesManID.
     */
    TextView tvLevel3, tvSalesMan;
    String createdAccountToastText, creatingAccountDialogText;
    ArrayList<Level3Model> level3ModelArrayList;
    /**
     * Built when a selection dialog opens and on every search keystroke; a list click position is
     * used as an index into it, so it must stay in the same order and length as the names the
     * dialog shows.
     */
    ArrayList<Level3Model> filteredLevel3ModelArrayList;
    /**
     * level3Model is reused as a scratch variable by the parsing and filtering loops;
     * defaultLevel3Model holds the level3 chosen from app settings.
     */
    Level3Model level3Model, defaultLevel3Model;
    ArrayList<SalesManModel> salesManModelArrayList;
    ArrayList<SalesManModel> filteredSalesManModelArrayList;
    SalesManModel salesManModel;
    /**
     * IDs sent as "level3" and "officer_id" in the save payload. They are set by dialog clicks, by
     * the app-settings default (level3 only), or by populateFieldsForEdit, and are emptied by
     * reset and after a successful save.
     */
    String selectedLevel3ID = "", selectedSalesManID = "";
    /**
     * An empty pid means insert mode and a non-empty one means edit mode; it decides the
     * permission check and the "new"/"edit" voucher type.
     */
    String pid = "";
    /**
     * Stay null until the matching fetch response arrives; the click listeners in init skip
     * opening the dialog while they are null or empty.
     */
    String[] level3Names, salesmanNames;
    ProgressDialog progressDialogForServerRequest;
    Gson gson;
    /**
     * Default used when the fragment is created without arguments; newInstance callers override it
     * through param1, and case 39 reads it to choose which settings key gives the default level3.
     */
    String eType = "generalaccounts";

    private OnFragmentInteractionListener mListener;

    public DefinePartiesFragment() {
    }

    /**
     * param1 becomes eType and param2 the creating-account dialog text, while extras is stored in
     * the inherited extras field when onCreate runs.
     */
    public static DefinePartiesFragment newInstance(String param1, String param2, String accountCreatedMessage, Bundle extras) {
        DefinePartiesFragment fragment = new DefinePartiesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ACCOUNT_CREATED_MESSAGE, accountCreatedMessage);
        args.putBundle(EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set here because init, which runs later in onCreateView, uses it to build the
        // ProgressDialog and the DataSaving lookups.
        context = getActivity();
        if (getArguments() != null) {
            eType = getArguments().getString(ARG_PARAM1);
            creatingAccountDialogText = getArguments().getString(ARG_PARAM2);
            createdAccountToastText = getArguments().getString(ACCOUNT_CREATED_MESSAGE);
            extras = getArguments().getBundle(EXTRAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        returnView = inflater.inflate(R.layout.fragment_define_parties, container, false);
        init();
        return returnView;
    }

    private void init() {
        dataSaving = new DataSaving();
        gson = new Gson();
        // One non-cancelable dialog is shared by the three fetch requests, so the user can't
        // dismiss it while the loading chain is running.
        progressDialogForServerRequest = new ProgressDialog(context);
        progressDialogForServerRequest.setCancelable(false);
        etName = (EditText) returnView.findViewById(R.id.etName);
        etMobile = (EditText) returnView.findViewById(R.id.etMobile);
        etAddress = (EditText) returnView.findViewById(R.id.etAddress);
        tvLevel3 = (TextView) returnView.findViewById(R.id.tvLevel3);
        tvSalesMan = (TextView) returnView.findViewById(R.id.tvSalesMan);
        level3ModelArrayList = new ArrayList<>();
        salesManModelArrayList = new ArrayList<>();

        // Salesmen are fetched once level3 has been loaded
        fetchLevel3();

        tvLevel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (level3Names != null && level3Names.length > 0) {
                    showSelectionDialog(tvLevel3, R.string.search_level_3, level3Names);
                }
            }
        });
        tvSalesMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (salesmanNames != null && salesmanNames.length > 0) {
                    showSelectionDialog(tvSalesMan, R.string.search_salesman, salesmanNames);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes any items other fragments or the activity added, so only save and
        // reset show for this form.
        menu.clear();
        inflater.inflate(R.menu.menu_save_reset, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity.hideKeyboard(getActivity(), false, null);
        switch (item.getItemId()) {
            case R.id.actionSave:
                // New parties are blocked when the "accountinsert" preference is "0", but edits
                // are not: with pid "17" the save still goes through, while with pid "" it returns
                // here.
                if (dataSaving.getPrefValue(context, "accountinsert").equalsIgnoreCase("0") && pid.isEmpty()) {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }
                String name = etName.getText().toString().trim();
                if (name.isEmpty()) {
                    showToast("Plz enter name!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }
                // The display text is checked rather than the ID, so after populateFieldsForEdit
                // the level3 text alone is enough to pass, whereas the salesman must be picked
                // again because that method blanks tvSalesMan.
                if (tvLevel3.getText().toString().isEmpty()) {
                    showToast("Plz choose level3!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }
                if (tvSalesMan.getText().toString().isEmpty()) {
                    showToast("Plz choose salesman!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }

                JSONObject accountDetail = new JSONObject();
                // If a put fails, the exception is only printed and the partly built object is
                // still sent below.
                try {
                    accountDetail.put("pid", pid);
                    accountDetail.put("active", "1");
                    accountDetail.put("name", name);
                    accountDetail.put("level3", selectedLevel3ID);
                    accountDetail.put("etype", eType);
                    accountDetail.put("address", etAddress.getText().toString().trim());
                    accountDetail.put("mobile", etMobile.getText().toString().trim());
                    accountDetail.put("officer_id", selectedSalesManID);
                    accountDetail.put("uid", dataSaving.getPrefValue(context, "uid"));
                    accountDetail.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                    accountDetail.put("dcno", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                defineAccount(accountDetail.toString());
                break;

            case R.id.actionReset:
                //Reset all fields and switch to insert mode
                pid = "";
                etName.setText("");
                etMobile.setText("");
                etAddress.setText("");
                tvSalesMan.setText("");
                tvLevel3.setText("");
                selectedLevel3ID = "";
                selectedSalesManID = "";
                etName.requestFocus();
                break;

        }
        // Validation failures return false early, but a started save or a reset falls through to
        // the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void defineAccount(String accountDetail) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);

        } else {
            if (!IS_REQUEST_IN_PROCESS) {
                RequestParams params = new RequestParams();
                params.put("accountDetail", accountDetail);
                // The server is told whether this is an insert or an update from pid alone; the
                // same pid also goes inside accountDetail.
                if (pid.isEmpty()) {
                    params.put("voucher_type_hidden", "new");
                } else {
                    params.put("voucher_type_hidden", "edit");
                }
                // 28: define account request
                WebRequestHandlerInstance.post("webapi/saveaccount", params, new LoopJRequestHandler(context, 28, this, getString(R.string.creating_party)));
            }
        }
    }

    /**
     * Second step of the loading chain, called from the level3 response (code 29); its reply (code
     * 48) starts fetchAppSettings.
     */
    public void fetchAllSalesMan() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);

        } else {
            if (!IS_REQUEST_IN_PROCESS) {
                RequestParams params = new RequestParams();
                // 48: fetch all salesmen request
                WebRequestHandlerInstance.post("webapi/fetchallsalesmen", params, new LoopJRequestHandler(context, 48, this, getString(R.string.fetching_required_information), true, progressDialogForServerRequest));
            }
        }
    }

    private void fetchLevel3() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);

        } else {
            if (!IS_REQUEST_IN_PROCESS) {
                RequestParams params = new RequestParams();
                // The level3 list is scoped by the company_id saved in preferences; the salesman
                // and settings requests send no parameters.
                params.put("company_id", dataSaving.getPrefValue(context, "company_id"));
                // 29: fetch all level3 request
                WebRequestHandlerInstance.post("webapi/fetchAllLevel3", params, new LoopJRequestHandler(context, 29, this, getString(R.string.fetching_required_information), false, progressDialogForServerRequest));
            }
        }
    }

    /**
     * Final step of the loading chain; its reply (code 39) needs both level3ModelArrayList and
     * eType to pick the default level3.
     */
    private void fetchAppSettings() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);

        } else {
            if (!IS_REQUEST_IN_PROCESS) {
                RequestParams params = new RequestParams();
                // 39: fetch app settings request
                WebRequestHandlerInstance.post("setting_configuration/fetch", params, new LoopJRequestHandler(context, 39, this, getString(R.string.fetching_required_information), false, progressDialogForServerRequest));
            }
        }
    }

    /**
     * textView's ID picks both which model list is filtered and which selected ID is written back;
     * any other view would open a dialog whose clicks change nothing.
     */
    private void showSelectionDialog(final TextView textView, int hintString, String[] valuesArray) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selection_dialog);
        final EditText etSearch = (EditText) dialog.findViewById(R.id.etSearch);
        ListView lvSearch = (ListView) dialog.findViewById(R.id.lvSearch);
        etSearch.setHint(hintString);
        final SelectionDialogListAdapter selectionDialogListAdapter = new SelectionDialogListAdapter(context, new ArrayList<String>(Arrays.asList(valuesArray)));
        lvSearch.setAdapter(selectionDialogListAdapter);
        // Filtering with an empty string sets the adapter's initial filter state before the user
        // types anything.
        selectionDialogListAdapter.getFilter().filter("");
        switch (textView.getId()) {
            case R.id.tvLevel3:
                // A Gson round trip makes a separate copy of the model list, so rebuilding the
                // filtered list while the user searches does not change the master list.
                String level3Json = gson.toJson(level3ModelArrayList);
                Type type = new TypeToken<ArrayList<Level3Model>>() {
                }.getType();
                filteredLevel3ModelArrayList = gson.fromJson(level3Json, type);
                break;
            case R.id.tvSalesMan:
                String salesManJson = gson.toJson(salesManModelArrayList);
                type = new TypeToken<ArrayList<SalesManModel>>() {
                }.getType();
                filteredSalesManModelArrayList = gson.fromJson(salesManJson, type);
                break;
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (textView.getId()) {
                    case R.id.tvLevel3:
                        filteredLevel3ModelArrayList = new ArrayList<>();
                        for (int i = 0; i < level3ModelArrayList.size(); i++) {
                            level3Model = level3ModelArrayList.get(i);
                            // The match is a case-insensitive substring test: typing "ka" keeps
                            // "Karachi Sales" and "Okara"; an empty query keeps every entry.
                            if (level3Model.getLevel3_name().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredLevel3ModelArrayList.add(level3Model);
                            }
                        }
                        break;
                    case R.id.tvSalesMan:
                        filteredSalesManModelArrayList = new ArrayList<>();
                        for (int i = 0; i < salesManModelArrayList.size(); i++) {
                            salesManModel = salesManModelArrayList.get(i);
                            if (salesManModel.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredSalesManModelArrayList.add(salesManModel);
                            }
                        }

                        break;

                }
                // The adapter filters its own copy of the names with the same text, and its rows
                // have to line up with filteredLevel3ModelArrayList or
                // filteredSalesManModelArrayList for the click handler to pick the right model.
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
                switch (textView.getId()) {
                    case R.id.tvLevel3:
                        // position refers to the visible filtered row, so it indexes the filtered
                        // model list and not level3ModelArrayList.
                        selectedLevel3ID = filteredLevel3ModelArrayList.get(position).getL3();
                        textView.setText(filteredLevel3ModelArrayList.get(position).getLevel3_name());
                        break;

                    case R.id.tvSalesMan:
                        selectedSalesManID = filteredSalesManModelArrayList.get(position).getOfficerId();
                        textView.setText(filteredSalesManModelArrayList.get(position).getName());
                        break;
                }
            }
        });
        dialog.show();

    }


    @Override
    public void handleServerResponse(int requestCode, JSONObject result) {
        try {
        switch (requestCode) {
            case 28:
                // A missing "result" array or "pid" key throws JSONException, which the catch
                // below only prints, so the form is left as it was.
                String newPID = result.getJSONArray("result").getJSONObject(0).getString("pid");
                if(newPID!=null) {
                    // pid still holds its pre-save value here, so it tells a create from an update
                    // before it is cleared below.
                    if (pid.isEmpty()) {
                        showToast("Party created successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        showToast("Party updated successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                    pid = "";
                    etName.setText("");
                    etMobile.setText("");
                    etAddress.setText("");
                    tvSalesMan.setText("");
                    tvLevel3.setText("");
                    selectedLevel3ID = "";
                    selectedSalesManID = "";
                    etName.requestFocus();

                    // The parent must be a SetupParentFragment, or this cast fails.
                    ((SetupParentFragment) getParentFragment()).refreshAllRecords();
                }
                break;
        }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void handleServerResponse(int requestCode, JSONArray result) {
        switch (requestCode) {
            case 29:
                // The names array is sized to the response, while level3ModelArrayList is appended
                // to rather than replaced; the dialog's names and models only match while the list
                // starts out empty.
                level3Names = new String[result.length()];
                try {
                    for (int i = 0; i < result.length(); i++) {
                        level3Model = new Level3Model();
                        JSONObject singleLevel3 = result.getJSONObject(i);
                        level3Model.setLevel3_name(singleLevel3.getString("level3_name"));
                        level3Model.setL3(singleLevel3.getString("l3"));
                        level3ModelArrayList.add(level3Model);
                        level3Names[i] = level3Model.getLevel3_name();
                    }
                    // The salesman fetch starts only after every level3 row has parsed; one bad
                    // row skips it, and the rest of the chain never runs.
                    fetchAllSalesMan();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 48:
                try {
                    // The model list is cleared before filling, so a repeated response replaces
                    // the salesmen instead of adding to them.
                    salesManModelArrayList.clear();
                    salesmanNames = new String[result.length()];
                    for (int i = 0; i < result.length(); i++) {
                        salesManModel = new SalesManModel();
                        JSONObject singleOfficer = result.getJSONObject(i);
                        salesManModel.setOfficerId(singleOfficer.getString("officer_id"));
                        salesManModel.setName(singleOfficer.getString("name"));
                        salesManModelArrayList.add(salesManModel);
                        salesmanNames[i] = salesManModel.getName();
                    }
                    fetchAppSettings();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 39:
                try {
                    // Only the first settings row is read; each eType maps to its own key, for
                    // example "incomes" reads "incomelevel3".
                    JSONObject app_settings = result.getJSONObject(0);
                    String level3ID = "";
                    switch (eType) {
                        case "generalaccounts":
                            level3ID = app_settings.getString("generalaccountslevel3");
                            break;
                        case "incomes":
                            level3ID = app_settings.getString("incomelevel3");
                            break;
                        case "expenses":
                            level3ID = app_settings.getString("expenseslevel3");
                            break;
                    }
                    // The resolved model's name and ID become the preselected level3, which
                    // overwrites anything already in tvLevel3 when this response arrives.
                    defaultLevel3Model = getLevel3ModelByID(level3ID);
                    tvLevel3.setText(defaultLevel3Model.getLevel3_name());
                    selectedLevel3ID = defaultLevel3Model.getL3();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * Linear search by l3, case-insensitive. If nothing matches, the last element scanned is
     * returned (with list [A, B] and no match, B), and a blank new model only when the list is
     * empty.
     */
    private Level3Model getLevel3ModelByID(String l3ID) {
        Level3Model level3Model = new Level3Model();
        for (int i = 0; i < level3ModelArrayList.size(); i++) {
            level3Model = level3ModelArrayList.get(i);
            if (l3ID.equalsIgnoreCase(level3Model.getL3())) {
                return level3Model;
            }
        }
        return level3Model;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void populateFieldsForEdit(PartyModel party) {
        // A non-empty pid switches the form into edit mode, so saving sends "edit" and skips the
        // insert-permission block.
        pid = party.getPid();
        etName.setText(party.getName());
        etMobile.setText(party.getMobile());
        etAddress.setText(party.getAddress());
        tvLevel3.setText(party.getLevel3Name());
        selectedLevel3ID = party.getLevel3();
        // The salesman is not restored from the party, so the user must choose one again before
        // saving passes validation.
        tvSalesMan.setText("");
        selectedSalesManID = "";

        etName.requestFocus();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
