/*
 * Drives login, account creation and use without an account by feeding the WebView callbacks by
 * hand. Robolectric's WebView loads no pages. Each test calls the recorded WebViewClient's
 * onPageFinished or shouldOverrideUrlLoading with portal URLs on the BackendStub port, calls the
 * JavaScript interface directly, and answers evaluateJavascript callbacks itself. Each flow ends
 * by checking the activity started next; where that is MainActivity, the test runs it and checks
 * the store or the dialog.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.banner.ContentStore;
import app.ui.AuthJsInterface;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J2 log in, J3 create an account, J4 use the app without an account. */
public class SignInTest extends AppTestBase {

    /**
     * The port is appended per call, because AppTestBase picks a free port at class start.
     */
    private static final String PORTAL = "http://127.0.0.1:";

    @After
    public void restoreLoginRedirect() {
        // Static state outlives a single test in the same JVM, so the flag goes back to true after
        // every test.
        MainActivity.loginRedirect = true;
    }

    @Test
    public void logInStoresTheAccountAndTheAppOffersItsPlans() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, clickOnLogin(R.id.btnSignIn)).setup().get();
        // The sign-in page must carry appVersion=39. startsWith allows further query parameters
        // after it.
        assertTrue(shadowOf(account.webView).getLastLoadedUrl()
                .startsWith(PORTAL + port + "/AppAccount/Default.aspx?appVersion=39"));
        WebViewClient page = shadowOf(account.webView).getWebViewClient();
        // The steps run in this order: the login page finishes, the page stores the credentials,
        // then Default.aspx finishes. The restart is expected only after the last step.
        page.onPageFinished(account.webView, PORTAL + port + "/AppAccount/login39.aspx");
        AuthJsInterface icoc = (AuthJsInterface) shadowOf(account.webView).getJavascriptInterface("icocInterface");
        icoc.storeAuth(EMAIL, PASSWORD);
        page.onPageFinished(account.webView, PORTAL + port + "/AppAccount/Default.aspx");

        Intent restart = shadowOf(account).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // A restart after sign-in carries authFlag=true.
        assertTrue(restart.getBooleanExtra("authFlag", false));
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        settle();
        // Once restarted, MainActivity's check-in with the stored account offers that account's
        // plans for download.
        assertEquals("Confirm Playbook Download", SyncTest.dialogTitle());
    }

    @Test
    public void singleSignOnAccountWithoutPasswordGetsItsPlans() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        WebViewClient page = shadowOf(account.webView).getWebViewClient();
        page.onPageFinished(account.webView, PORTAL + port + "/AppAccount/Default.aspx");
        // The callback saved right after Default.aspx finished belongs to the page's script.
        // Answering it with a JSON-quoted string, as evaluateJavascript delivers results, mimics
        // the page's reply after storeSSO.
        ValueCallback<String> pageScript = shadowOf(account.webView).getLastEvaluatedJavascriptCallback();
        ((AuthJsInterface) shadowOf(account.webView).getJavascriptInterface("icocInterface"))
                .storeSSO(EMAIL, "0e9d8c7b-6a5f-4e3d-9c1b-0a9f8e7d6c95");
        pageScript.onReceiveValue("\"storeSSO okay\"");

        Intent restart = shadowOf(account).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        settle();
        clickLatestDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        // Accepting the offer installs the Campus plan at the backend's version 3.
        assertEquals("3", SyncTest.planColumn(CAMPUS_PLAN, "VERSION"));
    }

    @Test
    public void createAccountStoresTheNewAccountAndReturnsToTheApp() {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, clickOnLogin(R.id.btnSignUp))
                .setup().get();
        assertTrue(shadowOf(create.webView).getLastLoadedUrl().startsWith(PORTAL + port + "/appaccount/newacct.aspx"));
        WebViewClient page = shadowOf(create.webView).getWebViewClient();
        List<ValueCallback<String>> fieldReads = new ArrayList<>();
        // Swaps the activity's webView for one whose evaluateJavascript only collects callbacks,
        // so the test can answer each field read. The client in page was captured before the swap
        // and stays in use.
        create.webView = new WebView(create) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                fieldReads.add(resultCallback);
            }
        };
        page.shouldOverrideUrlLoading(create.webView, PORTAL + port + "/appaccount/login.aspx");
        // Answers follow the order of the evaluateJavascript calls: first the email, then the
        // password.
        fieldReads.get(0).onReceiveValue("\"sam@example.org\"");
        fieldReads.get(1).onReceiveValue("\"N3wPass!\"");
        page.onPageFinished(create.webView, PORTAL + port + "/appaccount/success.aspx");

        Intent restart = shadowOf(create).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // This restart carries restart=true rather than authFlag.
        assertTrue(restart.getBooleanExtra("restart", false));
        ContentStore store = SyncTest.store();
        assertEquals("sam@example.org", store.getAccountEmail());
        assertEquals("N3wPass!", store.getAccountPassword());
        // Each store() opens its own ContentStore, so the caller closes it.
        store.close();
    }

    @Test
    public void useWithoutAccountOpensThePlanListAndStaysThere() {
        Intent next = clickOnLogin(R.id.btnHelp);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        // No next activity means MainActivity did not send the user on to another screen, such as
        // the login screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(shadowOf(main.webView).getLastLoadDataWithBaseURL().data.contains("<title>Playbooks</title>"));
    }

    private static Intent clickOnLogin(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // Each login button finishes LoginActivity and returns the intent it started.
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }
}
