/*
 * Drives a delivery screen with two tabs: a zone snapshot list and a list of route summary panels.
 * A tab click, or initViews when the intent asks for a refresh, fetches data through MercuryClient
 * on a background thread while the network is up, writes it to the DatabaseHelper cache, and posts
 * UI work back through uiHandler; offline, it reads the cached copy instead. The loading, isPause
 * and isNavigating flags are shared between those threads and the lifecycle callbacks: loading
 * decides whether a fetch's result is still shown, isPause makes fetches skip the request, and
 * isNavigating makes onPause finish the screen. Picking a zone opens DeliveryZoneDetailsActivity,
 * and picking a route loads its stops and opens RouteStopListActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.model.Answer;
import com.ralvivia.android.model.Catalog;
import com.ralvivia.android.model.Metadata;
import com.ralvivia.android.model.Question;
import com.ralvivia.android.model.ReceiptList;
import com.ralvivia.android.model.RemarkList;
import com.ralvivia.android.service.client.FTDApplication;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceConfig;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.ui.adapter.DeliveryListAdapter;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.Encryption;
import com.ralvivia.android.util.NetworkChecker;
import com.ralvivia.android.widget.RouteSummaryPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that communicates with the master server for
 * retrieving the Delivery Snapshot and Route Summary APIs.
 *
 */
