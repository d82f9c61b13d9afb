/*
 * Hashes strings with MD5 into lowercase hex, and builds a signature by hashing a fixed prefix
 * joined with the app's channel name.
 */
package app.share;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 utils
 */
public class Md5Utils {

    public static String buildSignature() {
        return md5("SIGN_SECRET_PLACEHOLDER" + ChannelInfo.getChannel(AppContext.get()));
    }

    public static String md5(String content) {
        String md5Str = "";
        if (TextUtils.isEmpty(content)) {
            return md5Str;
        }
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(content.getBytes());
            for (byte b : bytes) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"; a
                // value like 10 gives "a" and is padded to "0a", so each digest byte yields two
                // characters, 32 in all.
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                md5Str += temp;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5Str;
    }
}
