/*
 * Base screen that builds a five-item options menu and moves the user between the app's main
 * screens. Picking an item records its id in the static pendingMenuAction, loads that screen's
 * data on a worker thread (or from the local database when offline) into static fields, then posts
 * showActivityTask back to the main thread. There, startSelectedActivity opens the target screen
 * and finishes this one. While the static unsavedChanges flag is set, every item first goes
 * through a discard dialog that replays the same action. Credentials are read from shared
 * preferences by onCreateOptionsMenu and decrypted by loadAccountSettings before each menu action.
 */
package com.ralvivia.android.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralvivia.android.model.Attachment;
import com.ralvivia.android.model.Document;
import com.ralvivia.android.model.ItemList;
import com.ralvivia.android.model.Product;
import com.ralvivia.android.model.ReceiptList;
import com.ralvivia.android.model.RemarkList;
import com.ralvivia.android.model.ReportSettings;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.service.client.FTDApplication;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceConfig;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.Encryption;
import com.ralvivia.android.util.NetworkChecker;

import java.util.ArrayList;

public class BaseMainActivity extends PermissionActivity {

    private static final String TAG = BaseMainActivity.class.getSimpleName();
    /**
     * Id of the last chosen menu item, 1 to 5, matching the ids added in onCreateOptionsMenu. It
     * is static, so the discard dialog and startSelectedActivity read the same value even when the
     * user picks items on different instances.
     */
    private static int pendingMenuAction = 1;
    private MenuItem deliveryMenuItem;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; each must be distinct or the
     * wrong dialog is built.
     */
    private final int discardDialogId = 50;
    final int exitDialogId = 11;
    final int networkErrorDialogId = 4;
    private final int permissionDialogId = 6;
    final int enterNameDialogId = 1001;
    final int signatureDialogId = 1002;
    private final int offlineDialogId = 1003;
    private final String testExtra = "test";
    private final String falseExtra = "false";
    /**
     * Set when the instance is constructed, so it always refers to this activity; used to create
     * dialogs, the progress dialog, the network checker and the database helper.
     */
    private Context context = this;
    private NetworkChecker networkChecker;
    /**
     * Loaded data is held in static fields, so it outlives this activity after finish();
     * startSelectedActivity only navigates when the field for the chosen screen is non-null.
     */
    static ReceiptList deliveryRoute = null;
    static RemarkList deliveryList = null;
    static ArrayList<String> pendingOrderIds = new ArrayList<String>();
    static ItemList blabberMessages = null;
    static ReportSettings dashboardData = null;
    /**
     * unsavedChanges gates every menu action behind the discard dialog; exiting is set whenever
     * this screen finishes to open another one or to quit.
     */
    static boolean exiting = false;
    static boolean unsavedChanges = false;
    static boolean activityPaused = false;
    /**
     * Per-instance copy of the undelivered orders; the tasks also publish it to
     * DashBoardActivity.undeliveredOrders.
     */
    private Document undeliveredOrders = null;
    private DatabaseHelper localDatabase;

    /**
     * Runs on a worker thread started by loadDashboard. Offline it skips the fetch but still sets
     * busy, so navigation is attempted with whatever dashboardData already holds. A fetch failure
     * clears busy, and an error dialog is posted instead of navigating.
     */
    private Runnable dashboardTask = new Runnable() {
        public void run() {
            if (networkChecker.isNetworkAvailable()) {
                try {
                    busy = true;
                    dashboardData = MercuryClient.getInstance().fetchDashboardCounts(serverUrl, decryptedAccountId, userId,
                            accountPassword, 2, "Dashboard");
                } catch (ServiceException ex) {
                    Log.e(TAG, "FtdMercuryServiceException: " + ex.getMessage());
                    busy = false;
                    handler.post(new Runnable() {
                        public void run() {
                            dismissProgressSafely();
                            showDialog(networkErrorDialogId);
                        }
                    });
                }
            } else {
                busy = true;
            }
            // busy is also cleared on the main thread when the user backs out of the progress
            // dialog; if that happens before this check, the next screen is not opened.
            if (busy) {
                handler.post(showActivityTask);
                busy = false;
            }
        }
    };

