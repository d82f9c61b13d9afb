/*
 * Passes each location update to the enclosing InnerLocator as an instant fix; deliver reports it
 * and stops all updates.
 */
package app.share;

import android.location.Location;

class GpsListener extends InnerLocator.BaseLocationListener {

	final InnerLocator outer;
    
	GpsListener(InnerLocator locator) {
		// Supplies the enclosing instance that the inner BaseLocationListener class requires.
		locator.super();
		outer = locator;
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		Logger.debug("SZ.Location.Inner",
				"Inner*****onLocationChanged gps: "
						+ location);
		outer.deliver(false, location);
	}

}
