package app.share;

/**
 * The app's switch for its debugging aids. While it is off, the WebViews of the app cannot be
 * inspected from a desktop browser.
 */
public final class DebugSwitch {

    private DebugSwitch() {
    }

    public static void setEnabled(boolean on) {
        try {
            android.webkit.WebView.setWebContentsDebuggingEnabled(on);
        } catch (RuntimeException e) {
            Logger.warn("DebugSwitch", "web contents debugging not switched: " + e);
        }
    }
}
