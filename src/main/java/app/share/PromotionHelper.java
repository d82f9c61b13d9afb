/*
 * Loads a promotion record stored as JSON in the installed APK and keeps it as the current
 * promotion while its timestamp is still in the future. init runs once per process. It caches the
 * raw JSON in PromotionPrefs, keyed by APK size, so the APK is parsed again only when its size
 * changes. Every public query goes through getValidEntity, which calls init first, so callers need
 * no setup order. getPromotionApk uses the valid entity to write a copy of the installed APK
 * carrying an updated record, which buildRefererInfo prepares. The state is two static fields with
 * no locking.
 */
package app.share;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionHelper {
    /**
     * Set only by updateEntity. Null means there is no promotion; an expired entity stays here and
     * is filtered out by getValidEntity.
     */
    private static PromotionEntity currentEntity = null;
    private static boolean initialized = false;

    public static void init() {
        try {
            if (initialized) {
                return;
            }
            // The flag is set before any work, so an exception below still leaves it true and init
            // is not retried in this process.
            initialized = true;
            String apkPath = AppContext.get().getApplicationInfo().sourceDir;
            long apkSize = CacheFile.get(apkPath).length();
            String refererInfo;
            // The saved size defaults to -1, so a first run reads the APK. Later runs parse it
            // again only if the APK length differs from the saved one, for example after an
            // update.
            if (apkSize != PromotionPrefs.getAppSize()) {
                refererInfo = ApkReferer.readReferer(apkPath);
                Logger.i("PromotionHelper", "extract referer from apk:" + refererInfo);
                PromotionPrefs.saveAppSize(apkSize);
                PromotionPrefs.saveRefererInfo(refererInfo);
            } else {
                refererInfo = PromotionPrefs.getRefererInfo();
                Logger.i("PromotionHelper", "extract referer from preference:" + refererInfo);
            }
            // An empty string gives no entity. Malformed JSON, or a missing name, host or
            // timestamp, throws and is caught below, leaving currentEntity null.
            PromotionEntity entity =  TextUtils.isEmpty(refererInfo) ? null : new PromotionEntity(new JSONObject(refererInfo));
            if (entity != null) {
                BeylaTracker.setChannel(AppContext.get(), entity.name);
                PromotionStats.reportEntity(entity);
            }
            // With a null referer, updateEntity simply stores this entity, or null.
            updateEntity(null, entity);
        } catch (Exception e) {
            Logger.i("PromotionHelper", "init failed!", e);
        }
    }

    public static boolean isAvailable() {
        return getValidEntity() != null;
    }

    public static String getReferer() {
        PromotionEntity entity = getValidEntity();
        return entity == null ? "" : entity.name;
    }

    /**
     * True only for this app's own package name, and only while a valid promotion exists.
     */
    public static boolean isSelfPackage(String pkg) {
        if (!TextUtils.equals(pkg, AppContext.get().getPackageName())) {
            return false;
        } else {
            return isAvailable();
        }
    }

    public static File getPromotionApk() {
        PromotionEntity entity = getValidEntity();
        if (entity == null) {
            Logger.d("PromotionHelper", "self promotion entity is null, use origin APK!");
            return null;
        }
        try {
            // The name includes the entity name and version code string, so a new version or
            // promotion yields a new file instead of reusing a stale one.
            String fileName = "FileApp_" + entity.name + StringUtils.getVersionCodeString(AppContext.get()) + ".apk";
            CacheFile rootDir = CacheFile.create(AppState.getRootDir(), "promotion/");
            CacheFile promotionApk = CacheFile.create(rootDir, fileName);
            if (promotionApk.exists()) {
                return promotionApk.toFile();
            }
            // Clearing the whole folder removes APKs built for earlier names or versions, so only
            // the current one remains.
            if (rootDir.exists()) {
                FileUtils.delete(rootDir);
            }
            rootDir.mkdirs();
            String refererInfo = buildRefererInfo(entity);
            Logger.i("PromotionHelper", "inject referer to apk:" + refererInfo);
            ApkReferer.writeReferer(CacheFile.get(AppContext.get().getApplicationInfo().sourceDir), promotionApk, refererInfo);
            return promotionApk.toFile();
        } catch (Exception ignore) { }
        return null;
    }

    /**
     * Timestamp is compared against epoch milliseconds as an expiry: timestamp 1000 with now 2000
     * returns null.
     */
    private static PromotionEntity getValidEntity() {
        init();
        if (currentEntity == null || currentEntity.timestamp < System.currentTimeMillis()) {
            return null;
        } else {
            return currentEntity;
        }
    }

    /**
     * Merges an incoming referer with the cached entity. With equal timestamps, type 3 clears the
     * promotion and any other type keeps the cached one. A newer referer wins only with type 1,
     * otherwise it clears; an older one keeps the cached entity. Example: referer at 500 with type
     * 1 against cached 400 gives the referer's entity.
     */
    private static void updateEntity(RefererResult referer, PromotionEntity cached) {
        if (referer == null && cached == null) {
            currentEntity = null;
        } else if (referer != null && cached != null) {
            if (referer.entity.timestamp == cached.timestamp) {
                currentEntity = referer.type == 3 ? null : cached;
            } else if (referer.entity.timestamp > cached.timestamp) {
                currentEntity = referer.type == 1 ? referer.entity : null;
            } else {
                currentEntity = cached;
            }
        } else if (referer != null){
            currentEntity = referer.type == 1 ? referer.entity : null;
        } else {
            currentEntity = cached == null ? null : cached;
        }
    }

    /**
     * Works on a copy so currentEntity keeps its values. root is filled only when absent, so the
     * first channel is preserved, while prev always becomes this install's channel. Returns "" if
     * serialising fails.
     */
    private static String buildRefererInfo(PromotionEntity entity) {
        PromotionEntity copy = entity.copy();
        String curChannel = ChannelInfo.getChannel(AppContext.get());
        if (TextUtils.isEmpty(copy.rootDevice)) {
            copy.rootDevice = curChannel;
        }
        copy.prevDevice = curChannel;
        try {
            return copy.toJson().toString();
        } catch (Exception ignore) {
        }
        return "";
    }

    /**
     * type selects how updateEntity treats entity; codes 1 and 3 have special handling.
     */
    static class RefererResult {
        int type;
        PromotionEntity entity;
    }

    static class PromotionEntity {
        String name;
        String host;
        long timestamp;
        String rootDevice;
        String prevDevice;
        String extra;

        PromotionEntity() {}

        /**
         * name, host and timestamp are required and throw JSONException when absent; root, prev
         * and extra become null when missing.
         */
        PromotionEntity(JSONObject json) throws JSONException {
            this.name = json.getString("name");
            this.host = json.getString("host");
            this.timestamp = json.getLong("timestamp");
            this.rootDevice = json.has("root") ? json.getString("root") : null;
            this.prevDevice = json.has("prev") ? json.getString("prev") : null;
            this.extra = json.has("extra") ? json.getString("extra") : null;
        }

        /**
         * Null or empty optional fields are left out, so after a round trip an empty value comes
         * back as null.
         */
        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("name", this.name);
            json.put("host", this.host);
            json.put("timestamp", this.timestamp);
            if (!TextUtils.isEmpty(this.rootDevice)) {
                json.put("root", this.rootDevice);
            }
            if (!TextUtils.isEmpty(this.prevDevice)) {
                json.put("prev", this.prevDevice);
            }
            if (!TextUtils.isEmpty(this.extra)) {
                json.put("extra", this.extra);
            }
            return json;
        }

        PromotionEntity copy() {
            PromotionEntity entity = new PromotionEntity();
            entity.name = this.name;
            entity.host = this.host;
            entity.timestamp = this.timestamp;
            entity.prevDevice = this.prevDevice;
            entity.rootDevice = this.rootDevice;
            entity.extra = this.extra;
            return entity;
        }
    }
}
