package app.share;

import java.util.Locale;

/**
 * String.format with a fixed locale, so numbers in SQL and protocol text are always written with
 * ASCII digits whatever the device language; and a locale-independent lower-casing for
 * comparisons.
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /** Lower case, trimmed; "" for null. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.US);
    }
}
