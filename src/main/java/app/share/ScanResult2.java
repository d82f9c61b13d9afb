/*
 * Converts between a device description and the text of a sharing QR code. The string constructor
 * checks the prefix and the query, parses the query with parseQuery, and builds a WIFI or LAN
 * Device. It throws IllegalArgumentException when a required field is missing or a value is
 * unsupported. The Device constructor writes the same keys t, d, sid, ps, ip and pi through
 * UrlParams.Builder. Both constructors keep the text in content and the device in device.
 */
package app.share;

import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ScanResult2 {

    private String content;

    private Device device;

    public ScanResult2(String result) throws UnsupportedEncodingException {
        if (result == null || !result.startsWith("http://qr.example/")) {
            throw new IllegalArgumentException("illegal qrcode, not Beamly create! result : " + result);
        }

        // With no '?' present, indexOf gives -1 and the text is rejected.
        int index = result.indexOf('?');
        if (index <= 0) {
            throw new IllegalArgumentException("illegal qrcode, format unnormal! result : " + result);
        }

        String query = result.substring(index + 1);
        Map<String, String> params = parseQuery(query);
        // parseQuery never returns null. An empty query splits into one fragment without '=' and
        // yields an empty map, which is rejected here.
        if (params == null || params.isEmpty()) {
            throw new IllegalArgumentException("illegal qrcode, param null! result : " + result);
        }

        // 解析type类型。
        if (!params.containsKey("t")) {
            throw new IllegalArgumentException("illegal qrcode, param type not exist! result : " + result);
        }
        // A non-numeric value throws NumberFormatException, which is a subclass of
        // IllegalArgumentException like the explicit rejections.
        int t = Integer.parseInt(params.get("t"));
        //"t" 只支持 1
        if (t != 1) {
            throw new IllegalArgumentException("illegal qrcode, type invalid! result : " + result);
        }

        // 解析设备信息。
        if (!params.containsKey("d")) {
            throw new IllegalArgumentException("illegal qrcode, param device not exist! result : " + result);
        }

        Device device = null;
        int d = Integer.parseInt(params.get("d"));
        switch (d) {
        // WIFI设备。
            case 1:
                if (!params.containsKey("sid")) {
                    throw new IllegalArgumentException("illegal qrcode, wifi device must exist ssid! result : "
                            + result);
                }

                String ssid = params.get("sid");
                // For one of the app's own SSIDs, a known device is looked up. If the SSID is not
                // one of them, or the lookup finds none, a new WIFI device named after the SSID is
                // made. In every case the SSID also becomes the device's id.
                boolean ownSsid = WifiDeviceUtils.isOwnSsid(ssid);
                if (ownSsid) {
                    device = WifiDeviceUtils.getDeviceBySsid(ssid);
                    if (device == null) {
                        Logger.e(TAG, "get device by ssid failed! device = " + device);
                    }
                } else {
                    Logger.e(TAG, "not our ssid! ssid = " + ssid);
                }

                if (device == null) {
                    device = new Device(Device.DeviceType.WIFI);
                    device.setName(ssid);
                }

                device.setSsid(ssid);            
                device.setId(ssid);
                if (params.containsKey("ps")) {
                    String password = params.get("ps");
                    // The password is Base64 of its UTF-8 bytes, the reverse of the Device
                    // constructor's ps encoding.
                    password = new String(Base64Codec.decode(password), "utf-8");
                    device.setPasswordSource("qrcode");
                    device.setPassword(password, "qrcode");
                }
                if (params.containsKey("ip")) {
                    String address = params.get("ip");
                    // A dotted address is kept as it is; any other form is taken as the NetUtils
                    // encoding that the Device constructor writes for own SSIDs.
                    device.setIp(address.contains(".") ? address : NetUtils.decodeIp(address));
                }
                if (params.containsKey("pi")) {
                    device.setPort(Integer.valueOf(params.get("pi")));
                }
                break;
            // LAN设备。
            case 2:
                device = new Device(Device.DeviceType.LAN);
                // LAN codes need ip, sid and pi, and the address is stored without decoding.
                if (!params.containsKey("ip") || !params.containsKey("sid") ||
                        !params.containsKey("pi")) {
                    throw new IllegalArgumentException(
                            "illegal qrcode, lan device must exist ip and ssid and port! result : " + result);
                }
                device.setIp(params.get("ip"));
                device.setSsid(params.get("sid"));
                device.setPort(Integer.valueOf(params.get("pi")));
                break;
            default:
                throw new IllegalArgumentException("illegal qrcode, unsupport device type! result : " + result);
        }

        Logger.i(TAG, "QRScanResult device = " + device);

        // The fields are set only after every check passes, so a constructor that throws leaves no
        // partial result.
        this.device = device;
        this.content = result;
    }

    /**
     * 通过设备信息构造二维码分享信息。
     * 
     * @param device
     *            设备信息。
     * @throws UnsupportedEncodingException
     */
    public ScanResult2(Device device) throws UnsupportedEncodingException {
        UrlParams.Builder builder = new UrlParams.Builder("http://qr.example/", "");
        builder.add("t", 1);

        switch (device.getType()) {
            case WIFI:
                builder.add("d", 1);
                builder.add("sid", device.getSsid());
                // A null or empty password adds no ps key, and the parser then leaves the password
                // unset.
                if (!TextUtils.isEmpty(device.getPassword())) {
                    builder.add("ps", Base64Codec.encode(device.getPassword().getBytes("utf-8")));
                }
                boolean ownSsid = WifiDeviceUtils.isOwnSsid(device.getSsid());
                // For other networks, the plain address and the port are written. For own SSIDs,
                // only an encoded address is written, and only on Android 9 or later when an
                // address is known; no port is written.
                if (!ownSsid) {
                    builder.add("ip", device.getIp());
                    builder.add("pi", device.getPort());
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !TextUtils.isEmpty(device.getIp())) {// Android
                                                                                            // 9
                        builder.add("ip", NetUtils.encodeIp(device.getIp()));
                    }
                }
                break;
            case LAN:
                builder.add("d", 2);
                // LAN codes carry the SSID the phone is currently on, not one stored in the
                // device.
                builder.add("sid", PlayerUtils.getCurrentSsid(AppContext.get()));
                builder.add("ip", device.getIp());
                builder.add("pi", device.getPort());
                break;
            default:
                throw new IllegalArgumentException("unsupported device type! device : " + device);
        }

        this.content = builder.toString();
        this.device = device;
    }

    public String getContent() {
        return content;
    }

    public Device getDevice() {
        return device;
    }
    
    /**
     * Splits on '&' and then on '=', URL-decoding each value; a later duplicate key overwrites an
     * earlier one.
     */
    private Map<String, String> parseQuery(String qrcodeQueryString) {
        Map<String, String> map = new HashMap<String, String>();
        String[] params = qrcodeQueryString.split("&");
        String lastKey = null;
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            String[] ps = param.split("=");
            if (ps.length == 2) {
                String key = ps[0];
                String value = ps[1];
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If decoding fails, the raw value is kept.
                    Logger.i(TAG, "param decode failed!", e);
                }
                map.put(key, value);
                lastKey = key;
            } else {
                // a fragment without a single "=" belongs to the previous value
                if (lastKey != null) {
                    String value = map.get(lastKey);
                    // Example: 'sid=a&b&t=1' gives sid 'a&b' and t '1'. A fragment before any key
                    // is dropped, and an appended fragment is not URL-decoded.
                    value += ("&" + param);
                    map.put(lastKey, value);
                }
            }
        }
        return map;
    }

    private static final String TAG = "QRScanResult";
}
