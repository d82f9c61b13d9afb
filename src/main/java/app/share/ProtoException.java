package app.share;

/**
 * Thrown when protocol data is truncated or malformed.
 */
public class ProtoException extends RuntimeException {

    public ProtoException(String message) {
        super(message);
    }
}
