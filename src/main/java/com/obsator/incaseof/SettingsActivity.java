/*
 * Settings screen that renders a bundled HTML page in a WebView. Three placeholder comments in the
 * page are filled from stored state: the PIN label, a plan-ownership link and a log-off link.
 * Native buttons for alarm tone, flashlight and a third action share SettingsClickListener with
 * selectors 0, 1 and 2. The page is rebuilt on create and on every resume, and its links are
 * handed to ActivityUrlClient with selector 10. Back goes to login when no account email is
 * stored, and a failed passcode result clears settings before opening login.
 */
package com.obsator.incaseof;

import app.banner.ContentStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import crisis.guide.PublicationSync;

import java.io.IOException;
import java.io.InputStream;

import app.ui.SettingsClickListener;
import app.ui.AppState;
import app.ui.ActivityUrlClient;

import lock.LifecycleTracker;

@SuppressLint("SetJavaScriptEnabled")
public class SettingsActivity extends Activity {

    /**
     * Set from the "PubGUID" extra, it selects the publication whose CONTENTOWNERSHIP decides the
     * ownership link.
     */
    public String pubGuid = "";
    public WebView webView;
    public ImageButton audioButton;
    public ImageButton torchButton;

    public String placeholderText = "";
    public String packageInfoText = "";

    public RelativeLayout rootLayout;

    /**
     * The message/rfc822 type limits the chooser to mail-capable apps, and the subject doubles as
     * the chooser title. FLAG_ACTIVITY_NEW_DOCUMENT opens the composer as its own document task.
     */
    public final void sendEmail(String toAddress, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, subject));
    }

    public final void loadSettingsPage() {

        try {
            // The asset bytes are decoded later by new String(buffer) using the platform default
            // charset.
            InputStream in = getAssets().open("settingsDetail.html");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            // This local shadows the field. It is used for the publication query first, then
            // reused below to hold the log-off markup.
            String pubGuid = this.pubGuid;

            ContentStore contentStore = new ContentStore(this, 17);
            contentStore.openDatabase();
            Cursor cursor = contentStore.queryPublicationByGuid(pubGuid);
            String contentOwnership = null;
            // The ownership link appears only when the publication row exists and CONTENTOWNERSHIP is
            // non-empty.
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
            } else {
                contentOwnership = ContentStore.readString(cursor, "CONTENTOWNERSHIP");
            }
            cursor.close();
            contentStore.close();

            String planOwn = "";
            if (contentOwnership != null && contentOwnership.length() > 0) {
                planOwn = "<li><a href='icoc://planOwn' id='link3'><img src='images/settings/plan_ownership.png' alt='Plan Ownership' class='ui-li-icon'>Plan Ownership</a></li>";
            }

            // target must be a LifecycleTracker. Any other type throws ClassCastException, which
            // the IOException handler does not catch.
            PublicationSync pubSync = PublicationSync.getInstance();
            String passcode = "Set PIN";

            if(((LifecycleTracker) pubSync.target).isPasscodeSet()){
                passcode = "Change PIN";
            }

            pubGuid = "";

            ContentStore accountStore = new ContentStore(this, 17);
            accountStore.openDatabase();
            String accountEmail = accountStore.getAccountEmail();
            // The log-off item is added only when a non-empty account email is stored; otherwise
            // the placeholder becomes empty.
            if (accountEmail != null && accountEmail.length() > 0) {
                pubGuid = "<li data-icon='false'><a href='icoc://logout' id='link13'><img src='images/settings/logout.png' alt='Log off' class='ui-li-icon'>Log off</a></li>";
            }

            accountStore.close();

            if (pubGuid.length() <= 0) {
                pubGuid = "";
            }
            // Each placeholder is replaced once, and only at its first occurrence. replaceFirst
            // treats '$' and '\' in a replacement as special, and none of the strings inserted
            // here contain them.
            String page = new String(buffer).replaceFirst("<!-- passcode -->", passcode).replaceFirst("<!-- planOwn -->", planOwn).replaceFirst("<!-- logout -->", pubGuid);

            // With the asset base URL, relative paths such as images/settings/... resolve to
            // bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 111 with result 1 counts as a failed verification. It clears settings and
        // the banner, then opens LoginActivity with authFlag true, and this activity is not
        // finished.
        if (requestCode == 111 && resultCode == 1) {
            Toast.makeText(this, "Passcode verify failed", Toast.LENGTH_LONG).show();
            ContentStore contentStore = new ContentStore(this, 17);
            contentStore.openDatabase();
            contentStore.clearSettings();
            contentStore.saveAppBanner("");
            contentStore.close();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("authFlag", true);
            startActivity(loginIntent);
        }
    }

    @Override
    public final void onBackPressed() {

        ContentStore contentStore = new ContentStore(this, 17);
        contentStore.openDatabase();
        String accountEmail = contentStore.getAccountEmail();
        contentStore.close();
        // With no stored email, back opens LoginActivity and finishes this screen instead of
        // returning to the previous one.
        if (accountEmail == null || accountEmail.length() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        super.onBackPressed();
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);

        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            packageInfoText = packageInfo.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        audioButton = findViewById(R.id.notificationButton);

        if (audioButton != null) {
            audioButton.setOnClickListener(new SettingsClickListener(this, 0));
        }

        torchButton = findViewById(R.id.passcodeButton);
        // The flashlight button is hidden when AppState reports no torch; otherwise it gets
        // selector 1.
        if (!AppState.hasTorch()) {
            torchButton.setVisibility(View.GONE);
        } else if (torchButton != null) {
            torchButton.setOnClickListener(new SettingsClickListener(this, 1));
        }

        ImageButton backButton = findViewById(R.id.shelterButton);
        if (backButton != null) {
            backButton.setOnClickListener(new SettingsClickListener(this, 2));
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pubGuid = extras.getString("PubGUID");
        }
        webView = findViewById(R.id.webview);
        rootLayout = findViewById(R.id.rootLayout);

        WebSettings settings = webView.getSettings();
        // JavaScript and file-URL access are set before the first load, which loadSettingsPage
        // starts just below.
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        loadSettingsPage();

        webView.setWebViewClient(new ActivityUrlClient(this, 10));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public final void onPause() {
        // Leaving the screen releases the camera and stops audio; onResume then re-applies the
        // stored playing and torchOn flags.
        AppState.releaseCamera();
        AppState.stopAudio();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (audioButton != null) {
            // The saved playing flag is passed back to AppState, and the same flag selects the on
            // or off background.
            AppState.setAudioPlaying(AppState.playing);
            if (AppState.playing) {
                audioButton.setBackgroundResource(R.drawable.alarm_tone_on);
            } else {
                audioButton.setBackgroundResource(R.drawable.alarm_tone_off);
            }
        }
        if (torchButton != null) {
            if (!AppState.hasTorch()) {
                torchButton.setVisibility(View.GONE);
            } else {
                AppState.setTorch(AppState.torchOn);
                if (AppState.torchOn) {
                    torchButton.setBackgroundResource(R.drawable.flashlight_on);
                } else {
                    torchButton.setBackgroundResource(R.drawable.flashlight_off);
                }
            }
        }
        // The page is rebuilt on every resume, so the PIN label and log-off link reflect changes
        // made on other screens.
        loadSettingsPage();
    }
}
