package app.share;

import android.location.Location;

public interface LocationCallback {

    public enum Source {
        GMS, INNER, HTTP, HTTP_GMS, HTTP_INNER
    }
    
    /**
     * location may be null when no fix and no saved location exist.
     */
    void onLocation(Location location, Source source);

}
