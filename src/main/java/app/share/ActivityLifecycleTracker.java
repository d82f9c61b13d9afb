/*
 * Relays activity lifecycle events of the whole application to listeners. The tracker casts the
 * given context's application context to Application and, on API 14 and later, creates one
 * registry holding it. On older versions the registry stays null, so registering returns false and
 * unregistering does nothing. Each registered listener is wrapped in a platform callback that
 * forwards every event to it, and the registry remembers these callbacks so unregisterAll can
 * detach them from the application.
 */
package app.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifecycleTracker {

    /**
     * Null below API 14; every method checks for that before use.
     */
    private LifecycleCallbackRegistry callbackRegistry;
    private final Application application;

    public ActivityLifecycleTracker(Context context) {
        this.application = (Application) context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            callbackRegistry = new LifecycleCallbackRegistry(application);
        }
    }

    /**
     * Returns true only when the listener was actually attached to the application, which needs
     * API 14 or later.
     */
    public boolean registerListener(ActivityLifecycleListener listener) {
        return callbackRegistry != null && callbackRegistry.register(listener);
    }

    public void unregisterAll() {
        if (callbackRegistry != null) {
            callbackRegistry.unregisterAll();
        }
    }

    /**
     * Every event method has an empty body, so a subclass overrides only the events it cares
     * about.
     */
    public abstract static class ActivityLifecycleListener {

        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    static class LifecycleCallbackRegistry {

        /**
         * Holds each wrapper created by register, so they can later be removed from the
         * application.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();
        private final Application application;

        LifecycleCallbackRegistry(Application application) {
            this.application = application;
        }

        @TargetApi(14)
        private void unregisterAll() {
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                application.unregisterActivityLifecycleCallbacks(callback);
            }
        }

        @TargetApi(14)
        private boolean register(final ActivityLifecycleListener listener) {
            if (application == null) {
                return false;
            }

            Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    listener.onActivityCreated(activity, bundle);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    listener.onActivityStarted(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    listener.onActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    listener.onActivityPaused(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    listener.onActivityStopped(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    listener.onActivitySaveInstanceState(activity, bundle);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    listener.onActivityDestroyed(activity);
                }
            };

            // From here on the application calls the adapter, and through it the listener, for
            // each activity event until unregisterAll removes it.
            application.registerActivityLifecycleCallbacks(callback);
            callbacks.add(callback);

            return true;
        }
    }
}
