package app.share;

/**
 * After a grant, the storage root is chosen again: a storage permission may make the external
 * folder usable.
 */
public class DefaultPermissionHandler implements PermissionManager.Handler {
    @Override
    public void onPermissionGranted() {
        AppState.refresh();
    }
}
