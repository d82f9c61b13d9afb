/*
 * Full-size overlay that turns touch gestures on a video into volume, brightness and seek changes,
 * and shows a matching indicator. A GestureDetector listener records a baseline on each down and
 * locks the direction and screen side on the first scroll. It then turns the total drag into a
 * percentage of the view size and applies it through applyGesture; double taps show a growing
 * count of 10 s steps. Indicators are driven by hideHandler messages: each update reposts its
 * type, and the handler shows that group and schedules TYPE_GESTURE_RESULT 700 ms later. That
 * message hides the overlay and reports a pending seek to GestureCallback. The context must be an
 * Activity, and a host feeds touch events to the detector it gets from getGestureDetector.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.Group;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频手势控制视图：滑动调节音量、亮度和进度，双击快退或快进
 */
public class VideoGestureView extends FrameLayout {
    /**
     * Uses the Looper of the thread that constructs the view. Control types show their indicator
     * and then re-arm the hide timer. Because showOverlayDelayed clears all pending messages
     * first, hiding and any seek report wait until 700 ms after the last update.
     */
    private Handler hideHandler = new Handler() {
        int lastWhat = -1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUDIO_BRIGHTNESS_CONTROL:
                case VIDEO_BRIGHTNESS_CONTROL:
                case VIDEO_PROGRESS_CONTROL:
                case VIDEO_REWIND_CONTROL:
                case VIDEO_FAST_FORWARD_CONTROL:
                    if ((msg.what != lastWhat) || (msg.what == VIDEO_REWIND_CONTROL) || (msg.what == VIDEO_FAST_FORWARD_CONTROL)) {
                        setBubbleBarShow(msg.what);
                    }
                    showOverlayDelayed(TYPE_GESTURE_RESULT, true, 700);
                    break;
                case TYPE_GESTURE_RESULT:
                    hideOverlay();
                    notifyGestureResult();
                    break;
            }
        }
    };

    private static final String TAG = "UI.PlayGestureView";

    // 提示框消息类型
    private static final int AUDIO_BRIGHTNESS_CONTROL = 0;
    private static final int VIDEO_BRIGHTNESS_CONTROL = 1;
    private static final int VIDEO_PROGRESS_CONTROL = 2;

    /**
     * The rewind and fast-forward message types rebuild their indicator on every message, which
     * advances the 10 s counters in setBubbleBarShow.
     */
    private static final int VIDEO_REWIND_CONTROL = 3;
    private static final int VIDEO_FAST_FORWARD_CONTROL = 4;
    private static final int TYPE_GESTURE_RESULT = 5;

    // 手势类型
    private static final int GESTURE_SINGLE_TAP = 0;
    /**
     * Gesture types are stored in GestureState.type and share numbers with the message types
     * above; the two sets are never compared with each other.
     */
    private static final int GESTURE_REWIND = 1;
    private static final int GESTURE_FAST_FORWARD = 2;
    private static final int GESTURE_VOLUME = 3;
    private static final int GESTURE_BRIGHTNESS = 4;
    private static final int GESTURE_PROGRESS = 5;

    /**
     * True from setBubbleBarShow until hideOverlay runs; hideOverlay does nothing while it is
     * false.
     */
    private boolean indicatorShowing;
    // 音量，亮度，进度控制条
    private Group audioBrightnessGroup, videoBrightnessGroup, videoProgressGroup;
    // 快退，快进提示框
    private Group rewindGroup, fastForwardGroup;
    private ProgressBar audioBrightnessBar, videoBrightnessBar, videoDialogBar;

    private AppCompatImageView audioBrightnessImg;
    private AppCompatTextView audioProgressText, videoProgressText, videoDialogText;
    private TextView leftTipText, rightTipText;

    private GestureDetector gestureDetector;
    // volume & Brightness
    private int savedBrightness = -1;
    /**
     * Cast from the constructor's context; the volume and brightness utilities and the window
     * brightness all work through it.
     */
    private Activity activity;
    private boolean volumeEnabled = true;
    private boolean brightnessEnabled = true;
    private boolean progressEnabled = true;
    private GestureState gestureState;
    private GestureCallback gestureCallback;
    // 快退，快进次数
    private int rewindCount;
    /**
     * Both counters grow by one each time a double-tap indicator is shown, and return to 0 only
     * when hideOverlay runs after the 700 ms timer.
     */
    private int fastForwardCount;

    private List<View> leftIcons;
    private List<View> rightIcons;

    // 为 true 时左右手势方向互换
    private boolean gestureSupported;

    /**
     * The listener's fields (first-scroll flag, last percent, direction and side) are reset on
     * each accepted down and shared by all scrolls of that gesture.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        private boolean isFirstScroll;
        private int lastProgress;
        private boolean isHorizontal;
        private boolean isRightSide;

        @Override
        public boolean onDown(MotionEvent e) {
            // Touches within R.dimen.common_15 pixels of any edge return false and create no new
            // GestureState, so no baseline is recorded for them.
            int deadZone = getContext().getResources().getDimensionPixelSize(R.dimen.common_15);
            if ((Math.abs(getMeasuredWidth() - e.getX()) <= deadZone) // 左右侧 死区
                    || (Math.abs(e.getX()) <= deadZone)
                    || (Math.abs(getMeasuredHeight() - e.getY()) <= deadZone) // 上下侧 死区
                    || (Math.abs(e.getY()) <= deadZone)) {
                return false;
            }
            isFirstScroll = true;
            lastProgress = 0;
            // A fresh GestureState is created for each gesture. Single and double taps also need
            // it to be non-null, so no tap is handled before the first accepted down.
            gestureState = new GestureState();
            onGestureStart();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (gestureState == null) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            if ((e1 == null) || (e2 == null)) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            // Movement is measured from the down event (e1) to the current event (e2), so percent
            // covers the whole drag rather than a single step.
            float currentX = e1.getX();// 按下时的手指位置
            float horizontalMoved = currentX - e2.getX();// 水平滑动距离

            float verticalMoved = e1.getY() - e2.getY();// 垂直滑动距离

            float absX = Math.abs(distanceX);
            float absY = Math.abs(distanceY);

            // Only the first scroll's step distances decide the direction, and the side is judged
            // against the display width, not the view width; both stay fixed for the rest of the
            // drag.
            if (isFirstScroll) {
                isFirstScroll = false;
                isHorizontal = absX >= absY;
                isRightSide = currentX >= getResources().getDisplayMetrics().widthPixels * 0.5f;
            }
            if (gestureSupported) {
                if (isHorizontal) {
                    gestureState.percent = (int) ((horizontalMoved / getMeasuredWidth()) * 100);
                    gestureState.type = GESTURE_PROGRESS;
                } else {
                    gestureState.percent = (int) ((verticalMoved / getMeasuredHeight()) * 100);
                    gestureState.type = isRightSide ? GESTURE_BRIGHTNESS : GESTURE_VOLUME;
                }
            } else {
                // Default mode example: on a view 1000 px wide, dragging right 250 px gives
                // horizontalMoved -250 and percent 25. On a view 800 px high, dragging up 200 px
                // gives percent 25. The left half controls brightness and the right half volume.
                if (isHorizontal) {
                    gestureState.percent = (int) (-(horizontalMoved / getMeasuredWidth()) * 100);
                    gestureState.type = GESTURE_PROGRESS;
                } else {
                    gestureState.percent = (int) ((verticalMoved / getMeasuredHeight()) * 100);
                    gestureState.type = !isRightSide ? GESTURE_BRIGHTNESS : GESTURE_VOLUME;
                }
            }

            // 进度变化时才执行
            if ((lastProgress != gestureState.percent) && isGestureReady()) {
                // 执行手势操作
                applyGesture();
            }
            // lastProgress is updated even when gestures are not ready, so enabling them mid-drag
            // applies nothing until the percent changes again.
            lastProgress = gestureState.percent;
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Without a GestureState from an accepted down, the tap is left unhandled.
            if(gestureState == null) {
                return false;
            }

            // A single tap is reported at once, not through the hide timer.
            gestureState.type = GESTURE_SINGLE_TAP;
            notifyGestureResult();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(gestureState == null) {
                return false;
            }

            float x = e.getX();
            // Half of the screen width from StringUtils splits the view: taps at or left of it
            // rewind, and taps to the right fast-forward.
            float halfWidth = StringUtils.getScreenWidth(AppContext.getContext()) / 2;
            if (x <= halfWidth) {
                gestureState.type = GESTURE_REWIND;
            } else if (x > halfWidth) {
                gestureState.type = GESTURE_FAST_FORWARD;
            }
            applyDoubleTap();
            return true;
        }
    };

    /**
     * 用来区别是否允许执行手势操作，事件由上层接口解析调用.
     */
    public boolean isGestureReady() {
        // With no callback, gestures count as disabled; otherwise the callback decides on every
        // call.
        if (gestureCallback == null) return false;

        return gestureCallback.isGestureEnabled();
    }

    protected void initViews() {
        // Read once here; it fixes the side and sign mapping used in onScroll for the life of the
        // view.
        gestureSupported = DeviceCapabilities.isSupported();

        inflate(getContext(), R.layout.video_gesture_layout, this);

        audioBrightnessGroup = (Group) findViewById(R.id.exo_audio_brightness_group);
        audioBrightnessImg = (AppCompatImageView) findViewById(R.id.exo_audio_brightness_img);
        audioBrightnessBar = (ProgressBar) findViewById(R.id.exo_audio_brightness_pro);
        // 15 is only the starting maximum; onGestureStart replaces it with the device's maximum
        // volume.
        audioBrightnessBar.setMax(15);
        audioProgressText = (AppCompatTextView) findViewById(R.id.exo_audio_pro_text);

        videoBrightnessGroup = (Group) findViewById(R.id.exo_video_brightness_group);
        videoBrightnessBar = (ProgressBar) findViewById(R.id.exo_video_brightness_pro);
        videoProgressText = (AppCompatTextView) findViewById(R.id.exo_video_pro_text);

        videoProgressGroup = (Group) findViewById(R.id.video_progress_group);
        videoDialogBar = (ProgressBar) findViewById(R.id.exo_video_dialog_pro);
        videoDialogText = (AppCompatTextView) findViewById(R.id.exo_video_dialog_pro_text);

        rewindGroup = (Group) findViewById(R.id.rewind_group);
        leftTipText = (TextView) findViewById(R.id.tv_left_tip);

        fastForwardGroup = (Group) findViewById(R.id.fast_forward_group);
        rightTipText = (TextView) findViewById(R.id.tv_right_tip);

        gestureDetector = new GestureDetector(activity, gestureListener);

        initIconLists();
    }

    public VideoGestureView(Context context) {
        this(context, null);
    }

    public VideoGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A context that is not an Activity fails this cast with ClassCastException, so the view
        // can only be created with an Activity.
        activity = (Activity) context;
        initViews();
    }

    private void initIconLists() {
        leftIcons = new ArrayList<>();
        rightIcons = new ArrayList<>();
        // The left list is filled in the order 3, 2, 1 and the right list in 1, 2, 3;
        // ProgressBarUtils receives them in that order.
        leftIcons.add(findViewById(R.id.iv_left_3));
        leftIcons.add(findViewById(R.id.iv_left_2));
        leftIcons.add(findViewById(R.id.iv_left_1));

        rightIcons.add(findViewById(R.id.iv_right_1));
        rightIcons.add(findViewById(R.id.iv_right_2));
        rightIcons.add(findViewById(R.id.iv_right_3));
    }

    /**
     * 显示音量进度
     *
     * @param pos 当前音量
     */
    public void setVolumeProgress(int pos) {
        setVolumePosition(pos); // 更新当前的音量
        showOverlay(AUDIO_BRIGHTNESS_CONTROL, true);
    }

    public boolean isVolumeEnabled() {
        return volumeEnabled;
    }


    public void setVolumeEnable(boolean enableControl) {
        this.volumeEnabled = enableControl;
    }

    public void setBrightnessEnable(boolean enableControl) {
        this.brightnessEnabled = enableControl;
    }

    public void setProgressEnable(boolean enableControl) {
        this.progressEnabled = enableControl;
    }


    /************************************手势控制回调接口******************************************/
    public void setOnGestureListener(GestureCallback callback) {
        this.gestureCallback = callback;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * 手势操作回调
     */
    public interface GestureCallback {
        void onRequestSeek(long mms);

        void onSingleTap();

        void onRequestPause();

        void onRequestPlay();

        long getPlayerPosition();

        long getPlayerDuration();

        boolean isGestureEnabled();

        void onShowPreview();
    }

    /*****************************手势控制逻辑****************************************/

    /**
     * 手势开始时记录当前的音量、亮度和播放位置
     */
    private void onGestureStart() {
        // These are the baseline for the whole drag: each step adds the drag percent to these
        // start values, not to the previous step's result.
        gestureState.maxVolume = VolumeUtils.getMaxVolume(activity);
        // Brightness works on a fixed 0 to 255 scale.
        gestureState.maxBrightness = 255;
        gestureState.duration = getDuration(); // 获取最大时间毫秒数
        gestureState.startPosition = getContentPosition(); // 获取当前位置毫秒数
        gestureState.startVolume = VolumeUtils.getVolume(activity);
        gestureState.maxVolumePercent = VolumeUtils.getMaxVolumePercent();
        setMaxVolumeProgress(gestureState.maxVolume);
        setMaxBrightnessProgress(gestureState.maxBrightness);
        // The system brightness is read only the first time. After that, each gesture starts from
        // the value this view last set, which applyGesture stores in savedBrightness.
        if (savedBrightness == -1) // 保持上一次值，针对没有调节过的情况
        {
            savedBrightness = BrightnessUtils.getBrightness(activity);
        }
        gestureState.startBrightness = savedBrightness;
    }

    private void applyGesture() {
        // Disabled or unknown types return early, so onShowPreview fires only after a change
        // was actually applied.
        if(!isGestureReady()) return;
        switch (gestureState.type) {
            case GESTURE_VOLUME:
                if (!volumeEnabled) {
                    return;
                }
                // The clamped whole-number volume from applyVolumeGesture updates the bar and
                // queues the volume indicator.
                setVolumeProgress(applyVolumeGesture(gestureState));
                break;
            case GESTURE_PROGRESS:
                if (!progressEnabled) {
                    return;
                }
                applyProgressGesture(gestureState);
                break;
            case GESTURE_BRIGHTNESS:
                if (!brightnessEnabled) {
                    return;
                }
                // Stored so that the next gesture's baseline continues from this value.
                savedBrightness = applyBrightnessGesture(gestureState);
                break;
            default:
                return;
        }

        gestureCallback.onShowPreview();
    }

    private void applyDoubleTap() {
        if(!isGestureReady()) return;
        switch (gestureState.type) {
            case GESTURE_FAST_FORWARD:
                fastForward();
                break;
            case GESTURE_REWIND:
                rewind();
                break;
            // Single-tap and drag types pass through without effect.
            default:
                break;
        }
    }

    protected void notifyGestureResult() {
        if ((gestureCallback == null) || (gestureState == null)) return;
        // Volume and brightness are applied live during the drag, so only single taps and progress
        // drags report a result here. A progress drag reports its seek once, when the hide timer
        // fires after the drag has paused for 700 ms.
        switch (gestureState.type) {
            case GESTURE_SINGLE_TAP:
                gestureCallback.onSingleTap();
                break;
            case GESTURE_PROGRESS:
                if (!isGestureReady() || gestureState == null) {
                    return;
                }
                gestureCallback.onRequestSeek(gestureState.seekPosition);
                break;
        }
    }

    /**
     * 显示亮度进度
     *
     * @param max      最大值
     * @param progress 当前值
     */
    private void showVideoProgress(int max, int progress) {
        videoBrightnessBar.setProgress(progress);
        // The label shows brightness on a 0 to 15 scale: 128 of 255 gives 128/255 × 15 = 7.53,
        // which rounds to 8.
        videoProgressText.setText(String.valueOf(Math.round((progress * 1.0f / max) * 15)));
    }

    /**
     * 按滑动百分比调节音量
     */
    private int applyVolumeGesture(GestureState state) {
        // Example: maxVolume 15, startVolume 5 and percent 40 give 5 + 6 = 11. With
        // maxVolumePercent 100 the cap is 15, so 11 is kept, logged as 73 percent, set and
        // returned. Results below 0 clamp to 0, and results above maxVolumePercent of the maximum
        // clamp to that cap.
        float finalVolume = state.startVolume + state.maxVolume * state.percent / 100.0f;
        float maxVolmeThreshold = (state.maxVolume * 1.0f * state.maxVolumePercent / 100.0f);
        if (finalVolume > maxVolmeThreshold) {
            finalVolume = maxVolmeThreshold;
        } else if (finalVolume < 0) {
            finalVolume = 0;
        }
        int finalVolumeResult = (int) ((finalVolume / state.maxVolume) * 100);

        // The cast truncates toward zero, so 10.9 becomes 10.
        int maxVolumeVlaue = (int) finalVolume;
        if (maxVolumeVlaue <= state.maxVolume) {
            VolumeUtils.setVolume(activity, maxVolumeVlaue);
        } else {
            VolumeUtils.setVolume(activity, state.maxVolume);
        }
        Logger.log(TAG,  audioBrightnessBar.getMax() + " = onVolumeControl: = " + finalVolumeResult);
        return maxVolumeVlaue;
    }

    private int applyBrightnessGesture(GestureState state) {
        // Dividing by 50 means a drag of half the view height sweeps the full 0 to 255 range.
        // Start 100 with percent 20 gives 100 + 102 = 202, while percent 40 gives 304 and clamps
        // to 255.
        int finalBrightValue = state.startBrightness + (int) ((state.maxBrightness * state.percent) / 50.0f);
        if (finalBrightValue > state.maxBrightness) {
            finalBrightValue = state.maxBrightness;
        } else if (finalBrightValue < 0) {
            finalBrightValue = 0;
        }
        BrightnessUtils.setBrightness(activity.getWindow(), finalBrightValue);
        showVideoProgress(state.maxBrightness, finalBrightValue);
        showOverlay(VIDEO_BRIGHTNESS_CONTROL, true);
        Logger.log(TAG, "onBrightnessControl:" + finalBrightValue);
        return finalBrightValue;
    }

    private void rewind() {
        // Neither double-tap action changes the position here. Rewind asks the host to pause and
        // fast-forward asks it to play, and each queues its indicator, whose counter text grows
        // with every tap.
        gestureCallback.onRequestPause();
        showOverlay(VIDEO_REWIND_CONTROL, true);

    }

    private void fastForward() {
        gestureCallback.onRequestPlay();
        showOverlay(VIDEO_FAST_FORWARD_CONTROL, true);
    }

    /**
     * 根据滑动百分比计算目标播放位置
     *
     * @param state 当前手势状态
     */
    private void applyProgressGesture(GestureState state) {
        // The result is stored in the state so notifyGestureResult can report it when the hide
        // timer fires.
        state.seekPosition = ProgressCalculator.calculateSeekPosition(state.percent, state.startPosition, state.duration);
        showProgressGesture(state.percent, state.seekPosition, state.duration);
    }

    private void showProgressGesture(int finalProgress, long timeAfterProgress, long maxTimeMsec) {
        // The bar shows the target as a percentage of the duration: 30000 ms of 120000 ms gives
        // 25.
        showDialogProgress(NumberFormatter.formatDuration(timeAfterProgress), (int) ((timeAfterProgress * 100.0f) / maxTimeMsec)); // 时间拖动显示值为百分比
        showOverlay(VIDEO_PROGRESS_CONTROL, true);
        Logger.log(TAG, "onProgressControl:" + finalProgress);
    }

    private long getContentPosition() {
        if (gestureCallback == null) return 0;

        // Negative positions are raised to 0.
        return Math.max(0, gestureCallback.getPlayerPosition());
    }

    private long getDuration() {
        // Without a callback the duration is 1 ms; it is the divisor in showProgressGesture's
        // percentage.
        if (gestureCallback == null) return 1;
        return gestureCallback.getPlayerDuration();
    }

    private void setMaxVolumeProgress(int num) {
        audioBrightnessBar.setMax(num);
    }

    private void setMaxBrightnessProgress(int num) {
        videoBrightnessBar.setMax(num);
    }

    /**
     * ****** 显示和隐藏提示框 *******************************
     */

    private void showOverlay(int type, boolean cacheType) {
        showOverlayDelayed(type, cacheType, 0l);
    }

    private void showOverlayDelayed(int type, boolean cacheType, long delay) {
        // Clearing every pending message type leaves at most one message queued, so each new
        // update also postpones a pending TYPE_GESTURE_RESULT.
        if (cacheType) {
            hideHandler.removeMessages(AUDIO_BRIGHTNESS_CONTROL);
            hideHandler.removeMessages(VIDEO_BRIGHTNESS_CONTROL);
            hideHandler.removeMessages(VIDEO_PROGRESS_CONTROL);
            hideHandler.removeMessages(VIDEO_REWIND_CONTROL);
            hideHandler.removeMessages(VIDEO_FAST_FORWARD_CONTROL);
            hideHandler.removeMessages(TYPE_GESTURE_RESULT);
        }
        hideHandler.sendEmptyMessageDelayed(type, delay);
    }

    private void hideOverlay() {
        // Also resets both double-tap counters, so the next series of taps starts again at 10 s.
        if (indicatorShowing) {
            indicatorShowing = false;
            audioBrightnessGroup.setVisibility(GONE);
            videoBrightnessGroup.setVisibility(GONE);
            videoProgressGroup.setVisibility(GONE);
            rewindGroup.setVisibility(GONE);
            fastForwardGroup.setVisibility(GONE);
            this.setVisibility(GONE);
            fastForwardCount = 0;
            rewindCount = 0;
        }
    }

    private void setBubbleBarShow(int type) {
        indicatorShowing = true;

        audioBrightnessGroup.setVisibility(GONE);
        videoBrightnessGroup.setVisibility(GONE);
        videoProgressGroup.setVisibility(GONE);

        rewindGroup.setVisibility(GONE);
        fastForwardGroup.setVisibility(GONE);

        ProgressBarUtils.resetIcons(leftIcons, rightIcons);

        this.setVisibility(VISIBLE);

        switch (type) {
            case AUDIO_BRIGHTNESS_CONTROL:
                audioBrightnessGroup.setVisibility(VISIBLE);
                break;
            case VIDEO_BRIGHTNESS_CONTROL:
                videoBrightnessGroup.setVisibility(VISIBLE);
                break;
            case VIDEO_PROGRESS_CONTROL:
                videoProgressGroup.setVisibility(VISIBLE);
                break;
            case VIDEO_REWIND_CONTROL:
                rewindGroup.setVisibility(VISIBLE);

                // The counter grows before it is shown: the third tap in a row, each within 700 ms
                // of the previous indicator, shows 30s.
                leftTipText.setText(((++rewindCount) * 10) + "s");
                ProgressBarUtils.resetIcons(leftIcons, rightIcons);
                ProgressBarUtils.playIcons(leftIcons);
                break;
            case VIDEO_FAST_FORWARD_CONTROL:
                fastForwardGroup.setVisibility(VISIBLE);

                rightTipText.setText(((++fastForwardCount) * 10) + "s");
                ProgressBarUtils.resetIcons(leftIcons, rightIcons);
                ProgressBarUtils.playIcons(rightIcons);
                break;
        }
    }

    private void showDialogProgress(String str, int finalProgress) {
        videoProgressGroup.setVisibility(VISIBLE);
        videoDialogText.setText(str);
        videoDialogBar.setProgress(finalProgress);
    }

    /**
     * 设置音量位置
     *
     * @param currentVolume 当前音量
     */
    private void setVolumePosition(int currentVolume) {
        audioBrightnessGroup.setVisibility(VISIBLE);
        audioBrightnessBar.setProgress(currentVolume);
        // A volume of 0 switches both the small icon and the large drawable beside the text to
        // their mute versions. setBounds gives the drawable its minimum size, which
        // setCompoundDrawables needs in order to draw it.
        audioBrightnessImg.setImageResource(currentVolume == 0 ? R.drawable.video_volume_mute_icon : R.drawable.video_volume_icon);

        Drawable top = getResources().getDrawable(currentVolume == 0 ? R.drawable.video_volume_icon_large_mute : R.drawable.video_volume_icon_large);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        audioProgressText.setCompoundDrawables(top, null, null, null);
        audioProgressText.setText(String.valueOf(currentVolume));
    }

}
