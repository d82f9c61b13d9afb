package app.share;

import android.annotation.TargetApi;
import android.view.ViewGroup;

/**
 * ViewGroupCompat's implementation for API 18 and later.
 */
@TargetApi(18)
class ViewGroupApi18 {

    static void setSplitMotionEvents(ViewGroup vg, boolean able) {
        vg.setMotionEventSplittingEnabled(able);
    }
}
