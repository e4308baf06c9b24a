package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.obsator.incaseof.MainActivity;

/**
 * Buttons of the storage-permission dialog of SyncTask mode 3 (task.target is the MainActivity).
 * Action 0 ("Settings") opens this app's details page in the system settings; any other action
 * ("OK") dismisses the dialog.
 */
public final class PermissionClickListener implements DialogInterface.OnClickListener {
    public final SyncTask task;
    public final int action;

    public PermissionClickListener(SyncTask task, int action) {
        this.task = task;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                MainActivity activity = (MainActivity) this.task.target;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                break;
            }
            default:
                dialog.dismiss();
        }
    }
}
