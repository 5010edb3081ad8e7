/*
 * Lists one dashboard category, chosen by the "dashboard_button" extra, and opens a details screen
 * for a tapped row. onCreate looks up the views and extras, fills the list from the matching
 * collection held in DashBoardActivity's static fields, and then wires the click listeners. A row
 * tap saves its index to preferences, shows a progress dialog and starts a worker thread. That
 * thread fetches the row's details through MercuryClient into the static mercuryMessageQuery or
 * orderQuery. The result then goes to the main-thread handler, which either starts the details
 * activity and finishes this one, or shows the "no data found" dialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.android.model.Batch;
import com.ralvivia.android.model.Invoice;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.ui.adapter.DashboardListAdapter;
import com.ralvivia.android.util.Encryption;

import java.util.ArrayList;

/**
 * Show Mercury Messages details
 * Show COD details
 * Show Credit Card details
 */

public class DashboardItemActivity extends BaseMainActivity {

	private static final String LOG_TAG = DashboardItemActivity.class.getSimpleName();

	private TextView titleText;
	private LinearLayout orderLayout, mercuryMessageLayout;
	private ImageView menuButton;

	private Button backButton;
	private ListView listView;
	/**
	 * Static, so a new instance still sees the previous instance's adapter until
	 * fillList replaces it; loadAccountSettings relies on this when it applies the
	 * saved index.
	 */
	static DashboardListAdapter listAdapter;
	
	/**
	 * Raw list: it holds Invoice rows for code 101 and Product rows for the other codes, and
	 * loadDetails casts each row to match.
	 */
	static ArrayList items;
	/**
	 * Set by the worker thread in loadDetails. DashboardMercuryMessageDetailsActivity reads it
	 * after this activity has finished.
	 */
	static Batch mercuryMessageQuery = null;
	static Product orderQuery = null;
	
	private Invoice selectedMessage;
	private Product selectedOrder;
	private String accountId, accountUserId, accountUserPassword, accountUrl;
	private SharedPreferences preferences;
	/**
	 * Category code, 101 to 108. It defaults to 111 when the extra is missing, and 111 matches no
	 * switch case, so no title or rows are set.
	 */
	private int dashboardButton;
	
	private ProgressDialog progressDialog;
	private final int errorDialogId = 4;
	/**
	 * True from the start of a fetch until it fails or the progress dialog is cancelled with the
	 * back key; loadDetails posts showDetailsRunnable only while it is still true and its thread is
	 * still requestThread, the latest tap's, which the back key clears.
	 */
	private boolean requestPending;
	private volatile Thread requestThread;
	
	private Intent detailsIntent;
	private Context context = this;
	/**
	 * selectedIndex is the row in use; savedSelectedIndex is the row passed back in the intent by
	 * a details screen.
	 */
	private int selectedIndex, savedSelectedIndex = -1;
	private boolean restoreSelection = false;

	/**
	 * Created while the activity is constructed on the main thread, so the work it posts runs on
	 * the UI thread. Each branch posts again rather than acting at once, so a direct handleMessage
	 * call, as in dismissProgressSafely, still runs on a later loop pass.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 0) {
				handler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				});
			} else if (message.what == errorDialogId) {
				handler.post(new Runnable(){
					public void run() {
						progressDialog.dismiss();
						showDialog(errorDialogId);
					}
				});
			}
		}
	};

	/**
	 * Load the selected item's details
	 */
	private Runnable loadRunnable = new Runnable() {
		// Runs on the thread started by startDetailsLoad, so the blocking fetch in loadDetails
		// stays off the main thread.
		public void run() {
			loadDetails(dashboardButton);
		}
	};

