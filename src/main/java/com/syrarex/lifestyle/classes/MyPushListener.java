/*
 * Receives Firebase Cloud Messaging pushes and shows a high-importance notification for data
 * payloads whose "custom_content" entry is a JSON object with topic "support". onMessageReceived
 * pulls out and parses that JSON. handleCustomContent then builds the icon bitmap, a pending
 * intent to SupportActivity, a random notification id, the channel and the notification, registers
 * the channel and posts. The manager, channel and notification are held in fields and overwritten
 * on every support message.
 */
package com.syrarex.lifestyle.classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.SupportActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import text.HtmlTextHelper;

import logging.Logger;

import app.session.PreferenceStore;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends FirebaseMessagingService {

    private String channelId = "channel_01280";

    /**
     * Starting value only; generateNotificationId replaces it before each notification is posted.
     */
    private int notificationId = 10000;

    private NotificationManager notificationManager;
    private NotificationChannel notificationChannel;
    private Notification notification;

    /**
     * Read once from PreferenceStore, when the service object is constructed.
     */
    private String userToken = PreferenceStore.peekInstance().getTokenId();

    private Bitmap notificationIcon;
    private int iconWidth;
    private int iconHeight;

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // Only the "custom_content" key of the data map is read; pushes without it skip
            // straight to the superclass.
            String customContent = message.getData().get("custom_content");
            if (customContent != null) {
                try {
                    // Malformed JSON is dropped silently and no notification is shown.
                    handleCustomContent(new JSONObject(customContent));
                } catch (JSONException e) {
                }
            }
        }
        catch (Exception e) {
            // Any other exception returns early, which also skips the superclass call below.
            return;
        }

        super.onMessageReceived(message);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }


    public Bitmap createIconBitmap(Drawable icon) {
        iconWidth = 256;
        iconHeight = 256;

        // ARGB_8888 keeps the drawable's transparency. setBounds then stretches the drawable to
        // fill all 256 by 256 pixels, whatever its intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, iconWidth, iconHeight);
        icon.draw(canvas);
        return bitmap;
    }

    public int generateNotificationId() {
        int min = 1000000;
        int max = 9000000;
        Random random = new Random();

        // nextInt(8000001) yields 0 to 8000000, and adding min gives ids from 1000000 to 9000000
        // inclusive. Distinct ids let notifications stack; a repeated id replaces the earlier
        // notification.
        int random_id = random.nextInt((max - min) + 1) + min;

        Logger.tag("AtomicInteger").log("" + random_id);

        return random_id;
    }

    public void handleCustomContent(JSONObject json) {
        // Null or key-less JSON posts nothing; the icon bitmap is not even built.
        if (json == null || json.length() == 0) return;

        Logger.tag("customContent").log(json.toString());

        notificationIcon = createIconBitmap(getApplicationContext().getResources().getDrawable(R.drawable.fb_notif, null));

        try {

            // getString throws JSONException when "topic" or "body" is missing, and the catch
            // below logs it, so nothing is posted. Topics other than "support" are ignored.
            if(json.getString("topic").equals("support")) {
                String message = HtmlTextHelper.format(json.getString("body"));

                Intent resultIntent = new Intent(MyPushListener.this, SupportActivity.class);
                    resultIntent.putExtra("exitType", "2");

                // Request code 0 with FLAG_IMMUTABLE; the back stack holds only resultIntent.
                PendingIntent resultPendingIntent = TaskStackBuilder.create(this).addNextIntent(resultIntent).getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);

                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                notificationId = generateNotificationId();


                // The vibration pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms and vibrates
                // 1000 ms. The lights blink 1000 ms on and 2000 ms off, matching the channel
                // below.
                notification = new NotificationCompat.Builder(MyPushListener.this, channelId)
                        .setLargeIcon(notificationIcon)
                        .setSmallIcon(R.drawable.fb_notif)
                        .setVibrate(new long[] { 0, 1000, 500, 1000 })
                        .setAutoCancel(true)
                        .setLights(0xF57C00, 1000, 2000)
                        .setContentIntent(resultPendingIntent)
                        .setContentTitle(getString(R.string.fitbecome_support))
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .build();

                String description = getString(R.string.channel_name5);
                int importance = NotificationManager.IMPORTANCE_HIGH;

                // Android fixes a channel's sound, importance and vibration when a channel with
                // this id is first created. Later calls with the same id only update its name and
                // description.
                notificationChannel = new NotificationChannel(channelId, description, importance);

                // The sound plays with alarm usage, not notification usage.
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                notificationChannel.setSound(soundUri, attributes);
                notificationChannel.setDescription(getString(R.string.channel_name5));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(0xF57C00);
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);

                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


                // The channel has to exist before notify; on Android 8 and later, a notification
                // posted to an unknown channel is not shown.
                if(notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);

                if(notificationManager != null) notificationManager.notify(notificationId, notification);
            }

        } catch (JSONException e) {
            // Only JSON errors are caught here; other exceptions propagate to onMessageReceived's
            // outer catch.
            Log.e("TAG", "Exception in parsing json", e);
        }
    }
}
