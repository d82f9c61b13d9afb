package app.share;

import java.io.File;

public class FileDeleteUtils {

    // Deletes the file or the directory (contents included) at the path
    public static void deleteLocalFile(String filePath) {
        delete(new File(filePath));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

}
