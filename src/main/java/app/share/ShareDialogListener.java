/*
 * Callbacks from the share dialog: dismissal, or the chosen channel's key.
 */
package app.share;

/**
 * 功能描述：social shareDialog listener
 */
public interface ShareDialogListener {
    public void onDismiss();
    public void onChannelSelected(String channel);
}
