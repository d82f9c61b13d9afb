package app.share;

/**
 * A service that holds the message channel to the devices this phone shares with
 * (com.lenovo.anyshare.service.ShareService).
 */
public interface ChannelService {

    /**
     * The channel, or null once the service has stopped.
     */
    Channel getChannel();
}