    /**
     * Same pattern as dashboardTask but with no network check, so offline the fetch simply fails
     * and the error dialog appears.
     */
    private Runnable blabberTask = new Runnable() {
        public void run() {
            try {
                busy = true;
                blabberMessages = MercuryClient.getInstance().fetchBlabberMessages(serverUrl, decryptedAccountId, userId, accountPassword, 2, "Blabber");
            } catch (ServiceException ex) {
                Log.e(TAG, "FtdMercuryServiceException: " + ex.getMessage());
                busy = false;
                handler.post(new Runnable() {
                    public void run() {
                        dismissProgressSafely();
                        showDialog(networkErrorDialogId);
                    }
                });
            }
            if (busy) {
                handler.post(showActivityTask);
            }
        }
    };

    /**
     * Used when systemType is 0 and jobFunction is 0. The local route table is cleared once the
     * fetch returns and refilled one entry at a time, so it mirrors the latest fetch; the
     * offline branch of onOptionsItemSelected reads this table back. If the fetch throws, the
     * table keeps the previous fetch.
     */
    private Runnable deliveryRouteTask = new Runnable() {
        public void run() {
            try {
                busy = true;
                deliveryList = MercuryClient.getInstance().fetchDeliveryRouteSummary(serverUrl, decryptedAccountId, userId, accountPassword, 2, new ServiceConfig().deliveryRouteSummaryName);
                localDatabase.clearRouteListing();
                for (int i = 0; i < deliveryList.getRemarks().size(); i++) {
                    localDatabase.insertRouteListEntry(deliveryList.getRemarks().get(i));
                }

            } catch (ServiceException ex) {
                Log.e(TAG, "FtdMercuryServiceException: " + ex.getMessage());
                busy = false;
                handler.post(new Runnable() {
                    public void run() {
                        dismissProgressSafely();
                        showDialog(networkErrorDialogId);
                    }
                });
            }
            if (busy) {
                handler.post(showActivityTask);
            }
        }
    };
    /**
     * Online path for systemType 1 or 2. Fetches the undelivered orders and publishes them to
     * DashBoardActivity. It then drops every order whose userReference matches, ignoring case, an order
     * id that the local database reports as unsynced. Finally it stores the remainder locally
     * through storeUnsignedOrders.
     */
    protected Runnable undeliveredOrdersTask = new Runnable() {
        public void run() {
            try {
                busy = true;
                undeliveredOrders = MercuryClient.getInstance().fetchUndeliveredOrders(serverUrl, decryptedAccountId, userId, accountPassword, 2, "UndeliveredOrders");
                DashBoardActivity.undeliveredOrders = undeliveredOrders;
                ArrayList<String> unsyncedIds = new ArrayList<String>();
                unsyncedIds = localDatabase.getUnsyncedOrderIds();

                // Drop orders whose ids are held in the local database from the fetched list
                if (unsyncedIds != null && !unsyncedIds.isEmpty()) {
                    for (int i = 0; i < unsyncedIds.size(); i++) {
                        // The break removes at most one order per unsynced id. Example: fetched A,
                        // B, C with unsynced ids [b] leaves A and C.
                        for (int k = 0; k < undeliveredOrders.getSegments().size(); k++) {
                            if (undeliveredOrders.getSegments().get(k).getUserReference().equalsIgnoreCase(unsyncedIds.get(i))) {
                                undeliveredOrders.getSegments().remove(undeliveredOrders.getSegments().get(k));
                                break;
                            }
                        }
                    }
                }
                // Runs after the filtering, so orders still held as unsynced are not inserted into
                // the local table again.
                storeUnsignedOrders();
            } catch (ServiceException ex) {
                Log.e(TAG, "FtdMercuryServiceException: " + ex.getMessage());
                busy = false;
                handler.post(new Runnable() {
                    public void run() {
                        dismissProgressSafely();
                        showDialog(networkErrorDialogId);
                    }
                });
            }
            if (busy) {
                handler.post(showActivityTask);
            }
        }
    };
    /**
     * Offline path for systemType 1 or 2. Builds the document from every undelivered order stored
     * locally, skipping those whose stored delivery status is "1". It catches any exception, and a
     * failure here still shows the network error dialog.
     */
    protected Runnable undeliveredOfflineTask = new Runnable() {
        public void run() {
            try {
                busy = true;
                // Load undelivered orders from the local database
                ArrayList<Product> undeliveredOrdersTable = localDatabase.getAllUndeliveredOrders();
                if (undeliveredOrders == null) {
                    undeliveredOrders = new Document();
                }
                for (int i = 0; i < undeliveredOrdersTable.size(); i++) {
                    if (localDatabase.getUndeliveredStatus(undeliveredOrdersTable.get(i).getUserReference()).getSyncStatus().equalsIgnoreCase("1")) {
                        undeliveredOrdersTable.remove(undeliveredOrdersTable.get(i));
                        // Stepping back compensates for the shift after removal. Example: with [A,
                        // B] and A removed at index 0, B moves to index 0, and i goes to -1 and
                        // then back to 0 so B is still checked.
                        i--;
                    }
                }
                undeliveredOrders.setSegments(undeliveredOrdersTable);
                DashBoardActivity.undeliveredOrders = undeliveredOrders;
            } catch (Exception ex) {
                Log.e(TAG, "FtdMercuryServiceException: " + ex.getMessage());
                busy = false;
                handler.post(new Runnable() {
                    public void run() {
                        dismissProgressSafely();
                        showDialog(networkErrorDialogId);
                    }
                });
            }
            if (busy) {
                handler.post(showActivityTask);
            }
        }
    };
    /**
     * Credentials and options filled by loadAccountSettings and passed unchanged to every client
     * fetch.
     */
    private String accountId;
    private String accountPassword;
    private String decryptedAccountId;
    private String userId;
    private String driverName;
    private String employeePassword;
    private int jobFunction;
    private int systemType;
    private String serverUrl;
    /**
     * Shared between the worker threads and the main thread; it decides whether a finished task
     * posts showActivityTask.
     */
    private boolean busy;
    private SharedPreferences settingsPrefs;
    /**
     * At most one progress dialog is tracked; showProgress dismisses the previous one before
     * replacing this reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Used when systemType is 0 and jobFunction is 1. Once the fetch returns, clears the stored
     * snapshots and saves each fetched receipt, so the offline branch can rebuild deliveryRoute
     * with getSnapShots. A null result leaves the table empty; a fetch that throws leaves it as it
     * was.
     */
    protected Runnable deliveryTask = new Runnable() {
        public void run() {
            try {
                busy = true;
                deliveryRoute = MercuryClient.getInstance().fetchZones(serverUrl, decryptedAccountId, userId, accountPassword, 2, new ServiceConfig().zonesName);
                localDatabase.clearSnapShots();
                if (deliveryRoute != null) {
                    for (int i = 0; i < deliveryRoute.getReceipts().size(); i++) {
                        localDatabase.insertSnapShot(deliveryRoute.getReceipts().get(i));
                    }
                }
            } catch (ServiceException ex) {
                Log.e(TAG, "FtdMercuryServiceException: " + ex.getMessage());
                busy = false;
                handler.post(new Runnable() {
                    public void run() {
                        dismissProgressSafely();
                        showDialog(networkErrorDialogId);
                    }
                });
            }
            if (busy) {
                handler.post(showActivityTask);
            }
        }
    };
    /**
     * Posted to the handler so that startActivity, dismissing the dialog and finish() all run on
     * the main thread rather than on the worker.
     */
    private Runnable showActivityTask = new Runnable() {
        public void run() {
            startSelectedActivity(pendingMenuAction);
        }
    };
    /**
     * Created with no looper argument while the activity is constructed, so it is bound to the
     * main thread. what 0 dismisses the progress dialog; networkErrorDialogId dismisses it and
     * shows the error. Both re-post their work instead of acting inside handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                handler.post(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            } else if (msg.what == networkErrorDialogId) {
                handler.post(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        showDialog(networkErrorDialogId);
                    }
                });
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * The id follows the menu ids. Each case navigates only if its data is loaded and
     * unsavedChanges is false; otherwise nothing happens and any progress dialog stays up. Case 3
     * prefers the undelivered-orders screen when systemType is 1 or 2, and otherwise opens the
     * delivery screen only when systemType is 0.
     */
    private void startSelectedActivity(int id) {
        switch (id) {
            case 1:
                if (dashboardData != null && !unsavedChanges) {
                    exiting = true;
                    startActivity(new Intent(this, DashBoardActivity.class));
                    dismissProgress();
                    finish();
                }
                break;
            case 2:
                if (blabberMessages != null && !unsavedChanges) {
                    exiting = true;
                    Intent intent = new Intent(this, BlabberMessageActivity.class);
                    intent.putExtra(testExtra, falseExtra);
                    startActivity(intent);
                    dismissProgress();
                    finish();
                }
                break;
            case 3:
                if (undeliveredOrders != null && !unsavedChanges && (systemType == 1 || systemType == 2)) {
                    Intent intent = new Intent(this, UnDeliveredItemActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // NEW_TASK together with CLEAR_TASK starts the screen in a fresh task,
                    // clearing the activities already on the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("dashboard_button", 104);
                    exiting = true;
                    startActivity(intent);
                    dismissProgress();
                    finish();
                } else if ((deliveryRoute != null || deliveryList != null) && !unsavedChanges) {
                    if (systemType == 0) {
                        exiting = true;
                        Intent intent = new Intent(this, DeliveryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(testExtra, falseExtra);
                        // For any jobFunction other than 0 or 1, no "delivery" extra is added.
                        if (jobFunction == 1) {
                            intent.putExtra("delivery", 901);
                        } else if (jobFunction == 0) {
                            intent.putExtra("delivery", 902);
                        }
                        startActivity(intent);
                        dismissProgress();
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Indeterminate and with an empty title. A back key press while it is showing clears busy and
     * dismisses it. Returning false lets the dialog's normal key handling still run.
     */
    private void showProgress(String progress) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = ProgressDialog.show(context, "", progress, true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                    busy = false;
                    progressDialog.dismiss();
                }
                return false;
            }
        });

    }

    /**
     * Each loader starts a named thread and returns at once; the result reaches the user only
     * through the handler posts inside the task.
     */
    private void loadDashboard() {
        Thread thread = new Thread(null, dashboardTask, "DashboardMenu");
        thread.start();
    }

    private void loadBlabber() {
        Thread thread = new Thread(null, blabberTask, "BlabberMenu");
        thread.start();
    }

    private void loadDeliveryRoute() {
        Thread thread = new Thread(null, deliveryRouteTask, "DeliveryRouteMenu");
        thread.start();
    }

    private void loadUndeliveredOrders() {
        Thread thread = new Thread(null, undeliveredOrdersTask, "UndeliveredOrdersMenu");
        thread.start();
    }

    private void loadUndeliveredOrdersOffline() {
        Thread thread = new Thread(null, undeliveredOfflineTask, "UndeliveredOrdersMenu");
        thread.start();
    }

    /**
     * Stores in the local database each fetched order that has no stored signature whose key
     * matches its userReference, ignoring case. The signature list is reloaded for every order.
     * Example: orders X and Y with one stored signature keyed "x" inserts only Y.
     */
    private void storeUnsignedOrders() {
        for (int i = 0; i < undeliveredOrders.getSegments().size(); i++) {
            String localOrders = undeliveredOrders.getSegments().get(i).getUserReference();
            ArrayList<Attachment> signatures = localDatabase.getAllUndeliveredSignatures();
            int isSignatureGiven = 0;
            for (int j = 0; j < signatures.size(); j++) {
                if (signatures.get(j).getKey().equalsIgnoreCase(localOrders)) {
                    isSignatureGiven = 1;
                }
            }
            if (isSignatureGiven == 0) {
                localDatabase.insertUndeliveredOrder(undeliveredOrders.getSegments().get(i));
            }
        }
    }

    private void loadDelivery() {
        Thread thread = new Thread(null, deliveryTask, "DeliveryMenu");
        thread.start();
    }

    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Resets the stored list selection in the "undelivered_order" preferences to no selection. The
     * key names must match those used by the screens that read them, spelling included. commit()
     * writes synchronously before returning.
     */
    private void clearSelectionPreferences() {
        SharedPreferences pref = getSharedPreferences("undelivered_order", 0);
        SharedPreferences.Editor e = pref.edit();
        e.putInt("lsit_selected_item_index", -1);
        e.putInt("selected_index", -1);
        e.putBoolean("selected_index_status", false);
        e.putBoolean("selected_all_checked_item_status", false);
        e.commit();
    }

    /**
     * Called from worker threads; posting moves the dismissal to the main thread, where message 0
     * is handled by posting the dismiss once more.
     */
    private void dismissProgressSafely() {
        handler.post(new Runnable() {
            public void run() {
                handler.handleMessage(handler.obtainMessage(0));
            }
        });
    }

    /**
     * Relies on onCreateOptionsMenu having read settingsPrefs and accountId first. Each value is
     * decrypted with its own key name, while the server URL is read as stored, and jobFunction and
     * systemType default to 0. Any exception is only logged, so fields decrypted before the
     * failure keep their new values and later ones keep their previous ones.
     */
    private void loadAccountSettings() {
        try {
            if (accountId != "201") {
                decryptedAccountId = Encryption.decrypt("account_id", accountId);
                userId = Encryption.decrypt("account_user_id", settingsPrefs.getString("account_user_id", "201"));
                accountPassword = Encryption.decrypt("account_user_password", settingsPrefs.getString("account_user_password", "201"));
                serverUrl = settingsPrefs.getString("account_url", "201");
                driverName = Encryption.decrypt("account_driver_name", settingsPrefs.getString("account_driver_name", "201"));
                employeePassword = Encryption.decrypt("employee_password", settingsPrefs.getString("employee_password", "201"));
                jobFunction = settingsPrefs.getInt("job_function", 0);
                systemType = settingsPrefs.getInt("system_type", 0);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception :: " + e.getMessage());
        }
    }

    /**
     * Public entry point that routes through the openOptionsMenu override below.
     */
    public void openMenu() {
        Log.e(TAG, "IN open option click");
        openOptionsMenu();
    }

    /**
     * Replaces inflation of the framework's internal icon menu item view so each menu item gets
     * the app's own background. The background is set in a posted runnable, so it runs after the
     * factory has returned the view. Returning null for every other view, or when creation throws,
     * leaves inflation to the default path.
     */
    protected void installMenuIconFactory() {
        LayoutInflater.Factory factory = new LayoutInflater.Factory() {
            public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try { // Ask our inflater to create the view
                        LayoutInflater f = getLayoutInflater();
                        final View view = f.createView(name, null, attrs);
                        // Apply the custom menu background once the view has been created
                        new Handler().post(new Runnable() {
                            public void run() {
                                view.setBackgroundResource(R.drawable.menu_background);
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                    } catch (ClassNotFoundException e) {
                    }
                }
                return null;
            }
        };
        getLayoutInflater().setFactory(factory);
    }

    /**
     * On API 23 and later, all four runtime permissions must be granted for this to return true;
     * earlier versions grant them at install time, so it returns true there.
     */
    @Override
    public boolean hasAllPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            int cameraState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int storagePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int fineLocationState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (cameraState != PackageManager.PERMISSION_GRANTED ||
                    storagePermissionState != PackageManager.PERMISSION_GRANTED ||
                    fineLocationState != PackageManager.PERMISSION_GRANTED ||
                    coarseLocationState != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * super is never called, so the back key always asks for confirmation through the exit dialog
     * instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        try {

            handler.post(new Runnable() {
                public void run() {
                    showDialog(exitDialogId);
                }
            });

        } catch (Exception e) {

            Log.d(TAG, "showDialog Exception: " + e);
        }
    }

    /**
     * The network checker and database helper are created here; the tasks and menu handlers use
     * them and would fail if run before onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FTDApplication.registerActivity(this);
        networkChecker = new NetworkChecker(context);
        localDatabase = new DatabaseHelper(context);
    }

    /**
     * Managed dialogs are built once per id and then reused by showDialog until removeDialog is
     * called. This is why the discard dialog removes itself before each replayed action. Unknown
     * ids get an empty dialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (id == exitDialogId) {
            builder.setTitle(getResources().getString(R.string.really_exit));
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Quitting resets the shared navigation state, clears the stored list
                            // selection and starts a new empty pendingOrderIds before finishing.
                            exiting = true;
                            unsavedChanges = false;
                            clearSelectionPreferences();
                            pendingOrderIds = null;
                            pendingOrderIds = new ArrayList<String>();
                            finish();
                        }
                    });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        } else if (id == networkErrorDialogId) {
            builder.setTitle(R.string.network_error)
                    .setMessage(R.string.please_try_again)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } else if (id == permissionDialogId) {
            builder.setTitle("Permission Required")
                    .setMessage("You have denied permissions to some features which are required by this app. " +
                            "Below is the list of features which should be enabled.\n" +
                            " * Camera\n" +
                            " * Storage\n" +
                            " * Location \n"
                            + " Please go to settings and enable permissions.")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        } else if (id == discardDialogId) {
            builder.setTitle(R.string.ftd_discard_changes)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Replays the action that was blocked by unsavedChanges: the flag is
                            // cleared, the cached dialog is removed, and the same loader or screen
                            // as in onOptionsItemSelected runs. Case 3 replays the Delivery item
                            // itself, which picks the loader by network, systemType and jobFunction.
                            switch (pendingMenuAction) {
                                case 1:
                                    unsavedChanges = false;
                                    busy = true;
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(discardDialogId);
                                        }
                                    });
                                    showProgress(context.getString(R.string.please_wait));
                                    loadDashboard();
                                    break;
                                case 2:
                                    unsavedChanges = false;
                                    busy = true;
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(discardDialogId);
                                        }
                                    });
                                    showProgress(context.getString(R.string.please_wait));
                                    loadBlabber();
                                    break;
                                case 3:
                                    unsavedChanges = false;
                                    busy = true;
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(discardDialogId);
                                        }
                                    });
                                    onOptionsItemSelected(deliveryMenuItem);
                                    break;
                                case 4:
                                    unsavedChanges = false;
                                    busy = true;
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(discardDialogId);
                                        }
                                    });
                                    Intent intent = new Intent(BaseMainActivity.this, ConfirmActivity.class);
                                    startActivity(intent);
                                    exiting = true;
                                    finish();
                                    break;
                                case 5:
                                    unsavedChanges = false;
                                    busy = true;
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(discardDialogId);
                                        }
                                    });
                                    intent = new Intent(BaseMainActivity.this, SettingsActivity.class);
                                    startActivity(intent);
                                    exiting = true;
                                    finish();
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } else if (id == signatureDialogId) {
            builder.setTitle(R.string.error)
                    .setMessage(R.string.please_sign)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        } else if (id == enterNameDialogId) {
            builder.setTitle(R.string.error)
                    .setMessage(R.string.please_enter_name)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        } else if (id == offlineDialogId) {
            builder.setTitle(R.string.error)
                    .setMessage(R.string.confirm_offline_mode)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Stores the user's choice in the global AppState flag; Cancel sets it
                            // back to false.
                            AppState.syncPending = true;
                        }
                    });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    AppState.syncPending = false;
                }
            });
        }
        return builder.create();
    }

    /**
     * Reads the stored account id each time the menu is built. The five items, each with an icon
     * and a title, are added only when an account id is stored and not the default. Their ids
     * 1 to 5 are what onOptionsItemSelected and pendingMenuAction rely on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        settingsPrefs = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        accountId = settingsPrefs.getString("account_id", "201");
        if (accountId.trim().length() > 0 && accountId != "201") {
            installMenuIconFactory();
            MenuItem dashboardItem = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.ftd_dashboard));
            MenuItem blabberItem = menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.ftd_messages));
            MenuItem deliveryItem = menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.ftd_delivery_menu));
            MenuItem confirmItem = menu.add(Menu.NONE, 4, Menu.NONE, getString(R.string.ftd_confirm));
            MenuItem settingsItem = menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.ftd_settings));
            dashboardItem.setIcon(R.drawable.dashboard_android_img);
            blabberItem.setIcon(R.drawable.your_messages_android_img);
            deliveryItem.setIcon(R.drawable.delivery_android_img);
            confirmItem.setIcon(R.drawable.check_android_img);
            settingsItem.setIcon(R.drawable.settings_android_img);
            // Each item gets a numeric shortcut and an alphabetic shortcut.
            dashboardItem.setShortcut('0', 'A');
            blabberItem.setShortcut('1', 'm');
            deliveryItem.setShortcut('2', 'd');
            confirmItem.setShortcut('3', 'c');
            settingsItem.setShortcut('4', 'S');
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FTDApplication.unregisterActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Decrypts the credentials again before every action, so a change saved in the settings is
        // picked up without restarting.
        loadAccountSettings();
        switch (item.getItemId()) {
            case 1:
                pendingMenuAction = 1;
                if (unsavedChanges) {
                    handler.post(new Runnable() {
                        public void run() {
                            showDialog(discardDialogId);
                        }
                    });
                } else {
                    showProgress(context.getString(R.string.please_wait));
                    loadDashboard();
                }
                return true;
            case 2:
                pendingMenuAction = 2;
                if (unsavedChanges) {
                    handler.post(new Runnable() {
                        public void run() {
                            showDialog(discardDialogId);
                        }
                    });
                } else {
                    showProgress(context.getString(R.string.please_wait));
                    loadBlabber();
                }
                return true;
            case 3:
                pendingMenuAction = 3;
                deliveryMenuItem = item;
                if (unsavedChanges) {
                    handler.post(new Runnable() {
                        public void run() {
                            showDialog(discardDialogId);
                        }
                    });

                } else {
                    // Online, systemType 1 or 2 loads undelivered orders, while systemType 0 picks
                    // the loader by jobFunction. Offline, the local copies saved by the online
                    // tasks are read on the main thread and showActivityTask is posted directly.
                    // Any other combination leaves the progress dialog showing.
                    showProgress(context.getString(R.string.please_wait));
                    if (networkChecker.isNetworkAvailable()) {

                        if (systemType == 1 || systemType == 2) {

                            loadUndeliveredOrders();

                        } else if (systemType == 0) {
                            if (jobFunction == 1) {
                                loadDelivery();
                            } else if (jobFunction == 0) {
                                loadDeliveryRoute();
                            }
                        }
                    } else {

                        if (systemType == 1 || systemType == 2) {

                            loadUndeliveredOrdersOffline();

                        } else if (systemType == 0) {

                            if (jobFunction == 1) {

                                deliveryRoute = new ReceiptList();
                                // Offline, the route is rebuilt from the snapshots that
                                // deliveryTask stored on its last successful fetch.
                                deliveryRoute = localDatabase.getSnapShots();
                                handler.post(showActivityTask);

                            } else if (jobFunction == 0) {

                                deliveryList = new RemarkList();
                                // Offline, the list is rebuilt from the route table that
                                // deliveryRouteTask stored on its last successful fetch.
                                deliveryList = localDatabase.getRouteListing();
                                handler.post(showActivityTask);
                            }
                        }
                    }

                }
                return true;

            case 4:
                pendingMenuAction = 4;
                if (unsavedChanges) {
                    handler.post(new Runnable() {
                        public void run() {
                            showDialog(discardDialogId);
                        }
                    });
                } else {
                    // Cases 4 and 5 need no data, so they open their screen and finish
                    // immediately.
                    startActivity(new Intent(this, ConfirmActivity.class));
                    exiting = true;
                    dismissProgress();
                    finish();
                }
                return true;

            case 5:
                pendingMenuAction = 5;
                if (unsavedChanges) {
                    handler.post(new Runnable() {
                        public void run() {
                            showDialog(discardDialogId);
                        }
                    });
                } else {
                    startActivity(new Intent(this, SettingsActivity.class));
                    exiting = true;
                    dismissProgress();
                    finish();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs before each display. When jobFunction is 0, the items at positions 0 and 1, the first
     * two added in onCreateOptionsMenu, are disabled. The same account check keeps this from
     * indexing an empty menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        loadAccountSettings();
        if (accountId.trim().length() > 0 && accountId != "201") {
            if (jobFunction == 0) {
                menu.getItem(0).setEnabled(false);
                menu.getItem(1).setEnabled(false);
            }
        }

        return true;
    }

    /**
     * super.openOptionsMenu() is always called once first. On screens whose size class exceeds
     * LARGE, for example XLARGE (4) compared with LARGE (3), the live resource configuration is
     * clamped to LARGE for a second call and then restored. Otherwise it is simply called a second
     * time.
     */
    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
        Configuration config = getResources().getConfiguration();
        if ((config.screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // reopen the menu with the screen size temporarily set to large
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            // restore original/real screen layout configuration
            config.screenLayout = originalScreenLayout;
        } else {
            // otherwise just use regular open options menu behavior
            super.openOptionsMenu();
        }
    }
}
