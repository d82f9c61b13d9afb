/*
 * Lets the user write a short verification message and send a friend request to a user found in
 * ChatContactCache. onViewCreated reads the portal and user id from the arguments. It finishes the
 * activity when the arguments or the cached profile are missing, so later methods can rely on
 * friendInfo being set. The text field is capped at 80 characters and filtered on every change,
 * and the send button is enabled only while the field holds text. sendVerification calls
 * ApiFacade.follow, and the response status code decides whether the screen opens the user's page,
 * shows a blacklist message or just finishes; each outcome is logged through reportStatus.
 */
package app.share;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

public class FriendRequestFragment extends BaseFragment {

    /**
     * Passed unchanged to ApiFacade.follow; read from key_portal, so it is 0 when that key is
     * absent.
     */
    private int portal;
    private EditText inputField;
    private View sendButton;
    private UserProfile friendInfo;
    /**
     * Replaced by each showLoading call; dismissLoading closes only the latest dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friend_verification_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // sendButton is used only to post the delayed call, and is null until initInput has run.
        if (sendButton == null) {
            return;
        }
        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(getContext(), inputField);
            }
        }, 300L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard that onResume shows after its delay.
        KeyboardUtil.hideKeyboard(getContext(), inputField);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments there is no user to request, so the activity closes before any view
        // setup.
        if (args == null) {
            getActivity().finish();
            return;
        }
        portal = args.getInt("key_portal");
        // key_user_id reads as 0 when missing; if the cache lookup finds no profile, the activity
        // also closes.
        friendInfo = ChatContactCache.getInstance().getRecord(args.getLong("key_user_id"));
        if (friendInfo == null) {
            getActivity().finish();
            return;
        }
        initTitleBar(view);
        initInput(view);
        Tracker.showVe(PathBuilder.createFrom("/FriendsRequest")
                .append("/0")
                .append("/0")
                .build());
    }

    private void initTitleBar(View view) {
        BaseTitleBar baseTitleBar = view.findViewById(R.id.title_bar);

        baseTitleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title(getString(R.string.add_friend_verification))
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).build());
    }

    private void initInput(View view) {
        inputField = view.findViewById(R.id.verification_msg);
        inputField.addTextChangedListener(textWatcher);
        // setFilters replaces any existing filters on the field with just the 80-character limit.
        inputField.setFilters(new InputFilter[] {
                InputFilters.maxLength(80)
        });
        sendButton = view.findViewById(R.id.send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerification();
            }
        });
    }

    /**
     * Does nothing while the field is empty. The button stays disabled until a reply arrives, so
     * the message cannot be sent twice. The error path and the 404 path enable it again; the other
     * outcomes finish the activity.
     */
    private void sendVerification() {
        if (TextUtils.isEmpty(inputField.getText())) {
            return;
        }
        sendButton.setEnabled(false);
        KeyboardUtil.hideKeyboard(getContext(), inputField);
        showLoading();
        // The trimmed text is sent, so leading and trailing spaces are not included.
        ApiFacade.follow(friendInfo.uuid,
                inputField.getText().toString().trim(),
                portal, new Callback<HttpResponse>() {

                    @Override
                    public void onResult(HttpResponse response) {
                        TaskRunner.execute(new TaskRunner.TaskCallback2() {
                            @Override
                            public void onFinished(Exception error) {
                                dismissLoading();
                                // 201 Created: the session for this user is hidden, a local
                                // session is ensured and the user's page opens before this screen
                                // closes.
                                if (response.statusCode == HttpURLConnection.HTTP_CREATED) {
                                    reportStatus("success");
                                    SessionManager.getInstance().hideSession(friendInfo);
                                    onRequestSent(friendInfo);
                                    getActivity().finish();
                                } else if (response.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                    ToastUtils.show(getContext(),
                                            R.string.add_friend_in_black_list,
                                            3000);
                                    reportStatus("blacklist");
                                    sendButton.setEnabled(true);
                                } else {
                                    ToastUtils.show(getContext(), R.string.add_friend_send_success, 3000);
                                    reportStatus("success");
                                    getActivity().finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int code, int total) {
                        TaskRunner.execute(new TaskRunner.TaskCallback2() {
                            @Override
                            public void onFinished(Exception error) {
                                // On a failed call the keyboard comes back and the button is
                                // enabled again, so the same text can be resent.
                                KeyboardUtil.showKeyboard(getContext(), inputField);
                                sendButton.setEnabled(true);
                                dismissLoading();
                                ToastUtils.show(getContext(), R.string.add_friend_send_failed, 3000);
                                reportStatus("fail");
                            }
                        });
                    }
                });
    }

    /**
     * Cancels any task registered under this uuid, adds a local session with type 0 only if none
     * exists, then opens the user page through the router.
     */
    private void onRequestSent(UserProfile param) {
        TaskRegistry.getInstance().cancel(param.uuid);
        if (!SessionManager.getInstance().hasSession(param.uuid)) {
            SessionManager.getInstance().addLocalSession(param.uuid, 0, param.isMyFriend());
        }
        PageRouterHolder.getRouter().openUserPage(getActivity(), param.uuid);
    }

    /**
     * As a field initializer, this watcher exists before initInput registers it. It reads
     * sendButton, which initInput assigns right after adding the listener and before any typing
     * can happen.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Button state follows only the length seen here. When filterInput later strips the
            // text to empty, this is not called again, and sendVerification checks for empty once
            // more.
            if (charSequence.length() > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            filterInput(textWatcher, editable, inputField);
        }
    };

    /**
     * For example, "hi, 你好!" becomes "hi 你好". The watcher is removed around replace because
     * replace fires the watcher again; without the removal, afterTextChanged would call this
     * method again endlessly.
     */
    private void filterInput(TextWatcher l, Editable editable, EditText e) {
        String filterStr = editable.toString().replaceAll("[^ a-zA-Z0-9\u4E00-\u9FA5]", "");// 仅允许空格、字母、数字和汉字
        e.removeTextChangedListener(l);
        editable.replace(0, editable.length(), filterStr);
        e.addTextChangedListener(l);
    }

    private void showLoading() {
        loadingDialog = new LoadingDialog();
        Bundle bd = new Bundle();
        bd.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bd);
        loadingDialog.show(getFragmentManager(), "sendCode");
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Logs /FriendsRequest/Send/0 with a single status parameter: success, blacklist or fail.
     */
    private void reportStatus(String status) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("status", status);
        Tracker.clickVe(PathBuilder.createFrom("/FriendsRequest")
                .append("/Send")
                .append("/0")
                .build(), null, params);
    }

}
