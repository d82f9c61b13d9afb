/*
 * Checks tracked views for visibility on the main thread and reports them to a listener. track
 * stores a view's root and thresholds in a map keyed by the target view and posts a check 100 ms
 * later; calls made before it runs share that check. The check sorts every tracked view into
 * visible and hidden lists with ViewVisibility and hands both to the listener. It does not repost
 * itself, so another check runs only after track or resume.
 */
package app.share;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImpressionTracker {

    /**
     * True while a check is posted but not yet run.
     */
    private boolean scheduled = false;
    private HashMap<View, TrackedView> pending = new HashMap<>();
    private final VisibilityChecker checker = new VisibilityChecker();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VisibilityListener listener;



    public void setListener(VisibilityListener listener){
        this.listener = listener;
    }

    public void trackView(View view, int minPercent, float minAlpha) {
        track(view, view, minPercent, minAlpha);
    }

    public void track(View rootView, View targetView, int minPercent, float minAlpha) {
        // Tracking the same target again reuses its entry and replaces its root view and
        // thresholds instead of adding a second one.
        TrackedView trackedView = pending.get(targetView);
        if(trackedView == null) {
            trackedView = new TrackedView();
        }
        trackedView.rootView = rootView;
        trackedView.targetView = targetView;
        trackedView.minPercent = minPercent;
        trackedView.minAlpha = minAlpha;
        pending.put(targetView, trackedView);
        scheduleCheck();
    }

    private void scheduleCheck() {
        if(scheduled){
            return;
        }
        scheduled = true;
        handler.postDelayed(checker, 100);
    }

    public void untrack(View view) {
        pending.remove(view);
    }

    public void clear() {
        pending.clear();
        handler.removeMessages(0);
        scheduled = false;
        // The listener is dropped too, so it must be set again before the next report.
        listener = null;
    }

    public void resume() {
        if(!pending.isEmpty()) {
            scheduleCheck();
        }
    }

    static class TrackedView {
        View rootView;
        View targetView;
        int minPercent;
        float minAlpha;
    }

    interface VisibilityListener {

        void onVisibilityChanged(List<View> isVisible, List<View> isInvisible);
    }

    class VisibilityChecker implements Runnable {

        private List<View> visibleViews = new ArrayList<>();
        private List<View> hiddenViews = new ArrayList<>();

        @Override
        public void run() {
            // Cleared first so a track call from the listener posts a new check.
            scheduled = false;
            // Split all tracked views into visible and hidden ones, then report both lists.
            Iterator<Map.Entry<View, TrackedView>> entryIterator = pending.entrySet().iterator();
            while(entryIterator.hasNext()) {
                Map.Entry<View, TrackedView> entry = entryIterator.next();
                TrackedView value = entry.getValue();
                View rootView = value.rootView;
                View targetView = value.targetView;
                boolean isViewVisible = ViewVisibility.isViewVisible(rootView, targetView, value.minPercent, value.minAlpha);
                if(isViewVisible){
                    visibleViews.add(targetView);
                } else {
                    hiddenViews.add(targetView);
                }
            }

            if(listener != null) {
                listener.onVisibilityChanged(visibleViews, hiddenViews);
            }
            // Both lists are reused across runs and emptied right after the listener returns, so
            // the listener must copy any views it wants to keep.
            visibleViews.clear();
            hiddenViews.clear();
        }
    }
}