public class DeliveryActivity extends BaseMainActivity implements
        View.OnClickListener, RouteSelectionListener {

    private static final String TAG = DeliveryActivity.class
            .getSimpleName();

    /**
     * Static, so the last chosen tab outlives this instance; initViews reads it to pick the
     * starting tab when the launching intent has no delivery extra. selectRoutesTab sets it true
     * and selectSnapshotTab sets it false.
     */
    public static boolean routesSelected = true;

    private Button snapshotTab;
    private Button routesTab;

    /**
     * Row index of the zone last chosen, written to preferences by saveSelectedItem.
     */
    private int selectedItemIndex;
    /**
     * Zone row to reselect, taken from the selected_index extra; stays -1 when no bundle was
     * passed.
     */
    private int selectedIndexExtra = -1;
    /**
     * Set from selected_index_status; when true, the next showZoneList applies selectedIndexExtra
     * once and then clears this flag.
     */
    private boolean restoreSelection = false;
    /**
     * Delivery extra from the launching intent, -1 when absent; initViews uses it to choose the
     * starting tab.
     */
    private int deliveryMode = -1;

    private TextView noDataView = null;

    private LinearLayout zoneLayout;
    private LinearLayout routeLayout;
    private ListView listView;
    private LinearLayout routeListLayout;
    private ScrollView scrollView;

    private Button backButton;
    private ImageView menuButton;
    /**
     * The activity itself, used as the Context for dialogs, adapters and intents, including from
     * the inner classes and threads below.
     */
    private Context context = this;
    private DatabaseHelper localStore;
    private String lastDate;
    private NetworkChecker networkChecker;

    private LayoutInflater inflater;

    /**
     * Created by the first showZoneList that has data and reused afterwards.
     */
    private DeliveryListAdapter zoneAdapter;
    /**
     * Zone rows behind the snapshot list; once addAllZonesEntry has run, index 0 holds the all
     * zones total row and the real zones follow.
     */
    private List<Metadata> zones;

    /**
     * Single progress dialog shared by every flow; each show method dismisses one that is already
     * showing before replacing it.
     */
    private ProgressDialog progressDialog;

    /**
     * Set true when a fetch starts and in onResume, cleared on failure, by the back key in the
     * progress dialog and by dismissProgress; worker threads only show their result while it is
     * still true.
     */
    private boolean loading = false;
    /**
     * isPause is true between onPause and onResume and makes fetches skip the request;
     * isNavigating is set just before another screen starts so the following onPause finishes this
     * one.
     */
    private boolean isPause, isNavigating;

    /**
     * Opened as settings_preferences in onCreate; saveSelectedItem reassigns it to the
     * lsit_selected_item file, so reads made after that go to that file.
     */
    private SharedPreferences prefs;
    /**
     * Raw account_id value read in onCreate before decryption; onCreate uses it to choose between
     * loading the account settings and opening the settings screen.
     */
    private String savedAccountId;
    private String driverName;
    private String accountId;
    private String accountUserId;
    private String accountPassword;
    private String accountUrl;
    /**
     * Read from job_function with default 0; populateRoutes shows every route for 1 and only the
     * driver's own route for 0.
     */
    private int jobFunction;

    /**
     * Driver name of the panel chosen last in onRouteSelected, passed on as the Driver Name extra.
     */
    private String selectedDriverName = null;

    /**
     * Stops of the chosen route, filled from the service or the cache on the route worker thread
     * and read by the Runnable that loadRouteSummary posts.
     */
    static Catalog routeSummary = null;
    private Answer pendingRoute = null;

    /**
     * Static, like the id and name below, so the highlighted panel survives across instances;
     * onRouteSelected turns off the previous highlight before storing the new panel.
     */
    private static RouteSummaryPanel selectedRouteView = null;
    private static int selectedRouteId = 0;
    private static String selectedRouteName = null;

    /**
     * Created on the main thread, so Runnables posted to it run there; worker threads use it for
     * every view and dialog change. Messages 2 and 12 dismiss the progress dialog, and 12 also
     * shows the network error dialog.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            } else if (msg.what == 12) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        showDialog(12);
                    }
                });
            }
        }
    };

    /**
     * Background task invocation for showing the loading data.
     */
    private Runnable loadSnapshotTask = new Runnable() {
        // Runs on the main thread when posted: shows the blocking progress dialog, which also
        // disables both tabs, sets loading, then does the network and database work on a named
        // worker thread.
        public void run() {
            showBlockingProgress(getString(R.string.please_wait));
            loading = true;
            new Thread(null, new Runnable() {
                public void run() {
                    // If the screen paused before the worker ran, no request is made and the
                    // snapshot failure dialog (10) is shown instead.
                    if (!isPause) {
                        try {
                            // The cache is cleared once the fetch has returned. A fetch that throws
                            // leaves the last good snapshot for the offline tab to show.
                            MercuryClient client = MercuryClient.getInstance();
                            // Zones come back as a ReceiptList; each of its getReceipts rows is
                            // written to the snapshot cache in order.
                            deliveryRoute = client.fetchZones(accountUrl, accountId, accountUserId, accountPassword, 2,
                                    new ServiceConfig().zonesName);
                            localStore.clearSnapShots();
                            if (deliveryRoute != null) {
                                for (int i = 0; i < deliveryRoute.getReceipts().size(); i++) {
                                    localStore.insertSnapShot(deliveryRoute.getReceipts().get(i));
                                }
                            }
                            // A null result is handled like a service failure, and clearing
                            // loading here also keeps the success branch below from running.
                            if (deliveryRoute == null) {
                                loading = false;
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        dismissProgress();
                                        showDialog(12);
                                        showNoData();
                                    }
                                });
                            }
                        } catch (ServiceException e) {
                            // A failed request shows the network error dialog (12) and the no data
                            // text; the cache is left as it was.
                            loading = false;

                            uiHandler.post(new Runnable() {
                                public void run() {
                                    dismissProgress();
                                    showDialog(12);
                                    showNoData();
                                }
                            });

                        }

                        // Still true only when the fetch returned data and nothing cleared the
                        // flag meanwhile, for example the back key in the progress dialog; the
                        // list is then rebuilt with refresh true so the adapter gets the new rows.
                        if (loading) {
                            uiHandler.post(new Runnable() {
                                public void run() {
                                    showZoneList(true);
                                    dismissProgress();
                                }
                            });
                        }

                    } else {
                        loading = false;
                        uiHandler.post(new Runnable() {
                            public void run() {
                                dismissProgress();
                                showDialog(10);
                                showNoData();
                            }
                        });
                    }

                }
            }, "refreshDeliverySnapshot").start();
        }
    };

    /* Load the route details */
    private Runnable loadRoutesTask = new Runnable() {
        // Route counterpart of loadSnapshotTask: same progress, flag and worker pattern, but it
        // fetches the route summary listing and leaves the display to showRoutesTask.
        public void run() {
            showBlockingProgress(getString(R.string.please_wait));
            loading = true;
            new Thread(null, new Runnable() {

                public void run() {
                    if (!isPause) {
                        try {
                            // As with snapshots, the local route cache is emptied once the fetch
                            // has returned, before the new listing is written.
                            MercuryClient client = MercuryClient.getInstance();
                            // The listing arrives as a RemarkList whose getRemarks entries are the
                            // routes, each carrying a note, answers and a driver name.
                            deliveryList = client.fetchDeliveryRouteSummary(accountUrl,
                                    accountId, accountUserId,
                                    accountPassword, 2,
                                    new ServiceConfig()
                                            .deliveryRouteSummaryName);
                            localStore.clearRouteListing();
                            // Both the listing and its remark list are checked, so a response
                            // without remarks still empties the cache but writes nothing.
                            if (deliveryList != null && deliveryList.getRemarks() != null) {
                                for (int i = 0; i < deliveryList.getRemarks().size(); i++) {
                                    localStore.insertRouteListEntry(deliveryList
                                            .getRemarks().get(i));
                                    System.out.println("Route run" + deliveryList
                                            .getRemarks().get(i).getNote());
                                    System.out.println("Route run" + deliveryList
                                            .getRemarks().get(i).getAnswers());
                                    System.out.println("Route run" + deliveryList
                                            .getRemarks().get(i).getDriverName());
                                }
                            }

                            // As in the snapshot task, a null listing clears loading and shows the
                            // network error dialog (12).
                            if (deliveryList == null) {
                                loading = false;
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        dismissProgress();
                                        showDialog(12);
                                        showNoData();
                                    }
                                });
                            }
                        } catch (ServiceException e) {
                            loading = false;
                            uiHandler.post(new Runnable() {
                                public void run() {
                                    dismissProgress();
                                    showDialog(12);
                                    showNoData();
                                }
                            });
                        }
                        // On success dismissProgress clears loading, then showRoutesTask is posted
                        // and makes its own checks on deliveryList.
                        if (loading) {
                            dismissProgress();
                            uiHandler.post(showRoutesTask);
                        }
                    } else {
                        // Paused before the request: shows the route summary failure dialog (14)
                        // and the no data text.
                        loading = false;
                        uiHandler.post(new Runnable() {
                            public void run() {
                                dismissProgress();
                                showDialog(14);
                                showNoData();
                            }
                        });
                    }
                }
            }, "refreshRoutes").start();
        }
    };

    /**
     * Displays deliveryList, whether it came from the fetch or from getRouteListing offline. It
     * runs from uiHandler and posts the view work once more, so the panels are built one message
     * later.
     */
    private Runnable showRoutesTask = new Runnable() {
        public void run() {
            // Only status 0 counts as a valid listing. A null or failed listing shows the route
            // summary failure dialog (14).
            if (deliveryList != null && deliveryList.getResponseCode() == 0) {
                // If the screen paused by the time this runs, the no data text is shown instead of
                // panels.
                if (!isPause) {
                    uiHandler.post(new Runnable() {

                        public void run() {
                            // Emptied first because populateRoutes only adds panels, so showing
                            // the listing again would otherwise repeat them.
                            routeListLayout.removeAllViews();
                            populateRoutes();
                            dismissProgress();
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        public void run() {
                            dismissProgress();
                            showNoData();
                        }
                    });
                }
            } else {
                uiHandler.post(new Runnable() {
                    public void run() {
                        dismissProgress();
                        showDialog(14);
                        showNoData();
                    }
                });
            }
        }
    };

    // Send request to webservice, refresh route summary data and display it
    private void loadRouteSummary(final int routeId) {
        // Runs on the routeSummaryStatus worker thread started by onRouteSelected. Online it
        // replaces routeSummary with the stops fetched for routeId; offline the network check
        // fails and the cached copy onRouteSelected put in routeSummary is used as is. While
        // loading is still true, the posted Runnable then checks the result and either opens the
        // stop list or shows a failure dialog.
        if (networkChecker.isNetworkAvailable()) {
            try {
                if (!isPause) {
                    MercuryClient client = MercuryClient.getInstance();
                    routeSummary = client.fetchDeliveryRouteStops(accountUrl,
                            accountId, accountUserId, accountPassword, 2,
                            new ServiceConfig()
                                    .deliveryRouteStopsName, routeId);
                } else {
                    // Paused: no request is made, the unable to mark delivered dialog (6) is
                    // shown, and loading is cleared so the step below is skipped.
                    loading = false;
                    uiHandler.post(new Runnable() {
                        public void run() {
                            dismissProgress();
                            showDialog(6);
                        }
                    });
                }

            } catch (ServiceException e) {
                // A failed request clears loading, so no navigation happens and only the network
                // error dialog (12) shows.
                loading = false;
                uiHandler.post(new Runnable() {
                    public void run() {
                        dismissProgress();
                        showDialog(12);
                    }
                });
            }
        }

        // Checked on the worker thread after the request; false means a failure or pause above, or
        // a back press in the progress dialog, already ended this selection.
        if (loading) {
            uiHandler.post(new Runnable() {
                public void run() {
                    // Status 0 is the only response treated as usable. Anything else leaves the
                    // user on this screen with the route summary failure dialog (14).
                    if (routeSummary != null && routeSummary.getResponseCode() == 0) {
                        // Navigation only happens while the screen is in front; the route id goes
                        // to the next screen through AppState rather than the intent.
                        if (!isPause && !isFinishing()) {
                            // Saved to the cache only while the network is up; an offline run,
                            // whose routeSummary came from the cache, does not write it back.
                            if (networkChecker.isNetworkAvailable()) {
                                localStore.saveRouteData(routeSummary);
                            }
                            // Set before startActivity so the onPause that follows dismisses the
                            // progress dialog; finish is also called right after.
                            isNavigating = true;
                            Intent intent = new Intent(
                                    DeliveryActivity.this,
                                    RouteStopListActivity.class);
                            // RouteStopListActivity receives these extras, filled from the panel
                            // recorded in onRouteSelected.
                            intent.putExtra("Delivery", true);
                            intent.putExtra("Route Name", selectedRouteName);
                            intent.putExtra("Driver Name", selectedDriverName);
                            AppState.selectedRouteId = selectedRouteId;
                            startActivity(intent);
                            finish();
                        } else {
                            dismissProgress();
                        }
                    } else {
                        dismissProgress();
                        showDialog(14);
                    }
                }
            });
        }

    }

    /**
     * Method to show the indeterminated progress bar. Any progress dialog
     * already showing is dismissed first.
     *
     * @param showMessage
     */
    private void showProgressDialog(String showMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Unlike showBlockingProgress, this leaves the tab buttons as they are, and the key
        // listener below lets the back key close it.
        progressDialog = ProgressDialog.show(context, "", showMessage, true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back clears loading before dismissing, so a worker that finishes afterwards
                // skips its result; returning false leaves the key to the dialog's own handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Stop process if button pressed on progress bar
                    if (progressDialog.isShowing()) {
                        loading = false;
                        progressDialog.dismiss();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Shows the zone list when deliveryRoute has status 0 and at least one row, otherwise the no
     * data text. With refresh false the adapter keeps the list it was built with; with true it is
     * handed the current zones and redrawn. A pending restoreSelection is applied once and saved.
     */
    private void showZoneList(boolean refresh) {
        if (deliveryRoute != null
                && deliveryRoute.getResponseCode() == 0
                && deliveryRoute.getReceipts().size() != 0) {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);

            // The total row is added to zones after the adapter exists; with refresh true,
            // setZones hands the updated list to it.
            zones = deliveryRoute.getReceipts();
            // Created once; later calls reuse it, so new data must reach it through setZones.
            if (zoneAdapter == null) {
                zoneAdapter = new DeliveryListAdapter(context,
                        R.layout.delivery_list_item, zones);
                listView.setAdapter(zoneAdapter);
            }

            /* Add the all zone object */
            addAllZonesEntry();

            if (refresh) {
                zoneAdapter.setZones(zones);
                zoneAdapter.notifyDataSetChanged();
            }
            // The adapter's own position is read back rather than using the extra directly, then
            // stored and scrolled to.
            if (restoreSelection) {
                zoneAdapter.setSelectedPosition(selectedIndexExtra);
                int itemClicked = zoneAdapter.getSelectedPosition();
                selectedItemIndex = itemClicked;
                saveSelectedItem();
                listView.setSelection(itemClicked);
                restoreSelection = false;
            }
            // A new click listener is set on every successful call, replacing the previous one.
            listView.setOnItemClickListener(new DeliveryItemClickListener());
        } else {
            showNoData();
        }
    }

    /**
     * Both tab buttons are disabled before the dialog shows, so a second fetch can't start from
     * them until dismissProgress enables them again.
     */
    private void showBlockingProgress(String showMessage) {
        ((Button) findViewById(R.id.routes_tab)).setClickable((false));
        ((Button) findViewById(R.id.delivery_snapshot_tab)).setClickable((false));

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(context, "", showMessage, true);
    }

    /**
     * Hides both the zone list and the route scroll area, leaving only the no data text; the
     * selected tab is not changed.
     */
    private void showNoData() {
        scrollView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    /**
     * Method to load the account settings.
     */
    private void loadAccountSettings() {
        // Each stored credential and the driver name is read from settings_preferences and passed
        // to Encryption.decrypt with its own key name; account_url and job_function are used as
        // stored. An exception is logged and ends the load, so fields after the failing step keep
        // their earlier values.
        try {
            if (savedAccountId != "201") {
                accountId = Encryption.decrypt("account_id", savedAccountId);
                jobFunction = prefs.getInt("job_function", 0);
                accountUserId = Encryption
                        .decrypt("account_user_id", prefs.getString(
                                "account_user_id",
                                "201"));
                accountPassword = Encryption.decrypt(
                        "account_user_password",
                        prefs.getString("account_user_password",
                                "201"));
                accountUrl = prefs.getString("account_url",
                        "201");
                driverName = Encryption.decrypt("account_driver_name", prefs.getString("account_driver_name", "201"));

            }
        } catch (Exception e) {
            Log.d(TAG, "Exception :: " + e.getMessage());
        }

    }

    /**
     * Reads the launch extras, binds the views, picks the starting tab and wires the tab buttons.
     * onCreate calls it after prefs, localStore and networkChecker are set, which it relies on. An
     * explicit delivery extra decides the tab; without one the static routesSelected does.
     */
    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for an absent key, so a bundle without selected_index gives
            // selectedIndexExtra 0 rather than -1.
            selectedIndexExtra = bundle.getInt("selected_index");
            restoreSelection = bundle
                    .getBoolean("selected_index_status");
            deliveryMode = bundle.getInt("delivery", -1);
        }

        snapshotTab = (Button) findViewById(R.id.delivery_snapshot_tab);
        routesTab = (Button) findViewById(R.id.routes_tab);
        zoneLayout = (LinearLayout) findViewById(R.id.zone_layout_id);
        routeLayout = (LinearLayout) findViewById(R.id.route_layout_id);

        listView = (ListView) findViewById(R.id.delivery_list_view_id);
        routeListLayout = (LinearLayout) findViewById(R.id.route_list_layout);
        noDataView = (TextView) findViewById(R.id.delivery_no_data_found_id);
        scrollView = (ScrollView) findViewById(R.id.scroll);

        backButton = (Button) findViewById(R.id.delivery_back_button);
        menuButton = (ImageView) findViewById(R.id.menuButton);

        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // Starts empty so addAllZonesEntry and the click listener never see a null list before
        // data arrives.
        zones = new ArrayList<Metadata>();
        Log.e("CFS","Call from DeliveryActivity");
        if (bundle != null
                && bundle.getInt("delivery", -1) != -1) {
            // 901 opens the delivery snapshot tab, 902 the routes tab
            if (deliveryMode == 901) {
                // Starting on snapshots uses showZoneList(false), which shows whatever
                // deliveryRoute already holds without a request.
                selectSnapshotTab();
                showZoneList(false);
            } else if (deliveryMode == 902) {
                selectRoutesTab();
                // Refresh extra 1 asks for new data. When FTDApplication.isLastDateBeforeToday
                // accepts the stored last_date, clearOldData and storeCurrentDate run before the
                // listing loads.
                if (getIntent().getIntExtra("Refresh", 0) == 1) {
                    lastDate = prefs.getString("last_date", null);
                    if (FTDApplication.isLastDateBeforeToday(lastDate, prefs)) {
                        FTDApplication.clearOldData(localStore);
                        FTDApplication.storeCurrentDate(prefs);
                    }
                    if (networkChecker.isNetworkAvailable()) {
                        uiHandler.post(loadRoutesTask);
                    } else {
                        // Offline, the new RemarkList is replaced at once by the cached listing;
                        // if that is null, showRoutesTask shows the route summary failure dialog
                        // (14).
                        deliveryList = new RemarkList();
                        deliveryList = localStore.getRouteListing();
                        dismissProgress();
                        uiHandler.post(showRoutesTask);
                    }

                } else {
                    // Without a refresh request, the current deliveryList is shown as is.
                    populateRoutes();

                }
            }
        } else if (routesSelected) {
            // With no delivery extra, the same route logic as for 902 runs, chosen by the static
            // routesSelected left by an earlier instance.
            selectRoutesTab();
            if (getIntent().getIntExtra("Refresh", 0) == 1) {
                lastDate = prefs.getString("last_date", null);
                if (FTDApplication.isLastDateBeforeToday(lastDate, prefs)) {
                    FTDApplication.clearOldData(localStore);
                    FTDApplication.storeCurrentDate(prefs);
                }

                if (networkChecker.isNetworkAvailable()) {
                    uiHandler.post(loadRoutesTask);
                } else {
                    deliveryList = new RemarkList();
                    deliveryList = localStore.getRouteListing();
                    dismissProgress();
                    uiHandler.post(showRoutesTask);
                }
            } else {
                populateRoutes();
            }
        } else if (!routesSelected) {
            selectSnapshotTab();
            showZoneList(false);

        }
        snapshotTab
                .setOnClickListener(new View.OnClickListener() {

                    // restoreSelection is cleared so a manual refresh does not jump back to the
                    // row from the launch extras. Online it posts loadSnapshotTask; offline it
                    // shows the cached snapshots directly on the main thread.
                    public void onClick(View v) {
                        restoreSelection = false;
                        selectSnapshotTab();
                        if (networkChecker.isNetworkAvailable()) {
                            uiHandler.post(loadSnapshotTask);
                        } else {
                            // The new ReceiptList is replaced at once by the cached snapshots, and
                            // showZoneList shows no data if that result is null or empty.
                            deliveryRoute = new ReceiptList();
                            deliveryRoute = localStore.getSnapShots();
                            showZoneList(true);
                            dismissProgress();
                        }
                    }
                });
        routesTab
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Routes counterpart of the snapshot click: online it posts
                        // loadRoutesTask, offline it reads getRouteListing and posts
                        // showRoutesTask.
                        selectRoutesTab();

                        if (networkChecker.isNetworkAvailable()) {
                            uiHandler.post(loadRoutesTask);
                        } else {
                            deliveryList = new RemarkList();
                            deliveryList = localStore.getRouteListing();
                            uiHandler.post(showRoutesTask);
                            dismissProgress();
                        }

                    }
                });
    }

    /**
     * Sets the static routesSelected and swaps the tab backgrounds; the active tab is made
     * unclickable so tapping it again does nothing, and the route scroll area is shown.
     */
    private void selectRoutesTab() {
        routesSelected = true;
        snapshotTab
                .setBackgroundResource(R.drawable.tab_left);
        routesTab
                .setBackgroundResource(R.drawable.tab_right_selected);

        snapshotTab.setClickable(true);
        routesTab.setClickable(false);

        zoneLayout.setVisibility(View.GONE);
        routeLayout.setVisibility(View.VISIBLE);

        listView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);

    }

    /**
     * Mirror of selectRoutesTab for the snapshot tab: the zone list is shown and only the routes
     * tab stays clickable.
     */
    private void selectSnapshotTab() {
        routesSelected = false;
        snapshotTab
                .setBackgroundResource(R.drawable.tab_left_selected);

        snapshotTab.setClickable(false);
        routesTab.setClickable(true);


        routesTab
                .setBackgroundResource(R.drawable.tab_right);
        zoneLayout.setVisibility(View.VISIBLE);
        routeLayout.setVisibility(View.GONE);


        listView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * Puts one total row named delivery_all_zones at index 0, whose notDelivered is the sum over
     * the other rows. A total row already at index 0 is removed and rebuilt, so repeated calls
     * don't stack rows. Example: rows with 3 and 5 not delivered become [All zones 8, 3, 5]; a
     * second call removes the 8 row and adds a new one with 8.
     */
    private void addAllZonesEntry() {
        Metadata allZones = new Metadata();
        // An empty list gets no total row.
        if (!zones.isEmpty()) {
            int notDeliverd = 0;

            if (zones.get(0).getName().equalsIgnoreCase(
                    context.getString(R.string.delivery_all_zones))) {
                zones.remove(0);
                if (!zones.get(0)
                        .getName()
                        .equalsIgnoreCase(
                                context.getString(R.string.delivery_all_zones))) {
                    for (int i = 0; i < zones.size(); i++) {
                        notDeliverd = notDeliverd + zones.get(i).getNotDelivered();
                    }

                    allZones.setName(context.getString(R.string.delivery_all_zones));
                    allZones.setNotDelivered(notDeliverd);
                    zones.add(0, allZones);
                }
            } else {
                for (int i = 0; i < zones.size(); i++) {
                    notDeliverd = notDeliverd + zones.get(i).getNotDelivered();
                }
                allZones.setName(context.getString(R.string.delivery_all_zones));
                allZones.setNotDelivered(notDeliverd);
                zones.add(0, allZones);
            }


        }
    }

    /**
     * Adds one RouteSummaryPanel view per shown route to routeListLayout, with this activity as
     * the selection listener; it only adds, so callers that rebuild empty the layout first. With
     * jobFunction 1 every route is added; with 0 only the first route whose driver name matches
     * driverName, ignoring case, is added, and the loop stops there.
     */
    private void populateRoutes() {

        if (deliveryList != null && deliveryList.getRemarks().size() != 0) {
            View item = null;
            scrollView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            int routeCount = deliveryList.getRemarks().size();
            int i = 0;
            for (i = 0; i < routeCount; i++) {

                Question route = deliveryList.getRemarks().get(
                        i);

                // A supervisor sees each route; the panel view is added after the branches.
                if(jobFunction == 1)
                {
                    RouteSummaryPanel routeSummaryPanel= new RouteSummaryPanel(
                            this, route.getAnswers(),
                            route.getDriverName(), this);
                    item = routeSummaryPanel.buildView();
                }
                else if (jobFunction == 0) {
                    // A driver only sees their own route
                    if (route.getDriverName().equalsIgnoreCase(driverName)) {
                        RouteSummaryPanel routeSummaryPanel = new RouteSummaryPanel(
                                this, route.getAnswers(),
                                route.getDriverName(), this);
                        item = routeSummaryPanel.buildView();
                        routeListLayout.addView(item);
                        break;
                    }
                    continue;
                }

                routeListLayout.addView(item);
            }

            // For a driver, i reaches routeCount only when the loop ran to its end without the
            // break, meaning no route matched; example: 3 routes and no match leave i at 3 and the
            // no data text shows.
            if(jobFunction == 0) {
                if (i == routeCount)
                    showNoData();
            }


        } else {
            showNoData();
        }
    }

    /* Stores the selected item's index to shared preferences */
    private void saveSelectedItem() {
        // Reassigns the shared prefs field to the lsit_selected_item file; commit writes
        // synchronously on the calling thread.
        prefs = getSharedPreferences("lsit_selected_item",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs
                .edit();
        editor.putInt("lsit_selected_item_index",
                selectedItemIndex);
        editor.commit();
    }

    /**
     * Method to dismiss the progress bar.
     */
    private void dismissProgress() {
        // Tabs are enabled again only when a dialog exists, but loading is cleared in every case,
        // which is how the success paths end a fetch.
        if (progressDialog != null) {
            progressDialog.dismiss();
            ((Button) findViewById(R.id.routes_tab)).setClickable((true));
            ((Button) findViewById(R.id.delivery_snapshot_tab))
                    .setClickable((true));
        }
        loading = false;
    }

    /**
     * Method to go to the Dashboard screen.
     */
    private void goToDashboard() {
        // isNavigating makes the onPause that follows finish this screen as well.
        isNavigating = true;
        startActivity(new Intent(this, DashBoardActivity.class));
        finish();
    }

    /**
     * Called by a RouteSummaryPanel when a route is tapped. The stops load on the
     * routeSummaryStatus thread: online through loadRouteSummary's request, offline from the
     * cached getRouteData copy. Meanwhile, on the main thread, the previous panel's highlight is
     * turned off and the new route's id, name and driver are recorded for the next screen's
     * intent.
     */
    @Override
    public void onRouteSelected(final Answer answer, RouteSummaryPanel panel) {
        showProgressDialog(getString(R.string.please_wait));
        loading = true;

        new Thread(null, new Runnable() {

            public void run() {
                if (networkChecker.isNetworkAvailable()) {
                    loadRouteSummary(answer.getRouteId());
                } else {
                    routeSummary = new Catalog();
                    routeSummary = localStore
                            .getRouteData(answer.getRouteId());
                    loadRouteSummary(answer.getRouteId());
                }
            }
        }, "routeSummaryStatus").start();

        // selectedRouteId 0 means no route was picked yet, so nothing is cleared on the first
        // pick.
        if (selectedRouteView != null && selectedRouteId != 0) {
            selectedRouteView.setRouteSelected(selectedRouteId, false);
        }

        selectedRouteView = panel;
        selectedRouteId = answer.getRouteId();

        selectedRouteName = answer.getRouteName();
        selectedDriverName = panel.getDriverName();
        // Marks the tapped route as selected on its Answer object.
        answer.setSelected(true);
    }

    /**
     * Handles only the back button and the menu icon; the tabs get their own listeners in
     * initViews.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.delivery_back_button)
            goToDashboard();
        else if (v.getId() == R.id.menuButton) {
            openMenu();
        }

    }

    /**
     * Helpers are built before loadAccountSettings and initViews because both use them. When the
     * account id check fails, SettingsActivity starts and finish is called, yet initViews still
     * runs afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.delivery_layout);
        localStore = new DatabaseHelper(context);
        networkChecker = new NetworkChecker(context);
        prefs = getSharedPreferences("settings_preferences", 0);
        savedAccountId = prefs.getString("account_id",
                "201");
        try {
            if (savedAccountId.trim().length() > 0
                    && savedAccountId != "201")

                loadAccountSettings();
            else {
                Intent intent = new Intent(this, SettingsActivity.class);
                isNavigating = true;
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception :: " + e.getMessage());
        }
        initViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each dialog below has only an OK button whose listener does nothing, so pressing it just
        // closes the dialog.
        Dialog dialog = null;
        // Ids: 12 is the network error, 8 asks to select a delivery, 6 is unable to mark
        // delivered, 14 is the route summary failure, and 10 is the snapshot failure.
        if (id == 12) {
            dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.please_try_again)
                    .setTitle(R.string.network_error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).create();
        } else if (id == 8) {
            dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.confirm_delivery_select)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).create();
        } else if (id == 6) {
            dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.ftd_unable_mark_delivered)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).create();
        } else if (id == 14) {
            dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.ftd_route_summary_update_fail)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).create();
        } else if (id == 10) {
            dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.ftd_delivery_snapshot_fail)
                    .setTitle(R.string.error)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).create();
        }else {
            // Unknown ids go to the base class.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a progress dialog that is still showing and removes the route panels from
        // routeListLayout.
        if(progressDialog!= null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        routeListLayout.removeAllViews();
    }

    // To keep track of application paused state
    protected void onPause() {

        // isPause makes running or later worker threads skip their request. When isNavigating was
        // set because another screen is starting, this instance dismisses its progress and
        // finishes.
        isPause = true;
        if (isNavigating) {
            dismissProgress();
            finish();
        }
        super.onPause();
    }

    protected void onResume() {

        super.onResume();
        // Clears both flags and sets loading back to true, so results checked after returning are
        // shown unless something clears it again.
        isPause = false;
        isNavigating = false;
        loading = true;
    }

    /**
     * Handles a tap on a zone row: records and saves the selection, then opens
     * DeliveryZoneDetailsActivity with that zone's counts in the bundle. Row 0 is the total row,
     * so its counts are summed over rows 1 onward; example: rows with 2 and 4 delivered give
     * delivery_delivered 6.
     */
    class DeliveryItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowId) {
            showProgressDialog(getString(R.string.please_wait));
            if (!isPause) {
                ((Button) findViewById(R.id.routes_tab)).setClickable((false));
                selectedItemIndex = position;
                zoneAdapter
                        .setSelectedPosition(selectedItemIndex);
                selectedItemIndex = zoneAdapter
                        .getSelectedPosition();
                saveSelectedItem();
                if (position == 0) { // "All zones" entry: totals over every zone

                    Metadata zone = null;
                    int notDeliverd = 0;
                    int notDesigned = 0;
                    int designed = 0;
                    int saved = 0;
                    int onTruck = 0;
                    int delivered = 0;

                    // Starts at 1 to skip the total row, whose own notDelivered is already a sum
                    // and would count twice.
                    for (int i = 1; i < zones.size(); i++) {
                        zone = zones.get(i);

                        notDeliverd = notDeliverd + zone.getNotDelivered();
                        notDesigned = notDesigned + zone.getNotDesigned();
                        designed = designed + zone.getDesigned();
                        saved = saved + zone.getSaved();
                        onTruck = onTruck + zone.getOnTruck();
                        delivered = delivered + zone.getDelivered();
                    }

                    // zone holds the last row after the loop, so the priority sent is that row's;
                    // with no rows after index 0, zone stays null and nothing opens. This branch
                    // neither dismisses the progress dialog nor finishes, and isNavigating lets
                    // onPause do both.
                    if (zone != null) {
                        Intent intent = new Intent(context,
                                DeliveryZoneDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("deliver_zone_priority", zone.getPriority());

                        bundle.putString("deliver_zone_title",
                                context.getString(R.string.delivery_all_zones));

                        bundle.putInt("delivery_not_deliverd", notDeliverd);
                        bundle.putInt("delivery_not_designed", notDesigned);
                        bundle.putInt("delivery_designed", designed);
                        bundle.putInt("delivery_saved", saved);
                        bundle.putInt("delivery_on_truck", onTruck);
                        bundle.putInt("delivery_delivered", delivered);

                        intent.putExtras(bundle);
                        isNavigating = true;
                        context.startActivity(intent);
                    }
                } else {
                    // A single zone passes its own name as the title and its own counts.
                    Metadata zone = zones
                            .get(position);
                    Intent intent = new Intent(context,
                            DeliveryZoneDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("deliver_zone_priority", zone.getPriority());

                    bundle.putString("deliver_zone_title", zone.getName());
                    bundle.putInt("delivery_not_deliverd", zone.getNotDelivered());
                    bundle.putInt("delivery_not_designed", zone.getNotDesigned());
                    bundle.putInt("delivery_designed", zone.getDesigned());
                    bundle.putInt("delivery_saved", zone.getSaved());
                    bundle.putInt("delivery_on_truck", zone.getOnTruck());
                    bundle.putInt("delivery_delivered", zone.getDelivered());

                    intent.putExtras(bundle);
                    isNavigating = true;
                    context.startActivity(intent);
                    // Dismissed and finished here directly, as well as by the onPause that
                    // isNavigating triggers.
                    dismissProgress();
                    finish();
                }
            } else {
                dismissProgress();
            }
        }
    }
}
