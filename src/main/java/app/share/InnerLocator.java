/*
 * Produces one location for a LocationCallback through the platform LocationManager. start
 * registers listeners on the best enabled provider, adds network when GPS is best, and posts a
 * timeout; the first listener fix or the timeout calls deliver. deliver takes that fix, else the
 * best last-known fix, else a saved one. It logs the fix type, reports to the callback and calls
 * stop, which removes the listeners, the callback and the timeout. The saved fix is static, so
 * every instance shares it.
 */
package app.share;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

@SuppressWarnings("deprecation")
public class InnerLocator {

    private LocationManager locationManager;
    private Criteria criteria;
    /**
     * Listener callbacks and the timeout all run on the looper of TaskRunner's handler thread.
     */
    private Handler handler = new Handler(TaskRunner.getHandlerThread().getLooper());
    private LocationCallback listener;
    private static Location lastLocation;
    /**
     * Set once the cache has been read, so getSavedLocation reads it at most once per process,
     * even when it yields null.
     */
    private static boolean lastLocationFetched;
    private boolean available = false;
    private long startTime = 0;

    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            Logger.debug("SZ.Location.Inner", "Inner*****time out");
            deliver(true, null);
        }

    };

    public InnerLocator() {
        try {
            this.locationManager = (LocationManager) AppContext.get()
                    .getSystemService(Context.LOCATION_SERVICE);
            this.criteria = new Criteria();
            available = true;
        } catch (Throwable ignored) {

        }
    }

    /**
     * A listener calls this with a fix (isExpirited false, type Instant). The timeout or a failed
     * start calls it with null, giving ExpiredLast or ExpiredSaved when something is found and
     * None otherwise. Only a listener or system fix is saved, so a saved fix never overwrites one.
     */
    void deliver(boolean isExpirited, Location fallbackLocation) {
        LocationFixType fixType = LocationFixType.None;
        Location location = null;
        if (fallbackLocation != null) {
            location = fallbackLocation;
            fixType = LocationFixType.Instant;
        } else {
            location = this.getLastKnownLocation();

            if (location != null) {
                fixType = isExpirited ? LocationFixType.ExpiredLast : LocationFixType.Last;
            }
        }

        if (location != null) {
            saveLocation(location);
        } else {
            location = getSavedLocation();
            if (location != null) {
                fixType = isExpirited ? LocationFixType.ExpiredSaved : LocationFixType.Saved;
            }
        }

        LocationLogger.logResult(fixType,
                location != null ? location.getProvider() : "null",
                System.currentTimeMillis() - startTime);

        if (this.listener != null) {
            this.listener.onLocation(location, LocationCallback.Source.INNER);
        }
        // stop clears the listener, so the callback is reached at most once per start, and the
        // pending timeout is removed.
        this.stop();
    }

    private final LocationListener gpsListener = new GpsListener(this);

    private final LocationListener networkListener = new NetworkListener(this);

    /**
     * Check availability of GPS or Network location service
     */
    public boolean isAvailable() {
        // False when construction failed or no enabled provider meets the default Criteria.
        if (!available
                || locationManager.getBestProvider(criteria, true) == null)
            return false;

        return true;
    }

    public void start(LocationCallback listener, Long timeout) {
        startTime = System.currentTimeMillis();
        this.listener = listener;
        Logger.debug("SZ.Location.Inner", "Inner start location*********");
        String bestProvider = locationManager.getBestProvider(criteria, true);
        if (bestProvider == null) {
            deliver(true, null);
            return;
        }

        try {
            // When GPS is the best provider and network is enabled, network is registered too;
            // whichever fix arrives first is delivered, because deliver stops both.
            if (LocationManager.GPS_PROVIDER.equals(bestProvider)
                    && locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0,
                        networkListener, handler.getLooper());
            }
            locationManager.requestLocationUpdates(bestProvider, 0, 0,
                    gpsListener, handler.getLooper());

            // 10000 ms is passed to orDefault as the default for timeout.
            handler.postDelayed(timeoutTask,
                    LocationUtils2.orDefault(10000L, timeout));
        } catch (Exception e) {
            Logger.debug("SZ.Location.Inner", "Inner request failed: " + e);
            try {
                deliver(true, null);
            } catch (Exception ignored) {
                // The callback is read before stop clears the listener field, so the caller still
                // gets the saved fix.
                LocationCallback callback = this.listener;
                this.stop();
                if (callback != null) {
                    callback.onLocation(getSavedLocation(), LocationCallback.Source.INNER);
                }
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
        listener = null;
        handler.removeCallbacks(timeoutTask);
    }

    public Location getLastKnownLocation() {
        final List<String> providers = locationManager.getProviders(true);
        Location location = null;
        for (final String provider : providers) {
            final Location l = locationManager.getLastKnownLocation(provider);
            // A provider's fix replaces the current pick unless isBetterLocation(current,
            // candidate) returns true.
            if (LocationUtils2.isBetterLocation(location, l)) {
                continue;
            }
            location = l;
        }
        return location;
    }

    public static Location getSavedLocation() {
        if (lastLocation == null && !lastLocationFetched) {
            lastLocationFetched = true;
            lastLocation = LocationCache.getInnerLocation();
        }
        return lastLocation;
    }

    public void saveLocation(Location location) {
        // Updates both the shared static copy and LocationCache, so other instances see it too.
        InnerLocator.lastLocation = location;
        LocationCache.saveInnerLocation(location);
    }

    /**
     * A non-static inner class with no-op callbacks, so each subclass must be created with an
     * InnerLocator instance.
     */
    public class BaseLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    }

}
