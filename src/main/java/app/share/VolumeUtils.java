package app.share;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream's volume, as the video gestures change it.
 */
public final class VolumeUtils {

    private VolumeUtils() {
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getMaxVolume(Context context) {
        AudioManager am = audio(context);
        return am == null ? 0 : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getVolume(Context context) {
        AudioManager am = audio(context);
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(Context context, int volume) {
        AudioManager am = audio(context);
        if (am != null) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    /**
     * How far (percent of the maximum) a gesture may raise the volume: the whole range.
     */
    public static int getMaxVolumePercent() {
        return 100;
    }
}
