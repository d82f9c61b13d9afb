/*
 * List item for the Wi-Fi assistant type that is always switchable and always ENABLE, and never
 * changes on update. It supplies no title, summary, content, action text or icon (null strings,
 * icon 0). The superclass gets true, while the caller's flag is stored in enabled.
 */
package app.share;

import android.app.Activity;

public class WifiAssistantSwitch extends ListItem {

    public WifiAssistantSwitch(Activity activity, boolean enabled) {
        super(activity, SwitchType.WIFI_ASSISTANT, true);
        this.enabled = enabled;
        this.setSwitchState(SwitchState.ENABLE);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public String getActionText() {
        return null;
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    @Override
    public  boolean updateState() {
        return  false;
    }

    @Override
    public boolean isPending() {
        return  false;
    }

    @Override
    public int getIconRes() {
        return 0;
    }
}
