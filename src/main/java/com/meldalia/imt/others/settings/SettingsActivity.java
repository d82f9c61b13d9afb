/*
 * Settings screen that hosts a SettingsFragment in its content container and forwards activity
 * results to it.
 */
package com.meldalia.imt.others.settings;

import android.content.Intent;
import android.os.Bundle;

import app.share.BaseTitleActivity;
import app.share.SettingsFragment;

import com.blizchat.R;

public class SettingsActivity extends BaseTitleActivity {
    private SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.common_fragment_activity);
        setupFragment();
    }

    @Override
    public void getBarColorDefault() {
        finish();
    }

    @Override
    public void getBarColorForSdk() {
    }

    /**
     * Looks the fragment up by its container id first, so a fragment the manager restored after
     * recreation is reused instead of a second one being added.
     */
    private void setupFragment() {
        setTitleRes(R.string.common_content_setting);
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, settingsFragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while no fragment is set are dropped. Otherwise they reach the
        // fragment after the base class has handled them.
        if (settingsFragment == null) {
            return;
        }
        settingsFragment.onActivityResult(requestCode, resultCode, data);
    }
}
