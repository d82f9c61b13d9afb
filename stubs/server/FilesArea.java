/* Stand-in server (see Server): the files area's commands, pushes and state. */
package server;

public final class FilesArea {
    private final Server server;

    FilesArea(Server server) {
        this.server = server;
    }
}
