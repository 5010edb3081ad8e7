/*
 * Runs a dashboard screen with eight badge views, each showing one count read from dashboardData
 * and clickable only when that count is above zero. Tapping a live badge records a button code
 * from 101 to 108 in dashboardButton and shows a progress dialog. A worker thread then calls the
 * matching MercuryClient fetch into a static field and posts navigateTask, which opens the detail
 * screen and finishes this one. While resumed, the activity starts and binds DashService, and
 * refreshTask repeats every 60 seconds: it asks the service to send a request, rereads the
 * settings and redraws the badges. Undelivered orders are reconciled with the local DatabaseHelper
 * store, which also supplies that list when there is no network.
 */
package com.ralvivia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.Batch;
import com.ralvivia.android.model.Document;
import com.ralvivia.android.model.InvoiceList;
import com.ralvivia.android.model.OrderList;
import com.ralvivia.android.model.ProductList;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.model.ReturnList;
import com.ralvivia.android.model.Section;
import com.ralvivia.android.model.ServiceList;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.util.Encryption;
import com.ralvivia.android.util.NetworkChecker;

import java.util.ArrayList;

public class DashBoardActivity extends BaseMainActivity {
	private static final String TAG = DashBoardActivity.class.getSimpleName();
	private TextView mercuryMessagesView;
	private TextView codOrdersView;
	private TextView pickupOrdersView;
	private TextView unauthorizedOrdersView;
	private TextView declinedOrdersView;
	private TextView undeliveredOrdersView;
	private TextView incompleteTransactionsView;
	private TextView filedOrdersView;

