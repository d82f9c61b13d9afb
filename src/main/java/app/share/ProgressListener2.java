/*
 * Receives typed progress updates with a transfer state; holders bind one through
 * ProgressCallback.
 */
package app.share;

public interface ProgressListener2 {
    interface ProgressCallback {
        void bind(ProgressListener2 l);
    }
    void onProgress(int type, AttachState info, int progress);
}
