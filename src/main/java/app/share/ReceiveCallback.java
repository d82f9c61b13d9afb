package app.share;

import java.util.Collection;

/**
 * Hears the receiving side of a phone to phone transfer: the session a peer opened, the records it
 * offered, and each record's start, progress and result; thumb tells a thumbnail from the file.
 */
public interface ReceiveCallback {

    void onSession(TransSession session);

    void onReceived(Collection<DownloadItem> batches);

    void onStarted(DownloadItem record, boolean thumb);

    void onProgress(DownloadItem record, long size, long progress);

    void onResult(DownloadItem record, boolean isSuccess, DownloadException e, boolean thumb);
}
