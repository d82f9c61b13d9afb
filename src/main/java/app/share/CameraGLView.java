/*
 * Renders the camera preview through its own GLSurfaceView renderer, drawing only when a render is
 * requested, on a translucent surface that is cleared to transparent black. It keeps direct float
 * buffers for the quad vertices and texture coordinates, which adjustViewport rewrites to fit the
 * chosen scale type, and it sizes the active filter from the surface and texture sizes. Filter
 * changes and recording changes are queued to the GL thread, where a three-state machine starts,
 * resumes or stops a VideoRecorder tied to the current EGL context. Horizontal swipes are reported
 * to an optional SlideListener.
 */
package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 展示相机拍 surface 视频的一个图像View控件。
 */
@SuppressLint("NewApi")
public abstract class CameraGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP,
        FIT_XY,
    }

    public interface SlideListener {
        void onSwipeRight();

        void onSwipeLeft();
    }

    /**
     * Direct, native-order buffers sized at 4 bytes per float, as GL needs. Later rewrites must
     * fit the capacity set in the constructor, or put throws BufferOverflowException.
     */
    protected final FloatBuffer vertexBuffer;
    protected final FloatBuffer texCoordBuffer;
    protected final FloatBuffer flippedTexCoordBuffer;

    protected float touchDownX, touchDownY;
    protected SlideListener slideListener;

    /**
     * Read by the scaling code and the filter sizing but never assigned in this abstract class.
     */
    protected int textureWidth;
    protected int textureHeight;

    protected int surfaceWidth;
    protected int surfaceHeight;

    protected int previewWidth;
    protected int previewHeight;

    protected int filterIndex = -1;

    protected Rect renderRect;
    protected ScaleType scaleType = ScaleType.FIT_XY;
    public Filter activeFilter;

    // for video recorder: 0 stopped, 1 recording, 2 paused
    protected int recordState = 0;
    protected VideoRecorder recorder;
    protected boolean recording = false;
    protected int orientation;
    protected File outputFile;

    public CameraGLView(Context context, AttributeSet attrs) {
        super(context, attrs);

        vertexBuffer = ByteBuffer.allocateDirect(GeometryUtils3.VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(GeometryUtils3.VERTEX_COORDS).position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(GeometryUtils3.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(GeometryUtils3.TEXTURE_COORDS).position(0);

        // The same coordinates with no rotation, flipped vertically, kept in their own buffer.
        float[] flippedTexCoords = GeometryUtils3.getTextureCoords(Rotation.NORMAL,
                false, true);
        flippedTexCoordBuffer = ByteBuffer.allocateDirect(flippedTexCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        flippedTexCoordBuffer.put(flippedTexCoords).position(0);

        int version = GlVersionHelper.getVersion();
        this.setEGLContextClientVersion(version);
        this.setEGLConfigChooser(new EglConfigChooser(version, 8, 8, 8, 8, 0));
        // A translucent pixel format together with the zero-alpha clear color lets whatever is
        // behind the view show where nothing is drawn.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public CameraGLView(Context context) {
        this(context, null);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glDisable(GL10.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GL10.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        updatePipelineSize();
    }

    /**
     * Only clears the color and depth buffers; no quad is drawn here.
     */
    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * The recorder, file and orientation are set on the caller's thread. The state change is
     * queued because it needs the GL thread's current EGL context.
     */
    public void startRecording(String filePath, int orientation) {
        recorder = new VideoRecorder();
        outputFile = new File(filePath);
        this.orientation = orientation;
        queueEvent(new Runnable() {
            public void run() {
                changeRecordingState(true);
            }
        });
    }

    public void stopRecording() {
        queueEvent(new Runnable() {
            public void run() {
                changeRecordingState(false);
            }
        });
    }

    /**
     * Filter objects are destroyed, created and initialized on the GL thread, where their GL
     * resources live. A null result from createFilter simply leaves no filter active.
     */
    public void setFilter(final FilterCatalog.FilterType filterType) {
        queueEvent(new Runnable() {
            public void run() {
                if (activeFilter != null)
                    activeFilter.destroy();
                activeFilter = null;
                activeFilter = FilterCatalog.createFilter(filterType);
                if (activeFilter != null)
                    activeFilter.init();
                updatePipelineSize();
            }
        });
        // Needed because the view only renders when it is made dirty.
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        // The action is not masked, so secondary-pointer actions fall to default.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                break;
            case MotionEvent.ACTION_UP:
                float xDiff = x - touchDownX;
                float yDiff = y - touchDownY;

                if (slideListener != null) {
                    // A swipe needs mostly horizontal movement of more than 5 px. Example: dx=40,
                    // dy=10 gives onSwipeRight, and dx=-4 gives nothing.
                    if (Math.abs(xDiff) > Math.abs(yDiff) && Math.abs(xDiff) > 5) {
                        if (xDiff > 5)
                            slideListener.onSwipeRight();
                        else if (xDiff < -5)
                            slideListener.onSwipeLeft();
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    public void setSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Called when the surface changes and after each filter swap, so a new filter starts with the
     * current sizes.
     */
    public void updatePipelineSize() {
        if (activeFilter != null) {
            activeFilter.setOutputSize(surfaceWidth, surfaceHeight);
            activeFilter.setInputSize(textureWidth, textureHeight);
        }
    }

    protected void adjustViewport(int rotation, boolean flipHorizontal, boolean flipVertical) {

        // Falls back to the surface size when no preview size is available.
        Camera.Size previewSize = CameraEngine.getPreviewSize2();
        if (previewSize == null) {
            previewWidth = surfaceWidth;
            previewHeight = surfaceHeight;
        } else {
            previewWidth = previewSize.height;   //反过来的
            previewHeight = previewSize.width;
        }


        renderRect = new Rect();

        //直接显示拉伸到屏幕大小会导致显示失真，因此先按预览比例裁剪出真实取景区
        int newWidth, newHeight;
        // Treats the aspect as width over height. Example: preview 1080x1920 with aspect 0.75:
        // since 1080 is not above 1440, newHeight=1440 and viewportY=240, which gives the rect
        // (0,240,1080,1680).
        if (previewWidth  > previewHeight * CameraEngine.getPreviewAspect()) {
            newHeight = previewHeight;
            newWidth = (int) (previewHeight * CameraEngine.getPreviewAspect());
        } else {
            newWidth = previewWidth;
            newHeight = (int) (previewWidth / CameraEngine.getPreviewAspect());
        }
        int viewportX = (previewWidth - newWidth) / 2;
        int viewportY = (previewHeight - newHeight) / 2;
        renderRect.set(viewportX, viewportY, viewportX + newWidth, viewportY + newHeight);
        Logger.debug("BaseGLView", "Adjusting window width" + surfaceWidth + "x" + surfaceHeight +
                " to" + " +" + viewportX + ",+" + viewportY + "" + " " + renderRect.width() + "x"
            + renderRect.height());

        float[] flipTex = GeometryUtils3.getTextureCoords(Rotation.fromValue(rotation),
                flipHorizontal, flipVertical);
        float[] cube = GeometryUtils3.VERTEX_COORDS;


        // Scale so that the texture covers the whole surface
        float scaleX, scaleY;
        // The larger ratio makes the texture cover the surface. Example: texture 480x640 on
        // surface 1080x1920 gives max(2.25,3)=3, so 1440x1920, scaleX≈1.333 and scaleY=1.
        float scale = Math.max((float) surfaceWidth / textureWidth,
                (float) surfaceHeight / textureHeight);
        int width = Math.round(textureWidth * scale);
        int height = Math.round(textureHeight * scale);
        scaleX = (float) width / surfaceWidth;
        scaleY = (float) height / surfaceHeight;

        if (scaleType == ScaleType.CENTER_INSIDE) {
            // Center inside scale always starts with a full-sized quad, then scales down
            cube = new float[] {
                    GeometryUtils3.VERTEX_COORDS[0] / scaleY, GeometryUtils3.VERTEX_COORDS[1] / scaleX,
                    GeometryUtils3.VERTEX_COORDS[2] / scaleY, GeometryUtils3.VERTEX_COORDS[3] / scaleX,
                    GeometryUtils3.VERTEX_COORDS[4] / scaleY, GeometryUtils3.VERTEX_COORDS[5] / scaleX,
                    GeometryUtils3.VERTEX_COORDS[6] / scaleY, GeometryUtils3.VERTEX_COORDS[7] / scaleX };
        } else if (scaleType == ScaleType.CENTER_CROP) {
            // Crop can have some overlap padding
            float xPadding = (1.0f - 1.0f / scaleX) / 2;
            float yPadding = (1.0f - 1.0f / scaleY) / 2;
            // flipCoordinate expects only 0 or 1. Even entries take yPadding and odd ones take
            // xPadding; with xPadding=0.125, a 0 becomes 0.125 and a 1 becomes 0.875. FIT_XY keeps
            // the full quad and the unpadded coordinates.
            flipTex = new float[] {
                    flipCoordinate(flipTex[0], yPadding),
                    flipCoordinate(flipTex[1], xPadding),
                    flipCoordinate(flipTex[2], yPadding),
                    flipCoordinate(flipTex[3], xPadding),
                    flipCoordinate(flipTex[4], yPadding),
                    flipCoordinate(flipTex[5], xPadding),
                    flipCoordinate(flipTex[6], yPadding),
                    flipCoordinate(flipTex[7], xPadding), };
        }

        vertexBuffer.clear();
        vertexBuffer.put(cube).position(0);

        texCoordBuffer.clear();
        texCoordBuffer.put(flipTex).position(0);
    }

    /**
     * Repeated requests are no-ops: a start while recording and a stop while stopped change
     * nothing. A start from the stopped state uses previewWidth and previewHeight, which only
     * adjustViewport sets.
     */
    private void changeRecordingState(boolean isRecording) {
        Log.d("BaseGLView", "changeRecordingState: was " + recording + " now " + isRecording);
        recording = isRecording;
        if (recording) {
            switch (recordState) {
                case 0:
                    Log.d("BaseGLView", "START recording");
                    // start recording
                    recorder.start(new VideoRecorder.RecorderConfig(outputFile, previewWidth,
                                    previewHeight, 1 * 1024 * 1024, orientation,
                                    EGL14.eglGetCurrentContext()));
                    recordState = 1;
                    break;
                case 2:
                    Log.d("BaseGLView", "RESUME recording");
                    // Resuming keeps the same output and only points the recorder at the current
                    // EGL context.
                    recorder.updateSharedContext(EGL14.eglGetCurrentContext());
                    recordState = 1;
                    break;
                case 1:
                    // already started
                    break;
                default:
                    throw new RuntimeException("unknown status " + recordState);
            }
        } else {
            switch (recordState) {
                case 2:
                case 1:
                    Log.d("BaseGLView", "STOP recording");
                    // Stopping from either the recording or the paused state resets to 0, so the
                    // next start writes a new recording.
                    recorder.stop();
                    recordState = 0;
                    break;
                case 0:
                    // already stopped
                    break;
                default:
                    throw new RuntimeException("unknown status " + recordState);
            }
        }
    }

    private float flipCoordinate(float coord, float padding) {
        return coord == 0 ? padding : (1.0f - padding);
    }
}
