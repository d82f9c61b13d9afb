/*
 * Formats log calls and hands them to a replaceable Sink. Every public method funnels into write
 * with an android.util.Log priority. write prefixes the tag with tagPrefix, asks the sink whether
 * that tag and priority are loggable, appends a stack trace when a Throwable is given, and passes
 * the text to sink.log. Overloads taking Object... arguments first go through format. setLevel
 * replaces the sink with a new AndroidLogger for the given minimum, so filtering by level is left
 * to the sink.
 */
package app.share;

import android.util.Log;

/**
 * The app's log facade. Every call goes through a {@link Sink} (by default {@link AndroidLogger},
 * which writes to android.util.Log) with the tag prefix set at start in front of each tag. A
 * message with arguments is a format string; arguments it has no place for are appended.
 */
public final class Logger {

    /** What receives the log lines; AndroidLogger is the one the app uses. */
    public interface Sink {
        /**
         * Asked by write with the prefixed tag before the stack trace is rendered; false drops the
         * line.
         */
        boolean isLoggable(String tag, int level);

        void debug(String tag, String msg, Throwable throwable);

        void warn(String tag, String msg, Throwable throwable);

        void error(String tag, String msg, Throwable throwable);

        void debug(String tag, String msg);

        void verbose(String tag, String msg);

        void info(String tag, String msg);

        void warn(String tag, String msg);

        void error(String tag, String msg);

        /**
         * The one method write uses to emit; any throwable is already folded into msg by then.
         */
        void log(int priority, String tag, String msg);

        void logForced(int priority, String tag, String msg, boolean forced);
    }

    /** Debug switch, set at start from the server and the debug preference. */
    public static volatile boolean debugEnabled;

    /**
     * Starts as an INFO-level AndroidLogger, matching level, until setLevel replaces both.
     */
    private static volatile Sink sink = new AndroidLogger(Log.INFO);
    private static volatile int level = Log.INFO;
    /**
     * Prepended to every tag by tag(); setTagPrefix turns null into the empty string so the
     * concatenation never reads "null".
     */
    private static volatile String tagPrefix = "";

    private Logger() {
    }

    /**
     * Sets the threshold read by isDebug and swaps in a new AndroidLogger built with the same
     * minimum, so the two stay in step.
     */
    public static void setLevel(int minLevel) {
        level = minLevel;
        sink = new AndroidLogger(minLevel);
    }

    public static void setTagPrefix(String prefix) {
        tagPrefix = prefix == null ? "" : prefix;
    }

    /** True when debug lines are written. */
    public static boolean isDebug() {
        // Log priorities rise from VERBOSE to ERROR, so a level of DEBUG or VERBOSE counts as
        // debug; debugEnabled turns it on at any level.
        return debugEnabled || level <= Log.DEBUG;
    }

    private static String tag(String tag) {
        return tagPrefix + tag;
    }

    private static String format(String msg, Object... args) {
        // Without arguments the message is returned unchanged, even when it is null or holds a %
        // sign.
        if (args == null || args.length == 0) {
            return msg;
        }
        String text = String.valueOf(msg);
        // Only text containing % is tried as a format; String.format then fills the placeholders,
        // e.g. ("uid %d", 42) gives "uid 42".
        if (text.contains("%")) {
            try {
                return String.format(text, args);
            } catch (RuntimeException e) {
                // not a format string: fall through and append the arguments
            }
        }
        // Reached when the text has no % or String.format threw. With a trailing "100%" and
        // argument 7, each argument is appended after a space, giving "100% 7".
        StringBuilder sb = new StringBuilder(text);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }

    private static void write(int priority, String tag, String msg, Throwable t) {
        String fullTag = tag(tag);
        // The check uses the prefixed tag, the same one the line is written under.
        if (!sink.isLoggable(fullTag, priority)) {
            return;
        }
        // With a throwable the stack trace follows the message on a new line; a null message
        // becomes the text "null" either way.
        String text = t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t);
        sink.log(priority, fullTag, text);
    }

    // verbose
    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void trace(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    // debug
    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        write(Log.DEBUG, tag, msg, t);
    }

    public static void debug(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, format(fmt, args), null);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, format(fmt, args), null);
    }

    public static void d(String tag, Throwable t) {
        // Passing String.valueOf(t) as the message puts the throwable's toString above its own
        // stack trace; the other Throwable-only overloads do the same.
        write(Log.DEBUG, tag, String.valueOf(t), t);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, Throwable t) {
        write(Log.DEBUG, tag, String.valueOf(t), t);
    }

    public static void log(String tag, String msg, Throwable t) {
        write(Log.DEBUG, tag, msg, t);
    }

    public static void log(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, format(fmt, args), null);
    }

    // info
    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String fmt, Object... args) {
        write(Log.INFO, tag, format(fmt, args), null);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable t) {
        write(Log.INFO, tag, msg, t);
    }

    // warn
    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        write(Log.WARN, tag, msg, t);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t) {
        write(Log.WARN, tag, msg, t);
    }

    // error
    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Throwable t) {
        write(Log.ERROR, tag, String.valueOf(t), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void error(String tag, String fmt, Object... args) {
        write(Log.ERROR, tag, format(fmt, args), null);
    }

    public static void errorFormat(String tag, String fmt, Object... args) {
        write(Log.ERROR, tag, format(fmt, args), null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable t) {
        write(Log.ERROR, tag, String.valueOf(t), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void exception(String tag, Throwable t) {
        write(Log.ERROR, tag, String.valueOf(t), t);
    }

    public static void logException(String tag, Throwable t) {
        write(Log.ERROR, tag, String.valueOf(t), t);
    }

    public static void logWithException(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }
}
