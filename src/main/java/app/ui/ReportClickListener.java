/*
 * Dialog button handler for the incident report screen, reached through an ActivityHolder whose
 * target must be a WebBridge. Mode 0 posts an ActivityHolder task onto the report's WebView and
 * dismisses the dialog; any other mode dismisses it and goes back.
 */
package app.ui;

import android.content.DialogInterface;

import app.core.ActivityHolder;

import com.obsator.incaseof.IncidentReportActivity;

public final class ReportClickListener
implements DialogInterface.OnClickListener {

    public final int mode;
    public final ActivityHolder activityHolder;

    public ReportClickListener(ActivityHolder activityHolder, int mode) {
        this.mode = mode;
        this.activityHolder = activityHolder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                dialogInterface.dismiss();
                IncidentReportActivity activity = ((WebBridge)this.activityHolder.target).reportActivity;
                activity.onBackPressed();
                return;
            }
            case 0:
        }
        IncidentReportActivity activity = ((WebBridge)this.activityHolder.target).reportActivity;
        try {
            // post runs the task later on the UI thread; a failure here is only logged, so the
            // dialog still closes.
            activity.webView.post(new ActivityHolder(19, activity));
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        dialogInterface.dismiss();
    }
}
