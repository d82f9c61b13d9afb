package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

import app.share.aez;
import app.share.afe;
import app.share.aga;
import app.share.xp;
import app.share.xv;
import app.share.xw;

public class ImageRequestManager extends xw {

  @Override
  public xv a(Bitmap bitmap) {
    return loadBitmap(bitmap);
  }

  /**
   * Typed entry points below forward to the named methods so base-typed callers get
   * TypedRequestBuilder instances.
   */
  @Override
  public xv a(Class cl) {
    return asType(cl);
  }

  @Override
  public xv a(Integer integer) {
    return loadResourceId(integer);
  }

  @Override
  public xv a(Object o) {
    return loadObject(o);
  }

  @Override
  public xv a(String s) {
    return loadString(s);
  }

  @Override
  public xv a(byte[] bytes) {
    return loadBytes(bytes);
  }

  @Override
  public xv f() {
    return asBitmap();
  }

  @Override
  public xv g() {
    return asDrawable();
  }

  @Override
  public xv h() {
    return asFile();
  }

  public ImageRequestManager(xp glide, aez lifecycle, afe treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Passes this manager and the fields a and b, so builders share this manager's setup.
   */
  public <ResourceType> TypedRequestBuilder<ResourceType> asType(
      Class<ResourceType> resourceClass) {
    return new TypedRequestBuilder<>(a, this, resourceClass, b);
  }

  public TypedRequestBuilder<Bitmap> asBitmap() {
    return (TypedRequestBuilder<Bitmap>) super.f();
  }

  public TypedRequestBuilder<Drawable> asDrawable() {
    return (TypedRequestBuilder<Drawable>) super.g();
  }

  /**
   * These loads are cast as Drawable builders. The cast fails at runtime if super returns anything
   * but a TypedRequestBuilder.
   */
  public TypedRequestBuilder<Drawable> loadBitmap(Bitmap bitmap) {
    return (TypedRequestBuilder<Drawable>)super.a(bitmap);
  }

  public TypedRequestBuilder<Drawable> loadString(String url) {
    return (TypedRequestBuilder<Drawable>)super.a(url);
  }

  public TypedRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
    return (TypedRequestBuilder<Drawable>)super.a(resourceId);
  }

  public TypedRequestBuilder<Drawable> loadBytes(byte[] bytes) {
    return (TypedRequestBuilder<Drawable>)super.a(bytes);
  }

  public TypedRequestBuilder<Drawable> loadObject(Object object) {
    return (TypedRequestBuilder<Drawable>)super.a(object);
  }

  public TypedRequestBuilder<File> asFile() {
    return (TypedRequestBuilder<File>)super.h();
  }

  /**
   * Every options object that reaches super is built by ImageRequestOptions. Any other aga is
   * first merged into a fresh ImageRequestOptions.
   */
  @Override
  protected void a(aga toAdd) {
    if (toAdd instanceof ImageRequestOptions) {
      super.a(toAdd);
    } else {
      super.a(new ImageRequestOptions().mergeFrom(toAdd));
    }
  }
}
