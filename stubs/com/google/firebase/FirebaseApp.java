package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase's FirebaseApp, for running the app under Robolectric. Firebase services
 * are not rebuilt here: initializing only keeps the application context.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
            Log.d("FirebaseApp", "initialized (stand-in, no Firebase services)");
        }
        return instance;
    }
}
