/* Stand-in server (see Server): the settings area's commands, pushes and state. */
package server;

public final class SettingsArea {
    private final Server server;

    SettingsArea(Server server) {
        this.server = server;
    }
}
