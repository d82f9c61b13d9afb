package app.share;

import android.net.TrafficStats;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the data that goes through a shared hotspot. This phone counts what it has carried over
 * Wi-Fi (all traffic but the mobile network's) since the monitor started; the peers on this
 * phone's hotspot report theirs, which is recorded by device id as the bytes they took from it.
 */
public final class TrafficMonitor {

    private static TrafficMonitor instance;

    private final long startBytes;
    private final Map<String, Long> stolenBytes = new ConcurrentHashMap<>();

    private TrafficMonitor() {
        startBytes = readWifiBytes();
    }

    public static synchronized TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    /** Only a hotspot (Wi-Fi) device that can be addressed shares its traffic. */
    public static boolean supportsTrafficMonitor(Device device) {
        return device != null && device.getType() == Device.DeviceType.WIFI && !TextUtils.isEmpty(device.getId());
    }

    /** Adds what the device reports since its previous report. */
    public void updateStolenBytes(String deviceId, long bytes) {
        if (TextUtils.isEmpty(deviceId) || bytes <= 0) {
            return;
        }
        Long old = stolenBytes.get(deviceId);
        stolenBytes.put(deviceId, (old == null ? 0 : old) + bytes);
    }

    /** The bytes this phone carried over Wi-Fi since the monitor started. */
    public long getTotalBytes() {
        long now = readWifiBytes();
        return now > startBytes ? now - startBytes : 0;
    }

    private static long readWifiBytes() {
        long total = positive(TrafficStats.getTotalRxBytes()) + positive(TrafficStats.getTotalTxBytes());
        long mobile = positive(TrafficStats.getMobileRxBytes()) + positive(TrafficStats.getMobileTxBytes());
        return Math.max(0, total - mobile);
    }

    private static long positive(long value) {
        // TrafficStats answers UNSUPPORTED (-1) where the device keeps no count.
        return value < 0 ? 0 : value;
    }
}
