/*
 * Renders camera frames from an external OES texture through a filter pipeline to the screen, and
 * can also copy each frame to an encoder surface and one frame to a JPEG. getSurfaceTexture
 * creates the OES texture and a SurfaceTexture whose frame callback requests a render. onDrawFrame
 * latches the frame, gives its transform to the input filter, uploads any pending theme image on
 * texture unit 3, draws the pipeline into a texture and then draws the output filter to the
 * screen. A photo request stored by takePhoto under the view's lock is consumed by the next frame:
 * pixels are read on the GL thread, then flipped, rotated and saved on a background task. An
 * animated theme is driven by a thread that swaps bitmaps every 500 ms, while pipeline rebuilds
 * and releases are queued onto the GL thread.
 */
package com.meldalia.imt.snap.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import app.share.BeautyFilter;
import app.share.BitmapUtils;
import app.share.CameraGLView;
import app.share.CameraInputFilter;
import app.share.DecorThemeFilter;
import app.share.Filter;
import app.share.FilterCatalog;
import app.share.FilterGroup;
import app.share.FloatingThemeFilter;
import app.share.GlUtils;
import app.share.Logger;
import app.share.MediaStoreHelper;
import app.share.TaskRunner;
import app.share.ThemeCatalog;
import app.share.ThemeFilter;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class handles all OpenGL ES rendering.
 */
@SuppressLint("NewApi")
public class OESGLView extends CameraGLView {
  // take photo
  private String photoPath;
  /**
   * Set by takePhoto and cleared by the next onDrawFrame, so each request is served once.
   */
  private PhotoCallback photoCallback;
  private int photoRotation;

  // EGl
  private EGLDisplay eglDisplay;
  /**
   * Captured in onSurfaceChanged on API 18+ so onDrawFrame can switch back to the screen surface
   * after drawing to the encoder surface.
   */
  private EGLSurface drawSurface;
  private EGLSurface readSurface;
  private EGLContext eglContext;

  private SurfaceTexture surfaceTexture;

  // SurfaceTexture的纹理变换矩阵
  private float[] transformMatrix = new float[16];
  /**
   * Theme and video settings are remembered here so they survive pipeline rebuilds and can be
   * reapplied when the surface changes size.
   */
  private ThemeCatalog.ThemeType theme = ThemeCatalog.ThemeType.NONE;
  private int beautyLevel = 0;
  private int videoRotation = 0;
  private boolean videoMirrored = false;
  private boolean videoFlipped = true;

  /**
   * pipeline draws baseFilter, beautyFilter, an optional chosen filter and an optional themeFilter
   * in that order; activeFilter is then the plain output filter that draws the pipeline result.
   */
  private FilterGroup pipeline;
  private ThemeFilter themeFilter;
  private CameraInputFilter baseFilter;
  private BeautyFilter beautyFilter;

  // handle theme frame
  private int themeWidth = 0;
  private int themeHeight = 0;
  /**
   * -1 means no theme texture has been uploaded.
   */
  private int themeTexture = -1;
  private Buffer pendingThemeBuffer;
  private Bitmap themeBitmap;
  private ThemeCatalog.ThemeInfo themeInfo;
  /**
   * Loop flag for themeThread; stopTheme2 clears it.
   */
  private boolean themeRunning = false;
  private Thread themeThread;


