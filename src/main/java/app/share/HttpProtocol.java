package app.share;

/**
 * The HTTP channel ("S") a download is given; any other Protocol is the stream channel ("T").
 */
public class HttpProtocol implements Protocol {

    @Override
    public String toString() {
        return "HttpProtocol";
    }
}
