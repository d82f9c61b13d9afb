package app.share;

import android.content.Context;

/**
 * Server switches of the transfer features: whether the feature set is on ("feature_enable", on
 * unless the server turns it off) and whether transfers use two channels ("trans_dual_channel",
 * off unless the server turns it on).
 */
public final class FeatureConfig {
    private static final FeatureConfig INSTANCE = new FeatureConfig();

    private FeatureConfig() {
    }

    public static FeatureConfig get() {
        return INSTANCE;
    }

    public static boolean isEnabled(Context context) {
        return ConfigStore.getBoolean(context, "feature_enable", true);
    }

    public boolean isDualChannel() {
        return ConfigStore.getBoolean(AppContext.get(), "trans_dual_channel", false);
    }
}
