/*
 * A dashboard with four tiles, for purchase, sale, inventory and accounts, each given an icon
 * through Glide. A tap does not switch screens itself: it opens the host MainActivity's navigation
 * drawer and expands the matching menu group, chosen by a fixed index. The host must therefore be
 * MainActivity, and onAttach also requires it to implement OnFragmentInteractionListener.
 * newInstance stores two strings in the arguments, and onCreate reads them back.
 */
package fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zenledor.apps.raotradersretail.MainActivity;
import com.zenledor.apps.raotradersretail.R;

import java.util.ArrayList;

import model.MenuChildModel;
import model.MenuParentModel;

public class DashBoardFragment extends ParentFragment implements View.OnClickListener {
    /**
     * Argument keys shared by newInstance and onCreate; both must use the same names for the
     * values to round-trip.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    RelativeLayout rlPurchase,rlSale,rlInventory,rlAccounts;
    ImageView ivPurchase,ivSale,ivInventory,ivAccounts;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashBoardFragment.
     */
    public static DashBoardFragment newInstance(String param1, String param2) {
        DashBoardFragment fragment = new DashBoardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the inherited field that the rest of the fragment uses for Glide and for the
        // MainActivity casts.
        context=getActivity();
        // Arguments are missing when the fragment is built with its no-argument constructor
        // instead of newInstance, and then both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        returnView=inflater.inflate(R.layout.fragment_dash_board, container, false);
        // init must run after returnView is inflated, because every view lookup goes through it.
        init();
        return returnView;
    }

    private void init() {
        rlPurchase= returnView.findViewById(R.id.rlPurchase);
        rlSale= returnView.findViewById(R.id.rlSale);
        rlInventory= returnView.findViewById(R.id.rlInventory);
        rlAccounts= returnView.findViewById(R.id.rlAccounts);
        ivPurchase= returnView.findViewById(R.id.ivPurchase);
        ivSale= returnView.findViewById(R.id.ivSale);
        ivInventory= returnView.findViewById(R.id.ivInventory);
        ivAccounts= returnView.findViewById(R.id.ivAccounts);
        Glide.with(context).load(R.drawable.ic_purchase_menu).into(ivPurchase);
        Glide.with(context).load(R.drawable.ic_sale_menu).into(ivSale);
        Glide.with(context).load(R.drawable.ic_inventory_menu).into(ivInventory);
        Glide.with(context).load(R.drawable.ic_accounts_menu).into(ivAccounts);

        rlPurchase.setOnClickListener(this);
        rlSale.setOnClickListener(this);
        rlInventory.setOnClickListener(this);
        rlAccounts.setOnClickListener(this);
    }

    /**
     * positionSelected is a group index in the drawer menu and must be within
     * menuParentModelArrayList, or get throws. The drawer opens, the chosen group expands and
     * every other group collapses, so only one group stays open. For example, Inventory passes 3:
     * group 3 expands, and groups 0, 1, 2 and 4 onward collapse.
     */
    public void showDrawerMenu(int positionSelected){
        ExpandableListView expandableListView = ((MainActivity) context).expandableListView;
        ArrayList<MenuParentModel> menuParentModelArrayList = ((MainActivity) context).menuParentModelArrayList;
        ArrayList<MenuChildModel> menuChildModelArrayList = menuParentModelArrayList.get(positionSelected).getMenuChildModelArrayList();

        ((MainActivity)context).drawer.openDrawer(Gravity.START);
        expandableListView.expandGroup(positionSelected);

        for (int i=0;i<menuParentModelArrayList.size();i++){
            if(i!=positionSelected){
                expandableListView.collapseGroup(i);
            }
        }

        // Each child of the chosen group is flagged as expanded before the list scrolls to that
        // group.
        for (int i=0;i<menuChildModelArrayList.size();i++){
            menuChildModelArrayList.get(i).setExpanded(true);
        }
        expandableListView.setSelection(positionSelected);
    }

    /**
     * Forwards to the host only while the fragment is attached; after onDetach, mListener is null
     * and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a RuntimeException
        // rather than later, when the listener is first used.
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
    public void onClick(View v) {
        // Drawer group indices: purchase 1, sale 2, inventory 3, accounts 4, and group 0 is never
        // opened from here. Any other view id matches no case and does nothing.
        switch (v.getId()){
            case R.id.rlPurchase:
                showDrawerMenu(1);
                break;

            case R.id.rlAccounts:
                showDrawerMenu(4);
                break;

            case R.id.rlInventory:
                showDrawerMenu(3);
                break;

            case R.id.rlSale:
                showDrawerMenu(2);
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
