package app.share;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile network the phone is on.
 */
public final class SimInfo {
    private SimInfo() {
    }

    /** The registered network's operator name, or "" when unknown. */
    public static String getOperatorName() {
        TelephonyManager tm = (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }
}
