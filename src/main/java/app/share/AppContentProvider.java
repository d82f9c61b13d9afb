/*
 * Lists user-installed packages as app items built from their PackageInfo, and looks up a single
 * package by name. A single static package receiver, kept in a field and guarded by synchronized
 * register and unregister, clears the content cache whenever the set of packages changes. Call
 * register once, typically early; later calls do nothing until unregister runs.
 */
package app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on the phone (not the system's own), each shared as its APK. While
 * registered, installs and removals drop the cached content groups so they are read again.
 */
public class AppContentProvider extends SourceBackedProvider {
    /**
     * This field is non-null exactly while the receiver is registered, which makes repeated
     * register or unregister calls harmless.
     */
    private static BroadcastReceiver packageReceiver;

    public AppContentProvider(Context context, ContentSource source) {
        super(context, source);
    }

    public static synchronized void register(Context context) {
        if (packageReceiver != null) {
            return;
        }
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The broadcast is not inspected, so any matching package change clears the cache.
                ContentCacheManager.clear();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        // The application context keeps the receiver independent of whatever component's context
        // was passed in.
        context.getApplicationContext().registerReceiver(packageReceiver, filter);
    }

    public static synchronized void unregister(Context context) {
        if (packageReceiver == null) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(packageReceiver);
        packageReceiver = null;
    }

    @Override
    protected void scan(BaseItem container) throws LoadException {
        List<MediaItem2> apps = new ArrayList<MediaItem2>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            // Updated system apps still carry FLAG_SYSTEM, so they are excluded as well.
            if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            apps.add(toItem(pm, info));
        }
        container.setItems(null, apps);
    }

    @Override
    public MediaItem2 findItem(MediaType type, String id) {
        PackageManager pm = context.getPackageManager();
        try {
            // The id is used as a package name and the type is ignored; a package that is not
            // installed gives null.
            return toItem(pm, pm.getPackageInfo(id, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static AppItem toItem(PackageManager pm, PackageInfo info) {
        ApplicationInfo app = info.applicationInfo;
        String apk = app.sourceDir;
        DataBundle data = new DataBundle();
        // The id joins the package name and version code, for example com.example.app with version
        // code 42 gives com.example.app_42, so an updated install gets a new id.
        data.put("id", info.packageName + "_" + info.versionCode);
        data.put("ver", String.valueOf(info.versionCode));
        data.put("name", String.valueOf(pm.getApplicationLabel(app)));
        data.put("file_path", apk);
        // A missing sourceDir gives size 0, and File.length also returns 0 for a path that does
        // not exist.
        data.put("file_size", apk != null ? new File(apk).length() : 0L);
        data.put("is_exist", true);
        data.put("date_modified", info.lastUpdateTime);
        data.put("package_name", info.packageName);
        data.put("version_name", info.versionName);
        data.put("version_code", info.versionCode);
        return new AppItem(MediaType.APP, data);
    }
}
