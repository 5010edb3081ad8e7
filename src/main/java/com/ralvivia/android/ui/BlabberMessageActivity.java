/*
 * Lists message records and, when one is tapped, fetches its full document and opens the details
 * screen. onCreate binds the list and reads any selection to restore from the intent. It then
 * decrypts the stored account credentials and fills the adapter from the base activity's
 * blabberMessages. A tap shows a progress dialog, saves the position to preferences and starts a
 * worker thread running loadMessageRunnable, which calls MercuryClient and posts
 * openMessageRunnable back to the main thread. The result goes into the static currentMessage, and
 * requestInProgress, activityPaused and exiting decide whether the details screen is actually
 * launched.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvivia.android.model.AuditRecord;
import com.ralvivia.android.model.Document2;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.ui.adapter.BlabberListAdapter;
import com.ralvivia.android.util.Encryption;

import java.util.ArrayList;
import java.util.List;

public class BlabberMessageActivity extends BaseMainActivity {

	private SharedPreferences preferences;

	private static final String TAG = BlabberMessageActivity.class.getSimpleName();

	/**
	 * Set true when a fetch starts and cleared by the back key on the progress dialog, by a
	 * service failure or by an error status; loadMessageRunnable posts openMessageRunnable only
	 * while it is still true and its thread is still requestThread, the latest tap's, which the
	 * back key clears; so pressing back during a fetch cancels the navigation.
	 */
	private boolean requestInProgress;

	private volatile Thread requestThread;

	private ProgressDialog progressDialog;

	private List<AuditRecord> messages;

	private ListView messageListView;

	private BlabberListAdapter messageAdapter;

	private String accountId;

	private String accountUserId;

	/** The account password. */
	private String accountPassword;

	private String accountUrl;

	/**
	 * Index of the selected message.
	 */
	private int selectedPosition;

	private ImageView menuButton;

	private final int errorDialogId = 4;

	/**
	 * Static so BlabberMessageDetailsActivity can read the fetched document after this activity
	 * finishes; dialog 2 also shows its message text.
	 */
	public static Document2 currentMessage = null;

	private Context context = this;

	/**
	 * Taken from the "selected_index" extra that the details screen sends back, and applied once
	 * in fillList only when restoreSelection is true.
	 */
	private int restoredIndex = -1;

	private boolean restoreSelection = false;

	/**
	 * Dismisses any progress dialog still showing so at most one is open; the key listener lets
	 * the back key cancel the request by clearing requestInProgress.
	 */
	private void showProgress(String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(context, "", message, true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (progressDialog.isShowing()) {
						requestInProgress = false;
						requestThread = null;
						progressDialog.dismiss();
					}
				}
				return false;
			}
		});
	}

	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			} else if (msg.what == errorDialogId) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						showDialog(errorDialogId);
					}
				});
			}
		}
	};

	/**
	 * Runs on the worker thread started by startMessageLoad; the version of the record at
	 * selectedPosition identifies the message to fetch.
	 */
	private Runnable loadMessageRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				requestInProgress = true;
				currentMessage = MercuryClient.getInstance().fetchBlabberMessage(accountUrl, accountId, accountUserId,
						accountPassword, 2, messages.get(selectedPosition).getVersion());
			} catch (ServiceException e) {
				Log.e(TAG, "FtdMercuryServiceException: " + e.getMessage());
				requestInProgress = false;

				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						showDialog(errorDialogId);
					}
				});
			}

			// False here means the fetch failed, the back key cancelled it or another tap started a
			// newer fetch, and then nothing is opened.
			if (requestInProgress && requestThread == Thread.currentThread()) {
				uiHandler.post(openMessageRunnable);
			}
		}
	};

	/**
	 * Requires the launching intent to carry extras; a missing "selected_index" reads as 0. The
	 * empty list keeps messages non-null until fillList replaces it.
	 */
	private void bindViews() {
		messageListView = (ListView) findViewById(R.id.blabber_messages_list_view_id);
		messages = new ArrayList<AuditRecord>();

		Bundle extras = getIntent().getExtras();

		restoredIndex = extras.getInt("selected_index");
		restoreSelection = extras.getBoolean("selected_index_status");

		menuButton = (ImageView) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openMenu();
			}
		});
	}

	/**
	 * Runs on the main thread. A null document or status 70 or 100 shows dialog 2; status 0 opens
	 * the details screen unless the activity is paused (activityPaused), in which case only the
	 * progress dialog is closed.
	 */
	private Runnable openMessageRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentMessage == null) {
				requestInProgress = false;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						removeDialog(2);
						showDialog(2);
					}
				});
				return;
			}
			requestInProgress = true;

			if (currentMessage.getResponseCode() == 0) {
				if (!activityPaused) {

					AuditRecord message = messages.get(selectedPosition);
					Intent intent = new Intent(context, BlabberMessageDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("blabber_message_id", message.getVersion());
					intent.putExtras(bundle);
					// Set before the details screen starts so the onPause that follows finishes
					// this activity too.
					exiting = true;
					context.startActivity(intent);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					finish();
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			} else if (currentMessage.getResponseCode() == 70) {
				requestInProgress = false;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						removeDialog(2);
						showDialog(2);
					}
				});
			} else if (currentMessage.getResponseCode() == 100) {
				requestInProgress = false;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						removeDialog(2);
						showDialog(2);
					}
				});
			}
		}
	};

	private void fillList() {

		loadAccountSettings();
		// Credentials are loaded first; the adapter is created only when blabberMessages has
		// status 0.
		if (blabberMessages != null && blabberMessages.getResponseCode() == 0) {
			messages = blabberMessages.getMessages();
			messageAdapter = new BlabberListAdapter(context, R.layout.blabber_list_item, messages);
			messageListView.setAdapter(messageAdapter);
		}

		// On return from the details screen the adapter, when there is one, gets the restored
		// index, its resulting position is read back, saved and used to scroll the list, and the
		// flag is cleared so this runs once.
		if (restoreSelection && messageAdapter != null) {
			messageAdapter.setSelectedPosition(restoredIndex);
			int refreshPosition = messageAdapter.getSelectedPosition();
			selectedPosition = refreshPosition;
			saveSelectedPosition();
			messageListView.setSelection(refreshPosition);
			restoreSelection = false;
		}
		messageListView.setOnItemClickListener(new ItemClickListener());

	}

	/**
	 * Persists selectedPosition so the details screen can hand it back as "selected_index"; commit
	 * writes synchronously.
	 */
	private void saveSelectedPosition() {
		preferences = getSharedPreferences("lsit_selected_item", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("lsit_selected_item_index", selectedPosition);
		editor.commit();

	}

	/**
	 * Each encrypted value is decrypted with its own key name while the URL is read as stored; any
	 * exception is printed and leaves the fields unchanged.
	 */
	private void loadAccountSettings() {
		preferences = getSharedPreferences("settings_preferences", 0);
		String storedAccountId = preferences.getString("account_id", "201");
		try {
			if (storedAccountId != "201") {

				accountId = Encryption.decrypt("account_id", storedAccountId);
				accountUserId = Encryption.decrypt("account_user_id",
						preferences.getString("account_user_id", "201"));
				accountPassword = Encryption.decrypt("account_user_password",
						preferences.getString("account_user_password", "201"));
				accountUrl = preferences.getString("account_url", "201");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Class ItemClickListener.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int index, long l) {
			showProgress(getString(R.string.please_wait));

			selectedPosition = index;

			// Highlight the selected message
			messageAdapter.setSelectedPosition(selectedPosition);

			// Reading the position back from the adapter keeps the saved index equal to the
			// highlighted row.
			selectedPosition = messageAdapter.getSelectedPosition();

			saveSelectedPosition();

			startMessageLoad();
		}
	}

	private void startMessageLoad() {
		Thread thread = new Thread(null, loadMessageRunnable, "BlabberMessage");
		requestThread = thread;
		thread.start();
	}

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.ftd_blabber_message);

		// bindViews must run first: it binds messageListView and reads the restore extras that
		// fillList uses.
		bindViews();
		fillList();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 shows the current document's message, or none when it is null (it is removed
		// before each show, so it is built again with the latest text); other ids,
		// including errorDialogId, go to the base class.
		if (id == 2) {
			String message = currentMessage != null ? currentMessage.getMessage() : null;
			return new AlertDialog.Builder(context).setMessage(message).setTitle(R.string.error).setPositiveButton(
					R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Nothing to do.
						}
					}).create();
		} else {
			return super.onCreateDialog(id);
		}
	}

	protected void onPause() {
		// activityPaused stops openMessageRunnable from launching the details screen while paused;
		// exiting, set just before that launch, makes this activity finish.
		activityPaused = true;
		if (exiting == true) {
			finish();
		}
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		activityPaused = false;
		exiting = false;
	}

}
