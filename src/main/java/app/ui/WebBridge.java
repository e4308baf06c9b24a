/*
 * Object whose @JavascriptInterface methods the report page's scripts call; the WebView invokes
 * them on a background thread, not the main thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.core.ActivityHolder;
import app.core.AppBootstrap;

import com.obsator.incaseof.IncidentReportActivity;

public final class WebBridge {

    public final IncidentReportActivity reportActivity;
    public final IncidentReportActivity activity;

    public WebBridge(IncidentReportActivity caller, IncidentReportActivity activity) {
        this.reportActivity = caller;
        this.activity = activity;
    }

    @JavascriptInterface
    public void createLogout(String content) {
    }

    @JavascriptInterface
    public String doWeHaveComms() {
        // Builds an AppBootstrap with the activity before the static availability check; a
        // connection yields "yes" and no connection the empty string.
        new AppBootstrap(this.activity);
        return AppBootstrap.isNetworkAvailable() ? "yes" : "";
    }

    @JavascriptInterface
    public void doYouWantToSaveForLater() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Handed to the main looper because JavaScript calls arrive off the UI thread.
        handler.post(new ActivityHolder(20, this));
    }

    @JavascriptInterface
    public void showToast(String content) {
        Toast.makeText(this.activity, content, Toast.LENGTH_LONG).show();
    }
}
