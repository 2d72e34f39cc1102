// Stand-in for com.google.firebase:firebase-messaging's FirebaseMessaging (only the members the app
// calls). There is no FCM host here (no google-services configuration), so the stand-in does the
// registration's device-side part: getToken hands back this install's registration token, made on
// the first call and kept in the app's private preferences until the app's data is
// cleared or the token deleted; a new install gets a new token. Topics need FCM's host and fail.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseMessaging {
    public static final String INSTANCE_ID_SCOPE = "FCM";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String STORE = "push_stand_in";
    private static final String TOKEN_KEY = "token";
    private boolean autoInitEnabled = true;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** This install's token (random, URL-safe); fails before FirebaseApp is initialized. */
    public Task<String> getToken() {
        SharedPreferences store;
        try {
            store = store();
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            String token = store.getString(TOKEN_KEY, null);
            if (token == null) {
                // The token is a random 64-byte value made on the device; FCM's token comes from
                // its servers.
                token = random(64);
                store.edit().putString(TOKEN_KEY, token).apply();
            }
            return Tasks.forResult(token);
        }
    }

    public Task<Void> deleteToken() {
        try {
            store().edit().remove(TOKEN_KEY).apply();
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Topic calls always fail here; FCM's topic calls go to its servers.
        return Tasks.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Tasks.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    private static SharedPreferences store() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
