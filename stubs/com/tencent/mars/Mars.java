package com.tencent.mars;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for Tencent Mars's Mars entry class (native in the library), for running the app under
 * Robolectric. There is no native stack to load: init keeps the context and handler, and the
 * network work is done in Java by StnLogic, which connects only when a task needs it.
 */
public class Mars {

    private static volatile Context context;
    private static volatile Handler handler;
    private static volatile boolean created;

    public static void init(Context ctx, Handler h) {
        context = ctx;
        handler = h;
    }

    public static void onCreate(boolean isFirstStartup) {
        created = true;
    }
}
