/*
 * Drives the plan-reading screens in Robolectric by chaining real activities. A test signs in
 * through the shared base and installs the plans. It then "taps" a link by calling the WebView
 * client's shouldOverrideUrlLoading directly and builds the next activity from the intent that the
 * previous screen started. Pages are checked through the HTML last passed to loadDataWithBaseURL,
 * so the assertions look at generated markup. openPlan leads into DocTocActivity, openEvent
 * continues from a contents screen into EventDetailActivity, and start settles queued work so each
 * page is loaded before it is read.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** J17-J20: a plan's contents, its sub-menus, event details with actions and contacts, form variables shared between pages. */
public class PlanReadingTest extends AppTestBase {

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * yields the next started intent, or null once the queue is empty.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The returned boolean is the client's own answer on whether it handled the URL; most tests
     * here ignore it and check the started intent or the reloaded page instead.
     */
    static boolean follow(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Only the most recent loadDataWithBaseURL call counts, so after a screen reloads itself (for
     * example, switching to contacts) this returns the new page.
     */
    static String page(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /**
     * setup() takes the activity through create, start and resume. settle() then lets work the
     * screen queued finish before the test inspects it.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Installs the Campus plan and taps it in the plan list. */
    static DocTocActivity openPlan() {
        MainActivity main = signInAndInstallPlans();
        // Intents started during sign-in and install would otherwise still be queued, and
        // next(main) below would return one of them instead of the plan tap's intent.
        shadowOf(main).clearNextStartedActivities();
        // The plan list links each plan as "icoc:" followed by its ID.
        follow(main.webView, "icoc:" + CAMPUS_PLAN);
        return start(DocTocActivity.class, next(main));
    }

    /** Installs the Campus plan and answers the Office plan's password prompt (null: cancels it). */
    static MainActivity installPlans(String officePassword) {
        MainActivity main = signInAndInstallPlans();
        // The install queues the Office plan's password prompt as a for-result start. Its intent
        // is given to a real PasswordActivity, so main receives whatever result that screen itself
        // sets.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, ask.intent).setup().get();
        // A null password means cancel: the prompt's cancel button is clicked and no text is
        // entered.
        if (officePassword == null) {
            password.cancelButton.performClick();
        } else {
            password.passwordField.setText(officePassword);
            password.submitButton.performClick();
        }
        // Robolectric does not carry the result between two separately built activities, so the
        // prompt's result code and data are handed to main by hand.
        shadowOf(main).receiveResult(ask.intent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        settle();
        return main;
    }

    static EventDetailActivity openEvent(DocTocActivity toc, int eventId) {
        // Contents pages link events in the same "icoc:" plus numeric-ID form as the plan list.
        follow(toc.webView, "icoc:" + eventId);
        return start(EventDetailActivity.class, next(toc));
    }

    @Test
    public void tappingAPlanShowsItsContents() {
        DocTocActivity toc = openPlan();
        String html = page(toc.webView);
        assertEquals("Campus Emergency Plan", toc.titleView.getText().toString());
        assertTrue(html.contains("<a href=\"icoc:1001\">"));
        assertTrue(html.contains(">Fire</p>"));
        // A sub-menu link carries its event IDs, then three colours, all separated by ';'; only
        // the prefix is checked here.
        assertTrue(html.contains("<a href=\"menu:1006,1007;"));
        assertFalse(html.contains("Active Threat Alert"));
        assertTrue(html.contains("Campus alerts: dial 555-0100"));
    }

    /** The Campus plan's contents page, opened while the stand-in serves data with one text replaced. */
    private static String planPageServedWith(String text, String replacement) throws Exception {
        // The finally block restarts the backend, so later tests get the normal data even when
        // opening the plan throws.
        PlanManagementTest.serveDataWith(text, replacement);
        try {
            return page(openPlan().webView);
        } finally {
            stopBackend();
            startBackend();
        }
    }

    @Test
    public void aBannerWithADollarSignShowsAsWritten() throws Exception {
        // In a Java replacement string, '$' followed by a digit refers to a capture group. The
        // banner must still show "$5" exactly as served.
        assertTrue(planPageServedWith("Campus alerts: dial 555-0100", "Campus alerts: $5 lot closed, dial 555-0100").contains("Campus alerts: $5 lot closed, dial 555-0100"));
    }

    @Test
    public void anEventNameWithADollarSignShowsAsWritten() throws Exception {
        // Same check for an event name: the "$5" must reach the list entry unchanged.
        assertTrue(planPageServedWith("<EventName>Fire</EventName>", "<EventName>Fire $5 fine</EventName>").contains(">Fire $5 fine</p>"));
    }

    @Test
    public void thePlanInfoButtonOpensItsAlert() {
        DocTocActivity toc = openPlan();
        toc.infoButton.performClick();
        // The info button starts the plan's alert event, which for this plan has ID 1005.
        assertEquals("1005", next(toc).getStringExtra("EventID"));
    }

    @Test
    public void aSubMenuListsItsOwnEvents() {
        DocTocActivity toc = openPlan();
        // Same form as the contents page's link: IDs 1006 and 1007, then the three colours.
        follow(toc.webView, "menu:1006,1007;#FFFFFF;#1F4E79;#1F4E79");
        Intent subMenu = next(toc);
        // The sub-menu screen opens one level deeper; 0 is returned only if the extra is missing.
        assertEquals(2, subMenu.getIntExtra("docLevel", 0));
        String html = page(start(DocTocActivity.class, subMenu).webView);
        assertTrue(html.contains(">Evacuation</p>") && html.contains(">Shelter in Place</p>"));
        // The sub-menu lists only its own events, so the top-level Fire event 1001 must be absent.
        assertFalse(html.contains("icoc:1001"));
    }

    @Test
    public void anEventShowsItsActionsThenItsContactsAndCallsAfterConfirming() {
        EventDetailActivity event = openEvent(openPlan(), 1001);
        assertTrue(page(event.webView).contains("Pull the nearest fire alarm."));
        event.contactsButton.performClick();
        String contacts = page(event.webView);
        assertTrue(contacts.contains("<a href=\"tel:555-0100\">"));
        assertTrue(contacts.contains("<a href=\"mailto:safety@northfield.example\">"));
        // Tapping a phone link does not dial at once; it shows a confirmation dialog, and only its
        // positive button starts the ACTION_VIEW intent for the number.
        follow(event.webView, "tel:555-0100");
        settle();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent call = next(event);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:555-0100", call.getDataString());
    }

    @Test
    public void theAppsOwnLinksOnAnEventPageStayInTheApp() {
        EventDetailActivity event = openEvent(openPlan(), 1001);
        // The scheme is read from resources, so the test follows whatever the app is configured
        // with.
        String scheme = event.getString(R.string.planLinkScheme);
        // The link's number 2 arrives at the event screen as EventID "1002".
        follow(event.webView, scheme + "//openevent=2");
        assertEquals("1002", next(event).getStringExtra("EventID"));
        follow(event.webView, scheme + "//openplan?pg=" + OFFICE_PLAN);
        Intent plan = next(event);
        assertEquals(MainActivity.class.getName(), plan.getComponent().getClassName());
        // The openplan intent's data URI must also resolve to MainActivity through the package
        // manager, so the same link works when another app opens it.
        Intent fromOutside = new Intent(Intent.ACTION_VIEW, plan.getData());
        assertEquals(MainActivity.class.getName(), event.getPackageManager().resolveActivity(fromOutside, 0).activityInfo.name);
    }

    @Test
    public void aValueSavedOnOnePageFillsAnotherPageOfThePlan() {
        DocTocActivity toc = openPlan();
        // A value saved with an "icodata:" name=value link is URL-decoded before storing, so "%20"
        // becomes a space.
        follow(openEvent(toc, 1001).webView, "icodata:Building=O'Neil%20Hall");
        EventDetailActivity medical = openEvent(toc, 1003);
        medical.reportButton.performClick();
        IncidentReportActivity report = start(IncidentReportActivity.class, next(medical));
        // An "icovars:" link lists the variables a page wants. The screen answers by evaluating
        // JavaScript that sets each field.
        follow(report.webView, "icovars:Building,Floor");
        // The apostrophe is escaped as \' so the single-quoted JavaScript string is not cut off at
        // "O".
        assertTrue(shadowOf(report.webView).getLastEvaluatedJavascript()
                .contains("getElementById('Building').value = 'O\\'Neil Hall'"));
    }

    @Test
    public void anEventNamedByTheCallerOpensDirectly() {
        signInAndInstallPlans();
        // A PubGUID plus an "ev" extra makes the contents screen forward straight to that event on
        // start.
        Intent intent = new Intent().putExtra("PubGUID", CAMPUS_PLAN).putExtra("ev", "1002");
        Intent detail = next(start(DocTocActivity.class, intent));
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("EventID"));
    }

    @Test
    public void aPlanNoLongerOnTheDeviceSaysSo() {
        signInAndInstallPlans();
        // This GUID belongs to no installed plan, so the contents screen shows a notice instead of
        // a list.
        DocTocActivity toc = start(DocTocActivity.class, new Intent().putExtra("PubGUID", "0a0b0c0d-0000-4000-8000-000000000000"));
        assertTrue(page(toc.webView).contains("Requested Playbook no longer on this device."));
    }

    @Test
    public void aDeclinedLinkOpensNothing() {
        EventDetailActivity event = openEvent(openPlan(), 1001);
        follow(event.webView, "mailto:safety@northfield.example");
        settle();
        // Declining the confirmation dialog must leave the started-intent queue empty.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(event));
    }
}
