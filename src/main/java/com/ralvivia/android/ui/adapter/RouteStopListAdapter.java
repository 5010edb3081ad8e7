/*
 * Shows a list of Parcel route stops as rows, each with a checkbox, stop number, order text,
 * recipient text, a map button and picture and signature buttons. Every getView call inflates a
 * new row and looks up the stop's Attachment in DatabaseHelper by the stop's order number to choose
 * the button icons. The row background depends on the row's place in the list and on the selected
 * position. Text colour and arrow image come from a status code, found by matching the stop's
 * loyalty-point value against the deliveryStatuses list. Check toggles change Parcel.isActive and
 * report the all-checked state to the StopSelectionListener. The picture and signature buttons
 * either open ShowPictureOrSignatureActivity for stored data or start a capture, keyed by the
 * attachment's key.
 */
package com.ralvivia.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.LineItem;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.ui.CaptureSignatureActivity;
import com.ralvivia.android.ui.R;
import com.ralvivia.android.ui.RouteStopListActivity;
import com.ralvivia.android.ui.ShowPictureOrSignatureActivity;
import com.ralvivia.android.ui.StopSelectionListener;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.ImageCapture;
import com.ralvivia.android.util.NetworkChecker;

import java.util.ArrayList;

public class RouteStopListAdapter extends BaseAdapter {
    private static final String LOG_TAG = UnDeliveredItemAdapter.class
            .getSimpleName();
    private LayoutInflater inflater = null;
    private RouteStopListActivity activity = null;
    private DatabaseHelper proofStore;
    private ArrayList<Parcel> routeStops = null;
    private ArrayList<LineItem> deliveryStatuses = null;
    /**
     * -1 matches no row, because positions start at 0, so no row is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private StopSelectionListener selectionListener = null;
    private Context context = null;
    /**
     * Holds the most recent ImageCapture started by showPicture; each new capture replaces it.
     */
    private ImageCapture imageCapture;
    private NetworkChecker networkChecker;
    /**
     * Read once in the constructor; getView uses smallestScreenWidthDp >= 600 to choose the "_new"
     * arrow drawables.
     */
    Configuration configuration;

