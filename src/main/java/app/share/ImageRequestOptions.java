package app.share;

import android.graphics.Bitmap;

/**
 * Each single-letter override forwards to a named method. That method calls the matching super
 * method and casts the result back to ImageRequestOptions, so chained calls keep this type.
 */
public final class ImageRequestOptions extends aga implements Cloneable {
    @Override
    public aga a() {
        return cloneOptions();
    }

    @Override
    public aga a(float value) {
        return sizeMultiplier(value);
    }

    @Override
    public aga a(int value) {
        return overrideSize(value);
    }

    @Override
    public aga a(int value, int height) {
        return overrideSize(value, height);
    }

    @Override
    public aga a(add strategy) {
        return setStrategy(strategy);
    }

    @Override
    public aga a(aga options) {
        return apply(options);
    }

    @Override
    public aga a(xt value) {
        return priority(value);
    }

    @Override
    public aga a(yp option, Object value) {
        // The override accepts a raw yp and any Object. The typed set is reached without a
        // compile-time check that the value matches the option.
        return set(option, value);
    }

    @Override
    public aga a(yt transformation) {
        return transform(transformation);
    }

    @Override
    public aga a(yt[] transformations) {
        return transforms(transformations);
    }

    @Override
    public aga b(int value) {
        return placeholder(value);
    }

    @Override
    public aga b(yn value) {
        return diskCacheStrategy(value);
    }

    @Override
    public aga b(zv options) {
        return transitionOptions(options);
    }

    @Override
    public aga b(Class value) {
        return forClass(value);
    }

    @Override
    public aga b(boolean value) {
        return skipMemoryCache(value);
    }

    @Override
    public aga c(int value) {
        return error(value);
    }

    @Override
    public aga c(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    /**
     * clone() returns the same result as a().
     */
    @Override
    public Object clone() {
        return cloneOptions();
    }

    @Override
    public aga d() {
        return dontAnimate();
    }

    @Override
    public aga e() {
        return dontTransform();
    }

    @Override
    public aga f() {
        return fitCenter();
    }

    @Override
    public aga g() {
        return centerCrop();
    }

    @Override
    public aga h() {
        return circleCrop();
    }

    @Override
    public aga i() {
        return noTransformation();
    }

    public final ImageRequestOptions sizeMultiplier(float value) {
        // The cast holds only if super returns an ImageRequestOptions; otherwise a
        // ClassCastException is thrown. The same applies to every named method below.
        return (ImageRequestOptions) super.a(value);
    }

    public final ImageRequestOptions skipMemoryCache(boolean value) {
        return (ImageRequestOptions) super.b(value);
    }

    public final ImageRequestOptions transitionOptions(zv options) {
        return (ImageRequestOptions) super.b(options);
    }

    public final ImageRequestOptions priority(xt value) {
        return (ImageRequestOptions) super.a(value);
    }

    /**
     * Single-value variant of overrideSize, forwarded to super.a(int).
     */
    public final ImageRequestOptions overrideSize(int value) {
        return (ImageRequestOptions) super.a(value);
    }

    public final ImageRequestOptions placeholder(int value) {
        return (ImageRequestOptions) super.b(value);
    }

    public final ImageRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (ImageRequestOptions) super.c(flag);
    }

    public final ImageRequestOptions overrideSize(int value, int height) {
        return (ImageRequestOptions) super.a(value, height);
    }

    public final ImageRequestOptions diskCacheStrategy(yn value) {
        return (ImageRequestOptions) super.b(value);
    }

    public final ImageRequestOptions cloneOptions() {
        return (ImageRequestOptions) super.a();
    }

    public final <T> ImageRequestOptions set(yp<T> option, T value) {
        return (ImageRequestOptions) super.a(option, value);
    }

    public final ImageRequestOptions forClass(Class<?> value) {
        return (ImageRequestOptions) super.b(value);
    }

    public final ImageRequestOptions setStrategy(add strategy) {
        return (ImageRequestOptions) super.a(strategy);
    }

    public final ImageRequestOptions error(int value) {
        return (ImageRequestOptions) super.c(value);
    }

    public final ImageRequestOptions dontAnimate() {
        return (ImageRequestOptions) super.d();
    }

    public final ImageRequestOptions dontTransform() {
        return (ImageRequestOptions) super.e();
    }

    public final ImageRequestOptions fitCenter() {
        return (ImageRequestOptions) super.f();
    }

    public final ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.g();
    }

    public final ImageRequestOptions transform(yt<Bitmap> transformation) {
        return (ImageRequestOptions) super.a(transformation);
    }

    @SafeVarargs
    public final ImageRequestOptions transforms(yt<Bitmap>... transformations) {
        return (ImageRequestOptions) super.a(transformations);
    }

    public final ImageRequestOptions apply(aga baseRequestOptions) {
        return (ImageRequestOptions) super.a(baseRequestOptions);
    }

    public final ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.h();
    }

    public final ImageRequestOptions noTransformation() {
        return (ImageRequestOptions) super.i();
    }
}
