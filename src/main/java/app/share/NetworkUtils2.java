package app.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's network environment, set up at start: whether it works against the debug server
 * (debuggable builds do), the name of its default preference file, and whether the network is
 * connected now.
 */
public final class NetworkUtils2 {

    private static volatile Context appContext;

    private NetworkUtils2() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    private static Context context() {
        return appContext != null ? appContext : AppContext.get();
    }

    public static boolean isDebugServer() {
        Context context = context();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The default shared preference file of the app. */
    public static String getPrefsName() {
        Context context = context();
        return context.getPackageName() + "_preferences";
    }

    public static boolean isConnected() {
        Context context = context();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEnabled() {
        return isConnected();
    }
}
