/*
 * Drives MainActivity under Robolectric with VIEW intents that carry deep-link URIs, then checks
 * what each link leaves behind. The checks cover plan rows read through PlanManagementTest
 * helpers, the next started activity and its extras, the stored account, the download dialog and
 * the legal status. Each test signs in or migrates in first, then opens the link and settles
 * queued work before it asserts. After every test the backend is stopped and started again, so
 * each test meets a freshly started backend.
 */
package com.obsator.incaseof;

import static com.obsator.incaseof.PlanManagementTest.count;
import static com.obsator.incaseof.PlanManagementTest.nextStarted;
import static com.obsator.incaseof.PlanManagementTest.planColumn;
import static com.obsator.incaseof.PlanManagementTest.servePlanPassword;
import static com.obsator.incaseof.PlanManagementTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import app.banner.ContentStore;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J12 add/open a plan by deep link, J13 expire all plans, J55 migration between partner apps. */
public class DeepLinkTest extends AppTestBase {

    /**
     * Stopping before starting gives every test a backend freshly started, whatever an earlier
     * test served through it.
     */
    @After
    public void restoreBackend() throws Exception {
        stopBackend();
        startBackend();
    }

    private static MainActivity open(String link) {
        // setup() runs the activity through create, start and resume as if the link launched it.
        // settle() then lets the work the link queued finish before the caller asserts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        settle();
        return main;
    }

    @Test
    public void aDeepLinkInstallsThePlanWithItsPassword() {
        signIn();
        open("iba-icoc-incaseof://openplan?pg=" + OFFICE_PLAN + "&pw=" + OFFICE_PLAN_PASSWORD);
        // The assertions treat a VERSION of 1 with a non-negative ORGID as a plan that was
        // downloaded and installed.
        assertEquals("1", planColumn(OFFICE_PLAN, "VERSION"));
        assertTrue(Integer.parseInt(planColumn(OFFICE_PLAN, "ORGID")) >= 0);
    }

    @Test
    public void aDeepLinksPasswordIsDecodedOnce() throws Exception {
        // The backend expects a password holding '+' and '&', and the link carries them as %2B and
        // %26. The plan installs only if the value is decoded exactly once, because a second form
        // decode would turn '+' into a space. This link also uses the shorter iba-icoc scheme.
        servePlanPassword("Sea+Salt&1");
        signIn();
        open("iba-icoc://openplan?pg=" + OFFICE_PLAN + "&pw=Sea%2BSalt%261");
        assertTrue(Integer.parseInt(planColumn(OFFICE_PLAN, "ORGID")) >= 0);
    }

    @Test
    public void aDeepLinkOpensAnInstalledPlanAtItsEvent() {
        signInAndInstallPlans();
        // The plan is already installed, so the link should open its table of contents instead of
        // downloading it. The plan GUID, the event and the return target go along as extras.
        MainActivity main = open("iba-icoc-incaseof://openplan?pg=" + CAMPUS_PLAN + "&ev=1002&evid=1002&ret=home");
        Intent toc = nextStarted(main, DocTocActivity.class);
        assertEquals(CAMPUS_PLAN, toc.getStringExtra("PubGUID"));
        assertEquals("1002", toc.getStringExtra("ev"));
        assertEquals("home", toc.getStringExtra("ret"));
    }

    @Test
    public void aLinkInsideAPlanOpensTheLinkedPlanOnce() {
        MainActivity main = signInAndInstallPlans();
        PlanManagementTest.follow(main, "icoc:" + CAMPUS_PLAN);
        DocTocActivity toc = Robolectric.buildActivity(DocTocActivity.class, nextStarted(main, DocTocActivity.class)).setup().get();
        // Feeds a plan-event link to the page's WebViewClient as if it were tapped inside the
        // plan. That starts MainActivity, which must then open the table of contents at event
        // 1003.
        shadowOf(toc.webView).getWebViewClient().shouldOverrideUrlLoading(toc.webView, "icoc-plev:" + CAMPUS_PLAN + "?1003");
        MainActivity linked = Robolectric.buildActivity(MainActivity.class, nextStarted(toc, MainActivity.class)).setup().get();
        settle();
        assertEquals("1003", nextStarted(linked, DocTocActivity.class).getStringExtra("ev"));
        // The first start has already been taken, so a null here shows that the linked plan was
        // started only once.
        assertEquals(null, nextStarted(linked, DocTocActivity.class));
    }

