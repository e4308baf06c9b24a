/*
 * Handles taps in the main screen's menu dialogs. The constructor's mode picks one of several
 * unrelated actions: open a publication's table of contents, hand off to a migration app, dismiss
 * the download dialog, resend queued incident reports, ask before deleting all saved reports, open
 * the app's system settings page, or end the process. The activity supplies the state each action
 * reads, such as pubGuid, packageInfo and downloadDialog. The resend path reads encrypted rows
 * from the local incaseof.db table CGIRWAITING, decrypts them with the shared ContentStore.crypto
 * and starts one SyncTask per row.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;
import app.banner.ContentStore;
import app.core.DbContextHolder;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Base64;

import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.MainActivity;
import com.obsator.incaseof.R;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONTokener;

public final class MenuDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    /**
     * Selects the branch in onClick. Values 0 to 5 have their own actions, and every other value
     * finishes the activity and exits the process.
     */
    public final int mode;

    public MenuDialogListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(mode) {
            case 0:
                Intent intent = new Intent(activity, DocTocActivity.class);
                intent.putExtra("PubGUID", activity.pubGuid);
                // The store is opened, written and closed before startActivity, so the last-seen
                // playbook is already saved when DocTocActivity starts.
                ContentStore db = new ContentStore(activity, 0x11);
                db.openDatabase();
                db.saveLastPlaybookSeen(MainActivity.selectedPlaybook);
                db.close();
                activity.startActivity(intent);
                break;
            case 1:
                StringBuilder build = new StringBuilder();
                // The URI starts from a fixed scheme and gains one suffix for each marker string
                // found in packageInfo. If both markers are present, both suffixes are appended,
                // the first one then the second.
                build.append("icoedu-migrate-out://stringAndroidID");
                Settings.Secure.getString(activity.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                if (activity.packageInfo.contains("com.dudesolutions.sdcm01")) {
                    build.append("-sdcm01");
                }
                if (activity.packageInfo.contains("edu.utah.em.uheadsup")) {
                    build.append("-uheadsup");
                }
                Uri uri = Uri.parse(build.toString());
                // The same URI string also goes in the scheme extra. If no installed app handles
                // the scheme, startActivity throws ActivityNotFoundException and the markers below
                // are not written.
                Intent intentMigrate = new Intent(Intent.ACTION_VIEW, uri);
                intentMigrate.putExtra("scheme", build.toString());
                activity.startActivity(intentMigrate);
                // Records the migration through saveLegalAccepted, with a different marker string
                // for each detected package. With no match nothing is saved, but the store is
                // still closed.
                ContentStore databaseMigrate = DbUtils.openMainDatabase(activity);
                if (activity.packageInfo.contains("com.dudesolutions.sdcm01")) {
                    databaseMigrate.saveLegalAccepted("SDCM-Migrated-In");
                }
                if (activity.packageInfo.contains("edu.utah.em.uheadsup")) {
                    databaseMigrate.saveLegalAccepted("UHU-Migrated-In");
                }
                databaseMigrate.close();
                break;
            case 2:
                // Dismisses the activity's stored downloadDialog rather than the dialog passed to
                // this method.
                activity.downloadDialog.dismiss();
                break;
            case 3:
                // decrypt below needs the shared static crypto holder, so it is created on first
                // use and reused after that.
                if (ContentStore.crypto == null) {
                    ContentStore.crypto = new DbContextHolder(activity);
                }
                SQLiteOpenHelper sqliteOpenHelper = new IncaseofDbHelper(activity, "incaseof.db", null, 1);
                SQLiteDatabase database = sqliteOpenHelper.getWritableDatabase();
                // Rows come back ordered by IRDATE. IRDATE is also the key used by the per-row
                // queries, so the reports are resent in IRDATE order.
                Cursor waitingCursor = database.query("CGIRWAITING", new String[]{"IRDATE", "IREVENT"}, null, null, null, null, "IRDATE");
                waitingCursor.getCount();
                byte[] encVal;
                if (waitingCursor.getCount() > 0) {
                    waitingCursor.moveToFirst();
                    do {
                        // Each report gets its own ContentStore, which carries the report's date
                        // in pendingReportDate and is handed to that report's SyncTask.
                        ContentStore databaseNoNetwork = new ContentStore(activity, 18);
                        String irDate = ContentStore.readString(waitingCursor, "IRDATE");
                        databaseNoNetwork.pendingReportDate = irDate;
                        int irSize = 0;
                        // The blob length is fetched first to size the read buffer. If this query
                        // fails, irSize stays 0, so an empty array is read and decrypted.
                        String lengthQuery = "SELECT LENGTH(X_IRDATA) FROM CGIRWAITING WHERE IRDATE = ?";
                        try {
                            Cursor clobLengthCursor = database.rawQuery(lengthQuery, new String[]{irDate});
                            clobLengthCursor.moveToFirst();
                            irSize = clobLengthCursor.getInt(0);
                            clobLengthCursor.close();

                        } catch (SQLException sq) {
                            sq.printStackTrace();
                        }
                        String irData = null;
                        // The blob is opened as a file descriptor rather than read as a column
                        // value. A null descriptor or any exception leaves fis null, and the row
                        // is skipped.
                        SQLiteStatement blobStatement = database.compileStatement("SELECT X_IRDATA FROM CGIRWAITING WHERE IRDATE = ?");
                        blobStatement.bindString(1, irDate);
                        FileInputStream fis;
                        ParcelFileDescriptor blobFd = null;
                        try {
                            blobFd = blobStatement.simpleQueryForBlobFileDescriptor();
                            if (blobFd != null) {
                                FileDescriptor fileDescriptor = blobFd.getFileDescriptor();
                                fis = new FileInputStream(fileDescriptor);
                            } else {
                                fis = null;
                            }
                        } catch (Exception ee) {
                            fis = null;
                        }
                        if (fis != null) {
                            try {
                                fis.getChannel().size();
                                encVal = new byte[irSize];
                                fis.read(encVal);
                                // The decrypted bytes are base64-encoded and then decoded again,
                                // so jsonPayload holds the same bytes as decVal. That text is read
                                // as UTF-8 and parsed as one JSON value, which is cast to String.
                                // If the value is not a JSON string, the cast throws, the catch
                                // only prints the trace, and irData keeps the unparsed text. An
                                // empty decryption result leaves irData null.
                                byte[] decVal = ContentStore.crypto.decrypt(encVal);
                                if (decVal.length > 0) {
                                    irData = Base64.encodeToString(decVal, Base64.NO_WRAP);
                                    byte[] jsonPayload = Base64.decode(irData, Base64.NO_WRAP);
                                    irData = new String(jsonPayload, StandardCharsets.UTF_8);
                                    irData = (String) new JSONTokener(irData).nextValue();
                                }
                            } catch (Exception ee) {
                                try {
                                    ee.printStackTrace();
                                } catch (Exception ef) {
                                }
                            }
                            try {
                                // The stream and the descriptor are closed here whether or not the
                                // read block above failed.
                                fis.close();
                                blobFd.close();
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                        blobStatement.close();
                        // Only rows that produced text are submitted. The task gets the endpoint,
                        // the report text and the report's date, in that order.
                        if (irData != null) {
                            String activityUrl = "https://portal.example/AppBackend/IRsubmit/default.aspx";
                            SyncTask waitingTask = new SyncTask(4, databaseNoNetwork);
                            waitingTask.execute(new String[]{activityUrl, irData, databaseNoNetwork.pendingReportDate});
                        }

                    } while (waitingCursor.moveToNext());
                }
                // Every row's SyncTask has been started before these closes. Each task holds its
                // own ContentStore rather than this database handle.
                waitingCursor.close();
                sqliteOpenHelper.close();
                database.close();
                dialog.dismiss();
                break;
            case 4:
                // This dialog is dismissed first, and a confirmation dialog replaces it. OK goes
                // to DialogClickListener with mode 5 and this listener, and Cancel goes to
                // DialogButtonListener with mode 19.
                dialog.dismiss();
                //Ask are you sure you want to delete all the reports?
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MenuDialogTheme);
                builder.setTitle("Are you sure you want to delete ALL the saved reports?");
                DialogClickListener confirmListener = new DialogClickListener(5, this);
                builder.setPositiveButton(android.R.string.ok, confirmListener);
                DialogButtonListener cancelListener = new DialogButtonListener(19);
                builder.setNegativeButton(android.R.string.cancel, cancelListener);
                builder.show();
                break;
            case 5:
                // Opens the system app-details page for this package, where the user can change
                // the app's permissions.
                Intent intentPermOpen = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uriOpen = Uri.fromParts("package", activity.getPackageName(), null);
                intentPermOpen.setData(uriOpen);
                activity.startActivity(intentPermOpen);
                break;
            default:
                // Finishes the activity and then ends the whole process with exit status 0, which
                // stops any work still running in it.
                activity.finish();
                System.exit(0);
                break;
        }
    }


}
