package fragments;

import android.net.Uri;
import android.os.Bundle;

/**
 * The journal voucher screen of the menu: the cash voucher screen with eType "jv" (param1), so it
 * gets its voucher numbers, loads and saves ledger rows under that type.
 */
public class JournalVoucherFragment extends CashVoucherFragment {

    public JournalVoucherFragment() {
    }

    /**
     * Same arguments as CashVoucherFragment.newInstance: param1 is the voucher type, param2 the
     * header text, extras is kept on the inherited field.
     */
    public static JournalVoucherFragment newInstance(String param1, String param2, Bundle extras) {
        JournalVoucherFragment fragment = new JournalVoucherFragment();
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
