/*
 * Chooses which context ImageLoader2 binds its request manager to, falling back to the application
 * context when the given context or fragment is unusable.
 */
package app.share;

import android.content.Context;
import com.bumptech.glide.RequestManager;
import android.support.v4.app.Fragment;

public class RequestManagerFactory {
    private static String cachedKey = "";

    public static RequestManager getRequestManager(Context context) {
        // When ViewUtils reports the context destroyed, the application context is used so
        // requests aren't tied to it.
        if (ViewUtils.isDestroyed(context)) {
            return ImageLoader2.with(context.getApplicationContext());
        }
        return ImageLoader2.with(context);
    }

    public static RequestManager getRequestManager(Fragment fragment) {
        // A detached fragment has no context, so the app-wide context from AppContext is used.
        if (fragment.getContext() == null) {
            return ImageLoader2.with(AppContext.get());
        }
        if (ViewUtils.isDestroyed(fragment.getContext())) {
            return ImageLoader2.with(fragment.getContext().getApplicationContext());
        }
        // Only a fragment with a live context reaches this point, so requests follow its
        // lifecycle.
        return ImageLoader2.with(fragment);
    }
}
