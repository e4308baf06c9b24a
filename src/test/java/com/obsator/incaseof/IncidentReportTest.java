/*
 * Runs the incident report form end to end under Robolectric, from an event page through to the
 * local backend stub. Along the way the app fills fields by script, the filled form is posted, and
 * reports made without a connection are kept in CGIRWAITING. Kept reports are sent or deleted on
 * the next start. PageScripts stands behind WebView.evaluateJavascript and records every script
 * the app runs, and formValues reads the filled fields back from those scripts. Other helpers
 * switch connectivity, grant a location fix, press dialog buttons by title and reach the page's
 * Reports bridge. openFireReport clears the recorded scripts, so tests that read form values open
 * the form through it.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.ui.AuthJsInterface;
import app.ui.IncaseofDbHelper;
import app.ui.WebBridge;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import stubs.backend.BackendStub;

/** J23 file an incident report, J24 keep it offline and send or delete it later, J26 the report list. */
@Config(shadows = IncidentReportTest.PageScripts.class)
public class IncidentReportTest extends AppTestBase {
    /**
     * The device GUID stored for the SSO account, expected back in the form's ICORF_appDevGUID
     * field.
     */
    private static final String APP_DEV_GUID = "0e9d8c7b-6a5f-4e3d-9c1b-0a9f8e7d6c95";

    /** The WebView as the page sees it: keeps every script the app runs in it. */
    @Implements(WebView.class)
    public static class PageScripts extends PostingWebView {
        /**
         * Static, so it is shared by every WebView and survives between tests. openFireReport
         * clears it, otherwise fields from earlier forms would mix in.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Records the script before delegating, so the posting behaviour of the parent shadow
            // is kept.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }

        /** The form fields the app filled with set_form_value(key, value). */
        static Map<String, String> formValues() {
            Map<String, String> values = new LinkedHashMap<>();
            // Joins all scripts and scans them for each set_form_value call. Since '.' does not
            // match newlines, the greedy (.*) backs off only to the last '");' on the same line.
            // Values are taken raw, without undoing JavaScript escapes. A later call for a key
            // overwrites an earlier one, and LinkedHashMap keeps the first-seen order for the
            // POST.
            Matcher m = Pattern.compile("set_form_value\\(\"(\\w+)\",\"(.*)\"\\);").matcher(String.join("\n", scripts));
            while (m.find()) {
                values.put(m.group(1), m.group(2));
            }
            return values;
        }
    }

    @Test
    public void reportButtonOpensTheFormTheAppFillsAndTheBackendRecords() throws Exception {
        signInAndInstallPlans();
        IncidentReportActivity report = openFireReport();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(report.webView).getLastLoadDataWithBaseURL();
        // The form must post to the backend's IncidentReport path on the test port.
        String action = "http://127.0.0.1:" + port + "/AppBackend/IncidentReport/";
        assertTrue(page.data.contains("action=\"" + action + "\""));
        assertTrue(page.data.contains("Describe the fire or smoke you see."));
        // While connected, the bridge answers "yes"; when offline, saveFireReportOffline expects
        // an empty string.
        assertEquals("yes", bridge(report).doWeHaveComms());

        // Fires onPageFinished by hand, the moment at which the app fills the form fields by
        // script.
        shadowOf(report.webView).getWebViewClient().onPageFinished(report.webView, page.baseUrl);
        settle();
        Map<String, String> form = PageScripts.formValues();
        // Adds the location a user would type, then posts every field as the browser would.
        form.put("ICORF_Location", "Main Hall 101");
        String reply = post(action, form);

        assertTrue(reply.contains("generated"));
        // The last report the stub received must carry the account, the plan GUID and the event
        // fields the app filled.
        Map<String, String> received = last(BackendStub.reports());
        assertEquals("IncidentReport", received.get("Source"));
        assertEquals(EMAIL, received.get("ICORF_email_address"));
        assertEquals(PASSWORD, received.get("ICORF_password"));
        assertEquals("1001", received.get("ICORF_EventID"));
        assertEquals(CAMPUS_PLAN, received.get("ICORF_PubGUID"));
        assertEquals("Fire", received.get("ICORF_EventName"));
        assertEquals("Main Hall 101", received.get("ICORF_Location"));
    }

