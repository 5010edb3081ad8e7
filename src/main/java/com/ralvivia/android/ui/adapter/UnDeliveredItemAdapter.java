/*
 * Shows a List of Product items as undelivered-item rows, each with a checkbox labelled by
 * userReference, recipient from summaryText, a details arrow and picture and signature buttons. Proof
 * attachments are looked up in DatabaseHelper by the item's userReference. When none exists, the
 * picture and signature handlers first insert an undelivered order record for the item and read it
 * back before starting a capture. Row background, text colour and arrow image depend only on the
 * row's position and selectedPosition. The checked array mirrors Product.isChecked; checkbox
 * changes update both and pass the all-checked result to activity.setSelectAllVisible.
 */
package com.ralvivia.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.ui.CaptureSignatureActivity;
import com.ralvivia.android.ui.R;
import com.ralvivia.android.ui.ShowPictureOrSignatureActivity;
import com.ralvivia.android.ui.UnDeliveredItemActivity;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.ImageCapture;

import java.util.List;

public class UnDeliveredItemAdapter extends BaseAdapter {
    private static final String LOG_TAG = UnDeliveredItemAdapter.class
            .getSimpleName();
    private LayoutInflater inflater;
    private List<Product> items;
    private UnDeliveredItemActivity activity;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private DatabaseHelper proofStore;
    /**
     * Holds the most recent ImageCapture started by showPicture; each new capture replaces it.
     */
    ImageCapture imageCapture;
    Configuration configuration;

