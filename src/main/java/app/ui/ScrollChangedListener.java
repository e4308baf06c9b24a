/*
 * Keeps a swipe-to-refresh layout in step with a web view's scroll position, for DocTocActivity in
 * mode 0 and for MainActivity in any other mode.
 */
package app.ui;

import android.view.ViewTreeObserver;

import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.MainActivity;
import androidx.appcompat.app.AppCompatActivity;

public final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    public final int mode;
    public final AppCompatActivity activity;

    public ScrollChangedListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // Pull-to-refresh is only enabled while the web view is scrolled to the top
    @Override
    public final void onScrollChanged() {
        switch (this.mode) {
            case 0: {
                DocTocActivity docToc = (DocTocActivity) this.activity;
                // getScrollY is 0 only at the very top, so any downward scroll disables refresh
                // until the view returns there.
                docToc.refreshLayout.setEnabled(docToc.webView.getScrollY() == 0);
                break;
            }
            default: {
                // Any mode other than 0 requires the activity to be a MainActivity.
                MainActivity main = (MainActivity) this.activity;
                main.mSwipeRefreshLayout.setEnabled(main.webView.getScrollY() == 0);
            }
        }
    }
}
