/*
 * Tracks whether the app is in the foreground by counting started activities, and tells listeners
 * when the count leaves or returns to zero. onActivityStarted and onActivityStopped push their
 * count changes onto TaskRunner. The stop change is delayed by the 1000 passed to executeDelayed,
 * so a stop quickly followed by a start keeps the count above zero and fires no background event.
 * The listener set is weak-keyed, so its entries do not keep listener objects reachable.
 */
package app.share;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AppRunningMode {
    public interface RunningStateListener {
        void onForeground();
        void onBackground();
    }

    private static volatile boolean foreground;
    /**
     * Number of started activities not yet stopped; it changes only inside the posted tasks, and 0
     * means background.
     */
    private static volatile int refCount;
    private static String currentPageTag = "undefined";
    private static Set<RunningStateListener> listeners = Collections.newSetFromMap(new WeakHashMap<RunningStateListener, Boolean>());

    public static void onActivityStarted() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Only the start that lifts the count from zero notifies, so listeners hear one
                // foreground event per return.
                if (refCount == 0) {
                    notifyForeground();
                }
                refCount++;
            }
        });
    }

    public static void onActivityStopped() {
        // Delaying the decrement lets a following start's increment land first when one screen
        // stops and another starts within the delay.
        TaskRunner.executeDelayed(new Runnable() {
            @Override
            public void run() {
                refCount--;
                if (refCount == 0) {
                    notifyBackground();
                }
            }
        }, 1000L);
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static void setCurrentPageTag(String tag) {
        Logger.info("AppRunningMode", "setCurrentPageTag: " + tag);
        currentPageTag = tag;
    }

    private static void notifyForeground() {
        Logger.info("AppRunningMode", "notifyAppRunForegroud()");
        // The flag is set before listeners run, so isForeground already reports the new state
        // inside their callbacks.
        foreground = true;
        for (RunningStateListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onForeground();
        }
    }

    private static void notifyBackground() {
        Logger.info("AppRunningMode", "notifyAppRunBackgroud()");
        foreground = false;
        for (RunningStateListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onBackground();
        }
    }
}
