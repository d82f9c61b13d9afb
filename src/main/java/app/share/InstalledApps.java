package app.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The apps installed on this phone, read from the package manager when first asked for a package
 * and kept until release.
 */
public final class InstalledApps {

    /**
     * One installed package: its version and whether it has been updated since it was first
     * installed.
     */
    public static final class Entry {
        public final String packageName;
        public final int versionCode;
        private final boolean updated;

        Entry(PackageInfo info) {
            this.packageName = info.packageName;
            this.versionCode = info.versionCode;
            this.updated = info.lastUpdateTime > info.firstInstallTime;
        }

        public boolean isUpdated() {
            return updated;
        }
    }

    private static InstalledApps instance;

    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    private InstalledApps() {
    }

    public static synchronized InstalledApps getInstance() {
        if (instance == null) {
            instance = new InstalledApps();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * The installed package, or null when it is not installed.
     */
    public synchronized Entry find(String packageName) {
        if (packageName == null) {
            return null;
        }
        if (entries.containsKey(packageName)) {
            return entries.get(packageName);
        }
        Entry entry = null;
        try {
            Context context = AppContext.get();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            entry = new Entry(info);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        entries.put(packageName, entry);
        return entry;
    }
}
