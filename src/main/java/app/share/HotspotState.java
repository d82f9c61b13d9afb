package app.share;

/**
 * State of the phone's Wi-Fi hotspot, in the order of the system's AP states (10 to 14).
 */
public enum HotspotState {
    DISABLING,
    DISABLED,
    ENABLING,
    ENABLED,
    FAILED;

    /**
     * Maps the system's "wifi_state" extra of the AP state broadcast; unknown values are FAILED.
     */
    public static HotspotState fromApState(int apState) {
        int index = apState >= 10 ? apState - 10 : apState;
        HotspotState[] values = values();
        return index >= 0 && index < values.length ? values[index] : FAILED;
    }
}
