/*
 * Flash screen shown over the main screen while the account can't use features. On first use it
 * inflates one of three ViewStub layouts: sign-in on lite builds, a guest layout that requests a
 * guest account, or otherwise a default layout with a login button. The guest request retries one
 * second after each failure. A successful reply switches AccountManager to the new guest and,
 * after a delay, calls CreateGuestListener. show and hide toggle visibility and the status bar
 * style, and the signupView and iconView set by the first inflate are reused by every later show.
 */
package com.meldalia.imt.main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.GuestLoginStats;
import app.share.StatsReporter;
import app.share.PathBuilder;
import app.share.Tracker;
import app.share.TaskRunner;
import app.share.UserProfile;
import app.share.ApiResponse;
import app.share.TaskCallback;
import app.share.AccountManager;
import app.share.AuthApi;
import app.share.LinkTextHelper;
import app.share.SystemBarHelper;
import app.share.ImageLoadHelper;
import app.share.AppPrefs;
import app.share.DeviceInfo;
import app.share.DeviceUtils;

import com.blizchat.R;
import com.meldalia.imt.account.login.phone.PhoneLoginActivity;
import com.meldalia.imt.widget.ProgressWheel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashView extends FrameLayout {
    private View signupView;
    private ImageView iconView;
    /**
     * True while the view was created for a signed-out user; it is cleared after the first guest
     * switch, so later successes wait the full 2 seconds.
     */
    private boolean guestLogin;
    private CreateGuestListener createGuestListener;
    /**
     * Handler created on the constructing thread and used to post retries.
     */
    private Handler handler = new Handler();
    /**
     * Time the latest guest request was sent, used to work out how long to keep the screen up.
     */
    private long startTime;
    private SystemBarHelper systemBarTintManager;

    public FlashView(Context context) {
        super(context);
        initView(context);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Does nothing until a layout has been inflated; otherwise hides the view, swaps both image
     * and background to transparent to drop the flash picture, and sets the status bar to its dark
     * style.
     */
    public void hide() {
        if (iconView != null) {
            setVisibility(GONE);
            iconView.setImageResource(R.color.transparent);
            iconView.setBackgroundResource(R.color.transparent);
            setStatusBarColor(true);
        }
    }

    /**
     * May run after a layout already exists; the show methods then reuse it and only reload its
     * image.
     */
    public void show() {
        setStatusBarColor(false);
        setVisibility(VISIBLE);
        chooseFlashView();
        Tracker.showVe(PathBuilder.createFrom("/FlashScreen").append("/0").append("/0").build());
    }

    public void setCreateGuestListener(CreateGuestListener listener) {
        this.createGuestListener = listener;
    }

    public void refreshStatusBar() {
        // Reapplies the non-dark status bar only while the user still can't use features.
        if (!AccountManager.getInstance().canUseFeature()) {
            setStatusBarColor(false);
        }
    }


    /**
     * With dark true the bar gets getPrimaryColor and the icons turn dark on M and later; with
     * dark false the bar gets getPrimaryDarkColor on Lollipop and later, and getPrimaryColor
     * below.
     */
    public void setStatusBarColor(boolean dark) {
        if (shouldTintStatusBar()) {
            getSystemBarTintController().setStatusBarColor(getStatusBarColor(dark));
        } else {
            getSystemBarTintController().setStatusBarEnabled(false);
        }
        /** lay the content out behind the status bar, with dark status bar icons where supported */
        int systemUiVisibility = 0;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    private void initView(Context context) {
        inflate(context, R.layout.main_flash_view, this);
        // check login status
        guestLogin = !AccountManager.getInstance().canUseFeature();
        if (guestLogin) {
            chooseFlashView();
            Tracker.showVe(PathBuilder.createFrom("/FlashScreen").append("/0").append("/0").build());
        }
    }

    private boolean trackLoginStatus() {
        String deviceId = DeviceInfo.getDeviceId(getContext());
        int bucket = TextUtils.isEmpty(deviceId) ? 0 : Math.abs(deviceId.hashCode()) % 2;
        StatsReporter.onEvent(getContext(), "login", "login");
        return false;
    }

    private void chooseFlashView() {
        // true ? show sign in view : guest : with background image
        if (DeviceUtils.isLiteVersion()) {
            showSignInFlash();
        } else if (trackLoginStatus()) {
            showGuestFlash();
        } else {
            showDefaultFlash();
        }
    }

    private void showSignInFlash() {
        // Each show method checks only whether signupView exists, not which stub made it, so once
        // any layout is inflated, later calls keep that layout and only reload the image.
        if (signupView != null) {
            iconView.setImageResource(R.drawable.lite_sign_in_icon);
        } else {
            inflateSignInView();
        }
    }

    private void showGuestFlash() {
        if (signupView != null) {
            ImageLoadHelper.loadResource(getActivity(), R.drawable.main_guest_flash_bg, iconView, 0);
            requestGuestAccount();
        } else {
            inflateGuestView();
        }
    }

    private void showDefaultFlash() {
        if (signupView != null) {
            ImageLoadHelper.loadResource(getActivity(), R.drawable.main_guest_flash_bg, iconView, 0);
        } else {
            inflateDefaultView();
        }
    }

    private void inflateSignInView() {
        // A ViewStub removes itself from the hierarchy when inflated, so each stub is inflated
        // once; the signupView checks in the callers keep this from running twice.
        signupView = ((ViewStub) findViewById(R.id.flash_signup_view_c)).inflate();
        iconView = signupView.findViewById(R.id.flash_icon);
        signupView.findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });
        ImageLoadHelper.loadResource(getActivity(), R.drawable.lite_sign_in_icon, iconView, 0);
        LinkTextHelper.setTermsAndPrivacyLinks(getContext(), (TextView) signupView.findViewById(R.id.flash_tos_view));
    }

    private void inflateDefaultView() {
        signupView = ((ViewStub) findViewById(R.id.flash_signup_view_a)).inflate();
        iconView = signupView.findViewById(R.id.flash_icon);
        signupView.findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });
        ImageLoadHelper.loadResource(getActivity(), R.drawable.main_guest_flash_bg, iconView, 0);
        LinkTextHelper.setTermsAndPrivacyLinks(getContext(), (TextView) signupView.findViewById(R.id.flash_tos_view));
    }

    private void inflateGuestView() {
        if (signupView == null) {
            signupView = ((ViewStub) findViewById(R.id.flash_signup_view_b)).inflate();
            iconView = signupView.findViewById(R.id.flash_icon);
            ImageLoadHelper.loadResource(getActivity(), R.drawable.main_guest_flash_bg, iconView, 0);

            // progress wheel
            ProgressWheel progressWheel = signupView.findViewById(R.id.progress);
            // The wheel spins for as long as the guest layout is up, through all retries.
            progressWheel.spin();
        }
        // Runs on every call, including the one that just inflated the layout.
        requestGuestAccount();
    }

    private void requestGuestAccount() {
        // Reset on every attempt, retries included, so the minimum display time counts from the
        // last request.
        startTime = System.currentTimeMillis();
        AuthApi.guestLogin(false, new TaskCallback() {

            @Override
            public void onSucceeded(ApiResponse response) {
                handleGuestResponse(response);
            }

            @Override
            public void onFailed(ApiResponse response) {
                retryRequest();
            }
        });
    }

    /**
     * Keeps retrying one second after each failure, showing the no-network tip first, until a
     * request succeeds or the activity is finishing.
     */
    private void retryRequest() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity().isFinishing()) {
                    return;
                }
                setNetWorkTipView(true);
                requestGuestAccount();
            }
        }, 1000);
    }

    private void handleGuestResponse(final ApiResponse response) {
        TaskRunner.run(new TaskRunner.Task() {
            UserProfile userProfile;
            String token;
            boolean switched;

            @Override
            public void execute() {
                // A JSONException is printed and swallowed; callback then retries the request
                // instead of telling the listener a guest was created.
                JSONObject jsonObject = response.getData();
                JSONObject subObj = null;
                try {
                    subObj = jsonObject.getJSONObject("data");
                    token = subObj.optString("token");
                    userProfile = UserProfile.fromJson(subObj.optJSONObject("user").toString(), UserProfile.class);
                    // The profile's nickname is forced to "GUEST" before the profile is handed to
                    // AccountManager.
                    userProfile.setNickname("GUEST");
                    boolean isShowLanguageCard = subObj.optBoolean("isShowLanguageCard");
                    AccountManager.getInstance().setLanguageCard(isShowLanguageCard, userProfile.uuid);
                    AccountManager.getInstance().onAccountSwitch(userProfile.uuid, userProfile.rstId, token,
                            userProfile.getType(), userProfile);
                    // Set only after onAccountSwitch returns, so an exception earlier in the block
                    // leaves it false and callback retries.
                    switched = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callback(Exception exception) {
                if (!switched) {
                    retryRequest();
                    return;
                }
                setNetWorkTipView(false);
                // keep the flash screen up for at least 2 seconds after the request started
                long elapsed = System.currentTimeMillis() - startTime;
                long remaining = 2000 - elapsed;
                // report how long the guest login took
                GuestLoginStats.reportDuration(getContext(), elapsed);
                // Example: an elapsed 600 ms leaves 1400 ms before the listener is called; an
                // elapsed 2500 ms gives -500, which takes the else branch and waits a full 2000
                // ms.
                if (remaining > 0 && guestLogin) {
                    TaskRunner.runDelayed(new TaskRunner.Task() {
                        @Override
                        public void execute() {

                        }

                        @Override
                        public void callback(Exception exception) {
                            if (createGuestListener != null) {
                                createGuestListener.onGuestCreated();
                            }

                        }
                    }, 0, remaining);
                } else {
                    TaskRunner.runDelayed(new TaskRunner.Task() {
                        @Override
                        public void execute() {

                        }

                        @Override
                        public void callback(Exception exception) {
                            if (createGuestListener != null) {
                                createGuestListener.onGuestCreated();
                            }

                        }
                    }, 0, 2000);
                }
                guestLogin = false;
            }
        });
    }

    private void setNetWorkTipView(boolean show) {
        // Only layouts that contain a no_network view show the tip; with the others the call does
        // nothing. signupView is already inflated, because the guest paths inflate it before any
        // request.
        View noNetwork = signupView.findViewById(R.id.no_network);
        if (noNetwork != null) {
            noNetwork.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private SystemBarHelper getSystemBarTintController() {
        // Built once on first use; it binds to the activity's R.id.top view when the activity has
        // one, and otherwise uses the constructor without a layout.
        if (systemBarTintManager == null) {
            int layout = getTopLayout();
            if (layout > 0 && getActivity().findViewById(getTopLayout()) == null) {
                layout = 0;
            }
            if (layout > 0) {
                systemBarTintManager = new SystemBarHelper(getActivity(), layout);
            } else {
                systemBarTintManager = new SystemBarHelper(getActivity());
            }
        }
        return systemBarTintManager;
    }

    private int getStatusBarColor(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return dark ? getPrimaryColor() : getPrimaryDarkColor();
        } else {
            return getPrimaryColor();
        }
    }

    protected int getPrimaryColor() {
        return R.color.transparent;
    }

    protected int getPrimaryDarkColor() {
        return R.color.common_textcolor_000000;
    }

    private Activity getActivity() {
        // The cast requires this view to be created with an Activity context.
        return (Activity) getContext();
    }

    private void onLoginClicked() {
        String s = "Flash_" + AppPrefs.getFlashLayoutScheme();
        // Opens the phone login screen, then records the click.
        PhoneLoginActivity.start((Activity) getContext());
        Tracker.clickVe(PathBuilder.createFrom("/FlashScreen").append("/Login").append("/0").build());
    }

    private int getTopLayout() {
        return R.id.top;
    }

    private boolean shouldTintStatusBar() {
        return true;
    }

    /**
     * Called once a guest account has been switched in and the minimum display time has passed.
     */
    public interface CreateGuestListener {
        void onGuestCreated();
    }
}
