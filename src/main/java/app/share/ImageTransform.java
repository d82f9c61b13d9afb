package app.share;

/**
 * Events of the crop image view: the image loaded or failed, and the user rotated or scaled it.
 */
public final class ImageTransform {
    private ImageTransform() {
    }

    public interface TransformListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }
}
