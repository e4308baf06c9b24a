/*
 * Controls web view loading by mode. Mode 2 hides the view while a page loads and shows it when
 * loading finishes, and modes 0 and 1 cancel every navigation the view would otherwise follow.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageLoadClient extends WebViewClient {
    public final int mode;

    public PageLoadClient(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public void onPageFinished(WebView wv, String str) {
        switch (this.mode) {
            case 2:
                wv.setVisibility(View.VISIBLE);
                super.onPageFinished(wv, str);
                break;
            default:
                super.onPageFinished(wv, str);
        }
    }

    @Override
    public void onPageStarted(WebView wv, String str, Bitmap bmp) {
        switch (this.mode) {
            case 2:
                // Keep the page hidden until it has finished loading
                wv.setVisibility(View.INVISIBLE);
                break;
            default:
                super.onPageStarted(wv, str, bmp);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0:
            case 1:
                // Returning true stops the web view from loading the URL itself, and nothing else
                // is done, so links in modes 0 and 1 go nowhere; other modes return false and load
                // normally.
                return true;
            default:
                return false;
        }
    }
}
