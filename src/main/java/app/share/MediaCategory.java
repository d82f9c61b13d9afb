package app.share;

/**
 * One tab of a profile's posts: its type (1 all posts, 2 movies, 3 videos, 4 photos, 5 music,
 * 6 files), the title or icon it shows and how many posts it holds. Categories from the server
 * carry a name and a time stamp.
 */
public class MediaCategory {
    /** The tab of all posts, the one where the owner can publish. */
    public static final int POST_TYPE = 1;

    public int type;
    public String title;
    public int iconRes;
    public long count;
    public String name;
    public long timeStamp;
}
