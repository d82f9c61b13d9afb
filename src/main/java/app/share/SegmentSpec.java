package app.share;

/**
 * The segments a TS-segmented video is fetched in: how many there are and the remote path they
 * stand under. One segment is the path itself; segment i of several is the path with ".i" added.
 */
public class SegmentSpec {

    private final int count;
    private final String path;

    public SegmentSpec(int count, String path) {
        this.count = count;
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    public String getSegmentPath(int index) {
        return count <= 1 ? path : path + "." + index;
    }
}
