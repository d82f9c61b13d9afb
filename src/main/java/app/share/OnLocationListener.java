package app.share;

import android.location.Location;

/**
 * Hears a LocationClient: each new fix, or why none can be had (see LocationClient's codes).
 */
public interface OnLocationListener {
    void onLocationChanged(Location location);

    void onLocationFailed(int code);
}
