/*
 * Builds a tabbed pager for one setup type and picks its pages from `setupType`: a form page
 * followed by a list page, or the list alone. It connects the two pages in both directions.
 * `onItemEditClick` moves to page 0 and hands the chosen record to the form, and
 * `refreshAllRecords` moves to page 1 and tells the list to reload. The adapter keeps
 * `fragmentsList` pointed at the page instances the fragment manager actually shows, so both
 * routes reach live fragments.
 */
package fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenledor.apps.raotradersretail.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import model.BrandModel;
import model.CategoryModel;
import model.ItemModel;
import model.PartyModel;
import model.SalesManModel;
import model.SubCategoryModel;

public class SetupParentFragment extends ParentFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ViewPager vpMain;
    TabLayout tabLayout;
    String[] tabTitles;
    ViewAllFragmentAdapter viewAllFragmentAdapter;
    ArrayList<Fragment> fragmentsList;
    /**
     * Copied from the first argument in `onCreate`; it decides both which pages exist and which
     * edit overloads act.
     */
    String setupType="";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public SetupParentFragment() {
        // Required empty public constructor
    }

    /**
     * `tabTitles` must have at least one entry per page, because `getPageTitle` indexes it
     * directly.
     */
    public static SetupParentFragment newInstance(String param1, String param2, String[] tabTitles) {
        SetupParentFragment fragment = new SetupParentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putStringArray("tabTitles", tabTitles);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // `context`, `extras`, the titles and `setupType` are set only when arguments exist;
            // otherwise `setupType` stays "" and only the list page is built.
            context = getActivity();
            extras = getArguments().getBundle("extras");
            tabTitles = getArguments().getStringArray("tabTitles");
            // The first argument serves as both `mParam1` and the setup type.
            setupType = mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        returnView = inflater.inflate(R.layout.fragment_setup_parent, container, false);
        vpMain = (ViewPager)returnView.findViewById(R.id.vpMain);
        tabLayout = (TabLayout) returnView.findViewById(R.id.tabLayout);
        fragmentsList = new ArrayList<>();
        // For a type with a form the form is page 0 and the list is page 1. Any other type gets
        // only the list, at page 0.
        switch (setupType){
            case "generalaccounts":
                // Only the general-accounts form receives a non-empty second and third argument;
                // the other forms get empty strings.
                fragmentsList.add(DefinePartiesFragment.newInstance(setupType, "Creating General Account...", "General", null));
                break;
            case "customers":
                fragmentsList.add(DefineCustomerFragment.newInstance(setupType, "", "", null));
                break;
            case "suppliers":
                fragmentsList.add(DefineSupplierFragment.newInstance(setupType, "", "", null));
                break;
            case "products":
                fragmentsList.add(DefineProductFragment.newInstance(setupType, "", "", null));
                break;
            case "subcategories":
                fragmentsList.add(DefineSubCategoryFragment.newInstance(setupType, "", "", null));
                break;
            case "salesman":
                fragmentsList.add(DefineSalesManFragment.newInstance(setupType, "", "", null));
                break;
        }
        // For example, "suppliers" yields [supplier form, list] with a count of 2, while "brands"
        // matches no case and yields [list] with a count of 1.
        fragmentsList.add(SetupViewAllFragment.newInstance(setupType, ""));
        // Pages are added through the child fragment manager, so inside them `getParentFragment()`
        // returns this fragment, which `DefineSupplierFragment` depends on.
        viewAllFragmentAdapter = new ViewAllFragmentAdapter(context,getChildFragmentManager());
        vpMain.setAdapter(viewAllFragmentAdapter);
        // Tab labels come from `getPageTitle`, so they follow `tabTitles` by position.
        tabLayout.setupWithViewPager(vpMain);
        return returnView;
    }

    /**
     * The pager moves to page 0 first, then the record goes to the fragment stored there. Only the
     * three party types forward the record; any other type just switches pages.
     */
    public void onItemEditClick(PartyModel partyModel) {
        vpMain.setCurrentItem(0);
        switch (setupType){
            case "generalaccounts":
            case "customers":
            case "suppliers":
                ((ParentFragment)viewAllFragmentAdapter.getItem(0)).populateFieldsForEdit(partyModel);
                break;
        }
    }

    /**
     * Each overload forwards only when `setupType` matches its own model kind; for any other type
     * it only switches to page 0.
     */
    public void onItemEditClick(BrandModel brandModel) {
        vpMain.setCurrentItem(0);
        switch (setupType){
            case "brands":
                ((ParentFragment)viewAllFragmentAdapter.getItem(0)).populateFieldsForEdit(brandModel);
                break;
        }
    }

    public void onItemEditClick(CategoryModel categoryModel) {
        vpMain.setCurrentItem(0);
        switch (setupType){
            case "categories":
                ((ParentFragment)viewAllFragmentAdapter.getItem(0)).populateFieldsForEdit(categoryModel);
                break;
        }
    }

    public void onItemEditClick(SubCategoryModel subCategoryModel) {
        vpMain.setCurrentItem(0);
        switch (setupType){
            case "subcategories":
                ((ParentFragment)viewAllFragmentAdapter.getItem(0)).populateFieldsForEdit(subCategoryModel);
                break;
        }
    }

    public void onItemEditClick(ItemModel itemModel) {
        vpMain.setCurrentItem(0);
        switch (setupType){
            case "products":
                ((ParentFragment)viewAllFragmentAdapter.getItem(0)).populateFieldsForEdit(itemModel);
                break;
        }
    }

    public void onItemEditClick(SalesManModel salesManModel) {
        vpMain.setCurrentItem(0);
        switch (setupType){
            case "salesman":
                ((ParentFragment)viewAllFragmentAdapter.getItem(0)).populateFieldsForEdit(salesManModel);
                break;
        }
    }

    /**
     * Assumes the list sits at index 1, which holds only for the types that add a form page; with
     * a single page, `getItem(1)` would go past the end of the list.
     */
    public void refreshAllRecords() {
        vpMain.setCurrentItem(1);
        SetupViewAllFragment setupViewAllFragment = (SetupViewAllFragment)viewAllFragmentAdapter.getItem(1);
        setupViewAllFragment.fetchAllRecords();
    }

    /**
     * A non-static inner class, so it reads the outer fragment's `fragmentsList` and `tabTitles`
     * directly.
     */
    public class ViewAllFragmentAdapter extends FragmentPagerAdapter {

        private Context mContext;

        public ViewAllFragmentAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        // This determines the fragment for each tab
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than creating one, so outer methods that call
            // `getItem` reach the page currently held in the list.
            return fragmentsList.get(position);
        }

        // The pager shows the page the fragment manager restored, if any, in place of getItem's;
        // storing it keeps getItem returning the page on screen.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentsList.set(position, fragment);
            return fragment;
        }

        // This determines the number of tabs
        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        // This determines the title for each tab
        @Override
        public CharSequence getPageTitle(int position) {
            // Throws if `tabTitles` is null or shorter than `getCount()`.
            return tabTitles[position];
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
        // The host activity must implement this fragment's listener interface, or attaching throws
        // a `RuntimeException`.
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
        // After detach, `onButtonPressed` has no listener and does nothing.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
