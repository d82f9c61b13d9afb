/*
 * Shows a product settings screen with a fixed title, adding a ProductSettingsFragment to the
 * shared fragment container. The default bar-color hook finishes the activity.
 */
package com.meldalia.imt.others.dev;

import android.os.Bundle;

import app.share.BaseTitleActivity;
import app.share.ProductSettingsFragment;

import com.blizchat.R;

public class ProductSettingsActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        setTitleText("Product Settings");
        // A restored fragment is already present after recreation, so a second one is not added.
        if (getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null) {
            return;
        }
        ProductSettingsFragment fragment = new ProductSettingsFragment();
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
