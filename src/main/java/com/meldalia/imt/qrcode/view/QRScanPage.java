/*
 * Wraps a QRScanView and turns its analyzer results into ScanCallback calls. startScan must come
 * first, because it gives the activity to the scan view before the camera resumes; resume, pause
 * and release then start, stop and release the capture. A decoded text pauses the camera before
 * onScanSucceeded is delivered.
 */
package com.meldalia.imt.qrcode.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.share.BarcodeAnalyzer;
import app.share.TaskRunner;

import com.blizchat.R;

import java.util.concurrent.atomic.AtomicBoolean;
import android.support.v4.app.FragmentManager;

public class QRScanPage extends FrameLayout {

    protected AtomicBoolean scanStarted = new AtomicBoolean(false);
    protected FragmentManager fragmentManager;
    private QRScanView scanView;
    private ScanCallback callback;
    private Activity activity;
    private QRScanView.ScanListener listener = new QRScanView.ScanListener() {
    };

    public QRScanPage(Context context) {
        this(context, null);
    }

    public QRScanPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRScanPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    private void initView() {
        inflate(getContext(), R.layout.pc_qrscan_page, this);
        scanView = (QRScanView) findViewById(R.id.qr_scan_view);

        // Only successes are acted on; failures are ignored.
        scanView.setAnalyzeCallback(analyzeCallback);
        scanView.setCameraInitCallBack(new QRScanView.CameraInitCallback() {
            @Override
            public void onCameraInit(Exception e) {
            }
        });
    }

    public void startScan(Activity activity) {
        this.activity = activity;
        scanView.attachActivity(activity);
        resumeCamera();
    }

    public void resume() {
        resumeCamera();
    }

    public void pause() {
        pauseCamera();
    }

    public void release() {
        releaseCamera();
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    public String getTitle() {
        return getContext().getString(R.string.pc_scan_connect_pc);
    }

    private void resumeCamera() {
        if (scanView != null) {
            scanView.resume();
        }
    }

    private void pauseCamera() {
        if (scanView != null) {
            scanView.stopScanning();
        }
    }

    private void releaseCamera() {
        if (scanView != null) {
            scanView.releaseCapture();
        }
    }

    BarcodeAnalyzer.AnalyzeCallback analyzeCallback = new BarcodeAnalyzer.AnalyzeCallback() {
        @Override
        public void onAnalyzeSucceeded(Bitmap mBitmap, final String result) {
            // This vibration comes on top of the beep and vibration that QRScanView plays for
            // every result.
            scanView.vibrate();
            handleResult(result);
        }

        @Override
        public void onAnalyzeFailed() {

        }
    };

    private void handleResult(final String text) {
        // A null text reports onScanFailed at once, on the calling thread; setCallback must have
        // run before any result arrives.
        if (text == null) {
            callback.onScanFailed();
            return;
        } else {
            // Scanning stops, which also closes the camera driver, and only then is the host told.
            TaskRunner.exec(new TaskRunner.UiCallback() {
                @Override
                public void callback(Exception e) {
                    pauseCamera();
                    callback.onScanSucceeded(text);
                }
            });

        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public interface ScanCallback {
        void onScanSucceeded(String result);

        void onScanFailed();
    }
}
