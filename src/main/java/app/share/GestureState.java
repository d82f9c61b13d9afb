package app.share;

/**
 * One touch gesture on a VideoGestureView: its kind and how far it has gone (percent of the
 * view), with the volume, brightness and playing position it started from and where a progress
 * drag would seek to.
 */
class GestureState {
    /** The gesture kind, one of VideoGestureView's GESTURE_ constants. */
    int type;
    int percent;
    int startVolume;
    int maxVolume;
    int maxVolumePercent;
    int startBrightness;
    int maxBrightness;
    long startPosition;
    long duration;
    long seekPosition;
}
