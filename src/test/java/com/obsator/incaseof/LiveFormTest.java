/*
 * Exercises the live-form flow under Robolectric. It installs the password-protected office plan,
 * opens its hazard event, presses the report button, then checks the request the form posts and
 * the hidden fields the app writes into the loaded page. The helpers run in a fixed order:
 * installOfficePlan signs in and answers the plan's password screen, openHazardForm clears the
 * captured scripts and follows the report button into LiveFormActivity, and hiddenFields reads
 * back the scripts that IncidentReportTest.PageScripts recorded. Other tests switch off location
 * or connectivity, or serve altered backend data, to check how the event page and the form behave.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** J25 fill a live form. */
@Config(shadows = IncidentReportTest.PageScripts.class)
public class LiveFormTest extends AppTestBase {
    private static final String FORM_GUID = "c1d2e3f4-a5b6-4c7d-8e9f-0a1b2c3d4e51";

    /**
     * Restarting after every test returns the backend to its own data after a test that called
     * serveDataWith, so the next test does not see the replaced text.
     */
    @After
    public void restoreBackend() throws Exception {
        stopBackend();
        startBackend();
    }

    @Test
    public void theEventsReportButtonOpensItsLiveFormWhichTheAppFills() {
        installOfficePlan();
        // The fix is given before the form opens; the assertions below expect numeric coordinates
        // to reach the page, while the location-off test expects a text in the latitude field
        // instead.
        IncidentReportTest.giveLocationFix();
        LiveFormActivity form = openHazardForm();
        // The form's WebView is shadowed by PostingWebView, which records the URL and body of a
        // POST; the expected URL carries the GUIDs and email, and the plan password travels only
        // in the body.
        PostingWebView web = (PostingWebView) Shadow.extract(form.webView);
        String url = web.postedUrl;
        // The email in the query is URL-encoded, so its @ appears as %40.
        assertEquals("http://127.0.0.1:" + port + "/AppBackend/LiveForm/Default.aspx?fg=" + FORM_GUID + "&pg=" + OFFICE_PLAN
                + "&em=alex%40example.org", url);
        assertEquals("pw=" + PASSWORD, web.postedData);

        // Robolectric does not run page callbacks by itself, so onPageFinished is called by hand;
        // this is when the app writes its field scripts, and settle runs the queued work before
        // they are read.
        shadowOf(form.webView).getWebViewClient().onPageFinished(form.webView, url);
        settle();
        Map<String, String> fields = hiddenFields();
        assertEquals("44.4583", fields.get("ICORF_Latitude"));
        assertEquals("-93.1616", fields.get("ICORF_Longitude"));
        assertEquals(EMAIL, fields.get("ICORF_email_address"));
        assertEquals("com.syvetia.incaseof", fields.get("ICORF_BundleID"));
    }

    @Test
    public void anEventWithOnlyALiveFormShowsItsEmptyPageAndReportButton() throws Exception {
        // Restarts the backend with the event's description text replaced by an empty string,
        // leaving an event that has only its live form.
        PlanManagementTest.serveDataWith("<![CDATA[<p>Report a hazard in the office with the live form.</p>]]>", "");
        installOfficePlan();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("EventID", "2003").putExtra("PubGUID", OFFICE_PLAN).putExtra("PubTitle", "Office Safety Playbook");
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        // The report button must still be shown, and the rendered page must keep the content div
        // with nothing inside it.
        assertEquals(View.VISIBLE, detail.reportButton.getVisibility());
        assertTrue(shadowOf(detail.webView).getLastLoadDataWithBaseURL().data.contains("<div id=\"content\">\n\n</div>"));
    }

    @Test
    public void withLocationOffTheUserIsAskedAndTheFormStillGetsTheDeviceFields() {
        installOfficePlan();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location disabled, finishing the page makes the app show the "Location Services are
        // Off." dialog.
        shadowOf(locations).setLocationEnabled(false);
        LiveFormActivity form = openHazardForm();
        shadowOf(form.webView).getWebViewClient().onPageFinished(form.webView, shadowOf(form.webView).getLastLoadedUrl());
        settle();
        // Declining the dialog with its negative button still fills the fields: latitude gets the
        // text "Location not available" and the email is still set.
        IncidentReportTest.clickDialog("Location Services are Off.", DialogInterface.BUTTON_NEGATIVE);

        Map<String, String> fields = hiddenFields();
        assertEquals("Location not available", fields.get("ICORF_Latitude"));
        assertEquals(EMAIL, fields.get("ICORF_email_address"));
    }

