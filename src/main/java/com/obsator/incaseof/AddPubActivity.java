/*
 * Opens a page for adding publications. It POSTs the organization id and every locally stored
 * publication with its version to a backend export address and shows the response in a WebView.
 * Five bottom menu buttons share MenuButtonListener. The alerts button turns red when the
 * launching intent reports alerts.
 */
package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.banner.ContentStore;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.io.UnsupportedEncodingException;

import app.ui.ActivityUrlClient;
import app.ui.MenuButtonListener;
import app.ui.SyncTask;

import androidx.core.content.ContextCompat;

public class AddPubActivity extends Activity {

    public static final int DEFAULT_REQUEST_CODE = 0;
    public AppCompatButton firstButton;
    public AppCompatButton secondButton;
    public AppCompatButton thirdButton;
    public AppCompatButton fourthButton;
    public AppCompatButton alertsButton;
    /**
     * getInt returns 0 for a missing "requestCode" key, which equals DEFAULT_REQUEST_CODE.
     */
    public int requestCode = DEFAULT_REQUEST_CODE;
    public Boolean areThereAlerts = false;
    public WebView webView;
    public RelativeLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addpub);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        firstButton = (AppCompatButton) findViewById(R.id.action_first);
        secondButton = (AppCompatButton) findViewById(R.id.action_second);
        thirdButton = (AppCompatButton) findViewById(R.id.action_third);
        alertsButton = (AppCompatButton) findViewById(R.id.action_alerts);
        fourthButton = (AppCompatButton) findViewById(R.id.action_fourth);

        // handle click on menu buttons
        firstButton.setOnClickListener(new MenuButtonListener(this));
        secondButton.setOnClickListener(new MenuButtonListener(this));
        thirdButton.setOnClickListener(new MenuButtonListener(this));
        alertsButton.setOnClickListener(new MenuButtonListener(this));
        fourthButton.setOnClickListener(new MenuButtonListener(this));

        webView = (WebView) findViewById(R.id.wvaddpub);
        webView.setWebViewClient(new ActivityUrlClient(this, 1));
        webView.getSettings().setJavaScriptEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            areThereAlerts = extras.getBoolean("areThereAlerts");
            requestCode = extras.getInt("requestCode");
        }

        if (areThereAlerts) {
            int alertColor = ContextCompat.getColor(this, R.color.redAlertText);
            alertsButton.setTextColor(alertColor);
            // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon;
            // it is tinted to match the text color.
            DrawableCompat.setTint(alertsButton.getCompoundDrawables()[1], alertColor);
        }

        // parseInt throws NumberFormatException if the resource is not a decimal integer.
        int orgId = Integer.parseInt(getString(R.string.getCustomerOrgID));

        StringBuilder pubData = new StringBuilder();

        ContentStore dbHandler = new ContentStore(this, 17);
        dbHandler.openDatabase();
        Cursor cursor = dbHandler.queryPublications();
        // The cursor moves to the first row only when rows exist, and the do-while then appends
        // one pair per row. For example, rows (A,1) and (B,2) give
        // "&PubGUID=A&Version=1&PubGUID=B&Version=2".
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                pubData.append("&PubGUID=");
                pubData.append(ContentStore.readString(cursor, "PUBGUID"));
                pubData.append("&Version=");
                pubData.append(ContentStore.readString(cursor, "VERSION"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHandler.close();

        String postUrl = "https://portal.example/AppBackend/ExportOrgTreePub/";
        postUrl = SyncTask.backend(postUrl);
        // For example, orgId 42 with one stored row (A,1) gives "OrgID=42&PubGUID=A&Version=1";
        // with no rows it is just "OrgID=42".
        String postData = "OrgID=" + orgId + pubData.toString();
        if (postData == null) {
            throw new IllegalArgumentException("data may not be null");
        }
        byte[] postBytes;
        try {
            postBytes = postData.getBytes("BASE64");
        } catch (UnsupportedEncodingException e) {
            // When the named charset is unsupported, the bytes come from the platform default
            // charset instead.
            postBytes = postData.getBytes();
        }
        // Sends the bytes as a POST body. The WebViewClient was set earlier, so page navigation
        // from the response goes through ActivityUrlClient.
        webView.postUrl(postUrl, postBytes);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_addpub, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
