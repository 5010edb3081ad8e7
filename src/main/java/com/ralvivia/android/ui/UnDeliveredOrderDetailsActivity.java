/*
 * Shows one undelivered order's recipient and customer details with a delivery-status spinner, and
 * posts the chosen status, along with any saved signature, picture and device coordinates, to a
 * web service. When online, a send first checks location settings through the Google API client
 * and waits for a location fix. It then starts a background thread that builds one ContactInfo per
 * queued order and one for the current order, and posts each in turn; completion runs on the
 * handler, deletes the sent orders from the database and finishes. When offline, a "C" status only
 * marks the order in the database with sync status "1", so a later online send picks it up.
 * Selection and refresh state are shared with other screens through static fields of
 * UnDeliveredItemActivity, DashBoardActivity, BaseMainActivity and AppState, and the location
 * client is connected in onStart and disconnected in onStop.
 */
package com.ralvivia.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.ContactInfo;
import com.ralvivia.android.model.Payment;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.model.Tag;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.ui.adapter.ZoneSpinnerAdapter;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.DateUtils;
import com.ralvivia.android.util.Encryption;
import com.ralvivia.android.util.ImageCapture;
import com.ralvivia.android.util.NetworkChecker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity is its own connection callback, connection-failure listener, settings-result
 * callback and location listener, so every Google API result and location fix arrives on the
 * methods below.
 */
