/*
 * Formats timestamps for display, either as absolute labels that grow coarser the further a time
 * is from today, or as relative labels: minutes or hours ago, yesterday, a weekday or a numeric
 * date. Each formatter picks a skeleton pattern and a matching set of DateUtils flags. On
 * JELLY_BEAN_MR2 and later it formats with the locale's best pattern, and before that with the
 * flags. Day and week comparisons use Calendar fields in the default time zone.
 */
package com.cytaza.chime.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.cytaza.chime.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtils {

  /**
   * Today shows the time only. The current week shows the weekday, plus the time when
   * includeDateTime is true. Anything older shows a numeric date with the year, optionally
   * followed by the time.
   */
  public static String formatDateTime(Context context, long time, boolean includeDateTime) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    Date date = cal.getTime();
    int dateFormatFlags = 0;
    int timeFormatFlags = 0;
    String bestPattern = null;

    if (isToday(cal)) {
      dateFormatFlags = DateUtils.FORMAT_SHOW_TIME;
      timeFormatFlags = DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM;
      bestPattern = "h:mm aa";
    } else if (isThisWeek(cal)) {
      if (includeDateTime) {
        dateFormatFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY;
        timeFormatFlags = DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM;
        bestPattern = "EEEE h:mm aa";
      } else {
        dateFormatFlags = DateUtils.FORMAT_SHOW_WEEKDAY;
        bestPattern = "EEEE";
      }
    } else {
      if (includeDateTime) {
        dateFormatFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
        timeFormatFlags = DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM;
        bestPattern = "MM/dd/yy h:mm aa";
      } else {
        dateFormatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
            | DateUtils.FORMAT_NUMERIC_DATE;
        bestPattern = "MM/dd/yy";
      }
    }

    String result;
    // getBestDateTimePattern is only available from JELLY_BEAN_MR2 on
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // The skeleton is reordered to suit the configuration locale before SimpleDateFormat applies
      // it.
      String bestDateTimePattern = android.text.format.DateFormat.getBestDateTimePattern(context.getResources().getConfiguration().locale, bestPattern);
      SimpleDateFormat dateFormat = new SimpleDateFormat(bestDateTimePattern);
      result = dateFormat.format(date);
    } else {
      result = DateUtils.formatDateTime(context, date.getTime(), dateFormatFlags | timeFormatFlags);
    }
    return result;
  }

  public static String formatTimestampRelativeToNow(Context context, long time) {
    long now = Calendar.getInstance().getTimeInMillis();
    return formatRelativeTimestamp(context, time, now);
  }

  public static String formatRelativeTimestamp(Context context, long time, long now) {
    long past;
    // A time after now is clamped to now. A future timestamp therefore reads as 1 minute ago
    // instead of making millisBetween throw.
    if (time > now) {
      past = now;
    } else {
      past = time;
    }

    Calendar startCal = Calendar.getInstance();
    startCal.setTimeInMillis(past);
    Calendar endCal = Calendar.getInstance();
    endCal.setTimeInMillis(now);

    long dateDiff = millisBetween(startCal, endCal);

    String result;
    if (isSameDay(startCal, endCal)) {
      // Minutes are truncated and raised to at least 1. A 30-second difference gives 0, shown as
      // 1, and 59 minutes 59 seconds gives 59.
      if (dateDiff < 3600000) { // 60 minutes * 60 seconds * 1000 milliseconds
        // Display whole minutes only
        int minutesAgo = Math.max(1, (int) (dateDiff / 1000 / 60));
        result = context.getResources().getQuantityString(R.plurals.minutes_ago, minutesAgo, minutesAgo);
      } else {
        // Display whole hours only
        int hoursAgo = (int) (dateDiff / 1000 / 60 / 60);
        // Hours are truncated, so 2 hours 59 minutes shows as 2 hours.
        result = context.getResources().getQuantityString(R.plurals.hours_ago, hoursAgo, hoursAgo);
      }
    } else {
      int dateFormatFlags = 0;
      String bestPattern = null;
      // We only go Yesterday, Weekday, Date
      if (isSameWeek(startCal, endCal)) {
        // Counts whole 24-hour spans, not calendar days. Both 23 hours across midnight (0) and 47
        // hours (1) become yesterday when they fall in the same week.
        int daysAgo = (int) (dateDiff / 1000 / 60 / 60 / 24);
        if (daysAgo <= 1) {
          return context.getResources().getString(R.string.yesterday);
        }
        // Display week day only
        dateFormatFlags = DateUtils.FORMAT_SHOW_WEEKDAY;
        bestPattern = "EEEE";
      } else {
        // Display full date only (it belongs to another week)
        dateFormatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
            | DateUtils.FORMAT_NUMERIC_DATE;
        bestPattern = "MM/dd/yy";
      }
      // getBestDateTimePattern is only available from JELLY_BEAN_MR2 on
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
        String bestDateTimePattern = android.text.format.DateFormat.getBestDateTimePattern(context.getResources().getConfiguration().locale, bestPattern);
        SimpleDateFormat dateFormat = new SimpleDateFormat(bestDateTimePattern);
        result = dateFormat.format(startCal.getTime());
      } else {
        // Formats the start time, which for a past timestamp is the timestamp itself.
        result = DateUtils.formatDateTime(context, startCal.getTime().getTime(), dateFormatFlags);
      }
    }
    return result;
  }

  public static String formatTime(Context context, long time) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    Date date = cal.getTime();
    java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
    return df.format(date);
  }

  /**
   * Overload for epoch millis that compares against the current time.
   */
  public static boolean isToday(long time) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    return isSameDay(cal, Calendar.getInstance());
  }

  protected static boolean isToday(Calendar cal) {
    return isSameDay(cal, Calendar.getInstance());
  }

  /**
   * Day of year and year are compared together, so the same calendar date in different years does
   * not match.
   */
  protected static boolean isSameDay(Calendar cal, Calendar today) {
    return cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) &&
        cal.get(Calendar.YEAR) == today.get(Calendar.YEAR);
  }

  protected static boolean isThisWeek(Calendar cal) {
    return isSameWeek(cal, Calendar.getInstance());
  }

  protected static boolean isSameWeek(Calendar cal, Calendar today) {
    // WEEK_OF_YEAR can place 31 December in week 1 alongside 1 January of the same YEAR value. The
    // day-of-year gap of 364 then keeps the two from counting as one week.
    return cal.get(Calendar.WEEK_OF_YEAR) == today.get(Calendar.WEEK_OF_YEAR) &&
      cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
      Math.abs(cal.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)) < 7;
  }

  /**
   * Throws IllegalArgumentException when earlier is after later. formatRelativeTimestamp clamps
   * its start to now first, so it never triggers this.
   */
  protected static long millisBetween(Calendar earlier, Calendar later) {
    if (earlier.after(later)) {
      throw new IllegalArgumentException("earlier must come before later");
    }
    return later.getTimeInMillis() - earlier.getTimeInMillis();
  }
}
