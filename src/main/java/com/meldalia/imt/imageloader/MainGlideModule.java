/*
 * Sets up Glide for the app: disk and memory caches, log level, and the loaders Glide uses for the
 * app's own model types.
 */
package com.meldalia.imt.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.target.ViewTarget;

import app.share.GroupInfo;
import app.share.GroupMember;
import app.share.UserProfile;
import app.share.ImageCacheUtil;
import app.share.ContentModelLoader;
import app.share.GroupModelLoader;
import app.share.SingleUserModelLoader;
import app.share.MediaStreamLoader;
import app.share.OkHttpStreamLoader;
import app.share.GroupBitmapLoader;
import app.share.Logger;
import app.share.MediaItem2;

import com.blizchat.R;

import java.io.InputStream;

public class MainGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide stores its request on each view under this id, leaving the view's plain tag free.
        ViewTarget.setTagId(R.id.glide_tag);

        try {
            // The disk cache is capped at 250 MB in ImageCacheUtil's directory; if anything in
            // this block throws, the error is logged and Glide keeps its defaults for whatever was
            // not yet set.
            builder.setDiskCache(new DiskLruCacheFactory(ImageCacheUtil.getDiskCacheDir(context), 250 * 1024 * 1024));
            final int maxMemory = (int) Runtime.getRuntime().maxMemory();
            // The memory cache and the bitmap pool each get an eighth of the max heap, a quarter
            // together; a 256 MB heap gives 32 MB each.
            final int memoryCacheSize = ((maxMemory / 8));
            builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
            builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
        } catch (Throwable t) {
            Logger.error("MainGlideModule", "cannot setDiskCache", t);
        }

        // release builds only log errors
        if (!Logger.debugEnabled && !Logger.isDebug()) {
            builder.setLogLevel(Log.ERROR);
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append adds each loader after those already registered for the same model and data pair.
        registry.append(MediaItem2.class, InputStream.class, new MediaStreamLoader.Factory());
        registry.append(MediaItem2.class, Bitmap.class, new ContentModelLoader.Factory());

        registry.append(GroupInfo.class, Bitmap.class, new GroupModelLoader.Factory());
        registry.append(UserProfile.class, Bitmap.class, new GroupBitmapLoader.GroupBitmapLoaderFactory());
        registry.append(GroupMember.class, Bitmap.class, new SingleUserModelLoader.Factory());

        // replace drops the existing GlideUrl to InputStream loaders, so every URL fetch goes
        // through OkHttpStreamLoader.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpStreamLoader.OkHttpStreamLoaderFactory());
    }
}
