package app.share;

/**
 * Answer of a runtime permission request: every permission asked for is held, or the first one
 * that was refused.
 */
public abstract class PermissionCallback {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
