package com.meldalia.imk.service;

import app.share.AccountManager;
import app.share.FcmBindingState;
import app.share.Logger;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.info("Cloud.Push.FcmTokenService", "Refreshed FCM token: " + refreshedToken);

        // Runs on every refresh, so the stored token is replaced and bound again each time the
        // instance ID changes (a binding of the old token no longer counts).
        AccountManager.getInstance().setFcmToken(refreshedToken);
        FcmBindingState.setBound(false);
        AccountManager.getInstance().bindFcmToken();
    }
}
