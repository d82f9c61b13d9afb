package app.share;

import java.util.List;

/**
 * The face-to-face transfer engine that a share screen's host provides: it queues share records
 * again, to be received from or sent to a peer.
 */
public interface TransferManager {

    void receive(List<DownloadItem> records);

    void sendTo(String peerId, List<DownloadItem> records);

    /**
     * Queues the records in the given direction, from offset on, up to maxSize bytes.
     */
    void dispatch(DownloadItem.Direction direction, List<DownloadItem> records, int offset, long maxSize);
}
