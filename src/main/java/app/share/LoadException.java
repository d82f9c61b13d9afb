package app.share;

/**
 * Loading shared content (a group's items, a thumbnail) failed.
 */
public class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }

    public LoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
