package app.share;

import java.util.HashMap;

/**
 * Reports the outcome of one server request: its tag, how long it took, success and the error.
 */
public final class RequestReporter {

    private RequestReporter() {
    }

    /** startTime is the System.currentTimeMillis at which the request was sent. */
    public static void report(String tag, long startTime, boolean success, String error) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
        params.put("result", success ? "success" : "failed");
        if (!success) {
            params.put("error", error);
        }
        StatsReporter.onEvent(AppContext.get(), "Http_Request", params);
    }
}
