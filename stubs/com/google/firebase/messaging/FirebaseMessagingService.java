// Stand-in for com.google.firebase:firebase-messaging's FirebaseMessagingService (the callbacks the
// app overrides). Nothing delivers messages here; a test may call the callbacks itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Every callback is empty and nothing calls it here; Firebase's service delivers FCM messages to
 * these callbacks.
 */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