    /**
     * stops must be non-null, because getCount() runs here to size checkedStates. The list is held
     * by reference, so the caller's later changes appear after the next notifyDataSetChanged.
     */
    public RouteStopListAdapter(RouteStopListActivity activity,
                                ArrayList<Parcel> stops, StopSelectionListener selectionListener,
                                ArrayList<LineItem> deliveryStatuses, NetworkChecker networkChecker) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.routeStops = stops;
        this.activity = activity;
        this.checkedStates = new boolean[getCount()];
        this.selectionListener = selectionListener;
        this.context = activity;
        this.deliveryStatuses = deliveryStatuses;
        // One DatabaseHelper per adapter; every attachment lookup in getView and in the button
        // handlers goes through it.
        this.proofStore = new DatabaseHelper(this.activity);
        this.networkChecker = networkChecker;
        this.configuration = this.context.getResources().getConfiguration();
    }

    private boolean[] checkedStates;

    /**
     * One holder is made for each inflated row and stored as the row's tag, so click handlers can
     * reach the sibling widgets of a row.
     */
    public class RouteStopViewHolder {
        LinearLayout row = null;
        CheckBox check = null;
        TextView stopNumber = null;
        TextView orderNo = null;
        ImageView mapButton = null;
        ImageView zoneArrow = null;
        TextView recipientName = null;
        ImageView signatureButton;
        ImageView pictureButton;
    }

    /**
     * The position comes from the Integer tag that getView set on the clicked view. The new state
     * is the inverse of Parcel.isActive, not the CheckBox state, so the model decides. Turning a
     * stop on reports true only if every stop is now active; turning one off always reports false.
     * Example: with three stops, two of them active, checking the third makes areAllChecked true,
     * so setChecked(true) is called.
     */
    private void toggleCheck(View v) {
        int position = (Integer) v.getTag();
        Parcel stop = getRouteStop(position);
        boolean isChecked = !stop.isActive();
        if (isChecked) {
            stop.setActive(true);
            Log.d("FTDR", "Route VO checked");
            if (areAllChecked()) {
                selectionListener.setChecked(true);
            }
        } else {
            stop.setActive(false);
            Log.d("FTDR", "Route VO Unchecked");
            selectionListener.setChecked(false);
        }
    }

    /**
     * Does nothing when no attachment is stored or its key is "0" or empty. The picture path reads
     * getPicture(), while showSignature reads getData(). If a picture exists, it opens the
     * viewer in Picture mode; otherwise it starts ImageCapture. Both branches set
     * AppState.selectedId to the attachment key for the next screen.
     */
    private void showPicture(Parcel stop) {
        Attachment attachment = proofStore
                .getRouteStopSignature(stop.getOrderNumber());
        if (attachment != null) {
            if (attachment != null
                    && !attachment.getKey().equalsIgnoreCase("0")
                    && !attachment.getKey().equalsIgnoreCase("")) {
                if (attachment.getPicture() != null) {
                    Intent pictureIntent = new Intent(activity,
                            ShowPictureOrSignatureActivity.class);
                    pictureIntent.putExtra("Image", attachment
                            .getPicture());
                    pictureIntent.putExtra("Name", "Name");
                    pictureIntent.putExtra("isRouteOrUdelive", "Route");
                    pictureIntent.putExtra("isSignatureOrPicture", "Picture");
                    // Status code 2 sends "NotAllowed"; any other code, including 0 when no status
                    // matches, sends "Allowed".
                    int statusCode = getStatusCode(stop
                            .getDeliveryStatus());
                    if (statusCode == 2) {
                        pictureIntent.putExtra("allowToRetake", "NotAllowed");
                    } else {
                        pictureIntent.putExtra("allowToRetake", "Allowed");
                    }
                    AppState.selectedId = attachment.getKey();
                    activity.startActivity(pictureIntent);

                } else {
                    imageCapture = new ImageCapture(activity);
                    imageCapture.startCapture();
                    AppState.selectedId = attachment.getKey();
                }
            }

        }
    }

    /**
     * Uses the same nickname lookup and the same key guard as showPicture. If signature data
     * exists, it opens the viewer in Signature mode and passes getMimeType() as "Name". Otherwise
     * it starts CaptureSignatureActivity for a result with request code 1. Unlike the picture
     * path, the capture branch sends the key as the "ID" extra instead of setting
     * AppState.selectedId.
     */
    private void showSignature(Parcel stop) {
        Attachment attachment = proofStore
                .getRouteStopSignature(stop.getOrderNumber());
        if (attachment != null
                && !attachment.getKey().equalsIgnoreCase("")
                && !attachment.getKey().equalsIgnoreCase("0")) {
            if (attachment.getData() != null) {
                Intent showSignature = new Intent(activity,
                        ShowPictureOrSignatureActivity.class);
                showSignature.putExtra("Image", attachment.getData());
                showSignature.putExtra("Name", attachment.getMimeType());
                showSignature.putExtra("isRouteOrUdelive", "Route");
                showSignature.putExtra("isSignatureOrPicture",
                        "Signature");
                int statusCode = getStatusCode(stop.getDeliveryStatus());
                if (statusCode == 2) {
                    showSignature.putExtra("allowToRetake", "NotAllowed");
                } else {
                    showSignature.putExtra("allowToRetake", "Allowed");
                }
                AppState.selectedId = attachment.getKey();
                activity.startActivity(showSignature);

            } else {
                Intent capture = new Intent(activity,
                        CaptureSignatureActivity.class);
                capture.putExtra("ID", attachment.getKey());
                capture.putExtra("isRouteOrUdelive", "Route");
                activity.startActivityForResult(capture, 1);
            }
        }

    }

    // Returns the status code of the delivery status with the given id, or 0 if none matches.
    private int getStatusCode(int value) {
        // deliveryStatuses must be non-null. The scan is linear and the first matching id wins.
        // Example: value 7 with a LineItem whose id is 7 and status 2 returns 2; with no id 7 the
        // result is 0.
        Log.e(LOG_TAG, "Delivery Status Value ==> " + String.valueOf(value));
        for (LineItem dStatus : this.deliveryStatuses) {
            if (dStatus.getId() == value) {
                Log.e(LOG_TAG,
                        "Delivery Status value on success comparision ==> "
                                + String.valueOf(value));
                Log.e(LOG_TAG,
                        "Delivery Status ID on success comparision ==> "
                                + String.valueOf(dStatus.getId()));
                Log.e(LOG_TAG,
                        "Delivery Status code on success comparision ==> "
                                + String.valueOf(dStatus.getStatus()));
                return dStatus.getStatus();
            }
        }
        return 0;
    }

    public Parcel getRouteStop(int pos) {
        return routeStops.get(pos);
    }

    public ArrayList<Parcel> getRouteStops() {
        return this.routeStops;
    }

    /**
     * Does not call notifyDataSetChanged, so the list keeps showing the old rows until a change
     * notification such as setSelectedPosition triggers a redraw.
     */
    public void setRouteStops(ArrayList<Parcel> routeStops) {
        this.routeStops = routeStops;
    }

    /**
     * Redraws all visible rows; -1 or any out-of-range value leaves every row unhighlighted.
     */
    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        this.notifyDataSetChanged();
    }

    /**
     * Stops at the first inactive stop and sets the result only when the last index is reached.
     * Example: [active, inactive, active] breaks at i=1 and returns false. An empty list never
     * enters the loop, so it also returns false.
     */
    public boolean areAllChecked() {
        boolean result = false;
        int count = this.routeStops.size();

        for (int i = 0; i < count; i++) {
            if (!this.routeStops.get(i).isActive()) {
                break;
            }
            if (i == (count - 1)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public int getCount() {
        return this.routeStops.size();
    }

    public Object getItem(int position) {
        return this.getRouteStop(position);
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Parcel stop = this.getRouteStop(position);
        // convertView is ignored and a new row is inflated each time, so no widget state or
        // listener carries over from a recycled row.
        View vi = inflater.inflate(R.layout.route_stop_row, null);
        RouteStopViewHolder holder = new RouteStopViewHolder();
        holder.row = (LinearLayout) vi.findViewById(R.id.route_stop_row);
        holder.check = (CheckBox) vi.findViewById(R.id.stop_check);
        holder.stopNumber = (TextView) vi.findViewById(R.id.stop_number);
        holder.orderNo = (TextView) vi.findViewById(R.id.order_no);
        holder.mapButton = (ImageView) vi.findViewById(R.id.map_image);
        holder.zoneArrow = (ImageView) vi
                .findViewById(R.id.delivery_zone_image);
        holder.recipientName = (TextView) vi
                .findViewById(R.id.recipient_name);
        holder.pictureButton = (ImageView) vi
                .findViewById(R.id.dashboard_undelivered_take_picture);
        holder.signatureButton = (ImageView) vi
                .findViewById(R.id.dashboard_undelivered_take_signature);

        // Handlers read these tags to find the stop's position.
        holder.signatureButton.setTag(Integer.valueOf(position));
        holder.pictureButton.setTag(Integer.valueOf(position));

        // One database lookup per rendered row; the reversed icons mark proof that is already
        // stored, and otherwise the layout's default icons stay.
        Attachment routeStopSignature = proofStore
                .getRouteStopSignature(stop.getOrderNumber());
        if (routeStopSignature != null
                && !routeStopSignature.getKey().equalsIgnoreCase("0")
                && !routeStopSignature.getKey().equalsIgnoreCase("")) {
            if (routeStopSignature.getData() != null) {
                holder.signatureButton
                        .setBackgroundResource(R.drawable.signature_icon_reverse);
            }
        }
        if (routeStopSignature != null
                && !routeStopSignature.getKey().equalsIgnoreCase("0")
                && !routeStopSignature.getKey().equalsIgnoreCase("")) {
            if (routeStopSignature.getPicture() != null) {
                holder.pictureButton
                        .setBackgroundResource(R.drawable.takeapic_icon_reverse);
            }
        }
        // A lone row uses the single-item background. Otherwise the first, last and middle rows
        // use top, bottom and middle backgrounds, each with a selected variant. Example: with
        // three rows and selectedPosition 2, position 2 gets list_item_bottom_selected.
        if (this.getCount() == 1) {
            if (selectedPosition == position) {
                holder.row.setBackgroundResource(R.drawable.list_single_item_selected);
            } else {
                holder.row
                        .setBackgroundResource(R.drawable.list_single_item);
            }

        } else {
            if (position == 0) {
                if (selectedPosition == position) {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_top_selected);
                } else {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_top);
                }
            } else if (position == this.getCount() - 1) {
                if (selectedPosition == position) {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_bottom_selected);
                } else {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_bottom);
                }
            } else {
                if (selectedPosition == position) {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_middle_selected);
                } else {
                    holder.row
                            .setBackgroundResource(R.drawable.list_item_middle);
                }

            }
        }

        // Codes 2 and 1 colour the text with green_delivered or red_not_delivered whether or not
        // the row is selected, and only the arrow follows the selection. Any other code uses the
        // fixed colour literal when selected and black otherwise.
        int statusCode = getStatusCode(stop.getDeliveryStatus());
        if (statusCode == 2) {
            holder.check.setTextColor(context.getResources().getColor(R.color.green_delivered));
            holder.stopNumber.setTextColor(context.getResources().getColor(R.color.green_delivered));
            holder.orderNo.setTextColor(context.getResources().getColor(R.color.green_delivered));
            holder.recipientName.setTextColor(context.getResources().getColor(R.color.green_delivered));
            if (this.configuration.smallestScreenWidthDp >= 600) {
                holder.zoneArrow
                        .setImageResource(selectedPosition == position ? R.drawable.right_arrow_gold_new : R.drawable.right_arrow_black_new);
            } else {
                holder.zoneArrow
                        .setImageResource(selectedPosition == position ? R.drawable.right_arrow_gold : R.drawable.right_arrow_black);
            }
        } else if (statusCode == 1) {
            holder.check.setTextColor(context.getResources().getColor(R.color.red_not_delivered));
            holder.stopNumber.setTextColor(context.getResources().getColor(R.color.red_not_delivered));
            holder.orderNo.setTextColor(context.getResources().getColor(R.color.red_not_delivered));
            holder.recipientName.setTextColor(context.getResources().getColor(R.color.red_not_delivered));
            if (this.configuration.smallestScreenWidthDp >= 600) {
                holder.zoneArrow
                        .setImageResource(selectedPosition == position ? R.drawable.right_arrow_gold_new : R.drawable.right_arrow_black_new);
            } else {
                holder.zoneArrow
                        .setImageResource(selectedPosition == position ? R.drawable.right_arrow_gold : R.drawable.right_arrow_black);
            }
        } else {
            if (selectedPosition == position) {
                holder.check.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.stopNumber.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.orderNo.setTextColor(Color.parseColor("#FFD1BC61"));
                holder.recipientName.setTextColor(Color.parseColor("#FFD1BC61"));
                if (this.configuration.smallestScreenWidthDp >= 600) {
                    holder.zoneArrow
                            .setImageResource(R.drawable.right_arrow_gold_new);
                } else {
                    holder.zoneArrow
                            .setImageResource(R.drawable.right_arrow_gold);
                }
            } else {
                holder.check.setTextColor(Color.BLACK);
                holder.stopNumber.setTextColor(Color.BLACK);
                holder.orderNo.setTextColor(Color.BLACK);
                holder.recipientName.setTextColor(Color.BLACK);
                if (this.configuration.smallestScreenWidthDp >= 600) {
                    holder.zoneArrow
                            .setImageResource(R.drawable.right_arrow_black_new);
                } else {
                    holder.zoneArrow
                            .setImageResource(R.drawable.right_arrow_black);
                }
            }
        }

        // The stop number, order text and recipient text show the stop's fields of those names.
        holder.stopNumber.setText(String.valueOf(stop.getStopNumber()));
        holder.orderNo.setText(stop.getOrderNumber());

        holder.recipientName.setText(stop.getRecipientName());
        // INVISIBLE keeps the button's space in the row. The button is hidden when the latitude or
        // longitude is empty; both must be non-null or this throws.
        holder.mapButton
                .setVisibility(stop.getLatitude().equalsIgnoreCase("")
                        || stop.getLongitude().equalsIgnoreCase("") ? View.INVISIBLE
                        : View.VISIBLE);
        holder.check.setChecked(stop.isActive());
        holder.check.setTag(Integer.valueOf(position));
        holder.mapButton.setTag(Integer.valueOf(position));
        holder.stopNumber.setTag(Integer.valueOf(position));

        // Flips the CheckBox display by hand and then the model, because this tap lands on the
        // stop number and not the box. It relies on the stop number's parent carrying the
        // RouteStopViewHolder tag that is set on the inflated root at the end of getView.
        holder.stopNumber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View rowView = (View) v.getParent();
                RouteStopViewHolder vHolder = (RouteStopViewHolder) rowView.getTag();
                vHolder.check.setChecked(!vHolder.check.isChecked());
                toggleCheck(v);
            }
        });
        // The CheckBox has already flipped itself before the click callback runs, so only the
        // model is toggled here.
        holder.check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleCheck(v);
            }
        });

        // Hands the tapped row's position to the listener.
        holder.mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                selectionListener.onMapRequested(position);
            }
        });

        // Swaps between the pressed and normal images. Returning false leaves the event
        // unconsumed, so the click listener above still fires.
        holder.mapButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        ImageView view = (ImageView) v;
                        view.setImageResource(R.drawable.show_route_press);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.setImageResource(R.drawable.show_route);
                        break;
                    }
                }

                return false;
            }
        });

        // The context is the RouteStopListActivity given to the constructor. When capture is not
        // allowed, the tap does nothing and shows no message.
        holder.pictureButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.d(LOG_TAG, "Picture Image Clicked Working");
                if (((RouteStopListActivity) context)
                        .hasAllPermissions()) {
                    showPicture(stop);
                }

            }
        });

        // No hasAllPermissions check is made here, unlike the picture button.
        holder.signatureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(LOG_TAG, "Signature Image Clicked Working");
                showSignature(stop);
            }
        });
        // Stored last, after every widget is set up, so handlers that read the row's tag find a
        // complete holder.
        vi.setTag(holder);
        return vi;
    }

}
