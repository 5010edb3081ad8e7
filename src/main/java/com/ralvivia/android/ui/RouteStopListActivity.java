/*
 * Shows one driver's route stops in a list where the driver can tick stops and send one chosen
 * status code for them, open a stop's detail screen, ask for a map route to a stop, and complete
 * the route once every stop is verified. Network calls run on plain worker threads that write
 * shared fields such as deliveryRoute, stopDetail and requestSucceeded, then post their results to
 * uiHandler. Submitting and mapping wait for a location: a button sets submitPending or
 * mapPending, the settings check starts fused updates, and each fix runs
 * refreshLocationForConfirm, which acts on the flag. Offline, statuses are stored locally for a
 * later online submit.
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
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivia.android.model.Account;
import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.Catalog;
import com.ralvivia.android.model.Contact;
import com.ralvivia.android.model.ContactInfo;
import com.ralvivia.android.model.Feed;
import com.ralvivia.android.model.LineItem;
import com.ralvivia.android.model.OrderSummary;
import com.ralvivia.android.model.Parcel;
import com.ralvivia.android.model.Tag;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.service.client.FTDApplication;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceConfig;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.ui.adapter.MultilineSpinnerAdapter;
import com.ralvivia.android.ui.adapter.RouteStopListAdapter;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.DateUtils;
import com.ralvivia.android.util.Encryption;
import com.ralvivia.android.util.ImageCapture;
import com.ralvivia.android.util.NetworkChecker;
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
import java.util.Date;
import java.util.HashMap;

/**
 * Displays this driver's delivery route stops.
 */
