package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import fragments.ParentFragment;

import java.util.ArrayList;

import model.ParentModel;

/**
 * Checkable, searchable rows for the report filter dialog. A tick is stored on the row's own model
 * object (setChecked), so it stays after filtering and between openings, and the report screen
 * reads it back from its full list.
 */
public class MultiSelectionAdapter extends RecyclerView.Adapter<MultiSelectionAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private ArrayList<ParentModel> parentModelArrayList, filteredParentModelArrayList;
    private ParentFragment parentFragment;
    private ItemFilter mFilter = new ItemFilter();
    public ParentModel itemModel = null;

    public MultiSelectionAdapter(Context context, ArrayList<ParentModel> parentModelArrayList, ParentFragment parentFragment) {
        this.context = context;
        this.parentModelArrayList = parentModelArrayList;
        // Both start as the same list; filtering replaces only the filtered reference.
        this.filteredParentModelArrayList = parentModelArrayList;
        this.parentFragment = parentFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a single CheckBox showing the item's title.
        CheckBox checkBox = new CheckBox(parent.getContext());
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * parent.getContext().getResources().getDisplayMetrics().density);
        checkBox.setPadding(checkBox.getPaddingLeft() + padding, padding, padding, padding);
        return new MyViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        itemModel = filteredParentModelArrayList.get(position);

        // The listener is removed first so that setting the recycled row's state does not write
        // into the model it showed before.
        holder.cbItem.setOnCheckedChangeListener(null);
        holder.cbItem.setText(itemModel.getCheckAbleItemTitle());
        holder.cbItem.setChecked(itemModel.isChecked());
        holder.cbItem.setTag(itemModel);
        holder.cbItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ((ParentModel) compoundButton.getTag()).setChecked(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredParentModelArrayList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbItem;

        MyViewHolder(CheckBox itemView) {
            super(itemView);
            cbItem = itemView;
        }
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint == null ? "" : constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Always filters the full list, so a shorter query widens the results again.
            final ArrayList<ParentModel> list = parentModelArrayList;
            int count = list.size();
            final ArrayList<ParentModel> nlist = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                ParentModel model = list.get(i);
                String title = model.getCheckAbleItemTitle();
                if (title != null && title.toLowerCase().contains(filterString)) {
                    nlist.add(model);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredParentModelArrayList = (ArrayList<ParentModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
