package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zenledor.apps.raotradersretail.R;

import java.util.ArrayList;

/**
 * Searchable list of names for the selection dialogs. The screens resolve a clicked row by its
 * index into a model list they filter themselves, so this filter must keep the same rows in the
 * same order: a name is kept when its lowercased text contains the lowercased typed text.
 */
public class SelectionDialogListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private ArrayList<String> namesArrayList, filteredNamesArrayList;
    private ItemFilter mFilter = new ItemFilter();

    public SelectionDialogListAdapter(Context context, ArrayList<String> namesArrayList) {
        this.context = context;
        this.namesArrayList = namesArrayList;
        // Starts with every name; filtering replaces only the filtered reference.
        this.filteredNamesArrayList = namesArrayList;
    }

    @Override
    public int getCount() {
        return filteredNamesArrayList.size();
    }

    @Override
    public String getItem(int position) {
        return filteredNamesArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The row layout is a single TextView, as for the ArrayAdapters that use it.
            row = LayoutInflater.from(context).inflate(R.layout.lv_spinner_item_selection_dialog, parent, false);
        }
        ((TextView) row).setText(filteredNamesArrayList.get(position));
        return row;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint == null ? "" : constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final ArrayList<String> list = namesArrayList;
            int count = list.size();
            final ArrayList<String> nlist = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                String name = list.get(i);
                if (name != null && name.toLowerCase().contains(filterString)) {
                    nlist.add(name);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredNamesArrayList = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }
}
