/*
 * Wraps an optional PlayerEventListener. Each callback first forwards the event to the delegate,
 * ignoring its return value, then applies the same change to the player itself and returns true.
 * The delegate may be null, in which case only the player change happens, so observers always see
 * the event before the player is updated.
 */
package app.share;

import com.google.android.exoplayer2.Player;

/** PlayerListener that delegates to another listener, then applies the change to the player. */
public class DelegatingPlayerListener implements PlayerEventListener {

    private PlayerEventListener delegate;

    private DelegatingPlayerListener() {
    }

    public DelegatingPlayerListener(PlayerEventListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onShuffleChanged(Player player, boolean shuffleModeEnabled) {
        if (delegate != null)
            delegate.onShuffleChanged(player, shuffleModeEnabled);

        player.setShuffleModeEnabled(shuffleModeEnabled);
        return true;
    }


    @Override
    public boolean onSeekProcessed(Player player, int source, long time) {
        if (delegate != null) {
            delegate.onSeekProcessed(player, source, time);
        }

        // source is passed as the window index argument of seekTo, with time as the position
        // within it.
        player.seekTo(source, time);
        return true;
    }

    @Override
    public boolean onRepeatChanged(Player player, int repeatMode) {
        if (delegate != null) {
            delegate.onRepeatChanged(player, repeatMode);
        }

        player.setRepeatMode(repeatMode);
        return true;
    }

    @Override
    public boolean onPlayWhenReadyChanged(Player player, boolean playWhenReady) {
        if (delegate != null) {
            delegate.onPlayWhenReadyChanged(player, playWhenReady);
        }
        player.setPlayWhenReady(playWhenReady);
        return true;
    }
}
