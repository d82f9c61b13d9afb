package com.meldalia.imt.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import app.share.AccountManager;
import app.share.BaseActivity2;
import app.share.ContentEntry;
import app.share.ContentFragment;
import app.share.Device;
import app.share.DeviceManager;
import app.share.ProgressFragment;
import app.share.SendReceiveCommand;
import app.share.ServiceFactory;
import app.share.SessionSelectorFragment;
import app.share.ShareNotifier;

import com.blizchat.R;
import com.lenovo.anyshare.service.ShareService;
import com.meldalia.imt.account.login.phone.PhoneLoginActivity;


public class ShareActivity extends BaseActivity2 {

    private SessionSelectorFragment chatFragment;

    /** Whether share progress and results go to the notification bar: while this screen is not in front. */
    public boolean notificationHelper;

    /** Opened for a phone-to-phone share (send or receive), as SendReceiveCommand starts it. */
    public boolean isLocalMode() {
        return getIntent() != null && getIntent().hasExtra(SendReceiveCommand.EXTRA_MODE);
    }

    /** A send share goes on only with content picked; a receive share needs none. */
    public boolean requiresSelection() {
        return getIntent() != null
                && SendReceiveCommand.MODE_SEND.equals(getIntent().getStringExtra(SendReceiveCommand.EXTRA_MODE));
    }

    /** The picking is reported only when the user opened the share, not when it went on by itself. */
    public boolean isStatsEnabled() {
        return getIntent() == null || !getIntent().getBooleanExtra(SendReceiveCommand.EXTRA_AUTO_START, false);
    }

    /** Ends the share: its notification is taken away and the screen closes. */
    public void closeShare() {
        ShareNotifier.scheduleCancel(getApplicationContext());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        notificationHelper = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        notificationHelper = true;
    }

    /**
     * A phone-to-phone share (send or receive) starts the local share. Otherwise it shows the
     * session selector only to a signed-in account with a valid token that is not a type-one
     * account, or starts phone login, and chatFragment stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_fragment_activity);
        if (isLocalMode()) {
            startLocalShare();
        } else if (getBarColorDefault()) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            if (current instanceof SessionSelectorFragment) {
                chatFragment = (SessionSelectorFragment) current;
            } else {
                chatFragment = new SessionSelectorFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_fragment,
                                chatFragment)
                        .commit();
            }

        } else {
            PhoneLoginActivity.start(this);
        }
    }

    /**
     * A phone-to-phone share: the share service is bound while this screen lives. A send offers
     * the picked content to the devices found; a receive asks them for what they offer.
     */
    private void startLocalShare() {
        ServiceFactory.bind2(this, requiresSelection() ? null : new ServiceFactory.ReadyCallback() {
            @Override
            public void onReady() {
                // Run once this screen is up: a bound service calls back inside onCreate.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress().startReceiving();
                    }
                });
            }
        });
        if (!requiresSelection()) {
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        ContentFragment picker = current instanceof ContentFragment ? (ContentFragment) current : new ContentFragment();
        picker.setSelectionListener(new ContentFragment.SelectionListener() {
            @Override
            public void onItemsSelected(List<ContentEntry> selected) {
                ShareService engine = showProgress();
                for (Device device : DeviceManager.getDevices()) {
                    engine.send(DeviceManager.peerId(device), selected);
                }
                // A phone sent to is known from the send on: the session lists it.
                ((ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment))
                        .getUserFragment().onShow();
            }
        });
        if (current == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, picker).commit();
        }
    }

    /** The progress page, with the share service as its session and transfer source. */
    private ShareService showProgress() {
        ShareService engine = (ShareService) ServiceFactory.getService();
        final ProgressFragment progress = new ProgressFragment();
        progress.setTransferSession(engine, engine);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragment, progress);
        if (requiresSelection()) {
            // Back returns to the picker.
            transaction.addToBackStack(null);
        }
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        progress.startProgress();
        if (DeviceManager.getDevices().isEmpty()) {
            // No phone to share with: the session tells so.
            progress.getUserFragment().showDisconnectedTip();
        }
        engine.setPeerGoneListener(new Runnable() {
            @Override
            public void run() {
                // A known phone that cannot be reached: the session tells so too.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.getUserFragment().showDisconnectedTip();
                    }
                });
            }
        });
        return engine;
    }

    @Override
    public void onDestroy() {
        if (isLocalMode()) {
            ServiceFactory.unbind2(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        // The fragment receives results before the base activity does.
        if (chatFragment != null) {
            chatFragment.onActivityResult(requestCode,
                    resultCode,
                    data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stored first, so getIntent returns the newest intent. A phone-to-phone share keeps the
        // intent that opened it: its notifications reopen it with an intent that has no mode.
        if (!isLocalMode()) {
            setIntent(intent);
        }
        if (chatFragment != null) {
            chatFragment.applyIntent(intent);
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume the back press; otherwise default handling runs.
        if (chatFragment == null || !chatFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    private boolean getBarColorDefault() {
        return AccountManager.getInstance().isSignedIn() &&
                AccountManager.getInstance().isTokenValid() &&
                !AccountManager.getInstance().isTypeOneAccount();
    }
}
