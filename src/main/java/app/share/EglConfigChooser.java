/*
 * Builds an EGL attribute list from the asked sizes and GLES version, lets EGL list the matching
 * configs, then checks each config's real channel sizes itself. The sizes are fixed at
 * construction, so one chooser always asks for the same config.
 */
package app.share;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first EGL config with exactly the asked channel sizes and at least the asked depth,
 * renderable with the given GLES version (2 or 3). Part of the filter-chain stand-in, see Filter.
 */
public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    /**
     * Renderable-type bits that EGL10 does not define; a glVersion of 3 or more asks for the ES3
     * bit, any other value for the ES2 bit.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_OPENGL_ES3_BIT_KHR = 0x40;

    private final int glVersion;
    private final int redSize;
    private final int greenSize;
    private final int blueSize;
    private final int alphaSize;
    private final int depthSize;

    public EglConfigChooser(int glVersion, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize) {
        this.glVersion = glVersion;
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] spec = {
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_RENDERABLE_TYPE, glVersion >= 3 ? EGL_OPENGL_ES3_BIT_KHR : EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        int[] count = new int[1];
        // This first call passes no array, so it only fills count with how many configs match;
        // zero matches throw at once.
        if (!egl.eglChooseConfig(display, spec, null, 0, count) || count[0] <= 0) {
            throw new IllegalArgumentException("no EGL config matches");
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglChooseConfig(display, spec, configs, configs.length, count);
        // EGL treats the asked sizes as minimums, so a listed config may have wider channels;
        // asking for alpha 0, say, can list a config with alpha 8, which this loop skips.
        for (EGLConfig config : configs) {
            if (attribute(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depthSize
                    && attribute(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
                    && attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
                    && attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize
                    && attribute(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alphaSize) {
                return config;
            }
        }
        // Reached when EGL listed configs but none had the exact channel sizes.
        throw new IllegalArgumentException("no EGL config matches");
    }

    private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        // A failed query counts as 0, which passes the check only when the asked size is 0.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
