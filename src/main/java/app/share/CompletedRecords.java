package app.share;

import java.util.ArrayList;
import java.util.List;

/**
 * The transfers completed in this run of the app, newest last.
 */
public final class CompletedRecords {
    private static final List<DownloadItem> RECORDS = new ArrayList<DownloadItem>();

    private CompletedRecords() {
    }

    public static synchronized void add(DownloadItem record) {
        if (record != null && !RECORDS.contains(record)) {
            RECORDS.add(record);
        }
    }
}
