/*
 * Shows the details of one delivery stop and lets the driver set its delivery status, attach a
 * signature or picture, and open a route map. The stop comes from the static stopDetail of
 * RouteStopListActivity, and bindStopDetails fills the views from it. For a send or a map request,
 * the click handler sets a pending flag and asks Play services to check location settings.
 * Location updates then reach handleCurrentLocation, which starts the status-sending or map worker
 * thread once. Offline sends are only written to the local database, and the next online send
 * posts them along with the current stop. The worker threads report back through handler posts
 * that dismiss the shared progress dialog, show error dialogs or return to the stop list.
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Book;
import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.Feed;
import com.ralvivia.android.model.OrderSummary;
import com.ralvivia.android.model.LineItem;
import com.ralvivia.android.model.Account;
import com.ralvivia.android.model.Tag;
import com.ralvivia.android.model.Option;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.ContactInfo;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.ui.adapter.MultilineSpinnerAdapter;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.DateUtils;
import com.ralvivia.android.util.Encryption;
import com.ralvivia.android.util.ImageCapture;
import com.ralvivia.android.util.NetworkChecker;
import com.ralvivia.android.widget.ExpandablePanel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the Play services connection, settings-result and location-listener callbacks, so the
 * activity itself is the object passed to requestLocationUpdates and removeLocationUpdates.
 */
public class RouteStopDetailActivity extends BaseMainActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<LocationSettingsResult>, LocationListener {
	/**
	 * Replaced in initViews with RouteStopListActivity.stopDetail; its totals hold the recipient
	 * data, its lines the status choices shown in the spinner, and its options the product rows.
	 */
	public static OrderSummary stopData;
	/**
	 * Set by loadMapRoute from the directions call; being public and static, it outlives this
	 * activity and other classes can read it.
	 */
	public static Account routePath;
	/**
	 * Intervals are in milliseconds and the displacement is in metres, as LocationRequest takes
	 * them in createLocationRequest.
	 */
	private static int locationIntervalMs = 10000;
	private static int fastestIntervalMs = 5000;
	private static int smallestDisplacement = 10;

	/**
	 * Rebuilt on every send with one map per queued stop, holding that stop's order number under
	 * "userReferenceID".
	 */
	private ArrayList<HashMap<String, String>> mapList;

	private ImageView menuButton;
	private static final String TAG = RouteStopDetailActivity.class
			.getSimpleName();
	private LayoutInflater inflater;

	private TextView orderTitle;
	private TextView recipientName;
	private TextView recipientAddress;
	private TextView recipientCityStateZip;
	private TextView recipientPhone;
	private TextView specialInstructions;
	private TextView productsCount;
	private TextView recipientCompany;

	private String accountId;
	private String userId;
	private String userPassword;
	private String rawAccountId;
	private String accountUrl;
	private String driverDisplayName;
	private int jobFunction;
	private String driverName;

	/**
	 * The one progress dialog for the screen; showProgress replaces it and dismissProgress hides
	 * it, so only one is on screen at a time.
	 */
	private ProgressDialog progressDialog = null;

	private SharedPreferences prefs;

	private Context context;

	private ImageView recipientImage;

	private Book stopInfo;

	private Button backButton;
	private LinearLayout productContainer;
	private Spinner deliverySpinner;
	private RelativeLayout productDetailsLayout, specialInstrLayout;
	
	/**
	 * Pixel paddings for the product count badge, converted from dp by setScreenDimensions and
	 * chosen by digit count in updateProductCount.
	 */
	private float padLarge;
	private float padBottom;
	private float padMedium;
	private float padSmall;
	
	/**
	 * Both points are in microdegrees; the origin comes from the device fix in
	 * handleCurrentLocation, the destination from the stop's stored coordinates in loadMapRoute.
	 */
	private GeoPoint originPoint;
	private GeoPoint destinationPoint;
	private LocationManager locationManager;
	
	/**
	 * THREAD_ERROR_SERVICE is both a handler message code and a dialog id, and it has the same
	 * value as networkErrorDialogId, so both show the same network error dialog.
	 */
	private static final int THREAD_END = 2;
	private static final int THREAD_ERROR_SERVICE = 4;
	private static final int STATUS_SEND_SERVICE_ERROR = 6;
	/**
	 * Request codes checked in onActivityResult; the location settings resolution uses the literal
	 * 83 there as well.
	 */
	private static final int CAPTURE_SIGNATURE_REQUEST_CODE = 1;
	private static final int TAKE_PICTURE_REQUEST_CODE = 2;
	/**
	 * Static, and onCreate assigns it only when the route_map extra is not 401, so in that case it
	 * keeps whatever an earlier instance stored.
	 */
	private static String stopId = null;

	private Thread mapThread;
	private Tag statusResponse;
	private final int networkErrorDialogId = 4;
	private Button sendButton = null;
	private View productRowView = null;
	private DatabaseHelper orderDatabase;
	private boolean deliveryPending = false;

	private Button signatureButton;
	private Button pictureButton;

	private ImageCapture cameraHelper;

	/**
	 * Taken from the "Order ID" extra; it is the key for this stop's capture row and status row in
	 * the local database.
	 */
	private String orderId = null;
	private String driverExtra = null;
	/**
	 * Taken from the "DeliveryStatus" extra and looked up as a line id by findStatusCode to decide
	 * whether retakes are allowed.
	 */
	private int deliveryStatus = 0;
	private int statusCode = 0;
	int selectedStatusIndex = -1;
	private NetworkChecker offlineChecker;
	private Feed pendingDetail = null;
	
	/**
	 * Set to true by onResume and loadMapRoute, cleared by onPause and by dismissProgress when a
	 * dialog was showing; sendStatusUpdate sets it after the last post so that refreshTask is
	 * posted.
	 */
	private boolean refreshNeeded = false;
	private int routeMapMode = -1;
	/**
	 * True only after the settings check succeeds or the user accepts the resolution;
	 * sendStatusUpdate sends device coordinates only while it is set.
	 */
	private boolean locationEnabled = false;
	protected LocationSettingsRequest locationSettingsRequest;
	private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private boolean startUpdatesOnConnect = false;
	private Location mCurrentLocation;
	boolean locationRequested = false;
	/**
	 * Set by the click handler before the settings check and consumed once by
	 * handleCurrentLocation, so one click leads to at most one send or one map request.
	 */
	private boolean pendingStatusChange = false;
	private boolean pendingMapRequest = false;
	/**
	 * Device position kept as doubles; sendStatusUpdate declares local strings with the same names
	 * that hide these fields inside that method.
	 */
	private double latitude;
	private double longitude;
	 
	private Thread changeStatusThread = null;
	/**
	 * isPaused makes sendStatusUpdate show the error dialog instead of posting; finishOnPause
	 * makes onPause finish the activity after it has started another screen.
	 */
	private boolean isPaused, finishOnPause;
	
	/**
	 * Called from onConnected to read the last fix the fused provider holds; the result is null
	 * when no fix exists yet, and a SecurityException from a missing location permission is
	 * caught, leaving the fields as they were.
	 */
	private void loadCurrentLocation()
	{
		Log.e(TAG, "In DisplayLocation");
	    try
        {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (mCurrentLocation != null)
            {
                latitude = mCurrentLocation.getLatitude();
                longitude =mCurrentLocation.getLongitude();
            } else
            {
            	Log.e(TAG, "Unable to found location");
            }
        } catch (SecurityException exc)
        {
            exc.printStackTrace();
        }
	}
 