	/**
	 * Show dashboard details
	 */
	private void fillList(int button) {
		// Runs first so the account fields are set before any fetch. It can only mark a saved row
		// on the adapter left from a previous instance, because the new adapter is built below.
		loadAccountSettings();
		
		// When the DashBoardActivity source is null, items keeps the empty list set in
		// initViews, so the list shows no rows.
		switch (button) {
		case 101:
			
			if (DashBoardActivity.mercuryMessages != null){
				items = DashBoardActivity.mercuryMessages.getInvoices();
			}
			
			titleText.setText(context.getResources().getString(R.string.mercury_messages_ra));
			mercuryMessageLayout.setVisibility(View.VISIBLE);
			orderLayout.setVisibility(View.GONE);
			break;
		case 102:
			
			if (DashBoardActivity.codOrders != null){
				items = DashBoardActivity.codOrders.getProducts();
			}
			
			titleText.setText(context.getResources().getString(R.string.cod_orders));
			mercuryMessageLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			break;
		case 103:
			
			if (DashBoardActivity.pickupOrders != null) {
				items = DashBoardActivity.pickupOrders.getServices();
			}
			
			titleText.setText(context.getResources().getString(R.string.ftd_pickup_orders));
			mercuryMessageLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			break;
		case 105:
			
			if (DashBoardActivity.declinedOrders != null) {
				items = DashBoardActivity.declinedOrders.getOrders();
			}
			
			titleText.setText(context.getResources().getString(R.string.ftd_declined_credit_cards));
			((TextView) findViewById(R.id.dashboard_title_recipient_name_id)).setText(context.getResources().getString(R.string.ftd_card_holder));
			mercuryMessageLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			break;
		case 106:
			
			if (DashBoardActivity.unauthorizedOrders != null) {
				items = DashBoardActivity.unauthorizedOrders.getInvoices();
			}
			
			titleText.setText(context.getResources().getString(R.string.ftd_unauthorized_credit_cards));
			((TextView) findViewById(R.id.dashboard_title_recipient_name_id)).setText(context.getResources().getString(R.string.ftd_card_holder));
			mercuryMessageLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			break;
		case 107:
			
			if (DashBoardActivity.incompleteTransactions != null) {
				items = DashBoardActivity.incompleteTransactions.getReturns();
			}
			
			titleText.setText(context.getResources().getString(R.string.ftd_incomplete_transactions));
			mercuryMessageLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			break;
		case 108:
			
			if (DashBoardActivity.filedOrders != null) {
				items = DashBoardActivity.filedOrders.getInvoices();
			}
			
			titleText.setText(context.getResources().getString(R.string.ftd_filled_orders));
			mercuryMessageLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			break;
		}
		
		// Passes the dashboardButton field rather than button; onCreate passes the same value.
		listAdapter = new DashboardListAdapter(context, R.layout.dashboard_list_item, dashboardButton, items);
		
		listView.setAdapter(listAdapter);
	}

