/*
 * Dialog button handler for LiveFormActivity whose action depends on mode: 0 dismisses the dialog
 * and goes back, 1 cancels it and sends device info, and any other value opens the system location
 * settings.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.obsator.incaseof.LiveFormActivity;

public final class LiveFormClickListener
implements DialogInterface.OnClickListener {

    public final int mode;
    public final LiveFormActivity activity;

    public LiveFormClickListener(LiveFormActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
        case 0: {
            dialogInterface.dismiss();
            this.activity.onBackPressed();
            return;
        }
        case 1: {
            dialogInterface.cancel();
            activity.sendDeviceInfo();
            return;
        }
        // Other modes fall out of the switch into the location-settings code below, and the dialog
        // is left open.
        default:
        }
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        activity.startActivity(intent);
    }
}
