/*
 * Runs a two-step phone login inside one fragment container. PhoneNumberFragment collects the
 * number; when it reports onCodeSent, a VerifyCodeFragment2 is added on the back stack over the
 * hidden phone fragment. Error callbacks from both fragments end in a toast. onVerifySuccess, or a
 * RESULT_OK sub-result, closes the page with RESULT_OK. Back uses the back stack count to choose
 * between returning to the phone step and cancelling. CountDownManager is started when a code is
 * sent or resent and reset in onDestroy, and an SMS retriever is started once in onCreate.
 */
package com.meldalia.imt.account.login.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.share.BaseActivity2;
import app.share.CountDownManager;
import app.share.CountryCode;
import app.share.EventBuilder;
import app.share.LoginHelper;
import app.share.PhoneNumberFragment;
import app.share.ToastUtils;
import app.share.Tracker;
import app.share.VerifyCodeFragment2;
import app.share.AuthCodeConfig;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import android.support.v4.app.FragmentManager;

import com.blizchat.R;

public class PhoneLoginActivity extends BaseActivity2 implements
        PhoneNumberFragment.PhoneLoginListener, VerifyCodeFragment2.Listener {

    private static final String TAG = "PhoneLoginActivity";

    private FragmentManager fragmentManager;
    private PhoneNumberFragment loginFragment;

    /**
     * 启动登陆页面
     */
    public static void start(Activity activity) {
        // Launched for a result with request code 1575 and a slide-up transition; the matching
        // slide-down is applied in finish.
        Intent intent = new Intent(activity, PhoneLoginActivity.class);
        activity.startActivityForResult(intent, 1575);
        activity.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login_activity);

        // fragmentManager must be set before getBarColorDefault, which reads it to find or add the
        // phone fragment.
        fragmentManager = getSupportFragmentManager();
        getBarColorDefault();
        runExitAnimation();

    }

    /**
     * 展示手机号登录页面
     */
    private void getBarColorDefault() {
        if (loginFragment == null) {
            loginFragment = (PhoneNumberFragment) fragmentManager.findFragmentByTag(TAG);
            // A fragment already registered under TAG, as after recreation, is reused and not
            // added a second time.
            if (loginFragment != null) {
                return;
            }
            loginFragment = new PhoneNumberFragment();
        }

        // Adds the phone number fragment as the first content of fragment_container. No
        // addToBackStack call is made here, unlike onCodeSent.
        fragmentManager.beginTransaction().add(R.id.fragment_container, loginFragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the countdown state that onCodeSent and onResend start through CountDownManager.
        CountDownManager.reset();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so cancel and success both close with the slide-down exit.
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
    }

    @Override
    public void onBackPressed() {
        // When the back stack count is above zero, back returns from the verify step to the phone
        // step. Otherwise it leaves the page as not logged in.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            runEnterAnimation();
        } else {
            getBarColorForSdk();
        }
    }

    /**
     * 没有登陆，直接返回
     */
    private void getBarColorForSdk() {
        // The caller sees RESULT_CANCELED, and the tracking event is sent after finish is
        // requested.
        setResult(Activity.RESULT_CANCELED);
        finish();
        Tracker.showVe(EventBuilder.of("/FlashScreen").append("/0").append("/0").build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 1575 is handled here; it closes this page with
        // RESULT_OK, just as onVerifySuccess does.
        if (requestCode == 1575 && resultCode == RESULT_OK) {
            showToast(getString(R.string.login_succ));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void showToast(String tips) {
        ToastUtils.show(tips, Toast.LENGTH_LONG);
    }

    // 发起请求，结果不处理
    private void runExitAnimation() {
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void o) {

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    @Override
    public void onError(int type, String msg) {
        handleError(type, msg);
    }

    private void runEnterAnimation() {
        // Same check as onBackPressed, so a direct call with an empty back stack does nothing.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // popBackStack removes the verify fragment added in onCodeSent, and the explicit show
            // makes the hidden phone fragment visible again.
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().show(loginFragment).commitAllowingStateLoss();
            // Runs after the phone fragment is shown again with show(loginFragment).
            loginFragment.applyCountryDelayed();

            // Records the return to the login page and the back click on the verification page.
            Tracker.showVe(EventBuilder.of("/Login").append("/0").append("/0").build());
            Tracker.clickVe(EventBuilder.of("/Verification").append("/Back").append("/0").build());
        }
    }

    @Override
    public void onSendError(int type, String msg) {
        handleError(type, msg);
    }

    @Override
    public void onCodeSent(CountryCode country, AuthCodeConfig verifyInfo) {
        // The countdown starts with the same country and verifyInfo that the verify fragment
        // receives.
        CountDownManager.start(country, verifyInfo);

        VerifyCodeFragment2 verifyFragment = VerifyCodeFragment2.newInstance(country, verifyInfo);
        // The verify fragment goes into the same container with addToBackStack(null), and
        // loginFragment is hidden. onBackPressed uses a back stack count above zero to detect this
        // step.
        fragmentManager.beginTransaction().add(R.id.fragment_container, verifyFragment)
                .addToBackStack((String) null)
                .hide(loginFragment)
                .commitAllowingStateLoss();

        Tracker.showVe(EventBuilder.of("/Verification").append("/0").append("/0").build());
    }

    @Override
    public void onResend(CountryCode country, AuthCodeConfig verifyInfo) {
        // A resend only restarts the countdown; the verify fragment stays in place.
        CountDownManager.start(country, verifyInfo);
    }

    @Override
    public void onLoginError(int type, String msg) {
        handleError(type, msg);
    }

    /**
     * onError, onSendError and onLoginError all end here, so each error becomes a long toast.
     */
    private void handleError(int type, String msg) {
        // A null or empty message is replaced with an empty string before it reaches showToast.
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        switch (type) {
            case 20001:
                break;
            default:
                break;
        }
        showToast(msg);

    }

    @Override
    public void onVerifySuccess(CountryCode countryCode) {
        // Any exception from the toast, setResult, finish or LoginHelper.onLoginSuccess is caught,
        // and the page is finished anyway. LoginHelper runs after finish is requested, with this
        // activity still passed in.
        try {
            ToastUtils.show(getString(R.string.login_succ), Toast.LENGTH_SHORT);
            setResult(Activity.RESULT_OK);
            finish();
            LoginHelper.onLoginSuccess(this, countryCode);
        } catch (Exception e) {
            finish();
        }
    }


    /**
     * Theme hooks for BaseActivity2 give a non-light theme, the common black color as bar color
     * and transparent as fallback. The page name matches the /Login tracking path.
     */
    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getBarColor() {
        return R.color.common_textcolor_000000;
    }

    @Override
    public String getPageName() {
        return "/Login";
    }

    @Override
    public int getFallbackBarColor() {
        return android.R.color.transparent;
    }


}
