/*
 * Drives the camera screen's controls: it binds the toolbar buttons, the capture button, the
 * filter and theme panels and the tip views, and turns touches into calls on a CaptureListener and
 * a RecordController that the host supplies. The capture button's touch listener, a delayed
 * handler message and the button's count callbacks share the touch and recording fields below, and
 * together they tell a tap from a long-press recording, a slide-up cancel and a release.
 * takePhotoMode is read from the activity intent before the views are bound, and it turns off
 * long-press recording. The filter listener must be set before onViewCreated, because bindViews
 * passes it to the filter view only once.
 */
package app.share;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.snap.filter.FilterView;
import com.meldalia.imt.snap.filter.ThemeView;
import com.meldalia.imt.snap.widget.SnapButton;
import com.meldalia.imt.snap.widget.rotateview.RotateImageView;

/**
 * Camera 相机界面, 管理所有功能按钮和事件监听.
 */
public class CameraFragment extends BaseFragment {

    /**
     * Slides out when a filter or theme panel opens and back in when it closes; below API 18 it
     * stays gone.
     */
    private RelativeLayout bottomPanel;

    private RotateImageView backButton;
    private RotateImageView flashButton;
    private RotateImageView beautyButton;
    private RotateImageView switchButton;
    private ImageView filterButton;
    private ImageView themeButton;
    private SnapButton captureButton;
    private TextView recordTipsView;
    private TextView cameraTipsView;
    private TextView countDownView;

    private FilterView filterView;
    private ThemeView themeView;

    private FilterAdapter.OnFilterSelectedListener filterChangeListener;
    /**
     * May be null; every use in this class checks it first.
     */
    private CaptureListener captureListener;
    private RecordController recordController;

    // for SnapButton trigger
    private int touchStartY = 0;
    /**
     * Time of the last ACTION_DOWN on the capture button. A press held 1000 ms or longer counts as
     * long.
     */
    private long touchDownTime = -1;
    /**
     * Set only when the long press actually starts the count; it stays -1 or an earlier start
     * otherwise, which makes the elapsed time on release exceed one second.
     */
    private long recordStartTime = -1;
    /**
     * Set after a short tap pauses an active recording. While it is true the capture button
     * swallows every touch, until popFromStack clears it.
     */
    private boolean recordLocked = false;
    /**
     * True between onCountStart and onCountEnd, so release and cancel stop the count only while
     * one is running.
     */
    private boolean slideRecordActive = false;

    private boolean takePhotoMode = false;

    // Message 4096 starts recording after a one second long press.
    private Handler longPressHandler = new Handler() {
        public void handleMessage(Message message) {
            if(message.what == 4096) {
                // With no open camera this shows a toast for 3000 ms. When canStartRecord refuses,
                // neither the count nor recordStartTime changes.
                if(CameraEngine.getCamera() == null)
                    ToastUtils.show(getContext(), R.string.camera_video_size_no_support,
                            3000);
                else if(recordController.canStartRecord()) {
                    captureButton.startCount();
                    recordStartTime = System.currentTimeMillis();
                }
            }
        }
    };

