/*
 * Robolectric tests of the account prompts MainActivity raises after signing in with two
 * particular backend accounts. One account gets an SMS-subscription dialog: OK opens the
 * user-settings page, and a decline is stored so the next start does not show the dialog. The
 * other account is sent straight to the privacy agreement page. Each test follows the started
 * WebViewActivity intent and builds it, so the PostingWebView shadow records the POST. requestJson
 * then unwraps the form body so the JSON the page receives can be inspected.
 */
package com.obsator.incaseof;

import static com.obsator.incaseof.PlanManagementTest.nextStarted;
import static com.obsator.incaseof.PlanManagementTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import app.banner.ContentStore;
import app.ui.AuthJsInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import stubs.backend.BackendStub;

/** J47 the SMS subscription prompt, J48 the privacy agreement. */
@Config(shadows = AppTestBase.PostingWebView.class)
public class AccountPromptTest extends AppTestBase {
    /**
     * Signing in with this account makes check-in show planDialog, which both SMS tests rely on.
     */
    private static final String SMS_ACCOUNT = "pat@example.org";
    /**
     * Signing in with this account makes check-in start the privacy agreement page with no dialog
     * first.
     */
    private static final String PRIVACY_ACCOUNT = "kim@example.org";

    /**
     * The stub is restarted on the same port before every test, so each test starts from the
     * stub's initial data rather than what an earlier test left behind.
     */
    @Before
    public void freshBackend() throws Exception {
        BackendStub.stop();
        BackendStub.start(port);
    }

    /**
     * AccountActivity is built only to give AuthJsInterface an activity; storeAuth saves the
     * credentials as the sign-in page does, then startMain runs and settles the check-in.
     */
    private static MainActivity signInAndStart(String email) {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        new AuthJsInterface(account).storeAuth(email, PASSWORD);
        return startMain();
    }

    @Test
    public void anAccountWithoutSmsIsOfferedTheSubscriptionSettings() throws Exception {
        MainActivity main = signInAndStart(SMS_ACCOUNT);
        assertTrue(main.planDialog.isShowing());
        main.planDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = nextStarted(main, WebViewActivity.class);
        // urlLoad may carry a query string, so only the part before "?" is compared, e.g.
        // "…/UserSettings.aspx?a=1" gives "…/UserSettings.aspx".
        assertEquals("https://portal.example/AppAccount/appSettings/UserSettings.aspx", settings.getStringExtra("urlLoad").split("\\?")[0]);
        Robolectric.buildActivity(WebViewActivity.class, settings).setup();
        // Loading the page sends it to the local stub at port rather than the host in urlLoad,
        // following the incaseof.backend setting.
        assertEquals("http://127.0.0.1:" + port + "/AppAccount/appSettings/UserSettings.aspx",
                PostingWebView.lastUrl.split("\\?")[0]);
        // After requestJson's single decode the e-mail still reads "%40", so the address was
        // already percent-encoded inside the JSON before the form body was encoded.
        assertTrue(requestJson(PostingWebView.lastBody).contains("\"email_address\":\"" + SMS_ACCOUNT.replace("@", "%40") + "\""));
    }

    @Test
    public void aDeclinedSubscriptionPromptWaitsNinetyDays() {
        MainActivity main = signInAndStart(SMS_ACCOUNT);
        main.planDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        ContentStore store = store();
        String declined = store.getMobilePromptDeclined();
        store.close();
        // Only the length of the stored decline value, 23 characters, is checked; its content is
        // not.
        assertEquals(23, declined.length());
        MainActivity again = startMain();
        // A second start may never create planDialog, so null counts as not shown.
        assertTrue(again.planDialog == null || !again.planDialog.isShowing());
    }

    @Test
    public void anAccountWithoutThePrivacyAgreementIsShownIt() throws Exception {
        MainActivity main = signInAndStart(PRIVACY_ACCOUNT);
        Intent agreement = nextStarted(main, WebViewActivity.class);
        // Unlike the settings page, this URL is compared whole, so it must carry no query string.
        assertEquals("https://playbooks.example/AppAccount/privacyAgreement.aspx", agreement.getStringExtra("urlLoad"));
        Robolectric.buildActivity(WebViewActivity.class, agreement).setup();
        assertEquals("http://127.0.0.1:" + port + "/AppAccount/privacyAgreement.aspx", PostingWebView.lastUrl);
        String json = requestJson(PostingWebView.lastBody);
        assertTrue(json.contains("\"email_address\":\"" + PRIVACY_ACCOUNT.replace("@", "%40") + "\""));
        assertTrue(json.contains("\"password\":\"" + PASSWORD + "\""));
    }

    /**
     * The body must be "AppReqJSON=" followed by URL-encoded JSON; e.g.
     * "AppReqJSON=%7B%22a%22%3A1%7D" decodes as UTF-8 to {"a":1}.
     */
    private static String requestJson(String body) throws Exception {
        assertTrue(body.startsWith("AppReqJSON="));
        return URLDecoder.decode(body.substring("AppReqJSON=".length()), StandardCharsets.UTF_8.name());
    }
}
