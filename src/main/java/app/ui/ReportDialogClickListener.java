/*
 * Dialog button handler for the incident report: mode 0 cancels the dialog and sends the form
 * values, and any other mode opens this app's system details page while leaving the dialog open.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obsator.incaseof.IncidentReportActivity;

public final class ReportDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final IncidentReportActivity activity;

    public ReportDialogClickListener(IncidentReportActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Context context = this.activity;
                // A package: URI built from the app's own package name tells the settings screen
                // which app to show.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
                return;
            }
            case 0:
        }
        dialogInterface.cancel();
        this.activity.sendFormValues();
    }
}
