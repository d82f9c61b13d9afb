/*
 * Builds a Location for a named provider straight from boxed latitude and longitude values.
 */
package app.share;

import android.location.Location;

public class CoordinateLocation extends Location {

    public CoordinateLocation(String provider, Double latitude, Double longitude) {
        super(provider);
        this.setLatitude(latitude);
        this.setLongitude(longitude);
    }

}
