/*
 * Checks in the background whether a batch of received apps holds one still waiting to be
 * installed, and sets a static flag when it does.
 */
package app.share;

import java.util.List;

public class InstallApkNotifier {
    private static boolean notified;

    public static void notifyInstallApk(final List<AppItem> newInstalledApps) {
        if (newInstalledApps != null && !newInstalledApps.isEmpty()) {
            // The scan queries the package manager and the file system, so it is queued on
            // TaskRunner instead of running on the caller's thread. A null or empty list schedules
            // nothing.
            TaskRunner.exec(new TaskRunner.Task("notify_install_apk") {
                @Override
                public void execute() {
                    if (InstallApkNotifier.hasNewInstallable(newInstalledApps)) {
                        InstallApkNotifier.notified = true;
                    }
                }
            });
        }
    }

    private static boolean hasNewInstallable(List<AppItem> newInstalledApps) {
        if (newInstalledApps == null || newInstalledApps.isEmpty()) {
            return false;
        }
        for (AppItem appItem : newInstalledApps) {
            // An item counts when its received_app_status extra isn't 1 (a missing extra reads as
            // 0), its package isn't installed, and its file still exists.
            if (appItem.getIntExtra("received_app_status", 0) != 1 && !PackageUtils.isInstalled(AppContext.get(), appItem.getPackageName()) && FileUtils.exists(appItem.getFilePath())) {
                return true;
            }
        }
        return false;
    }
}
