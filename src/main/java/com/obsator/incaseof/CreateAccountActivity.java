/*
 * Shows the account-creation page in a WebView that runs JavaScript and saves no form data. The
 * page address carries the organisation customization string as a query parameter and is passed
 * through SyncTask.backend before loading. Page navigation is handled by ActivityUrlClient.
 * Pressing back starts MainActivity with the "restart" and "authFlag" extras set to true, then
 * finishes this activity. Pausing releases the camera and stops audio through AppState.
 */
package com.obsator.incaseof;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Objects;

import app.ui.ActivityUrlClient;
import app.ui.AppState;
import app.ui.SyncTask;

public class CreateAccountActivity extends Activity {

    public WebView webView;
    public String accountUrl;
    public RelativeLayout mLayout;

    @Override
    public final void onBackPressed() {
        Intent intent = new Intent(CreateAccountActivity.this, MainActivity.class);
        // Restart the main activity with the restart and auth flags
        intent.putExtra("restart", true);
        intent.putExtra("authFlag", true);
        startActivity(intent);
        super.onBackPressed();
        // Called after super.onBackPressed, so the activity is finished whether or not the default
        // handling already did it.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_create_account);

        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // In night mode the light-status-bar appearance bit is cleared; requireNonNull throws if
        // the window has no insets controller.
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            Objects.requireNonNull(windowInsetsController);
            windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }

        Typeface localTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        TextView privacyPolicyView = findViewById(R.id.privacy_policy);
        privacyPolicyView.setTypeface(localTypeface);

        mLayout = findViewById(R.id.main_layout);

        webView = findViewById(R.id.acctWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        // ARGB 0x00000000 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0x00000000);
        String custom = getResources().getString(R.string.org_customization);
        // The customization string is appended to the address as the "custom" parameter.
        if (custom != null) {
            accountUrl = "https://portal.example/appaccount/newacct.aspx?custom=" + custom;
        } else {
            accountUrl = "https://portal.example/appaccount/newacct.aspx";
        }
        // The address actually loaded is whatever SyncTask.backend returns for accountUrl.
        webView.loadUrl(SyncTask.backend(accountUrl));
        webView.setWebViewClient(new ActivityUrlClient(this, 2));
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        // Camera and audio held through AppState are released on every pause, before the
        // superclass pause runs.
        AppState.releaseCamera();
        AppState.stopAudio();

        super.onPause();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_create_account, menu);
        return true;
    }
}
