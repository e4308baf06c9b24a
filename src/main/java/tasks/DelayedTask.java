package tasks;

import app.ui.ResultCallback;

import com.obsator.incaseof.LiveFormActivity;

/**
 * Runs a string on the main thread; kind picks how. 3 (callback a ResultCallback): hands the form
 * JSON to ResultCallback kind 1, which stores it. 4 (callback a LiveFormActivity): runs the script
 * in the form's web view.
 */
public final class DelayedTask implements Runnable {
    public final Object callback;
    public final int kind;
    public final String value;

    public DelayedTask(Object callback, int kind, String value) {
        this.callback = callback;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                new ResultCallback(1, this).onReceiveValue(this.value);
                break;
            default:
                ((LiveFormActivity) this.callback).webView.evaluateJavascript(this.value, null);
        }
    }
}
