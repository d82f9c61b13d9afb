package app.share;

import android.location.Location;

public abstract class LocationCallback {

    public enum Source {
        GMS, INNER, HTTP, HTTP_GMS, HTTP_INNER
    }
    
    /**
     * location may be null when no fix and no saved location exist.
     */
    public void onLocation(Location location, Source source) {
        // A missing fix, or one that checkLocation rejects, reports a failure.
        if (location == null || checkLocation(location)) {
            onLocationFailed();
        } else {
            onLocationChanged(location);
        }
    }

    public abstract void onLocationChanged(Location location);

    public abstract void onLocationFailed();

    /**
     * True rejects the fix.
     */
    public abstract boolean checkLocation(Location location);

    /**
     * One-shot lookup through InnerLocator, which answers by the timeout at the latest.
     */
    public void requestLocation(long timeoutMs) {
        new InnerLocator().start(this, timeoutMs);
    }

}
