package app.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * View helpers. Drops repeated actions: a view clicked again, or an (object, action) pair done
 * again, within the given time counts as too fast and the caller skips it; otherwise the time is
 * noted and the action goes ahead. Also sets images and backgrounds safely (an image that does not fit in
 * memory leaves the view as it was), tells destroyed activities apart and detaches views.
 */
public final class ViewUtils {

    private static final long DEFAULT_INTERVAL = 500L;
    private static final Map<Object, Long> lastViewTimes = new WeakHashMap<>();
    private static final Map<Object, Map<String, Long>> lastActionTimes = new WeakHashMap<>();

    private ViewUtils() {
    }

    /** True when the view was clicked less than intervalMs ago; otherwise notes this click. */
    public static boolean isFastClick(View view, long intervalMs) {
        if (view == null) {
            return false;
        }
        long now = android.os.SystemClock.elapsedRealtime();
        synchronized (lastViewTimes) {
            Long last = lastViewTimes.get(view);
            if (last != null && now - last < intervalMs) {
                return true;
            }
            lastViewTimes.put(view, now);
            return false;
        }
    }

    public static boolean isFastClick(View view) {
        return isFastClick(view, DEFAULT_INTERVAL);
    }

    public static boolean isFastDoubleClick(View view) {
        return isFastClick(view, DEFAULT_INTERVAL);
    }

    public static boolean isFastClickWithin(View view, long intervalMs) {
        return isFastClick(view, intervalMs);
    }

    public static boolean isClickedWithin(View view, long intervalMs) {
        return isFastClick(view, intervalMs);
    }

    public static boolean isRapidClick(View view, long intervalMs) {
        return isFastClick(view, intervalMs);
    }

    public static boolean isTooFrequent(View view, long intervalMs) {
        return isFastClick(view, intervalMs);
    }

    public static boolean isThrottled(View view, long intervalMs) {
        return isFastClick(view, intervalMs);
    }

    public static boolean isThrottled(View view) {
        return isFastClick(view, DEFAULT_INTERVAL);
    }

    /** True when the action on this object was done less than intervalMs ago; otherwise notes it. */
    public static boolean isThrottled(Object key, String action, long intervalMs) {
        if (key == null) {
            return false;
        }
        long now = android.os.SystemClock.elapsedRealtime();
        synchronized (lastActionTimes) {
            Map<String, Long> times = lastActionTimes.get(key);
            if (times == null) {
                times = new java.util.HashMap<>();
                lastActionTimes.put(key, times);
            }
            Long last = times.get(action);
            if (last != null && now - last < intervalMs) {
                return true;
            }
            times.put(action, now);
            return false;
        }
    }

    /** True for an activity that is finishing or gone. */
    public static boolean isDestroyed(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return activity.isFinishing() || activity.isDestroyed();
    }

    /** Sets the image, leaving the view as it was when the image does not fit in memory. */
    public static void setImage(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        try {
            view.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            Logger.warn("ViewUtils", "no memory for image " + resId);
        }
    }

    public static void setIcon(ImageView view, int resId) {
        setImage(view, resId);
    }

    public static void setImageRes(ImageView view, int resId) {
        setImage(view, resId);
    }

    /** The image of an ImageView, the background of any other view. */
    public static void setDrawable(View view, int resId) {
        if (view instanceof ImageView) {
            setImage((ImageView) view, resId);
        } else {
            setBackground(view, resId);
        }
    }

    public static void applyBackground(View view, int resId) {
        setBackground(view, resId);
    }

    public static void setBackgroundResource(View view, int resId) {
        setBackground(view, resId);
    }

    /** Takes the view out of its current parent, so it can be set as content again. */
    public static void prepare(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Sets the background, leaving the view as it was when it does not fit in memory. */
    public static void setBackground(View view, int resId) {
        if (view == null) {
            return;
        }
        try {
            view.setBackgroundResource(resId);
        } catch (OutOfMemoryError e) {
            Logger.warn("ViewUtils", "no memory for background " + resId);
        }
    }
}
