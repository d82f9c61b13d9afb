/*
 * Static holder that reports whether a process-wide location is set and returns it.
 */
package app.share;

import android.location.Location;

public class LastLocation {

    private static Location lastLocation;

    public static boolean hasLocation() {
        return lastLocation != null;
    }

    public static Location getLocation() {
        return lastLocation;
    }

}
