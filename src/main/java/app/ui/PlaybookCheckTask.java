package app.ui;

import android.view.View;

import app.alert.DialogParams;
import app.checkin.DeviceCheckin;
import app.dialog.DialogBuilder;

import com.obsator.incaseof.MainActivity;

import java.util.ArrayList;

public final class PlaybookCheckTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public PlaybookCheckTask(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                ArrayList publications = activity.pendingPublications;
                if (publications != null) {
                    int size = publications.size();
                    ArrayList libraries = activity.pendingLibraries;
                    int libraryCount;
                    if (libraries != null) {
                        libraryCount = libraries.size();
                    } else {
                        libraryCount = 0;
                    }
                    if (size > 0 && (activity.loadingView.getVisibility() != View.VISIBLE || !activity.loadingInProgress)) {
                        DialogBuilder builder = new DialogBuilder(activity, 0);
                        DialogParams params = (DialogParams) builder.params;
                        params.title = "Confirm Playbook Download";
                        if (libraryCount > 0) {
                            params.message = "You have " + size + " playbooks and " + libraryCount
                                    + " libraries available for downloading. Do you want to load them now?";
                        } else {
                            params.message = "You have " + size
                                    + " playbooks available for downloading. Do you want to load them now?";
                        }
                        builder.setPositiveButton("Yes", new DialogClickListener(3, this));
                        builder.setNegativeButton("No", new DialogButtonListener(13));
                        builder.show();
                    }
                }
                break;
            }
            case 1: {
                int pinCount = activity.pinPlaybookCount;
                if (pinCount != 0) {
                    if (pinCount > 0) {
                        if (activity.loadingView.getVisibility() != View.VISIBLE && !activity.loadingInProgress) {
                            MainActivity.pinPromptDeferred = false;
                            DialogBuilder builder = new DialogBuilder(activity, 0);
                            DialogParams params = (DialogParams) builder.params;
                            params.title = "Confirm PIN Playbook Download";
                            params.message = "You have Playbook(s) available for downloading after you set a PIN.\nDo you want to set a PIN now?";
                            builder.setPositiveButton("Yes", new DialogClickListener(4, this));
                            builder.setNegativeButton("No", new DialogButtonListener(14));
                            builder.show();
                        } else {
                            // ask again once loading has finished
                            MainActivity.pinPromptDeferred = true;
                        }
                    } else {
                        MainActivity.pinCheckPending = false;
                    }
                } else {
                    MainActivity.pinCheckPending = false;
                }
                break;
            }
            default: {
                if (activity.loadingView.getVisibility() != View.VISIBLE && !activity.loadingInProgress) {
                    new DeviceCheckin(activity).performCheckin("MainActivity");
                    activity.checkinHandler.postDelayed(this, 60000L);
                }
                break;
            }
        }
    }
}