public class UnDeliveredOrderDetailsActivity extends BaseMainActivity implements
		ConnectionCallbacks, OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, com.google.android.gms.location.LocationListener {

	private static final String logTag = UnDeliveredOrderDetailsActivity.class
			.getSimpleName();
	/**
	 * The activity itself, used as the Context for dialogs, the database helper, the network
	 * checker and started intents.
	 */
	private Context context = this;
	private DatabaseHelper database;
	private ProgressDialog progressDialog;
	private ImageView menuButton;

	private Button sendStatusButton;
	private Button markDeliveredButton;
	private Button backButton;

	private TextView titleText;
	private TextView dateText;
	private TextView instructionText;
	private TextView recipientNameText;
	private TextView recipientFirmText;
	private TextView recipientAddressText;
	private TextView cityStateZipText;
	private TextView recipientPhoneText;
	private TextView customerNameText;
	private TextView customerPhoneText;
	private Spinner statusSpinner;

	private Button signatureButton;
	private Button pictureButton;

	/**
	 * These values are filled decrypted by loadSettings and passed unchanged to every
	 * postOrderStatus call; they stay null if decryption throws.
	 */
	private String accountId;
	private String accountUserId;
	private String accountUserPassword;
	private String serviceUrl;
	private String driverName;
	/**
	 * Set true only when the posting loop reaches its last contact without a ServiceException; it
	 * gates whether completionRunnable is posted.
	 */
	private boolean sent;

	/**
	 * Starts at -1 and is replaced in loadSettings by the stored list index (901 when none is
	 * stored); it indexes UnDeliveredItemActivity.undeliveredOrders when an order is marked.
	 */
	private int selectedIndex = -1;
	/**
	 * Backs the status spinner, so a spinner position is also an index into this list.
	 */
	private ArrayList<Payment> statusList;

	private Location lastLocation;
	/**
	 * One map per queued order included in a send, each under the key "userReferenceID";
	 * completionRunnable deletes those orders and then clears the list to null.
	 */
	private ArrayList<HashMap<String, String>> referenceIds;
	private ImageCapture cameraHelper;
	/**
	 * Holds only the response of the last post in a send, because each post in the loop overwrites
	 * it.
	 */
	private Tag serviceResponse;

	private NetworkChecker networkChecker;
	private SharedPreferences settingsPreferences;
	private SharedPreferences undeliveredPreferences;

	/**
	 * LocationRequest takes milliseconds and metres here: updates every 5 × 2000 = 10000 ms, never
	 * faster than 5000 ms, and only after a move of 10 m.
	 */
	private static int updateInterval = 5 * 2000;
	private static int fastestInterval = 5 * 1000;
	private static int smallestDisplacement = 10;

	private boolean locationUpdatesRequested = false;
	private LocationRequest locationRequest;
	private GoogleApiClient googleApiClient;
	protected LocationSettingsRequest locationSettingsRequest;
	/**
	 * True only after the settings check succeeds or the user accepts the settings resolution;
	 * device coordinates are added to a status only while this is true.
	 */
	private boolean locationSettingsOk = false;
	private double latitude, longitude;
	boolean active = false;
	/**
	 * Set when an online send starts and cleared by the first location fix that starts the status
	 * thread, so one tap sends once; it is also cleared when no location can be obtained.
	 */
	private boolean awaitingLocation = false;
	/**
	 * Static, so the flag is shared by every instance of this screen: saveAndFinish sets it,
	 * onResume clears it, and onPause finishes the activity while it is set.
	 */
	private static boolean finishRequested;

	/**
	 * Run on its own thread by startStatusThread, so the network posts in sendStatusUpdates stay
	 * off the main thread.
	 */
	private Runnable sendStatusRunnable = new Runnable() {
		@Override
		public void run() {
			sendStatusUpdates();
		}
	};

	/**
	 * Posted to the main-thread handler after every contact is posted; success is judged only by
	 * the level of the last response, where 0 means success.
	 */
	private Runnable completionRunnable = new Runnable() {
		@Override
		public void run() {
			if (serviceResponse != null && serviceResponse.getLevel() == 0) {
				handler.post(new Runnable() {
					public void run() {
						dismissProgress();
						Payment s = statusList.get(statusSpinner
								.getSelectedItemPosition());

						// Only a "C" type marks the order as done on the list screens; an "E" type
						// still deletes queued orders and finishes the screen.
						if ((statusCodeToType(s.getFee())
								.equalsIgnoreCase("C"))) {

							Log.e(logTag, "Inside if condition LLLL");
							// The refresh flag makes the dashboard reload, the checked row updates
							// the list, and pendingOrderIds records the reference of the order
							// that was just sent.
							DashBoardActivity.undeliveredOrders.setRefreshRequired(true);
							UnDeliveredItemActivity.undeliveredOrders.get(selectedIndex)
									.setChecked(true);

							// Deletes the current order; below, every queued order that was sent
							// with it is deleted whatever the status, so none is posted twice.
							database.deleteUndeliveredOrder(UnDeliveredItemActivity.orderDetail
									.getUserReference());
							BaseMainActivity.pendingOrderIds
									.add(UnDeliveredItemActivity.undeliveredOrders.get(
											selectedIndex).getUserReference());
						}
						// Each queued order posted in this send is removed from the database, so
						// the next send does not include it again.
						if (referenceIds != null && !referenceIds.isEmpty()) {
							for (int i = 0; i < referenceIds.size(); i++) {
								database.deleteUndeliveredOrder(referenceIds.get(i).get(
										"userReferenceID"));
							}
							referenceIds = null;
						}
						Log.e(logTag, "Inside HHHH");
						// Setting finishRequested makes onPause finish the screen too, and making
						// the button unclickable stops a second send before the screen closes.
						finishRequested = true;
						sendStatusButton.setClickable(false);
						saveAndFinish();

					}
				});
			} else {
				handler.post(new Runnable() {
					public void run() {
						dismissProgress();
						// Dialog 2 is the error dialog built in onCreateDialog.
						showDialog(2);
					}
				});
			}
		}
	};

	/**
	 * Created as a field while the activity is constructed on the main thread, so its posted
	 * runnables run on the UI thread. Message 0 only dismisses the progress dialog; message 4 also
	 * shows dialog 4, which onCreateDialog leaves to the superclass.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				});
			} else if (msg.what == 4) {
				post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						showDialog(4);
					}
				});
			} else {
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Reads the fused provider's last known fix into lastLocation and the coordinate fields. A
	 * SecurityException, thrown when location permission is missing, is only printed, and the
	 * previous values stay.
	 */
	private void displayLocation() {
		Log.e(logTag, "In DisplayLocation");
		try {
			lastLocation = LocationServices.FusedLocationApi
					.getLastLocation(googleApiClient);
			if (lastLocation != null) {
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
			} else {
				Log.e(logTag, "Unable to found location");
			}
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
	 * platform's error dialog with request code 1001; any other error shows a toast and finishes
	 * the screen.
	 */
	private boolean checkPlayServices() {

		boolean returnval = true;
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int available = googleAPI.isGooglePlayServicesAvailable(this);
		if (available != ConnectionResult.SUCCESS) {
			Log.e(logTag, "Google play service available Failed");
			if (googleAPI.isUserResolvableError(available)) {
				googleAPI.getErrorDialog(this, available, 1001).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"This device is not supported.", Toast.LENGTH_LONG)
						.show();
				finish();
			}
			returnval = false;
		} else {
			Log.e(logTag, "Google play service available Success");
		}
		return returnval;
	}

	/**
	 * Dismisses any dialog still showing before opening a new indeterminate one, so the field
	 * always refers to the dialog on screen.
	 */
	private void showProgress(String s) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		progressDialog = ProgressDialog.show(context, "", s, true);
	}

	/**
	 * Every clickable view shares one ButtonClickListener that dispatches on the view id.
	 * markDeliveredButton is bound here but gets no listener.
	 */
	private void bindViews() {
		backButton = (Button) findViewById(R.id.back_button);
		titleText = (TextView) findViewById(R.id.dashboard_item_details_title_id);
		dateText = (TextView) findViewById(R.id.dashboard_undelivered_orders_date_text);
		instructionText = (TextView) findViewById(R.id.dashboard_undelivered_orders_instruction_text);
		recipientNameText = (TextView) findViewById(R.id.dashboard_undelivered_orders_recipient_name);
		recipientFirmText = (TextView) findViewById(R.id.dashboard_undelivered_orders_recipient_firm_name);
		recipientAddressText = (TextView) findViewById(R.id.dashboard_undelivered_orders_recipient_address);
		cityStateZipText = (TextView) findViewById(R.id.dashboard_undelivered_orders_recipient_city_state_zip);
		recipientPhoneText = (TextView) findViewById(R.id.dashboard_undelivered_orders_recipient_phone);
		customerNameText = (TextView) findViewById(R.id.dashboard_undelivered_orders_customer_name);
		customerPhoneText = (TextView) findViewById(R.id.dashboard_undelivered_orders_customer_phone);
		markDeliveredButton = (Button) findViewById(R.id.marked_delivered_button);
		signatureButton = (Button) findViewById(R.id.btn_take_signature);
		pictureButton = (Button) findViewById(R.id.btn_take_picture);
		sendStatusButton = (Button) findViewById(R.id.btn_dilivery_status_send);
		statusSpinner = (Spinner) findViewById(R.id.spinner_dilivery_status);
		pictureButton
				.setOnClickListener(new UnDeliveredOrderDetailsActivity.ButtonClickListener());
		signatureButton
				.setOnClickListener(new UnDeliveredOrderDetailsActivity.ButtonClickListener());
		sendStatusButton
				.setOnClickListener(new UnDeliveredOrderDetailsActivity.ButtonClickListener());
		backButton
				.setOnClickListener(new UnDeliveredOrderDetailsActivity.ButtonClickListener());
		menuButton = (ImageView) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new UnDeliveredOrderDetailsActivity.ButtonClickListener());
	}

	/**
	 * The order of calls matters: populateOrderDetails uses networkChecker and loadSettings fills
	 * selectedIndex, so both helpers must be created first.
	 */
	private void initHelpers() {
		database = new DatabaseHelper(context);
		networkChecker = new NetworkChecker(context);
		loadSettings();
		populateOrderDetails();
	}

	/**
	 * Each stored value except the service URL is decrypted with its own key name as the first
	 * argument. Any exception is printed and leaves the remaining fields null.
	 */
	private void loadSettings() {

		settingsPreferences = getSharedPreferences("settings_preferences", 0);
		String key = settingsPreferences.getString("account_id", "201");
		try {
			if (key != "201") {
				accountId = Encryption.decrypt("account_id", key);
				accountUserId = Encryption.decrypt("account_user_id",
						settingsPreferences.getString("account_user_id", "201"));
				accountUserPassword = Encryption.decrypt("account_user_password",
						settingsPreferences.getString("account_user_password",
								"201"));
				serviceUrl = settingsPreferences
						.getString("account_url", "201");
				driverName = Encryption.decrypt(
						"account_driver_name",
						settingsPreferences.getString("account_driver_name",
								"201"));
				undeliveredPreferences = getSharedPreferences(
						"undelivered_order", 0);
				selectedIndex = undeliveredPreferences.getInt(
						"lsit_selected_item_index", 901);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the same index under two keys together with a status flag. commit writes
	 * synchronously, so the values are saved before finish runs.
	 */
	private void saveSelectedIndex() {
		undeliveredPreferences = getSharedPreferences("undelivered_order", 0);
		SharedPreferences.Editor editor = undeliveredPreferences.edit();
		editor.putInt("lsit_selected_item_index", selectedIndex);
		editor.putInt("selected_index", selectedIndex);
		editor.putBoolean("selected_index_status", true);
		editor.commit();
	}

	/**
	 * The fields are filled only when an order detail exists with response code 0. A recipient
	 * field that is blank after trimming hides its view instead of showing empty text.
	 */
	private void populateOrderDetails() {

		sendStatusButton.setVisibility(View.VISIBLE);
		sendStatusButton.setOnClickListener(new ButtonClickListener());

		if (UnDeliveredItemActivity.orderDetail != null
				&& UnDeliveredItemActivity.orderDetail.getResponseCode() == 0) {

			titleText.setText(UnDeliveredItemActivity.orderDetail.getOrderType());
			Date date = UnDeliveredItemActivity.orderDetail.getDeliveryDate();
			if (date != null) {
				String dateValue = DateUtils.formatLongDate(date);
				dateText.setText(dateValue);
				dateText.setVisibility(View.VISIBLE);
			} else {
				dateText.setVisibility(View.GONE);
			}

			instructionText.setText(UnDeliveredItemActivity.orderDetail.getDeliveryInstructions());
			String recipient = trimmed(UnDeliveredItemActivity.orderDetail.getRecipientName());

			if (recipient != null && recipient.length() > 0) {
				recipientNameText.setText(recipient);
			} else {
				recipientNameText.setVisibility(View.GONE);
			}
			String firmName = trimmed(UnDeliveredItemActivity.orderDetail.getFirmName());

			if (firmName != null && firmName.length() > 0) {
				recipientFirmText.setText(firmName);
			} else {
				recipientFirmText.setVisibility(View.GONE);
			}

			String address = trimmed(UnDeliveredItemActivity.orderDetail.getRecipientAddress());

			if (address != null && address.length() > 0) {
				recipientAddressText.setText(address);
			} else {
				recipientAddressText.setVisibility(View.GONE);
			}

			// Worked example: city "Leeds", state blank, zip "LS1" gives "Leeds, ", then the blank
			// state turns ", " into " " to make "Leeds ", and the zip makes "Leeds LS1". City
			// "Leeds", state "WY", blank zip gives "Leeds, WY ". With all three blank the text is
			// "" and the view is hidden.
			String cityStateZip = "";
			String city = trimmed(UnDeliveredItemActivity.orderDetail.getRecipientCity());

			if (city != null && city.length() > 0) {
				cityStateZip = city + ", ";
			}

			String state = trimmed(UnDeliveredItemActivity.orderDetail.getRecipientState());

			if (state != null && state.length() > 0) {
				cityStateZip = cityStateZip + state + " ";
			} else {
				cityStateZip = cityStateZip.replace(", ", " ");
			}

			String zipstr = trimmed(UnDeliveredItemActivity.orderDetail.getRecipientZip());

			if (zipstr != null && zipstr.length() > 0) {
				cityStateZip = cityStateZip + zipstr;
			} else {
				cityStateZip = cityStateZip + "";
			}

			if (cityStateZip != null && cityStateZip.length() > 0) {
				cityStateZipText.setText(cityStateZip);
			} else {
				cityStateZipText.setVisibility(View.GONE);
			}

			recipientPhoneText.setText(UnDeliveredItemActivity.orderDetail.getRecipientPhone());

			customerNameText.setText(UnDeliveredItemActivity.orderDetail.getCustomerName());
			customerPhoneText.setText(UnDeliveredItemActivity.orderDetail.getCustomerPhone());

			// Statuses from the order are used only when present and the device is online;
			// otherwise the fixed list below is used, so the spinner is never empty.
			if (UnDeliveredItemActivity.orderDetail.getDeliveryStatuses() != null
					&& networkChecker.isOnline()) {
				statusList = UnDeliveredItemActivity.orderDetail.getDeliveryStatuses();
				statusSpinner.setAdapter(new ZoneSpinnerAdapter(statusList,
						context));
			} else {
				// Offline or no statuses on the order: use the built-in status list
				statusList = new ArrayList<Payment>();
				statusList
						.add(new Payment(1, "Delivered", 1, 2));
				statusList.add(new Payment(2,
						"Left with neighbour", 2, 2));
				statusList.add(new Payment(3,
						"Left at front door", 3, 2));

				statusList.add(new Payment(4,
						"Not at home", 4, 1));
				statusList.add(new Payment(5,
						"Not at work", 5, 1));
				statusList.add(new Payment(6,
						"Discharged from hospital", 6, 1));
				statusList.add(new Payment(7,
						"Bad address", 7, 1));
				statusList
						.add(new Payment(8, "In ICU", 8, 1));
				statusList.add(new Payment(9,
						"Damaged", 9, 1));
				statusList.add(new Payment(10,
						"Office closed", 10, 1));
				statusList
						.add(new Payment(11, "Refused", 11, 1));
				statusList
						.add(new Payment(12, "Other", 12, 1));

				statusSpinner.setAdapter(new ZoneSpinnerAdapter(statusList,
						context));

			}

		}
	}

	/** A blank field can come as null: null stays null, anything else loses its outer spaces. */
	private static String trimmed(String value) {
		return value == null ? null : value.trim();
	}

	// Thread to send the order status updates

	private void startStatusThread() {
		// Each call starts a new thread named "UndeliveredOrderStatus" that runs
		// sendStatusUpdates.
		new Thread(null, sendStatusRunnable,
				"UndeliveredOrderStatus").start();
	}

	// Send status updates to web service

	private void sendStatusUpdates() {
		// Works in two phases: first every stored order whose sync status is "1" (set by the
		// offline path of submitDeliveryStatus), then the order on screen; the resulting contacts
		// are posted one by one. A ServiceException ends the posting, clears sent and shows dialog
		// 2 on the main thread.
		try {
			ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();

			String signatureImage = "";
			String signatureName = "";
			String pictureImage = "";
			String latitudeString = "";
			String longitudeString = "";

			String phoneText = "";
			String zipText = "";
			String departmentText = "";
			String websiteText = "";
			String companyText = "";
			String notesText = "";
			String titleText = "";
			String faxText = "";

			// The field strings declared above are shared by both phases, which is why each phase
			// clears them before use.
			ArrayList<Product> orderList = database
					.getAllUndeliveredOrders();

			// Each queued order reuses the field strings of earlier iterations, cleared for each
			// order so that a blank field is sent blank, not with the previous order's value.
			if (orderList != null) {
				referenceIds = new ArrayList<HashMap<String, String>>();
				String orderId = "";

				for (int i = 0; i < orderList.size(); i++) {

					if (database.getUndeliveredStatus(orderList.get(i)
							.getUserReference()).getSyncStatus().equalsIgnoreCase("1")) {
						ContactInfo contact = new ContactInfo();
						HashMap<String, String> reference = new HashMap<String, String>();
						Product orderItem = orderList.get(i);
						phoneText = zipText = departmentText = websiteText = companyText = notesText = titleText = faxText = "";

						if (orderItem.getRecipientAddress() != null
								&& !orderItem.getRecipientAddress().equalsIgnoreCase("")) {
							phoneText = orderItem.getRecipientAddress();
						}

						if (orderItem.getFirmName() != null
								&& !orderItem.getFirmName().equalsIgnoreCase("")) {
							zipText = orderItem.getFirmName();
						}

						if (orderItem.getRecipientCity() != null
								&& !orderItem.getRecipientCity().equalsIgnoreCase("")) {
							departmentText = orderItem.getRecipientCity();
						}

						if (orderItem.getRecipientZip() != null) {
							if (!orderItem.getRecipientZip().equalsIgnoreCase("")) {
								websiteText = orderItem.getRecipientZip();
							}
						}

						if (orderItem.getRecipientPhone() != null
								&& !orderItem.getRecipientPhone().equalsIgnoreCase("")) {
							companyText = orderItem.getRecipientPhone();
						}

						if (orderItem.getRecipientState() != null) {
							if (!orderItem.getRecipientState().equalsIgnoreCase("")) {
								notesText = orderItem.getRecipientState();
							}
						}

						if (orderItem.getLatitude() != null
								&& !orderItem.getLatitude().equalsIgnoreCase("")) {
							titleText = orderItem.getLatitude();
						}

						if (orderItem.getLongitude() != null
								&& !orderItem.getLongitude().equalsIgnoreCase("")) {
							faxText = orderItem.getLongitude();
						}

						if (orderItem.getUserReference() != null
								&& !orderItem.getUserReference().equalsIgnoreCase("")) {
							orderId = orderItem.getUserReference();
						}

						reference.put("userReferenceID", orderId);

						// Device coordinates are added only with good settings, a fix and a
						// network; otherwise the strings keep their values from an earlier
						// iteration, or "" if none was set.
						if (locationSettingsOk && lastLocation != null
								&& networkChecker.isOnline()) {
							latitudeString = String.valueOf(lastLocation
									.getLatitude());
							longitudeString = String.valueOf(lastLocation
									.getLongitude());
						}

						signatureImage = signatureName = pictureImage = "";
						Attachment attachment = database
								.getUndeliveredSignature(orderId);
						// A key of "0" means no attachment row exists. getData holds the signature
						// bytes and getPicture holds the picture bytes, matching how
						// showSignature and showPicture read them.
						if (attachment != null
								&& !attachment.getKey().equalsIgnoreCase("0")) {
							if (attachment.getData() != null) {
								byte[] inputData = attachment.getData();
								signatureName = attachment.getMimeType();
								signatureImage = Base64.encodeToString(inputData,
										Base64.NO_WRAP);
							}
							if (attachment.getPicture() != null) {
								pictureImage = Base64.encodeToString(attachment.getPicture(),
										Base64.NO_WRAP);
							}
						}
						// Only "C" orders are queued, so each is sent as "C"; its reason text is the
						// one picked now on the spinner (no reason is saved when it is queued).
						Payment s = statusList.get(statusSpinner
								.getSelectedItemPosition());

						// Both contact builders use the same setters for the same meanings:
						// lastName holds the status type, firstName the order reference, email the
						// driver, phone a timestamp, country the address, company the city,
						// website the zip, title the state, notes the phone, zip the firm, fax and
						// mobile the order's stored coordinates, department and region the Base64
						// signature and its MIME type, label the Base64 picture, city and state
						// the device coordinates, and address the reason text.
						contact.setLastName("C");
						contact.setZip(zipText);
						contact.setCountry(phoneText);
						contact.setCompany(departmentText);
						contact.setWebsite(websiteText);
						contact.setTitle(notesText);
						contact.setNotes(companyText);
						contact.setFax(titleText);
						contact.setMobile(faxText);
						contact.setFirstName(orderId);
						contact.setEmail(driverName);
						contact.setPhone(DateUtils.getIsoTimestamp());

						contact.setDepartment(signatureImage);
						contact.setRegion(signatureName);
						contact.setLabel(pictureImage);
						contact.setCity(latitudeString);
						contact.setState(longitudeString);
						contact.setAddress(s.getReference());

						// Only queued orders are added to referenceIds; the current order is
						// deleted by reference in completionRunnable instead.
						referenceIds.add(reference);

						contactList.add(contact);

					}
				}

			}

			// Each blank field of the current order falls back to "", never to the value left by
			// a queued order in the loop above.
			phoneText = zipText = departmentText = websiteText = companyText = notesText = titleText = faxText = "";
			// The current order is added only when a detail was loaded; without one, only queued
			// orders are posted.
			if (UnDeliveredItemActivity.orderDetail != null) {

				String orderId = UnDeliveredItemActivity.orderDetail.getUserReference();
				ContactInfo contact = new ContactInfo();

				String phone = null;
				String department = null;
				String website = null;
				String notes = null;
				String company = null;
				String mobile = null;
				String fax = null;
				String title = null;

				// Each field takes the order's own value when it is non-empty and otherwise the ""
				// held in the cleared field string.
				if (UnDeliveredItemActivity.orderDetail.getRecipientAddress() != null) {
					if (!UnDeliveredItemActivity.orderDetail.getRecipientAddress().equalsIgnoreCase(
							"")) {
						phone = UnDeliveredItemActivity.orderDetail.getRecipientAddress();
					} else {
						phone = phoneText;
					}
				} else {
					phone = phoneText;
				}

				if (UnDeliveredItemActivity.orderDetail.getRecipientCity() != null) {
					if (!UnDeliveredItemActivity.orderDetail.getRecipientCity().equalsIgnoreCase(
							"")) {
						department = UnDeliveredItemActivity.orderDetail
								.getRecipientCity();
					} else {
						department = departmentText;
					}

				} else {
					department = departmentText;
				}

				if (UnDeliveredItemActivity.orderDetail.getRecipientZip() != null) {
					if (!UnDeliveredItemActivity.orderDetail.getRecipientZip()
							.equalsIgnoreCase("")) {
						website = UnDeliveredItemActivity.orderDetail.getRecipientZip();
					} else {
						website = websiteText;
					}

				} else {
					website = websiteText;
				}

				if (UnDeliveredItemActivity.orderDetail.getRecipientState() != null) {
					if (!UnDeliveredItemActivity.orderDetail.getRecipientState()
							.equalsIgnoreCase("")) {
						title = UnDeliveredItemActivity.orderDetail.getRecipientState();
					} else {
						title = notesText;
					}

				} else {
					title = notesText;
				}

				if (UnDeliveredItemActivity.orderDetail.getRecipientPhone() != null) {
					if (!UnDeliveredItemActivity.orderDetail.getRecipientPhone()
							.equalsIgnoreCase("")) {
						notes = UnDeliveredItemActivity.orderDetail
								.getRecipientPhone();
					} else {
						notes = companyText;
					}

				} else {
					notes = companyText;
				}

				if (UnDeliveredItemActivity.orderDetail.getFirmName() != null) {
					if (!UnDeliveredItemActivity.orderDetail.getFirmName()
							.equalsIgnoreCase("")) {
						company = UnDeliveredItemActivity.orderDetail
								.getFirmName();
					} else {
						company = zipText;
					}

				} else {
					company = zipText;
				}

				if (UnDeliveredItemActivity.orderDetail.getLatitude() != null) {
					if (!UnDeliveredItemActivity.orderDetail.getLatitude()
							.equalsIgnoreCase("")) {
						fax = UnDeliveredItemActivity.orderDetail.getLatitude();
					} else {
						fax = titleText;
					}

				} else {
					fax = titleText;
				}

				if (UnDeliveredItemActivity.orderDetail.getLongitude() != null) {
					if (!UnDeliveredItemActivity.orderDetail.getLongitude()
							.equalsIgnoreCase("")) {
						mobile = UnDeliveredItemActivity.orderDetail
								.getLongitude();
					} else {
						mobile = faxText;
					}

				} else {
					mobile = faxText;
				}

				// Unlike the queued loop, no online check is made here before the device
				// coordinates are added.
				if (locationSettingsOk && lastLocation != null) {
					latitudeString = String.valueOf(lastLocation.getLatitude());
					longitudeString = String
							.valueOf(lastLocation.getLongitude());
				}

				signatureImage = signatureName = pictureImage = "";
				Attachment attachment = database
						.getUndeliveredSignature(orderId);
				if (attachment != null
						&& !attachment.getKey().equalsIgnoreCase("0")) {
					if (attachment.getData() != null) {
						byte[] inputData = attachment.getData();
						signatureName = attachment.getMimeType();
						signatureImage = Base64.encodeToString(inputData, Base64.NO_WRAP);
					}
					if (attachment.getPicture() != null) {
						pictureImage = Base64.encodeToString(attachment.getPicture(),
								Base64.NO_WRAP);
					}
				}
				// The type comes from the selected status via statusCodeToType; for example, a fee
				// of 1 gives "E" and a fee of 2 gives "C".
				Payment s = statusList.get(statusSpinner
						.getSelectedItemPosition());
				contact.setLastName(statusCodeToType(s
						.getFee()));
				contact.setFirstName(orderId);
				contact.setEmail(driverName);
				contact.setPhone(com.ralvivia.android.util.DateUtils
						.getIsoTimestamp());
				contact.setFax(fax);
				contact.setMobile(mobile);
				contact.setCountry(phone);
				contact.setCompany(department);
				contact.setWebsite(website);
				contact.setTitle(title);
				contact.setNotes(notes);
				contact.setZip(company);
				contact.setAddress(s.getReference());
				contact.setDepartment(signatureImage);
				contact.setRegion(signatureName);
				contact.setLabel(pictureImage);
				contact.setCity(latitudeString);
				contact.setState(longitudeString);
				contactList.add(contact);
			}
			// Contacts are posted in list order, queued orders first, each with the fixed argument
			// 2, and each response replaces serviceResponse.
			if (!contactList.isEmpty()) {
				for (int i = 0; i < contactList.size(); i++) {
					ContactInfo contact = contactList.get(i);
					serviceResponse = MercuryClient.getInstance().postOrderStatus(
									serviceUrl, accountId, accountUserId,
									accountUserPassword, 2, contact);
					if (i == (contactList.size() - 1)) {
						sent = true;
					}
				}
			}
		} catch (ServiceException e) {
			sent = false;
			Log.e(logTag, "FtdMercuryServiceException: " + e.getMessage());
			handler.post(new Runnable() {
				public void run() {
					dismissProgress();
					showDialog(2);
				}
			});
		}
		// Completion is posted only after a full loop; on failure the catch block has already
		// posted the error dialog.
		if (sent) {
			handler.post(completionRunnable);
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * The list index is saved before finishing so the list screen can restore the selection.
	 */
	private void saveAndFinish() {
		saveSelectedIndex();
		UnDeliveredOrderDetailsActivity.finishRequested = true;
		finish();
	}

	/**
	 * Online, the send is chained asynchronously: checkLocationSettings → onResult →
	 * startLocationUpdates → onLocationChanged → fetchCurrentLocation → startStatusThread.
	 * Offline, only a "C" status is stored with sync status "1" for the next online send; an "E"
	 * status stores nothing. Either way the offline path closes the screen at once.
	 */
	private void submitDeliveryStatus() {
		if (networkChecker.isOnline()) {
			Log.e(logTag, "In check offline ==> ONline");
			showProgress(context.getString(R.string.please_wait));
			awaitingLocation = true;
			checkLocationSettings();

		} else {
			awaitingLocation = false;
			Log.e(logTag, "In check offline ==> Offline");
			Payment s = statusList.get(statusSpinner
					.getSelectedItemPosition());

			if ((statusCodeToType(s
					.getFee()).equalsIgnoreCase("C"))) {
				Log.e(logTag, "Inside order status delivered");
				database.updateUndeliveredSyncStatus(UnDeliveredItemActivity.orderDetail.getUserReference(), "1");
				DashBoardActivity.undeliveredOrders.setRefreshRequired(true);
				UnDeliveredItemActivity.undeliveredOrders.get(selectedIndex)
						.setChecked(true);
				BaseMainActivity.pendingOrderIds.add(UnDeliveredItemActivity.undeliveredOrders
						.get(selectedIndex).getUserReference());
			}
			finishRequested = true;
			sendStatusButton.setClickable(false);
			saveAndFinish();
		}
	}

	/**
	 * There are three cases. If an attachment row exists with a picture, the picture is shown in
	 * the viewer; if the row has no picture, the camera starts; if there is no row, one is created
	 * through insertUndeliveredOrder and the camera starts when that row has no picture. A key of
	 * "0" or "" counts as no row. AppState.selectedId keeps the key for the camera result handled
	 * under request code 2.
	 */
	private void showPicture() {

		if (UnDeliveredItemActivity.orderDetail != null
				&& UnDeliveredItemActivity.orderDetail.getResponseCode() == 0) {
			Attachment existing = database.getUndeliveredSignature(UnDeliveredItemActivity.orderDetail
					.getUserReference());
			if (existing != null) {
				if (existing != null
						&& !existing.getKey().equalsIgnoreCase("0")
						&& !existing.getKey().equalsIgnoreCase("")) {
					if (existing.getPicture() != null) {
						Intent intent = new Intent(this,
								ShowPictureOrSignatureActivity.class);
						intent.putExtra("Image", existing.getPicture());
						intent.putExtra("Name", "Name");
						intent.putExtra("isRouteOrUdelive", "Undelivered");
						intent.putExtra("isSignatureOrPicture", "Picture");
						intent.putExtra("allowToRetake", "Allowed");
						AppState.selectedId = existing.getKey();
						startActivity(intent);
					} else {
						cameraHelper = new ImageCapture(this);
						cameraHelper.startCapture();
						AppState.selectedId = existing.getKey();
					}
				}
			} else {
				// This Attachment is built and never kept. The row comes from
				// insertUndeliveredOrder just after.
				new Attachment(UnDeliveredItemActivity.orderDetail
						.getUserReference(), "", null, null);
				database.insertUndeliveredOrder(UnDeliveredItemActivity.orderDetail);
				existing = database
						.getUndeliveredSignature(UnDeliveredItemActivity.orderDetail
								.getUserReference());
				if (existing != null
						&& !existing.getKey()
								.equalsIgnoreCase("0")
						&& !existing.getKey()
								.equalsIgnoreCase("")) {
					if (existing.getPicture() == null) {
						cameraHelper = new ImageCapture(this);
						cameraHelper.startCapture();
						AppState.selectedId = existing.getKey();
					}
				}
			}
		}
	}

	/**
	 * Follows the same three cases as showPicture, but reads the signature bytes and the MIME type
	 * as the name. Capturing goes to CaptureSignatureActivity with request code 1 and the row key
	 * as "ID".
	 */
	private void showSignature() {

		if (UnDeliveredItemActivity.orderDetail != null
				&& UnDeliveredItemActivity.orderDetail.getResponseCode() == 0) {
			Attachment existing = database.getUndeliveredSignature(UnDeliveredItemActivity.orderDetail
					.getUserReference());
			if (existing != null) {
				if (existing != null
						&& !existing.getKey().equalsIgnoreCase("0")
						&& !existing.getKey().equalsIgnoreCase("")) {
					if (existing.getData() != null) {
						Intent intent = new Intent(this,
								ShowPictureOrSignatureActivity.class);
						intent.putExtra("Image", existing.getData());
						intent.putExtra("Name", existing.getMimeType());
						intent.putExtra("isRouteOrUdelive", "Undelivered");
						intent.putExtra("isSignatureOrPicture", "Signature");
						intent.putExtra("allowToRetake", "Allowed");
						AppState.selectedId = existing.getKey();
						startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								CaptureSignatureActivity.class);
						intent.putExtra("ID", existing.getKey());
						intent.putExtra("isRouteOrUdelive", "Undelivered");
						startActivityForResult(intent, 1);
					}
				}
			} else {
				new Attachment(UnDeliveredItemActivity.orderDetail
						.getUserReference(), "", null, null);
				database.insertUndeliveredOrder(UnDeliveredItemActivity.orderDetail);
				existing = database
						.getUndeliveredSignature(UnDeliveredItemActivity.orderDetail
								.getUserReference());
				if (existing != null
						&& !existing.getKey()
								.equalsIgnoreCase("0")
						&& !existing.getKey()
								.equalsIgnoreCase("")) {
					if (existing.getData() == null) {
						Intent intent = new Intent(context,
								CaptureSignatureActivity.class);
						intent.putExtra("ID", existing.getKey());
						intent.putExtra("isRouteOrUdelive", "Undelivered");
						startActivityForResult(intent, 1);
					}
				}
			}
		}
	}

	/**
	 * The picture and send buttons require every permission first and otherwise start the
	 * permission request; the signature button does not check permissions.
	 */
	class ButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back_button) {
				backButton.setBackgroundResource(R.drawable.btn_back_over_android);
				saveAndFinish();

			} else if (id == R.id.marked_delivered_button) {

			} else if (id == R.id.btn_take_picture) {

				if (!hasAllPermissions()) {
					proceedOrRequestPermissions();
				} else {
					showPicture();
				}
			} else if (id == R.id.btn_take_signature) {

				showSignature();

			} else if (id == R.id.btn_dilivery_status_send) {
				if (!hasAllPermissions()) {
					proceedOrRequestPermissions();
				} else {
					submitDeliveryStatus();
				}
			}else if (id == R.id.menuButton) {
				UnDeliveredOrderDetailsActivity.this.openMenu();
			}
		}
	}

	/**
	 * Reads the last known fix again, so the location handed to onLocationChanged is replaced by
	 * the provider's last location. With a fix and a pending send, the status thread starts once;
	 * with no fix, the progress dialog is dismissed and a toast is shown only if a send was
	 * waiting.
	 */
	private void fetchCurrentLocation() {
		try {
			Log.e(logTag, "In getCurrentLocation");

			lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			if (lastLocation != null) {
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
				try {
					if (awaitingLocation) {
						startStatusThread();
						awaitingLocation = false;
					}
				} catch (Exception ex) {
					awaitingLocation = false;
					ex.printStackTrace();
				}
				if (latitude == 0.00 && longitude == 0.00) {

				}

			} else {
				dismissProgress();
				if (awaitingLocation) {
					awaitingLocation = false;
					Log.e(logTag, "Unable to found location");
					Toast.makeText(context, "Unable to get location. Please try again",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A fix arrives here only after startLocationUpdates; it is what lets a waiting send go ahead.
	 */
	@Override
	public void onLocationChanged(Location location) {

		Log.e(logTag, "onLocationChanged()");
		lastLocation = location;
		fetchCurrentLocation();

	}

	/**
	 * Only the last known location is read on connect, because locationUpdatesRequested is never
	 * set in this class; updates start from onResult, onActivityResult and onResume.
	 */
	@Override
	public void onConnected(Bundle hint) {

		Log.e(logTag, "onConnected()");
		displayLocation();
		if (locationUpdatesRequested) {
			startLocationUpdates();
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(logTag, "onConnectionFailed() " + result.getErrorCode());
		Log.i(logTag, "Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());

	}

	/**
	 * SUCCESS starts location updates. RESOLUTION_REQUIRED shows the system dialog, whose answer
	 * returns to onActivityResult with code 81. SETTINGS_CHANGE_UNAVAILABLE shows, on the main
	 * thread, a dialog that can open the location settings screen.
	 */
	@Override
	public void onResult(LocationSettingsResult locationSettingsResult) {
		final Status status = locationSettingsResult.getStatus();
		switch (status.getStatusCode()) {
			case LocationSettingsStatusCodes.SUCCESS:
				Log.i(logTag, "All location settings are satisfied.");
				locationSettingsOk = true;
				startLocationUpdates();
				break;
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				Log.i(logTag, "Location settings are not satisfied. Show the user a dialog to"
						+ "upgrade location settings ");
				try {
					status.startResolutionForResult(this, 81);
				} catch (IntentSender.SendIntentException e) {
					Log.i(logTag, "PendingIntent unable to execute request.");
				}
				break;
			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
				handler.post(new Runnable() {
					public void run() {
						dismissProgress();
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(getResources().getString(R.string.loc_servise_start));
						builder.setPositiveButton(getResources().getString(R.string.loc_services_positive_btn), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								context.startActivity(intent);
							}
						});
						builder.setNegativeButton(getResources().getString(R.string.loc_services_negative_btn), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								locationSettingsOk = false;
								dialog.cancel();
							}
						});
						builder.show();
					}
				});

				Log.i(logTag, "Location settings are inadequate, and cannot be "
						+ "fixed here. Dialog not created.");
				break;
		}
	}

	/**
	 * Reconnects at once; onConnected runs again once the connection returns.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		Log.e(logTag, "onConnectionSuspended()");
		googleApiClient.connect();

	}

	// Status type 1 is sent as "E", every other type as "C" (delivered)
	public String statusCodeToType(int statusCode) {
		String statusType = "C";
		switch (statusCode) {
			case 1:
				statusType = "E";
				break;
		}
		return statusType;
	}

	/**
	 * Must run after createLocationRequest so the request it wraps is already set; onCreate keeps
	 * that order.
	 */
	protected void createSettingsRequest() {

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);
		locationSettingsRequest = builder.build();
	}

	/**
	 * The check is asynchronous: its result arrives in onResult, which continues the send.
	 */
	protected void checkLocationSettings() {
		PendingResult<LocationSettingsResult> result =
				LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest);
		result.setResultCallback(UnDeliveredOrderDetailsActivity.this);
	}

	/**
	 * Builds the client with only the location API; connect and disconnect follow onStart and
	 * onStop.
	 */
	protected synchronized void buildApiClient() {
		Log.e(logTag, "buildGoogleApiClient");
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	/**
	 * Asks for high-accuracy fixes using the intervals and displacement set in the static fields
	 * above.
	 */
	protected void createLocationRequest() {
		Log.e(logTag, "createLocationRequest");
		locationRequest = new LocationRequest();
		locationRequest.setInterval(updateInterval);
		locationRequest.setFastestInterval(fastestInterval);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setSmallestDisplacement(smallestDisplacement);
	}

	protected void startLocationUpdates() {
		try {
			Log.e(logTag, "startLocationUpdates()");
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
					UnDeliveredOrderDetailsActivity.this);
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}

	}

	protected void stopLocationUpdates() {
		Log.e(logTag, "stopLocationUpdates()");
		LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient,
				this);
	}

	/**
	 * Code 1 is the signature capture, whose result needs no action here because onResume reads
	 * the stored row. Code 2 is the camera, which goes on to the preview screen with the key kept
	 * in AppState.selectedId. Code 81 is the location-settings resolution started in onResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					if (data.getExtras().getString("status")
							.equalsIgnoreCase("done")) {

					}
				}
				break;

			case 2:
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent(this,
							CameraPicturrPrviewActivity.class);
					intent.putExtra("ID", AppState.selectedId);
					intent.putExtra("isRouteOrUdelive", "Undelivered");
					intent.putExtra("imageUri", ImageCapture.getCurrentImagePath());
					startActivity(intent);

				}
				break;

			case 81:
				switch (resultCode) {
					case Activity.RESULT_OK:
						Log.i(logTag, "User agreed to make required location settings changes.");
						locationSettingsOk = true;
						startLocationUpdates();
						break;
					case Activity.RESULT_CANCELED:
						// Declining also dismisses the progress dialog, because without location
						// settings no fix arrives to continue the send.
						locationSettingsOk = false;
						// No location comes, so the send waiting for one ends here.
						awaitingLocation = false;
						dismissProgress();
						Log.i(logTag, "User chose not to make required location settings changes.");
						break;
				}
				break;
		}
	}

	/**
	 * Back always saves the list index and finishes, the same as the back button.
	 */
	@Override
	public void onBackPressed() {
		saveAndFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started again after the system ended the app, the order picked on the list is gone: the
		// screen has nothing to show or send, so it closes.
		if (UnDeliveredItemActivity.orderDetail == null) {
			finish();
			return;
		}
		// bindViews must run before initHelpers, because populateOrderDetails writes into the
		// bound views. The location client and requests are built only when Play services are
		// available, so googleApiClient can stay null.
		setContentView(R.layout.undelivered_order_details);
		Log.d(logTag,
				"Size = " + String.valueOf(DashBoardActivity.undeliveredOrders
						.getSegments().size()));
		bindViews();
		initHelpers();
		if (checkPlayServices()) {
			buildApiClient();
			createLocationRequest();
			createSettingsRequest();
		}
	}

	/**
	 * Only dialog 2, the delivery error, is built here; any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
				dialog = new AlertDialog.Builder(context)
						.setTitle(R.string.error)
						.setMessage(R.string.ftd_unable_mark_delivered)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create();
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Stops location updates while the screen is not in front and finishes it if a finish was
	 * requested, dismissing any progress dialog first.
	 */
	@Override
	protected void onPause() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			stopLocationUpdates();
		}
		if (finishRequested) {
			dismissProgress();
			finish();
		}
		super.onPause();

	}

	/**
	 * Clears finishRequested, highlights the signature and picture buttons when the stored row
	 * already holds them, and restarts updates on a connected client when every permission is
	 * granted.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		finishRequested = false;

		Attachment existing = database
				.getUndeliveredSignature(UnDeliveredItemActivity.orderDetail
						.getUserReference());
		if (existing != null) {
			if (!existing.getKey().equalsIgnoreCase("0")) {
				if (existing.getData() != null) {
					signatureButton
							.setBackgroundResource(R.drawable.signature_btn_selected);
				}

				if (existing.getPicture() != null) {
					pictureButton
							.setBackgroundResource(R.drawable.take_pic_btn_selected);
				}

			}
		}
		checkPlayServices();
		if (googleApiClient != null) {
			if (googleApiClient.isConnected()) {
				if (hasAllPermissions()) {
					startLocationUpdates();
				}
			}
		}

	}

	/**
	 * Connecting leads to onConnected, which reads the last known location.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	/**
	 * Disconnecting here pairs with the connect in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}
}
