/*
 * Spinner adapter over Payment objects that shows each reference, colored by fee and sized by
 * screen width. getView inflates a fresh simple_spinner_item row for every position.
 */
package com.ralvivia.android.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.android.model.Payment;

import java.util.ArrayList;

public class ZoneSpinnerAdapter extends BaseAdapter {

    ArrayList<Payment> reasons;
    Context context;
    Configuration configuration;

    public ZoneSpinnerAdapter(ArrayList<Payment> reasons, Context context) {
        this.reasons = reasons;
        this.context = context;
        configuration = context.getResources().getConfiguration();
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int i) {
        return reasons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView;
        View v = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item,null);

        textView = (TextView)v.findViewById(android.R.id.text1);

        // Fee 1 gives #cc0000 text and fee 2 gives #009933; any other fee leaves the layout's
        // default color.
        if(reasons.get(i).getFee() == 1)
            textView.setTextColor(Color.parseColor("#cc0000"));
        else if (reasons.get(i).getFee() == 2)
            textView.setTextColor(Color.parseColor("#009933"));
        // Padding values are in pixels: 10 left, 5 top, 0 right, 5 bottom.
        textView.setPadding(10,5,0,5);
        // 720dp or wider gives 25sp text, 600 to 719 gives 20sp, and narrower screens keep the
        // layout's size.
        if(configuration.smallestScreenWidthDp >= 720){
            textView.setTextSize(25);
        }else if(configuration.smallestScreenWidthDp >= 600){
            textView.setTextSize(20);
        }

        textView.setText(reasons.get(i).getReference());

        return v;
    }
}
