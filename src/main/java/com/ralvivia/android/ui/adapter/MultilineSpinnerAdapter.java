/*
 * Shows line items in a spinner, coloring each description by the item's status and enlarging the
 * text on wide screens. getView fills the closed spinner from the layout resource passed to the
 * constructor and reuses convertView, while getDropDownView inflates a separate dropdown layout
 * for each entry. Both apply the same rules: status 2 gives the green color resource, status 1 red
 * and any other status black.
 */
package com.ralvivia.android.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ralvivia.android.model.LineItem;
import com.ralvivia.android.ui.R;

import java.util.ArrayList;

public class MultilineSpinnerAdapter extends ArrayAdapter<Object> {
    private Context context;

    private ArrayList<LineItem> items;
    private LayoutInflater                  inflater;
    /**
     * Layout for the closed spinner view; the dropdown uses its own fixed layout.
     */
    private int                             layoutResId;
    /**
     * Read once in the constructor, so the text size follows the screen width in effect then.
     */
    Configuration configuration;

    public MultilineSpinnerAdapter(Context context, int layoutResourceId, ArrayList objects) {
        super(context, layoutResourceId, objects);
        layoutResId = layoutResourceId;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = objects;
        configuration = context.getResources().getConfiguration();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; the row must contain a CheckedTextView with id
        // android.R.id.text1 or the cast fails.
        View view = inflater.inflate(R.layout.multiline_spinner_dropdown_item, null);

        CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
        // status 2 is shown in green, status 1 in red
        if ( items.get(position).getStatus() == 2) {
            textView.setText(items.get(position).getDescription());
            textView.setTextColor(context.getResources().getColor(R.color.green));
        } else if( items.get(position).getStatus() == 1 ) {
            textView.setText(items.get(position).getDescription());
            textView.setTextColor(Color.RED);
        } else {
            textView.setText(items.get(position).getDescription());
            textView.setTextColor(Color.BLACK);
        }
        // setTextSize takes scaled pixels: 720dp or wider gives 25, 600 to 719 gives 20, and below
        // 600 keeps the layout's size.
        if(configuration.smallestScreenWidthDp >= 720){
            textView.setTextSize(25);
        }else if(configuration.smallestScreenWidthDp >= 600){
            textView.setTextSize(20);
        }
        return view;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {

        View view;
        TextView holder;

        if ( convertView == null) {
            view = inflater.inflate(layoutResId, null);
        } else {
            view = convertView;
        }

        // The closed layout must contain a TextView with id android.R.id.text1.
        holder = (TextView) view.findViewById(android.R.id.text1);
        if ( items.get(position).getStatus() == 2) {
            holder.setText(items.get(position).getDescription());
            holder.setTextColor(context.getResources().getColor(R.color.green));
        } else if( items.get(position).getStatus() == 1 ) {
            holder.setText(items.get(position).getDescription());
            holder.setTextColor(Color.RED);
        } else {
            holder.setText(items.get(position).getDescription());
            holder.setTextColor(Color.BLACK);
        }
        if(configuration.smallestScreenWidthDp >= 720){
            holder.setTextSize(25);
        }else if(configuration.smallestScreenWidthDp >= 600){
            holder.setTextSize(20);
        }

        return view;
    }
}