  public OESGLView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Registers the view for its own holder callbacks, which is how surfaceDestroyed below gets
    // invoked.
    getHolder().addCallback(this);
  }

  public OESGLView(Context context) {
    this(context, null);
  }

  public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    super.onSurfaceCreated(unused, config);
    // Called once the GL context exists, because the OES texture can only be generated with a
    // current context.
    getSurfaceTexture();
  }

  public void onSurfaceChanged(GL10 unused, int width, int height) {
    super.onSurfaceChanged(unused, width, height);
    // Only API 18 and above take this path; older devices never switch surfaces, so there is
    // nothing to restore.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
      eglDisplay = EGL14.eglGetCurrentDisplay();
      drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
      readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
      eglContext = EGL14.eglGetCurrentContext();
    }
    // Reapplies any video config set before the surface had a size, then builds the default
    // pipeline if none exists yet.
    adjustViewport(videoRotation, videoMirrored, videoFlipped);
    initFilters();
  }

  public void surfaceDestroyed(android.view.SurfaceHolder holder) {
    super.surfaceDestroyed(holder);

    // Queued so filters and the theme texture are released on the GL thread that owns them.
    queueEvent(new Runnable() {
      @Override
      public void run() {
        stopTheme2();
        // release filters on the GL thread
        if (pipeline != null && !pipeline.isDestroyed()) {
          pipeline.release();
        }
        pipeline = null;
        if (activeFilter != null) {
          activeFilter.destroy();
        }
        activeFilter = null;
      }
    });
  }

  public void onDrawFrame(GL10 unused) {
    super.onDrawFrame(unused);
    if (surfaceTexture == null) return;
    // Update texture image to get the latest frame
    surfaceTexture.updateTexImage();
    // Get texture matrix from surface texture
    surfaceTexture.getTransformMatrix(transformMatrix);
    // Pass the texture matrix to the input filter
    baseFilter.setTextureTransformMatrix(transformMatrix);
    // Update the theme texture
    synchronized (this) {
      // Both branches run under the view's lock because themeThread writes themeBitmap
      // concurrently. While themeBitmap stays non-null it is uploaded again on every frame, with
      // the current id (-1 when none) passed in.
      if (pendingThemeBuffer != null) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        Logger.d("OESGLView", "update theme texture before " + themeTexture);
        themeTexture = GlUtils.loadTexture(pendingThemeBuffer, themeWidth, themeHeight, themeTexture);
        Logger.d("OESGLView", "update theme texture after " + themeTexture);
        if (themeFilter != null && themeTexture != -1)
          themeFilter.setThemeTexture(themeTexture);
        pendingThemeBuffer = null;
      } else if (themeBitmap != null) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        themeTexture = GlUtils.loadTexture(themeBitmap, themeTexture);
        if (themeFilter != null && themeTexture != -1)
          themeFilter.setThemeTexture(themeTexture);
        pendingThemeBuffer = null;
      }
    }

    // Draw the video frame.
    int texId = pipeline.drawToTexture(filterIndex, vertexBuffer, texCoordBuffer);

    activeFilter.draw(texId, vertexBuffer, flippedTexCoordBuffer);

    final String path;
    final PhotoCallback callback;
    final int rotation;
    // The request is copied out and cleared under the lock, so a takePhoto call racing with this
    // frame is either handled now or on the next frame, never twice.
    synchronized (this) {
      path = photoPath;
      callback = photoCallback;
      rotation = photoRotation;
      photoCallback = null;
      photoPath = null;
    }
    if (callback != null) {

      long nanoTime = System.currentTimeMillis();
      final int width = surfaceWidth;
      final int height = surfaceHeight;
      // Four bytes per RGBA pixel, so a 1080x1920 surface needs 8,294,400 bytes.
      final ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4)
          .order(ByteOrder.nativeOrder());
      // Reads the screen frame just drawn, including every filter and the theme.
      GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
      Logger.v("OESGLView", "read photo cost = "
          + (System.currentTimeMillis() - nanoTime));
      TaskRunner.run(new TaskRunner.TaskCallback() {
        @Override
        public void execute() {
          final Bitmap result =
              Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
          result.copyPixelsFromBuffer(buffer);
          // Rows from glReadPixels start at the bottom of the image, so the bitmap is flipped
          // before being rotated by the requested orientation and saved as JPEG at quality 100.
          Bitmap bitmap = BitmapUtils.rotate(BitmapUtils.flip(result), rotation);
          MediaStoreHelper.saveBitmap(bitmap, new File(path), Bitmap.CompressFormat.JPEG, 100);
        }

        @Override
        public void callback(Exception error) {
          // onDone runs whether or not the save failed; the error is not passed on.
          callback.onDone();
        }
      });
    }

    // handle frame available for the encoder
    if (recorder != null && recorder.isRecording() && recorder.getInputSurface() != null) {
      recorder.frameAvailable(surfaceTexture);

      // Makes the encoder's input surface current; the eglMakeCurrent call after this block
      // switches back to the screen.
      recorder.getInputSurface().makeCurrent();
      // Set the viewport to the render rect
      GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
      GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
      // Clearing to black and limiting both viewport and scissor to renderRect restricts the frame
      // to that rectangle on the encoder surface.
      GLES20.glViewport(renderRect.left, renderRect.top, renderRect.width(), renderRect.height());
      GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
      GLES20.glScissor(renderRect.left, renderRect.top, renderRect.width(), renderRect.height());

      activeFilter.draw(texId, vertexBuffer,
          flippedTexCoordBuffer);

      GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

      long nanoTime = System.nanoTime();
      // Stamps the frame with System.nanoTime before swapping it into the encoder.
      recorder.getInputSurface().setPresentationTime(nanoTime);
      recorder.getInputSurface().swapBuffers();
      Logger.v("OESGLView", "handleFrameAvailable tr=" + nanoTime / 1000);
    }
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
      EGL14.eglMakeCurrent(eglDisplay, readSurface, drawSurface, eglContext);
    // Restore the screen viewport
    GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
  }

  @Override
  public void updatePipelineSize() {
    // Skips resizing before the pipeline exists or after it has been released.
    if (pipeline == null || pipeline.isDestroyed()) {
      return;
    }
    pipeline.setOutputSize(surfaceWidth, surfaceHeight);
    pipeline.setInputSize(textureWidth, textureHeight);
  }

  // for take photo with filters
  public interface PhotoCallback {
    void onDone();
  }

  /**
   * A second call before the next frame replaces the earlier request, so only the latest path and
   * callback are served.
   */
  public synchronized void takePhoto(String filePath, PhotoCallback callback, int orientation) {
    photoPath = filePath;
    photoCallback = callback;
    photoRotation = orientation;
  }

  public SurfaceTexture getSurfaceTexture() {
    // filterIndex holds the OES texture id; it is created lazily and the SurfaceTexture is bound
    // to it once.
    if (filterIndex == -1) {
      filterIndex = GlUtils.createOesTexture();
    }
    if (surfaceTexture == null && filterIndex != -1) {
      surfaceTexture = new SurfaceTexture(filterIndex);
      // Each new camera frame triggers a render, which latches it in onDrawFrame.
      surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture texture) {
          requestRender();
        }
      });
    }
    return surfaceTexture;
  }

  public void releaseSurfaceTexture() {
    // Drops the reference and releases the texture on the render thread; the next onDrawFrame
    // returns early.
    final SurfaceTexture released = surfaceTexture;
    surfaceTexture = null;
    if (released != null) {
      queueEvent(new Runnable() {
        @Override
        public void run() {
          released.release();
        }
      });
    }
    // Forces a draw so the render thread sees the null texture and stops using it.
    requestRender();
  }

  public int getBeautyLevel() {
    return beautyLevel;
  }

  public void setBeautyLevel(int beautyLevel) {
    this.beautyLevel = beautyLevel;
    if (beautyFilter != null) {
      beautyFilter.setBeautyLevel(beautyLevel);
    }
  }

  /**
   * A zero surfaceWidth means the surface has not been sized yet; onSurfaceChanged then applies
   * the stored values.
   */
  public void setVideoConfig(int width, int height, final int rotation, final boolean mirrored, final boolean flipped) {
    textureWidth = width;
    textureHeight = height;
    videoRotation = rotation;
    videoMirrored = mirrored;
    videoFlipped = flipped;
    if (surfaceWidth != 0) {
      adjustViewport(rotation, mirrored, flipped);
    }
  }

  /**
   * Rebuilds the whole pipeline on the GL thread with the chosen filter and theme. activeFilter
   * first holds the chosen filter for the pipeline, then is replaced by a plain output filter.
   */
  public void switchFilter(final FilterCatalog.FilterType filterType, final ThemeCatalog.ThemeType themeType) {
    // Remove all of the old filters from the filter pipeline.
    queueEvent(new Runnable() {
      @Override
      public void run() {
        // The theme animation is stopped and restarted only when the theme type actually changes.
        boolean changeTheme = (themeType != theme);
        if (changeTheme)
          stopTheme2();
        if (activeFilter != null) {
          activeFilter.destroy();
        }

        if (pipeline != null) {
          pipeline.release();
        }

        // Runs before the list is built so the new themeFilter, or null for types without a theme
        // filter, goes into the pipeline.
        setTheme(themeType);

        baseFilter = new CameraInputFilter();
        beautyFilter = new BeautyFilter();
        beautyFilter.setBeautyLevel(beautyLevel);
        activeFilter = FilterCatalog.createFilter(filterType);

        // render pipeline
        List<Filter> filters = new LinkedList<Filter>();
        filters.add(baseFilter);
        filters.add(beautyFilter);
        if (activeFilter != null)
          filters.add(activeFilter);
        if (themeFilter != null)
          filters.add(themeFilter);
        pipeline = new FilterGroup(filters);
        pipeline.init();

        updatePipelineSize();

        //default output filter
        activeFilter = new Filter();
        activeFilter.init();

        // A theme of NONE leaves the animation stopped.
        if (changeTheme && theme != ThemeCatalog.ThemeType.NONE)
          startTheme2();
      }
    });
  }

  /**
   * Resets the theme to NONE on every call but builds filters only when no pipeline exists.
   */
  private void initFilters() {
    ThemeCatalog.ThemeType themeType = ThemeCatalog.ThemeType.NONE;
    setTheme(themeType);

    if (pipeline == null) {
      baseFilter = new CameraInputFilter();
      beautyFilter = new BeautyFilter();
      beautyFilter.setBeautyLevel(beautyLevel);

      // render pipeline
      List<Filter> filters = new LinkedList<Filter>();
      filters.add(baseFilter);
      filters.add(beautyFilter);
      pipeline = new FilterGroup(filters);
      pipeline.init();

      updatePipelineSize();

      //default output filter
      activeFilter = new Filter();
      activeFilter.init();
    }
  }

  /**
   * MALE, FEMALE and CHRISTMAS use a decor filter, BUBBLE, HEART and SNOW a floating filter, and
   * every other type gets no theme filter.
   */
  public void setTheme(ThemeCatalog.ThemeType themeType) {
    themeInfo = ThemeCatalog.createThemeInfo(themeType);
    this.theme = themeType;

    switch (themeType) {
      case MALE:
      case FEMALE:
      case CHRISTMAS:
        themeFilter = new DecorThemeFilter();
        break;
      case BUBBLE:
      case HEART:
      case SNOW:
        themeFilter = new FloatingThemeFilter();
        break;
      default:
        themeFilter = null;
        break;
    }
  }

  private void startTheme2() {
    Logger.d("OESGLView", "startTheme()");

    loadThemeFrames();
  }

  public int getVideoWidth() {
    return previewWidth;
  }

  public int getVideoHeight() {
    return previewHeight;
  }

  /**
   * With no drawable ids nothing starts; one id gives a static bitmap; more ids are all decoded up
   * front and cycled by a thread.
   */
  private void loadThemeFrames() {
    if (themeInfo.drawableIds == null)
      return;

    themeRunning = true;
    //静态主题
    if (themeInfo.drawableIds.length == 1) {
      themeBitmap = BitmapUtils.decode(themeInfo.drawableIds[0]);
      return;
    }

    final Bitmap[] frames = new Bitmap[themeInfo.drawableIds.length];
    for (int i = 0; i < themeInfo.drawableIds.length; i++) {
      frames[i] = BitmapUtils.decode(themeInfo.drawableIds[i]);
    }

    //动态主题
    themeThread = new Thread() {
      public void run() {
        int idx = 0;
        while (themeRunning && !Thread.interrupted()) {
          synchronized (OESGLView.this) {
            // Leaves the loop as soon as stopTheme2 or a restart has replaced or cleared
            // themeThread.
            if (themeThread != this)
              break;
            themeBitmap = frames[idx++];
          }
          // The index wraps around, so with 3 frames the order is 0, 1, 2, 0 and so on.
          idx %= frames.length;
          try {
            // Each frame stays on screen for about 500 ms; an interrupt only cuts the wait short.
            Thread.sleep(500);
          } catch (InterruptedException e) {
            // 是否退出由 themeRunning 与 themeThread 决定
          }
        }
        // On exit, clears the bitmap and texture id so onDrawFrame stops uploading, unless the
        // thread was already replaced or stopped.
        synchronized (OESGLView.this) {
          if (themeThread == this) {
            themeBitmap = null;
            themeTexture = -1;
          }
        }
      }
    };
    themeThread.start();
  }

  /**
   * Synchronized with the theme thread's updates; interrupting wakes the thread from its sleep so
   * it can notice the cleared flag and exits.
   */
  private synchronized void stopTheme2() {
    Logger.d("OESGLView", "stopTheme()");

    themeRunning = false;
    if (themeThread != null) {
      themeThread.interrupt();
      themeThread = null;
    }
    themeBitmap = null;
    themeWidth = 0;
    themeHeight = 0;
    if (themeTexture != -1) {
      GLES20.glDeleteTextures(1, new int[] {themeTexture}, 0);
    }
    themeTexture = -1;
  }

}
