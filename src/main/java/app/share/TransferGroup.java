/*
 * Aggregates several transfer items under one task and fans download callbacks out to them. Each
 * callback first updates the group's own flags through the base class, then forwards to the part
 * whose key matches the download item; callbacks for unknown items only touch the group. Label and
 * byte count come from the first part.
 */
package app.share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TransferGroup extends TransferTask {
    private List<TransferItem> parts = new ArrayList<>();
    private HashMap<String, TransferItem> partsByKey = new HashMap<>();

    @Override
    public void onStarted(DownloadItem downloadItem) {
        super.onStarted(downloadItem);
        TransferItem part = findPart(downloadItem);
        if (part != null) {
            part.onStarted(downloadItem);
        }
    }

    @Override
    public void onProgressed(DownloadItem downloadItem, long current, long total) {
        super.onProgressed(downloadItem, current, total);
        TransferItem part = findPart(downloadItem);
        if (part != null) {
            part.onProgressed(downloadItem, current, total);
        }
    }

    @Override
    public void onCompleted(DownloadItem downloadItem, boolean succeeded, DownloadException downloadException) {
        super.onCompleted(downloadItem, succeeded, downloadException);
        TransferItem part = findPart(downloadItem);
        if (part != null) {
            part.onCompleted(downloadItem, succeeded, downloadException);
        }
    }

    /**
     * Expects at least one part; with an empty list get(0) throws.
     */
    @Override
    public String getLabel() {
        return this.parts.get(0).getLabel();
    }

    @Override
    public long getBytes() {
        return this.parts.get(0).getBytes();
    }

    /**
     * Parts are looked up by TransferItem.taskKey, so partsByKey must be keyed with the same value
     * a download item produces.
     */
    private TransferItem findPart(DownloadItem downloadItem) {
        return this.partsByKey.get(TransferItem.taskKey(downloadItem));
    }

    protected TransferGroup() {
        super(null);
    }
}
