/*
 * Shows a form for creating or editing one supplier account and saves it to the server. When the
 * view is built it first fetches the app settings, keeping the `supplierslevel3` value that each
 * later save sends along. The fields `pid` and `spid` hold the edit state: the parent fills them
 * through `populateFieldsForEdit`, and when they are empty a save counts as a new record. A
 * successful save clears the form and asks the enclosing `SetupParentFragment` to reload its list,
 * so this fragment must be hosted as that pager's child.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import app.DataSaving;

import com.zenledor.apps.raotradersretail.MainActivity;
import com.zenledor.apps.raotradersretail.R;
import com.loopj.android.http.RequestParams;

import model.PartyModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefineSupplierFragment extends ParentFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ACTION_BAR_TITLE = "actionBarTitle";
    private static final String EXTRAS = "extras";

    ProgressDialog progressDialogForServerRequest;
    EditText etName, etAddress, etMobile, etWhatsApp;

    /**
     * Filled from the settings response (code 39). If a save runs before that response arrives, or
     * the response lacks the key, an empty string is sent as `level3`.
     */
    String supplierslevel3="";
    /**
     * Empty means create and non-empty means edit. These two ids are set by
     * `populateFieldsForEdit` and cleared by reset or by a successful save.
     */
    String pid = "";
    String spid = "";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public DefineSupplierFragment() {
        // Required empty public constructor
    }

    /**
     * The action bar title is stored in the arguments, but `onCreate` reads back only the two
     * params and the extras bundle.
     */
    public static DefineSupplierFragment newInstance(String param1, String param2, String actionBarTitle, Bundle extras) {
        DefineSupplierFragment fragment = new DefineSupplierFragment();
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
        // `context` is inherited and is needed before `init` runs, because `init` builds the
        // progress dialog and the preference reads from it.
        context = getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            extras = getArguments().getBundle(EXTRAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        returnView = inflater.inflate(R.layout.fragment_define_supplier, container, false);
        init();
        return returnView;
    }

    /**
     * Runs on every view creation, so each rebuild of the view gets new field references and
     * fetches the settings again. The dialog cannot be cancelled, so the user cannot dismiss it
     * while the fetch is pending.
     */
    private void init() {
        dataSaving = new DataSaving();
        progressDialogForServerRequest = new ProgressDialog(context);
        progressDialogForServerRequest.setCancelable(false);
        etName = (EditText)returnView.findViewById(R.id.etName);
        etAddress = (EditText)returnView.findViewById(R.id.etAddress);
        etMobile = (EditText)returnView.findViewById(R.id.etMobile);
        etWhatsApp = (EditText)returnView.findViewById(R.id.etWhatsApp);
        fetchAppSettings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items that the activity or other fragments have already added, so only save and
        // reset appear while this page is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_save_reset, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for any menu item, before the save or reset branch runs.
        MainActivity.hideKeyboard(getActivity(), false, null);
        int i = item.getItemId();
        if (i == R.id.actionSave) {
            // The permission check applies only to a new record. With preference "0" and both ids
            // empty the save is refused; after `populateFieldsForEdit` has set an id, the same
            // user can still save the edit.
            if(dataSaving.getPrefValue(context, "supplliersinsert").equalsIgnoreCase("0")
            && pid.isEmpty() && spid.isEmpty()) {
                showToast("Sorry! You don't have permission " +
                        "for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                return false;
            }
            else {
                // Only the name is required. It is checked and sent as typed, without trimming,
                // while the other three fields are trimmed and may be empty.
                String name = etName.getText().toString();
                if (name.isEmpty()) {
                    showToast("Plz enter name!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }
                // The save is asynchronous: the form keeps its contents until the code-36 response
                // clears it.
                defineSupplierServerRequest(name,
                        etAddress.getText().toString().trim(),
                        etMobile.getText().toString().trim(),
                        etWhatsApp.getText().toString().trim());
            }
        }
        else if(i == R.id.actionReset) {
            // Clearing the ids turns the next save back into a create, which is again subject to
            // the permission check.
            pid = "";
            spid = "";
            etName.setText("");
            etAddress.setText("");
            etMobile.setText("");
            etWhatsApp.setText("");
            etName.requestFocus();
        }
        // A successful save and a reset both fall through to the base handler; the refusal paths
        // return false early.
        return super.onOptionsItemSelected(item);
    }

    private void fetchAppSettings() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        // When the inherited in-process flag is set, the fetch is skipped silently with no toast,
        // which leaves `supplierslevel3` unchanged.
        if (!IS_REQUEST_IN_PROCESS) {
            // The request code 39 passed here is what `handleServerResponse` switches on. This
            // call also passes the progress dialog, unlike the save request.
            WebRequestHandlerInstance.post("setting_configuration/fetch", new RequestParams(),
                    new LoopJRequestHandler(context, 39, this, getString(R.string.fetching_required_information),
                            true, progressDialogForServerRequest));
        }
    }

    @Override
    public void populateFieldsForEdit(PartyModel model) {
        // Setting these ids makes the next save an edit: the payload carries them and
        // `voucher_type_hidden` becomes "edit".
        pid = model.getPid();
        spid = model.getSpid();
        etName.setText(model.getName());
        etAddress.setText(model.getAddress());
        etMobile.setText(model.getMobile());
        etWhatsApp.setText(model.getWhatsapp());
        etName.requestFocus();
    }

    private void defineSupplierServerRequest(String name, String address, String mobile, String whatsapp) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {
            RequestParams requestParams = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", name);
                jsonObject.put("address", address);
                jsonObject.put("mobile", mobile);
                jsonObject.put("whatsapp", whatsapp);
                // `etype`, `active`, `dcno` and `limit` are fixed for every supplier save. Only
                // the typed fields, the ids, `level3` and the stored uid and company id vary.
                jsonObject.put("etype", "suppliers");
                jsonObject.put("active", "1");
                jsonObject.put("dcno", "0");
                jsonObject.put("spid", spid);
                jsonObject.put("pid", pid);
                jsonObject.put("limit", "0");
                jsonObject.put("level3", supplierslevel3);
                jsonObject.put("uid", dataSaving.getPrefValue(context, "uid"));
                jsonObject.put("company_id", dataSaving.getPrefValue(context, "company_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole account is sent as one form field holding the serialized JSON text.
            requestParams.put("accountDetail", jsonObject.toString());
            // For example, `pid` "" sends "new", and `pid` "17" (set by an edit) sends "edit".
            if(pid.isEmpty())
                requestParams.put("voucher_type_hidden", "new");
            else requestParams.put("voucher_type_hidden", "edit");
            requestParams.put("ledgerDetail", "false");
            // Request code 36 ties this save to the second case in `handleServerResponse`.
            WebRequestHandlerInstance.post("webapi/saveaccount", requestParams,
                    new LoopJRequestHandler(context, 36, this, getString(R.string.defining_supplier)));
        }
    }

    @Override
    public void handleServerResponse(int requestCode, JSONArray responseArray) {
        switch (requestCode) {
            case 39:
                try {
                    // Only the first element of the array is read. If the key is missing, the
                    // exception is printed and the previous value, initially "", is kept.
                    supplierslevel3 = responseArray.getJSONObject(0).getString("supplierslevel3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 36:
                try {
                    JSONObject jsonResponse = (JSONObject) responseArray.get(0);
                    // `getString` throws `JSONException` when the key is absent, so this branch
                    // runs whenever the response's first object has an `spid` key.
                    if (jsonResponse.getString("spid")!=null) {
                        // `pid` is tested before it is cleared below, so the message matches the
                        // operation that was just saved.
                        if(pid.isEmpty())
                            showToast("Supplier created successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                        else
                            showToast("Supplier updated successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                        // Resetting the ids and fields returns the form to create mode. The parent
                        // then switches to the list page and reloads it, so the saved supplier
                        // appears there.
                        pid = "";
                        spid = "";
                        etName.setText("");
                        etAddress.setText("");
                        etMobile.setText("");
                        etWhatsApp.setText("");
                        etName.requestFocus();
                        ((SetupParentFragment)getParentFragment()).refreshAllRecords();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching this fragment throws a
        // `RuntimeException`.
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
        // Dropping the reference means `onButtonPressed` does nothing after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
