/*
 * Analytics channel that forwards page and event callbacks to the Facebook event client. init
 * records the context's class name and time in a static PageState and logs PageIn. onResume logs
 * PageOut only when the class name differs from the last one recorded. Page-in, page-out and
 * events go through logEvent, which hands the call to TaskRunner, while onPageStart calls the
 * client directly. onPageEnd, reportException and flush do nothing.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FacebookTracker extends AnalyticsChannel {

    /**
     * Static, so every FacebookTracker instance shares one last page name and time;
     * FirebaseTracker keeps its own separate state.
     */
    private static PageState pageState = new PageState();

    FacebookEvents eventClient;

    public FacebookTracker(boolean trackPage, boolean trackEvent) {
        super(trackPage,trackEvent);
        eventClient = FacebookEvents.create(AppContext.get());
    }

    @Override
    public void init(Context ctx) {
        long nowTime = System.currentTimeMillis();
        String name = ctx.getClass().getName();
        // Whether or not the page matched, init then overwrites both name and time and logs
        // PageIn.
        if (name != null && name.equals(pageState.lastPageName)) {
            // page not change, no need to local log
            long duration = nowTime - pageState.lastPageTime;
        }
        pageState.lastPageName = name;
        pageState.lastPageTime = nowTime;
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        logEvent("PageIn", bundle);
    }

    @Override
    public void onResume(Context ctx) {
        String name = ctx.getClass().getName();
        // A matching class name returns before the state is touched. Otherwise only the time is
        // updated, so lastPageName keeps the value that init stored.
        if (name != null && name.equals(pageState.lastPageName)) {
            // page not change, no need to local log
            return;
        }
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - pageState.lastPageTime;
        pageState.lastPageTime = nowTime;
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        logEvent("PageOut", bundle);
    }

    @Override
    public void onPageStart(Context ctx, String pageName) {
        eventClient.logEvent(pageName);
    }

    @Override
    public void onPageEnd(Context ctx, String pageName) {
    }

    @Override
    public void onEvent(Context ctx, String id, String label) {
        Bundle bundle = new Bundle();
        // A null label is still put into the bundle.
        bundle.putString("label", label);
        logEvent(id, bundle);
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
        logEvent(id, bundle);
    }

    @Override
    public void reportException(Context ctx, Throwable ex) {
    }

    @Override
    public void flush() {

    }

    /**
     * The same Bundle object is read when the task runs, so callers must not change it after the
     * call.
     */
    private void logEvent(final String eventName, final Bundle bundle) {
        // Facebook calls are deferred through TaskRunner rather than run inline.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                eventClient.logEvent(eventName, bundle);
            }
        });
    }

    /* handle activity page state */

    static class PageState {
        public String lastPageName;
        public long lastPageTime;

        private PageState() {}
    }
}
