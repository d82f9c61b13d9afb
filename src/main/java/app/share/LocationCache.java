/*
 * Persists the last district and two kinds of coordinates in a PrefStore, each under a fixed
 * string key, and reads them back. Coordinates are stored as one "latitude,longitude" string and
 * parsed back by loadLocationPair. The getters wrap that pair in a CoordinateLocation tagged with
 * its source name. Each method opens a fresh PrefStore on the application context, so the class
 * itself holds no state.
 */
package app.share;

import android.location.Location;
import android.util.Pair;

public class LocationCache {
	/**
	 * Returns null when the key is absent, when the text does not split into exactly two parts, or
	 * when either part fails to parse as a number. For example, "12.5,30.1" yields (12.5, 30.1),
	 * while "1,2,3" yields null.
	 */
	private static Pair<Double, Double> loadLocationPair(String key) {
		final PrefStore store = new PrefStore(AppContext.get());
		final String raw = store.getString(key, null);
		if (raw == null) {
			return null;
		}

		try {
			final String[] parts = raw.split(",");
			if (parts.length != 2) {
				return null;
			}

			return Pair.create(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
		} catch (Exception ex) {
			return null;
		}
	}

	public static CompositeKey getDistrict() {
		final PrefStore prefStore = new PrefStore(AppContext.get());
		final String raw = prefStore.getString("key_location_district", null);
		if (raw != null) {
			return new CompositeKey.Builder().parse(raw);
		} else {
			return null;
		}
	}

	public static Location getInnerLocation() {
		final Pair<Double, Double> coordinate = loadLocationPair("key_location_inner");
		if (coordinate != null) {
			return new CoordinateLocation(
					"inner_location",
					coordinate.first,
					coordinate.second);
		} else {
			return null;
		}
	}

	public static Location getGmsLocation() {
		final Pair<Double, Double> coordinate = loadLocationPair("key_location_gms");
		if (coordinate != null) {
			return new CoordinateLocation(
					"gms_location",
					coordinate.first,
					coordinate.second);
		} else {
			return null;
		}
	}

	public static void saveDistrict(CompositeKey key) {
		new PrefStore(AppContext.get()).putString("key_location_district", key.join());
	}

	public static void saveInnerLocation(Location location) {
		final PrefStore prefStore = new PrefStore(AppContext.get());
		prefStore.putString(
				"key_location_inner",
				location.getLatitude() + "," + location.getLongitude());
		// Both coordinate savers stamp this same time key with the wall-clock time of the write,
		// not with the fix's own time.
		prefStore.putLong("key_last_location_time", System.currentTimeMillis());
	}

	public static void saveGmsLocation(Location location) {
		final PrefStore prefStore = new PrefStore(AppContext.get());
		prefStore.putString(
				"key_location_gms",
				location.getLatitude() + "," + location.getLongitude());
		prefStore.putLong("key_last_location_time", System.currentTimeMillis());
	}

	/**
	 * Returns 0 when nothing has been stored yet.
	 */
	public static long getHttpLastLocationTime() {
		final PrefStore prefStore = new PrefStore(AppContext.get());
		return prefStore.getLong("key_http_last_location_time", 0L);
	}

	public static void setHttpLastLocationTime(long timestamp) {
		final PrefStore prefStore = new PrefStore(AppContext.get());
		prefStore.putLong("key_http_last_location_time", timestamp);
	}
}
