/*
 * Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADM (Amazon's SDK is not served here).
 * Only what the app calls. There is no Amazon messaging service on this device: getRegistrationId() is null
 * until startRegister() has run, which makes a registration id on this device and keeps it for the life of
 * the process.
 */
package com.amazon.device.messaging;

import android.content.Context;

import java.util.UUID;

public class ADM {

    private static String registrationId;

    public ADM(Context context) {
    }

    public String getRegistrationId() {
        synchronized (ADM.class) {
            return registrationId;
        }
    }

    public void startRegister() {
        synchronized (ADM.class) {
            if (registrationId == null) {
                registrationId = "amzn1.adm-registration.v3." + UUID.randomUUID().toString().replace("-", "");
            }
        }
    }
}
