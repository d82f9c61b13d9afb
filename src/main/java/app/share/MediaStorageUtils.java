/*
 * Static helpers that check whether external storage is mounted, treat paths as audio, keep a
 * process-wide recording flag and pick a minute or second unit label for a duration.
 */
package app.share;

import android.content.Context;
import android.os.Environment;

import com.blizchat.R;

public final class MediaStorageUtils {

    private static boolean recording = false;

    public static boolean isExternalStorageMounted(Context context) {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static boolean isAudioPath(String filePath) {
        // Any path containing "/Audio" matches, so "/sdcard/AudioBooks/a.txt" counts but
        // "/sdcard/MyAudio/x.mp3" does not.
        if (filePath.contains("/Audio/SoundRecorder") || filePath.contains("/Audio")) {
            return true;
        }
        return false;
    }

    public static boolean getRecording() {
        return recording;
    }

    public static void setRecording(boolean recording) {
        MediaStorageUtils.recording = recording;
    }

    public static String getTimeUnitString(Context context, long duration) {

        // At 60000 or more the minute label is used, so 59999 gets seconds and 60000 gets minutes;
        // only the label is returned, not a converted number.
        if (duration >= 60000) {
            return context.getString(R.string.common_unit_time_minute);
        }
        return context.getString(R.string.common_unit_time_second);
    }
}
