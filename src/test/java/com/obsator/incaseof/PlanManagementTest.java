/*
 * Covers downloading, updating, password-protected plans, adding from the catalogue, ordering,
 * deleting and cancelling plans. The tests drive MainActivity, PasswordActivity, DocTocActivity
 * and the catalogue screens, then check rows in the CGPublication and CGEvent tables. Links are
 * followed by calling the WebView client's shouldOverrideUrlLoading directly, and dialogs and
 * started intents are read from Robolectric's shadows. Each database check opens a new
 * ContentStore, runs one statement and closes it. serveDataWith restarts the backend on a
 * temporary copy of its data with one text replaced, and restoreBackend restarts it on its own
 * data after every test.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import app.banner.ContentStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.backend.BackendStub;

/** J8 confirm downloads, J9 updates, J10 plan password, J11 add from the catalogue, J14 reorder, J15 delete, J16 cancel. */
@Config(shadows = AppTestBase.PostingWebView.class)
public class PlanManagementTest extends AppTestBase {

    @After
    public void restoreBackend() throws Exception {
        stopBackend();
        startBackend();
    }

    @Test
    public void declinedDownloadsStayOnTheServer() {
        signIn();
        startMain();
        // Declining the download prompt installs nothing, and planColumn gives "" when no row has
        // the GUID.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", planColumn(CAMPUS_PLAN, "VERSION"));
    }

    @Test
    public void confirmingTheUpdateReinstallsTheNewerVersion() {
        signInAndInstallPlans();
        // Lowering the stored VERSION to 2 makes the plan older than the server's version 3, so
        // starting main is expected to set UPDATEAVAILABLE to Y and show the download dialog.
        execSql("update CGPublication set VERSION = 2 where PUBGUID = ?", CAMPUS_PLAN);
        MainActivity main = startMain();
        assertEquals("Y", planColumn(CAMPUS_PLAN, "UPDATEAVAILABLE"));
        // Accepting reinstalls version 3, clears the flag and stores the plan's events again.
        main.downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("3", planColumn(CAMPUS_PLAN, "VERSION"));
        assertEquals("N", planColumn(CAMPUS_PLAN, "UPDATEAVAILABLE"));
        assertTrue(eventCount(CAMPUS_PLAN) > 0);
    }

    @Test
    public void tappingAPlanWithAnUpdateOffersAndInstallsIt() {
        MainActivity main = installBothPlans();
        // The flag is set directly in the row here, so tapping the plan offers the update instead
        // of opening it.
        execSql("update CGPublication set VERSION = 2, UPDATEAVAILABLE = 'Y' where PUBGUID = ?", CAMPUS_PLAN);
        follow(main, "icoc:" + CAMPUS_PLAN);
        assertEquals("Update Available", latestDialogTitle());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3", planColumn(CAMPUS_PLAN, "VERSION"));
        assertEquals("N", planColumn(CAMPUS_PLAN, "UPDATEAVAILABLE"));
    }

