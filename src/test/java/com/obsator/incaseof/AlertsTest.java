/*
 * Robolectric tests of the alerts hub, reached from MainActivity's alert button, and of the pages
 * and prompts behind its seven entries, plus the active-poll prompt raised on check-in.
 * CollaborationTest reuses several helpers here. lastStarted drains the application's
 * started-activity queue. openAlerts and clickItem drive the hub, shownDialog finds a dialog by
 * its title, and assertPollFormPosted checks how a poll form is posted. A page is checked by
 * building WebViewActivity from its intent and reading what the WebView loaded or, with the
 * PostingWebView shadow, what it POSTed. PendingListStore and MainActivity.pollDialogShown are
 * static and outlive activities, so they are reset before each test.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.core.AppBootstrap;
import app.ui.AuthJsInterface;
import app.ui.PendingListStore;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** J29 alerts hub, J30 message log, J31 poll log, J32 poll prompt, J33 active polls, J34 sent reports log, J38 plan updates. */
public class AlertsTest extends AppTestBase {

    /**
     * The open poll's key: after check-in it is the first entry of PendingListStore.keys, and the
     * poll form URL carries it as PUR_GUID.
     */
    private static final String POLL = "4c3b2a19-0f8e-4d7c-8b5a-493827161504";
    /**
     * Device guid stored for the single sign-on account; it is sent as adg in place of a password.
     */
    private static final String APP_DEV_GUID = "0e9d8c7b-6a5f-4e3d-9c1b-0a9f8e7d6c95";
    /**
     * Credential suffix for a password account: the e-mail percent-encoded, the password, and an
     * empty adg.
     */
    private static final String CREDENTIALS = "&em=alex%40example.org&pw=" + PASSWORD + "&adg=";

    /**
     * Without this reset a poll left pending by an earlier test would carry over, and a true
     * pollDialogShown would hold back the poll prompt.
     */
    @Before
    public void noPendingAlerts() {
        PendingListStore.clearFirstGroup();
        PendingListStore.clearSecondGroup();
        PendingListStore.keys.clear();
        PendingListStore.values.clear();
        MainActivity.pollDialogShown = false;
    }

    /** The activity started last (the shadow hands them out newest first); the older ones are dropped. */
    static Intent lastStarted() {
        // Returns null when nothing was started. The loop body is empty because each call removes
        // one intent, so the loop only empties the queue.
        Intent newest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return newest;
    }

    /** Signs in and installs all the account's plans, giving the Office plan its password when asked. */
    static MainActivity installAllPlans() {
        // This accepts the first download offer, which installs the Campus plan; the Office plan
        // then asks for its password through an activity started for a result.
        MainActivity main = signInAndInstallPlans();
        // Intents started for a result are skipped until the PasswordActivity one; if none is
        // queued, the next lookup throws.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!ask.getComponent().getClassName().equals(PasswordActivity.class.getName())) {
            ask = shadowOf(main).getNextStartedActivityForResult().intent;
        }
        // The plain started-activity queue is emptied so later lastStarted calls see only what
        // follows the password step.
        lastStarted();
        PasswordActivity page = Robolectric.buildActivity(PasswordActivity.class, ask).setup().get();
        page.passwordField.setText(OFFICE_PLAN_PASSWORD);
        page.submitButton.performClick();
        // Robolectric does not pass the result between separately built activities, so
        // receiveResult hands PasswordActivity's result code and intent to main by hand.
        shadowOf(main).receiveResult(ask, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The Office download started by the password runs in the background, so settle waits for
        // it before the caller checks for the poll prompt.
        settle();
        return main;
    }

