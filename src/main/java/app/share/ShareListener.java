package app.share;

/**
 * The local share session as its pages see it: the channel to the peers, the commands sent to a
 * peer and the removal of a peer from the session.
 */
public interface ShareListener {

    /** Sends a command (a name and its optional argument) to one peer. */
    interface CommandSender {
        void sendCommand(String userId, String command, String argument);
    }

    /** The channel to the peers, or null once the session has ended. */
    Channel getMessenger();

    CommandSender getCommandSender();

    /**
     * Removes the peer from the session.
     *
     * @param byPeer whether the peer itself asked to leave
     */
    void onDeleteUser(String userId, boolean byPeer);
}
