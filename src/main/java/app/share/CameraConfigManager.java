/*
 * Picks camera preview settings from the screen size and the parameters the camera reports, then
 * applies them. initFromCameraParameters must run first: it records the default preview format,
 * chooses a focus mode and derives cameraResolution. setDesiredCameraParameters later reads that
 * resolution together with focusMode and the autoFocus flag. Resolution matching works on
 * landscape-ordered sizes. Zoom is adjusted only when plain auto focus was chosen, and flash is
 * switched off whenever the camera reports a flash mode.
 */
package app.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

final class CameraConfigManager {

  private static final String TAG = "cqc";

  private static final Pattern COMMA_PATTERN = Pattern.compile(",");
  private final Context context;
  private Point screenResolution;
  private Point cameraResolution;

  private int previewFormat;
  private String previewFormatString;
  private boolean autoFocus = false;
  private String focusMode = null;
  private SurfaceHolder surfaceHolder = null;

  CameraConfigManager(Context context) {
    this.context = context;
  }

  public void initFromCameraParameters(Camera camera, SurfaceHolder surfaceHolder) {
    this.surfaceHolder = surfaceHolder;

    Camera.Parameters parameters = camera.getParameters();
    parameters.set("orientation", "portrait");

    this.previewFormat = parameters.getPreviewFormat();
    this.previewFormatString = parameters.get("preview-format");
    Logger.debug(TAG, "Default preview format: " + this.previewFormat + '/' + this.previewFormatString);

    List<String> focusModes = parameters.getSupportedFocusModes();
    // Continuous modes are preferred. autoFocus becomes true only on the fallback to "auto", which
    // is what later enables setZoom. If none of the three is supported, the camera's current mode
    // is kept.
    if (focusModes.contains("continuous-picture")) {
      parameters.setFocusMode("continuous-picture");
    } else if (focusModes.contains("continuous-video")) {
      parameters.setFocusMode("continuous-video");
    } else if (focusModes.contains("auto")) {
      this.autoFocus = true;
      parameters.setFocusMode("auto");
    }
    // Read back so setDesiredCameraParameters can reapply it to the fresh Parameters it fetches,
    // since this Parameters object is never passed to setParameters here.
    this.focusMode = parameters.getFocusMode();

    this.screenResolution = getScreenResolution();
    Logger.debug(TAG, "Screen resolution: " + this.screenResolution);

    Point screenResolutionForCamera = new Point();
    screenResolutionForCamera.x = this.screenResolution.x;
    screenResolutionForCamera.y = this.screenResolution.y;
    // The target is put in landscape order before matching against preview sizes, e.g. a 1080x1920
    // screen becomes 1920x1080.
    if (this.screenResolution.x < this.screenResolution.y) {
      screenResolutionForCamera.x = this.screenResolution.y;
      screenResolutionForCamera.y = this.screenResolution.x;
    }

    this.cameraResolution = findPreviewResolution(parameters, screenResolutionForCamera);
    Logger.debug(TAG, "Camera resolution: " + this.cameraResolution);
  }

  /**
   * Needs initFromCameraParameters to have run first, because cameraResolution is null until then.
   */
  public void setDesiredCameraParameters(Camera camera, int cameraId) {
    camera.setDisplayOrientation(getCameraDisplayOrientation(cameraId));

    Camera.Parameters parameters = camera.getParameters();
    parameters.setPreviewSize(this.cameraResolution.x, this.cameraResolution.y);
    disableFlash(parameters);
    if (this.focusMode != null) {
      parameters.setFocusMode(this.focusMode);
    }
    if (isAutoFocus()) {
      setZoom(parameters);
    }
    camera.setParameters(parameters);
  }

  @TargetApi(9)
  public int getCameraDisplayOrientation(int cameraId) {
    // Before API 9, or with a camera id of -1, 90 degrees is assumed. The same value is returned
    // if any step below throws.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || cameraId == -1) return 90;

    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
    try {
      Camera.getCameraInfo(cameraId, info);

      WindowManager wm = (WindowManager) context.getApplicationContext()
              .getSystemService(Context.WINDOW_SERVICE);
      int rotation = wm.getDefaultDisplay().getRotation();
      int degrees = 0;
      switch (rotation) {
        case Surface.ROTATION_0:
          degrees = 0;
          break;
        case Surface.ROTATION_90:
          degrees = 90;
          break;
        case Surface.ROTATION_180:
          degrees = 180;
          break;
        case Surface.ROTATION_270:
          degrees = 270;
          break;
      }

      // The front camera result is mirrored: sensor orientation 270 at display rotation 90 gives
      // (360 - 360 % 360) % 360 = 0. For a back camera, orientation 90 at rotation 0 gives (90 - 0
      // + 360) % 360 = 90.
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        return (360 - (info.orientation + degrees) % 360) % 360;
      }

      //	back-facing
      return (info.orientation - degrees + 360) % 360;
    } catch (Exception localException) {
    }

