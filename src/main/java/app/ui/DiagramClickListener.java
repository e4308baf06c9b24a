/*
 * Handles the diagram button on the table-of-contents screen. When the activity has no events and
 * no custom menu events, action 1 opens its current diagram. A PDF is read from the database,
 * written to a file in the app's external downloads folder and handed to an external viewer
 * through a FileProvider URI. Other diagram types go to DocTocActivity.showDiagram. Actions above
 * 1, and any case with events, open AttachmentActivity for the publication; other actions show a
 * no-diagram toast.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.banner.ContentStore;
import androidx.appcompat.app.AlertDialog;

import com.obsator.incaseof.AttachmentActivity;
import com.obsator.incaseof.DiagaramActivity;
import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class DiagramClickListener implements View.OnClickListener {
    public final DocTocActivity activity;
    public final int action;

    public DiagramClickListener(DocTocActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;

        // Either count above zero sends the user straight to the attachments screen, whatever the
        // action.
        if (this.activity.eventCount <= 0 && this.activity.customMenuEventCount <= 0) {
            if (this.action == 1) {
                // diagramEventId is a string, and a non-numeric value throws NumberFormatException
                // here.
                int diagramId = Integer.parseInt(this.activity.diagramEventId);
                // Any type other than "PDF" (case ignored) goes through showDiagram: DOC/XLS to a viewer, images to DiagaramActivity.
                if (!this.activity.diagramType.equalsIgnoreCase("PDF")) {
                    DocTocActivity.showDiagram(this.activity, diagramId, this.activity.diagramType);
                } else {
                    ContentStore diagramDb = DbUtils.openDocTocDatabase(this.activity);
                    byte[] byteArray = diagramDb.readDiagramData(diagramId);

                    try {
                        // Write the PDF to app storage and open it in an external viewer
                        File directory = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        // getExternalFilesDir returns null when shared storage is not available.
                        // That becomes a NullPointerException, which the IOException handler below
                        // does not catch.
                        Objects.requireNonNull(directory);
                        String path = directory.getPath();
                        // The same file name is used every time, so each PDF opened overwrites the
                        // one before it.
                        File diagramFile = new File(path + "/icoDiagram.pdf");
                        diagramFile.createNewFile();
                        FileOutputStream outputStream;

                        outputStream = new FileOutputStream(diagramFile);
                        try {
                            outputStream.write(byteArray);
                        } finally {
                            outputStream.close();
                        }

                        if (diagramFile.exists()) {
                            final DocTocActivity docToc = this.activity;
                            String packageName = docToc.getPackageName();
                            // The authority is the package name plus ".fileProvider" and must
                            // match a declared FileProvider, or getUriForFile throws
                            // IllegalArgumentException.
                            Uri outputUri = FileProvider.getUriForFile(docToc, packageName + ".fileProvider", diagramFile);
                            Intent pdfView = new Intent("android.intent.action.VIEW");
                            pdfView.setDataAndType(outputUri, "application/pdf");
                            pdfView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Without the read grant the external viewer cannot open the content
                            // URI.
                            pdfView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                docToc.startActivity(pdfView);
                            } catch (ActivityNotFoundException e) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(docToc, 0);
                                alert.setTitle("No PDF Viewer Installed");
                                alert.setMessage("A PDF viewer could not be located on this device.");
                                alert.setPositiveButton("OK", new DialogButtonListener(3));
                                alert.show();
                            }
                        }

                    } catch (IOException e) {
                        // A write failure opens no viewer; the user is told. The database is
                        // still closed below.
                        e.printStackTrace();
                        Toast.makeText(this.activity, "The PDF could not be saved on this device.", Toast.LENGTH_SHORT).show();
                    }
                    // Reached after the write succeeds or after an IOException is handled;
                    // unchecked exceptions from the block above propagate past it.
                    diagramDb.close();
                }
            } else if (this.action > 1) {
                // Actions above 1 open the same attachments screen as the event branch below.
                intent = new Intent(this.activity, AttachmentActivity.class);
                intent.putExtra("PubId", this.activity.pubId);
                intent.putExtra("pubGuid", this.activity.pubGuid);
                this.activity.startActivity(intent);
            } else {
                // Reached only for actions below 1.
                Toast.makeText(this.activity, this.activity.getText(R.string.noDiagramMessage), Toast.LENGTH_SHORT).show();
            }
        } else {
            intent = new Intent(this.activity, AttachmentActivity.class);
            intent.putExtra("PubId", this.activity.pubId);
            intent.putExtra("pubGuid", this.activity.pubGuid);
            this.activity.startActivity(intent);
        }
    }
}
