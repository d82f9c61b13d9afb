/*
 * Shows the account's notification switches and saves each change. The new message, message
 * detail, sound and vibrate switches are read from and written to UserPrefs right away, keyed by
 * the current uid as a string. The like, forward, follow, mention and recommend switches are
 * filled by popFromStack from AccountManager. Toggling any of them sends all five values to
 * ApiFacade.updatePrivacy through saveNotifySettings. A success writes the sent values into the
 * switches, the cached fields and AccountManager; a failure sets the switches back to the cached
 * fields.
 */
package app.share;

import app.share.TaskRunner.BackgroundTask;
import app.share.TaskRunner.TaskCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.widget.SlipButton;
import com.meldalia.uikit.fragment.BaseTitleBar;

public class NoticeSettingsFragment extends BaseFragment {
	private SlipButton newMessageSwitch;
	private SlipButton messageDetailSwitch;
	private SlipButton soundSwitch;
	private SlipButton vibrateSwitch;

	private SlipButton likeSwitch;
	private SlipButton forwardSwitch;
	private SlipButton followSwitch ;
	private SlipButton mentionSwitch;
	private SlipButton recommendSwitch;

	/**
	 * These hold the last loaded or server-confirmed values of the five server-backed switches.
	 * Each toggle sends its own new value with the other four as their switches show them, so a
	 * toggle made while another is in flight keeps both.
	 */
	private boolean likeEnabled;
	private boolean forwardEnabled;
	private boolean followEnabled;
	private boolean atEnabled;
	private boolean recommendEnabled;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.set_notice_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitleBar(view);
		initSwitches(view);
		popFromStack();
	}

	private void initTitleBar(View view) {
		BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.notice_title_bar);
		BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
				.showBack(true)
				.backClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				})
				.title(getResources().getString(R.string.settings_notifications))
				.build();
		titleBar.setConfig(config);
	}

	private void initSwitches(View view) {
		newMessageSwitch = (SlipButton) view.findViewById(R.id.notify_new_msg_option);
		// The uid is looked up on every read and write, so each value is stored for whichever
		// account is current at that moment.
		newMessageSwitch.setChecked(UserPrefs.isNewMsgNotifyOption(String.valueOf(AccountManager.getInstance().getUid())));
		newMessageSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View view, boolean checked) {
				UserPrefs.setNewMsgNotifyOption(String.valueOf(AccountManager.getInstance().getUid()),checked);
			}
		});

		messageDetailSwitch = (SlipButton) view.findViewById(R.id.notify_msg_detail_option);
		messageDetailSwitch.setChecked(UserPrefs.isMsgDetailOption(String.valueOf(AccountManager.getInstance().getUid())));
		messageDetailSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View view, boolean checked) {
				UserPrefs.setMsgDetailOption(String.valueOf(AccountManager.getInstance().getUid()),checked);
			}
		});

		soundSwitch = (SlipButton) view.findViewById(R.id.notify_sound_option);
		soundSwitch.setChecked(UserPrefs.isAlertSoundOption(String.valueOf(AccountManager.getInstance().getUid())));
		soundSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View view, boolean checked) {
				UserPrefs.setAlertSoundOption(String.valueOf(AccountManager.getInstance().getUid()),checked);
			}
		});

		vibrateSwitch = (SlipButton) view.findViewById(R.id.notify_vibrate_option);
		vibrateSwitch.setChecked(UserPrefs.isNoticeVibrateOption(String.valueOf(AccountManager.getInstance().getUid())));
		vibrateSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View view, boolean checked) {
				UserPrefs.setNoticeVibrateOption(String.valueOf(AccountManager.getInstance().getUid()),checked);
			}
		});

		// No initial value is set for the five server-backed switches; popFromStack sets them
		// after loading.
		likeSwitch = (SlipButton) view.findViewById(R.id.notify_like_option);
		likeSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View view, boolean checked) {
				// Only the toggled value comes from the callback; the other four are read from
				// their switches as they show now.
				saveNotifySettings(checked, forwardSwitch.isChecked(), followSwitch.isChecked(), mentionSwitch.isChecked(), recommendSwitch.isChecked());
			}
		});

		forwardSwitch = (SlipButton) view.findViewById(R.id.notify_forward_option);
		forwardSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View view, boolean checked) {
				saveNotifySettings(likeSwitch.isChecked(), checked, followSwitch.isChecked(), mentionSwitch.isChecked(), recommendSwitch.isChecked());
			}
		});

		followSwitch = (SlipButton) view.findViewById(R.id.notify_follow_option);
		followSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View view, boolean checked) {
				saveNotifySettings(likeSwitch.isChecked(), forwardSwitch.isChecked(), checked, mentionSwitch.isChecked(), recommendSwitch.isChecked());
			}
		});

		mentionSwitch = (SlipButton) view.findViewById(R.id.notify_at_option);
		mentionSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View view, boolean checked) {
				saveNotifySettings(likeSwitch.isChecked(), forwardSwitch.isChecked(), followSwitch.isChecked(), checked, recommendSwitch.isChecked());
			}
		});

		recommendSwitch = (SlipButton) view.findViewById(R.id.notify_recommend_option);
		recommendSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View view, boolean checked) {
				saveNotifySettings(likeSwitch.isChecked(), forwardSwitch.isChecked(), followSwitch.isChecked(), mentionSwitch.isChecked(), checked);
			}
		});
	}

	/**
	 * Reads the five flags into the fields first and then applies them to the switches. This way
	 * the fields and switches start out equal, and a failed save has a value to fall back on.
	 */
	private void popFromStack() {
		TaskRunner.executeOnUi(new BackgroundTask() {
			@Override
			public void doInBackground() {
				likeEnabled = AccountManager.getInstance().isLikeNotifyOn();
				forwardEnabled = AccountManager.getInstance().isForwardNotifyOn();
				followEnabled = AccountManager.getInstance().isFollowNotifyOn();
				atEnabled = AccountManager.getInstance().isAtNotifyOn();
				recommendEnabled = AccountManager.getInstance().isRecommendNotifyOn();
			}

			@Override
			public void onPostExecute(Exception e) {
				// mentionSwitch is driven by atEnabled, the field that stores the mention value.
				likeSwitch.setChecked(likeEnabled);
				forwardSwitch.setChecked(forwardEnabled);
				followSwitch.setChecked(followEnabled);
				mentionSwitch.setChecked(atEnabled);
				recommendSwitch.setChecked(recommendEnabled);
			}
		});
	}

	/**
	 * updatePrivacy takes the full set of five flags, so each toggle resends the other four. For
	 * example, turning like on while forward is off sends like true and forward false.
	 */
	private void saveNotifySettings(final boolean like, final boolean forward, final boolean follow,
	                                final boolean at, final boolean recommend) {
		ApiFacade.updatePrivacy(like, forward, follow, at, recommend, new Callback() {
			@Override
			public void onResult(Object result) {
				TaskRunner.executeOnUi(new TaskCallback() {
					@Override
					public void onComplete(Exception e) {
						// Applies the values that were sent, not the returned result. Each one is
						// stored in both its field and AccountManager, so a later failure or the
						// next popFromStack restores it.
						likeSwitch.setChecked(like);
						likeEnabled = like;
						AccountManager.getInstance().setLikeNotify(like);

						forwardSwitch.setChecked(forward);
						forwardEnabled = forward;
						AccountManager.getInstance().setForwardNotify(forward);

						followSwitch.setChecked(follow);
						followEnabled = follow;
						AccountManager.getInstance().setFollowNotify(follow);

						mentionSwitch.setChecked(at);
						atEnabled = at;
						AccountManager.getInstance().setAtNotify(at);

						recommendSwitch.setChecked(recommend);
						recommendEnabled = recommend;
						AccountManager.getInstance().setRecommendNotify(recommend);
					}
				});
			}

			@Override
			public void onError(int progress, int total) {
				TaskRunner.executeOnUi(new TaskCallback() {
					@Override
					public void onComplete(Exception e) {
						// Restores the last confirmed state. If like was off and a toggle to on
						// fails, likeSwitch goes back to off. A toggle whose own save already
						// succeeded keeps its value, because that success updated its field.
						likeSwitch.setChecked(likeEnabled);
						forwardSwitch.setChecked(forwardEnabled);
						followSwitch.setChecked(followEnabled);
						mentionSwitch.setChecked(atEnabled);
						recommendSwitch.setChecked(recommendEnabled);
					}
				});
			}
		});
	}
}
