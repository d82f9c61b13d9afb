/*
 * Builds a popup list of the tracks of one renderer and writes the user's taps into the track
 * selector as a selection override. init reads the current mapped track info and any existing
 * override, then buildViews makes one checkable row per track. A tap on a row changes the override
 * field, applySelection writes it to the selector's parameters, and updateViews redraws the check
 * marks from it. The override field is the single state the rows mirror.
 */
package com.meldalia.imt.sessions.chat.transdetail.track;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.share.TrackLabelFormatter;

import com.blizchat.R;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackNameProvider;

import java.util.Arrays;

/**
 * List of the tracks of one renderer (for example the audio tracks), each with a check mark. A tap
 * selects that track at once, by a selection override on the track selector; tapping the only
 * selected track again returns to the selector's own choice. With adaptive selections allowed,
 * several tracks of one group may be selected together.
 */
public class TrackSelectionView extends LinearLayout {

    private final TrackNameProvider trackNameProvider;
    private DefaultTrackSelector trackSelector;
    private int rendererIndex;
    /**
     * Stays empty when no mapped track info exists, so the list shows only its title.
     */
    private TrackGroupArray trackGroups = new TrackGroupArray();
    /**
     * A null override means the renderer follows the selector's own choice. Otherwise it names one
     * group and one or more tracks in that group.
     */
    private DefaultTrackSelector.SelectionOverride override;
    private boolean allowAdaptiveSelections;
    /**
     * Indexed [group][track] like trackGroups, and rebuilt with it, so a row's tag addresses both.
     */
    private CheckedTextView[][] trackViews = new CheckedTextView[0][];

    /**
     * A popup (focusable, closed by a touch outside it) holding a view of the renderer's tracks.
     */
    public static Pair<PopupWindow, TrackSelectionView> createPopup(Activity activity,
            DefaultTrackSelector trackSelector, int rendererIndex) {
        TrackSelectionView view = new TrackSelectionView(activity);
        // init must run before the view is shown, since it builds the rows.
        view.init(trackSelector, rendererIndex);
        ScrollView content = new ScrollView(activity);
        content.addView(view);
        // The last argument makes the popup focusable, so it can take the taps.
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        popup.setOutsideTouchable(true);
        return Pair.create(popup, view);
    }

    public TrackSelectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        trackNameProvider = new TrackLabelFormatter(getResources());
    }

    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        // An unchanged value skips both re-applying the selection and redrawing.
        if (this.allowAdaptiveSelections == allowAdaptiveSelections) {
            return;
        }
        this.allowAdaptiveSelections = allowAdaptiveSelections;
        // Without adaptive selections only the first of several selected tracks stays.
        if (!allowAdaptiveSelections && override != null && override.length > 1) {
            // Keeps tracks[0]; toggleTrack appends tracks, so this is the track selected earliest.
            override = new DefaultTrackSelector.SelectionOverride(override.groupIndex, override.tracks[0]);
            applySelection();
        }
        updateViews();
    }

    private void init(DefaultTrackSelector trackSelector, int rendererIndex) {
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {
            trackGroups = trackInfo.getTrackGroups(rendererIndex);
            // Reads the override already in effect, so the check marks match the player when the
            // popup opens.
            override = trackSelector.getParameters().getSelectionOverride(rendererIndex, trackGroups);
        }
        buildViews();
    }

    private void buildViews() {
        removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.common_15);

        TextView title = new TextView(getContext());
        title.setText(R.string.common_content_audio);
        title.setTextColor(Color.WHITE);
        title.setPadding(padding, padding, padding, padding);
        addView(title);

        trackViews = new CheckedTextView[trackGroups.length][];
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            trackViews[groupIndex] = new CheckedTextView[group.length];
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                CheckedTextView trackView = new CheckedTextView(getContext());
                trackView.setText(trackNameProvider.getTrackName(group.getFormat(trackIndex)));
                trackView.setTextColor(Color.WHITE);
                trackView.setPadding(padding, padding / 2, padding, padding / 2);
                trackView.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
                // The tag stores the row's position, so one shared listener can serve every row.
                trackView.setTag(new int[] {groupIndex, trackIndex});
                trackView.setOnClickListener(trackClickListener);
                trackViews[groupIndex][trackIndex] = trackView;
                addView(trackView);
            }
        }
        updateViews();
    }

    private void updateViews() {
        for (int groupIndex = 0; groupIndex < trackViews.length; groupIndex++) {
            for (int trackIndex = 0; trackIndex < trackViews[groupIndex].length; trackIndex++) {
                // Only tracks in the override's own group can be checked.
                boolean checked = override != null && override.groupIndex == groupIndex
                        && override.containsTrack(trackIndex);
                CheckedTextView trackView = trackViews[groupIndex][trackIndex];
                trackView.setChecked(checked);
                trackView.setCheckMarkDrawable(checked ? android.R.drawable.checkbox_on_background
                        : android.R.drawable.checkbox_off_background);
            }
        }
    }

    private final OnClickListener trackClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int[] position = (int[]) view.getTag();
            onTrackClicked(position[0], position[1]);
        }
    };

    private void onTrackClicked(int groupIndex, int trackIndex) {
        if (override == null || override.groupIndex != groupIndex) {
            // An override covers one group, so tapping a track in another group starts a new
            // override holding only that track.
            override = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
        } else if (!allowAdaptiveSelections) {
            // Tapping the selected track clears the override; another track replaces it.
            override = override.containsTrack(trackIndex) ? null
                    : new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
        } else {
            // With adaptive selections, a tap adds the track to the override or removes it.
            override = toggleTrack(override, trackIndex);
        }
        applySelection();
        updateViews();
    }

    /**
     * The override with the track added, or removed when present; null when none is left.
     */
    private static DefaultTrackSelector.SelectionOverride toggleTrack(
            DefaultTrackSelector.SelectionOverride current, int trackIndex) {
        int[] tracks;
        if (current.containsTrack(trackIndex)) {
            if (current.length == 1) {
                // Removing the last track returns null, which hands the choice back to the
                // selector.
                return null;
            }
            // Example: for tracks {0, 2}, tapping 2 gives {0}. For tracks {0, 2}, tapping 1 gives
            // {0, 2, 1}.
            tracks = new int[current.length - 1];
            int i = 0;
            for (int track : current.tracks) {
                if (track != trackIndex) {
                    tracks[i++] = track;
                }
            }
        } else {
            tracks = Arrays.copyOf(current.tracks, current.length + 1);
            tracks[current.length] = trackIndex;
        }
        return new DefaultTrackSelector.SelectionOverride(current.groupIndex, tracks);
    }

    private void applySelection() {
        if (trackSelector == null) {
            return;
        }
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
        // Clears the renderer's overrides before setting the new one, so only this view's override
        // remains. A null override leaves none.
        builder.clearSelectionOverrides(rendererIndex);
        if (override != null) {
            builder.setSelectionOverride(rendererIndex, trackGroups, override);
        }
        // Setting the parameters hands the new selection to the selector.
        trackSelector.setParameters(builder);
    }
}
