/*
 * Inflates a panel with three choices (movie, music and photo) and turns a tap on each into the
 * matching call on a single AssistantListener supplied by the host.
 */
package com.meldalia.imt.sessions.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blizchat.R;

public class ChatAssistantView extends FrameLayout {

    private TextView movieView;
    private TextView musicView;
    private TextView photoView;
    private AssistantListener assistantListener;

    public ChatAssistantView(Context context) {
        super(context);
        initViews();
    }

    public ChatAssistantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChatAssistantView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.chat_assistant_view, this);
        movieView = findViewById(R.id.movie);
        // Each click handler calls the listener without a null check, so setAssistantListener must
        // be called before any of these views can be tapped.
        movieView.setOnClickListener(this::onMovieClick);
        musicView = findViewById(R.id.music);
        musicView.setOnClickListener(this::onMusicClick);
        photoView = findViewById(R.id.photo);
        photoView.setOnClickListener(this::onPhotoClick);
    }

    private void onMovieClick(View v) {
        assistantListener.onMovieSelected();
    }

    private void onMusicClick(View v) {
        assistantListener.onMusicSelected();
    }

    private void onPhotoClick(View v) {
        assistantListener.onPhotoSelected();
    }


    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setAssistantListener(AssistantListener assistantListener) {
        this.assistantListener = assistantListener;
    }

    public interface AssistantListener {
        void onMovieSelected();

        void onMusicSelected();

        void onPhotoSelected();
    }
}
