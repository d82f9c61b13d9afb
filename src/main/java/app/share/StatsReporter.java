/*
 * Fans each analytics call out over a static channel list that init replaces in one write with an
 * unmodifiable copy; a call already in progress keeps iterating over the list it started with.
 * Page calls reach only channels whose getEnabled is true, event calls only those whose getVerbose
 * is true, and flush reaches all of them. Each call to a channel runs through send, so a
 * RuntimeException from one channel does not stop the others. The report, log, track and collect
 * methods only forward to the three onEvent overloads.
 */
package app.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Sends the app's analytics to the channels a ChannelProvider gives at start (Firebase, Facebook,
 * Beyla). Page calls go to channels that track pages, events to channels that track events; a
 * channel that fails is logged and skipped. Before init there are no channels and nothing is
 * sent.
 */
public final class StatsReporter {

    private static final String TAG = "StatsReporter";
    /**
     * Empty until init, so every call before it does nothing; volatile so a list set on one thread
     * is seen by calls on others.
     */
    private static volatile List<AnalyticsChannel> channels = Collections.emptyList();
    private static final Random random = new Random();

    private StatsReporter() {
    }

    public static void init(Context context, ChannelProvider provider) {
        // The application context is passed so that channels do not keep a reference to a
        // short-lived activity context.
        List<AnalyticsChannel> list = provider.getChannels(context.getApplicationContext());
        channels = Collections.unmodifiableList(new ArrayList<>(list));
    }

    private interface Call {
        void send(AnalyticsChannel channel);
    }

    private static void pages(Call call) {
        for (AnalyticsChannel channel : channels) {
            if (channel.getEnabled()) {
                send(channel, call);
            }
        }
    }

    private static void events(Call call) {
        for (AnalyticsChannel channel : channels) {
            if (channel.getVerbose()) {
                send(channel, call);
            }
        }
    }

    private static void send(AnalyticsChannel channel, Call call) {
        try {
            call.send(channel);
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught. The log names the failing channel's class, and
            // the caller's loop goes on to the next channel.
            Logger.warn(TAG, channel.getClass().getSimpleName() + " failed", e);
        }
    }

    private static HashMap<String, String> copy(Map<String, String> params) {
        // A null map becomes an empty one. The copy is made once per call and the same copy goes
        // to every channel, so later changes to the caller's map do not reach them.
        return params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    // ---- pages ----

    /** An activity came to the front. */
    public static void onPageResume(final Context context) {
        pages(channel -> channel.init(context));
    }

    public static void onActivityResume(Context context) {
        onPageResume(context);
    }

    public static void onActivityResumed(Context context) {
        onPageResume(context);
    }

    /** An activity left the front. */
    public static void onPagePause(final Context context) {
        pages(channel -> channel.onResume(context));
    }

    public static void onActivityPause(Context context) {
        onPagePause(context);
    }

    public static void onActivityPaused(Context context) {
        onPagePause(context);
    }

    public static void onPageStart(final Context context) {
        // The page name is the context's simple class name, for example MainActivity for an
        // activity of that class.
        final String name = context.getClass().getSimpleName();
        pages(channel -> channel.onPageStart(context, name));
    }

    public static void onPageEnd(final Context context) {
        final String name = context.getClass().getSimpleName();
        pages(channel -> channel.onPageEnd(context, name));
    }

    // ---- events ----

    public static void onEvent(final Context context, final String eventId) {
        // With only an event id, the label passed on is null.
        events(channel -> channel.onEvent(context, eventId, null));
    }

    public static void onEvent(final Context context, final String eventId, final String label) {
        events(channel -> channel.onEvent(context, eventId, label));
    }

    public static void onEvent(final Context context, final String eventId, Map<String, String> params) {
        final HashMap<String, String> values = copy(params);
        events(channel -> channel.onEventWithParams(context, eventId, values));
    }

    public static void report(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void report(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void report(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void reportLabel(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void reportEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void logEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void collect(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void collect(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void collectWithLabel(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    /** Asks every channel to send what it holds. */
    public static void flush() {
        for (AnalyticsChannel channel : channels) {
            // Unlike page and event calls, flush ignores getEnabled and getVerbose.
            send(channel, AnalyticsChannel::flush);
        }
    }

    /** Reports one event in denominator, picked at random (every event for 1 or less). */
    public static void reportEventSampled(Context context, String eventId, Map<String, String> params,
                                          int denominator) {
        // nextInt(denominator) is 0 with chance 1/denominator, so 10 reports about one call in
        // ten. A value of 1 or less short-circuits before nextInt, which would throw for a bound
        // of 0 or below.
        if (denominator <= 1 || random.nextInt(denominator) == 0) {
            onEvent(context, eventId, params);
        }
    }

    /** Reports the event to the channels of the given class only. */
    public static void reportEventTo(final Context context, final String eventId, Map<String, String> params,
                                     Class<? extends AnalyticsChannel> channelClass) {
        final HashMap<String, String> values = copy(params);
        for (AnalyticsChannel channel : channels) {
            // isInstance also matches subclasses of channelClass, and the channel must still have
            // getVerbose true.
            if (channelClass.isInstance(channel) && channel.getVerbose()) {
                send(channel, c -> c.onEventWithParams(context, eventId, values));
            }
        }
    }
}
