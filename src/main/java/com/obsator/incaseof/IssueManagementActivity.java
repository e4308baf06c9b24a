/*
 * Hosts a WebView screen whose start URL and optional POST body come from the launching intent,
 * with five bottom menu buttons that all use MenuButtonListener handlers. onCreate sets up the
 * window, buttons and WebView and wipes cookies. It then either loads the page or shows an offline
 * dialog, checks the device in, and tints the alerts button when PendingListStore reports queued
 * items. Upload results come back through onActivityResult, which turns the camera or picker
 * result into URIs for the waiting WebView file callback. WebView history and an item position
 * survive recreation through the saved-state bundle.
 */
package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.core.AppBootstrap;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.checkin.DeviceCheckin;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import android.content.pm.PackageManager;

import app.ui.FileChooserClient;
import app.ui.NoOpValueCallback;
import app.ui.ActivityUrlClient;
import app.ui.PendingListStore;
import app.ui.DbUtils;
import app.ui.ConfirmDialogListener;
import app.ui.SyncTask;
import app.ui.DialogButtonListener;
import app.ui.MenuButtonListener;

/**
 * Also serves as a ConfirmDialogListener: pending holds the URI text to open, and both dialog
 * buttons reset it to an empty string afterwards.
 */
public class IssueManagementActivity extends AppCompatActivity implements ConfirmDialogListener {
    /**
     * Written to the saved-state bundle under ItemPosition and read back in
     * onRestoreInstanceState; nothing else in this class changes it.
     */
    public int itemPosition;
    /**
     * Upload callback that waits for a result with request code 1; onActivityResult consumes it
     * and sets it back to null, and while it is null such results go to the superclass.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    public AppCompatButton shortcutsButton;
    public AppCompatButton issuesButton;
    public AppCompatButton moreButton;
    public AppCompatButton alertsButton;
    public AppCompatButton homeButton;
    /**
     * Filled from the launch extras urlLoad, postData and goToIssueDetail; postData is compared
     * with "none" in onCreate to choose between a GET and a POST.
     */
    public String urlLoad, postData, detailTarget, pending;
    public WebView webView;
    public RelativeLayout rootLayout;
    /**
     * Camera capture target; onActivityResult decodes this file when the result has no intent data
     * or no data string, so it must point at the file the camera wrote before that result arrives.
     */
    public File imageFile;

    @Override
    public final void onDialogNegativeClick(DialogFragment dialog) {
        this.pending = "";
    }

