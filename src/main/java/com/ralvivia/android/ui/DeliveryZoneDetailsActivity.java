/*
 * Shows one delivery zone's title, an optional deliver-by line and six order counts, all read from
 * intent extras, and returns to DeliveryActivity on back. onCreate calls initViews, which
 * binds the views, registers the listeners, reads the saved list index through loadSelectedIndex and
 * fills the text. returnToDelivery disables the back button before it launches DeliveryActivity,
 * so further presses start nothing until onResume enables the button again.
 */
package com.ralvivia.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Activity showing the order counts of a delivery zone.
 */
public class DeliveryZoneDetailsActivity extends BaseMainActivity {

	// Declare our member variables:
	private static final String deliveryZoneLogTag = DeliveryZoneDetailsActivity.class.getSimpleName();
	private Button backButton;
	private ImageView menuButtonView;
	private SharedPreferences selectedItemPrefs;
	/**
	 * Stays -1 until loadSelectedIndex runs, and becomes 901 when no index was saved.
	 */
	private int selectedIndex = -1;

	private void initViews() {
		

		backButton = (Button) findViewById(R.id.back_button);
		TextView deliveryZoneTitle  = (TextView) findViewById(R.id.delivery_zone_title_bar_textview_id);
		TextView deliveryZoneDeliverBy  = (TextView) findViewById(R.id.delivery_zone_deliver_by_textview_id);
		TextView deliveryZoneNotDelivereded  = (TextView) findViewById(R.id.delivery_zone_notdelivered_count_id);
		TextView deliveryZoneNotDesigned  = (TextView) findViewById(R.id.delivery_zone_not_designed_count_id);
		
		TextView deliveryZoneDesigned  = (TextView) findViewById(R.id.delivery_zone_designed_count_id);
		TextView deliveryZoneSaveded  = (TextView) findViewById(R.id.delivery_zone_saved_count_id);
		TextView deliveryZoneOnTruck  = (TextView) findViewById(R.id.delivery_zone_on_truck_count_id);
		TextView deliveryZoneDelivered  = (TextView) findViewById(R.id.delivery_zone_delivered_count_id);
		
		menuButtonView  = (ImageView) findViewById(R.id.menuButton);
		menuButtonView.setOnClickListener(new DeliveryZoneClickListener());

		Bundle extras = getIntent().getExtras();
		// Read before the views are filled so selectedIndex is ready before any back press.
		loadSelectedIndex();
		
		// Load the views
		deliveryZoneTitle.setText(extras.getString("deliver_zone_title"));
		
		String priority = extras.getString("deliver_zone_priority");
		// A missing priority hides the deliver-by row.
		if (priority != null) {
			deliveryZoneDeliverBy.setText(priority);
			deliveryZoneDeliverBy.setVisibility(View.VISIBLE);
		} else {
			deliveryZoneDeliverBy.setVisibility(View.GONE);
		}
		// Each count is turned into text by string concatenation, and an absent key shows 0.
		deliveryZoneNotDelivereded.setText("" + extras.getInt("delivery_not_deliverd"));
		deliveryZoneNotDesigned.setText("" + extras.getInt("delivery_not_designed"));
		
		deliveryZoneDesigned.setText("" + extras.getInt("delivery_designed"));
		deliveryZoneSaveded.setText("" + extras.getInt("delivery_saved"));
		deliveryZoneOnTruck.setText("" + extras.getInt("delivery_on_truck"));
		deliveryZoneDelivered.setText("" + extras.getInt("delivery_delivered"));
		
		backButton.setOnClickListener(new DeliveryZoneClickListener());
	}

	/**
	 * Reads the index of the selected list item.
	 */
	private void loadSelectedIndex() {
		
		selectedItemPrefs  = getSharedPreferences("lsit_selected_item", MODE_PRIVATE);
		selectedIndex = selectedItemPrefs.getInt("lsit_selected_item_index", 901);
	}
	

	private synchronized void returnToDelivery() {
		// Acts as a one-shot guard: the first call disables the button, and later taps or back
		// presses do nothing until onResume enables it again.
		if (backButton.isEnabled()) {
			backButton.setEnabled(false);
			Intent intent = new Intent(this, DeliveryActivity.class);
			intent.putExtra("selected_index", selectedIndex);
			intent.putExtra("selected_index_status", true);
			// Lets onPause finish this activity once DeliveryActivity takes over.
			exiting = true;
			startActivity(intent);
			finish();
		}
	}

	/** Called when the hardware back button is pressed. */
	@Override
	public void onBackPressed() {
		returnToDelivery();
	}
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the layout of the screen:
		setContentView(R.layout.delivery_zone_details);
		
		// Load the views
		initViews();
	}

	/**
	 * Called when a dialog box is created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// This screen defines no dialogs of its own, so every id goes to the base class.
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		if (exiting) {
			finish();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		exiting = false;
		if (backButton != null) {
			// Lifts the guard set in returnToDelivery so the next back press is handled.
			backButton.setEnabled(true);
		}
	}
	

	class DeliveryZoneClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			// Both buttons share this listener type and are told apart by resource id.
			if (view.getId() == R.id.back_button) {
				backButton.setBackgroundResource(R.drawable.btn_back_over_android);
				returnToDelivery();
			} else if (view.getId() == R.id.menuButton) {
				openMenu();
			}
		}
	}
}
