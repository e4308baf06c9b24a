/*
 * Covers check-in, plan download and install, push registration, banners and the importer's rules.
 * Most tests start MainActivity against BackendStub and then read the database directly. The
 * static helpers at the end each open a fresh ContentStore, run one query or statement, and close
 * it again; PlanManagementTest, StartTest and SignInTest reuse them. installAllPlans takes a plan
 * needing a password through the whole PasswordActivity round trip.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;
import app.banner.ContentStore;
import app.ui.PublicationRequest;
import com.syvetia.incaseof.MyFirebaseMessagingService;
import crisis.guide.PublicationSync;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.BackendStub;

/** J6 check-in, J7 plan download and install, J42 push registration, J52 banners; the importer's rules. */
public class SyncTest extends AppTestBase {

    private static final String BANNER = "6A1F3E5D-7C9B-4D2E-8F0A-1B2C3D4E5F84";

    @Test
    public void checkInStoresTheAccountSettingsAndOffersTheAccountsPlans() {
        signIn();
        startMain();
        // Check-in copies the account's settings into the single CGSettings row.
        assertEquals("pubtitle", setting("PREFSPLAYBOOKS"));
        assertEquals("Y", setting("HASACTIVESMS"));
        // The message counts what BackendStub's data holds for the account: 2 playbooks and 1
        // library.
        assertEquals("You have 2 playbooks and 1 libraries available for downloading. Do you want to load them now?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void checkInFlagsChangedPlansAndDropsPlansTheBackendNoLongerHolds() {
        ActivityController<MainActivity> main = installAllPlans();
        // Lowering the installed Campus version below the backend's makes the next check-in flag
        // an update.
        sql("update CGPublication set Version = 1 where PubGUID = ?", CAMPUS_PLAN);
        ContentStore store = store();
        // Adds a plan whose GUID the backend does not hold. The update below sets LASTUPDATE on
        // every row with ORGID 4.
        store.savePublicationRecord("Old Plan", "00000000-0000-0000-0000-000000000001", "none", "", "9", 1, 4);
        store.close();
        sql("update CGPublication set LASTUPDATE = '2024/01/05 10:00 AM' where ORGID = 4");
        // Pausing and resuming the same activity runs check-in again without building a new
        // MainActivity.
        main.pause().resume();
        settle();
        assertEquals("Y", planColumn(CAMPUS_PLAN, "UPDATEAVAILABLE"));
        // A null PUBGUID means queryPublicationByGuid found no row, so check-in deleted the plan.
        assertNull(planColumn("00000000-0000-0000-0000-000000000001", "PUBGUID"));
        assertEquals("Confirm Download", dialogTitle());
    }

    @Test
    public void checkInWithRejectedCredentialsWipesThem() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Stores a password the backend rejects. After check-in the email must be empty, and the
        // password may read back as null or empty.
        new app.ui.AuthJsInterface(account).storeAuth(EMAIL, "wrong-password");
        startMain();
        ContentStore store = store();
        assertEquals("", store.getAccountEmail());
        assertTrue(store.getAccountPassword() == null || store.getAccountPassword().isEmpty());
        store.close();
    }

    @Test
    public void checkInSendsAPasswordBeyondAsciiAsTyped() throws Exception {
        // Swaps the account's password in the served data for a non-ASCII one. The finally block
        // restarts the backend, which picks a new free port and resets the property, so later
        // tests get the original data.
        PlanManagementTest.serveDataWith("account.1.password=" + PASSWORD, "account.1.password=Crème2Go");
        try {
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
            new app.ui.AuthJsInterface(account).storeAuth(EMAIL, "Crème2Go");
            startMain();
            ContentStore store = store();
            assertEquals(EMAIL, store.getAccountEmail());
            store.close();
        } finally {
            stopBackend();
            startBackend();
        }
    }

