/*
 * Shows a centered loading indicator in an EmptyDialog and remembers the last created instance in
 * a static weak reference. This lets dismissIfShowing close it from anywhere without keeping the
 * dialog alive. Each initLayout call replaces the remembered instance, so only the most recent
 * dialog can be dismissed this way.
 */
package app.share;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.blizchat.R;
import com.meldalia.uikit.widget.indicators.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;

public class LoadingDialog2 extends EmptyDialog {

    private static WeakReference<LoadingDialog2> instance;

    @Override
    protected void initLayout() {
        super.initLayout();
        instance = new WeakReference<>(this);

        // The indicator is sized from a dimension resource and centered inside contentLayout,
        // which super.initLayout must create first.
        AVLoadingIndicatorView indicatorView = new AVLoadingIndicatorView(getContext());
        LoadingIndicator indicator = new LoadingIndicator();

        indicatorView.setIndicator(indicator);
        indicatorView.setIndicatorColor(getContext().getResources().getColor(R.color.color_e62f17));

        int size = getContext().getResources().getDimensionPixelSize(R.dimen.common_50);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        contentLayout.addView(indicatorView, lp);
    }

    /**
     * Does nothing when no instance was recorded or when the instance has been garbage collected.
     * Exceptions from isShowing or dismiss are swallowed.
     */
    public static void dismissIfShowing(Context context) {
        LoadingDialog2 dialog = null;
        if (instance != null) {
            dialog = instance.get();
        }
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }
}
