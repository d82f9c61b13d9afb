/*
 * RequestBuilder subclass that keeps fluent Glide chains typed as TypedRequestBuilder. Each
 * override calls a named method, which calls the base implementation and casts the result back.
 * The casts assume the base methods return this builder, or for clone a copy of the same class.
 * ImageRequestManager creates these through the four-argument constructor. downloadOnly uses the
 * two-argument one to derive a File-typed builder from an existing builder.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Each base method overridden below forwards to a named method, so calls made through the base
 * signatures behave exactly like calls to the named methods.
 */
public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
  implements Cloneable {
  @Override
  public TypedRequestBuilder<TranscodeType> load(Bitmap bitmap) {
    return loadBitmap(bitmap);
  }

  @Override
  public TypedRequestBuilder<TranscodeType> apply(BaseRequestOptions options) {
    // Routes through applyOptions, which calls super.apply.
    return applyOptions(options);
  }

  @Override
  public TypedRequestBuilder<TranscodeType> transition(TransitionOptions transition) {
    return applyTransition(transition);
  }

  @Override
  public TypedRequestBuilder<TranscodeType> load(Integer integer) {
    return loadResourceId(integer);
  }

  @Override
  public TypedRequestBuilder<TranscodeType> load(Object o) {
    return loadObject(o);
  }

  @Override
  public TypedRequestBuilder<TranscodeType> load(String s) {
    return loadString(s);
  }

  @Override
  public TypedRequestBuilder<TranscodeType> load(byte[] bs) {
    return loadBytes(bs);
  }

  @Override
  public TypedRequestBuilder<TranscodeType> thumbnail(RequestBuilder[] xvs) {
    // The raw-array thumbnail call goes to the varargs thumbnails method, so both attach the same
    // list of thumbnail requests.
    return thumbnails(xvs);
  }

  @Override
  public TypedRequestBuilder<TranscodeType> error(RequestBuilder xv1) {
    // Raw-typed error builders are passed on to errorBuilder, which calls super.error.
    return errorBuilder(xv1);
  }

  @Override
  public TypedRequestBuilder<TranscodeType> clone() {
    // super.clone ends in Object.clone, which keeps the runtime class, so the copy is still a
    // TypedRequestBuilder.
    return copy();
  }

  @Override
  protected RequestBuilder getDownloadOnlyRequest() {
    // The base class's download-only hook is answered by downloadOnly, so download requests stay
    // typed.
    return downloadOnly();
  }

  /**
   * Builds a builder for a new transcode class from an existing request, whose settings the base
   * constructor carries over.
   */
  TypedRequestBuilder(Class<TranscodeType> aClass, RequestBuilder<?> request) {
    super(aClass, request);
  }

  /**
   * Used by ImageRequestManager.asType with the manager's glide instance and context.
   */
  TypedRequestBuilder(Glide imageLoader, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
    super(imageLoader, requestManager, transcodeClass, context);
  }

  /**
   * Builds a File-typed builder from this one and applies DOWNLOAD_ONLY_OPTIONS to it, as the
   * base download-only request does.
   */
  protected TypedRequestBuilder<File> downloadOnly() {
    // DOWNLOAD_ONLY_OPTIONS is the inherited constant, so this builder gets the same download-only
    // settings as the base class gives its own.
    return new TypedRequestBuilder<>(File.class, this).applyOptions(DOWNLOAD_ONLY_OPTIONS);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> options) {
    // The unchecked cast holds because super.apply returns this builder.
    return (TypedRequestBuilder<TranscodeType>) super.apply(options);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> applyTransition(TransitionOptions<?, ? super TranscodeType> transition) {
    return (TypedRequestBuilder<TranscodeType>) super.transition(transition);
  }

  @Override
  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
    return (TypedRequestBuilder<TranscodeType>) super.addListener(requestListener);
  }

  @Override
  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> requestBuilder) {
    // The single-builder thumbnail overload keeps its generic type and needs no routing.
    return (TypedRequestBuilder<TranscodeType>) super.thumbnail(requestBuilder);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> errorBuilder(RequestBuilder<TranscodeType> requestBuilder) {
    return (TypedRequestBuilder<TranscodeType>) super.error(requestBuilder);
  }

  @SuppressWarnings({"unchecked", "varargs"})
  @SafeVarargs
  public final TypedRequestBuilder<TranscodeType> thumbnails(RequestBuilder<TranscodeType>... requestBuilders) {
    return (TypedRequestBuilder<TranscodeType>) super.thumbnail(requestBuilders);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> loadObject(Object object) {
    return (TypedRequestBuilder<TranscodeType>) super.load(object);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> loadBitmap(Bitmap bmp) {
    return (TypedRequestBuilder<TranscodeType>) super.load(bmp);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> loadString(String url) {
    return (TypedRequestBuilder<TranscodeType>) super.load(url);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> loadResourceId(Integer resourceId) {
    return (TypedRequestBuilder<TranscodeType>) super.load(resourceId);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> loadBytes(byte[] bytes) {
    return (TypedRequestBuilder<TranscodeType>) super.load(bytes);
  }

  /**
   * clone() routes here, so changing it changes both.
   */
  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> copy() {
    // Shared by clone and any direct caller, so a change here changes both.
    return (TypedRequestBuilder<TranscodeType>) super.clone();
  }
}
