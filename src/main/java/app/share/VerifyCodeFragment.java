/*
 * Verification-code screen for phone login. It shows the number the code went to, sizes the code
 * input from AuthCodeConfig, and gates resend and call-me behind a countdown shared through
 * CountDownManager. Once the input is complete, it waits about a second and calls AuthApi.login.
 * The response is parsed in the background to either switch accounts or merge into the current
 * one, and the outcome goes to the host through VerifyCodeListener. An SMS Retriever receiver
 * fills the code automatically. Arguments must come from newInstance before onCreate, because the
 * view code dereferences both of them.
 */
package app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.google.android.gms.common.api.Status;
import com.meldalia.imt.account.widget.VerifyCodeEditText;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码界面。如果使用短信验证码，可通过使用本类实现自动提取短信验证码登录功能。
 */

public class VerifyCodeFragment extends BaseFragment implements CountDownManager.CountDownListener, VerifyCodeEditText.InputCompleteListener {
    /**
     * Log tag used only by the SMS receiver's debug messages.
     */
    private static final String logTag = "dhd";
    private TextView sendNumberView;
    private VerifyCodeEditText codeInputView;
    //国家、手机号码
    private CountryCode countryCode;
    /**
     * Supplies the code length and the resend interval in seconds. initViews, the countdown text
     * and the visibility rule all read it, so it must be non-null.
     */
    private AuthCodeConfig sendCodeResult;
    private View resendSmsLayout;
    private TextView resendSmsText;
    private TextView countDownSmsView;
    private View callMeLayout;
    private TextView callMeText;
    private TextView countDownCallView;
    /**
     * Replaced on every showLoadingDialog call, so dismissLoadingDialog closes only the most
     * recent dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Stays null when the host does not implement VerifyCodeListener. In that case every notify
     * method does nothing.
     */
    private VerifyCodeListener listener;
    /**
     * Set when the views are built. The time from here until the login response is reported as the
     * verification duration.
     */
    private long sendStartTime;
    // 用于登录统计，读取短信自动填入验证码后设置为true
    private boolean manualInput;

    /**
     * Both values are stored under the keys read back in onCreate(Bundle), so CountryCode and
     * AuthCodeConfig must be Serializable.
     */
    public static VerifyCodeFragment newInstance(CountryCode countryCode, AuthCodeConfig config) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();