    @Test
    public void theReportPageCannotReadFilesOrOtherOriginsFromItsFileBase() {
        signInAndInstallPlans();
        IncidentReportActivity report = openFireReport();
        assertFalse(report.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(report.webView.getSettings().getAllowFileAccessFromFileURLs());
    }

    @Test
    public void aFormWhoseTextHoldsADollarSignShowsItAsWritten() throws Exception {
        PlanManagementTest.installPlansServedWith("Describe the fire or smoke you see.", "Damage over $500 is reported too.");
        IncidentReportActivity report = openFireReport();
        // A '$' in the served form text must appear unchanged in the loaded page.
        assertTrue(shadowOf(report.webView).getLastLoadDataWithBaseURL().data.contains("Damage over $500 is reported too."));
    }

    @Test
    public void backFromAReportGoesToTheOneDigitEventItWasOpenedFor() {
        signInAndInstallPlans();
        // Opens the report directly with backToEventID '7', distinct from event 1001, so the
        // assertion shows that back navigation uses that extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncidentReportActivity.class)
                .putExtra("eventID", "1001").putExtra("pubGUID", CAMPUS_PLAN).putExtra("eventName", "Fire")
                .putExtra("planName", "Campus Emergency Plan").putExtra("backToEventID", "7");
        IncidentReportActivity report = Robolectric.buildActivity(IncidentReportActivity.class, intent).setup().get();
        report.onBackPressed();
        assertEquals("7", shadowOf(report).getNextStartedActivity().getStringExtra("EventID"));
    }

    @Test
    public void withALocationFixTheReportCarriesIt() {
        signInAndInstallPlans();
        // The permission and the fix are set up before the form opens, so a fix is already there
        // when the page finishes.
        giveLocationFix();
        IncidentReportActivity report = openFireReport();
        shadowOf(report.webView).getWebViewClient().onPageFinished(report.webView, "file:///android_asset/");
        settle();

        Map<String, String> form = PageScripts.formValues();
        // Values come back as written in the script: the 25f accuracy prints as '25.0'.
        assertEquals("44.4583", form.get("ICORF_Latitude"));
        assertEquals("-93.1616", form.get("ICORF_Longitude"));
        assertEquals("25.0", form.get("ICORF_HorizAccuracy"));
        assertEquals("1001", form.get("ICORF_EventID"));
    }

    @Test
    public void anSsoAccountsReportCarriesItsDeviceGuid() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Stores an SSO account carrying the device GUID. The dialog main shows on start is then
        // accepted before the form opens.
        new AuthJsInterface(account).storeSSO(EMAIL, APP_DEV_GUID);
        startMain();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        IncidentReportActivity report = openFireReport();
        shadowOf(report.webView).getWebViewClient().onPageFinished(report.webView, "file:///android_asset/");
        settle();

        Map<String, String> form = PageScripts.formValues();
        assertEquals(APP_DEV_GUID, form.get("ICORF_appDevGUID"));
        assertEquals(EMAIL, form.get("ICORF_email_address"));
        // An SSO account has no password, so that field is filled empty.
        assertEquals("", form.get("ICORF_password"));
    }

