package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, for running the app under Robolectric. Crash reporting is not
 * rebuilt: the app hands this kit to its CrashReporter, which writes crashes to the log.
 */
public class Crashlytics {

    public Crashlytics() {
    }
}
