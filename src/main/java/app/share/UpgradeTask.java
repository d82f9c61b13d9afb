package app.share;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

/**
 * An offer of this app in another version, as a peer (or the server) describes it in JSON:
 * "app_ver" the version code, "encrypt" whether the apk comes encrypted.
 */
public class UpgradeTask {

    public final ShareTypes.ConnectionKind kind;
    public final long appVersion;
    private final boolean encrypted;

    public UpgradeTask(ShareTypes.ConnectionKind kind, JSONObject json, boolean encrypted) {
        this.kind = kind;
        this.appVersion = json.optLong("app_ver", 0L);
        this.encrypted = encrypted || json.optBoolean("encrypt", false);
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Newer than the other offer; with no other offer, newer than the installed app.
     */
    public boolean isNewerThan(UpgradeTask other) {
        long base = other != null ? other.appVersion : installedVersion();
        return appVersion > base;
    }

    private static long installedVersion() {
        try {
            Context context = AppContext.get();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0L;
        }
    }
}
