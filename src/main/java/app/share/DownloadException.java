package app.share;

/**
 * A failed transfer. The code tells the kind of failure (callers test 1, 2, 5, 7, 8 and 12; 8 is a
 * cancel); the detail, where given, is the text reported to the peer.
 */
public class DownloadException extends Exception {
    private final int code;
    private final String detail;

    public DownloadException(int code, String message) {
        this(code, message, null);
    }

    public DownloadException(int code, String message, String detail) {
        super(message);
        this.code = code;
        this.detail = detail;
    }

    public DownloadException(int code, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
        this.detail = null;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return "DownloadException[" + code + "]: " + getMessage();
    }
}
