/*
 * Robolectric tests of the backend pages opened from an installed plan's contents, the alerts hub
 * and MainActivity, covering polls, notifications, chat and task lists, and issue management. Most
 * tests install the Campus plan and open DocTocActivity. They hand a link to its WebViewClient and
 * build WebViewActivity from the started intent, so the PostingWebView shadow records the URL and
 * body it POSTed. Account pages keep only the e-mail in the URL and POST the password and device
 * guid, while chat and task pages POST everything to a fixed path. Events opened directly are made
 * to follow a link by rewriting their AltAction in the app's SQLite database. The issue tests
 * cover sign-in, a missing account or network, deep links and how the issue page routes its links.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.ui.IncaseofDbHelper;
import app.ui.PendingListStore;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

/** J35 plan polls, J36 send a notification / sent log / template, J37 chat plans and task lists, J39 issue management. */
@Config(shadows = AppTestBase.PostingWebView.class)
public class CollaborationTest extends AppTestBase {

    /**
     * Full credential suffix for pages whose body carries all the parameters, such as chat, task
     * and issue sign-in.
     */
    private static final String CREDENTIALS = "&em=alex%40example.org&pw=" + PASSWORD + "&adg=";
    /** A page that needs the account: the password and device guid are POSTed, only the e-mail stays in the URL. */
    private static final String EMAIL_QUERY = "&em=alex%40example.org";
    /**
     * Exact POST body expected from account pages; adg is empty because the account signs in with
     * a password.
     */
    private static final String SECRETS = "pw=" + PASSWORD + "&adg=";

    /**
     * The same reset as AlertsTest's, since these static lists and the poll flag outlive
     * activities.
     */
    @Before
    public void noPendingLists() {
        PendingListStore.clearFirstGroup();
        PendingListStore.clearSecondGroup();
        PendingListStore.keys.clear();
        PendingListStore.values.clear();
        MainActivity.pollDialogShown = false;
    }

    /**
     * Every page is loaded from the local stub whatever host the app holds, so expected URLs are
     * built from port and the path alone.
     */
    private static String backend(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    /**
     * The queue is emptied after opening so that followLink's lastStarted returns only the intent
     * the link started.
     */
    private static DocTocActivity openCampusPlan() {
        DocTocActivity toc = Robolectric.buildActivity(DocTocActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocTocActivity.class).putExtra("PubGUID", CAMPUS_PLAN)).setup().get();
        settle();
        AlertsTest.lastStarted();
        return toc;
    }

    /**
     * shouldOverrideUrlLoading must return true, showing the app handled the link itself, for link
     * forms such as "poll-start" or "chatplan:1001".
     */
    private static Intent followLink(DocTocActivity toc, String link) {
        WebViewClient page = shadowOf(toc.webView).getWebViewClient();
        assertTrue(page.shouldOverrideUrlLoading(toc.webView, link));
        return AlertsTest.lastStarted();
    }

    /**
     * Builds IssueManagementActivity directly with the site URL and the "expire=f" body that the
     * app's own entry sends, skipping MainActivity.
     */
    private static IssueManagementActivity openIssuePage() {
        signIn();
        Intent issues = new Intent(RuntimeEnvironment.getApplication(), IssueManagementActivity.class)
                .putExtra("urlLoad", "https://issues.vendor.example/CookieAuth/SignIn").putExtra("postData", "expire=f");
        return Robolectric.buildActivity(IssueManagementActivity.class, issues).setup().get();
    }

    /**
     * The cast only holds because the class runs with the PostingWebView shadow.
     */
    private static PostingWebView posted(WebView view) {
        return (PostingWebView) Shadow.extract(view);
    }

    private static PostingWebView postedBy(Intent page) {
        return posted(Robolectric.buildActivity(WebViewActivity.class, page).setup().get().webView);
    }

