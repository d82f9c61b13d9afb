package app.share;

import java.util.Locale;

/**
 * Writes an IPv4 address without dots, as eight hex digits ("192.168.1.5" is "c0a80105"), so it
 * fits a QR code parameter, and reads it back.
 */
public final class NetUtils {

    private NetUtils() {
    }

    public static String encodeIp(String ip) {
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return ip;
        }
        StringBuilder sb = new StringBuilder(8);
        for (String part : parts) {
            sb.append(String.format(Locale.US, "%02x", Integer.parseInt(part) & 0xff));
        }
        return sb.toString();
    }

    public static String decodeIp(String encoded) {
        if (encoded == null || encoded.length() != 8) {
            return encoded;
        }
        StringBuilder sb = new StringBuilder(15);
        for (int i = 0; i < 8; i += 2) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(Integer.parseInt(encoded.substring(i, i + 2), 16));
        }
        return sb.toString();
    }
}
