/*
 * Shows privacy settings: a switch that controls friend confirmation, and entries that open the
 * blacklist and group invitation screens. Toggling the switch builds a copy of the current account
 * with friendConfirmation changed and passes it to saveProfile. saveProfile shows the loading
 * dialog through popFromStack and sends the profile with ApiFacade.updateProfile. It dismisses the
 * dialog through getPreviousFragment on success and on failure. The screen view and the group
 * invitation tap are reported to Tracker.
 */
package app.share;

import app.share.TaskRunner.TaskCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.widget.SlipButton;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.meldalia.uikit.widget.PreferenceItem;

public class PrivacyFragment extends BaseFragment {
    private SlipButton confirmFriendSwitch;
    private PreferenceItem blacklistItem;
    private PreferenceItem groupInvitationItem;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privacy_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initViews(view);
        Tracker.showVe(EventBuilder.of("/Privacy").
                append("/0").
                append("/0").
                build());
    }

    @Override
    public void onResume() {
        super.onResume();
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
                .title(getResources().getString(R.string.common_content_privacy))
                .build();
        titleBar.setConfig(config);
    }

    private void initViews(View view) {
        confirmFriendSwitch = (SlipButton) view.findViewById(R.id.confirm_friend_slip);
        // Without an account the switch is neither set nor listened to, so toggling it saves
        // nothing.
        if (AccountManager.getInstance().getAccount() != null) {
            confirmFriendSwitch.setChecked(AccountManager.getInstance().getAccount().friendConfirmation);
            confirmFriendSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void onChanged(View view, boolean checked) {
                    setConfirmFriend(checked);
                }
            });
        }

        blacklistItem = (PreferenceItem) view.findViewById(R.id.blacklist_item);
        blacklistItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.startWithFragment(getActivity(), new BlacklistFragment());
            }
        });

        groupInvitationItem = (PreferenceItem) view.findViewById(R.id.group_invitation_item);
        groupInvitationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.startWithFragment(getActivity(), new GroupInvitationFragment());
                // The tap is tracked after the group invitation screen has been started.
                Tracker.clickVe(EventBuilder.of("/Privacy").append("/GroupPrivacy").append("/0").build());
            }
        });
    }


    /**
     * Starts from a new profile merged from the current account and sets friendConfirmation on
     * that new object, not on the account.
     */
    private void setConfirmFriend( boolean confirmed) {
        UserProfile info = new UserProfile();
        info.mergeFrom(AccountManager.getInstance().getAccount());
        info.friendConfirmation = confirmed;
        saveProfile(info);
    }

    /**
     * A null profile returns before any dialog is shown, so nothing needs dismissing.
     */
    private void saveProfile(UserProfile userInfo) {
        if (userInfo == null) {
            return;
        }
        popFromStack();
        ApiFacade.updateProfile(userInfo, new Callback<UserProfile>() {
            @Override
            public void onResult(final UserProfile userInfo) {
                TaskRunner.execute(new TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        getPreviousFragment();
                    }
                });
            }

            @Override
            public void onError(int i, int i1) {
                // A failure also closes the dialog, then shows a short toast.
                TaskRunner.execute(new TaskCallback() {
                    @Override
                    public void onComplete(Exception e) {
                        getPreviousFragment();
                        ToastUtils.show(R.string.prof_upload_info_failed, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Each call creates and shows a new dialog and replaces loadingDialog without dismissing an
     * earlier one, so getPreviousFragment only reaches the latest.
     */
    private void popFromStack() {
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", this.getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(this.getFragmentManager(), "sendCode");
    }

    /**
     * Does nothing if no dialog has been created.
     */
    private void getPreviousFragment() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
