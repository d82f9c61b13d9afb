package app.share;

import java.util.HashMap;

/**
 * Reports the install state of a received app when the user opens it from the transfer list.
 */
public final class AppStatusReporter {

    private AppStatusReporter() {
    }

    public static void report(String fileName, AppItem app, int status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("file", fileName);
        params.put("package", app.getPackageName());
        params.put("status", String.valueOf(status));
        StatsReporter.onEvent(AppContext.get(), "Received_AppStatus", params);
    }
}
