/*
 * Hosts the camera preview. On resume it opens the camera through CameraEngine and sizes the GL
 * preview view from the engine's preview info. After short delays it starts the preview, focuses
 * the screen centre on the back camera and marks the preview ready. Pause clears readiness, then
 * stops and releases the camera on the task runner, and a generation counter shared by resume and
 * pause makes stale delayed tasks return early. Pinch gestures step the zoom through the engine's
 * ratio table, and the public methods pass recording, photo, filter, beauty and camera-switch
 * requests to the view and the engine.
 */
package app.share;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.snap.base.OESGLView;
import com.meldalia.imt.snap.widget.FocusImageView;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PreviewFragment extends BaseFragment {
    private FocusImageView focusView;
    private OESGLView previewView;

    private ScaleGestureDetector scaleDetector;
    /**
     * Atomic because delayed tasks on the task runner write it; true only from a delayed readiness
     * task until the next pause or camera switch.
     */
    private AtomicBoolean previewReady = new AtomicBoolean(false);
    /**
     * Advanced on each resume and pause so delayed resume tasks from an earlier cycle do nothing.
     */
    private final AtomicInteger resumeGeneration = new AtomicInteger(0);
    private FilterCatalog.FilterType filterType = FilterCatalog.FilterType.NONE;
    /**
     * Passed with every filter switch; no shown code changes it from NONE.
     */
    private ThemeCatalog.ThemeType beautyType = ThemeCatalog.ThemeType.NONE;

    /**
     * Index into CameraEngine.zoomRatios; 0 is the widest ratio.
     */
    protected int zoomIndex = 0;
    /**
     * Set before a focus request and cleared in autoFocusCallback, so focusAt calls made while a
     * focus is pending return early.
     */
    private boolean autoFocusing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Probes the microphone by briefly starting and stopping a recorder; every failure is
        // swallowed, so creation continues either way.
        checkMicrophone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.snap_preview_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Gives CameraEngine the display aspect before onResume opens the camera and reads its
        // preview info.
        updateDisplayRatio();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A false result and a thrown RuntimeException both show the dialog; after a false
            // result configurePreviewSize still runs and returns early if the engine has no
            // preview info.
            if (!CameraEngine.openCamera()) {
                showNoCameraDialog();
            }
            configurePreviewSize();
        } catch (RuntimeException ex) {
            showNoCameraDialog();
        }
        // Each resume takes a new generation, and both delayed tasks compare against it. Example:
        // resume takes 1, a pause at 300 ms makes it 2, and the 500 ms task sees 1 != 2 and
        // returns without starting the preview.
        final int generation = resumeGeneration.incrementAndGet();
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != resumeGeneration.get()) {
                    return;
                }
                Logger.debug("UI.PreviewFragment", "startPreview");
                CameraEngine.startPreview(previewView.getSurfaceTexture());
                if (CameraEngine.isBackCamera()) {
                    // Screen centre in pixels, e.g. 1080x1920 gives (540, 960); focus is requested
                    // only on the back camera, matching the check inside focusAt.
                    Point p = new Point(AppContext.get().getResources().getDisplayMetrics().widthPixels / 2,
                            AppContext.get().getResources().getDisplayMetrics().heightPixels / 2);
                    focusAt(p);
                }
            }
        }, 500);
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != resumeGeneration.get()) {
                    return;
                }
                // Readiness comes 700 ms after the preview-start task, so callers of
                // getPreviousFragment see false during startup.
                previewReady.set(true);
            }
        }, 1200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Invalidates the delayed tasks still pending from the matching onResume.
        resumeGeneration.incrementAndGet();
        // Readiness is cleared before stopPreview and releaseCamera in the same task, so a ready
        // check never sees true once the camera is being released.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                previewReady.set(false);
                CameraEngine.stopPreview();
                CameraEngine.releaseCamera();
            }
        });
    }

    /**
     * Starts recording on the preview view with the given code and value; popFromStack stops it.
     */
    public void applyIntParam(String code, int value) {
        previewView.startRecording(code, value);
    }

    public void popFromStack() {
        previewView.stopRecording();
    }

    /**
     * Asks the preview view to take a photo, passing the callback and value through.
     */
    public void applyEffect(String code, OESGLView.PhotoCallback callback, int value) {
        previewView.takePhoto(code, callback, value);
    }

    /**
     * Reports previewReady rather than anything about fragments.
     */
    public boolean getPreviousFragment() {
        return previewReady.get();
    }

    /**
     * Switches cameras: readiness drops, the preview stops and the view releases its surface
     * texture before the engine switches, then the view is resized for the new camera's preview
     * info. The preview restarts after 10 ms and readiness returns after 1000 ms.
     */
    public void getLegacyColor() {
        previewReady.set(false);
        CameraEngine.stopPreview();
        previewView.releaseSurfaceTexture();
        CameraEngine.switchCamera();
        configurePreviewSize();
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("UI.PreviewFragment", "startPreview");
                CameraEngine.startPreview(previewView.getSurfaceTexture());
                if (CameraEngine.isBackCamera()) {
                    Point p = new Point(AppContext.get().getResources().getDisplayMetrics().widthPixels / 2,
                            AppContext.get().getResources().getDisplayMetrics().heightPixels / 2);
                    focusAt(p);
                }
            }
        }, 10);
        TaskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewReady.set(true);
            }
        }, 1000);
    }

    /**
     * Level 3 when beauty is enabled, otherwise 0; bindViews applies the same rule when the view
     * is first bound.
     */
    public void updateBeautyLevel() {
        if (CameraEngine.isBeautyEnabled()) {
            previewView.setBeautyLevel(3);
        } else {
            previewView.setBeautyLevel(0);
        }
    }

    /**
     * The view gets the new filter together with the current beautyType before the field is
     * updated.
     */
    public void setFilter(FilterCatalog.FilterType filterType) {
        previewView.switchFilter(filterType, this.beautyType);
        this.filterType = filterType;

        LinkedHashMap customProps = new LinkedHashMap();
        customProps.put("filter", this.getResources()
                .getString(FilterCatalog.getLabelRes(this.filterType)));
    }

    /**
     * Pinch gestures reach ZoomListener, which turns each scale factor into a zoom step.
     */
    public void handleTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
    }

    class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (CameraEngine.isZoomSupported()) {
                applyZoom(detector.getScaleFactor());
            }
            // Returning true makes the detector measure the next scale factor from this event, so
            // applyZoom receives incremental factors, not one cumulative factor.
            return true;
        }
    }

    private void bindViews(View rootView) {
        focusView = (FocusImageView) rootView.findViewById(R.id.focus_image);
        previewView = (OESGLView) rootView.findViewById(R.id.record_preview);
        previewView.setBeautyLevel((CameraEngine.isBeautyEnabled() ? 3 : 0));
        scaleDetector = new ScaleGestureDetector(getContext(), new ZoomListener());
    }

    private void updateDisplayRatio() {
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // Width over height of the default display, e.g. 1080x2340 gives about 0.46.
        float displayRatio = (float) size.x / size.y;
        CameraEngine.setPreviewAspect(displayRatio);
    }

    private void configurePreviewSize() {
        CameraSize pictureInfo = CameraEngine.getPreviewInfo();
        if (pictureInfo == null) {
            return;
        }
        int width = 0;
        int height = 0;
        // bitRate is treated as a rotation in degrees: at 90 or 270 the frame's width and height
        // are swapped, so a 1920x1080 frame at 90 configures the view as 1080x1920.
        if (pictureInfo.bitRate == 90 || pictureInfo.bitRate == 270) {
            width = pictureInfo.frameHeight;
            height = pictureInfo.frameWidth;
        } else {
            width = pictureInfo.frameWidth;
            height = pictureInfo.frameHeight;
        }
        int rotationOfModelView = pictureInfo.bitRate;
        // When enabled is set the rotation is mirrored as 360 minus it, so 90 becomes 270 and 0
        // becomes 360.
        if (pictureInfo.enabled) {
            rotationOfModelView = 360 - pictureInfo.bitRate;
        }
        previewView.setScaleType(CameraGLView.ScaleType.CENTER_CROP);
        previewView.setVideoConfig(width, height, rotationOfModelView, false, true);
    }

    public void focusAt(Point point) {
        Logger.debug("UI.PreviewFragment", "call autoFoucs");
        // Returns without focusing when there is no camera, when the front camera is active, or
        // while an earlier focus is still pending.
        if (CameraEngine.getCamera() == null) {
            return;
        }
        if (!CameraEngine.isBackCamera()
                || autoFocusing) {
            return;
        }
        Logger.debug("UI.PreviewFragment", "autoFoucs start");
        autoFocusing = true;
        CameraEngine.focusAt(point, autoFocusCallback);
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onCallback(Exception ex) {
                // The focus indicator is started through TaskRunner.execute; autoFocusCallback
                // later reports success or failure on the same view.
                focusView.startFocus(point);
            }
        });
    }

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Logger.debug("UI.PreviewFragment", "autoFoucs end");
            // Clearing the flag here is what lets the next focusAt call proceed.
            autoFocusing = false;
            if (success) {
                focusView.onFocusSuccess();
            } else {
                focusView.onFocusFailed();
            }
        }
    };

    /**
     * zoomRatios hold hundredths, so 150 means 1.5x. Example with ratios [100, 150, 200, 300] at
     * index 1: a pinch factor of 1.2 gives 1.8, and the zoom-in loop stops at 200 (index 2). From
     * index 2 a factor of 0.9 gives 1.8, and the zoom-out loop stops at 150 (index 1).
     */
    private void applyZoom(float targetZoom) {
        if (!CameraEngine.isZoomSupported()) {
            return;
        }
        // Safe current zoom value.
        float currZoom = CameraEngine.zoomRatios.get(zoomIndex)
                .intValue() / 100f;

        // The zoom factor can't less than 1.0
        float newZoom = currZoom * targetZoom;
        // If neither loop finds a matching ratio, the index stays where it was.
        int newZoomIdx = zoomIndex;
        // Results at or below 1.0 clamp to index 0, and results at or above the maxZoom ratio
        // clamp to maxZoom.
        if (newZoom <= 1) {
            newZoomIdx = 0;
        } else if (newZoom >= (float) CameraEngine.zoomRatios.get(CameraEngine.maxZoom)
                / 100) {
            newZoomIdx = CameraEngine.maxZoom;
        } else {
            if (targetZoom > 1) {
                // Zoom in.
                for (int i = zoomIndex; i < CameraEngine.zoomRatios.size(); i++) {
                    if (((float) CameraEngine.zoomRatios.get(i) / 100) >= newZoom) {
                        newZoomIdx = i;
                        Logger.info("UI.PreviewFragment", "zoom int, found new zoom by comparing " + (CameraEngine.zoomRatios.get(i).intValue() / 100f) + " >= " + newZoom);
                        break;
                    }
                }
            } else {
                // Zoom out.
                for (int i = zoomIndex; i >= 0; i--) {
                    if (((float) CameraEngine.zoomRatios.get(i) / 100) <= newZoom) {
                        newZoomIdx = i;
                        Logger.info("UI.PreviewFragment", "zoom out, found new zoom by comparing " + (CameraEngine.zoomRatios.get(i).intValue() / 100f) + " <= " + newZoom);
                        break;
                    }
                }
            }
        }
        // The index is stored before the engine is told, so the next pinch event starts from the
        // new ratio.
        zoomIndex = newZoomIdx;
        CameraEngine.setZoom(newZoomIdx);
    }

    /**
     * Confirm opens this app's system details settings and finishes the activity; cancel only
     * dismisses the dialog.
     */
    private void showNoCameraDialog() {
        Bundle properties = new Bundle();
        properties.putString("content", getResources().getString(R.string.common_tip_no_camera));
        properties.putString("ok_text", getResources().getString(R.string.common_content_setting));
        final CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setButtonListener(new CommonDialogFragment.DialogButtonListener() {
            @Override
            public void onConfirm() {
                Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                Intent intent = new Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                getActivity().startActivity(intent);
                dialog.dismiss();
                getActivity().finish();
            }

            @Override
            public void onCancel2() {
                dialog.dismiss();
            }
        });
        dialog.setButtonMode(CommonDialogFragment.ButtonMode.TWOBUTTON);
        dialog.setArguments(properties);
        dialog.show(this.getFragmentManager(), "camera permission");
    }

    /**
     * Uses 44.1 kHz mono 16-bit PCM; each failing step returns early, and a recorder that fails to
     * start is released before returning.
     */
    private void checkMicrophone() {
        int minBufferSize;
        try {
            minBufferSize = AudioRecord
                    .getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
        } catch (Exception e) {
            return;
        }

        AudioRecord audio;
        try {
            audio = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        } catch (Exception ex) {
            return;
        }

        try {
            audio.startRecording();
        } catch (Exception e) {
            audio.release();
            return;
        }
        try {
            audio.stop();
            audio.release();
        } catch (Exception e) {

        }
    }
}