    @Test
    public void anUpdateFoundWhileReadingAPlanIsOfferedOnThePlanList() {
        MainActivity main = installBothPlans();
        execSql("update CGPublication set VERSION = 2 where PUBGUID = ?", CAMPUS_PLAN);
        follow(main, "icoc:" + CAMPUS_PLAN);
        // Opening an outdated plan starts DocTocActivity, which shows an update dialog; accepting
        // it starts a new MainActivity whose download dialog must be showing.
        DocTocActivity toc = Robolectric.buildActivity(DocTocActivity.class, nextStarted(main, DocTocActivity.class)).setup().get();
        settle();
        dialogTitled(toc.getString(2131952000)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        MainActivity list = Robolectric.buildActivity(MainActivity.class, nextStarted(toc, MainActivity.class)).setup().get();
        assertTrue(list.downloadDialog.isShowing());
    }

    @Test
    public void enteringThePlanPasswordInstallsTheProtectedPlan() {
        installBothPlans();
        assertEquals("1", planColumn(OFFICE_PLAN, "VERSION"));
        // ORGID is -1 while the plan waits for its password (see the wrong-password test), so a
        // value of 0 or more shows the password was accepted.
        assertTrue(Integer.parseInt(planColumn(OFFICE_PLAN, "ORGID")) >= 0);
        assertTrue(eventCount(OFFICE_PLAN) > 0);
    }

    @Test
    public void aWrongPlanPasswordAsksAgainAndCancelDropsThePlan() {
        MainActivity main = signInAndInstallPlans();
        // A wrong password keeps ORGID at -1 and brings the prompt back; cancelling that second
        // prompt removes the row, so every column then reads "".
        answerPassword(main, "Wrong123", true);
        assertEquals("-1", planColumn(OFFICE_PLAN, "ORGID"));
        answerPassword(main, "", false);
        assertEquals("", planColumn(OFFICE_PLAN, "ORGID"));
    }

    @Test
    public void theTypedPasswordReplacesTheOneALinkCarried() {
        signIn();
        // An openplan deep link carries a wrong pw value; the password typed afterwards must be
        // used instead, so the plan's events appear.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("iba-icoc://openplan?pg=" + OFFICE_PLAN + "&pw=Wrong123"))).setup().get();
        settle();
        answerPassword(main, OFFICE_PLAN_PASSWORD, true);
        assertTrue(eventCount(OFFICE_PLAN) > 0);
    }

    @Test
    public void aTypedPasswordWithPlusAndAmpersandIsSentAsTyped() throws Exception {
        // The served password contains + and &; the install succeeds only if the typed text
        // reaches the backend unchanged, without form encoding turning + into a space or & into a
        // separator.
        servePlanPassword("Crane+Lift&9");
        MainActivity main = signInAndInstallPlans();
        answerPassword(main, "Crane+Lift&9", true);
        assertTrue(eventCount(OFFICE_PLAN) > 0);
    }

    @Test
    public void addingAPlanFromTheCatalogueInstallsIt() {
        signIn();
        AddPubActivity catalogue = openCatalogue();
        // PostingWebView.lastUrl and lastBody are static captures of the last POST from any
        // WebView; the catalogue is expected to post an OrgID field.
        assertEquals("http://127.0.0.1:" + port + "/AppBackend/ExportOrgTreePub/", PostingWebView.lastUrl);
        assertTrue(PostingWebView.lastBody.startsWith("OrgID="));
        // A catalogue link has the form icoc:?PubGUID=...&AuthType=...&PubTitle=...; choosing it
        // returns to MainActivity, and setting up that intent installs the plan.
        Intent back = pickFromCatalogue(catalogue, "icoc:?PubGUID=" + CAMPUS_PLAN + "&AuthType=userlist&PubTitle=Campus%20Emergency%20Plan");
        Robolectric.buildActivity(MainActivity.class, back).setup();
        settle();
        assertEquals("3", planColumn(CAMPUS_PLAN, "VERSION"));
    }

    @Test
    public void aCataloguePlanTheAccountMayNotSeeIsRefused() {
        // No signIn here, so the account may not see the plan: the "Playbook Not Downloaded"
        // dialog appears, the row keeps ORGID -1 and no events are stored.
        AddPubActivity catalogue = openCatalogue();
        Intent back = pickFromCatalogue(catalogue, "icoc:?PubGUID=" + CAMPUS_PLAN + "&AuthType=userlist&PubTitle=Campus");
        Robolectric.buildActivity(MainActivity.class, back).setup();
        settle();
        assertEquals("Playbook Not Downloaded", latestDialogTitle());
        assertEquals("-1", planColumn(CAMPUS_PLAN, "ORGID"));
        assertEquals(0, eventCount(CAMPUS_PLAN));
    }

    @Test
    public void theCatalogueNeedsAConnection() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; choosing the last shortcuts item, the
        // catalogue, then shows a dialog titled with homeTitle and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShortcutsActivity shortcuts = Robolectric.buildActivity(ShortcutsActivity.class).setup().get();
        clickLastItem(shortcuts.listView);
        assertEquals(shortcuts.getString(R.string.homeTitle), latestDialogTitle());
        assertEquals(null, shadowOf(shortcuts).getNextStartedActivity());
    }

    @Test
    public void sortingThePlanListStoresTheNewOrder() {
        MainActivity main = installBothPlans();
        String campus = planColumn(CAMPUS_PLAN, "PUBID");
        String office = planColumn(OFFICE_PLAN, "PUBID");
        // The sort link lists PUBIDs, each prefixed with "pub", in the new order; the first gets
        // SEQUENCE 1 and the next 2. For example, if office has PUBID 7 and campus 5,
        // "sort:pub7,pub5" stores 1 for office and 2 for campus.
        follow(main, "sort:pub" + office + ",pub" + campus);
        assertEquals("1", planColumn(OFFICE_PLAN, "SEQUENCE"));
        assertEquals("2", planColumn(CAMPUS_PLAN, "SEQUENCE"));
    }

    @Test
    public void anUpdatedPlanKeepsItsPlaceInTheOrder() {
        MainActivity main = installBothPlans();
        // Campus is placed first before the update, so SEQUENCE 1 after reinstalling shows that
        // the update keeps the stored order.
        follow(main, "sort:pub" + planColumn(CAMPUS_PLAN, "PUBID") + ",pub" + planColumn(OFFICE_PLAN, "PUBID"));
        execSql("update CGPublication set VERSION = 2 where PUBGUID = ?", CAMPUS_PLAN);
        startMain().downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("3", planColumn(CAMPUS_PLAN, "VERSION"));
        assertEquals("1", planColumn(CAMPUS_PLAN, "SEQUENCE"));
    }