    @Test
    public void aDownloadedPlanKeepsTheLineBreaksOfItsTexts() throws Exception {
        // The served description gains a line break after the heading, and the stored text must
        // still contain it.
        PlanManagementTest.installPlansServedWith("<h3>Fire or smoke</h3><ol>", "<h3>Fire or smoke</h3>\n<ol>");
        ContentStore store = store();
        Cursor fire = store.queryEventDetails(1001);
        fire.moveToFirst();
        String description = ContentStore.readString(fire, "EVENTDESCRIPTION");
        fire.close();
        store.close();
        assertTrue(description, description.startsWith("<h3>Fire or smoke</h3>\n<ol><li>Pull the nearest fire alarm.</li>"));
    }

    @Test
    public void withoutConnectionTheCheckInKeepsTheAccount() {
        signIn();
        // Nothing listens on port 1, so every request fails to connect. The finally block restores
        // the real address even if startMain throws.
        System.setProperty("incaseof.backend", "http://127.0.0.1:1");
        try {
            startMain();
        } finally {
            System.setProperty("incaseof.backend", "http://127.0.0.1:" + port);
        }
        ContentStore store = store();
        assertEquals(EMAIL, store.getAccountEmail());
        store.close();
        // A failed connection shows no dialog and keeps the stored account.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void acceptedDownloadsInstallThePlansWithTheirEventsAndLibrary() {
        installAllPlans();
        // No row may be left with a negative ORGID once the install has finished.
        assertEquals(0, count("select count(*) from CGPublication where ORGID < 0"));
        assertEquals("3", planColumn(CAMPUS_PLAN, "VERSION"));
        assertEquals("1", planColumn(OFFICE_PLAN, "VERSION"));
        assertEquals("Y", value("select ISLIBRARYFLAG from CGPublication where PUBGUID = ?", LIBRARY));
        // Events are tied to their plan through RELEVENTTOPUB = PUBID. The Campus plan brings more
        // than three.
        assertTrue(count("select count(*) from CGEVENT e join CGPublication p on e.RELEVENTTOPUB = p.PUBID where p.PUBGUID = ?",
                CAMPUS_PLAN) > 3);
    }

    @Test
    public void aPlanTheAccountMayNotSeeIsNotInstalled() {
        startMain();
        // An openplan link with an empty pw, opened without signing in: the backend refuses the
        // plan, so a dialog appears and no row with ORGID >= 0 is saved.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("iba-icoc-incaseof://openplan?pg=" + CAMPUS_PLAN + "&pw="));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        settle();
        assertEquals("Playbook Not Downloaded", dialogTitle());
        assertEquals(0, count("select count(*) from CGPublication where ORGID >= 0"));
    }

    @Test
    public void aDamagedExportSavesNothing() throws Exception {
        File export = File.createTempFile("export", ".xml");
        // The XML stops in the middle of a tag. Parsing fails, statusMessage maps the result to
        // the save error, and CGPublication stays empty.
        Files.writeString(export.toPath(), "<?xml version=\"1.0\"?><Pub><PubGUID>" + CAMPUS_PLAN + "</PubGUID><CGPublication><PubT");
        PublicationSync importer = new PublicationSync(4);
        ContentStore store = store();
        // The importer writes into the store given here rather than opening its own.
        importer.target = store;
        PublicationRequest request = new PublicationRequest();
        request.pubGuid = CAMPUS_PLAN;
        request.authType = "userlist";
        assertEquals("Error saving Crisis Guide Publication, please try again later.",
                PublicationSync.statusMessage(importer.parsePublicationXml(request, export.getPath())));
        assertEquals(0, count("select count(*) from CGPublication"));
    }

    @Test
    public void aDependencyNamedInCapitalsIsStoredOnce() {
        ContentStore store = store();
        // The same upper-case GUID is saved twice. Comparing lower(PUBGUID) with the lower-case
        // LIBRARY counts every case variant, so a count of 1 shows that both calls ended in the
        // same row.
        store.saveDependency(LIBRARY.toUpperCase(), CAMPUS_PLAN, "", "userlist");
        store.saveDependency(LIBRARY.toUpperCase(), CAMPUS_PLAN, "", "userlist");
        store.close();
        assertEquals(1, count("select count(*) from CGPublication where lower(PUBGUID) = ?", LIBRARY));
    }