    /**
     * The layoutResId argument is not used, and selectedPosition starts at -1. itemList must be
     * non-null because getCount() sizes checked here. getView writes checked[position], so the
     * array needs a slot for every row that is rendered.
     */
    public UnDeliveredItemAdapter(UnDeliveredItemActivity activity, int layoutResId,
                                  List<Product> itemList) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = itemList;
        this.activity = activity;
        checked = new boolean[getCount()];
        proofStore = new DatabaseHelper(this.activity);
        this.configuration = this.activity.getResources().getConfiguration();
    }

    private class UnDeliveredViewHolder {
        RelativeLayout row = null;

        CheckBox check = null;
        TextView recipientName = null;
        ImageView detailsButton = null;
        ImageView signatureButton;
        ImageView pictureButton;
    }

    /**
     * If an attachment with a key other than "0" or empty exists, it shows the stored picture
     * (from getPicture()) with retake always "Allowed", or starts ImageCapture when there is
     * none. If no attachment exists, it inserts the order record, reads it back, and starts a
     * capture only when the new record has a usable key and no picture yet. Every capture sets
     * AppState.selectedId to the record key.
     */
    private void showPicture(Product item) {
        Attachment undeliverSignature = proofStore
                .getUndeliveredSignature(item.getUserReference());
        if (undeliverSignature != null) {
            if (undeliverSignature != null
                    && !undeliverSignature.getKey().equalsIgnoreCase("0")
                    && !undeliverSignature.getKey().equalsIgnoreCase("")) {
                if (undeliverSignature.getPicture() != null) {
                    Intent pictureIntent = new Intent(activity,
                            ShowPictureOrSignatureActivity.class);
                    pictureIntent.putExtra("Image", undeliverSignature
                            .getPicture());
                    pictureIntent.putExtra("Name", "Name");
                    pictureIntent.putExtra("isRouteOrUdelive", "Undelivered");
                    pictureIntent.putExtra("isSignatureOrPicture", "Picture");

                    pictureIntent.putExtra("allowToRetake", "Allowed");

                    AppState.selectedId = undeliverSignature.getKey();
                    activity.startActivity(pictureIntent);

                } else {
                    imageCapture = new ImageCapture(activity);
                    imageCapture.startCapture();
                    AppState.selectedId = undeliverSignature.getKey();

                }
            }
        } else {
            Attachment picture = new Attachment(item.getUserReference(), "",
                    null, null);
            // The record is read back after insertion so that the capture uses the stored record's
            // key.
            proofStore.insertUndeliveredOrder(item);
            Attachment insertedRecord = proofStore
                    .getUndeliveredSignature(item.getUserReference());
            if (insertedRecord != null
                    && !insertedRecord.getKey().equalsIgnoreCase("0")
                    && !insertedRecord.getKey().equalsIgnoreCase("")
                    && insertedRecord.getPicture() == null) {
                imageCapture = new ImageCapture(activity);
                imageCapture.startCapture();
                AppState.selectedId = insertedRecord.getKey();
            }
        }

    }

    /**
     * Same structure as showPicture but keyed on getData(). A stored signature opens the viewer in
     * Signature mode with retake "Allowed"; otherwise CaptureSignatureActivity starts for a result
     * with request code 1 and the key as "ID".
     */
    private void showSignature(Product item) {
        Attachment signature = proofStore.getUndeliveredSignature(item
                .getUserReference());
        if (signature != null) {
            if (signature != null
                    && !signature.getKey().equalsIgnoreCase("")
                    && !signature.getKey().equalsIgnoreCase("0")) {

                if (signature.getData() != null) {
                    Intent showSignature = new Intent(activity,
                            ShowPictureOrSignatureActivity.class);
                    showSignature.putExtra("Image", signature.getData());
                    showSignature.putExtra("Name", signature.getMimeType());
                    showSignature.putExtra("isRouteOrUdelive", "Undelivered");
                    showSignature.putExtra("isSignatureOrPicture",
                            "Signature");

                    showSignature.putExtra("allowToRetake", "Allowed");

                    AppState.selectedId = signature.getKey();
                    activity.startActivity(showSignature);

                } else {
                    Intent capture = new Intent(activity,
                            CaptureSignatureActivity.class);
                    capture.putExtra("ID", signature.getKey());
                    capture.putExtra("isRouteOrUdelive", "Undelivered");
                    activity.startActivityForResult(capture, 1);

                }
            }
        } else {
            Attachment picture = new Attachment(item.getUserReference(), "",
                    null, null);
            // Inserts and then reads back, as showPicture does; the capture starts only if the new
            // record has a usable key and no signature data.
            proofStore.insertUndeliveredOrder(item);
            Attachment insertedRecord = proofStore
                    .getUndeliveredSignature(item.getUserReference());
            if (insertedRecord != null
                    && !insertedRecord.getKey().equalsIgnoreCase("")
                    && !insertedRecord.getKey().equalsIgnoreCase("0")
                    && insertedRecord.getData() == null) {
                Intent capture = new Intent(activity,
                        CaptureSignatureActivity.class);
                capture.putExtra("ID", insertedRecord.getKey());
                capture.putExtra("isRouteOrUdelive", "Undelivered");
                activity.startActivityForResult(capture, 1);
            }
        }

    }

    /**
     * One flag per position, rewritten from Product.isChecked each time that row is rendered.
     */
    boolean[] checked;

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public Product getItemAt(int pos) {
        return items.get(pos);
    }

    /**
     * Empties the current list object in place, which also empties any other reference to it, then
     * adopts itemList and sizes checked for it. It does not notify, so call refresh() to redraw.
     */
    public void setItems(List<Product> itemList) {
        this.items.clear();
        this.items = itemList;
        checked = new boolean[getCount()];
    }

    /**
     * Only triggers a redraw; it reads nothing new from storage.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Redraws all visible rows with the new highlight; -1 clears it.
     */
    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Product item = this.getItemAt(position);
        // convertView is ignored and a new row is inflated each time, so listeners and colours are
        // always set fresh.
        View vi = inflater.inflate(R.layout.undelivered_list_item, null);
        final UnDeliveredViewHolder holder = new UnDeliveredViewHolder();
        holder.row = (RelativeLayout) vi
                .findViewById(R.id.dashboard_delivery_list_item_layout);
        holder.check = (CheckBox) vi
                .findViewById(R.id.dashboard_undelivered_uncheck_image);
        holder.recipientName = (TextView) vi
                .findViewById(R.id.dashboard_undelivered_list_item_recipient_name);
        holder.detailsButton = (ImageView) vi
                .findViewById(R.id.dashboard_undelivered_show_details_image);
        holder.pictureButton = (ImageView) vi
                .findViewById(R.id.dashboard_undelivered_take_picture);
        holder.signatureButton = (ImageView) vi
                .findViewById(R.id.dashboard_undelivered_take_signature);
        // One database lookup per rendered row. The signature icon is reversed when getData() is
        // present and the picture icon when getPicture() is present.
        Attachment undeliverSignature = proofStore
                .getUndeliveredSignature(item.getUserReference());
        if (undeliverSignature != null
                && !undeliverSignature.getKey().equalsIgnoreCase("0")
                && !undeliverSignature.getKey().equalsIgnoreCase("")) {
            if (undeliverSignature.getData() != null) {
                holder.signatureButton
                        .setBackgroundResource(R.drawable.signature_icon_reverse);
            }
        }

        if (undeliverSignature != null
                && !undeliverSignature.getKey().equalsIgnoreCase("0")
                && !undeliverSignature.getKey().equalsIgnoreCase("")) {
            if (undeliverSignature.getPicture() != null) {
                holder.pictureButton
                         .setBackgroundResource(R.drawable.takeapic_icon_reverse);
            }
        }

        holder.pictureButton.setTag(Integer.valueOf(position));
        holder.signatureButton.setTag(Integer.valueOf(position));
        // Stored on the root before styling, so the holder is reachable from the row view.
        vi.setTag(holder);
        // Keep track of the checked state of each item
        if (item.isChecked()) {
            // Both branches copy isChecked into checked[position] and write the same value back, so
            // the two stay equal after rendering.
            checked[position] = true;
            this.getItemAt(position).setChecked(checked[position]);
        } else {
            checked[position] = false;
            this.getItemAt(position).setChecked(checked[position]);
        }
        // A lone row uses the single-item background. With two or more rows, the last index is
        // tested before index 0, then middle rows. Selected rows get the fixed colour literal and
        // the gold arrow, others black text and the black arrow; the unselected last row uses
        // list_bottom_item_selector.
        if (getCount() == 1) {
            if (selectedPosition == position) {
                holder.row
                        .setBackgroundResource(R.drawable.list_single_item_selected);
                holder.check.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.recipientName
                        .setTextColor(Color.parseColor("#FFD1BC61"));
                // smallestScreenWidthDp >= 600 selects the "_new" arrow drawables in every branch
                // below.
                if (this.configuration.smallestScreenWidthDp >= 600) {
                    holder.detailsButton
                            .setImageResource(R.drawable.right_arrow_gold_new);
                } else {
                    holder.detailsButton
                            .setImageResource(R.drawable.right_arrow_gold);
                }
            } else {
                holder.row
                        .setBackgroundResource(R.drawable.list_single_item);
                holder.check.setTextColor(Color.BLACK);
                holder.recipientName.setTextColor(Color.BLACK);
                if (this.configuration.smallestScreenWidthDp >= 600) {
                    holder.detailsButton
                            .setImageResource(R.drawable.right_arrow_black_new);
                } else {
                    holder.detailsButton
                            .setImageResource(R.drawable.right_arrow_black);
                }
            }
        } else {
            if (position == this.getCount() - 1) {
                if (selectedPosition == position) {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_bottom_selected);
                    holder.check.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.recipientName
                            .setTextColor(Color.parseColor("#FFD1BC61"));
                    if (this.configuration.smallestScreenWidthDp >= 600) {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_gold_new);
                    } else {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_gold);
                    }
                } else {
                    holder.row
                            .setBackgroundResource(R.drawable.list_bottom_item_selector);
                    holder.check.setTextColor(Color.BLACK);
                    holder.recipientName.setTextColor(Color.BLACK);
                    if (this.configuration.smallestScreenWidthDp >= 600) {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_black_new);
                    } else {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_black);
                    }
                }
            } else if (position == 0) {
                if (selectedPosition == position) {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_top_selected);
                    holder.check.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.recipientName
                            .setTextColor(Color.parseColor("#FFD1BC61"));
                    if (this.configuration.smallestScreenWidthDp >= 600) {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_gold_new);
                    } else {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_gold);
                    }
                } else {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_top);
                    holder.check.setTextColor(Color.BLACK);
                    holder.recipientName.setTextColor(Color.BLACK);
                    if (this.configuration.smallestScreenWidthDp >= 600) {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_black_new);
                    } else {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_black);
                    }
                }
            } else {
                if (selectedPosition == position) {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_middle_selected);
                    holder.check.setTextColor(Color.parseColor("#FFD1BC61"));
                    holder.recipientName
                            .setTextColor(Color.parseColor("#FFD1BC61"));
                    if (this.configuration.smallestScreenWidthDp >= 600) {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_gold_new);
                    } else {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_gold);
                    }
                } else {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_middle);
                    holder.check.setTextColor(Color.BLACK);
                    holder.recipientName.setTextColor(Color.BLACK);
                    if (this.configuration.smallestScreenWidthDp >= 600) {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_black_new);
                    } else {
                        holder.detailsButton
                                .setImageResource(R.drawable.right_arrow_black);
                    }
                }

            }

        }

        // A null summaryText or userReference keeps the layout's text; the values are trimmed
        // before display.
        if (item.getSummaryText() != null) {
            holder.recipientName.setText(item.getSummaryText().trim());
        }
        if (item.getUserReference() != null) {
            holder.check.setText(item.getUserReference().trim());
        }
        // The listener is attached before setChecked runs at the end of getView. If the stored
        // state differs from the inflated box's state, the listener fires during rendering and
        // calls activity.setSelectAllVisible. When checked, it reports true only if every item is
        // active: the loop breaks at the first inactive item and reports on reaching the last
        // index. When unchecked, it always reports false. Example: with two items and item 0
        // active, checking item 1 reaches i=1 and reports true.
        holder.check
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        checked[position] = holder.check.isChecked();
                        if (checked[position]) {
                            item.setChecked(checked[position]);
                            for (int i = 0; i <= getCount() - 1; i++) {
                                if (getItemAt(i).isChecked()) {
                                    if (i == getCount() - 1) {
                                        activity.setSelectAllVisible(checked[position]);
                                    }
                                } else {
                                    break;
                                }
                            }
                        } else {
                            item.setChecked(checked[position]);
                            activity.setSelectAllVisible(checked[position]);
                        }

                    }
                });
        // Applies the stored flag last, so the listener above sees this change.
        holder.check.setChecked(checked[position]);

        // When capture is not allowed, the activity shows its not-allowed message instead of
        // starting a capture.
        holder.pictureButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!activity.hasAllPermissions()) {
                    activity.proceedOrRequestPermissions();
                } else {
                    showPicture(item);
                }
            }
        });

        // The signature button runs without a hasAllPermissions check.
        holder.signatureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSignature(item);
            }
        });

        return vi;
    }

}
