/*
 * Shows the about screen. The activity puts up a titled container with a single fragment slot and
 * adds an AboutFragment to it, and its default bar-color hook closes the activity.
 */
package com.meldalia.imt.others.about;

import android.os.Bundle;

import app.share.AboutFragment;
import app.share.BaseTitleActivity;

import com.blizchat.R;

public class AboutActivity extends BaseTitleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        initFragment();
    }

    private void initFragment() {
        setTitleRes(R.string.common_content_about);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // one would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null) {
            return;
        }
        AboutFragment fragment = new AboutFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, fragment).commit();
    }

    @Override
    public void getBarColorForSdk() {

    }

    @Override
    public void getBarColorDefault() {
        finish();
    }
}
