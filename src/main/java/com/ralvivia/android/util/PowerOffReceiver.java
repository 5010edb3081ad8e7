/*
 * On any broadcast it receives, once FTDApplication reports ready, finishes all activities and
 * then ends the process with System.exit(0).
 */
package com.ralvivia.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvivia.android.service.client.FTDApplication;

public class PowerOffReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (FTDApplication.isReady()) {
      FTDApplication.finishAllActivities();
      System.exit(0);
    }
  }
}
