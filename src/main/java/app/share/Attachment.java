package app.share;

import android.text.TextUtils;

/**
 * One item of an explore card (a new movie being unlocked by shares), built from the card
 * payload's generic fields: id, title, subtitle, cover, resource link and kind, with the numbers
 * carried in width (shares so far), height (shares needed), duration and size (people taking
 * part).
 */
public class Attachment {
    private final long id;
    private final String title;
    private final String subtitle;
    private final String coverUrl;
    private final String link;
    private final int kind;
    private final long width;
    private final long height;
    private final long duration;
    private final long size;

    public Attachment(long id, String title, String subtitle, String coverUrl, String link, int kind,
                      long width, long height, long duration, long size) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.coverUrl = coverUrl;
        this.link = link;
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.size = size;
    }

    public long getUuid() {
        return id;
    }

    public long getMovieId() {
        return id;
    }

    public String getName() {
        return title;
    }

    public String getDescription() {
        return subtitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getImageUrl() {
        return coverUrl;
    }

    /** The movie can be fetched: the card carries a resource link. */
    public boolean hasResource() {
        return !TextUtils.isEmpty(link);
    }

    public long getCurrentCount() {
        return width;
    }

    public long getTargetCount() {
        return height;
    }

    public long getPeopleCount() {
        return size;
    }

    public long getCount() {
        return size;
    }
}
