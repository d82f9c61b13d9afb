package app.share;

import java.util.Collection;
import java.util.List;

/**
 * Hears the sending side of a phone to phone transfer: the sessions opened, the records handed to
 * the peers, and each record's start, progress and result.
 */
public interface SendCallback {

    void onSessions(List<TransSession> sessions);

    void onSent(Collection<DownloadItem> batches);

    void onStarted(DownloadItem record, long size);

    void onProgress(DownloadItem record, long size, long progress);

    void onResult(DownloadItem record, boolean isSuccess, DownloadException e);
}
