package app.share;

/**
 * Answer of an ApiFacade request: the result once the server has answered, or the error code and
 * the server's error number when the request failed or could not be sent.
 */
public interface Callback<T> {
    void onResult(T result);

    void onError(int errorCode, int errorMessage);
}
