package app.share;

import android.content.Context;

import java.util.Locale;

/**
 * Formats numbers for display: counts ("999", "1.2K", "3.4M"), byte sizes ("12.5MB") and
 * durations ("03:25", "1:02:05").
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    public static String format(long value) {
        return String.valueOf(value);
    }

    /** A count, shortened with K and M from a thousand up. */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return trim(String.format(Locale.US, "%.1f", count / 1000.0)) + "K";
        }
        return trim(String.format(Locale.US, "%.1f", count / 1000000.0)) + "M";
    }

    private static String trim(String decimal) {
        return decimal.endsWith(".0") ? decimal.substring(0, decimal.length() - 2) : decimal;
    }

    /** A byte size: B, KB, MB, GB with one decimal above bytes. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return trim(String.format(Locale.US, "%.1f", value)) + units[unit];
    }

    public static String formatSize(Context context, long bytes) {
        return formatSize(bytes);
    }

    /** The size of a file or collection, as formatSize. */
    public static String formatDateTimePair(Context context, long bytes) {
        return formatSize(bytes);
    }

    /** A size passed with its context, as formatSize. */
    public static String formatDuration(Context context, long bytes) {
        return formatSize(bytes);
    }

    /** A duration in milliseconds as m:ss, or h:mm:ss from an hour up. */
    public static String formatDuration(long millis) {
        long total = Math.max(millis, 0) / 1000;
        long hours = total / 3600;
        long minutes = total / 60 % 60;
        long seconds = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** A duration in seconds, as formatDuration. */
    public static String formatDuration(float seconds) {
        return formatDuration((long) (seconds * 1000));
    }

    public static boolean isExternalStorageMounted() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }
}
