/*
 * Callback pair for an ApiResponse subtype, called with the response on success or on failure.
 */
package app.share;

public interface TaskCallback<T extends ApiResponse> {

    void onSucceeded(T response);

    void onFailed(T response);
}
