package app.share;

/**
 * Shared state of the protocol message classes.
 */
public final class ProtoInternal {

    /**
     * Lock under which the messages create their shared empty arrays.
     */
    public static final Object INIT_LOCK = new Object();

    private ProtoInternal() {
    }
}
