/*
 * A non-cancelable intro dialog that invites the user to open the card deck. Construction logs
 * that the popup was shown. The title, body and button texts come from remote config, and an empty
 * value keeps the layout's own text. Confirm logs the click, opens FeelingLuckFragment for a
 * result with request code 1009 and dismisses. Cancel logs the click and dismisses.
 */
package app.share;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;

public class FeelingLuckGuideDialog extends BaseDialog {

	private TextView titleView;
	private TextView contentView2;
	private TextView buttonView;
	private Activity activity;

	public FeelingLuckGuideDialog(Activity activity) {
		super(activity, R.style.Base_DialogTheme);
		this.activity = activity;
		setCancelable(false);
		getWindow().setWindowAnimations(R.style.Base_DialogTheme);

		Tracker.showPopup(PathBuilder.createFrom("/Explore").append("/Lucky")
				.build());
	}

	@Override
	public void onBackPressed() {
		// With setCancelable(false), the base back handling does not close the dialog, so the
		// explicit dismiss lets Back close it anyway.
		super.onBackPressed();
		dismiss();
	}

	@Override
	protected void initLayout() {
		contentView = View.inflate(getContext(), R.layout.feelingluck_guide_dialog, null);

		titleView = contentView.findViewById(R.id.title);
		String titleText = RemoteConfig.getString("explore_feeling_luck_guide_title", "");
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
		}
		contentView2 = contentView.findViewById(R.id.content);
		String contentText = RemoteConfig.getString("explore_feeling_luck_guide_content", "");
		if (!TextUtils.isEmpty(contentText)) {
			contentView2.setText(contentText);
		}
		buttonView = contentView.findViewById(R.id.feeling_luck);
		String buttonText = RemoteConfig.getString("explore_feeling_luck_guide_button_text", "");
		if (!TextUtils.isEmpty(buttonText)) {
			buttonView.setText(buttonText);
		}
		buttonView.setOnClickListener((v) -> onConfirmClicked(v));
		contentView.findViewById(R.id.cancel).setOnClickListener((v) -> onCancelClicked(v));

	}

	private void onConfirmClicked(View v) {
		Tracker
				.clickPopup(PathBuilder.createFrom("/Explore").append("/Lucky").build(),
						"/ToSave");
		openLuckyFragment();
	}

	private void onCancelClicked(View v) {
		Tracker
				.clickPopup(PathBuilder.createFrom("/Explore").append("/Lucky").build(),
						"/Close");
		dismiss();
	}

	private void openLuckyFragment() {
		FeelingLuckFragment fragment = new FeelingLuckFragment();
		CommonActivity.startForResult(activity, fragment, 1009);
		dismiss();
	}

}
