/*
 * Feeds hand-built push messages into MyFirebaseMessagingService, reads back the notification it
 * posts under ID 1, and replays that notification's content intent into MainActivity to see what
 * the app shows. receive builds the message bundle and returns the posted notification. tap checks
 * that the content intent targets MainActivity and starts it, and dialogSaying finds the shown
 * alert dialog with a given message. The tests vary whether the plan named by the push is
 * installed, expired or absent, and check whether the open-plan offer appears.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;
import app.ui.IncaseofDbHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.syvetia.incaseof.MyFirebaseMessagingService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J41: a push message arrives, is shown as a notification, and its tap opens the app with the message. */
public class PushMessageTest extends AppTestBase {

    private static final String TITLE = "Fire drill today";
    private static final String BODY = "A fire drill starts at 11:00 in Main Hall.";

    /**
     * A null title leaves the title key out of the bundle altogether. The body is always set, even
     * when empty.
     */
    private static Notification receive(String title, String body, String plan) {
        Bundle push = new Bundle();
        push.putString("from", "1234567890");
        push.putString("gcm.n.e", "1");
        if (title != null) {
            push.putString("gcm.notification.title", title);
        }
        push.putString("gcm.notification.body", body);
        // The plan's GUID travels under the "action" key. pushWithoutPlanIsShownAsAMessage puts it
        // under "planguid" instead, and no plan reaches the app.
        push.putString("action", plan);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Returns null when the service posted nothing under ID 1; pushWithoutTextShowsNothing
        // relies on that.
        return shadowOf(manager).getNotification(1);
    }

    private static MainActivity tap(Notification notification) {
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        settle();
        return main;
    }

    private static AlertDialog dialogSaying(String text) {
        // getShownDialogs holds every dialog shown during the test, not only the latest. The first
        // matching AlertDialog wins, and null is returned when none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog instanceof AlertDialog && message != null && message.getText().toString().contains(text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void pushForAPlanIsShownAndItsTapOffersToOpenThePlan() {
        signInAndInstallPlans();
        Notification shown = receive(TITLE, BODY, CAMPUS_PLAN);
        // The expected content title is the channel ID string resource, not the TITLE sent in the
        // push.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id),
                shadowOf(shown).getContentTitle().toString());
        assertEquals(BODY, shadowOf(shown).getContentText().toString());
        assertEquals("icc_notification_channel", shown.getChannelId());

        MainActivity main = tap(shown);
        // The offer's message is the body, a blank line, then the question with the plan name on
        // its own line; the positive button accepts it.
        dialogSaying(BODY + "\n\nDo you want to open \nCampus Emergency Plan\nplaybook?").getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        settle();
        Intent plan = shadowOf(main).getNextStartedActivity();
        // MainActivity may start other screens before the plan, so intents are skipped until one
        // targets DocTocActivity.
        while (plan != null && !plan.getComponent().getClassName().equals(DocTocActivity.class.getName())) {
            plan = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(CAMPUS_PLAN, plan.getStringExtra("PubGUID"));
    }

    @Test
    public void pushWithoutPlanIsShownAsAMessage() {
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.notification.title", TITLE);
        push.putString("gcm.notification.body", BODY);
        push.putString("planguid", CAMPUS_PLAN);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        Notification shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1);
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        // Without the "action" key, the opened intent carries no plan.
        assertNull(opened.getStringExtra("PubGUID"));
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        assertEquals(BODY, ((TextView) dialogSaying(BODY).findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pushForAnExpiredPlanDoesNotOfferIt() {
        signInAndInstallPlans();
        // Opens the app's database directly and moves the Campus plan's expiration into the past
        // before the push arrives.
        SQLiteDatabase db = new IncaseofDbHelper(RuntimeEnvironment.getApplication(), "incaseof.db", null, 1).getWritableDatabase();
        db.execSQL("update CGPublication set PlanExpiration = ? where PubGUID = ?", new Object[]{"1/31/2020 11:59 PM", CAMPUS_PLAN});
        db.close();
        tap(receive(TITLE, BODY, CAMPUS_PLAN));
        assertNull(dialogSaying("Do you want to open"));
    }

    @Test
    public void pushForAPlanNotOnTheDeviceStillShowsTheMessage() {
        // No sign-in happens here, so the Office plan is not installed, yet the message dialog
        // must still appear.
        tap(receive(TITLE, BODY, OFFICE_PLAN));
        assertTrue(dialogSaying(BODY) != null);
    }

    @Test
    public void aSecondPushTappedOpensItsOwnMessage() {
        // Both pushes are posted under the same notification ID 1, so the second replaces the
        // first, and tapping it must show the second body.
        receive(TITLE, BODY, CAMPUS_PLAN);
        tap(receive(TITLE, "Evacuate Building B now.", OFFICE_PLAN));
        assertTrue(dialogSaying("Evacuate Building B now.") != null);
    }

    @Test
    public void pushWithoutTextShowsNothing() {
        // An empty body means nothing is posted, so getNotification(1) returns null.
        assertNull(receive(TITLE, "", CAMPUS_PLAN));
    }
}
