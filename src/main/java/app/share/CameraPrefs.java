/*
 * Reads and writes two persisted camera flags through a PrefStore built on the application context
 * for each call; both default to true, so with nothing saved the front camera opens with beauty
 * on.
 */
package app.share;

/**
 * Utilities to manage camera preferences.
 * 
 */
public class CameraPrefs {

	public static boolean isFrontCamera() {
		return new PrefStore(AppContext.getContext()).getBoolean("key_camera_is_front", true);
	}

	public static boolean saveFrontCamera(boolean param) {
		return new PrefStore(AppContext.getContext()).putBoolean("key_camera_is_front", param);
	}

	public static boolean isBeautyOn() {
		return new PrefStore(AppContext.getContext()).getBoolean("key_camera_is_beauty", true);
	}

	public static boolean saveBeautyOn(boolean param) {
		return new PrefStore(AppContext.getContext()).putBoolean("key_camera_is_beauty", param);
	}

}
