/*
 * Shows two playback switches, one for short videos and one for movies, each mirroring a
 * preference. onViewCreated sets up the title bar and binds the switches. popFromStack then loads
 * the stored values into the switches and attaches their listeners, and last an impression of the
 * playback settings page is logged. Each change writes the new state to its preference and logs a
 * click whose extra map carries that state under the key switcher.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.widget.SlipButton;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.LinkedHashMap;

public class AutoPlayFragment extends BaseFragment {
    private SlipButton shortVideoSwitch;
    private SlipButton movieSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.autoplay_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleBar(view);
        bindViews(view);
        // Needs bindViews first, since it reads both switch fields. Each listener is attached
        // after setChecked, so the stored value is loaded before any change handler exists.
        popFromStack();
        Tracker.showVe(PathBuilder.createFrom("/PlaybackSettings").append("/0").append("/0").build());
    }

    private void setupTitleBar(View view) {
        BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(v -> onBackClicked(v))
                .title(getResources().getString(R.string.settings_autoplay))
                .build();
        titleBar.setConfig(titleBarConfig);
    }

    /**
     * The back click may arrive when getActivity() returns null. In that case nothing is finished.
     */
    private void onBackClicked(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void bindViews(View view) {
        shortVideoSwitch = (SlipButton) view.findViewById(R.id.short_video);
        movieSwitch = (SlipButton) view.findViewById(R.id.movie);
    }

    private void popFromStack() {
        boolean autoplay = AppPrefs.isAutoplayVideo();
        shortVideoSwitch.setChecked(autoplay);
        shortVideoSwitch.setOnChangedListener((v, checkState) -> onShortVideoChanged(v, checkState));

        boolean movie = AppPrefs.isPlayMovie();
        movieSwitch.setChecked(movie);
        movieSwitch.setOnChangedListener((v, checkState) -> onMovieChanged(v, checkState));
    }

    /**
     * Static because it needs only AppPrefs and the tracker, and the view argument goes unused.
     * Turning the switch off stores false and logs switcher=false on the Video path.
     */
    private static void onShortVideoChanged(View view, boolean checkState) {
        AppPrefs.setAutoplayVideo(checkState);
        LinkedHashMap<String, String> extraMap = new LinkedHashMap<>();
        extraMap.put("switcher", String.valueOf(checkState));
        Tracker.clickVe(PathBuilder.createFrom("/PlaybackSettings").append("/Video").append("/0").build(), null, extraMap);
    }

    /**
     * Same pattern as the short-video handler, using the movie preference and the Movie path.
     */
    private static void onMovieChanged(View view, boolean checkState) {
        AppPrefs.setPlayMovie(checkState);
        LinkedHashMap<String, String> extraMap = new LinkedHashMap<>();
        extraMap.put("switcher", String.valueOf(checkState));
        Tracker.clickVe(PathBuilder.createFrom("/PlaybackSettings").append("/Movie").append("/0").build(), null, extraMap);
    }
}
