package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Stand-in for ExoPlayer 2's MappingTrackSelector, for running the app under Robolectric. The
 * stand-in player has three renderers, in ExoPlayer's default order: video (0), audio (1) and text
 * (2). Once its media is prepared it maps the tracks that MediaPlayer reports onto them and hands
 * the mapping here; it is told through the invalidation listener when the selection changes.
 */
public abstract class MappingTrackSelector {

    private MappedTrackInfo currentMappedTrackInfo;
    private Runnable invalidationListener;

    /** The track mapping of the player's current media, or null while none is known. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Called by the player that uses this selector: it is told of every selection change. */
    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    /** Called by the player when the tracks of its media are known (null: no media). */
    public final void setCurrentMappedTrackInfo(MappedTrackInfo mappedTrackInfo) {
        currentMappedTrackInfo = mappedTrackInfo;
    }

    /** Tells the player that the selection must be made again. */
    protected final void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    /** The track groups of each renderer, and each renderer's track type. */
    public static final class MappedTrackInfo {

        /** The renderers of a type have no tracks. */
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        /** The renderers of a type have tracks they can play. */
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;

        public MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackTypes = rendererTrackTypes.clone();
            this.rendererTrackGroups = rendererTrackGroups.clone();
        }

        /** The C.TRACK_TYPE_* that the renderer plays. */
        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        /** Whether the renderers of a C.TRACK_TYPE_* have tracks: RENDERER_SUPPORT_*. */
        public int getTypeSupport(int trackType) {
            for (int i = 0; i < rendererTrackTypes.length; i++) {
                if (rendererTrackTypes[i] == trackType && rendererTrackGroups[i].length > 0) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }
}