    static AlertsActivity openAlerts(MainActivity main) {
        main.alertButton.performClick();
        Intent hub = lastStarted();
        // Fails if the alert button started any activity other than the hub.
        assertEquals(AlertsActivity.class.getName(), hub.getComponent().getClassName());
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class, hub).setup().get();
        // The hub's background work must finish before its button colour and list can be checked.
        settle();
        return alerts;
    }

    /**
     * The position is passed as both position and row id, with no view. The result is null when
     * the entry shows a dialog instead of starting an activity.
     */
    static Intent clickItem(AlertsActivity alerts, int position) {
        alerts.listView.performItemClick(null, position, position);
        settle();
        return lastStarted();
    }

    /** The title an AlertDialog shows. */
    static String dialogTitle(Dialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        // Falls back to the shadow's stored title when the dialog has no alertTitle view, as with
        // a non-AppCompat dialog.
        return title == null ? shadowOf(dialog).getTitle().toString() : title.getText().toString();
    }

    /**
     * The page is fetched in the background, so settle runs before reading the HTML the activity
     * passed to loadDataWithBaseURL.
     */
    private static String shownPage(Intent page) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        settle();
        return shadowOf(web.webView).getLastLoadDataWithBaseURL().data;
    }

    private static String loadedUrl(Intent page) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    @Test
    public void alertsHubListsItsSevenEntriesAndTurnsRedForAnOpenPoll() {
        AlertsActivity alerts = openAlerts(signInAndInstallPlans());
        // Seven rows, with "Message Log" at position 0; the later tests use the other positions,
        // such as 1 for the poll log, 2 for active polls and 3 for sent reports.
        assertEquals(7, alerts.listView.getCount());
        assertEquals("Message Log", alerts.listView.getItemAtPosition(0).toString());
        // After installing, the stub's open poll is pending, so the hub button is drawn in the red
        // alert colour.
        assertEquals(ContextCompat.getColor(alerts, R.color.redAlertText), alerts.alertsButton.getCurrentTextColor());
    }

    @Test
    public void alertsHubStaysBlueWithNothingPending() {
        // Without signing in nothing is pending, so the colour stays blue.
        AlertsActivity alerts = openAlerts(startMain());
        assertEquals(ContextCompat.getColor(alerts, R.color.blueAlertText), alerts.alertsButton.getCurrentTextColor());
    }

    @Test
    public void messageLogShowsTheMessagesSentForThePlansOnTheDevice() {
        Intent log = clickItem(openAlerts(signInAndInstallPlans()), 0);
        // urlLoad keeps the configured host; only the page load is sent to the local stub.
        assertEquals("https://planhub.example/AppBackend/PushMessageLog/", log.getStringExtra("urlLoad"));
        String post = log.getStringExtra("postData");
        // The post is passed as the assertion message so a failure shows it. It must name the
        // Campus plan and end with "&Poll=N" and the credentials.
        assertTrue(post, post.contains(CAMPUS_PLAN) && post.endsWith("&Poll=N" + CREDENTIALS));
        assertTrue(shownPage(log).contains("Fire drill today"));
    }

    @Test
    public void pollLogShowsThePollsOfThePlansOnTheDevice() {
        Intent log = clickItem(openAlerts(signInAndInstallPlans()), 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pollLog), log.getStringExtra("titleLoad"));
        // The poll log's post ends at "&Poll=Y", with no credentials after it, unlike the message
        // log.
        assertTrue(log.getStringExtra("postData").endsWith("&Poll=Y"));
        assertTrue(shownPage(log).contains("Fire drill feedback"));
    }

    @Test
    public void logPageWithoutConnectionSaysItCouldNotBeRetrieved() {
        Intent log = clickItem(openAlerts(signInAndInstallPlans()), 1);
        // Port 1 on this machine has no listener, so the fetch fails. The property is restored in
        // finally because later tests in the class read the same system property.
        System.setProperty("incaseof.backend", "http://127.0.0.1:1");
        try {
            assertTrue(shownPage(log).contains("Unable to retrieve web page"));
        } finally {
            System.setProperty("incaseof.backend", "http://127.0.0.1:" + port);
        }
    }

    /** The AlertDialog shown last with this title, if any. */
    static AlertDialog shownDialog(String title) {
        AlertDialog shown = null;
        // Every shown dialog is scanned and the last match is kept, so the newest dialog with the
        // title wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(dialogTitle(dialog))) {
                shown = (AlertDialog) dialog;
            }
        }
        return shown;
    }

    /** The poll form's page posts the password to the poll's form URL, not in it. */
    static void assertPollFormPosted(Intent form) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, form).setup().get();
        // The cast holds only when the test runs with the PostingWebView shadow configured.
        PostingWebView posted = (PostingWebView) Shadow.extract(web.webView);
        // The e-mail and an empty adg stay in the query, while the password goes only in the POST
        // body.
        assertEquals("http://127.0.0.1:" + port + "/AppBackend/PollForm/?PUR_GUID=" + POLL + "&em=alex%40example.org&adg=", posted.postedUrl);
        assertEquals("pw=" + PASSWORD, posted.postedData);
    }

    @Test
    @Config(shadows = AppTestBase.PostingWebView.class)
    public void checkInWithAnOpenPollAndNothingToDownloadPromptsForItAndOkOpensThePollForm() {
        // With the Office password given, nothing is left to download, so check-in shows the poll
        // prompt.
        installAllPlans();
        // getButton throws if no dialog with this title was shown.
        shownDialog("Answer Active Poll").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The form opens under the poll's title.
        Intent form = lastStarted();
        assertEquals("Fire drill feedback", form.getStringExtra("titleLoad"));
        assertPollFormPosted(form);
    }

    @Test
    public void pollPromptWaitsWhileDownloadsAreOffered() {
        signInAndInstallPlans();
        // On a second start the poll is already pending, yet its prompt is held back while the
        // download offer is showing.
        startMain();
        assertEquals(POLL, PendingListStore.keys.get(0));
        assertNull(shownDialog("Answer Active Poll"));
    }

    @Test
    public void cancelledPollPromptOpensNothingAndComesBackOnTheNextCheckIn() {
        installAllPlans();
        AlertDialog prompt = shownDialog("Answer Active Poll");
        // The queue is emptied before the click, so the null after Cancel proves the click itself
        // started nothing.
        lastStarted();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(lastStarted());
        // A new start must build a new prompt instance rather than show the cancelled one again.
        startMain();
        AlertDialog again = shownDialog("Answer Active Poll");
        assertTrue(again != prompt && again.isShowing());
    }

    @Test
    @Config(shadows = AppTestBase.PostingWebView.class)
    public void activePollsListsTheOpenPollAndATapOpensItsForm() {
        // Position 2 opens ActivePollsActivity, which lists the open polls by title.
        Intent list = clickItem(openAlerts(signInAndInstallPlans()), 2);
        assertEquals(ActivePollsActivity.class.getName(), list.getComponent().getClassName());
        ActivePollsActivity polls = Robolectric.buildActivity(ActivePollsActivity.class, list).setup().get();
        assertEquals("Fire drill feedback", polls.listView.getItemAtPosition(0).toString());
        polls.listView.performItemClick(null, 0, 0);
        Intent form = lastStarted();
        assertEquals("Fire drill feedback", form.getStringExtra("titleLoad"));
        assertPollFormPosted(form);
    }

    @Test
    public void activePollsWithoutAnOpenPollSaysSo() {
        AlertsActivity alerts = openAlerts(startMain());
        // With no open poll the entry starts nothing and shows an AlertDialog with the htmlMsg216
        // message.
        assertNull(clickItem(alerts, 2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(alerts.getString(R.string.htmlMsg216), ((TextView) dialog.findViewById(android.R.id.message))
                .getText().toString());
    }

    @Test
    public void sentReportsLogPostsTheDeviceAndAccount() {
        Intent log = clickItem(openAlerts(signInAndInstallPlans()), 3);
        // The post is exactly the Android id as VendorUUID followed by the credentials, with no
        // plan guids.
        assertEquals("VendorUUID=" + AppBootstrap.getAndroidId() + CREDENTIALS, log.getStringExtra("postData"));
        assertTrue(shownPage(log).contains("Incident Reports Sent"));
    }

    @Test
    public void sentReportsLogOfASingleSignOnAccountHasNoPassword() {
        // storeSSO keeps the e-mail with a device guid and no password, so pw is empty and adg
        // carries APP_DEV_GUID.
        new AuthJsInterface(Robolectric.buildActivity(AccountActivity.class).setup().get()).storeSSO(EMAIL, APP_DEV_GUID);
        Intent log = clickItem(openAlerts(startMain()), 3);
        assertEquals("VendorUUID=" + AppBootstrap.getAndroidId() + "&em=alex%40example.org&pw=&adg=" + APP_DEV_GUID,
                log.getStringExtra("postData"));
    }

    @Test
    public void planUpdatesListsEveryPlanAndLibraryWithItsVersion() {
        // Position 4 needs every plan installed, so installAllPlans is used here rather than
        // signInAndInstallPlans.
        Intent list = clickItem(openAlerts(installAllPlans()), 4);
        PlanLibraryUpdatesActivity updates = Robolectric.buildActivity(PlanLibraryUpdatesActivity.class, list).setup().get();
        // titles, versions and types are parallel lists in the same order: Office 1 Plan, Library
        // 2 Library, Campus 3 Plan.
        assertEquals("[Office Safety Playbook, Shared Contacts Library, Campus Emergency Plan]", updates.titles.toString());
        assertEquals("[1, 2, 3]", updates.versions.toString());
        assertEquals("[Plan, Library, Plan]", updates.types.toString());
        assertEquals(3, updates.updatesList.getCount());
    }
}
