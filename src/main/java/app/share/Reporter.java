package app.share;

import java.util.HashMap;

/**
 * Reports the outcome of transfers and posts: a finished or failed file transfer with its state,
 * a single-URL download, and a post that failed at some step (or went through, for a null
 * step).
 */
public final class Reporter {

    private Reporter() {
    }

    /** A transfer of one file (or one file of a folder) that finished or failed. */
    public static void report(ChatMessage message, AttachState state, int fileIndex) {
        HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", String.valueOf(message.getMessageId()));
        params.put("file_index", String.valueOf(fileIndex));
        params.put("state", state == null ? "unknown" : AttachState.stateName(state.state));
        if (state != null) {
            params.put("reason", String.valueOf(state.reason));
            params.put("error", String.valueOf(state.error));
            params.put("total", String.valueOf(state.total));
            params.put("transferred", String.valueOf(state.transferred));
        }
        StatsReporter.onEvent(AppContext.get(), "Transfer_Result", params);
    }

    /** A post that failed at the named step; a null step means it went through. */
    public static void report(ChatMessage message, String failedStep) {
        HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", String.valueOf(message.getMessageId()));
        params.put("result", failedStep == null ? "success" : failedStep);
        StatsReporter.onEvent(AppContext.get(), "Post_Result", params);
    }

    /** A single-URL download that ended. */
    public static void report(ChunkTask task, boolean success) {
        HashMap<String, String> params = new HashMap<>();
        params.put("direction", task.isDownload ? "download" : "upload");
        params.put("chunk", String.valueOf(task.chunkIndex));
        params.put("result", success ? "success" : "failed");
        StatsReporter.onEvent(AppContext.get(), "Download_Result", params);
    }
}
