/*
 * Checks the HTML that MainActivity renders for the plan list: installed plans appear as
 * icoc:<guid> links, plans still queued show a Loading label with a cancelico link, and the order
 * follows the stored SEQUENCE values. planList reads the last data loaded with
 * loadDataWithBaseURL, so each check sees whatever the activity rendered last.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J5: the plan list. */
public class PlanListTest extends AppTestBase {

    @Test
    public void installedPlansAreListedAsLinksToThem() {
        MainActivity main = SyncTest.installAllPlans().get();
        String page = planList(main);
        assertTrue(page.contains("<h3>Campus Emergency Plan</h3>"));
        assertTrue(page.contains("href=\"icoc:" + CAMPUS_PLAN + "\""));
        assertTrue(page.contains("href=\"icoc:" + OFFICE_PLAN + "\""));
        assertFalse(page.contains("icoc:" + LIBRARY));
        assertFalse(page.contains("Loading..."));
    }

    @Test
    public void queuedPlansAreListedLoadingWithACancelLink() {
        // Without an answer to the office plan's password prompt, that plan stays queued, so it is
        // listed as loading with a cancel link.
        String page = planList(signInAndInstallPlans());
        assertTrue(page.contains("<a href='cancelico:" + OFFICE_PLAN + "'>Cancel</a>"));
        assertTrue(page.contains("<strong>Loading...</strong>"));
    }

    @Test
    public void plansFollowTheAccountsSortPreference() {
        ActivityController<MainActivity> main = SyncTest.installAllPlans();
        // Pausing and resuming main makes it render the list again from the changed row; campus is
        // then expected ahead of office.
        SyncTest.sql("update CGPublication set SEQUENCE = 9 where PUBGUID = ?", CAMPUS_PLAN);
        main.pause().resume();
        settle();
        String page = planList(main.get());
        assertTrue(page.indexOf("Campus Emergency Plan") < page.indexOf("Office Safety Playbook"));
    }

    private static String planList(MainActivity main) {
        return shadowOf(main.webView).getLastLoadDataWithBaseURL().data;
    }
}
