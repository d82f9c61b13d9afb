/*
 * Builds the analytics channel list, adding Firebase, Facebook and Beyla in that order. Each
 * channel is added only when its page or event switch is on. The ConfigStore flags default to
 * true, so with no stored config all three channels are added. setLoginUser and clearLoginUser
 * push or clear the user id on Beyla and Firebase, and set Firebase's logon_state property to
 * "true" or "false".
 */
package app.share;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsRegistry implements ChannelProvider {

    @Override
    public List<AnalyticsChannel> getChannels(Context context) {
        List<AnalyticsChannel> channels = new ArrayList<>();
        {
            boolean onPage = ConfigStore.getBoolean(context, "firebase_page_use", true);
            boolean onEvent = ConfigStore.getBoolean(context, "firebase_event_use", true);
            // A channel with both switches off is left out entirely rather than added in a
            // disabled state.
            if (onPage || onEvent) {
                channels.add(new FirebaseTracker(onPage, onEvent));
            }
        }
        {
            boolean onPage = ConfigStore.getBoolean(context, "facebook_page_use", true);
            boolean onEvent = ConfigStore.getBoolean(context, "facebook_event_use", true);
            if (onPage || onEvent) {
                channels.add(new FacebookTracker(onPage, onEvent));
            }
        }
        {
            boolean onPage = Logger.debugEnabled; // open page by default in debug mode
            boolean onEvent = Logger.debugEnabled;
            // Either the debug switch or the stored flag turns each Beyla side on. In debug builds
            // Beyla tracks pages and events whatever the config says.
            if (onPage || ConfigStore.getBoolean(context, "beyla_page_use", true)) {
                onPage = true;
            }
            if (onEvent || ConfigStore.getBoolean(context, "beyla_event_use", true)) {
                onEvent = true;
            }
            if (onPage || onEvent) {
                // The device id is set statically on BeylaTracker before its channel is
                // constructed.
                String uid = DeviceInfo.getDeviceId(context);
                BeylaTracker.setDeviceId(uid); 
                channels.add(new BeylaTracker(context, null, onPage, onEvent));
            }
        }
        return channels;
    }

    public static void setLoginUser(String uid) {
        BeylaTracker.setUserId(uid);
        FirebaseAnalytics.getInstance(AppContext.get()).setUserId(uid);
        FirebaseAnalytics.getInstance(AppContext.get()).setUserProperty("logon_state", "true");
    }

    public static void clearLoginUser() {
        BeylaTracker.setUserId((String) null);
        FirebaseAnalytics.getInstance(AppContext.get()).setUserId(null);
        FirebaseAnalytics.getInstance(AppContext.get()).setUserProperty("logon_state", "false");
    }

}
