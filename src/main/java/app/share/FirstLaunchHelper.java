package app.share;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;

/**
 * Reports the app's very first launch (once, from MainActivity) with the device it runs on.
 */
public final class FirstLaunchHelper {

    private FirstLaunchHelper() {
    }

    public static void init(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("model", Build.MODEL);
        params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        params.put("network", NetworkUtil.getNetworkType());
        StatsReporter.onEvent(context, "App_FirstLaunch", params);
    }
}
