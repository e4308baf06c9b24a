package app.ui;

import android.content.DialogInterface;

/**
 * OK button of the "account deleted" dialog of SyncTask mode 1. Action 1 logs off the way
 * DialogClickListener action 1 does (task.target is the MenuButtonListener that started the request).
 */
public final class ResultClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SyncTask task;

    public ResultClickListener(int action, SyncTask task) {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new DialogClickListener(this.action, this.task).onClick(dialog, which);
    }
}
