/*
 * Binds a phone number to the account in two steps inside one container. First a phone-number
 * fragment is shown; after a code is sent, a verification fragment is pushed on the back stack
 * over the hidden phone fragment. onCreate configures the title bar, adds or reuses the phone
 * fragment and starts the SMS retriever. Fragment callbacks send errors through handleError on the
 * UI thread and restart the shared countdown on each send or resend; on success they set RESULT_OK
 * and hand off to LoginHelper. Back pops the verify step first and only then cancels the activity.
 */
package com.meldalia.imt.account.login.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.share.AuthCodeConfig;
import app.share.BaseActivity2;
import app.share.BindPhoneNumberFragment;
import app.share.LoginHelper;
import app.share.ConfirmDialogFragment2;
import app.share.CountDownManager;
import app.share.CountryCode;
import app.share.BaseDialogFragment2;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import app.share.TaskRunner;
import app.share.PathBuilder;
import app.share.ToastUtils;
import app.share.VerifyCodeFragment;
import app.share.Tracker;

import com.blizchat.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.meldalia.uikit.fragment.BaseTitleBar;

public class BindPhoneActivity extends BaseActivity2 implements BindPhoneNumberFragment.Callback, VerifyCodeFragment.VerifyCodeListener {

    private static final String TAG = "BindPhoneActivity";