    @Test
    public void withoutConnectionReportsAreKeptAndEachSentOnceOnTheNextStart() throws Exception {
        signInAndInstallPlans();
        saveFireReportOffline("Main Hall 101");
        // Spins until the epoch second changes, so the second report is saved in a later second
        // than the first. The order check below relies on that.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
        saveFireReportOffline("Library 2");
        assertEquals(2, waitingReports());

        setConnected(true);
        // Counts reports already received, so only those sent during this start are examined.
        int sent = BackendStub.reports().size();
        startMain();
        clickDialog("Saved Incident Reports", DialogInterface.BUTTON_POSITIVE);

        List<Map<String, String>> received = BackendStub.reports().subList(sent, BackendStub.reports().size());
        assertEquals(2, received.size());
        // Kept reports go out with Source 'IRsubmit', unlike 'IncidentReport' from the live form,
        // and in the order they were saved.
        assertEquals("IRsubmit", received.get(0).get("Source"));
        assertEquals("Fire", received.get(0).get("ICORF_EventName"));
        assertEquals("Main Hall 101", received.get(0).get("ICORF_Location"));
        assertEquals("Library 2", received.get(1).get("ICORF_Location"));
        assertEquals(0, waitingReports());
        clickDialog("Successfully Submitted", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aKeptReportIsSentWithItsQuotesLineBreaksAndAccents() {
        signInAndInstallPlans();
        // An accented letter, quotes and a line break check that the kept report reaches the
        // backend unchanged. JSONObject.quote escapes them for the callback in
        // saveFireReportOffline.
        String location = "Aisle 7, Caf\u00e9 corner: spill near \"Bay 3\"\nsecond line";
        saveFireReportOffline(location);
        setConnected(true);
        startMain();
        clickDialog("Saved Incident Reports", DialogInterface.BUTTON_POSITIVE);

        Map<String, String> received = last(BackendStub.reports());
        assertEquals("IRsubmit", received.get("Source"));
        assertEquals("Fire", received.get("ICORF_EventName"));
        assertEquals(location, received.get("ICORF_Location"));
        assertEquals(0, waitingReports());
    }

    @Test
    public void sendingKeptReportsLeavesNoCursorOrDescriptorOpen() {
        signInAndInstallPlans();
        saveFireReportOffline("Main Hall 101");
        setConnected(true);
        startMain();
        // Clears the close-guard log after startup, so only resources left open while sending are
        // examined.
        ShadowCloseGuard.reset();
        clickDialog("Saved Incident Reports", DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, waitingReports());
        // Fails on any unclosed resource whose stack passes through MenuDialogListener, naming the
        // leak in the message.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                assertTrue(open.getMessage(), !frame.getClassName().equals("app.ui.MenuDialogListener"));
            }
        }
    }

    @Test
    public void aKeptReportStaysWhenTheBackendCannotBeReached() throws Exception {
        signInAndInstallPlans();
        saveFireReportOffline("Main Hall 101");
        setConnected(true);
        startMain();
        // The stub goes down after main has started, so the send fails. finally restarts it on the
        // same port even if the click throws, so later tests still have a backend.
        BackendStub.stop();
        try {
            clickDialog("Saved Incident Reports", DialogInterface.BUTTON_POSITIVE);
        } finally {
            BackendStub.start(port);
        }
        // The failed send must leave the report in the table.
        assertEquals(1, waitingReports());
    }

