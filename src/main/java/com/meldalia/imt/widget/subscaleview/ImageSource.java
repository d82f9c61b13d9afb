package com.meldalia.imt.widget.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * What SubsamplingScaleImageView shows: an image file or content uri (decoded a region at a
 * time), or a bitmap already in memory.
 */
public final class ImageSource {
    private final Uri uri;
    private final Bitmap bitmap;

    private ImageSource(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    /**
     * A file path ("/sdcard/a.jpg") or a uri string ("file:///...", "content://...").
     */
    public static ImageSource uri(String uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        if (!uri.contains("://")) {
            return new ImageSource(Uri.fromFile(new File(uri)), null);
        }
        return new ImageSource(Uri.parse(uri), null);
    }

    public static ImageSource uri(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        return new ImageSource(uri, null);
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        return new ImageSource(null, bitmap);
    }

    Uri getUri() {
        return uri;
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
