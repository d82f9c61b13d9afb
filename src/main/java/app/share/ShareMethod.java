package app.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Sharing through one social app: each method names the app's package, title and icon, and hands
 * the share content to that app with a send intent.
 */
public abstract class ShareMethod {
    protected final Context context;
    protected final ShareContent content;

    public ShareMethod(Context context, ShareContent content) {
        this.context = context;
        this.content = content;
    }

    public abstract void share();

    public abstract void shareWithText();

    public abstract String getKey();

    public abstract int getTitleRes();

    public abstract int getIconRes();

    public abstract String getPackageName();

    /**
     * A send intent for this app with the content's message; withImage adds the content's image
     * when it has one.
     */
    protected Intent prepareShare(boolean withImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(getPackageName());
        intent.putExtra(Intent.EXTRA_TEXT, content.message);
        if (!TextUtils.isEmpty(content.getTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        }
        Uri image = content.getImageUri();
        if (withImage && image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }

    /** Starts the app; false when it is not installed. */
    protected boolean launchShare(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.w("ShareMethod", getKey() + " is not installed");
            return false;
        }
    }

    /** Shares the image (when given) with the text. */
    protected boolean launchShareWithText(Context context, Uri imageUri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(getPackageName());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        return launchShare(context, intent);
    }
}
