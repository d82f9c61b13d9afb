package app.share;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import app.share.fy;
import app.share.xp;
import app.share.xw;

public class ImageCacheUtil {
  /**
   * An empty string means the directory has not been resolved yet. After the first success the
   * path is reused for the rest of the process.
   */
  private static String cachePath = "";

  public static String getDiskCacheDir(Context context) {
    if (!TextUtils.isEmpty(cachePath)) {
      return cachePath;
    }

    // External cache is preferred. Internal cache is used when the external one is missing or
    // cannot be written.
    File dlDir = context.getExternalCacheDir();
    if (dlDir == null || !dlDir.canWrite()) {
      dlDir = context.getCacheDir();
    }
    File cacheDir = new File(dlDir, "glide_cache");
    // mkdirs() also returns false when the directory already exists, so only a missing or
    // non-directory path counts as failure. On failure the parent cache dir is used directly.
    if (!cacheDir.mkdirs() && (!cacheDir.exists() || !cacheDir.isDirectory())) {
      cachePath = dlDir.getAbsolutePath();
      return dlDir.getAbsolutePath();
    }
    cachePath = cacheDir.getAbsolutePath();
    return cachePath;
  }

  public static xw getRequestManager(Context context) {
    // A destroyed context is swapped for its application context, so the request is not tied to a
    // finished screen.
    if (ClickGuard.isDestroyed(context)) {
      return xp.b(context.getApplicationContext());
    }

    return xp.b(context);
  }

  public static xw getRequestManagerFor(fy fragment) {
    // When n() is null, the global AppContext is used instead.
    if (fragment.n() == null) {
      return xp.b(AppContext.get());
    }
    if (ClickGuard.isDestroyed(fragment.n())) {
      return xp.b(fragment.n().getApplicationContext());
    }

    return xp.a(fragment);
  }
}
