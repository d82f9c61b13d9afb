/*
 * Builds human-readable names for media player tracks. The track kind comes from the sample MIME
 * type, with fallbacks to codecs and then to the presence of size or audio fields. Video tracks
 * are named by resolution and bitrate, joined with the list pattern from string resources, and all
 * others are named by label or language. An empty result becomes the unknown-track string.
 */
package app.share;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.blizchat.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

public class TrackLabelFormatter implements TrackNameProvider {

    private final Resources resources;

    public TrackLabelFormatter(Resources resources) {
        this.resources = Assertions.checkNotNull(resources);
    }

    @Override
    public String getTrackName(Format format) {
        String trackName;

        int trackType = getTrackType(format);
        if (trackType == C.TRACK_TYPE_VIDEO) {
            // Either part may be empty; joinNonEmpty skips empty parts, so a video with only a
            // size gives just the resolution.
            trackName = joinNonEmpty(formatResolution(format), formatBitrate(format));
        } else if (trackType == C.TRACK_TYPE_AUDIO) {
            trackName = getLabelOrLanguage(format);
        } else {
            trackName = getLabelOrLanguage(format);
        }
        return trackName.length() == 0 ? resources.getString(R.string.exo_track_unknown) : trackName;
    }

    private String formatResolution(Format format) {
        int width = format.width;
        int height = format.height;
        // -1 marks a missing field; if either dimension is missing no resolution is shown.
        return width == -1 || height == -1 ? ""
                : resources.getString(R.string.exo_track_resolution, width, height);
    }

    private String formatBitrate(Format format) {
        int trackBitrate = format.bitrate;
        // Bits per second are turned into megabits for the format string, for example 2500000
        // becomes 2.5.
        return trackBitrate == -1 ? ""
                : resources.getString(R.string.exo_track_bitrate, trackBitrate / 1000000f);
    }

    public static String getLabelOrLanguage(Format format) {
        // An explicit label wins over the language; the code "und" (undetermined) counts as no
        // language.
        if (!TextUtils.isEmpty(format.label)) {
            return format.label;
        }
        String language = format.language;
        return !TextUtils.isEmpty(language) && !"und".equals(language) ? getLanguageName(language) : "";
    }

    public static String getLanguageName(String language) {
        // Language tags are parsed with forLanguageTag from Lollipop on; older systems build the
        // Locale from the raw string.
        return Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Locale.forLanguageTag(language).getDisplayLanguage() :
                new Locale(language).getDisplayLanguage();
    }

    /**
     * Folds the parts left to right, for example "a", "", "b" gives the list pattern applied to
     * "a" and "b"; parts must not be null.
     */
    private String joinNonEmpty(String... items) {
        String result = "";
        for (String item : items) {
            if (item.length() > 0) {
                result = TextUtils.isEmpty(result) ? item : resources.getString(R.string.exo_item_list, result, item);
            }
        }
        return result;
    }

    // 2 = video, 1 = audio, -1 = unknown
    private static int getTrackType(Format format) {
        // The sample MIME type decides first; codecs are checked next, video before audio.
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        if (trackType != C.TRACK_TYPE_UNKNOWN) {
            return trackType;
        }
        if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
            return C.TRACK_TYPE_VIDEO;
        }

        if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
            return C.TRACK_TYPE_AUDIO;
        }

        // Without MIME information, any width or height marks video and any channel count or
        // sample rate marks audio, checked in that order.
        if (format.width != -1 || format.height != -1) {
            return C.TRACK_TYPE_VIDEO;
        }

        if (format.channelCount != -1 || format.sampleRate != -1) {
            return C.TRACK_TYPE_AUDIO;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }
}
