/*
 * List item that asks the user to turn Wi-Fi either on or off, depending on the enabled flag given
 * at construction. The item is ENABLE when the actual Wi-Fi state matches that wish, and DISABLE
 * when it does not or when no WifiManager is available. Title, summary, content, action text and
 * icon all switch on the same flag, and updateState requeries and reports whether the state
 * changed.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.blizchat.R;

public class WifiSwitch extends ListItem {

    public WifiSwitch(Activity activity, boolean enabled) {
        // The superclass always gets true. The desired direction is kept only in enabled, which is
        // set right after.
        super(activity, SwitchType.WIFI, true);
        this.enabled = enabled;
        WifiManager wifiMgr = (WifiManager)AppContext.get().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            setSwitchState(SwitchState.DISABLE);
        }else {
            // Example: enabled false with Wi-Fi off gives ENABLE, since the wish to turn it off is
            // already met. Enabled true with Wi-Fi off gives DISABLE.
            setSwitchState(wifiMgr.isWifiEnabled() == this.enabled ? SwitchState.ENABLE : SwitchState.DISABLE);
        }

    }

    @Override
    public String getTitle() {
        return AppContext.get().getString(enabled ? R.string.share_trans_wlan_title : R.string.share_trans_turn_off_wlan_title);
    }

    @Override
    public String getSummary() {
        return AppContext.get().getString(enabled ? R.string.share_trans_wlan_tip : R.string.share_trans_turn_off_wlan_tip);
    }

    @Override
    public String getContent() {
        return AppContext.get().getString(enabled ? R.string.share_trans_wlan_content : R.string.share_trans_turn_off_wlan_content);
    }

    @Override
    public String getActionText() {
        return AppContext.get().getString(enabled ? R.string.common_operate_open_caps : R.string.common_operate_close_caps);
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    @Override
    public  boolean updateState() {
        SwitchState switchState = queryState();
        if (getSwitchState() != switchState) {
            setSwitchState(switchState);
            return true;
        }
        return false;
    }

    private SwitchState queryState() {
        WifiManager wifiMgr = (WifiManager)AppContext.get().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            return SwitchState.DISABLE;
        }else {
            // Uses the same match rule as the constructor, so the state seen after an update
            // agrees with the state seen at creation.
            return wifiMgr.isWifiEnabled() == enabled ? SwitchState.ENABLE : SwitchState.DISABLE;
        }
    }

    @Override
    public int getIconRes() {
        return enabled ? R.drawable.share_trans_icon_wlan : R.drawable.share_trans_icon_turn_off_wlan;
    }
}
