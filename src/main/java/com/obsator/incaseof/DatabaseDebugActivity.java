package com.obsator.incaseof;

import app.core.DbContextHolder;
import app.core.AppBootstrap;

import app.banner.ContentStore;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.datepicker.ActivityButtonListener;

import java.util.regex.Matcher;

import app.ui.IncaseofDbHelper;
import app.ui.PageLoadClient;

/**
 * Renders the schema and then every row of each table in incaseof.db as HTML inside dbdebug.html,
 * in a WebView.
 */
public class DatabaseDebugActivity extends Activity {

    public Button button;
    public WebView webView;
    public TextView titleTextView;
    public AppBootstrap assetReader;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.database_debug);

        // Initialize a new AppBootstrap instance
        assetReader = new AppBootstrap(getApplicationContext());

        webView = (WebView) findViewById(R.id.debugwv);
        button = (Button) findViewById(R.id.btnrefresh);
        titleTextView = findViewById(R.id.title);

        String fontPath = "fonts/Lato-Regular.ttf";
        Typeface localTypeface;
        localTypeface = Typeface.createFromAsset(getAssets(), fontPath);
        titleTextView.setTypeface(localTypeface);

        webView.setWebViewClient(new PageLoadClient(0));

        button.setOnClickListener(new ActivityButtonListener(4, DatabaseDebugActivity.this));

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Display the current app database.
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        String htmlTemplate = assetReader.getAssetText("dbdebug.html");
        String htmlWithDBTag = htmlTemplate;

        // Created only when absent, so an existing shared instance is kept.
        if (ContentStore.crypto == null) {
            // Set up the shared database context if it is missing
            ContentStore.crypto = new DbContextHolder(DatabaseDebugActivity.this);
        }

        IncaseofDbHelper DBHelper = new IncaseofDbHelper(this, "incaseof.db", null, 1);
        SQLiteDatabase mDBInstance = DBHelper.getWritableDatabase();
        StringBuilder html = new StringBuilder();

        Cursor c;
        StringBuilder sql;

        String sName = "";
        int i = 0;
        sql = new StringBuilder("<h1>Database Schema</h1>\n<div class='table-responsive'><table class='table table-striped table-sm table-bordered'>\n");

        c = mDBInstance.rawQuery("select name from sqlite_master where type = 'table'", null);
        if (c.moveToFirst()) {

            while (!c.isAfterLast()) {
                sName = c.getString(c.getColumnIndex("name"));
                // table_info returns one row per column. The table name is concatenated into the
                // SQL unquoted.
                Cursor pCur = mDBInstance.rawQuery("PRAGMA table_info(" + sName + ")", null);

                if (pCur.moveToFirst()) {
                    i++;
                    // The header is written once, from the first table that has columns, because
                    // every table_info result has the same columns.
                    if (i == 1) {
                        sql.append("<tr><td>TABLE NAME</td>").append(ContentStore.columnNamesToHtml(pCur)).append("</tr>\n");
                    }

                    for (; !pCur.isAfterLast(); pCur.moveToNext()) {
                        sql.append("<tr>");
                        sql.append("<td>" + sName + "</td>").append(ContentStore.rowsToHtml(pCur, 255)).append("</tr>\n");
                    }
                }

                pCur.close();

                c.moveToNext();
            }

        }

        sql.append("</table>\n</div>");

        c.close();
        html.append(sql.toString());  // end of pub

        Integer maxLength = 40;
        sql = new StringBuilder();
        Cursor tcursor = mDBInstance.rawQuery("select name from sqlite_master where type = 'table'", null);
        for (tcursor.moveToFirst(); !tcursor.isAfterLast(); tcursor.moveToNext()) {
            sName = tcursor.getString(tcursor.getColumnIndex("name"));

            sql.append("<p>").append(sName);

            StringBuilder sbTable = new StringBuilder();

            // Each table is dumped whole. Empty tables add only their name, with no HTML table.
            c = mDBInstance.rawQuery("select * from " + sName, null);
            if (c.moveToFirst()) {
                sbTable.append("<div class='table-responsive'><table class='table table-sm table-bordered table-striped'>"); // Table Open

                // Column Names
                sbTable.append("<tr  colspan=\"" + c.getColumnCount() + "\">").append(sName).append("</tr><tr>").append(ContentStore.columnNamesToHtml(c)).append("</tr>");

                // Data
                while (!c.isAfterLast()) {
                    sbTable.append("<tr>").append(ContentStore.rowsToHtml(c, maxLength)).append("</tr>");
                    c.moveToNext();
                }

                sbTable.append("</table></div>"); // Close table.
            }
            c.close(); // close inner Cursor

            sql.append(sbTable.toString());  // end of pub
            sql.append("<p>");
        }

        tcursor.close(); // Close outer cursor

        // quoteReplacement keeps any "$" and "\" of the stored text as they are. Only
        // the first "<!-- dbdebug -->" marker is replaced.
        htmlWithDBTag = htmlTemplate.replaceFirst("<!-- dbdebug -->", Matcher.quoteReplacement(html.append(sql.toString()).toString()));

        DBHelper.close();
        mDBInstance.close();

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Display the database
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        webView.setBackgroundColor(0xFFDFDF00);

        webView.getSettings().setJavaScriptEnabled(true);
        // The asset base URL lets relative links in the template load from the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlWithDBTag, "text/html", "UTF-8", null);

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_database_debug, menu);
        return true;
    }
}
