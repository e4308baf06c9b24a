/*
 * Dispatches an alert-dialog button press by the action code given at construction, casting target
 * to the type that action expects. The actions return to the main menu, log off, leave an incident
 * report, refresh the plan list, open passcode setup, clear the CGIRWAITING table, or close the
 * passcode screen with its result. A target of the wrong type for the action throws
 * ClassCastException.
 */
package app.ui;

import app.core.DbContextHolder;
import app.core.ActivityHolder;
import app.banner.ContentStore;
import tasks.DelayedTask;
import crisis.guide.PublicationSync;
import lock.LifecycleTracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.IncidentReportActivity;
import com.obsator.incaseof.MainActivity;
import com.cytenor.pinlock.PasscodeManagePasswordActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                DocTocActivity docToc = (DocTocActivity) this.target;
                Intent goToMainMenu = new Intent(docToc, MainActivity.class);
                // Marks this launch with UpdateFromDocToc set to "Yes" for MainActivity to read.
                goToMainMenu.putExtra("UpdateFromDocToc", "Yes");
                docToc.startActivity(goToMainMenu);
                break;
            }
            case 1: {
                SyncTask task = (SyncTask) this.target;

                // Logoff: clears settings and orphan banners and closes the database, then starts
                // MainActivity with a "logoff" extra. task.target must be a MenuButtonListener.
                ContentStore db = new ContentStore(((MenuButtonListener) task.target).context, 17);
                db.openDatabase();
                db.clearSettings();
                db.deleteOrphanBanners();
                db.close();

                MenuButtonListener owner = (MenuButtonListener) task.target;

                Intent buildIntent = new Intent(owner.context, MainActivity.class);
                buildIntent.putExtra("logoff", "logoff");
                owner.context.startActivity(buildIntent);
                break;
            }
            case 2:
                dialog.dismiss();
                ((IncidentReportActivity) ((ActivityHolder) ((ResultCallback) ((DelayedTask) ((ResultCallback) this.target).payload).callback).payload).activity).onBackPressed();
                break;
            case 3: {
                PlaybookCheckTask task = (PlaybookCheckTask) this.target;

                MainActivity activity = task.activity;
                // Sets the refresh flag, clears the check flag and saves publications, all before
                // the plan list is rebuilt and the next download starts.
                activity.refreshPending = true;
                activity.checkPending = false;
                activity.savePublications();

                task.activity.refreshPlanList("from refreshListing Alert Dialog");
                task.activity.startNextDownload();
                break;
            }
            case 4: {
                PlaybookCheckTask task = (PlaybookCheckTask) this.target;
                Intent pinIntent = new Intent(task.activity, PasscodeManagePasswordActivity.class);
                pinIntent.putExtra("type", 0);
                pinIntent.putExtra("data", "none");
                // Type 0 with data "none" opens the passcode activity for a result, and 111 is the
                // request code returned to this activity's onActivityResult.
                task.activity.startActivityForResult(pinIntent, 111);
                break;
            }
            case 5: {
                MainActivity activity = ((MenuDialogListener) this.target).activity;
                // Creates the shared ContentStore.crypto holder only on first use, so an existing
                // one is kept.
                if (ContentStore.crypto == null) {
                    ContentStore.crypto = new DbContextHolder(activity);
                }

                IncaseofDbHelper dbHelper = new IncaseofDbHelper(activity, "incaseof.db", null, 1);
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                // A null where clause and null arguments delete every row of CGIRWAITING.
                database.delete("CGIRWAITING", null, null);
                dbHelper.close();
                database.close();
                dialog.dismiss();
                break;
            }
            default:
                ((LifecycleTracker) PublicationSync.getInstance().target).setPasscode(null);
                Intent intent = new Intent();
                intent.putExtra("data", ((PasscodeManagePasswordActivity) this.target).resultData);
                ((PasscodeManagePasswordActivity) this.target).setResult(1, intent);
                ((LifecycleTracker) PublicationSync.getInstance().target).setPasscode(null);
                ((PasscodeManagePasswordActivity) this.target).finish();
        }
    }
}
