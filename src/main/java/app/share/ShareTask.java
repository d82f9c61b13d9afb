/*
 * Holds the context, image URL, text and suffix of one share until permission is decided. On grant
 * it submits a ShareResultTask built from itself; a denial does nothing.
 */
package app.share;

import android.content.Context;

final class ShareTask extends PermissionCallback {
    final Context context;
    final String imageUrl;
    final String text;
    final String suffix;

    ShareTask(Context context, String imageUrl, String text, String suffix) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.text = text;
        this.suffix = suffix;
    }

    @Override
    public void onGranted() {
        TaskRunner.submit(new ShareResultTask(this));
    }

    @Override
    public void onDenied(String permission) {
    }
}
