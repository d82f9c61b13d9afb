/* Stand-in server (see Server): the feed area's commands, pushes and state. */
package server;

public final class FeedArea {
    private final Server server;

    FeedArea(Server server) {
        this.server = server;
    }
}
