package app.share;

import android.content.Context;

/**
 * Stand-in for the connected-things SDK that the main screen starts in the background; the SDK is
 * not part of this build. It keeps the context and the portal it was started from, and starts
 * nothing else.
 */
public class ThingsManager {
    private static final ThingsManager INSTANCE = new ThingsManager();

    private Context context;
    private String portal;

    public static ThingsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String portal) {
        this.context = context.getApplicationContext();
        this.portal = portal;
        Logger.d("ThingsManager", "init from " + portal);
    }
}
