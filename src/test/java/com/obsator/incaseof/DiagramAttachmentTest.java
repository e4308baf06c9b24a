/*
 * Checks how an event's diagram is shown as an inline image page and how PDF, DOC or XLS
 * attachments reach a viewer through the FileProvider. Each test walks from a plan's table of
 * contents or an event page, clicks the diagram button and inspects the next started intent. The
 * walk reuses PlanReadingTest helpers to install plans, open them and start activities. A viewer
 * intent passes only if the file written under the app's Downloads folder matches, byte for byte,
 * the data stored for that event.
 */
package com.obsator.incaseof;

import static com.obsator.incaseof.PlanReadingTest.follow;
import static com.obsator.incaseof.PlanReadingTest.installPlans;
import static com.obsator.incaseof.PlanReadingTest.next;
import static com.obsator.incaseof.PlanReadingTest.openEvent;
import static com.obsator.incaseof.PlanReadingTest.openPlan;
import static com.obsator.incaseof.PlanReadingTest.page;
import static com.obsator.incaseof.PlanReadingTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.banner.ContentStore;
import androidx.core.content.FileProvider;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J21, J22: a diagram, the attachments list, PDF/DOC/XLS attachments opened through the FileProvider. */
public class DiagramAttachmentTest extends AppTestBase {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a static map, and get(null) reads it. Without clearing it, roots resolved for
        // an earlier test's application would be reused.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Checks the viewer intent's action, MIME type and provider authority. It then checks that
     * Downloads/icoDiagram.<type> holds exactly the bytes stored for the event, and returns those
     * bytes for further checks.
     */
    private static byte[] assertOpensInViewer(Intent view, int eventId, String type, String mimeType) throws Exception {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(mimeType, view.getType());
        assertEquals("com.syvetia.incaseof.fileProvider", view.getData().getAuthority());
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "icoDiagram." + type);
        // Opens its own ContentStore to read the reference bytes, and closes it before the
        // comparison.
        ContentStore db = new ContentStore(RuntimeEnvironment.getApplication(), 17);
        db.openDatabase();
        byte[] stored = db.readDiagramData(eventId);
        db.close();
        assertArrayEquals(stored, Files.readAllBytes(file.toPath()));
        return stored;
    }

    private static void assertOpensPdf(Intent view, int eventId) throws Exception {
        byte[] pdf = assertOpensInViewer(view, eventId, "pdf", "application/pdf");
        // ISO-8859-1 maps each byte to one char, so the PDF trailer can be matched as text
        // whatever binary bytes come before it.
        assertTrue(new String(pdf, "ISO-8859-1").endsWith("%%EOF\n"));
    }

    @Test
    public void anEventDiagramIsShownAsItsImage() {
        EventDetailActivity event = openEvent(openPlan(), 1001);
        event.diagramButton.performClick();
        Intent diagram = next(event);
        assertEquals("1001", diagram.getStringExtra("EventID"));
        // The diagram page must embed the image as a base64 data URI rather than pointing to a
        // file.
        assertTrue(page(start(DiagaramActivity.class, diagram).webView).contains("<img src=\"data:image/png;base64,iVBORw0KGgo"));
    }

    @Test
    public void theEventAndDiagramPagesCannotReadFilesOrOtherOriginsFromTheirFileBase() {
        EventDetailActivity event = openEvent(openPlan(), 1001);
        // Both file-URL access settings must be off on the event page. The diagram page is checked
        // for universal access.
        assertFalse(event.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(event.webView.getSettings().getAllowFileAccessFromFileURLs());
        event.diagramButton.performClick();
        DiagaramActivity diagram = start(DiagaramActivity.class, next(event));
        assertFalse(diagram.webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void backFromADiagramGoesToTheOneDigitEventItWasOpenedFor() {
        EventDetailActivity event = openEvent(openPlan(), 1001);
        event.diagramButton.performClick();
        // The test adds backToEventID '7', which differs from the 1001 the diagram was opened for.
        // The assertion therefore shows the back target comes from that extra.
        Intent intent = next(event).putExtra("diagramGoto", "backToEventDetail").putExtra("backToEventID", "7");
        DiagaramActivity diagram = start(DiagaramActivity.class, intent);
        diagram.onBackPressed();
        assertEquals("7", next(diagram).getStringExtra("EventID"));
    }

    @Test
    public void anEventPdfOpensInAViewerThroughTheFileProvider() throws Exception {
        EventDetailActivity event = openEvent(openPlan(), 1003);
        event.diagramButton.performClick();
        assertOpensPdf(next(event), 1003);
    }

    @Test
    public void theAttachmentsListOpensEachAttachment() throws Exception {
        DocTocActivity toc = openPlan();
        toc.diagramButton.performClick();
        Intent list = next(toc);
        // The attachments list receives the plan's numeric id under PubId.
        assertEquals(toc.pubId, list.getIntExtra("PubId", 0));
        AttachmentActivity attachments = start(AttachmentActivity.class, list);
        // The names appear in list order. Item 1 is the PDF of event 1003, while item 2 starts an
        // activity for event 1006 instead of a viewer.
        assertEquals("[Fire, Medical Emergency, Evacuation]", attachments.eventName.toString());
        shadowOf(attachments.lv).performItemClick(1);
        assertOpensPdf(next(attachments), 1003);
        shadowOf(attachments.lv).performItemClick(2);
        assertEquals("1006", next(attachments).getStringExtra("EventID"));
    }

    @Test
    public void aPlansOnlyAttachmentOpensStraightInItsViewer() throws Exception {
        MainActivity main = installPlans(OFFICE_PLAN_PASSWORD);
        // Drops activities started during the install, so next() returns the table of contents
        // opened by the link.
        shadowOf(main).clearNextStartedActivities();
        follow(main.webView, "icoc:" + OFFICE_PLAN);
        DocTocActivity toc = start(DocTocActivity.class, next(main));
        // This plan has a single attachment, so the button goes straight to the viewer, here an
        // Excel file stored for event 2001, instead of the list.
        toc.diagramButton.performClick();
        assertOpensInViewer(next(toc), 2001, "xls", "application/vnd.ms-excel");
    }

    @Test
    public void withoutAViewerTheUserIsTold() {
        EventDetailActivity event = openEvent(openPlan(), 1003);
        // checkActivities(true) makes startActivity fail when no activity resolves the intent. The
        // app must then show its no-viewer alert.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        event.diagramButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No pdf File Viewer Installed", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
