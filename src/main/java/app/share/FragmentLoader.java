package app.share;

import android.view.View;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a newly created fragment into a container and reports when it has loaded.
 */
public final class FragmentLoader {

    /**
     * Synchronized on the class, so concurrent loads run one after another.
     */
    public static synchronized void load(final BaseActivity3 activity, final int containerId,
            final Class<?> fragmentClass, final LoadCallback callback) {
        Logger.info("FragmentLoader", "startLoad: " + fragmentClass.getSimpleName());
        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        BaseFragment fragment = null;
        try {
            // fragmentClass needs an accessible no-arg constructor and must extend BaseFragment. A
            // ClassCastException is not caught here and reaches the caller.
            final BaseFragment frag = ((BaseFragment) fragmentClass.newInstance());
            frag.setOnLoadedCallback(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.info("FragmentLoader", "onLoaded: " + fragmentClass.getSimpleName());
                        // The view is made invisible before the callback runs and stays hidden
                        // unless the callback shows it. Errors from the callback are only logged.
                        frag.getView().setVisibility(View.INVISIBLE);
                        callback.onLoaded(frag);
                    } catch (Exception e) {
                        Logger.error("FragmentLoader", e);
                    }
                }
            });
            fragment = frag;
        } catch (java.lang.InstantiationException e) {
            Logger.error("FragmentLoader", e);
        } catch (IllegalAccessException e) {
            Logger.error("FragmentLoader", e);
        }
        ft.replace(containerId, fragment);
        ft.commitAllowingStateLoss();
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