    private static void assertPostedWithSecrets(String url, Intent page) {
        PostingWebView web = postedBy(page);
        assertEquals(url, web.postedUrl);
        assertEquals(SECRETS, web.postedData);
    }

    /**
     * Writes the event's AltAction into incaseof.db through bound arguments. The database is
     * closed before DocTocActivity reads it.
     */
    private static void setAltAction(String eventId, String altAction) {
        SQLiteDatabase db = new IncaseofDbHelper(RuntimeEnvironment.getApplication(), "incaseof.db", null, 1).getWritableDatabase();
        db.execSQL("update CGEvent set AltAction = ? where EventID = ?", new Object[]{altAction, eventId});
        db.close();
    }

    /**
     * Unlike openCampusPlan, this neither settles nor empties the started queue; the caller reads
     * what opening the event started right away.
     */
    private static DocTocActivity openEvent(String eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocTocActivity.class)
                .putExtra("PubGUID", CAMPUS_PLAN).putExtra("ev", eventId);
        return Robolectric.buildActivity(DocTocActivity.class, intent).setup().get();
    }

    @Test
    public void pollStartLinkOpensThePlansPollStartPage() {
        signInAndInstallPlans();
        Intent page = followLink(openCampusPlan(), "poll-start");
        // PS_GUID names the plan the link was followed from; the e-mail stays in the query and the
        // other secrets are POSTed.
        assertPostedWithSecrets(backend("/AppBackend/PollStart/?PS_GUID=" + CAMPUS_PLAN + EMAIL_QUERY), page);
    }

    @Test
    public void pollManageAndViewLinksOpenTheirPages() {
        signInAndInstallPlans();
        DocTocActivity toc = openCampusPlan();
        // Each link gets its own query key: PM_GUID for manage and PV_GUID for view, both set to
        // the plan.
        assertPostedWithSecrets(backend("/AppBackend/PollManage/?PM_GUID=" + CAMPUS_PLAN + EMAIL_QUERY), followLink(toc, "poll-manage"));
        assertPostedWithSecrets(backend("/AppBackend/PollView/?PV_GUID=" + CAMPUS_PLAN + EMAIL_QUERY), followLink(toc, "poll-view"));
    }

    @Test
    public void pollEventOpenedDirectlyUsesItsPlan() {
        signInAndInstallPlans();
        // Giving event 1003 the "poll-view" AltAction makes opening the event itself start the
        // PollView page for its plan, with no link followed.
        setAltAction("1003", "poll-view");
        openEvent("1003");
        assertPostedWithSecrets(backend("/AppBackend/PollView/?PV_GUID=" + CAMPUS_PLAN + EMAIL_QUERY), AlertsTest.lastStarted());
    }

    @Test
    public void sendNotificationLinkOpensTheSendPageForThePlan() {
        signInAndInstallPlans();
        Intent page = followLink(openCampusPlan(), "notif-send");
        assertPostedWithSecrets(backend("/AppBackend/SendNotification/?PUB_GUID=" + CAMPUS_PLAN + EMAIL_QUERY), page);
    }

    @Test
    public void sentLogAndTemplateLinksOpenTheirPages() {
        signInAndInstallPlans();
        DocTocActivity toc = openCampusPlan();
        // The guid after "notif-view:" becomes PUB_GUID, so this page is for the library rather
        // than the plan.
        assertPostedWithSecrets(backend("/AppBackend/SendNotificationLog/?PUB_GUID=" + LIBRARY + EMAIL_QUERY),
                followLink(toc, "notif-view:" + LIBRARY));
        assertPostedWithSecrets(backend("/AppBackend/PushTemplate/?PS_GUID=" + CAMPUS_PLAN + EMAIL_QUERY), followLink(toc, "push-template"));
    }

    @Test
    public void chatFromTheAlertsHubPostsTheChatPlanPage() {
        // Hub position 5 lists the chat plans; settle lets the list's background load finish
        // before row 0 is read.
        Intent lists = AlertsTest.clickItem(AlertsTest.openAlerts(signInAndInstallPlans()), 5);
        ActiveLists chats = Robolectric.buildActivity(ActiveLists.class, lists).setup().get();
        settle();
        assertEquals("Fire response team", chats.listView.getItemAtPosition(0).toString());
        chats.listView.performItemClick(null, 0, 0);
        Intent page = AlertsTest.lastStarted();
        // The chat page is opened with goingTo set to "socket".
        assertEquals("socket", page.getStringExtra("goingTo"));
        PostingWebView web = postedBy(page);
        assertEquals(backend("/CollabPlanChatMVC/ChatPlan"), web.postedUrl);
        // Body: the plan, an empty RefPubGUID, the chat's event 1001, then the full credential
        // suffix.
        assertEquals("PubGUID=" + CAMPUS_PLAN + "&RefPubGUID=&EventID=1001" + CREDENTIALS, web.postedData);
    }

    @Test
    public void taskListFromTheAlertsHubPostsTheTaskPlanPage() {
        // Hub position 6 lists the task lists; its first row carries event 1002.
        Intent lists = AlertsTest.clickItem(AlertsTest.openAlerts(signInAndInstallPlans()), 6);
        ActiveLists tasks = Robolectric.buildActivity(ActiveLists.class, lists).setup().get();
        settle();
        tasks.listView.performItemClick(null, 0, 0);
        PostingWebView web = postedBy(AlertsTest.lastStarted());
        assertEquals(backend("/CollabPlanChatMVC/TaskPlan"), web.postedUrl);
        assertEquals("PubGUID=" + CAMPUS_PLAN + "&RefPubGUID=&EventID=1002" + CREDENTIALS, web.postedData);
    }

    @Test
    public void chatLinkInAPlanPostsTheChatPlanPage() {
        signInAndInstallPlans();
        // The number after "chatplan:" becomes EventID in the posted body.
        PostingWebView web = postedBy(followLink(openCampusPlan(), "chatplan:1001"));
        assertEquals(backend("/CollabPlanChatMVC/ChatPlan"), web.postedUrl);
        assertEquals("PubGUID=" + CAMPUS_PLAN + "&RefPubGUID=&EventID=1001" + CREDENTIALS, web.postedData);
    }

    @Test
    public void chatEventOpenedDirectlyPostsItsOwnEvent() {
        signInAndInstallPlans();
        // Event 1001's own AltAction names the same event, so the posted body matches the link
        // case.
        setAltAction("1001", "chatplan:1001");
        openEvent("1001");
        PostingWebView web = postedBy(AlertsTest.lastStarted());
        assertEquals("PubGUID=" + CAMPUS_PLAN + "&RefPubGUID=&EventID=1001" + CREDENTIALS, web.postedData);
    }

    @Test
    public void issueManagementSignsInToTheIssueSite() {
        MainActivity main = signInAndInstallPlans();
        // secondButton opens issue management when an account is signed in.
        main.secondButton.performClick();
        Intent issues = AlertsTest.lastStarted();
        assertEquals(IssueManagementActivity.class.getName(), issues.getComponent().getClassName());
        IssueManagementActivity site = Robolectric.buildActivity(IssueManagementActivity.class, issues).setup().get();
        // The issue site's sign-in path is kept but sent to the local stub.
        assertEquals(backend("/CookieAuth/SignIn"), posted(site.webView).postedUrl);
        // Sign-in body: the "expire=f" extra, the credentials, then "&IsMobileApp=T".
        assertEquals("expire=f" + CREDENTIALS + "&IsMobileApp=T", posted(site.webView).postedData);
    }

    @Test
    public void issueManagementNeedsAnAccount() {
        MainActivity main = startMain();
        // Empties the queue from startup so the null after the click reflects only the click.
        AlertsTest.lastStarted();
        main.secondButton.performClick();
        assertNull(AlertsTest.lastStarted());
        // Without an account nothing starts, and a dialog titled alertTitleAccountNeeded is shown.
        assertEquals(main.getString(R.string.alertTitleAccountNeeded), AlertsTest.dialogTitle(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void issueManagementWithoutConnectionSaysSoAndPostsNothing() {
        signIn();
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(
                android.net.ConnectivityManager.class));
        // No active network: the activity must post nothing and show a noInternet dialog.
        network.setActiveNetworkInfo(null);
        Intent issues = new Intent(RuntimeEnvironment.getApplication(), IssueManagementActivity.class)
                .putExtra("urlLoad", "https://issues.vendor.example/CookieAuth/SignIn").putExtra("postData", "expire=f");
        IssueManagementActivity site = Robolectric.buildActivity(IssueManagementActivity.class, issues).setup().get();
        assertNull(posted(site.webView).postedUrl);
        assertEquals(site.getString(R.string.noInternet), AlertsTest.dialogTitle(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void issueDeepLinkSignsInThenOpensTheIssue() {
        signInAndInstallPlans();
        // Deep link to issue 42; MainActivity starts issue management, which signs in before
        // opening the issue.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("iba-icoc-incaseof://issuedetail?id=42"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        Intent issues = AlertsTest.lastStarted();
        IssueManagementActivity site = Robolectric.buildActivity(IssueManagementActivity.class, issues).setup().get();
        assertEquals("expire=f" + CREDENTIALS + "&IsMobileApp=T", posted(site.webView).postedData);
        // Once the sign-in page starts loading, the activity loads the issue path with its query
        // on the backend host.
        shadowOf(site.webView).getWebViewClient().onPageStarted(site.webView, backend("/CookieAuth/SignIn"), null);
        assertEquals(backend("/issuedetail?id=42"), shadowOf(site.webView).getLastLoadedUrl());
    }

    @Test
    public void issuePageLinksElsewhereOpenOutsideAndPhoneNumbersAskFirst() {
        IssueManagementActivity site = openIssuePage();
        WebViewClient page = shadowOf(site.webView).getWebViewClient();
        // A link to another host returns true and opens outside the app with ACTION_VIEW.
        assertTrue(page.shouldOverrideUrlLoading(site.webView, "https://www.example.org/map"));
        Intent outside = AlertsTest.lastStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/map", outside.getDataString());
        // A backend link returns false, so the WebView loads it itself.
        assertTrue(!page.shouldOverrideUrlLoading(site.webView, backend("/issues/42")));
        // A tel: link is taken by the app but starts nothing; the number is held in pending rather
        // than dialled.
        assertTrue(page.shouldOverrideUrlLoading(site.webView, "tel:5551234"));
        settle();
        assertNull(AlertsTest.lastStarted());
        assertEquals("tel:5551234", site.pending);
    }

    @Test
    public void intentLinksOnTheIssuePageOpenOnlyBrowsableScreensAndNoEmptyFallback() {
        IssueManagementActivity site = openIssuePage();
        WebViewClient page = shadowOf(site.webView).getWebViewClient();
        AlertsTest.lastStarted();
        // The intent: URI is turned into an intent with the iba-icoc-incaseof data URI and the
        // BROWSABLE category, and with no component or selector.
        assertTrue(page.shouldOverrideUrlLoading(site.webView, "intent://issuedetail?id=42#Intent;scheme=iba-icoc-incaseof;end"));
        Intent opened = AlertsTest.lastStarted();
        assertEquals("iba-icoc-incaseof://issuedetail?id=42", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(opened.getComponent());
        assertNull(opened.getSelector());

        site.webView.loadUrl(backend("/issues/42"));
        // An intent link naming another package with no fallback URL starts nothing, and the
        // WebView stays on the page it had loaded.
        assertTrue(page.shouldOverrideUrlLoading(site.webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertNull(AlertsTest.lastStarted());
        assertEquals(backend("/issues/42"), shadowOf(site.webView).getLastLoadedUrl());
    }
}
