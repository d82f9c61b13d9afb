package com.tencent.mars.xlog;

/**
 * Stand-in for Tencent Mars xlog's Xlog (a native file appender), for running the app under
 * Robolectric. No log files are written: android.util.Log stands for both the file and the
 * console, and takes every line at or above the appender's level.
 */
public class Xlog implements Log.LogImp {

    private static volatile int appenderLevel = Log.LEVEL_VERBOSE;

    /** Only the level is kept; there is no file appender to open in the given folders. */
    public static void appenderOpen(int level, int mode, String cacheDir, String logDir,
                                    String namePrefix, String pubKey) {
        appenderLevel = level;
    }

    /** android.util.Log is the only output here, so there is no separate console to switch. */
    public static void setConsoleLogOpen(boolean open) {
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (level >= appenderLevel) {
            android.util.Log.println(Log.toAndroidPriority(level), tag, msg == null ? "" : msg);
        }
    }
}
