package app.share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Pair;

/**
 * The device's network state: whether a mobile and a wifi connection are up, the active
 * network's type, and whether mobile data is switched on.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** first: a mobile connection is up; second: a wifi connection is up. */
    public static Pair<Boolean, Boolean> getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        boolean connected = info != null && info.isConnected();
        boolean wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        boolean mobile = connected && !wifi;
        return new Pair<>(mobile, wifi);
    }

    public static Pair<Boolean, Boolean> getConnectionState(Context context) {
        return getNetworkState(context);
    }

    public static Pair<Boolean, Boolean> getConnectionStatus(Context context) {
        return getNetworkState(context);
    }

    public static Pair<Boolean, Boolean> getConnectivity(Context context) {
        return getNetworkState(context);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The ConnectivityManager type of the connected network, or -1 when offline. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** "wifi", "mobile" or "offline", for reports. */
    public static String getNetworkType() {
        Pair<Boolean, Boolean> state = getNetworkState(AppContext.get());
        return state.second ? "wifi" : state.first ? "mobile" : "offline";
    }

    public static boolean isMobileDataEnabled() {
        Context context = AppContext.get();
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }
}
