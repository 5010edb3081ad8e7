/*
 * Fills the card detail views and sends the user back to DashboardItemActivity with the dashboard
 * button id and the saved list index. onCreate runs bindViews first, which reads the
 * "dashboard_item_button_id" extra. It then runs loadDetails, which loads preferences, builds
 * nextIntent and fills the views. setListeners comes last, so nextIntent exists before any click
 * arrives. The back button and system Back both go through returnToDashboard.
 */
package com.ralvivia.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.android.util.DateUtils;
import com.ralvivia.android.util.Encryption;

/**
 * Shows the credit card details held in DashboardItemActivity.orderQuery and returns to
 * the dashboard item screen.
 */
public class DashboardCreditCardDetailsActivity extends BaseMainActivity {
	
	private static final String TAG = DashboardCreditCardDetailsActivity.class.getSimpleName();
	private Context context = this;
	
	private TextView titleView;
	private TextView dateView;
	private TextView amountView;
	private TextView cardholderTypeView;
	private TextView cardholderNameView;
	private TextView customerNameView;
	private TextView customerPhoneView;
	
	private Bundle extras;
	
	private Intent nextIntent;
	
	private int itemButtonId;
	
	private Button backButton;
	
	private SharedPreferences settingsPrefs;
	
	private ImageView menuButton;
	private SharedPreferences selectedItemPrefs;
	/**
	 * Stays -1 when the account branch in loadPreferences is skipped or throws. It becomes 901
	 * when the saved index key is absent.
	 */
	private int selectedItemIndex = -1;
	private boolean finishOnPause;
	
	private void populateDetails(int itemId) {
		loadPreferences();
		nextIntent = new Intent(context, DashboardItemActivity.class);
		// Only 105 and 106 are forwarded as "dashboard_button"; any other id yields an intent
		// without that extra.
		if (itemId == 105) {
			nextIntent.putExtra("dashboard_button", 105);
		} else if (itemId == 106) {
			nextIntent.putExtra("dashboard_button", 106);
		}
		
		try {
			// Fields are filled only for a non-null response with status 0. Any exception is
			// printed, and the views not yet reached stay blank.
			if (DashboardItemActivity.orderQuery!=null && DashboardItemActivity.orderQuery.getResponseCode()== 0) {
				titleView.setText(DashboardItemActivity.orderQuery.getOrderType());
				String dateCreditCard = DateUtils.formatDateWithSeconds(DashboardItemActivity.orderQuery.getCcAuthDate());
				dateView.setText(dateCreditCard);
				amountView.setText(DashboardItemActivity.orderQuery.getCcAmount());
				cardholderTypeView.setText(DashboardItemActivity.orderQuery.getCcCardType());
				cardholderNameView.setText(DashboardItemActivity.orderQuery.getCardHolderName());
				customerNameView.setText(DashboardItemActivity.orderQuery.getCustomerName());
				customerPhoneView.setText(DashboardItemActivity.orderQuery.getCustomerPhone());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void bindViews() {
		backButton = (Button) findViewById(R.id.back_button);
		
		extras = getIntent().getExtras();
		// extras must be non-null. A missing key gives 0, which populateDetails does not forward.
		itemButtonId = extras.getInt("dashboard_item_button_id");
		titleView = (TextView)findViewById(R.id.dashboard_creditcard_details_title);
		dateView = (TextView) findViewById(R.id.dashboard_creditcard_details_title_date);
		amountView = (TextView) findViewById(R.id.creditcard_actual_amount);
		cardholderTypeView = (TextView) findViewById(R.id.creditcard_cardholder_type);
		cardholderNameView = (TextView) findViewById(R.id.creditcard_cardholder_name);
		customerNameView = (TextView) findViewById(R.id.credit_card_customer_name);
		customerPhoneView = (TextView) findViewById(R.id.credit_card_customer_phone);
		
		menuButton = (ImageView) this.findViewById(R.id.menuButton);
	}
	
	private void loadDetails() {
		populateDetails(itemButtonId);
	}
	
	private void loadPreferences() {
		settingsPrefs = getSharedPreferences("settings_preferences",
				Context.MODE_PRIVATE);
		String account_id = settingsPrefs.getString("account_id", "201");
		try {
			if (account_id != "201") {
				String accountId = Encryption.decrypt("account_id", account_id);
				String account_user_id = settingsPrefs.getString("account_user_id",
						"201");
				String userId = Encryption.decrypt("account_user_id", account_user_id);
				String account_user_password = settingsPrefs.getString(
						"account_user_password", "201");
				String userPassword = Encryption.decrypt("account_user_password",
						account_user_password);
				
				// The index is read only when the account branch runs.
				selectedItemPrefs = getSharedPreferences("lsit_selected_item", Context.MODE_PRIVATE);
				selectedItemIndex = selectedItemPrefs.getInt("lsit_selected_item_index", 901);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void setListeners() {
		backButton.setOnClickListener(new BackClickListener());
		menuButton.setOnClickListener(new BackClickListener());
	}
	
	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v.getId()==backButton.getId()){
				// The back button shows its pressed drawable before the screen leaves.
				backButton.setBackgroundResource(R.drawable.btn_back_over_android);
				returnToDashboard();
			} else if (v.getId() == R.id.menuButton) {
	    		openMenu();
	        }
		}

	}
	
	private void returnToDashboard() {
		// Passes the saved index along with "selected_index_status" set to true.
		nextIntent.putExtra("selected_index", selectedItemIndex);
		nextIntent.putExtra("selected_index_status", true); 
		
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Set before the next screen starts, so the onPause that follows also finishes this one.
		finishOnPause = true;
		context.startActivity(nextIntent);
		finish();
	}

	
	@Override
	public void onBackPressed() {
		returnToDashboard();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_credit_card_details);
		
		bindViews();
		loadDetails();
		setListeners();
	}
	

	
	@Override
	protected Dialog onCreateDialog(int id) {
		// There are no ids of its own; every id goes to the superclass.
		Dialog dialog = null;

		switch (id) {
	
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPause() {
		// Only a pause caused by returnToDashboard finishes here. onResume clears the flag, so
		// other pauses keep the activity.
		if(finishOnPause) {
			finish();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		finishOnPause = false;
	}

}
