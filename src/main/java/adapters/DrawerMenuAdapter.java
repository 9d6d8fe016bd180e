/*
 * Lists drawer menu entries, each with a title and an icon loaded through Glide. A tap passes the
 * entry's position to MainActivity.processMenuClickEvent. The adapter keeps the caller's list, so
 * its size sets the row count and each position is used directly as a list index.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenledor.apps.raotradersretail.MainActivity;
import com.zenledor.apps.raotradersretail.R;

import java.util.ArrayList;

import model.MenuSubChildModel;

public class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuAdapter.MyViewHolder> {

    /**
     * Must be a MainActivity, because the click handler casts it; any other context throws
     * ClassCastException on the first tap.
     */
    private Context context;
    private ArrayList<MenuSubChildModel> menuSubChildModelArrayList;
    public int clickedPosition;
    public MenuSubChildModel clickedItemModel = null;
    /**
     * Overwritten on each bind with the entry being drawn.
     */
    public MenuSubChildModel itemModel = null;

    public DrawerMenuAdapter(Context context, ArrayList<MenuSubChildModel> menuSubChildModelArrayList) {
        this.context = context;
        this.menuSubChildModelArrayList = menuSubChildModelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_drawer_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        itemModel = menuSubChildModelArrayList.get(position);
        holder.tvTitle.setText(itemModel.getCatTitle());
        // getCatIcon holds a drawable resource id.
        Glide.with(context).load(itemModel.getCatIcon()).into(holder.ivIcon);

        // The position is stored in the tag and read back from the view at tap time, then
        // forwarded as the menu index.
        holder.row.setTag(position);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedPosition = (Integer) view.getTag();
                ((MainActivity) context).processMenuClickEvent(clickedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuSubChildModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private View row;
        private TextView tvTitle;
        private ImageView ivIcon;

        MyViewHolder(View itemView) {
            super(itemView);
            row = itemView;

            tvTitle = row.findViewById(R.id.tvTitle);
            ivIcon = row.findViewById(R.id.ivIcon);
        }
    }
}
