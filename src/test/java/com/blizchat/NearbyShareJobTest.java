package com.blizchat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;

import com.lenovo.anyshare.service.ShareService;
import com.meldalia.imt.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.share.ServiceFactory;

/**
 * The phone-to-phone share as far as its code goes: on a tablet the chat list's Send opens the
 * share screen in send mode, which binds the share service and shows the content picker. The
 * other phone (a device found over Wi-Fi) cannot be had here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw600dp")
public class NearbyShareJobTest {

    @Test
    public void sendOpensTheShareScreenWithItsServiceAndPicker() {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: ShareService's binder for its intent, as Android binds it.
        Intent bind = new Intent().setClassName(app.getPackageName(), ShareService.class.getName());
        ShareService service = Robolectric.buildService(ShareService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ShareService.class), service.onBind(bind));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity main = Harness.signIn("5551650");
        Harness.tap(((ViewGroup) main.findViewById(R.id.main_pager_indicator)).getChildAt(0));
        main.findViewById(R.id.send).performClick();
        Harness.idle();
        Activity share = Harness.next();
        Harness.waitFor("the share service", () -> ServiceFactory.getService() != null);
        assertNotNull(ServiceFactory.getService().getChannel());
        Harness.picture(share, "share-nearby-send");
        // A send needs content: Next with nothing picked keeps the picker.
        Harness.tap(share.findViewById(R.id.button_right));
        assertNotNull(share.findViewById(R.id.main_container));
    }
}
