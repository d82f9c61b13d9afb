package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.blizchat.R;

import app.share.acx;
import app.share.adb;
import app.share.adv;
import app.share.aga;
import app.share.agj;
import app.share.agq;
import app.share.agx;
import app.share.xp;
import app.share.xt;
import app.share.xv;
import app.share.xw;
import app.share.yt;
import app.share.zv;

public class ImageLoadHelper {
  /**
   * Shared by every URL and resource load below. Changing it changes caching for all of them.
   */
  public final static zv diskCacheStrategy = zv.e;
  /**
   * Built once and appended to most loads. Photo loads use acx.c() instead.
   */
  public final static adv requestOptions = new adv().a(new agq.a()
      .a(true));

  @Deprecated
  public static void loadContentItem(Context context, MediaItem2 item, ImageView imageView, int placeholder) {
    try {
      if (ClickGuard.isDestroyed(context)) return;

      xw requestManager = ImageCacheUtil.getRequestManager(context);
      loadContentItem(requestManager, item, imageView, placeholder);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load content item failed: ", e);
    }
  }

  public static void loadContentItem(xw requestManager, MediaItem2 item, ImageView imageView, int placeholder) {
    try {
      MediaType type = ContentUtils.getContentType(item);
      // Photo and music items take their own paths. ContentModelLoader.a rejects both types, so it
      // only serves the remaining types.
      if (type.equals(MediaType.PHOTO)) {
        // The placeholder is also used as the error image, and no transformation is applied.
        loadMediaPhoto(requestManager, item, imageView, placeholder, placeholder, null);
      } else if (type.equals(MediaType.MUSIC)) {
        loadMediaMusic(requestManager, item, imageView, placeholder, placeholder, null);
      } else {
        aga options = new aga()
              .a(placeholder)
              .e()
              .a(xt.HIGH);

        requestManager.a(item).a(options)
            .a(requestOptions)
            .a(imageView);
      }
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load content item failed: ", e);
    }
  }

  public static void loadContentItem(xw requestManager, MediaItem2 item, ImageView imageView, int placeholder, int errorId, yt<Bitmap> transformation) {
    try {
      MediaType type = ContentUtils.getContentType(item);
      if (type.equals(MediaType.PHOTO)) {
        loadMediaPhoto(requestManager, item, imageView, placeholder, errorId, transformation);
      } else if (type.equals(MediaType.MUSIC)) {
        loadMediaMusic(requestManager, item, imageView, placeholder, errorId, transformation);
      } else {
        aga options = new aga()
            .a(placeholder)
            .b(errorId)
            .e();
        if (transformation != null) {
          options.a(transformation);
        }
        requestManager.a(item).a(options)
            .a(requestOptions)
            .a(imageView);
      }
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load content item failed: ", e);
    }
  }

  public static void loadResource(Context context, int resId, ImageView imageView, int placeholder) {
    try {
      aga options = new aga()
            .a(placeholder)
            .b(ImageLoadHelper.diskCacheStrategy);

      xp.b(context)
            .f()
            .a(resId)
            .a(options)
            .a(imageView);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load res failed: ", e);
    }
  }

  public static void loadUrlIntoTarget(Context context, String url, agj imageLoader) {
    try {
      aga options = new aga()
          .b(ImageLoadHelper.diskCacheStrategy)
          .a(100, 100);

      xp.b(context)
          .f()
          .a(url)
          .a(options)
          .a(imageLoader);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load res failed: ", e);
    }
  }

  public static void loadUrlWithFallbacks(xw requestManager, int defaultResId, ImageView imageView, String imageUrl, String... urls) {
    try {
      aga options = new aga()
              .a(defaultResId)
              .b(ImageLoadHelper.diskCacheStrategy);

      xv<Drawable> fallbackRequest = requestManager.g();
      // One request per extra URL, in argument order. With no extra URLs the array is empty and
      // only imageUrl is requested.
      xv[] fallbackRequests = new xv[urls.length];
      for(int i = 0; i< urls.length; i++) {
        fallbackRequests[i] = requestManager.a(urls[i]);
      }

      fallbackRequest.a(imageUrl)
              .a(fallbackRequests)
              .a(options)
              .a(imageView);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load url failed: " + imageUrl + ": ", e);
    }
  }

  public static void loadUrl(xw requestManager, String imageUrl, ImageView imageView, int placeholder, xt scaleType, yt<Bitmap> transformation) {
    // Defaults to errorId 0 and keeps the memory cache enabled.
    loadUrl(requestManager, imageUrl, imageView, placeholder, 0, scaleType, transformation, false);
  }

  public static void loadUrl(xw requestManager, String imageUrl, ImageView imageView, int placeholder, int errorId, xt scaleType, yt<Bitmap> transformation) {
    loadUrl(requestManager, imageUrl, imageView, placeholder, errorId, scaleType, transformation, false);
  }

