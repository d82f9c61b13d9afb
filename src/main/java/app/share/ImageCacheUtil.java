/*
 * Static helpers that choose Glide's disk cache directory and return a RequestManager tied to a
 * usable context. The directory is worked out once and cached in cachePath. The manager helpers
 * switch to the application context when the given context is destroyed or missing, so a request
 * can still be started.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageCacheUtil {
  private static String cachePath = "";

  public static String getDiskCacheDir(Context context) {
    if (!TextUtils.isEmpty(cachePath)) {
      return cachePath;
    }

    // Prefers the external cache directory and falls back to the internal one when it is absent or
    // not writable.
    File dlDir = context.getExternalCacheDir();
    if (dlDir == null || !dlDir.canWrite()) {
      dlDir = context.getCacheDir();
    }
    File cacheDir = new File(dlDir, "glide_cache");
    // mkdirs also returns false when the folder already exists, so the parent directory is used
    // only when glide_cache is missing or is not a directory.
    if (!cacheDir.mkdirs() && (!cacheDir.exists() || !cacheDir.isDirectory())) {
      cachePath = dlDir.getAbsolutePath();
      return dlDir.getAbsolutePath();
    }
    cachePath = cacheDir.getAbsolutePath();
    return cachePath;
  }

  public static RequestManager getRequestManager(Context context) {
    if (ViewUtils.isDestroyed(context)) {
      return Glide.with(context.getApplicationContext());
    }

    return Glide.with(context);
  }

  public static RequestManager getRequestManagerFor(Fragment fragment) {
    // When getContext() is null, the global AppContext is used instead.
    if (fragment.getContext() == null) {
      return Glide.with(AppContext.get());
    }
    if (ViewUtils.isDestroyed(fragment.getContext())) {
      return Glide.with(fragment.getContext().getApplicationContext());
    }

    return Glide.with(fragment);
  }
}
