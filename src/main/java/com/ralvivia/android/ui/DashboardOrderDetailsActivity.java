/*
 * Shows the details of one order taken from the shared static DashboardItemActivity.orderQuery,
 * and prepares the intent that returns to DashboardItemActivity. onCreate first binds the views
 * (bindViews). It then reads stored account values and the saved list index, and builds the
 * return intent while filling the views (loadDetails). Last it wires the click listeners, which
 * need backButton bound first. The on-screen and hardware back paths both reuse that one intent,
 * add the saved index, set the inherited exiting flag and finish. onPause finishes the activity
 * while exiting is set, and onResume clears the flag.
 */
package com.ralvivia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.android.util.DateUtils;
import com.ralvivia.android.util.Encryption;

import java.util.Date;

/**
 * Activity showing the details of a dashboard order.
 */
public class DashboardOrderDetailsActivity extends BaseMainActivity {

	// Declare our member variables:
	private static final String dashboardLogTag = DashboardOrderDetailsActivity.class.getSimpleName();
	/**
	 * Alias of this activity, used to build the return intent and the alert dialog.
	 */
	private Context context = this;
	private TextView titleView;
	private TextView dateView;
	private TextView instructionView;
	private TextView recipientNameView;
	private TextView recipientFirmView;
	private TextView recipientAddressView;
	private TextView cityStateZipView;
	private TextView recipientPhoneView;
	private TextView customerNameView;
	private TextView customerPhoneView;
	/**
	 * Created in populateDetails during onCreate and reused on every back navigation, so it
	 * is always set before a back press can use it.
	 */
	private Intent intent;
	private ProgressDialog progressDialog;

	private SharedPreferences settingsPrefs;
	private SharedPreferences selectedItemPrefs;

	private int buttonId;
	private Bundle extras;
	private Button backButton;
	private ImageView menuButtonView;
	private String accountId;
	private String accountUserId;
	private String accountUserPassword;
	/**
	 * Stays -1 unless loadPreferences reaches the read of the saved index.
	 */
	private int selectedIndex = -1;

	private void bindViews() {

		backButton = (Button) findViewById(R.id.back_button);
		extras = getIntent().getExtras();
		// getInt yields 0 when the key is absent, and 0 matches none of the cases in
		// populateDetails, so the intent then carries no dashboard_button extra.
		buttonId = extras.getInt("dashboard_item_button_id");

		titleView = (TextView) findViewById(R.id.dashboard_item_details_title_id);
		dateView = (TextView) findViewById(R.id.dashboard_orders_date_text);
		instructionView = (TextView) findViewById(R.id.dashboard_orders_instruction_text);
		recipientNameView = (TextView) findViewById(R.id.dashboard_orders_recipient_name);
		recipientFirmView = (TextView) findViewById(R.id.dashboard_orders_recipient_firm_name);
		recipientAddressView = (TextView) findViewById(R.id.dashboard_orders_recipient_address);
		cityStateZipView = (TextView) findViewById(R.id.dashboard_orders_recipient_city_state_zip);
		recipientPhoneView = (TextView) findViewById(R.id.dashboard_orders_recipient_phone);
		customerNameView = (TextView) findViewById(R.id.dashboard_orders_customer_name);
		customerPhoneView = (TextView) findViewById(R.id.dashboard_orders_customer_phone);
		menuButtonView = (ImageView) findViewById(R.id.menuButton);
	}

	/**
	 * Loads the stored account settings and fills the order details.
	 */
	private void loadDetails() {
		
		// Runs before populateDetails so selectedIndex is read before the intent exists, and
		// the intent is built before any listener can use it.
		loadPreferences();
		populateDetails(buttonId);
	}

    private void loadPreferences() {
    	settingsPrefs = getSharedPreferences("settings_preferences", MODE_PRIVATE);
    	String storedAccountId = settingsPrefs.getString("account_id", "201");
    	try {
    		if (storedAccountId != "201") {
    			// Each stored value goes to Encryption.decrypt with its own preference key as the
    			// first argument, and the results are kept in fields.
    			accountId       = Encryption.decrypt("account_id", storedAccountId);
    			accountUserId       = Encryption.decrypt("account_user_id", settingsPrefs.getString("account_user_id", "201"));
    			accountUserPassword = Encryption.decrypt("account_user_password", settingsPrefs.getString("account_user_password", "201"));

    			selectedItemPrefs  = getSharedPreferences("lsit_selected_item", MODE_PRIVATE);
    			// 901 is returned when no index was saved, and it is passed on unchanged as
    			// selected_index.
    			selectedIndex = selectedItemPrefs.getInt("lsit_selected_item_index", 901);
    		}
    	} catch (Exception e) {
    		// Any exception here is only printed, and fields not yet assigned keep their earlier
    		// values, so selectedIndex can remain -1.
    		e.printStackTrace();
    	}
    }


