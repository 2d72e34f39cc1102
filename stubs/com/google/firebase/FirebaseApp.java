// Stand-in for com.google.firebase:firebase-common's FirebaseApp (only the members the app calls).
// Firebase needs the google-services configuration (made by its Gradle plugin), which this project
// does not have; without it the real FirebaseApp stays uninitialized and every Firebase call throws.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Returns the default app, made on first call. A process has one Application; another one (a
     * new process, as each Robolectric test is) gets a new default app.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Always returns an app; Firebase's initializeApp(Context) returns null when it cannot
        // load default options.
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
