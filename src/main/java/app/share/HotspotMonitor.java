/*
 * Tracks the Wi-Fi hotspot state, tells listeners when the hotspot becomes usable or not, and
 * carries out switch requests for it. The system's AP state broadcast is received only while at
 * least one listener is registered. Every state change, whether from that broadcast or from the
 * local-only hotspot callbacks, passes through onStateChanged, which stores it and notifies.
 * applyState compares the wanted state with the one read by reflection, then starts or stops a
 * local-only hotspot where LocalHotspotManager allows it, or else sends the user to the wireless
 * settings.
 */
package app.share;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the Wi-Fi hotspot through the system's AP state broadcast. Listeners hear HOTSPOT as
 * available once it is on and as unavailable once it is off or failed. Enabling starts a local
 * only hotspot where the system has one; other switches are left to the user in the settings.
 */
public class HotspotMonitor extends ListenableMonitor {

    private static final String ACTION_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String EXTRA_AP_STATE = "wifi_state";

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * The last state seen. readState falls back to it when the system value cannot be read.
     */
    private volatile HotspotState state = HotspotState.DISABLED;
    /**
     * True while the receiver is registered. It is changed only under this object's lock, in
     * addListener and removeListener.
     */
    private boolean registered;
    private final Set<StateListener> receiverListeners = new HashSet<>();
    /**
     * The local only hotspot this monitor started; it stays on while this is held.
     */
    private Object reservation;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A broadcast without the extra yields 14, which fromApState maps to index 4, FAILED,
            // so listeners hear the hotspot as unavailable.
            onStateChanged(HotspotState.fromApState(intent.getIntExtra(EXTRA_AP_STATE, 14)));
        }
    };

    public HotspotMonitor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * ENABLING and DISABLING are only stored; listeners hear nothing until a final state arrives.
     */
    private void onStateChanged(HotspotState newState) {
        state = newState;
        if (newState == HotspotState.ENABLED) {
            notifyAvailable(ListItem.SwitchType.HOTSPOT);
        } else if (newState == HotspotState.DISABLED || newState == HotspotState.FAILED) {
            notifyUnavailable(ListItem.SwitchType.HOTSPOT);
        }
    }

    /**
     * The hotspot state as the system reports it; the last broadcast state when it can't be read.
     */
    private HotspotState readState() {
        try {
            Object apState = ReflectUtil.invoke(wifiManager, "getWifiApState", new Class[0], new Object[0]);
            if (apState instanceof Integer) {
                return HotspotState.fromApState((Integer) apState);
            }
        } catch (Exception e) {
            // not readable on this system
        }
        return state;
    }

    @Override
    public synchronized void addListener(StateListener listener) {
        super.addListener(listener);
        // The set holds each listener once, so adding the same one twice still needs only one
        // remove before the receiver is unregistered.
        receiverListeners.add(listener);
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ACTION_AP_STATE_CHANGED));
            registered = true;
        }
    }

    @Override
    public synchronized void removeListener(StateListener listener) {
        super.removeListener(listener);
        receiverListeners.remove(listener);
        // Unregisters only once the last listener is gone. A failure to unregister is ignored, and
        // the flag is still cleared so the next add registers again.
        if (registered && receiverListeners.isEmpty()) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                // ignore
            }
            registered = false;
        }
    }

    @Override
    public void applyState(Context ctx, ListItem.SwitchState switchState) {
        boolean enable = switchState == ListItem.SwitchState.ENABLE;
        boolean enabled = readState() == HotspotState.ENABLED;
        // When the hotspot is already as wanted, the current state is sent again so listeners are
        // told the real state.
        if (enabled == enable) {
            onStateChanged(enabled ? HotspotState.ENABLED : HotspotState.DISABLED);
            return;
        }
        if (enable && wifiManager != null && LocalHotspotManager.isOreoOrNewer()) {
            startLocalHotspot();
            return;
        }
        // Only a hotspot this monitor started can be stopped here. Any other case, including an
        // enable request where no local-only hotspot can be started, falls through to the settings
        // screen.
        if (!enable && reservation != null) {
            stopLocalHotspot();
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK is needed because ctx need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            Logger.error("HotspotMonitor", "hotspot settings open failed: " + e);
        }
    }

    @TargetApi(26)
    private void startLocalHotspot() {
        // ENABLING is stored first, so readState reports it when reflection fails, until a
        // callback arrives.
        onStateChanged(HotspotState.ENABLING);
        new LocalHotspotManager(wifiManager).enableLocalHotspot(new WifiManager.LocalOnlyHotspotCallback() {
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation started) {
                reservation = started;
                onStateChanged(HotspotState.ENABLED);
            }

            @Override
            public void onStopped() {
                reservation = null;
                onStateChanged(HotspotState.DISABLED);
            }

            @Override
            public void onFailed(int reason) {
                // The reservation is left as it was; only the state becomes FAILED, and HOTSPOT is
                // reported unavailable.
                onStateChanged(HotspotState.FAILED);
            }
        });
    }

    /**
     * Closing the reservation releases the local-only hotspot. DISABLED is then set here directly
     * rather than through onStopped.
     */
    @TargetApi(26)
    private void stopLocalHotspot() {
        ((WifiManager.LocalOnlyHotspotReservation) reservation).close();
        reservation = null;
        onStateChanged(HotspotState.DISABLED);
    }
}
