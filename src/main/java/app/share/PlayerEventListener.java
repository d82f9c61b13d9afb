package app.share;

import com.google.android.exoplayer2.Player;

/**
 * Hears the user's play controls before they reach the player (play/pause, repeat, shuffle,
 * seek). Returns whether it handled the change itself; DelegatingPlayerListener then applies it.
 */
public interface PlayerEventListener {

    boolean onPlayWhenReadyChanged(Player player, boolean playWhenReady);

    boolean onRepeatChanged(Player player, int repeatMode);

    boolean onShuffleChanged(Player player, boolean shuffleModeEnabled);

    boolean onSeekProcessed(Player player, int windowIndex, long positionMs);
}