	/**
	 * Holds the decrypted form of accountId, which is the raw, still encrypted preference value;
	 * the decrypted value is the one passed to every fetch.
	 */
	private String decryptedAccountId;
	private String accountId;
	private String userId;
	private String password;
	private String accountUrl;
	/**
	 * Each count is written by its update method and read by bindClickListeners, which attaches a
	 * listener only when the count is above zero.
	 */
	private int mercuryMessageCount;
	private int codOrdersCount;
	private int pickupOrdersCount;
	private int unauthorizedOrdersCount;
	private int declinedOrdersCount;
	private int undeliveredOrdersCount;
	private int incompleteTransactionsCount;
	private int filedOrdersCount;
	/**
	 * Stored in pixels by loadBadgeDimensions and zero until it runs; startRefresh calls it before
	 * updateCounts so the update methods never pad with zero.
	 */
	private float largeBadgePaddingLeft;
	private float mediumBadgePaddingLeft;
	private float badgePaddingLeft;
	private float badgePaddingTop;
	/**
	 * These are static, so each fetched result outlives this activity instance. fetchOrders
	 * overwrites only the field for the tapped button, and the others keep their earlier values.
	 */
	static Batch mercuryMessages = null;
	static ProductList codOrders = null;
	static ServiceList pickupOrders = null;
	static Document undeliveredOrders = null;
	static OrderList declinedOrders = null;
	static Section unauthorizedOrders = null;
	static ReturnList incompleteTransactions = null;
	static InvoiceList filedOrders = null;
	/**
	 * Written from the worker thread in fetchOrders and from the back-key listener on the UI
	 * thread. fetchOrders reads it last to decide whether to post navigateTask.
	 */
	private boolean fetching;
	/**
	 * Set in onPause and cleared in onResume; navigateTask checks it so a fetch that ends after
	 * the user has left only hides the dialog.
	 */
	private boolean isPaused;
	/**
	 * Set just before another activity is started, so the onPause that follows also finishes this
	 * one; onResume clears it.
	 */
	private boolean isNavigating;
	private Intent serviceIntent;
	/**
	 * Set true in onResume and cleared by startDashService. While it is true, stopDashService does
	 * nothing.
	 */
	private boolean serviceStartPending;
	private Context context = this;
	/**
	 * Starts at 111, which matches no case in fetchOrders. ButtonClickListener overwrites it with
	 * 101 to 108 before ordersLoader reads it, and navigateTask forwards the value as the
	 * "dashboard_button" extra.
	 */
	private int dashboardButton = 111;
	private DashService dashService;
	/**
	 * Created eagerly; unbindDashService sets it to null and bindDashService makes a new one when
	 * needed.
	 */
	private DashServiceConnection serviceConnection = new DashServiceConnection();
	private ImageView testButtonView;
	private DatabaseHelper orderStore;
	NetworkChecker networkMonitor;
	/**
	 * Runs on uiHandler's thread. dashService is only non-null between onServiceConnected and
	 * onServiceDisconnected. Calling startRefresh at the end posts this task again 60000 ms later,
	 * so the loop continues until onPause removes it.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			dashService.sendRequest(accountUrl, decryptedAccountId, userId, password);
			startRefresh();
		}
	};
	private SharedPreferences settingsPrefs;
	private ProgressDialog progressDialog;
	/**
	 * Message 0 closes the progress dialog; networkErrorDialogId also shows that dialog. Message 6
	 * posts an empty task. Each branch posts a further Runnable rather than acting inside
	 * handleMessage.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {
				uiHandler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				});
			} else if (message.what == networkErrorDialogId) {
				uiHandler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						showDialog(networkErrorDialogId);
					}
				});
			} else if (message.what == 6) {
				uiHandler.post(new Runnable() {
					public void run() {
					}
				});
			}
		}

	};
	/**
	 * Runs on the thread started by loadOrdersAsync and reads dashboardButton when it runs, not
	 * when it is created.
	 */
	private Runnable ordersLoader = new Runnable() {
		public void run() {
			fetchOrders(dashboardButton);
		}
	};
	/**
	 * Posted to uiHandler from the worker thread, so startActivity, hideProgress and finish run on
	 * the UI thread. Code 104 opens UnDeliveredItemActivity and every other code opens
	 * DashboardItemActivity. isNavigating is set first so the onPause caused by the new screen
	 * also finishes this one.
	 */
	private Runnable navigateTask = new Runnable() {
		public void run() {
			if (!isPaused) {
				if (dashboardButton == 104) {
					Intent intent = new Intent(context,
							UnDeliveredItemActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("dashboard_button", dashboardButton);
					isNavigating = true;
					context.startActivity(intent);
					hideProgress();
					finish();
				} else {
					Intent intent = new Intent(context,
							DashboardItemActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("dashboard_button", dashboardButton);
					isNavigating = true;
					context.startActivity(intent);
					hideProgress();
					finish();
				}

			} else {
				hideProgress();
			}
		}
	};

	/**
	 * Skipped while a start is still pending. On failure the intent is dropped, so
	 * startDashService does nothing until onResume builds a new intent.
	 */
	private void stopDashService() {
		if (serviceIntent != null && !serviceStartPending) {
			try {
				stopService(serviceIntent);
			} catch (Exception e) {
				serviceIntent = null;
				Log.d(TAG, "Exception :: " + e.getMessage());
			}
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. A connection cleared by
	 * unbindDashService is made anew, so every resume binds again.
	 */
	private void bindDashService() {
		try {
			if (serviceConnection == null) {
				serviceConnection = new DashServiceConnection();
			}
			context.bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.d(TAG, "Exception :: " + e.getMessage());
		}
	}

	/**
	 * The connection is set to null on success and on failure, so a second call does not try to
	 * unbind again.
	 */
	private void unbindDashService() {
		try {
			if (serviceConnection != null) {
				context.unbindService(serviceConnection);
				serviceConnection = null;
			}
		} catch (Exception e) {
			serviceConnection = null;
			Log.d(TAG, "Exception :: " + e.getMessage());
		}
	}

	/**
	 * The cast means DashService must return a DashService.LocalBinder from its bind.
	 * onServiceConnected stores the service for refreshTask, and onServiceDisconnected clears it.
	 */
	private class DashServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder localBinder) {
			dashService = ((DashService.LocalBinder) localBinder).getService();

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			dashService = null;
		}
	}

	/**
	 * Fetches the data of the clicked dashboard button from the service and
	 * opens its screen on success.
	 * 
	 * @param buttonId
	 *            ID of the button that was clicked
	 */
	private void fetchOrders(int buttonId) {
		// Runs on the worker thread. Each case sets fetching to true before its blocking call. A
		// ServiceException sets it back to false, so the error dialog is shown instead of
		// navigating. The numeric and string arguments are passed as they stand.
		try {
			switch (buttonId) {
			case 101:
				fetching = true;
				mercuryMessages = MercuryClient.getInstance().fetchMercuryMessages(
						accountUrl, decryptedAccountId, userId,
						password, 2, "MercuryMessages", 0);
				break;
			case 102:
				fetching = true;
				codOrders = MercuryClient.getInstance().fetchCodOrders(accountUrl,
						decryptedAccountId, userId, password,
						2, "CODOrders");
				break;
			case 103:
				fetching = true;
				pickupOrders = MercuryClient.getInstance().fetchPickupOrders(
						accountUrl, decryptedAccountId, userId,
						password, 2, "PickupOrders");
				break;
			case 104:
				fetching = true;
				// The locally stored undelivered orders are read before the network check,
				// although only the offline branch uses them.
				ArrayList<Product> offlineUndeliveredOrders = orderStore.getAllUndeliveredOrders();
					// Without a network, the list is built from the local store. An existing
					// static Document is reused; otherwise a new one is created.
					if (!networkMonitor.isNetworkAvailable()) {	
						if (undeliveredOrders == null)
							undeliveredOrders = new Document();
						
						// Drops stored orders whose sync status equals "1", ignoring case. The i--
						// keeps the index on the element that moved into the removed slot. For
						// example, with [A, B, C] and B marked, i=1 removes B, i drops to 0, the
						// loop raises it to 1, and C is checked next.
						for (int i = 0 ; i < offlineUndeliveredOrders.size(); i++) {
							if (orderStore.getUndeliveredStatus(offlineUndeliveredOrders.get(i).getUserReference()).getSyncStatus().equalsIgnoreCase("1")){
								offlineUndeliveredOrders.remove(offlineUndeliveredOrders.get(i));
								i--;
							}
						}		
							// Replaces the Document's segments with the filtered local list.
							undeliveredOrders.setSegments(offlineUndeliveredOrders);																	
						}
					else {
						// With a network, the service list is fetched. Then, for each unsynced id
						// in the store, the first fetched order whose user reference matches it
						// (ignoring case) is removed in place. The break stops after one removal
						// per id.
						undeliveredOrders = MercuryClient.getInstance().fetchUndeliveredOrders(
								accountUrl, decryptedAccountId, userId,
								password, 2, "UndeliveredOrders");
						ArrayList<Product> undeliveredOrdersArray = new ArrayList<Product>();
						ArrayList<String> orderIds = orderStore.getUnsyncedOrderIds();
					
						if (orderIds != null && !orderIds.isEmpty()) {
							for (int i = 0; i < orderIds.size(); i++) {

								for (int j = 0; j < undeliveredOrders.getSegments().size(); j++) {
									if (undeliveredOrders.getSegments().get(j).getUserReference().equalsIgnoreCase(orderIds.get(i))) {
										undeliveredOrders.getSegments().remove(undeliveredOrders.getSegments().get(j));
										break;
									}

								}
							}
						}
						// Runs after the filtering, so orders removed for matching an unsynced id
						// are not offered to the store.
						storeUnsignedOrders();					
				}						
				break;
			case 105:
				fetching = true;
				declinedOrders = MercuryClient.getInstance().fetchDeclinedCcOrders(
						accountUrl, decryptedAccountId, userId,
						password, 2, "DeclinedCCOrders");
				break;
			case 106:
				fetching = true;
				unauthorizedOrders = MercuryClient.getInstance().fetchUnauthorizedOrders(
						accountUrl, decryptedAccountId, userId,
						password, 2, "UnauthorizedOrders");
				break;
			case 107:
				fetching = true;
				incompleteTransactions = MercuryClient.getInstance().fetchIncompleteTransactions(
						accountUrl, decryptedAccountId, userId,
						password, 2, "IncompleteTransactions");
				break;
			case 108:
				fetching = true;
				filedOrders = MercuryClient.getInstance().fetchFiledOrders(
						accountUrl, decryptedAccountId, userId,
						password, 2, "FiledOrders");
				break;
			}
		} catch (ServiceException ftdEx) {
			Log.e(TAG, "FtdMercuryServiceException: " + ftdEx.getMessage());
			fetching = false;
			uiHandler.post(new Runnable() {
				public void run() {
					hideProgress();
					showDialog(networkErrorDialogId);
				}
			});
		}
		// A back press during the blocking call sets fetching to false through showProgress's
		// listener. The fetched data is still stored, but no navigation follows.
		if (fetching) {
			uiHandler.post(navigateTask);
		}
	}

	/**
	 * Must run after setContentView, because findViewById searches the dashboard layout. The test
	 * button opens the menu through openMenu.
	 */
	private void initViews() {
		mercuryMessagesView = (TextView) findViewById(R.id.dashboard_mercury_messages);
		codOrdersView = (TextView) findViewById(R.id.dashboard_codorders);
		pickupOrdersView = (TextView) findViewById(R.id.dashboard_pickup_orders);
		unauthorizedOrdersView = (TextView) findViewById(R.id.dashboard_unauthorized_orders);
		declinedOrdersView = (TextView) findViewById(R.id.dashboard_declined_orders);
		undeliveredOrdersView = (TextView) findViewById(R.id.dashboard_undelivered_orders);
		incompleteTransactionsView = (TextView) findViewById(R.id.dashboard_incomplete_transactions);
		filedOrdersView = (TextView) findViewById(R.id.dashboard_filled_orders);
		testButtonView = (ImageView) findViewById(R.id.testButton);

		testButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMenu();	
			}
		});
	}

	/**
	 * The settings are reread on every refresh, so a changed account takes effect on the next
	 * 60-second cycle.
	 */
	private void startRefresh() {
		settingsPrefs = getSharedPreferences("settings_preferences",
				MODE_PRIVATE);
		accountId = settingsPrefs.getString(
				"account_id", "201");
		try {
			// When no id is stored, getString returns the "201" default, and the user is sent to
			// SettingsActivity and this screen finishes. A blank stored id does the same.
			if (!"".equals(accountId.trim()) && accountId != "201") {
				loadAccountParams();
				loadBadgeDimensions();
				updateCounts();
				// Together with refreshTask calling this method again, this forms the 60-second
				// refresh loop.
				uiHandler.postDelayed(refreshTask, 60000);
			} else {
				Intent intent = new Intent(this, SettingsActivity.class);
				isNavigating = true;
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			// Any failure here is only logged; no redirect and no reschedule happen in that case.
			Log.d(TAG, "Exception :: " + e.getMessage());
		}
	}

	/**
	 * Listeners are only added, never removed. A badge whose count falls to zero is disabled by
	 * its update method through setClickable(false), which runs before this method in
	 * updateCounts.
	 */
	private void bindClickListeners() {
		if (mercuryMessageCount > 0)
			mercuryMessagesView.setOnClickListener(new ButtonClickListener());
		if (codOrdersCount > 0)
			codOrdersView.setOnClickListener(new ButtonClickListener());
		if (pickupOrdersCount > 0)
			pickupOrdersView.setOnClickListener(new ButtonClickListener());
		if (unauthorizedOrdersCount > 0)
			unauthorizedOrdersView.setOnClickListener(new ButtonClickListener());
		if (declinedOrdersCount > 0)
			declinedOrdersView.setOnClickListener(new ButtonClickListener());
		if (undeliveredOrdersCount > 0)
			undeliveredOrdersView.setOnClickListener(new ButtonClickListener());
		if (incompleteTransactionsCount > 0)
			incompleteTransactionsView
					.setOnClickListener(new ButtonClickListener());
		if (filedOrdersCount > 0)
			filedOrdersView.setOnClickListener(new ButtonClickListener());
	}

	/**
	 * The id, user id and password are stored encrypted under their own preference key names and
	 * are decrypted here. The URL is stored unencrypted. All four are sent with every service call.
	 */
	private void loadAccountParams() {
		try {
			if (accountId != "201") {
				decryptedAccountId = Encryption.decrypt(
						"account_id", accountId);
				userId = Encryption.decrypt(
						"account_user_id", settingsPrefs
								.getString(
										"account_user_id",
										"201"));
				password = Encryption.decrypt(
						"account_user_password", settingsPrefs
								.getString(
										"account_user_password",
										"201"));
				accountUrl = settingsPrefs
						.getString("account_url",
								"201");
			}
		} catch (Exception e) {
			// On failure, fields set before the exception keep their new values, and the rest keep
			// the values from an earlier refresh.
			Log.d(TAG, "Exception :: " + e.getMessage());
		}
	}

	/**
	 * Converts dp to pixels for this display. At density 1.5, 55, 57, 60 and 5 dp become 82.5,
	 * 85.5, 90 and 7.5 px, which the update methods truncate to 82, 85, 90 and 7. The left padding
	 * used for 1–9 (60 dp) is the widest, and the one for 100 or more (55 dp) is the narrowest.
	 */
	private void loadBadgeDimensions() {
		Resources resources = this.getResources();
		largeBadgePaddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				55, resources.getDisplayMetrics());
		badgePaddingTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, resources.getDisplayMetrics());
		mediumBadgePaddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				57, resources.getDisplayMetrics());
		badgePaddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				60, resources.getDisplayMetrics());
	}

	/**
	 * With a network, every badge is redrawn from dashboardData and a badge above zero gets its
	 * listener, also when a refresh raises it from zero. Without one, every badge shows
	 * zero and only undelivered orders stays clickable, because that list can be built from the
	 * local store.
	 */
	private void updateCounts() {
		// On the connected path, the eight updates run before bindClickListeners, so each badge's
		// clickable state and listener match the count just read.
		if (networkMonitor.isNetworkAvailable()) {
		updateMercuryMessages();
		updateCodOrders();
		updatePickupOrders();
		updateUnauthorizedOrders();
		updateDeclinedOrders();
		updateUndeliveredOrders();
		updateIncompleteTransactions();
		updateFiledOrders();
		bindClickListeners();
		} else if (!networkMonitor.isNetworkAvailable()) {
			showDisabledCounts();
		}
	}

	/**
	 * Three text layouts depend on the smallest width: below 600 dp, padding plus "0"; above 600
	 * dp, three no-break spaces before 0; at exactly 600 dp, two. For example, 1200×1920 px at
	 * density 2.0 gives 600 dp and takes the two-space form.
	 */
	private void showDisabledCounts() {
		if (getSmallestScreenWidthDp() < 600) {
			mercuryMessagesView.setPadding((int) badgePaddingLeft,(int) badgePaddingTop, 0, 0);
			mercuryMessagesView.setText("0");
		} else if (getSmallestScreenWidthDp() > 600) {
			mercuryMessagesView.setText("\u00A0\u00A0\u00A00");
		} else {
			mercuryMessagesView.setText("\u00A0\u00A00");
		}
		
		mercuryMessagesView.setBackgroundResource(R.drawable.android_ftd_mercurymsg_disabled);
		mercuryMessagesView.setClickable(false);
		
		if (getSmallestScreenWidthDp() < 600) {
			codOrdersView.setPadding((int) badgePaddingLeft, (int) badgePaddingTop,0, 0);
			codOrdersView.setText("0");
		} else if (getSmallestScreenWidthDp() > 600) {
			codOrdersView.setText("\u00A0\u00A0\u00A00");
		} else {
			codOrdersView.setText("\u00A0\u00A00");
		}
		
		codOrdersView.setBackgroundResource(R.drawable.android_ftd_codorders_disabled);
		codOrdersView.setClickable(false);
		
		if (getSmallestScreenWidthDp() < 600) {
			pickupOrdersView.setPadding((int) badgePaddingLeft, (int) badgePaddingTop, 0, 0);
			pickupOrdersView.setText("0");
		} else if (getSmallestScreenWidthDp() > 600) {
			pickupOrdersView.setText("\u00A0\u00A0\u00A00");
		} else {
			pickupOrdersView.setText("\u00A0\u00A00");
		}
		
		pickupOrdersView.setBackgroundResource(R.drawable.android_ftd_pickuporders_disabled);
		pickupOrdersView.setClickable(false);
		
		if (getSmallestScreenWidthDp() < 600) {
			unauthorizedOrdersView.setPadding((int) badgePaddingLeft,
					(int) badgePaddingTop, 0, 0);
			unauthorizedOrdersView.setText("0");
		} else if (getSmallestScreenWidthDp() > 600) {
			unauthorizedOrdersView.setText("\u00A0\u00A0\u00A00");
		} else {
			unauthorizedOrdersView.setText("\u00A0\u00A00");
		}
		
		unauthorizedOrdersView.setBackgroundResource(R.drawable.android_ftd_unauthorisedcards_disabled);
		unauthorizedOrdersView.setClickable(false);
		
		if (getSmallestScreenWidthDp() < 600) {
			declinedOrdersView.setPadding((int) badgePaddingLeft,
					(int) badgePaddingTop, 0, 0);
			declinedOrdersView.setText("0");
		} else if (getSmallestScreenWidthDp() > 600) {
			declinedOrdersView.setText("\u00A0\u00A0\u00A00");
		} else {
			declinedOrdersView.setText("\u00A0\u00A00");
		}
		
		declinedOrdersView.setBackgroundResource(R.drawable.android_ftd_declinedcards_disabled);
		declinedOrdersView.setClickable(false);
		
		if (getSmallestScreenWidthDp() < 600) {
			incompleteTransactionsView.setPadding((int) badgePaddingLeft,
					(int) badgePaddingTop, 0, 0);
			incompleteTransactionsView.setText("0");
		} else if (getSmallestScreenWidthDp() > 600) {
			incompleteTransactionsView.setText("\u00A0\u00A0\u00A00");
		} else {
			incompleteTransactionsView.setText("\u00A0\u00A00");
		}
		
		incompleteTransactionsView.setBackgroundResource(R.drawable.android_ftd_incomtrans_disabled);
		incompleteTransactionsView.setClickable(false);
				
		if (getSmallestScreenWidthDp() < 600) {
			filedOrdersView.setPadding((int) badgePaddingLeft, (int) badgePaddingTop, 0, 0);
			filedOrdersView.setText("0");
		} else if (getSmallestScreenWidthDp() > 600) {
			filedOrdersView.setText("\u00A0\u00A0\u00A00");
		} else {
			filedOrdersView.setText("\u00A0\u00A00");
		}

		filedOrdersView.setBackgroundResource(R.drawable.android_ftd_filedorders_disabled);
		filedOrdersView.setClickable(false);
		// Unlike the other seven, the undelivered badge keeps its current background here and gets
		// a listener, so it stays usable offline.
		if (getSmallestScreenWidthDp() < 600) {
			undeliveredOrdersView.setPadding((int) badgePaddingLeft, (int) badgePaddingTop, 0, 0);
			undeliveredOrdersView.setText("0");
		} else if (getSmallestScreenWidthDp() > 600) {
			undeliveredOrdersView.setText("\u00A0\u00A0\u00A00");
		} else {
			undeliveredOrdersView.setText("\u00A0\u00A00");
		}
		undeliveredOrdersView.setClickable(true);
		undeliveredOrdersView.setOnClickListener(new ButtonClickListener());
	}

	/**
	 * The count comes from dashboardData.getWidth(). For example, 42 on a 400 dp screen shows "42"
	 * with 57 dp of left padding, while on a 720 dp screen it shows "42" with the padding left
	 * unchanged. Zero takes the disabled background, which replaces the selector set on the first
	 * line.
	 */
	private void updateMercuryMessages() {
		mercuryMessagesView.setBackgroundResource(R.drawable.android_ftd_mercurymsg_selector);
		mercuryMessageCount = dashboardData
				.getWidth();
		
		// Badge text layout depends on the digit count. On wide screens one digit gets two leading
		// no-break spaces. On narrow screens left padding is used: the small value for 1–9, the
		// medium for 10–99 and the large for 100 or more.
		if (mercuryMessageCount > 0) {
			if (getSmallestScreenWidthDp() >= 600) {
				mercuryMessagesView.setBackgroundResource(R.drawable.android_ftd_mercurymsg_selector);
				if (mercuryMessageCount > 0 && mercuryMessageCount < 10) {
					mercuryMessagesView.setText("\u00A0\u00A0" + mercuryMessageCount);
				} else if (mercuryMessageCount > 9 && mercuryMessageCount < 100) {
					mercuryMessagesView.setText("" + mercuryMessageCount);
				} else if (mercuryMessageCount >= 100) {
					mercuryMessagesView.setText("" + mercuryMessageCount);
				}
				mercuryMessagesView.setClickable(true);
			} else {
				mercuryMessagesView.setBackgroundResource(R.drawable.android_ftd_mercurymsg_selector);
				mercuryMessagesView.setText("" + mercuryMessageCount);
				if (mercuryMessageCount > 0 && mercuryMessageCount < 10) {
					mercuryMessagesView.setPadding((int) badgePaddingLeft,(int) badgePaddingTop, 0, 0);
				} else if (mercuryMessageCount > 9 && mercuryMessageCount < 100) {
					mercuryMessagesView.setPadding((int) mediumBadgePaddingLeft, (int) badgePaddingTop, 0,0);
				} else if (mercuryMessageCount >= 100) {
					mercuryMessagesView.setPadding((int) largeBadgePaddingLeft,(int) badgePaddingTop, 0, 0);
				}
				mercuryMessagesView.setClickable(true);
			}

		} else {
			if (getSmallestScreenWidthDp() < 600) {
				mercuryMessagesView.setPadding((int) badgePaddingLeft,(int) badgePaddingTop, 0, 0);
				mercuryMessagesView.setText("0");
			} else if (getSmallestScreenWidthDp() > 600) {
				mercuryMessagesView.setText("\u00A0\u00A0\u00A00");
			} else {
				mercuryMessagesView.setText("\u00A0\u00A00");
			}
			mercuryMessagesView.setBackgroundResource(R.drawable.android_ftd_mercurymsg_disabled);
			mercuryMessagesView.setClickable(false);
		}
	}

	/**
	 * Same layout rules as the Mercury badge, with the count taken from dashboardData.getMargin().
	 * The zero branch switches to the disabled background and blocks clicks.
	 */
	private void updateCodOrders() {
		codOrdersCount = dashboardData
				.getMargin();
		if (codOrdersCount > 0) {
			if (getSmallestScreenWidthDp() >= 600) {
				codOrdersView.setBackgroundResource(R.drawable.android_ftd_codorder_selector);
				if (codOrdersCount > 0 && codOrdersCount < 10) {
					codOrdersView.setText("\u00A0\u00A0" + codOrdersCount);
				} else if (codOrdersCount > 9 && codOrdersCount < 100) {
					codOrdersView.setText("" + codOrdersCount);
				} else if (codOrdersCount >= 100) {
					codOrdersView.setText("" + codOrdersCount);
				}
				codOrdersView.setClickable(true);
			} else {
				codOrdersView.setBackgroundResource(R.drawable.android_ftd_codorder_selector);
				codOrdersView.setText("" + codOrdersCount);
				if (codOrdersCount > 0 && codOrdersCount < 10) {
					codOrdersView.setPadding((int) badgePaddingLeft,(int) badgePaddingTop, 0, 0);
				} else if (codOrdersCount > 9 && codOrdersCount < 100) {
					codOrdersView.setPadding((int) mediumBadgePaddingLeft,(int) badgePaddingTop, 0, 0);
				} else if (codOrdersCount >= 100) {
					codOrdersView.setPadding((int) largeBadgePaddingLeft,(int) badgePaddingTop, 0, 0);
				}
				codOrdersView.setClickable(true);
			}
		} else {
			if (getSmallestScreenWidthDp() < 600) {
				codOrdersView.setPadding((int) badgePaddingLeft,
						(int) badgePaddingTop, 0, 0);
				codOrdersView.setText("0");
			} else if (getSmallestScreenWidthDp() > 600) {
				codOrdersView.setText("\u00A0\u00A0\u00A00");
			} else {
				codOrdersView.setText("\u00A0\u00A00");
			}
			codOrdersView.setBackgroundResource(R.drawable.android_ftd_codorders_disabled);
			codOrdersView.setClickable(false);
		}

	}

	/**
	 * Same layout rules, with the count taken from dashboardData.getHeight(). For example, 150 on
	 * a narrow screen shows "150" with 55 dp of left padding.
	 */
	private void updatePickupOrders() {
		pickupOrdersCount = dashboardData
				.getHeight();
		if (pickupOrdersCount > 0) {
			if (getSmallestScreenWidthDp() >= 600) {
				pickupOrdersView.setBackgroundResource(R.drawable.android_ftd_pickuporders_selector);
				if (pickupOrdersCount > 0 && pickupOrdersCount < 10) {
					pickupOrdersView.setText("\u00A0\u00A0" + pickupOrdersCount);
				} else if (pickupOrdersCount > 9 && pickupOrdersCount < 100) {
					pickupOrdersView.setText("" + pickupOrdersCount);
				} else if (pickupOrdersCount >= 100) {
					pickupOrdersView.setText("" + pickupOrdersCount);
				}
				pickupOrdersView.setClickable(true);
			} else {
				pickupOrdersView.setBackgroundResource(R.drawable.android_ftd_pickuporders_selector);
				pickupOrdersView.setText("" + pickupOrdersCount);
				if (pickupOrdersCount > 0 && pickupOrdersCount < 10) {
					pickupOrdersView.setPadding((int) badgePaddingLeft,(int) badgePaddingTop, 0, 0);
				} else if (pickupOrdersCount > 9 && pickupOrdersCount < 100) {
					pickupOrdersView.setPadding((int) mediumBadgePaddingLeft, (int) badgePaddingTop, 0, 0);
				} else if (pickupOrdersCount >= 100) {
					pickupOrdersView.setPadding((int) largeBadgePaddingLeft, (int) badgePaddingTop, 0, 0);
				}
				pickupOrdersView.setClickable(true);
			}
		} else {
			if (getSmallestScreenWidthDp() < 600) {
				pickupOrdersView.setPadding((int) badgePaddingLeft, (int) badgePaddingTop, 0, 0);
				pickupOrdersView.setText("0");
			} else if (getSmallestScreenWidthDp() > 600) {
				pickupOrdersView.setText("\u00A0\u00A0\u00A00");
			} else {
				pickupOrdersView.setText("\u00A0\u00A00");
			}
			
			pickupOrdersView.setBackgroundResource(R.drawable.android_ftd_pickuporders_disabled);
			pickupOrdersView.setClickable(false);
		}
	}

	/**
	 * Same layout rules, with the count taken from dashboardData.getRows(). This badge maps to
	 * code 106 in ButtonClickListener.
	 */
	private void updateUnauthorizedOrders() {
		unauthorizedOrdersCount = dashboardData
				.getRows();
		if (unauthorizedOrdersCount > 0) {
			if (getSmallestScreenWidthDp() >= 600) {
				unauthorizedOrdersView
						.setBackgroundResource(R.drawable.android_ftd_unauthorisedcards_selector);
				if (unauthorizedOrdersCount > 0 && unauthorizedOrdersCount < 10) {
					unauthorizedOrdersView.setText("\u00A0\u00A0"
							+ unauthorizedOrdersCount);
				} else if (unauthorizedOrdersCount > 9
						&& unauthorizedOrdersCount < 100) {
					unauthorizedOrdersView.setText("" + unauthorizedOrdersCount);
				} else if (unauthorizedOrdersCount >= 100) {
					unauthorizedOrdersView.setText("" + unauthorizedOrdersCount);
				}
				unauthorizedOrdersView.setClickable(true);
			} else {
				unauthorizedOrdersView
						.setBackgroundResource(R.drawable.android_ftd_unauthorisedcards_selector);
				unauthorizedOrdersView.setText("" + unauthorizedOrdersCount);
				if (unauthorizedOrdersCount > 0 && unauthorizedOrdersCount < 10) {
					unauthorizedOrdersView.setPadding((int) badgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				} else if (unauthorizedOrdersCount > 9
						&& unauthorizedOrdersCount < 100) {
					unauthorizedOrdersView.setPadding((int) mediumBadgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				} else if (unauthorizedOrdersCount >= 100) {
					unauthorizedOrdersView.setPadding((int) largeBadgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				}
				unauthorizedOrdersView.setClickable(true);
			}

		} else {
			if (getSmallestScreenWidthDp() < 600) {
				unauthorizedOrdersView.setPadding((int) badgePaddingLeft,
						(int) badgePaddingTop, 0, 0);
				unauthorizedOrdersView.setText("0");
			} else if (getSmallestScreenWidthDp() > 600) {
				unauthorizedOrdersView.setText("\u00A0\u00A0\u00A00");
			} else {
				unauthorizedOrdersView.setText("\u00A0\u00A00");
			}
			unauthorizedOrdersView
					.setBackgroundResource(R.drawable.android_ftd_unauthorisedcards_disabled);
			unauthorizedOrdersView.setClickable(false);
		}
	}

	/**
	 * Same layout rules, with the count taken from dashboardData.getColumns(). This badge maps to
	 * code 105.
	 */
	private void updateDeclinedOrders() {
		declinedOrdersCount = dashboardData
				.getColumns();
		if (declinedOrdersCount > 0) {
			if (getSmallestScreenWidthDp() >= 600) {
				declinedOrdersView.setBackgroundResource(R.drawable.android_ftd_declinedcards_selector);
				if (declinedOrdersCount > 0 && declinedOrdersCount < 10) {
					declinedOrdersView.setText("\u00A0\u00A0"
							+ declinedOrdersCount);
				} else if (declinedOrdersCount > 9 && declinedOrdersCount < 100) {
					declinedOrdersView.setText("" + declinedOrdersCount);
				} else if (declinedOrdersCount >= 100) {
					declinedOrdersView.setText("" + declinedOrdersCount);
				}
				declinedOrdersView.setClickable(true);
			} else {
				declinedOrdersView.setBackgroundResource(R.drawable.android_ftd_declinedcards_selector);
				declinedOrdersView.setText("" + declinedOrdersCount);
				if (declinedOrdersCount > 0 && declinedOrdersCount < 10) {
					declinedOrdersView.setPadding((int) badgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				} else if (declinedOrdersCount > 9 && declinedOrdersCount < 100) {
					declinedOrdersView.setPadding((int) mediumBadgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				} else if (declinedOrdersCount >= 100) {
					declinedOrdersView.setPadding((int) largeBadgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				}
				declinedOrdersView.setClickable(true);
			}
		} else {
			if (getSmallestScreenWidthDp() < 600) {
				declinedOrdersView.setPadding((int) badgePaddingLeft,
						(int) badgePaddingTop, 0, 0);
				declinedOrdersView.setText("0");
			} else if (getSmallestScreenWidthDp() > 600) {
				declinedOrdersView.setText("\u00A0\u00A0\u00A00");
			} else {
				declinedOrdersView.setText("\u00A0\u00A00");
			}
			declinedOrdersView
					.setBackgroundResource(R.drawable.android_ftd_declinedcards_disabled);
			declinedOrdersView.setClickable(false);
		}
	}

	/**
	 * Same layout rules, with the count taken from dashboardData.getDepth(). It logs the count at
	 * error level on each connected refresh.
	 */
	private void updateUndeliveredOrders() {
		undeliveredOrdersCount = dashboardData
				.getDepth();
		Log.e(TAG, "In setUndeliveredOrderCount"+String.valueOf(undeliveredOrdersCount));

		if (undeliveredOrdersCount > 0) {
			
			if (getSmallestScreenWidthDp() >= 600) {
				undeliveredOrdersView.setBackgroundResource(R.drawable.android_ftd_undelorder_selector);
				if (undeliveredOrdersCount > 0 && undeliveredOrdersCount < 10) {
					undeliveredOrdersView.setText("\u00A0\u00A0" + undeliveredOrdersCount);
				} else if (undeliveredOrdersCount > 9 && undeliveredOrdersCount < 100) {
					undeliveredOrdersView.setText("" + undeliveredOrdersCount);
				} else if (undeliveredOrdersCount >= 100) {
					undeliveredOrdersView.setText("" + undeliveredOrdersCount);
				}
				undeliveredOrdersView.setClickable(true);
			} else {
				Log.e(TAG, "In in other than 7 and 10 inch ");
				
				undeliveredOrdersView.setBackgroundResource(R.drawable.android_ftd_undelorder_selector);
				undeliveredOrdersView.setText("" + undeliveredOrdersCount);
				if (undeliveredOrdersCount > 0 && undeliveredOrdersCount < 10) {
					undeliveredOrdersView.setPadding((int) badgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				} else if (undeliveredOrdersCount > 9 && undeliveredOrdersCount < 100) {
					undeliveredOrdersView.setPadding((int) mediumBadgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				} else if (undeliveredOrdersCount >= 100) {
					undeliveredOrdersView.setPadding((int) largeBadgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				}
				undeliveredOrdersView.setClickable(true);
			}
		} else {
			if (getSmallestScreenWidthDp() < 600) {
				undeliveredOrdersView.setPadding((int) badgePaddingLeft,
						(int) badgePaddingTop, 0, 0);
				undeliveredOrdersView.setText("0");
			} else if (getSmallestScreenWidthDp() > 600) {
				undeliveredOrdersView.setText("\u00A0\u00A0\u00A00");
			} else {
				undeliveredOrdersView.setText("\u00A0\u00A00");
			}
			undeliveredOrdersView.setBackgroundResource(R.drawable.android_ftd_undelorder_disabled);
			undeliveredOrdersView.setClickable(false);
		}
	}

	/**
	 * Same layout rules, with the count taken from dashboardData.getCopies(). For example, 7 on a
	 * 700 dp screen shows two no-break spaces before 7.
	 */
	private void updateIncompleteTransactions() {
		incompleteTransactionsCount = dashboardData
				.getCopies();
		if (incompleteTransactionsCount > 0) {
			if (getSmallestScreenWidthDp() >= 600) {
				incompleteTransactionsView.setBackgroundResource(R.drawable.android_ftd_incomtrans_selector);
				if (incompleteTransactionsCount > 0 && incompleteTransactionsCount < 10) {
					incompleteTransactionsView.setText("\u00A0\u00A0" + incompleteTransactionsCount);
				} else if (incompleteTransactionsCount > 9 && incompleteTransactionsCount < 100) {
					incompleteTransactionsView.setText("" + incompleteTransactionsCount);
				} else if (incompleteTransactionsCount >= 100) {
					incompleteTransactionsView.setText("" + incompleteTransactionsCount);
				}
				incompleteTransactionsView.setClickable(true);
			} else {
				incompleteTransactionsView.setBackgroundResource(R.drawable.android_ftd_incomtrans_selector);
				incompleteTransactionsView.setText("" + incompleteTransactionsCount);
				if (incompleteTransactionsCount > 0 && incompleteTransactionsCount < 10) {
					incompleteTransactionsView.setPadding((int) badgePaddingLeft,(int) badgePaddingTop, 0, 0);
				} else if (incompleteTransactionsCount > 9 && incompleteTransactionsCount < 100) {
					incompleteTransactionsView.setPadding((int) mediumBadgePaddingLeft,(int) badgePaddingTop, 0, 0);
				} else if (incompleteTransactionsCount >= 100) {
					incompleteTransactionsView.setPadding((int) largeBadgePaddingLeft,(int) badgePaddingTop, 0, 0);
				}
				incompleteTransactionsView.setClickable(true);
			}
		} else {
			if (getSmallestScreenWidthDp() < 600) {
				incompleteTransactionsView.setPadding((int) badgePaddingLeft,
						(int) badgePaddingTop, 0, 0);
				incompleteTransactionsView.setText("0");
			} else if (getSmallestScreenWidthDp() > 600) {
				incompleteTransactionsView.setText("\u00A0\u00A0\u00A00");
			} else {
				incompleteTransactionsView.setText("\u00A0\u00A00");
			}
			incompleteTransactionsView.setBackgroundResource(R.drawable.android_ftd_incomtrans_disabled);
			incompleteTransactionsView.setClickable(false);
		}
	}

	/**
	 * Same layout rules, with the count taken from dashboardData.getSpacing(). This badge maps to
	 * code 108 and opens DashboardItemActivity.
	 */
	private void updateFiledOrders() {
		filedOrdersCount = dashboardData
				.getSpacing();
		if (filedOrdersCount > 0) {
			if (getSmallestScreenWidthDp() >= 600) {
				filedOrdersView
						.setBackgroundResource(R.drawable.android_ftd_filedorders_selector);
				if (filedOrdersCount > 0 && filedOrdersCount < 10) {
					filedOrdersView.setText("\u00A0\u00A0" + filedOrdersCount);
				} else if (filedOrdersCount > 9 && filedOrdersCount < 100) {
					filedOrdersView.setText("" + filedOrdersCount);
				} else if (filedOrdersCount >= 100) {
					filedOrdersView.setText("" + filedOrdersCount);
				}
				filedOrdersView.setClickable(true);
			} else {
				filedOrdersView
						.setBackgroundResource(R.drawable.android_ftd_filedorders_selector);
				filedOrdersView.setText("" + filedOrdersCount);
				if (filedOrdersCount > 0 && filedOrdersCount < 10) {
					filedOrdersView.setPadding((int) badgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				} else if (filedOrdersCount > 9 && filedOrdersCount < 100) {
					filedOrdersView.setPadding((int) mediumBadgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				} else if (filedOrdersCount >= 100) {
					filedOrdersView.setPadding((int) largeBadgePaddingLeft,
							(int) badgePaddingTop, 0, 0);
				}
				filedOrdersView.setClickable(true);
			}
		} else {
			if (getSmallestScreenWidthDp() < 600) {
				filedOrdersView.setPadding((int) badgePaddingLeft,
						(int) badgePaddingTop, 0, 0);
				filedOrdersView.setText("0");
			} else if (getSmallestScreenWidthDp() > 600) {
				filedOrdersView.setText("\u00A0\u00A0\u00A00");
			} else {
				filedOrdersView.setText("\u00A0\u00A00");
			}

			filedOrdersView
					.setBackgroundResource(R.drawable.android_ftd_filedorders_disabled);
			filedOrdersView.setClickable(false);
		}

	}

	/**
	 * Starts a new thread named "DashBoardCount" for each tap, so the blocking fetch stays off the
	 * UI thread.
	 */
	private void loadOrdersAsync() {
		Thread loadThread = new Thread(null, ordersLoader, "DashBoardCount");
		loadThread.start();
	}

	/**
	 * One listener class serves all eight badges and dispatches on the view id. Each branch sets
	 * dashboardButton before starting the thread, because ordersLoader reads it when it runs. The
	 * "_down" background marks the tapped badge.
	 */
	class ButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.dashboard_mercury_messages) {
				dashboardButton = 101;
				showProgress(context.getString(R.string.please_wait));
				mercuryMessagesView.setBackgroundResource(R.drawable.android_ftd_mercurymsg_down);
				loadOrdersAsync();
			} else if (id == R.id.dashboard_codorders) {
				dashboardButton = 102;
				showProgress(context.getString(R.string.please_wait));
				codOrdersView.setBackgroundResource(R.drawable.android_ftd_codorders_down);
				loadOrdersAsync();
			} else if (id == R.id.dashboard_pickup_orders) {
				dashboardButton = 103;
				showProgress(context.getString(R.string.please_wait));
				pickupOrdersView
						.setBackgroundResource(R.drawable.android_ftd_pickuporders_down);
				loadOrdersAsync();
			} else if (id == R.id.dashboard_undelivered_orders) {
				dashboardButton = 104;
				showProgress(context.getString(R.string.please_wait));
				undeliveredOrdersView
						.setBackgroundResource(R.drawable.android_ftd_undelorder_down);
				loadOrdersAsync();
			} else if (id == R.id.dashboard_declined_orders) {
				dashboardButton = 105;
				showProgress(context.getString(R.string.please_wait));
				declinedOrdersView
						.setBackgroundResource(R.drawable.android_ftd_declinedcards_down);
				loadOrdersAsync();
			} else if (id == R.id.dashboard_unauthorized_orders) {
				dashboardButton = 106;
				showProgress(context.getString(R.string.please_wait));
				unauthorizedOrdersView
						.setBackgroundResource(R.drawable.android_ftd_unauthorisedcards_down);
				loadOrdersAsync();
			} else if (id == R.id.dashboard_incomplete_transactions) {
				dashboardButton = 107;
				showProgress(context.getString(R.string.please_wait));
				incompleteTransactionsView
						.setBackgroundResource(R.drawable.android_ftd_incomtrans_down);
				loadOrdersAsync();
			} else if (id == R.id.dashboard_filled_orders) {
				dashboardButton = 108;
				showProgress(context.getString(R.string.please_wait));
				filedOrdersView
						.setBackgroundResource(R.drawable.android_ftd_filedorders_down);
				loadOrdersAsync();
			}
		}
	}

	/**
	 * The null check covers calls made before any dialog has been shown, such as from onPause.
	 */
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Stores every fetched undelivered order that has no saved signature yet.
	 */
	private void storeUnsignedOrders() {
		// The signature list is reread from the store once for every order. Keys are compared with
		// user references, ignoring case. For example, with orders A, B and C and one signature
		// keyed "b", A and C are inserted and B is skipped.
		if (undeliveredOrders != null
				&& undeliveredOrders.getSegments() != null
				&& undeliveredOrders.getSegments().size() > 0) {
			for (int i = 0; i < undeliveredOrders.getSegments().size(); i++) {
				String orderId = undeliveredOrders.getSegments().get(i).getUserReference();
				boolean found = false;
				ArrayList<Attachment> signatures = orderStore
						.getAllUndeliveredSignatures();
				if (signatures != null && signatures.size() > 0) {
					for (int j = 0; j < signatures.size(); j++) {
						if (signatures.get(j).getKey().equalsIgnoreCase(orderId)) {
							found = true;

						}
					}
				}
				if (!found) {
					orderStore.insertUndeliveredOrder(undeliveredOrders
							.getSegments().get(i));
				}
			}
		}

	}

	/**
	 * Runs only once per onResume, because the pending flag is cleared on success and on failure.
	 * On failure the intent is also dropped.
	 */
	private void startDashService() {
		if (serviceStartPending && serviceIntent != null) {
			try {
				startService(serviceIntent);
				serviceStartPending = false;
			} catch (Exception e) {
				serviceStartPending = false;
				serviceIntent = null;
				Log.d(TAG, "Exception :: " + e.getMessage());
			}
		}
	}

	/**
	 * Shows a progress dialog; pressing back cancels the fetch and refreshes
	 * the counts.
	 * 
	 * @param message
	 *            text shown in the dialog
	 */
	public void showProgress(String message) {

		// Any dialog still showing is dismissed first, so the field only ever refers to the newest
		// dialog.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		progressDialog = ProgressDialog.show(context, "", message, true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The key listener fires for both the key-down and key-up events. The isShowing
				// check means only the first one clears fetching and redraws the counts. Returning
				// false leaves the dialog's default key handling in place.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (progressDialog.isShowing()) {
						fetching = false;
						progressDialog.dismiss();
						updateCounts();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Gets the smallest screen dimension in dp.
	 */
	public float getSmallestScreenWidthDp() {
		// Taking the minimum makes the result the same in both orientations. For example,
		// 1080×1920 px at density 3.0 gives 360×640 dp, so the method returns 360.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int wp = metrics.widthPixels;
		int hp = metrics.heightPixels;
		float density = metrics.density;
		float wDp = wp / density;
		float hDp = hp / density;
		return Math.min(wDp, hDp);
	}

	/**
	 * setContentView must come before initViews. The store and network checker made here are
	 * needed by updateCounts, which first runs from onResume.
	 */
	@Override
	protected void onCreate(Bundle args) {
		super.onCreate(args);
		setContentView(R.layout.dashboard);
		getSmallestScreenWidthDp();
		initViews();
		orderStore = new DatabaseHelper(context);
		networkMonitor = new NetworkChecker(context);
		

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only dialog 5 is built here. Any other id, networkErrorDialogId included, goes to the
		// superclass.
		if (id == 5) {
			// AlertDialog buttons dismiss the dialog by themselves, so the empty handler only
			// closes it.
			return new AlertDialog.Builder(context)
					.setTitle(R.string.network_error)
					.setMessage(R.string.ftd_web_service_exception)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int c) {
								}
							}).create();
		} else {
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Removing refreshTask first stops the refresh loop. isPaused then makes any fetch still in
	 * flight skip navigation. When leaving for another screen, the activity also finishes.
	 */
	@Override
	protected void onPause() {
		uiHandler.removeCallbacks(refreshTask);
		unbindDashService();
		stopDashService();
		isPaused = true;
		if (isNavigating) {
			hideProgress();
			finish();
		}
		super.onPause();
	}

	/**
	 * Each resume builds a new service intent and starts and binds the service before the first
	 * refresh. startRefresh may send the user to SettingsActivity and finish.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isNavigating = false;
		serviceStartPending = true;
		serviceIntent = new Intent(context, DashService.class);
		isPaused = false;
		startDashService();
		bindDashService();
		startRefresh();
		bindClickListeners();
		// removeCallbacks drops every pending refreshTask, including the one startRefresh just
		// posted. Reposting afterwards leaves exactly one pending run, 60000 ms from now.
		new Thread() {
			public void run() {
				uiHandler.removeCallbacks(refreshTask);
				uiHandler.postDelayed(refreshTask, 60000);
			}
		}.start();
	}
}
