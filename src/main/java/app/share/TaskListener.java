/*
 * Reports an update to a message, with the previous transfer state and a percent value.
 */
package app.share;

public interface TaskListener {

    interface Callback {
        void onTaskUpdate(ChatMessage mMsg, AttachState oldState, int percent);
    }

    void onTaskUpdate(ChatMessage msg, AttachState oldState, int percent);
}
