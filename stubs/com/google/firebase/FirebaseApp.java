package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase's FirebaseApp, for running the app under Robolectric. Initializing keeps
 * the application context, which the instance-id and messaging stand-ins start the app's
 * Firebase services with (a later initialization, as in a new process, replaces it).
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        Log.d("FirebaseApp", "initialized (stand-in)");
        return instance;
    }

    /** The app initialized last, or null before any initialization. */
    public static synchronized FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
