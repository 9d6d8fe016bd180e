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
import model.WareHouseModel;

/**
 * Searchable warehouse list of the gate pass screen. Tapping a warehouse assigns it to the voucher
 * line whose warehouse label was tapped (the item adapter's clickedItemModel), refreshes the
 * lines and closes the dialog.
 */
public class InwardOutwardWarehouseSelectionAdapter extends RecyclerView.Adapter<InwardOutwardWarehouseSelectionAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private ArrayList<WareHouseModel> wareHouseModelArrayList, filteredWareHouseModelArrayList;
    private InwardOutwardVouchersFragment inwardOutwardVouchersFragment;
    private ItemFilter mFilter = new ItemFilter();
    public WareHouseModel clickedItemModel = null, itemModel = null;
    public int clickedPosition;

    public InwardOutwardWarehouseSelectionAdapter(Context context, ArrayList<WareHouseModel> wareHouseModelArrayList, InwardOutwardVouchersFragment inwardOutwardVouchersFragment) {
        this.context = context;
        this.wareHouseModelArrayList = wareHouseModelArrayList;
        // Both start as the same list; filtering replaces only the filtered reference.
        this.filteredWareHouseModelArrayList = wareHouseModelArrayList;
        this.inwardOutwardVouchersFragment = inwardOutwardVouchersFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_spinner_item_selection_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        itemModel = filteredWareHouseModelArrayList.get(position);

        holder.tvTitle.setText(itemModel.getName());

        // The tag is the index into the filtered list as of this bind; each filter result rebinds
        // the rows.
        holder.row.setTag(position);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedPosition = (Integer) view.getTag();
                clickedItemModel = filteredWareHouseModelArrayList.get(clickedPosition);

                InwardOutwardVoucherItemsAdapter itemsAdapter = inwardOutwardVouchersFragment.inwardOutwardVoucherItemsAdapter;
                VoucherObjectModel voucherLine = itemsAdapter.clickedItemModel;
                if (voucherLine != null) {
                    // godown_id is what the save sends; the name is what the line shows and what
                    // the save checks for being chosen.
                    voucherLine.setGodownId(clickedItemModel.getDid());
                    voucherLine.setDeptName(clickedItemModel.getName());
                    itemsAdapter.notifyDataSetChanged();
                }

                if (inwardOutwardVouchersFragment.warehouseSelectionDialog != null) {
                    inwardOutwardVouchersFragment.warehouseSelectionDialog.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredWareHouseModelArrayList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private View row;
        private TextView tvTitle;

        MyViewHolder(View itemView) {
            super(itemView);
            row = itemView;
            // The row layout is a single TextView.
            tvTitle = (TextView) itemView;
        }
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint == null ? "" : constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Always filters the full list, so a shorter query widens the results again.
            final ArrayList<WareHouseModel> list = wareHouseModelArrayList;
            int count = list.size();
            final ArrayList<WareHouseModel> nlist = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                WareHouseModel temp = list.get(i);
                String name = temp.getName();
                if (name != null && name.toLowerCase().contains(filterString)) {
                    nlist.add(temp);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredWareHouseModelArrayList = (ArrayList<WareHouseModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
