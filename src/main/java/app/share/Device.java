package app.share;

/**
 * A device to connect to for a share: a phone's own Wi-Fi hotspot (WIFI) or a device on the same
 * local network (LAN), as read from a QR code or found by a scan.
 */
public class Device {
    public enum DeviceType {
        WIFI, LAN
    }

    public String id;
    private final DeviceType type;
    private String name;
    private String ssid;
    private String ip;
    private int port;
    private String password;
    private String passwordSource;
    private String source;

    public Device(DeviceType type) {
        this.type = type;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceType getDeviceType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getIp() {
        return ip;
    }

    public String getHost() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @param from where the password came from ("qrcode", "userinput" ...)
     */
    public void setPassword(String password, String from) {
        this.password = password;
        this.passwordSource = from;
    }

    public String getPasswordSource() {
        return passwordSource;
    }

    public void setPasswordSource(String passwordSource) {
        this.passwordSource = passwordSource;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "Device{type=" + type + ", id=" + id + ", name=" + name + ", ssid=" + ssid + ", ip=" + ip
                + ", port=" + port + ", source=" + source + "}";
    }
}
