package app.share;

/**
 * What the pages of the discover screen tell the screen that holds them.
 */
public interface EmptyListener {
    /**
     * The page reloaded its first page; hint is what its tab should show now ("" for nothing).
     */
    void onRefreshed(String hint);

    /**
     * The page asked for its next page. Nothing unless the holder tracks it.
     */
    default void onLoadMore() {
    }
}
