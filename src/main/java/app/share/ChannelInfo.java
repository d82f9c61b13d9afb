package app.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The distribution channel the app was built for, from the "channel" meta-data of the
 * application in the manifest; "" when there is none.
 */
public final class ChannelInfo {

    private static String channel;

    private ChannelInfo() {
    }

    public static synchronized String getChannel(Context context) {
        if (channel == null) {
            String value = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null) {
                    Object v = meta.get("channel");
                    value = v == null ? null : String.valueOf(v);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn("ChannelInfo", "package not found: " + e);
            }
            channel = value == null ? "" : value;
        }
        return channel;
    }
}