	/**
	 * Closes any dialog still showing, so only one progress dialog is on screen at a time.
	 */
	private void showProgress(String message) {
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }
	    progressDialog = ProgressDialog.show(context, "", message, true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on the dialog clears requestPending, so a fetch that finishes later does
                // not post showDetailsRunnable. Returning false keeps the dialog's own key
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(progressDialog.isShowing()) {
                    	requestPending = false;
                    	requestThread = null;
                        progressDialog.dismiss();
                    }
                }
                return false;
            }
        });
	}

	/**
	 * Runs on the worker thread. Every case marks the request pending, reads the tapped row and
	 * makes a blocking call with a category string, then picks the details class. For example, 105
	 * sends "DeclinedCCOrders" with the order's userReference and targets
	 * DashboardCreditCardDetailsActivity.
	 */
	private void loadDetails(final int button) {
		switch (button) {
		case 102:
			try {
				
				requestPending = true;
				
				selectedOrder = (Product) items.get(selectedIndex);
				
				orderQuery = MercuryClient.getInstance().fetchOrderDetail(accountUrl, accountId, 
						accountUserId, accountUserPassword, 2, "CODOrders", selectedOrder.getUserReference());
				detailsIntent = new Intent(context, DashboardOrderDetailsActivity.class);
				
			} catch (ServiceException e) {
				// On failure, requestPending is cleared so the details runnable is skipped. The
				// progress dismissal and the error dialog are posted to the main thread.
				Log.e(LOG_TAG, "FtdMercuryServiceException: " + e.getMessage());
				requestPending = false;
				handler.post(new Runnable(){
					public void run() {
						dismissProgressSafely();
						showDialog(errorDialogId);
					}
				});
			}
			break;
		case 108:
			try {
			
				requestPending = true;
				selectedOrder = (Product) items.get(selectedIndex);

				orderQuery = MercuryClient.getInstance().fetchOrderDetail(accountUrl, accountId, 
						accountUserId, accountUserPassword, 2, "FiledOrders", selectedOrder.getUserReference());
				detailsIntent = new Intent(context, DashboardOrderDetailsActivity.class);
				
			} catch (ServiceException e) {
				Log.e(LOG_TAG, "FtdMercuryServiceException: " + e.getMessage());
				requestPending = false;
				handler.post(new Runnable(){
					public void run() {
						dismissProgressSafely();
						showDialog(errorDialogId);
					}
				});
			}
			break;
		case 105:
			try {
			
				requestPending = true;
				
				selectedOrder = (Product) items.get(selectedIndex);
				
				orderQuery = MercuryClient.getInstance().fetchOrderDetail(accountUrl, accountId, 
						accountUserId, accountUserPassword, 2, "DeclinedCCOrders", selectedOrder.getUserReference());
				detailsIntent = new Intent(context, DashboardCreditCardDetailsActivity.class);
				
			} catch (ServiceException e) {
				Log.e(LOG_TAG, "FtdMercuryServiceException: " + e.getMessage());
				requestPending = false;
				handler.post(new Runnable(){
					public void run() {
						dismissProgressSafely();
						showDialog(errorDialogId);
					}
				});
			}
			break;
		case 106:
			try {
			
				requestPending = true;
				
				selectedOrder = (Product) items.get(selectedIndex);
				
				orderQuery = MercuryClient.getInstance().fetchOrderDetail(accountUrl, accountId, 
						accountUserId, accountUserPassword, 2, "UnauthorizedOrders", selectedOrder.getUserReference());
				detailsIntent = new Intent(context, DashboardCreditCardDetailsActivity.class);
				
			} catch (ServiceException e) {
				Log.e(LOG_TAG, "FtdMercuryServiceException: " + e.getMessage());
				requestPending = false;
				handler.post(new Runnable(){
					public void run() {
						dismissProgressSafely();
						showDialog(errorDialogId);
					}
				});
			}
			break;
		case 107:
			try {
			
				requestPending = true;
				
				selectedOrder = (Product) items.get(selectedIndex);
				
				orderQuery = MercuryClient.getInstance().fetchOrderDetail(accountUrl, accountId, 
						accountUserId, accountUserPassword, 2, "IncompleteTransactions", selectedOrder.getUserReference());
				detailsIntent = new Intent(context, DashboardOrderDetailsActivity.class);
				
			} catch (ServiceException e) {
				Log.e(LOG_TAG, "FtdMercuryServiceException: " + e.getMessage());
				requestPending = false;
				handler.post(new Runnable(){
					public void run() {
						dismissProgressSafely();
						showDialog(errorDialogId);
					}
				});
			}
			break;
		case 103:
			try {
			
				requestPending = true;
				
				//Download the Pickup Orders route
				selectedOrder = (Product) items.get(selectedIndex);
				
				orderQuery = MercuryClient.getInstance().fetchOrderDetail(accountUrl, accountId, 
						accountUserId, accountUserPassword, 2, "PickupOrders", selectedOrder.getUserReference());
				detailsIntent = new Intent(context, DashboardOrderDetailsActivity.class);
				
			} catch (ServiceException e) {
				Log.e(LOG_TAG, "FtdMercuryServiceException: " + e.getMessage());
				requestPending = false;
				handler.post(new Runnable(){
					public void run() {
						dismissProgressSafely();
						showDialog(errorDialogId);
					}
				});
			}
			break;
		case 101:
			try {
				//Download the Mercury Messages route
				
				requestPending = true;
				
				selectedMessage = (Invoice) items.get(selectedIndex);
				
				// Only Mercury Messages use fetchMercuryMessages, keyed by the invoice's quantity,
				// and store the result in mercuryMessageQuery instead of orderQuery.
				mercuryMessageQuery = MercuryClient.getInstance().fetchMercuryMessages(accountUrl, 
						accountId, accountUserId, accountUserPassword, 2, 
						"MercuryMessages", selectedMessage.getQuantity());
				detailsIntent = new Intent(context, DashboardMercuryMessageDetailsActivity.class);
				
			} catch (ServiceException e) {
				Log.e(LOG_TAG, "FtdMercuryServiceException: " + e.getMessage());
				requestPending = false;
				handler.post(new Runnable(){
					public void run() {
						dismissProgressSafely();
						showDialog(errorDialogId);
					}
				});
			}
			break;
		}
		
		// False when a ServiceException was caught, the dialog's back key fired during the fetch
		// or another tap started a newer fetch.
		if (requestPending && requestThread == Thread.currentThread()) {
			handler.post(showDetailsRunnable);
		}
	}
	
    /**
     * Runs on the main thread. A status of 0 with an intent opens the details screen. If
     * activityPaused was set by onPause, the progress dialog is only dismissed and the activity
     * stays. Any other status, or a null result, shows dialog 2.
     */
    private Runnable showDetailsRunnable = new Runnable() {
        public void run() {

				if (dashboardButton == 101) {
					if (mercuryMessageQuery != null) {
						
						if (mercuryMessageQuery.getResponseCode() == 0 && detailsIntent != null) {
								
								if (!BaseMainActivity.activityPaused) {
									
									// The extra tells the details screen which category it came
									// from. exiting is set before startActivity so the onPause
									// that follows finishes this activity.
									detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									detailsIntent.putExtra("dashboard_item_button_id", dashboardButton);
									
									exiting = true;
									context.startActivity(detailsIntent);
									
									if (progressDialog != null) {
									    progressDialog.dismiss();
									}

									finish();
								} else {
							        if (progressDialog != null) {
							            progressDialog.dismiss();
							        }

								}
						} else {
							// Clearing requestPending before posting keeps this failure path in
							// line with the ServiceException path.
							requestPending = false;
							handler.post(new Runnable(){
								public void run() {
									dismissProgressSafely();
									showDialog(2);
								}
							});
						}
					} else {
						requestPending = false;
						handler.post(new Runnable(){
							public void run() {
								dismissProgressSafely();
								showDialog(2);
							}
						});
					}

				} else {
					if (orderQuery != null) {
						
						if (orderQuery.getResponseCode() == 0 && detailsIntent != null) {
								
								if (!BaseMainActivity.activityPaused) {
									
									detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									detailsIntent.putExtra("dashboard_item_button_id", dashboardButton);
									
									exiting = true;
									context.startActivity(detailsIntent);
									
									if (progressDialog != null) {
									    progressDialog.dismiss();
									}

									finish();
								} else {
							        if (progressDialog != null) {
							            progressDialog.dismiss();
							        }

								}
						} else {
							requestPending = false;
							handler.post(new Runnable(){
								public void run() {
									dismissProgressSafely();
									showDialog(2);
								}
							});
						}
					} else {
						requestPending = false;
						handler.post(new Runnable(){
							public void run() {
								dismissProgressSafely();
								showDialog(2);
							}
						});
					}
				}
        }
    };

	/**
	 * Read the intent extras and look up the views
	 */
	private void initViews() {

		Bundle bundle = getIntent().getExtras();
		
		// Both extras default to 0 and false when absent, so a plain launch restores no selection.
		savedSelectedIndex = bundle.getInt("selected_index");
		restoreSelection = bundle.getBoolean("selected_index_status");
		
		dashboardButton = getIntent().getIntExtra("dashboard_button", 111);
		
		titleText = (TextView)findViewById(R.id.dashboard_title_text);
		orderLayout = (LinearLayout)findViewById(R.id.dashboard_order_layout_id);
		mercuryMessageLayout = (LinearLayout)findViewById(R.id.dashboard_mercurymsg_layout_id);
		
		backButton = ((Button) findViewById(R.id.dashboard_list_back_button));
		listView = ((ListView) findViewById(R.id.dashboard_list_view_id));
		menuButton = (ImageView) findViewById(R.id.menuButton);
		
		// A fresh empty list, so a category whose source is null does not show the previous
		// instance's static rows.
		items = new ArrayList();
	}

	/**
	 * Fill the list and restore the previous selection
	 */
	private void showList() {
		fillList(dashboardButton);
		
		// Set only when a details screen returns here with selected_index_status true.
		if (restoreSelection) {
			
			// The position is read back from the adapter before scrolling; saveSelectedIndex stores
			// it through the selectedIndex field.
			listAdapter.setSelectedPosition(savedSelectedIndex);
			
			int selected = listAdapter.getSelectedPosition();
			selectedIndex = selected;
			
			saveSelectedIndex();

			// Cleared so the restore runs once per onCreate.
			restoreSelection = false;
			
			listView.setSelection(selected);
		}
	}
	
	/**
	 * Read the account settings from shared preferences
	 */
	private void loadAccountSettings() {
		
		preferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		
		// "201" is the default for a missing account_id; the credentials are read and decrypted
		// only inside the branch below.
		String tmp = preferences.getString("account_id", "201");
		
		try {	
			
			if (tmp != "201") {
				accountId = Encryption.decrypt("account_id", tmp);
				
				tmp = preferences.getString("account_user_id", "201");
				accountUserId = Encryption.decrypt("account_user_id", tmp);
				
				tmp = preferences.getString("account_user_password", "201");
				accountUserPassword = Encryption.decrypt("account_user_password", tmp);
				
				accountUrl = preferences.getString("account_url", "201");
				
				// 901 stands for "no saved index" and is never applied to the adapter. The key is
				// read from the "lsit_selected_item" file that saveSelectedIndex writes.
				selectedIndex = getSharedPreferences("lsit_selected_item", Context.MODE_PRIVATE).getInt("lsit_selected_item_index", 901);
				
				if (selectedIndex != 901 && listAdapter != null) {
					listAdapter.setSelectedPosition(selectedIndex);
				}
			}
		} catch (Exception e) {
			// Any failure here is only printed, so fields not yet reached keep their previous
			// values.
			e.printStackTrace();
		}
	}

	/**
	 * Set the click listeners for the list and the buttons
	 */
	private void setListeners() {

		// The listener keeps the code set when it was wired, so each tap follows that category's
		// path.
		listView.setOnItemClickListener(new ItemClickListener(dashboardButton));
		backButton.setOnClickListener(new ButtonClickListener());
		menuButton.setOnClickListener(new ButtonClickListener());
	}

	class ButtonClickListener implements View.OnClickListener {
		/**
		 * Back and menu button click handler
		 */
		public void onClick(final View view) {

			if (view.getId() == backButton.getId()) {
				// Shows the pressed drawable before leaving; the leave itself is guarded in
				// returnToDashboard.
				backButton.setBackgroundResource(R.drawable.btn_back_over_android);
				DashboardItemActivity.this.returnToDashboard();
			} else if (view.getId() == R.id.menuButton) {
				DashboardItemActivity.this.openMenu();
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		private int buttonId = 0;

		public ItemClickListener(int listButtonId) {
			buttonId = listButtonId;
		}

		/**
		 * Navigate to dashboard route details screen
		 */
		public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long arg) {
			
			// The tapped position goes through the adapter and is saved to preferences before the
			// fetch starts, so the details screen can read it back.
			selectedIndex = position;
			
			listAdapter.setSelectedPosition(selectedIndex);
			selectedIndex = listAdapter.getSelectedPosition();
			
			saveSelectedIndex();
			
			switch (buttonId) {
			case 101:
				// showProgress opens the dialog, and startDetailsLoad starts the fetch thread; the
				// dialog stays up until the handler or showDetailsRunnable closes it. Codes
				// outside 101 to 108 only save the index.
				showProgress(DashboardItemActivity.this.getString(R.string.please_wait));
				startDetailsLoad();
				break;
			case 102:
				showProgress(DashboardItemActivity.this.getString(R.string.please_wait));
				startDetailsLoad();
				break;
			case 103:
				showProgress(DashboardItemActivity.this.getString(R.string.please_wait));
				startDetailsLoad();
				break;
			case 105:
				showProgress(DashboardItemActivity.this.getString(R.string.please_wait));
				startDetailsLoad();
				break;
			case 106:
				showProgress(DashboardItemActivity.this.getString(R.string.please_wait));
				startDetailsLoad();
				break;
			case 107:
				showProgress(DashboardItemActivity.this.getString(R.string.please_wait));
				startDetailsLoad();
				break;
			case 108:
				showProgress(DashboardItemActivity.this.getString(R.string.please_wait));
				startDetailsLoad();
				break;
			}
		}
	}
	
	
	/**
	 * Dismiss the progress dialog through the handler
	 */
	private void dismissProgressSafely() {

		// Posting a direct handleMessage call that posts again means the dismissal runs two loop
		// passes later, after the calling runnable has also called showDialog.
		handler.post(new Runnable(){
			public void run() {
				handler.handleMessage(handler.obtainMessage(0));
			}
		});
	}

	/**
	 * Save the selected list index into a shared preferences file
	 */
	private void saveSelectedIndex() {
		// Written to the "lsit_selected_item" file, which DashboardMercuryMessageDetailsActivity
		// reads to send the index back; commit writes it before returning.
		preferences = getSharedPreferences("lsit_selected_item", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt("lsit_selected_item_index", selectedIndex);
        editor.commit();
	}

	/**
	 * Load the selected item's details on a background thread
	 */
	private void startDetailsLoad() {
		// Each tap starts its own named thread running loadRunnable.
		final Thread thread = new Thread(null, loadRunnable, "DashboardItemDetails");
		requestThread = thread;
		thread.start();
	}
	
	/**
	 * Handle the back button press
	 */
	@Override
	public void onBackPressed() {

		// Routes the hardware back key through the same guarded exit as the on-screen back button.
		returnToDashboard();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	
		// The content view must be set before initViews's findViewById calls. showList
		// needs those views and dashboardButton, and the listeners are wired last.
		setContentView(R.layout.dashboard_list);
		
		initViews();
		showList();
		setListeners();
	}
	
	private synchronized void returnToDashboard() {

		// The enabled check and the synchronized lock let repeated back presses start
		// DashBoardActivity only once; onResume turns the button back on.
		if (backButton.isEnabled()) {
			backButton.setEnabled(false);
			exiting = true;
			startActivity(new Intent(this, DashBoardActivity.class));
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
	  switch (id) {
	  case 2:
		  // Dialog 2 is the "no data found" error; OK only closes it.
		  return new AlertDialog.Builder(context)
			  .setMessage(R.string.no_data_found)
			  .setTitle(R.string.error)
			  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int whichButton) {
	            // No Button Action
	          }
	          })
			  .create();
	  }
	  return super.onCreateDialog(id);
	}
	
	@Override
	protected void onPause() {
		
		// Set on every pause, so a fetch that completes while the screen is hidden only dismisses
		// progress instead of opening details.
		activityPaused = true;
		
        if (exiting) {
        	if (progressDialog != null) {
        		progressDialog.dismiss();
        	}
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
		if (backButton != null) {
			backButton.setEnabled(true);
		}
		
		// Clearing both flags lets a fetch finished after resuming open the details screen again.
		exiting = false;
		activityPaused = false;
	}
}
