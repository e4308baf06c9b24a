/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService, which is
 * not served here. A plain Service with the two callbacks the app overrides. Nothing delivers messages by
 * itself: a run or test creates the service (e.g. Robolectric.setupService) and calls onMessageReceived with
 * a RemoteMessage, or onNewToken with a token, the way the push service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
