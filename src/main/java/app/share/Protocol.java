package app.share;

/**
 * The channel a download from a peer is given: HttpProtocol ("S") or StreamProtocol ("T").
 * DownloadItemExecutor tells them apart by type to tag the item and to choose how it resumes.
 */
public interface Protocol {
}
