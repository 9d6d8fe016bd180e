/*
 * Displays a voucher's line items in a RecyclerView as a header row, one row per item, and a
 * closing row of totals. Positions are shifted by one: position 0 is the header, positions
 * 1..totalItemsCount map to list index position-1, and totalItemsCount+1 is the totals row. The
 * adapter never counts the list or sums amounts itself, so the caller must set totalItemsCount and
 * the totals through the setters before binding. Tapping an item row while the fragment's
 * isItemEditMode is false records that item and calls the fragment's showOptionsDialog.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenledor.apps.raotradersretail.R;

import fragments.SalePurchaseOrdersVouchersFragment;

import java.util.ArrayList;

import model.VoucherObjectModel;

public class OrdersVoucherItemsAdapter extends RecyclerView.Adapter<OrdersVoucherItemsAdapter.MyViewHolder>  {

    private Context context;

    /**
     * clickedItemModel and clickedPosition are filled by the row click listener just before
     * showOptionsDialog runs; itemModel is overwritten on every bind, so it only holds the most
     * recently bound item.
     */
    public VoucherObjectModel clickedItemModel = null, itemModel = null;
    public int clickedPosition;

    private ArrayList<VoucherObjectModel> voucherObjectModelArrayList;
    private SalePurchaseOrdersVouchersFragment salePurchaseOrdersVouchersFragment;

    /**
     * Drives both getItemCount and the position of the totals row; left at 0, the list shows only
     * the header and the totals row.
     */
    private int totalItemsCount = 0;
    /**
     * Only quantity, discount and net amount are shown in the totals row; the other totals are
     * only stored and returned by their getters.
     */
    private double totalDiscount = 0, totalQty = 0, totalNAmount = 0, totalGamount = 0, totalTax = 0, totalAmtInclTax = 0;

    /**
     * One holder type serves the header, item and totals layouts; findViewById returns null for
     * ids a layout lacks, so binding code may only touch views present in the layout used at that
     * position.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View row;
        private TextView  tvSR, tvTitle, tvQty, tvRate, tvGrossAmount, tvDiscountPer, tvDiscount, tvNetAmount,
                tvTax, tvAmountInTax,  tvTaxPer, tvExtraRate, tvFinalRate;

        MyViewHolder(View v) {
            super(v);
            row = v;
            tvSR = row.findViewById(R.id.tvSR);

            tvTitle = row.findViewById(R.id.tvTitle);
            tvQty = row.findViewById(R.id.tvQty);
            tvRate = row.findViewById(R.id.tvRate);
            tvGrossAmount = row.findViewById(R.id.tvGrossAmount);
            tvDiscountPer = row.findViewById(R.id.tvDiscountPer);
            tvDiscount = row.findViewById(R.id.tvDiscount);
            tvNetAmount = row.findViewById(R.id.tvNetAmount);
            tvTax = row.findViewById(R.id.tvTax);
            tvAmountInTax = row.findViewById(R.id.tvAmountInTax);

            tvTaxPer = row.findViewById(R.id.tvTaxPer);
            tvExtraRate = row.findViewById(R.id.tvExtraRate);
            tvFinalRate = row.findViewById(R.id.tvFinalRate);
        }
    }

    public OrdersVoucherItemsAdapter(Context context, ArrayList<VoucherObjectModel> voucherObjectModelArrayList, SalePurchaseOrdersVouchersFragment salePurchaseOrdersVouchersFragment) {
        this.context = context;
        this.voucherObjectModelArrayList = voucherObjectModelArrayList;
        this.salePurchaseOrdersVouchersFragment = salePurchaseOrdersVouchersFragment;
    }

    @Override
    public OrdersVoucherItemsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        OrdersVoucherItemsAdapter.MyViewHolder viewHolder = null;
        View view;

        // The view type comes from getItemViewType: 0 inflates the header and 2 the totals row; 1,
        // used for items, falls through to the default item layout.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_orders_vouchers_header, parent, false);
                viewHolder = new OrdersVoucherItemsAdapter.MyViewHolder(view);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_orders_vouchers_footer, parent, false);
                viewHolder = new OrdersVoucherItemsAdapter.MyViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_orders_vouchers_item, parent, false);
                viewHolder = new OrdersVoucherItemsAdapter.MyViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final OrdersVoucherItemsAdapter.MyViewHolder holder, final int position) {

        // The header at position 0 is left as inflated and gets no data.
        if (position != 0) {
            // The totals row is found from totalItemsCount, not the list size: with
            // totalItemsCount 3, positions 1 to 3 are items and 4 is totals.
            if (position == totalItemsCount + 1) { //##last row for total
                // Two decimals in the default locale, so 12.5 shows as "12.50" (the decimal mark
                // can be a comma in some locales).
                holder.tvQty.setText(String.format("%.2f", getTotalQty()));
                holder.tvDiscount.setText(String.format("%.2f", getTotalDiscount()));
                holder.tvNetAmount.setText(String.format("%.2f", getTotalNAmount()));
            } else {
                // Position 1 reads list index 0; if totalItemsCount is larger than the list, get
                // throws IndexOutOfBoundsException.
                itemModel = voucherObjectModelArrayList.get(position - 1);

                // The adapter position doubles as a 1-based serial number.
                holder.tvSR.setText(String.valueOf(position));
                holder.tvTitle.setText(itemModel.getItemName());
                // Amounts arrive as strings; Double.parseDouble throws NullPointerException on
                // null and NumberFormatException on non-numeric text, which aborts the bind.
                holder.tvQty.setText(String.format("%.2f", Double.parseDouble(itemModel.getSQty())));
                holder.tvRate.setText(String.format("%.2f", Double.parseDouble(itemModel.getSRate())));
                holder.tvExtraRate.setText(String.format("%.2f", Double.parseDouble(itemModel.getEx_rate())));
                holder.tvFinalRate.setText(String.format("%.2f", Double.parseDouble(itemModel.getF_rate())));
                holder.tvDiscountPer.setText(String.format("%.2f", Double.parseDouble(itemModel.getSDiscount())));
                holder.tvDiscount.setText(String.format("%.2f", Double.parseDouble(itemModel.getSDamount())));
                holder.tvNetAmount.setText(String.format("%.2f", Double.parseDouble(itemModel.getSNet())));

                // The list index is stored on the recycled row at every bind, so the listener
                // reads the row's current index at click time instead of a captured position.
                holder.row.setTag(position - 1);
                holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Taps are ignored while the fragment is editing an item.
                        if(!salePurchaseOrdersVouchersFragment.isItemEditMode) {
                            clickedPosition = (int) view.getTag();
                            clickedItemModel = voucherObjectModelArrayList.get(clickedPosition);
                            salePurchaseOrdersVouchersFragment.showOptionsDialog();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        int viewType;

        if (position == 0) {
            viewType = 0;
        } else if (position == totalItemsCount + 1) {
            viewType = 2;
        } else {
            viewType = 1;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // Header plus items plus totals row: totalItemsCount 3 gives 5 rows, 0 gives 2.
        return totalItemsCount + 2;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    /**
     * No notify call is made, so the new count only shows after the caller refreshes the adapter.
     */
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
}
