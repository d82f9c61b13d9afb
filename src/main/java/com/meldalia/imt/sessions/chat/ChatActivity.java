package com.meldalia.imt.sessions.chat;

import android.content.Intent;
import android.os.Bundle;

import app.share.BaseActivity2;
import app.share.ChatFragment2;

import com.blizchat.R;

/**
 * The chat screen of one session. The session and the message to show come as intent extras
 * ("session_id", "key_item"), which the chat fragment reads from this activity's intent. A chat
 * opened again while this one is on top arrives through onNewIntent.
 */
public class ChatActivity extends BaseActivity2 {
    private ChatFragment2 fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        fragment = (ChatFragment2) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (fragment == null) {
            fragment = new ChatFragment2();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (fragment != null) {
            fragment.onIntentReceived(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment may take back itself (closing a panel, for example).
        if (fragment != null && fragment.canSlideBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        return fragment != null ? fragment.getTitle() : super.getPageName();
    }
}
