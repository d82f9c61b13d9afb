package app.share;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A title of the watch list: its name, cover, how many want to see it, the related text and the
 * counts per language (in the server's order).
 */
public class VipWatchItem {
    private final long id;
    private final String name;
    private final String cover;
    private final String related;
    private final long wantToSeeCount;
    private final LinkedHashMap<String, Long> languageCounts;

    public VipWatchItem(long id, String name, String cover, String related, long wantToSeeCount,
                        LinkedHashMap<String, Long> languageCounts) {
        this.id = id;
        this.name = name;
        this.cover = cover;
        this.related = related;
        this.wantToSeeCount = wantToSeeCount;
        this.languageCounts = languageCounts != null ? languageCounts : new LinkedHashMap<String, Long>();
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public long getWantToSeeCount() {
        return wantToSeeCount;
    }

    public String getRelatedCount() {
        return related;
    }

    /** The total over all languages, as text. */
    public String getCountText() {
        long total = 0;
        for (Long count : languageCounts.values()) {
            total += count != null ? count : 0;
        }
        return String.valueOf(total);
    }

    public LinkedHashMap<String, Long> getLanguageCounts() {
        return languageCounts;
    }

    /** The languages in order. */
    public List<String> getLanguageKeys() {
        return new ArrayList<String>(languageCounts.keySet());
    }
}
