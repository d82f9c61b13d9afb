package app.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports what a transfer page moved to the stats: each record once when it has ended, the
 * text messages sent and received, apps received, and the page's summary when it closes.
 */
public final class TransferCollector {

    /**
     * Set once a page's records have been collected; a new page clears it.
     */
    public static volatile boolean collected = false;

    private static final Set<String> reported = new HashSet<String>();

    /**
     * What one transfer page did, filled in by the page and reported with its summary.
     */
    public static class Stats {
        public boolean resumed;
        public int sendCount;
        public int receiveCount;
        private final List<String> peerIds = new ArrayList<String>();

        public void setPeerIds(List<String> ids) {
            peerIds.clear();
            if (ids != null) {
                peerIds.addAll(ids);
            }
        }

        public List<String> getPeerIds() {
            return peerIds;
        }
    }

    private TransferCollector() {
    }

    private static DownloadItem recordOf(Object item) {
        if (item instanceof DownloadItem) {
            return (DownloadItem) item;
        }
        if (item instanceof TransferItem) {
            return ((TransferItem) item).getTask();
        }
        return null;
    }

    /**
     * Reports each record of the list that has ended and was not reported yet; other entries of
     * the list (headers, messages) are skipped.
     */
    public static void collectItems(Context context, Collection<?> items) {
        if (items == null) {
            return;
        }
        collected = true;
        for (Object item : items) {
            DownloadItem record = recordOf(item);
            if (record == null) {
                continue;
            }
            DownloadItem.TaskState state = record.getState();
            if (state != DownloadItem.TaskState.COMPLETED && state != DownloadItem.TaskState.ERROR) {
                continue;
            }
            String key = record.getId() + "@" + record.getDeviceId();
            synchronized (reported) {
                if (!reported.add(key)) {
                    continue;
                }
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("direction", String.valueOf(record.getDirection()));
            params.put("type", String.valueOf(record.getContentType()));
            params.put("result", state == DownloadItem.TaskState.COMPLETED ? "success" : "failed");
            params.put("size", String.valueOf(record.getSize()));
            params.put("protocol", record.protocolType);
            DownloadException error = record.getError();
            params.put("error_code", error != null ? String.valueOf(error.getCode()) : null);
            StatsReporter.reportEvent(context, "TransferItemResult", params);
        }
    }

    /**
     * Reports the page as it closes: counts of the records in its list by result, and its stats.
     */
    public static void collectSummary(Context context, Collection<?> items, Stats stats) {
        int total = 0;
        int succeeded = 0;
        int failed = 0;
        if (items != null) {
            for (Object item : items) {
                DownloadItem record = recordOf(item);
                if (record == null) {
                    continue;
                }
                total++;
                if (record.getState() == DownloadItem.TaskState.COMPLETED) {
                    succeeded++;
                } else if (record.getState() == DownloadItem.TaskState.ERROR) {
                    failed++;
                }
            }
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("total", String.valueOf(total));
        params.put("succeeded", String.valueOf(succeeded));
        params.put("failed", String.valueOf(failed));
        params.put("send_count", String.valueOf(stats.sendCount));
        params.put("receive_count", String.valueOf(stats.receiveCount));
        params.put("resumed", String.valueOf(stats.resumed));
        params.put("peers", String.valueOf(stats.getPeerIds().size()));
        StatsReporter.reportEvent(context, "TransferSummary", params);
        synchronized (reported) {
            reported.clear();
        }
    }

    public static void collectSendMessage(Context context) {
        StatsReporter.onEvent(context, "TransferMessage", "send");
    }

    public static void collectReceiveMessage(Context context) {
        StatsReporter.onEvent(context, "TransferMessage", "receive");
    }

    /**
     * An app came in: whether it is installed here, and whether it is new or newer than the
     * installed one.
     */
    public static void collectAppReceived(AppItem item, boolean installed, boolean newOrUpdated) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("package", item.getPackageName());
        params.put("installed", String.valueOf(installed));
        params.put("new_or_updated", String.valueOf(newOrUpdated));
        StatsReporter.reportEvent(AppContext.get(), "TransferAppReceived", params);
    }
}
