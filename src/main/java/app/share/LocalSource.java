/*
 * Serves the phone's own content as a ContentSource. The constructor registers each media type's
 * provider against this source. createContainer returns a cached group, or has the type's provider
 * create and scan a new one and caches it. loadContainer rescans without the cache. loadBitmap
 * picks a thumbnail method by media type, and markLoaded stamps the current time through
 * LocalContentStore.
 */
package app.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * The content of this phone, read through the providers of each media type (registered when the
 * source is made). Loaded groups are cached in {@link ContentCacheManager}.
 */
public class LocalSource extends ContentSource {
    /**
     * Photos are downsampled only while both edges stay at least this many pixels.
     */
    private static final int THUMB_SIZE = 256;

    private final LocalContentStore store;

    public LocalSource(LocalContentStore store) {
        this.store = store;
        ProviderRegistry.registerProviders(AppContext.get(), this);
    }

    @Override
    public BaseItem createContainer(MediaType type, String id) throws LoadException {
        BaseItem container = ContentCacheManager.get(type, id);
        // Only a cache miss creates and scans a group, so a cached group is returned as last
        // scanned.
        if (container == null) {
            container = ProviderRegistry.getProvider(type).createItem(type, id);
            ProviderRegistry.getProvider(type).scan(container);
            ContentCacheManager.put(container);
        }
        return container;
    }

    @Override
    public void loadContainer(BaseItem container) throws LoadException {
        ProviderRegistry.getProvider(container.getMediaType()).scan(container);
    }

    @Override
    public Bitmap loadBitmap(MediaItem2 item) throws LoadException {
        String path = item.getFilePath();
        switch (item.getMediaType()) {
            case PHOTO:
                return path == null ? null : decodeSampled(path);
            case VIDEO:
                return path == null ? null
                        : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            case APP:
            case GAME:
                // APP or GAME items that are not AppItem have no package to look up and get no
                // bitmap.
                return item instanceof AppItem ? appIcon(((AppItem) item).getPackageName()) : null;
            default:
                return null;
        }
    }

    @Override
    public void markLoaded(Context context, MediaType type, String id) {
        store.markLoaded(type, id, System.currentTimeMillis());
    }

    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while one more halving keeps both edges at or above THUMB_SIZE. For
        // 4000x3000: 2, 4, then 8 (500x375); 16 would give 250 and stops.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap appIcon(String packageName) throws LoadException {
        try {
            Drawable icon = AppContext.get().getPackageManager().getApplicationIcon(packageName);
            // Icons backed by a bitmap are returned directly; any other drawable is rendered onto
            // a new ARGB bitmap.
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, so
            // the floor of 1 keeps createBitmap's size valid.
            int w = Math.max(1, icon.getIntrinsicWidth());
            int h = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package surfaces as a LoadException instead of a missing icon.
            throw new LoadException("no such package: " + packageName, e);
        }
    }
}
