/*
 * Static entry points that turn app models and URLs into Glide requests for ImageViews and
 * notification targets. Media items are routed by FileInfoFactory content type: photos load as a
 * path or MediaStore URI, and music and other items load as the MediaItem2 model itself. Avatars
 * load GroupInfo, GroupMember or UserProfile models with signatures built from the matching loader
 * keys. When a user has a status URL, the avatar goes through loadUrl instead. Methods that wrap
 * their work in try log exceptions through Logger instead of throwing. loadGroup, the avatar
 * loaders and the private media loaders do not catch.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.blizchat.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.signature.ObjectKey;

public class ImageLoadHelper {
  /**
   * Shared by the URL, resource and notification loads so their disk caching behaves alike.
   */
  public final static DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
  /**
   * Built once and appended to most loads. Photo loads use BitmapTransitionOptions.withCrossFade() instead.
   */
  public final static DrawableTransitionOptions requestOptions = new DrawableTransitionOptions().crossFade(new DrawableCrossFadeFactory.Builder()
      .setCrossFadeEnabled(true));

  @Deprecated
  public static void loadContentItem(Context context, MediaItem2 item, ImageView imageView, int placeholder) {
    try {
      // Returns before any request is built. Otherwise ImageCacheUtil.getRequestManager would fall
      // back to the application context.
      if (ViewUtils.isDestroyed(context)) return;

      RequestManager requestManager = ImageCacheUtil.getRequestManager(context);
      loadContentItem(requestManager, item, imageView, placeholder);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load content item failed: ", e);
    }
  }

  /**
   * Loads an item's thumbnail from a file path, with the placeholder also shown on error.
   */
  public static void loadContentItem(Context context, String thumbnailPath, ImageView imageView, int placeholder) {
    try {
      if (ViewUtils.isDestroyed(context)) return;

      // The placeholder also serves as the error drawable, so a failed path shows the same image
      // as a pending one.
      RequestOptions options = new RequestOptions()
            .placeholder(placeholder)
            .error(placeholder)
            .centerCrop();
      ImageCacheUtil.getRequestManager(context).load(thumbnailPath).apply(options)
            .transition(requestOptions)
            .into(imageView);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load content item failed: ", e);
    }
  }

  public static void loadContentItem(RequestManager requestManager, MediaItem2 item, ImageView imageView, int placeholder) {
    try {
      MediaType type = FileInfoFactory.getContentType(item);
      // Photo and music items take their own paths. ContentModelLoader.handles rejects both types,
      // so it only serves the remaining types.
      if (type.equals(MediaType.PHOTO)) {
        loadMediaPhoto(requestManager, item, imageView, placeholder, placeholder, null);
      } else if (type.equals(MediaType.MUSIC)) {
        loadMediaMusic(requestManager, item, imageView, placeholder, placeholder, null);
      } else {
        // This overload sets no error drawable, so on failure Glide keeps whatever its default
        // failure handling shows.
        RequestOptions options = new RequestOptions()
              .placeholder(placeholder)
              .centerCrop()
              .priority(Priority.HIGH);

        // The MediaItem2 model itself is passed to Glide, which picks a registered model loader
        // for it.
        requestManager.load(item).apply(options)
            .transition(requestOptions)
            .into(imageView);
      }
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load content item failed: ", e);
    }
  }

  public static void loadContentItem(RequestManager requestManager, MediaItem2 item, ImageView imageView, int placeholder, int errorId, Transformation<Bitmap> transformation) {
    try {
      MediaType type = FileInfoFactory.getContentType(item);
      if (type.equals(MediaType.PHOTO)) {
        loadMediaPhoto(requestManager, item, imageView, placeholder, errorId, transformation);
      } else if (type.equals(MediaType.MUSIC)) {
        loadMediaMusic(requestManager, item, imageView, placeholder, errorId, transformation);
      } else {
        // Unlike the four-argument overload, this one sets errorId and an optional transformation
        // but no priority.
        RequestOptions options = new RequestOptions()
            .placeholder(placeholder)
            .error(errorId)
            .centerCrop();
        if (transformation != null) {
          options.transform(transformation);
        }
        requestManager.load(item).apply(options)
            .transition(requestOptions)
            .into(imageView);
      }
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load content item failed: ", e);
    }
  }

  public static void loadResource(Context context, int resId, ImageView imageView, int placeholder) {
    try {
      RequestOptions options = new RequestOptions()
            .placeholder(placeholder)
            .diskCacheStrategy(ImageLoadHelper.diskCacheStrategy);

      // Calls Glide.with directly instead of going through ImageCacheUtil, so a destroyed context
      // gets no application-context fallback here.
      Glide.with(context)
            .asBitmap()
            .load(resId)
            .apply(options)
            .into(imageView);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load res failed: ", e);
    }
  }

  public static void loadUrlIntoTarget(Context context, String url, NotificationTarget imageLoader) {
    try {
      RequestOptions options = new RequestOptions()
          .diskCacheStrategy(ImageLoadHelper.diskCacheStrategy)
          .override(100, 100);

      Glide.with(context)
          .asBitmap()
          .load(url)
          .apply(options)
          .into(imageLoader);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load res failed: ", e);
    }
  }

  public static void loadUrlWithFallbacks(RequestManager requestManager, int defaultResId, ImageView imageView, String imageUrl, String... urls) {
    try {
      RequestOptions options = new RequestOptions()
              .placeholder(defaultResId)
              .diskCacheStrategy(ImageLoadHelper.diskCacheStrategy);

      RequestBuilder<Drawable> fallbackRequest = requestManager.asDrawable();
      // Each fallback URL becomes its own request and is attached as a thumbnail of the main
      // imageUrl request, so a fallback may show until imageUrl loads. With no extra urls, the
      // array is empty.
      RequestBuilder[] fallbackRequests = new RequestBuilder[urls.length];
      for(int i = 0; i< urls.length; i++) {
        fallbackRequests[i] = requestManager.load(urls[i]);
      }

      fallbackRequest.load(imageUrl)
              .thumbnail(fallbackRequests)
              .apply(options)
              .into(imageView);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load url failed: " + imageUrl + ": ", e);
    }
  }

  public static void loadUrl(RequestManager requestManager, String imageUrl, ImageView imageView, int placeholder, Priority scaleType, Transformation<Bitmap> transformation) {
    // Delegates with errorId 0 and the memory cache enabled.
    loadUrl(requestManager, imageUrl, imageView, placeholder, 0, scaleType, transformation, false);
  }

  public static void loadUrl(RequestManager requestManager, String imageUrl, ImageView imageView, int placeholder, int errorId, Priority scaleType, Transformation<Bitmap> transformation) {
    loadUrl(requestManager, imageUrl, imageView, placeholder, errorId, scaleType, transformation, false);
  }

  public static void loadUrl(RequestManager requestManager, String imageUrl, ImageView imageView, int placeholder, int errorId, Priority scaleType, Transformation<Bitmap> transformation, boolean skipMemoryCache) {
    try {
      if (TextUtils.isEmpty(imageUrl)) {
        // With an empty URL, a positive placeholder replaces errorId and that resource is loaded
        // directly. Placeholder 3 loads 3, while placeholder 0 with errorId 5 loads 5.
        if (placeholder > 0) errorId = placeholder;
        requestManager.load(errorId).into(imageView);

        return;
      }
      RequestOptions options = new RequestOptions()
          .placeholder(placeholder)
          .error(errorId)
          .diskCacheStrategy(ImageLoadHelper.diskCacheStrategy)
          .skipMemoryCache(skipMemoryCache);

      // A null scaleType leaves the request's priority unset.
      if (scaleType != null) {
        options.priority(scaleType);
      }

      if (transformation != null) {
        options.transform(transformation);
      }

      // asDrawable keeps the result typed as Drawable, which matches the shared cross-fade
      // transition.
      requestManager.asDrawable()
          .load(imageUrl)
          .apply(options)
          .transition(requestOptions)
          .into(imageView);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load url failed: " + imageUrl + ": ", e);
    }
  }

  public static void loadUrlSized(RequestManager requestManager, String imageUrl, ImageView imageView, int width, int height, int placeholder, int errorId, Priority scaleType, Transformation<Bitmap> transformation) {
    try {
      if (TextUtils.isEmpty(imageUrl)) {
        if (placeholder > 0) errorId = placeholder;
        requestManager.load(errorId).into(imageView);

        return;
      }
      // Sized loads always skip the memory cache, so each call decodes again at width by height
      // instead of reusing a memory copy.
      RequestOptions options = new RequestOptions()
          .placeholder(placeholder)
          .override(width, height)
          .error(errorId)
          .diskCacheStrategy(ImageLoadHelper.diskCacheStrategy)
          .skipMemoryCache(true);

      if (scaleType != null) {
        options.priority(scaleType);
      }

      if (transformation != null) {
        options.transform(transformation);
      }

      requestManager.asDrawable()
          .load(imageUrl)
          .apply(options)
          .transition(requestOptions)
          .into(imageView);
    } catch (Exception e) {
      Logger.error("ImageLoadHelper", "load url failed: " + imageUrl + ": ", e);
    }
  }

  public static void loadGroup(RequestManager requestManager, GroupInfo groupInfo, ImageView iconView) {
    // The signature is the group key, so a cached group avatar is reused only while the leading
    // members and their avatar URLs stay the same.
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .priority(Priority.HIGH)
            .signature(new ObjectKey(GroupModelLoader.getGroupKey(groupInfo)))
            .placeholder(R.drawable.default_user_icon)
            .error(R.drawable.default_user_icon);

    requestManager.load(groupInfo)
            .apply(options)
            .transition(requestOptions)
            .into(iconView);
  }

  public static void loadSingleUser(RequestManager requestManager, GroupMember groupInfo, ImageView iconView) {
    // The member's status string is treated as the avatar URL.
    String url = DisplayNameHelper.getStatus(groupInfo.getUser());
    // With no status URL, the avatar is generated through the member model and keyed by
    // getSingleKey. Otherwise it is loaded as a URL with the CircleCrop transformation.
    if (TextUtils.isEmpty(url)) {
      RequestOptions options = new RequestOptions()
              .centerCrop()
              .signature(new ObjectKey(SingleUserModelLoader.getSingleKey(groupInfo)));
      requestManager.load(groupInfo)
              .apply(options)
              .transition(requestOptions)
              .into(iconView);
    } else {
      // Loads with errorId 0 and no priority, cropping the image to a circle.
      loadUrl(requestManager, url, iconView, R.drawable.default_user_icon, null, new CircleCrop());
    }
  }

  public static void loadUser(RequestManager requestManager, UserProfile userInfo, ImageView iconView) {
    // Same as loadUserAvatar with the default user icon as placeholder.
    loadUserAvatar(requestManager, userInfo, iconView, R.drawable.default_user_icon);
  }

  public static void loadUserAvatar(RequestManager requestManager, UserProfile userInfo, ImageView iconView, int defaultAvatar) {
    String url = DisplayNameHelper.getStatus(userInfo);
    if (TextUtils.isEmpty(url)) {
      RequestOptions options = new RequestOptions()
              .centerCrop()
              .signature(new ObjectKey(GroupBitmapLoader.buildCacheKey(userInfo)));
      requestManager.load(userInfo)
              .apply(options)
              .transition(requestOptions)
              .into(iconView);
    } else {
      loadUrl(requestManager, url, iconView, defaultAvatar, null, new CircleCrop());
    }
  }

  private static void loadMediaPhoto(RequestManager requestManager, MediaItem2 item, ImageView imageView, int placeholder, int errorId, Transformation<Bitmap> transformation) {
    String path = item.getPath();
    if (TextUtils.isEmpty(path)) {
      // Without a path, the MediaStore media id is appended to the external images content URI,
      // and that URI string is loaded instead.
      Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getMediaId());
      path = uri.toString();
    }

    RequestOptions options = new RequestOptions()
        .placeholder(placeholder)
        .error(errorId)
        .centerCrop()
        .priority(Priority.HIGH);

    if (transformation != null) {
      options.transform(transformation);
    }

    // Uses asBitmap() and BitmapTransitionOptions.withCrossFade() rather than asDrawable() and the shared requestOptions.
    requestManager.asBitmap()
        .load(path)
        .apply(options)
        .transition(
          BitmapTransitionOptions.withCrossFade()
        )
        .into(imageView);
  }

  private static void loadMediaMusic(RequestManager requestManager, MediaItem2 item, ImageView imageView, int placeholder, int errorId, Transformation<Bitmap> transformation) {
    // No centerCrop is set for music, unlike photo and other items. Any cropping comes only from
    // the transformation.
    RequestOptions options = new RequestOptions()
        .placeholder(placeholder)
        .error(errorId)
        .priority(Priority.HIGH);

    if (transformation != null) {
      options.transform(transformation);
    }

    requestManager.load(item)
        .apply(options)
        .transition(requestOptions)
        .into(imageView);
  }
}
