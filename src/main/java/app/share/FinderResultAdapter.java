package app.share;

import com.meldalia.imt.qrcode.view.FinderSurfaceView;

/**
 * Forwards each finder result unchanged to the surface view.
 */
public final class FinderResultAdapter implements FinderResultListener {

    private final FinderSurfaceView mFinderSurfaceView;

    public FinderResultAdapter(FinderSurfaceView finderSurfaceView) {
        this.mFinderSurfaceView = finderSurfaceView;
    }

    @Override
    public void onResult(FinderResult result) {
        mFinderSurfaceView.onFinderResult(result);
    }
}
