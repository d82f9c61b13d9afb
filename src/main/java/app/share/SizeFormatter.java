package app.share;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats byte sizes and the times shown in lists: today as HH:mm, this year as MM-dd, older as
 * yyyy-MM-dd; chat messages show their time only when more than five minutes lie between them
 * and the message before.
 */
public final class SizeFormatter {

    private static final long MESSAGE_TIME_GAP = 5 * 60 * 1000L;

    private SizeFormatter() {
    }

    public static String format(long bytes) {
        return NumberFormatter.formatSize(bytes);
    }

    public static String formatSize(long bytes) {
        return NumberFormatter.formatSize(bytes);
    }

    public static String formatSize(Context context, long bytes) {
        return NumberFormatter.formatSize(bytes);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** A list time: HH:mm today, MM-dd this year, yyyy-MM-dd before. */
    public static String formatDate(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        if (sameDay(now, then)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** As formatDate, or the full date and time when full is set. */
    public static String formatTime(long time, boolean full) {
        if (full) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        }
        return formatDate(time);
    }

    /** The time to show above a chat message, or "" when the previous one is close enough. */
    public static String formatMessageTime(long time, long previousTime) {
        if (previousTime > 0 && Math.abs(time - previousTime) <= MESSAGE_TIME_GAP) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = sameDay(now, then) ? "HH:mm"
                : now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
