package app.share;

/**
 * Hears a state monitor (Wi-Fi, hotspot, Bluetooth, location) report that a switch became
 * usable or stopped being usable.
 */
public interface StateListener {
    void onAvailable(ListItem.SwitchType type);

    void onUnavailable(ListItem.SwitchType type);
}
