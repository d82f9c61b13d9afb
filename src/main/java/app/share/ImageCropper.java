package app.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meldalia.imt.widget.crop.MaskActivity;

/**
 * Opens the crop screen (MaskActivity) on an image: where the crop goes, the crop shape
 * ("circle" or "rect"), the aspect ratio and the largest result size. The result comes back to
 * the activity's onActivityResult under the request code.
 */
public final class ImageCropper {

    private static final String EXTRA_PREFIX = "com.meldalia.mask.crop";

    private final Bundle options = new Bundle();

    private ImageCropper(Uri source, Uri destination, String shape) {
        options.putParcelable(EXTRA_PREFIX + ".InputUri", source);
        options.putParcelable(EXTRA_PREFIX + ".OutputUri", destination);
        options.putString("crop_type", shape);
    }

    public static ImageCropper create(Uri source, Uri destination, String shape) {
        return new ImageCropper(source, destination, shape);
    }

    public ImageCropper setAspectRatio(float x, float y) {
        options.putFloat(EXTRA_PREFIX + ".AspectRatioX", x);
        options.putFloat(EXTRA_PREFIX + ".AspectRatioY", y);
        return this;
    }

    public ImageCropper setOutputSize(int width, int height) {
        options.putInt(EXTRA_PREFIX + ".MaxSizeX", width);
        options.putInt(EXTRA_PREFIX + ".MaxSizeY", height);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MaskActivity.class);
        intent.putExtras(options);
        activity.startActivityForResult(intent, requestCode);
    }
}
