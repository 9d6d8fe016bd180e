package fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zenledor.apps.raotradersretail.R;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            selectReportType(getArguments().getString("param2"));
        }
        return view;
    }

    /**
     * The form sends "detailed" when rbDetailed is checked and "summary" otherwise, so the type
     * the menu asked for is preselected there; any other value leaves the form's default.
     */
    private void selectReportType(String reportType) {
        if (reportType == null || rgSummaryDetail == null) {
            return;
        }
        if (reportType.equalsIgnoreCase("detailed")) {
            rgSummaryDetail.check(R.id.rbDetailed);
        } else if (reportType.equalsIgnoreCase("summary")) {
            for (int i = 0; i < rgSummaryDetail.getChildCount(); i++) {
                View child = rgSummaryDetail.getChildAt(i);
                if (child instanceof RadioButton && child.getId() != R.id.rbDetailed) {
                    rgSummaryDetail.check(child.getId());
                    break;
                }
            }
        }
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
