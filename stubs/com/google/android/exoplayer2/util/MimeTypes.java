package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

import java.util.Locale;

/**
 * Stand-in for ExoPlayer 2's MimeTypes, for running the app under Robolectric: the track type of a
 * MIME type, and the audio or video MIME type named by an RFC 6381 codecs string.
 */
public final class MimeTypes {

    private MimeTypes() {
    }

    /** C.TRACK_TYPE_AUDIO, _VIDEO or _TEXT from the top-level type, else C.TRACK_TYPE_UNKNOWN. */
    public static int getTrackType(String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            return C.TRACK_TYPE_UNKNOWN;
        }
        String type = mimeType.toLowerCase(Locale.US);
        if (type.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        }
        if (type.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        }
        if (type.startsWith("text/") || type.equals("application/x-subrip")
                || type.equals("application/ttml+xml") || type.equals("application/cea-608")) {
            return C.TRACK_TYPE_TEXT;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }

    /** The first video MIME type named in a comma-separated codecs string, or null. */
    public static String getVideoMediaMimeType(String codecs) {
        return firstOfType(codecs, "video/");
    }

    /** The first audio MIME type named in a comma-separated codecs string, or null. */
    public static String getAudioMediaMimeType(String codecs) {
        return firstOfType(codecs, "audio/");
    }

    private static String firstOfType(String codecs, String prefix) {
        if (codecs == null) {
            return null;
        }
        for (String codec : codecs.split(",")) {
            String mimeType = mimeTypeOfCodec(codec.trim().toLowerCase(Locale.US));
            if (mimeType != null && mimeType.startsWith(prefix)) {
                return mimeType;
            }
        }
        return null;
    }

    private static String mimeTypeOfCodec(String codec) {
        if (codec.startsWith("avc1") || codec.startsWith("avc3")) {
            return "video/avc";
        } else if (codec.startsWith("hev1") || codec.startsWith("hvc1")) {
            return "video/hevc";
        } else if (codec.startsWith("vp9") || codec.startsWith("vp09")) {
            return "video/x-vnd.on2.vp9";
        } else if (codec.startsWith("vp8") || codec.startsWith("vp08")) {
            return "video/x-vnd.on2.vp8";
        } else if (codec.startsWith("av01")) {
            return "video/av01";
        } else if (codec.startsWith("mp4v")) {
            return "video/mp4v-es";
        } else if (codec.startsWith("mp4a")) {
            return "audio/mp4a-latm";
        } else if (codec.startsWith("ac-3") || codec.startsWith("dac3")) {
            return "audio/ac3";
        } else if (codec.startsWith("ec-3") || codec.startsWith("dec3")) {
            return "audio/eac3";
        } else if (codec.startsWith("opus")) {
            return "audio/opus";
        } else if (codec.startsWith("vorbis")) {
            return "audio/vorbis";
        } else if (codec.startsWith("flac")) {
            return "audio/flac";
        }
        return null;
    }
}
