package app.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One device taking part in a share (this phone or a peer): who it is, the app it runs, where its
 * transfer server listens, and what its app can do (capabilities with their versions, config
 * sections, free-form properties).
 */
public class AppConfig {

    /** The Wi-Fi network a device shares on. */
    public static class WifiEntry {
        public String ssid;
        public String password;
        public String bssid;
        /** The band setting the device reports with the network (see FeatureSwitch2). */
        public int bandMult;
    }

    /** A named group of config values of a device, e.g. "peer_update". */
    public static class Section {
        public String name;
        public Map<String, String> params = new HashMap<String, String>();
    }

    /** A capability of a device's app and the version it supports. */
    public static class UpdateEntry {
        public String name;
        public int version;
    }

    public String id;
    public String name;
    public String userId;
    public String userName;
    public String appId;
    public String appName;
    public long appVersion;
    public String icon;
    public int iconIndex;
    public int iconRes;
    public String host;
    public String ip;
    public int port;
    public String token;

    private final Map<String, String> properties = new HashMap<String, String>();
    private final Map<String, Section> sections = new HashMap<String, Section>();
    private final Map<String, UpdateEntry> capabilities = new HashMap<String, UpdateEntry>();

    public String getId() {
        return id;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public Section getSection(String sectionName) {
        return sections.get(sectionName);
    }

    public void putSection(Section section) {
        sections.put(section.name, section);
    }

    /** The capability of that name, or null when the device's app lacks it. */
    public UpdateEntry getCapability(String capability) {
        return capabilities.get(capability);
    }

    public void putCapability(UpdateEntry entry) {
        capabilities.put(entry.name, entry);
    }

    public boolean hasFeature(String capability) {
        return capabilities.containsKey(capability);
    }

    /** This phone's own entry. */
    public boolean isSelf() {
        AppConfig local = PeerConfigLoader.getLocal();
        return local != null && TextUtils.equals(local.id, id);
    }

    /** A peer whose app can share its installed apps ("peer_app" capability). */
    public boolean isShareable() {
        return !isSelf() && hasFeature("peer_app");
    }

    /** The peer's transfer server address is known. */
    public boolean isPeerReady() {
        return !TextUtils.isEmpty(ip) && port > 0;
    }

    /** The peer runs an older version of this app than this phone; an unknown version (0) does not. */
    public boolean needUpgrade() {
        try {
            Context context = AppContext.get();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return appVersion > 0 && appVersion < info.versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppConfig)) {
            return false;
        }
        return TextUtils.equals(id, ((AppConfig) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
