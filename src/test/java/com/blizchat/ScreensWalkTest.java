/*
 * Walks the app by simulated touches on a 360 by 740 dp screen, from the flash and sign-in pages
 * through each main tab. On every screen reached it checks that each clickable or text-bearing
 * view has a size, lies on screen unless inside a scrolling container, and is the view that
 * actually receives a tap at its middle. walk collects control keys and open touches one control.
 * open then follows whichever result appeared first (a new activity, a new window, or a grown
 * fragment back stack), checks it and recurses until the touch depth reaches three. Problems go
 * into a shared list so one run reports them all in the final assertion.
 */
package com.blizchat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import app.share.AccountManager;

/**
 * The screens on a phone of 360 by 740 dp, walked by touch from the start: the flash, the sign-in
 * pages, the four tabs, and on each tab every control on screen and what it opens (a screen, a
 * dialog, a popup), with the controls there in turn: three touches deep. Each control or text shown
 * must have a size, lie on the screen (a list's rows may scroll) and take the touch at its middle
 * itself. Pictures go to target/screens/walk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreensWalkTest {
    /**
     * Collected instead of failing at once, so a single run lists every screen's problems; each
     * entry starts with the label of the path that reached it.
     */
    private final List<String> faults = new ArrayList<>();
    /**
     * Holds an activity class name joined with its control keys, so a screen or window reached
     * again by another path is walked only once.
     */
    private final Set<String> walked = new HashSet<>();

    @Test
    public void eachScreenWithinThreeTouchesShowsAndTakesItsControls() throws Exception {
        // A post and a chat message are made so the feed and chat tabs have rows to walk.
        Peer author = Harness.peer("5550801");
        FeedJobsTest.post(author, "Low tide at noon", "#coast");
        MainActivity main = Harness.start();
        check(main.getWindow().getDecorView(), "flash");
        touch(main.findViewById(R.id.btn_login), "flash");
        Activity login = Harness.next();
        TextView country = login.findViewById(R.id.country_code_input);
        // The sign-in page is checked only after the country code has been filled in.
        Harness.waitFor("the country code", () -> country.getText().length() > 0);
        check(login.getWindow().getDecorView(), "sign-in-number");
        ((EditText) login.findViewById(R.id.phone_num_edit)).setText("5550802");
        touch(login.findViewById(R.id.continue_btn), "sign-in-number");
        Harness.waitFor("the code page", () -> login.findViewById(R.id.verify_code_edit_view) != null);
        check(login.getWindow().getDecorView(), "sign-in-code");
        login.finish();

        // The manual sign-in page is abandoned and the harness signs in directly, so the main tabs
        // open with a signed-in account.
        Harness.signIn("5550802");
        ChatJobsTest.say(author, AccountManager.getInstance().getUid(), "see you at the pier");
        ViewGroup tabs = main.findViewById(R.id.main_pager_indicator);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.main_pager_view);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int tab = i;
            touch(tabs.getChildAt(tab), "tabs");
            // Ten idle passes give the freshly selected tab time to load and lay out its content
            // before it is pictured.
            for (int k = 0; k < 10; k++) {
                Harness.idle();
            }
            check(main.getWindow().getDecorView(), "tab" + tab);
            // The tab touch counts as the first of three, so controls on the tab start at depth 2.
            // The supplier reselects the tab whenever an earlier touch moved the pager elsewhere.
            walk(main, () -> {
                if (pager.getCurrentItem() != tab) {
                    touch(tabs.getChildAt(tab), "tabs");
                }
                return pager;
            }, "tab" + tab, 2);
        }
        assertTrue(faults.size() + " faults:\n" + String.join("\n", faults), faults.isEmpty());
    }

    /** Touches each control of the screen (touch number n) and walks what it opens; screen gives it again. */
    private void walk(Activity activity, Supplier<View> screen, String where, int n) {
        // Keys are taken once up front, but the screen is fetched again per key because a previous
        // touch may have changed or replaced its views. The first control whose key still matches
        // is touched, and keys that have vanished are skipped.
        for (String key : keys(screen.get())) {
            View root = screen.get();
            View control = null;
            for (View each : root == null ? new ArrayList<View>() : controls(root)) {
                control = control == null && key(each).equals(key) ? each : control;
            }
            if (control != null) {
                open(activity, control, where + "-" + key, n, screen);
            }
        }
    }

    /**
     * Exactly one outcome is followed, in this order: a started activity, a newly shown window, or
     * a change in the fragment back-stack count. A touch with none of these only gets its
     * reachability check from touch.
     */
    private void open(Activity activity, View control, String label, int n, Supplier<View> screen) {
        Set<View> before = new HashSet<>(windows());
        int fragments = fragments(activity);
        touch(control, label);
        // Peeking leaves the intent queued so that Harness.next can take the activity it
        // describes.
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Activity opened = Harness.next();
            for (int k = 0; k < 5; k++) {
                Harness.idle();
            }
            check(opened.getWindow().getDecorView(), label);
            // Screens opened at depth 3 are checked and pictured but not walked further.
            if (n < 3 && walked.add(opened.getClass().getName() + keys(opened.getWindow().getDecorView()))) {
                // a back button finishes the screen; its views stay, and the walk goes on through them
                walk(opened, () -> opened.getWindow().getDecorView(), label, n + 1);
            }
            opened.finish();
            Harness.idle();
            // Drains intents queued by touches inside the opened screen, so the next control's
            // peek sees only what that control started.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                Harness.idle();
            }
            return;
        }
        // Held in a one-element array so the supplier below can replace it after reopening the
        // window.
        View[] window = {opened(before)};
        if (window[0] != null) {
            check(window[0], label);
            if (n < 3 && walked.add(activity.getClass().getName() + keys(window[0]))) {
                String key = key(control);
                // The supplier reopens the window when an inner touch has closed it. It finds the
                // original control again by key on the parent screen, touches it only while no new
                // window is open, and returns whatever window then appeared, or null.
                walk(activity, () -> {
                    if (window[0] == null || !window[0].isShown()) {
                        View root = screen.get();
                        Set<View> shown = new HashSet<>(windows());
                        for (View again : root == null ? new ArrayList<View>() : controls(root)) {
                            if (key(again).equals(key) && opened(shown) == null) {
                                touch(again, label);
                            }
                        }
                        window[0] = opened(shown);
                    }
                    return window[0];
                }, label, n + 1);
            }
            close(window[0]);
            return;
        }
        // A control that pushed a fragment is checked on the whole activity, and then back is
        // pressed to return to the screen being walked.
        if (fragments != fragments(activity)) {
            check(activity.getWindow().getDecorView(), label);
            activity.onBackPressed();
            Harness.idle();
        }
    }

    /**
     * Activities without a support fragment manager count as 0, so for them this branch never
     * fires.
     */
    private static int fragments(Activity activity) {
        return activity instanceof android.support.v4.app.FragmentActivity
                ? ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryCount() : 0;
    }

    /** The window (a dialog's, a popup's) that shows now and did not before. */
    private static View opened(Set<View> before) {
        // Returns the first new root in the window manager's order, so if two windows opened
        // together only one is walked.
        for (View window : windows()) {
            if (!before.contains(window) && window.isShown()) {
                return window;
            }
        }
        return null;
    }

    /** Back on a dialog or popup window; a dialog that stays is dismissed. */
    private static void close(View window) {
        if (window != null && window.isShown()) {
            // Sends a full back key press (down then up) so the window handles it as it would a
            // real back press.
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            Harness.idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dismisses the dialog only when its decor is this very window, so an unrelated earlier
        // dialog is left alone.
        if (window != null && window.isShown() && dialog != null && dialog.getWindow().getDecorView() == window) {
            dialog.dismiss();
            Harness.idle();
        }
    }

    /**
     * Collects visible clickable views that have some on-screen area, parents before children, and
     * skips hidden or gone subtrees entirely.
     */
    private static List<View> controls(View root) {
        List<View> out = new ArrayList<>();
        if (root != null) {
            collect(root, out);
        }
        return out;
    }

    /** The keys of the screen's controls, each once, in order. */
    private static List<String> keys(View root) {
        List<String> keys = new ArrayList<>();
        for (View control : controls(root)) {
            // Controls sharing an id and text share a key, so only the first of them is walked.
            if (!keys.contains(key(control))) {
                keys.add(key(control));
            }
        }
        return keys;
    }

    private static String key(View control) {
        // Joins the resource name, or the class name when there is no id, with the text after
        // every run of non-alphanumerics becomes one underscore. For example, id ok_btn with text
        // "Send it!" gives ok_btnSend_it_.
        return name(control) + text(control).replaceAll("[^A-Za-z0-9]+", "_");
    }

    /** A finger's tap at the middle of the view, through its window; a fault unless the view (or a view in it) takes it. */
    private void touch(View view, String label) {
        Harness.idle();
        Rect rect = new Rect();
        // A control that has gone or is fully clipped fails the test at once rather than being
        // recorded as a fault.
        assertTrue("a control to touch", view != null && view.isShown() && view.getGlobalVisibleRect(rect));
        long time = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        View target = window;
        // Follows each ViewGroup's private first touch target down from the root to the deepest
        // view that accepted the down event. When nothing accepted it, the target stays at the
        // root.
        while (target instanceof ViewGroup && ReflectionHelpers.getField(target, "mFirstTouchTarget") != null) {
            target = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mFirstTouchTarget"), "child");
        }
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
        Harness.idle();
        Rect over = new Rect();
        target.getGlobalVisibleRect(over);
        // a sticky copy of a list's header row lies exactly over the row and takes its touches
        for (View inside = target; inside != view && !over.equals(rect); inside = inside.getParent() instanceof View ? (View) inside.getParent() : null) {
            if (inside == null) {
                faults.add(label + ": not reached by a touch: " + describe(view) + ", taken by " + describe(target));
                return;
            }
        }
    }

    /** Pictures the window and notes each control or text shown that has no size or lies off the screen. */
    private void check(View window, String label) {
        Harness.picture(window, "walk/" + label);
        // The root window serves as the bounds for every descendant's off-screen test.
        check(window, window, false, label);
    }

    private void check(View view, View window, boolean scrolls, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only clickable views, edit fields and views with text are judged; plain containers and
        // images without a listener are only descended into.
        if (view.isClickable() || view instanceof EditText || !text(view).isEmpty()) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // A view is off screen only when it lies entirely outside the window. For example,
            // with a 1080 px window a view at x = 1080 is off, while one at x = 1000 that is 200
            // wide still overlaps and passes.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(label + ": 0 px: " + describe(view));
            } else if (!scrolls && (at[0] + view.getWidth() <= 0 || at[1] + view.getHeight() <= 0
                    || at[0] >= window.getWidth() || at[1] >= window.getHeight())) {
                faults.add(label + ": off the screen: " + describe(view));
            }
        }
        if (view instanceof ViewGroup) {
            // Once any ancestor scrolls, every descendant is exempt from the off-screen test but
            // still from nothing else.
            boolean inner = scrolls || view instanceof android.widget.ScrollView || view instanceof android.widget.AdapterView
                    || view instanceof android.widget.HorizontalScrollView || view instanceof android.support.v4.view.ViewPager
                    || view instanceof android.support.v7.widget.RecyclerView || view instanceof android.support.v4.widget.NestedScrollView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), window, inner, label);
            }
        }
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable() && view.getGlobalVisibleRect(new Rect())) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Lists every root view registered with the window manager, which covers activity decors as
     * well as dialog and popup windows.
     */
    private static List<View> windows() {
        List<View> out = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            out.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        return out;
    }

    private static String name(View view) {
        // Views without an id are named by their simple class name, so such controls of one class
        // are told apart only by their text.
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }

    private static String text(View view) {
        return Harness.text(view).trim();
    }

    private static String describe(View view) {
        return name(view) + " \"" + text(view) + "\" " + view.getWidth() + "x" + view.getHeight();
    }
}
