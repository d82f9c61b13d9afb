package app.share;

/**
 * Checks of conditions the code takes for granted. A failed check is always logged with its
 * stack; in debug mode (Logger.debugEnabled) it also throws, so the fault shows where it is.
 */
public final class Preconditions {

    private static final String TAG = "Preconditions";

    private Preconditions() {
    }

    private static void failed(String message) {
        IllegalStateException e = new IllegalStateException(message);
        Logger.error(TAG, "check failed: " + message, e);
        if (Logger.debugEnabled) {
            throw e;
        }
    }

    public static void check(boolean condition) {
        if (!condition) {
            failed("condition is false");
        }
    }

    public static void checkTrue(boolean condition) {
        check(condition);
    }

    public static void isTrue(boolean condition) {
        check(condition);
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            failed(message);
        }
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            failed("illegal argument");
        }
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            failed("illegal state");
        }
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            failed(message);
        }
    }

    public static void checkCondition(boolean condition, String message) {
        if (!condition) {
            failed(message);
        }
    }

    public static void checkWithMessage(boolean condition, String message) {
        if (!condition) {
            failed(message);
        }
    }

    public static void checkEqual(long expected, long actual) {
        if (expected != actual) {
            failed("expected " + expected + " but was " + actual);
        }
    }

    public static void checkEquals(long actual, long expected) {
        if (expected != actual) {
            failed("expected " + expected + " but was " + actual);
        }
    }

    /** index must lie in [from, to). */
    public static void checkIndex(int index, int from, int to) {
        if (index < from || index >= to) {
            failed("index " + index + " out of [" + from + ", " + to + ")");
        }
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            failed("value is null");
        }
        return value;
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            failed(message);
        }
        return value;
    }

    public static <T> T notNull(T value) {
        return checkNotNull(value);
    }

    public static String checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            failed("value is empty");
        }
        return value;
    }

    public static String checkNotEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            failed(message);
        }
        return value;
    }

    /** Marks a place the code must never reach. */
    public static void fail(String message) {
        failed(message);
    }

    public static void unreachable(String message) {
        failed(message);
    }
}
