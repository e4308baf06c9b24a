package app.ui;

import android.content.DialogInterface;

/**
 * OK button of SyncTask's information dialogs (delete-account failure, plan not authorised, reports
 * submitted); 'action' names the dialog, each one is dismissed.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int action;

    public DismissClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