    @Test
    public void swipingAPlanAwayDeletesItAndItsEvents() {
        MainActivity main = signInAndInstallPlans();
        String pubId = planColumn(CAMPUS_PLAN, "PUBID");
        // icod:<guid> is the delete link; confirming removes the plan row and each event whose
        // RELEVENTTOPUB is its PUBID, which is why pubId is read before deleting.
        follow(main, "icod:" + CAMPUS_PLAN);
        assertEquals("Confirm Delete", latestDialogTitle());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", planColumn(CAMPUS_PLAN, "VERSION"));
        assertEquals(0, count("select EVENTID from CGEvent where RELEVENTTOPUB = ?", pubId));
    }

    @Test
    public void cancellingARunningDownloadDropsThePlan() {
        // held collects the download tasks so cancelling can happen while a download is in
        // progress; runHeld then lets them finish.
        List<Runnable> held = new ArrayList<>();
        MainActivity main = acceptDownloadsHeldIn(held);
        // currentRequest.pubGuid is the plan being downloaded; cancelling it and then letting the
        // task complete must leave no campus row.
        follow(main, "cancelico:" + main.currentRequest.pubGuid);
        runHeld(held);
        assertEquals("", planColumn(CAMPUS_PLAN, "VERSION"));
    }

    @Test
    public void cancellingAQueuedPlanThenTheRunningOneLetsTheQueueRunOut() {
        List<Runnable> held = new ArrayList<>();
        MainActivity main = acceptDownloadsHeldIn(held);
        // Cancelling the queued office plan first and then the running campus plan leaves nothing
        // to run; after the held tasks finish, neither row exists and the loading layout is
        // hidden.
        follow(main, "cancelico:" + OFFICE_PLAN);
        follow(main, "cancelico:" + CAMPUS_PLAN);
        runHeld(held);
        assertEquals(0, count("select PUBGUID from CGPublication where PUBGUID in (?, ?)", CAMPUS_PLAN, OFFICE_PLAN));
        assertEquals(android.view.View.GONE, main.loadingLayout.getVisibility());
    }

    @Test
    public void aPasswordScreenClosedWithoutAResultLeavesThePlanListRunning() {
        MainActivity main = signInAndInstallPlans();
        Intent ask = nextStarted(main, PasswordActivity.class);
        // RESULT_CANCELED with null data mimics the password screen being closed without a choice;
        // the plan keeps waiting with ORGID -1 and main keeps running.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("-1", planColumn(OFFICE_PLAN, "ORGID"));
        assertTrue(!main.isFinishing());
    }

    /** Signs in, starts the app and accepts its download prompt; the download tasks wait in held. */
    private static MainActivity acceptDownloadsHeldIn(List<Runnable> held) {
        signIn();
        MainActivity main = startMain();
        // The executor is replaced before the click, so the AsyncTasks that accepting the prompt
        // starts are added to held instead of running; idling the main looper runs the click's
        // main-thread work but not those tasks.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void runHeld(List<Runnable> held) {
        // The default executor is restored first; the held tasks are then submitted to
        // THREAD_POOL_EXECUTOR, and settle runs them along with their main-thread follow-ups.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(android.os.AsyncTask.THREAD_POOL_EXECUTOR::execute);
        settle();
    }

    private static MainActivity installBothPlans() {
        MainActivity main = signInAndInstallPlans();
        answerPassword(main, OFFICE_PLAN_PASSWORD, true);
        return main;
    }

    /** The stand-in's data with the Office plan's password replaced by this one. */
    static void servePlanPassword(String password) throws Exception {
        // Only & is escaped because the data files are XML; the element holding the office
        // password is the text replaced.
        serveDataWith("<Password>" + OFFICE_PLAN_PASSWORD + "</Password>", "<Password>" + password.replace("&", "&amp;") + "</Password>");
    }

    /** Signs in and installs the plans from data with one text replaced, then restores the stand-in's own data. */
    static void installPlansServedWith(String text, String replacement) throws Exception {
        serveDataWith(text, replacement);
        // The finally block restarts the backend on its own data even when installing throws, so
        // the rest of the test and later tests see the normal data.
        try {
            signInAndInstallPlans();
        } finally {
            stopBackend();
            startBackend();
        }
    }

