package fragments;

import android.net.Uri;
import android.os.Bundle;

/**
 * The sale and purchase report screens of the menu (and their returns): the report form with
 * param1 as the report etype and param2 "detailed" or "summary".
 */
public class SalesPurchaseReportsFragment extends ReportsAndPrintsFragment {

    public SalesPurchaseReportsFragment() {
    }

    /**
     * Same arguments as ReportsAndPrintsFragment.newInstance; extras carries the "ledgerType"
     * entry.
     */
    public static SalesPurchaseReportsFragment newInstance(String param1, String param2, Bundle extras) {
        SalesPurchaseReportsFragment fragment = new SalesPurchaseReportsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putBundle("extras", extras);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
