package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The region of the profile: Me, edit profile, Region, a country from the list, saved on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LocationJobTest.HostGeocoder.class)
public class LocationJobTest {

    /** The host's part: the device's geocoder, which names every place Lisbon. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Lisbon");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void aRegionPickedForTheProfileIsSaved() {
        MainActivity main = Harness.signIn("5551640");
        Harness.tap(((android.view.ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(3));
        Harness.tap(main.findViewById(R.id.edit_user_info_view));
        Activity profile = Harness.next();
        Harness.tap(profile.findViewById(R.id.region));
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity regions = Harness.next();
        RecyclerView list = regions.findViewById(R.id.locationList);
        Harness.waitFor("the countries", () -> list.getChildCount() > 0);
        Harness.picture(regions, "share-regions");
        // A fix names the current location; then location is turned off in the system settings and
        // back on the screen the row says it failed: a touch on it picks nothing.
        ShadowLocationManager device = shadowOf((LocationManager) regions.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.72);
        fix.setLongitude(-9.14);
        device.simulateLocation(fix);
        View here = regions.findViewById(R.id.now_location_view);
        Harness.waitFor("the current location", () -> "Lisbon".equals(Harness.text(regions.findViewById(R.id.location_name))));
        device.setLocationEnabled(false);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(regions);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(regions);
        String failed = regions.getString(R.string.location_failed);
        Harness.waitFor("the failure", () -> failed.equals(Harness.text(regions.findViewById(R.id.location_name))));
        Harness.picture(regions, "share-regions-location-failed");
        long time = SystemClock.uptimeMillis();
        here.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        here.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 10, 10, 0));
        Harness.idle();
        assertFalse("the failure picked as the region", regions.isFinishing());
        String country = Harness.text(list.getChildAt(0).findViewById(R.id.locationName));
        Harness.tap(list.getChildAt(0));
        shadowOf(profile).receiveResult(asked, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        long uid = app.share.AccountManager.getInstance().getUid();
        Harness.waitFor("the region saved", () -> String.valueOf(Harness.server().user(uid).profile.region).contains("\"" + country + "\""));
        Harness.picture(profile, "share-profile-region");
        Harness.waitFor("the region row", () -> ShareJobsTest.shown(profile.getWindow().getDecorView(), country) != null);
    }
}
