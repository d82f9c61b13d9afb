package app.share;

import android.graphics.Bitmap;

/**
 * Results of reading a barcode.
 */
public final class BarcodeAnalyzer {

    /**
     * Told the text of a code read (with the picture of it), or that none was read.
     */
    public interface AnalyzeCallback {
        void onAnalyzeSucceeded(Bitmap bitmap, String result);

        void onAnalyzeFailed();
    }

    private BarcodeAnalyzer() {
    }
}
