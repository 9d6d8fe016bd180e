/*
 * Builds a report request form for one voucher type, fetches its filter choices from the server,
 * then downloads and opens the report file the server prepares. When the view is created, init
 * binds the views, swaps in a shorter criteria list for gin and ogp, sets both dates to today and
 * posts the filter request; handleServerResponse then fills one list of checkable models per
 * filter. Tapping a filter opens a searchable multi-select dialog over that list, and the date
 * fields go through the static dateType flag, DatePickerFragment and updateDateView. Once storage
 * permission is granted, the Search menu item packs the dates, the chosen criterion and every
 * checked id into request parameters and posts them. The reply's url goes to DownloadManager, and
 * two broadcast receivers watch for completion and for lost connectivity.
 */
package fragments;

import Web.LoopJRequestHandler;
import Web.WebRequestHandlerInstance;

import adapters.MultiSelectionAdapter;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.loopj.android.http.RequestParams;

import helper.NetworkUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import model.BrandModel;
import model.CategoryModel;
import model.ItemModel;
import model.Level1Model;
import model.Level2Model;
import model.Level3Model;
import model.ParentModel;
import model.PartyModel;
import model.SalesManModel;
import model.SubCategoryModel;
import model.WareHouseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose host must implement OnFragmentInteractionListener, which onAttach enforces. It
 * also implements OnClickListener so one onClick serves every tappable view on the form. Request
 * code 52 marks the filter fetch and 53 the report fetch.
 */
public class ReportsAndPrintsFragment extends ParentFragment implements View.OnClickListener {
    /**
     * Says which date the picker and updateDateView act on: 0 is the from date and 1 the to date.
     * updateDateView ignores any other value. It is static because updateDateView is static and is
     * called from the nested DatePickerFragment.
     */
    static int dateType;
    /**
     * Day, 1-based month and year of the from date; the to-date trio below mirrors it. They seed
     * the picker dialog and are rewritten only through updateDateView, so they always match the
     * text in the date views.
     */
    static int fromDayCount;
    static int fromMonthCount;
    static int fromYearCount;
    /**
     * Static so the static updateDateView can write to them; each run of init replaces them with
     * the views of the newest inflated layout.
     */
    static TextView tvFromDate;
    static TextView tvToDate;
    static int toDayCount;
    static int toMonthCount;
    static int toYearCount;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Key under which the caller's extra bundle is nested inside the fragment arguments.
     */
    private static final String EXTRAS = "extras";
    /**
     * Pads to at least two digits, so month 3 prints as 03 and day 12 stays 12.
     */
    static NumberFormat numberFormat = new DecimalFormat("00");
    /**
     * One list per filter dialog. The request-52 reply fills them, the dialogs show them, and
     * Search reads them when it builds crit. Each element's isChecked flag records whether the
     * user picked it.
     */
    ArrayList<ParentModel> accountsArrayList;
    ArrayList<ParentModel> areasArrayList;
    ArrayList<ParentModel> brandArrayList;
    /**
     * These single-model fields are scratch references reused by the parse and collect loops. Each
     * holds whatever element was last touched and carries no state that other code relies on.
     */
    BrandModel brandModel;
    ArrayList<ParentModel> categoriesArrayList;
    CategoryModel categoryModel;
    ArrayList<ParentModel> citiesArrayList;
    ArrayList<ParentModel> depotArrayList;
    /**
     * Voucher type copied from param1. It is sent as etype, and init uses it to choose the
     * criteria list. init calls equalsIgnoreCase on it, so the fragment needs arguments with a
     * non-null param1.
     */
    String eType;
    ArrayList<ParentModel> itemCategoriesArrayList;
    ItemModel itemModel;
    ArrayList<ParentModel> itemsArrayList;
    Level1Model level1Model;
    Level2Model level2Model;
    Level3Model level3Model;
    ArrayList<ParentModel> levelOneArrayList;
    ArrayList<ParentModel> levelThreeArrayList;
    ArrayList<ParentModel> levelTwoArrayList;
    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed is its only reader
     * here.
     */
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    /**
     * Adapter of the selection dialog currently open. It is replaced each time a dialog opens, so
     * the search watcher always filters the list of the dialog on screen.
     */
    MultiSelectionAdapter multiSelectionDialogAdapter;
    ParentModel parentModel;
    PartyModel partyModel;
    /**
     * Built in init after the gin/ogp switch, so it lists exactly the titles in
     * selectionCriteriaTitleList and its positions line up with the what list.
     */
    ArrayAdapter<String> reportCriteriaSelectionAdapter;
    /**
     * Post filter: rbPost sends 1, rbUnpost sends 0, and no checked button sends an empty string.
     */
    RadioGroup rgPostUnPost;
    /**
     * Chooses summary or detailed. Only rbDetailed sends detailed; any other state, including
     * nothing checked, sends summary.
     */
    RadioGroup rgSummaryDetail;
    SalesManModel salesManModel;
    ArrayList<ParentModel> salesPersonArrayList;
    ArrayList<ParentModel> subCategoriesArrayList;
    SubCategoryModel subCategoryModel;
    ArrayList<ParentModel> transporterArrayList;
    TextView tvAccount;
    TextView tvArea;
    TextView tvBrand;
    TextView tvCategory;
    TextView tvCategoryTitle;
    TextView tvCity;
    TextView tvDepot;
    TextView tvDepotTitle;
    TextView tvItem;
    TextView tvItemCategory;
    TextView tvItemCategoryTitle;
    TextView tvLevelOne;
    TextView tvLevelThree;
    TextView tvLevelTwo;
    TextView tvReportViewCriteria;
    TextView tvSalePerson;
    TextView tvSubCategory;
    TextView tvTransporter;
    TextView tvUOM;
    TextView tvUser;
    TextView tvWarehouse;
    ArrayList<ParentModel> uomArrayList;
    ArrayList<ParentModel> usersArrayList;
    WareHouseModel wareHouseModel;
    ArrayList<ParentModel> wareHouseModelArrayList;
    /**
     * Titles shown in the criteria dialog. This array and the two below are parallel, so one index
     * gives the title, the what value and the column expression. Any entry added or removed must
     * change in all three at the same position.
     */
    String[] selectionCriteriaTitleList = {"Voucher Wise",
            "Account Wise",
            "Godown Wise",
            "SalePerson Wise",
            "Transporter Wise",
            "Item Wise",
            "User Wise",
            "Depot Wise",
            "Category Wise",
            "Year Wise",
            "Month Wise",
            "Weekday Wise",
            "Date Wise",
            "Rate Wise"};
    /**
     * Values sent as the what parameter, picked by selectedReportCriteriaPosition; for example,
     * position 2 sends godown.
     */
    String[] selectionCriteriaWhatList = {"voucher",
            "account",
            "godown",
            "saleperson",
            "transporter",
            "item",
            "user",
            "depot",
            "category",
            "year",
            "month",
            "weekday",
            "date",
            "rate"};
    /**
     * Column expressions listed in the same order as the titles, one per criterion.
     */
    String[] selectionCriteriaFieldList = {"stockmain.vrnoa",
            "party.name",
            "dept.name",
            "ar.name",
            "ordermain.transporter_id",
            "item.item_des",
            "user.uname",
            "orderdetail.depot",
            "orderdetail.category",
            "year(vrdate)",
            "month(vrdate)",
            "DAYNAME(vrdate)",
            "date(stockmain.vrdate)",
            "stockdetail.rate"};
    /**
     * Index of the chosen criterion into the parallel arrays; it is 0 (Voucher Wise) until the
     * criteria dialog changes it. It is still 0 when init swaps arrays for gin and ogp, so it
     * stays in range after the swap.
     */
    int selectedReportCriteriaPosition = 0;
    String selectedReportViewTypeCriteria = selectionCriteriaTitleList[0];
    /**
     * Id of the queued report download. It is -1 until enqueue returns a real id, and the
     * completion receiver compares each broadcast against it.
     */
    long downloadID = -1;

