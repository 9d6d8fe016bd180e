/*
 * Lists voucher lines with a header row above them and a footer row of totals. The header takes
 * position 0, so a line sits at its list index plus 1, and the footer follows the last line. The
 * row count comes from totalItemsCount and the six footer totals from their setters, so the caller
 * sets all of them to match the list before refreshing. A tap on a line stores its index and the
 * record in public fields, then asks parentFragment to show its options dialog.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenledor.apps.raotradersretail.R;

import fragments.ParentFragment;

import java.util.ArrayList;

import model.VoucherObjectModel;

public class VoucherItemsAdapter  extends RecyclerView.Adapter<VoucherItemsAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<VoucherObjectModel> voucherObjectModelArrayList;
    public int clickedPosition;
    public VoucherObjectModel clickedItemModel = null, itemModel = null;
    private ParentFragment parentFragment;
    private int totalItemsCount = 0;
    /**
     * Footer totals. Each is set by the caller and shown as given; none is computed from the list
     * here.
     */
    private double totalDiscount = 0.00, totalQty = 0.00,  totalNAmount = 0.00, totalGamount = 0.00, totalTax = 0, totalAmtInclTax = 0;

    public VoucherItemsAdapter(Context context, ArrayList<VoucherObjectModel> voucherObjectModelArrayList, ParentFragment parentFragment) {
        this.context = context;
        this.voucherObjectModelArrayList = voucherObjectModelArrayList;
        this.parentFragment = parentFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root;

        switch (viewType) {
            case 0:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_vouchers_header, parent, false);

                break;
            case 2:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_vouchers_footer, parent, false);

                break;
            default:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_vouchers_item, parent, false);
        }

        return new VoucherItemsAdapter.MyViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final VoucherItemsAdapter.MyViewHolder holder, final int position) {
        if (position == 0) {
            // header row has nothing to bind
        }

        else if (position == (totalItemsCount + 1)) {
            // The footer fills six views by the same ids as an item row, so its layout needs
            // tvQty, tvDiscount, tvNAmount, tvAmountInTax, tvTax and tvGrossAmount. Each total
            // rounds to one decimal, so 1249.96 shows 1250.0.
            holder.tvQty.setText(String.format("%.1f", getTotalQty()));
            holder.tvDiscount.setText(String.format("%.1f", getTotalDiscount()));
            holder.tvNAmount.setText(String.format("%.1f", getTotalNAmount()));
            holder.tvAmountInTax.setText(String.format("%.1f", getTotalAmtInclTax()));
            holder.tvTax.setText(String.format("%.1f", getTotalTax()));
            holder.tvGrossAmount.setText(String.format("%.1f", getTotalGamount()));
        }

        else {
            // Subtracting 1 skips the header: with two lines, positions 1 and 2 bind indices 0 and
            // 1, and position 3 is the footer.
            itemModel = voucherObjectModelArrayList.get(position - 1);

            holder.tvBarcode.setText(itemModel.getItemBarcode());
            holder.tvTitle.setText(itemModel.getItemName());
            // Each number is stored as text and parsed before it is formatted, so all nine parsed
            // getters must return numeric strings, or parseDouble throws and the bind fails.
            holder.tvQty.setText(String.format("%.1f", Double.parseDouble(itemModel.getSQty())));
            holder.tvRate.setText(String.format("%.1f", Double.parseDouble(itemModel.getSRate())));
            holder.tvGrossAmount.setText(String.format("%.1f", Double.parseDouble(itemModel.getSAmount())));
            // Percent columns use the same one-decimal format, so a discount percent of 7.26 shows
            // 7.3.
            holder.tvDiscountPer.setText(String.format("%.1f", Double.parseDouble(itemModel.getSDiscount())));
            holder.tvDiscount.setText(String.format("%.1f", Double.parseDouble(itemModel.getSDamount())));
            holder.tvNAmount.setText(String.format("%.1f", Double.parseDouble(itemModel.getSNet())));
            holder.tvTax.setText(String.format("%.1f", Double.parseDouble(itemModel.getTaxamount())));
            holder.tvTaxPer.setText(String.format("%.1f", Double.parseDouble(itemModel.getTaxpercent())));
            holder.tvAmountInTax.setText(String.format("%.1f", Double.parseDouble(itemModel.getNettaxamount())));

            // The list index is kept on the row view and read back when the row is tapped.
            holder.row.setTag(position - 1);

            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedPosition = (Integer) view.getTag();

                    // The record is stored before the dialog opens, so parentFragment can read
                    // clickedItemModel and clickedPosition from this adapter.
                    clickedItemModel = voucherObjectModelArrayList.get(clickedPosition);

                    parentFragment.showOptionsDialog();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // totalItemsCount decides the rows, not the list size. It must not exceed the list size,
        // or binding the last item rows reads past the end of the list.
        return totalItemsCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Header at 0, footer just after the last line, lines in between; the returned values must
        // match the cases in onCreateViewHolder.
        if (position == 0) {
            return 0;
        }

        else if (position == (totalItemsCount + 1)) {
            return 2;
        }

        return 1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View row;
        private TextView tvBarcode, tvTitle, tvQty, tvRate, tvGrossAmount, tvDiscountPer, tvDiscount, tvNAmount, tvTax, tvAmountInTax, tvTaxPer;

        MyViewHolder(View view) {
            super(view);

            row = view;

            tvBarcode = row.findViewById(R.id.tvBarcode);
            tvTitle = row.findViewById(R.id.tvTitle);
            tvQty = row.findViewById(R.id.tvQty);
            tvRate = row.findViewById(R.id.tvRate);
            tvGrossAmount = row.findViewById(R.id.tvGrossAmount);
            tvDiscountPer = row.findViewById(R.id.tvDiscountPer);
            tvDiscount = row.findViewById(R.id.tvDiscount);
            tvNAmount = row.findViewById(R.id.tvNAmount);
            tvTax = row.findViewById(R.id.tvTax);
            tvAmountInTax = row.findViewById(R.id.tvAmountInTax);
            tvTaxPer = row.findViewById(R.id.tvTaxPer);
        }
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

    /**
     * The totals are plain stored values; after changing one, the adapter has to be refreshed
     * before the footer shows it.
     */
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
