package com.meldalia.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.share.BaseActivity3;
import app.share.Logger;
import app.share.MarketLauncher;
import app.share.NetworkUtil;
import app.share.StatsReporter;
import app.share.StatusBarUtils;
import app.share.TaskRunner;

import com.blizchat.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Follows a tracking URL in a hidden WebView until it redirects to the Play Store, then opens the
 * market with the package and referrer taken from that redirect. Every failure path falls back to
 * the package, referrer and UTM values from the intent.
 */
public class WebMarketActivity extends BaseActivity3 {

    private String url;
    private String pkgName;
    private String referrer;
    private String utmSource;
    private String utmMedium;
    private boolean forceUseGp;
    private WebView webView;
    private Timer timeoutTimer;
    private long startTime;
    // Falls back to opening the market directly when no redirect arrives in time
    private TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
            // The TimerTask runs on the Timer's own thread, so the fallback is posted through
            // TaskRunner rather than run directly there.
            TaskRunner.post(new TaskRunner.TaskCallback2() {
                @Override
                public void callback(Exception e) {
                    WebMarketActivity.reportAction(WebMarketActivity.this, url, "timeout", System.currentTimeMillis() - startTime);
                    openMarket(pkgName, referrer, utmSource, utmMedium, forceUseGp);
                }
            });
        }
    };

    /**
     * Does not call super, so no view or fragment state is saved; a recreated activity depends on
     * the intent extras alone.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        StatusBarUtils.setColor(this, R.color.base_window_color);
        setContentView(R.layout.browser_web_market_activity);

        // The WebView is never added to the layout and stays INVISIBLE; it exists only to follow
        // redirects.
        webView = new WebView(this);
        webView.setWebViewClient(new MarketWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.setVisibility(View.INVISIBLE);
        if(getIntent().hasExtra("pkg_name")) {
            pkgName = this.getIntent().getStringExtra("pkg_name");
        }
        if(getIntent().hasExtra("referrer")) {
            referrer = getIntent().getStringExtra("referrer");
        }
        if(getIntent().hasExtra("utm_source")) {
            utmSource = getIntent().getStringExtra("utm_source");
        }
        if(getIntent().hasExtra("utm_medium")) {
            utmMedium = getIntent().getStringExtra("utm_medium");
        }
        // Without this extra, forceUseGp stays false; the default of true is never used because
        // hasExtra is checked first.
        if(getIntent().hasExtra("force_use_gp")) {
            forceUseGp = getIntent().getBooleanExtra("force_use_gp", true);
        }
        // With no url extra, nothing loads and no timeout is armed, so the activity stays open
        // until back is pressed.
        if(getIntent().hasExtra("url")) {
            url = this.getIntent().getStringExtra("url");
            // A null or non-http(s) url skips the WebView and opens the market at once.
            if (!isWebUrl(url)) {
                openMarket(pkgName, referrer, utmSource, utmMedium, forceUseGp);
                return;
            }
            // The 15 s timeout is armed before loadUrl, so a load that never redirects still falls
            // back.
            timeoutTimer = new Timer();
            timeoutTimer.schedule(timeoutTask, 15000L);
            startTime = System.currentTimeMillis();
            webView.loadUrl(url);
            Logger.info("UI.WebMarketActivity", "load url=" + url + " time:" + startTime);
        }
    }

    class MarketWebViewClient extends WebViewClient {

        private MarketWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Treated as offline only when both flags are false; either flag being true counts as
            // connected.
            Pair networkStatus = NetworkUtil.getConnectionState(WebMarketActivity.this);
            if ((!(boolean) networkStatus.first) && !(boolean) networkStatus.second) {
                reportAction(WebMarketActivity.this, WebMarketActivity.this.url, "network_error", System.currentTimeMillis() - startTime);
                WebMarketActivity.this.openMarket(pkgName, referrer, utmSource, utmMedium, forceUseGp);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String uri) {
            Logger.info("UI.WebMarketActivity", "overLoad url=" + uri + " reload Time:" + (System.currentTimeMillis() - startTime));
            if(uri.startsWith("market://") || uri.startsWith("https://play.google.com/")) {
                handleRedirect(uri);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, uri);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error ends the flow with the intent's fallback values, unless the flow has
            // already ended (offline at page start, the timeout or a redirect).
            if (!WebMarketActivity.this.isFinishing()) {
                reportAction(WebMarketActivity.this, WebMarketActivity.this.url, "received_error", System.currentTimeMillis() - startTime);
                WebMarketActivity.this.openMarket(pkgName, referrer, utmSource, utmMedium, forceUseGp);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private void handleRedirect(String url) {
        String id = "";
        String referrer ="";
        try {
            // Without a '?', indexOf returns -1 and the whole URL is split.
            String idUrl = url.substring(url.indexOf("?") + 1);
            String[] params = idUrl.split("&");
            if (params[0] != null && params[0].contains("id")) {
                id = params[0].substring(params[0].indexOf("=") + 1);
            }
            if (params[1] != null && params[1].contains("referrer")) {
                referrer = params[1];
            }
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(referrer)) {
                reportAction(WebMarketActivity.this, WebMarketActivity.this.url, "suceess", System.currentTimeMillis() - startTime);
                // A resolved redirect always forces Play, whatever the force_use_gp extra said.
                openMarket(id, referrer, utmSource, utmMedium, true);
            } else {
                reportAction(WebMarketActivity.this, WebMarketActivity.this.url, "jump_url_untypical", System.currentTimeMillis() - startTime);
                openMarket(pkgName, WebMarketActivity.this.referrer, utmSource, utmMedium, WebMarketActivity.this.forceUseGp);
            }
        } catch (Exception e) {
            reportAction(WebMarketActivity.this, WebMarketActivity.this.url, "jump_url_error", System.currentTimeMillis() - startTime);
            openMarket(pkgName, WebMarketActivity.this.referrer, utmSource, utmMedium, WebMarketActivity.this.forceUseGp);
        }
    }

    /**
     * Cancels the timeout first, so the timer cannot launch the market again afterwards. The
     * launch is posted and may run after finish(), which is why it uses the application context.
     */
    private void openMarket(final String pkgName, final String referrer, final String utmSource, final String utmMedium, final boolean forceUseGp) {
        cancelTimeout();
        TaskRunner.postDelayed(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                WebMarketActivity.openMarketApp(getApplicationContext(), pkgName, referrer, utmSource, utmMedium, forceUseGp);
            }
        }, 0L, 100L);
         finish();
    }

    /**
     * A non-empty referrer takes priority; the UTM values are used only when it is null or empty.
     */
    public static void openMarketApp(Context context, String pkgName, final String referrer, String utmSource,  String utmMedium, boolean forceUseGp) {
        if (!TextUtils.isEmpty(referrer)) {
            MarketLauncher.openWithReferrer(context, pkgName, referrer, forceUseGp);
        } else {
            MarketLauncher.openWithUtm(context, pkgName, utmSource, utmMedium, forceUseGp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("UI.WebMarketActivity", this.getClass().getSimpleName() + ".onResume()");
        StatsReporter.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("UI.WebMarketActivity", this.getClass().getSimpleName() + ".onPause()");
        StatsReporter.onActivityPause(this);
    }

    @Override
    public void onDestroy() {
        // Keeps a pending timeout from firing after the activity is gone.
        cancelTimeout();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Duration is sent in whole seconds, rounded: 14600 ms becomes "15". The LinkedHashMap keeps
     * url, status and duration in insertion order.
     */
    private static void reportAction(Context context, String url, String status, long duration) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("url", url);
        params.put("status", status);
        params.put("duration", (new StringBuilder("")).append(Math.round((double)duration/1000.0D)).toString());
        StatsReporter.reportEvent(context, "UF_WebMarketAction", params);
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void cancelTimeout() {
        // The timer is null when no url was loaded.
        if(timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
    }
}
