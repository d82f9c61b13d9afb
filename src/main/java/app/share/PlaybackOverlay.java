package app.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blizchat.R;

/**
 * Centre overlay of a player view with one button per end state: replay after completion, the
 * error button after a failure, and the retry hint after a failure with nothing buffered. At most
 * one is meant to show; reset hides them all.
 */
public class PlaybackOverlay extends FrameLayout {

    private final ImageView replayButton;
    private final ImageView errorButton;
    private final ImageView hintButton;

    public PlaybackOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        replayButton = addButton(R.id.exo_player_replay_btn_id, R.drawable.retry);
        errorButton = addButton(R.id.exo_player_error_btn_id, R.drawable.movie_photo_load_fail);
        hintButton = addButton(R.id.exo_player_btn_hint_btn_id, R.drawable.ic_msg_trans_retry);
        reset();
    }

    private ImageView addButton(int id, int iconRes) {
        ImageView button = new ImageView(getContext());
        button.setId(id);
        button.setImageResource(iconRes);
        addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return button;
    }

    public void reset() {
        replayButton.setVisibility(GONE);
        errorButton.setVisibility(GONE);
        hintButton.setVisibility(GONE);
    }

    public void setReplayVisibility(int visibility) {
        replayButton.setVisibility(visibility);
    }

    public void setErrorVisibility(int visibility) {
        errorButton.setVisibility(visibility);
    }

    public void setHintVisibility(int visibility) {
        hintButton.setVisibility(visibility);
    }
}
