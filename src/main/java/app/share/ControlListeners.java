/*
 * Callbacks for control commands received from a peer and for the progress and outcome of each
 * download.
 */
package app.share;

public interface ControlListeners {
    interface CommandListener {
        void onCommand(ControlCommand command, ControlParam param);
    }

    interface DownloadListener {
        void onProgress(DownloadItem item, long count, long total);

        void onComplete(DownloadItem item, boolean success, DownloadException ex);
    }

}
