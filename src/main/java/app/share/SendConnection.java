package app.share;

/**
 * The link to the remote Mars service that SendBus sends chat messages through.
 */
public interface SendConnection {

    /**
     * Binds or starts the service when it is not alive.
     */
    void connect();

    boolean isConnected();

    /**
     * The service, or null while it is not alive.
     */
    MarsService2 getChannel();
}
