/*
 * Shows one event's diagram image in a WebView. It reads the diagram.html asset and loads the
 * event's X_DIAGRAMDATA blob as base64. The blob becomes a data-URI img tag, typed by the event's
 * DIAGRAMTYPE, which replaces the first "<!-- diagram -->" marker. Touches on the WebView go to
 * TouchDispatcher, and the static zoom and touch fields are shared by all instances; onCreate
 * resets only zoomScale. Pressing back opens DocTocActivity or EventDetailActivity according to
 * diagramGoto and passes on the publication GUID, title, custom menu and doc level.
 */
package com.obsator.incaseof;

import app.core.AppBootstrap;

import app.banner.ContentStore;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;

import widgets.TouchDispatcher;

import app.ui.PageLoadClient;

public class DiagaramActivity extends Activity {

    public WebView webView;
    public String diagramGoto = "";
    public String pubGuid = "";
    public String pubTitle = "";
    public String customMenu;
    public int touchMode;
    public float targetScale;

    public int eventId;
    public String backToEventId;
    public int docLevel = 0;

    /**
     * Static, so these values outlive the activity and are shared by every instance; only
     * zoomScale is reset when a diagram loads.
     */
    public static float zoomScale = 1.0F;
    public static float baseZoomScale = 1.0F;
    public static float pinchStartX;
    public static float pinchStartY;
    public static float pinchLastX;
    public static float pinchLastY;
    public static float touchStartX;
    public static float touchStartY;
    public static float touchLastX;
    public static float touchLastY;

    public AppBootstrap assetReader;

    @Override
    public final void onBackPressed() {
        Intent intent;

        // A null diagramGoto takes the default back action. "backtoDocToc" (any case) opens the
        // table of contents, and any other value opens the event detail. Neither of those two
        // paths calls finish or super, so this activity stays under the one started.
        if (diagramGoto != null) {
            if (diagramGoto.equalsIgnoreCase("backtoDocToc")) {
                intent = new Intent(DiagaramActivity.this, DocTocActivity.class);
                // Add extra to intent and start the activity
                intent.putExtra("PubGUID", pubGuid);
                intent.putExtra("PubTitle", pubTitle);
                intent.putExtra("customMenu", customMenu);
                intent.putExtra("docLevel", docLevel);
                startActivity(intent);
            } else {
                intent = new Intent(DiagaramActivity.this, EventDetailActivity.class);
                intent.putExtra("PubGUID", pubGuid);
                // backToEventId is used when it is not empty. An empty or missing one falls back to the
                // shown event's id, e.g. eventId 42 sends "42".
                if (backToEventId != null && backToEventId.length() > 0) {
                    intent.putExtra("EventID", backToEventId);
                } else {
                    backToEventId = Integer.toString(eventId);
                    intent.putExtra("EventID", backToEventId);
                }
                intent.putExtra("PubTitle", pubTitle);
                intent.putExtra("customMenu", customMenu);
                intent.putExtra("docLevel", docLevel);
                startActivity(intent);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.diagram);

        // Initialize a new AppBootstrap instance
        assetReader = new AppBootstrap(getApplicationContext());

        webView = findViewById(R.id.diagramwv);
        // Pages loaded from file URLs may not reach content from other origins.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new PageLoadClient(1));

        webView.setOnTouchListener(new TouchDispatcher(1, DiagaramActivity.this));

        Bundle extras = getIntent().getExtras();

        // populate other incident fields from values passed in intent
        if (extras != null) {
            // get event id
            eventId = Integer.parseInt(extras.getString("EventID"));
            diagramGoto = extras.getString("diagramGoto");
            pubGuid = extras.getString("PubGUID");
            pubTitle = extras.getString("PubTitle");
            docLevel = extras.getInt("docLevel");
            customMenu = extras.getString("customMenu");
            backToEventId = extras.getString("backToEventID");


            //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            // Load diagram from database
            //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            String htmlDiagram = assetReader.getAssetText("diagram.html");

            ContentStore contentStore = new ContentStore(DiagaramActivity.this, 17);
            contentStore.openDatabase();
            Cursor cursor;

            // The blob is read as base64 text so it can be placed directly inside a data URI.
            String diagramData = contentStore.readEventBlobBase64("X_DIAGRAMDATA", eventId);

            String imageTag = "";
            cursor = contentStore.queryEventDetails(eventId);
            // With no detail row imageTag stays "", and the marker is replaced with nothing.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String diagramType = ContentStore.readString(cursor, "DIAGRAMTYPE").toLowerCase();
                // DIAGRAMTYPE "PNG" gives "data:image/png;base64," followed by the blob text.
                String imagePath = "data:image/" + diagramType + ";base64," + diagramData;
                imageTag = "<img src=\"" + imagePath + "\" />";
            }

            cursor.close();

            // Close the database
            contentStore.close();

            webView.getSettings().setJavaScriptEnabled(true);
            String webContent = htmlDiagram.replaceFirst("<!-- diagram -->", imageTag);
            webView.loadDataWithBaseURL("file:///android_asset/", webContent, "text/html", "UTF-8", null);

            // Reset the zoom level
            zoomScale = 1.0F;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_diagram, menu);
        return true;
    }
}
