/*
 * Share targets addressed by package name. A static initializer runs once when the class loads. It
 * asks the package manager for activities that accept ACTION_SEND with text/plain and keeps one
 * ResolveInfo per package, skipping entries whose activity name is null. The short constructor
 * makes an item visible only when its key is one of those packages. shareVia passes the text to
 * shareToPackage, using the key as the package.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppShareItem extends ListItem2 {
    public String key;
    private static Map<String, ResolveInfo> resolveInfoByPackage = new HashMap<>();

    static {
        PackageManager packageManager = AppContext.getInstance().getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (resolveInfo.activityInfo.name == null) {
                continue;
            }
            // A package with several matching share activities keeps only the last one the query
            // returned.
            resolveInfoByPackage.put(packageName, resolveInfo);

        }
    }

    public AppShareItem(Context context, String key, String itemKey, int label, int iconRes) {
        // Example: a key missing from the map gives a hidden item, which addIfVisible then drops.
        this(context, key, itemKey, label, iconRes, resolveInfoByPackage.containsKey(key));
    }

    public AppShareItem(Context context, String key, String itemKey, int label, int iconRes, boolean visible) {
        super(context, itemKey, label, iconRes);
        this.key = key;
        this.visible = visible;
    }

    public void shareVia(String text) {
        shareToPackage(context, key, text);
    }
}
