package app.share;

/**
 * Where and as which client version the Mars service connects.
 */
public interface MarsParams {

    String getLonglinkHost();

    int[] getLonglinkPort();

    int getShortlinkPort();

    int getClientVersion();
}
