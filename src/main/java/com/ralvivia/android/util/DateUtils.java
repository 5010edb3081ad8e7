package com.ralvivia.android.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
  private static final String logTag = DateUtils.class.getSimpleName();
  private static final String[] MONTH_NAMES =
      {"January", "February", "March", "April", "May", "June", "July", "August", "September",
          "October", "November", "December"};

  /**
   * Creates a current date stamp in the ISO8601 format
   *
   * @return ISO8601 formatted date string
   */
  public static String getIsoTimestamp() {
    // Returns an empty string if formatting fails.
    String iso = "";
    try {
      Date now = new Date();
      Calendar current = Calendar.getInstance();
      // Time zone is looked up by its display name; a name TimeZone cannot resolve falls back to
      // GMT.
      current.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getDisplayName()));
      current.setTime(now);
      now = current.getTime();
      // ZZZZZ yields an offset like -05:00, e.g. 2024-03-01T14:05:09-05:00.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
      iso = formatter.format(now);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return iso;
  }

  /**
   * Resolves the name of the day of week
   *
   * @param dayOfWeek Integer representation of day
   * @return The name of the day of week as a name
   */
  private static String dayOfWeekName(int dayOfWeek) {
    // Values follow Calendar.DAY_OF_WEEK, 1 = Sunday through 7 = Saturday; anything else gives an
    // empty name.
    String name = "";
    switch (dayOfWeek) {
      case 1:
        name = "Sunday";
        break;
      case 2:
        name = "Monday";
        break;
      case 3:
        name = "Tuesday";
        break;
      case 4:
        name = "Wednesday";
        break;
      case 5:
        name = "Thursday";
        break;
      case 6:
        name = "Friday";
        break;
      case 7:
        name = "Saturday";
        break;
    }
    return name;
  }

  /**
   * Creates a formatted date string from the provided arguments
   *
   * @param date The date timestamp of the record
   * @return Formatted timestamp
   */
  public static String formatDateWithAmPm(Date date) {
    String response = "";
    // Example: 03/01/2024 02:05 PM. A null date is caught and yields an empty string.
    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
    try {
      response = formatter.format(date);
    } catch (Exception e) {
      Log.e(logTag, "DateFormatException :: " + e.getMessage());
    }
    return response;
  }

  /**
   * Creates a formatted date string from the provided arguments that includes seconds
   *
   * @param date The date timestamp of the record
   * @return Formatted timestamp
   */
  public static String formatDateWithSeconds(Date date) {
    String response = "";
    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
    try {
      response = formatter.format(date);
    } catch (Exception e) {
      // ignore
    }
    return response;
  }

  /**
   * Creates a formatted date string from the provided arguments in a 24 hour format that includes
   * seconds
   *
   * @param date The date timestamp of the record
   * @return Formatted timestamp
   */
  public static String formatDateTime24(Date date) {
    String response = "";
    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    try {
      response = formatter.format(date);
    } catch (Exception e) {
      // ignore
    }
    return response;
  }

  /**
   * Creates a formatted long date string
   *
   * @param date The date to be formatted
   * @return Formatted date string
   */
  public static String formatLongDate(Date date) {
    // Produces e.g. "Friday, March 1, 2024" in the default time zone.
    StringBuffer buffer = new StringBuffer();
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
    // Calendar.MONTH is zero-based, matching the MONTH_NAMES index.
    int month = cal.get(Calendar.MONTH);
    int day = cal.get(Calendar.DAY_OF_MONTH);
    int year = cal.get(Calendar.YEAR);

    buffer.append(dayOfWeekName(dayOfWeek)).append(", ");
    try {
      // Only the entry equal to month is appended, so the final pass past the end is never
      // indexed.
      for (int i = 0; i <= MONTH_NAMES.length; i++) {
        if (i == month) {
          buffer.append(MONTH_NAMES[i] + " ");
        }
      }
    } catch (Exception e) {
      // ignore
    }
    buffer.append(day).append(", ").append(year);
    return buffer.toString();
  }
}
