/*
 * Shows audit records as a sorted list of rows, each with a formatted date and a name, and
 * highlights one row as selected. The constructor sorts the list once with ItemComparator, and
 * getCount, getItem and getView all read that same list by position. setSelectedPosition stores
 * the chosen index and triggers a redraw. getView then picks a background drawable from the row's
 * place in the list (single, first, middle or last) and switches text colors and arrow image
 * between the selected and plain styles.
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

import com.ralvivia.android.model.AuditRecord;
import com.ralvivia.android.ui.R;
import com.ralvivia.android.util.DateUtils;
import com.ralvivia.android.util.ItemComparator;

import java.util.Collections;
import java.util.List;

public class BlabberListAdapter extends ArrayAdapter {

    private static final String TAG = BlabberListAdapter.class.getSimpleName();
    private Context context;
    private List<AuditRecord> messages;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row; -1 matches no position, so until setSelectedPosition is called
     * every row draws in the plain style.
     */
    private int selectedPosition = -1;

    public BlabberListAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.messages = objects;
        // Sorts the caller's list in place, so the caller, the base ArrayAdapter and this adapter
        // all see the sorted order; items added to the list later are not sorted again.
        Collections.sort(this.messages, new ItemComparator());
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
        // Redraws the visible rows so the old selection loses its highlight and the new one gains
        // it.
        notifyDataSetChanged();
    }

    public AuditRecord getMessage(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row brings its
        // ViewHolder in its tag, which skips the findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.blabber_list_item, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) view.findViewById(R.id.blabber_list_item_layout);
            holder.dateText = (TextView) view.findViewById(R.id.blabber_message_date);
            holder.subjectText = (TextView) view.findViewById(R.id.blabber_message_subject);
            holder.arrowImage = (ImageView) view.findViewById(R.id.blabber_message_details_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AuditRecord auditMessage = getMessage(i);
        String dateTime = DateUtils.formatDateWithAmPm(auditMessage.getCreatedAt());

        holder.dateText.setText(dateTime);
        holder.subjectText.setText(auditMessage.getName());

        // Every branch below sets the background, both text colors and the arrow, because a
        // recycled row still carries the style of the row it last showed. Example with 3 items:
        // position 0 gets the top drawable, 1 the middle one and 2 the bottom one.
        if (getCount() == 1) {
            if (selectedPosition == i) {
                //single item
                holder.layout.setBackgroundResource(R.drawable.list_single_item_selected);
                holder.dateText.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.subjectText.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
            } else {
                //single item
                holder.layout.setBackgroundResource(R.drawable.list_single_item);
                holder.dateText.setTextColor(Color.BLACK);
                holder.subjectText.setTextColor(Color.BLACK);
                holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
            }

        } else {
            // With two or more items the last position can never also be 0, so checking the last
            // row before the first does not hide either case.
            if (i == getCount() - 1) {
                //last item
                if (selectedPosition == i) {
                    holder.layout.setBackgroundResource(R.drawable.list_item_bottom_selected);
                    holder.dateText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.subjectText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.list_item_bottom);
                    holder.dateText.setTextColor(Color.BLACK);
                    holder.subjectText.setTextColor(Color.BLACK);
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
                }

            } else if (i == 0) {
                //first item
                if (selectedPosition == i) {
                    holder.layout.setBackgroundResource(R.drawable.list_item_top_selected);
                    holder.dateText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.subjectText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.list_item_top);
                    holder.dateText.setTextColor(Color.BLACK);
                    holder.subjectText.setTextColor(Color.BLACK);
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
                }

            } else {
                //middle item
                if (selectedPosition == i) {
                    holder.layout.setBackgroundResource(R.drawable.list_item_middle_selected);
                    holder.dateText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.subjectText.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_gold);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.list_item_middle);
                    holder.dateText.setTextColor(Color.BLACK);
                    holder.subjectText.setTextColor(Color.BLACK);
                    holder.arrowImage.setImageResource(R.drawable.right_arrow_black);
                }

            }
        }

        return view;
    }

    /**
     * Holds the row's child views in its tag so rebinding a recycled row does not search the view
     * tree again.
     */
    private class ViewHolder {
        RelativeLayout     layout;
        TextView           dateText;
        TextView           subjectText;
        ImageView arrowImage;
    }
}
