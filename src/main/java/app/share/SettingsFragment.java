/*
 * Settings screen: bindViews wires each row, most of them opening a page with
 * CommonActivity.startWithFragment, while invite opens a share sheet, rate shows the rating dialog
 * and logout asks for confirmation. onResume refreshes the update badge on the about row, and
 * onDestroyView dismisses any LoadingDialog2 of the activity. The screen view and taps on privacy
 * and invite are tracked under "/Setting".
 */
package app.share;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.uikit.widget.PreferenceItem;

public class SettingsFragment extends BaseFragment{

    private PreferenceItem aboutItem;

    private ViewConfigurer unreadBadge;
    private PreferenceItem privacyItem;
    private boolean contentPreferenceEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        Tracker.showVe(PathBuilder.createFrom("/Setting").append("/0").append("/0").build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on the about row each time onResume runs.
        getLegacyColor();
    }

    @Override
    public void onDestroyView() {
        // Closes any loading dialog of this activity before super.onDestroyView().
        LoadingDialog2.dismissIfShowing(getActivity());
        super.onDestroyView();
    }

    private void bindViews(View view) {
        // Remote config decides whether the language row is shown, defaulting to shown unless the
        // device is in lite mode.
        contentPreferenceEnabled = RemoteConfig.getBoolean("content_preference_enable", !DeviceUtils.isLiteMode());
        view.findViewById(R.id.settings_notify_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.startWithFragment(getActivity(), new NoticeSettingsFragment());
            }
        });
        View autoDownloadItem = view.findViewById(R.id.settings_auto_download);
        autoDownloadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.startWithFragment(getActivity(), new AutoDownloadSettingsFragment());
            }
        });
        // The auto-download row is hidden right after binding, whatever the layout sets.
        autoDownloadItem.setVisibility(View.GONE);

        View feedbackItem = view.findViewById(R.id.settings_feedback);
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback reaches FeedbackFragment through popFromStack with no portal argument,
                // unlike the rating dialog's feedback path, which passes "rate".
                popFromStack();
            }
        });

        feedbackItem.setVisibility(View.VISIBLE);

        aboutItem = view.findViewById(R.id.settings_about);
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.startWithFragment(getActivity(), new AboutFragment());
            }
        });

        privacyItem = view.findViewById(R.id.settings_service_privacy);
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.startWithFragment(getActivity(), new PrivacyFragment());
                Tracker.clickVe(PathBuilder.createFrom("/Setting").append("/Privacy").append("/0").build());
            }
        });

        view.findViewById(R.id.settings_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 邀请好友
                showInviteDialog();
                Tracker.clickVe(PathBuilder.createFrom("/Setting").append("/Invite").append("/0").build());
            }
        });

        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        View languageItem = view.findViewById(R.id.settings_language);

        // Language goes through onLanguageClick and getPreviousFragment to LanguageFragment; the
        // autoplay row reaches AutoPlayFragment through openHelpPage.
        languageItem.setVisibility(contentPreferenceEnabled ? View.VISIBLE : View.GONE);
        languageItem.setOnClickListener(this::onLanguageClick);

        view.findViewById(R.id.settings_data_storage).setOnClickListener(this::onDataStorageClick);
        view.findViewById(R.id.settings_rate).setOnClickListener(this::onRateClick);
        view.findViewById(R.id.settings_autoplay).setOnClickListener(this::onAutoplayClick);
    }

    private void onLanguageClick(View view) {
        getPreviousFragment();
    }

    private void onDataStorageClick(View view) {
        CommonActivity.startWithFragment(getContext(), new StorageSettingsFragment());
    }

    private void onRateClick(View view) {
        showRatePopupNow();
    }

    private void onAutoplayClick(View view) {
        openHelpPage();
    }

    private void getPreviousFragment() {
        CommonActivity.startWithFragment(getContext(), new LanguageFragment());
    }

    /**
     * Does nothing when getActivity() is null. The badge is built once and reused.
     */
    private void getLegacyColor() {
        if (getActivity() == null) {
            return;
        }

        if (unreadBadge == null) {
            // The badge attaches to the about row's right view, so aboutItem must already be
            // bound; onResume runs after onViewCreated, which ensures that.
            unreadBadge = new BadgeViewBuilder(getContext()).bindTarget(aboutItem.getRightView());
            unreadBadge.setBackground(getResources().getDrawable(R.drawable.chat_item_bg_unread))
                .setScale(13.0F, true)
                .setMargin(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        // setColor gets -1 when UpdateManager.hasNewVersion is true and 0 otherwise, and this is
        // re-evaluated on each resume, so the badge follows update checks made while the screen
        // was away.
        unreadBadge.setColor(UpdateManager.hasNewVersion(getActivity()) ? -1 : 0);
    }

    private void showInviteDialog() {
        // The invite text names the user and ends with the download link, to which the sheet adds
        // the r parameter.
        String message = getResources().getString(R.string.invite_message,
                AccountManager.getInstance().getAccount().getNickname(), "https://share.example/download");
        ShareLinkDialog dialog = new ShareLinkDialog(message, this, getFragmentManager(), null, 201);
        dialog.setPortal("Setting");
        dialog.show();
    }

    private void openHelpPage() {
        CommonActivity.startWithFragment(getContext(), new AutoPlayFragment());
    }

    private void showRatePopupNow() {
        // Calls showRatePopup directly, skipping shouldShowRate, so a rating opened from settings
        // still raises the show count and stores the date and version that later gate the
        // automatic prompt.
        RateDialogHelper.showRatePopup(getActivity(), "");
    }

    public void popFromStack() {
        CommonActivity.startWithFragment(getContext(), new FeedbackFragment());
    }

    /**
     * The confirm dialog takes its text and button labels from the "msg", "ok_button" and
     * "cancel_button" arguments; cancelling does nothing.
     */
    private void showLogoutDialog() {
        ConfirmDialogFragment2 dialogFragment = new ConfirmDialogFragment2();
        dialogFragment.setButtonListener(new BaseDialogFragment2.ButtonListener() {
            @Override
            public void onConfirm() {
                // Sign-out runs as a background task that is not awaited: the activity finishes
                // right after submitting it, and onFinished ignores any error.
                TaskRunner.submit(new TaskRunner.Task() {
                    @Override
                    public void doInBackground() {
                        AccountManager.getInstance().signOut();
                    }

                    @Override
                    public void onFinished(Exception e) {

                    }
                });
                getActivity().finish();
            }

            @Override
            public void onCancelled() { }
        });

        // If setting the arguments or showing the dialog throws, for example after the state was
        // saved, the activity is finished instead of staying on screen.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("msg", getString(R.string.dialog_logout_content));
            bundle.putString("ok_button", getString(R.string.settings_logout_caps));
            bundle.putString("cancel_button", getString(R.string.common_operate_cancel_caps));

            dialogFragment.setArguments(bundle);
            dialogFragment.show(getChildFragmentManager(), "logout");
        } catch (Exception e) {
            getActivity().finish();
        }
    }
}
