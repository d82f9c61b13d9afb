package app.share;

import java.io.File;
import java.util.UUID;

/**
 * Where the app keeps its files on this phone: the storage root that the installed
 * {@link Provider} chooses, with the cache and temporary folders under it. {@link #refresh()}
 * chooses the root again (after the user picks another storage).
 */
public class AppState {

    /** Chooses the storage root folder. */
    public interface Provider {
        File getStorageRoot();
    }

    private static Provider provider;
    private static AppState instance;

    private File root;

    public static synchronized void setProvider(Provider p) {
        provider = p;
        instance = null;
    }

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /** Chooses the root again on next use. */
    public static synchronized void refresh() {
        instance = null;
    }

    private synchronized File root() {
        if (root == null) {
            File dir = provider != null ? provider.getStorageRoot() : null;
            if (dir == null) {
                dir = AppContext.get().getFilesDir();
            }
            dir.mkdirs();
            root = dir;
        }
        return root;
    }

    public String getStoragePath() {
        return root().getAbsolutePath();
    }

    public static CacheFile getRootDir() {
        return CacheFile.fromFile(getInstance().root());
    }

    /** The ".cache" folder under the root, created when missing. */
    public static CacheFile getCacheDir() {
        File dir = new File(getInstance().root(), ".cache");
        dir.mkdirs();
        return CacheFile.fromFile(dir);
    }

    /** The ".tmp" folder under the root, created when missing. */
    public static File getTempDirectory() {
        File dir = new File(getInstance().root(), ".tmp");
        dir.mkdirs();
        return dir;
    }

    /** A new entry in the temporary folder; a null name gives a random one. */
    public static CacheFile create(String name) {
        String fileName = name != null ? name : UUID.randomUUID().toString() + ".tmp";
        return CacheFile.fromFile(new File(getTempDirectory(), fileName));
    }
}