public class RouteStopListActivity extends BaseMainActivity
        implements StopSelectionListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>,
        LocationListener {

    // Logging
    private static final String logTag = RouteStopListActivity.class
            .getSimpleName();

    /**
     * Public and static, so the value outlives this instance; fetchStopDetail fills it from the
     * server or the local store on a worker thread, and the task it posts reads it on the UI
     * thread.
     */
    public static OrderSummary stopDetail = null;
    /**
     * Holds the directions result from openRouteMap; only whether it is null is checked here, and
     * a null result shows the location-unavailable toast instead of opening the map.
     */
    static Account routeMap = null;

    /**
     * Static route data shared across instances: bindViews takes it from
     * DeliveryActivity.routeSummary when that is set, refreshStopList and the offline reload
     * replace it from worker threads, and onResume feeds its parcels back into the adapter.
     */
    static Catalog deliveryRoute;
    private Context context;

    // UI
    private TextView routeNameText;
    private TextView driverNameText;
    private Button backButton;
    private ListView stopListView;
    private ImageView selectAllCheckImage;
    private ImageView selectAllUncheckImage;
    private Spinner codeSpinner;
    private ImageView menuButton;
    private RouteStopListAdapter stopAdapter = null;
    private ProgressDialog progressDialog = null;
    private LayoutInflater inflater;

    // Data access
    private DatabaseHelper localStore;
    /**
     * Rebuilt on each submit that finds queued offline stops, with one map per such stop holding
     * its order number under "userReferenceID".
     */
    private ArrayList<HashMap<String, String>> offlineStatusMaps;
    /**
     * Reply to the route completion post; sendRouteComplete treats a response code of 0 as
     * success.
     */
    private Feed completionResult = null;
    /**
     * Reply to the most recent single status post; each stop's post overwrites it.
     */
    private Tag statusResponse;

    // Data transfer vars
    private boolean requestSucceeded;
    /**
     * Row index of the selected stop, -1 when none; it is persisted by saveSelectionState and read
     * back by restoreSelection, where 901 stands for no saved value.
     */
    private int selectedIndex = -1;
    /**
     * Stop whose detail was last fetched; fetchStopDetail sets it from selectedIndex or
     * pendingStopIndex and the detail screen extras are read from it.
     */
    private Parcel selectedStop;
    /**
     * True once a row has been tapped; restoreSelection re-highlights the saved row only when this
     * is true.
     */
    private boolean hasSelection = false;
    /**
     * Spinner position of the status code to send, captured before the submit thread starts so the
     * worker reads the choice made at tap time.
     */
    private int selectedCodePosition = 0;
    /**
     * Stop index waiting for a map route, -1 when none; onMapRequested sets it and openRouteMap
     * clears it after each attempt.
     */
    int pendingStopIndex = -1;

    // Location stuff
    private double currentLatitude;
    /**
     * Set from the last known fix in refreshLocationForConfirm.
     */
    private double currentLongitude;

    /**
     * Latest fused location fix, used both as the map's starting point and as the coordinates
     * attached to status posts.
     */
    private Location currentLocation;
    /**
     * Route name passed in the intent; populateViews shows it first and replaces it with the
     * shipment's route name when stops exist.
     */
    private String routeName = "";

    private LocationManager locationManager;
    /**
     * Location request tuning applied in createLocationRequest: a 10000 ms interval, at most one
     * update per 5000 ms, and a smallest displacement of 10 metres.
     */
    private static int locationIntervalMs = 10000;
    private static int fastestIntervalMs = 5000;
    private static int smallestDisplacement = 10;
    /**
     * Built once in onCreate from locationRequest and reused by every requestLocationSettings
     * check.
     */
    protected LocationSettingsRequest locationSettingsRequest;

    /**
     * The "settings_preferences" store that holds the encrypted account values and the "last_date"
     * entry checked in onResume.
     */
    private SharedPreferences prefs;
    private String accountId;
    private String driverName;
    private String driverDisplayName;
    /**
     * Raw "account_id" value as stored; loadAccountSettings decrypts it into accountId.
     */
    private String storedAccountId;
    private String accountUserId;
    private String accountPassword;
    private String serviceUrl;
    private int jobFunction;
    private NetworkChecker connectivity;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private boolean pendingLocationUpdates = false;
    /**
     * Set by the confirm button and cleared by refreshLocationForConfirm once the submit has
     * started, fails, or finds no location.
     */
    private boolean submitPending = false;
    /**
     * Set by onMapRequested; refreshLocationForConfirm clears it after starting the map detail
     * load, or on an exception.
     */
    private boolean mapPending = false;

    private View footerView = null;
    /**
     * Route id taken from the shipment in populateViews; refreshStopList fetches the stops again
     * by this id.
     */
    private int routeId = 0;
    private int routeStatusCode = 0;
    /**
     * Set by onActivityResult when the camera preview opens or a child screen reports "done".
     */
    private boolean returnedFromActivity = false;

    /**
     * Destination and current position in microdegrees, the integer form GeoPoint takes.
     */
    GeoPoint destinationPoint;
    GeoPoint currentPoint;

    /**
     * True only after the settings check succeeds or the user accepts the resolution dialog;
     * status posts attach the device coordinates only while it is true.
     */
    private boolean locationSettingsOk = false; // Used for Geolocation services

    boolean routeSubmitted = false;

    /**
     * Result of the date check in onResume; when true the screen leaves for the delivery screen
     * instead of starting location updates.
     */
    private boolean lastDateBeforeToday = false;
    /**
     * paused is raised in onPause and makes the worker methods skip their network work;
     * finishOnPause makes onPause finish this activity after it has launched another screen.
     */
    private boolean paused, finishOnPause;

    /**
     * Created during construction on the main thread, so every Runnable posted here runs on the UI
     * thread; worker threads use it to touch dialogs and views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 dismisses the progress dialog, 10 also shows the network error dialog, and
            // 12 shows the cancelable progress dialog; the first two are re-posted, so they run
            // after work already queued.
            if (msg.what == 2) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            } else if (msg.what == 10) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showDialog(10);
                    }
                });
            } else if (msg.what == 12) {
                showCancelableProgress(getString(R.string.please_wait));
            }
        }
    };

    /**
     * Callback to refresh the stop list.
     */
    private Runnable refreshUiTask = new Runnable() {
        @Override
        public void run() {
            // A missing route or a non-zero response code counts as a failed load. Offline with
            // cached data the cached stops are still shown; offline with no data, or online with
            // an error, shows the unable-to-load-stops dialog 27.
            if (deliveryRoute == null || deliveryRoute.getResponseCode() != 0) {
                if (!connectivity.isConnected()) {
                    if (deliveryRoute != null) {
                        for (int i = 0; i < deliveryRoute.getShipment()
                                .getParcels().size(); i++) {

                            Parcel order = deliveryRoute.getShipment()
                                    .getParcels().get(i);

                            Log.e(logTag,
                                    "HHHH Status codes for oder number ==> "
                                            + order.getOrderNumber() + " is ==> "
                                            + order.getDeliveryStatus());
                        }
                        // Reloading the adapter from the cached route keeps the list usable while
                        // offline even though the load failed.
                        stopAdapter.setRouteStops(deliveryRoute.getShipment()
                                .getParcels());
                        stopAdapter.notifyDataSetChanged();
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                resetSelectAllListeners();
                                showDialog(27);
                            }
                        });
                    }
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            resetSelectAllListeners();
                            showDialog(27);
                        }
                    });
                }
            } else {
                // While paused the redraw is dropped; onResume reloads the adapter from
                // deliveryRoute, so the new data still appears on return.
                if (!paused) {
                    // Set UI
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            // The row order or contents may have changed, so the old selection is
                            // cleared and persisted as cleared before the list is redrawn.
                            selectedIndex = -1;
                            hasSelection = false;
                            setSelectAllVisible(false);
                            stopAdapter.setSelectedPosition(-1);
                            saveSelectionState();

                            Log.e(logTag, "LLLL In Refresh UI");
                            // Update stop list
                            if (deliveryRoute.getShipment() != null) {
                                Log.e(logTag,
                                        "LLLL In mDeliveryRouteStopVO.getDriverVO() not null");

                                for (int i = 0; i < deliveryRoute.getShipment()
                                        .getParcels().size(); i++) {

                                    Parcel order = deliveryRoute.getShipment()
                                            .getParcels().get(i);

                                    Log.e(logTag,
                                            "MMMM Status codes for oder number ==> "
                                                    + order.getOrderNumber()
                                                    + " is ==> "
                                                    + order.getDeliveryStatus());
                                }

                                // The adapter gets the parcel list itself, so ticks made later
                                // through the adapter change these same Parcel objects.
                                stopAdapter.setRouteStops(deliveryRoute
                                        .getShipment().getParcels());
                                stopAdapter.notifyDataSetChanged();
                            } else {
                                Log.e(logTag,
                                        "LLLL In mDeliveryRouteStopVO.getDriverVO() null");

                                // With no shipment there are no rows to show, so the adapter is
                                // detached from the list.
                                stopListView.setAdapter(null);
                                stopAdapter.notifyDataSetChanged();
                            }

                            // Show job completion dialog if all stops are now
                            // completed
                            if (areAllStopsComplete()) {
                                // Dialog 15 asks whether to complete the route, and its yes button
                                // calls completeRoute.
                                showDialog(15);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Runs on the worker thread of fetchStopDetail for action 24. It converts the pending stop's
     * coordinates to microdegrees, for example 40.5 becomes 40500000, asks the service client for
     * directions from currentPoint, and on success starts MapRouteActivity with both coordinate
     * pairs in a "Path Bundle". The service call blocks this thread rather than the UI.
     */
    private void openRouteMap() {
        if (pendingStopIndex != -1) {
            final Parcel stop = deliveryRoute.getShipment().getParcels()
                    .get(pendingStopIndex);
            try {
                // The stop's latitude and longitude strings are parsed as the destination. A
                // value that is not numeric throws, and that lands in the generic catch, which
                // shows the network error dialog.
                double lat = Double.parseDouble(stop.getLatitude());
                double lng = Double.parseDouble(stop.getLongitude());
                destinationPoint = new GeoPoint((int) (lat * 1E6),
                        (int) (lng * 1E6));

                routeMap = MercuryClient.getInstance().getDirections(
                        currentPoint, destinationPoint);

                if (routeMap != null) {
                    // Launching the map finishes this screen when it pauses, through the
                    // finishOnPause check in onPause.
                    finishOnPause = true;

                    Bundle bundle = new Bundle();
                    // currentLocation has to be non-null here, which holds when this runs from the
                    // map path started in refreshLocationForConfirm after it found a fix.
                    bundle.putDouble("CurrentLatitude",
                            currentLocation.getLatitude());
                    bundle.putDouble("CurrentLongitude",
                            currentLocation.getLongitude());
                    bundle.putDouble("DestinationLatitude",
                            Double.parseDouble(stop.getLatitude()));
                    bundle.putDouble("DestinationLongitude",
                            Double.parseDouble(stop.getLongitude()));

                    Intent i = new Intent(context, MapRouteActivity.class);
                    i.putExtra("route_map", 301);
                    i.putExtra("Stop ID", String.valueOf(stop.getStopNumber()));
                    i.putExtra("Path Bundle", bundle);
                    // The dismissal is posted because this method runs off the UI thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    });
                    context.startActivity(i);
                } else {
                    showToast(getResources().getString(
                            R.string.curr_loc_not_avail));
                }
            } catch (ServiceException e) {
                // No error dialog is queued once the activity is finishing, since showing one then
                // has no screen to attach to.
                if (!isFinishing()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showDialog(10);
                        }
                    });
                }
            } catch (Exception e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showDialog(10);
                    }
                });
            }
            // Cleared after every attempt, success or failure, so a later detail load does not
            // reopen the map for the same stop.
            pendingStopIndex = -1;
        }
    }

    /**
     * Called on each location fix. It re-reads the last known location and, when one exists, runs
     * whichever request is pending, submit or map, then clears its flag so later fixes do not
     * repeat it. Without a fix, a pending submit is cancelled with a toast, while a pending map
     * request stays set and waits for a later fix.
     */
    private void refreshLocationForConfirm() {
        try {
            Log.e(logTag, "In getCurrentLocationForConfirm");
            currentLocation = LocationServices.FusedLocationApi
                    .getLastLocation(apiClient);

            if (currentLocation != null) {
                currentLatitude = currentLocation.getLatitude();
                currentLongitude = currentLocation.getLongitude();

                try {
                    // submitDelivery only starts a thread, so it returns at once and the flag is
                    // cleared before the upload finishes.
                    if (submitPending) {
                        Log.e(logTag, "Called SubmitDelivery");
                        submitDelivery();
                        submitPending = false;
                    }

                    if (mapPending) {
                        showProgress(getString(R.string.please_wait));
                        // The progress dialog goes up before the worker thread starts, so the
                        // thread's posted dismissals have a dialog to close.
                        loadStopDetails(24);
                        currentPoint = new GeoPoint(
                                (int) (currentLocation.getLatitude() * 1E6),
                                (int) (currentLocation.getLongitude() * 1E6));
                        mapPending = false;
                    }
                } catch (Exception e) {
                    dismissProgress();
                    submitPending = false;
                    mapPending = false;
                    e.printStackTrace();

                }
                if (currentLatitude == 0.0 && currentLongitude == 0.0) {
                }

            } else {
                dismissProgress();

                // Only a pending submit gets the toast and clears the flags; a pending map request
                // keeps its flag for the next fix.
                if (submitPending) {
                    submitPending = false;
                    mapPending = false;
                    Log.e(logTag, "Unable to found location");
                    Toast.makeText(context,
                            "Unable to get location. Please try again",
                            Toast.LENGTH_SHORT).show();
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the Google API client connects, so currentLocation already holds the last known
     * fix, if any, before a submit or map request arrives.
     */
    private void displayLocation() {

        Log.e(logTag, "In DisplayLocation");
        try {
            currentLocation = LocationServices.FusedLocationApi
                    .getLastLocation(apiClient);

            if (currentLocation != null) {
                currentLongitude = currentLocation.getLatitude();
                currentLongitude = currentLocation.getLongitude();
            } else {
                Log.e(logTag, "Unable to found location");

            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when Google Play services reports SUCCESS. A user-resolvable problem shows
     * the platform's error dialog with request code 1002; any other problem shows a toast and
     * finishes the screen. onCreate builds the API client only on true, so apiClient stays null
     * otherwise and the lifecycle methods skip it.
     */
    private boolean checkPlayServices() {
        int resultCode;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
                .getInstance();
        resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.e(logTag, "Google play service available Failed");
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability
                        .getErrorDialog(this, resultCode, 1002).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        } else {
            Log.e(logTag, "Google play service available Success");
            return true;
        }
    }

    /**
     * Shows a progress dialog that the back key can close. Any dialog already on screen is
     * dismissed first, so at most one is tracked in progressDialog.
     */
    private void showCancelableProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // This overload creates a dialog that is not cancelable, so the key listener below is what
        // lets back close it.
        progressDialog = ProgressDialog.show(context, "", message, true);

        progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && progressDialog.isShowing()) {
                    // Clearing requestSucceeded tells a stop-detail fetch still in flight to drop
                    // its result instead of opening the detail screen.
                    requestSucceeded = false;
                    progressDialog.dismiss();
                }
                // Returning false leaves the key event unconsumed.
                return false;
            }
        });
    }

    /**
     * Shows the progress dialog with the specified message.
     * 
     * @param message
     *            the progress dialog message
     */
    private void showProgress(String message) {
        // Same as showCancelableProgress but with no back key handling, so only code can close
        // this dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(context, "", message, true);
    }

    /**
     * Displays a toast over this view.
     * 
     * @param message
     *            the toast message
     */
    private void showToast(final String message) {
        // Posted to uiHandler so worker threads such as openRouteMap's can call this.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Displays the other delivery view.
     * 
     * @param forceReload
     *            if true, then signals the delivery view to refresh its list
     */
    private synchronized void openDeliveryScreen(boolean forceReload) {
        // The back button doubles as a one-shot guard: disabling it first means a second tap or
        // back press does nothing until onResume enables it again, so only one delivery screen is
        // started.
        if (backButton.isEnabled()) {
            backButton.setEnabled(false);
            // Set before startActivity so onPause also finishes this screen if the finish call
            // below has not yet taken effect.
            finishOnPause = true;
            selectedIndex = -1; // Unselection of stop before open new activity
            hasSelection = false;
            saveSelectionState();

            Intent intent = new Intent(this, DeliveryActivity.class);

            if (forceReload) {
                // Signal the delivery view to refresh its list
                intent.putExtra("Refresh", 1);
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * Loads the selected stop's details for action type passed.
     * 
     * @param action
     *            the action type to execute
     */
    private void loadStopDetails(final int action) {
        // Runs the fetch off the UI thread. Online any action is fetched; offline only action 21,
        // the stop-detail action from a row tap, runs, reading the local copy, and other actions
        // do nothing.
        Thread thread = new Thread(null, new Runnable() {

            @Override
            public void run() {
                if (connectivity.isConnected()) {
                    fetchStopDetail(action);
                } else {
                    if (action == 21) {
                        fetchStopDetail(action);
                    }
                }
            }
        }, "getStopDetails");
        thread.start();
    }

    /**
     * Loads the selected stop's details from the server, or from the local
     * store when offline.
     * 
     * @param action
     *            the action type to execute
     */
    private void fetchStopDetail(final int action) {
        // Uses selectedIndex for action 21 and pendingStopIndex for any other action. Online it
        // fetches the detail from the server; offline it reads the locally stored copy. It then
        // opens the detail screen for action 21, opens the route map for action 24, or posts an
        // error dialog.
        int index;
        if (connectivity.isConnected()) {
            try {
                // Set before the request so that a back press during the call, which clears it,
                // cancels the action 21 screen change afterwards.
                requestSucceeded = true;
                index = action == 21 ? selectedIndex
                        : pendingStopIndex;

                selectedStop = deliveryRoute.getShipment().getParcels()
                        .get(index);
                // The request is keyed by the stop's order number, which also serves as the order id
                // passed to the detail screen.
                stopDetail = MercuryClient.getInstance().fetchDeliveryStopDetail(
                        serviceUrl, accountId, accountUserId,
                        accountPassword, 2,
                        new ServiceConfig().deliveryStopDetailName,
                        selectedStop.getOrderNumber());
            } catch (ServiceException e) {
                // After this failure stopDetail keeps whatever value it had before, and
                // requestSucceeded false stops action 21 from using it.
                requestSucceeded = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        resetSelectAllListeners();
                        showDialog(10);
                    }
                });
            }
        } else {
            // requestSucceeded is not set on this path, so action 21 relies on the true left by
            // the row tap unless back or dismissProgress has cleared it since.
            index = action == 21 ? selectedIndex
                    : pendingStopIndex;
            selectedStop = deliveryRoute.getShipment().getParcels().get(index);
            // Offline, an empty summary is the fallback when the stop has no order number; otherwise
            // the stored copy for that order number is used.
            stopDetail = new OrderSummary();
            if (selectedStop.getOrderNumber() != null) {
                stopDetail = localStore.getRouteBundle(selectedStop
                        .getOrderNumber());
            }
        }

        if (stopDetail != null) {
            // Action 21 comes from a row tap; the screen switch happens on the UI thread inside
            // the posted task.
            if (action == 21) {
                if (requestSucceeded) {
                    Log.e(logTag, "bDialogOnUI true");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A response code of 0 marks a good detail; anything else shows dialog
                            // 14, no data found.
                            if (stopDetail != null && stopDetail.getResponseCode() == 0) {
                                // A paused or finishing screen only drops the progress dialog, so
                                // no detail screen opens behind another activity.
                                if (!paused && !isFinishing()) {
                                    // Caches the detail locally; the offline branch above reads it
                                    // back by order number.
                                    localStore.insertRouteBundle(stopDetail);
                                    dismissProgress();
                                    // The detail screen replaces this one: finishOnPause and
                                    // finish make sure this instance does not stay on the back
                                    // stack.
                                    finishOnPause = true;
                                    Intent intent = new Intent(
                                            RouteStopListActivity.this,
                                            RouteStopDetailActivity.class);
                                    intent.putExtra("Order ID",
                                            selectedStop.getOrderNumber());
                                    intent.putExtra("Stop ID",
                                            String.valueOf(selectedStop.getStopNumber()));
                                    intent.putExtra(
                                            "Driver",
                                            String.valueOf(deliveryRoute
                                                    .getShipment()
                                                    .getDriverName()));

                                    // This task runs only for action 21, so the index is
                                    // selectedIndex, the same row that selectedStop came from.
                                    int selectedPos = action == 21 ? selectedIndex
                                            : pendingStopIndex;
                                    Parcel order = deliveryRoute.getShipment()
                                            .getParcels().get(selectedPos);

                                    intent.putExtra("DeliveryStatus",
                                            order.getDeliveryStatus());

                                    startActivity(intent);
                                    finish();
                                } else {
                                    dismissProgress();
                                }
                            } else {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();
                                        resetSelectAllListeners();
                                        showDialog(14);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // The fetch was cancelled or failed, so only the progress dialog is closed.
                    Log.e(logTag, "bDialogOnUI false");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    });
                }
            } else if (action == 24) {
                // The route map is opened only when the detail carries totals; otherwise dialog 14
                // reports that no data was found.
                if (stopDetail.getTotals() != null) {
                    // openRouteMap runs on this same worker thread, so its directions call also
                    // stays off the UI thread.
                    openRouteMap();
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showDialog(14);
                        }
                    });
                }
            }
        } else {
            // A null detail, whether the server returned none or the local store has no copy,
            // shows the network error dialog 10.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    showDialog(10);
                }
            });
        }
    }

    /**
     * Binds the views defined in this activity's xml.
     */
    private void bindViews() {
        // The delivery screen's route, when set, takes precedence over any route left in the
        // static field by an earlier instance.
        if (DeliveryActivity.routeSummary != null) {
            deliveryRoute = DeliveryActivity.routeSummary;
        }

        routeNameText = (TextView) findViewById(R.id.route_name_text);
        driverNameText = (TextView) findViewById(R.id.name_text);

        backButton = (Button) findViewById(R.id.dashboard_list_back_button);
        // Each clickable view gets its own ButtonClickListener, which tells them apart by view id.
        backButton.setOnClickListener(new ButtonClickListener());

        stopListView = (ListView) findViewById(R.id.route_stops_list);

        selectAllCheckImage = (ImageView) findViewById(R.id.route_stop_select_all_image_check);
        selectAllCheckImage.setOnClickListener(new ButtonClickListener());
        selectAllUncheckImage = (ImageView) findViewById(R.id.route_stop_select_all_image_uncheck);
        selectAllUncheckImage.setOnClickListener(new ButtonClickListener());

        menuButton = (ImageView) findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Initializes this view with route data.
     */
    private void populateViews() {
        // Builds the list only when the route has a shipment and at least one status item for the
        // spinner; otherwise the no-data message is shown instead of the list.
        if (deliveryRoute != null) {
            routeNameText.setText(routeName);
            if (deliveryRoute.getShipment() != null
                    && deliveryRoute.getItems().size() != 0) {
                selectAllCheckImage.setClickable(true);
                routeId = deliveryRoute.getShipment().getRouteId();
                Log.e(logTag, "In setValues routeID ==> "
                        + String.valueOf(routeId));

                stopListView.setVisibility(View.VISIBLE);
                TextView emptyMessage = (TextView) findViewById(R.id.route_stop_list_no_data_found_id);
                emptyMessage.setVisibility(View.GONE);
                routeNameText.setText(deliveryRoute.getShipment().getRouteName());
                driverNameText.setText(deliveryRoute.getShipment()
                        .getDriverName());
                // The footer holding the status spinner and the confirm button is inflated with
                // inflater, which onCreate sets before calling this method.
                LinearLayout v = (LinearLayout) inflater.inflate(
                        R.layout.deliver_code_selector, null);

                codeSpinner = (Spinner) v
                        .findViewById(R.id.delivery_code_spinner);

                Button confirmButton = (Button) v
                        .findViewById(R.id.send_delivery_code_button);
                confirmButton.setOnClickListener(new ButtonClickListener());

                // The footer is added before setAdapter, which older Android versions require for
                // header and footer views.
                stopListView.addFooterView(v);

                // Set items to a list adapter
                stopAdapter = new RouteStopListAdapter(this, deliveryRoute
                        .getShipment().getParcels(), this, deliveryRoute
                        .getItems(), connectivity);

                // Setup stop list
                stopListView.setAdapter(stopAdapter);
                stopListView.setOnItemClickListener(new StopItemClickListener());
                // Called after the adapter exists, because restoreSelection highlights the saved
                // row only when stopAdapter is non-null.
                restoreSelection();

                // Setup code spinner:
                MultilineSpinnerAdapter adapter = new MultilineSpinnerAdapter(
                        this, R.layout.spinner_text, deliveryRoute.getItems());

                codeSpinner.setAdapter(adapter);
                // The select-all toggle starts in the state that matches the stops' current ticks.
                if (stopAdapter.areAllChecked()) {
                    setSelectAllVisible(true);
                } else {
                    setSelectAllVisible(false);
                }
            } else {
                stopListView.setVisibility(View.GONE);
                TextView emptyMessage = (TextView) findViewById(R.id.route_stop_list_no_data_found_id);
                emptyMessage.setVisibility(View.VISIBLE);
                // Without stops the driver name comes from the intent extra, and only when that
                // extra is non-empty.
                if (getIntent().getStringExtra("Driver Name") != null
                        && !getIntent().getStringExtra("Driver Name").equalsIgnoreCase("")) {
                    driverNameText.setText(getIntent().getStringExtra(
                            "Driver Name"));
                }
                selectAllUncheckImage.setClickable(false);
            }
        }
    }

    /**
     * Checks if all stops in the list are completed.
     * 
     * @return true if all are completed; otherwise it returns false.
     */
    private boolean areAllStopsComplete() {
        // Returns true only for a non-empty stop list in which every stop is verified; a missing
        // shipment or an empty list gives false. For three stops where the second is unverified,
        // the loop breaks at i = 1, and 1 != 3 gives false.
        ArrayList<Parcel> stops = null;
        if (deliveryRoute.getShipment() != null) {
            stops = deliveryRoute.getShipment().getParcels();
        }
        if (stops != null) {
            int stopCount = stops.size();
            if (stops != null && !stops.isEmpty()) {
                int i = 0;
                while (i < stopCount) {
                    if (!stops.get(i).isVerified()) {
                        break;
                    }
                    i++;
                }
                return i == stopCount;
            }
        }

        return false;
    }

    /**
     * Saves the selection state of this page.
     */
    private void saveSelectionState() {
        // Persists the selection so restoreSelection can re-highlight the row when the screen is
        // rebuilt; the key names must match the ones restoreSelection reads.
        SharedPreferences preferences = getSharedPreferences(
                "route_stop_list",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lsit_selected_item_index", selectedIndex);
        editor.putBoolean("selected_index_status", hasSelection);
        // commit writes synchronously, so the saved values are in place before any screen this
        // method precedes reads them.
        editor.commit();
    }

    /**
     * Sets the select all view button callback handler.
     */
    private void resetSelectAllListeners() {
        // Called on error paths so both select-all images again have click handlers.
        selectAllCheckImage.setOnClickListener(new ButtonClickListener());
        selectAllUncheckImage.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Dismisses a progress dialog if active.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Dismissing through here also clears requestSucceeded, so a fetch whose dialog was
            // closed this way will not act on its result.
            requestSucceeded = false; // Reset
        }
    }

    /**
     * Submits the selected delivery stops.
     */
    private void submitDelivery() {
        // Read on the calling thread before the worker starts, so the worker does not touch the
        // spinner view.
        selectedCodePosition = codeSpinner.getSelectedItemPosition();

        Thread thread = new Thread(null, new Runnable() {
            @Override
            public void run() {
                submitStatusUpdates();
            }
        }, "ChangeOrderStatus");
        thread.start();
    }

    /**
     * Performs a network request to update stop status codes.
     */
    private void submitStatusUpdates() {
        // Runs on the submit worker thread. It collects two kinds of status records: stored stops
        // whose sync status is "1", each sent with its own stored status, and every ticked stop in
        // the list, each sent with the status chosen in the spinner. Each record is posted
        // separately, and the stop list is refreshed only when every post returned without a
        // ServiceException.
        try {
            if (!paused) {
                ArrayList<ContactInfo> statusList = new ArrayList<ContactInfo>();

                String pictureImage = "";
                String signatureImage = "";
                String signatureName = "";
                String latitude = "";
                String longitude = "";
                String stopZone = "";
                String entryDateTime = "";
                String stopNickname = "";
                String statusDescription = "";
                ArrayList<Parcel> offlineStopStatuses = localStore
                        .getAllRouteStops();
                if (offlineStopStatuses != null
                        && !offlineStopStatuses.isEmpty()) {
                    offlineStatusMaps = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < offlineStopStatuses.size(); i++) {
                        // Only stored stops whose sync status is "1" are sent again; stops with
                        // any other stored value are left out of this submit.
                        if (localStore
                                .getRouteStopStatus(offlineStopStatuses.get(i)
                                        .getOrderNumber()).getSyncStatus().equalsIgnoreCase("1")) {
                            ContactInfo offlineStatusVo = new ContactInfo();
                            HashMap<String, String> offlineStatusMap = new HashMap<String, String>();

                            // In both loops stopZone holds the stop's latitude, entryDateTime its
                            // longitude and stopNickname its order number; they are sent in the
                            // fax, mobile and first name fields.
                            if (offlineStopStatuses.get(i).getLatitude() != null
                                    && !offlineStopStatuses.get(i).getLatitude()
                                            .equalsIgnoreCase("")) {
                                stopZone = offlineStopStatuses.get(i)
                                        .getLatitude();
                            }
                            if (offlineStopStatuses.get(i).getLongitude() != null
                                    && !offlineStopStatuses.get(i).getLongitude()
                                            .equalsIgnoreCase("")) {
                                entryDateTime = offlineStopStatuses.get(i)
                                        .getLongitude();
                            }
                            if (offlineStopStatuses.get(i).getOrderNumber() != null
                                    && !offlineStopStatuses.get(i).getOrderNumber()
                                            .equalsIgnoreCase("")) {
                                stopNickname = offlineStopStatuses.get(i)
                                        .getOrderNumber();
                            }
                            if (offlineStopStatuses.get(i).getToken() != null && !offlineStopStatuses
                                    .get(i).getToken().equalsIgnoreCase("")) {
                                statusDescription = offlineStopStatuses.get(i)
                                        .getToken();
                            }
                            // The device coordinates are attached only while the location settings
                            // check has passed and a fix exists; otherwise latitude and longitude
                            // stay as they were.
                            if (locationSettingsOk && currentLocation != null) {
                                latitude = String.valueOf(currentLocation
                                        .getLatitude());
                                longitude = String.valueOf(currentLocation
                                        .getLongitude());
                            }

                            // The image fields are cleared for each stop so one stop's signature
                            // or picture is not sent with the next stop.
                            pictureImage = signatureImage = signatureName = "";
                            Attachment attached = localStore
                                    .getRouteStopSignature(offlineStopStatuses
                                            .get(i).getOrderNumber());
                            // A stored attachment whose key is "0" is ignored. Signature and
                            // picture bytes are Base64 encoded with NO_WRAP, giving one line
                            // without line breaks.
                            if (attached != null
                                    && !attached.getKey().equalsIgnoreCase("0")) {

                                if (attached.getData() != null) {
                                    signatureImage = Base64.encodeToString(
                                            attached.getData(), Base64.NO_WRAP);
                                    signatureName = attached.getMimeType();
                                }
                                if (attached.getPicture() != null) {
                                    pictureImage = Base64.encodeToString(
                                            attached.getPicture(), Base64.NO_WRAP);
                                }

                            }

                            offlineStatusMap.put("userReferenceID",
                                    stopNickname);
                            offlineStatusVo.setDepartment(signatureImage);// signature
                            offlineStatusVo.setRegion(signatureName);
                            offlineStatusVo.setLabel(pictureImage);// picture
                            offlineStatusVo.setCity(latitude);
                            offlineStatusVo.setState(longitude);
                            offlineStatusVo.setEmail(driverDisplayName);
                            // Stored stops send a code derived from their stored delivery status
                            // through codeForOrderStatus, and their stored token as the
                            // description.
                            offlineStatusVo
                                    .setLastName(codeForOrderStatus(offlineStopStatuses
                                            .get(i).getDeliveryStatus()));
                            offlineStatusVo.setAddress(statusDescription);
                            offlineStatusVo
                                    .setPhone(DateUtils.getIsoTimestamp());
                            offlineStatusVo.setFax(stopZone);
                            offlineStatusVo.setMobile(entryDateTime);
                            offlineStatusVo.setFirstName(stopNickname);
                            offlineStatusVo.setZip("");
                            offlineStatusVo.setCountry("");
                            offlineStatusVo.setCompany("");
                            offlineStatusVo.setWebsite("");
                            offlineStatusVo.setTitle("");
                            offlineStatusVo.setNotes("");

                            offlineStatusMaps.add(offlineStatusMap);
                            statusList.add(offlineStatusVo);
                        }
                    }
                }
                // Ticked stops come from the adapter's list, the same parcels that the select-all
                // buttons and row ticks change.
                ArrayList<Parcel> stops = stopAdapter.getRouteStops();
                LineItem selectedStatus = deliveryRoute.getItems().get(
                        selectedCodePosition);

                int maxRow = stops.size() - 1;
                for (int i = 0; i <= maxRow; i++) {
                    Parcel stop = stops.get(i);
                    // Only stops marked active, that is ticked, get the spinner's status.
                    if (stop.isActive()) {
                        ContactInfo statusVo = new ContactInfo();
                        if (deliveryRoute.getShipment().getDriverName() != null && !deliveryRoute
                                .getShipment().getDriverName()
                                .equalsIgnoreCase("")) {
                            deliveryRoute.getShipment().getDriverName();
                        }
                        if (stop.getLatitude() != null
                                && !stop.getLatitude().equalsIgnoreCase("")) {
                            stopZone = stop.getLatitude();
                        }
                        if (stop.getLongitude() != null
                                && !stop.getLongitude().equalsIgnoreCase("")) {
                            entryDateTime = stop.getLongitude();
                        }
                        if (stop.getOrderNumber() != null
                                && !stop.getOrderNumber().equalsIgnoreCase("")) {
                            stopNickname = stop.getOrderNumber();
                        }
                        if (locationSettingsOk && currentLocation != null) {
                            latitude = String.valueOf(currentLocation
                                    .getLatitude());
                            longitude = String.valueOf(currentLocation
                                    .getLongitude());
                        }

                        pictureImage = signatureImage = signatureName = "";
                        Attachment attached = localStore
                                .getRouteStopSignature(stop.getOrderNumber());
                        if (attached != null
                                && !attached.getKey().equalsIgnoreCase("0")) {
                            if (attached.getData() != null) {
                                signatureImage = Base64.encodeToString(
                                        attached.getData(), Base64.NO_WRAP);
                                signatureName = attached.getMimeType();
                            }
                            if (attached.getPicture() != null) {
                                pictureImage = Base64.encodeToString(
                                        attached.getPicture(), Base64.NO_WRAP);
                            }

                        }

                        statusVo.setDepartment(signatureImage);
                        statusVo.setRegion(signatureName);
                        statusVo.setLabel(pictureImage);
                        statusVo.setCity(latitude);
                        statusVo.setState(longitude);
                        statusVo.setEmail(driverDisplayName);
                        // The spinner item's status is mapped through codeForRouteStatus, and its
                        // description is sent as the address field.
                        statusVo.setLastName(codeForRouteStatus(selectedStatus
                                .getStatus()));
                        statusVo.setAddress(selectedStatus.getDescription());
                        statusVo.setPhone(DateUtils.getIsoTimestamp());
                        statusVo.setFax(stopZone);
                        statusVo.setMobile(entryDateTime);
                        statusVo.setFirstName(stopNickname);
                        statusVo.setZip("");
                        statusVo.setCountry("");
                        statusVo.setCompany("");
                        statusVo.setWebsite("");
                        statusVo.setTitle("");
                        statusVo.setNotes("");

                        statusList.add(statusVo);

                    }
                }

                int size = statusList.size();

                // Posts run one after another on this thread. requestSucceeded becomes true only
                // after the last post returns; a ServiceException part way leaves the earlier
                // posts sent and shows dialog 10.
                if (!statusList.isEmpty()) {
                    for (int i = 0; i < size; i++) {
                        ContactInfo statusVo = statusList.get(i);
                        statusResponse = MercuryClient.getInstance()
                                .postOrderStatus(serviceUrl, accountId,
                                        accountUserId, accountPassword,
                                        2, statusVo);
                        if (i == size - 1) {
                            requestSucceeded = true;
                        }
                    }
                } else {
                    // Nothing to send, neither queued nor ticked stops, shows dialog 30, which
                    // asks the driver to select a stop.
                    requestSucceeded = false;
                    Log.d("FTDR", "StatusVo empty");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showDialog(30);
                        }
                    });
                }
            } else {
                // While paused nothing is sent and dialog 6, unable to update the stop status, is
                // queued.
                requestSucceeded = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        resetSelectAllListeners();
                        showDialog(6);
                    }
                });
            }
        } catch (ServiceException e) {
            requestSucceeded = false;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    resetSelectAllListeners();
                    showDialog(10);
                }
            });
        }
        // The refresh runs on this same worker thread, so the new stop list is fetched only after
        // the status posts.
        if (requestSucceeded) {
            refreshStopList();
        }
    }

    /**
     * Performs a network request to get all stops using the same route number
     * as the previously submitted stops; when offline, updates the selected
     * stops' statuses locally.
     */
    private void refreshStopList() {
        // Online, the stops are fetched again by routeId, saved locally and published to
        // DeliveryActivity.routeSummary. Offline, the spinner's status is stored locally for each
        // ticked stop and the route is reloaded from the local store. A redraw is posted only
        // while requestSucceeded is true.
        if (connectivity.isConnected()) {
            try {
                if (!paused) {
                    Log.d("FTDM", "Refreshing stop list again...");
                    deliveryRoute = MercuryClient
                            .getInstance()
                            .fetchDeliveryRouteStops(
                                    serviceUrl,
                                    accountId,
                                    accountUserId,
                                    accountPassword,
                                    2,
                                    new ServiceConfig().deliveryRouteStopsName,
                                    routeId);
                    // A null route shows dialog 10. A successful fetch does not set
                    // requestSucceeded, so the redraw below depends on the value the caller left.
                    if (deliveryRoute == null) {
                        requestSucceeded = false;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                resetSelectAllListeners();
                                showDialog(10);
                            }
                        });
                    } else {
                        // Saving locally lets the offline paths read this route later through
                        // getRouteData.
                        localStore.saveRouteData(deliveryRoute);
                        DeliveryActivity.routeSummary = deliveryRoute;
                    }
                } else {
                    requestSucceeded = false;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            resetSelectAllListeners();
                            showDialog(27);
                        }
                    });
                }
            } catch (ServiceException e) {
                requestSucceeded = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        resetSelectAllListeners();
                        showDialog(10);
                    }
                });
            }
        } else {
            // Offline, the change is treated as successful at once, because it is only written to
            // the local store.
            ArrayList<Parcel> stops = stopAdapter.getRouteStops();
            int maxRow = stops.size() - 1;
            requestSucceeded = true;
            selectedCodePosition = codeSpinner.getSelectedItemPosition();
            LineItem selectedStatus = deliveryRoute.getItems().get(
                    selectedCodePosition);
            for (int i = 0; i <= maxRow; i++) {
                Parcel stop = stops.get(i);
                if (stop.isActive()) {
                    Log.e(logTag,
                            "In offline Status updated and status code is == "
                                    + selectedStatus.getId() + " description = "
                                    + selectedStatus.getDescription()
                                    + " Order Number " + stop.getOrderNumber());
                    // Each ticked stop is stored with "1" as the second argument; a later online
                    // submit sends stored stops whose sync status is "1".
                    localStore.updateRouteStopStatus(stop.getOrderNumber(), "1",
                            selectedStatus.getId(),
                            selectedStatus.getDescription());
                }
            }

            // The route is reloaded by AppState.selectedRouteId rather than routeId, so the redraw
            // shows the locally stored statuses.
            deliveryRoute = localStore.getRouteData(AppState.selectedRouteId);
        }
        if (requestSucceeded) {
            Log.d("FTDM", "Got new stop list...Refreshing UI...");
            // refreshUiTask itself posts its UI work, so it handles the response code and the
            // paused check before touching views.
            uiHandler.post(refreshUiTask);
        }
    }

    /**
     * Completes this route, if successful reverts back to the other delivery
     * screen.
     */
    private void completeRoute() {
        // Runs the completion request off the UI thread; dialog 15's yes button calls this after
        // showing the cancelable progress dialog.
        Thread thread = new Thread(null, new Runnable() {
            @Override
            public void run() {
                sendRouteComplete();
            }
        }, "completeRouteStatus");
        thread.start();
    }

    /**
     * Performs a network request to complete this route.
     */
    private void sendRouteComplete() {
        // Sends one record for the whole route with status "R", an empty description, the driver
        // name, a 24-hour timestamp and the route id. Success needs both a response code of 0 in
        // completionResult and requestSucceeded; it then deletes the route's local stops and
        // returns to the delivery screen with a refresh. Other outcomes show dialog 18, route
        // completion failed.
        try {
            if (!paused) {
                ArrayList<Contact> statusList = new ArrayList<Contact>();
                Contact statusVo = new Contact();
                statusVo.setStatus("R");
                statusVo.setDescription("");
                statusVo.setDriverName(driverDisplayName);
                statusVo.setTimestamp(DateUtils.formatDateTime24(new Date()));
                statusVo.setRouteId(String.valueOf(deliveryRoute.getShipment()
                        .getRouteId()));
                statusList.add(statusVo);
                if (!statusList.isEmpty()) {
                    completionResult = MercuryClient.getInstance()
                            .postBulkOrderStatus(serviceUrl, accountId,
                                    accountUserId, accountPassword, statusList);
                    requestSucceeded = true;
                }
            } else {
                requestSucceeded = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        resetSelectAllListeners();
                        showDialog(18);
                    }
                });
            }
        } catch (ServiceException e) {
            requestSucceeded = false;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    resetSelectAllListeners();
                    showDialog(18);
                }
            });
        }

        if (completionResult != null && completionResult.getResponseCode() == 0) {
            if (requestSucceeded) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The local stops are removed only when the shipment exists, since its
                        // route id is the key for the delete.
                        if (deliveryRoute.getShipment() != null) {
                            localStore.deleteRouteStops(deliveryRoute
                                    .getShipment().getRouteId());
                        }
                        dismissProgress();
                        // Passing true makes the delivery screen reload its list, so the completed
                        // route no longer appears there.
                        openDeliveryScreen(true);
                    }
                });
            }
        } else {
            requestSucceeded = false;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    resetSelectAllListeners();
                    showDialog(18);
                }
            });
        }
    }

    /**
     * Retrieves the stored Mercury account settings.
     */
    private void loadAccountSettings() {

        try {
            if (storedAccountId != "201") {

                // Each stored value is decrypted with its own key name; serviceUrl is used as
                // stored. Any exception is only logged, which leaves the affected fields null for
                // later requests.
                accountId = Encryption.decrypt("account_id",
                        storedAccountId);

                jobFunction = prefs.getInt("job_function", 0);
                accountUserId = Encryption
                        .decrypt("account_user_id", prefs.getString(
                                "account_user_id", "201"));
                accountPassword = Encryption.decrypt("account_user_password",
                        prefs.getString("account_user_password", "201"));
                serviceUrl = prefs.getString("account_url", "201");
                driverName = Encryption.decrypt("account_driver_name",
                        prefs.getString("account_driver_name", "201"));
                // The display name is decrypted from the same stored driver name entry as
                // driverName.
                driverDisplayName = Encryption.decrypt("account_driver_name",
                        prefs.getString("account_driver_name", "201"));
            }
        } catch (Exception exception) {
            Log.d(logTag, "Exception :: " + exception.getMessage());
        }
    }

    /**
     * Restores the saved selection of this page.
     */
    private void restoreSelection() {
        // 901 is the default returned when no index was saved; the row is highlighted only when an
        // index was saved, the adapter exists, and hasSelection is true.
        SharedPreferences prefs = getSharedPreferences(
                "route_stop_list", Context.MODE_PRIVATE);
        selectedIndex = prefs.getInt("lsit_selected_item_index", 901);
        hasSelection = prefs.getBoolean("selected_index_status", false);
        if (selectedIndex != 901 && stopAdapter != null && hasSelection)
            stopAdapter.setSelectedPosition(selectedIndex);
    }

    /**
     * A tap selects the row, persists the selection, shows a back-cancelable progress dialog and
     * loads the stop's detail with action 21, which opens the detail screen on success.
     */
    class StopItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parentView, View clickView,
                int position, long id) {
            selectedIndex = position;
            hasSelection = true;
            // Set true so that, offline, fetchStopDetail, which does not set it there, still
            // proceeds to the detail screen.
            requestSucceeded = true;
            stopAdapter.setSelectedPosition(selectedIndex);
            stopAdapter.notifyDataSetChanged();
            saveSelectionState();
            showCancelableProgress(getString(R.string.please_wait));
            loadStopDetails(21);
        }
    }

    /**
     * Dispatches by view id: back, select all, clear all, confirm the status code, and the menu.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ArrayList<Parcel> stops;
            int maxRow;
            int i;
            int id = view.getId();

            if (id == R.id.dashboard_list_back_button) {
                backButton
                        .setBackgroundResource(R.drawable.btn_back_over_android);
                openDeliveryScreen(true);
            } else if (id == R.id.route_stop_select_all_image_check) {
                // The checked image clears every stop and then shows the unchecked image; the
                // unchecked image does the reverse, so the two images act as one toggle.
                setSelectAllVisible(false);

                if (deliveryRoute.getShipment() != null) {
                    stops = deliveryRoute.getShipment().getParcels();
                } else {
                    stops = null;
                }

                maxRow = stops.size() - 1;
                for (i = 0; i <= maxRow; i++) {
                    stops.get(i).setActive(false);
                }
                stopAdapter.notifyDataSetChanged();
            } else if (id == R.id.route_stop_select_all_image_uncheck) {
                setSelectAllVisible(true);

                if (deliveryRoute.getShipment() != null) {
                    stops = deliveryRoute.getShipment().getParcels();
                } else {
                    stops = null;
                }
                maxRow = stops.size() - 1;
                for (i = 0; i <= maxRow; i++) {
                    stops.get(i).setActive(true);
                }
                stopAdapter.notifyDataSetChanged();
            } else if (id == R.id.send_delivery_code_button) {
                // Missing permissions send the driver to the permission flow instead of
                // submitting; the confirm button has to be tapped again afterwards.
                if (!hasAllPermissions()) {
                    proceedOrRequestPermissions();
                } else {
                    showProgress(getString(R.string.please_wait));
                    // Offline, the submit needs no location: it checks that some stop is ticked
                    // and then stores the statuses locally through refreshStopList on the UI
                    // thread.
                    if (!connectivity.isConnected()) {
                        submitPending = false;
                        dismissProgress();
                        stops = stopAdapter.getRouteStops();
                        maxRow = stops.size() - 1;

                        // Warn when the last stop is reached without any
                        // stop being selected
                        for (i = 0; i <= maxRow && !stops.get(i).isActive(); i++) {
                            if (i == maxRow) {
                                dismissProgress();
                                showDialog(30);
                                return;
                            }
                        }
                        refreshStopList();
                        return;
                    }
                    // Online, the submit waits for a location fix: the flag is read by
                    // refreshLocationForConfirm once the settings check has started location
                    // updates.
                    submitPending = true;
                    requestLocationSettings();
                }
            } else if (id == R.id.menuButton) {
                openMenu();
            }
        }
    }

    /**
     * Called by the stop list adapter when a stop's map is requested. The stop becomes the
     * selection and the pending map stop, and, online, the route map opens after a location fix
     * arrives; offline, dialog 10 shows at once.
     */
    @Override
    public void onMapRequested(final int selected) {
        selectedIndex = selected;
        stopAdapter.setSelectedPosition(selectedIndex);
        stopAdapter.notifyDataSetChanged();
        saveSelectionState();
        pendingStopIndex = selected;
        // Without permissions the request goes no further than the permission flow;
        // pendingStopIndex stays set.
        if (!hasAllPermissions()) {
            proceedOrRequestPermissions();
        } else {
            if (connectivity.isConnected()) {
                mapPending = true;
                requestLocationSettings();
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(10);
                    }
                });
            }
        }
    }

    /**
     * Each fix runs any pending submit or map request; refreshLocationForConfirm then re-reads the
     * last known location in place of the fix stored here.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.e(logTag, "onLocationChanged()");
        currentLocation = location;
        refreshLocationForConfirm();
    }

    /**
     * Caches the last known fix as soon as the Google API client connects, before any settings
     * check or update request.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.e(logTag, "onConnected()");
        // Once connected with google api, get the location
        displayLocation();

        if (pendingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(logTag, "onConnectionFailed() " + result.getErrorCode());
        Log.i(logTag,
                "Connection failed: ConnectionResult.getErrorCode() = "
                        + result.getErrorCode());
    }

    /**
     * Handles the settings check started by requestLocationSettings. Satisfied settings start
     * updates, which lead to the pending action; a resolvable problem shows the platform dialog,
     * whose answer arrives in onActivityResult with request code 82; an unfixable one offers the
     * system location settings screen.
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
            Log.i(logTag,
                    "Location settings are not satisfied. Show the user a dialog to"
                            + "upgrade location settings ");
            try {
                // Show the dialog by calling startResolutionForResult(),
                // and check the result in onActivityResult().
                status.startResolutionForResult(this, 82);
            } catch (IntentSender.SendIntentException e) {
                Log.i(logTag, "PendingIntent unable to execute request.");
            }
            break;

        // In this case submitPending and mapPending stay set, so they run on the first fix if
        // location updates start later.
        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
            dismissProgress();
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(getResources().getString(
                    R.string.loc_servise_start));

            dialog.setPositiveButton(
                    getResources().getString(R.string.loc_services_positive_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            Intent myIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(myIntent);
                        }
                    });
            dialog.setNegativeButton(
                    getResources().getString(R.string.loc_services_negative_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Declining clears locationSettingsOk, so later status posts carry no
                            // device coordinates.
                            locationSettingsOk = false;
                            dialog.cancel();
                        }
                    });
            dialog.show();
            Log.i(logTag,
                    "Location settings are inadequate, and cannot be "
                            + "fixed here. Dialog not created.");
            break;
        }
    }

    /**
     * Called by the stop list adapter to keep the select-all image in step with the ticks made row
     * by row.
     */
    @Override
    public void setChecked(boolean displaySelectAllCheck) {
        setSelectAllVisible(displaySelectAllCheck);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(logTag, "onConnectionSuspended()");
        // The client reconnects at once; onConnected then runs again and caches the last known
        // fix.
        apiClient.connect();
    }

    /**
     * Maps the delivery route status to code string.
     * 
     * @param status
     *            the delivery route status
     * @return the code string
     */
    public String codeForRouteStatus(int status) {
        // Returns "E" for status 1 and "C" for any other value, for example 2 gives "C".
        return status == 1 ? "E" : "C";
    }

    /**
     * Toggles the select all and unselect all button visibility.
     * 
     * @param displaySelectAllCheck
     *            if true shows the checked image; otherwise shows the
     *            unchecked image
     */
    public void setSelectAllVisible(boolean displaySelectAllCheck) {
        // Exactly one of the two images is visible at any time: the checked image when true, the
        // unchecked image when false.
        if (!displaySelectAllCheck) {
            selectAllUncheckImage.setVisibility(View.VISIBLE);
            selectAllCheckImage.setVisibility(View.GONE);
        } else {
            selectAllCheckImage.setVisibility(View.VISIBLE);
            selectAllUncheckImage.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the stop status to code string.
     * 
     * @param index
     *            the status index
     * @return the code string
     */
    public String codeForOrderStatus(int index) {
        // Returns "E" for indexes above 3 and "C" otherwise, so 4 gives "E" and 3 gives "C".
        return (index > 3 ? "E" : "C");
    }

    /**
     * Needs locationRequest, so onCreate calls createLocationRequest first.
     */
    protected void createLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Needs a built apiClient and locationSettingsRequest; both exist only when checkPlayServices
     * succeeded in onCreate. The answer arrives in onResult.
     */
    protected void requestLocationSettings() {
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(apiClient, locationSettingsRequest);
        result.setResultCallback(this);
    }

    /**
     * This activity serves as both the connection and the failure callback; the client connects in
     * onStart and disconnects in onStop.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.e(logTag, "buildGoogleApiClient");

        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void createLocationRequest() {
        Log.e(logTag, "createLocationRequest");
        // With a smallest displacement of 10 metres, updates are delivered only after the device
        // has moved at least that far.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(locationIntervalMs);
        locationRequest.setFastestInterval(fastestIntervalMs);
        locationRequest
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(smallestDisplacement);
    }

    protected void startLocationUpdates() {
        try {
            Log.e(logTag, "startLocationUpdates()");
            // Updates go to onLocationChanged. A SecurityException from missing permission is only
            // printed, so no fixes arrive and pending requests wait.
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(apiClient, locationRequest,
                            this);
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    protected void stopLocationUpdates() {
        Log.e(logTag, "stopLocationUpdates()");
        // Called from onPause only while the client is connected.
        LocationServices.FusedLocationApi
                .removeLocationUpdates(apiClient, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        // Request code 82 is the location settings resolution started in onResult; accepting
        // starts updates and enables coordinates on posts.
        case 82:
            switch (resultCode) {
            case RESULT_OK:
                Log.i(logTag,
                        "User agreed to make required location settings changes.");
                locationSettingsOk = true;
                startLocationUpdates();
                break;

            case RESULT_CANCELED:
                locationSettingsOk = false;
                Log.i(logTag,
                        "User chose not to make required location settings changes.");
                break;
            }
            break;

        // Request code 2 leads to the camera preview screen, which gets the selected id and the
        // path of the captured image.
        case 2:
            if (resultCode == RESULT_OK) {
                Intent previewIntent = new Intent(this,
                        CameraPicturrPrviewActivity.class);
                previewIntent.putExtra("ID", AppState.selectedId);
                previewIntent.putExtra("isRouteOrUdelive", "Route");
                previewIntent.putExtra("imageUri", ImageCapture.getCurrentImagePath());
                returnedFromActivity = true;
                startActivity(previewIntent);
            }
            break;

        case 1:
            // Request code 1 counts only when the result is OK and its "status" extra is "done".
            if (resultCode == RESULT_OK && data.getExtras().getString(
                    "status").equalsIgnoreCase("done")) {
                returnedFromActivity = true;
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the delivery screen, with a reload, instead of the default back
        // navigation.
        openDeliveryScreen(true);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflater is needed by populateViews to inflate the spinner footer, so it is set
        // before the views are built.
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.route_stop_list);

        // context has to be set before the network checker and the database helper, which are
        // created from it.
        context = this;
        connectivity = new NetworkChecker(context);
        localStore = new DatabaseHelper(context);
        prefs = getSharedPreferences("settings_preferences",
                Context.MODE_PRIVATE);
        // Get account id
        storedAccountId = prefs.getString("account_id", "201");

        try {
            // If not call settings page
            if (storedAccountId.trim().length() > 0
                    && storedAccountId != "201") {
                loadAccountSettings();
            } else {
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                finishOnPause = true;
                startActivity(settingsIntent);
                finish();
            }
        } catch (Exception exception) {
            Log.d(logTag, "Exception :: " + exception.getMessage());
        }

        // Retrieve values from intent
        routeName = getIntent().getStringExtra("Route Name");
        // Arriving from the delivery screen clears the saved selection before populateViews runs
        // restoreSelection, so no stale row is highlighted.
        if (getIntent().getBooleanExtra("Delivery", false)) {
            selectedIndex = -1;
            hasSelection = false;
            saveSelectionState();
        }

        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);

        // Setup UI
        bindViews();
        populateViews();

        // The reload runs on a worker thread while a cancelable progress dialog shows. Offline,
        // the route is loaded from the local store and redrawn; refreshStopList is not called,
        // because its offline branch queues the spinner's status for the ticked stops.
        if (getIntent().getIntExtra("Refresh", 0) == 1) { // Refresh stops
            // Posted, so the progress dialog is created after onCreate has returned and the
            // refresh thread starts from the UI thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCancelableProgress(getString(R.string.please_wait));
                    Thread thread = new Thread(null, new Runnable() {
                        @Override
                        public void run() {
                            if (connectivity.isConnected()) {
                                refreshStopList();
                            } else {
                                Log.e(logTag, "In on create "
                                        + String.valueOf(AppState.selectedRouteId));
                                deliveryRoute = new Catalog();
                                deliveryRoute = localStore
                                        .getRouteData(AppState.selectedRouteId);
                                uiHandler.post(refreshUiTask);
                            }
                        }
                    }, "refreshStopList");
                    thread.start();
                }
            });
        }

        // A route whose stops are already all verified offers completion as soon as the screen
        // opens.
        if (deliveryRoute != null) {
            if (deliveryRoute.getShipment() != null) {
                // Check for overall job completion
                if (areAllStopsComplete()) {
                    showDialog(15);
                }
            }
        }

        // The location request objects are built here because onStart, which runs after onCreate,
        // connects apiClient.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
            createLocationSettingsRequest();
        }
    }

    /**
     * Builds the managed dialogs shown through showDialog: 14 no data found, 10 network error, 8
     * and 30 ask for a stop selection, 6 status update failed, 27 stop list load failed, 18 route
     * completion failed, and 15 the route completion question.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 14) {
            return new AlertDialog.Builder(context)
                    .setMessage(R.string.no_data_found)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).create();

        } else if (id == 10) {

            return new AlertDialog.Builder(context)
                    .setTitle(R.string.network_error)
                    .setMessage(R.string.please_try_again)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).create();
        } else if (id == 8) {
            return new AlertDialog.Builder(context)
                    .setMessage(R.string.confirm_delivery_select)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).create();
        } else if (id == 6) {
            return new AlertDialog.Builder(context)
                    .setMessage(R.string.ftd_unable_stop_status)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).create();
        } else if (id == 27) {
            return new AlertDialog.Builder(context)
                    .setMessage(R.string.ftd_unable_stop_list)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).create();
        } else if (id == 18) {
            return new AlertDialog.Builder(context)
                    .setMessage(R.string.ftd_route_complete_fail)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).create();
        } else if (id == 15) {
            return new AlertDialog.Builder(context)
                    .setMessage(R.string.ftd_route_complete)
                    .setTitle(R.string.ftd_route_complete_title)
                    .setPositiveButton(R.string.ftd_yes,
                            new DialogInterface.OnClickListener() {
                                // Yes shows the cancelable progress dialog and starts the
                                // completion request; dialog 15 is not cancelable, so the driver
                                // has to pick yes or no.
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    showCancelableProgress(getResources()
                                                .getString(
                                                        R.string.please_wait));
                                    completeRoute();
                                }
                            }).setNegativeButton(R.string.ftd_no, null)
                    .setCancelable(false).create();
        } else if (id == 30) {
            return new AlertDialog.Builder(context)
                    .setMessage(R.string.ftd_route_stop_select_stop)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                }
                            }).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the dialog's window from staying attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onPause() {
        // Setting paused makes worker methods that start afterwards skip their network calls, and
        // refreshUiTask skip its redraw.
        paused = true;
        requestSucceeded = false;
        if (apiClient != null && apiClient.isConnected()) {
            stopLocationUpdates();
        }
        // Set when another screen was launched; this screen then finishes so it does not stay
        // behind it.
        if (finishOnPause) {
            dismissProgress();
            finish();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Clears the pause flags and re-enables the back button, which openDeliveryScreen disables
        // as its one-shot guard.
        paused = false;
        finishOnPause = false;
        requestSucceeded = true;
        if (backButton != null) {
            backButton.setEnabled(true);
        }

        // The adapter is reloaded from the static route, which a worker may have replaced while
        // the screen was paused. Without a route, or once the stored date is before today, the
        // screen returns to the delivery screen.
        if (deliveryRoute != null) {
            if (deliveryRoute.getShipment() != null && stopAdapter != null) {
                stopAdapter.setRouteStops(deliveryRoute.getShipment()
                        .getParcels());
                stopAdapter.notifyDataSetChanged();
            }
            stopListView.setOnItemClickListener(new StopItemClickListener());
            Log.e("CFS", "Call from RouteStopListActivity");
            if (prefs != null) {
                lastDateBeforeToday = FTDApplication.isLastDateBeforeToday(
                        prefs.getString("last_date", null), prefs);
            } else {
                prefs = getSharedPreferences(
                        "settings_preferences",
                        Context.MODE_PRIVATE);
                lastDateBeforeToday = FTDApplication.isLastDateBeforeToday(
                        prefs.getString("last_date", null), prefs);
            }

            if (!lastDateBeforeToday) {
                // Location updates restart only when the client is connected and permissions are
                // granted; onPause stopped them.
                if (apiClient != null && apiClient.isConnected()) {
                    if (hasAllPermissions()) {
                        startLocationUpdates();
                    }
                }
            } else {
                openDeliveryScreen(true);
            }
        } else {
            openDeliveryScreen(true);
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient != null) {
            // Connecting triggers onConnected, which caches the last known location; apiClient is
            // null when Play services were unavailable.
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }
}
