/*
 * Covers the settings screen and the screens it leads to: account web pages, flashlight and alarm
 * tone, plan ownership, about/FAQ/terms/privacy/feedback pages and the database debug view.
 * openSettings opens the screen for one plan. follow taps a settings link, requires the page to
 * handle it, and returns the intent it started. start checks the intent's target before building
 * that screen, and lastStarted drains the queue, keeping the last intent for a given class. The
 * camera, torch flag and audio track live in static AppState fields shared across activities and
 * tests. releaseDevice resets them after each test.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import app.banner.ContentStore;
import app.ui.AppState;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;

/** J43 settings screen, J44 account web settings, J50 flashlight and alarm tone, J51 plan ownership, J53 about/FAQ/terms/privacy/feedback, J54 database debug. */
public class SettingsTest extends AppTestBase {

    /**
     * AppState's fields are static and outlive any activity, so a torch or tone left on would
     * carry into the next test. Clearing the camera info means only a test that adds a camera has
     * one.
     */
    @After
    public void releaseDevice() {
        AppState.setAudioPlaying(false);
        AppState.releaseCamera();
        AppState.torchOn = false;
        ShadowCamera.clearCameraInfo();
    }

    private static SettingsActivity openSettings(String pubGuid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("PubGUID", pubGuid);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static String page(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The assertion fails the test when the settings page lets the WebView load the link itself
     * instead of handling it.
     */
    private static Intent follow(SettingsActivity settings, String url) {
        assertTrue(shadowOf(settings.webView).getWebViewClient().shouldOverrideUrlLoading(settings.webView, url));
        return shadowOf(settings).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checking the target first means a link that opens the wrong screen fails with the
        // expected and actual class names, rather than building an activity from a mismatched
        // intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The whole queue is drained, and the last intent for the type is kept, or null when none
     * matches. A later call therefore sees only intents started after this one.
     */
    private static Intent lastStarted(Activity activity, Class<?> type) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void thePlanListMenuOpensTheSettings() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsPageListsPinOwnershipAndLogOffAndLogsOff() {
        signInAndInstallPlans();
        SettingsActivity settings = openSettings(CAMPUS_PLAN);
        String html = page(settings.webView);
        assertTrue(html.contains("Set PIN"));
        assertTrue(html.contains("icoc://planOwn"));
        assertTrue(html.contains("icoc://logout"));
        // Called directly rather than through follow, so the test does not require the logout link
        // to report itself as handled.
        shadowOf(settings.webView).getWebViewClient().shouldOverrideUrlLoading(settings.webView, "icoc://logout");
        ContentStore db = new ContentStore(settings, 17);
        db.openDatabase();
        // After logout the stored account email is the empty string.
        assertEquals("", db.getAccountEmail());
        db.close();
        // The page is rebuilt after logout, and the logout link disappears from it.
        assertFalse(page(settings.webView).contains("icoc://logout"));
    }

    @Test
    public void signedOutSettingsHideOwnershipAndLogOffAndGoBackToLogin() {
        startMain();
        SettingsActivity settings = openSettings(CAMPUS_PLAN);
        String html = page(settings.webView);
        assertFalse(html.contains("icoc://planOwn"));
        assertFalse(html.contains("icoc://logout"));
        // Signed out, the view with this ID sends the user to LoginActivity.
        settings.findViewById(R.id.shelterButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutAccountLinkOpensASignInPageThatStays() {
        startMain();
        SettingsActivity settings = openSettings(CAMPUS_PLAN);
        AccountActivity account = start(AccountActivity.class, follow(settings, "icoc://account"));
        // Simulates the account page finishing a load of the sign-in address. The screen must not
        // start MainActivity for it, so the sign-in page stays open.
        shadowOf(account.webView).getWebViewClient().onPageFinished(account.webView, "https://portal.example/AppAccount/login39.aspx");
        assertEquals(null, lastStarted(account, MainActivity.class));
    }

    @Test
    public void userSettingsOpenTheAccountPageWithTheCredentialsOnASecureScreen() throws Exception {
        signIn();
        startMain();
        MoreAccountActivity panel = Robolectric.buildActivity(MoreAccountActivity.class).setup().get();
        panel.changePasswordButton.performClick();
        Intent web = lastStarted(panel, WebViewActivity.class);
        assertEquals("https://vendor.example/AppAccount/appSettings/UserSettings.aspx", web.getStringExtra("urlLoad"));
        // postData is "AppReqJSON=" followed by URL-encoded JSON. The prefix is cut off and the
        // rest decoded once. The email's '@' still shows as %40 after that one decode, so the
        // expected JSON keeps it that way.
        String json = java.net.URLDecoder.decode(web.getStringExtra("postData").substring("AppReqJSON=".length()), "UTF-8");
        assertTrue(json.contains("\"email_address\":\"alex%40example.org\""));
        assertTrue(json.contains("\"password\":\"Ready2Go\""));
        WebViewActivity page = start(WebViewActivity.class, web);
        // The FLAG_SECURE bit must be set on the page's window, which keeps the credentials out of
        // screenshots and the recent-apps preview.
        assertNotEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void backFromManageAccountsRestartsTheAppWithTheAccountCheck() {
        signIn();
        startMain();
        MoreAccountActivity panel = Robolectric.buildActivity(MoreAccountActivity.class).setup().get();
        panel.removeAccountButton.performClick();
        Intent web = lastStarted(panel, WebViewActivity.class);
        assertEquals("https://vendor.example/AppAccount/appSettings/EmailAddresses.aspx", web.getStringExtra("urlLoad"));
        WebViewActivity page = start(WebViewActivity.class, web);
        // Going back from the manage-accounts page starts MainActivity with the restart flag and
        // request code 111.
        page.onBackPressed();
        Intent main = lastStarted(page, MainActivity.class);
        assertTrue(main.getBooleanExtra("restart", false));
        assertEquals(111, main.getIntExtra("requestCode", 0));
    }

    @Test
    public void flashlightAndAlarmToneSwitchOnAndAreReleasedWhenTheScreenLeaves() {
        // A back-facing camera with torch mode is registered and opened before the settings screen
        // is built, so the screen finds a torch and shows its button.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        AppState.openCamera();
        Camera.Parameters parameters = AppState.camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        AppState.camera.setParameters(parameters);
        startMain();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        settings.torchButton.performClick();
        // The Camera object is kept before pausing so that the same instance can be checked for
        // release afterward.
        Camera camera = AppState.camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        settings.audioButton.performClick();
        settle();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, AppState.audioTrack.getPlayState());
        // Pausing alone must release the camera and clear the audio track; the screen is not
        // destroyed here.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(null, AppState.audioTrack);
    }

    @Test
    public void theAlarmToneSwitchedOnAgainAfterItsToneWasMadeKeepsPlaying() throws Exception {
        // The first call starts the tone on AppState.audioThread, and join waits for that thread
        // to finish. Switching on again afterward must still leave the track playing.
        AppState.setAudioPlaying(true);
        AppState.audioThread.join();
        settle();
        AppState.setAudioPlaying(true);
        settle();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, AppState.audioTrack.getPlayState());
    }

    @Test
    public void withoutATorchTheFlashlightButtonIsHidden() {
        // No camera info is registered (releaseDevice cleared it), so the screen finds no torch
        // and hides the button.
        startMain();
        SettingsActivity settings = openSettings(CAMPUS_PLAN);
        assertEquals(View.GONE, settings.torchButton.getVisibility());
    }

    @Test
    public void planOwnershipShowsTheInstalledPlansOwner() {
        signInAndInstallPlans();
        SettingsActivity settings = openSettings(CAMPUS_PLAN);
        // The ownership link passes the plan the settings screen was opened for.
        Intent intent = follow(settings, "icoc://planOwn");
        assertEquals(CAMPUS_PLAN, intent.getStringExtra("PubGUID"));
        PlanOwnershipActivity owner = start(PlanOwnershipActivity.class, intent);
        String html = page(owner.webView);
        assertTrue(html.contains("Northfield College Office of Emergency Management"));
        assertTrue(html.contains("Campus Emergency Plan"));
        // The owner's logo is embedded inline as a PNG data URI rather than loaded by address.
        assertTrue(html.contains("data:image/png;base64,iVBOR"));
    }

    @Test
    public void aPlansMenuOpensTheSettingsOfThatPlanWithItsOwnership() {
        signInAndInstallPlans();
        DocTocActivity toc = Robolectric.buildActivity(DocTocActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocTocActivity.class).putExtra("PubGUID", CAMPUS_PLAN)).setup().get();
        // RoboMenu lets the options menu be built and an item selected without a real toolbar.
        // onOptionsItemSelected returns true when the item was handled.
        Menu menu = new RoboMenu(toc);
        toc.onCreateOptionsMenu(menu);
        assertTrue(toc.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        SettingsActivity settings = start(SettingsActivity.class, lastStarted(toc, SettingsActivity.class));
        assertEquals(CAMPUS_PLAN, settings.getIntent().getStringExtra("PubGUID"));
        assertTrue(page(settings.webView).contains("icoc://planOwn"));
    }

    @Test
    public void aboutPageShowsTheBuildAndMailsAnInformationRequest() {
        startMain();
        SettingsActivity settings = openSettings(CAMPUS_PLAN);
        InfoActivity info = start(InfoActivity.class, follow(settings, "icoc://about"));
        assertTrue(page(info.webView).contains("Version"));
        // A mailto link on the about page starts ACTION_SEND carrying the address as an array
        // extra and a fixed subject.
        shadowOf(info.webView).getWebViewClient().shouldOverrideUrlLoading(info.webView, "mailto:info@vendor.example");
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Request Information", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void faqTermsPrivacyAndFeedbackOpenFromTheSettingsLinks() {
        startMain();
        SettingsActivity settings = openSettings(CAMPUS_PLAN);
        FAQActivity faq = start(FAQActivity.class, follow(settings, "icoc://faq"));
        // The FAQ loads a page bundled in the app's assets rather than loading data with a base
        // URL.
        assertEquals("file:///android_asset/faqPage.htm", shadowOf(faq.webView).getLastLoadedUrl());
        assertEquals("https://responseplanner.example/terms", follow(settings, "icoc://terms").getStringExtra("urlLoad"));
        assertEquals("https://responseplanner.example/privacy", follow(settings, "icoc://privacy").getStringExtra("urlLoad"));
        // Feedback is wrapped in a chooser, and the mail intent itself is the chooser's
        // EXTRA_INTENT.
        Intent chooser = follow(settings, "icoc://feedback");
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.supportEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aWebPageGivenNoPostDataLoadsItsAddress() {
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("urlLoad", "https://portal.example/terms");
        WebViewActivity page = start(WebViewActivity.class, web);
        // The expected address is computed with the same SyncTask.backend call, so the test holds
        // whatever address that mapping produces.
        assertEquals(app.ui.SyncTask.backend("https://portal.example/terms"), shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void loginTermsAndPrivacyButtonsOpenTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.btnIssueReport.performClick();
        // lastStarted drained the queue, so the next call below sees only the intent started by
        // the second button.
        assertEquals("https://portal.example/terms", lastStarted(login, WebViewActivity.class).getStringExtra("urlLoad"));
        login.btnContact.performClick();
        assertEquals("https://portal.example/privacy", lastStarted(login, WebViewActivity.class).getStringExtra("urlLoad"));
    }

    @Test
    public void databaseDebugScreenShowsADollarSignInStoredTextAsItIs() {
        signInAndInstallPlans();
        ContentStore db = new ContentStore(RuntimeEnvironment.getApplication(), 17);
        // The UPDATE below has no WHERE clause, so it writes the "$4" tag into every publication
        // row before the debug screen reads them.
        db.openDatabase();
        ((SQLiteDatabase) db.database).execSQL("UPDATE CGPUBLICATION SET PUBLICATIONTAGS = ?", new Object[]{"Dock $4 zone"});
        db.close();
        DatabaseDebugActivity debug = Robolectric.buildActivity(DatabaseDebugActivity.class).setup().get();
        // As with the plan pages, a '$' followed by a digit in stored text must appear literally.
        assertTrue(page(debug.webView).contains("Dock $4 zone"));
    }

    @Test
    public void databaseDebugScreenFromMoreShowsTablesAndRows() {
        signInAndInstallPlans();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The view with this ID on the More screen starts the database debug screen.
        more.findViewById(R.id.bugReport).performClick();
        DatabaseDebugActivity debug = start(DatabaseDebugActivity.class, lastStarted(more, DatabaseDebugActivity.class));
        String html = page(debug.webView);
        assertTrue(html.contains("Database Schema"));
        // Each table name appears in a paragraph under the schema heading, and the installed
        // plan's GUID appears among the rows.
        assertTrue(html.contains("<p>CGPUBLICATION"));
        assertTrue(html.contains(CAMPUS_PLAN));
    }
}
