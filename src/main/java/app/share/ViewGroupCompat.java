/*
 * Picks an overlay implementation and a motion-splitting setter by API level, with API 18 as the
 * cutoff.
 */
package app.share;

import android.os.Build;
import android.view.ViewGroup;

class ViewGroupCompat {

	static ViewOverlay createCompat(ViewGroup vg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return new ViewOverlayAdapter(vg);
		} else {
			return OverlayFallback.create(vg);
		}
	}

	/**
	 * Below API 18, the flag goes straight to the ViewGroup's own setter.
	 */
	static void setSplitMotionEvents(ViewGroup vg, boolean able) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ViewGroupApi18.setSplitMotionEvents(vg, able);
		} else {
			vg.setMotionEventSplittingEnabled(able);
		}
	}
}
