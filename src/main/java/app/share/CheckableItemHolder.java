/*
 * Shows, hides or swaps one optional check icon by check state. Positive image resources given at
 * construction replace the shared default check images.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;

import com.blizchat.R;

public class CheckableItemHolder extends ListItemHolder {

    private int mCheckOff = -1;
    private int mCheckOn = -1;
    public ImageView checkIcon;

    public CheckableItemHolder() {
        this(-1, -1);
    }

    public CheckableItemHolder(int checkOff, int checkOn) {
        mCheckOff = checkOff;
        mCheckOn = checkOn;
    }

    /**
     * Does nothing until checkIcon is set. canCheck false always hides the icon. Visibility is
     * written only when it differs from the current value.
     */
    public void UpdateCheck(boolean check, boolean canCheck, int checkMode_Off) {
        if (checkIcon == null) {
            return;
        }
        // mode 0 hides the icon while unchecked
        if (!canCheck || (checkMode_Off == 0 && !check)) {
            if (checkIcon.getVisibility() != View.GONE) {
                checkIcon.setVisibility(View.GONE);
            }
        } else {
            if (checkIcon.getVisibility() != View.VISIBLE) {
                checkIcon.setVisibility(View.VISIBLE);
            }
            if (check) {
                checkIcon.setImageResource(mCheckOn > 0 ? mCheckOn : R.drawable.common_check_on);
            } else {
                checkIcon.setImageResource(mCheckOff > 0 ? mCheckOff : R.drawable.common_check_off);
            }
        }
    }
}
