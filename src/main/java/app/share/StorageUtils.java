package app.share;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the app can write to (internal shared storage and SD cards), and the app's
 * data folder on a volume.
 */
public final class StorageUtils {

    /** A storage volume: its root folder and the app's data folder on it. */
    public static class FileFilter {
        public final File root;
        public final File dataDir;

        FileFilter(File root, File dataDir) {
            this.root = root;
            this.dataDir = dataDir;
        }
    }

    private StorageUtils() {
    }

    public static List<FileFilter> getVolumes(Context context) {
        List<FileFilter> volumes = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return volumes;
        }
        for (File filesDir : dirs) {
            if (filesDir == null) {
                continue;
            }
            // .../Android/data/<package>/files: the volume root is four levels up.
            File dataDir = filesDir.getParentFile();
            File root = dataDir;
            for (int i = 0; i < 3 && root != null; i++) {
                root = root.getParentFile();
            }
            if (root != null) {
                volumes.add(new FileFilter(root, dataDir));
            }
        }
        return volumes;
    }

    /** The app's data folder on the volume with this root path, or null. */
    public static File getExternalDataDir(Context context, String volumeRoot) {
        for (FileFilter volume : getVolumes(context)) {
            if (volume.root.getAbsolutePath().equals(volumeRoot)) {
                return volume.dataDir;
            }
        }
        return null;
    }
}