    @Override
    public final void onDialogPositiveClick(DialogFragment dialog) {
        // pending is parsed as a URI and opened with ACTION_VIEW, so any app registered for that
        // scheme can handle it; clearing it afterwards keeps a later dialog from reopening the
        // same target.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.pending)));
        this.pending = "";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri[] uris = null;
        Objects.toString(data);
        // Only request code 1 with a waiting callback is handled here; every other result goes to
        // the superclass untouched.
        if (requestCode != 1 || this.mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Any result other than RESULT_OK leaves uris null, so the callback receives null, which a
        // WebView file chooser treats as a cancelled pick.
        if (resultCode == RESULT_OK) {
            // No intent data means a camera capture: the bitmap in imageFile is decoded and
            // inserted into the MediaStore under a timestamped title, and the content URI that
            // comes back becomes the only result.
            if (data == null) {
                Bitmap image = BitmapFactory.decodeFile(this.imageFile.getAbsolutePath());
                String imageNameToSave = DbUtils.joinThree("ICC-IMG_", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.getDefault()).format(new Date()), "_");
                uris = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, imageNameToSave, null))};
            } else if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                uris = new Uri[clipData.getItemCount()];
                for (int index = 0; index < clipData.getItemCount(); index++) {
                    uris[index] = clipData.getItemAt(index).getUri();
                }
            } else if (data.getDataString() == null) {
                Bitmap image = BitmapFactory.decodeFile(this.imageFile.getAbsolutePath());
                String imageNameToSave = DbUtils.joinThree("ICC-IMG_", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.getDefault()).format(new Date()), "_");
                uris = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, imageNameToSave, null))};
            } else {
                // A single pick: the data string is parsed into a one-element array.
                String dataString = data.getDataString();
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                } else {
                    uris = null;
                }
            }
        }
        // The callback is delivered once and then dropped, so a repeated code-1 result with no
        // callback goes to the superclass.
        this.mFilePathCallback.onReceiveValue(uris);
        this.mFilePathCallback = null;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_issue_management_2);
        // In night mode the light status bar flag is cleared, giving light icons on the dark bar;
        // requireNonNull throws if the window has no insets controller.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            Objects.requireNonNull(insetsController);
            insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        // Each of the five menu buttons gets its own MenuButtonListener bound to this activity.
        this.homeButton = (AppCompatButton) findViewById(R.id.shareButton);
        this.issuesButton = (AppCompatButton) findViewById(R.id.colorButton);
        this.shortcutsButton = (AppCompatButton) findViewById(R.id.cameraButton);
        this.alertsButton = (AppCompatButton) findViewById(R.id.reportButton);
        this.moreButton = (AppCompatButton) findViewById(R.id.galleryButton);
        this.homeButton.setOnClickListener(new MenuButtonListener(this));
        this.issuesButton.setOnClickListener(new MenuButtonListener(this));
        this.shortcutsButton.setOnClickListener(new MenuButtonListener(this));
        this.alertsButton.setOnClickListener(new MenuButtonListener(this));
        this.moreButton.setOnClickListener(new MenuButtonListener(this));

        // Tint issuesButton text and icon
        int tint = ContextCompat.getColor(this, R.color.title1Color);
        this.issuesButton.setTextColor(tint);
        // Index 1 of getCompoundDrawables is the top drawable, so the layout must give this button
        // a top icon before it can be tinted.
        Drawable drawable = this.issuesButton.getCompoundDrawables()[ 1 ];
        DrawableCompat.setTint(drawable, tint); // Change the tint color

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.urlLoad = extras.getString("urlLoad");
            extras.getString("titleLoad");
            this.postData = extras.getString("postData");
            this.detailTarget = extras.getString("goToIssueDetail");
        }

        this.webView = (WebView) findViewById(R.id.webView);
        this.rootLayout = (RelativeLayout) findViewById(R.id.rl);
        // A non-null bundle means the activity is being recreated, so the WebView history saved in
        // onSaveInstanceState is restored before settings and clients are applied.
        if (bundle != null) {
            this.webView.restoreState(bundle);
        }
        WebSettings settings = this.webView.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // LOAD_NO_CACHE sends every load to the network, and the transparent background lets the
        // root layout show through the page.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        // All WebView cookies are removed on each creation, and flush writes that removal to
        // storage, so pages here start without earlier cookies.
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(new NoOpValueCallback(1));
        cookieManager.flush();
        // An AppBootstrap is built with this activity before its static network check is used
        // below.
        new AppBootstrap(this);

        // When offline, only the dialog is shown and no page is requested; the web clients, the
        // check-in and the tint below still run.
        if (!AppBootstrap.isNetworkAvailable()) {
            // No network connection, show alert dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            dialogBuilder.setTitle(R.string.noInternet);
            dialogBuilder.setMessage(R.string.noNetworkMessage);
            dialogBuilder.setIcon(R.drawable.ic_no_internet);
            dialogBuilder.setPositiveButton("OK", new DialogButtonListener(10));
            dialogBuilder.show();
        } else {

            // A postData of "none" in any letter case, or an empty postData, means a plain GET of
            // the backend URL. Any other value is sent as the POST body, encoded with the platform
            // default charset, which is UTF-8 on Android.
            if (this.postData.equalsIgnoreCase("none") || this.postData.isEmpty()) {
                this.webView.loadUrl(SyncTask.backend(this.urlLoad));
            } else {
                this.webView.postUrl(SyncTask.backend(this.urlLoad), this.postData.getBytes());
            }
        }
        this.webView.setWebChromeClient(new FileChooserClient(this, 1));
        this.webView.setWebViewClient(new ActivityUrlClient(this, 7));
        // A check-in naming this activity is sent with planUpdatePending off and an empty
        // activityName, and it keeps a reference to this instance.
        DeviceCheckin deviceCheckin = new DeviceCheckin(0);
        deviceCheckin.planUpdatePending = false;
        deviceCheckin.activityName = "";
        deviceCheckin.issueManagementActivity = this;
        deviceCheckin.sendCheckin("IssueManagementActivity");
        // ensureLists runs before updateButtonTint, which reads the store's totals.
        PendingListStore.ensureLists();
        updateButtonTint();

        // Camera permission is requested with code 200 when it is missing; onCreate does not wait
        // for the answer.
        boolean bPermCamera = ContextCompat.checkSelfPermission(IssueManagementActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!bPermCamera) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);
        }

        ContextCompat.checkSelfPermission(IssueManagementActivity.this, Manifest.permission.READ_PHONE_STATE);
        AppBootstrap.getAndroidId();

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_issue_management, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cache-clearing failures are printed and swallowed so they do not escape onDestroy.
        try {
            AppBootstrap.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back first steps through the WebView history, and the activity closes only when there is
        // none; returning true consumes the key in both cases.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                super.onBackPressed();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // getInt returns 0 when ItemPosition was never saved.
        this.itemPosition = bundle.getInt("ItemPosition");
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // WebView history goes into the same bundle that onCreate later passes to restoreState.
        this.webView.saveState(bundle);
        bundle.putInt("ItemPosition", this.itemPosition);
    }

    /**
     * createTempFile puts a unique number between the timestamped prefix and .jpg and creates the
     * empty file in the app's external Pictures directory. If that directory is null, Java falls
     * back to the system temp directory. Throws IOException when the file cannot be created.
     */
    public final File createImageFile() throws IOException {
        String imageNameToSave = DbUtils.joinThree("ICC-IMG_", new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()), "_");
        File tempFile = File.createTempFile(imageNameToSave, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        Objects.toString(tempFile);
        return tempFile;
    }


    public final void updateButtonTint() {
        // A non-zero value in any of the three PendingListStore totals turns the alerts text and
        // top icon orange; when all three are zero this method changes nothing, so an earlier
        // orange tint stays.
        if (PendingListStore.sumSizes() > 0 || PendingListStore.sumCounts() > 0 || PendingListStore.countKeys() > 0) {
            int tint = ContextCompat.getColor(this, R.color.orangeColor);
            this.alertsButton.setTextColor(tint);
            DrawableCompat.setTint(this.alertsButton.getCompoundDrawables()[ 1 ], tint);
        }
    }

}
