/*
 * Shows a route from a start point to a delivery destination in a WebView map page and keeps that
 * page fed with the device's position. onCreate reads start coordinates from the "Path Bundle"
 * extra and destination coordinates either from that bundle (mode 301) or from the static stop
 * data of RouteStopDetailActivity (mode 302). It then loads maps.html, which pulls the coordinates
 * and a labeled marker image back through the JsBridge object. Location fixes come from Google
 * Play services: onStart connects the client, onConnected checks settings, onResult or
 * onActivityResult starts fused updates, and each fix is pushed into the page as a JavaScript
 * call. routeMapMode also decides where the back action returns and which order fills the header
 * views.
 */
package com.ralvivia.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivia.android.model.Account;
import com.ralvivia.android.model.Book;
import com.ralvivia.android.service.client.FTDApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MapRouteActivity extends NavigationMenuActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, LocationListener {
	/**
	 * Desired interval between fused location updates in milliseconds, passed to setInterval in
	 * createLocationRequest.
	 */
	private static int DEFAULT_LOCATION_UPDATE_INTERVAL_MILLISECONDS = 5000;
	private static int DEFAULT_FASTEST_INTERVAL_MILLISECONDS = 5000;
	/**
	 * Fixes closer than this many meters to the previous one are not delivered, because
	 * createLocationRequest sets it as the smallest displacement.
	 */
	private static int DEFAULT_MINIMUM_DISPLACEMENT_IN_METERS = 5;
	private static String DEFAULT_DISPLAYED_TEXT = "";
	private WebView mapWebView = null;
	private MapController mapController = null;
	/**
	 * Selects the branch in onCreate, goBack and populateOrderDetails: 301 for the stop-list path
	 * and 302 for the stop-detail path. It is -1 when the "route_map" extra is absent, and then
	 * none of those branches run.
	 */
	private int routeMapMode = -1;
	private Drawable markerDrawable = null;
	private ArrayList<GeoPoint> routePoints = new ArrayList<GeoPoint>();

	private int stopLatitudeE6; //the destination latitude /could even be 0 for undefined lats
	private int stopLongitudeE6; //destination longitude/ for undefined longs
	private GeoPoint destinationPoint = null; //the destination point
	private Bundle pathBundle;
	private Context context;
	private TextView orderTitleView = null;
	private TextView recipientNameView = null;
	private TextView recipientCompanyView = null;
	private TextView recipientAddressView = null;
	private TextView recipientCityStateZipView = null;
	private TextView recipientPhoneView = null;
	private TextView distanceView = null;
	private Button directionsButton = null;
	private ScrollView directionsScrollView = null;
	private WebView directionsWebView;
	public Account statusSource;
	public Book currentOrder;
	public String stopId;
	private Button backButton;

	/**
	 * Coordinates in decimal degrees that the map page reads through JsBridge; they must be set in
	 * onCreate before maps.html asks for them.
	 */
	double startLatitude; 
	double startLongitude;
	double destLatitude;
	double destLongitude;

	private LocationManager locationManager;
	private Location lastLocation;
	/**
	 * Provides the entry point to Google Play services.
	 */
	GoogleApiClient apiClient;
	/**
	 * Stores parameters for requests to the FusedLocationProviderApi.
	 */
	LocationRequest locationRequest;

	/**
	 * Stores the types of location services the client is interested in using. Used for checking
	 * settings to determine if the device has optimal location settings.
	 */
	protected LocationSettingsRequest settingsRequest;


	public double pendingLatitude = 0;
	public double pendingLongitude = 0;
	/**
	 * Created with the activity on the main thread, so its posts run on the main looper; onResult
	 * uses it to show the settings dialog.
	 */
	private Handler mainHandler = new Handler();
	public double pendingDestLatitude = 0;
	public double pendingDestLongitude = 0;
	/**
	 * Holds the state the directions button switches away from on its next click; it starts true,
	 * so the first click sends watchDirections(0).
	 */
	public boolean isDirectionsMode = true;

	/**
	 * Synchronized and guarded by the back button's enabled state, so a repeated back press or tap
	 * cannot start the previous screen twice. The button is enabled again only in onResume. With a
	 * mode other than 301 or 302 the button is disabled and nothing else happens.
	 */
	private synchronized void goBack()
	{
		if(backButton.isEnabled()){
			backButton.setEnabled(false);
			if (routeMapMode == 301)
			{
				//go back to the start route with stops list 
				Intent intent = new Intent(MapRouteActivity.this, 
						RouteStopListActivity.class);
				startActivity(intent);
				finish();
			} else if (routeMapMode == 302)
			{
				//go back to the route stop detail
				Intent intent = new Intent(MapRouteActivity.this, RouteStopDetailActivity.class);
				// Reads the static stopData, which must still be set from the detail screen; the
				// extras tell RouteStopDetailActivity which order to show, its driver and status, and to refresh.
				intent.putExtra("Order ID",
						RouteStopDetailActivity.stopData.getTotals().getOrderNumber());
				intent.putExtra("Driver", getIntent().getStringExtra("Driver"));
				intent.putExtra("DeliveryStatus", getIntent().getIntExtra("DeliveryStatus", 0));
				intent.putExtra("route_map", 401);
				intent.putExtra("Refresh", 1);
				intent.putExtra("RouteID", routeId);

				startActivity(intent);
				finish();
			}
		}

	}


	@Override
	public void onBackPressed() {
		goBack();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FTDApplication.registerActivity(this);

		setContentView(R.layout.route_map);
		context = this;
		// The "Path Bundle" extra is required, because every mode reads the start coordinates from
		// it and a missing bundle fails here.
		pathBundle = this.getIntent().getBundleExtra("Path Bundle");
		routeMapMode = this.getIntent().getIntExtra("route_map", -1);
		stopId = this.getIntent().getStringExtra("Stop ID");

		mapWebView = (WebView) findViewById(R.id.map_view);
		mapWebView.getSettings().setJavaScriptEnabled(true);

		startLatitude = pathBundle.getDouble("CurrentLatitude");
		startLongitude = pathBundle.getDouble("CurrentLongitude");

		Log.e("MapRouteActivity","Intent source latitude "+ String.valueOf(startLatitude));
		Log.e("MapRouteActivity","Intent source longitude "+ String.valueOf(startLongitude));

		// Only mode 301 takes the destination from the bundle; mode 302 takes it from the stop
		// data below.
		if (routeMapMode == 301)
		{
			destLatitude =  pathBundle.getDouble("DestinationLatitude"); 
			destLongitude = pathBundle.getDouble("DestinationLongitude");
			Log.e("MapRouteActivity","Intent destination latitude "+ String.valueOf(destLatitude));
			Log.e("MapRouteActivity","Intent destination longitude "+ String.valueOf(destLongitude));
		}

		//0 ,0 are there for undefined longs and lats
		if (routeMapMode == 301)
		{
			// statusSource must be set in both modes because bindViews reads its name to decide
			// whether the directions button is shown.
			statusSource = RouteStopListActivity.routeMap;
			destinationPoint = new GeoPoint(stopLatitudeE6, stopLongitudeE6);
		} else if (routeMapMode == 302){
			statusSource = RouteStopDetailActivity.routePath;

			// The latitude and longitude are parsed from the order's latitude and longitude strings,
			// and a non-numeric string makes Double.parseDouble throw. If stopData, its order, or
			// either string is null, the destination falls back to 0,0 and a toast tells the user.
			if (RouteStopDetailActivity.stopData != null){
				if (RouteStopDetailActivity.stopData.getTotals() != null){
					if (RouteStopDetailActivity.stopData.getTotals().getLatitude() != null
							&& RouteStopDetailActivity.stopData.getTotals().getLongitude() !=null){
						destLatitude = Double.parseDouble(RouteStopDetailActivity.stopData.getTotals().getLatitude());
						destLongitude = Double.parseDouble(RouteStopDetailActivity.stopData.getTotals().getLongitude());
				} else {
					destLatitude = 0;
					destLongitude = 0;
					Toast.makeText(context, "Unable to locate destination. Please try again ..!", Toast.LENGTH_LONG).show();
				}} else {
					destLatitude = 0;
					destLongitude = 0;
					Toast.makeText(context, "Unable to locate destination. Please try again ..!", Toast.LENGTH_LONG).show();
				}} else {
					destLatitude = 0; 
					destLongitude = 0;
					Toast.makeText(context, "Unable to locate destination. Please try again ..!", Toast.LENGTH_LONG).show();
				}
		}

		// The interface is added before loadUrl so the page finds the "Android" object when it
		// loads and can read the coordinates set above.
		mapWebView.addJavascriptInterface(new JsBridge(this), "Android");
		mapWebView.loadUrl("file:///android_asset/maps.html");


		// The client, the request and the settings request are built only when Play services are
		// available; otherwise apiClient stays null and the lifecycle methods skip it.
		// createLocationRequest must run before createLocationSettingsRequest, which adds
		// locationRequest to its builder.
		if (checkPlayServices()) {
			// Building the GoogleApi client
			buildApiClient();
			createLocationRequest();
			createLocationSettingsRequest();
		}

		// bindViews must come before populateOrderDetails, which writes into the views it looks
		// up.
		bindViews();
		populateOrderDetails();



	}

	Handler handler = new Handler();
	private int currentIntervalMs = DEFAULT_LOCATION_UPDATE_INTERVAL_MILLISECONDS;
	private int retryCount = 0;
	String lastProvider = "";
	private boolean isPaused = false;
	String pendingText = "";
	String bestProvider = "";
	private int routeId=0;

	Runnable locationPollRunnable = new Runnable() {
		@Override
		public void run() {
			selectBestProvider();
			if (bestProvider == null) {
				return; // no provider is enabled
			} else {
				Log.d("ftdm", "Getting best provider for fine locations");
				loadSettings();
				// the repetitive case. Need to increase the interval.
				if (lastProvider !=null && lastProvider.equalsIgnoreCase(bestProvider)) {
					retryCount++;
					// every time the same provider is chosen, increase the time interval
					currentIntervalMs = currentIntervalMs + (retryCount * 5000);
				} 
				// the first time, or the provider changed
				else {
					lastProvider = bestProvider;
					retryCount = 0;
					currentIntervalMs = DEFAULT_LOCATION_UPDATE_INTERVAL_MILLISECONDS;
				}
				if(!isPaused){
					mainHandler.postDelayed(this, currentIntervalMs);
				}else{
					retryCount=0;
					currentIntervalMs=DEFAULT_LOCATION_UPDATE_INTERVAL_MILLISECONDS;
				}
			}
		}};

		/**********************************Image Replacement logic *****************************/

		private String createLabeledImageDataUri(String text, int width, int height) {
			// Builds the destination marker by scaling the recipientlocation drawable to width x
			// height and drawing the text centered in bold white at size 10. The PNG bytes are
			// returned as a base64 data URI that the page can use directly as an image source. For
			// 45 x 45 the text is drawn at x = 22 (integer division) with its baseline at y = 22 +
			// 5 = 27.
			float scale = this.getApplicationContext().getResources().getDisplayMetrics().density;

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.recipientlocation);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// The config is taken from the decoded bitmap and falls back to ARGB_8888 when it has
			// none, so the mutable copy below always has a config.
			Bitmap.Config bitmapConfig = bitmap.getConfig();

			if(bitmapConfig == null)
				bitmapConfig = Bitmap.Config.ARGB_8888;

			// resource bitmaps are imutable, so we need to convert it to mutable one
			scaledBitmap = scaledBitmap.copy(bitmapConfig, true);

			Canvas canvas = new Canvas(scaledBitmap);

			Paint paint = new Paint();
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(10);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(Typeface.DEFAULT_BOLD);

			// draw text to the Canvas center
			canvas.drawText(text, width / 2, height/2+5, paint);

			// return image data uri
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The quality value 100 has no effect for the lossless PNG format.
			scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] imageBytes = baos.toByteArray();
			String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
			return "data:image/png;base64," + encodedImage;
		}

		private void loadSettings() {

			if (!isPaused) {
			}

		}

		/*********************************Network and GPS settings*****************************/
		private void selectBestProvider() {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			bestProvider = locationManager.getBestProvider(criteria, true);
		}

		/************************************Bind Views functions********************************/
		private void bindViews(){
			backButton = (Button) findViewById(R.id.back_button);
			backButton.setOnClickListener(new ButtonClickListener());

			directionsButton = (Button) findViewById(R.id.directions_button);
			directionsButton.setOnClickListener(new ButtonClickListener());

			orderTitleView = (TextView) findViewById(R.id.order_no_title_id);
			recipientNameView = (TextView) findViewById(R.id.dashboard_orders_recipient_name);
			recipientCompanyView = (TextView) findViewById(R.id.dashboard_orders_recipient_company);
			recipientAddressView = (TextView) findViewById(R.id.dashboard_orders_recipient_address);
			recipientCityStateZipView = (TextView) findViewById(R.id.dashboard_orders_recipient_city_state_zip);
			recipientPhoneView = (TextView) findViewById(R.id.dashboard_orders_recipient_phone);
			distanceView = (TextView) findViewById(R.id.distance_in_miles);

			directionsScrollView = (ScrollView) findViewById(R.id.direction_scroll);
			directionsWebView = (WebView) findViewById(R.id.map_directions_view);
			// The directions WebView is made non-interactive, with no focus, clicks, JavaScript,
			// geolocation or app cache.
			directionsWebView.getSettings().setAppCacheEnabled(false);
			directionsWebView.setClickable(false);
			directionsWebView.setSelected(false);
			directionsWebView.setFocusable(false);
			directionsWebView.setFocusableInTouchMode(false);

			directionsWebView.getSettings().setJavaScriptEnabled(false);

			directionsWebView.getSettings().setGeolocationEnabled(false);

			// The directions button is shown only when statusSource is set (modes 301 and 302) and
			// its name equals "OK" ignoring case; INVISIBLE still keeps its space in the layout.
			if(statusSource != null && statusSource.getName().equalsIgnoreCase("OK")){
				directionsButton.setVisibility(View.VISIBLE);
			}
			else{
				directionsButton.setVisibility(View.INVISIBLE);
			}
		}

		/**********************************Back and Directions Buttons*****************************/
		class ButtonClickListener implements android.view.View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Both buttons share this listener, so the view id decides the action.
				int id=v.getId();
				if(id==R.id.back_button){
					backButton.setBackgroundResource(R.drawable.btn_back_over_android);
					goBack();
				}
				else if (id==R.id.directions_button){
					// Each click flips isDirectionsMode and sends the matching flag to the page.
					// When it is true the click sends watchDirections(0) and shows the map-style
					// background; when it is false it sends watchDirections(1) and shows the
					// directions-style background.
					if(isDirectionsMode){
						Log.e("MapRouteActivity","Inside direction button press and mIsdiorection is true");
						directionsButton.setBackgroundResource(R.drawable.btn_map_selector);
						mapWebView.loadUrl("javascript:watchDirections(0)");
						isDirectionsMode = false;
					}
					else if(!isDirectionsMode){
						Log.e("MapRouteActivity","Inside direction button press and mIsdiorection is false");
						directionsButton.setBackgroundResource(R.drawable.btn_direction_selector);
						mapWebView.loadUrl("javascript:watchDirections(1)");
						isDirectionsMode = true;
					}
				}
			}
		}

		/**
		 * Bridge exposed to the map page as "Android".
		 */
		public class JsBridge {

			/**
			 * Stores the given context in the activity's context field, which the settings dialog
			 * in onResult later uses.
			 */
			JsBridge(Context c) {
				context = c;
			}

			@JavascriptInterface
			public double getStartLat() {
				return startLatitude;
			}

			@JavascriptInterface
			public double getStartLong() {
				return startLongitude;
			}

			@JavascriptInterface
			public double getDestLat() {
				return destLatitude;

			}

			@JavascriptInterface
			public double getDestLong() {
				return destLongitude;

			}
			@JavascriptInterface
			public String getDestinationImage() {
				// A null stopId is labeled "0", and the 45 x 45 marker is rendered again on every
				// call.
				return createLabeledImageDataUri(stopId == null ? "0" : stopId, 45, 45);
			}

			@JavascriptInterface
			public void setDistance(final String distance) {

				// Moves to the main thread because views may only be touched there. An empty
				// string hides the distance view (GONE) and any other text shows it; a null
				// distance would throw in equalsIgnoreCase.
				runOnUiThread(new Runnable() {

					public void run() {
						if(!distance.equalsIgnoreCase("")){
							distanceView.setVisibility(View.VISIBLE);
							distanceView.setText(distance);
						}
						else{
							distanceView.setVisibility(View.GONE);
						}

					}
				});

			}
		}


		/*******************************Populate order details ************************************/
		private void populateOrderDetails(){
			// Mode 301 reads the order from RouteStopListActivity.stopDetail and mode 302 from
			// RouteStopDetailActivity.stopData, so each static must be non-null in its mode. Any
			// other mode leaves currentOrder as it was.
			if (routeMapMode == 301)
			{
				currentOrder = RouteStopListActivity.stopDetail.getTotals();
			} else if (routeMapMode == 302)
			{
				currentOrder = RouteStopDetailActivity.stopData.getTotals();
			}

			// Each optional field is shown only when it is non-null and non-empty; otherwise its
			// view is set to GONE so it takes no space.
			if(currentOrder != null){
				orderTitleView.setText("ORDER "+currentOrder.getOrderNumber());
				recipientNameView.setText(currentOrder.getRecipientName());
				String company = currentOrder.getCompany();
				if(company !=null && !company.equalsIgnoreCase("")){
					recipientCompanyView.setVisibility(View.VISIBLE);
					recipientCompanyView.setText(company);
				}
				else{
					recipientCompanyView.setVisibility(View.GONE);
				}
				String recAddress = currentOrder.getRecipientAddress();
				if(recAddress !=null && !recAddress.equalsIgnoreCase("")){
					recipientAddressView.setVisibility(View.VISIBLE);
					recipientAddressView.setText(recAddress);
				}
				else{
					recipientAddressView.setVisibility(View.GONE);
				}
				// The combined line joins three order fields. With city "A", state "B" and
				// zip "C" it reads "A, B C"; with only state it reads ", B"; with none it
				// stays empty and the view is hidden.
				String recCityState ="";
				if(currentOrder.getRecipientCity() != null && !currentOrder.getRecipientCity().equalsIgnoreCase("")){
					recCityState+=currentOrder.getRecipientCity();
				}
				if(currentOrder.getRecipientState() != null && !currentOrder.getRecipientState().equalsIgnoreCase("")){
					recCityState+=", "+currentOrder.getRecipientState();
				}
				if(currentOrder.getRecipientZip() != null && !currentOrder.getRecipientZip().equalsIgnoreCase("")){
					recCityState+=" "+currentOrder.getRecipientZip();
				}
				if(recCityState !=null && !recCityState.equalsIgnoreCase("")){
					recipientCityStateZipView.setVisibility(View.VISIBLE);
					recipientCityStateZipView.setText(recCityState);
				}
				else{
					recipientCityStateZipView.setVisibility(View.GONE);
				}
				String recPhone = currentOrder.getRecipientPhone();
				if(recPhone !=null && !recPhone.equalsIgnoreCase("")){
					recipientPhoneView.setVisibility(View.VISIBLE);
					recipientPhoneView.setText(recPhone);
				}
				else{
					recipientPhoneView.setVisibility(View.GONE);
				}
			}

		}

		/**********************************Checking Google play Services*****************************/

		/**
		 * Method to verify google play services on the device
		 * */
		private boolean checkPlayServices() {
			// Returns false in two cases. When the user can resolve the problem, it first shows
			// Google's dialog with request code 1010; when the device cannot use Play services, it
			// first shows a toast and calls finish().
			boolean eligible=true;
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(this);
			if (result != ConnectionResult.SUCCESS) {
				Log.e(MapRouteActivity.class.getSimpleName(), "Google play service available Failed");
				if(googleAPI.isUserResolvableError(result)) {
					//if the error can be resolved by the user, show the error dialog
					googleAPI.getErrorDialog(this,result,1010).show();
				} else {
					Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
					finish();				}
				eligible=false;
			} else {
				Log.e(MapRouteActivity.class.getSimpleName(), "Google play service available Success");
				eligible=true;

			}
			return eligible;
		}

		/*************************************Checking permisssions****************************************/
		public boolean checkPermissions(){
			boolean hasPermission = true;
			// Runtime checks apply from API 23 (M) on; older versions grant permissions at
			// install, so the method returns true there. On newer versions, any one of the four
			// permissions missing makes it false.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){

				if(ContextCompat.checkSelfPermission(MapRouteActivity.this,
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(MapRouteActivity.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(MapRouteActivity.this,
								Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(MapRouteActivity.this,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
					hasPermission = false;
					return hasPermission;
				}
			}

			return hasPermission;
		}
		/**********************************Location Services***************************************/
		/**
		 * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
		 * LocationServices API.
		 */
		@SuppressWarnings("deprecation")
		protected synchronized void buildApiClient() {
			// Registers this activity for connection and failure callbacks; the client does not
			// connect until onStart calls connect().
			apiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API)
			.build();
		}


		/**
		 * Sets up the location request: high accuracy updates every 5 seconds, with a
		 * smallest displacement of 5 meters.
		 */
		protected void createLocationRequest() {
			Log.e("MapRouteActivity", "createLocationRequest");
			locationRequest = new LocationRequest();
			// Sets the desired interval for active location updates.
			locationRequest.setInterval(DEFAULT_LOCATION_UPDATE_INTERVAL_MILLISECONDS);
			// Sets the fastest rate for active location updates. This interval is exact, and your
			// application will never receive updates faster than this value.
			locationRequest.setFastestInterval(DEFAULT_FASTEST_INTERVAL_MILLISECONDS);
			// PRIORITY_HIGH_ACCURACY asks the fused provider for the most precise fix it can give.
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationRequest.setSmallestDisplacement(DEFAULT_MINIMUM_DISPLACEMENT_IN_METERS);

		}

		/**
		 * Requests location updates from the FusedLocationApi.
		 */
		protected void startLocationUpdates() {
			// Without location permission the fused API throws SecurityException, which is caught
			// and logged, and then no updates arrive.
			try{

				Log.e("MapRouteActivity", "startLocationUpdates()");
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
			}catch (SecurityException e){
				e.printStackTrace();
			}
		}

		/**
		 * Removes location updates from the FusedLocationApi.
		 */
		protected void stopLocationUpdates() {
			Log.e("MapRouteActivity", "stopLocationUpdates()");
			// Uses this activity as the listener key, matching the listener passed in
			// startLocationUpdates.
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}

		/**
		 * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
		 * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
		 * if a device has the needed location settings.
		 */
		protected void createLocationSettingsRequest() {
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
					.addLocationRequest(locationRequest);
			settingsRequest = builder.build();
		}

		/**
		 * Check if the device's location settings are adequate for the app's needs using the
		 * SettingsApi, with the result delivered to {@link #onResult(LocationSettingsResult)}.
		 */
		protected void requestLocationSettings() {
			// The check runs asynchronously, and its outcome arrives in onResult on this activity.
			LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequest)
			.setResultCallback(this);
		}

		@Override
		protected boolean isRouteDisplayed() {
			return false;
		}
		
		
		/****************************API Callbacks************************************/

		@Override
		public void onResult(LocationSettingsResult locationSettingsResult) {

			// SUCCESS starts updates at once, and RESOLUTION_REQUIRED opens the system dialog and
			// leaves the start to onActivityResult. SETTINGS_CHANGE_UNAVAILABLE offers to open the
			// location settings screen instead. Any other status code does nothing.
			final Status status = locationSettingsResult.getStatus();
			switch (status.getStatusCode()) {
			case LocationSettingsStatusCodes.SUCCESS:
				Log.i("MapRouteActivity", "All location settings are satisfied.");
				startLocationUpdates();
				break;
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				Log.i("MapRouteActivity", "Location settings are not satisfied. Show the user a dialog to" +
						"upgrade location settings ");

				// The request code 0x54 is matched in onActivityResult, which starts updates if
				// the user accepts.
				try {
					// Show the dialog by calling startResolutionForResult(), and check the result
					// in onActivityResult().
					status.startResolutionForResult(MapRouteActivity.this, 0x54);
				} catch (IntentSender.SendIntentException e) {
					Log.i("MapRouteActivity", "PendingIntent unable to execute request.");
				}
				break;
			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
				// The dialog is built on the main thread through mainHandler. Its positive button
				// opens the system location source settings and its negative button only closes
				// the dialog; updates are not started on this path.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						String message = getResources().getString(R.string.loc_servise_start);
						builder.setMessage(message);

						builder.setPositiveButton(getResources().getString(R.string.loc_services_positive_btn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								context.startActivity(settingsIntent);
							}
						});
						builder.setNegativeButton(getResources().getString(R.string.loc_services_negative_btn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
				});
				Log.i("MapRouteActivity", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
				break;
			}

		}	
		@Override
		public void onConnected(Bundle connectionHint) {
			// This is the first step after connecting: settings are checked before updates are
			// requested, so updates start only once settings are confirmed.
			requestLocationSettings();
		}

		@Override
		public void onConnectionSuspended(int cause) {
			// The connection to Google Play services was lost for some reason. We call connect() to
			// attempt to re-establish the connection.
			Log.e("MapRouteActivity","onConnectionSuspended()");
			// Reconnecting leads back to onConnected, which repeats the settings check and
			// restarts updates.
			apiClient.connect();
		}


		@Override
		public void onConnectionFailed(ConnectionResult result) {
			// A failed connection is only logged, so no updates start and the map shows no live
			// position.
			Log.i("MapRouteActivity", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.e("MapRouteActivity", "onLocationChanged()");

			// The fix is stored in lastLocation and posted to the WebView's queue so that loadUrl
			// runs on the main thread. The runnable reads lastLocation when it runs, so it sends
			// the newest fix. For example, a fix of 40.5, -74.25 becomes
			// javascript:watchLocationMovement(40.5,-74.25).
			lastLocation = location;
			mapWebView.post(new Runnable() {

				public void run() {
					if(lastLocation != null){
						mapWebView.loadUrl("javascript:watchLocationMovement("
								+lastLocation.getLatitude()+","+lastLocation.getLongitude()+")");
					}

				}
			});
		}
		/************************************onActivityResult************************************/		  	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only request code 0x54, from the settings resolution dialog, is handled: RESULT_OK
			// starts updates and RESULT_CANCELED leaves them off.
			switch (requestCode) {

			case 0x54:
				switch (resultCode) {
				// In this instance, the user has agreed to make the required changes
				// and the location client is connected.
				case Activity.RESULT_OK:
					Log.i("MapRouteActivity", "User agreed to make required location settings changes.");
					startLocationUpdates();
					break;
					// In this instance, the user has chosen not to make the changes.
				case Activity.RESULT_CANCELED:
					Log.i("MapRouteActivity", "User chose not to make required location settings changes.");
					break;
				}
				break;
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Paired with FTDApplication.registerActivity in onCreate.
			FTDApplication.unregisterActivity(this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			// Stop the runnable when the user navigates away
			isPaused = true;
			// Updates are removed only while connected, because removeLocationUpdates needs a
			// connected client; onResume adds them back.
			if (apiClient != null && apiClient.isConnected()){
				stopLocationUpdates();
			}
		}
		@Override
		protected void onResume() {
			super.onResume();
			isPaused = false;
			// Re-enables the back button that goBack disabled, so the user can go back again after
			// returning to this screen.
			if (backButton != null)
			{
				backButton.setEnabled(true);
			}
			
			checkPlayServices(); 
			// Updates restart here only if the client is already connected, as after a pause. On a
			// fresh start the client is still connecting, and onConnected starts them instead.
			if(apiClient != null && apiClient.isConnected()){
				if(checkPermissions()){
					startLocationUpdates();
				}
				else{
					Toast.makeText(this, "Please enable all required permission to make it work ", Toast.LENGTH_LONG).show();
				}
			}   		
		}


		@Override
		protected void onStart() {
			super.onStart();
			// apiClient is null when Play services were unavailable in onCreate.
			if (apiClient != null) {
				apiClient.connect();
			}
		}
		@Override
		protected void onStop() {
			super.onStop();
			// Disconnecting in onStop pairs with connect in onStart, so the client stays connected
			// only while the activity is visible.
			if (apiClient != null && apiClient.isConnected()) {
				apiClient.disconnect();
			}
		}		
	}
