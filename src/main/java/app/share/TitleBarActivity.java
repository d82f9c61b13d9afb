/*
 * Wraps each subclass's content in a shared title bar that sits below the status bar. onCreate
 * installs the title layout, styles the bar and its buttons through overridable getters that
 * switch on isLightTitleBar, and sends button clicks to the abstract handlers. Subclasses must
 * call setContentView only after super.onCreate, because the override adds their view into the
 * frame found there. Back presses from the button and from the key are reported under one event
 * name with different labels.
 */
package app.share;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blizchat.R;

public abstract class TitleBarActivity extends BaseActivity {
	private View titleBar;
	private FrameLayout contentFrame;
	protected TextView titleText;
	private Button returnButton;
	private Button rightButton;
	private View contentView;

	protected abstract void onRightButtonClicked();

	protected abstract void onBackClicked();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calling super skips the override below, so the title layout becomes the activity's
		// content instead of being added into contentFrame.
		super.setContentView(R.layout.common_activity_base_title);

		titleBar = findViewById(R.id.common_titlebar);
		// Runs after titleBar is assigned, since it reads that view's layout params.
		applyStatusBarOffset();
		ViewUtils.applyBackground(titleBar, getTitleBarBackground());

		// This frame holds the title layout; later content views are added to it as siblings.
		contentFrame = (FrameLayout) findViewById(android.R.id.content);

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setTextColor(getResources().getColor(
				getTitleTextColor()));

		returnButton = (Button) findViewById(R.id.return_view);
		ViewUtils.applyBackground(returnButton, getReturnButtonBackground());

		rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setTextColor(getResources().getColorStateList(
				getRightButtonTextColor()));

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightButtonClicked();
			}
		});
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClicked();
				StatsReporter.report(TitleBarActivity.this, "ActivityBackMode", "titlebar");
			}
		});

	}

	protected int getTitleBarBackground() {

		return isLightTitleBar() ? R.drawable.common_title_bg_white
				: R.color.primary_blue;
	}

	protected int getTitleTextColor() {
		return isLightTitleBar() ? R.color.common_actionbar_title_color_dark
				: R.color.color_ffffff;
	}

	protected int getReturnButtonBackground() {
		return isLightTitleBar() ? R.drawable.common_titlebar_return_bg_black
				: R.drawable.common_titlebar_return_bg;
	}

	protected int getRightButtonTextColor() {
		return isLightTitleBar() ? R.color.common_titlebar_button_text_color_black
				: R.color.common_titlebar_button_text_color;
	}

	@Override
	public void onBackKeyPressed() {
		StatsReporter.report(this, "ActivityBackMode", "backkey");
		super.onBackKeyPressed();
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(View.inflate(this, layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.TOP;
		// Margin is the title height plus the status bar height unless the view fits system
		// windows, e.g. 144 + 72 = 216 px, or 144 px when it fits.
		lp.topMargin = (int) getResources().getDimension(R.dimen.common_title_height)
				+ (view.getFitsSystemWindows() ? 0 : StringUtils.getStatusBarHeight(this));
		// Insert before the last child so the title bar stays on top
		contentFrame.addView(view, contentFrame.getChildCount() - 1, lp);
		// Only the latest view is kept here; earlier views stay in the frame.
		contentView = view;

	}

	public void setTitleText(int resId) {
		// titleText is null until onCreate has run.
		if (titleText != null) {
			titleText.setText(resId);
		}
	}

	// Pushes the title bar below the status bar
	private void applyStatusBarOffset() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleBar
				.getLayoutParams();
		lp.topMargin = StringUtils.getStatusBarHeight(this);
		titleBar.setLayoutParams(lp);
	}

}
