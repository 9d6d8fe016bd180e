/*
 * Shows inward or outward voucher items as a table, with a header row, one row per item and a
 * footer with the total quantity. Row count and totals come from setters, so the caller keeps them
 * in step with the list before refreshing. Only totalQty is displayed; the other totals are just
 * stored and returned. While the fragment is in item edit mode, taps do nothing. Otherwise a row
 * tap opens the options dialog, and a warehouse tap either opens warehouse selection (inward) or
 * requests stock for the item (outward).
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenledor.apps.raotradersretail.R;

import fragments.InwardOutwardVouchersFragment;

import java.util.ArrayList;

import model.VoucherObjectModel;

public class InwardOutwardVoucherItemsAdapter extends RecyclerView.Adapter<InwardOutwardVoucherItemsAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<VoucherObjectModel> voucherObjectModelArrayList;
    private InwardOutwardVouchersFragment inwardOutwardVouchersFragment;
    public int clickedPosition;
    public VoucherObjectModel clickedItemModel = null;
    public VoucherObjectModel itemModel = null;

    /**
     * Number of item rows. It must not exceed the list size, otherwise binding an item row throws
     * IndexOutOfBoundsException.
     */
    private int totalItemsCount = 0;
    private double totalDiscount = 0.0f;
    private double totalQty = 0.0f;
    private double totalNAmount = 0.0f;
    private double totalGamount = 0.0f;
    private double totalTax = 0.0f;
    private double totalAmtInclTax = 0.0f;

    public InwardOutwardVoucherItemsAdapter(Context context, ArrayList<VoucherObjectModel> voucherObjectModelArrayList, InwardOutwardVouchersFragment inwardOutwardVouchersFragment) {
        this.context = context;
        this.voucherObjectModelArrayList = voucherObjectModelArrayList;
        this.inwardOutwardVouchersFragment = inwardOutwardVouchersFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the header and 2 the footer; any other type inflates an item row, as
        // returned by getItemViewType.
        switch (viewType) {
            case 0:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_inward_outward_items_header, parent, false));

            case 2:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_inward_outward_items_footer, parent, false));

            default:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_inward_outward_items_item, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        switch (position) {
            case 0:
                // nth to do
                break;

            default:
                // The footer sits at totalItemsCount + 1, so 5 items put it at position 6. It
                // shows the total quantity with two decimals.
                if (position == (totalItemsCount + 1)) {
                    holder.tvQty.setText(String.format("%.2f", getTotalQty()));
                } else {
                    itemModel = voucherObjectModelArrayList.get((position - 1));

                    // The serial number is the adapter position itself. The first item is at
                    // position 1, because the header holds 0, so it shows 1.
                    holder.tvSR.setText(String.valueOf(position));
                    holder.tvItem.setText(itemModel.getItemName());
                    // An empty department name shows a prompt in place of the warehouse name.
                    if (itemModel.getDeptName().isEmpty()) {
                        holder.tvWarehouse.setText("Choose Warehouse");
                    } else {
                        holder.tvWarehouse.setText(itemModel.getDeptName());
                    }
                    // An empty quantity counts as zero, as in the warehouse click handler below.
                    holder.tvQty.setText(String.format("%.2f", Double.parseDouble(itemModel.getSQty().isEmpty() ? "0" : itemModel.getSQty())));

                    // The row and the warehouse label both carry the list index, so either
                    // listener can find which item was tapped.
                    holder.row.setTag((position - 1));
                    holder.tvWarehouse.setTag((position - 1));
                    holder.tvWarehouse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!inwardOutwardVouchersFragment.isItemEditMode) {
                                clickedPosition = (Integer) view.getTag();
                                clickedItemModel = voucherObjectModelArrayList.get(clickedPosition);
                                // eType is compared ignoring case; any value other than inward or
                                // outward makes the warehouse tap do nothing.
                                if (inwardOutwardVouchersFragment.eType.equalsIgnoreCase("inward")) {
                                    inwardOutwardVouchersFragment.showWareHouseSelectionDialog();
                                } else if (inwardOutwardVouchersFragment.eType.equalsIgnoreCase("outward")) {
                                    String qty = clickedItemModel.getSQty();
                                    // Outward needs a quantity before stock is fetched. An empty
                                    // quantity counts as 0, so "" and "0" both show the prompt,
                                    // while "2.5" goes on to the stock request for that item's id.
                                    if (Double.parseDouble(qty.isEmpty() ? "0" : qty) == 0) {
                                        inwardOutwardVouchersFragment.showToast("Plz enter qty first!", Toast.LENGTH_LONG, Gravity.CENTER);
                                    } else {
                                        inwardOutwardVouchersFragment.fetchWarehouseStockForItemRequest(clickedItemModel.getItemId());
                                    }
                                }
                            }
                        }
                    });

                    // Stores the same index and model as the warehouse tap, then opens the options
                    // dialog.
                    holder.row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!inwardOutwardVouchersFragment.isItemEditMode) {
                                clickedPosition = (Integer) view.getTag();
                                clickedItemModel = voucherObjectModelArrayList.get(clickedPosition);
                                inwardOutwardVouchersFragment.showOptionsDialog();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == (totalItemsCount + 1)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // The header and footer add two rows, so 0 items gives 2.
        return (totalItemsCount + 2);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private View row;
        private TextView tvSR, tvItem, tvWarehouse, tvQty, tvActions;

        MyViewHolder(View itemView) {
            super(itemView);
            row = itemView;

            tvSR = (TextView) row.findViewById(R.id.tvSR);
            tvItem = (TextView) row.findViewById(R.id.tvItem);
            tvWarehouse = (TextView) row.findViewById(R.id.tvWarehouse);
            tvQty = (TextView) row.findViewById(R.id.tvQty);
        }
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    /**
     * Changes both getItemCount and the footer position; the RecyclerView needs a notify call
     * afterwards to redraw with the new count.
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

    /**
     * Appears in the footer, with two decimals, the next time that row is bound.
     */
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
