package app.share;

/**
 * An operation run on a shared item (installing a received app, for example): its key and the
 * item it acts on.
 */
public class OperationInfo {
    public final String key;
    public final Object target;

    public OperationInfo(String key, Object target) {
        this.key = key;
        this.target = target;
    }
}