  public static void loadUrl(xw requestManager, String imageUrl, ImageView imageView, int placeholder, int errorId, xt scaleType, yt<Bitmap> transformation, boolean skipMemoryCache) {
    try {
      if (TextUtils.isEmpty(imageUrl)) {
        // An empty URL loads a resource straight away. A positive placeholder wins over errorId,
        // e.g. placeholder 5 with errorId 9 loads 5.
        if (placeholder > 0) errorId = placeholder;
        requestManager.a(errorId).a(imageView);

        return;
      }
      aga options = new aga()
          .a(placeholder)
          .b(errorId)
          .b(ImageLoadHelper.diskCacheStrategy)
          .c(skipMemoryCache);

      if (scaleType != null) {
        options.a(scaleType);
      }

      if (transformation != null) {
        options.a(transformation);
      }

      requestManager.g()
          .a(imageUrl)
          .a(options)
          .a(requestOptions)
          .a(imageView);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load url failed: " + imageUrl + ": ", e);
    }
  }

  public static void loadUrlSized(xw requestManager, String imageUrl, ImageView imageView, int width, int height, int placeholder, int errorId, xt scaleType, yt<Bitmap> transformation) {
    try {
      if (TextUtils.isEmpty(imageUrl)) {
        if (placeholder > 0) errorId = placeholder;
        requestManager.a(errorId).a(imageView);

        return;
      }
      aga options = new aga()
          .a(placeholder)
          .a(width, height)
          .b(errorId)
          .b(ImageLoadHelper.diskCacheStrategy)
          .c(true);

      if (scaleType != null) {
        options.a(scaleType);
      }

      if (transformation != null) {
        options.a(transformation);
      }

      requestManager.g()
          .a(imageUrl)
          .a(options)
          .a(requestOptions)
          .a(imageView);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load url failed: " + imageUrl + ": ", e);
    }
  }

  public static void loadGroup(xw requestManager, GroupInfo groupInfo, ImageView iconView) {
    aga options = new aga()
            .e()
            .a(xt.HIGH)
            .b(new agx(GroupModelLoader.getGroupKey(groupInfo)))
            .a(R.drawable.default_user_icon)
            .b(R.drawable.default_user_icon);

    requestManager.a(groupInfo)
            .a(options)
            .a(requestOptions)
            .a(iconView);
  }

  public static void loadSingleUser(xw requestManager, GroupMember groupInfo, ImageView iconView) {
    String url = UserPrivacyText.getStatus(groupInfo.getUser());
    // With no status URL, the avatar is generated through the member model and keyed by
    // getSingleKey. Otherwise it is loaded as a URL with the adb transformation.
    if (TextUtils.isEmpty(url)) {
      aga options = new aga()
              .e()
              .b(new agx(SingleUserModelLoader.getSingleKey(groupInfo)));
      requestManager.a(groupInfo)
              .a(options)
              .a(requestOptions)
              .a(iconView);
    } else {
      loadUrl(requestManager, url, iconView, R.drawable.default_user_icon, null, new adb());
    }
  }

  public static void loadUser(xw requestManager, UserProfile userInfo, ImageView iconView) {
    loadUserAvatar(requestManager, userInfo, iconView, R.drawable.default_user_icon);
  }

  public static void loadUserAvatar(xw requestManager, UserProfile userInfo, ImageView iconView, int defaultAvatar) {
    String url = UserPrivacyText.getStatus(userInfo);
    if (TextUtils.isEmpty(url)) {
      // Same split as loadSingleUser, but keyed by GroupBitmapLoader.buildCacheKey.
      aga options = new aga()
              .e()
              .b(new agx(GroupBitmapLoader.buildCacheKey(userInfo)));
      requestManager.a(userInfo)
              .a(options)
              .a(requestOptions)
              .a(iconView);
    } else {
      loadUrl(requestManager, url, iconView, defaultAvatar, null, new adb());
    }
  }

  private static void loadMediaPhoto(xw requestManager, MediaItem2 item, ImageView imageView, int placeholder, int errorId, yt<Bitmap> transformation) {
    String path = item.getPath();
    if (TextUtils.isEmpty(path)) {
      // With no file path, a MediaStore images URI is built from the media id instead.
      Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getMediaId());
      path = uri.toString();
    }

    aga options = new aga()
        .a(placeholder)
        .b(errorId)
        .e()
        .a(xt.HIGH);

    if (transformation != null) {
      options.a(transformation);
    }

    // Uses f() and acx.c() rather than g() and the shared requestOptions.
    requestManager.f()
        .a(path)
        .a(options)
        .a(
          acx.c()
        )
        .a(imageView);
  }

  private static void loadMediaMusic(xw requestManager, MediaItem2 item, ImageView imageView, int placeholder, int errorId, yt<Bitmap> transformation) {
    aga options = new aga()
        .a(placeholder)
        .b(errorId)
        .a(xt.HIGH);

    if (transformation != null) {
      options.a(transformation);
    }

    requestManager.a(item)
        .a(options)
        .a(requestOptions)
        .a(imageView);
  }
}
