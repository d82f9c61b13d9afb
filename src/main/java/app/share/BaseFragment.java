package app.share;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.blizchat.R;

import java.util.LinkedList;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public boolean skipStack;
    /**
     * One static list shared by every BaseFragment in the process. Its last entry is the fragment
     * whose view was created most recently.
     */
    private static LinkedList<BaseFragment> fragmentStack = new LinkedList<BaseFragment>();

    protected long createTime;
    private Runnable onLoadedCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
    }

    public boolean isLightTheme() {
        return true;
    }

    /**
     * The context of the activity that hosts this fragment.
     */
    public Context getHostContext() {
        return getContext();
    }

    /**
     * The hosting activity; fragments of this app are hosted by BaseActivity3 screens.
     */
    public BaseActivity3 getHostActivity() {
        return (BaseActivity3) getActivity();
    }

    public String getTitle() {
        return null;
    }

    /**
     * The page that opened this one, passed in the arguments under "portal"; null when absent.
     */
    public String getPortal() {
        Bundle args = getArguments();
        return args != null ? args.getString("portal") : null;
    }

    public String getPreviousTitle() {
        BaseFragment fragment = getPreviousFragment();
        if (fragment == null) {
            return null;
        } else {
            return fragment.getTitle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.debug("UI.BaseFragment", getClass().getSimpleName() + ".onViewCreated()");
        // Pushing in onViewCreated means a fragment whose view is recreated moves to the top
        // instead of being listed twice.
        pushToStack(this);
        if (onLoadedCallback != null) {
            onLoadedCallback.run();
        }
    }

    /**
     * Runs once the fragment's view has been created (FragmentLoader hides and hands it on then).
     */
    public void setOnLoadedCallback(Runnable callback) {
        this.onLoadedCallback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("UI.BaseFragment", getClass().getSimpleName() + ".onResume()");
    }

    @Override
    public void onDestroyView() {
        Logger.debug("UI.BaseFragment", getClass().getSimpleName() + ".onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.debug("UI.BaseFragment", getClass().getSimpleName() + ".onDestroy()");
        // Removes this fragment's entry from the shared stack, if it has one.
        popFromStack();
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The transition only applies when set straight after the start call. getActivity() must
        // be non-null here, so the fragment must be attached.
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Push the fragment onto stack.
     */
    public void pushToStack(BaseFragment fragment) {
        // Fragments with skipStack set are never added.
        if (skipStack) {
            return;
        }

        // Removes an earlier entry, so each fragment appears at most once.
        if (fragmentStack.contains(fragment)) {
            fragmentStack.remove(fragment);
        }
        fragmentStack.addLast(fragment);
    }

    /**
     * Remove this fragment from the fragment stack.
     */
    private void popFromStack() {
        // An empty stack is left as it is.
        if (fragmentStack.size() > 0) {
            fragmentStack.remove(this);
        }
    }

    /**
     * Get previous fragment from stack.
     */
    private BaseFragment getPreviousFragment() {
        // The previous fragment is the second-to-last entry. With fewer than two entries this
        // gives null, and getPreviousTitle returns null.
        if (fragmentStack.size() >= 2) {
            return fragmentStack.get(fragmentStack.size() - 2);
        }

        return null;
    }

    public int getTitleColor() {
        boolean isLight = isLightTheme();
        // Returns colour resource ids, not colour values.
        return isLight ? R.color.color_ffffff : R.color.common_black_transparent_70;
    }

    public int getBackIconColor() {
        boolean isLight = isLightTheme();
        return isLight ? getLegacyColor() : R.color.common_black_transparent_70;
    }

    private int getLegacyColor() {
        // White only from API 23 and grey below, matching the activity's bar colour split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return R.color.color_ffffff;
        } else {
            return R.color.color_d8d8d8;
        }
    }

    /**
     * Whether current fragment can be slid back. False by default.
     */
    public boolean canSlideBack() {
        return false;
    }

    /**
     * A key the fragment takes for itself returns true; none is taken by default.
     */
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public void onIntentReceived(Intent intent) {
    }
}