    @Test
    public void withoutConnectionTheFormFromThePlanPageIsNotOpenedAndOkGoesBack() {
        installOfficePlan();
        // With no connection, following the event link from the plan contents still starts
        // LiveFormActivity, but the test expects that activity neither to load a URL nor to post
        // anything.
        IncidentReportTest.setConnected(false);
        Intent plan = new Intent(RuntimeEnvironment.getApplication(), DocTocActivity.class).putExtra("PubGUID", OFFICE_PLAN);
        DocTocActivity toc = Robolectric.buildActivity(DocTocActivity.class, plan).setup().get();
        settle();
        // The contents page's client intercepts the icoc-irev link for event 2003, and the
        // activity it starts is the one built into the form below.
        shadowOf(toc.webView).getWebViewClient().shouldOverrideUrlLoading(toc.webView, "icoc-irev:2003");
        Intent next = shadowOf(toc).getNextStartedActivity();
        LiveFormActivity form = Robolectric.buildActivity(LiveFormActivity.class, next).setup().get();

        assertNull(shadowOf(form.webView).getLastLoadedUrl());
        assertNull(((PostingWebView) Shadow.extract(form.webView)).postedUrl);
        // Pressing OK on the no-internet dialog starts DocTocActivity again with the same EventID,
        // which is how the form goes back.
        IncidentReportTest.clickDialog(form.getString(R.string.noInternet), DialogInterface.BUTTON_POSITIVE);
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(DocTocActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("2003", back.getStringExtra("EventID"));
    }

    /** The hidden fields the app set with document.getElementById(key).value = value. */
    private static Map<String, String> hiddenFields() {
        // Every captured script is joined with newlines before matching, because "." does not
        // match a line break; the greedy value group therefore stops at its own line. For example,
        // "document.getElementById('ICORF_Latitude').value = '44.4583';" gives the key
        // ICORF_Latitude and the value 44.4583.
        Map<String, String> fields = new HashMap<>();
        Matcher m = Pattern.compile("getElementById\\('(\\w+)'\\)\\.value = '(.*)';")
                .matcher(String.join("\n", IncidentReportTest.PageScripts.scripts));
        // A key assigned twice keeps its last value, because HashMap.put overwrites the earlier
        // one.
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        return fields;
    }

    private static void installOfficePlan() {
        MainActivity main = signInAndInstallPlans();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        // signInAndInstallPlans leaves several activities started for a result; each call removes
        // one, and the loop discards them until the PasswordActivity request. If no such request
        // is queued, ask becomes null and the loop throws a NullPointerException.
        while (!ask.intent.getComponent().getClassName().equals(PasswordActivity.class.getName())) {
            ask = shadowOf(main).getNextStartedActivityForResult();
        }
        PasswordActivity page = Robolectric.buildActivity(PasswordActivity.class, ask.intent).setup().get();
        page.passwordField.setText(OFFICE_PLAN_PASSWORD);
        page.submitButton.performClick();
        // The page's result code and intent are handed to MainActivity as the answer to that
        // request, and settle lets the plan install.
        shadowOf(main).receiveResult(ask.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
    }

    private static LiveFormActivity openHazardForm() {
        // The script list is static and survives across pages and tests, so it is cleared first;
        // hiddenFields then sees only scripts from this form.
        IncidentReportTest.PageScripts.scripts.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("EventID", "2003").putExtra("PubGUID", OFFICE_PLAN)
                .putExtra("PubTitle", "Office Safety Playbook").putExtra("eventName", "Hazard Report");
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        // The report button must start LiveFormActivity; the assertion fails before the form is
        // built from any other intent.
        detail.reportButton.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(LiveFormActivity.class.getName(), next.getComponent().getClassName());
        LiveFormActivity form = Robolectric.buildActivity(LiveFormActivity.class, next).setup().get();
        settle();
        return form;
    }
}
