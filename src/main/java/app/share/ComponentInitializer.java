package app.share;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Stand-in for the start of the app's shared components after the services are up: it keeps the
 * application context (once) and writes memory pressure to the log.
 */
public final class ComponentInitializer {

    private static final ComponentInitializer instance = new ComponentInitializer();
    private Context appContext;

    private ComponentInitializer() {
    }

    public static ComponentInitializer getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                Logger.debug("ComponentInitializer", "trim memory, level " + level);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                Logger.debug("ComponentInitializer", "low memory");
            }
        });
    }
}