    @Test
    public void aDeepLinkWithoutAPlanQueuesNothing() {
        signIn();
        // A link with no pg parameter must add no publication row at all.
        open("iba-icoc-incaseof://openplan?ret=home");
        assertEquals(0, count("select PUBGUID from CGPublication"));
    }

    @Test
    public void expiringAllPlansOffersThemAgain() {
        signInAndInstallPlans();
        // Expiring resets VERSION to 0 and flags an update, so the main screen offers the download
        // again in its dialog.
        MainActivity main = open("iba-icoc-incaseof://expireallplans");
        assertEquals("0", planColumn(CAMPUS_PLAN, "VERSION"));
        assertEquals("Y", planColumn(CAMPUS_PLAN, "UPDATEAVAILABLE"));
        assertTrue(main.downloadDialog.isShowing());
    }

    @Test
    public void migratingInStoresTheAccountAndInstallsThePlans() {
        // The migrate-in link carries the email, the password and the plan part, separated by
        // commas. The plan part is split by slashes into GUID, plan password, title, '1' and
        // 'password'.
        open("sdcm01-migrate-in://" + EMAIL + "," + PASSWORD + "," + OFFICE_PLAN + "/" + OFFICE_PLAN_PASSWORD
                + "/Office Safety Playbook/1/password");
        // store() hands back an open ContentStore, which this test closes once it has read the
        // account.
        ContentStore store = store();
        assertEquals(EMAIL, store.getAccountEmail());
        assertEquals(PASSWORD, store.getAccountPassword());
        store.close();
        assertEquals("1", planColumn(OFFICE_PLAN, "VERSION"));
        assertTrue(Integer.parseInt(planColumn(OFFICE_PLAN, "ORGID")) >= 0);
    }

    @Test
    public void aMigratedPlanWhoseTitleHoldsPgInstallsLikeAnyOther() {
        // This title contains the letters 'pg', the same as the deep link's plan parameter name.
        // The plan must still install with VERSION 1 like any other title.
        open("sdcm01-migrate-in://" + EMAIL + "," + PASSWORD + "," + OFFICE_PLAN + "/" + OFFICE_PLAN_PASSWORD
                + "/Office Upgrade Playbook/1/password");
        assertEquals("1", planColumn(OFFICE_PLAN, "VERSION"));
        assertTrue(Integer.parseInt(planColumn(OFFICE_PLAN, "ORGID")) >= 0);
    }

    @Test
    public void aMigratedPlansTitleIsShownAsTextWhileItLoads() {
        List<Runnable> held = new ArrayList<>();
        // Holding AsyncTask runnables in a list keeps the background load from running. The page
        // captured next is therefore the loading page shown while the plan is still being fetched.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sdcm01-migrate-in://"
                + EMAIL + "," + PASSWORD + "," + OFFICE_PLAN + "/" + OFFICE_PLAN_PASSWORD + "/Office Safety <Draft>/1/password"))).setup().get();
        String page = shadowOf(main.webView).getLastLoadDataWithBaseURL().data;
        // Restores the default executor first, then runs the held tasks on the real pool so the
        // load can finish before settle().
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        settle();
        // The angle brackets in the title must appear HTML-escaped inside the loading heading.
        assertTrue(page.contains("<h3 class='loadingHeading'>Office Safety &lt;Draft&gt;</h3>"));
    }

    @Test
    public void migratingOutHandsTheAccountAndPlansToThePartnerApp() {
        open("sdcm01-migrate-in://" + EMAIL + "," + PASSWORD + "," + OFFICE_PLAN + "/" + OFFICE_PLAN_PASSWORD
                + "/Office Safety Playbook/1/password");
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.dudesolutions.sdcm01";
        // Registers the partner package with the shadow package manager, so the app finds it
        // installed and can hand over to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(partner);
        Intent ask = new Intent(Intent.ACTION_VIEW, Uri.parse("icoedu-migrate-out://stringAndroidID-sdcm01"));
        // The migrate-out request carries its URI twice: once as the intent data and once as the
        // 'scheme' extra.
        ask.putExtra("scheme", "icoedu-migrate-out://stringAndroidID-sdcm01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, ask).setup().get();
        settle();
        // The handover URI must repeat the migrate-in format exactly, built from the account and
        // plan stored by the earlier migrate-in.
        Intent handOver = shadowOf(main).getNextStartedActivity();
        assertEquals("sdcm01-migrate-in://" + EMAIL + "," + PASSWORD + "," + OFFICE_PLAN + "/" + OFFICE_PLAN_PASSWORD
                + "/Office Safety Playbook/1/password", handOver.getData().toString());
        assertEquals("Migrated-Out", main.getLegalStatus());
    }
}
