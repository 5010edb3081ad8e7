/*
 * Binds a list of either invoices or products to dashboard rows, with one row style each for the
 * single, first, middle and last row and a highlighted variant for the selected row. The mode
 * passed to the constructor fixes which model type the list holds and which of two sub-layouts in
 * each row is shown. getView first styles the row from its position and selectedPosition, then
 * fills the text fields from the item cast to the type the mode implies. setSelectedPosition
 * stores the index and forces a redraw, which is how the highlight moves.
 */
package com.ralvivia.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivia.android.model.Invoice;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.ui.R;

import java.util.List;

public class DashboardListAdapter extends ArrayAdapter {

    private static final String TAG = DashboardListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Raw list whose element type depends on mode: Invoice objects for mode 101, Product objects
     * otherwise; getView casts without checking, so a mismatched element throws
     * ClassCastException.
     */
    private List items;
    private LayoutInflater inflater;
    /**
     * -1 means no row is selected, since no position can equal it.
     */
    private int selectedPosition = -1;
    /**
     * Set once in the constructor and never changed, so every row of one adapter shows the same
     * sub-layout.
     */
    private int mode;

    public DashboardListAdapter(Context context, int resource, int mode, List objects) {
        super(context, resource, mode, objects);
        this.items = objects;
        this.context = context;
        this.mode = mode;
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
        // Rebinds the visible rows so the previous selection returns to the plain style.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from the list given to the constructor; changes to that list show only
        // after notifyDataSetChanged.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the raw element; callers cast it according to mode.
        return items.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // Only a new row is inflated and has its views looked up; a recycled row carries its
        // ViewHolder in its tag. The holder covers both sub-layouts, since which one is filled is
        // decided later from mode.
        if (view == null) {
            // Inflating with a null parent means the layout parameters of the row's root are not
            // resolved against the list.
            view = inflater.inflate(R.layout.dashboard_list_item, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) view.findViewById(R.id.dashboard_delivery_list_item_layout);
            holder.mmLayout = (RelativeLayout) view.findViewById(R.id.dashboard_delivery_list_item_layout_mm);
            holder.ccLayout = (RelativeLayout) view.findViewById(R.id.dashboard_delivery_list_item_layout_order_cc);
            holder.mmWireText = (TextView) view.findViewById(R.id.dashboard_list_item_mm_wire);
            holder.mmTypeText = (TextView) view.findViewById(R.id.dashboard_list_item_mm_type);
            holder.ccNumberText = (TextView) view.findViewById(R.id.dashboard_list_item_ordercc_no);
            holder.ccRecipientText = (TextView) view.findViewById(R.id.dashboard_list_item_ordercc_recipient_name);
            holder.mmRecipientText = (TextView) view.findViewById(R.id.dashboard_list_item_mm_recipient);
            holder.arrowImage = (ImageView) view.findViewById(R.id.dashboard_show_details_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Text colors are set on all five text views, including those in the hidden sub-layout, so
        // the visible sub-layout is styled whatever the mode. Every branch sets background, colors
        // and arrow, so a recycled row never keeps a stale highlight.
        if (getCount() == 1) {

            if (selectedPosition == i) {
                //single item
                holder.layout.setBackgroundResource(R.drawable.list_single_item_selected);
                holder.mmWireText.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.mmTypeText.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.ccNumberText.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.ccRecipientText.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.mmRecipientText.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
            } else {
                //single item
                holder.layout.setBackgroundResource(R.drawable.list_single_item);
                holder.mmWireText.setTextColor(Color.BLACK);
                holder.mmTypeText.setTextColor(Color.BLACK);
                holder.ccNumberText.setTextColor(Color.BLACK);
                holder.mmRecipientText.setTextColor(Color.BLACK);
                holder.ccRecipientText.setTextColor(Color.BLACK);
                holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
            }

        } else {
            // With at least two items the last index is never 0, so this check cannot swallow the
            // first row. Example with 4 items: 0 top, 1 and 2 middle, 3 bottom.
            if (i == getCount() - 1) {
                //last item
                if (selectedPosition == i) {
                    holder.layout.setBackgroundResource(R.drawable.list_item_bottom_selected);
                    holder.mmWireText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.mmTypeText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.ccNumberText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.ccRecipientText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.mmRecipientText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.list_bottom_item_selector);
                    holder.mmWireText.setTextColor(Color.BLACK);
                    holder.mmTypeText.setTextColor(Color.BLACK);
                    holder.ccNumberText.setTextColor(Color.BLACK);
                    holder.mmRecipientText.setTextColor(Color.BLACK);
                    holder.ccRecipientText.setTextColor(Color.BLACK);
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
                }

            } else if (i == 0) {
                //first item
                if (selectedPosition == i) {
                    holder.layout.setBackgroundResource(R.drawable.list_item_top_selected);
                    holder.mmWireText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.mmTypeText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.ccNumberText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.ccRecipientText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.mmRecipientText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.list_item_top);
                    holder.mmWireText.setTextColor(Color.BLACK);
                    holder.mmTypeText.setTextColor(Color.BLACK);
                    holder.ccNumberText.setTextColor(Color.BLACK);
                    holder.mmRecipientText.setTextColor(Color.BLACK);
                    holder.ccRecipientText.setTextColor(Color.BLACK);
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
                }

            } else {
                //middle item
                if (selectedPosition == i) {
                    holder.layout.setBackgroundResource(R.drawable.list_item_middle_selected);
                    holder.mmWireText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.mmTypeText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.ccNumberText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.ccRecipientText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.mmRecipientText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.list_item_middle);
                    holder.mmWireText.setTextColor(Color.BLACK);
                    holder.mmTypeText.setTextColor(Color.BLACK);
                    holder.ccNumberText.setTextColor(Color.BLACK);
                    holder.mmRecipientText.setTextColor(Color.BLACK);
                    holder.ccRecipientText.setTextColor(Color.BLACK);
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
                }

            }
        }

