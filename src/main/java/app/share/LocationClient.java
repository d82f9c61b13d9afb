/*
 * Gives location two ways. As a GmsService it connects a GoogleApiClient on construction when Play
 * services are usable and reads the fused last location once connected; requestUpdates and
 * removeUpdates pass calls to the fused API. Separately, it follows location through
 * LocationManager: bind first, then setListener and start. pause and resume stop and restart those
 * updates, and destroy ends them. Both paths write the same location field, so getLocation returns
 * whichever wrote last.
 */
package app.share;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationClient extends GmsService<GoogleApiClient> {

    private Location location;

    /** Between two platform updates while following the location. */
    private static final long UPDATE_INTERVAL_MS = 2000L;

    private LocationOption option;
    private OnLocationListener updateListener;
    private LocationManager locationManager;
    /**
     * started records that the caller wants updates and survives pause, so resume knows whether to
     * request again; requesting records that the listener is registered.
     */
    private boolean started;
    private boolean requesting;

    private final android.location.LocationListener platformListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            location = fix;
            // In once mode the first fix ends updates and clears started, so a later resume does
            // not restart them.
            if (option != null && option.isOnceLocation()) {
                stopUpdates();
                started = false;
            }
            if (updateListener != null) {
                updateListener.onLocationChanged(fix);
            }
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
    };

    public LocationClient() {
        super();
        // Connects only when the GmsService constructor found Play services usable; onConnected
        // later fills location.
        if (this.isAvailable())
            this.connect();
    }

    /**
     * A client that follows the location through the platform's providers (network and GPS):
     * bind it, set its listener and start it.
     */
    public LocationClient(LocationOption option) {
        // With the no-argument constructor option stays null, so updates continue until pause or
        // destroy.
        this();
        this.option = option;
    }

    public void bind(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setListener(OnLocationListener listener) {
        this.updateListener = listener;
    }

    public void start() {
        started = true;
        requestPlatformUpdates();
    }

    public void resume() {
        if (started) {
            requestPlatformUpdates();
        }
    }

    public void pause() {
        stopUpdates();
    }

    public void destroy() {
        started = false;
        stopUpdates();
        updateListener = null;
    }

    /**
     * Failure codes: 1 not bound, 2 no location provider enabled, 3 no location permission.
     */
    private void requestPlatformUpdates() {
        // Prevents registering the listener twice; stopUpdates resets the flag.
        if (requesting) {
            return;
        }
        if (locationManager == null) {
            notifyFailed(1);
            return;
        }
        boolean any = false;
        try {
            // Each provider that exists and is enabled is registered, network first, at 2000 ms
            // with no minimum distance, delivering on the main looper. With both providers
            // enabled, the listener gets fixes from both.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, platformListener,
                            Looper.getMainLooper());
                    any = true;
                }
            }
        } catch (SecurityException e) {
            // Removes any registration made before the exception, so nothing stays registered
            // while requesting is false.
            locationManager.removeUpdates(platformListener);
            notifyFailed(3);
            return;
        }
        if (!any) {
            notifyFailed(2);
            return;
        }
        // Set only after at least one provider was registered; after codes 1, 2 or 3 it stays
        // false, so a later start or resume tries again.
        requesting = true;
    }

    private void stopUpdates() {
        // requesting is reset even when nothing was removed, so a later requestPlatformUpdates can
        // register again.
        if (locationManager != null && requesting) {
            locationManager.removeUpdates(platformListener);
        }
        requesting = false;
    }

    private void notifyFailed(int code) {
        Logger.debug("SZ.Location.GMS", "location updates failed, code = " + code);
        if (updateListener != null) {
            updateListener.onLocationFailed(code);
        }
    }

    private void connect() {
        this.getClient().connect();
    }

    public Location getLocation() {
        return this.location;
    }

    @Override
    protected GoogleApiClient createClient() {
        return new GoogleApiClient.Builder(AppContext.get())
                .addApi(LocationServices.API).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
    }

    @Override
    protected void onClientConnected(Bundle connectionHint) {
        try {
            // GmsService.onConnected disconnects the client right after this returns, so this is a
            // single read, not a subscription.
            this.location = LocationServices.FusedLocationApi.getLastLocation(this.getClient());
            Logger.debug("SZ.Location.GMS", "Google play client connect success, lastLocation = " + this.location);
        } catch (Throwable ignored) {

        }
    }

    @Override
    protected void onClientFailed(ConnectionResult connectionResult) {
        Logger.debug("SZ.Location.GMS", "Google play client connect failed");
    }

    public void requestUpdates(final LocationRequest request, final LocationListener listener, final Looper looper) {
        try {
            // Any Throwable is swallowed, so the caller gets no signal when registration fails.
            LocationServices.FusedLocationApi.requestLocationUpdates(this.getClient(), request, listener, looper);
        } catch (Throwable ignored) {

        }
    }

    public void removeUpdates(final LocationListener listener) {
        try {
            // Errors are swallowed here as well, so removing a listener that was never registered
            // is silent.
            LocationServices.FusedLocationApi.removeLocationUpdates(getClient(), listener);
        } catch (Throwable ignored) {

        }
    }

}
