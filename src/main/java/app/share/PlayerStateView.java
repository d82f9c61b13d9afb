/*
 * Stacks three overlays on the base player view and shows one of them per PlayerState: a preview
 * image with a play button, the buffering layout, and a PlaybackOverlay with replay, error and
 * hint buttons. setState routes each state to a set*Visibility helper. When asked for VISIBLE,
 * every helper first sets the competing overlays to GONE, while a GONE request only changes its
 * own view, so these calls nest one level deep and never loop. Flags set through
 * setShowStartButton, setAlwaysShowPreView and setControlEnable adjust what the helpers show and
 * whether the controller may appear.
 */
package app.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

/**
 * 根据播放状态显示预览、加载、错误和重播界面
 */
public class PlayerStateView extends BasePlayerView {
    protected TextView loadingText;
    protected View previewView;
    protected ImageView previewImage;
    protected View previewPlayButton;
    private View replayButton;
    private View errorButton;
    private View hintButton;

    protected PlaybackOverlay controlsView;
    private PlayerState state = PlayerState.IDLE;

    private boolean showStartButton;
    private boolean controlEnabled;
    private boolean alwaysShowPreview;

    public PlayerStateView(Context context) {
        this(context, null);
    }

    public PlayerStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // createPreview must run before createControls, because createControls calls
        // setState(IDLE), which touches previewView, previewPlayButton and controlsView.
        addOverlayView(createPreview());
        addOverlayView(createLoading());
        addOverlayView(createControls());
    }

    private View createPreview() {
        previewView = View.inflate(getContext(), R.layout.exo_default_preview_layout, null);
        previewImage = (ImageView) previewView.findViewById(R.id.exo_preview_image);
        previewPlayButton = previewView.findViewById(R.id.exo_preview_play);
        return previewView;
    }

    private View createLoading() {
        bufferingView = View.inflate(getContext(), R.layout.simple_exo_loading_view, null);
        loadingText = (TextView) bufferingView.findViewById(R.id.exo_loading_show_text);

        loadingText.setVisibility(GONE);
        return bufferingView;
    }

    private View createControls() {
        controlsView = new PlaybackOverlay(getContext(), null, 0);
        replayButton = controlsView.findViewById(R.id.exo_player_replay_btn_id);
        errorButton = controlsView.findViewById(R.id.exo_player_error_btn_id);
        hintButton = controlsView.findViewById(R.id.exo_player_btn_hint_btn_id);
        // controlEnabled is still false at this point, so the setControllerShown(true) reached
        // through setPreviewVisibility does nothing during construction.
        setState(PlayerState.IDLE);
        return controlsView;
    }


    public void setState(PlayerState state) {
        this.state = state;
        switch (state) {
            case IDLE:
                // 这四个地方分别对应了各种情况下界面的显示逻辑
                // 第一次进来的时候显示预览图
                setPreviewVisibility(VISIBLE);
                break;
            case READY:
                showReadyState();
                break;
            case COMPLETED:
                this.state = PlayerState.COMPLETED;
                setControlsVisibility(VISIBLE);
                break;
            case ERROR:
                this.state = PlayerState.ERROR;
                // A failure before anything was buffered shows the hint overlay when PlayerUtils
                // allows it; otherwise, or with no player, the error button is shown.
                if (getPlayer() != null && getPlayer().getBufferedPosition() <= 0 && PlayerUtils.shouldShowHint()) {
                    setLoadingVisibility(VISIBLE);
                } else {
                    setErrorVisibility(VISIBLE);
                }
                break;
        }

    }

    /**
     * @param controllerShown 是否显示
     */
    public void setControllerShown(boolean controllerShown) {
        // Until setControlEnable(true) is called, this method neither shows nor hides the
        // controller, including when called from setPreviewVisibility.
        if (!controlEnabled) return;

        if (controllerShown) {
            prepareController();
            getControllerView().show();
            // 单击会隐藏控制器
            setControllerHideOnTouch(true);
        } else {
            getControllerView().hide();
            setControllerHideOnTouch(false);
        }
    }

    private void showReadyState() {
        controlsView.reset();
        setPreviewVisibility(GONE);
    }

    /**
     * loading的样式需要在显示加载布局的时候才更新，都是重新设置刷新文案
     *
     * @param textVal 提示文案
     */
    public void showLoadingText(final String textVal) {
        // The text is updated only while the buffering layout is visible. The update is posted to
        // the view's message queue, and a null or empty text hides the label and clears it.
        if (bufferingView.getVisibility() == VISIBLE) {
            bufferingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingText.setVisibility(TextUtils.isEmpty(textVal) ? GONE : VISIBLE);
                    loadingText.setText(TextUtils.isEmpty(textVal) ? "" : textVal);
                }
            });
        }
    }


    public ImageView getPreviewImage() {
        return previewImage;
    }

    public View getReplayView() {
        return replayButton;
    }

    public View getErrorView() {
        return errorButton;
    }

    public View getHintView() {
        return hintButton;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * Showing the preview hides the replay, hint and error views first, then also asks for the
     * controller, so IDLE displays the preview with the controller when it is enabled.
     */
    private void setPreviewVisibility(int visibility) {
        if (visibility == VISIBLE) {
            setControlsVisibility(GONE);
            setLoadingVisibility(GONE);
            setErrorVisibility(GONE);
        }

        setPreviewAndPlayVisibility(visibility);

        // 显示控制器
        setControllerShown(true);
    }


    /**
     * This drives the PlaybackOverlay's hint visibility, not bufferingView; the ERROR state uses
     * it to show the hint.
     */
    private void setLoadingVisibility(int visibility) {
        if (visibility == VISIBLE) {
            setControlsVisibility(GONE);
            setErrorVisibility(GONE);
            setPreviewAndPlayVisibility(GONE);
        }
        controlsView.setHintVisibility(visibility);
    }

    private void setControlsVisibility(int visibility) {
        if (visibility == VISIBLE) {
            setErrorVisibility(GONE);
            setLoadingVisibility(GONE);
            // Completion keeps the preview image visible behind the replay button but hides the
            // central play button.
            showPreviewOnly();
        }

        controlsView.setReplayVisibility(visibility);
    }

    protected void setErrorVisibility(int visibility) {
        if (visibility == VISIBLE) {
            setControlsVisibility(GONE);
            setLoadingVisibility(GONE);
            setPreviewAndPlayVisibility(GONE);
        }

        controlsView.setErrorVisibility(visibility);
    }

    /**
     * @param visibility 是否可见
     */
    private void setPreviewAndPlayVisibility(int visibility) {
        // alwaysShowPreview keeps the preview visible whatever is requested, and with
        // showStartButton false the play button stays gone even when VISIBLE is asked for.
        previewView.setVisibility(alwaysShowPreview ? VISIBLE : visibility);
        previewPlayButton.setVisibility(!showStartButton ? GONE : visibility);
    }

    /**
     * 只显示预览图，隐藏中间播放按钮
     */
    private void showPreviewOnly() {
        previewView.setVisibility(VISIBLE);
        previewPlayButton.setVisibility(GONE);
    }


    public void setShowStartButton(boolean val) {
        showStartButton = val;
        // The button's visibility changes at once here, not only on the next state change.
        previewPlayButton.setVisibility(val ? VISIBLE : GONE);
    }

    public boolean getShowStartButton() {
        return showStartButton;
    }


    public View getExoPreviewPlayBtn() {
        return previewPlayButton;
    }

    /**
     * 设置是否允许显示控制器
     *
     * @param enable true or false
     */
    public void setControlEnable(boolean enable) {
        controlEnabled = enable;
    }


    /**
     * 配置总是显示预览图
     */
    public void setAlwaysShowPreView(boolean val) {
        alwaysShowPreview = val;
    }

}
