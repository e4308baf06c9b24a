/*
 * Checks the panic button and the shortcuts hub, screen by screen. A click only records the next
 * started intent. The PlanReadingTest helpers read that intent (next) and build the activity it
 * names (start), so each step checks an intent's extras or the screen it opens. Plans come from
 * installPlans, signIn or signInAndInstallPlans against the BackendStub data.
 */
package com.obsator.incaseof;

import static com.obsator.incaseof.PlanReadingTest.installPlans;
import static com.obsator.incaseof.PlanReadingTest.next;
import static com.obsator.incaseof.PlanReadingTest.page;
import static com.obsator.incaseof.PlanReadingTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J27, J28: the panic/alert button and list, the shortcuts hub. */
public class ShortcutsPanicTest extends AppTestBase {

    @Test
    public void thePanicButtonOpensTheOnlyAlert() {
        // With a null argument the test expects a single alert. The panic button then goes
        // straight to that event's detail screen instead of a list.
        MainActivity main = installPlans(null);
        main.findViewById(R.id.panic_button).performClick();
        Intent alert = next(main);
        assertEquals("1005", alert.getStringExtra("EventID"));
        assertEquals("ICCOrange", alert.getStringExtra("topBarColor"));
        // The detail activity is built from the button's intent, and its page must contain the
        // alert's text.
        assertTrue(page(start(EventDetailActivity.class, alert).webView).contains("Run if you can"));
    }

    @Test
    public void withSeveralAlertsTheListOpensTheTappedOne() {
        // With the Office plan's password supplied there are several alerts, so the button opens
        // PanicActivity with a list.
        MainActivity main = installPlans(OFFICE_PLAN_PASSWORD);
        main.findViewById(R.id.panic_button).performClick();
        PanicActivity panic = start(PanicActivity.class, next(main));
        // The row is found by its title rather than a fixed position, so the list order does not
        // matter.
        int office = panic.publicationTitles.indexOf("Office Safety Playbook");
        shadowOf(panic.eventList).performItemClick(office);
        assertEquals("2004", next(panic).getStringExtra("EventID"));
    }

    @Test
    public void withoutAlertsThePanicButtonSaysSo() {
        signIn();
        MainActivity main = startMain();
        // Declining the offered downloads leaves no plans and so no alerts. The button then shows
        // a toast and starts nothing.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        main.findViewById(R.id.panic_button).performClick();
        assertEquals(main.getString(2131951907), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShortcutsHubOpensWhatTheInstalledPlansHold() {
        MainActivity main = signInAndInstallPlans();
        main.thirdButton.performClick();
        ShortcutsActivity shortcuts = start(ShortcutsActivity.class, next(main));
        // The hub lists four entries. The clicks below check the first three: attachments, the
        // alert, and the report list.
        assertEquals(4, shortcuts.labels.size());
        shadowOf(shortcuts.listView).performItemClick(0);
        AttachmentActivity attachments = start(AttachmentActivity.class, next(shortcuts));
        assertEquals("[Fire, Medical Emergency, Evacuation]", attachments.eventName.toString());
        shadowOf(shortcuts.listView).performItemClick(1);
        assertEquals("1005", next(shortcuts).getStringExtra("EventID"));
        shadowOf(shortcuts.listView).performItemClick(2);
        assertEquals(ReportListActivity.class.getName(), next(shortcuts).getComponent().getClassName());
    }

    @Test
    public void anOnlyAttachmentThatCannotBeWrittenOutIsReported() {
        MainActivity main = signInAndInstallPlans();
        // Blanking DIAGRAMTYPE on every event except 1003 leaves exactly one event with an
        // attachment, as eventCount checks.
        PlanManagementTest.execSql("update CGEvent set DIAGRAMTYPE = '' where EVENTID <> 1003");
        // A directory created at the path where the PDF would be written makes writing that file
        // fail.
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "icoDiagram.pdf").mkdirs());
        main.thirdButton.performClick();
        ShortcutsActivity shortcuts = start(ShortcutsActivity.class, next(main));
        assertEquals(1, shortcuts.eventCount);
        // Intents recorded earlier are cleared, so the assertNull below concerns only this click.
        shadowOf(shortcuts).clearNextStartedActivities();
        shadowOf(shortcuts.listView).performItemClick(0);
        assertNull(next(shortcuts));
        assertEquals("The attachment could not be opened.", ShadowToast.getTextOfLatestToast());
    }
}
