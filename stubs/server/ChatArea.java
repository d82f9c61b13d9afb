/* Stand-in server (see Server): the chat area's commands, pushes and state. */
package server;

public final class ChatArea {
    private final Server server;

    ChatArea(Server server) {
        this.server = server;
    }
}
