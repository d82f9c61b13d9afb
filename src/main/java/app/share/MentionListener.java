/*
 * Callbacks that MentionWatcher fires when '@' or '#' is typed before the cursor.
 */
package app.share;

public interface MentionListener {
    void onAtRequested();

    void onHashRequested();
}
