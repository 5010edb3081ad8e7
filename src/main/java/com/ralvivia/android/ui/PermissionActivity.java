/*
 * Gates navigation to one of three screens behind camera, external-storage, fine-location and
 * coarse-location permissions. onCreate stores the target screen name from the launching intent
 * and wires the OK and Cancel buttons. OK calls proceedOrRequestPermissions, which opens the
 * target right away below API 23 or when all four permissions are held; otherwise it asks the
 * system for all four under request code 1. The system's answer arrives in
 * onRequestPermissionsResult, which opens the target when every result is granted and otherwise
 * shows a non-cancelable dialog whose OK button opens the same target. The screen field is the
 * state these steps share, and each route that opens a target also finishes this activity.
 */
package com.ralvivia.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

public class PermissionActivity extends Activity {

    private String tag = PermissionActivity.class.getSimpleName();
    /**
     * Name of the screen to open next, set in onCreate; "DASHBOARD", "DELIVERY" and "SETTINGS" are
     * matched, any other value opens nothing, and it becomes null when the launching intent lacks
     * the extra.
     */
    private String screen = "";
    /**
     * Key and value of the string extra handed to DeliveryActivity together with the int extra
     * "delivery".
     */
    private final String extraTestKey = "test";
    private final String extraTestValue = "false";
    private Button button;

