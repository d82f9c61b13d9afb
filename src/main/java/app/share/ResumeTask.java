package app.share;

import java.util.List;

/**
 * Resuming interrupted transfers.
 */
public final class ResumeTask {
    private ResumeTask() {
    }

    /** The outcome: the message to show, the records resumed, and whether any were. */
    public interface Callback {
        void onResult(String text, List<DownloadItem> batches, boolean isSend);
    }
}
