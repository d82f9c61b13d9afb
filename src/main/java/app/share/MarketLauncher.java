/*
 * Builds a market details link for a package, optionally with an encoded referrer, and starts it,
 * falling back to the same query on the Play Store web page when no app handles the market link.
 */
package app.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an app's page in the app market with install referrer information. forceUseGp asks for
 * Google Play itself; without a market app the page opens in the browser.
 */
public final class MarketLauncher {
    private static final String PLAY_PACKAGE = "com.android.vending";

    private MarketLauncher() {
    }

    public static void openWithReferrer(Context context, String pkgName, String referrer, boolean forceUseGp) {
        open(context, pkgName, referrer, forceUseGp);
    }

    /**
     * The referrer joins the non-empty parts with &, e.g. source "news" and medium "banner" give
     * "utm_source=news&utm_medium=banner"; both empty gives no referrer.
     */
    public static void openWithUtm(Context context, String pkgName, String utmSource, String utmMedium, boolean forceUseGp) {
        StringBuilder referrer = new StringBuilder();
        if (!TextUtils.isEmpty(utmSource)) {
            referrer.append("utm_source=").append(utmSource);
        }
        if (!TextUtils.isEmpty(utmMedium)) {
            if (referrer.length() > 0) {
                referrer.append('&');
            }
            referrer.append("utm_medium=").append(utmMedium);
        }
        open(context, pkgName, referrer.toString(), forceUseGp);
    }

    private static void open(Context context, String pkgName, String referrer, boolean forceUseGp) {
        // Uri.encode escapes the = and & inside the referrer so it stays one query parameter, e.g.
        // "id=pkg&referrer=utm_source%3Dnews%26utm_medium%3Dbanner".
        String query = "id=" + pkgName + (TextUtils.isEmpty(referrer) ? "" : "&referrer=" + Uri.encode(referrer));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query));
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (forceUseGp) {
            // Limiting the intent to the Play package makes startActivity throw when that app is
            // absent, which leads to the web fallback.
            intent.setPackage(PLAY_PACKAGE);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + query));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
                Logger.w("MarketLauncher", "no market or browser for " + pkgName);
            }
        }
    }
}
