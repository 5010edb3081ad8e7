/*
 * Shows the driver's undelivered orders as a tickable list with a reason spinner, opens an order's
 * details on tap, and sends the chosen reason for the ticked orders to the server. onCreate takes
 * the orders from DashBoardActivity.undeliveredOrders, and setupList, run on every resume, drops
 * ids already in pendingOrderIds and rebuilds the adapter. Network and database work runs on plain
 * threads (fetchOrderDetails, submitDeliveries), whose results return through uiHandler to
 * runnables that touch the views. Online, a send passes through the location-settings check and
 * waits for a location before it submits. Offline, "C" orders are only marked in the database with
 * sync status "1", and the next online send includes them. Selection state lives in the
 * "undelivered_order" preferences, so it survives leaving the screen.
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
import android.util.Base64;
import android.util.Log;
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

import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.ContactInfo;
import com.ralvivia.android.model.Payment;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.model.Tag;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.ui.adapter.UnDeliveredItemAdapter;
import com.ralvivia.android.ui.adapter.ZoneSpinnerAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnDeliveredItemActivity  extends BaseMainActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, LocationListener{

    /**
     * One click handler, dispatching on view id, serves the back button, the Send button, the menu
     * image and both select-all images. A new instance is made for each view, and none holds
     * state.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dashboard_list_back_button: {
                    // The pressed artwork is set before leaving. navigateBackToDashboard ignores
                    // the tap when the button is already disabled.
                    backButton.setBackgroundResource(R.drawable.btn_back_over_android);
                    navigateBackToDashboard();
                    break;
                }
                // The checked image shows after select-all was used. Tapping it unticks every
                // order and shows the unchecked image again, and notifyDataSetChanged redraws the
                // rows with the new flags.
                case R.id.dashboard_undelivered_select_all_image_check: {
                    setSelectAllVisible(false);
                    int size = undeliveredOrders.size() - 1;
                    for (int i = 0; i <= size; i++) {
                        undeliveredOrders.get(i).setChecked(false);
                    }
                    listAdapter.notifyDataSetChanged();
                    break;
                }
                // Ticks every order and shows the checked image in place of the unchecked one.
                case R.id.dashboard_undelivered_select_all_image_uncheck: {
                    setSelectAllVisible(true);
                    int size = undeliveredOrders.size() - 1;
                    for (int i = 0; i <= size; i++) {
                        undeliveredOrders.get(i).setChecked(true);
                    }
                    listAdapter.notifyDataSetChanged();
                    break;
                }
                case R.id.btn_dilivery_status_send: {
                    // size is the last index, so with an empty list it is -1 and the scans below
                    // never run.
                    int size = undeliveredOrders.size() - 1;

                    if (hasAllPermissions()) {

                        // The progress dialog stays up across the asynchronous send, and whichever
                        // step ends the send closes it later.
                        showProgress(context.getString(R.string.please_wait));
                        if(networkChecker.isOnline()) {
                            // Check for the tick mark selection
                            for (int i = 0; i <= size && !undeliveredOrders.get(i).isChecked(); i++) {
                                if (i == size) {
                                    dismissProgress();
                                    showDialog(5);
                                    return;
                                }
                            }
                            // sendPending tells the location chain that the next location should
                            // start the submit. getCurrentLocation reads the flag and clears it.
                            sendPending = true;
                            checkOffline();
                        }else{
                            // Check for the tick mark selection
                            for (int i = 0; i <= size && !undeliveredOrders.get(i).isChecked(); i++) {
                                if (i == size) {
                                    dismissProgress();
                                    showDialog(5);
                                    return;
                                }
                            }
                            // Offline there is no location to wait for, so checkOffline handles
                            // the orders directly and the flag stays off.
                            sendPending = false;
                            checkOffline();
                        }
                    } else {
                        // No send starts in this branch; only proceedOrRequestPermissions runs.
                        proceedOrRequestPermissions();
                    }
                    break;
                }
                case R.id.menuButton:{
                    openMenu();
                    break;
                }
            }
        }
    }

    /**
     * Tapping a row locks the list and the select-all images, so a second tap cannot start a
     * parallel fetch. It then records and persists the position and starts the background fetch of
     * that order.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            setListClickable(false);
            listSelectedIndex = position;
            setSelectAllVisible(false);
            listAdapter.setSelectedPosition(listSelectedIndex);
            // The position is read back so that the stored index is the one the adapter accepted.
            listSelectedIndex = listAdapter.getSelectedPosition();
            // The index is persisted before the fetch, so loadPreferences can apply it again when
            // the screen is rebuilt.
            saveState();
            showProgress(getString(R.string.please_wait));
            startFetchDetails();
        }

    }

    private final static String logTag = UnDeliveredItemActivity.class.getSimpleName();

    /**
     * Static, so the list outlives this instance and other classes in the package can reach it.
     * onCreate fills it from DashBoardActivity. removeCompletedItems, checkOffline and
     * refreshListTask replace it with filtered copies instead of removing entries in place.
     */
    static List<Product>            undeliveredOrders;

    /**
     * Holds the order read by fetchOrderDetails. openDetailsTask opens the details screen only
     * when this is non-null and has response code 0.
     */
    static Product                  orderDetail             = null;

    /**
     * createLocationRequest uses these three values. Updates come about every 10000 ms, never
     * faster than every 5000 ms, and only after the device has moved at least 10 metres.
     */
    private static int updateInterval = 10000;

    private static int fastestInterval = 5000;

    private static int smallestDisplacement = 10;

    private TextView                titleText;

    private Button                  backButton;

    private ListView                listView;

    private LinearLayout            footerLayout;

    private Button                  sendButton;

    private ImageView               selectAllCheckImage;

    private ImageView               selectAllUncheckImage;

    private Spinner                 statusSpinner;

    private ImageView				menuImage;

    private Context                 context;

    /**
     * The order whose details are being fetched. The worker thread takes it from undeliveredOrders
     * at listSelectedIndex.
     */
    private Product                 selectedItem;

    private UnDeliveredItemAdapter  listAdapter;

    private ProgressDialog          progressDialog;

    /**
     * listSelectedIndex is the row opened for details. selectedIndex, together with
     * selectedIndexStatus, is a position that onResume scrolls to once. Both indices are -1 when
     * nothing is selected, and saveState persists them.
     */
    private int                     listSelectedIndex, selectedIndex;

    private boolean                 selectedIndexStatus;


    /**
     * undeliveredPrefs holds the selection state. settingsPrefs holds the encrypted account values
     * that loadPreferences reads.
     */
    private SharedPreferences       undeliveredPrefs, settingsPrefs;

    /**
     * Result of the most recent postOrderStatus call. refreshListTask treats level 0 as success.
     */
    private Tag 	               submitResult;

    /**
     * loadPreferences decrypts these, and every MercuryClient call passes them. driverName also
     * goes into the email field of each submitted contact.
     */
    private String                 accountId, accountUrl, accountUserId, accountUserPassword, driverName;

    /**
     * Both worker threads share this flag. It is set true when a fetch or the last post completes
     * and false on failure, and each worker checks it at the end to decide whether to post its
     * follow-up runnable.
     */
    private boolean                 dataReady;

    /**
     * Copies of the coordinates of the last location read. The submitted payload takes its
     * coordinates from lastLocation instead.
     */
    private double latitude;

    private double longitude;

    /**
     * The most recent location, from onLocationChanged or getLastLocation. submitDeliveries sends
     * its coordinates as city and state when location is enabled and the device is online.
     */
    private Location lastLocation;

    private LocationRequest locationRequest;

    /**
     * Built once in onCreate from locationRequest, and passed to checkLocationSettings on each
     * online send.
     */
    protected LocationSettingsRequest locationSettings;

    /**
     * Dialog id shown when fetching order details fails. uiHandler handles a message with this
     * what value the same way.
     */
    private final int errorDialogId=4;

    /**
     * Request code for the location-settings resolution dialog; the user's answer arrives in
     * onActivityResult.
     */
    private static final int REQUEST_LOCATION = 80;

    private boolean startUpdatesPending=false;

    /**
     * Built in onCreate only when checkPlayServices succeeds. onStart connects it and onStop
     * disconnects it.
     */
    private GoogleApiClient apiClient;

    private DatabaseHelper orderDatabase;

    /**
     * One map per queued order in the last submit, each under the key "userReferenceID". After a
     * successful submit, refreshListTask deletes those orders from the store.
     */
    @SuppressWarnings("rawtypes")
    private ArrayList<HashMap<String, String>> referenceMaps;

    /**
     * Delivery reasons for the spinner. They come from DashBoardActivity when it supplies them;
     * otherwise setupList builds a fixed list. Spinner positions index straight into this list.
     */
    private ArrayList<Payment> reasons = null;

    NetworkChecker networkChecker;

    /**
     * context is set to the activity itself. The screen starts with no selection and no send
     * waiting, and location counts as disabled until the settings check succeeds.
     */
    public UnDeliveredItemActivity() {
        context= this;
        selectedIndex = -1;
        selectedIndexStatus = false;
        sendPending = false;
        locationEnabled=false;
    }

    /**
     * True from a Send tap while online until a location starts the submit. It is also cleared
     * when no location is available, on a security exception, or when the settings dialog is
     * declined.
     */
    private boolean sendPending;

    /**
     * Set by a successful settings check or an accepted resolution dialog. Submitted contacts
     * carry coordinates only while this is true.
     */
    private boolean locationEnabled;

    /**
     * isActivityPaused stops the details screen from opening and a submit from being built while
     * the screen is in the background. isNavigating makes onPause close the progress dialog when
     * this screen starts another.
     */
    private boolean isActivityPaused, isNavigating;

    //Handler to communicate with the UI thread
    private Handler uiHandler = new Handler() {
        // Message 0 closes the progress dialog, and message errorDialogId also shows the error
        // dialog. Both post the work to run afterwards instead of running it inline.
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }

            else if (message.what == errorDialogId) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        showDialog(errorDialogId);
                    }
                });
            }
        }
    };

    /**
     * Thread to fetch the details of the order
     */
    private Runnable fetchDetailsTask = new Runnable() {
        @Override
        public void run() {
            fetchOrderDetails();
        }
    };

    boolean dataLoaded;

    /**
     * fetch order details
     * Connect to the server to fetch the details of the selected order
     */
    private void fetchOrderDetails() {

        // dataReady starts true, and only the ServiceException branch clears it. The success
        // runnable is therefore posted after either a server fetch or a local read.
        try {
            dataReady = true;

            selectedItem = undeliveredOrders.get(listSelectedIndex);
            // The server is asked only when the device is online and AppState.syncPending is
            // false. Otherwise the copy in the local database is read by the order's user
            // reference.
            if(!AppState.syncPending && networkChecker.isOnline()){
                orderDetail = MercuryClient.getInstance().fetchOrderDetail(accountUrl, 			accountId, accountUserId, 
                        accountUserPassword, 2, "UndeliveredOrders", selectedItem.getUserReference());

                // The fetched detail is written back to the store, so a later offline open reads
                // the same data.
                orderDatabase.updateUndeliveredOrder(orderDetail);


            }else{
                orderDetail = new Product();
                orderDetail = orderDatabase.getUndeliveredOrder(selectedItem.getUserReference());
            }
        } catch (ServiceException se) {
            Log.e(logTag, "FtdMercuryServiceException: " + se.getMessage());

            dataReady = false;

            // Views may only be touched on the main thread, so the failure handling goes through
            // uiHandler. The select-all listeners are rebound so the screen can be used again.
            uiHandler.post(new Runnable() {
                public void run() {
                    dismissProgress();
                    bindSelectAllListeners();
                    showDialog(errorDialogId);
                }
            });
        }

        if (dataReady) {
            // Opening the details screen must also happen on the main thread.
            uiHandler.post(openDetailsTask);
        }
    }

    /**
     * Thread to open details activity
     */
    private Runnable openDetailsTask = new Runnable() {
        // When the detail is missing or its response code is not 0, dialog 2 is shown. When the
        // screen is paused or finishing, only the progress dialog is closed and no screen opens.
        public void run() {
            //moving to sub screen
            if (orderDetail != null && orderDetail.getResponseCode() == 0) {
                if (!isActivityPaused
                        && !isFinishing()) {
                    final Intent detailsIntent = new Intent(context, 			UnDeliveredOrderDetailsActivity.class);
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Marks the move so that onPause treats the coming pause as navigation.
                    isNavigating= true;
                    dismissProgress();
                    context.startActivity(detailsIntent);
                    
                }else{
	                dismissProgress();
                }
            } else {
                uiHandler.post(new Runnable() {
                    public void run() {
                        dismissProgress();
                        bindSelectAllListeners();
                        showDialog(2);
                    }
                });
            }
        }
    };


    /**
     * Bind click listeners on list, buttons and menu
     */
    private void bindListeners() {
        // Runs on every onResume. The select-all images get their listeners separately, through
        // bindSelectAllListeners.
        listView.setOnItemClickListener(new ItemClickListener());
        backButton.setOnClickListener(new ButtonClickListener());
        sendButton.setOnClickListener(new ButtonClickListener());
        menuImage.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Bind click listeners on SelectAll options
     */
    private void bindSelectAllListeners() {
        // setOnClickListener also turns clickability back on, so rebinding undoes the
        // setClickable(false) done by hideListView or setListClickable.
        selectAllCheckImage	.setOnClickListener(new ButtonClickListener());
        selectAllUncheckImage.setOnClickListener(new ButtonClickListener());
    }

    /**
     * navigate to dashboard
     */
    private void navigateBackToDashboard() {
        // The enabled check makes repeated back taps harmless. The first tap disables the button,
        // and onResume enables it again.
        if (backButton.isEnabled()) {
            backButton.setEnabled(false);
            isNavigating= true;
            // The stored selection is cleared, so the next visit starts with nothing highlighted.
            listSelectedIndex 		= -1;
            selectedIndex 			= -1;
            selectedIndexStatus 	= false;
            saveState();
            final Intent dashboardIntent = new Intent(this, DashBoardActivity.class);
            startActivity(dashboardIntent);
            finish();
        }
    }

    /**
     * Dimiss the progress dialog
     */
    private void dismissProgress() {
        // Does nothing when no dialog exists or it is already closed, so every exit path can call
        // it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void saveState() {
        // Writes the three selection values with commit, which writes synchronously, so they are
        // stored before a following startActivity or finish. The keys must match the ones read in
        // loadPreferences.
        undeliveredPrefs = getSharedPreferences("undelivered_order", 0);
        SharedPreferences.Editor editor = undeliveredPrefs.edit();
        editor.putInt	("lsit_selected_item_index",listSelectedIndex);
        editor.putInt	("selected_index",selectedIndex);
        editor.putBoolean("selected_index_status",selectedIndexStatus);
        editor.commit();
    }

    private void startFetchDetails() {
        // Runs fetchDetailsTask off the main thread, because it may call the server.
        new Thread(null,fetchDetailsTask,"DashboardItemDetails").start();
    }

    /**
     *load user details from SharedPrferences
     */
    private void loadPreferences() {
        // Absent preferences read as "201". Each credential is decrypted with its own field name.
        // An exception in any decrypt is caught, and the fields after it keep their earlier
        // values.
        String encryptedAccountId;

        settingsPrefs = getSharedPreferences("settings_preferences", 0);
        encryptedAccountId=settingsPrefs.getString("account_id","201");
        try{
            if(encryptedAccountId!="201"){
                accountId 			= Encryption.decrypt("account_id", encryptedAccountId);
                accountUserId		=Encryption.decrypt("account_user_id", settingsPrefs.getString	("account_user_id", "201"));
                accountUserPassword = Encryption.decrypt("account_user_password", settingsPrefs.getString	("account_user_password", "201"));
                accountUrl 			= settingsPrefs.getString	("account_url", "201");
                driverName 			= Encryption.decrypt("account_driver_name", settingsPrefs.getString("account_driver_name", "201"));



                undeliveredPrefs = getSharedPreferences("undelivered_order", 0);
                // 901 is returned when nothing was saved, so the adapter highlight is applied only
                // for a stored index.
                listSelectedIndex=undeliveredPrefs.getInt	("lsit_selected_item_index",901);
                selectedIndex=undeliveredPrefs.getInt		("selected_index",901);
                selectedIndexStatus=undeliveredPrefs.getBoolean("selected_index_status",false);
                if(listSelectedIndex!=901){
                    // listAdapter stays null until setupList has built it once.
                    if(listAdapter!=null){
                        listAdapter.setSelectedPosition(listSelectedIndex);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();

        }
    }

    /**
     * Set list items from undeliveredOrders
     */
    private void setupList() {
        // Runs on every resume. It reloads credentials and selection, drops orders already sent,
        // and builds a fresh adapter over the current list.
        loadPreferences();
        if(undeliveredOrders!=null){
            if(!undeliveredOrders.isEmpty()){
                // Only a non-empty list is filtered.
                removeCompletedItems();
            }
            titleText.setText(context.getResources().getString(R.string.undelivered_orders));
            listAdapter	= new UnDeliveredItemAdapter(this,R.layout.undelivered_list_item, undeliveredOrders);
            setSelectAllVisible(false);
            listAdapter.notifyDataSetChanged();
            listView.setAdapter(listAdapter);
            // With no orders, the footer holding the spinner and the Send button is removed.
            if(undeliveredOrders.size()==0){
                listView.removeFooterView(footerLayout);
            }

            if(!undeliveredOrders.isEmpty()){
                // Reasons from the dashboard take priority. The fixed list below is built once and
                // reused on later resumes, because reasons is no longer null after that.
                if(reasons!=null){
                    statusSpinner.setAdapter(new ZoneSpinnerAdapter(reasons, context));
                }else{
                    reasons = new ArrayList<>();

                    // List position must match spinner position, because the send code reads
                    // reasons.get(statusSpinner.getSelectedItemPosition()).
                    reasons.add(new Payment(1, "Delivered", 1, 2));
                    reasons.add(new Payment(2, "Left with neighbour", 2, 2));
                    reasons.add(new Payment(3, "Left at front door", 3, 2));
                    reasons.add(new Payment(4, "Not at home", 4, 1));
                    reasons.add(new Payment(5, "Not at work", 5, 1));
                    reasons.add(new Payment(6, "Discharged from hospital", 6, 1));
                    reasons.add(new Payment(7, "Bad address", 7, 1));
                    reasons.add(new Payment(8, "In ICU", 8, 1));
                    reasons.add(new Payment(9, "Damaged", 9, 1));
                    reasons.add(new Payment(10, "Office closed", 10, 1));
                    reasons.add(new Payment(11, "Refused", 11, 1));
                    reasons.add(new Payment(12, "Other", 12, 1));

                    statusSpinner.setAdapter(new ZoneSpinnerAdapter(reasons, context));
                }
            }
        }
    }

    /**
     * Remove completed items
     */
    private void removeCompletedItems() {
        // Keeps, in their original order, the orders whose user reference is not in
        // pendingOrderIds. With orders A, B and C and pendingOrderIds holding B, the list becomes
        // A, C.
        ArrayList<Product> remainingOrders;
        if(pendingOrderIds!=null && !pendingOrderIds.isEmpty()){
            int size = undeliveredOrders.size();
            remainingOrders = new ArrayList<>();
            for(int i=0; i<size; i++){
                String pk = undeliveredOrders.get(i).getUserReference();
                if(!pendingOrderIds.contains(pk)){
                    remainingOrders.add(undeliveredOrders.get(i));
                }
            }


            // The selection is reset because positions in the filtered list no longer match the
            // saved ones.
            listSelectedIndex 		= -1;
            selectedIndex 			= -1;
            selectedIndexStatus 	= false;
            undeliveredOrders		= remainingOrders;

            saveState();
            bindSelectAllListeners();

            // An empty result hides the list and disables its controls.
            if(remainingOrders.size()==0){
                hideListView();
            }
        }else{
            saveState();
            bindSelectAllListeners();
            if(undeliveredOrders.size()==0){
                hideListView();
            }
        }
    }

    /**
     * Hide listview
     */
    private void hideListView() {
        // The views stay attached and only visibility and clickability change, so
        // bindSelectAllListeners can make the images clickable again.
        listView.setClickable(false);
        selectAllUncheckImage.setClickable(false);
        selectAllCheckImage.setClickable(false);
        listView.setVisibility(View.GONE);
    }

    /**
     * Shows the progress UI for a connection task.
     *
     * @param msg
     */
    private void showProgress(String msg) {
        // Any open dialog is closed first, so progressDialog tracks one dialog at a time. The new
        // dialog is indeterminate and has an empty title.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(context, "", msg, true);
    }

    /**
     * Sets the clickable state of the list view and the select-all images
     *
     * @param flag
     */
    private void setListClickable(boolean flag) {
        listView.setClickable(flag);
        selectAllUncheckImage.setClickable(flag);
        selectAllCheckImage.setClickable(flag);
    }

    /**
     * Init views
     */
    private void initViews() {
        // Title Bar Contents
        titleText 				= (TextView) findViewById(R.id.dashboard_title_text);
        backButton 				= (Button) findViewById(R.id.dashboard_list_back_button);

        selectAllCheckImage		= (ImageView) findViewById(R.id.dashboard_undelivered_select_all_image_check);
        selectAllUncheckImage	= (ImageView) findViewById(R.id.dashboard_undelivered_select_all_image_uncheck);



        listView = (ListView) findViewById(R.id.dashboard_undelivered_list_view_id);
        listView.setItemsCanFocus(false);


        // The footer with the reason spinner and the Send button is inflated separately and added
        // below the rows. It scrolls with the list, and its views are found through footerLayout,
        // not the activity layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerLayout = (LinearLayout) inflater.inflate(R.layout.delivery_confirm_button,
                null);

        statusSpinner 	= (Spinner) footerLayout.findViewById(R.id.spinner_dilivery_status);
        sendButton		= (Button) footerLayout.findViewById(R.id.btn_dilivery_status_send);
        listView.addFooterView(footerLayout);

        menuImage = (ImageView) findViewById(R.id.menuButton);
    }

    /**
     * Check select all or not
     * @param value
     */
    public void setSelectAllVisible(boolean value) {
        // Exactly one of the two images is visible: false shows the unchecked image and true shows
        // the checked one.
        if (!value) {
            selectAllUncheckImage.setVisibility(View.VISIBLE);
            selectAllCheckImage.setVisibility(View.GONE);
        } else {
            selectAllCheckImage.setVisibility(View.VISIBLE);
            selectAllUncheckImage.setVisibility(View.GONE);
        }
    }

    /**
     * get reson type
     * @param fee
     */
    public String getReasonType(int fee){

        // A fee of 1 maps to "E", and any other value maps to "C". checkOffline, submitDeliveries
        // and refreshListTask branch on this letter.
        return fee==1?"E":"C";
    }

    /**
     * Checks offline options
     */
    private void checkOffline() {
        // Online, the send continues asynchronously through the location-settings check, and the
        // submit happens once a location arrives. Offline, the ticked orders are handled here at
        // once.
        if(networkChecker.isOnline()){
            Log.e(logTag, "In check offline ==> Online");

            checkLocationSettings();
        }
        else{
            Log.e(logTag, "In check offline ==> Offline");
            // Offline there is no location to wait for, so no later location update may start a
            // submit.
            sendPending = false;
            ArrayList<Product> remainingOrders;
            remainingOrders=new ArrayList<Product>();
            // The reason is read once from the spinner and applies to every ticked order.
            String type = getReasonType(reasons.get(statusSpinner.getSelectedItemPosition()).getFee());
            int size=undeliveredOrders.size()-1;

            // Unticked orders stay, and ticked orders also stay when the type is "E". Ticked "C"
            // orders leave the list: their references go into pendingOrderIds so setupList keeps
            // them out, and the database marks them with sync status "1" for the next online
            // submit. With five orders, two of them ticked, and a "C" reason, three remain and two
            // are queued.
            for(int j=0;j<=size;j++){
                if(!undeliveredOrders.get(j).isChecked()){
                    remainingOrders.add(undeliveredOrders.get(j));
                }
                else if(undeliveredOrders.get(j).isChecked()&&type.equals("E")){
                    remainingOrders.add(undeliveredOrders.get(j));
                }
                else{
                    pendingOrderIds.add(undeliveredOrders.get(j).getUserReference());
                    //mark the order for later submission
                    orderDatabase.updateUndeliveredSyncStatus(undeliveredOrders.get(j).getUserReference(),"1");
                }
            }

            undeliveredOrders=remainingOrders;

            dismissProgress();
            // Ticks on the remaining orders are cleared, so a later Send does not include them
            // again.
            for(int i=0; i<=undeliveredOrders.size()-1; i++){
                if(undeliveredOrders.get(i).isChecked()){
                    undeliveredOrders.get(i).setChecked(false);
                }
            }

            listAdapter.refresh();
            setSelectAllVisible(false);
            // The adapter gets the new list, because undeliveredOrders now refers to a different
            // object.
            listAdapter.setItems(undeliveredOrders);
            listAdapter.refresh();

            listSelectedIndex 		= -1;
            selectedIndex 			= -1;

            // An empty list is hidden and its controls disabled. Otherwise the select-all images
            // get their listeners back.
            if(undeliveredOrders.size()==0){
                Log.e(logTag, "mUndeliveredDataList size is zero so cleared all views from listView");
                listView.setClickable(false);
                setSelectAllVisible(false);
                selectAllUncheckImage.setClickable(false);
                selectAllCheckImage.setClickable(false);
                listView.setVisibility(View.GONE);
            }else{
                bindSelectAllListeners();
            }
        }
    }

    /**
     * submit deliveries
     */
    private void startSubmitting() {
        // Runs submitTask on its own thread, because it posts to the server. getCurrentLocation
        // calls this once a location exists.
        new Thread(null,submitTask,"AllUndeliveredListOrderStatus").start();
    }

    /**
     * Thread to submit the selected order statuses
     */
    private Runnable submitTask = new Runnable() {
        public void run() {
            submitDeliveries();
        }
    };

    /**
     * Refreshes the list after submission, or shows an error
     */
    private Runnable refreshListTask = new Runnable() {
        public void run() {
            // Runs on the main thread after submitDeliveries. submitResult holds only the result
            // of the final post, so level 0 here reflects that last call.
            if(submitResult != null && submitResult.getLevel() == 0)
            {	 //refresh the view, also while the screen is paused: the sent orders must leave
                // the list and the store, and onResume shows the list as it is left here
                    uiHandler.post(new Runnable() {
                        public void run() {
                            dismissProgress();
                            ArrayList<Product> items;
                            items=new ArrayList<Product>();
                            // The reason type is read from the spinner's current selection.
                            Payment payment = reasons.get(statusSpinner.getSelectedItemPosition());
                            String type = getReasonType(payment.getFee());

                            // Only "C" results remove the submitted orders. They are dropped from
                            // the list, recorded in pendingOrderIds so later setupList calls
                            // filter them out, and deleted from the local store. "E" results leave
                            // the orders listed and only clear their ticks. Queued orders sent along
                            // are deleted from the store either way.
                            if(type.equalsIgnoreCase("C")){
						
                                for(int i=0;i<=undeliveredOrders.size()-1;i++){
							
                                    if(!undeliveredOrders.get(i).isChecked()){
                                        items.add(undeliveredOrders.get(i));
                                    }
                                    else{
                                        undeliveredOrders.get(i).setChecked(false);
							
                                        pendingOrderIds.add(undeliveredOrders.get(i).getUserReference());
                                        //delete from database
                                        orderDatabase.deleteUndeliveredOrder(undeliveredOrders.get(i).getUserReference());
                                    }
                                }
			
                                undeliveredOrders=items;
                                listAdapter.setItems(undeliveredOrders);
                                listAdapter.refresh();
                            }else{
                                for(int i=0;i<=undeliveredOrders.size()-1;i++){
                                    if(undeliveredOrders.get(i).isChecked()){
                                        undeliveredOrders.get(i).setChecked(false);
                                    }
                                }
                                listAdapter.refresh();
                            }

                            //delete the submitted stored orders from database
                            if(referenceMaps!=null && !referenceMaps.isEmpty()){

                                for(int i=0;i<referenceMaps.size();i++){
                                    orderDatabase.deleteUndeliveredOrder(referenceMaps.get(i).get("userReferenceID"));
                                }

                                // Cleared after the deletes, so a later refresh does not delete
                                // the same orders again.
                                referenceMaps=null;

                            }
			
                            // Positions shifted or ticks were cleared, so the saved selection is
                            // reset and persisted by saveState below.
                            listSelectedIndex 	= -1;
                            selectedIndex 		= -1;
                            if(undeliveredOrders.size()==0){
                                listView.setClickable(false);
                                setSelectAllVisible(false);
                                selectAllUncheckImage.setClickable(false);
                                selectAllCheckImage.setClickable(false);
                                listView.setVisibility(View.GONE);
                            }else{
                                bindSelectAllListeners();
                            }
                            setSelectAllVisible(false);
                            saveState();
                        }
                    });
            }
            else
            {
                //show error
                uiHandler.post(new Runnable() {
                    // A non-zero level or a missing result shows dialog 3. The list keeps its
                    // ticks, so the user can send again.
                    public void run() {
                        dismissProgress();
                        bindSelectAllListeners();
                        showDialog(3);
                    }
                });
            }
        }
    };



    /**
     * Submit the selected order status information
     * Connect to the server to submit the order status
     */
    @SuppressWarnings("rawtypes")
    private void submitDeliveries() {

        try 
        {
            // A paused screen builds and sends nothing and shows dialog 3 instead.
            if(!isActivityPaused )
            {
                Log.e(logTag, "mUndeliveredDataList size is = "+ String.valueOf(undeliveredOrders.size()));

                // One ContactInfo is built per order to send. Every order queued offline in the
                // database comes first, then every ticked order in the list. Each contact is
                // posted separately afterwards.
                List<ContactInfo> contactsList 	= new ArrayList<ContactInfo>();
                ContactInfo contact 			= null;

                String zip="", company = "";
                String notes = "", title="", fax = "";
                String mobile  = "",firstName = "", lastName = "";
                String city="",state="",region="";
                String country="", website = "";

                //for order images
                Attachment attachment;
                String signatureImage="", pictureImage="" ;


                // Every stored undelivered order is loaded, but only those whose sync status is
                // "1", as set by checkOffline, are sent.
                ArrayList<Product> orders = orderDatabase.getAllUndeliveredOrders();

                if(orders!=null){
                    Product order;
                    HashMap<String, String> referenceMap;
                    // Recreated on each submit, so it lists the queued orders of this batch only.
                    referenceMaps = new ArrayList<HashMap<String,String>>();

                    for(int i=0; i<orders.size(); i++){

                        if(orderDatabase.getUndeliveredStatus(orders.get(i).getUserReference()).getSyncStatus().equalsIgnoreCase("1")){

                            contact = new ContactInfo();
                            referenceMap = new HashMap<String, String>();
                            // A blank field is sent blank, not with the value of the order before.
                            zip = company = notes = title = fax = mobile = country = website = "";

                            order = orders.get(i);

                            // Each order field goes into its fixed ContactInfo slot only when it
                            // is non-null and non-empty; otherwise the slot stays blank from the
                            // reset above. The slot names differ from the order field names. The
                            // ticked-order loop below uses the same mapping, so the two must be
                            // changed together.
                            if(order.getRecipientAddress()!=null && !order.getRecipientAddress().equalsIgnoreCase("")){
                                country 	= order.getRecipientAddress();
                            }

                            if(order.getFirmName()!=null && !order.getFirmName().equalsIgnoreCase("")){
                                zip 	= order.getFirmName();
                            }

                            if(order.getRecipientCity()!=null && !order.getRecipientCity().equalsIgnoreCase("")){
                                company=order.getRecipientCity();
                            }

                            if(order.getRecipientZip()!=null && !order.getRecipientZip().equalsIgnoreCase("")){
                                website=order.getRecipientZip();
                            }

                            if(order.getRecipientPhone()!=null && !order.getRecipientPhone().equalsIgnoreCase("")){
                                notes=order.getRecipientPhone();
                            }

                            if(order.getRecipientState()!=null && !order.getRecipientState().equalsIgnoreCase("")){
                                title=order.getRecipientState();
                            }

                            if(order.getLatitude()!=null && !order.getLatitude().equalsIgnoreCase("")){
                                fax=order.getLatitude();
                            }

                            if(order.getLongitude()!=null && !order.getLongitude().equalsIgnoreCase("")){
                                mobile=order.getLongitude();
                            }

                            // The user reference also keys the signature lookup and the
                            // referenceMap entry.
                            if(order.getUserReference()!=null && !order.getUserReference().equalsIgnoreCase("")){
                                firstName=order.getUserReference();
                            }

                            //setting userreferenceID in referenceMap for reference purpose
                            referenceMap.put("userReferenceID", firstName);

                            //setting current location in city and state
                            if(locationEnabled&&lastLocation!=null&&networkChecker.isOnline()){
                                // Coordinates are sent as decimal strings; a latitude of 51.5
                                // becomes "51.5".
                                city 	= String.valueOf(lastLocation.getLatitude());
                                state 	= String.valueOf(lastLocation.getLongitude());
                            }

                            //send order image if available
                            signatureImage = pictureImage = region = "";
                            // An attachment whose key is "0" counts as none. The signature bytes
                            // and the picture bytes are each Base64-encoded without line breaks,
                            // and the signature's MIME type goes into region.
                            attachment = orderDatabase.getUndeliveredSignature(firstName);

                            if(attachment!=null&&!attachment.getKey().equalsIgnoreCase("0")){

                                //if have signature data
                                if(attachment.getData()!=null){
                                    byte[] attachmentBytes = attachment.getData();
                                    region=attachment.getMimeType();
                                    signatureImage = Base64.encodeToString(attachmentBytes, Base64.NO_WRAP);
                                }

                                //if have picture
                                if(attachment.getPicture()!=null){
                                    byte[] pictureBytes = attachment.getPicture();
                                    pictureImage = Base64.encodeToString(pictureBytes, Base64.NO_WRAP);
                                }

                            }


                            // Queued orders carry the reason currently selected on the spinner.
                            Payment payment = reasons.get(statusSpinner.getSelectedItemPosition());
                            String reason = payment.getReference();

                            // Only "C" orders are queued (checkOffline), so each is sent as "C".
                            lastName = "C";


                            contact.setLastName(lastName);
                            contact.setZip(zip);
                            contact.setCountry(country);
                            contact.setCompany(company);
                            contact.setWebsite(website);
                            contact.setTitle(title);
                            contact.setNotes(notes);
                            contact.setFax(fax);
                            contact.setMobile(mobile);
                            contact.setFirstName(firstName);

                            contact.setEmail(driverName);
                            contact.setPhone(DateUtils.getIsoTimestamp());

                            contact.setDepartment(signatureImage);
                            contact.setRegion(region);
                            contact.setLabel(pictureImage);
                            contact.setCity(city);
                            contact.setState(state);

                            //setting reason code
                            contact.setAddress(reason);

                            // The map is added next to its contact, so that after success
                            // refreshListTask deletes exactly these queued orders.
                            referenceMaps.add(referenceMap);
                            contactsList.add(contact);
                        }
                    }
                }

                // Ticked orders from the list are added after the queued ones.
                for(int i=0;i<undeliveredOrders.size();i++)
                {

                    if(undeliveredOrders.get(i).isChecked())
                    {
                        contact = new ContactInfo();
                        zip = company = notes = title = fax = mobile = country = website = "";

                        if(undeliveredOrders.get(i).getRecipientAddress()!=null && !undeliveredOrders.get(i).getRecipientAddress().equalsIgnoreCase("")){
                            country 	= undeliveredOrders.get(i).getRecipientAddress();
				
                        }
				
                        if(undeliveredOrders.get(i).getFirmName()!=null && !undeliveredOrders.get(i).getFirmName().equalsIgnoreCase("")){
                            zip 	= undeliveredOrders.get(i).getFirmName();
				
                        }
				
                        if(undeliveredOrders.get(i).getRecipientCity()!=null && !undeliveredOrders.get(i).getRecipientCity().equalsIgnoreCase("")){
                            company=undeliveredOrders.get(i).getRecipientCity();
				
                        }
				
				
                        if(undeliveredOrders.get(i).getRecipientZip()!=null && !undeliveredOrders.get(i).getRecipientZip().equalsIgnoreCase("")){
                            website=undeliveredOrders.get(i).getRecipientZip();
				
                        }
				
                        if(undeliveredOrders.get(i).getRecipientPhone()!=null && !undeliveredOrders.get(i).getRecipientPhone().equalsIgnoreCase("")){
                            notes=undeliveredOrders.get(i).getRecipientPhone();
				
                        }
				
                        if(undeliveredOrders.get(i).getRecipientState()!=null && !undeliveredOrders.get(i).getRecipientState().equalsIgnoreCase("")){
                            title=undeliveredOrders.get(i).getRecipientState();
				
                        }
				
                        if(undeliveredOrders.get(i).getLatitude()!=null && !undeliveredOrders.get(i).getLatitude().equalsIgnoreCase("")){
                            fax=undeliveredOrders.get(i).getLatitude();
				
                        }
				
                        if(undeliveredOrders.get(i).getLongitude()!=null && !undeliveredOrders.get(i).getLongitude().equalsIgnoreCase("")){
                            mobile=undeliveredOrders.get(i).getLongitude();
				
                        }
				
                        if(undeliveredOrders.get(i).getUserReference()!=null && !undeliveredOrders.get(i).getUserReference().equalsIgnoreCase("")){
                            firstName=undeliveredOrders.get(i).getUserReference();
				
                        }


				//setting current location in city and state
				if(locationEnabled&&lastLocation!=null&&networkChecker.isOnline()){
					city 	= String.valueOf(lastLocation.getLatitude());
					state 	= String.valueOf(lastLocation.getLongitude());
	    			}
				
				//send order image if available
				signatureImage = pictureImage = region = "";
				attachment = orderDatabase.getUndeliveredSignature(firstName);
				
				if(attachment!=null&&!attachment.getKey().equalsIgnoreCase("0")){
					
					//if have signature data
					if(attachment.getData()!=null){	
						byte[] attachmentBytes = attachment.getData();
						region=attachment.getMimeType();
						signatureImage = Base64.encodeToString(attachmentBytes, Base64.NO_WRAP);
					}
					
					//if have picture
					if(attachment.getPicture()!=null){
						byte[] pictureBytes = attachment.getPicture();
						pictureImage = Base64.encodeToString(pictureBytes, Base64.NO_WRAP);
					}
					
				}
				
				
				Payment payment = reasons.get(statusSpinner.getSelectedItemPosition());
				String reason = payment.getReference();
				
				// For ticked orders the type follows the reason's fee, so an "E" reason is sent as
				// "E".
				lastName = getReasonType(payment.getFee());
				
				
				contact.setLastName(lastName);
				contact.setZip(zip);
				contact.setCountry(country);
				contact.setCompany(company);
				contact.setWebsite(website);
				contact.setTitle(title);
				contact.setNotes(notes);
				contact.setFax(fax);
				contact.setMobile(mobile);
				contact.setFirstName(firstName);
				
				contact.setEmail(driverName);
				contact.setPhone(DateUtils.getIsoTimestamp());
				
				contact.setDepartment(signatureImage);
				contact.setRegion(region);
				contact.setLabel(pictureImage);
				contact.setCity(city);
				contact.setState(state);
				
				//setting reason code
				contact.setAddress(reason);
				
				contactsList.add(contact);
				
			}
			
		}
		
		// Contacts are posted one at a time. An exception on any post stops the loop, and the
		// posts made before it stand.
		if(!contactsList.isEmpty()){
		
			for(int i=0;i<contactsList.size();i++){
				contact=contactsList.get(i);
				
				/*
				 * Post the contact data
				 */
					 
				submitResult 	= MercuryClient.getInstance().postOrderStatus(accountUrl, 
						accountId, accountUserId, accountUserPassword, 2, contact);

				// dataReady becomes true only after the last post returns, and submitResult then
				// holds that last result.
				if(i==contactsList.size()-1){
					dataReady = true;
				}
			}
		}
		
			}
            else 
            {
                // The paused case ends without a refresh, and the error dialog is shown on the
                // main thread.
                dataReady = false;
                uiHandler.post(new Runnable() {
                    public void run() {
                        dismissProgress();
                        bindSelectAllListeners();
                        showDialog(3);
                    }
                });
            }
        } catch (ServiceException se) {
            // Any failed post ends the submit with dialog 3. refreshListTask is not posted, so the
            // list and the store keep their state.
            dataReady = false;
            Log.e(logTag, "FtdMercuryServiceException: " + se.getMessage());

            System.out.println("Exxx ====== "+ se.getMessage());

            uiHandler.post(new Runnable() {
                public void run() {
                    dismissProgress();
                    bindSelectAllListeners();
                    showDialog(3);
                }
            });
        }

        // On success the list refresh runs on the main thread.
        if (dataReady) {
            uiHandler.post(refreshListTask);
        }
    }

    /**
     * Each location update goes through getCurrentLocation, which is where a waiting send is
     * started.
     */
    @Override
    public void onLocationChanged(Location location) {

        Log.e(logTag, "onLocationChanged()");
        lastLocation = location;
        getCurrentLocation();
    }

    /**
     * Google api callback methods
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Reads the last known location as soon as the client connects.
        Log.e(logTag, "onConnected()");
        displayLocation();
        if (startUpdatesPending) {
            startLocationUpdates();
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Log.e(logTag, "onConnectionFailed() " + result.getErrorCode());

        Log.i(logTag, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

    }

    @Override
    public void onResult(LocationSettingsResult result) {
        // Receives the answer to checkLocationSettings. SUCCESS enables location and starts
        // updates, whose first location lets a waiting send go ahead. RESOLUTION_REQUIRED opens
        // the system dialog, whose answer comes to onActivityResult under REQUEST_LOCATION.
        // SETTINGS_CHANGE_UNAVAILABLE offers the device's location settings screen.
        final Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(logTag, "All location settings are satisfied.");
                locationEnabled = true;
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(logTag, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");

                try {

                    status.startResolutionForResult(UnDeliveredItemActivity.this, REQUEST_LOCATION);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(logTag, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // The progress dialog closes, and the user may open the location settings screen
                // or decline and keep location disabled.
                uiHandler.post(new Runnable() {
                    public void run() {
                        dismissProgress();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                        alertDialogBuilder.setMessage(getResources().getString(R.string.loc_servise_start));

                        // set dialog message
                        alertDialogBuilder
                                .setPositiveButton(getResources().getString(R.string.loc_services_positive_btn),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                Intent gpsOptionsIntent = new android.content.Intent(
                                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                context.startActivity(gpsOptionsIntent);
                                            }
                                        });
                        alertDialogBuilder
                                .setNegativeButton(getResources().getString(R.string.loc_services_negative_btn),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                // keep location disabled and close the dialog box
                                                locationEnabled = false;
                                                dialog.cancel();
                                            }
                                        });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }
                });
                // Location settings are inadequate, and cannot be fixed here. Dialog not created.
                Log.i(logTag, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(logTag, "onConnectionSuspended()");

        // Reconnects at once; onConnected then reads the location again.
        apiClient.connect();
    }


    /**
     * method to check Google play services
     */
    private boolean checkPlayServices()   {
        // Returns true only when Play services are available. A user-resolvable problem shows the
        // library's error dialog, and any other problem shows a toast and finishes the activity.
        // onCreate uses the result to decide whether to build the location client, while onResume
        // calls this only for these side effects.
        final GoogleApiAvailability gasInstance = GoogleApiAvailability.getInstance();

        final int resultCode = gasInstance.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.e(logTag, "Google play service available Failed");
            if (gasInstance.isUserResolvableError(resultCode)) {
                gasInstance.getErrorDialog(this, resultCode, 1000).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        Log.e(logTag, "Google play service available Success");
        return true;
    }


    protected synchronized void buildGoogleApiClient() {
        Log.e(logTag, "buildGoogleApiClient");

        // Registers this activity for connection callbacks and failures; onStart does the
        // connecting.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /*
     * Method to create location request
     */
    protected void createLocationRequest() {
        Log.e(logTag, "createLocationRequest");
        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateInterval);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(smallestDisplacement);
    }

    /**
     * Method directly calls to start location updates
     */
    protected void startLocationUpdates() {
        try {
            Log.e(logTag, "startLocationUpdates()");
            // Updates go to onLocationChanged. A missing location permission surfaces as a
            // SecurityException, which is only printed.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (SecurityException xe) {
            xe.printStackTrace();
        }
    }

    /**
     * Method directly calls to stop location updates
     */
    protected void stopLocationUpdates() {
        Log.e(logTag, "stopLocationUpdates()");
        // Called from onPause, so updates stop while the screen is hidden; onResume starts them
        // again.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    /**
     * Create location settings requet
     */

    protected void createLocationSettingsRequest() {
        // Wraps locationRequest, so createLocationRequest must run first, as it does in onCreate.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettings = builder.build();
    }

    /**
     * Method check Location settings and dispathces to google api call back
     */
    protected void checkLocationSettings() {
        // Asynchronous: the outcome arrives in onResult on this activity.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient,locationSettings);
        result.setResultCallback(this);
    }

    /**
     * get current location
     */
    private void getCurrentLocation() {
        // Replaces lastLocation with the fused provider's last location before deciding anything,
        // then starts a waiting send if there is one.
        try {
            Log.e(logTag, "In getCurrentLocation");
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
                try {
                    // sendPending carries the user's Send tap across the asynchronous chain
                    // checkOffline → checkLocationSettings → onResult → startLocationUpdates →
                    // onLocationChanged → here. Clearing it after starting the thread stops later
                    // location fixes from submitting the same batch again.
                    if (sendPending) {

                        // Locks the list and the select-all images while the batch is sent.
                        // refreshListTask or the error paths rebind the images.
                        setListClickable(false);
                        startSubmitting();
                        sendPending = false;
                    }
                }  catch ( Exception e ) {
                    dismissProgress();
                    sendPending = false;
                    e.printStackTrace();
                }

                if (latitude == 0.0 && longitude == 0.0) {
                }
            } else {

                // With no location, the progress dialog closes. A waiting send is dropped with a
                // toast, while a plain update with no send waiting only closes the dialog.
                dismissProgress();
                if (sendPending) {
                    sendPending = false;
                    Log.e(logTag, "Unable to found location");
                    Toast.makeText(context, "Unable to get location. Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (SecurityException e) {
            dismissProgress();
            if (sendPending) {
                sendPending = false;
                Log.e(logTag, "Security exception");
                Toast.makeText(context, "Failed. Please try again", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }

    }
    //end getCurrentLocation

    /**
     * Reads the last known location
     */

    private void displayLocation() {

        Log.e(logTag, "In DisplayLocation");

        try {
            // Same lookup as getCurrentLocation, but it never starts a send.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();

            } else {
                Log.e(logTag, "Unable to found location");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed () {
        // Back takes the same path as the on-screen back button, so the selection is cleared and
        // the dashboard is started explicitly.
        navigateBackToDashboard();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.undelivered_list);
        initViews();

        orderDatabase = new DatabaseHelper(context);
        networkChecker = new NetworkChecker(context);

        // The order list and reasons come from the dashboard's last response. When that is null or
        // lacks them, the static list keeps whatever it held before.
        if(DashBoardActivity.undeliveredOrders!=null){
            if(DashBoardActivity.undeliveredOrders.getSegments()!=null){
                undeliveredOrders = DashBoardActivity.undeliveredOrders.getSegments();
            }
            if(DashBoardActivity.undeliveredOrders.getReasons()!=null){
                reasons = DashBoardActivity.undeliveredOrders.getReasons();
            }
        }

        // The location client and requests are built only when Play services are present;
        // otherwise apiClient stays null.
        if(checkPlayServices()){
            buildGoogleApiClient();
            createLocationRequest();
            createLocationSettingsRequest();
        }


    }



    @Override
    protected Dialog onCreateDialog( int id) {
        // Dialogs 2 (no data found), 5 (nothing ticked) and 3 (could not mark delivered) each have
        // one OK button that only closes them. Any other id goes to the superclass.
        if( id == 2)
        {
            return new AlertDialog.Builder( this)
                    .setMessage( context.getString(R.string.no_data_found))
                    .setTitle( R.string.error)
                    .setPositiveButton( R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                    .create();
        }
        else if( id == 5)
        {
            return new AlertDialog.Builder( this)
                    .setMessage(context.getString(R.string.confirm_delivery_select))
                    .setTitle( R.string.error)
                    .setPositiveButton( R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                    .create();
        }
        else if( id == 3)
        {
            return new AlertDialog.Builder( this)
                    .setMessage( R.string.ftd_unable_mark_delivered)
                    .setTitle( R.string.error)
                    .setPositiveButton( R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                    .create();
        }
        else
        {
            return super.onCreateDialog( id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        // A successful request 2 opens CameraPicturrPrviewActivity with AppState.selectedId, the
        // marker "Undelivered" and the image path from ImageCapture.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras.getString("status").equalsIgnoreCase("done") ) {
                    } else {
                    }

                } else {
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {

                    Intent i = new Intent(this, CameraPicturrPrviewActivity.class);

                    i.putExtra("ID", AppState.selectedId);
                    i.putExtra("isRouteOrUdelive", "Undelivered");
                    i.putExtra("imageUri", ImageCapture.getCurrentImagePath());
                    startActivity(i);

			}
			break;

		case REQUEST_LOCATION:
			switch (resultCode) {
			// Accepting the settings change enables location and starts updates, so a waiting send
			// continues with the next location.
			case Activity.RESULT_OK: {
				Log.i(logTag, "User agreed to make required location settings changes.");
				locationEnabled = true;
				startLocationUpdates();
				break;
			}
			case Activity.RESULT_CANCELED: {
				locationEnabled = false;
				// No location comes, so the send waiting for one ends here.
				sendPending = false;
				dismissProgress();
				Log.i(logTag, "User chose not to make required location settings changes.");
				break;
			}
			}
			break;
		}
	}



	@Override
	protected void onPause(){
		// Pausing blocks new submits and navigation to details, and stops location updates while
		// the client is connected.
		isActivityPaused = true;
		if(apiClient != null && apiClient.isConnected()){
			stopLocationUpdates();
		}
		if(isNavigating){
			dismissProgress();
		}
		super.onPause();
	}

	@Override
	protected void onResume(){
		// Rebuilds the list, restores a pending scroll position, rebinds the listeners, and
		// restarts location updates when the client is connected and permissions are granted.
		super.onResume();
		if(backButton!=null){
			backButton.setEnabled(true);
		}
		setupList();
		// selectedIndex is applied to the adapter and read back, so the one-time scroll goes to
		// the position the adapter accepted. The flag is then cleared in memory.
		if(selectedIndexStatus){
			listAdapter.setSelectedPosition(selectedIndex);
            int first=listAdapter.getSelectedPosition();

			saveState();
			selectedIndexStatus = false;
            listView.setSelection(first);
		}
		bindListeners();
		isNavigating = false;
		isActivityPaused = false;
		checkPlayServices();
		if (apiClient != null && apiClient.isConnected()&& hasAllPermissions()) {
			startLocationUpdates();
		}
	}



	@Override
	protected void onStart() {

		// Connecting here pairs with the disconnect in onStop, so the client is connected only
		// while the screen is visible.
		super.onStart();
		 
		if (apiClient != null) {
		 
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
