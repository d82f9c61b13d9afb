package com.tencent.mars.xlog;

/**
 * Stand-in for Tencent Mars xlog's Log, for running the app under Robolectric. Lines at or above
 * the set level go to the installed LogImp; with none installed they go to android.util.Log.
 */
public class Log {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    /** Receives the lines that pass the level. */
    public interface LogImp {
        void log(int level, String tag, String msg);
    }

    private static final LogImp CONSOLE = new LogImp() {
        @Override
        public void log(int level, String tag, String msg) {
            android.util.Log.println(toAndroidPriority(level), tag, msg == null ? "" : msg);
        }
    };

    private static volatile LogImp logImp = CONSOLE;
    private static volatile int level = LEVEL_VERBOSE;

    public static void setLogImp(LogImp imp) {
        logImp = imp == null ? CONSOLE : imp;
    }

    /** jni has no meaning here: there is no native appender to pass the level to. */
    public static void setLevel(int newLevel, boolean jni) {
        level = newLevel;
    }

    public static void v(String tag, String msg) {
        print(LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(LEVEL_ERROR, tag, msg);
    }

    private static void print(int lineLevel, String tag, String msg) {
        if (lineLevel >= level) {
            logImp.log(lineLevel, tag, msg);
        }
    }

    static int toAndroidPriority(int level) {
        switch (level) {
            case LEVEL_VERBOSE:
                return android.util.Log.VERBOSE;
            case LEVEL_DEBUG:
                return android.util.Log.DEBUG;
            case LEVEL_INFO:
                return android.util.Log.INFO;
            case LEVEL_WARNING:
                return android.util.Log.WARN;
            default:
                return android.util.Log.ERROR;
        }
    }
}
