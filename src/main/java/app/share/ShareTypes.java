/*
 * Groups share types: a connection kind enum, plus dispatcher and request-source contracts that
 * create and dispatch UpgradeTask objects.
 */
package app.share;

public interface ShareTypes {

    enum ConnectionKind {Online, Peer, Running}

    interface ShareDispatcher {
        boolean accept(Object object);

        UpgradeTask create(ShareRequestSource request);

        void dispatch(UpgradeTask task);
    }

    interface ShareRequestSource {
        UpgradeTask get();
    }
}
