/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage, which is not served
 * here. Built like the real one from the push Bundle: "from" is the sender, "gcm.notification.title" /
 * "gcm.notification.body" (or the short "gcm.n." forms) are the notification, and every other key that does
 * not start with "google." or "gcm." is a data entry (e.g. "action", "planguid").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, value.toString());
            }
        }
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        String title = notificationField("title");
        String body = notificationField("body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    private String notificationField(String name) {
        String value = bundle.getString("gcm.notification." + name);
        return value != null ? value : bundle.getString("gcm.n." + name);
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
