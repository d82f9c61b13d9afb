package app.share;

/**
 * A helper that a BaseListAdapter can carry (getHelper). The adapters ask nothing of it yet, so it
 * declares no members.
 */
public interface AdapterHelper {
}
