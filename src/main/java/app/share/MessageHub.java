package app.share;

/**
 * Callbacks for share messages that arrive from a connected device.
 */
public final class MessageHub {

    private MessageHub() {
    }

    public interface Listener {
        void onMessage(ShareMessage msg);
    }

    /**
     * Decides which messages reach the listener registered with it.
     */
    public interface Filter {
        boolean acceptMessage(ShareMessage msg);
    }
}
