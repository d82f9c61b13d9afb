package app.share;

/**
 * Coordinates of the full-screen quad drawn by CameraGLView: four vertices as a triangle strip,
 * and the texture coordinates that match them for each rotation and flip.
 */
public class GeometryUtils3 {

    /**
     * Bottom-left, bottom-right, top-left, top-right, x and y in [-1, 1].
     */
    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Texture coordinates of the unrotated image for the vertices above, s and t in [0, 1].
     */
    public static final float[] TEXTURE_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /**
     * A new array of texture coordinates for the rotation, mirrored horizontally and/or
     * vertically after rotating.
     */
    public static float[] getTextureCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] source;
        switch (rotation) {
            case ROTATION_90:
                source = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                source = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                source = TEXTURE_ROTATED_270;
                break;
            case NORMAL:
            default:
                source = TEXTURE_COORDS;
                break;
        }
        float[] coords = source.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
