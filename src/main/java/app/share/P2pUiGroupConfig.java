/*
 * Reads the p2p_ui_group flag: a value saved in p2p_config preferences wins, otherwise the
 * ConfigStore value, which defaults to false.
 */
package app.share;

public class P2pUiGroupConfig {
    public static boolean isP2pUiGroupEnabled() {
        PrefStore store = new PrefStore(AppContext.getContext(), "p2p_config");
        boolean defaultValue = ConfigStore.getBoolean(AppContext.getContext(), "p2p_ui_group", false);
        boolean enabled = store.getBoolean("p2p_ui_group", defaultValue);
        return enabled;
    }
}
