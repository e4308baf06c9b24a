/*
 * Shows a web page in a WebView, with the URL, an optional POST body and the navigation context
 * ("goingTo", "cameFrom") read from the launching Intent. onCreate configures the WebView, clears
 * all cookies, and then loads the page by GET, by WebView POST or through a SyncTask. When a file
 * chooser finishes, onActivityResult turns the camera or picker result into URIs and passes them
 * to the pending filePathCallback. Back opens the screen named by "cameFrom", when it is one of
 * the handled names, before this one closes.
 */
package com.obsator.incaseof;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import app.ui.ActivityUrlClient;
import app.ui.FileChooserClient;
import app.ui.NoOpValueCallback;
import app.ui.SyncTask;

/**
 * WebView host screen; other classes reach its public fields, such as filePathCallback and
 * cameraImageFile.
 */
@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class WebViewActivity extends Activity {
    public RelativeLayout rootLayout;
    public WebView webView;
    // The "urlLoad" extra after it passes through SyncTask.backend.
    public String url;
    public String postData;
    public String goingTo = null;
    public String cameFrom = null;
    // Passed on to ActiveLists when back returns there.
    public String pageTitle;
    // Pending file-chooser callback; onActivityResult answers it once and then clears it.
    public ValueCallback filePathCallback;
    // Expected photo file; it is read when a chooser result carries no data URI.
    public File cameraImageFile;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.webview_activity);

        // Masking uiMode leaves only the night-mode bits for the comparison below.
        int nightModeFlags = getResources().getConfiguration().uiMode &

                Configuration.UI_MODE_NIGHT_MASK;

        if (nightModeFlags ==

                Configuration.UI_MODE_NIGHT_YES) {

            // In night mode the light-status-bar flag is cleared, so the status bar icons draw
            // light over a dark background.
            getWindow().getInsetsController().setSystemBarsAppearance(
                    0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);


        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = SyncTask.backend(extras.getString("urlLoad"));
            String title = extras.getString("titleLoad");
            postData = extras.getString("postData");
            goingTo = extras.getString("goingTo");
            cameFrom = extras.getString("cameFrom");

            if(extras.getString("goingTo") != null)
            {
                // FLAG_SECURE on the "User Settings" page blocks screenshots and hides the page in
                // the recent-apps preview.
                if((!goingTo.isEmpty()) && (goingTo.contentEquals("User Settings")))
                {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
                }
            }

            if(extras.getString("cameFrom") != null)
            {
                switch (cameFrom)
                {
                    case "MainActivity":
                        break;
                }
            }

            ArrayList<CharSequence> listNames = extras.getCharSequenceArrayList("listNames");
            ArrayList<CharSequence> listPlanLinks = extras.getCharSequenceArrayList("listPlanLinks");
            ArrayList<CharSequence> listLatestActivity = extras.getCharSequenceArrayList("listLatestActivity");
            ArrayList<CharSequence> listPubNames = extras.getCharSequenceArrayList("listPubNames");
            ArrayList<CharSequence> listUnreadCounts = extras.getCharSequenceArrayList("listUnreadCounts");
            ArrayList<CharSequence> listPubGUIDs = extras.getCharSequenceArrayList("listPubGUIDs");
            ArrayList<CharSequence> listRefPubGUIDs = extras.getCharSequenceArrayList("listRefPubGUIDs");
            pageTitle = extras.getString("pageTitle");
        }

        rootLayout = findViewById(R.id.webview_activity_layout_root);
        rootLayout.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.wbActivity);
        // Pages loaded from file URLs may not read other origins or other files.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // The page is always fetched from the network, never from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        CookieManager cookieManager = CookieManager.getInstance();

        NoOpValueCallback noOpValueCallback = new NoOpValueCallback(2);

        // All cookies are removed and flushed before the first load, so the page starts with none
        // from earlier sessions.
        cookieManager.removeAllCookies(noOpValueCallback);
        cookieManager.flush();

        // A POST runs only for a body that is non-null, non-empty and not "none"
        // (case-insensitive); otherwise the URL is loaded with GET.
        if (postData != null && !postData.equalsIgnoreCase("none") && !postData.isEmpty()) {

            if (goingTo != null) {
                if (goingTo.length() > 0) {

                    // getBytes() uses the platform's default charset for the POST body.
                    byte[] postDataEncoded = postData.getBytes();

                    webView.postUrl(url, postDataEncoded);

                } else {
                    // With no goingTo value, the URL and body are handed to a SyncTask as a
                    // two-element array instead of posting from the WebView.
                    new SyncTask(5, WebViewActivity.this).execute(new String[]{url, postData});
                }
            } else {
                new SyncTask(5, WebViewActivity.this).execute(new String[]{url, postData});
            }

        } else {
            webView.loadUrl(url);
        }

        // FileChooserClient gets this activity, so chooser results can come back through
        // onActivityResult.
        webView.setWebChromeClient(new FileChooserClient(this, 3));
        webView.setWebViewClient(new ActivityUrlClient(this, 11));

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webviewactivity, menu);
        return true;
    }

    // Builds a temporary .jpg in the app's external Pictures directory; createTempFile adds random
    // characters after the timestamped "ICC-IMG_" prefix, so each call gets a new file.
    public final File createImageFile() throws IOException {
        String imageFileName = "ICC-IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        Log.d("createImageFile", imageFile.toString());
        return imageFile;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", Objects.toString(data));
        // Only request code 1 with a pending callback is handled here; other results go to the
        // superclass.
        if (requestCode == 1 && filePathCallback != null) {
            // Staying null when the result is not RESULT_OK tells the page the selection was
            // cancelled.
            Uri[] imageUri = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    //If there is not data, then we may have taken a photo
                    Bitmap photo = BitmapFactory.decodeFile(cameraImageFile.getAbsolutePath());
                    // The slashes and colons go into the media title, not into a file path.
                    String imageFileNameNew = "ICC-IMG_" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.getDefault()).format(new java.util.Date()) + "_";

                    imageUri = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), photo, imageFileNameNew, null))};
                } else {
                    // A multi-select result arrives as ClipData and gives one URI per item.
                    if (data.getClipData() != null) {
                        ClipData dataClip = data.getClipData();
                        imageUri = new Uri[dataClip.getItemCount()];
                        for (int n = 0; n < dataClip.getItemCount(); n++) {
                            imageUri[n] = dataClip.getItemAt(n).getUri();
                        }
                    } else {
                        String dataImg = data.getDataString();
                        // A result Intent without a data string is also treated as a camera
                        // capture.
                        if (dataImg == null) {
                            //If there is not data, then we may have taken a photo
                            Bitmap photo = BitmapFactory.decodeFile(cameraImageFile.getAbsolutePath());
                            String imageFileNameNew = "ICC-IMG_" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.getDefault()).format(new java.util.Date()) + "_";

                            imageUri = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), photo, imageFileNameNew, null))};

                        } else {
                            if (dataImg != null) {
                                imageUri = new Uri[]{Uri.parse(dataImg)};
                            }
                        }
                    }
                }
            }
            // The callback is answered and then cleared, so a later result cannot reuse it.
            filePathCallback.onReceiveValue(imageUri);
            filePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed() {


        // Null, empty or unrecognised "cameFrom" values just close this screen.
        if (cameFrom != null) {
            if (cameFrom.length() > 0) {
                if (cameFrom.contentEquals("MainActivity")) {
                    Intent i = new Intent(WebViewActivity.this, MainActivity.class);
                    startActivity(i);
                    super.onBackPressed();
                    finish();
                } else if (cameFrom.contentEquals("DocTocActivity")) {
                    Intent i = new Intent(WebViewActivity.this, DocTocActivity.class);
                    startActivity(i);
                    super.onBackPressed();
                    finish();
                } else if (cameFrom.contentEquals("Manage Accounts")) {

                    // Returning from "Manage Accounts" reopens MainActivity with restart,
                    // authFlag, requestCode 111 and resultCode 1 extras and with
                    // FLAG_ACTIVITY_FORWARD_RESULT.
                    Intent i = new Intent(WebViewActivity.this, MainActivity.class);

                    i.putExtra("restart", true);
                    i.putExtra("authFlag", false);
                    i.putExtra("requestCode", 111);
                    i.putExtra("resultCode", 1);
                    i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                    startActivity(i);

                    super.onBackPressed();
                    finish();
                } else if (cameFrom.contentEquals("ActiveLists")) {
                    Intent i = new Intent(WebViewActivity.this, ActiveLists.class);
                    // The page title goes back to ActiveLists so it can show the same heading.
                    i.putExtra("pageTitle", pageTitle);
                    startActivity(i);
                    super.onBackPressed();
                    finish();
                } else if (cameFrom.contentEquals("User Preferences")) {
                    Intent i = new Intent(WebViewActivity.this, MoreAccountActivity.class);
                    startActivity(i);
                    super.onBackPressed();
                    finish();
                } else {
                    super.onBackPressed();
                    finish();
                }
            } else {
                super.onBackPressed();
                finish();
            }
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
