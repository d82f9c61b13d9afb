package app.share;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file's content, as lower-case hex: the digest file attachments are known by.
 */
public final class DigestEncoder {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DigestEncoder() {
    }

    /**
     * The file's MD5, or null when the file is missing or can't be read.
     */
    public static String md5(CacheFile file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = file.openInputStream();
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            byte[] bytes = digest.digest();
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                out[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
                out[2 * i + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (Exception e) {
            Logger.warn("DigestEncoder", "md5 failed: " + file.getPath() + ", " + e);
            return null;
        } finally {
            StringUtils.closeQuietly(in);
        }
    }

    public static String computeMd5(CacheFile file) {
        return md5(file);
    }
}
