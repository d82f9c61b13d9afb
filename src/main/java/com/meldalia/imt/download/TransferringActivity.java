/*
 * Hosts a TransferCenterFragment2 in a generic fragment container, keeps a reference to it to
 * decide how the back key behaves, and reports how the screen was opened. onCreate sets the
 * layout, reuses or adds the fragment, then reads the "key_from_source" extra: a "notification"
 * source sends a notification click event, and any non-null source sends a page view event
 * carrying it as "portal". start launches the activity without that extra, so a launch through it
 * sends neither event.
 */
package com.meldalia.imt.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.share.Analytics;
import app.share.BaseActivity2;
import app.share.EventBuilder;
import app.share.TransferCenterFragment2;
import app.share.Tracker;

import com.blizchat.R;

import java.util.LinkedHashMap;

public class TransferringActivity extends BaseActivity2 {

    private TransferCenterFragment2 transferFragment;

    public static void start(Context context) {
        // A null context makes this a no-op.
        if (context == null) return;
        Intent intent = new Intent(context, TransferringActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        getBarColorDefault();

        String fromSource = getIntent().getStringExtra("key_from_source");
        if (TextUtils.equals(fromSource, "notification")) {
            reportNotification("notification");
        }
        reportPortal(fromSource);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when there is no fragment or the fragment's canSlideBack
        // returns false; when it returns true the press is consumed here without calling super.
        if (transferFragment == null || !transferFragment.canSlideBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void getBarColorDefault() {
        // On recreation the restored fragment is kept as transferFragment, so onBackPressed
        // consults the fragment actually shown rather than a new, unattached one.
        if (getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof TransferCenterFragment2) {
            transferFragment = (TransferCenterFragment2) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            return;
        }
        transferFragment = new TransferCenterFragment2();
        getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, transferFragment).commit();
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
