package app.share;

/**
 * Answer of a runtime permission request: every permission asked for is held, or the first one
 * that was refused.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(String permission);
}
