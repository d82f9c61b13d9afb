package app.share;

import android.util.Base64;

/**
 * Base64 for short values carried in text (QR codes, push messages): encoding writes one line
 * without breaks; decoding accepts either.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
