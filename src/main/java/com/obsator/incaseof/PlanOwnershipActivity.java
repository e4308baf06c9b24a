/*
 * Fills an HTML template from the app assets with one publication's ownership details and shows it
 * in a WebView. The publication GUID comes from the "PubGUID" intent extra. Five separate
 * ContentStore queries fetch the ownership text, organisation name, title, image data and image
 * format, and each value is HTML-encoded before it replaces its placeholder comment in the
 * template. The audio and torch buttons toggle through BackgroundToggleListener. onResume redraws
 * them from the shared AppState flags, and onPause releases the camera and stops audio.
 */
package com.obsator.incaseof;

import app.banner.ContentStore;
import app.ui.BackgroundToggleListener;
import app.ui.AppState;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;

/**
 * Displays the ownership details of a plan: content ownership, organisation name,
 * plan title and plan image.
 */
public class PlanOwnershipActivity extends Activity {

    /**
     * Overwritten from the intent extra and null when that extra is missing, in which case no
     * placeholder is filled.
     */
    public String pubGuid = "";
    public WebView webView;
    public ImageButton audioButton;
    public ImageButton torchButton;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_planownership);

        audioButton = this.findViewById(R.id.bookmarkbutton_pao);
        // The audio button is optional in the layout, hence the null check here and again in
        // onResume.
        if (audioButton != null) {
            audioButton.setOnClickListener(new BackgroundToggleListener(this, 0));
        }

        torchButton = this.findViewById(R.id.torchbutton_pao);
        // Without a torch the button is hidden; with one, it is wired only when the layout
        // actually contains it.
        if (!AppState.hasTorch()) {
            torchButton.setVisibility(View.GONE);
        } else {
            if (torchButton != null) {
                torchButton.setOnClickListener(new BackgroundToggleListener(this, 1));
            }
        }

        webView = findViewById(R.id.webView_pao);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptEnabled(true);

        try {
            // Load contents to web view
            InputStream is = getAssets().open("PlanOwnership.html");
            // The whole asset is read into one buffer sized by available() and decoded with the
            // platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String text = new String(buffer);

            // Parse pubGuid from passed in Intent
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                this.pubGuid = bundle.getString("PubGUID");
                if (this.pubGuid != null) {
                    String guid = pubGuid;
                    String contentOwnership = null;
                    ContentStore db = new ContentStore(this, 17);
                    db.openDatabase();

                    // Each of the five values is read with its own open, query and close cycle on
                    // a fresh ContentStore, and it stays null when no row matches the GUID.
                    Cursor cur = db.queryPublicationByGuid(guid);
                    if (cur.getCount() > 0) {
                        if (cur.moveToFirst()) {
                            contentOwnership = ContentStore.readString(cur, "CONTENTOWNERSHIP");
                        }
                    }
                    cur.close();
                    db.close();

                    guid = pubGuid;
                    String orgname = null;
                    db = new ContentStore(this, 17);
                    db.openDatabase();

                    cur = db.queryPublicationByGuid(guid);
                    if (cur.getCount() > 0) {
                        if (cur.moveToFirst()) {
                            orgname = ContentStore.readString(cur, "ORGNAME");
                        }
                    }
                    cur.close();
                    db.close();

                    guid = pubGuid;
                    String planTitle = null;
                    db = new ContentStore(this, 17);
                    db.openDatabase();

                    cur = db.queryPublicationByGuid(guid);
                    if (cur.getCount() > 0) {
                        if (cur.moveToFirst()) {
                            planTitle = ContentStore.readString(cur, "PUBTITLE");
                        }
                    }
                    cur.close();
                    db.close();

                    guid = pubGuid;
                    String image = null;
                    db = new ContentStore(this, 17);
                    db.openDatabase();

                    cur = db.queryPublicationByGuid(guid);
                    if (cur.getCount() > 0) {
                        if (cur.moveToFirst()) {
                            image = ContentStore.readString(cur, "IMAGEDATA");
                        }
                    }
                    cur.close();
                    db.close();

                    guid = pubGuid;
                    String imageFormat = null;
                    db = new ContentStore(this, 17);
                    db.openDatabase();

                    cur = db.queryPublicationByGuid(guid);
                    if (cur.getCount() > 0) {
                        if (cur.moveToFirst()) {
                            imageFormat = ContentStore.readString(cur, "IMAGEFORMAT");
                        }
                    }
                    cur.close();
                    db.close();

                    // The template is only filled when ownership text is present. Otherwise the
                    // page is shown with its placeholder comments intact, and HTML comments render
                    // as nothing.
                    if (contentOwnership != null && contentOwnership.length() > 0) {
                        String withOwnership = text.replaceFirst("<!-- contentownership -->", htmlText(contentOwnership));

                        // replaceFirst treats the replacement specially, so each value is
                        // HTML-encoded and then passed through htmlText so that '$' and backslash
                        // are inserted literally.
                        String withOrgName = withOwnership.replaceFirst("<!-- orgname -->", htmlText(orgname));
                        String withTitle = withOrgName.replaceFirst("<!-- plantitle -->", htmlText(planTitle));
                        // The image becomes an inline data URI built from the encoded format and
                        // base64 data. String.valueOf turns a missing value into the text "null"
                        // instead of throwing.
                        String withImage = withTitle.replaceFirst("<!-- planimage -->", Matcher.quoteReplacement("<img style='display:block; margin:0 auto;' src=\"data:image/"
                                        + TextUtils.htmlEncode(String.valueOf(imageFormat)) + ";base64,"
                                        + TextUtils.htmlEncode(String.valueOf(image)) + "\" />"));

                        text = withImage;
                    }
                }

                // With the asset directory as the base URL, relative links in the template resolve
                // to other asset files. The page is only loaded when the intent carried extras.
                webView.loadDataWithBaseURL("file:///android_asset/", text,
                                "text/html", "UTF-8", null);
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * HTML special characters are encoded first, and the result is then quoted for Matcher
     * replacement, so the value lands in the template exactly as encoded.
     */
    private static String htmlText(String value) {
        return Matcher.quoteReplacement(TextUtils.htmlEncode(value));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_planownership, menu);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (audioButton != null) {

            // The stored playing flag is handed back to AppState.setAudioPlaying, and the button
            // background follows it: the stop image while playing, the play image otherwise.
            AppState.setAudioPlaying(AppState.playing);

            if (AppState.playing) {
                audioButton.setBackgroundResource(R.drawable.stop_audio_btn_bkg);
            } else {
                audioButton.setBackgroundResource(R.drawable.play_audio_btn_bkg);
            }
        }

        if (torchButton != null) {
            if (AppState.hasTorch()) {
                // The stored torch flag is handed back to AppState.setTorch, and the background
                // shows the on image only while the torch flag is set.
                AppState.setTorch(AppState.torchOn);

                if (AppState.torchOn) {
                    torchButton.setBackgroundResource(R.drawable.torch_btn_bkg_on);
                } else {
                    torchButton.setBackgroundResource(R.drawable.torch_btn_bkg);
                }
            } else {
                torchButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onPause() {
        // The camera and audio are released before super.onPause, each time the screen leaves the
        // foreground; onResume then redraws both buttons from the AppState flags.
        AppState.releaseCamera();
        AppState.stopAudio();

        super.onPause();
    }
}
