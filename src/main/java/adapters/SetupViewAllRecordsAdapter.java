/*
 * Shows the records of one setup kind in a RecyclerView and narrows them by a name search. The
 * fragment hands in the full list for that kind through one of the list setters, which also points
 * the shown list at it. Rows are always read from the shown list, and the row count comes from
 * filteredItemsCount, which the filter sets each time it publishes. So after a list is set or
 * changed, the filter must run, for example through resetFilteredLists, before the rows appear.
 * setupType, fixed at construction, picks which pair of lists every bind, search and publish step
 * works on.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.DataSaving;

import com.zenledor.apps.raotradersretail.R;

import fragments.SetupParentFragment;
import fragments.SetupViewAllFragment;

import java.util.ArrayList;

import model.BrandModel;
import model.CategoryModel;
import model.ItemModel;
import model.PartyModel;
import model.SalesManModel;
import model.SubCategoryModel;

/**
 * Lists the records of one setup kind, picked by setupType: accounts (general accounts, customers,
 * suppliers, banks, expenses, incomes), products, sub categories, categories, brands or staff.
 * Each kind is bound and searched by name.
 */
public class SetupViewAllRecordsAdapter extends RecyclerView.Adapter<SetupViewAllRecordsAdapter.MyViewHolder> implements Filterable {
    /**
     * The one filter instance. getFilter returns it and resetFilteredLists drives it directly; it
     * reads setupType and the full lists of this adapter.
     */
    private ItemFilter mFilter;

    private Context context;
    public int clickedPosition;
    private DataSaving dataSaving;
    private SetupViewAllFragment setupViewAllFragment;
    private SetupParentFragment setupParentFragment;

    /**
     * Each pair holds the full list as handed in and the list currently shown. A setter makes both
     * fields refer to the same list, and publishResults later puts a new list of matches in the
     * second field. The search only reads the first list, so it keeps every record.
     */
    private ArrayList<PartyModel> partyModelArrayList, filteredPartyModelArrayList;
    private ArrayList<BrandModel> brandModelArrayList, filteredBrandModelArrayList;
    private ArrayList<CategoryModel> categoryModelArrayList, filteredCategoryModelArrayList;
    private ArrayList<SubCategoryModel> subCategoryModelArrayList, filteredSubCategoryModelArrayList;
    private ArrayList<ItemModel> itemModelArrayList, filteredItemModelArrayList;
    private ArrayList<SalesManModel> salesManModelArrayList, filteredSalesManModelArrayList;

    /**
     * Scratch fields that each bind overwrites with the record of the row being bound, so after
     * scrolling they hold whichever row was bound last. For that reason the click handlers look
     * the record up in the shown list again instead of using these fields.
     */
    private PartyModel partyModel = null;
    private BrandModel brandModel = null;
    private CategoryModel categoryModel = null;
    private SubCategoryModel subCategoryModel = null;
    private ItemModel itemModel = null;
    private SalesManModel salesManModel = null;

    /**
     * filteredItemsCount starts at 0, so getItemCount reports no rows until the filter has
     * published at least once. totalItemsCount is only stored and returned; no row count or bind
     * step reads it.
     */
    private int totalItemsCount, filteredItemsCount = 0;
    /**
     * Compared, case-sensitively, with the case labels in onBindViewHolder, performFiltering and
     * publishResults. A value that none of them names gives no rows, because the filter then
     * publishes a count of 0.
     */
    private String setupType = "";
    /**
     * Layout resource inflated for every row. There is a single view type, so this one layout
     * serves every record of the setup kind and must hold each view that kind's bind case writes.
     */
    private int itemLayout;

