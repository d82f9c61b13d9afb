package app.share;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands chat msgs made on this side (notices of friend requests and the like) to the receive chain
 * one at a time, in the order they were added, off the caller's thread.
 */
public final class ChatMessageQueue {

    private static ChatMessageQueue instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private ChatMessageQueue() {
    }

    public static synchronized ChatMessageQueue getInstance() {
        if (instance == null) {
            instance = new ChatMessageQueue();
        }
        return instance;
    }

    public void add(final ChatMessage message) {
        Preconditions.checkNotNull(message);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                MessageManager.getInstance().receiveMessage(message);
            }
        });
    }
}
