package app.share;

import java.io.File;

/**
 * Per-account data folders under the storage root: "users/UID". At start-up the app purges the
 * signed-in account's temporary group ("users/UID/tmp"), left over from the last run.
 */
public class UserDataStore {
    private static volatile String rootDir;
    private static final UserDataStore INSTANCE = new UserDataStore();

    public static void setRootDir(String dir) {
        rootDir = dir;
    }

    public static UserDataStore getInstance() {
        return INSTANCE;
    }

    /** The account's folder, or null before a root is set. */
    public File getUserDir(long uid) {
        String root = rootDir;
        return root == null ? null : new File(new File(root, "users"), String.valueOf(uid));
    }

    /** Deletes everything in the account's temporary group. */
    public void purgeGroup(long uid) {
        File userDir = getUserDir(uid);
        if (userDir != null) {
            deleteContents(new File(userDir, "tmp"));
        }
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