    /**
     * Returns true below API 23, where no runtime check is made, and on later versions only if all
     * four permissions are granted; for example, camera, storage and fine location granted but
     * coarse location denied gives false.
     */
    public boolean hasAllPermissions() {
        boolean permissionStatus = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int cameraPermissionstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int writeExternalPermissionstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int fineLocationPermissionstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationPermissionstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (cameraPermissionstatus != PackageManager.PERMISSION_GRANTED ||
                    writeExternalPermissionstatus != PackageManager.PERMISSION_GRANTED ||
                    fineLocationPermissionstatus != PackageManager.PERMISSION_GRANTED ||
                    coarseLocationPermissionstatus != PackageManager.PERMISSION_GRANTED)
                permissionStatus = false;
        }
        return permissionStatus;
    }

    /**
     * Entry point from the OK button; it either navigates now or starts the asynchronous request
     * whose outcome is handled in onRequestPermissionsResult, so nothing after the request call
     * waits for the user's answer.
     */
    public void proceedOrRequestPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int cameraPermissionstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int writeExternalPermissionstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int fineLocationPermissionstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationPermissionstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (cameraPermissionstatus == PackageManager.PERMISSION_GRANTED &&
                    writeExternalPermissionstatus == PackageManager.PERMISSION_GRANTED &&
                    fineLocationPermissionstatus == PackageManager.PERMISSION_GRANTED &&
                    coarseLocationPermissionstatus == PackageManager.PERMISSION_GRANTED) {
                // getStringExtra returns null when the "SCREEN" extra is missing, so each
                // navigation block checks for null before comparing.
                if (screen != null) {
                    if(screen.equals("DASHBOARD")) {
                        // finish() after starting the target removes this activity from the back
                        // stack, so pressing back in the target does not return here.
                        startActivity(new Intent(this, DashBoardActivity.class));
                        finish();
                    } else if(screen.equals("DELIVERY")) {
                        Intent intent = new Intent(this, DeliveryActivity.class);
                        intent.putExtra(extraTestKey, extraTestValue);
                        intent.putExtra("delivery", 902);
                        startActivity(intent);
                        finish();
                    } else if(screen.equals("SETTINGS")) {
                        startActivity(new Intent(this, SettingsActivity.class));
                        finish();
                    }
                }
            } else {
                // Every branch requests the same set of permissions with request code 1
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // Request code 1 must match the case handled in onRequestPermissionsResult, or
                    // the answer is ignored.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                                    1);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                                    1);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                                    1);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                                    1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                                    1);
                }
            }
        }
        else {
            // Below API 23 permissions are granted at install time, so the target opens without
            // asking.
            if (screen != null) {
                if(screen.equals("DASHBOARD")) {
                    startActivity(new Intent(this, DashBoardActivity.class));
                    finish();
                } else if(screen.equals("DELIVERY")) {
                    Intent intent = new Intent(this, DeliveryActivity.class);
                    intent.putExtra(extraTestKey, extraTestValue);
                    intent.putExtra("delivery", 902);
                    startActivity(intent);
                    finish();
                } else if(screen.equals("SETTINGS")) {
                    startActivity(new Intent(this, SettingsActivity.class));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or both lookups return null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_permission);

        Intent intent = getIntent();
        screen = intent.getStringExtra("SCREEN");

        // The same field first holds the OK button and then the Cancel button; each gets its own
        // listener instance, and onClick tells them apart by view id.
        button = (Button) findViewById(R.id.button_ok);
        button.setOnClickListener(new ButtonClickListener());
        button = (Button) findViewById(R.id.button_cancel);
        button.setOnClickListener(new ButtonClickListener());

    }

    /**
     * Inner class so it can call proceedOrRequestPermissions and finish on the enclosing activity.
     */
    class ButtonClickListener implements Button.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_ok:
                        // Asks for the missing permissions, or opens the screen once all are held.
                        proceedOrRequestPermissions();
                    break;
                // Cancel closes this activity without asking for permissions or opening a screen.
                case R.id.button_cancel:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; any other code falls through and does nothing.
        switch (requestCode) {
            case 1: {
                boolean permissionStatus = true;
                // Folds all results with AND, starting from true; for results GRANTED, DENIED,
                // GRANTED, GRANTED the second one sets the flag to false and it stays false, while
                // an empty array leaves it true.
                for(int i = 0; i < grantResults.length; i++)
                {
                    permissionStatus &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
                // All granted, so the target opens exactly as in proceedOrRequestPermissions.
                if(permissionStatus)
                {
                    if (screen != null) {
                        if(screen.equals("DASHBOARD")) {
                            startActivity(new Intent(this, DashBoardActivity.class));
                            finish();
                        } else if(screen.equals("DELIVERY")) {
                            Intent intent = new Intent(this, DeliveryActivity.class);
                            intent.putExtra(extraTestKey, extraTestValue);
                            intent.putExtra("delivery", 902);
                            startActivity(intent);
                            finish();
                        } else if(screen.equals("SETTINGS")) {
                            startActivity(new Intent(this, SettingsActivity.class));
                            finish();
                        }
                    }
                }
                else {
                    // setCancelable(false) means back or an outside tap cannot dismiss the dialog,
                    // so its OK button is the only way out, and it opens the same target as the
                    // granted path.
                    new AlertDialog.Builder(this)
                            .setTitle("Permissions Required")
                            .setMessage("You have denied permissions to some features which are required by this app. Below is the list of features which should be enabled.\n * Camera\n * Storage\n * Location \n" +
                                    " Please go to settings and enable permissions.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (screen != null) {
                                                if(screen.equals("DASHBOARD")) {
                                                    // PermissionActivity.this is needed because inside
                                                    // the anonymous listener plain this refers to the
                                                    // listener, not to a Context.
                                                    Intent intent = new Intent(PermissionActivity.this, DashBoardActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else if(screen.equals("DELIVERY")) {
                                                    Intent intent = new Intent(PermissionActivity.this, DeliveryActivity.class);
                                                    intent.putExtra(extraTestKey, extraTestValue);
                                                    intent.putExtra("delivery", 902);
                                                    startActivity(intent);
                                                    finish();
                                                } else if(screen.equals("SETTINGS")) {
                                                    Intent intent = new Intent(PermissionActivity.this, SettingsActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                        }
                                    }
                            )
                            .setCancelable(false)
                            .create()
                            .show();
                }
                // Ends handling for request code 1; the dialog is shown asynchronously, so
                // navigation on the denied path happens later when OK is pressed.
                return;
            }
        }
    }


}
