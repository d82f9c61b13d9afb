package app.share;

/**
 * Told whether a switch the user was asked to turn on (location permission, write settings ...)
 * ended up on or off.
 */
public interface SwitchCallback {

    void onEnabled(ListItem.SwitchType type);

    void onDisabled(ListItem.SwitchType type);
}
