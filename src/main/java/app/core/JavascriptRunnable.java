/*
 * Posted as a Runnable to evaluate a script in the incident report's web view, then an optional
 * follow-up script. Both are evaluated with no result callback. kind is kept but run does not read
 * it.
 */
package app.core;

import com.obsator.incaseof.IncidentReportActivity;

/**
 * Runs a script in the incident report's web view, then a follow-up script.
 */
public final class JavascriptRunnable implements Runnable {
    public final IncidentReportActivity activity;
    public final String script;
    public final String followUp;
    public final int kind;

    public JavascriptRunnable(IncidentReportActivity activity, String script, String followUp, int kind) {
        this.activity = activity;
        this.script = script;
        this.followUp = followUp;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.activity.webView.evaluateJavascript(this.script, null);
        // evaluateJavascript is asynchronous. Both scripts are queued in this order on the same
        // WebView, and must be issued on the UI thread.
        if (this.followUp != null) {
            this.activity.webView.evaluateJavascript(this.followUp, null);
        }
    }
}