    return 90;
  }

  public Point getCameraResolution() {
    return this.cameraResolution;
  }

  public Point getScreenResolution() {
    // Computed once and cached, so a later display rotation is not reflected in the returned size.
    if (screenResolution == null) {
      screenResolution = getDisplaySize(context);
    }
    return screenResolution;
  }

  public int getPreviewFormat() {
    return this.previewFormat;
  }

  public String getPreviewFormatString() {
    return this.previewFormatString;
  }

  private static Point findPreviewResolution(Camera.Parameters parameters, Point screenResolution) {

    // Reads the raw comma-separated size list under either of two keys. If neither key exists or
    // no entry parses, the screen size rounded down to a multiple of 8 is used, e.g. 1366x768
    // becomes 1360x768 through 1366 >> 3 << 3.
    String previewSizeValueString = parameters.get("preview-size-values");
    if (previewSizeValueString == null) {
      previewSizeValueString = parameters.get("preview-size-value");
    }

    Point cameraResolution = null;

    if (previewSizeValueString != null) {
      Logger.debug(TAG, "preview-size-values parameter: " + previewSizeValueString);
      cameraResolution = findBestPreviewSize(previewSizeValueString, screenResolution);
    }

    if (cameraResolution == null) {
      cameraResolution = new Point(
              screenResolution.x >> 3 << 3,
              screenResolution.y >> 3 << 3);
    }

    return cameraResolution;
  }

  public static Point getDisplaySize(Context context) {
    Display display = ((WindowManager) context.getApplicationContext()
            .getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();

    Point point = new Point();
    display.getSize(point);
    return point;
  }

  private static Point findBestPreviewSize(CharSequence previewSizeValueString, Point screenResolution) {
    // allSizes keeps every valid entry for the second pass, which may swap the best match for a
    // smaller size with the same aspect ratio.
    List<Point> allSizes = new LinkedList<Point>();

    int bestX = 0;
    int bestY = 0;
    int diff = Integer.MAX_VALUE;

    String[] previewSizeValues = COMMA_PATTERN.split(previewSizeValueString);
    for (String previewSize : previewSizeValues) {
      previewSize = previewSize.trim();
      int dimPosition = previewSize.indexOf('x');
      if (dimPosition < 0) {
        Logger.warn(TAG, "Bad preview-size: " + previewSize);

      } else {
        try {
          int newX = Integer.parseInt(previewSize.substring(0, dimPosition));
          int newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
          if (newX > 0 && newY > 0) {
            allSizes.add(new Point(newX, newY));

            // Closeness is the sum of the absolute differences per axis: for a target of
            // 1920x1080, the entry 1280x720 scores 640 + 360 = 1000. On a tie the earlier entry
            // stays, and an exact match scores 0.
            int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
            if (newDiff == 0) {
              bestX = newX;
              bestY = newY;
              diff = newDiff;
            } else if (newDiff < diff) {
              bestX = newX;
              bestY = newY;
              diff = newDiff;
            }
          }

        } catch (NumberFormatException nfe) {
          Logger.warn(TAG, "Bad preview-size: " + previewSize);
        }
      }

    }

    // Null means no entry parsed into positive dimensions, which makes the caller use its
    // screen-size fallback.
    if (bestX <= 0 || bestY <= 0) {
      return null;
    }

    Point cameraResolution = new Point(bestX, bestY);
    for (Point size : allSizes) {
      // The aspect ratios must be exactly equal as floats. Each narrower size that is wider than
      // 600 px replaces the pick, so the result is the narrowest such size. E.g. with a best match
      // of 1920x1080, plus 1280x720 and 960x540 in the list, the result is 960x540.
      if (size.x * 1.0f / size.y == cameraResolution.x * 1.0f / cameraResolution.y) {
        if (size.x < cameraResolution.x && size.x > 600)
          cameraResolution = size;
      }
    }

    return cameraResolution;
  }

  /**
   * Entries are zoom factors scaled by ten, so "1.5" counts as 15. The kept value starts at 0 and
   * is replaced by any candidate closer to the target. E.g. target 27 with "1.0,2.0,3.0" ends at
   * 30. One unparsable entry aborts the search and returns the target unchanged.
   */
  private static int findClosestZoom(CharSequence zoomValuesString, int maxZoomInPreviewScale) {
    String[] zoomValues = COMMA_PATTERN.split(zoomValuesString);
    int maxZoomInZoomValues = 0;
    for (String zoomValue : zoomValues) {
      try {
        zoomValue = zoomValue.trim();
        double zoom = Double.parseDouble(zoomValue);
        int tenTimesZoom = (int) (10.0 * zoom);

        double maxZoom = maxZoomInPreviewScale;
        if (Math.abs(maxZoom - tenTimesZoom) < Math.abs(maxZoomInPreviewScale - maxZoomInZoomValues)) {
          maxZoomInZoomValues = tenTimesZoom;
        }
      } catch (NumberFormatException nfe) {
        return maxZoomInPreviewScale;
      }
    }
    return maxZoomInZoomValues;
  }

  private void disableFlash(Camera.Parameters parameters) {
    // Flash is set only when the camera reports a flash mode; otherwise the parameters stay as
    // they are.
    String flashMode = parameters.getFlashMode();
    if (flashMode != null) {
      parameters.set("flash-mode", "off");
    }
  }

  public boolean isAutoFocus() {
    return this.autoFocus;
  }

  /**
   * Sets a custom zoom, capped by the limits the camera reports.
   */
  private void setZoom(Camera.Parameters parameters) {

    // Only an explicit false stops the method; a missing key is treated as supported.
    String zoomSupportedString = parameters.get("zoom-supported");
    if (zoomSupportedString != null && !Boolean.parseBoolean(zoomSupportedString)) {
      return;
    }

    // The target zoom is 2.7x, held in tenths so that the limits below compare as integers.
    int tenTimesZoom = 27;

    String maxZoomString = parameters.get("max-zoom");
    if (maxZoomString != null) {
      try {
        double maxZoom = Double.parseDouble(maxZoomString);
        // E.g. a max-zoom of "2.0" caps the target at 20.
        int tenTimesMaxZoom = (int) (10.0 * maxZoom);
        if (tenTimesZoom > tenTimesMaxZoom) {
          tenTimesZoom = tenTimesMaxZoom;
        }
      } catch (NumberFormatException nfe) {
        Logger.warn(TAG, "Bad max-zoom: " + maxZoomString);
      }
    }

    String takingPictureZoomMaxString = parameters.get("taking-picture-zoom-max");
    if (takingPictureZoomMaxString != null) {
      try {
        // This limit is compared directly with the tenths value, without scaling.
        int tPZoomMax = Integer.parseInt(takingPictureZoomMaxString);
        if (tenTimesZoom > tPZoomMax) {
          tenTimesZoom = tPZoomMax;
        }
      } catch (NumberFormatException nfe) {
        Logger.warn(TAG, "Bad taking-picture-zoom-max: " + takingPictureZoomMaxString);
      }
    }

    String zoomValuesString = parameters.get("mot-zoom-values");
    if (zoomValuesString != null) {
      tenTimesZoom = findClosestZoom(zoomValuesString, tenTimesZoom);
    }

    String zoomStepString = parameters.get("mot-zoom-step");
    if (zoomStepString != null) {
      try {
        double zoomStep = Double.parseDouble(zoomStepString.trim());
        int tenTimesZoomStep = (int) (10.0 * zoomStep);
        if (tenTimesZoomStep > 1) {
          // Rounds down to a whole step: a step of "0.5" gives 5, so 27 becomes 25. Steps that
          // scale to 1 or less, i.e. below 0.2, are ignored.
          tenTimesZoom -= tenTimesZoom % tenTimesZoomStep;
        }
      } catch (NumberFormatException nfe) {
        // continue
      }
    }

    // Written back as a factor, e.g. 25 becomes "2.5". taking-picture-zoom receives the tenths
    // value itself.
    if (maxZoomString != null || zoomValuesString != null) {
      parameters.set("zoom", String.valueOf((double) tenTimesZoom / 10.0D));
    }

    if (takingPictureZoomMaxString != null) {
      parameters.set("taking-picture-zoom", tenTimesZoom);
    }
  }
}
