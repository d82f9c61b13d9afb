/*
 * Declares, with no implementation, a listing's contract: items, current tab, key resolution,
 * per-tab counts and items per tab up to a limit.
 */
package app.share;

import android.util.Pair;

import java.util.List;

public interface ListingSource {

    public interface Listing {

        List<MediaItem2> getItems();

        MediaType getTab();

        String resolveKey(String key, MediaType tab);

        List<Pair<MediaType, Integer>> getTabCounts();

        List<MediaItem2> getItemsFor(MediaType tab, int limit);
    }

}
