/*
 * RequestManager subclass whose load and as methods return TypedRequestBuilder instead of the base
 * RequestBuilder, and whose options always pass through ImageRequestOptions. Each overridden base
 * method forwards to a named method that calls super and casts the result. The casts depend on
 * builders being created through as(...), which here returns a TypedRequestBuilder built by
 * asType.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {

  @Override
  public RequestBuilder load(Bitmap bitmap) {
    return loadBitmap(bitmap);
  }

  @Override
  public RequestBuilder as(Class cl) {
    // Routes every builder creation to asType, which is what makes the later casts to
    // TypedRequestBuilder hold.
    return asType(cl);
  }

  @Override
  public RequestBuilder load(Integer integer) {
    return loadResourceId(integer);
  }

  @Override
  public RequestBuilder load(Object o) {
    return loadObject(o);
  }

  @Override
  public RequestBuilder load(String s) {
    return loadString(s);
  }

  @Override
  public RequestBuilder load(byte[] bytes) {
    return loadBytes(bytes);
  }

  public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Passes this manager and the fields glide and context, so builders share this manager's setup.
   */
  public <ResourceType> TypedRequestBuilder<ResourceType> asType(
      Class<ResourceType> resourceClass) {
    // glide and context are the fields inherited from RequestManager.
    return new TypedRequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  public TypedRequestBuilder<Bitmap> asBitmap() {
    return (TypedRequestBuilder<Bitmap>) super.asBitmap();
  }

  @Override
  public TypedRequestBuilder<Drawable> asDrawable() {
    return (TypedRequestBuilder<Drawable>) super.asDrawable();
  }

  public TypedRequestBuilder<Drawable> loadBitmap(Bitmap bitmap) {
    // Plain load calls produce Drawable-typed builders. Use asBitmap first when a Bitmap result is
    // needed.
    return (TypedRequestBuilder<Drawable>)super.load(bitmap);
  }

  public TypedRequestBuilder<Drawable> loadString(String url) {
    return (TypedRequestBuilder<Drawable>)super.load(url);
  }

  public TypedRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
    return (TypedRequestBuilder<Drawable>)super.load(resourceId);
  }

  public TypedRequestBuilder<Drawable> loadBytes(byte[] bytes) {
    return (TypedRequestBuilder<Drawable>)super.load(bytes);
  }

  public TypedRequestBuilder<Drawable> loadObject(Object object) {
    // The Object overload covers app models such as MediaItem2 and GroupInfo, which reach their
    // registered model loaders this way.
    return (TypedRequestBuilder<Drawable>)super.load(object);
  }

  @Override
  public TypedRequestBuilder<File> asFile() {
    return (TypedRequestBuilder<File>)super.asFile();
  }

  /**
   * Every options object that reaches super is built by ImageRequestOptions. Any other
   * RequestOptions is first applied to a fresh ImageRequestOptions.
   */
  @Override
  protected void setRequestOptions(RequestOptions toAdd) {
    if (toAdd instanceof ImageRequestOptions) {
      super.setRequestOptions(toAdd);
    } else {
      // For example, a RequestOptions carrying only centerCrop becomes a new ImageRequestOptions
      // with centerCrop applied to it.
      super.setRequestOptions(new ImageRequestOptions().apply(toAdd));
    }
  }
}
