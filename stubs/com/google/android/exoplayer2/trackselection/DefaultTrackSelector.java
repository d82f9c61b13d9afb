package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2's DefaultTrackSelector, for running the app under Robolectric. Without
 * an override MediaPlayer's own choice of tracks stands; a selection override per renderer and
 * track groups is kept in the parameters, and the player applies it to MediaPlayer (audio and text
 * tracks: MediaPlayer cannot switch video tracks).
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    private final AdaptiveTrackSelection.Factory trackSelectionFactory;
    private volatile Parameters parameters = new Parameters(
            new HashMap<Integer, Map<TrackGroupArray, SelectionOverride>>());

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(parameters.overrides);
    }

    /** Takes the built parameters, and has the player select its tracks again. */
    public void setParameters(ParametersBuilder builder) {
        parameters = builder.build();
        invalidate();
    }

    /** The selection overrides: per renderer, per track groups of the renderer. */
    public static final class Parameters {

        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides;

        private Parameters(Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides) {
            this.overrides = overrides;
        }

        /** The override of the renderer for these track groups, or null. */
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
            return rendererOverrides == null ? null : rendererOverrides.get(groups);
        }
    }

    /** Builds new parameters from a copy of the current ones. */
    public static final class ParametersBuilder {

        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();

        private ParametersBuilder(Map<Integer, Map<TrackGroupArray, SelectionOverride>> initial) {
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : initial.entrySet()) {
                overrides.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            overrides.remove(rendererIndex);
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                                                      SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
            if (rendererOverrides == null) {
                rendererOverrides = new HashMap<>();
                overrides.put(rendererIndex, rendererOverrides);
            }
            rendererOverrides.put(groups, override);
            return this;
        }

        Parameters build() {
            Map<Integer, Map<TrackGroupArray, SelectionOverride>> copy = new HashMap<>();
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : overrides.entrySet()) {
                copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            return new Parameters(copy);
        }
    }

    /** The tracks chosen in one track group. */
    public static final class SelectionOverride {

        public final int groupIndex;
        /** The chosen track indexes, in ascending order. */
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
            this.length = tracks.length;
            Arrays.sort(this.tracks);
        }

        public boolean containsTrack(int track) {
            for (int selected : tracks) {
                if (selected == track) {
                    return true;
                }
            }
            return false;
        }
    }
}
