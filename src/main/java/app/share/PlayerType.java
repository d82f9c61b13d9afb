package app.share;

/**
 * What a player plays: a video on demand, or a live stream. The data sources of a player are
 * chosen by it (see DataSourceProvider); a live item always plays as LIVE_VIDEO.
 */
public enum PlayerType {
    ONLINE_VIDEO,
    LIVE_VIDEO
}
