package app.share;

public enum LocationFixType {

    None,
    Instant, // Delivered by a location listener
    Last, // Get the last location from system manager (recent one)
    Saved, // Get from application last location (maybe old)
    /**
     * Expired variants mark results from a timeout or from having no provider.
     */
    ExpiredLast,
    ExpiredSaved

}
