package com.google.firebase.iid;

import android.util.Log;

/**
 * Stand-in for Firebase Instance ID, for running the app under Robolectric. Push registration is
 * not rebuilt, so no token is ever issued: getToken answers null, as the real one does before a
 * token exists, and the app's own checks then skip binding a token.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return null;
    }

    public void deleteInstanceId() {
        Log.d("FirebaseInstanceId", "deleteInstanceId (stand-in, nothing to delete)");
    }
}
