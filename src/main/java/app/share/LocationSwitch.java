/*
 * List item for the system location switch. Its state mirrors whether location is enabled, it is
 * not switchable in place, and its action text offers to open. The constructor's enabled argument
 * goes to the superclass, while the shown state is read from LocationHelper at construction and
 * again on each updateState.
 */
package app.share;

import android.app.Activity;

import com.blizchat.R;

public class LocationSwitch extends ListItem {

    public LocationSwitch(Activity activity, boolean enabled) {
        super(activity, SwitchType.LOCATION_SYSTEM, enabled);
        this.setSwitchState(queryState());
    }

    @Override
    public String getTitle() {
        return AppContext.get().getString(R.string.share_trans_location_switch_title);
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
        return AppContext.get().getString(R.string.share_trans_location_switch_content);
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_trans_icon_location;
    }

    @Override
    public boolean updateState() {
        // Returns true only when the newly queried state differs from the stored one, so callers
        // can redraw only on a change.
        SwitchState switchState = queryState();
        if(getSwitchState() != switchState) {
            setSwitchState(switchState);
            return  true;
        }
        return  false;
    }

    private SwitchState queryState() {
        return LocationHelper.isLocationEnabled(AppContext.get()) ? SwitchState.ENABLE : SwitchState.DISABLE;
    }
}
