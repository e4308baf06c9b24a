/*
 * Handles the two buttons of a dialog raised from a SyncTask whose target is the main activity,
 * after storage permission was not granted for a download. Mode 0 opens the app's settings page.
 * Any other mode abandons the current download: it deletes the publication from the main database,
 * drops every matching entry from the pending list and refreshes the plan list.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.banner.ContentStore;

import com.obsator.incaseof.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * The task's target is cast to MainActivity in both branches, so this listener only works for
     * tasks whose target is that activity.
     */
    public final SyncTask task;

    public PermissionDialogListener(SyncTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (mode) {
            case 0:
                Intent intentPermOpen = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uriOpen = Uri.fromParts("package", ((MainActivity) task.target).getPackageName(), null);
                intentPermOpen.setData(uriOpen);
                ((MainActivity) task.target).startActivity(intentPermOpen);
                break;
            default:
                dialog.dismiss();
                MainActivity activity = (MainActivity)task.target;

                activity.refreshPending = false;

                ContentStore database = DbUtils.openMainDatabase(activity);
                // The deletion uses currentRequest.pubGuid, so currentRequest must still refer to
                // the download that lacked permission.
                database.deletePublication(activity.currentRequest.pubGuid);
                database.close();
                if (activity.pendingPublications !=  null && activity.pendingPublications.size() > 0) {
                    // An explicit iterator lets entries be removed during the walk without a
                    // ConcurrentModificationException. Every entry with the same pubGuid is
                    // removed, not just the first. The cast requires the list to be an ArrayList
                    // at runtime.
                    Iterator<PublicationRequest> pending = ((ArrayList<PublicationRequest>) activity.pendingPublications).iterator();
                    while (pending.hasNext()) {
                        PublicationRequest request = pending.next();
                        if (request.pubGuid.contentEquals(activity.currentRequest.pubGuid)) {
                            pending.remove();
                        }
                    }
                }
                activity.refreshPlanList("cleanupPendingDownload No storage permission granted");
                break;
        }

    }
}
