package app.share;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the ad network's deferred app link lookup (its SDK is not part of this build): the
 * link a first launch came from. Without the SDK no such link can be known, so fetch reports none
 * (null), which the caller treats as "nothing to track".
 */
public class AppLinkInfo {

    /** Told the link found for this install, or null. */
    public interface Callback {
        void onFetched(AppLinkInfo appLinkData);
    }

    private final Uri targetUri;

    public AppLinkInfo(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetch(Context context, Callback callback) {
        callback.onFetched(null);
    }
}
