package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.core.AppBootstrap;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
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

public class IssueManagementActivity extends AppCompatActivity implements ConfirmDialogListener {
    public int itemPosition;
    public ValueCallback<Uri[]> mFilePathCallback;
    public AppCompatButton cameraButton;
    public AppCompatButton colorButton;
    public AppCompatButton galleryButton;
    public AppCompatButton reportButton;
    public AppCompatButton shareButton;
    public String urlLoad, postData, detailTarget, pending;
    public WebView webView;
    public RelativeLayout rootLayout;
    public File imageFile;

    @Override
    public final void onDialogNegativeClick(DialogFragment dialog) {
        this.pending = "";
    }

    @Override
    public final void onDialogPositiveClick(DialogFragment dialog) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.pending)));
        this.pending = "";
    }

    @Override
    public final void onActivityResult(int requestCode, int i, Intent data) {
        Uri[] uriArr = null;
        Objects.toString(data);
        if (requestCode != 1 || this.mFilePathCallback == null) {
            super.onActivityResult(requestCode, i, data);
            return;
        }
        if (i == -1) {
            if (data == null) {
                Bitmap image = BitmapFactory.decodeFile(this.imageFile.getAbsolutePath());
                String imageNameToSave = DbUtils.joinThree("ICC-IMG_", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.getDefault()).format(new Date()), "_");
                uriArr = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, imageNameToSave, null))};
            } else if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                uriArr = new Uri[clipData.getItemCount()];
                for (int i2 = 0; i2 < clipData.getItemCount(); i2++) {
                    uriArr[i2] = clipData.getItemAt(i2).getUri();
                }
            } else if (data.getDataString() == null) {
                Bitmap image2 = BitmapFactory.decodeFile(this.imageFile.getAbsolutePath());
                String imageNameToSave2 = DbUtils.joinThree("ICC-IMG_", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.getDefault()).format(new Date()), "_");
                uriArr = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image2, imageNameToSave2, null))};
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    uriArr = new Uri[]{Uri.parse(dataString)};
                } else {
                    uriArr = null;
                }
            }
        }
        this.mFilePathCallback.onReceiveValue(uriArr);
        this.mFilePathCallback = null;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        setContentView((int) R.layout.activity_issue_management_2);
        if ((getResources().getConfiguration().uiMode & 48) == 32) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            Objects.requireNonNull(insetsController);
            insetsController.setSystemBarsAppearance(0, 8);
        }
        this.shareButton = (AppCompatButton) findViewById(R.id.shareButton);
        this.colorButton = (AppCompatButton) findViewById(R.id.colorButton);
        this.cameraButton = (AppCompatButton) findViewById(R.id.cameraButton);
        this.reportButton = (AppCompatButton) findViewById(R.id.reportButton);
        this.galleryButton = (AppCompatButton) findViewById(R.id.galleryButton);
        this.shareButton.setOnClickListener(new MenuButtonListener(this));
        this.colorButton.setOnClickListener(new MenuButtonListener(this));
        this.cameraButton.setOnClickListener(new MenuButtonListener(this));
        this.reportButton.setOnClickListener(new MenuButtonListener(this));
        this.galleryButton.setOnClickListener(new MenuButtonListener(this));

        // Tint colorButton text and icon
        int tint = ContextCompat.getColor(this, R.color.title1Color);
        this.colorButton.setTextColor(tint);
        Drawable drawable = this.colorButton.getCompoundDrawables()[ 1 ];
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
        if (bundle != null) {
            this.webView.restoreState(bundle);
        }
        WebSettings settings = this.webView.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(2);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        this.webView.setBackgroundColor(0);
        final CookieManager instance = CookieManager.getInstance();
        instance.removeAllCookies(new NoOpValueCallback(1));
        instance.flush();
        new AppBootstrap(this);

        if (!AppBootstrap.isNetworkAvailable()) {
            // No network connection, show alert dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, 2132017450);
            dialogBuilder.setTitle(R.string.noInternet);
            dialogBuilder.setMessage(R.string.noNetworkMessage);
            dialogBuilder.setIcon(R.drawable.ic_no_internet);
            dialogBuilder.setPositiveButton("OK", new DialogButtonListener(10));
            dialogBuilder.show();
        } else {

            if (this.postData.equalsIgnoreCase("none") || this.postData.isEmpty()) {
                this.webView.loadUrl(SyncTask.backend(this.urlLoad));
            } else {
                WebView webView = this.webView;
                String str = SyncTask.backend(this.urlLoad);
                String str2 = this.postData;
                webView.postUrl(str, str2.getBytes());
            }
        }
        this.webView.setWebChromeClient(new FileChooserClient(this, 1));
        this.webView.setWebViewClient(new ActivityUrlClient(this, 7));
        DeviceCheckin deviceCheckin = new DeviceCheckin(0);
        deviceCheckin.roundCorners = false;
        deviceCheckin.activityName = "";
        deviceCheckin.issueManagementActivity = this;
        deviceCheckin.sendCheckin("IssueManagementActivity");
        PendingListStore.ensureLists();
        updateButtonTint();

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
        try {
            AppBootstrap.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == 0 && keyCode == 4) {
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
        this.itemPosition = bundle.getInt("ItemPosition");
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.webView.saveState(bundle);
        bundle.putInt("ItemPosition", this.itemPosition);
    }

    public final File createImageFile() throws IOException {
        String imageNameToSave = DbUtils.joinThree("ICC-IMG_", new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()), "_");
        File createTempFile = File.createTempFile(imageNameToSave, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        Objects.toString(createTempFile);
        return createTempFile;
    }


    public final void updateButtonTint() {
        if (PendingListStore.sumSizes() > 0 || PendingListStore.sumCounts() > 0 || PendingListStore.countKeys() > 0) {
            int tint = ContextCompat.getColor(this, R.color.orangeColor);
            this.reportButton.setTextColor(tint);
            DrawableCompat.setTint(this.reportButton.getCompoundDrawables()[ 1 ], tint);
        }
    }

}
