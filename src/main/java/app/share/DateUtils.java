/*
 * Compares two instants by year and day of year in the device's default time zone. isYesterday
 * shifts the current time back one day and reuses isSameDay.
 */
package app.share;

import java.util.Calendar;

/**
 * Calendar-day comparisons in the device's time zone.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesterday(long time) {
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add carries over into the year, so on January 1 this gives December 31 of the
        // previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(yesterday.getTimeInMillis(), time);
    }
}
