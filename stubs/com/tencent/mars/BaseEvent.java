package com.tencent.mars;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mars.stn.StnLogic;

/**
 * Stand-in for Tencent Mars's BaseEvent, for running the app under Robolectric: hands system
 * events to the network stack. A connectivity change brings the long link back if the app has
 * already used it.
 */
public class BaseEvent {

    public static void onNetworkChange() {
        StnLogic.onNetworkChange();
    }

    /** Registered by the app for connectivity broadcasts. */
    public static class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChange();
        }
    }
}
