/*
 * Shows a form for creating or editing a sub category under a category chosen from a list supplied
 * by the server. When the view is built, it fetches all categories as request type 19. The JSON
 * array reply fills categoryModelArrayList, categoriesNames and the dialog adapter, and until it
 * arrives, tapping the category field does nothing. The selection dialog maps a tapped row back to
 * a category through filteredCategoryModelArrayList and stores its id in selectedCatID. Save posts
 * the form as request type 18, as new or edit depending on subcatid, and a reply carrying subcatid
 * clears the form and refreshes the parent's records.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import adapters.SelectionDialogListAdapter;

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

import java.util.ArrayList;
import java.util.Arrays;

import model.CategoryModel;
import model.SubCategoryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefineSubCategoryFragment extends ParentFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ACTION_BAR_TITLE = "actionBarTitle";
    private static final String EXTRAS = "extras";

    private String mParam1, mParam2;

    EditText etName, etDescription;

    SelectionDialogListAdapter categoriesAdapter;
    TextView tvCategory;
    /**
     * Category names in server order, indexed like categoryModelArrayList; null until the category
     * list arrives.
     */
    String[] categoriesNames;
    /**
     * categoryModelArrayList holds every fetched category. filteredCategoryModelArrayList holds
     * the ones matching the open dialog's search, in the same order, so a row position indexes it
     * directly.
     */
    ArrayList<CategoryModel> categoryModelArrayList,
            filteredCategoryModelArrayList;
    /**
     * Scratch reference reused by the response loop and by the search filter.
     */
    CategoryModel categoryModel;
    /**
     * selectedCatID is the id sent with Save, set by the dialog or by populateFieldsForEdit.
     * subcatid blank means a new sub category; once set, it makes Save an edit and bypasses the
     * insert-permission check.
     */
    String selectedCatID = "", subcatid = "";

    /**
     * Used only to deep-copy the category list each time the category dialog opens.
     */
    Gson gson;
    private OnFragmentInteractionListener mListener;

    public DefineSubCategoryFragment() {
        // Required empty public constructor
    }


    /**
     * Packs the arguments into a Bundle so they survive fragment re-creation; onCreate reads
     * param1, param2 and extras back from it.
     */
    public static DefineSubCategoryFragment newInstance(String param1, String param2, String actionBarTitle, Bundle extras) {
        DefineSubCategoryFragment fragment = new DefineSubCategoryFragment();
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
        // The activity is cached because dialogs, preference lookups and request handlers all need
        // a context later.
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
        returnView = inflater.inflate(R.layout.fragment_define_sub_category, container, false);
        init();
        return returnView;
    }

    private void init() {
        dataSaving = new DataSaving();
        gson = new Gson();
        etName = (EditText) returnView.findViewById(R.id.etName);
        tvCategory = (TextView) returnView.findViewById(R.id.tvCategory);
        etDescription = (EditText) returnView.findViewById(R.id.etDescription);
        categoryModelArrayList = new ArrayList<>();
        // The fetch starts as soon as the view is built. If the network is down, it only shows a
        // toast and is not repeated here, so the category dialog stays unavailable.
        fetchCategories();

        tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both stay null until the type 19 reply is processed, so earlier taps are
                // ignored.
                if (categoriesAdapter != null && categoriesNames != null) {
                    showSelectionDialog(categoriesAdapter, tvCategory, R.string.search_category, categoriesNames);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_save_reset, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity.hideKeyboard(getActivity(), false, null);
        String name, description, category;
        switch (item.getItemId()) {
            case R.id.actionSave:

                // A stored "0" for subcatagoryinsert blocks only new sub categories; an edit with
                // subcatid set proceeds. Returning false skips the request.
                if (dataSaving.getPrefValue(context, "subcatagoryinsert").equalsIgnoreCase("0") && subcatid.isEmpty()) {
                    showToast("Sorry! You don't have permission for this feature.", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }


                name = etName.getText().toString();
                if (name.isEmpty()) {
                    showToast("Plz enter name!", Toast.LENGTH_LONG, Gravity.CENTER);
                    return false;
                }
                category = tvCategory.getText().toString();
                description = etDescription.getText().toString();
                // The request carries the category id from selectedCatID, sent as an empty string
                // when no category was picked.
                defineSubCategory(name, selectedCatID, description);
                break;
            case R.id.actionReset:
                etName.setText("");
                etDescription.setText("");
                selectedCatID = "";
                tvCategory.setText("");
                subcatid = ""; //Explicitly reset subcatid field to blank
                // Focus returns to the name field so the next entry can be typed at once.
                etName.requestFocus();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts to item/saveSubCategoryAPI as request type 18. The sub category goes as a JSON string
     * in the category parameter, and vouchertype tells the server "edit" (with subcatid inside the
     * JSON) or "new".
     */
    private void defineSubCategory(String name, String catid, String description) {

        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        // While another request is in progress, the save is dropped without any message.
        if (!IS_REQUEST_IN_PROCESS) {

            RequestParams requestParams = new RequestParams();

            JSONObject subCategoryObject = new JSONObject();
            try {
                if (!subcatid.isEmpty()) {
                    subCategoryObject.put("subcatid", subcatid);
                    requestParams.put("vouchertype", "edit");

                } else {
                    requestParams.put("vouchertype", "new");
                }
                subCategoryObject.put("name", name);
                subCategoryObject.put("catid", catid);
                subCategoryObject.put("description", description);
            } catch (JSONException e) {
                // A JSONException is only logged, and whatever was put into the object is still
                // sent.
                e.printStackTrace();
            }
            requestParams.put("category",subCategoryObject.toString());

            if (subcatid.isEmpty()) {
                WebRequestHandlerInstance.post("item/saveSubCategoryAPI",requestParams, new LoopJRequestHandler(context, 18, this, getString(R.string.creating_sub_category)));
            } else {
                WebRequestHandlerInstance.post("item/saveSubCategoryAPI",requestParams, new LoopJRequestHandler(context, 18, this, getString(R.string.updating_sub_cat)));
            }
        }
    }

    /**
     * Requests every category with an empty parameter set; the reply is handled as a JSON array
     * tagged 19.
     */
    private void fetchCategories() {

        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        if (!IS_REQUEST_IN_PROCESS) {

            RequestParams requestParams = new RequestParams();
            WebRequestHandlerInstance.post("webapi/fetchAllCategories",requestParams, new LoopJRequestHandler(context, 19, this, getString(R.string.fetching_required_information)));

        }
    }

    /**
     * Opens a titleless, searchable list dialog over adapter, with hint as the string resource
     * shown in the search box. For the category field, tapped rows are resolved through
     * filteredCategoryModelArrayList, which must keep the same entries and order as the rows the
     * adapter shows.
     */
    private void showSelectionDialog(final SelectionDialogListAdapter adapter, final TextView textView, int hint, final String[] names) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        /** Hide dialog title */
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selection_dialog);
        EditText editText = (EditText) dialog.findViewById(R.id.etSearch);
        ListView listView = (ListView) dialog.findViewById(R.id.lvSearch);
        editText.setHint(hint);
        listView.setAdapter(adapter);
        // An empty filter text makes the adapter show every entry again.
        adapter.getFilter().filter("");
        if (textView.getId() == R.id.tvCategory) {
            // Deep copy of the category list, used to map list positions back to categories
            String categoriesJson = gson.toJson(categoryModelArrayList);
            java.lang.reflect.Type type = new TypeToken<ArrayList<CategoryModel>>() {
            }.getType();
            // Starting from a full copy keeps positions in step with the unfiltered list before
            // anything is typed. For example, row 2 maps to the third fetched category.
            filteredCategoryModelArrayList = gson.fromJson(categoriesJson, type);
        }

        editText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                if (textView.getId() == R.id.tvCategory) {
                    // Rebuilt from the full list on every keystroke, keeping names that contain
                    // the text regardless of case, in their original order. For example, typing
                    // "oil" keeps "Coconut Oil" and "Oil Seeds" and drops "Rice".
                    filteredCategoryModelArrayList = new ArrayList<>();
                    for (int cnt = 0; cnt < categoryModelArrayList.size(); cnt++) {
                        categoryModel = categoryModelArrayList.get(cnt);
                        if (categoryModel.getName().toLowerCase().contains(text.toString().toLowerCase())) {
                            filteredCategoryModelArrayList.add(categoryModel);
                        }
                    }

                }
                // The adapter narrows its visible rows with the same text, and onItemClick relies
                // on those rows lining up with the list built above.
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
                // For the category field this label is overwritten just below, where the position
                // is resolved through the filtered list instead of names.
                textView.setText(names[i]);
                if (textView.getId() == R.id.tvCategory) {
                    textView.setText(filteredCategoryModelArrayList.get(i).getName());
                    // Save sends this id, so this step ties the chosen name to the category the
                    // server receives.
                    selectedCatID = filteredCategoryModelArrayList.get(i).getCatid();

                }
            }
        });
        dialog.show();
    }


    /**
     * Handles the save reply for type 18. org.json's getString throws JSONException when subcatid
     * is absent, and the catch only logs it, so the form is cleared only when the reply carries
     * subcatid.
     */
    @Override
    public void handleServerResponse(int requestType, JSONObject jsonObject) {
        try {
            if (requestType == 18) {
                if (jsonObject.getString("subcatid") != null) {
                    // The message is chosen before subcatid is cleared below; clearing it first
                    // would always report a creation.
                    if (subcatid.isEmpty()) {
                        showToast("Sub category created successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        showToast("Sub category updated successfully!", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                    etName.setText("");
                    etDescription.setText("");
                    tvCategory.setText("");

                    selectedCatID = "";
                    subcatid = ""; //Explicitly reset subcatid field to blank
                    // After refocusing, the parent is refreshed; the cast assumes this fragment is
                    // nested inside a SetupParentFragment.
                    etName.requestFocus();
                    ((SetupParentFragment) getParentFragment()).refreshAllRecords();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a sub category for editing into the views from init. Setting subcatid makes the next
     * Save an edit, and taking selectedCatID from the model keeps the existing category unless
     * another one is picked.
     */
    @Override
    public void populateFieldsForEdit(SubCategoryModel subCategoryModel) {

        subcatid = subCategoryModel.getSubcatid();
        selectedCatID = subCategoryModel.getCatid();
        etName.setText(subCategoryModel.getName());
        tvCategory.setText(subCategoryModel.getCategoryName());
        etDescription.setText(subCategoryModel.getDescription());
        etName.requestFocus();
    }

    /**
     * Rebuilds the category data for type 19 replies. The names array is resized and the list
     * cleared first, so a repeated fetch replaces the old data instead of appending to it. Each
     * element needs catid, name, description and created_at. If one is missing, the catch logs it,
     * the loop stops, later names stay null, and the adapter is not rebuilt.
     */
    @Override
    public void handleServerResponse(int requestType, JSONArray jsonArray) {
        if (requestType == 19) {
            categoriesNames = new String[jsonArray.length()];
            categoryModelArrayList.clear();
            try {
                for (int cnt = 0; cnt < jsonArray.length(); cnt++) {
                    categoryModel = new CategoryModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(cnt);
                    categoryModel.setCatid(jsonObject.getString("catid"));
                    categoryModel.setName(jsonObject.getString("name"));
                    categoryModel.setDescription(jsonObject.getString("description"));
                    categoryModel.setCreated_at(jsonObject.getString("created_at"));
                    categoryModelArrayList.add(categoryModel);
                    categoriesNames[cnt] = categoryModel.getName();
                }
                // The adapter gets its own ArrayList built from the names array.
                categoriesAdapter = new SelectionDialogListAdapter(getActivity(), new ArrayList<>(Arrays.asList(categoriesNames)));
            } catch (Exception e) {
                e.printStackTrace();
            }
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