    @Test
    public void decliningToKeepTheReportGoesBackToTheEvent() {
        signInAndInstallPlans();
        IncidentReportActivity report = openFireReport();
        setConnected(false);
        // With no connection, the app asks whether to keep the report. Declining returns to event
        // 1001 and stores nothing.
        bridge(report).doYouWantToSaveForLater();
        settle();
        clickDialog("No Connection", DialogInterface.BUTTON_NEGATIVE);

        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("EventID"));
        assertEquals(0, waitingReports());
    }

    @Test
    public void keptReportsCanBeDeletedUnsent() {
        signInAndInstallPlans();
        saveFireReportOffline("Main Hall 101");
        setConnected(true);
        int sent = BackendStub.reports().size();
        startMain();
        // The neutral button chooses delete, and the follow-up confirmation is accepted. The
        // backend's count must not grow.
        clickDialog("Saved Incident Reports", DialogInterface.BUTTON_NEUTRAL);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, waitingReports());
        assertEquals(sent, BackendStub.reports().size());
    }

    @Test
    public void theReportListOpensTheChosenEventsForm() {
        signInAndInstallPlans();
        ShortcutsActivity shortcuts = Robolectric.buildActivity(ShortcutsActivity.class).setup().get();
        // Finds the report entry by its label rather than by a fixed position in the list.
        int reports = shortcuts.labels.indexOf(shortcuts.getString(R.string.incidentReportTitle));
        shortcuts.listView.performItemClick(null, reports, reports);
        Intent next = shadowOf(shortcuts).getNextStartedActivity();
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class, next).setup().get();

        assertEquals(2, list.listView.getAdapter().getCount());
        assertEquals(Arrays.asList("Fire", "Medical Emergency"), list.eventNames);
        // The list shows the plan's two events with forms. Row 1 must open event 1003's form with
        // docLevel 4 and the plan name.
        list.listView.performItemClick(null, 1, 1);
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(IncidentReportActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("1003", form.getStringExtra("eventID"));
        assertEquals("Campus Emergency Plan", form.getStringExtra("planName"));
        assertEquals(4, form.getIntExtra("docLevel", 0));
        IncidentReportActivity report = Robolectric.buildActivity(IncidentReportActivity.class, form).setup().get();
        assertTrue(shadowOf(report.webView).getLastLoadDataWithBaseURL().data.contains("Is the person conscious?"));
    }

    private static IncidentReportActivity openFireReport() {
        // Clears the recorded scripts, opens event 1001's page and presses its report button. It
        // then builds the started IncidentReportActivity and settles so its page load completes.
        PageScripts.scripts.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("EventID", "1001").putExtra("PubGUID", CAMPUS_PLAN)
                .putExtra("PubTitle", "Campus Emergency Plan").putExtra("eventName", "Fire");
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        detail.reportButton.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(IncidentReportActivity.class.getName(), next.getComponent().getClassName());
        IncidentReportActivity report = Robolectric.buildActivity(IncidentReportActivity.class, next).setup().get();
        settle();
        return report;
    }

    private static void saveFireReportOffline(String location) {
        IncidentReportActivity report = openFireReport();
        // Going offline makes doWeHaveComms return empty, and the app then asks whether to keep
        // the report.
        setConnected(false);
        WebBridge bridge = bridge(report);
        assertEquals("", bridge.doWeHaveComms());
        bridge.doYouWantToSaveForLater();
        settle();
        clickDialog("No Connection", DialogInterface.BUTTON_POSITIVE);
        // Plays the page's reply to the script that collects the form, as a JSON object of its
        // fields.
        shadowOf(report.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "{\"ICORF_EventID\":\"1001\",\"ICORF_EventName\":\"Fire\",\"ICORF_Location\":" + JSONObject.quote(location) + "}");
        // Advances the main looper three seconds so delayed steps after saving run before the
        // 'Thank You' dialog is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        clickDialog("Thank You", DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the showing dialog with this title, as the user would. */
    static void clickDialog(String title, int which) {
        // Only a dialog that is showing and has a matching title counts, so dismissed dialogs
        // still in the shown list are skipped. The first match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView shown = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && shown != null && title.contentEquals(shown.getText())) {
                ((AlertDialog) dialog).getButton(which).performClick();
                settle();
                return;
            }
        }
        // Fails the test when no showing dialog has that title.
        throw new AssertionError("no dialog " + title);
    }

    private static WebBridge bridge(IncidentReportActivity report) {
        // 'Reports' is the name under which the page reaches the app's WebBridge.
        return (WebBridge) shadowOf(report.webView).getJavascriptInterface("Reports");
    }

    /** Location allowed and a network fix at hand, as on a phone. */
    static void giveLocationFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A fix from the network provider, with that provider enabled and 25 m accuracy, set as
        // the last known location.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(44.4583);
        fix.setLongitude(-93.1616);
        fix.setAccuracy(25f);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets Wi-Fi network info as either connected or disconnected, and the app reads it
        // through ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static long waitingReports() {
        // Opens the app database through its helper and counts the rows in CGIRWAITING, where kept
        // reports wait.
        SQLiteDatabase db = new IncaseofDbHelper(RuntimeEnvironment.getApplication(), "incaseof.db", null, 1).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, "CGIRWAITING");
    }

    private static Map<String, String> last(List<Map<String, String>> reports) {
        // Returns the most recent report, and throws if none was received.
        return reports.get(reports.size() - 1);
    }

    /** Submits the form as the WebView does: an urlencoded POST to the form's action. */
    private static String post(String action, Map<String, String> fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Encodes each key and value as a UTF-8 form field and joins them with '&', with no
            // separator before the first.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(action).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Returns the backend's reply body read as UTF-8.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

