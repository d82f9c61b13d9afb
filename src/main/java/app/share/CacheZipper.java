package app.share;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CacheZipper {
    // Packs every regular cache file, except earlier archives, into a new zip file.
    public static CacheFile zipCacheFiles() {
        // One 64 KiB copy buffer, reused for every file.
        byte[] buf = new byte[65536];
        CacheFile[] cacheFiles = AppState.getCacheDir().listFiles();
        // Returns null when the cache directory is empty or cannot be listed.
        if (!(cacheFiles == null || cacheFiles.length == 0)) {
            // Named by the current time in milliseconds. It is not in cacheFiles, which was listed
            // before it was created.
            CacheFile cache = CacheFile.create(AppState.getCacheDir(), System.currentTimeMillis() + ".zip");
            ZipOutputStream zos = null;
            FileInputStream fis = null;
            try {
                zos = new ZipOutputStream(new FileOutputStream(cache.toFile()));
                int i = 0;
                while (i < cacheFiles.length) {
                    CacheFile file = cacheFiles[i];
                    // Skips directories and earlier .zip archives, including partial ones left by
                    // a failed run.
                    if (!(file.isDirectory() || file.getName().endsWith(".zip"))) {
                        zos.putNextEntry(new ZipEntry(file.getName()));
                        fis = new FileInputStream(file.toFile());
                        while (true) {
                            int read = fis.read(buf);
                            if (read == -1) {
                                break;
                            }
                            zos.write(buf, 0, read);
                        }
                    }
                    i++;
                }
                StringUtils.closeQuietly(fis);
                StringUtils.closeQuietly(zos);
                return cache;
            } catch (Exception e) {
                StringUtils.closeQuietly(fis);
                StringUtils.closeQuietly(zos);
                return null;
            } catch (Throwable th) {
                StringUtils.closeQuietly(fis);
                StringUtils.closeQuietly(zos);
                throw th;
            }
        }
        return null;
    }
}
