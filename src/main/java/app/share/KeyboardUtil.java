/*
 * Wraps a Context's InputMethodManager to show or hide the soft keyboard for a view, and estimates
 * from the window's visible frame whether the keyboard is up. show, showSoftInput, hide and
 * hideSoftInput only forward to showKeyboard and hideKeyboard.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view, and tells whether it covers part of an
 * activity's window.
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    /**
     * A null context gives a null manager, which every caller treats as nothing to do.
     */
    private static InputMethodManager imm(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = imm(context);
        if (imm == null || view == null) {
            return;
        }
        // The view takes focus first, since the soft keyboard is shown for the focused view.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void show(Context context, View view) {
        showKeyboard(context, view);
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = imm(context);
        if (imm == null || view == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hide(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    /** True when the visible part of the window is short of the screen by more than a quarter. */
    public static boolean isKeyboardShown(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        // Uses an integer quarter of the height. With a 2000 px root and a visible bottom of 1200,
        // the gap of 800 exceeds 500, so the keyboard counts as shown. A bottom of 1900 leaves a
        // gap of 100, so it does not.
        return screenHeight > 0 && screenHeight - visible.bottom > screenHeight / 4;
    }
}
