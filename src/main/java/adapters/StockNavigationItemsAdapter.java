/*
 * Lists records that have an item name, a quantity and from and to locations, with a header row
 * above them and a footer row showing the total quantity. The header takes position 0, so a record
 * sits at its list index plus 1, and the footer comes right after the last record. The row count
 * comes from totalItemsCount and the footer from setTotalQty, so the caller must set both to match
 * the list before refreshing. A tap on a record stores its index and the record in public fields,
 * then asks the fragment to show its options dialog.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenledor.apps.raotradersretail.R;

import fragments.StockNavigationFragment;

import java.util.ArrayList;

import model.StockNavigationModel;

public class StockNavigationItemsAdapter extends RecyclerView.Adapter<StockNavigationItemsAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<StockNavigationModel> stockNavigationModelArrayList;
    public int clickedPosition;
    public StockNavigationModel clickedItemModel = null, itemModel = null;
    private StockNavigationFragment stockNavigationFragment;
    /**
     * Set by the caller. getItemCount adds 2 for header and footer, and the list must hold at
     * least this many records.
     */
    private int totalItemsCount = 0;
    private double totalQty = 0.00;

    public StockNavigationItemsAdapter(Context context, ArrayList<StockNavigationModel> stockNavigationModelArrayList, StockNavigationFragment stockNavigationFragment) {
        this.context = context;
        this.stockNavigationModelArrayList = stockNavigationModelArrayList;
        this.stockNavigationFragment = stockNavigationFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root;

        // Type 0 is the header and type 2 the footer, as chosen in getItemViewType; any other type
        // gets the item layout.
        switch (viewType) {
            case 0:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_stock_navigation_header, parent, false);

                break;
            case 2:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_stock_navigation_footer, parent, false);

                break;
            default:
                root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_stock_navigation_item, parent, false);
        }

        return new MyViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (position == 0) {
            // header row has nothing to bind
        }

        else if (position == (totalItemsCount + 1)) {
            // Shows the value given to setTotalQty, not a sum of the list, rounded to one decimal,
            // so 12.46 shows 12.5.
            holder.tvQty.setText(String.format("%.1f", getTotalQty()));
        }

        else {
            // Subtracting 1 skips the header: with three records, positions 1, 2 and 3 bind list
            // indices 0, 1 and 2, and position 4 is the footer.
            itemModel = stockNavigationModelArrayList.get(position - 1);

            holder.tvTitle.setText(itemModel.getItemName());
            // getQty must return a numeric string, or Double.parseDouble throws and the bind
            // fails.
            holder.tvQty.setText(String.format("%.1f", Double.parseDouble(itemModel.getQty())));
            holder.tvLocationFrom.setText(itemModel.getDeptFrom());
            holder.tvLocationTo.setText(itemModel.getDeptTo());

            // The list index is kept on the row view and read back when the row is tapped.
            holder.row.setTag(position - 1);

            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedPosition = (Integer) view.getTag();

                    // Both fields are set before the dialog opens, so the fragment can read the
                    // chosen record from this adapter while it handles the option.
                    clickedItemModel = stockNavigationModelArrayList.get(clickedPosition);

                    stockNavigationFragment.showOptionsDialog();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for header and footer, so with no records both still show and the footer
        // sits at position 1.
        return totalItemsCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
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
        private TextView tvTitle, tvQty, tvLocationFrom, tvLocationTo;

        MyViewHolder(View view) {
            super(view);

            row = view;

            tvTitle = row.findViewById(R.id.tvTitle);
            tvQty = row.findViewById(R.id.tvQty);
            tvLocationFrom = row.findViewById(R.id.tvLocationFrom);
            tvLocationTo = row.findViewById(R.id.tvLocationTo);
        }
    }

    public void setTotalQty(double totalQty) {
        this.totalQty = totalQty;
    }

    public double getTotalQty() {
        return totalQty;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

}
