package app.share;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a list. Plain rows (markers, headers, models) carry no switch; a switch row (Wi-Fi,
 * location, write settings ...) names its {@link SwitchType}, keeps its current
 * {@link SwitchState} and describes itself through the text getters its subclass overrides.
 */
public abstract class ListItem {

    public enum SwitchType {
        WIFI, WIFI_ASSISTANT, HOTSPOT, BT, LOCATION_SYSTEM, LOCATION_APP, WRITE_SETTINGS
    }

    public enum SwitchState {
        ENABLE, DISABLE
    }

    // transient: model rows that are list items are written to JSON, these fields are not theirs.
    protected transient Activity activity;
    protected transient boolean enabled;
    private transient SwitchType switchType;
    private transient SwitchState state = SwitchState.DISABLE;
    private transient boolean available = true;
    /**
     * Flags that list code keeps on the row for itself (already reported, ...).
     */
    private transient Map<String, Boolean> extras;

    public ListItem() {
    }

    /**
     * available says whether the row counts when a caller checks only available rows; it also
     * seeds {@link #enabled}, which a subclass may overwrite with its own goal.
     */
    public ListItem(Activity activity, SwitchType switchType, boolean available) {
        this.activity = activity;
        this.switchType = switchType;
        this.available = available;
        this.enabled = available;
    }

    public SwitchType getSwitchType() {
        return switchType;
    }

    public SwitchState getSwitchState() {
        return state;
    }

    public void setSwitchState(SwitchState state) {
        this.state = state;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getTitle() {
        return null;
    }

    public String getSummary() {
        return null;
    }

    public String getContent() {
        return null;
    }

    public String getActionText() {
        return null;
    }

    public int getIconRes() {
        return 0;
    }

    public boolean isSwitchable() {
        return false;
    }

    /**
     * True while a change of the switch waits for the system to apply it.
     */
    public boolean isPending() {
        return false;
    }

    public boolean getBooleanExtra(String key, boolean fallback) {
        Boolean value = extras == null ? null : extras.get(key);
        return value == null ? fallback : value;
    }

    public void putBooleanExtra(String key, boolean value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }

    /**
     * Re-reads the state from the system; true when it changed.
     */
    public boolean updateState() {
        return false;
    }
}
