package app.share;

/**
 * Load states of the media a picker shows.
 */
public final class LoadState {
    private LoadState() {
    }

    public enum State {
        UNLOAD, LOADING, LOADED, ERROR
    }
}
