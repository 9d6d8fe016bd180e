/*
 * Shows cash voucher entries in a RecyclerView, with a header row at position 0 and a footer row
 * holding the total amount. The row count comes from totalItemsCount rather than from the list
 * size, so the caller sets it and totalAmount before refreshing. An entry at position p reads list
 * index p - 1. Tapping an entry outside the fragment's item edit mode records the index and model
 * in public fields, then asks the fragment to show its options dialog.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenledor.apps.raotradersretail.R;

import fragments.CashVoucherFragment;

import java.util.ArrayList;

import model.CashVoucherObjectModel;

public class CashVoucherItemsAdapter extends RecyclerView.Adapter<CashVoucherItemsAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<CashVoucherObjectModel> cashVoucherObjectModelArrayList;
    private CashVoucherFragment cashVoucherFragment;
    public int clickedPosition;
    /**
     * Set together with clickedPosition on a row tap, just before showOptionsDialog is called. It
     * keeps the last tapped model until the next tap.
     */
    public CashVoucherObjectModel clickedItemModel = null;
    /**
     * Overwritten on every bind, so it holds the most recently drawn entry, not a selected one.
     */
    public CashVoucherObjectModel itemModel = null;

    private int totalItemsCount = 0;
    private double totalAmount = 0.0f;
    /**
     * Chooses which field an entry shows as its amount: debit when the value is "cpv" (compared
     * ignoring case), credit for any other value.
     */
    String eType = "cpv";

    public CashVoucherItemsAdapter(Context context, ArrayList<CashVoucherObjectModel> cashVoucherObjectModelArrayList, CashVoucherFragment cashVoucherFragment, String eType) {
        this.context = context;
        this.cashVoucherObjectModelArrayList = cashVoucherObjectModelArrayList;
        this.cashVoucherFragment = cashVoucherFragment;
        this.eType = eType;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates the header and 2 the footer; any other type inflates an entry row,
        // matching getItemViewType.
        switch (viewType) {
            case 0:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_cash_voucher_header, parent, false));

            case 2:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_cash_voucher_footer, parent, false));

            default:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_cash_voucher_item, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        switch (position) {
            case 0:
                // nth to do
                break;

            default:
                // With totalItemsCount = 3 the positions are header 0, entries 1 to 3 and footer
                // 4, so 3 + 1 marks the footer.
                if (position == (totalItemsCount + 1)) {
                    holder.tvAmount.setText(String.format("%.1f", getTotalAmount()));
                } else {

                    itemModel = cashVoucherObjectModelArrayList.get((position - 1));
                    holder.tvTitle.setText(itemModel.getPartyName());

                    if (eType.equalsIgnoreCase("cpv")) {
                        // The debit or credit string is parsed as a double, and an empty or
                        // non-numeric value throws NumberFormatException. It is shown with one
                        // decimal, so "12.34" appears as 12.3.
                        holder.tvAmount.setText(String.format("%.1f", Double.parseDouble(itemModel.getDebit())));
                    } else {
                        holder.tvAmount.setText(String.format("%.1f", Double.parseDouble(itemModel.getCredit())));
                    }

                    holder.tvRemarks.setText(itemModel.getDescription());
                    holder.tvInvoice.setText(itemModel.getInvoice());

                    // The tag stores the list index, which the click listener reads back from the
                    // view when the row is tapped.
                    holder.row.setTag((position - 1));
                    holder.row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!cashVoucherFragment.isItemEditMode) {
                                clickedPosition = (Integer) view.getTag();
                                clickedItemModel = cashVoucherObjectModelArrayList.get(clickedPosition);
                                cashVoucherFragment.showOptionsDialog();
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
        // Two extra rows for the header and footer, so zero entries still shows both.
        return (totalItemsCount + 2);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private View row;
        private TextView tvTitle, tvRemarks,tvInvoice, tvAmount;

        MyViewHolder(View itemView) {
            super(itemView);
            row = itemView;

            tvTitle = (TextView) row.findViewById(R.id.tvTitle);
            tvAmount = (TextView) row.findViewById(R.id.tvAmount);
            tvRemarks = (TextView) row.findViewById(R.id.tvRemarks);
            tvInvoice = (TextView) row.findViewById(R.id.tvInvoice);
        }
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }
}
