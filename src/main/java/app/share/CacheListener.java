package app.share;

/**
 * Handed to {@link Cache#init} by the cache's owner.
 */
public interface CacheListener {
}
