/*
 * Startup screen that decides where the app goes after launch. onCreate resets the settings store
 * once on Android 7 and later, saves the encryption preference, and reads the account fields. It
 * also clears data left from an earlier day. It then either shows the offline dialog (account
 * configured but no network) or runs StartupRunnable on a worker thread. The runnable decrypts the
 * credentials, prefetches data into static BaseMainActivity fields according to job_function, and
 * opens the dashboard, delivery, settings or permission screen. Failures are posted to
 * errorHandler so that the network error dialog is shown on the main thread.
 */
package com.ralvivia.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.ralvivia.android.R;
import com.ralvivia.android.database.DatabaseHelper;
import com.ralvivia.android.service.client.FTDApplication;
import com.ralvivia.android.service.client.MercuryClient;
import com.ralvivia.android.service.client.ServiceConfig;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.util.AppState;
import com.ralvivia.android.util.Encryption;
import com.ralvivia.android.util.NetworkChecker;
import com.google.android.gms.security.ProviderInstaller;

/**
 * This class includes logic for startup. It shows Splash screen until the application checks for all the login details and other requirements setup ready. Then navigates to dashboard if all
 * configurations are done.
 */
public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private DatabaseHelper database;
    /**
     * Used both as the dialog id and as the payload the worker sends to errorHandler, so the two
     * uses must stay equal.
     */
    private final int networkErrorDialogId = 4;
    /**
     * Must differ from networkErrorDialogId, because onCreateDialog tells the two dialogs apart by
     * id.
     */
    private final int offlineDialogId = 1003;
    /**
     * Sent to DeliveryActivity as the extra "test" with the value "false".
     */
    private final String testExtra = "test";
    private final String falseExtra = "false";
    private String appVersion;

    private NetworkChecker connectionChecker;
    private String accountId;
    private String driverName;
    private String employeePassword;
    /**
     * The same preferences file that onCreate may have reset. The worker thread reads it after
     * onCreate has filled the fields.
     */
    private SharedPreferences prefs;
    private String lastDate;
    BroadcastReceiver receiver;

    /**
     * custom handler to show the network error dialog when the worker reports it
     */
    private Handler errorHandler = new Handler() {
        // The handler is created while the activity is built on the main thread, so handleMessage
        // runs there. The worker thread posts here instead of calling showDialog itself. Messages
        // with any other payload are ignored.
        @Override
        public void handleMessage(Message msg) {
            int messageId = msg.getData().getInt("message");
            if (messageId == networkErrorDialogId) {

                showDialog(networkErrorDialogId);
            }
        }
    };

    /**
     * Runnable for the performing the startup tasks here
     */
    private class StartupRunnable implements Runnable {
        /**
         * Runs off the main thread because the fetches below are blocking network calls. Every
         * thrown exception ends in the catch blocks, which post the network error dialog.
         */
        @Override
        public void run() {
            try {
                /**
                 * Nothing is pending to sync when starting online
                 */
                AppState.syncPending = false;

                if (isAccountConfigured()) {        //if configurations available then proceed

                    //Decrypt the tokens to work further with application
                    String decryptedAccountId = Encryption.decrypt("account_id", accountId);

                    // The user id and password are stored encrypted, and each decrypt call is
                    // given its preference key name. The URL is read as stored.
                    String userId = Encryption.decrypt("account_user_id", prefs.getString("account_user_id", "201"));
                    String password = Encryption.decrypt("account_user_password", prefs.getString("account_user_password", "201"));
                    String url = prefs.getString("account_url", "201");
                    // A missing job_function reads as 0, which takes the delivery path. Only 1 and
                    // 0 navigate; any other value leaves the splash screen showing.
                    int jobFunction = prefs.getInt("job_function", 0);

                    // Skips navigation once the activity is finishing, for example after onPause
                    // has closed it while the fetches were running.
                    if (!isFinishing()) {
                        if (jobFunction == 1) {
                            Log.d(TAG, "mUrl=>\n " + url + "mAccountID => " + decryptedAccountId + "maccountuser => " + userId + " PWD = > ****");
                            // Keeps the fetched dashboard data in a static field. A
                            // ServiceException here skips all navigation and shows the error
                            // dialog.
                            BaseMainActivity.dashboardData = MercuryClient.getInstance().fetchDashboardCounts(url, decryptedAccountId, userId, password, 2, "Dashboard");
                            Log.d(TAG, "After dashboradVO ==== mUrl=> " + url + "mAccountID => " + decryptedAccountId + "maccountuser => " + userId + " PWD = > ****");

                            // Without all four runtime permissions, the user goes to
                            // PermissionActivity, with SCREEN naming the intended destination.
                            if (!hasRequiredPermissions()) {
                                Intent intent = new Intent(SplashActivity.this, PermissionActivity.class);
                                intent.putExtra("SCREEN", "DASHBOARD");
                                startActivity(intent);
                            } else {
                                Intent dashboardIntent = new Intent(SplashActivity.this, DashBoardActivity.class);
                                startActivity(dashboardIntent);
                            }
                            // Removes the splash screen from the back stack whichever screen was
                            // opened.
                            finish();
                        } else if (jobFunction == 0) {
                            // Delivery users get two fetches, one for the zone route and one for
                            // the bulk route summary. Their names come from ServiceConfig fields.
                            BaseMainActivity.deliveryRoute = MercuryClient.getInstance().fetchZones(url, decryptedAccountId, userId, password, 2, new ServiceConfig().zonesName);
                            BaseMainActivity.deliveryList = MercuryClient.getInstance().fetchDeliveryRouteSummary(url, decryptedAccountId, userId, password, 2, new ServiceConfig().deliveryRouteSummaryName);

                            if (!hasRequiredPermissions()) {
                                Intent intent = new Intent(SplashActivity.this, PermissionActivity.class);
                                intent.putExtra("SCREEN", "DELIVERY");
                                startActivity(intent);
                            } else {
                                Intent deliveryIntent = new Intent(SplashActivity.this, DeliveryActivity.class);
                                deliveryIntent.putExtra(testExtra, falseExtra);
                                deliveryIntent.putExtra("delivery", 902);
                                startActivity(deliveryIntent);
                            }
                            finish();
                        }
                    }
                } else {
                    // An account that is not configured always goes to settings, or to the
                    // permission screen tagged SETTINGS, without any fetch.
                    if (!isFinishing()) {

                        if (!hasRequiredPermissions()) {
                            Intent intent = new Intent(SplashActivity.this, PermissionActivity.class);
                            intent.putExtra("SCREEN", "SETTINGS");
                            startActivity(intent);
                        } else {
                            Intent settingsIntent = new Intent(SplashActivity.this, SettingsActivity.class);
                            startActivity(settingsIntent);
                        }
                        finish();
                    }
                }

            } catch (ServiceException e) {        //In case of error show network error dialog
                // Both catch blocks do the same thing: they post networkErrorDialogId so that the
                // dialog is shown on the main thread.
                Log.e(TAG, "FtdMercuryServiceException : " + e.getMessage());
                if (!isFinishing()) {
                    Message msg = errorHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("message", networkErrorDialogId);
                    msg.setData(b);
                    errorHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                if (!isFinishing()) {

                    Message msg = errorHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("message", networkErrorDialogId);
                    msg.setData(b);
                    errorHandler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Mandatorily Require tasks for the startup of the application
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FTDApplication.setReady(true);
        appVersion = "3.0.2";
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // On the first launch on API 24 or later, the flag is missing and reads "FIRST". The whole
        // store is cleared, and then the flag is written as "NO", so later launches skip this
        // step. Writing the flag before clearing would erase it.
        if (Build.VERSION.SDK_INT >= 24) {
            if (appVersion.equals("3.0.2") && sharedPref.getString("app_launched_first_time", "FIRST").equals("FIRST")) {
                Log.d(TAG, "FTD Clear the SETTINGS_PREFERECES for 3.0.2 application version since crypto algorithm changed from Nougat");
                editor.clear();
                editor.commit();
                editor.putString("app_launched_first_time", "NO").commit();
            }
        }

        //save the Encryption Algorithm
        Encryption encryptionObj = new Encryption();
        encryptionObj.saveAlgorithmPreference(getApplicationContext());

        // Only on API 19 does the app try to update the security provider through Google Play
        // services. A failure is logged and startup continues.
        if (Build.VERSION.SDK_INT == 19) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (Exception e) {
                //Could not install the GPProvider
                Log.d(TAG, "ProviderInstaller installation failed :" + e.getMessage());
            }
        }
        connectionChecker = new NetworkChecker(this);        //checking if network available or not
        // Read after the possible reset above, so a cleared store yields the "201" and null
        // defaults below.
        prefs = this.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        /**
         * Read configuration details for further sync purposes
         */
        accountId = prefs.getString("account_id", "201");
        driverName = prefs.getString("account_driver_name", "201");
        employeePassword = prefs.getString("employee_password", "201");
        lastDate = prefs.getString("last_date", null);

        database = new DatabaseHelper(this);
        setContentView(R.layout.splash);
        Message startupMessage = new Message();
        startupMessage.what = 0;

        Log.e("CFS", "Call from SplashActivity");
        // Runs when the stored last_date is before today: the old data is cleared and today's date
        // is stored, so this happens at most once a day.
        if (FTDApplication.isLastDateBeforeToday(lastDate, prefs)) {
            FTDApplication.clearOldData(database);        //Function to clear the old data of previous date hence memory released
            //save the current date to prefrences
            FTDApplication.storeCurrentDate(prefs);
        }

        // With no network, an account that is not configured still goes to the worker, which then
        // opens settings without any fetch.
        if (isAccountConfigured() && !connectionChecker.isNetworkAvailable()) {        //if no network and system configured then show the offline dialog
            showDialog(offlineDialogId);
        } else {
            //proceed to work in thread
            workerThread = new Thread(new StartupRunnable());
            workerThread.start();
        }


    }

    /**
     * Function returns true if all the required details updated to proceed further else false
     */
    public boolean isAccountConfigured() {
        // All three fields must be non-blank and differ from the "201" default. On a fresh
        // install, accountId reads "201", so the result is false and startup opens settings.
        return ((accountId.trim().length() > 0) && accountId != "201" && driverName.trim().length() > 0 && driverName != "201" && employeePassword.trim().length() > 0 && employeePassword != "201");
    }

    /**
     * Kept so that onPause can interrupt the startup work.
     */
    Thread workerThread;

    /**
     * Function that handles message / alert dialogs for various scenarios
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);

        if (id == networkErrorDialogId) {

            // The OK button only dismisses the dialog. Nothing restarts the worker, and the splash
            // screen stays.
            builder.setTitle(R.string.network_error).setMessage(R.string.please_try_again).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    System.out.println("In dailog");
                }

            });

        }

        //offline mode dialog
        else if (id == offlineDialogId) {
            // OK continues offline: syncPending is marked true and the dashboard opens without any
            // prefetched data. Cancel clears the flag and closes the screen.
            builder.setTitle(R.string.error).setMessage(R.string.confirm_offline_mode).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    AppState.syncPending = true;        //Decide as pending to sync
                    Intent okIntent = new Intent(SplashActivity.this, DashBoardActivity.class);
                    SplashActivity.this.startActivity(okIntent);
                    finish();
                }

            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppState.syncPending = false;
                    finish();
                }
            });

        }

        // An unknown id still returns an empty dialog built by the builder.
        return builder.create();
    }

    /**
     * Function checks if required permissions are available or not User can proceed further
     */
    public boolean hasRequiredPermissions() {
        boolean hasPermissions = true;
        // Below API 23 permissions are granted at install, so the method returns true. From API 23
        // on, all four must be granted.
        if (Build.VERSION.SDK_INT >= 23) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int gpsFinePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int gpsCorsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (cameraPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED || gpsFinePermission != PackageManager.PERMISSION_GRANTED || gpsCorsPermission != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
            }
        }
        return hasPermissions;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver only when one was set.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Finishes on the back key and consumes every key event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen. Returning true consumes every key, so no other key reaches the
        // system while the splash screen shows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
        }
        return true;
    }

    /**
     * Work on pause - interrupt the worker thread
     */
    @Override
    protected void onPause() {

        // Interrupts the worker and then finishes. The isFinishing checks in StartupRunnable then
        // stop it from opening another screen.
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
            workerThread = null;
        }
        finish();
        System.out.println("In on pause");
        super.onPause();
    }

    /**
     * Start up message is sent to the handler and the proper action is taken
     */
    private final Handler startHandler = new Handler() {
        // Makes the same offline-or-worker decision as the end of onCreate, for a message with
        // what equal to 0.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    if (isAccountConfigured() && !connectionChecker.isNetworkAvailable()) {
                        showDialog(offlineDialogId);
                    } else {
                        workerThread = new Thread(new StartupRunnable());
                        workerThread.start();
                    }

                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    };

}
