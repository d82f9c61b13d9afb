/*
 * Singleton that holds one StateMonitor for each of four switch types (Bluetooth, location, Wi-Fi,
 * hotspot) and routes requests to them. setState looks up the monitor for a type and applies the
 * requested state. A listener added here is attached to every monitor, so it hears about all four
 * types.
 */
package app.share;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

public class MonitorRegistry {
    private static MonitorRegistry instance;
    private HashMap<ListItem.SwitchType, StateMonitor> monitors = new HashMap<>();
    private Vector<StateListener> listeners = new Vector<>();

    private MonitorRegistry(Context context) {
        monitors.put(ListItem.SwitchType.BT, new BtMonitor());
        monitors.put(ListItem.SwitchType.LOCATION_SYSTEM, new LocationMonitor(context));
        monitors.put(ListItem.SwitchType.WIFI, new WifiMonitor(context));
        monitors.put(ListItem.SwitchType.HOTSPOT, new HotspotMonitor(context));
    }

    /**
     * The context from the first call builds all monitors, and contexts passed later are ignored.
     */
    public static MonitorRegistry getInstance(Context context) {
        if(instance == null) {
            synchronized(BtMonitor.class) {
                if (instance == null) {
                    instance = new MonitorRegistry(context);
                }
            }
        }
        return instance;
    }

    public void setState(Context ctx, ListItem.SwitchType s, ListItem.SwitchState state) {
        StateMonitor monitor = monitors.get(s);

        // A type with no monitor, such as WRITE_SETTINGS, is reported through Preconditions. The
        // null check then returns without applying anything, in case that call does not stop
        // execution.
        Preconditions.checkNotNull(monitor);
        if (monitor == null) return;
        monitor.applyState(ctx, state);
    }

    public void addListener(StateListener listener) {
        for (StateMonitor monitor : monitors.values()) {
            monitor.addListener(listener);
        }
    }

    public void removeListener(StateListener listener) {
        for (StateMonitor monitor : monitors.values()) {
            monitor.removeListener(listener);
        }
    }
}
