/*
 * Once attached to a channel, receives its messages, keeps those typed "control_message" and hands
 * each one's command and parameter to every registered command listener in turn.
 */
package app.share;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards control messages from a peer Channel to command listeners.
 */
public final class ControlDispatcher {
    private final List<ControlListeners.CommandListener> listeners
            = new CopyOnWriteArrayList<>();
    private Channel channel;
    private Channel.MessageListener messageListener = new Channel.MessageListener() {
        @Override
        public void onMessage(Message message) {
            // The type match ignores case, and the cast relies on the type registered in attach to
            // decode these messages as ControlMessage.
            if (message.getType().equalsIgnoreCase("control_message")) {
                dispatch((ControlMessages.ControlMessage) message);
            }
        }
    };

    public void attach(Channel channel) {
        Preconditions.checkNotNull(channel);
        this.channel = channel;

        // Registering the type before adding the listener lets the channel build ControlMessage
        // objects for control messages from the first one on.
        this.channel.registerType("control_message", ControlMessages.ControlMessage.class);
        this.channel.addListener(messageListener);
    }

    public void detach() {
        if (channel != null) {
            channel.removeListener(messageListener);
        }
    }

    private void dispatch(ControlMessages.ControlMessage message) {
        // A listener that throws is skipped so the rest still receive the command; the
        // copy-on-write list lets this loop run while listeners change.
        for (ControlListeners.CommandListener listener : listeners) {
            try {
                listener.onCommand(message.command, message.param);
            } catch (Exception e) {
            }
        }
    }
}
