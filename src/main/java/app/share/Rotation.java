package app.share;

/**
 * Clockwise rotation of the camera image, in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * The rotation for a value in degrees: 0, 90, 180 or 270, with 360 the same as 0. Any other
     * value throws IllegalStateException.
     */
    public static Rotation fromValue(int degrees) {
        switch (degrees) {
            case 0:
            case 360:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                throw new IllegalStateException(degrees + " is an unknown rotation. Needs to be 0, 90, 180 or 270!");
        }
    }
}
