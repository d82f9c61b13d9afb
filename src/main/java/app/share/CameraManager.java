package app.share;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The back camera as the QR scanner uses it: opens it on a preview surface, hands preview frames
 * and auto-focus results to handlers, tells where the scan frame is on screen and crops a frame's
 * luminance to it. One instance, made by init and dropped by release.
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";
    private static final int MIN_FRAME_SIZE = 240;
    private static final float FRAME_RATIO = 0.6f;
    private static final int FOCUS_AREA_SIZE = 300;

    private static CameraManager cameraManager;

    private final CameraConfigManager configManager;
    private final CameraPreviewCallback previewCallback;
    private final AutoFocusManager autoFocusCallback;
    private final boolean useOneShotPreviewCallback = true;
    private Camera camera;
    private Rect framingRect;
    private boolean initialized;
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    /**
     * Closes the camera if open and drops the instance.
     */
    public static void release() {
        if (cameraManager != null) {
            cameraManager.closeDriver();
            cameraManager = null;
        }
    }

    private CameraManager(Context context) {
        configManager = new CameraConfigManager(context);
        previewCallback = new CameraPreviewCallback(configManager, useOneShotPreviewCallback);
        autoFocusCallback = new AutoFocusManager();
    }

    /**
     * Opens the camera (once) and shows its preview on the surface.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            if (!initialized) {
                initialized = true;
                configManager.initFromCameraParameters(camera, holder);
            }
            configManager.setDesiredCameraParameters(camera, 0);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            if (!useOneShotPreviewCallback) {
                camera.setPreviewCallback(null);
            }
            camera.stopPreview();
            previewCallback.setPreviewHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    public boolean usesOneShotPreviewCallback() {
        return useOneShotPreviewCallback;
    }

    public CameraPreviewCallback getPreviewCallback() {
        return previewCallback;
    }

    public AutoFocusManager getAutoFocusCallback() {
        return autoFocusCallback;
    }

    /**
     * The next preview frame goes to handler as message what (arg1, arg2: its size; obj: data).
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.setPreviewHandler(handler, what);
            if (useOneShotPreviewCallback) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    /**
     * Focuses once; the result goes to handler as message what (obj: success).
     */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, what);
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                Logger.debug(TAG, "auto focus failed: " + e);
            }
        }
    }

    /**
     * Focuses on the screen point (raw coordinates), where the camera supports focus areas.
     */
    public void focusAt(float x, float y) {
        if (camera == null || !previewing) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                Point screen = configManager.getScreenResolution();
                // The preview is turned 90 degrees: the screen's y runs along the sensor's x.
                int cx = (int) (y / screen.y * 2000f - 1000f);
                int cy = (int) ((1f - x / screen.x) * 2000f - 1000f);
                int half = FOCUS_AREA_SIZE / 2;
                Rect area = new Rect(clamp(cx - half), clamp(cy - half), clamp(cx + half), clamp(cy + half));
                List<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(area, 1000));
                parameters.setFocusAreas(areas);
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                camera.setParameters(parameters);
            }
            camera.autoFocus(autoFocusCallback);
        } catch (RuntimeException e) {
            Logger.debug(TAG, "focus failed: " + e);
        }
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * The scan frame on screen: a centred square, 60% of the screen's shorter side.
     */
    public Rect getFramingRect() {
        Point screen = configManager.getScreenResolution();
        if (screen == null) {
            return null;
        }
        if (framingRect == null) {
            int size = Math.max(MIN_FRAME_SIZE, (int) (Math.min(screen.x, screen.y) * FRAME_RATIO));
            size = Math.min(size, Math.min(screen.x, screen.y));
            int left = (screen.x - size) / 2;
            int top = (screen.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * The luminance of the part of a preview frame inside rect (in the frame's coordinates).
     */
    public YuvCropSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
        return new YuvCropSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
    }
}
