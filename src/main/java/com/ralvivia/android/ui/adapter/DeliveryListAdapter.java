/*
 * Shows delivery zones as a list of rows with a name, a not-delivered figure and an arrow,
 * highlighting the selected row. getView styles each row from its position (single, first, middle,
 * last) and from selectedPosition, and chooses between two arrow drawable sets by the device's
 * smallest screen width. The zone list can be swapped through setZones, which also clears the
 * selection; getCount, getItem and getView read whichever list is current.
 */
package com.ralvivia.android.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.android.model.Metadata;
import com.ralvivia.android.ui.R;

import java.util.List;

public class DeliveryListAdapter extends ArrayAdapter {

    private static final String TAG = DeliveryListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Backs getCount, getItem and getView; replaced by setZones.
     */
    private List<Metadata> zones;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted.
     */
    private int selectedPosition = -1;

    /**
     * Read once in the constructor; the width test in getView uses this snapshot, not a fresh
     * configuration.
     */
    Configuration configuration;

    public DeliveryListAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // Keeps the caller's list by reference, the same list handed to the base ArrayAdapter.
        this.zones = objects;
        configuration = this.context.getResources().getConfiguration();
        initInflater();
    }

    private void initInflater() {
        inflater = (android.view.LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds the visible rows so the highlight moves to the new index.
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and clears the selection but does not redraw; the rows show the new zones
     * only after notifyDataSetChanged is called.
     */
    public void setZones(List<Metadata> zones)
    {
        this.zones = zones;
        selectedPosition=-1;
    }

    public Metadata getZone(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
        return zones.get(position);
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Object getItem(int i) {
        return getZone(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // A new row is inflated and its views cached in a ViewHolder in its tag; a recycled row
        // reuses that holder.
        if (view == null) {
            view = inflater.inflate(R.layout.delivery_list_item, null);
            holder = new ViewHolder();

            holder.layout = (LinearLayout) view.findViewById(R.id.delivery_list_item_layout);
            holder.nameText = (TextView) view.findViewById(R.id.delivery_zone_name_text);
            holder.notDeliveredText = (TextView) view.findViewById(R.id.delivery_zone_not_delivered);
            holder.arrowImage = (ImageView) view.findViewById(R.id.delivery_zone_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Metadata elem = getZone(i);

        holder.nameText.setText(elem.getName());

        // Appending an empty string turns the value into text; if getNotDelivered returns an int,
        // passing it alone would call setText(int), which reads the number as a string resource
        // id.
        holder.notDeliveredText.setText(elem.getNotDelivered()+"");


        // Every branch sets the background, both text colors and the arrow, so a recycled row does
        // not keep the previous row's highlight. A single unselected row uses the same bottom
        // drawable as the last row of a longer list.
        if (getCount() == 1) {

            if (selectedPosition == i) {
                //single item
                holder.layout.setBackgroundResource(R.drawable.list_single_item_selected);
                holder.nameText.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.notDeliveredText.setTextColor(Color.parseColor("#FFD1BC61"));
                // A smallest width of 600dp or more selects the _new arrow drawables; for example
                // 720 takes right_arrow_gold_new and 360 takes right_arrow_gold.
                if(configuration.smallestScreenWidthDp >= 600){
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_gold_new);
                }else {
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
                }
            } else {
                //single item
                holder.layout.setBackgroundResource(R.drawable.list_item_bottom);
                holder.nameText.setTextColor(Color.BLACK);
                holder.notDeliveredText.setTextColor(Color.BLACK);
                if(configuration.smallestScreenWidthDp >= 600){
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_black_new);
                }else {
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
                }
            }

        } else {
            // With two or more zones the last index is never 0, so testing it first does not hide
            // the first row. Example with 3 zones: 0 top, 1 middle, 2 bottom.
            if (i == getCount() - 1) {
                //last item
                if (selectedPosition == i) {
                    holder.layout.setBackgroundResource(R.drawable.list_item_bottom_selected);
                    holder.nameText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.notDeliveredText.setTextColor(Color.parseColor("#FFD1BC61"));
                    if(configuration.smallestScreenWidthDp >= 600){
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_gold_new);
                    }else {
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
                    }
                } else {
                    holder.layout.setBackgroundResource(R.drawable.list_item_bottom);
                    holder.nameText.setTextColor(Color.BLACK);
                    holder.notDeliveredText.setTextColor(Color.BLACK);
                    if(configuration.smallestScreenWidthDp >= 600){
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_black_new);
                    }else {
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
                    }
                }

            } else if (i == 0) {
                //first item
                if (selectedPosition == i) {
                    holder.layout.setBackgroundResource(R.drawable.list_item_top_selected);
                    holder.nameText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.notDeliveredText.setTextColor(Color.parseColor("#FFD1BC61"));
                    if(configuration.smallestScreenWidthDp >= 600){
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_gold_new);
                    }else {
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
                    }
                } else {
                    holder.layout.setBackgroundResource(R.drawable.list_item_top);
                    holder.nameText.setTextColor(Color.BLACK);
                    holder.notDeliveredText.setTextColor(Color.BLACK);
                    if(configuration.smallestScreenWidthDp >= 600){
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_black_new);
                    }else {
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
                    }
                }

            } else {
                //middle item
                if (selectedPosition == i) {
                    holder.layout.setBackgroundResource(R.drawable.list_item_middle_selected);
                    holder.nameText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.notDeliveredText.setTextColor(Color.parseColor("#FFD1BC61"));
                    if(configuration.smallestScreenWidthDp >= 600){
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_gold_new);
                    }else {
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
                    }
                } else {
                    holder.layout.setBackgroundResource(R.drawable.list_item_middle);
                    holder.nameText.setTextColor(Color.BLACK);
                    holder.notDeliveredText.setTextColor(Color.BLACK);
                    if(configuration.smallestScreenWidthDp >= 600){
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_black_new);
                    }else {
                        holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
                    }
                }

            }

        }

        return view;
    }

    /**
     * Holds the row's container, both text views and the arrow so rebinding skips findViewById.
     */
    private class ViewHolder {
        LinearLayout layout;
        TextView              nameText;
        TextView              notDeliveredText;
        ImageView arrowImage;
    }
}
