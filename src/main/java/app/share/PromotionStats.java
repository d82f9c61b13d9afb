/*
 * Sends promotion analytics events through StatsReporter with BeylaTracker as the target. An
 * invite event is sent only while a valid promotion exists, and an entity event is sent at most
 * once per entity name.
 */
package app.share;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class PromotionStats {

    /**
     * isAvailable also triggers PromotionHelper.init, so this works without prior setup.
     */
    public static void reportInvite(String site) {
        if (!PromotionHelper.isAvailable()) {
            return;
        }
        try {
            LinkedHashMap<String, String> extras = new LinkedHashMap<>();
            extras.put("portal", site);
            extras.put("name", PromotionHelper.getReferer());
            StatsReporter.reportEventTo(AppContext.get(), "promotion_invite", extras, BeylaTracker.class);
        } catch (Exception ignore) { }
    }

    public static void reportEntity(PromotionHelper.PromotionEntity entity) {
        if (entity == null  || TextUtils.isEmpty(entity.name)) {
            return;
        }

        // The flag is keyed by entity name, so each name is reported only once per stored
        // preferences.
        if (PromotionPrefs.isFlagSet(entity.name)) {
            return;
        }

        try {
            LinkedHashMap<String, String> extras = new LinkedHashMap<>();
            extras.put("name", entity.name);
            extras.put("host", entity.host);
            extras.put("timestamp", String.valueOf(entity.timestamp));
            // Missing optional fields are put into the map as null values.
            extras.put("root_device", entity.rootDevice);
            extras.put("prev_device", entity.prevDevice);
            extras.put("extra", entity.extra);
            StatsReporter.reportEventTo(AppContext.get(), "promotion_entity", extras, BeylaTracker.class);
            // The flag is set only after the report call returns without throwing, so a failed
            // send is retried on the next init.
            PromotionPrefs.setFlag(entity.name, true);
        } catch (Exception ignore) { }
    }
}
