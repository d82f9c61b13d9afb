/*
 * Drives the phone-verification step: it shows where the code was sent, takes the code, logs in
 * with it and reports results to a host that implements Listener. CountryCode and AuthCodeConfig
 * must arrive through newInstance's arguments, because view setup reads both without null checks.
 * The code can be typed or filled from an SMS Retriever broadcast, whose receiver is registered
 * while attached and guarded by smsReceiverRegistered. A completed code goes to AuthApi.login
 * after a one-second pause, and handleLoginResponse stores the account in AccountManager in a
 * background task before notifying the host. CountDownManager ticks decide when resend is allowed
 * and when the countdown text shows.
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
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.meldalia.imt.account.widget.VerifyCodeEditText;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeFragment2 extends BaseFragment implements CountDownManager.CountDownListener,
        VerifyCodeEditText.InputCompleteListener {

    private static final String TAG = "dhl";

    /**
     * Set only when the host context implements Listener; otherwise every notify method does
     * nothing.
     */
    private Listener listener;

    private LoadingDialog loadingDialog;

    private TextView sendNumberText;

    private VerifyCodeEditText codeEdit;

    private CountryCode countryCode;

    /**
     * Supplies the code length and the resend interval in seconds; initViews, updateCountDown and
     * updateResendState all read it.
     */
    private AuthCodeConfig sendCodeResponse;

    private View resendSms;

    private View callMe;

    private TextView countDownSms;

    private TextView countDownCallMe;

    private TextView resendSmsText;

    private TextView callMeText;

    /**
     * Set once while the view is built; verification tracking reports the time elapsed since then.
     */
    private long lastSendTime;

    /**
     * Starts true and is read only by trackVerificationStatus.
     */
    private boolean manualResend = true;

    /**
     * Blocks double registration, since both onAttach and initViews try to register. It also stops
     * onDetach from unregistering a receiver that was never registered, which Android rejects with
     * an IllegalArgumentException.
     */
    private boolean smsReceiverRegistered;

    /**
     * Stored as Serializable under country_code_item and send_code_response, the keys onCreate
     * reads back.
     */
    public static VerifyCodeFragment2 newInstance(CountryCode countryCode, AuthCodeConfig sendCodeResponse) {
        VerifyCodeFragment2 fragment = new VerifyCodeFragment2();
        Bundle args = new Bundle();
        args.putSerializable("country_code_item", countryCode);

        args.putSerializable("send_code_response", sendCodeResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, both fields stay null.
        if (arguments != null) {
            countryCode = (CountryCode) arguments.getSerializable("country_code_item");
            sendCodeResponse = (AuthCodeConfig) arguments.getSerializable("send_code_response");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.login_verify_code_edit_frament, null);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
        // Registers for countdown ticks; onDetach pauses CountDownManager.
        CountDownManager.addListener(this);
        // Registers the SMS receiver as soon as a context is available.
        getPreviousFragment();
    }

    @Override public void onDetach() {
        super.onDetach();
        // Pauses the countdown and unregisters the SMS receiver; the guard in getLegacyColor skips
        // this when there is no context or nothing was registered.
        CountDownManager.pause();
        getLegacyColor();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        sendNumberText = view.findViewById(R.id.tv_send_number);
        codeEdit = view.findViewById(R.id.verify_code_edit_view);
        resendSms = view.findViewById(R.id.resend_sms);
        resendSmsText = view.findViewById(R.id.resend_smd_tv);
        countDownSms = view.findViewById(R.id.count_down_sms);
        callMe = view.findViewById(R.id.call_me);
        callMeText = view.findViewById(R.id.call_me_tv);
        countDownCallMe = view.findViewById(R.id.count_down_call_me);

        // This fragment receives onInputComplete once every cell is filled.
        codeEdit.setInputCompleteListener(this);

        showSendInfo();

        resendSms.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                resendCode();
                Tracker.clickVe(EventBuilder.of("/Verification")
                        .append("/Resend")
                        .append("/0")
                        .build());
            }
        });

        callMe.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ToastUtils.show("to be expected...", 3000);
            }
        });

        // Clears any code, enables input and shows the keyboard on the focused cell 500 ms later.
        resetCodeInput();

        // The number of code cells follows the server's code length, e.g. 6 gives six cells.
        codeEdit.setCodeCount(sendCodeResponse.getAuthCodeLen());

        // Starts the display from whatever time CountDownManager still holds; lastSendTime then
        // starts the clock for the reported verification duration.
        updateCountDown();
        lastSendTime = System.currentTimeMillis();

        // A second registration attempt; the flag makes it a no-op when onAttach has already
        // registered.
        getPreviousFragment();

        if (AppFlavor.isInternational()) {
            // 国际版
            onViewReady(view);
        } else {
            showGuestFlashBackground(view);
        }
    }

    private void showGuestFlashBackground(View view) {
        ImageView flashBg = view.findViewById(R.id.flash_icon);
        ImageLoadHelper.loadResource(getActivity(), R.drawable.main_guest_flash_bg, flashBg, 0);
    }

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                // Only SUCCESS is handled; any other status, such as a timeout, falls to default
                // and is ignored.
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Nothing is filled when the arguments were missing.
                        if (countryCode == null || sendCodeResponse == null) {
                            return;
                        }
                        Logger.info(TAG, "SMSBroadcastReceiver -- > CommonStatusCodes.SUCCESS--> message received");
                        // Built with the expected length and an empty prefix, so the sender is not
                        // checked; the pattern is WeShare.*(\d{N}). With length 6, "WeShare code
                        // 123456" yields "123456". A message without WeShare, or without six
                        // digits in a row after it, gives null and nothing is filled.
                        String code = new SmsCodeExtractor(sendCodeResponse.getAuthCodeLen()).extractCode("", message);
                        if (TextUtils.isEmpty(code)) {
                            return;
                        }
                        Logger.info(TAG, "SMSBroadcastReceiver -- > CommonStatusCodes.SUCCESS--> code found");
                        codeEdit.setText(code);
                        // An auto-filled code clears manualResend, which trackVerificationStatus
                        // reports as type "automatic".
                        manualResend = false;
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void getPreviousFragment() {
        // Registers only when a context exists and only once; getLegacyColor reverses it.
        if (getContext() != null && !smsReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Passing Play services' SEND permission (SmsRetriever.SEND_PERMISSION of later releases) delivers only broadcasts whose sender holds that permission.
            getContext().registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
            smsReceiverRegistered = true;
        }
    }

    private void getLegacyColor() {
        if (getContext() != null && smsReceiverRegistered) {
            getContext().unregisterReceiver(smsReceiver);
            smsReceiverRegistered = false;
        }
    }

    private void updateCountDown() {
        // Remaining seconds are rounded down, e.g. 45300 ms gives 45. At 0 the text shows the full
        // intervalTime instead, e.g. 60, while the buttons are enabled because 0 <= 1.
        long countDown = CountDownManager.getRemainingMillis() / 1000;

        countDownSms.setText(getString(R.string.login_verify_code_timing,
                countDown > 0 ? countDown : sendCodeResponse.getIntervalTime()));
        countDownCallMe.setText(getString(R.string.login_verify_code_timing,
                countDown > 0 ? countDown : sendCodeResponse.getIntervalTime()));
        setButtonsEnabled(countDown <= 1);
        updateResendState(countDown);

        // Logs that Resend is shown when the countdown is already over at setup; onFinish logs the
        // same event when it ends later.
        if (countDown <= 1) {
            Tracker.showVe(EventBuilder.of("/Verification")
                    .append("/Resend")
                    .append("/0")
                    .build());
        }
    }

    private void showSendInfo() {
        // Formats as "+<dialCode> <phoneNumber>", e.g. dial code 1 and number 5550100 give "+1
        // 5550100".
        String phoneNumber = String.format("+%s %s", countryCode.dialCode, countryCode.phoneNumber);
        String sendInfo = getString(R.string.login_code_send_info, phoneNumber);
        sendNumberText.setText(sendInfo);
    }

    private void resetCodeInput() {
        codeEdit.clearAll();
        // Re-enabled here because onInputComplete disables input while a code is being checked.
        codeEdit.setEnabled(true);
        codeEdit.postDelayed(new Runnable() {
            @Override public void run() {
                showKeyboard();
            }
        }, 500);

    }

    private void showKeyboard() {
        EditText focusEditText = codeEdit.getFocusEditText();
        if (focusEditText != null) {
            KeyboardUtil.show(getActivity(), focusEditText);
        }
    }

    private void hideKeyboard() {
        EditText focusEditText = codeEdit.getFocusEditText();
        if (focusEditText != null) {
            KeyboardUtil.hide(getActivity(), focusEditText);
        }
    }

    @Override public void onInputComplete(final String code) {
        // Input is locked at once and the request starts 1000 ms later; the failure paths call
        // resetCodeInput to unlock it.
        codeEdit.setEnabled(false);
        TaskRunner.executeDelayed(new TaskRunner.TaskCallback() {
            @Override public void onDone(Exception e) {
                requestVerifyCode(code);
            }
        }, 1000);
    }

    private void requestVerifyCode(String code) {
        // A session report is sent before every login attempt.
        new AppSessionReporter().report();
        showLoading();
        hideKeyboard();
        // Dial code, number and entered code go to login. Success continues in
        // handleLoginResponse; failure notifies the host, hides loading and resets the input.
        AuthApi.login(countryCode.dialCode, countryCode.phoneNumber, code, new TaskCallback() {
            @Override public void onSucceeded(final ApiResponse response) {
                handleLoginResponse(response);
                // Duration counts from lastSendTime, e.g. a code accepted 40000 ms after the view
                // was built is reported as that span.
                trackVerificationStatus("success", System.currentTimeMillis() - lastSendTime);
            }

            @Override public void onFailed(final ApiResponse response) {
                trackVerificationStatus("error", System.currentTimeMillis() - lastSendTime);
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override public void onDone(Exception e) {
                        notifyLoginFailure(new LoginException(response.getCode(), response.getMessage()), "");
                        hideLoading();
                        resetCodeInput();
                    }
                });
            }
        });
    }

    private void handleLoginResponse(final ApiResponse response) {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {

            // Results local to this task; onFinished checks these, not AccountManager.
            private String token;

            private UserProfile userInfo;

            @Override public void run() {
                JSONObject jsonObject = response.getData();
                try {
                    // getJSONObject throws when data is missing, which leaves token null, and
                    // onFinished treats that as failure.
                    jsonObject = jsonObject.getJSONObject("data");
                    //登录后返回的设备id
                    token = jsonObject.optString("token");
                    final JSONObject userObject = jsonObject.optJSONObject("user");
                    userInfo = UserProfile.fromJson(userObject.toString(), UserProfile.class);
                    userInfo.setRegion(countryCode.regionCode, "", "");
                    UserProfile account = AccountManager.getInstance().getAccount();
                    // Counted as the same account only when a cached account exists and both its
                    // uuid and the stored uid equal the new uuid; every other case goes through
                    // onAccountSwitch.
                    boolean isAccountSwitching = true;
                    if (account != null) {
                        //判断当前值与缓存值是否相同
                        if (account.getUuid() == userInfo.uuid && AccountManager.getInstance().getUid()
                                == userInfo.uuid) {
                            isAccountSwitching = false;
                        }
                    }
                    //缓存当前用户是否展示name card
                    JSONObject joRst = jsonObject.optJSONObject("user");
                    Boolean isLanguageCard = joRst.optBoolean("isShowLanguageCard");
                    AccountManager.getInstance().setLanguageCard(isLanguageCard, userInfo.uuid);
                    if (isAccountSwitching) {
                        AccountManager.getInstance()
                                .onAccountSwitch(userInfo.uuid, userInfo.rstId, token, userInfo.getType(),
                                        userInfo);
                    } else {
                        // For the same account, the cached profile absorbs the new fields and the
                        // token becomes its localId. Uid, rstId and device token are then
                        // rewritten from it before badges are cleared.
                        account.mergeFrom(userInfo);
                        account.localId = token;
                        AccountManager.getInstance().setAccount(account);
                        AccountManager.getInstance().setUserType(account.getType());

                        AccountManager.getInstance().setUid(account.uuid);
                        AccountManager.getInstance().setRstId(account.rstId);
                        AccountManager.getInstance().setDevToken(account.localId);

                        BadgeManager.getInstance().notifyCancel();
                    }

                    // Each notice flag is true only for the value 1; a missing key reads as 0, so
                    // false, and groupPrivacy defaults to 0 the same way.
                    boolean noticeLikeStatus = joRst.optInt("noticeLikeStatus") == 1;
                    boolean noticeForwardStatus = joRst.optInt("noticeForwardStatus") == 1;
                    boolean noticeFollowStatus = joRst.optInt("noticeFollowStatus") == 1;
                    boolean noticeAtStatus = joRst.optInt("noticeAtStatus") == 1;
                    boolean noticeRecommendStatus = joRst.optInt("noticeRecommendStatus") == 1;
                    int groupPrivacy = joRst.optInt("groupPrivacy");

                    AccountManager.getInstance()
                            .setNotifyOptions(noticeLikeStatus, noticeForwardStatus, noticeFollowStatus, noticeAtStatus,
                                    noticeRecommendStatus);
                    AccountManager.getInstance().setGroupPrivacy(groupPrivacy);

                    // The source is tracked only when the user object has a from key; trackFrom
                    // also skips an empty value.
                    if (userObject.has("from")) {
                        trackFrom(userObject.optString("from"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onFinished(Exception e) {
                // Loading is hidden before either outcome.
                hideLoading();

                // notifyLoginFailure reaches the listener only for a LoginException, so any other
                // failure is passed on as one built from the response.
                if (e != null || TextUtils.isEmpty(token) || userInfo == null) {
                    notifyLoginFailure(e instanceof LoginException ? e
                            : new LoginException(response.getCode(), response.getMessage()), "");
                    resetCodeInput();
                    return;
                }

                notifyLoginSuccess();

                // A user with an empty display name is sent to the profile page with the new token
                // and profile, after the host has been told of the success.
                if (TextUtils.isEmpty(DisplayNameHelper.getName(userInfo))) {
                    PageRouterHolder.getRouter().openUserProfilePageFrom(getContext(), token, userInfo);
                }
            }
        });
    }

    private void notifyLoginFailure(Exception e, String email) {
        // Only a LoginException carries a code, so any other exception is dropped here.
        if (e instanceof LoginException && listener != null) {
            listener.onLoginError(((LoginException) e).code, ((LoginException) e).getMessage());
        }
    }

    private void notifyLoginSuccess() {
        if (listener != null) {
            listener.onVerifySuccess(countryCode);
        }
    }

    private void notifyError(Exception e, String email) {
        // Used for resend failures; it reports through onSendError rather than onLoginError.
        if (e instanceof LoginException && listener != null) {
            listener.onSendError(((LoginException) e).code, ((LoginException) e).getMessage());
        }
    }

    private void notifyResendCode(CountryCode countryCode, AuthCodeConfig sendCodeResponse) {
        if (listener != null) {
            listener.onResend(countryCode, sendCodeResponse);
        }
    }

    private void showLoading() {
        loadingDialog = new LoadingDialog();
        // Not cancelable, so the dialog stays until hideLoading runs.
        loadingDialog.setCancelable(false);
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

    private void resendCode() {
        showLoading();
        // Requests a new SMS with 0 and a signature from Md5Utils. On success the host gets
        // onResend with the current countryCode and a newly built AuthCodeConfig, which this
        // fragment does not read itself.
        AuthApi.requestSmsCode(countryCode.dialCode, countryCode.phoneNumber, 0, Md5Utils.buildSignature(),
                new TaskCallback() {
                    private AuthCodeConfig verifyInfo;

                    @Override public void onSucceeded(ApiResponse response) {
                        verifyInfo = new AuthCodeConfig();
                        TaskRunner.execute(new TaskRunner.TaskCallback() {
                            @Override public void onDone(Exception e) {
                                hideLoading();
                                notifyResendCode(countryCode, verifyInfo);
                            }
                        });
                    }

                    @Override public void onFailed(final ApiResponse response) {
                        TaskRunner.execute(new TaskRunner.TaskCallback() {
                            @Override public void onDone(Exception e) {
                                hideLoading();
                                notifyError(new LoginException(response.getCode(), response.getMessage()), "");
                            }
                        });
                    }
                });
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override public void onTick(long millisUntilFinished) {
        // Converts to whole seconds, e.g. 29999 ms becomes 29.
        updateCountDownText((int) (millisUntilFinished / 1000));
    }

    /**
     * Applies the same rules as updateCountDown, but with no fallback to intervalTime and no
     * tracking.
     */
    private void updateCountDownText(int countDown) {
        countDownSms.setText(getString(R.string.login_verify_code_timing, countDown));
        countDownCallMe.setText(getString(R.string.login_verify_code_timing, countDown));
        setButtonsEnabled(countDown <= 1);
        updateResendState(countDown);
    }

    @Override public void onFinish() {
        // At the end both actions are enabled, and setCountDownVisible(true) removes the countdown
        // texts.
        setButtonsEnabled(true);
        setCountDownVisible(true);

        Tracker.showVe(EventBuilder.of("/Verification")
                .append("/Resend")
                .append("/0")
                .build());
    }

    /**
     * @param enabled true时可重新获取验证码
     */
    public void setButtonsEnabled(boolean enabled) {
        resendSms.setEnabled(enabled);
        resendSmsText.setEnabled(enabled);
        callMe.setEnabled(enabled);
        callMeText.setEnabled(enabled);
    }

    public void updateResendState(long countDown) {
        // At 1 second or less the countdown texts are removed. Above that, they show only once
        // countDown drops below intervalTime minus 30: with an interval of 60, 45 keeps them
        // hidden and 20 shows them.
        if (countDown <= 1) {
            setCountDownVisible(true);
        } else {
            setCountDownVisible(countDown < sendCodeResponse.getIntervalTime() - 30 ? false : true);
        }
    }

    public void setCountDownVisible(boolean visible) {
        // true hides both texts with GONE, and false shows them.
        countDownSms.setVisibility(visible ? View.GONE : View.VISIBLE);
        countDownCallMe.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Implemented by the host context, which onAttach picks up.
     */
    public interface Listener {

        /**
         * 验证成功(登陆成功)
         */
        void onVerifySuccess(CountryCode countryCode);

        /**
         * 发送验证码时错误
         */
        void onSendError(int code, String message);

        /**
         * 重新发送验证码
         */
        void onResend(CountryCode countryCode, AuthCodeConfig sendCodeResponse);

        /**
         * 登陆返回错误
         */
        void onLoginError(int code, String message);
    }

    private void trackFrom(String from) {
        if (TextUtils.isEmpty(from)) {
            return;
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("others", from);
        Tracker.showVe(EventBuilder.of("/New")
                .append("/From")
                .append("/Others")
                .build(), null, map);
    }

    private void trackVerificationStatus(String status, long duration) {
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("duration", DurationFormatter.formatDuration(duration));
        map.put("type", manualResend ? "manual" : "automatic");
        // When first is true the type is mobile; otherwise second gives wifi, and neither gives
        // no_network.
        Pair<Boolean, Boolean> connState = NetworkUtil.getConnectionState(getContext());
        String connType = "no_network";
        if (connState.first) {
            connType = "mobile";
        } else if (connState.second) {
            connType = "wifi";
        }
        map.put("network", connType);
        // Manufacturer, brand and model come from android.os.Build.
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        StatsReporter.trackEvent(getContext(), "Verification_Status", map);
    }

    private void onViewReady(View view) {
    }
}
