/*
 * Shows the first Mercury message held in DashboardItemActivity.mercuryMessageQuery and hides the
 * fields that come back empty. onCreate calls showMessage, which reads the saved list index
 * through loadSelectedIndex and then fills the views. Back, from the button or the key, reopens
 * DashboardItemActivity on the Mercury Messages list (code 101) and passes the saved index, so the
 * list can restore its selection.
 */
package com.ralvivia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.android.model.Invoice;
import com.ralvivia.android.util.DateUtils;
import com.ralvivia.android.util.Encryption;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Dashboard Mercury Messages Details Activity
 * =======================================================================
 * 
 */
public class DashboardMercuryMessageDetailsActivity extends BaseMainActivity {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = DashboardMercuryMessageDetailsActivity.class.getSimpleName();

	private Button backButton;
	private ImageView menuButton;
	private Context context = this;
	/**
	 * -1 until loadSelectedIndex reads the saved index, which is 901 when none was stored.
	 */
	private int selectedIndex = -1;
	private List<Invoice> messages;
	
	private SharedPreferences preferences;
	private SharedPreferences selectionPreferences;
	
	/**
	 * Look up the views and fill them with the first message's details
	 */
	private void showMessage() {
		
		backButton = (Button) findViewById(R.id.back_button);

    	TextView title = (TextView) findViewById(R.id.dashboard_item_details_title_id);
    	TextView date = (TextView) findViewById(R.id.dashboard_item_details_title_date);
    	
    	TextView deliverDate = (TextView) findViewById(R.id.mercury_messages_deliver_date);
    	
    	TextView deliveryNotes = (TextView) findViewById(R.id.mercury_messages_delivery_notes_text);
    	
    	TextView recipientName = (TextView) findViewById(R.id.mercury_messages_recipient_name);
    	TextView recipientFirmName = (TextView) findViewById(R.id.mercury_messages_recipient_firm_name);
    	
    	TextView recipientAddress1 = (TextView) findViewById(R.id.mercury_messages_recipient_address);
    	TextView recipientAddress2 = (TextView) findViewById(R.id.mercury_messages_recipient_city_state_zip);
    	TextView recipientPhone = (TextView) findViewById(R.id.mercury_messages_recipient_phone);
    	
    	TextView floristReference = (TextView) findViewById(R.id.mercury_messages_florist_reference_id);
    	TextView floristName = (TextView) findViewById(R.id.mercury_messages_florist_name);
    	TextView floristPhone = (TextView) findViewById(R.id.mercury_messages_florist_phone);
    	
    	menuButton = ((ImageView) findViewById(R.id.menuButton));
    	menuButton.setOnClickListener(new MercuryDetailsClickListener());
		
		// Replaced only when the query reports status 0; otherwise the views keep their layout
		// text.
		messages = new ArrayList();
		
		loadSelectedIndex();
		
		if (DashboardItemActivity.mercuryMessageQuery != null) {
			if (DashboardItemActivity.mercuryMessageQuery.getResponseCode() == 0) {

				messages = DashboardItemActivity.mercuryMessageQuery.getInvoices();
				
				Date d;
				
				// Only the first message is shown
				Iterator<Invoice> iterator = messages.iterator();
				
				if (iterator.hasNext()) {
					
					Invoice message = iterator.next();
					
					// The title joins three message fields with single spaces.
					title.setText(message.getDescription() + " " + message.getNotes() + " " + message.getMemo());
					
					d = message.getDueDate();
					
					String dateString = "";
					
					// A null due date hides the date view and leaves its text empty.
					if (d != null) {
						dateString = DateUtils.formatDateWithSeconds(d);
						date.setVisibility(View.VISIBLE);
					} else {
						date.setVisibility(View.GONE);
					}
					
					date.setText(dateString);
					
					if (message.getIssuedAt() != null) {
						deliverDate.setText(DateUtils.formatLongDate(message.getIssuedAt()));
					}
					
					// Hidden when no issue date was set and the layout text is blank.
					if (deliverDate.getText().toString().trim().length() == 0) {
						deliverDate.setVisibility(View.GONE);
					}
					
					deliveryNotes.setText(message.getTag());
					
					// Each recipient line is hidden when its trimmed value is empty.
					String rn = message.getVendor().trim();
					
					if (rn != null && rn.length() > 0) {
						recipientName.setText(rn);
					} else {
						recipientName.setVisibility(View.GONE);
					}
					
					String fn = message.getCategory().trim();
					
					if (fn != null && fn.length() > 0) {
						recipientFirmName.setText(fn);
					} else {
						recipientFirmName.setVisibility(View.GONE);
					}
					
					String a1 = message.getOrigin().trim();
					
					if (a1 != null && a1.length() > 0) {
						recipientAddress1.setText(a1);
					} else {
						recipientAddress1.setVisibility(View.GONE);
					}
					
					String city = message.getDestination().trim();
					
					// Example: city "Dallas", state "TX" and zip "75001" give "Dallas, TX 75001".
					// With no state, "Dallas, " becomes "Dallas ", and the line reads "Dallas
					// 75001".
					String cityStateZipString = "";
					
					if (city != null && city.length() > 0) {
						cityStateZipString = city + ", ";
					}
					
					String state = message.getCustomer().trim();
					
					if (state != null && state.length() > 0) {
						cityStateZipString = cityStateZipString + state + " ";
					} else {
						cityStateZipString = cityStateZipString.replace(", ", " ");
					}
					
					String zip = message.getGroupCode().trim();
					
					if (zip != null && zip.length() > 0) {
						cityStateZipString = cityStateZipString + zip;
					}
					
					if (cityStateZipString != null && cityStateZipString.length() > 0) {
						recipientAddress2.setText(cityStateZipString);
					} else {
						recipientAddress2.setVisibility(View.GONE);
					}
					
					// The phone and florist fields are set as they come, with no hiding.
					recipientPhone.setText(message.getUnit());
					
					floristReference.setText(message.getReviewer());
					
					floristName.setText(message.getApprover());
					
					floristPhone.setText(message.getStatus2());
				}
			}
		}
		
		backButton.setOnClickListener(new MercuryDetailsClickListener());
	}
	
