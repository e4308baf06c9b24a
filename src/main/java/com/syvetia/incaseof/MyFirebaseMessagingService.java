/*
 * Handles push tokens and messages. A new token is registered with the push server. A message that
 * has both a data payload and a non-empty notification body becomes a local notification that
 * opens MainActivity, carrying the message's identifiers and text as extras. The notification
 * channel is created again for each message shown.
 */
package com.syvetia.incaseof;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obsator.incaseof.MainActivity;
import com.obsator.incaseof.PushServerUtility;
import com.obsator.incaseof.R;

/**
 * Token refresh is handled by onNewToken() below, so the lint warning about a missing refresh override is
 * suppressed.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // registers the new push token with the push server
    @Override
    public void onNewToken(@NonNull String token) {
        Context context = getApplicationContext();
        // The constructed instance is not kept; registration goes through the static
        // registerDevice call below.
        new PushServerUtility(context);
        PushServerUtility.registerDevice(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Messages lacking a data payload or a notification part are dropped, and a null or
            // empty body shows nothing.
            if (remoteMessage.getNotification() != null) {
                String body = remoteMessage.getNotification().getBody();
                // Mind the crossed keys: data "action" is sent as extra "PubGUID", and data
                // "planguid" as extra "action".
                String pubGuid = remoteMessage.getData().get("action");
                String planGuid = remoteMessage.getData().get("planguid");

                if (body != null && body.length() > 0) {
                    Intent intent = new Intent(this, MainActivity.class);
                    // The notification title comes from the channel-id string resource, not from
                    // the message.
                    String title = this.getString(R.string.default_notification_channel_id);
                    // If MainActivity is already in the task, the activities above it are removed
                    // and it receives this intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/" + R.raw.ping);
                    if (pubGuid != null) {
                        intent.putExtra("PubGUID", pubGuid);
                    }
                    if (planGuid != null) {
                        intent.putExtra("action", planGuid);
                    }
                    if (title != null) {
                        intent.putExtra("msgtitle", title);
                    }
                    intent.putExtra("msgbody", body);
                    // Request code 0 with FLAG_UPDATE_CURRENT means each message overwrites the
                    // extras of the one shared PendingIntent. FLAG_ONE_SHOT lets it fire only
                    // once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Creating a channel whose id already exists does not change its sound, lights
                    // or vibration; Android keeps the settings from first creation.
                    NotificationChannel channel = new NotificationChannel("icc_notification_channel", "Readyplan Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription("Readyplan Notification Channel");
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    // Pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
                    channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    channel.enableVibration(true);
                    channel.setSound(defaultSoundUri, null);
                    notificationManager.createNotificationChannel(channel);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "icc_notification_channel");
                    notificationBuilder.setSmallIcon(R.drawable.incaseof_notification_badge);
                    notificationBuilder.setContentTitle(title);
                    notificationBuilder.setContentText(body);
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());

                    notificationBuilder.setSound(defaultSoundUri);
                    notificationBuilder.setContentIntent(pendingIntent);

                    notificationBuilder.setAutoCancel(true);

                    // Every message uses notification id 1, so a new one replaces the previous
                    // notification instead of stacking.
                    notificationManager.notify(1, notificationBuilder.build());
                }
            }
        }
    }
}
