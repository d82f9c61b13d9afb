/*
 * Works in two steps on one instance. classifyItems fills the three lists and pkgList from the
 * scan. onClassified then sorts the hot list, writes the lists into the manager's sessionCache,
 * notifies its listener and tracks one lane name. Both steps reach the activity, the existing apps
 * and the app config through the PeerAppDataCallback that created the task.
 */
package app.share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sorts a peer's scanned apps into hot, updatable and new lists on TaskRunner, then stores the
 * session and reports the lane.
 */
class PeerAppClassifyTask extends TaskRunner.TaskCallback {

    final BaseItem scanResult;
    List<MediaItem2> newApps = new ArrayList<>();
    List<MediaItem2> updatableApps = new ArrayList<>();
    List<MediaItem2> hotApps = new ArrayList<>();
    List<String> pkgList = new ArrayList<>();
    final PeerAppDataCallback callback;

    PeerAppClassifyTask(PeerAppDataCallback callback, BaseItem scanResult) {
        this.callback = callback;
        this.scanResult = scanResult;
    }

    @Override
    public void classifyItems() {
        List<MediaItem2> items = scanResult.getItems();

        // read hot apps
        pkgList = HotAppList.getHotAppPackages(callback.manager.activity);
        pkgList.addAll(0, callback.existingApps.keySet());

        for (MediaItem2 item : items) {
            AppItem ai = (AppItem) item;

            // Only visible items whose kind is SYSTEM are classified; apps in a state other than
            // NOT_INSTALLED or UPDATABLE land in no list.
            if (ai.getAppType() != AppItem.Kind.SYSTEM)
                continue;
            if (ai.isHidden())
                continue;

            int localState = PackageUtils.checkState(callback.manager.activity, ai.getPackageName(), ai.getVersion());
            switch (localState) {
                case PackageUtils.NOT_INSTALLED:
                    if (pkgList.contains(ai.getPackageName()))
                        hotApps.add(ai);
                    else
                        newApps.add(ai);
                    break;
                case PackageUtils.UPDATABLE:
                    updatableApps.add(ai);
                    break;
            }
        }
    }

    @Override
    public void onClassified(Exception error) {
        // With no apps in any list nothing is cached or reported.
        if (newApps.isEmpty() && updatableApps.isEmpty() && hotApps.isEmpty())
            return;

        String id = ShareUserSession.toShareId(callback.appConfig.appId);
        ShareUserSession session = callback.manager.sessionCache.get(id);

        Collections.sort(hotApps, new HotAppList.AppOrderComparator(pkgList));

        if (session == null) {
            session = new ShareUserSession(callback.manager.activity, callback.appConfig, hotApps, updatableApps, newApps);
        } else {
            session.setItems(hotApps, updatableApps, newApps);
        }

        session.setUsers(callback.existingApps);

        callback.manager.sessionCache.put(id, session);

        if (callback.manager.listener != null)
            callback.manager.listener.onAppsLoaded(session);

        // The lane names the best non-empty list, Hot before Update before Install: with updates
        // and hot apps both present it is Hot; with only new apps it is Install.
        String laneName = "Install";
        if (!updatableApps.isEmpty())
            laneName = "Update";
        if (!hotApps.isEmpty())
            laneName = "Hot";

        EventTracker tracker = new EventTracker("PeerApps");
        tracker.track(laneName);
    }
}
