package com.google.android.exoplayer2.util;

import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

/**
 * Stand-in for ExoPlayer 2's Util, for running the app under Robolectric.
 */
public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** The stream type of a uri, from the end of its path. */
    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    /** The stream type of a file name or path: DASH (.mpd), SmoothStreaming (.ism), HLS (.m3u8). */
    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        }
        if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest")
                || name.endsWith(".isml/manifest")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
