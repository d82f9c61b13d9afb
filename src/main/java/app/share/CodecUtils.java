/*
 * Tracks whether the device has a connected network, tells listeners when that changes, and finds
 * this device's IPv4 address. init registers one connectivity broadcast receiver, which is never
 * unregistered. It stores the current state first, then compares every broadcast with the last
 * stored state, so listeners hear only real changes. Nothing is reported before init runs.
 */
package app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the device's network once init has run: each change of the connected state is told to
 * the listeners (true when the network is back). getLocalAddress gives this device's IPv4 address
 * on its local network.
 */
public final class CodecUtils {

    public interface Listener {
        void onStateChanged(boolean connected);
    }

    private static final String TAG = "CodecUtils";
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;
    private static volatile boolean connected;

    private CodecUtils() {
    }

    public static synchronized void init(Context context) {
        // A second call returns at once, so only one receiver is ever registered however many
        // times init runs.
        if (receiver != null) {
            return;
        }
        // The receiver holds the application context, which outlives any activity passed in, so it
        // keeps no screen alive.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        connected = isConnected(app);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                boolean now = isConnected(app);
                // A broadcast that repeats the stored state is dropped, so listeners never hear
                // the same state twice in a row.
                if (now == connected) {
                    return;
                }
                connected = now;
                for (Listener listener : listeners) {
                    listener.onStateChanged(now);
                }
            }
        };
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void addListener(Listener listener) {
        // The contains check keeps one entry per listener, so a listener added twice is still told
        // only once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The Wi-Fi address when there is one, else the first IPv4 address of an interface that is up
     * and not loopback; null when there is none.
     */
    public static String getLocalAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            int address = info == null ? 0 : info.getIpAddress();
            // A zero address means Wi-Fi has none, and the code falls back to the interface scan.
            // For example, the int 0x0100A8C0 holds the bytes C0, A8, 00, 01 from lowest up,
            // giving 192.168.0.1. Masking each shift with 0xff also drops the sign of a negative
            // int.
            if (address != 0) {
                // WifiInfo keeps the address with its first byte lowest.
                return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >> 24) & 0xff);
            }
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is logged, and the method then returns null.
            Logger.warn(TAG, "list network interfaces failed: " + e);
        }
        return null;
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, or no active network, counts as disconnected.
        return info != null && info.isConnected();
    }
}
