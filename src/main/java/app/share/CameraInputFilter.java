package app.share;

/**
 * Stand-in for the first stage of the camera filter chain, which samples the camera's external
 * texture. It keeps the SurfaceTexture transform matrix it is given; see Filter.
 */
public class CameraInputFilter extends Filter {

    private final float[] textureTransformMatrix = new float[16];

    public void setTextureTransformMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, textureTransformMatrix, 0, textureTransformMatrix.length);
    }
}