    private void populateDetails(int buttonValue) {
		intent = new Intent(context, DashboardItemActivity.class);

		// Only the ids 102, 103, 107 and 108 are forwarded, each as the same value under
		// dashboard_button.
		if (buttonValue == 102) {
			intent.putExtra("dashboard_button", 102);
		} else if (buttonValue == 103) {
			intent.putExtra("dashboard_button", 103);
		} else if (buttonValue == 107) {
			intent.putExtra("dashboard_button", 107);
		} else if (buttonValue == 108) {
			intent.putExtra("dashboard_button", 108);
		}

		// The views keep their layout contents when no order is stored or its status code is not
		// 0.
		if(DashboardItemActivity.orderQuery != null) {
			if (DashboardItemActivity.orderQuery.getResponseCode() == 0) {
				titleView.setText(DashboardItemActivity.orderQuery.getOrderType());
				Date orderDate = DashboardItemActivity.orderQuery.getDeliveryDate();
				if (orderDate != null) {
					String longDate = DateUtils.formatLongDate(orderDate);
					dateView.setText(longDate);
					dateView.setVisibility(View.VISIBLE);
				} else {
					dateView.setVisibility(View.GONE);
				}
				instructionView.setText(DashboardItemActivity.orderQuery.getDeliveryInstructions());
				String recipientName = DashboardItemActivity.orderQuery.getRecipientName().trim();
				// An empty value hides the row rather than showing a blank line, and the firm and
				// address rows below follow the same rule.
				if (recipientName != null && recipientName.length() > 0) {
					recipientNameView.setText(recipientName);
				} else {
					recipientNameView.setVisibility(View.GONE);
				}
				
				String firmName = DashboardItemActivity.orderQuery.getFirmName().trim();
				if (firmName != null && firmName.length() > 0) {
					recipientFirmView.setText(firmName);
				} else {
					recipientFirmView.setVisibility(View.GONE);
				}
				String address = DashboardItemActivity.orderQuery.getRecipientAddress().trim();
				if (address != null && address.length() > 0) {
					recipientAddressView.setText(address);
				} else {
					recipientAddressView.setVisibility(View.GONE);
				}
				String city = DashboardItemActivity.orderQuery.getRecipientCity().trim();
				// Builds the address line from its parts: "Austin", "TX", "78701" gives "Austin,
				// TX 78701", and with no city "TX", "78701" gives "TX 78701".
				String cityStateZip = "";
				if (city != null && city.length() > 0) {
					cityStateZip += city + ", ";
				}
				String state = DashboardItemActivity.orderQuery.getRecipientState().trim();
				if (state != null && state.length() > 0) {
					cityStateZip += state + " ";
				} else {
					// With no state the ", " after the city becomes a space, so "Austin" with zip
					// "78701" gives "Austin 78701".
					cityStateZip = cityStateZip.replace(", ", " ");
				}
				String zip = DashboardItemActivity.orderQuery.getRecipientZip().trim();
				String cityStateZipLine = "";
				if (zip != null && zip.length() > 0) {
					cityStateZipLine = cityStateZip + zip;
				} else {
					cityStateZipLine = "" + cityStateZip;
				}
				// Empty only when city, state and zip are all empty, because a lone city still
				// leaves a trailing space.
				if (cityStateZipLine != null && cityStateZipLine.length() > 0) {
					cityStateZipView.setText(cityStateZipLine);
				} else {
					cityStateZipView.setVisibility(View.GONE);
				}

				// The phone and customer fields are set as they come and are never hidden.
				recipientPhoneView.setText(DashboardItemActivity.orderQuery.getRecipientPhone());
				customerNameView.setText(DashboardItemActivity.orderQuery.getCustomerName());
				customerPhoneView.setText(DashboardItemActivity.orderQuery.getCustomerPhone());
			}
		}
	}
	
	private void setListeners() {
		// One listener instance serves both buttons and tells them apart by view id.
		DashboardClickListener clickListener = new DashboardClickListener();
		backButton.setOnClickListener(clickListener);
		menuButtonView.setOnClickListener(clickListener);
	}	
	
	/**
	 * Returns the user to the dashboard item list.
	 */
	private void returnToDashboard() {
		// Return to the dashboard item list:
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("selected_index", selectedIndex);
		intent.putExtra("selected_index_status", true);
		// Setting exiting lets onPause also dismiss progressDialog and finish.
		exiting = true;
		context.startActivity(intent);
		finish();
	}

	/** Called when the hardware back button is pressed. */
	@Override
	public void onBackPressed() {
		// The hardware back button takes the same path as the on-screen back button.
		returnToDashboard();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the layout of the screen:
		setContentView(R.layout.dashboard_orders_details);

		// Load the views
		bindViews();

		// Load the order details
		loadDetails();

		// Set the click listeners
		setListeners();
	}

	/**
	 * Called when a dialog box is created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Display an error that the order could not be marked as delivered:
		case 2:
			// Id 2 builds an error alert whose OK handler does nothing, so pressing OK only closes
			// the dialog. Every other id is passed to the base class.
			dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.error)
					.setMessage(R.string.ftd_unable_mark_delivered)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		if (exiting) {
			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			finish();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so that a later pause without leaving this screen does not finish it.
		exiting = false;
	}
	

	class DashboardClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			// The back button is matched by its live id, and the menu by its resource id.
			if (view.getId() == backButton.getId()) {
				backButton.setBackgroundResource(R.drawable.btn_back_over_android);
				returnToDashboard();
			} else if (view.getId() == R.id.menuButton) {
				openMenu();
			}
		}
	}
}
