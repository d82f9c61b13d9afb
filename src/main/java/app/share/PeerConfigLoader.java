package app.share;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configs of the devices taking part in a share: the local one, described by the installed
 * Provider, and the peers met in this share, kept by id until they leave.
 */
public final class PeerConfigLoader {

    /**
     * Tells how this device presents itself to peers.
     */
    public interface Provider {
        String getDeviceName();

        int getMode();

        String getIcon();

        String getUserId();

        AppConfig.WifiEntry getWifiInfo();

        String getExtra();
    }

    private static volatile Provider provider;
    private static final Map<String, AppConfig> peers = new ConcurrentHashMap<>();

    private PeerConfigLoader() {
    }

    public static void setProvider(Provider p) {
        provider = p;
    }

    /**
     * The local device's config as the provider describes it now, or null while none is
     * installed.
     */
    public static AppConfig getLocal() {
        Provider p = provider;
        if (p == null) {
            return null;
        }
        AppConfig local = new AppConfig();
        local.id = p.getUserId();
        local.name = p.getDeviceName();
        return local;
    }

    /**
     * The config of the peer or of the local device with this id; null when neither matches.
     */
    public static AppConfig load(String id) {
        if (id == null) {
            return null;
        }
        AppConfig peer = peers.get(id);
        if (peer != null) {
            return peer;
        }
        AppConfig local = getLocal();
        return local != null && id.equals(local.id) ? local : null;
    }

    /** A peer met in this share: its config replaces what was known of it. */
    public static void addPeer(AppConfig peer) {
        peers.put(peer.id, peer);
    }

    /** The peer left the share. */
    public static void removePeer(String peerId) {
        peers.remove(peerId);
    }

    public static AppConfig getConfig(String peerId) {
        return peerId == null ? null : peers.get(peerId);
    }

    public static AppConfig getPeer(String peerId) {
        return getConfig(peerId);
    }

    public static List<AppConfig> getPeers() {
        return new ArrayList<>(peers.values());
    }

    public static boolean isConnected(String peerId) {
        return peerId != null && peers.containsKey(peerId);
    }

    public static boolean isPeerOnline(String peerId) {
        return isConnected(peerId);
    }
}
