/*
 * Runs a camera QR-code scan page that turns a decoded code into a device, registers it and
 * returns to the SEND_SCAN page. onCreate wires the scan view to resultCallback and starts
 * scanning; onResume and onPause restart and stop it, and onDestroy stops it, releases the
 * CameraManager, then frees the view's capture resources. A decoded text is parsed into a
 * ScanResult2 and checked in handleQrResult; a rejected or unparsable code restarts decoding, so
 * the camera keeps looking. The back key and the camera-failure dialog both lead to SEND_SCAN, and
 * tapping the preview asks the camera to focus at the touch point.
 */
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import com.google.zxing.Result;
import com.meldalia.imt.qrcode.view.FinderLayout;
import com.meldalia.imt.qrcode.view.QRScanView;

public class QRScanPage2 extends BasePage {

	/**
	 * Null until onCreate; the scanner helpers null-check it, so lifecycle calls before that do
	 * nothing.
	 */
	private QRScanView scanView;
	
	public QRScanPage2(BaseActivity3 activity, PageConfig config,
			PageAction srcAction, Bundle bundle) {
		super(activity, config, srcAction, bundle);
	}

	@Override
	protected int getPageLayout() {
		return R.layout.pc_qrscan_page2;
	}

	@Override
	public void onCreate() {
		// Sets up the CameraManager statics before the scan view starts; the touch listener and
		// onDestroy use the same manager.
		CameraManager.init(context);
		scanView = (QRScanView)findViewById(R.id.qr_scan_view);
		// Registered before resumeScanner below, so the first decoded result already reaches
		// resultCallback.
		scanView.setHandleCallback(resultCallback);
		FinderLayout finder = (FinderLayout)findViewById(R.id.finder_layout);
		finder.setIsPC(false);

		if (activity != null) {
			activity.setTitle(getTitle(), R.dimen.common_titlebar_title_textSize);
		}
		// Starts scanning at creation; onResume starts it again after each pause.
		resumeScanner();
		setOnTouchListener(touchListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeScanner();
	}

	@Override
	public void onPause() {
		pauseScanner();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Order: stop scanning, release the camera, then release the view's capture state.
		pauseScanner();
		CameraManager.release();
		releaseScanner();
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.share_discover_password_page_title);
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		// Back is consumed (returns true) and leads to the SEND_SCAN page; other keys use the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && activity != null) {
			activity.switchPage(PageAction.SEND_SCAN, null);
			return true;
		}
		return super.onKeyDown(keyCode);
	}
	
	private void resumeScanner() {
		if (scanView != null) {
			scanView.startScan();
		}
	}

	private void pauseScanner() {
		if (scanView != null) {
			scanView.stopScanning();
		}
	}

	private void releaseScanner() {
		if (scanView != null) {
			scanView.releaseCapture();
		}
	}

    /**
     * Accepted devices get source "qrcode_" plus the launch_from argument, e.g. "qrcode_home", or
     * just "qrcode_" when the page has no arguments. They are added to DeviceManager and stored
     * under "pendding_connect_device" before switching pages.
     */
    private void handleQrResult(final ScanResult2 scanResult) {
        TaskRunner.run(new TaskRunner.TaskCallback2() {

            @Override
            public void onComplete(Exception error) {
                Device device = scanResult.getDevice();
                // LAN devices are only accepted when their host matches the local address
                if (device.getType() == Device.DeviceType.LAN) {
                    // Devices of other types skip this check entirely.
                    if (!TextUtils.equals(device.getHost(), CodecUtils.getLocalAddress(context))) {
                        if (scanView != null && scanView.getHandler() != null) {
                            // onDecoded stopped decoding, so it must be restarted here or the
                            // scanner stays idle.
                            scanView.getHandler().restartDecode();
                        }
                        return;
                    }
                }
                // Stops the camera before leaving; if activity is null the scanner just stays
                // paused.
                pauseScanner();
                if (activity != null) {
                    device.setSource("qrcode_" + (arguments == null ? "" : arguments.getString("launch_from")));
                    DeviceManager.addDevice(device);
                    AppContext.put("pendding_connect_device", device);
                    activity.switchPage(PageAction.SEND_SCAN, null);
                }
            }

        });
    }
	
	private QRScanView.HandleCallback resultCallback = new QRScanView.HandleCallback() {
		
		@Override
		public void onDecoded(Result result, Bitmap screenshot) {
		    // Debug builds also show the raw decoded text on screen.
		    if (RegionHelper.isDebug()) {
		        TextView text = (TextView)findViewById(R.id.txtResult);
		        text.setVisibility(View.VISIBLE);
		        text.setText(result.getText());
		    }
		    // Halts decoding while this result is handled; later paths either restart it or pause
		    // the scanner.
		    scanView.stopDecode();
		    try {
		        // A text that ScanResult2 cannot parse throws, is logged, and decoding resumes.
		        final ScanResult2 scanResult = new ScanResult2(result.getText());
		        handleQrResult(scanResult);
		    } catch (Exception e) {
		        Logger.error("QRScanPage", "format qrcode failed!", e);
		        if (scanView != null && scanView.getHandler() != null) {
		            scanView.getHandler().restartDecode();
		        }
		    }
		}

		@Override
		public void onCameraInitFailed() {
		    showCameraError();
		}
	};
	
	 private void showCameraError() {
		// No dialog is shown for an activity that is already finishing.
		if ( context instanceof Activity && ((Activity) context).isFinishing() )
			return;
        // The dialog cannot be cancelled, so its action, which goes to SEND_SCAN, is the only way
        // out; the failure is then reported as a stats event.
        ConfirmDialogFragment.create().setMessage(context.getString(R.string.pc_scan_camera_init_failed))
                .setCancelable(false).setActionListener(new DialogCallbacks.ActionListener() {
                    @Override
                    public void onAction() {
            			if (activity != null) {
            				activity.switchPage(PageAction.SEND_SCAN, null);
            			}
                    }
        }).show(context, "initcamera");
        StatsReporter.report(context, "UF_PCOpenCamera", "failed");
    }
	
	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches are always consumed; without a camera manager nothing is focused.
			if (CameraManager.getInstance() == null) return true;

			CameraManager.getInstance().focusAt(event.getRawX(), event.getRawY());
			return true;
		}
    };
}
