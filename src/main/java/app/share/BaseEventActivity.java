/*
 * Routes back-key presses through the fragment tree as event type 1 before the activity acts on
 * them. dispatchEvent walks the top-level fragments in list order and descends depth-first into
 * each one, so a fragment's children are offered the event before the fragment itself. The first
 * handler whose canHandle and handle both return true stops the walk. When no fragment takes the
 * event, the activity's own handle runs, and it answers type 1 with onBackPressed.
 */
package app.share;

import android.view.KeyEvent;

import java.util.List;
import android.support.v4.app.Fragment;

public abstract class BaseEventActivity extends BaseActivity implements EventHandler {

    /**
     * True between onResume and onPause.
     */
    private boolean resumed;
    private final String className = this.getClass().getSimpleName();
    /**
     * Log tag for dispatch tracing; it starts as the subclass's simple class name.
     */
    private String screenName = className;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    protected String getScreenName() {
        return screenName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press counts (repeat count 0), so holding the key
        // does not dispatch again. Returning true keeps the default back handling in super from
        // also running.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // event type 1 is the back event
            dispatchEvent(1, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean dispatchEvent(int eventType, Event event) {
        Logger.trace(getScreenName()," dispatch activity eventType: " + eventType + "; activity = " + this);
        // Fragments are tried in the manager's list order; the activity handles the event only if
        // none of them consumes it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (dispatchToChild(fragment, eventType, event)) {
                    return true;
                }
            }
        }
        return handle(eventType, event);
    }


    @Override
    public boolean canHandle(int eventType, Event event) {
        return true;
    }

    @Override
    public boolean handle(int eventType, Event event) {
        // Any type other than 1 is reported as not handled.
        if (eventType != 1){
            return false;
        }
        onBackPressed();
        return true;
    }

    private boolean dispatchToChild(Fragment parent, int eventType, Event event) {
        Logger.trace(getScreenName(), "traverse event, eventType = " + eventType + ", parent = " + parent);
        // A fragment that is not added or not implementing EventHandler is skipped together with
        // all its children.
        if (parent == null || !parent.isAdded() || !(parent instanceof EventHandler))
            return false;

        // Children are offered the event first, so the innermost added handler wins over its
        // parents.
        List<Fragment> fragments = parent.getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (dispatchToChild(fragment, eventType, event)) {
                    return true;
                }
            }
        }

        EventHandler eventHandler = (EventHandler) parent;

        // The fragment's own handle runs only when canHandle agrees; a false from either call lets
        // the walk continue with the next sibling.
        if (eventHandler.canHandle(eventType, event)) {
            if (eventHandler.handle(eventType, event)) {
                Logger.trace(getScreenName(), "traverse event, eventType = " + eventType + ", parent = " + parent);
                return true;
            }
            return false;
        }
        return false;
    }

}
