package app.share;

import android.os.Bundle;

/**
 * Base of the title-bar, event and dialog activities. On top of BaseActivity2 it routes the back
 * key through {@link #onBackKeyPressed()} (which closes the screen when
 * {@link #shouldCloseOnBack()} allows it), paints the window with
 * {@link #getBackgroundColorRes()}, tells {@link #onDialogShown()} when the window first gets
 * the focus, and offers the title-bar scheme through {@link #isLightTitleBar()}.
 */
public abstract class BaseActivity extends BaseActivity2 {

    private boolean shownOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int background = getBackgroundColorRes();
        if (background != 0) {
            getWindow().setBackgroundDrawableResource(background);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !shownOnce) {
            shownOnce = true;
            onDialogShown();
        }
    }

    @Override
    public void onBackPressed() {
        onBackKeyPressed();
    }

    /**
     * The user pressed back (key or title bar); closes the screen unless
     * {@link #shouldCloseOnBack()} says no.
     */
    public void onBackKeyPressed() {
        if (shouldCloseOnBack()) {
            super.onBackPressed();
        }
    }

    public boolean shouldCloseOnBack() {
        return true;
    }

    /**
     * Runs once, when the window first comes to the front.
     */
    public void onDialogShown() {
    }

    /**
     * The window background colour resource; 0 keeps the theme's.
     */
    protected int getBackgroundColorRes() {
        return 0;
    }

    /**
     * Light title bar resources by default; false switches to the dark scheme.
     */
    public boolean isLightTitleBar() {
        return true;
    }
}
