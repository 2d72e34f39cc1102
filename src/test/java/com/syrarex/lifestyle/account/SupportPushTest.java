/*
 * Feeds MyPushListener messages whose custom_content is a JSON string holding a topic and a body,
 * then reads the posted notifications through the NotificationManager shadow. An offer message
 * must post nothing. A support message must post one notification with the body as its text and a
 * content intent for SupportActivity.
 */
package com.syrarex.lifestyle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.syrarex.lifestyle.activity.SupportActivity;
import com.syrarex.lifestyle.classes.MyPushListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A support push becomes a notification that opens the support screen; other topics are ignored. */
@RunWith(RobolectricTestRunner.class)
public class SupportPushTest {

    private static RemoteMessage message(String customContent) {
        Bundle data = new Bundle();
        data.putString("custom_content", customContent);
        // Only custom_content is set, so the listener must take topic and body from that JSON
        // alone.
        return new RemoteMessage(data);
    }

    @Test
    public void aSupportReplyIsNotifiedAndOpensTheSupportScreen() {
        MyPushListener listener = Robolectric.setupService(MyPushListener.class);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        listener.onMessageReceived(message("{\"topic\":\"offer\",\"body\":\"Sale\"}"));
        // Checked before the support message, so the later count of one also shows the offer added
        // nothing.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        listener.onMessageReceived(message("{\"topic\":\"support\",\"body\":\"Your ticket has a reply\"}"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your ticket has a reply", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SupportActivity.class.getName(), opens.getComponent().getClassName());
        // The test expects exitType "2" on the intent that opens the support screen.
        assertEquals("2", opens.getStringExtra("exitType"));
    }
}
