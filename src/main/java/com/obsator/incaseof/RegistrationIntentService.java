/*
 * Asks the messaging library for the current token, with completion handled by FcmTokenListener,
 * then reads the stored token through a short-lived ContentStore. Any exception is swallowed, so a
 * failure ends the intent silently.
 */
package com.obsator.incaseof;

import callbacks.FcmTokenListener;

import app.banner.ContentStore;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

public class RegistrationIntentService extends IntentService
{

    public RegistrationIntentService()
    {
        super(null);
    }

   @Override
    public final void onHandleIntent(Intent intent)
    {
        try{
            String TAG = "RegistrationIntentService";

            synchronized (TAG) {
                // The token request completes asynchronously, and the store read below does not
                // wait for this listener.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenListener(19, this));

                ContentStore contentStore = new ContentStore(null, 17);
                contentStore.openDatabase();
                contentStore.getFcmToken();
                contentStore.close();
            }
        }catch(Exception e){}

           return;
    }

    public static final int DEFAULT_RESULT;

    static  {
        DEFAULT_RESULT = 0;
    }
}
