package app.share;

/**
 * The callbacks of Channel.registerMessageListener: a listener hears the channel messages that
 * its filter accepts.
 */
public final class MessageCallbacks {

    private MessageCallbacks() {
    }

    /** Hears an accepted channel message. */
    public interface MessageListener {
        void onMessage(ChannelMessage message);
    }

    /** Decides which channel messages reach its listener. */
    public interface MessageFilter {
        boolean accept(ChannelMessage message);
    }
}
