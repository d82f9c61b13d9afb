package app.share;

/**
 * Where a player is in its life: from IDLE through preparing and playing to STOPPED or RELEASED,
 * or ERROR. READY is shown by the player views when playback can start.
 */
public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    READY,
    STARTED,
    PAUSED,
    BUFFERING_START,
    COMPLETED,
    STOPPED,
    RELEASED,
    ERROR
}