    /** Restarts the stand-in on a copy of its data with one text replaced. */
    static void serveDataWith(String text, String replacement) throws Exception {
        // The copy goes into a new temporary directory and keeps each file's path relative to
        // stubs/backend/data.
        Path data = Files.createTempDirectory("backend-data");
        Path source = Paths.get("stubs/backend/data");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk visits a directory before its contents, so each target directory exists
            // before its files are written.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // String.replace changes every occurrence in each file; readString and
                    // writeString read and write the text as UTF-8.
                    Files.writeString(target, Files.readString(file).replace(text, replacement));
                }
            }
        }
        // The backend is stopped and started again on the same port, now serving the copy.
        BackendStub.stop();
        BackendStub.start(port, data);
    }

    private static Intent answerPassword(MainActivity main, String password, boolean submit) {
        // nextStarted discards started intents until the PasswordActivity request; the password is
        // typed, submit or cancel is pressed, and the page's result is handed back to main as the
        // answer to that request.
        Intent ask = nextStarted(main, PasswordActivity.class);
        assertTrue(ask != null);
        PasswordActivity page = Robolectric.buildActivity(PasswordActivity.class, ask).setup().get();
        page.passwordField.setText(password);
        (submit ? page.submitButton : page.cancelButton).performClick();
        // settle runs the install or retry that the result triggers before the caller checks the
        // tables.
        shadowOf(main).receiveResult(ask, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
        return ask;
    }

    private static AddPubActivity openCatalogue() {
        ShortcutsActivity shortcuts = Robolectric.buildActivity(ShortcutsActivity.class).setup().get();
        settle();
        clickLastItem(shortcuts.listView);
        // The last shortcuts item opens the catalogue; setting up AddPubActivity from that intent
        // makes its POST.
        Intent open = shadowOf(shortcuts).getNextStartedActivity();
        assertEquals(AddPubActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(AddPubActivity.class, open).setup().get();
    }

    private static Intent pickFromCatalogue(AddPubActivity catalogue, String link) {
        shadowOf(catalogue.webView).getWebViewClient().shouldOverrideUrlLoading(catalogue.webView, link);
        Intent back = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        return back;
    }

    private static void clickLastItem(ListView list) {
        // The item view comes from the adapter, and both position and id are set to the last
        // index; an empty adapter gives -1, and the click fails.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        settle();
    }

    static void follow(MainActivity main, String link) {
        // Calls the client directly because Robolectric performs no page navigation, then settles
        // the queued work.
        shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, link);
        settle();
    }

    static Intent nextStarted(Activity activity, Class<?> type) {
        // Consumes started intents in order until one targets the type, ignoring intents with no
        // component; skipped intents are lost, and null means none matched.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    static String latestDialogTitle() {
        // Reads the alertTitle view of the most recent dialog; this throws if no dialog was shown
        // or the dialog has no title view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    static androidx.appcompat.app.AlertDialog dialogTitled(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches shown dialogs from newest to oldest, so the latest dialog with that title wins;
        // an AssertionError is thrown if none matches.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView view = shown.get(i).findViewById(R.id.alertTitle);
            if (view != null && title.contentEquals(view.getText())) {
                return (androidx.appcompat.app.AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    static String planColumn(String guid, String column) {
        ContentStore store = store();
        Cursor cursor = store.queryPublicationByGuid(guid);
        // "" is returned when no row has the GUID, which tests use to show that a plan was deleted
        // or never installed.
        String value = cursor.getCount() > 0 ? ContentStore.readString(cursor, column) : "";
        cursor.close();
        store.close();
        return value;
    }

    static int eventCount(String guid) {
        return count("select e.EVENTID from CGEvent e join CGPublication p on e.RELEVENTTOPUB = p.PUBID where p.PUBGUID = ?", guid);
    }

    static int count(String sql, String... args) {
        ContentStore store = store();
        // The result is the number of rows the raw query returns, not a COUNT value; args bind the
        // ? placeholders in order.
        Cursor cursor = ((android.database.sqlite.SQLiteDatabase) store.database).rawQuery(sql, args);
        int count = cursor.getCount();
        cursor.close();
        store.close();
        return count;
    }

    static ContentStore store() {
        // Each helper opens its own store and closes it after one statement, so no cursor or
        // connection stays open between the steps of a test.
        ContentStore store = new ContentStore(RuntimeEnvironment.getApplication(), 17);
        store.openDatabase();
        return store;
    }

    static void execSql(String sql, String... args) {
        // Writes go straight to the underlying SQLiteDatabase rather than through ContentStore's
        // methods; tests use this to make a plan look outdated or to set a flag.
        ContentStore store = store();
        ((android.database.sqlite.SQLiteDatabase) store.database).execSQL(sql, args);
        store.close();
    }
}
