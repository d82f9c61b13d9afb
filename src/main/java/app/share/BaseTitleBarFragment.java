/*
 * Builds a fragment view that places a subclass's layout under a shared title bar. onCreateView
 * inflates the common title layout, inserts the subclass content from getLayoutResId into it, then
 * styles the bar, title text, back button and right button. Four resource getters supply those
 * styles, and each picks a light or dark variant by isLightTitleBar. Back clicks go to the
 * abstract onBackClick and are then reported as a stats label. Right-button clicks go to
 * onRightButtonClick, which does nothing unless overridden.
 */
package app.share;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blizchat.R;

public abstract class BaseTitleBarFragment extends BaseFragment {

    private ViewGroup rootView;
    private View contentView;
    private TextView titleText;
    private View titleBar;
    private Button backButton, rightButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.common_fragment_base_title, container, false);
        // Inflated with no parent, so the content root's own layout params are dropped and
        // replaced by the full-size params built below.
        contentView = inflater.inflate(getLayoutResId(), null);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        // A top margin equal to the title height keeps the content from starting under the title
        // bar.
        params.topMargin = (int) getResources().getDimension(R.dimen.common_title_height);
        // Inserting at childCount - 1 places the content before the root's last child, so that
        // child is drawn over the content.
        rootView.addView(contentView,
                rootView.getChildCount() - 1, params);

        titleBar = rootView.findViewById(R.id.common_titlebar);
        setTitleBarBackground(getTitleBarBackground());

        titleText = (TextView) rootView.findViewById(R.id.title_text);
        titleText.setTextColor(getResources().getColor(getTitleTextColor()));

        backButton = (Button) rootView.findViewById(R.id.return_view);
        ViewUtils.setBackgroundResource(backButton, getReturnButtonBackground());

        rightButton = (Button)rootView.findViewById(R.id.right_button);
        rightButton.setTextColor(getResources().getColorStateList(getRightButtonTextColor()));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButtonClick();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
                // The stats report runs after onBackClick returns.
                StatsReporter.reportLabel(getActivity(), "ActivityBackMode", "titlebar");
            }
        });

        return rootView;
    }

    protected int getTitleBarBackground() {
        return isLightTitleBar() ? R.drawable.common_title_bg_white : R.color.primary_blue;
    }

    protected int getTitleTextColor() {
        return isLightTitleBar() ? R.color.common_actionbar_title_color_dark : R.color.color_ffffff;
    }

    protected int getReturnButtonBackground() {
        return isLightTitleBar() ? R.drawable.common_titlebar_return_bg_black : R.drawable.common_titlebar_return_bg;
    }

    protected int getRightButtonTextColor() {
        return isLightTitleBar() ? R.color.common_titlebar_button_text_color_black : R.color.common_titlebar_button_text_color;
    }

    /**
     * Defaults to the light variant; overriding it flips all four style getters at once.
     */
    public boolean isLightTitleBar() {
        return true;
    }

    protected TextView getTitleText() {
        return titleText;
    }

    protected void setTitle(String title) {
        // Skipped before onCreateView has run, and once the fragment has no activity or is
        // detached.
        if (getActivity() == null || titleText == null || isDetached()) {
            return;
        }
        titleText.setText(title);
    }

    /**
     * size is a dimension resource id, not a pixel value. Its pixel size is applied as raw pixels,
     * and any failure during the lookup is ignored.
     */
    protected void setTitleTextSize(int size) {
        if (getActivity() != null && titleText != null && !isDetached()) {
            try {
                                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
            } catch (Exception e) {

            }
        }
    }

    protected abstract int getLayoutResId();
    protected abstract void onBackClick();

    protected void onRightButtonClick() {}

    protected Button getRightButton() {
        return rightButton;
    }

    protected void setTitleBarBackground(int resId) {
        ViewUtils.setBackgroundResource(titleBar, resId);
    }

    /**
     * The common_titlebar view must be a FrameLayout, or this cast throws.
     */
    protected FrameLayout getTitleBar() {
        return (FrameLayout) titleBar;
    }

}
