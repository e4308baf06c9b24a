/*
 * Stand-in for Google Play services' push token service, which Robolectric's phone lacks: the real Firebase
 * Messaging library (firebase-messaging) asks Play services for the device's token through its GmsRpc, and
 * here GmsRpc.getToken() answers a token made on this phone, the same one for the life of the process. Nothing
 * is sent to Firebase's servers.
 * start(Context) sets Firebase up as a phone build does from the libraries' merged manifest entries (their
 * component registrars on ComponentDiscoveryService) and the google-services resources (the default FirebaseApp,
 * here with the options of a placeholder project); the tests and the start call it for each new application.
 */
package com.obsator.incaseof.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.google.firebase.messaging.GmsRpc")
public class PushTokenShadow {
    private static final String[] REGISTRARS = {
        "com.google.firebase.FirebaseCommonKtxRegistrar",
        "com.google.firebase.ktx.FirebaseCommonLegacyRegistrar",
        "com.google.firebase.datatransport.TransportRegistrar",
        "com.google.firebase.installations.FirebaseInstallationsRegistrar",
        "com.google.firebase.installations.FirebaseInstallationsKtxRegistrar",
        "com.google.firebase.messaging.FirebaseMessagingRegistrar",
        "com.google.firebase.messaging.FirebaseMessagingKtxRegistrar",
    };

    private static String token;

    @Implementation
    protected Task<String> getToken() {
        synchronized (PushTokenShadow.class) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            }
            return Tasks.forResult(token);
        }
    }

    /** The default FirebaseApp for this application, with the Firebase libraries' components. */
    public static void start(Context context) {
        ServiceInfo discovery = new ServiceInfo();
        discovery.name = ComponentDiscoveryService.class.getName();
        discovery.packageName = context.getPackageName();
        discovery.applicationInfo = context.getApplicationInfo();
        discovery.metaData = new Bundle();
        for (String registrar : REGISTRARS) {
            discovery.metaData.putString("com.google.firebase.components:" + registrar, "com.google.firebase.components.ComponentRegistrar");
        }
        shadowOf(context.getPackageManager()).addOrUpdateService(discovery);
        // the app of the previous application (test) goes, and with it the token store it had opened
        FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.callStaticMethod(FirebaseMessaging.class, "clearStoreForTest");
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0a1b2c3d4e5f6071")
                .setApiKey("placeholder-api-key")
                .setProjectId("incaseof-placeholder")
                .setGcmSenderId("1234567890")
                .build());
    }
}
