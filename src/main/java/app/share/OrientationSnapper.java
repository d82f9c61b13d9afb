/*
 * Snaps degrees to a multiple of 90 unless within 50 of lastRotation, wrapping at 360;
 * lastRotation -1 forces a snap.
 */
package app.share;

public class OrientationSnapper {

	public static int snapRotation(int rotation, int lastRotation) {
		boolean hasJustStarted = lastRotation == -1;
		boolean unsnapped = !hasJustStarted && Math.min(Math.abs(rotation - lastRotation), 360 - Math.abs(rotation - lastRotation)) < 50;
		if (unsnapped) {
			return lastRotation;
		} else {
			// Snap to a multiple of 90.
			return ((rotation + 45) / 90 * 90) % 360;
		}
	}

}
