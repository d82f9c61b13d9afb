package app.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen when nothing has been scanned for a while, so an open camera does not
 * run the battery down. Each result starts the wait again; release stops watching.
 */
public final class CaptureManager {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public CaptureManager(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
        onResult();
    }

    public void onResult() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void release() {
        handler.removeCallbacks(finisher);
    }
}
