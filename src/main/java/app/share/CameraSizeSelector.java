package app.share;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class which selects suitable sizes for preview and video(image) by given constraints.
 * 
 */
public class CameraSizeSelector {
	/**
	 * Both comparators use width*height only. Collections.sort is stable, so sizes with equal
	 * areas keep their order.
	 */
	private AscendingAreaComparator		ascComparator	= new AscendingAreaComparator();
	private DescendingAreaComparator	descComparator	= new DescendingAreaComparator();

	static class SizeSelectorHolder {
		private static CameraSizeSelector	INSTANCE	= new CameraSizeSelector();
	}

	private CameraSizeSelector() {
	}

	public static CameraSizeSelector getInstance() {
		return SizeSelectorHolder.INSTANCE;
	}

	/**
	 * Sorts the caller's list in place. If nothing matches, the largest size is returned. An empty
	 * list makes get(0) throw.
	 */
	public Camera.Size pickPreviewSize(List<Camera.Size> previewSizes, float aspect) {
		Camera.Size choosePreviewSize = null;
		// Sort the supported preview sizes by area descending.
		Collections.sort(previewSizes, descComparator);
		// Select the preview size which can meets given aspect ratio bound first.
		for (int i = 0; i < previewSizes.size(); ++i) {
			if (matchesRatio(previewSizes.get(i), aspect)) {
				choosePreviewSize = previewSizes.get(i);
				break;
			}
		}
		// Can't find aspect ratio qualified preview size, select the largest one directly.
		if (choosePreviewSize == null) {
			choosePreviewSize = previewSizes.get(0);
		}
		return choosePreviewSize;
	}

	/**
	 * Picks the largest size that matches the aspect and has a width in (1080, 2160]. Returns null
	 * when none does. Sorts the list in place.
	 */
	public Camera.Size pickPictureSize(List<Camera.Size> pictureSizes, float aspect) {
		Camera.Size choosePictureSize = null;
		// Sort the supported picture sizes by area descending.
		Collections.sort(pictureSizes, descComparator);

		// Select the picture size which can meets given aspect ratio bound.
		for (Camera.Size candidate : pictureSizes) {
			if (matchesRatio(candidate, aspect)) {
				if (candidate.width <= 2160 && candidate.width > 1080) {
					choosePictureSize = candidate;
					break;
				}
			}
		}
		return choosePictureSize;
	}

	/** Returns the smallest size at least 480 high whose height/width ratio does not exceed the given value. */
	public Camera.Size pickVideoSize(List<Camera.Size> previewSizes, float aspect) {
		if (previewSizes != null && previewSizes.size() > 0) {
			Collections.sort(previewSizes, ascComparator);
			for (Camera.Size candidate : previewSizes) {
				// This is height/width, the inverse of matchesRatio. For example, 640x480 gives
				// 0.75.
				float rate = (float) candidate.height / (float) (candidate.width);
				Logger.debug("CameraMeasureUtil", "preview width=" + candidate.width + " height=" + candidate.height + "rate=" + rate);
				if (candidate.height >= 480 && rate <= aspect) {
					Logger.debug("CameraMeasureUtil", "select with video width=" + candidate.width + " height=" + candidate.height + " ratio=" + aspect);
					return candidate;
				}
			}
		}
		return null;
	}

	public boolean matchesRatio(Camera.Size size, float aspectRatio) {

		float fearRatio = (float) (size.width) / (float) (size.height) - aspectRatio;

		// Example: 1920x1080 gives 1.7778, which matches 16/9 but not 4/3 (1.3333).
		if (Math.abs(fearRatio) <= 0.01) {
			return true;
		}

		return false;
	}

	public class AscendingAreaComparator implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size object1, Camera.Size object2) {
			return compareArea(object1, object2);
		}

		public int compareArea(Camera.Size t1, Camera.Size t2) {
			if ((t1.width * t1.height) == (t2.width * t2.height)) {
				return 0;
			} else {
				return ((t1.width * t1.height) < (t2.width * t2.height)) ? -1 : 1;
			}
		}
	}

	public class DescendingAreaComparator implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size object1, Camera.Size object2) {
			return compareArea(object1, object2);
		}

		public int compareArea(Camera.Size t1, Camera.Size t2) {
			if ((t1.width * t1.height) == (t2.width * t2.height)) {
				return 0;
			} else {
				// The ascending result is inverted, so larger areas come first.
				return ((t1.width * t1.height) < (t2.width * t2.height)) ? 1 : -1;
			}
		}
	}
}
