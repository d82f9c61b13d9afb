package app.share;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Entry point for image loads. Same as Glide.get and Glide.with, with the managers typed as the
 * ImageRequestManager that the app's Glide module makes (see GeneratedAppGlideModuleImpl).
 */
public final class ImageLoader2 {
    private ImageLoader2() {
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    public static ImageRequestManager with(Context context) {
        return (ImageRequestManager) Glide.with(context);
    }

    public static ImageRequestManager with(Fragment fragment) {
        return (ImageRequestManager) Glide.with(fragment);
    }

    public static ImageRequestManager with(View view) {
        return (ImageRequestManager) Glide.with(view);
    }
}
