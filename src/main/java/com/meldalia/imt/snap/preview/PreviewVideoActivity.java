/*
 * onCreate reads the path, builds the whole view tree in code through createContentView and only
 * then points the VideoView at the file, because videoView is assigned inside createContentView.
 * Playback is started by the prepared listener and by each onResume, paused in onPause and
 * released in onDestroy. The result comes only from the two buttons in the bottom bar, and each
 * one sets it before calling finish.
 */
package com.meldalia.imt.snap.preview;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.share.BaseActivity2;

import com.blizchat.R;

import java.io.File;

/**
 * Plays the video just recorded (extra "key_path") in a loop. Confirming returns RESULT_OK with
 * the same path in "key_path"; cancelling or going back returns RESULT_CANCELED.
 */
public class PreviewVideoActivity extends BaseActivity2 {

    private VideoView videoView;
    private String videoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("key_path");
        // This must run first: it assigns videoView, which the lines below and every lifecycle
        // callback use.
        setContentView(createContentView());

        // A missing file leaves the player empty; the path can still be confirmed or cancelled.
        if (videoPath != null && new File(videoPath).exists()) {
            videoView.setVideoURI(Uri.fromFile(new File(videoPath)));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set on the MediaPlayer handed to onPrepared, since VideoView
                    // itself has no looping setter.
                    mp.setLooping(true);
                    videoView.start();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on the first resume, before the prepared listener has fired; that
        // listener calls start again once the player is ready.
        videoView.start();
    }

    @Override
    public void onDestroy() {
        // stopPlayback releases the player held by the VideoView, and it runs before the base
        // class tears the activity down.
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    private View createContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons sit in one row padded by the common_15 dimension; each has width 0 and
        // weight 1, so they split the width evenly.
        int padding = getResources().getDimensionPixelSize(R.dimen.common_15);
        buttons.setPadding(padding, padding, padding, padding);
        buttons.addView(createButton(R.string.common_operate_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(createButton(R.string.common_operate_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // videoPath is returned as read from the intent, even when it was null or the file
                // did not exist.
                data.putExtra("key_path", videoPath);
                setResult(RESULT_OK, data);
                finish();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private TextView createButton(int textRes, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }
}
