/*
 * Returns the given media item list unchanged, without reading the context.
 */
package app.share;

import android.content.Context;

import java.util.List;

public final class EntryListFilter {

    public static List<MediaItem2> filter(final Context context, List<MediaItem2> list) {
        return list;
    }
}
