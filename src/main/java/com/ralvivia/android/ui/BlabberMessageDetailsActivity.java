/*
 * Shows the document fetched by the list screen, read from BlabberMessageActivity.currentMessage,
 * and returns to that list with its previous selection. showMessage binds the views, reads the
 * stored list index and fills the title and body. The back button and the back key both go through
 * returnToList, which launches the list with the index and finishes this screen.
 */
package com.ralvivia.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Activity to show the details of the blabber messages
 */
public class BlabberMessageDetailsActivity extends BaseMainActivity {

	private ImageView menuButton;

	private final static String TAG = BlabberMessageDetailsActivity.class.getSimpleName();

	private Button backButton;

	/**
	 * Holds the index the list screen saved to preferences, or 901 when none is stored.
	 */
	private int selectedIndex = -1;

	private SharedPreferences preferences;

	private boolean leavingToList = false;

	private void showMessage() {
		backButton = (Button) findViewById(R.id.back_button);
		TextView titleView = (TextView) findViewById(R.id.blabber_message_title_bar_textview_id);
		TextView subjectTextView = (TextView) findViewById(R.id.blabber_message_subject_text_id);

		menuButton = (ImageView) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new DetailsClickListener());

		Bundle extras = getIntent().getExtras();
		loadSelectedIndex();
		extras.getInt("blabber_message_id");

		if (BlabberMessageActivity.currentMessage != null) {
			titleView.setText(BlabberMessageActivity.currentMessage.getTitle());
			String content = "";
			// A body that is empty after trimming, such as "  ", falls back to the document's
			// message.
			if (BlabberMessageActivity.currentMessage.getContent().trim().length() > 0) {
				content = BlabberMessageActivity.currentMessage.getContent();
			} else {
				content = BlabberMessageActivity.currentMessage.getMessage();
			}

			subjectTextView.setText((content));

			String htmlBody = "<html><body> <p>" + content + " </p> </body></html>";

			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
			// the text into clickable links.
			Linkify.addLinks(subjectTextView, Linkify.ALL);
		}

		backButton.setOnClickListener(new DetailsClickListener());

	}

	private void loadSelectedIndex() {
		preferences = getSharedPreferences("lsit_selected_item", 0);
		selectedIndex = preferences.getInt("lsit_selected_item_index", 901);
	}

	/**
	 * Both the button and the back key call this; the first call disables the button, so later
	 * calls do nothing until onResume enables it again. The "selected_index_status" flag tells the
	 * list to restore the index.
	 */
	private synchronized void returnToList() {
		if (backButton.isEnabled()) {
			backButton.setEnabled(false);
			Intent intent = new Intent(this, BlabberMessageActivity.class);
			intent.putExtra("selected_index", this.selectedIndex);
			intent.putExtra("selected_index_status", true);
			leavingToList = true;
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The Class DetailsClickListener.
	 */
	class DetailsClickListener implements View.OnClickListener {

		public void onClick(View view) {

			if (view.getId() == R.id.back_button) {
				backButton.setBackgroundResource(R.drawable.btn_back_over_android);
				returnToList();
			} else if (view.getId() == R.id.menuButton) {
				openMenu();
			}
		}
	}

	/**
	 * Back key returns to the message list.
	 */
	@Override
	public void onBackPressed() {
		returnToList();
	}

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.ftd_blabber_message_details);

		showMessage();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	protected void onPause() {
		// leavingToList makes the pause that follows the list launch finish this screen.
		if (leavingToList == true) {
			finish();
		}
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		leavingToList = false;
		if (backButton != null) {
			backButton.setEnabled(true);
		}
	}
}
