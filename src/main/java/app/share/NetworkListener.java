/*
 * Passes each network update to the enclosing InnerLocator as an instant fix; deliver reports it
 * and stops all updates.
 */
package app.share;

import android.location.Location;

class NetworkListener extends InnerLocator.BaseLocationListener {

	final InnerLocator outer;
    
	NetworkListener(InnerLocator locator) {
		// Supplies the enclosing instance that the inner BaseLocationListener class requires.
		locator.super();
		outer = locator;
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		Logger.debug("SZ.Location.Inner",
				"Inner*****onLocationChanged network: "
						+ location);
		outer.deliver(false, location);
	}

}
