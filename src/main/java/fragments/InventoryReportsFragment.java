package fragments;

import android.net.Uri;
import android.os.Bundle;

/**
 * The inventory and account report screens of the menu: the report form with param1 as the
 * report etype (e.g. "stockReport", "accountLedgerReport") and param2 "detailed" or "".
 */
public class InventoryReportsFragment extends ReportsAndPrintsFragment {

    public InventoryReportsFragment() {
    }

    /**
     * Same arguments as ReportsAndPrintsFragment.newInstance; extras carries the "ledgerType"
     * entry.
     */
    public static InventoryReportsFragment newInstance(String param1, String param2, Bundle extras) {
        InventoryReportsFragment fragment = new InventoryReportsFragment();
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
