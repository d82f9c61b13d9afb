package app.share;

/**
 * The panel that shows a peer's share request; it is told whether the request stands accepted.
 */
public interface SharePanel {
    void setAccepted(boolean accepted);
}
