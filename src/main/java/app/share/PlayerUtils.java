package app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the network can be used now, and who wants to hear when that changes (connectivity
 * broadcasts, watched while anyone listens). Players show a hint rather than an error while the
 * network is down.
 */
public final class PlayerUtils {

    /**
     * Told the network's new state: true when it can be used.
     */
    public interface StateListener {
        void onStateChanged(boolean wasOnline);
    }

    private static final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;
    private static boolean lastState;

    private PlayerUtils() {
    }

    public static boolean isAvailable() {
        Context context = AppContext.get();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A failed playback shows the waiting hint instead of an error while the network is down.
     */
    public static boolean shouldShowHint() {
        return !isAvailable();
    }

    /**
     * The SSID of the Wi-Fi this phone is on, without quotes; "" when not on Wi-Fi.
     */
    public static String getCurrentSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static synchronized void addListener(StateListener listener) {
        listeners.addIfAbsent(listener);
        if (receiver == null) {
            Context context = AppContext.get();
            if (context == null) {
                return;
            }
            lastState = isAvailable();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    boolean now = isAvailable();
                    if (now == lastState) {
                        return;
                    }
                    lastState = now;
                    for (StateListener l : listeners) {
                        l.onStateChanged(now);
                    }
                }
            };
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeListener(StateListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            Context context = AppContext.get();
            if (context != null) {
                try {
                    context.getApplicationContext().unregisterReceiver(receiver);
                } catch (IllegalArgumentException ignored) {
                    // Not registered any more.
                }
            }
            receiver = null;
        }
    }
}
