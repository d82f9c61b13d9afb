package com.lenovo.anyshare.share.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

import app.share.AppConfig;
import app.share.PeerConfigLoader;
import app.share.ShareListener;
import app.share.ShareUserAdapter;

/**
 * The peers of the local share session, above the transfer list (ProgressFragment), with the tip
 * shown when a transfer needs a peer that is no longer connected. Hidden until the session shows.
 */
public class UserFragment extends Fragment {

    private ShareUserAdapter adapter;
    private TextView tipView;
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setVisibility(View.GONE);

        tipView = new TextView(inflater.getContext());
        tipView.setText(R.string.share_session_request_user_offline);
        tipView.setVisibility(View.GONE);
        root.addView(tipView);

        adapter = new ShareUserAdapter(inflater.getContext());
        if (getActivity() instanceof ShareListener) {
            adapter.setListener((ShareListener) getActivity());
        }
        ListView users = new ListView(inflater.getContext());
        users.setAdapter(adapter);
        root.addView(users);
        return root;
    }

    /** The host's progress area, shown along with the peers. */
    public void attachProgressView(View view) {
        progressView = view;
    }

    /** The session shows: lists its connected peers. */
    public void onShow() {
        if (adapter == null) {
            return;
        }
        List<AppConfig> peers = PeerConfigLoader.getPeers();
        for (AppConfig user : new ArrayList<>(adapter.getUsers())) {
            if (!peers.contains(user)) {
                adapter.removeUser(user);
            }
        }
        for (AppConfig peer : peers) {
            adapter.addUser(peer);
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /** Tells that the peer is gone; the list shows who is still connected. */
    public void showDisconnectedTip() {
        if (tipView == null) {
            return;
        }
        tipView.setVisibility(View.VISIBLE);
        onShow();
    }

    /** Back closes the tip first. */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
