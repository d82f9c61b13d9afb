package app.share;

import android.view.View;

/**
 * What the user does on a row of a post feed (discover, following, profile, topic and search
 * lists). Post rows report their buttons with the row's holder, so the screen can update it.
 */
public interface DiscoveryActionListener {
    /**
     * The row was opened.
     */
    void onItemSelected(ListItem item);

    /**
     * A part of the post's content was opened; option says which.
     */
    void onTaskStateChanged(Post post, int option);

    /**
     * The author was tapped; mine tells whether the author is the signed-in user.
     */
    void onItemChecked(ListItem item, boolean mine);

    /**
     * Favourite button.
     */
    void onTaskClicked(Post post, PostViewHolder holder);

    /**
     * Like button.
     */
    void onTaskDownloadRequested(Post post, PostViewHolder holder);

    /**
     * Download button.
     */
    void onTaskPaused(Post post, PostViewHolder holder);

    /**
     * Forward button.
     */
    void onTaskResumed(Post post, PostViewHolder holder);

    /**
     * WhatsApp share button.
     */
    void onTaskDeleted(Post post, PostViewHolder holder);

    void onItemMenuClick(View view, ListItem item);

    /**
     * An option of a voting card was chosen.
     */
    void onCardAction(ChatSection section, TransferItem2 option);

    /**
     * The row came on screen (for the exposure report).
     */
    void onItemRemoved(ListItem item);
}
