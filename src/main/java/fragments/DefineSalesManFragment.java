/*
 * Shows a form for creating or editing a sales officer record and posts it to the server. The
 * designation is picked from a fixed two-entry list through a dialog instead of being typed.
 * officer_id is the state that decides the mode. It is blank for a new record and set by
 * populateFieldsForEdit for an edit. It is sent in the payload only when set, and it is cleared
 * again by Reset or after a successful save. The Save menu item validates and posts the form, and
 * handleServerResponse clears the form and asks the parent fragment to refresh its records once
 * the server reports success.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.DataSaving;

import com.zenledor.apps.raotradersretail.MainActivity;
import com.zenledor.apps.raotradersretail.R;
import com.loopj.android.http.RequestParams;

import model.SalesManModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DefineSalesManFragment extends ParentFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ACTION_BAR_TITLE = "actionBarTitle";
    private static final String EXTRAS = "extras";

    private String mParam1, mParam2;



    ArrayAdapter<String> designationAdapter;
    TextView tvDesignation;
    EditText etName, etAddress, etMobile, etPhoneResidence;
    /**
     * Blank means the form holds a new record. A non-blank id makes Save send an update and skip
     * the insert-permission check. populateFieldsForEdit sets it, and Reset and a successful save
     * clear it.
     */
    String officer_id = "";
    
    /**
     * Fixed choices for the designation dialog; the chosen entry's text is sent unchanged as the
     * designation value.
     */
    String designationNames[]={"Purchase Officer","Sales Officer"};
    private OnFragmentInteractionListener mListener;

    public DefineSalesManFragment() {
        // Required empty public constructor
    }


    /**
     * Packs the arguments into a Bundle so they survive fragment re-creation; onCreate reads
     * param1, param2 and extras back from it.
     */
    public static DefineSalesManFragment newInstance(String param1, String param2, String actionBarTitle, Bundle extras) {
        DefineSalesManFragment fragment = new DefineSalesManFragment();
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
        // The activity is cached because the dialog, the preference lookup and the request handler
        // all need a context later.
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
        // Without this, onCreateOptionsMenu is not called and the Save and Reset items never
        // appear.
        setHasOptionsMenu(true);
        returnView = inflater.inflate(R.layout.fragment_define_sales_man, container, false);
        // init must run after inflation because it looks up the form's views inside returnView.
        init();
        return returnView;
    }

    private void init() {
        dataSaving = new DataSaving();

        etName = (EditText) returnView.findViewById(R.id.etName);

        etAddress = (EditText) returnView.findViewById(R.id.etAddress);
        etMobile = (EditText) returnView.findViewById(R.id.etMobile);

        etPhoneResidence= (EditText) returnView.findViewById(R.id.etPhoneResidence);
        tvDesignation= (TextView) returnView.findViewById(R.id.tvDesignation);

        // Built once and reused by every opening of the designation dialog.
        designationAdapter = new ArrayAdapter<String>(getActivity(), R.layout.lv_spinner_item_selection_dialog, designationNames);

        tvDesignation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (designationAdapter != null && designationNames != null) {
                    // -1 is passed as the hint, which this dialog never reads because its search
                    // box is hidden.
                    showSelectionDialog(designationAdapter, tvDesignation, -1, designationNames);
                }
            }
        });
    }


    /**
     * Opens a titleless list dialog over adapter and writes the tapped entry into textView.
     * Because the search box is hidden and the list is reset to an empty filter, the rows stay in
     * names order, so position i matches names[i]. For example, tapping the second row sets "Sales
     * Officer".
     */
    private void showSelectionDialog(final ArrayAdapter<String> adapter, final TextView textView, int hint, final String[] names) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        /** Hide dialog title */
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selection_dialog);
        EditText editText = (EditText) dialog.findViewById(R.id.etSearch);
        ListView listView = (ListView) dialog.findViewById(R.id.lvSearch);
        listView.setAdapter(adapter);
        // An empty filter text makes the shared adapter show every entry again.
        adapter.getFilter().filter("");
        editText.setVisibility(View.GONE);


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                adapter.getFilter().filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                textView.setText(names[i]);
            }
        });
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu so it holds only the Save and Reset items from
        // menu_save_reset.
        menu.clear();
        inflater.inflate(R.menu.menu_save_reset, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for every menu action before the switch runs.
        MainActivity.hideKeyboard(getActivity(), false, null);
        String name;
        switch (item.getItemId()) {
            case R.id.actionSave:
                // A stored "0" for salesmaninsert blocks only new records. With officer_id set, an
                // edit goes ahead regardless. Returning false here skips the request entirely.
                if (dataSaving.getPrefValue(context, "salesmaninsert").equalsIgnoreCase("0") && officer_id.isEmpty()) {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }
                // The name is checked only for being empty and is sent untrimmed, while the other
                // fields are trimmed below.
                name = etName.getText().toString();
                if (name.isEmpty()) {
                    showToast("Plz enter name!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }

                defineSalesManServerRequest(name,
                        tvDesignation.getText().toString().trim(),
                        etAddress.getText().toString().trim(),
                        etPhoneResidence.getText().toString().trim(),
                        etMobile.getText().toString().trim());
                break;
            case R.id.actionReset:
                etName.setText("");
                etAddress.setText("");
                etMobile.setText("");
                etPhoneResidence.setText("");
                tvDesignation.setText("");
                officer_id = ""; //Explicitly reset officer_id field to blank
                break;
        }
        // Both handled cases still pass the item on to the superclass, as do items not matched by
        // the switch.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads an existing record into the views created by init, which must already have run.
     * Setting officer_id turns the next Save into an update.
     */
    @Override
    public void populateFieldsForEdit(SalesManModel salesManModel) {
        etName.setText(salesManModel.getName());
        etAddress.setText(salesManModel.getAddress());
        etMobile.setText(salesManModel.getMobile());
        etPhoneResidence.setText(salesManModel.getPhoneRes());
        tvDesignation.setText(salesManModel.getDesignation());
        officer_id = salesManModel.getOfficerId();
    }

    /**
     * Create and update both post to salesman/saveApi with request type 37, the code
     * handleServerResponse checks. They differ only in whether officer_id is in the JSON and in
     * the progress message.
     */
    private void defineSalesManServerRequest(String salesmanName, String designation, String address, String phoneRes, String mobile) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        // While another request is in progress, the save is dropped without any message.
        if (!IS_REQUEST_IN_PROCESS) {

            RequestParams requestParams = new RequestParams();
            JSONObject salesman = new JSONObject();
            try {
                if (!officer_id.isEmpty()) {
                    salesman.put("officer_id", officer_id);
                }
                salesman.put("name", salesmanName);
                salesman.put("address", address);
                salesman.put("designation", designation);
                // Fields the form does not collect are sent blank, and sales and recovery are
                // always sent as "0".
                salesman.put("covering_area1", "");
                salesman.put("covering_area2", "");
                salesman.put("phone_off", "");
                salesman.put("phone_res", phoneRes);
                salesman.put("mobile", mobile);
                salesman.put("sales", "0");
                salesman.put("recovery", "0");

            } catch (JSONException e) {
                // A JSONException is only logged, and the partly filled object is still sent.
                e.printStackTrace();
            }
            requestParams.put("salesman",salesman);

            if (officer_id.isEmpty()) {
                WebRequestHandlerInstance.post("salesman/saveApi",requestParams, new LoopJRequestHandler(context, 37, this, getString(R.string.defining_sales_man)));
            } else {
                WebRequestHandlerInstance.post("salesman/saveApi",requestParams, new LoopJRequestHandler(context, 37, this, getString(R.string.updating_sales_man)));
            }
        }
    }

    /**
     * Success means the error field reads "Successful", ignoring case. Any other value leaves the
     * form untouched, and a missing field throws JSONException, which is only logged. On success
     * the form is cleared and the fragment assumes its parent is a SetupParentFragment to refresh
     * the records.
     */
    @Override
    public void handleServerResponse(int requestType, JSONObject jsonObject) {
        try {
            if (requestType == 37) {
                if (jsonObject.getString("error").equalsIgnoreCase("Successful")) {
                    // The message is chosen before officer_id is cleared below; clearing it first
                    // would always report a creation.
                    if (officer_id.isEmpty()) {
                        showToast("Sales Man created successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        showToast("Sales Man updated successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                    etName.setText("");
                    etAddress.setText("");
                    etMobile.setText("");
                    etPhoneResidence.setText("");
                    tvDesignation.setText("");
                    officer_id = "";//Explicitly reset officer_id field to blank
                    ((SetupParentFragment) getParentFragment()).refreshAllRecords();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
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
        // The host activity must implement OnFragmentInteractionListener, or attaching fails with
        // a RuntimeException.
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
        // Dropping the reference makes onButtonPressed a no-op after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
