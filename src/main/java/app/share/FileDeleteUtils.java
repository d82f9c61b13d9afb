package app.share;

public class FileDeleteUtils {

    // Makes sure a directory exists at the path, removing a plain file in its place
    public static void deleteLocalFile(String filePath) {
        CacheFile cacheFile = CacheFile.of(filePath);
        // An existing directory is kept as it is, contents included.
        if (cacheFile.exists() && cacheFile.isDirectory()) {
            return;
        }
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        cacheFile.mkdirs();
    }

}
