package app.share;

import android.Manifest;
import android.location.Location;

public class LocationUtils2 {

	private static final String[] LOCATION_PERMISSIONS = {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
	};

	private static final long DELTA_TIME_MS = 120 * 1000L;

	public static boolean isFresh(android.location.Location location) {
		if (location == null) {
			return false;
		}

		// Fresh means within 30 minutes of now in either direction, so fix times ahead of the
		// clock count too. For example, 29 minutes old gives true.
		return Math.abs(System.currentTimeMillis() - location.getTime()) < 30 * 60 * 1000;
	}

	/**
	 * Null, zero and negative values all fall back to the default.
	 */
	public static long orDefault(long defaultVaue, Long value) {
		if (value != null && value > 0) {
			return value;
		} else {
			return defaultVaue;
		}
	}

	public static boolean isBetterLocation(android.location.Location location,
			android.location.Location currentBestLocation) {
		if (location == null) {
			return false;
		}

		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		final long timeDelta = location.getTime() - currentBestLocation.getTime();
		// Only fixes within two minutes of each other reach the accuracy checks below.
		if (timeDelta > DELTA_TIME_MS) {
			// If it's been more than two minutes since the current location, use the new location
			return true;
		} else if (timeDelta < -DELTA_TIME_MS) {
			// If the new location is more than two minutes older, it must be worse
			return false;
		}

		// Difference in accuracy between the current and the new fix (positive when the new one is more accurate)
		final int accuracyDelta = (int) (currentBestLocation.getAccuracy() - location.getAccuracy());

		// Determine location quality using a combination of timeliness and accuracy
		if (timeDelta > 0 && accuracyDelta > 0) {
			return true;
		} else if (timeDelta == 0) {
			return accuracyDelta >= 0;
		} else if (accuracyDelta == 0) {
			return timeDelta >= 0;
		} else if (accuracyDelta > 200 && equalProviders(
				location.getProvider(),
				currentBestLocation.getProvider())) {
			// Check if the old and new location are from the same provider
			return true;
		} else {
			return timeDelta >= 0;
		}
	}

	/**
	 * Null-tolerant comparison: two null providers count as equal.
	 */
	private static boolean equalProviders(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		} else {
			return provider1.equals(provider2);
		}
	}
}
