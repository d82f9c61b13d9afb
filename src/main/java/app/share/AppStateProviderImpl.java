package app.share;

import android.content.Context;

import java.io.File;

/**
 * The app's storage root: the folder the signed-in user chose in the storage settings when it is
 * writable, else the app's folder on external storage, else its internal files folder.
 */
public class AppStateProviderImpl implements AppState.Provider {

    @Override
    public File getStorageRoot() {
        Context context = AppContext.get();
        long uid = AccountManager.getInstance().getUid();
        if (uid > 0) {
            String chosen = UserPrefs.getStoragePath(String.valueOf(uid));
            if (chosen != null && chosen.length() > 0) {
                File dir = new File(chosen);
                if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
                    return dir;
                }
            }
        }
        File external = context.getExternalFilesDir(null);
        if (external != null && (external.isDirectory() || external.mkdirs())) {
            return external;
        }
        return context.getFilesDir();
    }
}
