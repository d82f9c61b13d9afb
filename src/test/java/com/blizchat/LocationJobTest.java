package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The region of the profile: Me, edit profile, Region, a country from the list, saved on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationJobTest {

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
        String country = Harness.text(list.getChildAt(0).findViewById(R.id.locationName));
        Harness.tap(list.getChildAt(0));
        shadowOf(profile).receiveResult(asked, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        long uid = app.share.AccountManager.getInstance().getUid();
        Harness.waitFor("the region saved", () -> String.valueOf(Harness.server().user(uid).profile.region).contains("\"" + country + "\""));
        Harness.picture(profile, "share-profile-region");
        Harness.waitFor("the region row", () -> ShareJobsTest.shown(profile.getWindow().getDecorView(), country) != null);
    }
}
