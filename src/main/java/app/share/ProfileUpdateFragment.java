/*
 * Lets a new user set a nickname and a circular-cropped avatar, then stores the profile and closes
 * the activity. The UserProfile is parsed from the "user_info" fragment argument in a background
 * task; a picked avatar path is written into it and saved without finishing, while continue sets
 * the nickname, saves, switches AccountManager to account -1000 and finishes. A FileEventCenter
 * listener, added in initViews and removed in onDestroy, sends received media paths to the
 * picker's crop step. The nickname watcher shows the remaining count out of 30 and enables
 * continue only for non-empty text.
 */
package app.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.io.File;

public class ProfileUpdateFragment extends BaseFragment {
    private ImageView avatarView;
    private EditText nicknameEdit;
    private View continueBtn;
    private View modifyAvatarView;
    private TextView charCountView;
    private CoverPicker avatarPicker;
    private UserProfile userInfo;
    /**
     * Makes the cursor visible on the first touch; returning false lets the EditText still handle
     * the touch normally.
     */
    private View.OnTouchListener cursorTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                nicknameEdit.setCursorVisible(true);
            }
            return false;
        }
    };
    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text disables continue and resets the counter to 30; otherwise "Alex" shows
            // 26.
            if (TextUtils.isEmpty(s.toString())) {
                continueBtn.setEnabled(false);
                charCountView.setText(String.valueOf(30));
            } else {
                continueBtn.setEnabled(true);
                charCountView.setText(String.valueOf(30 - s.toString().length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private CoverPicker.PickListener avatarCallback = new CoverPicker.PickListener() {
        @Override
        public void onAvatarPathSelected(String path) {
            applyNickname(path);
        }

        @Override
        public void onSourceSelected(int from) {
        }
    };
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both the IME done action and the enter key hide the keyboard and consume the event.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideKeyboard();
                return true;
            }
            return false;
        }
    };
    private FileEventCenter.ChatListener avatarUpdateListener = new FileEventCenter.ChatListenerAdapter() {

        @Override
        public void onMessage(MediaItem2 message) {
            // Cropping starts from a TaskRunner callback using the path of the received media
            // item.
            TaskRunner.executeRepeated(new TaskRunner.TaskCallback() {
                @Override
                public void onComplete(Exception e) {
                    avatarPicker.startCrop(Uri.fromFile(new File(message.getPath())));
                }
            }, 0, 10);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.login_profile_update_frament, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        getLegacyColor();
        Tracker.showVe(EventBuilder.of("/Nickname")
                .append("/0")
                .append("/0")
                .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown 300 ms after every resume, and onPause hides it again.
        avatarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(getContext(), nicknameEdit);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(getActivity(), nicknameEdit);
    }

    @Override
    public void onDestroy() {
        // Removal here balances the addListener in initViews, so no events reach the picker after
        // destruction.
        FileEventCenter.getInstance().removeListener(avatarUpdateListener);
        super.onDestroy();
    }

    @Override
    public boolean canSlideBack() {
        // Back-swipe always succeeds and is tracked as a back click.
        Tracker.clickVe(EventBuilder.of("/Nickname")
                .append("/Back")
                .append("/0")
                .build());
        return true;
    }

    private void initViews(View view) {
        // Negative top padding equal to the status-bar height pulls the content up under the
        // status bar.
        view.setPadding(0, -StringUtils.getStatusBarHeight(getActivity()), 0, 0);
        avatarPicker = new CoverPicker(getActivity(), true, avatarCallback, false);
        avatarPicker.setCropShape("circle");
        modifyAvatarView = view.findViewById(R.id.modify_avatar_view);
        avatarView = view.findViewById(R.id.avatar);
        nicknameEdit = view.findViewById(R.id.edit_nickname);
        continueBtn = view.findViewById(R.id.continue_btn);
        charCountView = view.findViewById(R.id.name_char_count);
        nicknameEdit.setOnEditorActionListener(editorActionListener);
        nicknameEdit.setOnTouchListener(cursorTouchListener);
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        charCountView.setText(String.valueOf(30));
        continueBtn.setEnabled(false);

        modifyAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick();
            }
        });
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFromStack();
            }
        });

        FileEventCenter.getInstance().addListener(avatarUpdateListener);
    }

    private void getLegacyColor() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void runInBackground() {
                Bundle args = getArguments();
                // userInfo stays null until this completes, so applyNickname ignores avatar picks
                // made earlier.
                userInfo = (UserProfile) AppContext.fromJson(args.getString("user_info"));
            }

            @Override
            public void onComplete(Exception e) {
            }
        });
    }

    private void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        KeyboardUtil.hideKeyboard(getActivity(), nicknameEdit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker needs these results to continue its selection and crop flow.
        avatarPicker.onActivityResult(requestCode, resultCode, data);
    }

    protected void popFromStack() {
        if (ViewUtils.isFastClick(continueBtn)) {
            return;
        }

        String nickname = nicknameEdit.getText().toString().trim();
        // The nickname is trimmed first, so whitespace-only input shows the toast instead of
        // saving.
        if (!TextUtils.isEmpty(nickname)) {
            // Disabling blocks repeated saves; the watcher re-enables continue on the next text
            // change.
            continueBtn.setEnabled(false);
            userInfo.setNickname(nickname);
            saveUserInfo(true, userInfo);
        } else {
            ToastUtils.showShortToast(R.string.edit_no_nickname_toast, 2000);
        }
    }

    /**
     * The profile is always stored in the background; only when isSave is true does completion
     * switch to account -1000 with an empty token and type 0, then finish the activity.
     */
    private void saveUserInfo(boolean isSave, UserProfile user) {
        TaskRunner.executeAsync(new TaskRunner.BackgroundTask() {
            @Override
            public void runInBackground() {
                AccountManager.getInstance().setAccount(user);
            }

            @Override
            public void onComplete(Exception e) {
                if (isSave) {
                    AccountManager.getInstance().onAccountSwitch(-1000L, String.valueOf(-1000L), "", 0, user);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    private void applyNickname(String path) {
        if (userInfo == null) {
            return;
        }
        // The new portrait is shown right away and stored without leaving the screen.
        userInfo.setPortrait(path);
        updateAvatar();
        saveUserInfo(false, userInfo);
    }

    private void onAvatarClick() {
        if (ViewUtils.isFastClick(modifyAvatarView)) {
            return;
        }

        getPreviousFragment();
    }

    protected void getPreviousFragment() {
        // The picker opens only after storage permissions are granted; denial is only logged.
        PermissionManager.getInstance().request(this, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                avatarPicker.show();
                Tracker.clickVe(EventBuilder.of("/Nickname")
                        .append("/Avatar")
                        .append("/0")
                        .build());
                Logger.info("UI.QRScanFragment", "STORAGE_PERMISSION onGranted");
            }

            @Override
            public void onDenied(String s) {
                Logger.info("UI.QRScanFragment", "STORAGE_PERMISSION onDenied");
            }
        });

    }

    private void updateAvatar() {
        ImageLoadHelper.loadUser(ImageLoader2.with(this), userInfo, avatarView);
    }

    @Override
    public String getTitle() {
        return "LoginProfile";
    }
}
