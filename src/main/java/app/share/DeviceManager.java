package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices this phone has found to share with (read from a QR code or a scan), by peer id: a
 * device found again replaces the earlier entry. The peer channel sends to them.
 */
public final class DeviceManager {

    private static final List<Device> devices = new ArrayList<>();

    private DeviceManager() {
    }

    /** Records a found device as the scan gives it (a scanned LAN device has no id). */
    public static synchronized void addDevice(Device device) {
        if (device == null) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (peerId(device).equals(peerId(devices.get(i)))) {
                devices.set(i, device);
                return;
            }
        }
        devices.add(device);
    }

    /** The name a device is reached and known by: its id, or its address for a scanned LAN device. */
    public static String peerId(Device device) {
        return !TextUtils.isEmpty(device.getId()) ? device.getId() : device.getIp() + ":" + device.getPort();
    }

    /** The known device that a peer id names, or null. */
    public static synchronized Device find(String peerId) {
        for (Device device : devices) {
            if (peerId.equals(peerId(device))) {
                return device;
            }
        }
        return null;
    }

    /** A copy of the known devices, so callers may walk it while devices are found. */
    public static synchronized List<Device> getDevices() {
        return new ArrayList<>(devices);
    }
}
