/*
 * Switches the Bluetooth adapter on or off for a switch item and reports its state to listeners.
 * One state-change receiver is registered with the first listener and dropped with the last. Both
 * the broadcasts and applyState feed notifyAvailable and notifyUnavailable.
 */
package app.share;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the Bluetooth adapter and turns it on or off on request. Listeners hear BT as available
 * once the adapter is on and as unavailable once it is off.
 */
public class BtMonitor extends ListenableMonitor {

    /**
     * Whether receiver is registered now; the lock of the add and remove methods guards it, so the
     * receiver is registered at most once.
     */
    private boolean registered;

    /**
     * Listeners added through this class; once it empties, the receiver is unregistered.
     */
    private final Set<StateListener> btListeners = new HashSet<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as ERROR and matches neither branch; turning-on and
            // turning-off states are ignored too, so listeners hear only settled states.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                notifyAvailable(ListItem.SwitchType.BT);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                notifyUnavailable(ListItem.SwitchType.BT);
            }
        }
    };

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public synchronized void addListener(StateListener listener) {
        super.addListener(listener);
        btListeners.add(listener);
        if (!registered) {
            AppContext.get().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            registered = true;
        }
    }

    @Override
    public synchronized void removeListener(StateListener listener) {
        super.removeListener(listener);
        btListeners.remove(listener);
        if (registered && btListeners.isEmpty()) {
            // Unregistering throws when the system does not hold the receiver; that error is
            // dropped, and the flag is reset either way.
            try {
                AppContext.get().unregisterReceiver(receiver);
            } catch (Exception e) {
                // ignore
            }
            registered = false;
        }
    }

    @Override
    public void applyState(Context ctx, ListItem.SwitchState state) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            // No Bluetooth on this device.
            notifyUnavailable(ListItem.SwitchType.BT);
            return;
        }
        boolean enable = state == ListItem.SwitchState.ENABLE;
        // The adapter is already in the asked state, so no state-change broadcast will come;
        // listeners are told right away.
        if (adapter.isEnabled() == enable) {
            if (enable) {
                notifyAvailable(ListItem.SwitchType.BT);
            } else {
                notifyUnavailable(ListItem.SwitchType.BT);
            }
            return;
        }
        boolean started;
        try {
            started = enable ? adapter.enable() : adapter.disable();
        } catch (SecurityException e) {
            Logger.warn("BtMonitor", "switch bluetooth failed: " + e);
            started = false;
        }
        // Newer systems let only the user switch Bluetooth on: the system asks the user instead.
        if (!started && enable) {
            try {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The context need not be an activity, and starting an activity from a
                // non-activity context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception e) {
                Logger.error("BtMonitor", "request bluetooth enable failed: " + e);
                notifyUnavailable(ListItem.SwitchType.BT);
            }
        }
    }
}
