/*
 * Subclasses Glide's RequestOptions so that chained option calls for image loads return this type
 * instead of the base one. Each method only forwards to the Glide implementation and adds or
 * changes no option.
 */
package app.share;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override calls the matching super method and casts the result back to
 * ImageRequestOptions, so chained calls keep this type.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final ImageRequestOptions sizeMultiplier(float value) {
        // The cast holds only if super returns an ImageRequestOptions; otherwise a
        // ClassCastException is thrown. The same applies to every method below.
        return (ImageRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    public final ImageRequestOptions onlyRetrieveFromCache(boolean flag) {
        // When true, the request fails rather than fetching from the source if nothing is cached.
        return (ImageRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final ImageRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final ImageRequestOptions priority(Priority value) {
        return (ImageRequestOptions) super.priority(value);
    }

    @Override
    public final ImageRequestOptions placeholder(int value) {
        // value is a drawable resource id shown while the image loads.
        return (ImageRequestOptions) super.placeholder(value);
    }

    @Override
    public final ImageRequestOptions error(int value) {
        // value is a drawable resource id shown when the load fails.
        return (ImageRequestOptions) super.error(value);
    }

    @Override
    public final ImageRequestOptions skipMemoryCache(boolean value) {
        // true keeps the result out of Glide's memory cache; the disk cache still follows
        // diskCacheStrategy.
        return (ImageRequestOptions) super.skipMemoryCache(value);
    }

    @Override
    public final ImageRequestOptions override(int value, int height) {
        // value is the target width in pixels and height the target height, as in Glide's
        // override(width, height).
        return (ImageRequestOptions) super.override(value, height);
    }

    /**
     * Single-value variant of override, the same size for width and height.
     */
    @Override
    public final ImageRequestOptions override(int value) {
        return (ImageRequestOptions) super.override(value);
    }

    @Override
    public final ImageRequestOptions signature(Key key) {
        // The key becomes part of the cache keys, so changing it makes Glide treat the same source
        // as a new entry.
        return (ImageRequestOptions) super.signature(key);
    }

    /**
     * clone() returns a copy of the same type.
     */
    @Override
    public final ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public final <T> ImageRequestOptions set(Option<T> option, T value) {
        // Stores a typed Glide Option with its value; the type parameter ties the value to the
        // option's type.
        return (ImageRequestOptions) super.set(option, value);
    }

    @Override
    public final ImageRequestOptions decode(Class<?> value) {
        return (ImageRequestOptions) super.decode(value);
    }

    @Override
    public final ImageRequestOptions downsample(DownsampleStrategy strategy) {
        // The strategy decides how the source is scaled down toward the requested size.
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @Override
    public final ImageRequestOptions centerCrop() {
        // centerCrop, fitCenter, centerInside and circleCrop each set a bitmap transformation
        // through Glide.
        return (ImageRequestOptions) super.centerCrop();
    }

    @Override
    public final ImageRequestOptions fitCenter() {
        return (ImageRequestOptions) super.fitCenter();
    }

    @Override
    public final ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.centerInside();
    }

    @Override
    public final ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.circleCrop();
    }

    @Override
    public final ImageRequestOptions transform(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    @SafeVarargs
    @Override
    public final ImageRequestOptions transform(Transformation<Bitmap>... transformations) {
        return (ImageRequestOptions) super.transform(transformations);
    }

    @Override
    public final ImageRequestOptions dontTransform() {
        // Removes the transformations set earlier in the chain.
        return (ImageRequestOptions) super.dontTransform();
    }

    @Override
    public final ImageRequestOptions dontAnimate() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    @Override
    public final ImageRequestOptions apply(BaseRequestOptions<?> baseRequestOptions) {
        // Copies the options that are set on the given object onto this one, so shared defaults
        // can be merged into a chain.
        return (ImageRequestOptions) super.apply(baseRequestOptions);
    }
}
