package app.share;

import android.view.View;

/**
 * Puts a newly created fragment into a container and reports when it has loaded.
 */
public final class FragmentLoader {

    /**
     * Synchronized on the class, so concurrent loads run one after another.
     */
    public static synchronized void load(final BaseActivity3 activity, final int containerId,
            final Class<?> fragmentClass, final LoadCallback callback) {
        AppLog.info("FragmentLoader", "startLoad: " + fragmentClass.getSimpleName());
        final gk ft = activity.f().a();
        BaseFragment fragment = null;
        try {
            // fragmentClass needs an accessible no-arg constructor and must extend BaseFragment. A
            // ClassCastException is not caught here and reaches the caller.
            final BaseFragment frag = ((BaseFragment) fragmentClass.newInstance());
            frag.setOnLoadedCallback(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLog.info("FragmentLoader", "onLoaded: " + fragmentClass.getSimpleName());
                        // The view is made invisible before the callback runs and stays hidden
                        // unless the callback shows it. Errors from the callback are only logged.
                        frag.B().setVisibility(View.INVISIBLE);
                        callback.onLoaded(frag);
                    } catch (Exception e) {
                        AppLog.error("FragmentLoader", e);
                    }
                }
            });
            fragment = frag;
        } catch (java.lang.InstantiationException e) {
            AppLog.error("FragmentLoader", e);
        } catch (IllegalAccessException e) {
            AppLog.error("FragmentLoader", e);
        }
        ft.b(containerId, fragment);
        ft.d();
    }

    /**
     * Notified once the loaded {@link BaseFragment} is ready.
     */
    public interface LoadCallback {
        /**
         * Called after the fragment is loaded.
         *
         * @param ft the fragment which is loaded
         */
        public void onLoaded(BaseFragment ft);
    }
}
