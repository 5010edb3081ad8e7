package com.ralvivia.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network right now; the screens choose between the
 * service and the local database by it.
 */
public class NetworkChecker {
  private Context context;

  public NetworkChecker(Context context) {
    this.context = context;
  }

  /**
   * Returns true when there is an active network and it is connected.
   */
  public boolean isNetworkAvailable() {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnected();
  }

  public boolean isConnected() {
    return isNetworkAvailable();
  }

  public boolean isOnline() {
    return isNetworkAvailable();
  }
}