    @Test
    public void startRegistersTheDeviceForPush() {
        // BackendStub keys registrations by the device's ANDROID_ID, so a known value is set
        // before the start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5a1b2c3d4e5f6071");
        startMain();
        Map<String, String> registration = BackendStub.registrations().get("5a1b2c3d4e5f6071");
        ContentStore store = store();
        // The token sent to the backend must match the one the store kept. PushTokenShadow returns
        // the same token for the whole process.
        assertEquals(store.getFcmToken(), registration.get("devtoken"));
        store.close();
        assertEquals("android", registration.get("plt"));
        assertEquals("7", registration.get("notifyType"));
    }

    @Test
    public void aRefreshedPushTokenIsRegistered() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5a1b2c3d4e5f6071");
        // Robolectric builds the messaging service and onNewToken is called on it directly. settle
        // then waits for the background registration to finish.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("refreshed-token-2");
        settle();
        assertEquals("refreshed-token-2", BackendStub.registrations().get("5a1b2c3d4e5f6071").get("devtoken"));
    }

    @Test
    public void aPlansBannerIsFetchedAndStored() {
        installAllPlans();
        // The banner is linked to the Campus plan through CGPUBBANNER and stored with status A and
        // non-empty HTML.
        assertEquals(BANNER, value("select BANNERGUID from CGPUBBANNER where PUBGUID = ?", CAMPUS_PLAN));
        assertEquals("A", value("select STATUS from CGBANNER where BANNERGUID = ?", BANNER));
        assertFalse(value("select HTMLCONTENT from CGBANNER where BANNERGUID = ?", BANNER).isEmpty());
    }

    /** Signs in, accepts the offered downloads and gives the Office plan its password: every plan gets installed. */
    static ActivityController<MainActivity> installAllPlans() {
        signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The Office plan's password is asked for with startActivityForResult. The test builds
        // PasswordActivity from that intent, submits the password, and returns its result code and
        // intent through receiveResult, as the framework would.
        Intent ask = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, ask).setup().get();
        password.passwordField.setText(OFFICE_PLAN_PASSWORD);
        password.submitButton.performClick();
        shadowOf(main.get()).receiveResult(ask, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        settle();
        return main;
    }

    static String dialogTitle() {
        // Reads the title view of the latest AppCompat AlertDialog by its layout id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String planColumn(String guid, String column) {
        ContentStore store = store();
        Cursor c = store.queryPublicationByGuid(guid);
        // Returns null when no row matches. Tests use this to assert that a plan is gone.
        String value = c.moveToFirst() ? ContentStore.readString(c, column) : null;
        c.close();
        store.close();
        return value;
    }

    static ContentStore store() {
        // Opens a new ContentStore at 17 on every call. Each caller must close the store it gets.
        ContentStore store = new ContentStore((Context) RuntimeEnvironment.getApplication(), 17);
        store.openDatabase();
        return store;
    }

    private static String setting(String column) {
        // Reads one column of CGSettings, which holds a single row.
        return value("select " + column + " from CGSettings");
    }

    static String value(String query, String... args) {
        ContentStore store = store();
        Cursor c = ((SQLiteDatabase) store.database).rawQuery(query, args);
        // Returns the first column of the first row as a string, or null when the query returns no
        // rows.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        store.close();
        return value;
    }

    static int count(String query, String... args) {
        // Meant for count(*) queries, whose single value is parsed as an int.
        return Integer.parseInt(value(query, args));
    }

    static void sql(String statement, String... args) {
        ContentStore store = store();
        ((SQLiteDatabase) store.database).execSQL(statement, args);
        store.close();
    }
}