	private void loadSelectedIndex() {
		// The decrypted values are not kept. The visible effect is reading selectedIndex, and a
		// decryption exception skips that read, leaving -1.
		preferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		
		String tmp = preferences.getString("account_id", "201");
		
		try {	
			if (tmp != "201") {
				
				Encryption.decrypt("account_id", tmp);
			
				tmp = preferences.getString("account_user_id", "201");
				Encryption.decrypt("account_user_id", tmp);
				
				tmp = preferences.getString("account_user_password", "201");
				Encryption.decrypt("account_user_password", tmp);
				
				//Retrieve selected list row
				selectionPreferences = getSharedPreferences("lsit_selected_item", Context.MODE_PRIVATE);
				// Written by DashboardItemActivity.saveSelectedIndex when a row is tapped; 901 when
				// absent.
				selectedIndex = selectionPreferences.getInt("lsit_selected_item_index", 901);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private synchronized void returnToList() {
		
		// The enabled check and the synchronized lock let repeated presses start the list only
		// once; onResume re-enables the button.
		if (backButton.isEnabled()) {
			backButton.setEnabled(false);
			Intent intent = new Intent(context, DashboardItemActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	// Code 101 reopens the Mercury Messages list, and selected_index_status true makes
	    	// that list restore selected_index.
	    	intent.putExtra("dashboard_button", 101);
	    	intent.putExtra("selected_index", selectedIndex);
	    	intent.putExtra("selected_index_status", true);
			
	    	exiting = true;
			context.startActivity(intent);
			finish();
		}
	}
	
	class MercuryDetailsClickListener implements View.OnClickListener {
		/**
		 * Back and menu button click handler
		 */
		public void onClick(final View view) {

			if (view.getId() == backButton.getId()) {
				backButton.setBackgroundResource(R.drawable.btn_back_over_android);
				DashboardMercuryMessageDetailsActivity.this.returnToList();
			} else if (view.getId() == R.id.menuButton) {
				DashboardMercuryMessageDetailsActivity.this.openMenu();
			}
		}
	}
	
	/**
	 * Handle the back button press
	 */
	@Override
	public void onBackPressed() {

		returnToList();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.dashboard_mercury_message_details);
		
		showMessage();
	}

	@Override
	protected void onPause() {

        // exiting is set just before navigating away, so this activity finishes once it is hidden.
        if (exiting) {
            finish();
        }
        
		super.onPause();
	}
	
	/**
	 * Re-enable the back button
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		// Cleared on return so a later pause does not finish this screen.
		exiting = false;
		if (backButton != null) {
			backButton.setEnabled(true);
		}
	}
}