    /**
     * Empty constructor the framework needs to recreate the fragment; callers pass arguments
     * through newInstance instead.
     */
    public ReportsAndPrintsFragment() {
    }

    /**
     * param1 becomes the voucher type, and param2 equal to summary starts the form on the summary
     * button. extras is stored as a nested bundle under EXTRAS.
     */
    public static ReportsAndPrintsFragment newInstance(String param1, String param2, Bundle extras) {
        ReportsAndPrintsFragment fragment = new ReportsAndPrintsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putBundle(EXTRAS, extras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached as context because init, the dialogs, the request handlers and
        // the download receivers all build on it.
        this.context = getActivity();
        if (getArguments() != null) {
            this.mParam1 = getArguments().getString("param1");
            // eType mirrors param1; with no arguments it stays null and init would fail on it.
            this.eType = this.mParam1;
            this.mParam2 = getArguments().getString("param2");
            this.extras = getArguments().getBundle(EXTRAS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu add the Search and Reset items for this fragment.
        setHasOptionsMenu(true);
        this.returnView = inflater.inflate(R.layout.fragment_reports_and_prints, container, false);
        // init must run after returnView is set, since every findViewById in it goes through that
        // view.
        init();
        return this.returnView;
    }

    private void init() {
        // Progress dialog shown while the report downloads. It is not cancelable, so it stays up
        // until code hides it on failure or lost connectivity.
        this.pbDownloading = new ProgressDialog(this.context);
        this.pbDownloading.setCancelable(false);
        this.pbDownloading.setMessage("Preparing Report View");
        this.dataSaving = new DataSaving();
        // Assigning the static date view here makes the newest inflated layout the one that
        // updateDateView writes into.
        tvFromDate = this.returnView.findViewById(R.id.tvFromDate);
        this.tvReportViewCriteria = this.returnView.findViewById(R.id.tvReportViewCriteria);
        tvToDate = this.returnView.findViewById(R.id.tvToDate);
        this.rgPostUnPost = this.returnView.findViewById(R.id.rgPostUnPost);
        this.rgSummaryDetail = this.returnView.findViewById(R.id.rgSummaryDetail);
        // The menu opens the summary reports with param2 "summary"; every other report starts detailed.
        if ("summary".equalsIgnoreCase(this.mParam2)) {
            this.rgSummaryDetail.check(R.id.rbSummary);
        }
        this.tvWarehouse = this.returnView.findViewById(R.id.tvWarehouse);
        this.tvUser = this.returnView.findViewById(R.id.tvUser);
        this.tvSalePerson = this.returnView.findViewById(R.id.tvSalePerson);
        this.tvTransporter = this.returnView.findViewById(R.id.tvTransporter);
        this.tvDepotTitle = this.returnView.findViewById(R.id.tvDepotTitle);
        this.tvDepot = this.returnView.findViewById(R.id.tvDepot);
        this.tvCategoryTitle = this.returnView.findViewById(R.id.tvCategoryTitle);
        this.tvCategory = this.returnView.findViewById(R.id.tvCategory);
        this.tvItemCategoryTitle = this.returnView.findViewById(R.id.tvItemCategoryTitle);
        this.tvItemCategory = this.returnView.findViewById(R.id.tvItemCategory);
        this.tvItem = this.returnView.findViewById(R.id.tvItem);
        this.tvBrand = this.returnView.findViewById(R.id.tvBrand);
        this.tvSubCategory = this.returnView.findViewById(R.id.tvSubCategory);
        this.tvUOM = this.returnView.findViewById(R.id.tvUOM);
        this.tvAccount = this.returnView.findViewById(R.id.tvAccount);
        this.tvCity = this.returnView.findViewById(R.id.tvCity);
        this.tvArea = this.returnView.findViewById(R.id.tvArea);
        this.tvLevelOne = this.returnView.findViewById(R.id.tvLevelOne);
        this.tvLevelTwo = this.returnView.findViewById(R.id.tvLevelTwo);
        this.tvLevelThree = this.returnView.findViewById(R.id.tvLevelThree);
        // Each list starts empty and is filled only by the request-52 reply, so a dialog opened
        // before that reply arrives shows nothing to pick.
        this.wareHouseModelArrayList = new ArrayList<>();
        this.usersArrayList = new ArrayList<>();
        this.salesPersonArrayList = new ArrayList<>();
        this.transporterArrayList = new ArrayList<>();
        this.depotArrayList = new ArrayList<>();
        this.categoriesArrayList = new ArrayList<>();
        this.itemCategoriesArrayList = new ArrayList<>();
        this.itemsArrayList = new ArrayList<>();
        this.brandArrayList = new ArrayList<>();
        this.subCategoriesArrayList = new ArrayList<>();
        this.uomArrayList = new ArrayList<>();
        this.accountsArrayList = new ArrayList<>();
        this.citiesArrayList = new ArrayList<>();
        this.areasArrayList = new ArrayList<>();
        this.levelOneArrayList = new ArrayList<>();
        this.levelTwoArrayList = new ArrayList<>();
        this.levelThreeArrayList = new ArrayList<>();
        // For gin and ogp, Depot Wise and Category Wise are dropped from all three parallel
        // arrays. The depot and category filters are hidden and the item category filter is shown
        // in their place.
        if (this.eType.equalsIgnoreCase("gin") || this.eType.equalsIgnoreCase("ogp")) {
            this.selectionCriteriaTitleList = new String[]{"Voucher Wise",
                    "Account Wise",
                    "Godown Wise",
                    "SalePerson Wise",
                    "Transporter Wise",
                    "Item Wise",
                    "User Wise",
                    "Year Wise",
                    "Month Wise",
                    "Weekday Wise",
                    "Date Wise",
                    "Rate Wise"};
            this.selectionCriteriaWhatList = new String[]{"voucher",
                    "account",
                    "godown",
                    "saleperson",
                    "transporter",
                    "item",
                    "user",
                    "year",
                    "month",
                    "weekday",
                    "date",
                    "rate"};
            this.selectionCriteriaFieldList = new String[]{"stockmain.vrnoa",
                    "party.name",
                    "dept.name",
                    "ar.name",
                    "ordermain.transporter_id",
                    "item.item_des",
                    "user.uname",
                    "year(vrdate)",
                    "month(vrdate)",
                    "DAYNAME(vrdate)",
                    "date(stockmain.vrdate)",
                    "stockdetail.rate"};
            // Reset to the first title of the new list so that the label and position 0 agree.
            this.selectedReportViewTypeCriteria = this.selectionCriteriaTitleList[0];
            // Hidden filters keep their lists; with nothing checked they still send empty strings
            // under their keys in crit.
            this.tvDepot.setVisibility(View.GONE);
            this.tvDepotTitle.setVisibility(View.GONE);
            this.tvCategory.setVisibility(View.GONE);
            this.tvCategoryTitle.setVisibility(View.GONE);
            this.tvItemCategory.setVisibility(View.VISIBLE);
            this.tvItemCategoryTitle.setVisibility(View.VISIBLE);
        }
        // resetDates must run after tvFromDate and tvToDate are found, because updateDateView
        // writes text into them.
        resetDates();
        this.tvReportViewCriteria.setText(this.selectedReportViewTypeCriteria);
        // The adapter wraps whichever title array was chosen above, so it must be built after the
        // gin/ogp switch.
        this.reportCriteriaSelectionAdapter = new ArrayAdapter<>(this.context, R.layout.lv_report_type_selection_dialog, this.selectionCriteriaTitleList);
        setListeners();
        // The filter request goes out last, after every list exists for handleServerResponse to
        // append to.
        fetchFiltersData();
    }

    /**
     * Sets both dates to today. Calendar's MONTH
     * is zero-based, hence the +1, so the counts always hold a 1-based month. dateType is switched
     * before each updateDateView call because that method writes wherever dateType points. It is
     * left at 1 afterwards.
     */
    private void resetDates() {
        Calendar cal = Calendar.getInstance();
        toDayCount = cal.get(Calendar.DAY_OF_MONTH);
        fromDayCount = toDayCount;
        toMonthCount = cal.get(Calendar.MONTH) + 1;
        fromMonthCount = toMonthCount;
        toYearCount = cal.get(Calendar.YEAR);
        fromYearCount = toYearCount;
        dateType = 0;
        updateDateView(fromYearCount, fromMonthCount, fromDayCount);
        dateType = 1;
        updateDateView(toYearCount, toMonthCount, toDayCount);
    }

    /**
     * Routes taps on every filter, date and criteria view to onClick, which dispatches on the view
     * id.
     */
    private void setListeners() {
        tvFromDate.setOnClickListener(this);
        tvToDate.setOnClickListener(this);
        this.tvReportViewCriteria.setOnClickListener(this);
        this.tvWarehouse.setOnClickListener(this);
        this.tvUser.setOnClickListener(this);
        this.tvSalePerson.setOnClickListener(this);
        this.tvTransporter.setOnClickListener(this);
        this.tvDepot.setOnClickListener(this);
        this.tvCategory.setOnClickListener(this);
        this.tvItemCategory.setOnClickListener(this);
        this.tvItem.setOnClickListener(this);
        this.tvBrand.setOnClickListener(this);
        this.tvSubCategory.setOnClickListener(this);
        this.tvUOM.setOnClickListener(this);
        this.tvAccount.setOnClickListener(this);
        this.tvCity.setOnClickListener(this);
        this.tvArea.setOnClickListener(this);
        this.tvLevelOne.setOnClickListener(this);
        this.tvLevelTwo.setOnClickListener(this);
        this.tvLevelThree.setOnClickListener(this);
    }

    /**
     * Posts the salesman id from saved preferences to webapi/reportfilters. With no network only a
     * toast appears, and while IS_REQUEST_IN_PROCESS is set the call does nothing. Nothing in this
     * class calls it again, so in either case the filter lists stay empty.
     */
    private void fetchFiltersData() {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("saleman_id", this.dataSaving.getPrefValue(this.context, "salesmen"));
            // Request code 52 makes handleServerResponse treat the reply as filter lists; the
            // string resource is the loading message passed to the handler.
            WebRequestHandlerInstance.post("webapi/reportfilters", requestParams, new LoopJRequestHandler(this.context, 52, this, getString(R.string.fetching_required_information)));
        }
    }

    /**
     * Same guards as fetchFiltersData. It posts the prepared parameters to url under request code
     * 53, whose reply starts the download.
     */
    private void fetchReport(RequestParams requestParams, String url) {
        if (!isNetworkAvailable()) {
            showToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
        } else if (!IS_REQUEST_IN_PROCESS) {
            WebRequestHandlerInstance.post(url, requestParams, new LoopJRequestHandler(this.context, 53, this, getString(R.string.fetching_report_data)));
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, leaving only this menu's Search
        // and Reset.
        menu.clear();
        inflater.inflate(R.menu.menu_search_reset, menu);
    }

    /**
     * Search asks for write-storage permission and builds the report request only once it is
     * granted. Reset puts both dates back to today but leaves the filter choices and the criterion
     * alone. Both then fall through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity.hideKeyboard(getActivity(), false, null);
        int id = item.getItemId();
        if (id == R.id.actionSearch) {
            // Dexter asks for the permission when needed and calls back on grant or denial; denial
            // does nothing, so no request is sent.
            Dexter.withActivity(getActivity()).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    int i;
                    RequestParams requestParams = new RequestParams();
                    String fromDate = ReportsAndPrintsFragment.tvFromDate.getText().toString();
                    String toDate = ReportsAndPrintsFragment.tvToDate.getText().toString();
                    // Expects year-month-day text joined by hyphens. Text in another layout throws
                    // ParseException, which is only logged, so the range check is skipped and the
                    // request still goes out.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date frmDate = dateFormat.parse(fromDate);
                        // Stops with a toast only when from is later than to; equal dates pass,
                        // giving a one-day report.
                        if (frmDate.compareTo(dateFormat.parse(toDate)) > 0) {
                            ReportsAndPrintsFragment.this.showToast("From date can't be after to date", Toast.LENGTH_LONG, Gravity.CENTER);
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The company id and user name come from saved preferences, and the dates are
                    // sent exactly as the date views display them.
                    requestParams.put("company_id", ReportsAndPrintsFragment.this.dataSaving.getPrefValue(ReportsAndPrintsFragment.this.context, "company_id"));
                    requestParams.put("from", ReportsAndPrintsFragment.tvFromDate.getText().toString());
                    requestParams.put("to", ReportsAndPrintsFragment.tvToDate.getText().toString());
                    // Sends the what value at the chosen criterion's index; on gin and ogp the
                    // shortened array is indexed.
                    requestParams.put("what", ReportsAndPrintsFragment.this.selectionCriteriaWhatList[ReportsAndPrintsFragment.this.selectedReportCriteriaPosition]);
                    requestParams.put("user", ReportsAndPrintsFragment.this.dataSaving.getPrefValue(ReportsAndPrintsFragment.this.context, "uname"));
                    // crit maps each filter name to one comma-separated string of the checked
                    // values; a filter with nothing checked sends an empty string.
                    JSONObject critJsonObject = new JSONObject();
                    try {
                        // Each loop appends every checked model's id followed by a comma and a
                        // space, then cuts the last two characters. For example, checked ids 3 and
                        // 7 build "3, 7, " (six characters) and send "3, 7".
                        String wareHouseIds = "";
                        int size = ReportsAndPrintsFragment.this.wareHouseModelArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.wareHouseModel = (WareHouseModel) ReportsAndPrintsFragment.this.wareHouseModelArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.wareHouseModel.isChecked()) {
                                // Warehouses are identified by did.
                                wareHouseIds = wareHouseIds + ReportsAndPrintsFragment.this.wareHouseModel.getDid() + ", ";
                            }
                        }
                        critJsonObject.put("warehouse", wareHouseIds.length() > 2 ? wareHouseIds.substring(0, wareHouseIds.length() - 2) : wareHouseIds);
                        String userIds = "";
                        size = ReportsAndPrintsFragment.this.usersArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.partyModel = (PartyModel) ReportsAndPrintsFragment.this.usersArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.partyModel.isChecked()) {
                                // Users are identified by the uid stored from the userone list.
                                userIds = userIds + ReportsAndPrintsFragment.this.partyModel.getUid() + ", ";
                            }
                        }
                        critJsonObject.put("user", userIds.length() > 2 ? userIds.substring(0, userIds.length() - 2) : userIds);
                        String salesPersonIds = "";
                        size = ReportsAndPrintsFragment.this.salesPersonArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.salesManModel = (SalesManModel) ReportsAndPrintsFragment.this.salesPersonArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.salesManModel.isChecked()) {
                                // Salesmen are identified by officer_id.
                                salesPersonIds = salesPersonIds + ReportsAndPrintsFragment.this.salesManModel.getOfficerId() + ", ";
                            }
                        }
                        critJsonObject.put("salePerson", salesPersonIds.length() > 1 ? salesPersonIds.substring(0, salesPersonIds.length() - 2) : salesPersonIds);
                        String transportersIds = "";
                        size = ReportsAndPrintsFragment.this.transporterArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.partyModel = (PartyModel) ReportsAndPrintsFragment.this.transporterArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.partyModel.isChecked()) {
                                // Transporters send the transporter_id that parsing stored as pid.
                                transportersIds = transportersIds + ReportsAndPrintsFragment.this.partyModel.getPid() + ", ";
                            }
                        }
                        critJsonObject.put("transporter", transportersIds.length() > 1 ? transportersIds.substring(0, transportersIds.length() - 2) : transportersIds);
                        String depotIds = "";
                        size = ReportsAndPrintsFragment.this.depotArrayList.size();
                        for (i = 0; i < size; i++) {
                            // Depots carry only a title, so the depot name itself is sent rather
                            // than an id; the category, uom, city and area lists work the same
                            // way.
                            ReportsAndPrintsFragment.this.parentModel = ReportsAndPrintsFragment.this.depotArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.parentModel.isChecked()) {
                                depotIds = depotIds + ReportsAndPrintsFragment.this.parentModel.getCheckAbleItemTitle() + ", ";
                            }
                        }
                        critJsonObject.put("depot", depotIds.length() > 1 ? depotIds.substring(0, depotIds.length() - 2) : depotIds);
                        String categoryIds = "";
                        size = ReportsAndPrintsFragment.this.categoriesArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.parentModel = ReportsAndPrintsFragment.this.categoriesArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.parentModel.isChecked()) {
                                categoryIds = categoryIds + ReportsAndPrintsFragment.this.parentModel.getCheckAbleItemTitle() + ", ";
                            }
                        }
                        critJsonObject.put("category", categoryIds.length() > 1 ? categoryIds.substring(0, categoryIds.length() - 2) : categoryIds);
                        String itemIds = "";
                        size = ReportsAndPrintsFragment.this.itemsArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.itemModel = (ItemModel) ReportsAndPrintsFragment.this.itemsArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.itemModel.isChecked()) {
                                // Items are identified by item_id.
                                itemIds = itemIds + ReportsAndPrintsFragment.this.itemModel.getItemId() + ", ";
                            }
                        }
                        critJsonObject.put("item", itemIds.length() > 1 ? itemIds.substring(0, itemIds.length() - 2) : itemIds);
                        String brandIds = "";
                        size = ReportsAndPrintsFragment.this.brandArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.brandModel = (BrandModel) ReportsAndPrintsFragment.this.brandArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.brandModel.isChecked()) {
                                // Brands are identified by bid.
                                brandIds = brandIds + ReportsAndPrintsFragment.this.brandModel.getBid() + ", ";
                            }
                        }
                        critJsonObject.put("brand", brandIds.length() > 1 ? brandIds.substring(0, brandIds.length() - 2) : brandIds);
                        String subCategoryIds = "";
                        size = ReportsAndPrintsFragment.this.subCategoriesArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.subCategoryModel = (SubCategoryModel) ReportsAndPrintsFragment.this.subCategoriesArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.subCategoryModel.isChecked()) {
                                // Subcategories are identified by subcatid.
                                subCategoryIds = subCategoryIds + ReportsAndPrintsFragment.this.subCategoryModel.getSubcatid() + ", ";
                            }
                        }
                        critJsonObject.put("subcategory", subCategoryIds.length() > 1 ? subCategoryIds.substring(0, subCategoryIds.length() - 2) : subCategoryIds);
                        String uomIds = "";
                        size = ReportsAndPrintsFragment.this.uomArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.parentModel = ReportsAndPrintsFragment.this.uomArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.parentModel.isChecked()) {
                                uomIds = uomIds + ReportsAndPrintsFragment.this.parentModel.getCheckAbleItemTitle() + ", ";
                            }
                        }
                        critJsonObject.put("uom", uomIds.length() > 1 ? uomIds.substring(0, uomIds.length() - 2) : uomIds);
                        String accountIds = "";
                        size = ReportsAndPrintsFragment.this.accountsArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.partyModel = (PartyModel) ReportsAndPrintsFragment.this.accountsArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.partyModel.isChecked()) {
                                // Accounts send the pid from the parties list.
                                accountIds = accountIds + ReportsAndPrintsFragment.this.partyModel.getPid() + ", ";
                            }
                        }
                        critJsonObject.put("account", accountIds.length() > 1 ? accountIds.substring(0, accountIds.length() - 2) : accountIds);
                        String cityIds = "";
                        size = ReportsAndPrintsFragment.this.citiesArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.parentModel = ReportsAndPrintsFragment.this.citiesArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.parentModel.isChecked()) {
                                cityIds = cityIds + ReportsAndPrintsFragment.this.parentModel.getCheckAbleItemTitle() + ", ";
                            }
                        }
                        critJsonObject.put("city", cityIds.length() > 1 ? cityIds.substring(0, cityIds.length() - 2) : cityIds);
                        String areasIds = "";
                        size = ReportsAndPrintsFragment.this.areasArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.parentModel = ReportsAndPrintsFragment.this.areasArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.parentModel.isChecked()) {
                                areasIds = areasIds + ReportsAndPrintsFragment.this.parentModel.getCheckAbleItemTitle() + ", ";
                            }
                        }
                        critJsonObject.put("area", areasIds.length() > 1 ? areasIds.substring(0, areasIds.length() - 2) : areasIds);
                        String levelOneIds = "";
                        size = ReportsAndPrintsFragment.this.levelOneArrayList.size();
                        for (i = 0; i < size; i++) {
                            // The three level lists send their l1, l2 and l3 codes rather than
                            // their names.
                            ReportsAndPrintsFragment.this.level1Model = (Level1Model) ReportsAndPrintsFragment.this.levelOneArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.level1Model.isChecked()) {
                                levelOneIds = levelOneIds + ReportsAndPrintsFragment.this.level1Model.getL1() + ", ";
                            }
                        }
                        critJsonObject.put("level1", levelOneIds.length() > 1 ? levelOneIds.substring(0, levelOneIds.length() - 2) : levelOneIds);
                        String levelTwoIds = "";
                        size = ReportsAndPrintsFragment.this.levelTwoArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.level2Model = (Level2Model) ReportsAndPrintsFragment.this.levelTwoArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.level2Model.isChecked()) {
                                levelTwoIds = levelTwoIds + ReportsAndPrintsFragment.this.level2Model.getL2() + ", ";
                            }
                        }
                        critJsonObject.put("level2", levelTwoIds.length() > 1 ? levelTwoIds.substring(0, levelTwoIds.length() - 2) : levelTwoIds);
                        String levelThreeIds = "";
                        size = ReportsAndPrintsFragment.this.levelThreeArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.level3Model = (Level3Model) ReportsAndPrintsFragment.this.levelThreeArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.level3Model.isChecked()) {
                                levelThreeIds = levelThreeIds + ReportsAndPrintsFragment.this.level3Model.getL3() + ", ";
                            }
                        }
                        critJsonObject.put("level3", levelThreeIds.length() > 1 ? levelThreeIds.substring(0, levelThreeIds.length() - 2) : levelThreeIds);
                        String itemCatIds = "";
                        size = ReportsAndPrintsFragment.this.itemCategoriesArrayList.size();
                        for (i = 0; i < size; i++) {
                            ReportsAndPrintsFragment.this.categoryModel = (CategoryModel) ReportsAndPrintsFragment.this.itemCategoriesArrayList.get(i);
                            if (ReportsAndPrintsFragment.this.categoryModel.isChecked()) {
                                // Item categories send catid; on gin and ogp this filter replaces
                                // the hidden category filter.
                                itemCatIds = itemCatIds + ReportsAndPrintsFragment.this.categoryModel.getCatid() + ", ";
                            }
                        }
                        critJsonObject.put("itemCategory", itemCatIds.length() > 1 ? itemCatIds.substring(0, itemCatIds.length() - 2) : itemCatIds);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The whole criteria object travels as one JSON string parameter.
                    requestParams.put("crit", critJsonObject.toString());
                    requestParams.put("etype", ReportsAndPrintsFragment.this.eType);
                    // Only rbDetailed sends detailed; rbSummary or no selection sends summary.
                    if (ReportsAndPrintsFragment.this.rgSummaryDetail.getCheckedRadioButtonId() == R.id.rbDetailed) {
                        requestParams.put("type", "detailed");
                    } else {
                        requestParams.put("type", "summary");
                    }
                    // Three-way post value: 1, 0 or an empty string when neither button is
                    // checked.
                    if (ReportsAndPrintsFragment.this.rgPostUnPost.getCheckedRadioButtonId() == R.id.rbPost) {
                        requestParams.put("post", "1");
                    } else if (ReportsAndPrintsFragment.this.rgPostUnPost.getCheckedRadioButtonId() == R.id.rbUnpost) {
                        requestParams.put("post", "0");
                    } else {
                        requestParams.put("post", "");
                    }
                    // The server's reply carries the report url, which request code 53 downloads.
                    ReportsAndPrintsFragment.this.fetchReport(requestParams, "webapi/Print_Voucher");
                }

                public void onPermissionDenied(PermissionDeniedResponse response) {
                }

                // Continues straight to the system permission prompt without showing a rationale
                // first.
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            }).check();
        } else if (id == R.id.actionReset) {
            // Only the dates reset here; checked filters and the chosen criterion keep their
            // values.
            resetDates();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards a uri to the host listener, and does nothing once detached.
     */
    public void onButtonPressed(Uri uri) {
        if (this.mListener != null) {
            this.mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Throws when the host does not implement OnFragmentInteractionListener, so every successful
     * attach leaves mListener set.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            this.mListener = (OnFragmentInteractionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Request 52 fills the filter lists and request 53 starts downloading the report; other codes
     * are ignored.
     */
    public void handleServerResponse(int requestCode, JSONObject response) {
        if (requestCode == 52) {
            // Each list is parsed in its own try block, so a missing key or field loses only the
            // rest of that list and keeps any entries already added. The lists are only appended
            // to, so a second 52 reply would add its entries after the first.
            try {
                JSONArray transportersJsonArray = response.getJSONArray("transporters");
                if (transportersJsonArray.length() > 0) {
                    for (int i = 0; i < transportersJsonArray.length(); i++) {
                        this.partyModel = new PartyModel();
                        JSONObject transporterJsonObject = transportersJsonArray.getJSONObject(i);
                        // The transporter's transporter_id is kept as pid, which is what the
                        // transporter filter later sends.
                        this.partyModel.setPid(transporterJsonObject.getString("transporter_id"));
                        this.partyModel.setName(transporterJsonObject.getString("name"));
                        // checkAbleItemTitle is the text the dialog lists and the Done button
                        // writes to the label; every parsed model sets it, here from the name.
                        this.partyModel.setCheckAbleItemTitle(this.partyModel.getName());
                        this.transporterArrayList.add(this.partyModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray warehouseJsonArray = response.getJSONArray("warehouse");
                if (warehouseJsonArray.length() > 0) {
                    for (int i = 0; i < warehouseJsonArray.length(); i++) {
                        this.wareHouseModel = new WareHouseModel();
                        JSONObject warehouseJsonObject = warehouseJsonArray.getJSONObject(i);
                        // Warehouses keep did as their id; strength and description are stored
                        // alongside it.
                        this.wareHouseModel.setDid(warehouseJsonObject.getString("did"));
                        this.wareHouseModel.setName(warehouseJsonObject.getString("name"));
                        this.wareHouseModel.setCheckAbleItemTitle(this.wareHouseModel.getName());
                        this.wareHouseModel.setStrength(warehouseJsonObject.getString("strength"));
                        this.wareHouseModel.setDescription(warehouseJsonObject.getString("description"));
                        this.wareHouseModelArrayList.add(this.wareHouseModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray salesPersonJsonArray = response.getJSONArray("salesmen");
                if (salesPersonJsonArray.length() > 0) {
                    for (int i = 0; i < salesPersonJsonArray.length(); i++) {
                        this.salesManModel = new SalesManModel();
                        JSONObject salesmanJsonObject = salesPersonJsonArray.getJSONObject(i);
                        this.salesManModel.setOfficerId(salesmanJsonObject.getString("officer_id"));
                        this.salesManModel.setName(salesmanJsonObject.getString("name"));
                        this.salesManModel.setCheckAbleItemTitle(this.salesManModel.getName());
                        this.salesPersonArrayList.add(this.salesManModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray accountsJsonArray = response.getJSONArray("parties");
                if (accountsJsonArray.length() > 0) {
                    for (int i = 0; i < accountsJsonArray.length(); i++) {
                        this.partyModel = new PartyModel();
                        JSONObject partyJsonObject = accountsJsonArray.getJSONObject(i);
                        this.partyModel.setPid(partyJsonObject.getString("pid"));
                        this.partyModel.setName(partyJsonObject.getString("name"));
                        this.partyModel.setCheckAbleItemTitle(this.partyModel.getName());
                        this.accountsArrayList.add(this.partyModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray citiesJsonArray = response.getJSONArray("cities");
                if (citiesJsonArray.length() > 0) {
                    for (int i = 0; i < citiesJsonArray.length(); i++) {
                        this.parentModel = new ParentModel();
                        // Cities arrive as plain strings, so a bare ParentModel holding only the
                        // title is enough, and that title is what crit sends.
                        this.parentModel.setCheckAbleItemTitle(citiesJsonArray.getJSONObject(i).getString("city"));
                        this.citiesArrayList.add(this.parentModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray areasJsonArray = response.getJSONArray("cityareas");
                if (areasJsonArray.length() > 0) {
                    for (int i = 0; i < areasJsonArray.length(); i++) {
                        this.parentModel = new ParentModel();
                        // City areas come from cityarea and, like cities, are sent by title.
                        this.parentModel.setCheckAbleItemTitle(areasJsonArray.getJSONObject(i).getString("cityarea"));
                        this.areasArrayList.add(this.parentModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray lv1JsonArray = response.getJSONArray("l1s");
                if (lv1JsonArray.length() > 0) {
                    for (int i = 0; i < lv1JsonArray.length(); i++) {
                        this.level1Model = new Level1Model();
                        JSONObject level1JsonObject = lv1JsonArray.getJSONObject(i);
                        // Level models store their code next to a name; the code is sent and the
                        // name is shown.
                        this.level1Model.setL1(level1JsonObject.getString("l1"));
                        this.level1Model.setName(level1JsonObject.getString("name"));
                        this.level1Model.setCheckAbleItemTitle(this.level1Model.getName());
                        this.levelOneArrayList.add(this.level1Model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray lv2JsonArray = response.getJSONArray("l2s");
                if (lv2JsonArray.length() > 0) {
                    for (int i = 0; i < lv2JsonArray.length(); i++) {
                        this.level2Model = new Level2Model();
                        JSONObject level2JsonObject = lv2JsonArray.getJSONObject(i);
                        this.level2Model.setL2(level2JsonObject.getString("l2"));
                        this.level2Model.setLevel2_name(level2JsonObject.getString("level2_name"));
                        // The level-two title comes from level2_name, not name.
                        this.level2Model.setCheckAbleItemTitle(this.level2Model.getLevel2_name());
                        this.levelTwoArrayList.add(this.level2Model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray lv3JsonArray = response.getJSONArray("l3s");
                if (lv3JsonArray.length() > 0) {
                    for (int i = 0; i < lv3JsonArray.length(); i++) {
                        this.level3Model = new Level3Model();
                        JSONObject level3JsonObject = lv3JsonArray.getJSONObject(i);
                        this.level3Model.setL3(level3JsonObject.getString("l3"));
                        this.level3Model.setLevel3_name(level3JsonObject.getString("level3_name"));
                        // The level-three title comes from level3_name.
                        this.level3Model.setCheckAbleItemTitle(this.level3Model.getLevel3_name());
                        this.levelThreeArrayList.add(this.level3Model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray itemsJsonArray = response.getJSONArray("item");
                if (itemsJsonArray.length() > 0) {
                    for (int i = 0; i < itemsJsonArray.length(); i++) {
                        this.itemModel = new ItemModel();
                        JSONObject itemJsonObject = itemsJsonArray.getJSONObject(i);
                        this.itemModel.setItemId(itemJsonObject.getString("item_id"));
                        this.itemModel.setItemDes(itemJsonObject.getString("item_des"));
                        // Items are shown by item_des and sent by item_id.
                        this.itemModel.setCheckAbleItemTitle(this.itemModel.getItemDes());
                        this.itemsArrayList.add(this.itemModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray itemCategoriesJsonArray = response.getJSONArray("itemcategories");
                if (itemCategoriesJsonArray.length() > 0) {
                    for (int i = 0; i < itemCategoriesJsonArray.length(); i++) {
                        this.categoryModel = new CategoryModel();
                        JSONObject itemCategoryJsonObject = itemCategoriesJsonArray.getJSONObject(i);
                        // Item categories keep catid for crit and show their name.
                        this.categoryModel.setCatid(itemCategoryJsonObject.getString("catid"));
                        this.categoryModel.setName(itemCategoryJsonObject.getString("name"));
                        this.categoryModel.setCheckAbleItemTitle(this.categoryModel.getName());
                        this.itemCategoriesArrayList.add(this.categoryModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray subCategoriesJsonArray = response.getJSONArray("subcategory");
                if (subCategoriesJsonArray.length() > 0) {
                    for (int i = 0; i < subCategoriesJsonArray.length(); i++) {
                        this.subCategoryModel = new SubCategoryModel();
                        JSONObject subCategoryJsonObject = subCategoriesJsonArray.getJSONObject(i);
                        this.subCategoryModel.setSubcatid(subCategoryJsonObject.getString("subcatid"));
                        // The subcategory name is read from subcategory_name.
                        this.subCategoryModel.setName(subCategoryJsonObject.getString("subcategory_name"));
                        this.subCategoryModel.setCheckAbleItemTitle(this.subCategoryModel.getName());
                        this.subCategoriesArrayList.add(this.subCategoryModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray depotJsonArray = response.getJSONArray("depotes");
                if (depotJsonArray.length() > 0) {
                    for (int i = 0; i < depotJsonArray.length(); i++) {
                        this.parentModel = new ParentModel();
                        // Depot names go into bare ParentModels like cities, so the name itself is
                        // the value sent.
                        this.parentModel.setCheckAbleItemTitle(depotJsonArray.getJSONObject(i).getString("depot"));
                        this.depotArrayList.add(this.parentModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray categoriesJsonArray = response.getJSONArray("categories");
                if (categoriesJsonArray.length() > 0) {
                    for (int i = 0; i < categoriesJsonArray.length(); i++) {
                        this.parentModel = new ParentModel();
                        // Categories, like depots, are sent by their title.
                        this.parentModel.setCheckAbleItemTitle(categoriesJsonArray.getJSONObject(i).getString("category"));
                        this.categoriesArrayList.add(this.parentModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray brandsJsonArray = response.getJSONArray("brands");
                if (brandsJsonArray.length() > 0) {
                    for (int i = 0; i < brandsJsonArray.length(); i++) {
                        this.brandModel = new BrandModel();
                        JSONObject brandJsonObject = brandsJsonArray.getJSONObject(i);
                        // Brands keep bid for crit and show their name.
                        this.brandModel.setBid(brandJsonObject.getString("bid"));
                        this.brandModel.setName(brandJsonObject.getString("name"));
                        this.brandModel.setCheckAbleItemTitle(this.brandModel.getName());
                        this.brandArrayList.add(this.brandModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray uomsJsonArray = response.getJSONArray("uoms");
                if (uomsJsonArray.length() > 0) {
                    for (int i = 0; i < uomsJsonArray.length(); i++) {
                        this.parentModel = new ParentModel();
                        // Units of measure are plain titles and are sent as such.
                        this.parentModel.setCheckAbleItemTitle(uomsJsonArray.getJSONObject(i).getString("uom"));
                        this.uomArrayList.add(this.parentModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray usersJsonArray = response.getJSONArray("userone");
                if (usersJsonArray.length() > 0) {
                    for (int i = 0; i < usersJsonArray.length(); i++) {
                        this.partyModel = new PartyModel();
                        JSONObject userJsonObject = usersJsonArray.getJSONObject(i);
                        // Users come under userone, keep their uid for crit and show fullname.
                        this.partyModel.setUid(userJsonObject.getString("uid"));
                        this.partyModel.setName(userJsonObject.getString("fullname"));
                        this.partyModel.setCheckAbleItemTitle(userJsonObject.getString("fullname"));
                        this.usersArrayList.add(this.partyModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 53) {
            try {
                // Gets the system DownloadManager and shows the progress dialog before anything is
                // queued.
                this.manager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
                this.pbDownloading.show();
                // generateReportFile supplies the local file the download is written to and later
                // opened from.
                this.reportFile = generateReportFile();
                // Makes the returned url absolute and percent-encodes spaces, so My Report.pdf
                // becomes My%20Report.pdf.
                String reportUrl = WebRequestHandlerInstance.getAbsoluteUrl(response.getString("url")).replaceAll(" ", "%20");
                // Appends the saved token as a query parameter, joined with & when the url already
                // has a query and with ? otherwise.
                if (reportUrl.contains("?")) {
                    reportUrl = reportUrl + "&token=" + this.dataSaving.getPrefValue(this.context, "token");
                } else {
                    reportUrl = reportUrl + "?token=" + this.dataSaving.getPrefValue(this.context, "token");
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(reportUrl));
                request.setDescription("downloading...");
                request.setTitle("Report Download");
                // allowScanningByMediaScanner exists from API 11 onwards, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner();
                }
                // Writes straight to reportFile rather than to a default download location, so the
                // viewer can open that exact file.
                request.setDestinationUri(Uri.fromFile(this.reportFile));
                // Abandons the download when NetworkUtil reports no connection while the progress
                // dialog is showing. The download is removed, the dialog hidden and both receivers
                // unregistered so neither fires later.
                this.networkChangeReceiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED && ReportsAndPrintsFragment.this.pbDownloading.isShowing()) {
                            ReportsAndPrintsFragment.this.manager.remove(ReportsAndPrintsFragment.this.downloadID);
                            ReportsAndPrintsFragment.this.pbDownloading.hide();
                            if (ReportsAndPrintsFragment.this.onComplete != null) {
                                context.unregisterReceiver(ReportsAndPrintsFragment.this.onComplete);
                            }
                            if (ReportsAndPrintsFragment.this.networkChangeReceiver != null) {
                                context.unregisterReceiver(ReportsAndPrintsFragment.this.networkChangeReceiver);
                            }
                        }
                    }
                };
                this.onComplete = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        // EXTRA_DOWNLOAD_ID carries the finished
                        // download's id; -1 is used when it is absent.
                        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        // Download status is checked for every completion broadcast, before the id
                        // comparison.
                        ReportsAndPrintsFragment.this.checkDownloadStatus(ReportsAndPrintsFragment.this.manager, ReportsAndPrintsFragment.this.downloadID);
                        // Opens the viewer only for the download this fragment queued.
                        if (ReportsAndPrintsFragment.this.downloadID == referenceId) {
                            ReportsAndPrintsFragment.this.openPDFInViewer(ReportsAndPrintsFragment.this.reportFile);
                        }
                    }
                };
                // Both receivers are registered on the activity context before enqueue. downloadID
                // is assigned from enqueue, and the completion receiver compares broadcasts
                // against it.
                this.context.registerReceiver(this.onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                this.context.registerReceiver(this.networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                this.downloadID = this.manager.enqueue(request);
            } catch (JSONException e) {
                e.printStackTrace();
                this.pbDownloading.hide();
                showToast("Something wrong happened. Try again", Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    public void onDetach() {
        super.onDetach();
        // Drops the host reference so onButtonPressed does nothing after detach.
        this.mListener = null;
    }

    /**
     * Dispatches on view id. Filter views open the multi-select dialog with their own list and
     * hint, the date views set dateType before opening the picker, and the criteria label opens
     * the criteria list.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAccount:
                showSelectionDialog(this.tvAccount, R.string.search_accounts, this.accountsArrayList);
                return;
            case R.id.tvArea:
                showSelectionDialog(this.tvArea, R.string.search_area, this.areasArrayList);
                return;
            case R.id.tvBrand:
                showSelectionDialog(this.tvBrand, R.string.search_brands, this.brandArrayList);
                return;
            case R.id.tvCategory:
                showSelectionDialog(this.tvCategory, R.string.search_category, this.categoriesArrayList);
                return;
            case R.id.tvCity:
                showSelectionDialog(this.tvCity, R.string.search_city, this.citiesArrayList);
                return;
            case R.id.tvDepot:
                showSelectionDialog(this.tvDepot, R.string.search_depot, this.depotArrayList);
                return;
            case R.id.tvFromDate:
                // dateType must be set before showDatePicker, which reads it to seed the dialog.
                // It stays set, so the picked date lands in the same field.
                dateType = 0;
                showDatePicker();
                return;
            case R.id.tvItem:
                showSelectionDialog(this.tvItem, R.string.search_items, this.itemsArrayList);
                return;
            case R.id.tvItemCategory:
                showSelectionDialog(this.tvItemCategory, R.string.search_category, this.itemCategoriesArrayList);
                return;
            case R.id.tvLevelOne:
                showSelectionDialog(this.tvLevelOne, R.string.search_level_1, this.levelOneArrayList);
                return;
            case R.id.tvLevelThree:
                showSelectionDialog(this.tvLevelThree, R.string.search_level_3, this.levelThreeArrayList);
                return;
            case R.id.tvLevelTwo:
                showSelectionDialog(this.tvLevelTwo, R.string.search_level_2, this.levelTwoArrayList);
                return;
            case R.id.tvReportViewCriteria:
                showReportSelectionCriteriaDialog();
                return;
            case R.id.tvSalePerson:
                showSelectionDialog(this.tvSalePerson, R.string.search_sale_person, this.salesPersonArrayList);
                return;
            case R.id.tvSubCategory:
                showSelectionDialog(this.tvSubCategory, R.string.search_sub_category, this.subCategoriesArrayList);
                return;
            case R.id.tvToDate:
                dateType = 1;
                showDatePicker();
                return;
            case R.id.tvTransporter:
                showSelectionDialog(this.tvTransporter, R.string.search_transporter, this.transporterArrayList);
                return;
            case R.id.tvUOM:
                showSelectionDialog(this.tvUOM, R.string.search_uom, this.uomArrayList);
                return;
            case R.id.tvUser:
                showSelectionDialog(this.tvUser, R.string.search_user, this.usersArrayList);
                return;
            case R.id.tvWarehouse:
                showSelectionDialog(this.tvWarehouse, R.string.search_warehouse, this.wareHouseModelArrayList);
                return;
            default:
                return;
        }
    }

    /**
     * Shows a non-cancelable searchable checklist over relatedArrayList. Typing filters the
     * adapter, and Done writes the checked titles, comma-separated, into target. The checked state
     * is read from the list's own models, which Search also reads, so choices persist between
     * dialogs.
     */
    private void showSelectionDialog(TextView target, int hintResId, ArrayList<ParentModel> relatedArrayList) {
        final Dialog dialog = new Dialog(this.context, R.style.Theme_Dialog);
        // The no-title feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.multi_selection_dialog);
        // Not cancelable, so Done is the only way out and the label is always refreshed from the
        // list.
        dialog.setCancelable(false);
        EditText etSearch = dialog.findViewById(R.id.etSearch);
        RecyclerView rvSearch = dialog.findViewById(R.id.rvSearch);
        Button btnDone = dialog.findViewById(R.id.btnDone);
        etSearch.setHint(hintResId);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        rvSearch.addItemDecoration(new DividerItemDecoration(this.context, mLayoutManager.getOrientation()));
        rvSearch.setLayoutManager(mLayoutManager);
        // A new adapter for each dialog; the field keeps it reachable from the search watcher
        // below.
        this.multiSelectionDialogAdapter = new MultiSelectionAdapter(this.context, relatedArrayList, this);
        rvSearch.setAdapter(this.multiSelectionDialogAdapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the adapter on every keystroke.
                ReportsAndPrintsFragment.this.multiSelectionDialogAdapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StringBuilder selectionDetail = new StringBuilder();
                int size = relatedArrayList.size();
                for (int i = 0; i < size; i++) {
                    ReportsAndPrintsFragment.this.parentModel = relatedArrayList.get(i);
                    if (ReportsAndPrintsFragment.this.parentModel.isChecked()) {
                        selectionDetail.append(ReportsAndPrintsFragment.this.parentModel.getCheckAbleItemTitle()).append(", ");
                    }
                }
                // Cuts the trailing comma and space, so A and B checked shows A, B. With nothing
                // checked the label is cleared.
                if (selectionDetail.length() > 1) {
                    target.setText(selectionDetail.substring(0, selectionDetail.length() - 2));
                } else {
                    target.setText("");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists the criteria titles. A tap stores the title and its index, updates the label and
     * closes the dialog, and the index later picks the what value sent with the report.
     */
    private void showReportSelectionCriteriaDialog() {
        final Dialog dialog = new Dialog(this.context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.report_view_type_selection_dialog);
        ListView lvViewTypeSelection = dialog.findViewById(R.id.lvViewTypes);
        lvViewTypeSelection.setAdapter(this.reportCriteriaSelectionAdapter);
        lvViewTypeSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ReportsAndPrintsFragment.this.selectedReportViewTypeCriteria = ReportsAndPrintsFragment.this.selectionCriteriaTitleList[position];
                ReportsAndPrintsFragment.this.selectedReportCriteriaPosition = position;
                ReportsAndPrintsFragment.this.tvReportViewCriteria.setText(ReportsAndPrintsFragment.this.selectedReportViewTypeCriteria);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes the stored date of the side named by dateType to a new DatePickerFragment, with the
     * month still 1-based; the fragment converts it. Any other dateType leaves the bundle empty.
     */
    public void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        switch (dateType) {
            case 0:
                bundle.putInt("day", fromDayCount);
                bundle.putInt("month", fromMonthCount);
                bundle.putInt("year", fromYearCount);
                break;
            case 1:
                bundle.putInt("day", toDayCount);
                bundle.putInt("month", toMonthCount);
                bundle.putInt("year", toYearCount);
                break;
        }
        newFragment.setArguments(bundle);
        // Shown through the activity's fragment manager under a fixed tag.
        newFragment.show(getActivity().getSupportFragmentManager(), "datePickerFragment");
    }

    /**
     * Static so DatePickerFragment can call it without a fragment reference. Stores the date on
     * the side dateType names and shows it as year, month and day separated by
     * MainActivity.dateSeparator, with month and day padded to two digits.
     */
    public static void updateDateView(int year, int month, int day) {
        switch (dateType) {
            case 0:
                fromDayCount = day;
                fromMonthCount = month;
                fromYearCount = year;
                // Year Y, month 3 and day 7 display as Y, 03 and 07 joined by
                // MainActivity.dateSeparator.
                tvFromDate.setText(new StringBuilder().append(fromYearCount).append(MainActivity.dateSeparator).append(numberFormat.format((double) month)).append(MainActivity.dateSeparator).append(numberFormat.format((double) day)));
                return;
            case 1:
                toDayCount = day;
                toMonthCount = month;
                toYearCount = year;
                tvToDate.setText(new StringBuilder().append(toYearCount).append(MainActivity.dateSeparator).append(numberFormat.format((double) month)).append(MainActivity.dateSeparator).append(numberFormat.format((double) day)));
                return;
            default:
                return;
        }
    }

    /**
     * Host activities must implement this, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Static nested so the framework can recreate it. It reaches the form only through the static
     * updateDateView, which writes wherever dateType points when the date is set.
     */
    public static class DatePickerFragment extends DialogFragment {
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months run from 0 to 11, so March arrives as 2 and is stored as 3.
                ReportsAndPrintsFragment.updateDateView(year, month + 1, day);
            }
        };

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Converts back for the dialog, so a stored month 3 opens the picker on index 2. It
            // reads the bundle from showDatePicker without a null check, so arguments must be set.
            return new DatePickerDialog(getActivity(), this.dateSetListener, getArguments().getInt("year"), getArguments().getInt("month") - 1, getArguments().getInt("day"));
        }
    }
}
