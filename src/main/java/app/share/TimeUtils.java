/*
 * Small helpers that give the current time in milliseconds, split a millisecond span into parts
 * and format a date.
 */
package app.share;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String formatDuration(long from, long to) {
        // Formats to minus from as hours, minutes and seconds joined by " : " with no padding,
        // e.g. 3,723,000 ms gives "1 : 2 : 3"; hours do not wrap at 24.
        long millsFrom = to - from;
        long seconds = millsFrom / 1000 % 60;
        long minutes = millsFrom / 1000 / 60 % 60;
        long hours = millsFrom / 1000 / 3600;

        String res = hours + " : " + minutes + " : " + seconds;
        return res;
    }

    /**
     * The span from start to end (ms) as {days, hours, minutes, seconds}.
     */
    public static long[] getTimeDifference(long start, long end) {
        // E.g. a span of 90,061,000 ms gives {1, 1, 1, 1}.
        long seconds = (end - start) / 1000;
        return new long[]{seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60};
    }

    public static String formatDate(long date) {
        // A new formatter is made on each call and uses the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(date));
    }
}
