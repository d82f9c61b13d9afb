package app.share;

/**
 * One stored cache value; expiresAt is an absolute time in ms, 0 for never.
 */
public class CacheEntry {
    public String key;
    public String value;
    public long expiresAt;
}
