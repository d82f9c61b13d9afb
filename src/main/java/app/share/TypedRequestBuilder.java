package app.share;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import app.share.afz;
import app.share.aga;
import app.share.xp;
import app.share.xv;
import app.share.xw;
import app.share.xx;

/**
 * Each single-letter override below forwards to a named method, so calls made through the base
 * signatures behave exactly like calls to the named methods.
 */
public class TypedRequestBuilder<TranscodeType> extends xv<TranscodeType>
  implements Cloneable {
  @Override
  public xv a(Bitmap bitmap) {
    return loadBitmap(bitmap);
  }

  @Override
  public xv a(afz afz) {
    return addListener(afz);
  }

  @Override
  public xv a(aga options) {
    return applyOptions(options);
  }

  @Override
  public xv a(xv xv1) {
    return thumbnail(xv1);
  }

  @Override
  public xv a(xx transition) {
    return applyTransition(transition);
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
  public xv a(byte[] bs) {
    return loadBytes(bs);
  }

  @Override
  public xv a(xv[] xvs) {
    return thumbnails(xvs);
  }

  @Override
  public xv b() {
    return copy();
  }

  @Override
  public xv b(xv xv1) {
    return thumbnailNoTransition(xv1);
  }

  /**
   * Cloning is the same as copy(), so a clone is built the same way as any other copy.
   */
  @Override
  public Object clone() {
    return copy();
  }

  @Override
  protected xv d() {
    return downloadOnly();
  }

  TypedRequestBuilder(Class<TranscodeType> aClass, xv<?> request) {
    super(aClass, request);
  }

  TypedRequestBuilder(xp imageLoader, xw requestManager, Class<TranscodeType> transcodeClass, Context context) {
    super(imageLoader, requestManager, transcodeClass, context);
  }

  /**
   * Builds a File-typed builder from this one and reapplies a to it, so the new builder starts
   * with the same a as this one.
   */
  protected TypedRequestBuilder<File> downloadOnly() {
    return new TypedRequestBuilder<>(File.class, this).applyOptions(a);
  }

  /**
   * The named methods below only narrow the return type of the matching super call. The cast is
   * checked against the raw class at runtime, so a super result that is not a TypedRequestBuilder
   * throws ClassCastException here.
   */
  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> applyOptions(aga options) {
    return (TypedRequestBuilder<TranscodeType>) super.a(options);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> applyTransition(xx<?, ? super TranscodeType> transition) {
    return (TypedRequestBuilder<TranscodeType>) super.a(transition);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> addListener(afz<TranscodeType> requestListener) {
    return (TypedRequestBuilder<TranscodeType>) super.a(requestListener);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> thumbnail(xv<TranscodeType> requestBuilder) {
    return (TypedRequestBuilder<TranscodeType>) super.a(requestBuilder);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> thumbnailNoTransition(xv<TranscodeType> requestBuilder) {
    return (TypedRequestBuilder<TranscodeType>) super.b(requestBuilder);
  }

  /**
   * SafeVarargs needs the method to be final. The array is only handed on to super and never
   * stored here.
   */
  @SuppressWarnings({"unchecked", "varargs"})
  @SafeVarargs
  public final TypedRequestBuilder<TranscodeType> thumbnails(xv<TranscodeType>... requestBuilders) {
    return (TypedRequestBuilder<TranscodeType>) super.a(requestBuilders);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> loadObject(Object object) {
    return (TypedRequestBuilder<TranscodeType>) super.a(object);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> loadBitmap(Bitmap bmp) {
    return (TypedRequestBuilder<TranscodeType>) super.a(bmp);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> loadString(String url) {
    return (TypedRequestBuilder<TranscodeType>) super.a(url);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> loadResourceId(Integer resourceId) {
    return (TypedRequestBuilder<TranscodeType>) super.a(resourceId);
  }

  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> loadBytes(byte[] bytes) {
    return (TypedRequestBuilder<TranscodeType>) super.a(bytes);
  }

  /**
   * Both b() and clone() route here, so changing it changes all three.
   */
  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<TranscodeType> copy() {
    return (TypedRequestBuilder<TranscodeType>) super.b();
  }
}
