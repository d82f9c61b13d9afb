/*
 * Shows the pending account's avatar and display name and offers three actions: close, sign in
 * again with that account, or open phone login. In onViewCreated it reads the pending account from
 * AccountManager and finishes the host activity if there is none. Otherwise it binds the views,
 * registers one listener with AccountManager and one with LoginEventCenter, and reports an
 * exposure event. Either listener finishes the activity from a TaskRunner completion callback, and
 * onDestroyView removes both listeners.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.account.login.phone.PhoneLoginActivity;

public class GuestLoginFragment extends BaseFragment {
    private ImageView avatarView;
    private TextView nicknameView;
    private UserProfile currentUser;
    /**
     * Any account change finishes the host activity, but the finish call is made from the
     * TaskRunner completion callback rather than inside onAccountChanged itself. A cleared account
     * is ignored.
     */
    private AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged() {
            TaskRunner.execAsync(new TaskRunner.TaskCallback2() {
                @Override
                public void onComplete(Exception error) {
                    getActivity().finish();
                }
            });
        }

        @Override
        public void onAccountCleared() {

        }
    };
    /**
     * Reacts to LoginEventCenter cancel actions, such as the notifyCancel that VerifyCodeFragment
     * posts after logging in again as the same account, by finishing this screen's activity.
     */
    private LoginEventCenter.ActionListener guestListener = new LoginEventCenter.ActionListener() {
        @Override
        public void onCancel() {
            TaskRunner.execAsync(new TaskRunner.TaskCallback2() {
                @Override
                public void onComplete(Exception error) {
                    getActivity().finish();
                }
            });

        }
    };

    @Override
    public String getTitle() {
        // This is the same root path that every exposure and click event below is built from.
        return "/SecondLogin";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guest_login_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pending account must be set before this screen opens. When it is null, the activity
        // finishes and neither the views nor the listeners are set up.
        currentUser = AccountManager.getInstance().getPendingAccount();
        if (currentUser == null) {
            getActivity().finish();
            return;
        }
        initViews(view);
        getLegacyColor();
    }

    @Override
    public void onDestroyView() {
        AccountManager.getInstance().removeListener(accountListener);
        LoginEventCenter.getInstance().removeActionListener(guestListener);
        super.onDestroyView();
    }

    private void initViews(View view) {
        avatarView = view.findViewById(R.id.avatar);
        nicknameView = view.findViewById(R.id.nickname);

        ImageLoadHelper.loadUser(ImageLoader2.with(this), currentUser, avatarView);
        nicknameView.setText(DisplayNameHelper.getDisplayName(currentUser));

        view.findViewById(R.id.close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClose();
                getActivity().finish();
            }
        });

        // The switch_account view records a DirectLogin click and then signs the pending account
        // in again in the background. It does not close the screen.
        view.findViewById(R.id.switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackDirectLogin();
                popFromStack();
            }
        });

        // The login view records a SwitchAccount click and opens the phone login activity, leaving
        // this activity open underneath.
        view.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSwitchAccount();
                getPreviousFragment();
            }
        });

        // The listeners are added only after the views are bound, which means only when a pending
        // account exists.
        AccountManager.getInstance().addListener(accountListener);
        LoginEventCenter.getInstance().addActionListener(guestListener);
    }

    private void popFromStack() {
        // reSignIn is handed to TaskRunner as a task named "login". This method neither waits for
        // it nor navigates afterwards.
        TaskRunner.execAsync(new TaskRunner.NamedTask("login") {
            @Override
            public void execute() {
                AccountManager.getInstance().reSignIn();
            }
        });
    }

    private void getPreviousFragment() {
        PhoneLoginActivity.start(getActivity());
    }

    private void getLegacyColor() {
        // Reports the exposure path /SecondLogin/0/0 each time the view is created with a pending
        // account.
        Tracker.showVe(PathBuilder.createFrom("/SecondLogin")
                .append("/0")
                .append("/0")
                .build());
    }

    private void trackDirectLogin() {
        Tracker.clickVe(PathBuilder.createFrom("/SecondLogin")
                .append("/DirectLogin")
                .append("/0")
                .build());
    }

    private void trackSwitchAccount() {
        // The click path is /SecondLogin/SwitchAccount/0, and it is recorded by the login view.
        Tracker.clickVe(PathBuilder.createFrom("/SecondLogin")
                .append("/SwitchAccount")
                .append("/0")
                .build());
    }

    private void trackClose() {
        Tracker.clickVe(PathBuilder.createFrom("/SecondLogin")
                .append("/Close")
                .append("/0")
                .build());
    }
}
