/*
 * Watches the system location-provider setting and tells listeners when location turns on or off.
 * The ContentObserver is registered only while at least one listener is attached, which is counted
 * in observerListeners next to the inherited list. applyState accepts only ENABLE. If location is
 * already on, it reports availability at once; otherwise it opens the system location settings
 * screen.
 */
package app.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import com.blizchat.R;

import java.util.HashSet;
import java.util.Set;

public class LocationMonitor extends ListenableMonitor {
    /**
     * Static, so each new instance replaces the manager that all instances share.
     */
    private static LocationManager locationManager;
    private Context context;
    private final Set<StateListener> observerListeners = new HashSet<>();

    public LocationMonitor(Context context) {
        this.context = context;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void openLocationSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("GPSStateMonitor", "location settings open failed: " + e);
            ToastUtils.show(R.string.share_location_request_failed_msg, Toast.LENGTH_LONG);
        }
    }
    @TargetApi(19)
    private void registerObserver() {
        AppContext.get().getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                false, observer);
    }

    private void unregisterObserver() {
        try {
            AppContext.get().getContentResolver().unregisterContentObserver(observer);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Each change rereads whether location is enabled and reports that result, so two changes in a
     * row can report the same state twice.
     */
    private final ContentObserver observer = new ContentObserver(null) {
        @TargetApi(19)
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (LocationHelper.isLocationEnabled(AppContext.get())) {
                notifyAvailable(ListItem.SwitchType.LOCATION_SYSTEM);
            } else {
                notifyUnavailable(ListItem.SwitchType.LOCATION_SYSTEM);
            }
        }
    };

    @Override
    public synchronized void addListener(StateListener listener) {
        // The observer is registered for the first listener and unregistered with the last.
        super.addListener(listener);
        // Set.add returns false for a listener that is already present, so adding it again neither
        // counts twice nor registers again. A size of 1 means this was the first listener.
        if (observerListeners.add(listener) && observerListeners.size() == 1) {
            registerObserver();
        }
    }

    @Override
    public synchronized void removeListener(StateListener listener) {
        super.removeListener(listener);
        // Only a listener that was actually removed can cause unregistration, and only when no
        // listeners remain.
        if (observerListeners.remove(listener) && observerListeners.isEmpty()) {
            unregisterObserver();
        }
    }

    @Override
    public void applyState(Context ctx, ListItem.SwitchState state) {
        // Callers must pass ENABLE. There is no path here for turning location off.
        Preconditions.checkTrue(state == ListItem.SwitchState.ENABLE);
        if (LocationHelper.isLocationEnabled(context)) {
            this.notifyAvailable(ListItem.SwitchType.LOCATION_SYSTEM);
        } else {
            openLocationSettings();
        }
    }
}
