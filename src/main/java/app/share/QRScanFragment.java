package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldalia.imt.qrcode.view.QRScanPage;

/**
 * Screen that scans a QR code with the camera and opens the scanned link, such as a user's QR
 * code from MyQrCodeFragment. The camera runs only while the screen is resumed.
 */
public class QRScanFragment extends BaseFragment {

    private QRScanPage scanPage;
    /**
     * The first resume starts the scan, which also opens the camera; later ones only resume it.
     */
    private boolean scanStarted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scanPage = new QRScanPage(getContext());
        return scanPage;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scanPage.setFragmentManager(getFragmentManager());
        scanPage.setCallback(new QRScanPage.ScanCallback() {
            @Override
            public void onScanSucceeded(String result) {
                if (getActivity() == null) {
                    return;
                }
                Logger.info("UI.QRScanFragment", "scanned " + result);
                LinkOpener.openUrl(getActivity(), result);
                getActivity().finish();
            }

            @Override
            public void onScanFailed() {
                // Nothing was read; the camera keeps scanning.
                scanPage.resume();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!scanStarted) {
            scanStarted = true;
            scanPage.startScan(getActivity());
        } else {
            scanPage.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scanStarted) {
            scanPage.pause();
        }
    }

    @Override
    public void onDestroyView() {
        if (scanStarted) {
            scanPage.release();
            scanStarted = false;
        }
        super.onDestroyView();
    }
}
