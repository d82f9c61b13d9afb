/*
 * Passes each candidate point that the ZXing decoder reports during a scan straight to the finder
 * view through addPoint.
 */
package app.share;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.meldalia.imt.qrcode.view.FinderSurfaceView;

public final class FinderResultAdapter implements ResultPointCallback {

    private final FinderSurfaceView mFinderSurfaceView;

    public FinderResultAdapter(FinderSurfaceView finderSurfaceView) {
        this.mFinderSurfaceView = finderSurfaceView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint result) {
        mFinderSurfaceView.addPoint(result);
    }
}
