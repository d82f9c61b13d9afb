package app.share;

import android.text.TextUtils;

public final class TransferFileUtil {

	public static synchronized void moveFile(String src, String target) throws java.io.IOException {
		// The target is deleted first (its folder made when missing). If the rename fails, the
		// contents are copied and src is left in place; a failed copy throws.
		FileDeleteUtils.deleteLocalFile(
				CacheFile.get(target).toFile().getAbsolutePath());
		CacheFile.get(target).toFile().getParentFile().mkdirs();
		if (!CacheFile.get(src).renameTo(CacheFile.get(target))
				&& !FileUtils.copy(CacheFile.get(src), CacheFile.get(target)))
			throw new java.io.IOException("move " + src + " to " + target + " failed");
	}

	public static boolean isFileComplete(String dest, long size) {
		CacheFile file = CacheFile.get(dest);
		boolean exists = file.exists();
		long length = file.length();

		// This checks only existence and length; isFileVerified also compares the MD5.
		return exists && length == size;
	}

	public static boolean isFileVerified(String dest, long size, String md5) {
		if (!isFileComplete(dest, size))
			return false;

		String destMd5 = DigestEncoder.md5(CacheFile.get(dest));
		// TextUtils.equals treats two nulls as equal.
		return TextUtils.equals(destMd5, md5);
	}

}
