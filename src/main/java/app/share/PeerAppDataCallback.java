/*
 * Receives a peer's app list from the transfer source and hands it to a PeerAppClassifyTask, along
 * with the manager, the peer's existing apps and its config.
 */
package app.share;

import java.util.Map;

class PeerAppDataCallback implements BaseTransferFragment.TransferSource.Callback {

    final ShareRequestManager manager;
    final Map existingApps;
    final AppConfig appConfig;

    PeerAppDataCallback(
            ShareRequestManager manager,
            Map existingApps,
            AppConfig appConfig) {
        this.manager = manager;
        this.existingApps = existingApps;
        this.appConfig = appConfig;
    }

    @Override
    public void onDataLoaded(ContentSource src, BaseItem parent, boolean loadMore, Exception error) {
        // The loadMore flag and the error are not checked; every call starts a classification of
        // parent.
        TaskRunner.execute(new PeerAppClassifyTask(this, parent));
    }

}
