/*
 * Holds process-wide static helpers: a ready flag, a registry of live activities keyed by local
 * class name, a routine that empties the local database tables, day-rollover tracking through a
 * "last_date" preference, and lookups on the device camera folder. storeCurrentDate and
 * isLastDateBeforeToday both use the yyyy-MM-dd text from currentDateString, so the stored value
 * and today's value compare by day only. All state is static, so it lives as long as the process
 * rather than any one Application instance.
 */
package com.ralvivia.android.service.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.ralvivia.android.database.DatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FTDApplication extends Application {

    private static boolean ready = false;
    /**
     * Keyed by getLocalClassName, so at most one activity per class is tracked; registering a
     * second instance of the same class replaces the first, and only the newer one is later
     * finished or removed.
     */
    private static HashMap<String, Activity> activities = new HashMap<String, Activity>();

    public static void setReady(boolean ready) {
        FTDApplication.ready = ready;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void registerActivity(Activity activity) {
        if (activities != null) {
            activities.put(activity.getLocalClassName(), activity);
        }
    }

    public static void unregisterActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity.getLocalClassName());
        }

    }

    public static void finishAllActivities() {
        if (activities != null) {
            // Entries are removed through the iterator so the map can shrink during the loop
            // without a ConcurrentModificationException; when the loop ends the registry is empty.
            Iterator<Map.Entry<String, Activity>> iterator = activities.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next().getValue();
                activity.finish();
                Log.d("BR", "Clear Stack -> Activity " + activity.getLocalClassName());
                iterator.remove();
            }
        }
    }

    public static void clearOldData(DatabaseHelper db) {
        if (db != null) {
            Log.e("CFS", "Deleting all old data");
            db.clearSnapShots();
            db.clearRouteListing();
            db.clearAllTables();
            db.clearProducts();
        }
    }

    public static void storeCurrentDate(SharedPreferences prefs) {
        Log.e("CFS", "Stored current date as last data");
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // commit writes synchronously, so the new value is stored before this method returns.
        prefsEditor.putString("last_date", currentDateString())
                .commit();
    }

    /**
     * Both values are parsed with the same day-only pattern, so time of day is dropped: a value
     * stored on an earlier day parses to an earlier midnight and gives true, while a value stored
     * today parses to the same instant and gives false. A null lastDate stores today and returns
     * false, so the first check never counts as a new day; a string that fails to parse is caught
     * and also gives false.
     */
    public static boolean isLastDateBeforeToday(String lastDate, SharedPreferences prefs) {
        boolean lastDateBeforeToday = false;
        try {
            SimpleDateFormat sdfValidFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (lastDate != null) {
                Date lastDay = sdfValidFormat.parse(lastDate);
                /* Current date */
                Date today = sdfValidFormat.parse(currentDateString());
                if (lastDay.compareTo(today) < 0) {
                    String strcheck1 = sdfValidFormat.format(lastDay);
                    Log.e("CFS", "last date is before current date " + strcheck1);
                    lastDateBeforeToday = true;
                } else {
                    String strcheck1 = sdfValidFormat.format(lastDay);
                    Log.e("CFS", "last date not is before current date " + strcheck1);
                }
            } else {
                Log.e("CFS", "last date is null");
                storeCurrentDate(prefs);
            }
        } catch (Exception e) {
        }
        return lastDateBeforeToday;
    }

    private static String currentDateString() {
        Date dd = new Date();
        SimpleDateFormat sdfValidFormat = new SimpleDateFormat("yyyy-MM-dd");
        return sdfValidFormat.format(dd);
    }

    public static File getLatestCameraPhoto(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM,
                "Camera");

        File[] files = folder.listFiles();
        // sort newest files on top
        Arrays.sort(files, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // After the descending sort by lastModified, index 0 holds the most recently modified
        // entry.
        return files[0];
    }

    public static int countCameraPhotos(Context context) {
        File cameraDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM,
                "Camera");
        File[] files = null;
        if (cameraDir.exists()) {
            files = cameraDir.listFiles();
        }

        if (files != null) {
            // listFiles counts every entry in the folder, subdirectories included; a missing
            // folder or a null listing gives 0.
            return files.length;
        } else {
            return 0;
        }

    }

}
