package app.share;

import java.nio.FloatBuffer;

/**
 * Stand-in for a stage of the camera's GL filter chain. The renderer (shader programs) is not part
 * of this build: a filter keeps its sizes and its initialised state, and drawing through it changes
 * nothing on screen. The camera texture is passed on unchanged by FilterGroup.
 */
public class Filter {

    protected int inputWidth;
    protected int inputHeight;
    protected int outputWidth;
    protected int outputHeight;
    protected boolean initialized;

    public void init() {
        initialized = true;
    }

    public void destroy() {
        initialized = false;
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Draws the texture with the given quad and texture coordinates; the stand-in draws nothing.
     */
    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
    }
}
