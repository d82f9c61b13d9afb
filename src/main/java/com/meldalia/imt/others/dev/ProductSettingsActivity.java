package com.meldalia.imt.others.dev;

import android.os.Bundle;

import app.share.BaseTitleActivity;
import app.share.ProductSettingsFragment;

import com.blizchat.R;

/**
 * Shows product settings by placing a fragment into the shared single-fragment layout.
 */
public class ProductSettingsActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        setTitleText("Product Settings");
        ProductSettingsFragment fragment = new ProductSettingsFragment();
        f().a().a(R.id.content_fragment, fragment).c();
    }

    @Override
    public void getBarColorForSdk() {

    }

    @Override
    public void getBarColorDefault() {
        // Closes the screen when this callback runs.
        finish();
    }
}
