/*
 * Static, process-wide control of one android.hardware.Camera. openCamera picks the front or back
 * sensor from saved preferences, opens it and runs configureParameters, which selects preview and
 * picture sizes for the current preview aspect, a focus mode, zoom limits, JPEG output and
 * rotation. Callers then attach a SurfaceTexture with startPreview, stop it with stopPreview and
 * free the device with releaseCamera. Every method reads the shared static camera field and
 * returns early or does nothing while it is null.
 */
package app.share;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the camera.
 */
public class CameraEngine {
	private static Camera		camera;
	/**
	 * 0 is the back camera and 1 the front; openCamera overwrites this from the saved preference
	 * before each open.
	 */
	private static int			cameraId		= 1;

	/**
	 * Width divided by height, used as the target when sizes are picked; setPreviewAspect only
	 * affects sizes chosen at the next configureParameters or getPreviewSize2 call.
	 */
	private static float		previewAspect	= 4.0f / 3.0f;

	private static boolean		beautyEnabled	= (cameraId == 1);

	/**
	 * Returns the camera instance.
	 */
	public static Camera getCamera() {
		return camera;
	}

	/**
	 * 打开摄像头
	 */
	@SuppressWarnings("deprecation")
	public static boolean openCamera() {
		// An already open camera is kept as it is, so the preference and beauty flag are not
		// re-read until releaseCamera has run.
		if (camera != null) {
			return true;
		}
		if (!(CameraPrefs.isFrontCamera())) {
			cameraId = 0;
		}else {
			cameraId = 1;
		}
		beautyEnabled = CameraPrefs.isBeautyOn();
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException exception) {
			// When Camera.open throws, camera stays null and configuration is skipped.
			return false;
		}
		configureParameters();
		return true;
	}

	/**
	 * 关闭摄像头
	 */
	public static void releaseCamera() {
		if (camera == null) {
			return;
		}
		camera.release();
		camera = null;
	}

	/**
	 * 切换前后置
	 */
	public static void switchCamera() {
		// The old device is released before the other is opened, and the preference is saved
		// before openCamera because openCamera derives cameraId from it again.
		releaseCamera();
		if (cameraId == 0) {
			cameraId = 1;
			CameraPrefs.saveFrontCamera(true);
		} else {
			cameraId = 0;
			CameraPrefs.saveFrontCamera(false);
		}
		openCamera();
	}

	/**
	 * Starts the preview.
	 */
	public static void startPreview(SurfaceTexture st) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewTexture(st);
			camera.startPreview();
		} catch (IOException exception) {
		}
	}

	/**
	 * Stop the preview.
	 */
	public static void stopPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.stopPreview();
			camera.setPreviewTexture(null);
		} catch (IOException | RuntimeException e) {
		}
	}

	/**
	 * Returns the flash mode. 返回当前闪光灯模式
	 */
	public static String getFlashMode2() {
		if (camera == null) {
			return null;
		}
		return camera.getParameters().getFlashMode();
	}

	/**
	 * Sets the flash mode.设置闪光灯模式
	 */
	public static void setFlashMode(String flashMode) {
		if (camera == null || StringUtils.isEmpty(flashMode)) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(flashMode);
		camera.setParameters(parameters);
	}

	/**
	 * Updates the preview aspect ratio. 更新预览宽高比
	 */
	public static void setPreviewAspect(float ratio) {
		previewAspect = ratio;
	}

	/**
	 * Returns the preview aspect ratio. 返回当前预览的比率
	 */
	public static float getPreviewAspect() {
		return previewAspect;
	}

	/** Returns a supported preview size suitable for video, or null. */
	public static Camera.Size getPreviewSize2() {
		if (camera == null) {
			return null;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			// Picks the smallest supported size at least 480 high whose height/width is at most
			// previewAspect; from 320x240 and 640x480 with aspect 4/3, 320x240 fails the height
			// test and 640x480 (ratio 0.75) is returned.
			Camera.Size previewSize = CameraSizeSelector.getInstance().pickVideoSize(parameters.getSupportedPreviewSizes(), previewAspect);
			return previewSize;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 返回预览信息
	 */
	public static CameraSize getPreviewInfo() {
		if (camera == null) {
			return null;
		}
		// frameWidth and frameHeight hold the preview size, frameRate and rotation the picture
		// width and height, bitRate the sensor orientation in degrees, and enabled whether the
		// front camera is open. A RuntimeException stops the filling partway.
		CameraSize options = new CameraSize();
		try {
			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			options.frameWidth = previewSize.width;
			options.frameHeight = previewSize.height;

			Camera.Size pictureSize = camera.getParameters().getPictureSize();
			options.frameRate = pictureSize.width;
			options.rotation = pictureSize.height;

			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			options.bitRate = info.orientation;
			options.enabled = cameraId == 1;
		} catch (RuntimeException e) {
		}
		return options;
	}

	public static boolean isFrontCameraSaved() {
		return CameraPrefs.isFrontCamera();
	}

	public static boolean isBackCamera() {
		return cameraId == 0;
	}

	public static void setBeautyEnabled(boolean enabled) {
		beautyEnabled = enabled;
		CameraPrefs.saveBeautyOn(enabled);
	}

	public static boolean isBeautyEnabled() {
		return beautyEnabled;

	}

	private static void configureParameters() {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		// pickPreviewSize sorts by area, descending, and takes the largest size whose width/height
		// is within 0.01 of previewAspect, falling back to the largest size.
		Camera.Size previewSize = CameraSizeSelector.getInstance().pickPreviewSize(previewSizes, previewAspect);
		if (previewSize != null) {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
		}
		// 设置照片尺寸
		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		// pickPictureSize takes the largest matching-aspect size whose width lies in (1080, 2160];
		// when none qualifies it returns null and the camera's default picture size is kept.
		Camera.Size pictureSize = CameraSizeSelector.getInstance().pickPictureSize(sizes, previewAspect);
		if (pictureSize != null) {
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
		}

		// 设置对焦模式
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Plain auto focus is preferred over continuous picture focus; focusAt acts only in these
		// two modes.
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			Logger.info("CameraEngine", "focusMode auto");
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			Logger.info("CameraEngine", "focusMode continous picture");
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		zoomSupported = parameters.isZoomSupported();
		if (zoomSupported) {
			maxZoom = parameters.getMaxZoom();
			try {
				zoomRatios = parameters.getZoomRatios();
			} catch (NumberFormatException e) {
				Logger.error("CameraEngine", "NumberFormatException in getZoomRatios()");
				e.printStackTrace();
				zoomSupported = false;
				maxZoom = 0;
				zoomRatios = null;
			}
		}
		List<Integer> supportedPictureFormats = parameters.getSupportedPictureFormats();
		for (Integer integer : supportedPictureFormats) { // 设置图片保存格式
			if (integer == ImageFormat.JPEG) {
				parameters.setPictureFormat(ImageFormat.JPEG);
			}
		}
		parameters.setJpegQuality(100); // 设置照片质量
		parameters.setJpegThumbnailQuality(100); // 设置预览缩图质量

		// Reads the parameters already applied to the camera, not the pending ones, to get the
		// sensor orientation for setRotation.
		CameraSize options = getPreviewInfo();
		if (options.enabled) {
			// Front camera: an orientation of 270 gives a rotation of 270. The back camera uses the
			// orientation unchanged, for example 90.
			parameters.setRotation(options.bitRate);
		} else {
			parameters.setRotation(options.bitRate);
		}
		camera.setParameters(parameters);
		camera.setDisplayOrientation(0);
	}

	// for zoom
	public static boolean zoomSupported;
	public static int maxZoom;
	public static List<Integer> zoomRatios;

	public static boolean isZoomSupported() {
		return camera != null && zoomSupported;
	}

	/**
	 * Sets the zoom of the camera. 设置镜头
	 *
	 * @param zoomPercent zoom index in [0, maxZoom]; other values are ignored.
	 */
	public static void setZoom(int zoomPercent) {
		if (!zoomSupported || camera == null) {
			return;
		}
		// Indices outside 0..maxZoom are ignored rather than clamped; with maxZoom 30, setZoom(31)
		// changes nothing.
		if (zoomPercent < 0 || zoomPercent > maxZoom) {
			return;
		}

		Camera.Parameters parameters = camera.getParameters();
		parameters.setZoom(zoomPercent);
		Logger.debug("CameraEngine", "zoom was: " + parameters.getZoom());
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击对焦
	 */
	public static void focusAt(Point position, final Camera.AutoFocusCallback callback) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// In auto mode the tap becomes focus and metering areas before autoFocus runs. In
		// continuous picture mode autoFocus runs without areas. Any other mode does nothing.
		if (parameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
			if (parameters.getMaxNumFocusAreas() <= 0) {
				Logger.info("CameraEngine", "not focus Areas");
				triggerAutoFocus(callback);
				return;
			}

			// The focus area side is 300 and the metering side 450 units of the -1000..1000 camera
			// grid, each given weight 1000.
			Rect rect = calcFocusRect(position.x, position.y, 1.0f);
			Rect rectMeter = calcFocusRect(position.x, position.y, 1.5f);
			Logger.info("CameraEngine", "focus Areas:" + rect.flattenToString());
			Logger.info("CameraEngine", "meter Areas:" + rectMeter.flattenToString());

			if (parameters.getMaxNumFocusAreas() > 0) {
				List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
				focusAreas.add(new Camera.Area(rect, 1000));
				parameters.setFocusAreas(focusAreas);
			}

			if (parameters.getMaxNumMeteringAreas() > 0) {
				List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
				meteringAreas.add(new Camera.Area(rectMeter, 1000));
				parameters.setMeteringAreas(meteringAreas);
			}

			try {
				camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// autoFocus runs even if setParameters failed, so a rejected area update still
				// starts focusing.
				triggerAutoFocus(callback);
			}
		} else if (parameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			triggerAutoFocus(callback);
		}
	}

	private static void triggerAutoFocus(Camera.AutoFocusCallback callback) {
		try {
			camera.autoFocus(callback);
		} catch (Exception e) {
		}
	}

	/**
	 * Maps a point on the preview to a square area in camera coordinates (-1000..1000).
	 */
	private static Rect calcFocusRect(float x, float y, float coefficient) {
		// x and y are preview frame pixels scaled to -1000..1000. With frameWidth 1280, x 640
		// gives centerX 0 and, at coefficient 1, left -150 and right 150. At x 0, left clamps to
		// -1000 and right is -700. At x 1280, right clamps to 1000, leaving a 150-wide area.
		final int areaSize = Float.valueOf(coefficient * 300f).intValue();
		final int centerX = (int) (x / getPreviewInfo().frameWidth * 2000f - 1000f);
		final int centerY = (int) (y / getPreviewInfo().frameHeight * 2000f - 1000f);
		final int areaSizeHalf = areaSize / 2;
		final int left = clamp(centerX - areaSizeHalf, -1000, 1000);
		final int right = clamp(left + areaSize, -1000, 1000);
		final int top = clamp(centerY - areaSizeHalf, -1000, 1000);
		final int bottom = clamp(top + areaSize, -1000, 1000);
		return new Rect(left, top, right, bottom);
	}

	private static int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

}
