/*
 * Converts between epoch milliseconds, minutes since local midnight and hour/minute pairs using
 * the default Calendar and time zone; now() is shifted by a settable static offset.
 */
package com.cytaza.chime.common.store;

import java.util.Calendar;

public class TimeUtils {

    /**
     * Shared by all callers; a value of zero makes now() equal to the system time.
     */
    private static long offsetMillis = 0;
    public static class TimeOfDay {
        public final int hour;
        public final int minute;

        public TimeOfDay(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }
    }

    public static void setTimeOffset(long offset) {
        offsetMillis = offset;
    }

    public static long now() {
        return System.currentTimeMillis() + offsetMillis;
    }

    public static int minutesOfDay(long timestamp) {
        // Uses the default time zone, so the result is local wall-clock time: 14:30 gives 14 * 60
        // + 30 = 870.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return toMinutes(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    public static TimeOfDay toTimeOfDay(int minutes) {
        // Example: 870 gives hour 14 and minute 30; inputs of 1440 or more give an hour of 24 or
        // higher.
        return new TimeOfDay(minutes / 60, minutes % 60);
    }

    public static int toMinutes(int hour, int minute) {
        return hour * 60 + minute;
    }

    public static long timestampForMinutes(int minutes) {
        return timestampForMinutes(minutes, false);
    }

    public static long timestampForMinutes(int minutes, boolean nextDay) {
        // Starts from today's date on the real clock, not from now(), replaces the time of day
        // with seconds and milliseconds zeroed, and moves one calendar day forward when nextDay is
        // set.
        Calendar calendar = Calendar.getInstance();
        TimeOfDay timeOfDay = toTimeOfDay(minutes);
        calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.hour);
        calendar.set(Calendar.MINUTE, timeOfDay.minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (nextDay) {
            calendar.add(Calendar.DATE, 1);
        }
        return calendar.getTimeInMillis();
    }

}
