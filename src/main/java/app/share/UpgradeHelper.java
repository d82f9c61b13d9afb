/*
 * Decrypts downloaded upgrade APKs and reports how a download went. decryptApk copies an input
 * file into a new cache file through the stream from decryptStream, an AES cipher keyed by
 * deriveKey from the app id. reportResult builds the result fields and sends them as the
 * "UpgradeDownloadResult" stats event.
 */
package app.share;

import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 在线升级辅助类
 */
public class UpgradeHelper {

    // PBKDF2 salt
    private static final byte[] SALT = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * Returns a stream that decrypts what is written to it into outputStream, or null if key setup
     * throws; the last block is only written when the returned stream is closed.
     */
    public static OutputStream decryptStream(long appId, OutputStream outputStream) {
        try {
            // The passphrase is the decimal text of appId, e.g. 42 becomes "42", giving a 128-bit
            // key.
            SecretKey key = deriveKey(String.valueOf(appId), 128);
            Cipher decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
            outputStream = new CipherOutputStream(outputStream, decryptCipher);
            return outputStream;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Runs PBKDF2-HMAC-SHA1 for 5 iterations over passphrase and SALT, then rewraps the bytes as
     * an AES key so Cipher.init accepts it.
     */
    private static SecretKey deriveKey(String passphrase, int keyLength) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), SALT, 5, keyLength);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey tmp = keyFactory.generateSecret(keySpec);
        return new SecretKeySpec(tmp.getEncoded(), "AES");
    }

    public static File decryptApk(long appId, String file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        // Naming by current time gives each call its own file.
        CacheFile cacheFile = CacheFile.create(AppState.getCacheDir(), System.currentTimeMillis() + ".apk");
        try {
            outputStream = decryptStream(appId, cacheFile.openOutputStream());

            inputStream = CacheFile.fromPath(file).openInputStream();
            byte[] cache = new byte[65536];
            int len;
            while ((len = inputStream.read(cache)) != -1) {
                outputStream.write(cache, 0, len);
            }

            // finally runs before the caller receives this file, and closing outputStream
            // completes the last cipher block, so the file is whole.
            return cacheFile.toFile();
        } catch (Exception e) {
            // On any failure this logs and returns null.
            Logger.error("UpgradeHelper", "decrypt apk failed!", e);
        } finally {
            StringUtils.closeQuietly(outputStream);
            StringUtils.closeQuietly(inputStream);
        }

        return null;
    }

    /**
     * 上报下载结果
     *
     * @param success 是否成功
     * @param online true-从服务器获取，false-从对等端获取
     * @param currentConfig 当前配置
     * @param task 升级任务信息
     * @param e 异常信息
     */
    static void reportResult(boolean success, boolean online, AppConfig currentConfig, UpgradeTask task, Exception e) {
        try {
            HashMap<String, String> result = new LinkedHashMap<String, String>();
            result.put("result", success ? "success" : "failed");
            result.put("is_cloud", online ? "cloud" : "peer");
            // Stays empty without config, section or peer_update_appver; otherwise "usecache" if
            // that version is newer, e.g. 120 against appVersion 110, and "nochange" for 110 or
            // lower.
            String versionCompare = "";
            if (currentConfig != null) {
                AppConfig.Section appConfig = currentConfig.getSection("peer_update");
                if (appConfig != null && appConfig.params != null) {
                    String appVer = appConfig.params.get("peer_update_appver");
                    if (!TextUtils.isEmpty(appVer)) {
                        // A non-numeric value throws here, and the outer catch then drops the
                        // whole report.
                        long ver = Long.parseLong(appVer);
                        versionCompare = ver > currentConfig.appVersion ? "usecache" : "nochange";
                    }
                }
            }
            result.put("version_compare", versionCompare);
            result.put("trans_app_ver", String.valueOf(task.appVersion));
            result.put("is_encrypt", String.valueOf(task.isEncrypted()));
            result.put("error_class", e == null ? null : e.getClass().getSimpleName());
            result.put("error_msg", e == null ? null : e.getMessage());
            // For any other e, String.valueOf gets null and stores the text "null", unlike the
            // real nulls above.
            result.put("error_code", String.valueOf(e instanceof DownloadException ? ((DownloadException) e).getErrorCode() : null));
            StatsReporter.reportEvent(AppContext.get(), "UpgradeDownloadResult", result);
        } catch (Exception ex) {
        }
    }
}
