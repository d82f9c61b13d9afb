package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared application (an installed package or an APK file), typed APP or GAME.
 */
public class AppItem extends MediaItem2 {

    /** How the package sits on its phone, read from "app_type". */
    public enum Kind {
        SYSTEM, USER
    }

    /** Where the package file lives: the phone's app storage or an APK on shared storage. */
    public enum StorageType {
        INTERNAL, SDCARD
    }

    private String packageName;
    private String versionName;
    private int versionCode;
    private Kind appType;
    private boolean hidden;
    private String digest;

    public AppItem(MediaType mediaType, DataBundle data) {
        super(mediaType, data);
    }

    public AppItem(MediaType mediaType, JSONObject json) throws JSONException {
        super(mediaType, json);
    }

    @Override
    protected void readFromBundle(DataBundle data) {
        super.readFromBundle(data);
        packageName = data.getString("package_name");
        versionName = data.getString("version_name");
        versionCode = data.getInt("version_code", 0);
        appType = parseKind(data.getString("app_type"));
        hidden = data.getBoolean("is_hidden", false);
        digest = data.getString("digest");
    }

    @Override
    protected void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        packageName = json.optString("package_name", null);
        versionName = json.optString("version_name", null);
        versionCode = json.optInt("version_code", 0);
        appType = parseKind(json.optString("app_type", null));
        hidden = json.optBoolean("is_hidden", false);
        digest = json.optString("digest", null);
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        json.putOpt("package_name", packageName);
        json.putOpt("version_name", versionName);
        json.put("version_code", versionCode);
        json.put("app_type", appType.name());
        json.put("is_hidden", hidden);
        json.putOpt("digest", digest);
    }

    private static Kind parseKind(String value) {
        if (value != null) {
            for (Kind kind : Kind.values()) {
                if (kind.name().equalsIgnoreCase(value)) {
                    return kind;
                }
            }
        }
        return Kind.SYSTEM;
    }

    /** An app is known by its package. */
    public String getKey() {
        return getPackageName();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public Kind getAppType() {
        return appType;
    }

    public boolean isHidden() {
        return hidden;
    }

    public AppKind.Category getCategory() {
        return getMediaType() == MediaType.GAME ? AppKind.Category.GAME : AppKind.Category.APP;
    }

    /** An APK outside the phone's own app folders counts as shared storage. */
    public StorageType getStorageType() {
        String path = getFilePath();
        if (path == null || path.startsWith("/data/") || path.startsWith("/system/")) {
            return StorageType.INTERNAL;
        }
        return StorageType.SDCARD;
    }

    /** Identifies the package build: the stored digest, else "package_versionCode". */
    public String getDigest() {
        if (digest != null) {
            return digest;
        }
        return packageName + "_" + versionCode;
    }
}
