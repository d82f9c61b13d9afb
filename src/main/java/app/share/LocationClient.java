package app.share;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

/**
 * Connects only when the availability check passed. The last location is captured on each
 * successful connect.
 */
public class LocationClient extends GmsService<PlayApiClient> {

    private Location location;

    public LocationClient() {
        super();
        if (this.isAvailable())
            this.connect();
    }

    private void connect() {
        this.getClient().connect();
    }

    public Location getLocation() {
        return this.location;
    }

    @Override
    protected PlayApiClient createClient() {
        // createClient runs inside the GmsService constructor, before this class's fields are
        // initialised. The casts hold because GmsService implements both listener interfaces.
        return new PlayApiClient.Builder(AppContext.get())
                .addApi(PlayLocationServices.API).addConnectionListener((PlayApiClient.ConnectionListener) this)
                .addFailureListener((PlayApiClient.FailureListener) this)
                .build();
    }

    @Override
    protected void onClientConnected(Bundle connectionHint) {
        try {
            // If the call throws, location keeps its previous value.
            this.location = PlayLocationServices.FUSED_LOCATION_API.getLastLocation(this.getClient());
            Logger.debug("SZ.Location.GMS", "Google play client connect success, lastLocation = " + this.location);
        } catch (Throwable ignored) {

        }
    }

    @Override
    protected void onClientFailed(PlayConnectionResult connectionResult) {
        Logger.debug("SZ.Location.GMS", "Google play client connect failed");
    }

    public void requestUpdates(final LocationRequest request, final PlayLocationListener listener, final Looper looper) {
        try {
            // Failures are swallowed, so the caller gets no sign that updates were not registered.
            PlayLocationServices.FUSED_LOCATION_API.requestLocationUpdates(this.getClient(), request, listener, looper);
        } catch (Throwable ignored) {

        }
    }

    public void removeUpdates(final PlayLocationListener listener) {
        try {
            PlayLocationServices.FUSED_LOCATION_API.removeLocationUpdates(getClient(), listener);
        } catch (Throwable ignored) {

        }
    }

}