        // mode 101 lists Invoice items, every other mode lists Product items
        if (mode == 101) {

            Invoice invoice = (Invoice) getItem(i);
            // Both visibilities are set on every bind so that only the invoice sub-layout shows in
            // this mode; the three invoice strings are trimmed, so a null one throws.
            holder.mmLayout.setVisibility(View.VISIBLE);
            holder.ccLayout.setVisibility(View.GONE);
            holder.mmWireText.setText(invoice.getDescription().trim());
            holder.mmTypeText.setText(invoice.getNotes().trim());
            holder.mmRecipientText.setText(invoice.getSerialNumber().trim());
        } else if (mode == 105 || mode == 106) {

            // Reads the list directly rather than through getItem; both return items.get(i), so
            // this branch fills the same fields as the default branch below.
            Product item = (Product) items.get(i);
            holder.ccLayout.setVisibility(View.VISIBLE);
            holder.mmLayout.setVisibility(View.GONE);
            // userReference and summaryText are trimmed, so a null value throws.
            holder.ccNumberText.setText(item.getUserReference().trim());
            holder.ccRecipientText.setText(item.getSummaryText().trim());
        } else {
            // Any mode other than 101, 105 and 106 takes this path and also treats the element as
            // a Product.
            Product item = (Product) getItem(i);
            holder.ccLayout.setVisibility(View.VISIBLE);
            holder.mmLayout.setVisibility(View.GONE);
            holder.ccNumberText.setText(item.getUserReference().trim());
            holder.ccRecipientText.setText(item.getSummaryText().trim());

        }

        return view;
    }

    /**
     * Caches the row's container, both sub-layouts, five text views and the arrow image in the
     * row's tag.
     */
    private class ViewHolder {
        RelativeLayout layout;
        RelativeLayout mmLayout;
        RelativeLayout        ccLayout;
        TextView              mmWireText;
        TextView              mmTypeText;
        TextView              mmRecipientText;
        TextView              ccNumberText;
        TextView              ccRecipientText;
        ImageView arrowImage;
    }
}