    /**
     * Only stores its arguments; no list is set yet, so a list setter and a filter run must follow
     * before any row shows.
     */
    public SetupViewAllRecordsAdapter(Context context, SetupViewAllFragment setupViewAllFragment,
                                      SetupParentFragment setupParentFragment, String setupType,
                                      int itemLayout) {
        mFilter = new ItemFilter();
        this.context = context;
        dataSaving = new DataSaving();
        this.setupParentFragment = setupParentFragment;
        this.setupViewAllFragment = setupViewAllFragment;
        this.setupType = setupType;
        this.itemLayout = itemLayout;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own layout parameters are applied.
        View root = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new MyViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Every case reads the shown list, not the full one, so position is an index among the
        // current matches and the serial column restarts at 1 for each search result.
        switch (setupType) {
            case "customers":
            case "suppliers":
            case "banks":
            case "expenses":
            case "incomes":
            case "generalaccounts":
                // The six account kinds share PartyModel and one bind branch; they differ only in
                // which records the fragment handed in.
                partyModel = filteredPartyModelArrayList.get(position);

                // The serial number is one-based, so position 4 shows 5.
                setText(holder.tvSR, "", "" + (position + 1));
                setText(holder.tvName, "", partyModel.getName());
                setText(holder.tvAddress, "Address: ", partyModel.getAddress());
                setText(holder.tvMobile, "Mobile: ", partyModel.getMobile());
                // The listener keeps the bind-time position and looks up the record only when
                // tapped, in whatever the shown list is at that moment.
                holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupParentFragment.onItemEditClick(filteredPartyModelArrayList.get(position));
                    }
                });

                break;
            case "products":
                itemModel = filteredItemModelArrayList.get(position);
                setText(holder.tvSR, "", "" + (position + 1));
                setText(holder.tvName, "", itemModel.getName());
                setText(holder.tvCategory, "Category: ", itemModel.getCatname());
                setText(holder.tvSubCategory, "Sub Category: ", itemModel.getSubcategory_name());
                setText(holder.tvBrand, "Brand: ", itemModel.getBrandname());
                // Rates go to setText as stored text with no number formatting, so an empty
                // purchase rate prints as Purchase Rate: N/A.
                setText(holder.tvPurchaseRate, "Purchase Rate: ", itemModel.getCostPrice());
                setText(holder.tvRetailRate, "Retail Rate: ", itemModel.getSrate());
                setText(holder.tvWholeSaleRate, "Wholesale Rate: ", itemModel.getSrate1());
                setText(holder.tvDistributorRate, "Distributor Rate: ", itemModel.getSrate2());
                holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupParentFragment.onItemEditClick(filteredItemModelArrayList.get(position));
                    }
                });
                break;
            case "subcategories":
                subCategoryModel = filteredSubCategoryModelArrayList.get(position);
                setText(holder.tvSR, "", "" + (position + 1));
                setText(holder.tvName, "", subCategoryModel.getName());
                setText(holder.tvCategory, "Category: ", subCategoryModel.getCategoryName());
                setText(holder.tvDescription, "Description: ", subCategoryModel.getDescription());
                holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupParentFragment.onItemEditClick(filteredSubCategoryModelArrayList.get(position));
                    }
                });
                break;
            case "categories":
                // Category and brand rows show only serial, name and description and get no edit
                // click handler in this adapter.
                categoryModel = filteredCategoryModelArrayList.get(position);
                setText(holder.tvSR, "", "" + (position + 1));
                setText(holder.tvName, "", categoryModel.getName());
                setText(holder.tvDescription, "Description: ", categoryModel.getDescription());
                break;
            case "brands":
                brandModel = filteredBrandModelArrayList.get(position);
                setText(holder.tvSR, "", "" + (position + 1));
                setText(holder.tvName, "", brandModel.getName());
                setText(holder.tvDescription, "Description: ", brandModel.getDescription());
                break;
            case "salesman":
                // Staff rows fill the most views, so their layout needs all eight text views this
                // case writes: serial, name, designation, mobile, home phone, address, sales and
                // recovery.
                salesManModel = filteredSalesManModelArrayList.get(position);
                setText(holder.tvSR, "", "" + (position + 1));
                setText(holder.tvName, "", salesManModel.getName());
                setText(holder.tvDesignation, "Designation: ", salesManModel.getDesignation());
                setText(holder.tvMobile, "Mobile: ", salesManModel.getMobile());
                setText(holder.tvPhoneRes, "Phone (Res): ", salesManModel.getPhoneRes());
                setText(holder.tvAddress, "Address: ", salesManModel.getAddress());
                setText(holder.tvSales, "Sales: ", salesManModel.getSales());
                setText(holder.tvRecovery, "Recovery: ", salesManModel.getRecovery());
                holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupParentFragment.onItemEditClick(filteredSalesManModelArrayList.get(position));
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Uses the published match count rather than a list size, so the count and the shown list
        // come from the same filter result. A list set without a later filter run keeps the old
        // count.
        return getFilteredItemsCount();
    }

    /**
     * Returns the shared filter. Running it with search text ends in publishResults, which swaps
     * the shown list and refreshes the view.
     */
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Looks up every text view that any setup kind might use, once per row view. An id that is
     * missing from the inflated layout leaves its field null, so each layout must contain every
     * view its kind's bind case writes.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View row;
        private TextView tvSR, tvName, tvMobile, tvLevel3, tvAddress, tvDescription, tvCategory, tvSubCategory,
                tvBrand, tvPurchaseRate, tvRetailRate, tvPhoneRes, tvSales, tvRecovery, tvDesignation,
                tvCustomerType, tvWholeSaleRate, tvDistributorRate;
        private ImageView ivEdit;

        MyViewHolder(View view) {
            super(view);

            row = view;

            tvSR = row.findViewById(R.id.tvSR);
            tvName = row.findViewById(R.id.tvName);
            tvMobile = row.findViewById(R.id.tvMobile);
            tvLevel3 = row.findViewById(R.id.tvLevel3);
            tvAddress = row.findViewById(R.id.tvAddress);
            ivEdit = row.findViewById(R.id.ivEdit);
            tvDescription = row.findViewById(R.id.tvDescription);
            tvCategory = row.findViewById(R.id.tvCategory);
            tvSubCategory = row.findViewById(R.id.tvSubCategory);
            tvBrand = row.findViewById(R.id.tvBrand);
            tvPurchaseRate = row.findViewById(R.id.tvPurchaseRate);
            tvRetailRate = row.findViewById(R.id.tvRetailRate);
            tvPhoneRes = row.findViewById(R.id.tvPhoneRes);
            tvSales = row.findViewById(R.id.tvSales);
            tvRecovery = row.findViewById(R.id.tvRecovery);
            tvDesignation = row.findViewById(R.id.tvDesignation);
            tvCustomerType = row.findViewById(R.id.tvCustomerType);
            tvWholeSaleRate = row.findViewById(R.id.tvWholeSaleRate);
            tvDistributorRate = row.findViewById(R.id.tvDistributorRate);
        }
    }

    /**
     * Adds the label in front of the value and shows N/A for an empty value. Title Mobile: with an
     * empty description gives Mobile: N/A, and with 123 gives Mobile: 123. description must not be
     * null, since isEmpty is called on it. Serial and name pass an empty title and so show the
     * bare value.
     */
    public void setText(TextView textView, String title, String description) {
        if (description.isEmpty()) {
            textView.setText(title + "N/A");
        } else {
            textView.setText(title + description);
        }
    }

    public int getFilteredItemsCount() {
        return filteredItemsCount;
    }

    /**
     * Public, but the filter overwrites it on every publish, so a value set from outside lasts
     * only until the next search.
     */
    public void setFilteredItemsCount(int filteredItemsCount) {
        this.filteredItemsCount = filteredItemsCount;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    /**
     * Stored for callers only; counting and binding rows do not use it.
     */
    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    /**
     * Re-applies the current search text after the data changes. A blank search matches every
     * record, so the filtered lists hold all records again and the filtered count is the total
     * count.
     */
    public void resetFilteredLists() {
        // Runs performFiltering and then publishResults directly on the calling thread. The search
        // box text is trimmed first, so a search of ali with spaces around it looks for ali. The
        // full list for setupType must already be set, because performFiltering walks it.
        mFilter.publishResults(setupViewAllFragment.etSearch.getText(), mFilter.performFiltering(setupViewAllFragment.etSearch.getText().toString().trim()));
    }

    public ArrayList<PartyModel> getPartyModelArrayList() {
        return partyModelArrayList;
    }

    /**
     * Points the shown list at the same list as the full one, so the two share one list until the
     * next filter run. The shown count is not touched here, so resetFilteredLists or a search must
     * follow. Each of the other list setters works the same way.
     */
    public void setPartyModelArrayList(ArrayList<PartyModel> partyModelArrayList) {
        this.partyModelArrayList = partyModelArrayList;
        filteredPartyModelArrayList = this.partyModelArrayList;
    }

    public ArrayList<BrandModel> getBrandModelArrayList() {
        return brandModelArrayList;
    }

    public void setBrandModelArrayList(ArrayList<BrandModel> brandModelArrayList) {
        this.brandModelArrayList = brandModelArrayList;
        filteredBrandModelArrayList = this.brandModelArrayList;
    }

    public ArrayList<CategoryModel> getCategoryModelArrayList() {
        return categoryModelArrayList;
    }

    public void setCategoryModelArrayList(ArrayList<CategoryModel> categoryModelArrayList) {
        this.categoryModelArrayList = categoryModelArrayList;
        filteredCategoryModelArrayList = this.categoryModelArrayList;
    }

    public ArrayList<SubCategoryModel> getSubCategoryModelArrayList() {
        return subCategoryModelArrayList;
    }

    public void setSubCategoryModelArrayList(ArrayList<SubCategoryModel> subCategoryModelArrayList) {
        this.subCategoryModelArrayList = subCategoryModelArrayList;
        filteredSubCategoryModelArrayList = this.subCategoryModelArrayList;
    }

    public ArrayList<ItemModel> getItemModelArrayList() {
        return itemModelArrayList;
    }

    public void setItemModelArrayList(ArrayList<ItemModel> itemModelArrayList) {
        this.itemModelArrayList = itemModelArrayList;
        filteredItemModelArrayList = this.itemModelArrayList;
    }

    public ArrayList<SalesManModel> getSalesManModelArrayList() {
        return salesManModelArrayList;
    }

    public void setSalesManModelArrayList(ArrayList<SalesManModel> salesManModelArrayList) {
        this.salesManModelArrayList = salesManModelArrayList;
        filteredSalesManModelArrayList = this.salesManModelArrayList;
    }

    /**
     * performFiltering builds a new list of matches from the full list and publishResults puts it
     * in place. Both switch on the same setupType, so the list built for one kind is always cast
     * back to that same kind. When started through filter(), Android runs performFiltering on a
     * worker thread and publishResults on the main thread.
     */
    private class ItemFilter extends Filter {
        /**
         * constraint must not be null, because toString is called on it. The text is not trimmed
         * here, so a trailing space must also appear in the name. Example: ALI lowercases to ali,
         * which matches Ali Khan and Khalid but not Ahmed.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A record matches when the search text is a case-insensitive substring of its name;
            // no other field is searched. An empty string matches every record.
            String filterString = constraint.toString().toLowerCase();

            // Starts with no values and a count of 0; each known kind below fills in both.
            FilterResults results = new FilterResults();

            switch (setupType) {
                case "customers":
                case "suppliers":
                case "banks":
                case "expenses":
                case "incomes":
                case "generalaccounts":
                    final ArrayList<PartyModel> matchingParties = new ArrayList<>();

                    // The loop walks the full list, never the shown one, so widening a search
                    // brings back records that a narrower search dropped.
                    for (int i = 0; i < partyModelArrayList.size(); i++) {
                        PartyModel partyModel = partyModelArrayList.get(i);

                        // getName must not return null for any record, or the search throws.
                        if (partyModel.getName().toLowerCase().contains(filterString)) {
                            matchingParties.add(partyModel);
                        }
                    }

                    // The count is published with the list, on the UI thread, so getItemCount never
                    // runs ahead of the list that onBindViewHolder reads.
                    results.count = matchingParties.size();

                    results.values = matchingParties;

                    break;
                case "products":
                    final ArrayList<ItemModel> matchingItems = new ArrayList<>();
                    // Uses the same match rule as the account case; matches keep the order they
                    // have in the full list.
                    for (ItemModel model : itemModelArrayList) {
                        if (model.getName().toLowerCase().contains(filterString)) {
                            matchingItems.add(model);
                        }
                    }
                    results.count = matchingItems.size();
                    results.values = matchingItems;
                    break;
                case "subcategories":
                    final ArrayList<SubCategoryModel> matchingSubCategories = new ArrayList<>();
                    for (SubCategoryModel model : subCategoryModelArrayList) {
                        if (model.getName().toLowerCase().contains(filterString)) {
                            matchingSubCategories.add(model);
                        }
                    }
                    results.count = matchingSubCategories.size();
                    results.values = matchingSubCategories;
                    break;
                case "categories":
                    final ArrayList<CategoryModel> matchingCategories = new ArrayList<>();
                    for (CategoryModel model : categoryModelArrayList) {
                        if (model.getName().toLowerCase().contains(filterString)) {
                            matchingCategories.add(model);
                        }
                    }
                    results.count = matchingCategories.size();
                    results.values = matchingCategories;
                    break;
                case "brands":
                    final ArrayList<BrandModel> matchingBrands = new ArrayList<>();
                    for (BrandModel model : brandModelArrayList) {
                        if (model.getName().toLowerCase().contains(filterString)) {
                            matchingBrands.add(model);
                        }
                    }
                    results.count = matchingBrands.size();
                    results.values = matchingBrands;
                    break;
                case "salesman":
                    final ArrayList<SalesManModel> matchingSalesMen = new ArrayList<>();
                    for (SalesManModel model : salesManModelArrayList) {
                        if (model.getName().toLowerCase().contains(filterString)) {
                            matchingSalesMen.add(model);
                        }
                    }
                    results.count = matchingSalesMen.size();
                    results.values = matchingSalesMen;
                    break;
            }

            // For any other setup type, values stays null and count is 0.
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Each unchecked cast holds only because performFiltering stored a list of this same
            // kind in values under the same setupType. For a setupType no case names, no list
            // changes and the count becomes 0.
            switch (setupType) {
                case "customers":
                case "suppliers":
                case "banks":
                case "expenses":
                case "incomes":
                case "generalaccounts":
                    filteredPartyModelArrayList = (ArrayList<PartyModel>) results.values;

                    break;
                case "products":
                    filteredItemModelArrayList = (ArrayList<ItemModel>) results.values;
                    break;
                case "subcategories":
                    filteredSubCategoryModelArrayList = (ArrayList<SubCategoryModel>) results.values;
                    break;
                case "categories":
                    filteredCategoryModelArrayList = (ArrayList<CategoryModel>) results.values;
                    break;
                case "brands":
                    filteredBrandModelArrayList = (ArrayList<BrandModel>) results.values;
                    break;
                case "salesman":
                    filteredSalesManModelArrayList = (ArrayList<SalesManModel>) results.values;
                    break;
            }

            // Set after the list swap and before the refresh, so when RecyclerView asks for the
            // count and binds rows, both come from the same result.
            setFilteredItemsCount(results.count);
            // Redraws every row, which also renumbers the serial column from 1 for the new
            // matches.
            notifyDataSetChanged();
        }

    }

}
