package app.share;

/**
 * One entry of the video player's playlist: what to play (a local path or a stream url) and where
 * playback stands on it.
 */
public class MediaItem {
    /** Local path or network url. */
    public String url;
    /** Whether playback runs (play when ready) for this item. */
    public boolean startPlaying = true;
    /** Position to start from, then the current position, in ms. */
    public long startPosition;
    /** Longest duration the player has reported for this item, in ms. */
    public long duration;
    /** Play from the stream url even when a local file exists. */
    public boolean forceStream;
    /** A live stream (no seeking, live data source). */
    public boolean isLive;

    public MediaItem(String url) {
        this.url = url;
    }

    public MediaItem(String url, boolean startPlaying, boolean isLive) {
        this.url = url;
        this.startPlaying = startPlaying;
        this.isLive = isLive;
    }
}
