package app.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One target of a share grid (an app, SMS, mail ...): its key, label and icon, whether the phone
 * can serve it, and what a tap on it does with the shared content.
 */
public abstract class ListItem2 {
    protected Context context;
    public String itemKey;
    public int titleRes;
    public int iconRes;
    /**
     * False when the phone has nothing that handles this target; such targets are not listed.
     */
    public boolean available = true;
    /**
     * False for targets that are not shown in the grid.
     */
    public boolean visible = true;
    protected ShareContent2 content;
    public View.OnClickListener onClickListener;

    protected ListItem2(Context context, String itemKey, int titleRes, int iconRes) {
        this.context = context;
        this.itemKey = itemKey;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public void setContent(ShareContent2 content) {
        this.content = content;
    }

    /**
     * Sends text to the app with this package name through its share screen. Nothing happens when
     * the app is not there.
     */
    public static void shareToPackage(Context context, String packageName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("UI.ListItem2", "no activity for " + packageName);
        }
    }

    /**
     * The installed packages, by package name.
     */
    public static Map<String, PackageInfo> getInstalledApps(Context context) {
        Map<String, PackageInfo> apps = new HashMap<>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            apps.put(info.packageName, info);
        }
        return apps;
    }
}
