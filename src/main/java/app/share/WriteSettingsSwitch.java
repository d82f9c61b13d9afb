/*
 * List item for the permission to modify system settings. On API 23 and above its state comes from
 * Settings.System.canWrite, and below that it is always ENABLE. It is not switchable in place, and
 * updateState requeries and returns true only when the state changed.
 */
package app.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.blizchat.R;

public class WriteSettingsSwitch extends ListItem {

    public WriteSettingsSwitch(Activity activity) {
        // The superclass gets false as its flag. The state is read right away so the first display
        // is current.
        super(activity, SwitchType.WRITE_SETTINGS, false);
        setSwitchState(queryState());
    }

    @Override
    public String getTitle() {
        return AppContext.get().getString(R.string.share_trans_settings_title);
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public String getActionText() {
        return AppContext.get().getString(R.string.common_operate_open_caps);
    }

    @Override
    public String getContent() {
        return AppContext.get().getString(R.string.share_trans_settings_content);
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_trans_icon_setting;
    }

    @Override
    public boolean updateState() {
        SwitchState switchState = queryState();
        // The state is requeried on each call, so a permission granted while the item was shown is
        // picked up on the next update.
        if(getSwitchState() != switchState) {
            setSwitchState(switchState);
            return  true;
        }
        return  false;
    }

    @TargetApi(23)
    private SwitchState queryState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(AppContext.get()) ? SwitchState.ENABLE : SwitchState.DISABLE;
        }
        // write_settings permission is granted by default below API 23
        return SwitchState.ENABLE;
    }
}
