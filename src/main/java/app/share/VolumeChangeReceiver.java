package app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Hears "android.media.VOLUME_CHANGED_ACTION" and shows the music stream's new volume on the
 * gesture view, so volume keys and gestures show the same level.
 */
public class VolumeChangeReceiver extends BroadcastReceiver {

    private final VideoGestureView gestureView;

    public VolumeChangeReceiver(VideoGestureView gestureView) {
        this.gestureView = gestureView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (gestureView == null || !"android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            return;
        }
        // Other streams (ring, alarm) change without affecting playback. Without the extra, the
        // change is taken to be the music stream.
        int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC);
        if (streamType != AudioManager.STREAM_MUSIC) {
            return;
        }
        gestureView.setVolumeProgress(VolumeUtils.getVolume(context));
    }
}
