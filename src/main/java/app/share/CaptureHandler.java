package app.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blizchat.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meldalia.imt.qrcode.view.FinderSurfaceView;
import com.meldalia.imt.qrcode.view.QRScanView;

import java.util.Vector;

/**
 * Runs a scan on the main thread: starts the preview and the decode thread, feeds it one preview
 * frame at a time until a code is found, keeps the camera focusing, and hands the result to the
 * scan view.
 */
public final class CaptureHandler extends Handler implements DecodeListener {

    private static final String TAG = "CaptureHandler";
    /** Message of a finished auto-focus pass. */
    private static final int AUTO_FOCUS = 1;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final QRScanView scanView;
    private final FinderSurfaceView finderView;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureHandler(QRScanView scanView, Vector<BarcodeFormat> decodeFormats, String characterSet,
                          FinderSurfaceView finderView) {
        super(Looper.getMainLooper());
        this.scanView = scanView;
        this.finderView = finderView;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet, new FinderResultAdapter(finderView));
        decodeThread.start();
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartDecode();
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == AUTO_FOCUS) {
            // Focus again and again while scanning.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            }
        } else if (what == R.id.decode_succeeded) {
            Logger.debug(TAG, "Got decode succeeded message");
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
            handleDecode((Result) message.obj, barcode);
        } else if (what == R.id.decode_failed) {
            // Nothing found in that frame: decode the next one.
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.waitForHandler(), R.id.decode);
        }
    }

    /**
     * Stops the preview and the decode thread; no message is handled afterwards.
     */
    public void quit() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Handler decoder = decodeThread.waitForHandler();
        if (decoder != null) {
            Message.obtain(decoder, R.id.quit).sendToTarget();
        }
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // The thread ends by itself once its looper quits.
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(AUTO_FOCUS);
    }

    /**
     * Asks for no more frames until restartDecode.
     */
    public void stopDecode() {
        state = State.SUCCESS;
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Decodes frames again after a result or stopDecode.
     */
    public void restartDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.waitForHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            finderView.drawFrame();
        }
    }

    @Override
    public FinderSurfaceView getViewfinderView() {
        return finderView;
    }

    @Override
    public CaptureHandler getHandler() {
        return this;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        scanView.handleDecodeResult(rawResult, barcode);
    }

    @Override
    public void restartPreview() {
        restartDecode();
    }
}
