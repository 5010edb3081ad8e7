package com.ralvivia.android.util;

/**
 * Process-wide mutable state shared through static fields; reset only by the process ending.
 */
public class AppState {
  public static boolean sessionActive = false;

  /**
   * "-1" means nothing is selected.
   */
  public static String selectedId = "-1";

  public static boolean syncPending = false;

  public static int selectedRouteId = 0;

  /**
   * The number of camera photos counted when a capture is started
   */
  public static int photoCountBeforeCapture = 0;

  public static int photoCountAfterCapture = 0;
}