	/**
	 * Check Google play services is available or not
	 * */
	private boolean checkPlayServices()
	{
		// Returns true only when Play services reports SUCCESS; on any other code it returns
		// false, either after showing the resolution dialog or after finishing the activity for an
		// unsupported device.
		boolean status = true;
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
     	   Log.e(TAG, "Google play service available Failed");
           if(googleApiAvailability.isUserResolvableError(resultCode))
           {
        	   // The error dialog lets the user resolve a fixable problem, such as a disabled or
        	   // outdated Play services install; 1003 is the request code passed to it.
        	   googleApiAvailability.getErrorDialog(this, resultCode, 1003).show();
           } else
           {
	           Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
	           // finish() only schedules the close, so the caller still returns to onCreate, which
	           // then skips building the API client.
	           RouteStopDetailActivity.this.finish();
           }
           status = false;
        } else
        {
        	 Log.e(TAG, "Google play service available Success");
          	 status = true;
        }
        return status;
	}
	
	/**
	 * Dismisses any dialog still showing before creating a new indeterminate one, so two sends
	 * never stack two dialogs.
	 */
	private void showProgress(String message) 
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
    		progressDialog.dismiss();
    	}
    	progressDialog = ProgressDialog.show(context, "", message, true);
    }
	
	/**
	 * Synchronized and guarded by the back button's enabled state, so repeated back presses or a
	 * back press racing refreshTask start the stop list only once; onResume enables the button
	 * again.
	 */
	private synchronized void returnToStopList(boolean refreshList) 
	{
		if (backButton.isEnabled()) 
		{
			backButton.setEnabled(false);
			// Marks the activity to finish in onPause, which follows the startActivity call below.
			finishOnPause = true;
			Intent screenIntent = new Intent(this, RouteStopListActivity.class);
			if (refreshList)
	        {
	        	Log.e(TAG, "show previous activity inside bRefreshStopList true");
	        	// The stop list receives "Refresh" as 1 when it should reload, as after a status
	        	// send or any offline exit.
	        	screenIntent.putExtra("Refresh", 1);
	        }
	        startActivity(screenIntent);
	        finish();
        }
	}
	
	/**
	 * Linear search of the stop's status lines by id, returning that line's status or 0 when no id
	 * matches; for lines with ids 5 and 7 and statuses 1 and 2, an id of 7 gives 2 and an id of 9
	 * gives 0.
	 */
	private int findStatusCode(int selectedId)
    {
	    	for (LineItem option : stopData.getLines())
	    	{
         		if (option.getId() == selectedId)
         		{
         			return option.getStatus();
         		}
            }
       return 0;
    }
	
	/**
	 * Must run before bindStopDetails, because it copies the static stop detail into stopData and
	 * finds every view that bindStopDetails fills. One ButtonClickListener class serves every
	 * clickable view and tells them apart by view id.
	 */
	private void initViews()
	{
		stopData = RouteStopListActivity.stopDetail;
		productDetailsLayout = (RelativeLayout) findViewById(R.id.product_details_layout);
		productDetailsLayout.setOnClickListener(new ButtonClickListener());
		specialInstrLayout = (RelativeLayout) findViewById(R.id.stop_details_special_instr);
		specialInstrLayout.setOnClickListener(new ButtonClickListener());

		backButton = (Button) findViewById(R.id.back_button);
		sendButton = (Button) findViewById(R.id.send_stop_detail_delivery_button);
		sendButton.setOnClickListener(new ButtonClickListener());
		backButton.setOnClickListener(new ButtonClickListener());
		orderTitle = (TextView) findViewById(R.id.order_no_title_id);

		recipientImage = (ImageView) findViewById(R.id.stop_details_recipient_image);

		recipientName = (TextView) findViewById(R.id.stop_details_recipient_name);
		recipientAddress = (TextView) findViewById(R.id.stop_details_recipient_address);
		recipientCityStateZip = (TextView) findViewById(R.id.stop_details_recipient_city_state_zip);
		recipientPhone = (TextView) findViewById(R.id.stop_details_recipient_phone);
		recipientCompany = (TextView) findViewById(R.id.stop_details_recipient_company);
		productContainer = (LinearLayout) findViewById(R.id.product_details);

		specialInstructions = (TextView) findViewById(R.id.stop_details_special_instr_value);
		productsCount = (TextView) findViewById(R.id.stop_details_products_image);
		deliverySpinner = (Spinner) findViewById(R.id.stop_detail_delivery_spinner);
		signatureButton = (Button) findViewById(R.id.btn_take_signature);
		pictureButton = (Button) findViewById(R.id.btn_take_picture);
		pictureButton.setOnClickListener(new ButtonClickListener());
		signatureButton.setOnClickListener(new ButtonClickListener());
		menuButton = (ImageView) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new ButtonClickListener());
	}

	private void bindStopDetails()
	{
		// String concatenation turns a missing order id into the text "ORDER null".
		orderTitle.setText("ORDER " + orderId);

		// Without totals the scroll view is hidden and the no-data message is shown instead; the
		// product list and spinner are then never filled.
		if (stopData != null && stopData.getTotals() != null) 
		{
			((ScrollView) findViewById(R.id.detail_scroll)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.route_stop_detail_no_data_found_id))
					.setVisibility(View.GONE);
			stopInfo = stopData.getTotals();
			if (stopInfo != null) 
			{
				recipientName.setText(stopInfo.getRecipientName());
				String company = stopInfo.getCompany();

				// Each optional recipient field is hidden when it is null or empty, so blank lines
				// take no space in the layout.
				if (company != null
						&& !company.equalsIgnoreCase("")) {
					recipientCompany.setVisibility(View.VISIBLE);
					recipientCompany.setText(company);
				} else {
					recipientCompany.setVisibility(View.GONE);
				}

				String address = stopInfo.getRecipientAddress();
				if (address != null
						&& !address.equalsIgnoreCase("")) {
					recipientAddress.setVisibility(View.VISIBLE);
					recipientAddress.setText(address);
				} else {
					recipientAddress.setVisibility(View.GONE);
				}

				// Builds the text as "city, state zip". A separator is added only before a
				// part that is present, so a missing first part leaves a leading ", ".
				String cityStateZipString = "";
				if (stopInfo.getRecipientCity() != null
						&& !stopInfo.getRecipientCity()
								.equalsIgnoreCase("")) {
					cityStateZipString = cityStateZipString
							+ stopInfo.getRecipientCity();
				}

				if (stopInfo.getRecipientState() != null
						&& !stopInfo.getRecipientState()
								.equalsIgnoreCase("")) {
					cityStateZipString = cityStateZipString
							+ ", " + stopInfo.getRecipientState();
				}

				if (stopInfo.getRecipientZip() != null
						&& !stopInfo.getRecipientZip()
								.equalsIgnoreCase("")) {
					cityStateZipString = cityStateZipString
							+ " "
							+ stopInfo.getRecipientZip();
				}

				if (cityStateZipString != null
						&& !cityStateZipString
								.equalsIgnoreCase("")) {
					recipientCityStateZip.setVisibility(View.VISIBLE);
					recipientCityStateZip
							.setText(cityStateZipString);
				} else {
					recipientCityStateZip.setVisibility(View.GONE);
				}

				String phoneNumber = stopInfo.getRecipientPhone();
				if (phoneNumber != null
						&& !phoneNumber.equalsIgnoreCase("")) {
					recipientPhone.setVisibility(View.VISIBLE);
					recipientPhone.setText(phoneNumber);
				} else {
					recipientPhone.setVisibility(View.GONE);
				}

				// The recipient image becomes a map button only when both stored coordinates are
				// non-empty; otherwise it shows the placeholder and has no click listener, so
				// loadMapRoute is never reached for a stop without coordinates.
				if (!stopInfo.getLatitude().equalsIgnoreCase("") && !stopInfo
						.getLongitude()
						.equalsIgnoreCase("")) {

					recipientImage
							.setImageResource(R.drawable.map_icon_big_selector);
					recipientImage
							.setOnClickListener(new ButtonClickListener());
				} else {
					recipientImage
							.setImageResource(R.drawable.recipient_android);
				}

				// The instructions text is set only when all three source values are non-null. If
				// all three are empty it shows the no-data string; otherwise the non-empty time
				// details and priority each get their own line, followed by the special
				// instructions. For example, "9-12", "" and "Leave at door" become "9-12\nLeave at
				// door".
				if (stopInfo.getTimeDetails() != null && stopInfo.getSpecialInstructions() != null && stopInfo.getDeliveryPriority() != null)
				{
					if (stopInfo.getTimeDetails().equalsIgnoreCase("") && stopInfo.getSpecialInstructions().equalsIgnoreCase("") && stopInfo.getDeliveryPriority().equalsIgnoreCase(""))
					{
						specialInstructions.setText(getResources().getString(R.string.no_data_available));
					} else 
					{
						String URL = stopInfo.getTimeDetails();
						String special = stopInfo.getDeliveryPriority();
						StringBuilder specialBuilder = new StringBuilder();
						if (URL != null && !URL.equalsIgnoreCase("")) {
							specialBuilder.append(URL).append("\n");
						}
						if (special != null && !special.equalsIgnoreCase("")) {
							specialBuilder.append(special).append("\n");
						}
						specialBuilder.append(stopInfo.getSpecialInstructions());
						specialInstructions.setText(specialBuilder.toString());
					}
				}

				// Both calls read stopData, so stopData must already hold the current stop.
				populateProducts();
				updateProductCount();

				// The spinner's positions match the order of stopData.getLines(), which the send
				// paths rely on when they index getLines() by the selected position.
				MultilineSpinnerAdapter adapter = new MultilineSpinnerAdapter(
						this, R.layout.spinner_text, stopData.getLines());
				deliverySpinner.setAdapter(adapter);
			}

		} else {
			((ScrollView) findViewById(R.id.detail_scroll)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.route_stop_detail_no_data_found_id))
					.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Picks the left padding of the count badge by digit count so the number sits inside the
	 * drawable: 1 to 9 use padSmall, 10 to 99 padMedium, 100 and above padLarge, and 0 or a
	 * negative count uses padSmall. For example, 42 products get padMedium.
	 */
	private void updateProductCount()
	{
		int count = stopData.getRevision();
		if (count > 0) 
		{
			productsCount.setBackgroundResource(R.drawable.products);
			productsCount.setText("" + count);

			if (count > 0 && count < 10) 
			{
				productsCount.setPadding((int) padSmall, 0, 0,
						(int) padBottom);
			} else if (count > 9 && count < 100) 
			{

				productsCount.setPadding((int) padMedium, 0, 0,
						(int) padBottom);
			} else if (count >= 100) 
			{
				productsCount.setPadding((int) padLarge, 0, 0,
						(int) padBottom);
			}
		} else if (count <= 0)
		{

			productsCount.setBackgroundResource(R.drawable.products);
			productsCount.setText("" + count);
			productsCount.setPadding((int) padSmall, 0, 0,
					(int) padBottom);
		}
	}

	/**
	 * Adds one inflated row per product option, showing the option's index as the quantity and its
	 * value as the description; with no options it hides the container and shows the no-products
	 * message.
	 */
	private void populateProducts() 
	{
		int optionsSize = stopData.getOptions().size();
		if (optionsSize > 0) 
		{
			((TextView) findViewById(R.id.products_no_data))
					.setVisibility(View.GONE);
			((ExpandablePanel) findViewById(R.id.product_details_panel))
					.setVisibility(View.VISIBLE);
			// Clears earlier rows so that a second bind does not append duplicates.
			productContainer.removeAllViews();
			for (int y = 0; y < optionsSize; y++) 
			{
				Option option = stopData.getOptions().get(
						y);
				productRowView = inflater
						.inflate(R.layout.stop_detail_product_layout,
								null);
				LinearLayout productRowLayout = (LinearLayout) productRowView
						.findViewById(R.id.product_row);
				((TextView) productRowLayout
						.findViewById(R.id.product_qty))
						.setText(Integer.toString(option.getIndex()));
				((TextView) productRowLayout
						.findViewById(R.id.product_desc))
						.setText(option.getValue());
				productContainer.addView(productRowView);
			}
		} else 
		{
			((LinearLayout) findViewById(R.id.product_details))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.products_no_data))
					.setVisibility(View.VISIBLE);
		}
	}
 	
	/**
	 * Converts fixed dp paddings to pixels for three width classes, chosen by the smallest screen
	 * width: at least 720dp, at least 600dp, or smaller. For example, on a phone with a density of
	 * 2.0, the 33dp small padding becomes 66 pixels.
	 */
	private void setScreenDimensions()
	{
		Configuration config = getResources().getConfiguration();
		
		if(config.smallestScreenWidthDp>=720){
			Resources r = getResources();
			padLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 59, r.getDisplayMetrics());
			padBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
			padMedium = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, r.getDisplayMetrics());
			padSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, r.getDisplayMetrics());
		}else if(config.smallestScreenWidthDp>=600){
			Resources r = getResources();
			padLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, r.getDisplayMetrics());
			padBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
			padMedium = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, r.getDisplayMetrics());
			padSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
		}else{
			Resources r = getResources();
			padLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, r.getDisplayMetrics());
			padBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 3.5,r.getDisplayMetrics());
			padMedium = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 31, r.getDisplayMetrics());
			padSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, r.getDisplayMetrics());
		}		
	}
	 
	/**
	 * Runs loadMapRoute off the main thread, because it performs a network call for the
	 * directions.
	 */
	private void startMapThread()
	{
		mapThread = new Thread(null, new Runnable() 
		{
			@Override
			public void run() 
			{
				loadMapRoute();
			}
		}, "getStopDetailMap");
		mapThread.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so the runnables it posts run
	 * there and may touch dialogs.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg.what == THREAD_END)
	        {
				// Each message re-posts its work to the same handler, which runs it on a later
				// pass of the main loop.
				handler.post(new Runnable() 
				{
					public void run() 
					{
						dismissProgress();
					}
				});
			} else if (msg.what == THREAD_ERROR_SERVICE)
	        {
				handler.post(new Runnable() 
				{
					public void run() 
					{
						dismissProgress();
						// showDialog builds this dialog through onCreateDialog the first time and
						// reuses it afterwards.
						showDialog(THREAD_ERROR_SERVICE);
					}
				});
			}
		}
	};
	
	/**
	 * Reads the spinner position on the main thread, then posts all pending statuses on a separate
	 * named thread so the network calls never block the UI.
	 */
	private void changeOrderStatus()
	{
		selectedStatusIndex = deliverySpinner.getSelectedItemPosition();
		changeStatusThread  = new Thread(null, new Runnable() 
		{
			public void run() 
			{
				sendStatusUpdate();
			}
		}, "ChangeOrderStatus");
		changeStatusThread.start();
	}
	
	/**
	 * Posted by sendStatusUpdate when the service call fails; it is removed in onDestroy so it
	 * never runs against a destroyed activity.
	 */
	Runnable statusErrorTask = new Runnable() 
	{
		@Override
		public void run() 
		{
			dismissProgress();
			showDialog(STATUS_SEND_SERVICE_ERROR);
		}
	};
	
	/**
	 * Posted after the final status post succeeds; it closes the progress dialog and returns to
	 * the stop list with a refresh request.
	 */
	Runnable refreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			dismissProgress();
			returnToStopList(true);
		}
	};
	
	/**
	 * Runs on the ChangeOrderStatus thread. It first collects one status record for each stop
	 * queued offline and then one for the current stop, and posts them one at a time in that
	 * order. Success leads to refreshTask, a service failure leads to statusErrorTask, and an
	 * empty list shows dialog 30.
	 */
	private void sendStatusUpdate()
	{
		try 
		{
			// A pause between the click and this point skips every post and shows the send error
			// instead.
			if (!isPaused) 
			{
				ArrayList<ContactInfo> statusList = new ArrayList<ContactInfo>();
				ArrayList<Parcel> storedStops = orderDatabase.getAllRouteStops();
				String pictureImage = "";
				String signatureImage = "";
				String signatureName = "";
				String latitude = "";
				String longitude = "";
				String language = "";
				String year = "";
				String locator = "";
				String stopOrderId = "";
				String mobile= "";
				
				// Only stops whose stored sync status is "1" are sent; the offline branch of the
				// send button writes that flag.
				if (storedStops != null && !storedStops.isEmpty())
	            {
					mapList = new ArrayList<HashMap<String, String>>();
					for (int x = 0; x < storedStops.size(); x++) 
					{
						if(orderDatabase.getRouteStopStatus(storedStops.get(x).getOrderNumber()).getSyncStatus().equalsIgnoreCase("1")){
							
						ContactInfo statusObject = new ContactInfo();
						HashMap<String, String> map = new HashMap<String, String>();
						if (storedStops.get(x).getLatitude() != null && !storedStops.get(x).getLatitude().equalsIgnoreCase(""))
		            	{
		            		locator = storedStops.get(x).getLatitude();
		                }
		            	if (storedStops.get(x).getLongitude() != null && !storedStops.get(x).getLongitude().equalsIgnoreCase(""))
		            	{
		            		mobile = storedStops.get(x).getLongitude();
		                }
		            	if (storedStops.get(x).getOrderNumber() != null && !storedStops.get(x).getOrderNumber().equalsIgnoreCase(""))
		            	{
		            		stopOrderId = storedStops.get(x).getOrderNumber();
		                }
		 
			            // Device coordinates are sent only when location settings were accepted
			            // and a fix exists; otherwise latitude and longitude stay empty strings.
			            if (locationEnabled) 
			            {
			            	if (mCurrentLocation != null)
			            	{
			            		latitude = String.valueOf(mCurrentLocation.getLatitude());
			                    longitude = String.valueOf(mCurrentLocation.getLongitude());
			                }
			            }
			            
			            // Cleared for each stop so one stop's images are never attached to the
			            // next.
			            pictureImage = signatureImage = signatureName = "";
			            Attachment signatureObject = orderDatabase.getRouteStopSignature(storedStops.get(x).getOrderNumber());
			            // A key of "0" means no capture row exists for the stop, so the image and
			            // signature fields stay empty.
			            if (signatureObject != null && !signatureObject.getKey().equalsIgnoreCase("0")) 
			            {
			                if (signatureObject.getData() != null) 
			                {
			                	byte[] signatureBytes = signatureObject.getData();
			                    
			                    signatureName = signatureObject.getMimeType();
			                    signatureImage = Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
			                }
			                if (signatureObject.getPicture() != null)
			                {
			                	pictureImage = Base64.encodeToString(signatureObject.getPicture(), Base64.NO_WRAP);
			                }
			            }
	
			            // Records the order number of each queued stop that gets a status record.
			            map.put("userReferenceID", stopOrderId);
			            mapList.add(map);
			            
						// Department gets the Base64 signature, Region its MIME type and Label the
						// Base64 picture. City and State get the device position, while Fax and
						// Mobile get the stop's stored coordinates.
						statusObject.setDepartment(signatureImage);
						statusObject.setRegion(signatureName);
						statusObject.setLabel(pictureImage);//final picture image string
						statusObject.setCity(latitude);
						statusObject.setState(longitude);
						statusObject.setEmail(driverDisplayName);
						// Stored stops send the letter of their saved status, as RouteStopListActivity
						// does (above 3 "E", else "C"); the current stop's comes from statusCodeToLetter.
						statusObject.setLastName(orderDatabase.getRouteStopStatus(storedStops.get(x).getOrderNumber()).getDeliveryStatus() > 3 ? "E" : "C");
						statusObject.setAddress(orderDatabase.getRouteStopStatus(storedStops.get(x).getOrderNumber()).getDescription());
						// Each record is stamped with the time it was built, not the time of the
						// offline save.
						statusObject.setPhone(DateUtils.getIsoTimestamp());
						statusObject.setFax(locator);
						statusObject.setMobile(mobile);
						statusObject.setFirstName(stopOrderId);
						statusObject.setZip("");
						statusObject.setCountry("");
						statusObject.setCompany("");
						statusObject.setWebsite("");
						statusObject.setTitle("");	
						statusObject.setNotes("");
						statusList.add(statusObject);
					}
					}
	            }	
				
				// The current stop is added only when its totals exist, so a stop without
				// recipient data sends only the queued stops.
				if (stopData.getTotals() != null)
	            {
					// The spinner position indexes the same lines list that its adapter was built
					// from.
					LineItem selectedOption = stopData.getLines().get(
		                        deliverySpinner.getSelectedItemPosition());
		            
					ContactInfo statusObject = new ContactInfo();
		            
					// subtitle and publisher start from the last coordinates read in the loop
					// above and are replaced by this stop's own coordinates when those are
					// non-empty.
					String subtitle = locator;
					String publisher = mobile;
					String ISBN= "";
					String description ="";
					String contributor = "";
					String url = "";
					        
					if (stopData.getTotals().getLatitude() != null && !stopData.getTotals().getLatitude().equalsIgnoreCase("")) 
					{
						subtitle = stopData.getTotals().getLatitude();
					}
		          
					if (stopData.getTotals().getLongitude() != null && !stopData.getTotals().getLongitude().equalsIgnoreCase(""))
	                {
						publisher =stopData.getTotals().getLongitude();
	                } 
	              
					if (stopData.getTotals().getRecipientAddress() != null && !stopData.getTotals().getRecipientAddress().equalsIgnoreCase(""))
	                {
						ISBN =stopData.getTotals().getRecipientAddress();
	                } 
	               
					if (stopData.getTotals().getRecipientCity() != null && !stopData.getTotals().getRecipientCity().equalsIgnoreCase("")) 
					{
					  year = stopData.getTotals().getRecipientCity();
					}
		          
					if (stopData.getTotals().getRecipientZip() != null && !stopData.getTotals().getRecipientZip().equalsIgnoreCase(""))
					{
						language =stopData.getTotals().getRecipientZip();
					}
		          
					if (stopData.getTotals().getRecipientState() != null && !stopData.getTotals().getRecipientState().equalsIgnoreCase(""))
	                {
							description =stopData.getTotals().getRecipientState();
	                } 
	              
					if (stopData.getTotals().getRecipientPhone() != null && !stopData.getTotals().getRecipientPhone().equalsIgnoreCase(""))
	                {
						contributor =stopData.getTotals().getRecipientPhone();
	                } 
	              
					if (stopData.getTotals().getCompany() != null && !stopData.getTotals().getCompany().equalsIgnoreCase(""))
	                {
						url =stopData.getTotals().getCompany();
	                } 
	              
					if (locationEnabled) 
					{
						if (mCurrentLocation != null)
		                {
							latitude = String.valueOf(mCurrentLocation.getLatitude());
		                    longitude = String.valueOf(mCurrentLocation.getLongitude());
		                }
					}
		          
					pictureImage = signatureImage = signatureName = "";
					Attachment signatureObject = orderDatabase.getRouteStopSignature(orderId);
		          
					if (signatureObject != null && !signatureObject.getKey().equalsIgnoreCase("0")) 
					{
						if (signatureObject.getData() != null) 
		                {
							byte[] signatureBytes = signatureObject.getData();
		                    
							signatureName = signatureObject.getMimeType();
		                    signatureImage = Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
		                }
		                if (signatureObject.getPicture() != null) 
		                {
		                	pictureImage = Base64.encodeToString(signatureObject.getPicture(), Base64.NO_WRAP);
		                }
		            }
		          
					// This record fills the fields in a different layout from the queued-stop
					// records: the stop's address, city, zip, company, state, phone and postal
					// code go into Country, Company, Zip, Title, Notes and Website as set below.
					statusObject.setFirstName(orderId);
					// The letter is derived from the status of the line chosen in the spinner; for
					// example, status 1 gives "E" and status 3 gives "C".
					statusObject.setLastName(statusCodeToLetter(selectedOption
		                    .getStatus()));
					statusObject.setEmail(driverDisplayName);
					statusObject.setPhone(DateUtils.getIsoTimestamp());
					statusObject.setCity(latitude);
					statusObject.setState(longitude);
					statusObject.setFax(subtitle);
					statusObject.setMobile(publisher);
					statusObject.setCountry(ISBN);
					statusObject.setCompany(year);
					statusObject.setZip(url);
					statusObject.setTitle(description);
					statusObject.setNotes(contributor);
					statusObject.setWebsite(language);
					statusObject.setAddress(selectedOption.getDescription());
		            
					statusObject.setRegion(signatureName);
					statusObject.setDepartment(signatureImage);
					statusObject.setLabel(pictureImage); //final picture image string
	                
					statusList.add(statusObject);
	            }
			
				// Posts run in list order, so queued stops go out before the current one. A
				// ServiceException from any post stops the loop and the remaining records are not
				// sent.
				if (!statusList.isEmpty()) 
				{
					for (int x = 0; x < statusList.size(); x++) 
					{
						ContactInfo statusObject = statusList.get(x);
						// Each response replaces the previous one, so only the last post's
						// response is kept.
						statusResponse = MercuryClient
								.getInstance().postOrderStatus(
										accountUrl, accountId, userId,
										userPassword,2,
										statusObject);
						// Only after the last record has been posted are the refresh and finish
						// flags set, which makes the check at the end of the method post
						// refreshTask.
						if(x == statusList.size()-1){
							refreshNeeded = true;
							finishOnPause = true;
						}
					}
				} else 
				{
					// With nothing to send, refreshNeeded is cleared so no refresh is posted, and
					// dialog 30 tells the driver to select a stop.
					refreshNeeded = false;
					Log.d("FTDR", "StatusVo empty");
					((Activity) context).runOnUiThread(new Runnable() 
					{
						public void run()
						{
							dismissProgress();
							showDialog(30);
						}
					});
				}
			}else {
				refreshNeeded = false;
				handler.post(new Runnable() 
				{
					public void run() 
					{
						dismissProgress();
						showDialog(STATUS_SEND_SERVICE_ERROR);
					}
				});
			}
		} catch (ServiceException e)
		{
			// The error dialog is posted only while the activity is not finishing.
			refreshNeeded = false;
			if (!((Activity) context).isFinishing()) 
			{
				handler.post(statusErrorTask);
			}
		}
		// onPause or dismissProgress may have cleared the flag meanwhile, and then no return to
		// the list happens from here.
		if (refreshNeeded) 
		{
			if (!((Activity) context).isFinishing())
            {
				handler.post(refreshTask);
			}
		}
	}
	
	/**
	 * Decrypts the stored account id, user id, password and driver name, and reads the account URL
	 * and job function, into fields that the status post uses. Any exception is logged and leaves
	 * the remaining fields unset.
	 */
	private void loadPreferences() 
	{
		try 
		{
			if (rawAccountId != "201") 
			{
				accountId = Encryption.decrypt("account_id", rawAccountId);
				jobFunction = prefs.getInt("job_function", 0);
				userId = Encryption.decrypt("account_user_id", prefs
						.getString("account_user_id", "201"));
				userPassword = Encryption.decrypt("account_user_password",
						prefs.getString("account_user_password", "201"));
				accountUrl = prefs.getString("account_url", "201");
				driverName = Encryption.decrypt("account_driver_name",
						prefs.getString("account_driver_name", "201"));
			}

		} catch (Exception e) 
		{
			Log.d(TAG, "Exception :: " + e.getMessage());
		}
	}
	
	class ButtonClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View currentView) 
		{
			int id = currentView.getId();
			if (id == R.id.back_button)
            {
				// When offline, the stop list is asked to refresh so that it shows statuses saved
				// locally.
				backButton.setBackgroundResource(R.drawable.btn_back_over_android);
				if(offlineChecker.isOnline())
				{
				returnToStopList(false);
				} else 
				{
					returnToStopList(true);
				}
			} else if (id == R.id.stop_details_recipient_image)
            {
				// Both the map and the send action first require every permission checked by
				// hasAllPermissions; without them they only go through the permission request and
				// do nothing else.
				if (!hasAllPermissions()) 
				{
					proceedOrRequestPermissions();
				 } else 
				{
					pendingMapRequest = true;
					// The map is opened later by handleCurrentLocation, after the settings check
					// has passed and a location update has arrived.
					requestLocationSettings();//map goes here
				}
			}
			else if (id == R.id.send_stop_detail_delivery_button)
            {
				if (!hasAllPermissions()) 
				{
					proceedOrRequestPermissions();
				 } else 
				{
					// The dialog shown here is dismissed later by the worker thread, by
					// handleCurrentLocation when no fix exists, or by the settings dialog path.
					showProgress(getString(R.string.please_wait));
					if(offlineChecker.isOnline())
					{
						pendingStatusChange = true;
						requestLocationSettings();
					 }else 
					 {
						pendingStatusChange = false;
				 		// Offline, the chosen status is stored with sync flag "1", which the next
				 		// online send picks up and posts.
				 		LineItem selectedOption = stopData.getLines().get(
		                        deliverySpinner.getSelectedItemPosition());
		 		         orderDatabase.updateRouteStopStatus(orderId, "1",selectedOption.getId(),selectedOption.getDescription());
				 		dismissProgress();
				 		returnToStopList(true);
					 }
				}
			}else if (id == R.id.btn_take_picture)
            {
				if (!hasAllPermissions()) 
				{
					proceedOrRequestPermissions();
                } else 
                {
                	openPictureView();
                }
            }else if (id == R.id.btn_take_signature)
            {
            	// The signature screen opens without the permission check used for the picture
            	// button.
            	openSignatureView();
            }else if (id == R.id.menuButton)
            {
            			openMenu();
            }
		}
	}
	
	/**
	 * Maps a delivery method id to a one-letter status code: 1 gives "E", and every other value,
	 * including 0 and negatives, gives "C".
	 */
	public String statusCodeToLetter(int ftdDeliveryMethodId)
	{
		if (ftdDeliveryMethodId == 1)
		{
			return "E";
		} else
		{
			return "C";
		}
	}
	
	/**
	 * Runs on the "getStopDetailMap" thread. The stop detail holds latitude and
	 * longitude as decimal strings. They are scaled to microdegrees for GeoPoint, for example 40.5
	 * becomes 40500000. A blank or non-numeric value throws, and that shows the network error
	 * dialog.
	 */
	public void loadMapRoute() 
	{
		try 
		{
			// Set to true so the dismissal below is posted; a pause before that point clears the
			// flag and skips the dismissal.
			refreshNeeded = true;
			// Scaling by 1E6 and casting to int truncates toward zero; for example, -73.9857123
			// becomes -73985712.
			destinationPoint = new GeoPoint((int) (Double
					.parseDouble(stopInfo.getLatitude()) * 1E6),
					(int) (Double.parseDouble(stopInfo
							.getLongitude()) * 1E6));
			// A null result leaves the progress dialog showing and opens no map.
			routePath = MercuryClient
					.getInstance().getDirections(originPoint,
							destinationPoint);

			if (routePath != null) 
			{
				Bundle bundle = new Bundle();
				// Passes the device fix that handleCurrentLocation used for the origin point to
				// the map screen.
				bundle.putDouble("CurrentLatitude", mCurrentLocation.getLatitude());
				bundle.putDouble("CurrentLongitude", mCurrentLocation.getLongitude());
				Intent screenIntent = new Intent(context,
						MapRouteActivity.class);
				finishOnPause = true;
				screenIntent.putExtra("Path Bundle", bundle);
				screenIntent.putExtra("route_map", 302);
				// String.valueOf turns a null stopId into the text "null".
				screenIntent.putExtra("Stop ID", String.valueOf(stopId));
				screenIntent.putExtra("Driver", driverExtra);
				screenIntent.putExtra("DeliveryStatus", deliveryStatus);
				if (refreshNeeded) 
				{
					handler.post(new Runnable() 
					{
						public void run() 
						{
							dismissProgress();
						}
					});
				}

				// The map screen is started from the worker thread through the activity context,
				// and finishOnPause then closes this activity.
				context.startActivity(screenIntent);
			}

		} catch (Exception e) 
		{
			handler.post(new Runnable() 
			{
				public void run() 
				{
					dismissProgress();
					showDialog(networkErrorDialogId);
				}
			});
		} catch (ServiceException e) 
		{
			if (!isFinishing()) 
			{
				handler.post(new Runnable() 
				{
					public void run() 
					{
						dismissProgress();
						showDialog(networkErrorDialogId);
					}
				});
			}
		}
	}
	
	/**
	 * Must run after createLocationRequest, because it wraps that request; requestLocationSettings
	 * then checks the settings against it.
	 */
	protected void createLocationSettingsRequest() {
	    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
	    builder.addLocationRequest(locationRequest);
	    locationSettingsRequest = builder.build();
	}
	
	/**
	 * The check result arrives asynchronously in onResult, because this activity is the result
	 * callback. The client must already be built, which happens only when Play services is
	 * available.
	 */
	protected void requestLocationSettings() {
		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest);
	    result.setResultCallback(this);
	}
	 
	/**
	 * Registers this activity for connection and failure callbacks; the connection itself opens in
	 * onStart and closes in onStop.
	 */
	protected synchronized void buildApiClient()
	{
		Log.e(TAG, "buildGoogleApiClient");
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
		builder.addConnectionCallbacks(this);
		builder.addOnConnectionFailedListener(this);
		builder.addApi(LocationServices.API);
		googleApiClient = builder.build();
	}
	
	/**
	 * Creating location request object
	 * */
	protected void createLocationRequest() 
	{
		Log.e(TAG, "createLocationRequest");
		// Asks for high-accuracy updates about every 10 seconds, no more often than every 5
		// seconds, and only after a move of at least 10 metres.
		locationRequest = new LocationRequest();
		locationRequest.setInterval(locationIntervalMs);
		locationRequest.setFastestInterval(fastestIntervalMs);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setSmallestDisplacement(smallestDisplacement);
	}

	/**
	 * Starting the location updates
	 * */
	protected void startLocationUpdates() 
	{
		try
        {
        	Log.e(TAG, "startLocationUpdates()");
        	// Updates arrive in onLocationChanged. A missing permission throws a
        	// SecurityException, which is caught and only printed.
        	LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
		} catch (SecurityException exc)
		{
			exc.printStackTrace();
		}
	}

	protected void stopLocationUpdates()
	{
		Log.e(TAG, "stopLocationUpdates()");
		// Called from onPause only while the client is connected.
		LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
	}
  
	/**
	 * Runs on each location update. It rereads the last known fix, runs a pending status send and
	 * then a pending map request, and clears each flag after starting its thread, so one click
	 * starts at most one thread.
	 */
	private void handleCurrentLocation()
	{
		try
        {
        	Log.e(TAG, "In getCurrentLocationForConfirm");
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (mCurrentLocation != null)
            {
                latitude = mCurrentLocation.getLatitude();
                longitude =mCurrentLocation.getLongitude();
                try 
                {
                	 if (pendingStatusChange)
                 	 {
                 		 // The flag is cleared after the thread starts, so an exception while
                 		 // starting leaves the flag set until the catch below clears it.
                 		 changeOrderStatus();
                 		 pendingStatusChange = false;
                 	 }
                	 if (pendingMapRequest) 
                     {
                     	showProgress(getString(R.string.please_wait));
                     	// The origin is the device fix in microdegrees; for example, 51.5 becomes
                     	// 51500000.
                     	originPoint = new GeoPoint((int) (mCurrentLocation.getLatitude() * 1E6), (int) (mCurrentLocation.getLongitude() * 1E6));
                     	startMapThread();
                     	pendingMapRequest = false;
                     }
                } catch (Exception exc)
                {
                	// Any failure while starting a request clears both pending flags so that the
                	// next update does not retry it.
                	dismissProgress();
                	pendingStatusChange = false;
                	pendingMapRequest = false;
                	exc.printStackTrace();
                }
                
                if (latitude == 0.0 && longitude == 0.0)
    		    {
    		    }
                
            } else 
            {
            	// Without a fix, only a pending status send gets the toast and has its flags
            	// reset; a pending map request alone stays pending for the next update.
            	if (pendingStatusChange)
            	{
            		pendingStatusChange = false;
            		pendingMapRequest = false;
            		dismissProgress();
	            	Log.e(TAG, "Unable to found location");
	            	Toast.makeText(context, "Unable to get location. Please try again", Toast.LENGTH_SHORT).show();
            	}
            }
        } catch (SecurityException exc)
        {
            exc.printStackTrace();
        }
	}
	
	/**
	 * Google api callback methods
	 * */
	@Override
    public void onConnectionFailed(ConnectionResult result) 
    {
        // Only logs the error code; nothing retries here, and the next connect happens in onStart.
        Log.e(TAG, "onConnectionFailed() " + result.getErrorCode());
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }
 
    @Override
    public void onConnected(Bundle connectionHint) 
    {
        // The current location is read once on connect; sending and the map still wait for the
        // settings check and a location update.
        Log.e(TAG, "onConnected()");
        // Once connected with google api, get the location
        loadCurrentLocation();
  
        if (startUpdatesOnConnect)
        {
        	startLocationUpdates();
        }
    }
    
    
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult)
    {
    	// Handles the result of requestLocationSettings. Success starts updates, a fixable problem
    	// shows the system resolution dialog under request code 83, and an unfixable one shows a
    	// dialog that leads to the device location settings.
    	final Status status = locationSettingsResult.getStatus();
        
        switch (status.getStatusCode()) 
        {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
        		// Setting this flag lets sendStatusUpdate include device coordinates once updates
        		// begin.
        		locationEnabled = true;
        		startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                       "upgrade location settings ");
                try 
                {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(this, 83);
                } catch (IntentSender.SendIntentException e) 
                {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // The pending flags stay set here, so accepting a later settings check still
                // completes the request on the next location update.
                dismissProgress();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getResources().getString(R.string.loc_servise_start));
			    builder.setPositiveButton(getResources().getString(R.string.loc_services_positive_btn), new DialogInterface.OnClickListener() 
			    {
			        public void onClick(DialogInterface dialog, int id) 
			        {
			        	Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(i);
					}
			    })
			    .setNegativeButton(getResources().getString(R.string.loc_services_negative_btn), new DialogInterface.OnClickListener() 
			    {
			        public void onClick(DialogInterface dialog, int id)
			        {
			        	// Declining leaves location off; the progress dialog was already dismissed
			        	// above.
			        	locationEnabled = false;
			        	dialog.cancel();
			        }
			    });
			    builder.show();
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }
    
    @Override
    public void onConnectionSuspended(int i) 
	{
        Log.e(TAG, "onConnectionSuspended()");
        // Reconnects at once; updates resume only after onResume or a new settings check calls
        // startLocationUpdates again.
        googleApiClient.connect();
    }
	 
    @Override
    public void onLocationChanged(Location location) 
	{
        Log.e(TAG, "onLocationChanged()");
        // The given fix is stored, but handleCurrentLocation replaces it with the provider's last
        // known location.
        mCurrentLocation = location;
        handleCurrentLocation();
    }
     
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) 
		{
		case CAPTURE_SIGNATURE_REQUEST_CODE:
			if (resultCode == RESULT_OK) 
			{
				// The signature screen returns its state in the "status" extra; the signature
				// itself is read from the database in onResume.
				Bundle extras = data.getExtras();
				String status = extras.getString("status");
				if (status.equalsIgnoreCase("done"))
				{
				}
			}
			break;
		case TAKE_PICTURE_REQUEST_CODE:
			if (resultCode == RESULT_OK) 
			{
				// The preview screen receives the capture row key saved in AppState by
				// openPictureView and the path of the image just taken.
				Intent previewIntent = new Intent(context,
						CameraPicturrPrviewActivity.class);
				previewIntent.putExtra("ID", AppState.selectedId);
				previewIntent.putExtra("isRouteOrUdelive","Route");
				previewIntent.putExtra("imageUri", ImageCapture.getCurrentImagePath());
				startActivity(previewIntent);
			}
			break;
			
		case 83:
	    	// The result of the location settings resolution started in onResult; acceptance
	    	// enables location and starts the updates that complete the pending request.
	    	switch (resultCode)
	    	{
		        case Activity.RESULT_OK:
		            // All required changes were successfully made
		            Log.i(TAG, "User agreed to make required location settings changes.");
		            locationEnabled = true;
	        		startLocationUpdates();
		            break;
		        case Activity.RESULT_CANCELED:
		            Log.i(TAG, "User chose not to make required location settings changes.");
		            locationEnabled =  false;
		            break;
	    	}
	    	break;
		default:
			break;
		}
	}

	/**
	 * Method handles device's back redirected to the previous screen.
	 */
	@Override
	public void onBackPressed() 
	{
		// Offline exits request a refresh so that statuses saved locally show in the stop list.
		if(offlineChecker.isOnline())
		{
		returnToStopList(false);
		} else 
		{
			returnToStopList(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Setup order matters: preferences and credentials come first, then the intent extras,
		// then views and binding, and the location client last.
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.delivery_route_stop_details);
		context = this;

		// "account_id" stays encrypted here; loadPreferences decrypts it into accountId.
		prefs = getSharedPreferences("settings_preferences", MODE_PRIVATE);
		rawAccountId = prefs.getString("account_id", "201");
		offlineChecker = new NetworkChecker(context);
		
		try
		{
			// The driver display name is sent with every status record; a decryption failure only
			// prints the stack trace.
			driverDisplayName = Encryption.decrypt("account_driver_name",
					prefs.getString("account_driver_name", "201"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
        
		try {
			// With no stored account id, the settings screen is opened instead.
			if (rawAccountId.trim().length() > 0 && rawAccountId!="201") 
			{
				loadPreferences();
				setScreenDimensions(); // Setting screen dimensions

			} else {
				Intent prefsIntent = new Intent(this, SettingsActivity.class);
				finishOnPause = true;
				startActivity(prefsIntent);
				// finish() only schedules the close, so the rest of onCreate still runs.
				finish();
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception :: " + e.getMessage());
		}


		orderDatabase = new DatabaseHelper(context);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Route map mode 401 leaves the static stopId unchanged.
		routeMapMode = getIntent().getIntExtra("route_map", -1);
		if(routeMapMode != 401)
		{	
			stopId = getIntent().getStringExtra("Stop ID");
		}
		orderId = getIntent().getStringExtra("Order ID");
		driverExtra = getIntent().getStringExtra("Driver");
		// getInt returns 0 when the extra is absent, but getExtras() must not be null.
		deliveryStatus = getIntent().getExtras().getInt("DeliveryStatus");
		initViews();
		bindStopDetails();
		
		// The API client and location requests are built only when Play services is present.
		// Otherwise googleApiClient stays null, which onStart, onResume, onPause and onStop check for.
		if(checkPlayServices())
        {
			 buildApiClient();
			 createLocationRequest();
			 createLocationSettingsRequest();
	    }
	}
	
	/**
	 * Id 6 is STATUS_SEND_SERVICE_ERROR. Ids 4 and 30 are built on the shared builder.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) 
	{
		// The shared builder is returned for any id other than 6, so an unknown id yields an empty
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (dialogId == THREAD_ERROR_SERVICE) 
		{
			builder.setTitle(R.string.network_error)
					.setMessage(R.string.please_try_again)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,
										int id) 
								{
								}
							});
		} else if (dialogId == STATUS_SEND_SERVICE_ERROR)
        {
			// Built on its own builder, so the shared builder above stays unused for this id.
			AlertDialog.Builder statusErrorBuilder = new AlertDialog.Builder(
					context)
					.setMessage(R.string.ftd_unable_stop_status)
					.setTitle(R.string.error)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which) 
								{
								}
							});
			return statusErrorBuilder.create();
		} else if (dialogId == 30)
		{
			builder.setMessage(R.string.ftd_route_stop_select_stop)
					.setTitle(R.string.error)
					.setPositiveButton(R.string.ok, null);
		}
		return builder.create();
	}

	@Override
	protected void onDestroy() 
	{
		// Cancels a dialog left open and removes any queued send results, so they never run after
		// the activity is gone.
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
		}
		handler.removeCallbacks(refreshTask);
		handler.removeCallbacks(statusErrorTask);
	}
	
	/**
	 * Clears refreshNeeded only when a dialog was actually showing, so a pending refresh check in
	 * sendStatusUpdate can be stopped this way.
	 */
	private void dismissProgress() 
    {
        if (progressDialog != null && progressDialog.isShowing()) 
        {
            progressDialog.dismiss();
            refreshNeeded = false;
        }
    }

	@Override
	protected void onPause() 
	{
		// The send thread checks isPaused before posting, and refreshNeeded is cleared so no
		// refresh runs while the activity is paused.
		isPaused = true;
		refreshNeeded = false;
		
		if (googleApiClient != null && googleApiClient.isConnected()) 
		{
			stopLocationUpdates();
		}
		// Set after this activity has started another screen, so that this one closes instead of
		// staying on the back stack.
		if (finishOnPause) 
		{
			dismissProgress();
			finish();
		}
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		// Each return to the screen re-enables the back button guard and resets the send flags.
		super.onResume();
		if(backButton!=null){
			backButton.setEnabled(true);
		}
		refreshNeeded = true;
		isPaused = false;
		finishOnPause = false;

		// Marks the signature and picture buttons as taken when the capture row for this order
		// holds that data, such as after returning from the capture screens.
		Attachment signatureObject = orderDatabase.getRouteStopSignature(orderId);
		if (signatureObject != null && !signatureObject.getKey().equalsIgnoreCase("0"))
		{
			if (signatureObject.getData() != null) 
			{
				signatureButton.setBackgroundResource(R.drawable.signature_btn_selected);
			}
			if (signatureObject.getPicture() != null) 
			{
				pictureButton.setBackgroundResource(R.drawable.take_pic_btn_selected);
			}
		}
		
		if (googleApiClient != null) 
        {
            // Updates restart here only when the client is still connected and every permission is
            // granted.
            if (googleApiClient.isConnected() && hasAllPermissions())
            {
                startLocationUpdates();
            }
        }
	}
	
	@Override
    protected void onStart()
    {
        super.onStart();
        // The client is null when Play services was unavailable in onCreate.
        if (googleApiClient != null) 
        {
        	googleApiClient.connect();
        }
    }
 
    @Override
    protected void onStop() 
    {
        super.onStop();
        if (googleApiClient != null && googleApiClient.isConnected()) 
        {
        	googleApiClient.disconnect();
        }
    }
    
    /**
     * Needs a capture row for the order whose key is neither "0" nor empty. With a saved picture
     * it opens the review screen; otherwise it starts the camera. The row key is saved in
     * AppState.selectedId for the preview opened in onActivityResult.
     */
    private void openPictureView()
	{
		if (orderId != null)
		{
			Attachment signatureObject = orderDatabase.getRouteStopSignature(orderId);
			if (signatureObject != null ) 
			{
				if(signatureObject !=null && !signatureObject.getKey().equalsIgnoreCase("0")  && !signatureObject.getKey().equalsIgnoreCase(""))
				{
					if (signatureObject.getPicture() != null)
	                {
	                	Intent reviewPictureIntent = new Intent(this, ShowPictureOrSignatureActivity.class);
	            		reviewPictureIntent.putExtra("Image", signatureObject.getPicture());
	            		reviewPictureIntent.putExtra("Name", "Name");
	            		reviewPictureIntent.putExtra("isRouteOrUdelive", "Route");
	            		reviewPictureIntent.putExtra("isSignatureOrPicture", "Picture");
	            		// When the status line matched by the intent's delivery status has status
	            		// 2, the review screen is told that retakes are not allowed.
	            		if(findStatusCode(deliveryStatus) == 2)
	            		{
	            			reviewPictureIntent.putExtra("allowToRetake", "NotAllowed");
	            		} else
	            		{
	            			reviewPictureIntent.putExtra("allowToRetake", "Allowed");
	            		}
	            		AppState.selectedId=signatureObject.getKey();
	            		 startActivity(reviewPictureIntent);
	                }else 
	                {
	                	// A new capture helper is created for each capture; the result is
	                	// delivered to onActivityResult.
	                	cameraHelper = new ImageCapture(RouteStopDetailActivity.this);
	                	cameraHelper.startCapture();
	                	AppState.selectedId=signatureObject.getKey();
	                }
				}
            }
		}
	}
	
	/**
	 * Follows the same rules as openPictureView, but for the signature bytes: it reviews an
	 * existing signature, or else opens the capture screen with the row key.
	 */
	private void openSignatureView()
	{
		if (orderId != null)
		{
			Attachment signatureObject = orderDatabase.getRouteStopSignature(orderId);
			if (signatureObject != null ) 
			{
				if(signatureObject !=null && !signatureObject.getKey().equalsIgnoreCase("0")  && !signatureObject.getKey().equalsIgnoreCase(""))
				{
					if (signatureObject.getData() != null)
	                {
	                	Intent captureSignIntent = new Intent(this, ShowPictureOrSignatureActivity.class);
	            		captureSignIntent.putExtra("Image", signatureObject.getData());
	            		captureSignIntent.putExtra("Name", signatureObject.getMimeType());
	            		captureSignIntent.putExtra("isRouteOrUdelive","Route");
	            		captureSignIntent.putExtra("isSignatureOrPicture","Signature");
	            		if(findStatusCode(deliveryStatus) == 2)
	            		{
	            			captureSignIntent.putExtra("allowToRetake", "NotAllowed");
	            		} else
	            		{
	            			captureSignIntent.putExtra("allowToRetake", "Allowed");
	            		}
	            		AppState.selectedId=signatureObject.getKey();
	            		 startActivity(captureSignIntent);
	                }else 
	                {
	                	Intent captureSignIntent = new Intent(context, CaptureSignatureActivity.class);
	                	captureSignIntent.putExtra("ID", signatureObject.getKey());
	                	captureSignIntent.putExtra("isRouteOrUdelive","Route");
	                	// The result comes back under CAPTURE_SIGNATURE_REQUEST_CODE, and onResume
	                	// then re-marks the signature button from the database.
	                	startActivityForResult(captureSignIntent, CAPTURE_SIGNATURE_REQUEST_CODE);
	                }
				}
            }
		}
	}

}
