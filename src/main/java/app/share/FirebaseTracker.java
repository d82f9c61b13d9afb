/*
 * Analytics channel that forwards page and event callbacks straight to FirebaseAnalytics, looking
 * up the instance from the given context on each call. init records the context's class name and
 * time in a static PageState and logs PageIn. onResume logs PageOut only when the class name
 * differs from the last one recorded. onPageEnd, reportException and flush do nothing.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FirebaseTracker extends AnalyticsChannel {

    /**
     * Static and shared by all FirebaseTracker instances, and kept separate from FacebookTracker's
     * page state.
     */
    private static PageState pageState = new PageState();


    public FirebaseTracker(boolean trackPage, boolean trackEvent) {
        super(trackPage,trackEvent);
    }

    @Override
    public void init(Context ctx) {
        long nowTime = System.currentTimeMillis();
        String name = ctx.getClass().getName();
        // Whether or not the page matched, init then overwrites both name and time.
        if (name != null && name.equals(pageState.lastPageName)) {
            // page not change, no need to local log
            long duration = nowTime - pageState.lastPageTime;
        }
        pageState.lastPageName = name;
        pageState.lastPageTime = nowTime;
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        // Logged inline, unlike FacebookTracker, which defers through TaskRunner.
        FirebaseAnalytics.getInstance(ctx).logEvent("PageIn", bundle);
    }

    @Override
    public void onResume(Context ctx) {
        String name = ctx.getClass().getName();
        // A matching class name returns early. Otherwise only the time is updated, so lastPageName
        // keeps the value that init stored.
        if (name != null && name.equals(pageState.lastPageName)) {
            // page not change, no need to local log
            return;
        }
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - pageState.lastPageTime;
        pageState.lastPageTime = nowTime;
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        FirebaseAnalytics.getInstance(ctx).logEvent("PageOut", bundle);
    }

    @Override
    public void onPageStart(Context ctx, String pageName) {
        // Logs the page name itself as the event name, with no parameters.
        FirebaseAnalytics.getInstance(ctx).logEvent(pageName, null);
    }

    @Override
    public void onPageEnd(Context ctx, String pageName) {
    }

    @Override
    public void onEvent(Context ctx, String id, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        FirebaseAnalytics.getInstance(ctx).logEvent(id, bundle);
    }

    @Override
    public void onEventWithParams(Context ctx, String id, HashMap<String, String> map) {
        Bundle bundle = new Bundle();
        // Entries with a null key or value are skipped; a null map throws on entrySet.
        Set<Map.Entry<String, String>> kset = map.entrySet();
        for (Map.Entry<String, String> src : kset) {
            String key = src.getKey();
            String val = src.getValue();
            if (key != null && val != null) {
                bundle.putString(key, val);
            }
        }
        FirebaseAnalytics.getInstance(ctx).logEvent(id, bundle);
    }

    @Override
    public void reportException(Context ctx, Throwable ex) {
    }

    @Override
    public void flush() {
        
    }

    /* handle activity page state */

    static class PageState {
        public String lastPageName;
        public long lastPageTime;

        private PageState() {}
    }
}