    /**
     * Kept so that back navigation can show it again and refresh its country after the verify step
     * is popped.
     */
    private BindPhoneNumberFragment phoneFragment;
    private FragmentManager fragmentManager;
    private BaseTitleBar titleBar;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BindPhoneActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_bind_login_activity);
        this.fragmentManager = getSupportFragmentManager();

        // Title bar setup runs first, then the phone fragment is attached, then the SMS retriever
        // starts.
        runExitAnimation();
        getBarColorDefault();
        runEnterAnimation();
    }

    //----------------------------------------------------------------
    // UI
    //----------------------------------------------------------------

    private void getBarColorDefault() {
        // After recreation the fragment manager restores the phone fragment under TAG; looking it
        // up first keeps a second copy from being added.
        if (phoneFragment == null) {
            this.phoneFragment = (BindPhoneNumberFragment) fragmentManager.findFragmentByTag(TAG);
        }
        if (phoneFragment == null) {
            this.phoneFragment = new BindPhoneNumberFragment();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.add(R.id.fragment_container, phoneFragment, TAG);
            trans.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the countdown that onCodeSent and onResendSuccess start.
        CountDownManager.clear();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // A back-stack entry means the verify step is showing, so back returns to the phone step
        // instead of leaving.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            registerExitReceiver();
        } else {
            getBarColorForSdk();
        }
    }

    private void getBarColorForSdk() {
        // Cancelling leaves RESULT_CANCELED for the caller, then records a view event on the path
        // built from /FlashScreen.
        setResult(RESULT_CANCELED);
        finish();
        Tracker.showVe(PathBuilder.createFrom("/FlashScreen").append("/0").append("/0").build());
    }

    private void runExitAnimation() {
        titleBar = (BaseTitleBar) findViewById(R.id.title_bar);
        // The title bar's back arrow goes through onBackPressed, so it follows the same two-step
        // rule as the system back key.
        BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder configBuilder = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
            .showBack(true)
            .fitStatusBar(true)
            .backIcon(R.drawable.common_btn_back_black)
            .bottomLineVisible(false)
            .title(this.getResources().getString(R.string.bind_phone_title))
            .backgroundColor(this.getResources().getColor(R.color.common_textcolor_ffffff))
            .titleColor(this.getResources().getColor(R.color.color_191919))
            .backClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        this.titleBar.setConfig(configBuilder.build());
    }

    private void showToast(String msg) {
        ToastUtils.show(msg, Toast.LENGTH_LONG);
    }

    private void runEnterAnimation() {
        // Starts the Play services SMS retriever so an incoming verification SMS can be picked up;
        // both listeners are empty, so the screen carries on whether it starts or not.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // success
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // failed
            }
        });
    }

    //-------------------------------------------------------------
    // Callback from PhoneNumberFragment
    //-------------------------------------------------------------

    @Override
    public void onError(int code, String msg) {
        // All three error callbacks from the fragments share handleError.
        handleError(code, msg);
    }

    private void registerExitReceiver() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Pops the verify fragment, then commits a separate transaction that shows the phone
            // fragment, refreshes its country and records the back click.
            fragmentManager.popBackStack();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.show(phoneFragment);
            ft.commit();
            phoneFragment.refreshCountry();
            Tracker.clickVe(PathBuilder.createFrom("/LinkMobile").append("/Verification").append("/Back").build());
        }
    }

    @Override
    public void onVerifyFailed(int code, String msg) {
        handleError(code, msg);
    }

    @Override
    public void onCodeSent(CountryCode country, AuthCodeConfig mConfig) {
        // Each send restarts the countdown with the country and config just used, and the verify
        // fragment is built from the same values.
        CountDownManager.start(country, mConfig);
        VerifyCodeFragment verifyCodeFragment = VerifyCodeFragment.newInstance(country, mConfig);

        // Adding the verify fragment and hiding the phone fragment in one back-stack transaction
        // lets a single pop undo both.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fragment_container, verifyCodeFragment);
        ft.addToBackStack((String) null);
        ft.hide(phoneFragment);
        ft.commit();
        Tracker.showVe(PathBuilder.createFrom("/LinkMobile").append("/Verification").append("/0").build());
    }

    @Override
    public void onResendSuccess(CountryCode country, AuthCodeConfig config) {
        // A resend only restarts the countdown; the verify fragment stays in place.
        CountDownManager.start(country, config);
    }

    @Override
    public void onLoginFailed(final int code, final String msg) {
        handleError(code, msg);
    }

    // shows the error for the given code on the UI thread
    private void handleError(final int code, final String msg) {
        TaskRunner.runOnUi(new TaskRunner.UiTask() {
            @Override
            public void callback(Exception result) {
                // A null or empty msg becomes an empty string. Codes 20010, 20011 and 20001 show
                // it as a long toast, 20012 opens the confirm dialog and ignores msg, and any
                // other code is dropped with no feedback.
                String showable = TextUtils.isEmpty(msg) ? "" : msg;
                switch (code) {
                    case 20010:
                        showToast(showable);
                        break;
                    case 20011:
                        showToast(showable);
                        break;
                    case 20012:
                        unregisterExitReceiver();
                        break;
                    case 20001:
                        showToast(showable);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onLoginSuccess(CountryCode country) {
        try {
            // The result is set before finish, and finish only schedules the close, so LoginHelper
            // still gets this activity as its context.
            ToastUtils.show(this.getString(R.string.bind_phone_link_successfully), Toast.LENGTH_SHORT);
            setResult(RESULT_OK);
            finish();
            LoginHelper.onLoginSuccess(this, country);
        } catch (Exception e) {
            // If any step throws, the activity still closes, keeping whatever result was already
            // set.
            finish();
        }
    }

    private void unregisterExitReceiver() {
        try {
            // Builds a confirm dialog with the bind message, an OK label and a single-space cancel
            // label; confirming only records a popup click, and cancelling does nothing.
            ConfirmDialogFragment2 fragment = new ConfirmDialogFragment2();
            fragment.setButtonListener(new BaseDialogFragment2.ButtonListener() {

                @Override
                public void onConfirm() {
                    Tracker.clickPopup(PathBuilder.createFrom("/LinkMobile").append("/Repeat").build(), "/Ok");
                }

                @Override
                public void onCancelled() {
                    // nothing
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("msg", getString(R.string.dialog_bind_mobile));
            bundle.putString("ok_button", getString(R.string.common_operate_ok_caps));
            bundle.putString("cancel_button", " ");
            fragment.setArguments(bundle);
            // Shown with the tag logout; any exception while building or showing it is swallowed.
            fragment.show(getSupportFragmentManager(), "logout");
            Tracker.showPopup(PathBuilder.createFrom("/LinkMobile").append("/Repeat").build());
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isLightTheme() {
        // Light theme with transparent bar colors; the page name reported is /Login.
        return true;
    }

    @Override
    public int getFallbackBarColor() {
        return android.R.color.transparent;
    }

    @Override
    public int getBarColor() {
        return R.color.transparent;
    }

    @Override
    public String getPageName() {
        return "/Login";
    }
}
