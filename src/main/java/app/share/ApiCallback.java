/*
 * Callback contract for a typed result plus current-of-total progress updates.
 */
package app.share;

public interface ApiCallback<T> {
    void onResult(T result);

    void onProgress(int current, int total);
}
