/*
 * Opens a ContentFragment2 screen and hands what the user picks to FileEventCenter through
 * notifyListUpdate. start parks the caller's listener in AppContext and sends its key, plus the
 * media type's string form, in the Intent. onCreate registers a finish broadcast receiver, fetches
 * the listener and adds it to the hub, then installs the fragment. The listener leaves the hub
 * when the finish broadcast arrives or in onDestroy, which also unregisters the receiver.
 */
package com.meldalia.imt.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import app.share.AppContext;
import app.share.BaseActivity2;
import app.share.BaseFragment;
import app.share.FileEventCenter;
import app.share.ContentEntry;
import app.share.ContentFragment2;
import app.share.MediaType;
import app.share.PathBuilder;
import app.share.Tracker;

import com.blizchat.R;

import java.util.List;

/**
 * Hosts a ContentFragment2 whose selections go out through FileEventCenter. The listener given to
 * start is registered with the hub only while this activity lives.
 */
public class ContentActivity extends BaseActivity2 {

    private BaseFragment fragment;
    private FileEventCenter.ChatListener listener;

    public static void start(Context context, MediaType type, FileEventCenter.ChatListener listener) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ContentActivity.class);
        // The type travels as its string form and is turned back into a value with
        // MediaType.fromString in onCreate.
        intent.putExtra("key_type", type.toString());
        intent.putExtra("key_obj", AppContext.putObject(listener));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_fragment_activity);

        // The receiver is registered before the early finish calls below, so the
        // unregisterReceiver call in onDestroy has a matching registration.
        runExitAnimation();

        String filter = getIntent().getStringExtra("key_type");
        if (TextUtils.isEmpty(filter)) {
            finish();
        }

        String identifier = getIntent().getStringExtra("key_obj");
        if (!TextUtils.isEmpty(identifier)) {
            this.listener = (FileEventCenter.ChatListener) AppContext.getObject(identifier);
        }
        // Adds the listener to FileEventCenter. getBarColorForSdk removes it again.
        getBarColorDefault();

        fragment = createFragment(MediaType.fromString(filter));

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_fragment, fragment)
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(finishReceiver);
        // Removing the listener here covers exits other than the broadcast. getBarColorForSdk
        // nulls the field, so calling it again after the broadcast does nothing.
        getBarColorForSdk();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            if (fragment.canSlideBack()) {
                return;
            }
        }
        // Only reached when the fragment did not consume the press; the back tap is recorded under
        // the path /File/Back/0 before leaving.
        Tracker.clickVe(PathBuilder.createFrom("/File").append("/Back").append("/0").build());
        super.onBackPressed();
    }

    private void getBarColorDefault() {
        if (listener != null) {
            FileEventCenter.getInstance().addListener(listener);
        }
    }

    private void getBarColorForSdk() {
        if (listener != null) {
            FileEventCenter.getInstance().removeListener(listener);
        }
        listener = null;
    }

    private void runExitAnimation() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meldalia.action.CONTENT_FINISH");
        registerReceiver(finishReceiver, filter);
    }

    private BaseFragment createFragment(MediaType type) {
        ContentFragment2 fragment = new ContentFragment2();
        // Selections are passed to the hub as a whole list rather than to the stored listener
        // directly.
        fragment.setListener(new ContentFragment2.OnSelectionListener() {
            @Override
            public void onSelection(List<ContentEntry> entries) {
                FileEventCenter.getInstance().notifyListUpdate(entries);
            }
        });
        return fragment;
    }

    /**
     * Any "com.meldalia.action.CONTENT_FINISH" broadcast closes this screen. The listener is detached
     * first.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.meldalia.action.CONTENT_FINISH")) {
                getBarColorForSdk();
                finish();
            }
        }
    };

}
