/*
 * Writes the action of every broadcast it receives to the debug log under the FTD tag and does
 * nothing else.
 */
package com.ralvivia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Logs package replacement broadcasts.
 */
public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("FTD", "Package replacement...start: " + intent.getAction());
    }

}
