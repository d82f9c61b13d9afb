package app.share;

/**
 * Status code and body of an HTTP request made by UrlParams.request.
 */
public final class UrlResult {

    private final int statusCode;
    private final String content;

    UrlResult(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
