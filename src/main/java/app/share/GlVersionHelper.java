package app.share;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/**
 * The OpenGL ES version the camera preview asks for: 3 when the device supports OpenGL ES 3.0,
 * else 2.
 */
public class GlVersionHelper {

    public static int getVersion() {
        ActivityManager am = (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x30000 ? 3 : 2;
    }
}
