/*
 * Reads the photo path from the launching intent, builds the screen in code as a black full-size
 * frame holding a zoomable PhotoView and an OK button in the bottom-right corner, and lets Glide
 * load the file into that view. The path kept in photoPath is the one confirm hands back, so the
 * caller receives exactly the string it passed in.
 */
package com.meldalia.imt.snap.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;

import app.share.BaseActivity2;

import com.bumptech.glide.Glide;
import com.meldalia.imt.widget.photoview.PhotoView;

/**
 * Shows the photo just snapped ("key_path") so it can be sent. The confirm button returns the path
 * as the result (RESULT_OK, "key_path"); back leaves without a result.
 */
public class PreviewPhotoActivity extends BaseActivity2 {

    private String photoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoPath = getIntent().getStringExtra("key_path");
        // An empty or missing extra finishes the activity before any view is built, so the confirm
        // button, and with it confirm, exists only when a path is present.
        if (TextUtils.isEmpty(photoPath)) {
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        PhotoView photoView = new PhotoView(this);
        root.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> confirm());
        root.addView(confirm, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);

        // Glide is bound to this activity through with(this), so the load follows the activity's
        // lifecycle.
        Glide.with(this).load(new File(photoPath)).into(photoView);
    }

    private void confirm() {
        Intent data = new Intent();
        data.putExtra("key_path", photoPath);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getFallbackBarColor() {
        return android.R.color.transparent;
    }
}
