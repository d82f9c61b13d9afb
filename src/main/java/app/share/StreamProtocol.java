package app.share;

/**
 * The stream channel ("T") a download is given when it does not go over the HTTP channel ("S").
 */
public class StreamProtocol implements Protocol {

    @Override
    public String toString() {
        return "StreamProtocol";
    }
}
