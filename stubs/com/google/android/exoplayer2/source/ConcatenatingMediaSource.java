package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2's ConcatenatingMediaSource, for running the app under Robolectric: a
 * playlist of sources that may change while it plays. The player preparing it is told of each
 * change, until the source is released.
 */
public class ConcatenatingMediaSource implements MediaSource {

    private final List<MediaSource> sources = new ArrayList<>();
    private Runnable changeListener;

    public ConcatenatingMediaSource() {
    }

    public synchronized void addMediaSources(Collection<MediaSource> mediaSources) {
        sources.addAll(mediaSources);
        notifyChanged();
    }

    public synchronized void removeMediaSource(int index) {
        sources.remove(index);
        notifyChanged();
    }

    public synchronized MediaSource getMediaSource(int index) {
        return sources.get(index);
    }

    public synchronized int getSize() {
        return sources.size();
    }

    public synchronized void clear() {
        sources.clear();
        notifyChanged();
    }

    /** The player no longer hears of changes. */
    public synchronized void releaseSource() {
        changeListener = null;
    }

    /** Set by the player that prepares this source. */
    public synchronized void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    @Override
    public synchronized List<Uri> getWindowUris() {
        List<Uri> uris = new ArrayList<>();
        for (MediaSource source : sources) {
            uris.addAll(source.getWindowUris());
        }
        return uris;
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.run();
        }
    }
}
