/*
 * Hosts an account page in a WebView and sends the user back to the main screen or the login
 * screen depending on how the page ends. onCreate sets up the view and builds the page address
 * from a custom identifier resource. It passes that address through SyncTask.backend and attaches
 * a JavaScript bridge plus URL and chrome clients. clearWebData wipes WebView databases, cache and
 * form data, and it runs at creation, pause, resume, back press and restart. A passcode result
 * either restarts MainActivity or, on failure, clears stored settings and the banner and opens
 * LoginActivity.
 */
package com.obsator.incaseof;

import app.banner.ContentStore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import app.ui.ActivityUrlClient;
import app.ui.AuthJsInterface;
import app.ui.PlainWebChromeClient;
import app.ui.SyncTask;

public class AccountActivity extends AppCompatActivity {

    public WebView webView;
    public String pageUrl;
    public RelativeLayout rootLayout;
    /**
     * Static, so the value read from the launching intent is shared by every AccountActivity
     * instance and outlives this one; it is set to false when the intent carries no extras.
     */
    public static Boolean authFlag;
    public TextView titleView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results for request 111 are handled. Within it, result codes other than RESULT_OK
        // and 1 fall through and do nothing.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                // Sets the same "restart" and "authFlag" pair, both true, that onBackPressed and
                // restartMainActivity send to MainActivity.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("restart", true);
                intent.putExtra("authFlag", true);
                startActivity(intent);
            }

            if (resultCode == 1) { // Result Failed
                Toast.makeText(AccountActivity.this,
                        "Passcode verify failed", Toast.LENGTH_LONG).show();

                // The store is opened before settings and banner are cleared and closed after both
                // writes, so the two changes share one open session.
                ContentStore dbHandler = new ContentStore(this, 17);
                dbHandler.openDatabase();

                // clear settings
                dbHandler.clearSettings();

                dbHandler.saveAppBanner("");
                dbHandler.close();

                // Web storage is wiped as well, so no cached page data from the failed session
                // remains when the login screen opens.
                clearWebData();

                Intent returnpage = new Intent(AccountActivity.this, LoginActivity.class);
                returnpage.putExtra("authFlag", true);
                startActivity(returnpage);
            }
        }
    }

    // go to main menu
    @Override
    public void onBackPressed() {
        Intent returnpage = new Intent(this, MainActivity.class);
        returnpage.putExtra("restart", true);
        returnpage.putExtra("authFlag", true);
        startActivity(returnpage);
        // Order here is: start MainActivity, clear web data, run the default back handling, then
        // finish explicitly.
        clearWebData();
        super.onBackPressed();
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account);
        titleView = findViewById(R.id.menu_title_accounts);
        // Masks uiMode down to its night-mode bits. In dark mode the light-status-bar flag is
        // cleared, so status bar icons are drawn light on a dark background.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            // getInsetsController may return null; this turns that case into an immediate
            // NullPointerException instead of a later one.
            Objects.requireNonNull(windowInsetsController);
            windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        Typeface faceLato = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        titleView.setTypeface(faceLato);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean yields false when the "authFlag" key is absent.
            authFlag = extras.getBoolean("authFlag");
        } else {
            authFlag = false;
        }

        rootLayout = findViewById(R.id.rootLayout);

        webView = findViewById(R.id.wvmain);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(false);
        // The page is always fetched from the network. With form data saving off and clearWebData
        // run repeatedly, little of the page stays on disk.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);


        CookieManager cookieManager = CookieManager.getInstance();
        // Every cookie is removed before the first load, so the page starts without any earlier
        // web session.
        cookieManager.removeAllCookie();

        webView.setBackgroundColor(Color.TRANSPARENT);

        String custom = getResources().getString(R.string.getCustomIdentifier);
        // The "custom" query parameter is added only when the resource string is non-null;
        // otherwise the address carries only the app version.
        if (custom != null) {
            pageUrl = "https://portal.example/AppAccount/Default.aspx?appVersion=39&custom=" + custom;
        } else {
            pageUrl = "https://portal.example/AppAccount/Default.aspx?appVersion=39";
        }
        webView.loadUrl(SyncTask.backend(pageUrl));

        webView.setWebChromeClient(new PlainWebChromeClient(0));
        AuthJsInterface authInterface = new AuthJsInterface(this);
        // Page scripts reach AuthJsInterface through the global name "icocInterface", so that name
        // must match what the page calls.
        webView.addJavascriptInterface(authInterface, "icocInterface");
        webView.setWebViewClient(new ActivityUrlClient(this, 0));

        clearWebData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_accounts, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        clearWebData();
    }

    @Override
    public void onResume() {
        super.onResume();
        clearWebData();
    }

    /**
     * Any exception, including one from webView not yet being set, is printed and swallowed, so
     * the lifecycle callers carry on.
     */
    public void clearWebData()
    {
        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
            webView.clearCache(true);
            webView.clearFormData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike onBackPressed, this does not finish the activity, so it stays on the back stack below
     * the new MainActivity.
     */
    public void restartMainActivity() {
        clearWebData();
        Intent returnpage = new Intent(AccountActivity.this,
                MainActivity.class);
        returnpage.putExtra("restart", true);
        returnpage.putExtra("authFlag", true);
        startActivity(returnpage);
    }

}
