package app.share;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import java.io.File;

/**
 * Stand-in for the camera's video encoder, part of the GL filter-chain stand-in (see Filter). It
 * keeps the recording state and the settings it was started with, but encodes nothing: it has no
 * input surface, so the preview draws no frames into it and no file is written.
 */
public class VideoRecorder {

    /**
     * The encoder's input surface, a window surface sharing the preview's EGL context.
     */
    public interface InputSurface {
        void makeCurrent();

        void setPresentationTime(long nanoTime);

        void swapBuffers();
    }

    /**
     * Output file, frame size, bit rate in bits per second, orientation hint in degrees and the
     * EGL context to share textures with.
     */
    public static class RecorderConfig {
        final File outputFile;
        final int width;
        final int height;
        final int bitRate;
        final int orientation;
        final EGLContext sharedContext;

        public RecorderConfig(File outputFile, int width, int height, int bitRate, int orientation,
                              EGLContext sharedContext) {
            this.outputFile = outputFile;
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.orientation = orientation;
            this.sharedContext = sharedContext;
        }
    }

    private RecorderConfig config;
    private EGLContext sharedContext;
    private boolean recording;
    private long lastFrameTimestamp;

    public void start(RecorderConfig config) {
        this.config = config;
        this.sharedContext = config.sharedContext;
        recording = true;
    }

    /**
     * The preview's EGL context changed (after a pause); later frames are shared from it.
     */
    public void updateSharedContext(EGLContext context) {
        sharedContext = context;
    }

    public void stop() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Null: the stand-in has no encoder surface.
     */
    public InputSurface getInputSurface() {
        return null;
    }

    /**
     * A new camera frame is ready; its timestamp is kept as the time of the latest frame.
     */
    public void frameAvailable(SurfaceTexture texture) {
        lastFrameTimestamp = texture.getTimestamp();
    }
}
