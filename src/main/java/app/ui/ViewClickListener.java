/*
 * Handles taps on two main-screen buttons, chosen by mode. Mode 0 opens alert content: one event
 * goes to EventDetailActivity, several go to PanicActivity, and none shows a toast. Every other
 * mode opens diagrams. A single document-type diagram is written from the main database to a file
 * and handed to an external viewer through a FileProvider. A single diagram of any other type
 * opens DiagaramActivity, several open AttachmentActivity, and none shows a toast. The counts, IDs
 * and types all come from fields on the activity.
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
import com.obsator.incaseof.EventDetailActivity;
import com.obsator.incaseof.MainActivity;
import com.obsator.incaseof.PanicActivity;
import com.obsator.incaseof.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class ViewClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int mode;

    public ViewClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {

        switch (mode) {
            case 0:
                if (activity.longDescriptionCount == 1) {
                    Intent intentAlarm = new Intent(activity, EventDetailActivity.class);
                    // The event ID and name are added only when they are non-empty, so
                    // EventDetailActivity may receive neither.
                    if (activity.eventId.length() > 0) intentAlarm.putExtra("EventID", activity.eventId);
                    if (activity.eventName.length() > 0) intentAlarm.putExtra("eventName", activity.eventName);
                    intentAlarm.putExtra("PubTitle", "Alert");
                    intentAlarm.putExtra("topBarColor", "ICCOrange");
                    activity.startActivity(intentAlarm);
                } else if (activity.longDescriptionCount > 1) {
                    Intent intentPanic = new Intent(activity, PanicActivity.class);
                    intentPanic.putExtra("topBarColor", "ICCOrange");
                    activity.startActivity(intentPanic);
                } else {
                    Toast.makeText(activity, activity.getText(R.string.noPanicEventMessage), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                if (activity.diagramCount == 1) {
                    // diagramEventId must hold a decimal integer. Otherwise Integer.parseInt
                    // throws NumberFormatException, and nothing here catches it.
                    int eventIdInt = Integer.parseInt(activity.diagramEventId);
                    // Only these five extensions, matched case-insensitively, go to an external
                    // viewer. Any other type is shown in the app by DiagaramActivity.
                    if (activity.diagramType.equalsIgnoreCase("pdf") || activity.diagramType.equalsIgnoreCase("docx") || activity.diagramType.equalsIgnoreCase("doc") || activity.diagramType.equalsIgnoreCase("xlsx") || activity.diagramType.equalsIgnoreCase("xls")) {
                        ContentStore databaseMD = DbUtils.openMainDatabase(activity);
                        byte[] mediaData = databaseMD.readDiagramData(eventIdInt);
                        FileOutputStream os = null;
                        try {
                            // The file goes to the app-specific Downloads directory under a fixed
                            // name, icoDiagram plus the lower-cased extension, for example
                            // icoDiagram.pdf. Each new file of a type therefore overwrites the
                            // previous one. If the directory is unavailable, requireNonNull throws
                            // a NullPointerException, which the IOException handler below does not
                            // catch.
                            File downloadsDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                            String downloadsDirPath = Objects.requireNonNull(downloadsDir).getPath();
                            String fileType = activity.diagramType.toLowerCase();
                            File file = new File(downloadsDirPath + "/" + "icoDiagram" + "." + fileType);
                            file.createNewFile();
                            os = new FileOutputStream(file);
                            os.write(mediaData, 0, mediaData.length);
                            os.close();
                            if (file.exists()) {
                                // The authority is the package name plus .fileProvider and must
                                // match a FileProvider declared for the app. The read-grant flag
                                // added below lets the viewer open this content URI.
                                Uri fileUri = FileProvider.getUriForFile(activity,
                                        activity.getPackageName() + ".fileProvider",
                                        file);
                                Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                                // Exactly one of these branches matches, because fileType is
                                // always one of the five extensions checked above.
                                if (fileType.equalsIgnoreCase("pdf")) {
                                    fileIntent.setDataAndType(fileUri, "application/pdf");
                                }
                                if (fileType.equalsIgnoreCase("docx")) {
                                    fileIntent.setDataAndType(fileUri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                                }
                                if (fileType.equalsIgnoreCase("doc")) {
                                    fileIntent.setDataAndType(fileUri, "application/msword");
                                }
                                if (fileType.equalsIgnoreCase("xlsx")) {
                                    fileIntent.setDataAndType(fileUri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                                }
                                if (fileType.equalsIgnoreCase("xls")) {
                                    fileIntent.setDataAndType(fileUri, "application/vnd.ms-excel");
                                }
                                // CLEAR_TOP is set first with setFlags and the read grant is then
                                // added with addFlags, so both flags end up on the intent.
                                fileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    activity.startActivity(fileIntent);
                                } catch (ActivityNotFoundException nf) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
                                    builder.setTitle("No " + fileType + " File Viewer Installed");
                                    builder.setMessage("A file viewer for " + fileType + " files could not be located on this device.");
                                    builder.setPositiveButton("OK", new DialogButtonListener(16));
                                    builder.show();
                                }
                            }
                        } catch (IOException ex) {
                            // A failed write shows a toast, and no viewer is started.
                            ex.printStackTrace();
                            Toast.makeText(activity, "The " + activity.diagramType + " file could not be saved on this device.", Toast.LENGTH_SHORT).show();
                        } finally {
                            // The stream is closed again here in case the write threw before the
                            // close inside the try. Closing an already closed FileOutputStream has
                            // no effect.
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // The database is closed only after the file work finishes or an
                        // IOException has been handled.
                        databaseMD.close();
                    } else {
                        Intent diagramIntent = new Intent(activity, DiagaramActivity.class);
                        // The ID is passed as the string form of the parsed int, so leading zeros
                        // are dropped; for example, 007 becomes 7.
                        diagramIntent.putExtra("EventID", Integer.toString(eventIdInt));
                        activity.startActivity(diagramIntent);
                    }
                } else if (activity.diagramCount > 1) {
                    Intent intentAttachments = new Intent(activity, AttachmentActivity.class);
                    activity.startActivity(intentAttachments);
                } else {
                    Toast.makeText(activity, activity.getText(R.string.noDiagramMessage), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
