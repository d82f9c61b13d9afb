package com.meldalia.imt.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.share.aaw;
import app.share.abd;
import app.share.abg;
import app.share.abt;
import app.share.afi;
import app.share.agn;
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
import app.share.xp;
import app.share.xq;
import app.share.xu;

import com.blizchat.R;

import java.io.InputStream;

public class MainGlideModule extends afi {

    @Override
    public void a(Context context, xq builder) {
        agn.a(R.id.glide_tag);

        try {
            // 250 × 1024 × 1024 = 262,144,000 bytes, which still fits in an int.
            builder.a(new abd(ImageCacheUtil.getDiskCacheDir(context), 250 * 1024 * 1024));
            final int maxMemory = (int) Runtime.getRuntime().maxMemory();
            // One eighth of the heap limit, e.g. 32 MiB of a 256 MiB heap; the same figure goes to
            // both builders below.
            final int memoryCacheSize = ((maxMemory / 8));
            builder.a(new abg(memoryCacheSize));
            builder.a(new aaw(memoryCacheSize));
        } catch (Throwable t) {
            Logger.error("MainGlideModule", "cannot setDiskCache", t);
        }

        // release builds only log errors
        if (!Logger.DEBUG && !Logger.isDebug()) {
            builder.a(Log.ERROR);
        }
    }

    @Override
    public void a(Context context, xp glide, xu registry) {
        // MediaItem2 gets two loaders, one yielding an InputStream and one a Bitmap.
        registry.a(MediaItem2.class, InputStream.class, new MediaStreamLoader.Factory());
        registry.a(MediaItem2.class, Bitmap.class, new ContentModelLoader.Factory());

        registry.a(GroupInfo.class, Bitmap.class, new GroupModelLoader.Factory());
        registry.a(UserProfile.class, Bitmap.class, new GroupBitmapLoader.GroupBitmapLoaderFactory());
        registry.a(GroupMember.class, Bitmap.class, new SingleUserModelLoader.Factory());

        registry.b(abt.class, InputStream.class, new OkHttpStreamLoader.OkHttpStreamLoaderFactory());
    }
}