        Bundle args = new Bundle();
        args.putSerializable("country_code_item", countryCode);
        args.putSerializable("send_code_response", config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields stay null, and showSendNumber and setCodeCount dereference
        // them, so the fragment has to be created through newInstance.
        if (args != null) {
            countryCode = (CountryCode) args.getSerializable("country_code_item");
            sendCodeResult = (AuthCodeConfig) args.getSerializable("send_code_response");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it is not attached here and the container is
        // not used for layout parameters.
        return View.inflate(getContext(), R.layout.bind_verify_code_edit_frament, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the result listener only if it implements VerifyCodeListener.
        if (context instanceof VerifyCodeListener) {
            listener = (VerifyCodeListener) context;
        }
        // The countdown listener and the SMS receiver registered here are released in onDetach().
        CountDownManager.setListener(this);
        // Registers smsReceiver on the host context.
        getPreviousFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CountDownManager.removeListener();
        // Unregisters smsReceiver, which pairs with the registration done in onAttach.
        getLegacyColor();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        sendNumberView = view.findViewById(R.id.tv_send_number);
        codeInputView = view.findViewById(R.id.verify_code_edit_view);
        resendSmsLayout = view.findViewById(R.id.resend_sms);
        resendSmsText = view.findViewById(R.id.resend_smd_tv);
        countDownSmsView = view.findViewById(R.id.count_down_sms);
        callMeLayout = view.findViewById(R.id.call_me);
        callMeText = view.findViewById(R.id.call_me_tv);
        countDownCallView = view.findViewById(R.id.count_down_call_me);

        // When every cell is filled, the input view calls this fragment's onInputComplete.
        codeInputView.setInputCompleteListener(this);

        showSendNumber();
        resendSmsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
                Tracker.clickVe(PathBuilder.createFrom("/LinkMobile").append("/Verification").append("/Resend").build());
            }
        });
        callMeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call-me action only shows a toast for 3000 ms.
                ToastUtils.show("to be expected...", 3000);
            }
        });

        // Clears and re-enables the input, then opens the keyboard after 500 ms.
        resetCodeInput();
        // The number of input cells equals the code length from the server config.
        codeInputView.setCodeCount(sendCodeResult.getAuthCodeLen());

        // Must run after the countdown views are found, because it writes into them and toggles
        // the resend controls.
        updateCountDown();
        sendStartTime = System.currentTimeMillis();

        // 注册自动读取短信的接收者
        getPreviousFragment();

        // On low-end devices the flash drawable is not loaded, because setupFlashEffect has an
        // empty body.
        if (DeviceUtils.isLowEndDevice()) {
            setupFlashEffect(view);
        } else {
            loadFlashIcon(view);
        }
    }

    private void loadFlashIcon(View view) {
        ImageLoadHelper.loadResource(getActivity(), R.drawable.main_guest_flash_bg,
                (ImageView) view.findViewById(R.id.flash_icon), 0);
    }

    private void setupFlashEffect(View view) {
    }

    private void getPreviousFragment() {
        // Skipped when the fragment has no context. The broadcast-permission argument restricts
        // delivery to senders that hold the Play services SEND permission, and the null handler
        // runs onReceive on the main thread.
        if (getContext() != null) {
            //注册广播接收器
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            getContext().registerReceiver(smsReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
        }
    }

    private void getLegacyColor() {
        if (getContext() != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so this call has to follow a registration.
            getContext().unregisterReceiver(smsReceiver);
        }
    }

    private void updateCountDown() {
        // Integer division truncates the remaining time to whole seconds. For example, 59,800 ms
        // gives 59, and no running countdown gives 0 or less.
        long total = CountDownManager.getRemainingMillis() / 1000;
        // When nothing remains, the label shows the full interval instead. For example, total 0
        // with an interval of 60 displays 60.
        countDownSmsView.setText(getString(R.string.login_verify_code_timing, total > 0 ? total : sendCodeResult.getIntervalTime()));
        countDownCallView.setText(getString(R.string.login_verify_code_timing, total > 0 ? total : sendCodeResult.getIntervalTime()));
        // Resend and call-me become enabled at one second or less, which matches the rule in
        // updateCountDownText.
        setResendEnabled(total <= 1);
        updateCountDownState(total);
        // The resend exposure is reported here only when resend is already available as the views
        // are built.
        if (total <= 1) {
            Tracker.showVe(PathBuilder.createFrom("/LinkMobile").append("/Verification").append("/Resend").build());
        }
    }

    private void showSendNumber() {
        // Formats the number as "+dial number". For example, dialCode 44 and phoneNumber 7700 give
        // "+44 7700".
        String number = getString(R.string.login_code_send_info, String.format("+%s %s", countryCode.dialCode, countryCode.phoneNumber));
        sendNumberView.setText(number);
    }

    private void resetCodeInput() {
        codeInputView.clearAll();
        codeInputView.setEnabled(true);
        // The keyboard opens through the input view's handler after 500 ms, for whichever cell has
        // focus at that moment.
        codeInputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 500);
    }

    private void showKeyboard() {
        // When no cell has focus, the keyboard is left alone.
        EditText currentInput = codeInputView.getFocusEditText();
        if (currentInput != null) {
            KeyboardUtil.showSoftInput(getActivity(), currentInput);
        }
    }

    private void hideKeyboard() {
        EditText currentInput = codeInputView.getFocusEditText();
        if (currentInput != null) {
            KeyboardUtil.hideSoftInput(getActivity(), currentInput);
        }
    }

    @Override
    public void onInputComplete(final String code) {
        // The input stays disabled until resetCodeInput re-enables it on a failure path.
        codeInputView.setEnabled(false);
        // 延迟执行
        TaskRunner.exec(new TaskRunner.TaskCallback2() {
            @Override
            public void onComplete(Exception error) {
                // 验证短信验证码
                verifyCode(code);
            }
        }, 1000);
    }

    /**
     * 显示请求中dialog，请求登陆或注册。
     *
     * @param code 验证码
     */
    private void verifyCode(String code) {
        // A session report is sent before every login attempt.
        new AppSessionReporter().report();
        showLoadingDialog();
        hideKeyboard();
        // Logs in with the dial code, the phone number and the entered code. The success and
        // failure callbacks each move their UI work into a TaskRunner completion callback.
        AuthApi.login(countryCode.dialCode, countryCode.phoneNumber, code, new TaskCallback() {
            @Override
            public void onSucceeded(final ApiResponse response) {
                handleLoginResponse(response);
                // The success status is recorded right after parsing is scheduled, not after it
                // finishes.
                trackVerificationStatus("success", System.currentTimeMillis() - sendStartTime);
            }

            @Override
            public void onFailed(final ApiResponse response) {
                // The error status is recorded first. The host is then notified, the dialog
                // dismissed, and the input cleared and re-enabled.
                trackVerificationStatus("error", System.currentTimeMillis() - sendStartTime);
                TaskRunner.exec(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception error) {
                        notifyLoginFailed(new LoginException(response.getCode(), response.getMessage()), "");
                        dismissLoadingDialog();
                        resetCodeInput();
                    }
                });
            }
        });
    }

    private void handleLoginResponse(final ApiResponse response) {
        // runInBackground fills token, profile and parseError, and onComplete reads them
        // afterwards to decide between success and failure.
        TaskRunner.exec(new TaskRunner.TaskCallback() {
            String token;
            UserProfile profile;
            Exception parseError;

            @Override
            public void runInBackground() {
                JSONObject resp = response.getData();
                try {
                    // A missing "data" object throws JSONException and becomes parseError. A
                    // missing token yields an empty string, which onComplete treats as a failure.
                    JSONObject outerData = resp.getJSONObject("data");
                    token = outerData.optString("token");
                    JSONObject user = outerData.optJSONObject("user");
                    profile = UserProfile.fromJson(user.toString(), UserProfile.class);
                    // The region code comes from the chosen country, and the other two region
                    // fields are left empty.
                    profile.setRegion(countryCode.regionCode, "", "");
                    // 是否切换账号
                    boolean accountSwitch;
                    // 匹配多账号
                    UserProfile me = AccountManager.getInstance().getAccount();
                    // The login counts as the same account only when a stored account exists and
                    // both its uuid and AccountManager's uid match the response. With no stored
                    // account, the login counts as a switch.
                    if (me != null && me.getUuid() == profile.uuid && AccountManager.getInstance().getUid() == profile.uuid) {
                        accountSwitch = false;
                    } else {
                        accountSwitch = true;
                    }

                    JSONObject obj = outerData.optJSONObject("user");
                    // optBoolean returns false when the key is missing.
                    Boolean isShowLanguageCard = obj.optBoolean("isShowLanguageCard");
                    AccountManager.getInstance().setLanguageCard(isShowLanguageCard, profile.uuid);

                    if (accountSwitch) {
                        AccountManager.getInstance().onAccountSwitch(profile.uuid, profile.rstId, token, profile.getType(), profile);
                    } else {
                        // For the same account, server fields merge into the stored profile, and
                        // the token becomes both localId and the dev token. The type is stored
                        // first: setAccount's listeners (the profile page's phone row) read it.
                        me.mergeFrom(profile);
                        me.localId = token;
                        AccountManager.getInstance().setUserType(me.getType());
                        AccountManager.getInstance().setAccount(me);
                        AccountManager.getInstance().setUid(me.uuid);
                        AccountManager.getInstance().setRstId(me.rstId);
                        AccountManager.getInstance().setDevToken(me.localId);
                        // Cancel listeners fire here, for example GuestLoginFragment's, which
                        // finishes its activity.
                        LoginEventCenter.getInstance().notifyCancel();
                    }
                    // A flag counts as on only when its value is 1. A missing key or any other
                    // value gives false.
                    boolean noticeLikeStatus = obj.optInt("noticeLikeStatus") == 1;       // 赞
                    boolean noticeForwardStatus = obj.optInt("noticeForwardStatus") == 1; // 转发
                    boolean noticeFollowStatus = obj.optInt("noticeFollowStatus") == 1;   // 关注
                    boolean noticeAtStatus = obj.optInt("noticeAtStatus") == 1;           // @我
                    boolean noticeRecommendStatus = obj.optInt("noticeRecommendStatus") == 1;  // 推荐
                    // optInt returns 0 when groupPrivacy is missing.
                    int groupPrivacy = obj.optInt("groupPrivacy");  //群聊
                    AccountManager.getInstance().setNotifyOptions(noticeLikeStatus, noticeForwardStatus, noticeFollowStatus,
                            noticeAtStatus, noticeRecommendStatus);
                    AccountManager.getInstance().setGroupPrivacy(groupPrivacy);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Keeps the server response code and carries the parse message.
                    parseError = new LoginException(response.getCode(), e.getMessage());
                }
            }

            @Override
            public void onComplete(Exception error) {
                dismissLoadingDialog();
                // A failure is any error, an empty token or a null profile, and error takes
                // precedence over parseError. With an empty token and no exception,
                // notifyLoginFailed receives null, so only the input is reset.
                if (error != null || TextUtils.isEmpty(token) || profile == null) {
                    notifyLoginFailed(error != null ? error : parseError, "");
                    resetCodeInput();
                } else {
                    notifyLoginSuccess();
                    // 若还没有完善资料，跳转到完善资料页面
                    if (TextUtils.isEmpty(DisplayNameHelper.getName(profile))) {
                        PageRouterHolder.getRouter().openUserProfilePageFrom(getContext(), token, profile);
                    }
                }
            }
        });
    }

    private void notifyLoginFailed(Exception exception, String verifyCode) {
        // Only LoginException instances reach the host, with their code and message.
        if (exception instanceof LoginException) {
            if (listener != null) {
                listener.onLoginFailed(((LoginException) exception).code, ((LoginException) exception).getMessage());
            }
        }
    }

    private void notifyLoginSuccess() {
        if (listener != null) {
            listener.onLoginSuccess(countryCode);
        }
    }

    /**
     * Used by the resend failure path and calls onVerifyFailed instead of onLoginFailed.
     */
    private void notifyVerifyFailed(Exception exception, String verifyCode) {
        if (exception instanceof LoginException) {
            if (listener != null) {
                listener.onVerifyFailed(((LoginException) exception).code, ((LoginException) exception).getMessage());
            }
        }
    }

    private void notifyResendSuccess(CountryCode countryCode, AuthCodeConfig config) {
        if (listener != null) {
            listener.onResendSuccess(countryCode, config);
        }
    }

    private void showLoadingDialog() {
        // Creates a new dialog on each call. It cannot be cancelled by the user, is tagged
        // "sendCode" and shows the please-wait message.
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 重新获取验证码
     */
    private void resendCode() {
        showLoadingDialog();
        // Requests a new SMS code for the same number. The callbacks only dismiss the dialog and
        // forward the result to the host.
        AuthApi.requestSmsCode(countryCode.dialCode, countryCode.phoneNumber, 1, Md5Utils.buildSignature(), new TaskCallback() {
            private AuthCodeConfig config;

            @Override
            public void onSucceeded(ApiResponse response) {
                config = new AuthCodeConfig();

                // Dismissal and the host callback both run inside a TaskRunner completion
                // callback.
                TaskRunner.exec(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception error) {
                        dismissLoadingDialog();
                        notifyResendSuccess(countryCode, config);
                    }
                });
            }

            @Override
            public void onFailed(final ApiResponse response) {
                TaskRunner.exec(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onComplete(Exception error) {
                        dismissLoadingDialog();
                        // The server code and message travel in a LoginException, the only type
                        // notifyVerifyFailed forwards.
                        notifyVerifyFailed(new LoginException(response.getCode(), response.getMessage()), "");
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 短信监听
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //两个判断要注意，SMS_RETRIEVED 注册地址，EXTRA_STATUS 拿取状态
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // Without extras there is no status to read, so the intent is dropped.
                if (bundle == null) {
                    return;
                }
                Status status = (Status) bundle.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                // Only status code 0 is handled. Every other code falls through the switch and is
                // ignored.
                switch (status.getStatusCode()) { // 获取状态
                    case 0: // 成功
                        //返回的短信内容
                        String message = (String) bundle.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                        // Without arguments there is no expected code length, so the message is
                        // dropped.
                        if (countryCode == null || sendCodeResult == null) {
                            return;
                        }
                        Logger.debug(logTag, "SMSBroadcastReceiver -- > CommonStatusCodes.SUCCESS--> message received");
                        // The extractor is sized to the configured code length. When no code is
                        // found, the input stays untouched.
                        SmsCodeExtractor extractor = new SmsCodeExtractor(sendCodeResult.getAuthCodeLen());
                        String code = extractor.extractCode("", message);
                        if (TextUtils.isEmpty(code)) {
                            return;
                        }
                        Logger.debug(logTag, "SMSBroadcastReceiver -- > CommonStatusCodes.SUCCESS--> code extracted");
                        codeInputView.setText(code);
                        manualInput = true;
                        break;
                }
            }
        }
    };

    @Override
    public void onCountdownTick(long millisUntilFinished) {
        // Truncates to whole seconds. For example, 4,999 ms gives 4.
        int seconds = (int) (millisUntilFinished / 1000);
        updateCountDownText(seconds);
    }

    private void updateCountDownText(int seconds) {
        countDownSmsView.setText(getString(R.string.login_verify_code_timing, seconds));
        countDownCallView.setText(getString(R.string.login_verify_code_timing, seconds));
        // Resend becomes available once one second or less remains.
        setResendEnabled(seconds <= 1);
        updateCountDownState(seconds);
    }

    @Override
    public void onCountdownFinished() {
        // When the countdown ends, resend is enabled and both countdown labels are hidden.
        setResendEnabled(true);
        setCountDownVisible(true);
        // This exposure path lacks the /LinkMobile prefix that initViews and the resend click use.
        Tracker.showVe(PathBuilder.createFrom("/Verification")
                .append("/Resend")
                .append("/0")
                .build());
    }

    public void setResendEnabled(boolean enabled) {
        // The SMS and call actions, along with their labels, are always enabled or disabled
        // together.
        resendSmsLayout.setEnabled(enabled);
        resendSmsText.setEnabled(enabled);
        callMeLayout.setEnabled(enabled);
        callMeText.setEnabled(enabled);
    }

    public void updateCountDownState(long seconds) {
        // With an interval of 60, 45 seconds gives 45 >= 30, so the labels are hidden. 20 seconds
        // gives false, so they are shown. 1 second or less hides them.
        if (seconds <= 1) {
            setCountDownVisible(true);
        } else {
            setCountDownVisible(seconds >= sendCodeResult.getIntervalTime() - 30);
        }
    }

    public void setCountDownVisible(boolean visible) {
        // An argument of true sets both labels to GONE, and false sets them to VISIBLE.
        countDownSmsView.setVisibility(visible ? View.GONE : View.VISIBLE);
        countDownCallView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Each method is called from a TaskRunner completion callback.
     */
    public interface VerifyCodeListener {
        void onLoginSuccess(CountryCode countryCode);

        void onVerifyFailed(int code, String message);

        void onResendSuccess(CountryCode countryCode, AuthCodeConfig config);

        void onLoginFailed(int code, String message);
    }

    private void trackVerificationStatus(String status, long time) {
        // LinkedHashMap keeps the fields in insertion order.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("duration", DurationFormatter.formatDuration(time));
        // manualInput is set only by the SMS receiver, so true is reported as "automatic".
        map.put("type", manualInput ? "automatic" : "manual");
        Pair<Boolean, Boolean> pair = NetworkUtil.getNetworkState(getContext());
        String networkType = "no_network";
        // Mobile is checked first, so when both flags are true the network is reported as mobile.
        // When neither is true it is reported as no_network.
        if (pair.first) {
            networkType = "mobile";
        } else if (pair.second) {
            networkType = "wifi";
        }
        map.put("network", networkType);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        StatsReporter.onEvent(getContext(), "Verification_Status", map);
    }
}
