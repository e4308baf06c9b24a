/*
 * Runs checks for the main activity, chosen by mode. Mode 0 offers to download pending playbooks.
 * Mode 1 offers to set a PIN when PIN-protected playbooks are waiting. Every other mode sends a
 * device check-in and reposts itself every minute. Each dialog or check-in first requires that the
 * loading layout is hidden and no overlay is shown. When mode 1 cannot show its dialog, it records
 * the deferred prompt in the static MainActivity.needsCheck.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import app.checkin.DeviceCheckin;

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
                // A null pending list means there is nothing to offer, and a null library list
                // counts as zero libraries.
                ArrayList publications = activity.pendingPublications;
                if (publications != null) {
                    int size = publications.size();
                    ArrayList libraries = activity.loadedPublications;
                    int libraryCount;
                    if (libraries != null) {
                        libraryCount = libraries.size();
                    } else {
                        libraryCount = 0;
                    }
                    // For example, 3 pending playbooks and 2 libraries produce "You have 3
                    // playbooks and 2 libraries available for downloading". With no libraries,
                    // only the playbook count appears.
                    if (size > 0 && activity.loadingLayout.getVisibility() != View.VISIBLE && !activity.overlayShown) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
                        builder.setTitle("Confirm Playbook Download");
                        if (libraryCount > 0) {
                            builder.setMessage("You have " + size + " playbooks and " + libraryCount
                                    + " libraries available for downloading. Do you want to load them now?");
                        } else {
                            builder.setMessage("You have " + size
                                    + " playbooks available for downloading. Do you want to load them now?");
                        }
                        // Yes goes to DialogClickListener with mode 3 and this task, and No goes
                        // to DialogButtonListener with mode 13.
                        builder.setPositiveButton("Yes", new DialogClickListener(3, this));
                        builder.setNegativeButton("No", new DialogButtonListener(13));
                        builder.show();
                    }
                }
                break;
            }
            case 1: {
                // A counter above zero leads to the PIN prompt. Zero or a negative counter clears
                // needsCheck without showing a dialog.
                int pinCount = activity.counter;
                if (pinCount != 0) {
                    if (pinCount > 0) {
                        if (activity.loadingLayout.getVisibility() != View.VISIBLE && !activity.overlayShown) {
                            // needsCheck is cleared as soon as the dialog is shown, so it stays
                            // set only when the UI was busy at check time.
                            MainActivity.needsCheck = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
                            builder.setTitle("Confirm PIN Playbook Download");
                            builder.setMessage("You have Playbook(s) available for downloading after you set a PIN.\nDo you want to set a PIN now?");
                            builder.setPositiveButton("Yes", new DialogClickListener(4, this));
                            builder.setNegativeButton("No", new DialogButtonListener(14));
                            builder.show();
                        } else {
                            // ask again once loading has finished
                            MainActivity.needsCheck = true;
                        }
                    } else {
                        MainActivity.needsCheck = false;
                    }
                } else {
                    MainActivity.needsCheck = false;
                }
                break;
            }
            default: {
                if (activity.loadingLayout.getVisibility() != View.VISIBLE && !activity.overlayShown) {
                    // A check-in is sent and this same task is reposted after 60000 ms, which is
                    // one minute. If the UI is busy on a run, neither happens, so the repeating
                    // check-ins stop until the task is posted again.
                    new DeviceCheckin(activity).sendCheckin("MainActivity");
                    activity.handler.postDelayed(this, 60000L);
                }
                break;
            }
        }
    }
}
