/*
 * Hosts a TransferCenterFragment in a generic fragment container and reports how the screen was
 * opened. onCreate sets the layout, adds the fragment only when the container is empty, then reads
 * the "key_from_source" extra. A "notification" source sends a notification click event, and any
 * non-null source, including "notification", also sends a page view event carrying that source as
 * "portal".
 */
package com.meldalia.imt.download;

import android.os.Bundle;
import android.text.TextUtils;

import app.share.Analytics;
import app.share.BaseActivity2;
import app.share.EventBuilder;
import app.share.TransferCenterFragment;
import app.share.Tracker;

import com.blizchat.R;

import java.util.LinkedHashMap;

public class TransferCenterActivity extends BaseActivity2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        getBarColorDefault();

        String fromSource = getIntent().getStringExtra("key_from_source");
        if (TextUtils.equals(fromSource, "notification")) {
            reportNotification("notification");
        }
        // A notification launch reaches here too, so it records both events.
        reportPortal(fromSource);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void getBarColorDefault() {
        // After recreation the fragment manager restores the existing fragment into the container,
        // so adding another would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null) {
            return;
        }
        TransferCenterFragment fragment = new TransferCenterFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, fragment).commit();
    }

    private void reportPortal(String fromSource) {
        // Without a source extra no page view event is sent.
        if (fromSource == null) {
            return;
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("portal", fromSource);
        Tracker.showVe(EventBuilder.of("/TransferCenter").append("/0").append("/0").build(),
                null, map);
    }

    private void reportNotification(String type) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("type", type);
        Analytics.clickNotification(EventBuilder.of("/Notification")
                        .append("/0")
                        .append("/0")
                        .build(),
                null, map);
    }
}
