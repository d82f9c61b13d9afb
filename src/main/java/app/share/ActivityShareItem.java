/*
 * Wraps a resolved share activity: shareVia sends the text through the inherited shareToPackage,
 * addressed to that activity's package name.
 */
package app.share;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class ActivityShareItem extends ListItem2 {
    public ResolveInfo resolveInfo;
    public String key;
    public Drawable icon;

    protected ActivityShareItem() {
        super(null, null, 0, 0);
    }

    public void shareVia(String text) {
        shareToPackage(context, resolveInfo.activityInfo.packageName, text);
    }
}
