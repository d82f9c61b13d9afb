/*
 * Lets a user set a nickname and a round-cropped avatar, and closes the host activity once a
 * nickname save succeeds. The token and profile JSON come from the fragment arguments and are read
 * through TaskRunner in getLegacyColor. If that reports an exception or the token is empty, the
 * activity finishes. Every save copies userInfo into a fresh UserProfile, changes one field, sends
 * it through uploadUserInfo and ends in finishOrShowResult. The avatar path runs storage
 * permission, then CoverPicker or a FileEventCenter item into startCrop, then the file upload,
 * then a profile update carrying the returned thumbnail URL.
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
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ProfileUpdateFragment2 extends BaseFragment {

    /**
     * Holds only the most recently shown dialog: showLoading replaces it on each call and
     * hideLoading dismisses only that one.
     */
    private LoadingDialog loadingDialog;

    private EditText nicknameEdit;

    private ImageView avatarView;

    /**
     * Built in initViews with a circle crop shape; onActivityResult forwards results to it, and
     * pickListener passes the final cropped path to uploadAvatar.
     */
    private CoverPicker avatarPicker;

    /**
     * Base profile from the arguments; every update request is built from a copy of it, and only a
     * successful avatar update writes back into it, through its portrait.
     */
    private UserProfile userInfo;

    /**
     * Read from the arguments; an empty value finishes the activity before any field is filled.
     */
    private String token;

    private View modifyAvatarView;

    private View continueButton;

    /**
     * Shows how many of 30 characters are left, e.g. "Alice" leaves 25.
     */
    private TextView nameCharCount;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.login_profile_update_frament, null);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // The views must exist before this runs, because its completion step fills them through
        // fillUserInfo.
        getLegacyColor();
        Tracker.showVe(EventBuilder.of("/Nickname")
                .append("/0")
                .append("/0")
                .build());
    }

    @Override public void onResume() {
        super.onResume();
        // Shows the keyboard for the nickname field 300 ms after each resume, posted on a view;
        // onPause hides it again.
        avatarView.postDelayed(new Runnable() {
            @Override public void run() {
                KeyboardUtil.show(getContext(), nicknameEdit);
            }
        }, 300);
    }

    @Override public void onPause() {
        super.onPause();
        KeyboardUtil.hide(getActivity(), nicknameEdit);
    }

    @Override public void onDestroy() {
        // Pairs with the addListener call in initViews, so file events stop reaching this
        // fragment's picker once it is destroyed.
        FileEventCenter.getInstance().removeListener(fileEventListener);
        super.onDestroy();
    }

    /**
     * Swipe-back is allowed every time, with a Back click logged first.
     */
    @Override public boolean canSlideBack() {
        Tracker.clickVe(EventBuilder.of("/Nickname")
                .append("/Back")
                .append("/0")
                .build());
        return true;
    }

    private void initViews(View view) {
        int statusBarHeight = StringUtils.getStatusBarHeight(getActivity());
        // A negative top padding equal to the status bar height shifts the content up by that
        // amount, e.g. a 24 px bar gives a padding of -24.
        view.setPadding(0, -statusBarHeight, 0, 0);
        avatarPicker = new CoverPicker(getActivity(), true, pickListener, false);
        avatarPicker.setCropShape("circle");

        modifyAvatarView = view.findViewById(R.id.modify_avatar_view);
        avatarView = view.findViewById(R.id.avatar);
        nicknameEdit = view.findViewById(R.id.edit_nickname);
        continueButton = view.findViewById(R.id.continue_btn);
        nameCharCount = view.findViewById(R.id.name_char_count);

        nicknameEdit.setOnEditorActionListener(editorActionListener);
        nicknameEdit.setOnTouchListener(touchListener);
        nicknameEdit.addTextChangedListener(textWatcher);
        // The count starts at the full 30 and continue stays disabled until textWatcher sees text,
        // which also happens when fillUserInfo sets a saved nickname.
        nameCharCount.setText(String.valueOf(30));
        continueButton.setEnabled(false);

        modifyAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onAvatarClick();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                popFromStack();
            }
        });

        view.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Taps that isThrottled reports are dropped, so repeated taps cannot start onSkip
                // twice.
                if (ViewUtils.isThrottled(v)) {
                    return;
                }
                onSkip();
            }
        });

        // Media items delivered here go straight to the cropper; the listener is removed in
        // onDestroy.
        FileEventCenter.getInstance().addListener(fileEventListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            // The cursor appears on the first touch; returning false leaves the event unconsumed,
            // so the EditText still handles focus and cursor placement.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                nicknameEdit.setCursorVisible(true);
            }

            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Empty text disables continue and resets the count to 30; otherwise the count is 30 minus
        // the length, e.g. 12 characters show 18. Spaces alone count as text here, but
        // popFromStack trims them and rejects the result.
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s.toString())) {
                continueButton.setEnabled(false);
                nameCharCount.setText(String.valueOf(30));
            } else {
                continueButton.setEnabled(true);
                nameCharCount.setText(String.valueOf(30 - s.toString().length()));
            }
        }

        @Override public void afterTextChanged(Editable s) {

        }
    };

    private CoverPicker.PickListener pickListener = new CoverPicker.PickListener() {
        @Override public void onSourceSelected(int sourceType) {}

        @Override public void onAvatarPathSelected(String avatarPath) {
            uploadAvatar(avatarPath);
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The Done action, or an Enter key event when one is supplied, only hides the keyboard
            // and returns true to consume it; nothing is submitted from the keyboard.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideKeyboard();
                return true;
            }

            return false;
        }
    };

    private void getLegacyColor() {
        // Token and profile are read from the arguments inside the task; onFinished treats a
        // reported exception or an empty token as unusable input.
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override public void run() {
                Bundle arguments = getArguments();
                token = arguments.getString("token");
                userInfo = (UserProfile) AppContext.fromJson(arguments.getString("user_info"));
            }

            @Override public void onFinished(Exception e) {
                if (e != null || TextUtils.isEmpty(token)) {
                    // 用户信息为空或错误，退出
                    getActivity().finish();
                    return;
                }

                fillUserInfo();
            }
        });
    }

    private void fillUserInfo() {
        try {
            // Each field is applied only when non-empty; any exception while loading or filling is
            // caught and printed, and the screen stays open as it is.
            if (!TextUtils.isEmpty(userInfo.getPortrait())) {
                ImageLoadHelper.loadUser(ImageLoader2.with(this), userInfo, avatarView);
            }

            if (!TextUtils.isEmpty(userInfo.getNickname())) {
                nicknameEdit.setText(userInfo.getNickname());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳过设置，默认设置一个昵称
     */
    private void onSkip() {
        showLoading();

        //设置用户名
        UserProfile tempUserInfo = new UserProfile();
        // Edits go into a separate UserProfile, so userInfo itself keeps its values here.
        tempUserInfo.mergeFrom(userInfo);
        // The default name formats we_share_user_name with the mobile's characters from length-5
        // up to, but not including, the last one. For "0123456789" (length 10) that is
        // substring(5, 9) = "5678". A missing mobile, or one of 5 or fewer characters, gives "".
        String defaultUserName = getString(R.string.we_share_user_name,
                TextUtils.isEmpty(userInfo.getMobile()) ? "" : userInfo.getMobile().length() > 5 ? userInfo.getMobile()
                        .substring(userInfo.getMobile().length() - 5, userInfo.getMobile().length() - 1) : "");
        tempUserInfo.setNickname(defaultUserName);
        // Disabled so continue cannot send a second request while this one is pending;
        // finishOrShowResult re-enables it on failure.
        continueButton.setEnabled(false);
        uploadUserInfo(true, tempUserInfo);
    }

    private void finishOrShowResult(final boolean isSuccess, final boolean isNickName) {
        // Returns early once the fragment has no activity, because the nickname-success branch
        // calls finish on it.
        if (getActivity() == null) {
            return;
        }

        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override public void onDone(Exception e) {
                hideLoading();

                if (isNickName && isSuccess) {
                    // 昵称、直接退出
                    getActivity().finish();
                    return;
                }

                // A failed update, whether nickname or avatar, re-enables continue and shows a 3 s
                // toast. A successful avatar update reloads the image from userInfo, whose
                // portrait uploadUserInfo has already set.
                if (!isSuccess) {
                    continueButton.setEnabled(true);
                    ToastUtils.show(R.string.prof_upload_info_failed, 3000);
                } else {
                    showUploadLoading();
                    ToastUtils.show(R.string.login_update_profile_avatar, 3000);
                }
            }
        });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes picker and crop results on to avatarPicker, which reports a cropped path through
        // pickListener.
        avatarPicker.onActivityResult(requestCode, resultCode, data);
    }

    private void showLoading() {
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void popFromStack() {
        // Throttled taps are ignored. The name is trimmed, so "  Bo  " is sent as "Bo", and input
        // made only of spaces is rejected with a toast.
        if (ViewUtils.isThrottled(continueButton)) {
            return;
        }

        String nickName = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.show(R.string.edit_no_nickname_toast, 2000);
            return;
        }
        // Only the copy gets the new nickname, so userInfo is unchanged when the request fails.
        UserProfile tempUserInfo = new UserProfile();
        tempUserInfo.mergeFrom(userInfo);
        tempUserInfo.setNickname(nickName);
        continueButton.setEnabled(false);
        showLoading();
        uploadUserInfo(true, tempUserInfo);
    }

    /**
     * 提交用户信息
     *
     * @param isNickName 修改的是否是昵称
     */
    private void uploadUserInfo(final boolean isNickName, final UserProfile info) {
        // isNickName true means the nickname changed, false means the portrait. Only the portrait
        // is written back to userInfo, before finishOrShowResult reloads the avatar from it.
        // Completion tracking runs only for nickname saves, after the result has been dispatched.
        ApiFacade.updateProfile(info, new Callback<UserProfile>() {
            @Override public void onResult(UserProfile result) {
                if (!isNickName) {
                    userInfo.setPortrait(info.getPortrait());
                }
                finishOrShowResult(true, isNickName);
                if (isNickName) {
                    trackComplete("success");
                }
            }

            // Any error goes to the failure branch of finishOrShowResult, with the same
            // nickname-only tracking as success.
            @Override public void onError(int cur, int max) {
                finishOrShowResult(false, isNickName);
                if (isNickName) {
                    trackComplete("fail");
                }
            }
        });
    }

    private void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        KeyboardUtil.hide(getActivity(), nicknameEdit);
    }

    private void uploadAvatar(String avatar) {
        showLoading();
        // Sends the local file with the account uid and device token. The loading dialog stays up
        // through the follow-up profile update and is hidden by finishOrShowResult, or directly in
        // onFailed.
        AuthApi.uploadAvatar(avatar, AccountManager.getInstance().getUid(), AccountManager.getInstance().getDevToken(), new TaskCallback() {
            @Override public void onSucceeded(ApiResponse response) {
                // Expects a nested data object holding thumbnailUrl; that URL becomes the portrait
                // of the copy passed to uploadUserInfo(false, ...).
                JSONObject data = response.getData().optJSONObject("data");
                String avatarUrl = data.optString("thumbnailUrl");

                UserProfile tempUserInfo = new UserProfile();
                tempUserInfo.mergeFrom(userInfo);
                tempUserInfo.setPortrait(avatarUrl);
                uploadUserInfo(false, tempUserInfo);

                trackUploadStatus("success");
            }

            @Override public void onFailed(ApiResponse response) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override public void onDone(Exception e) {
                        hideLoading();
                    }
                });

                trackUploadStatus("fail");
            }
        });
    }

    private FileEventCenter.ChatListener fileEventListener = new FileEventCenter.ChatListenerAdapter() {
        @Override public void onMessage(final MediaItem2 item) {
            // Starts a crop of the item's file through TaskRunner.executeDelayed; the cropped
            // result returns through pickListener to uploadAvatar.
            TaskRunner.executeDelayed(new TaskRunner.TaskCallback() {
                @Override public void onDone(Exception e) {
                    avatarPicker.startCrop(Uri.fromFile(new File(item.getFilePath())));
                }
            }, 0, 10);
        }
    };

    private void onAvatarClick() {
        if (ViewUtils.isThrottled(modifyAvatarView)) {
            return;
        }

        // The picker opens only after the storage permission request below is granted.
        getPreviousFragment();
    }

    protected void getPreviousFragment() {
        // If granted, this opens the picker and logs an Avatar click; if denied, it only writes a
        // debug log, so the tap has no visible effect.
        PermissionManager.getInstance().request(this, PermissionManager.STORAGE_PERMISSIONS,
                new PermissionCallback() {
                    @Override public void onGranted() {
                        avatarPicker.show();
                        Tracker.clickVe(EventBuilder.of("/Nickname")
                                .append("/Avatar")
                                .append("/0")
                                .build());
                        Logger.debug("UI.QRScanFragment", "STORAGE_PERMISSION onGranted");
                    }

                    @Override public void onDenied(String permission) {
                        Logger.debug("UI.QRScanFragment", "STORAGE_PERMISSION onDenied");
                    }
                });
    }

    private void showUploadLoading() {
        // Loads from userInfo, so the new image appears only after uploadUserInfo has copied the
        // portrait in.
        ImageLoadHelper.loadUser(ImageLoader2.with(this), userInfo, avatarView);
    }

    private void trackUploadStatus(String status) {
        // Reports "success" or "fail" under Nickname_AvatarUploadStatus; the LinkedHashMap keeps
        // insertion order.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("status", status);
        StatsReporter.trackEvent(getContext(), "Nickname_AvatarUploadStatus", map);
    }

    private void trackComplete(String status) {
        // Logs a Complete click with its status; it is called only for nickname saves.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("status", status);
        Tracker.clickVe(EventBuilder.of("/Nickname")
                .append("/Complete")
                .append("/0")
                .build(), null, map);
    }

    @Override public String getTitle() {
        return "LoginProfile";
    }
}
