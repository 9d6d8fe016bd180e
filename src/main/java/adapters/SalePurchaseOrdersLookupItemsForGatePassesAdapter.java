/*
 * Lists voucher items (serial, voucher number, date, party, item, quantity) under a header row,
 * narrows them by voucher number, and hands a tapped row's voucher number to the fragment's
 * fetchPendingOrdersByVRNOARequest. Two lists are kept: the full list as given, and
 * filteredVoucherObjectModelArrayList, which starts as the same list and is replaced whenever
 * ItemFilter publishes a result. Row count, binding and clicks all read the filtered list, with
 * position 0 as the header and position n as filtered index n-1. The totals fields and
 * totalItemsCount are stored and exposed but never used when building rows.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenledor.apps.raotradersretail.R;

import fragments.InwardOutwardVouchersFragment;

import java.util.ArrayList;

import model.VoucherObjectModel;

public class SalePurchaseOrdersLookupItemsForGatePassesAdapter extends RecyclerView.Adapter<SalePurchaseOrdersLookupItemsForGatePassesAdapter.MyViewHolder> implements Filterable {

    private Context context;

    public VoucherObjectModel clickedItemModel = null, itemModel = null;
    public int clickedPosition;

    /**
     * Until a filter runs, both fields refer to the caller's list, so changes made to it by the
     * caller appear in both.
     */
    private ArrayList<VoucherObjectModel> voucherObjectModelArrayList, filteredVoucherObjectModelArrayList;
    private InwardOutwardVouchersFragment inwardOutwardVouchersFragment;

    private ItemFilter mFilter = new ItemFilter();

    /**
     * Taken from the initial list size in the constructor and not updated by filtering, since
     * getItemCount uses the filtered list instead.
     */
    private int totalItemsCount = 0;
    private double totalDiscount = 0, totalQty = 0, totalNAmount = 0, totalGamount = 0, totalTax = 0, totalAmtInclTax = 0;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View row;
        private TextView  tvSR, tvVR, tvQty, tvDate, tvItem, tvParty;

        MyViewHolder(View v) {
            super(v);
            row = v;
            tvSR = row.findViewById(R.id.tvSR);
            tvVR = row.findViewById(R.id.tvVR);
            tvQty = row.findViewById(R.id.tvQty);
            tvDate = row.findViewById(R.id.tvDate);
            tvItem = row.findViewById(R.id.tvItem);
            tvParty = row.findViewById(R.id.tvParty);
        }
    }

    public SalePurchaseOrdersLookupItemsForGatePassesAdapter(Context context, ArrayList<VoucherObjectModel> voucherObjectModelArrayList, InwardOutwardVouchersFragment inwardOutwardVouchersFragment) {
        this.context = context;
        this.voucherObjectModelArrayList = voucherObjectModelArrayList;
        this.filteredVoucherObjectModelArrayList = voucherObjectModelArrayList;
        this.inwardOutwardVouchersFragment = inwardOutwardVouchersFragment;
        this.totalItemsCount = voucherObjectModelArrayList.size();
    }

    @Override
    public SalePurchaseOrdersLookupItemsForGatePassesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        SalePurchaseOrdersLookupItemsForGatePassesAdapter.MyViewHolder viewHolder = null;
        View view;

        // Only two layouts exist: type 0 is the header and every other type gets the item layout.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_outward_so_lookup_header, parent, false);
                viewHolder = new SalePurchaseOrdersLookupItemsForGatePassesAdapter.MyViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_outward_so_lookup_item, parent, false);
                viewHolder = new SalePurchaseOrdersLookupItemsForGatePassesAdapter.MyViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SalePurchaseOrdersLookupItemsForGatePassesAdapter.MyViewHolder holder, final int position) {

        if (position != 0) {

            // Position 1 reads filtered index 0.
            itemModel = filteredVoucherObjectModelArrayList.get(position - 1);

            // Serial numbers follow the filtered order, so if only the 3rd and 7th items match,
            // they are numbered 1 and 2.
            holder.tvSR.setText(String.valueOf(position));
            holder.tvVR.setText(itemModel.getVrnoa());
            // Shows the first ten characters of the date; a value shorter than ten characters
            // throws StringIndexOutOfBoundsException, and null throws NullPointerException.
            holder.tvDate.setText(itemModel.getVrdate().substring(0, 10));
            holder.tvParty.setText(itemModel.getParty_name());
            holder.tvItem.setText(itemModel.getItemName());
            // A null or non-numeric quantity string throws from Double.parseDouble.
            holder.tvQty.setText(String.format("%.2f", Double.parseDouble(itemModel.getSQty())));

            // The index refers to the filtered list; publishResults calls notifyDataSetChanged, so
            // rows are rebound and retagged after each filter.
            holder.row.setTag(position - 1);
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedPosition = (int) view.getTag();
                    clickedItemModel = filteredVoucherObjectModelArrayList.get(clickedPosition);
                    inwardOutwardVouchersFragment.fetchPendingOrdersByVRNOARequest(clickedItemModel.getVrnoa());
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; an empty filter result leaves only the header.
        return filteredVoucherObjectModelArrayList.size() + 1;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(double totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public double getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(double totalQty) {
        this.totalQty = totalQty;
    }

    public double getTotalNAmount() {
        return totalNAmount;
    }

    public void setTotalNAmount(double totalNAmount) {
        this.totalNAmount = totalNAmount;
    }

    public double getTotalGamount() {
        return totalGamount;
    }

    public void setTotalGamount(double totalGamount) {
        this.totalGamount = totalGamount;
    }

    public double getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(double totalTax) {
        this.totalTax = totalTax;
    }

    public double getTotalAmtInclTax() {
        return totalAmtInclTax;
    }

    public void setTotalAmtInclTax(double totalAmtInclTax) {
        this.totalAmtInclTax = totalAmtInclTax;
    }

    /**
     * No totals row here, unlike a three-type layout; every position after 0 is an item.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (position == 0) {
            viewType = 0;
        }  else {
            viewType = 1;
        }

        return viewType;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so the shown list only changes on the main thread.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lower-casing both sides makes the match case-insensitive; an empty constraint
            // matches every item because contains("") is true, and a null constraint throws here.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final ArrayList<VoucherObjectModel> list = voucherObjectModelArrayList;

            int count = list.size();
            // Sized to the full list, which is the most that can match.
            final ArrayList<VoucherObjectModel> nlist = new ArrayList<>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                VoucherObjectModel temp = list.get(i);
                // Matches by substring anywhere in the voucher number: "12" matches both "123" and
                // "512"; a null voucher number throws.
                filterableString = temp.getVrnoa();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(temp);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the filtered reference is replaced; the full list is untouched, so each new
            // filter starts again from every item.
            filteredVoucherObjectModelArrayList = (ArrayList<VoucherObjectModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
