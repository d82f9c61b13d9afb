/*
 * Tracks the system's Wi-Fi state and switches it on request, reporting the WIFI switch through
 * the notify methods it inherits from ListenableMonitor. The state broadcast receiver is
 * registered only while at least one listener is added, so addListener and removeListener must be
 * paired. applyState reports the current state at once when no change is needed, and otherwise
 * leaves the report to the receiver.
 */
package app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches Wi-Fi and turns it on or off on request. Listeners hear WIFI as available once Wi-Fi is
 * on and as unavailable once it is off.
 */
public class WifiMonitor extends ListenableMonitor {

    /**
     * The application context when there is one, so the receiver registration is not tied to an
     * activity that may finish first.
     */
    private final Context context;
    private final WifiManager wifiManager;
    private boolean registered;
    /**
     * Mirrors the listeners added here so the receiver can be unregistered when the last one
     * leaves; as a HashSet, adding the same listener twice counts it once, and a single remove
     * then empties it.
     */
    private final Set<StateListener> wifiListeners = new HashSet<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Intermediate states such as ENABLING, DISABLING or UNKNOWN match neither branch and
            // are not reported.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                notifyAvailable(ListItem.SwitchType.WIFI);
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                notifyUnavailable(ListItem.SwitchType.WIFI);
            }
        }
    };

    public WifiMonitor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public synchronized void addListener(StateListener listener) {
        super.addListener(listener);
        wifiListeners.add(listener);
        // Registers on the first listener only; later adds reuse the same registration.
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            registered = true;
        }
    }

    @Override
    public synchronized void removeListener(StateListener listener) {
        super.removeListener(listener);
        wifiListeners.remove(listener);
        if (registered && wifiListeners.isEmpty()) {
            // Any exception from unregistering is swallowed, and the flag is still cleared so a
            // later add registers again.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                // ignore
            }
            registered = false;
        }
    }

    @Override
    public void applyState(Context ctx, ListItem.SwitchState state) {
        // Without a Wi-Fi manager nothing can be switched, so the switch is reported as
        // unavailable.
        if (wifiManager == null) {
            notifyUnavailable(ListItem.SwitchType.WIFI);
            return;
        }
        boolean enable = state == ListItem.SwitchState.ENABLE;
        // Already in the requested state: no state broadcast would follow, so the result is
        // reported directly.
        if (wifiManager.isWifiEnabled() == enable) {
            if (enable) {
                notifyAvailable(ListItem.SwitchType.WIFI);
            } else {
                notifyUnavailable(ListItem.SwitchType.WIFI);
            }
            return;
        }
        boolean switched;
        try {
            // A false return and a SecurityException both count as a refused switch.
            switched = wifiManager.setWifiEnabled(enable);
        } catch (SecurityException e) {
            Logger.warn("WifiMonitor", "switch wifi failed: " + e);
            switched = false;
        }
        // Newer systems refuse the switch to apps: the Wi-Fi settings open for the user, and the
        // receiver reports the change.
        if (!switched) {
            try {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Needed because ctx may not be an activity, and starting an activity from a
                // non-activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                Logger.error("WifiMonitor", "wifi settings open failed: " + e);
            }
        }
    }
}
