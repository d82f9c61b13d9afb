/*
 * Hands camera preview frames to a waiting Handler. setPreviewHandler arms it with a target and a
 * message code, and the next onPreviewFrame sends the frame bytes with the camera resolution as
 * arg1 and arg2, which DecodeHandler reads as width and height.
 */
package app.share;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

public final class CameraPreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = "cqf";

    private final CameraConfigManager configManager;
    private final boolean oneShot;
    private Handler previewHandler;
    private int previewMessage;

    public CameraPreviewCallback(CameraConfigManager configManager, boolean oneShot) {
        this.configManager = configManager;
        this.oneShot = oneShot;
    }

    public void setPreviewHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        if (!oneShot) {
            // When oneShot is false, the camera's preview callback is cleared on each frame, so
            // later frames stop arriving here.
            camera.setPreviewCallback(null);
        }
        if (previewHandler != null) {
            Message message = previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            // Disarming means each setPreviewHandler call delivers at most one frame; frames after
            // that only log.
            previewHandler = null;
        } else {
            Logger.i(TAG, "Got preview callback, but no handler for it");
        }
    }

}
