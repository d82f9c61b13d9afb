package app.share;

import android.net.Uri;

/**
 * Result of GestureCropImageView.cropAndSaveImage: the uri of the saved crop with its width and
 * height in pixels, or the error that stopped it.
 */
public interface CropResultCallback {

    void onCropFinished(Uri resultUri, int imageWidth, int imageHeight);

    void onCropError(Throwable e);
}
