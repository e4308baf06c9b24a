package app.core;

import android.app.Activity;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;

import app.checkin.DeviceCheckin;
import app.ui.ReportClickListener;
import app.ui.ResultCallback;
import app.ui.WebBridge;

import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.IncidentReportActivity;

/**
 * A task run on the main thread; kind picks it. 18: the DocTocActivity check-in, repeated every
 * minute while the screen is shown. 19: reads the incident report form as JSON and hands it to
 * ResultCallback to be kept for later. 20 (target a WebBridge): asks whether the report should be
 * kept for later.
 */
public final class ActivityHolder implements Runnable {
    public static final String FORM_JSON_SCRIPT = "javascript:(function() { var o = {}; var f = document.forms[0];"
            + " if (f) { for (var i = 0; i < f.elements.length; i++) { var e = f.elements[i]; var k = e.name || e.id;"
            + " if (k && ((e.type != 'radio' && e.type != 'checkbox') || e.checked)) { o[k] = e.value; } } } return o; })()";

    public final int kind;
    public final Object target;
    public final Activity activity;

    public ActivityHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.activity = target instanceof WebBridge ? ((WebBridge) target).reportActivity : (Activity) target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 18: {
                DocTocActivity docToc = (DocTocActivity) this.activity;
                new DeviceCheckin(docToc).sendCheckin("DocTocActivity");
                docToc.handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
                break;
            }
            case 19:
                ((IncidentReportActivity) this.activity).webView.evaluateJavascript(FORM_JSON_SCRIPT, new ResultCallback(2, this));
                break;
            default: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("No Connection");
                builder.setMessage("The report cannot be sent now. Save it and submit it later?");
                builder.setPositiveButton("Yes", new ReportClickListener(this, 0));
                builder.setNegativeButton("No", new ReportClickListener(this, 1));
                builder.show();
            }
        }
    }
}
