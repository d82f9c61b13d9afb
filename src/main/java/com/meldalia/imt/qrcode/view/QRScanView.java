/*
 * Stacks a camera preview surface under a FinderSurfaceView overlay and drives capture and
 * decoding. attachActivity must run first, since it initializes CameraManager and a
 * CaptureManager, and startScanning reads audio settings through the activity. The camera driver
 * opens once the preview surface exists, either at once if it is already known or from
 * surfaceCreated, and then a CaptureHandler is created with this view and the overlay.
 * handleDecodeResult beeps, vibrates and reports to the callbacks; stopScanning, surfaceDestroyed
 * and releaseCapture take the pieces down.
 */
package com.meldalia.imt.qrcode.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import app.share.BarcodeAnalyzer;
import app.share.CameraManager;
import app.share.CaptureHandler;
import app.share.CaptureManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import com.blizchat.R;

import java.io.IOException;
import java.util.Vector;

public class QRScanView extends FrameLayout implements SurfaceHolder.Callback {

    private SurfaceView previewView;
    private FinderSurfaceView finderView;
    private CaptureHandler decodeHandler;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed and initManager; it decides whether
     * startScanning opens the camera directly or waits for the surface callback.
     */
    private boolean hasSurface;
    private BarcodeAnalyzer.AnalyzeCallback analyzeCallback;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private CaptureManager captureManager;
    private Camera camera;

    private Activity activity;

    private boolean vibrate;
    private MediaPlayer beepPlayer;
    private boolean playBeep;

    private CameraInitCallback cameraInitCallback;
    private HandleCallback handleCallback;


    public QRScanView(Context context) {
        super(context);
        initView();
    }

    public QRScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QRScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    public void initView() {
        inflate(getContext(), R.layout.qr_code_view, this);
        finderView = (FinderSurfaceView) findViewById(R.id.viewfinder_surfaceview);
        previewView = (SurfaceView) findViewById(R.id.preview_view);

        surfaceHolder = previewView.getHolder();
    }

    public void initManager() {
        CameraManager.init(getContext().getApplicationContext());
        hasSurface = false;
        captureManager = new CaptureManager(activity);
    }

    public void resume() {
        startScanning();
    }

    public void startScanning() {
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Camera preview needs the push-buffers type on older Android versions, and newer ones
            // ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The beep plays only in normal ringer mode, while vibration is enabled in any mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeep();
        vibrate = true;
    }

    /**
     * Starts scanning; a view whose host attached no activity attaches its own first.
     */
    public void startScan() {
        // startScanning reads the audio service from the activity, so one must be attached by
        // then.
        if (activity == null && getContext() instanceof Activity) {
            attachActivity((Activity) getContext());
        }
        startScanning();
    }

    /**
     * Asks for no more frames until the decode handler's restartDecode.
     */
    public void stopDecode() {
        if (decodeHandler != null) {
            decodeHandler.stopDecode();
        }
    }

    public void stopScanning() {
        if (decodeHandler != null) {
            // Nulling the handler lets the next openCamera create a fresh one. The driver is
            // closed even when there was no handler, which needs CameraManager initialized.
            decodeHandler.quit();
            decodeHandler = null;
        }
        // Close the camera driver
        CameraManager.get().closeDriver();
    }

    public void releaseCapture() {
        // Needs attachActivity to have run, since captureManager is created there; a nulled player
        // is rebuilt by the next startScanning.
        captureManager.release();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        hasSurface = false;
        // Teardown happens only while previewing: the per-frame callback is cleared unless
        // one-shot callbacks are used, the preview stops, and the preview and auto-focus callbacks
        // lose their handlers.
        if (camera != null) {
            if (camera != null && CameraManager.get().isPreviewing()) {
                if (!CameraManager.get().usesOneShotPreviewCallback()) {
                    camera.setPreviewCallback(null);
                }
                camera.stopPreview();
                CameraManager.get().getPreviewCallback().setPreviewHandler(null, 0);
                CameraManager.get().getAutoFocusCallback().setHandler(null, 0);
                CameraManager.get().setPreviewing(false);
            }
        }
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            // On failure both callbacks are told and no decode handler is made; on success
            // cameraInitCallback gets null.
            CameraManager.get().openDriver(holder);
            camera = CameraManager.get().getCamera();
        } catch (Exception e) {
            if (cameraInitCallback != null) {
                cameraInitCallback.onCameraInit(e);
            }
            if (handleCallback != null) {
                handleCallback.onCameraInitFailed();
            }
            return;
        }
        if (cameraInitCallback != null) {
            cameraInitCallback.onCameraInit(null);
        }
        // A handler left from earlier is kept; a new one is made only after stopScanning has
        // nulled it.
        if (decodeHandler == null) {
            decodeHandler =
                    new CaptureHandler(this, decodeFormats, characterSet, finderView);
        }
    }

    public void handleDecodeResult(Result result, Bitmap bitmap) {
        // Every result, even an empty one, notifies the capture manager and plays the beep and
        // vibration. Only non-empty text reaches both success callbacks; anything else reaches
        // only onAnalyzeFailed.
        captureManager.onResult();
        beepAndVibrate();
        if (result != null && !TextUtils.isEmpty(result.getText())) {
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeSucceeded(bitmap, result.getText());
            }
            if (handleCallback != null) {
                handleCallback.onDecoded(result, bitmap);
            }
        } else {
            if (analyzeCallback != null) {
                analyzeCallback.onAnalyzeFailed();
            }
        }
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
        initManager();
    }

    public void clearFinder() {
        finderView.drawFrame();
    }

    @Override
    public CaptureHandler getHandler() {
        return decodeHandler;
    }

    public Activity getActivity() {
        return activity;
    }

    public void vibrate() {
        // Vibrates for 200 ms whatever the vibrate flag says.
        Vibrator vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    private void initBeep() {
        // The player is built and prepared once, so each result only has to start it. An
        // IOException leaves it null, which silences the beep.
        if (playBeep && beepPlayer == null) {
            // Play the beep on the music stream.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void beepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    public BarcodeAnalyzer.AnalyzeCallback getAnalyzeCallback() {
        return analyzeCallback;
    }

    public void setAnalyzeCallback(BarcodeAnalyzer.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallBack(CameraInitCallback callBack) {
        this.cameraInitCallback = callBack;
    }

    public void setHandleCallback(HandleCallback callback) {
        this.handleCallback = callback;
    }

    /**
     * Gets each decoded code with its frame, and a camera that fails to open.
     */
    public interface HandleCallback {
        void onDecoded(Result result, Bitmap screenshot);

        void onCameraInitFailed();
    }

    public interface CameraInitCallback {
        void onCameraInit(Exception e);
    }

    public interface ScanListener {

    }

}
