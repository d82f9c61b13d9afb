/*
 * Holds the name of the entry point a screen was launched from, and reports it. fromIntent reads
 * the PortalType extra. collectPortalInfo2 increments a counter in AppPrefs, then sends
 * UF_PortalInfo with portal, network and content_flag.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PortalInfo {

    private String portalName;

    public PortalInfo(String name)
    {
        this.portalName = name;
    }

    @Override
    public String toString() {
        // A null or empty name falls back to "unknown_portal", so the reported portal value is
        // never empty.
        if (!TextUtils.isEmpty(portalName)) return portalName;
        else return "unknown_portal";
    }

    public static void collectPortalInfo2(Context c, PortalInfo portal, String content_flag, String network) {
        // A null portal returns before the counter is incremented.
        if (portal == null) return;
        AppPrefs.incrementPortalTimes(c);
        HashMap<String, String> extras = new LinkedHashMap<String, String>();
        extras.put("portal", portal.toString());
        extras.put("network", network);
        extras.put("content_flag", content_flag);

        Logger.info("PortalType", "collectPortalInfo():" + extras.toString());
        StatsReporter.collect(c, "UF_PortalInfo", extras);
    }


    public static PortalInfo fromIntent(Intent i)
    {
        // An extra that is present but null still yields a PortalInfo, and its toString gives
        // unknown_portal.
        if (i.hasExtra("PortalType")) {
            String name = i.getStringExtra("PortalType");
            return new PortalInfo(name);
        }
        return new PortalInfo("unknown_portal");
    }

}