    /**
     * Consumes every touch on the root view. Events with two or more pointers go to onMultiTouch;
     * a single-finger lift either closes the filter panel or becomes a focus request, never both.
     */
    private View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getPointerCount() != 1) {  //Multi-touch
                if (captureListener != null)
                    captureListener.onMultiTouch(event);
                return true;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    if (filterView.isShowing()) {
                        filterView.hide();
                        hidePanel(filterView);
                    } else if (captureListener != null) {
                        // Raw coordinates are screen positions, not positions relative to this
                        // view.
                        Point focusPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                        captureListener.onFocusPoint(focusPoint);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * The press cycle runs like this: down records the position and time and schedules message
     * 4096; move swaps the tips; up or cancel decides between pause, photo, cancel and stop, based
     * on elapsed time and how far the finger slid up.
     */
    private View.OnTouchListener captureTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (recordLocked)
                return true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Relative to the capture button, so the slide distance below is measured
                    // within the button's own coordinates.
                    touchStartY = (int) event.getY();
                    touchDownTime = System.currentTimeMillis();
                    if (!takePhotoMode) {
                        // Only video mode schedules the long press; photo mode handles just the
                        // release.
                        longPressHandler.sendMessageDelayed(
                                longPressHandler.obtainMessage(4096),
                                1000L);
                    }
                    // A zero delay hides the camera tip as soon as the button is touched.
                    showTipsDelayed(0);
                    if (filterView.isShowing()) {
                        filterView.hide();
                        hidePanel(filterView);
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int slideUp = (int) event.getY();
                    // Example: down at y=200 and move to y=100 is a 100 px slide, which is at
                    // least 90, so the red release-to-cancel tip shows.
                    if ((touchStartY - slideUp) >= 90) {
                        showReleaseTip();
                    } else if (System.currentTimeMillis() - touchDownTime > 1000L) {
                        showSlideTip();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    // Presses shorter than one second never started the long press, so only the
                    // pending long press is dropped.
                    longPressHandler.removeMessages(4096);
                    // A long press interrupted by the system hides the countdown, stops any
                    // running count and discards the recording instead of saving it.
                    if (System.currentTimeMillis() - touchDownTime >= 1000L) {
                        countDownView.setVisibility(View.GONE);
                        if (slideRecordActive)
                            captureButton.stopCount();
                        if (recordController != null)
                            recordController.cancelRecord();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // In photo mode the release only pauses a recording that is still running and
                    // locks the button. It never takes the photo itself.
                    if (takePhotoMode) {
                        if (recordController != null && recordController.isRecording()) {
                            recordController.pauseRecord();
                            recordLocked = true;
                        }
                        recordTipsView.setVisibility(View.GONE);
                        return true;
                    }
                    // A release under 1000 ms also removes the pending message 4096, so the long
                    // press never fires after the finger is up.
                    if (System.currentTimeMillis() - touchDownTime < 1000L) {
                        longPressHandler.removeMessages(4096);
                        if (recordController != null && recordController.isRecording()) {
                            recordController.pauseRecord();
                            recordLocked = true;
                        }
                        recordTipsView.setVisibility(View.GONE);
                    } else {
                        countDownView.setVisibility(View.GONE);
                        if (slideRecordActive)
                            captureButton.stopCount();
                        if (recordController != null) {
                            int slideUp = (int) event.getY();
                            // Checked in order: a slide of 90 px or more cancels; otherwise a
                            // release within 1000 ms of recordStartTime takes a photo and resets
                            // the button; anything later stops and keeps the recording.
                            if ((touchStartY - slideUp) >= 90)
                                recordController.cancelRecord();
                            else if (System.currentTimeMillis()
                                    - recordStartTime < 1000L) {
                                recordController.takePhoto();
                                recordTipsView.setText("");
                                recordTipsView.setVisibility(View.GONE);
                                captureButton.reset();
                            } else {
                                recordController.stopRecord();
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Callbacks from the capture button's count, which is capped by the maximum duration set in
     * bindViews.
     */
    private SnapButton.OnCountListener captureCountListener = new SnapButton.OnCountListener() {
        @Override
        public void onCount(int count) {
            // Only the last five counts, 5 down to 1, appear in the countdown view.
            if (count <= 5 && count > 0) {
                countDownView.setText(count + "");
                countDownView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCountStart() {
            showSlideTip();
            slideRecordActive = true;
        }

        @Override
        public void onCountEnd() {
            countDownView.setVisibility(View.GONE);
            // Reaching the end of the count stops the recording the same way a late release does.
            recordController.stopRecord();
            slideRecordActive = false;
        }
    };

    /**
     * Keeps the capture button and the bottom panel in step with the filter panel's show and hide
     * animations.
     */
    private BottomPanelView.VisibilityListener filterAnimationListener =
            new BottomPanelView.VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean hidden) {
                    if (hidden)
                        hidePanel(filterView);
                    else
                        showPanel(filterView);
                }
            };
    private BottomPanelView.VisibilityListener themeAnimationListener =
            new BottomPanelView.VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean hidden) {
                    if (hidden)
                        hidePanel(themeView);
                    else
                        showPanel(themeView);
                }
            };

    /**
     * Handles clicks on the toolbar buttons. The root view also registers it, but it has no case
     * for the root id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    getActivity().finish();
                    break;
                case R.id.btn_flash:
                    toggleFlash();
                    break;
                case R.id.btn_beauty:
                    toggleBeauty();
                    break;
                case R.id.btn_switch:
                    if (captureListener != null)
                        captureListener.onSwitchCamera();
                    // Runs after onSwitchCamera so the flash button follows the camera saved at
                    // that moment.
                    getLegacyColor();
                    break;
                case R.id.btn_filter:
                    filterView.show();
                    break;
                case R.id.btn_theme:
                    themeView.show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.snap_toolbar_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before bindViews, which reads takePhotoMode to choose the tip text.
        getPreviousFragment();
        bindViews(view);
        // Hides the camera tip 3000 ms after the view is created.
        showTipsDelayed(3000);
    }

    private void getPreviousFragment() {
        Intent intent = getActivity().getIntent();
        // Defaults to false when the activity was started without this extra.
        takePhotoMode = intent.getBooleanExtra("key_profile_takephoto", false);
    }

    public void setCaptureListener(CaptureListener listener) {
        this.captureListener = listener;
    }

    public void setRecordController(RecordController recordController) {
        this.recordController = recordController;
    }

    public void setFilterChangeListener(FilterAdapter.OnFilterSelectedListener listener) {
        this.filterChangeListener = listener;
    }

    /**
     * Clears the lock set by a short tap, so the capture button takes touches again.
     */
    public void popFromStack() {
        recordLocked = false;
    }

    /**
     * Returns quietly when called before bindViews has set the buttons. The filter and theme
     * buttons are never rotated.
     */
    public void setRotation(int rotation) {
        // All the buttons need to animate separately.
        if ((backButton == null) || (flashButton == null)
                || (switchButton == null) || (beautyButton == null))
            return;

        backButton.setOrientation(rotation, true);
        flashButton.setOrientation(rotation, true);
        switchButton.setOrientation(rotation, true);
        beautyButton.setOrientation(rotation, true);

    }

    /**
     * Looks up and wires every view. It needs takePhotoMode and filterChangeListener to be set
     * already.
     */
    private void bindViews(View view) {
        backButton = (RotateImageView) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        View rootView = view.findViewById(R.id.root_view);
        rootView.setOnClickListener(clickListener);
        rootView.setOnTouchListener(rootTouchListener);
        flashButton = (RotateImageView) view.findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(clickListener);
        beautyButton = (RotateImageView) view.findViewById(R.id.btn_beauty);
        beautyButton.setOnClickListener(clickListener);
        switchButton = (RotateImageView) view.findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(clickListener);
        countDownView = (TextView) view.findViewById(R.id.count_down);
        cameraTipsView = (TextView) view.findViewById(R.id.camera_tips);
        if (takePhotoMode) { //设置头像提示
            cameraTipsView.setText(R.string.camera_take_photo_tip);
        }
        recordTipsView = (TextView) view.findViewById(R.id.record_tips);

        bottomPanel = (RelativeLayout) view.findViewById(R.id.bottom_pannel);
        // JELLY_BEAN_MR2 is API 18; older devices lose the bottom panel and the beauty button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bottomPanel.setVisibility(View.GONE);
            beautyButton.setVisibility(View.GONE);
        }

        filterButton = (ImageView) view.findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(clickListener);
        // The filter button is always hidden, so the filter panel opens only through other paths.
        filterButton.setVisibility(View.GONE);
        themeButton = (ImageView) view.findViewById(R.id.btn_theme);
        themeButton.setOnClickListener(clickListener);
        captureButton = (SnapButton) view.findViewById(R.id.btn_camera);
        // Limits the capture button's count to 10000 ms.
        captureButton.setMaxDuration(10000L);
        captureButton.setOnCountListener(captureCountListener);
        captureButton.setOnTouchListener(captureTouchListener);
        filterView = (FilterView) view.findViewById(R.id.filter_view);
        filterView.setAnimationStateListener(filterAnimationListener);
        themeView = (ThemeView) view.findViewById(R.id.theme_view);
        themeView.setAnimationStateListener(themeAnimationListener);
        // The first icon comes from CameraPrefs, while later toggles read CameraEngine.
        updateBeautyIcon(CameraPrefs.isBeautyOn());
        getLegacyColor();
        filterView.setChangeListener(filterChangeListener);
    }

    /**
     * INVISIBLE rather than GONE keeps the flash button's space in the layout while the front
     * camera is saved.
     */
    private void getLegacyColor() {
        boolean isFrontCam = CameraEngine.isFrontCameraSaved();
        if (isFrontCam)
            flashButton.setVisibility(View.INVISIBLE);
        else
            flashButton.setVisibility(View.VISIBLE);
    }

    /**
     * Switches only between torch and off. An empty or null mode returns at once, and any other
     * mode is left as it is.
     */
    private void toggleFlash() {
        String currentMode = CameraEngine.getFlashMode2();
        if (TextUtils.isEmpty(currentMode))
            return;

        if ("torch".equals(currentMode)) {
            CameraEngine.setFlashMode("off");
            flashButton.setImageResource(R.drawable.camera_btn_flash_off);
        } else if ("off".equals(currentMode)) {
            CameraEngine.setFlashMode("torch");
            flashButton.setImageResource(R.drawable.camera_btn_flash_on);
        }
    }

    private void toggleBeauty() {
        CameraEngine.setBeautyEnabled(!CameraEngine.isBeautyEnabled());
        if (captureListener != null)
            captureListener.onBeautyToggled();
        updateBeautyIcon(CameraEngine.isBeautyEnabled());
    }

    private void updateBeautyIcon(boolean beautyOn) {
        if (beautyOn)
            beautyButton.setImageResource(R.drawable.camera_btn_beauty_on);
        else
            beautyButton.setImageResource(R.drawable.camera_btn_beauty_off);
    }

    /**
     * Moves the capture button down by the common_35 dimension over 200 ms and takes focus on the
     * panel, so the back key hides the panel instead of leaving the screen.
     */
    private void showPanel(final BottomPanelView panelToShow) {
        captureButton.setPanelMode(true);
        ViewAnimations.slideOut(bottomPanel, null);

        float displacement = getContext().getResources().getDimensionPixelOffset(R.dimen.common_35);
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(captureButton, "translationY",
                0, displacement);
        transAnim.setDuration(200);
        transAnim.start();

        panelToShow.setFocusableInTouchMode(true);
        panelToShow.requestFocus();
        panelToShow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    panelToShow.hide();
                    panelToShow.clearFocus();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Reverses showPanel: the button moves back from the same offset to 0 over 200 ms, and the
     * panel loses its back-key handling.
     */
    private void hidePanel(View panelToHide) {
        captureButton.setPanelMode(false);
        ViewAnimations.slideIn(bottomPanel, null);

        float displacement = getContext().getResources().getDimensionPixelOffset(R.dimen.common_35);
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(captureButton, "translationY",
                displacement, 0);
        transAnim.setDuration(200);
        transAnim.start();

        panelToHide.setFocusableInTouchMode(false);
        panelToHide.setOnKeyListener(null);
    }

    /**
     * Despite its name, this hides the camera tip after delayMs. Once the tip is invisible, later
     * calls post nothing.
     */
    private void showTipsDelayed(int delayMs) {
        if (cameraTipsView.getVisibility() == View.INVISIBLE)
            return;

        TaskRunner.execDelayed(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                cameraTipsView.setVisibility(View.INVISIBLE);
            }
        }, 0, delayMs);
    }

    private void showSlideTip() {
        // The text check keeps repeated move events from posting the same update again; photo mode
        // never shows recording tips.
        if (recordTipsView.getText().equals(this.getResources().getString(R.string.camera_slide_record_tip)) || takePhotoMode)
            return;
        TaskRunner.exec(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                recordTipsView.setText(R.string.camera_slide_record_tip);
                recordTipsView.setTextColor(getResources().getColor(R.color.base_front_color));
                recordTipsView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showReleaseTip() {
        // Same guard as the slide tip, but it shows the cancel text in the alarm red color.
        if (recordTipsView.getText().equals(this.getResources().getString(R.string.camera_release_cancel_tip)) || takePhotoMode)
            return;
        TaskRunner.exec(new TaskRunner.TaskCallback2() {
            @Override
            public void callback(Exception e) {
                recordTipsView.setText(R.string.camera_release_cancel_tip);
                recordTipsView.setTextColor(getResources().getColor(R.color.chat_alarm_red_text));
                recordTipsView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Implemented by the host to receive focus taps, multi-touch gestures, camera switches and
     * beauty toggles.
     */
    public interface CaptureListener {
        void onFocusPoint(Point point);

        void onMultiTouch(MotionEvent event);

        void onSwitchCamera();

        void onBeautyToggled();
    }

    /**
     * Implemented by the host to carry out the recording actions this fragment decides on.
     * canStartRecord gates the long press, and pauseRecord runs on short taps.
     */
    public interface RecordController {

        boolean isRecording();

        boolean canStartRecord();

        void takePhoto();

        void pauseRecord();

        void stopRecord();

        void cancelRecord();
    }
}
