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

        webView = findViewById(R.id.debugwv);
        button = findViewById(R.id.btnrefresh);
        titleTextView = findViewById(R.id.title);

        Typeface localTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        titleTextView.setTypeface(localTypeface);

        webView.setWebViewClient(new PageLoadClient(0));

        button.setOnClickListener(new ActivityButtonListener(4, DatabaseDebugActivity.this));

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Display the current app database.
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        String htmlTemplate = assetReader.getAssetText("dbdebug.html");
        String htmlWithDBTag = htmlTemplate;

        // ContentStore.crypto is a static shared holder; an existing one is reused and a new one
        // is made only when it is null, before the database is opened.
        if (ContentStore.crypto == null) {
            // Set up the shared database context if it is missing
            ContentStore.crypto = new DbContextHolder(DatabaseDebugActivity.this);
        }

        IncaseofDbHelper dbHelper = new IncaseofDbHelper(this, "incaseof.db", null, 1);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        StringBuilder html = new StringBuilder();

        Cursor c;
        StringBuilder htmlPart;

        String tableName = "";
        int i = 0;
        htmlPart = new StringBuilder("<h1>Database Schema</h1>\n<div class='table-responsive'><table class='table table-striped table-sm table-bordered'>\n");

        // sqlite_master holds one row per schema object, and type = 'table' keeps only tables.
        c = database.rawQuery("select name from sqlite_master where type = 'table'", null);
        if (c.moveToFirst()) {

            while (!c.isAfterLast()) {
                tableName = c.getString(c.getColumnIndex("name"));
                Cursor columnCursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);

                if (columnCursor.moveToFirst()) {
                    i++;
                    if (i == 1) {
                        htmlPart.append("<tr><td>TABLE NAME</td>").append(ContentStore.columnNamesToHtml(columnCursor)).append("</tr>\n");
                    }

                    for (; !columnCursor.isAfterLast(); columnCursor.moveToNext()) {
                        htmlPart.append("<tr>");
                        htmlPart.append("<td>" + tableName + "</td>").append(ContentStore.rowsToHtml(columnCursor, 255)).append("</tr>\n");
                    }
                }

                columnCursor.close();

                c.moveToNext();
            }

        }

        htmlPart.append("</table>\n</div>");

        c.close();
        html.append(htmlPart.toString());  // end of pub

        // Passed to rowsToHtml for every data row below.
        Integer maxLength = 40;
        htmlPart = new StringBuilder();
        Cursor tableCursor = database.rawQuery("select name from sqlite_master where type = 'table'", null);
        for (tableCursor.moveToFirst(); !tableCursor.isAfterLast(); tableCursor.moveToNext()) {
            tableName = tableCursor.getString(tableCursor.getColumnIndex("name"));

            htmlPart.append("<p>").append(tableName);

            StringBuilder sbTable = new StringBuilder();

            // Reads every row of the table with no limit, so the page grows with the table.
            c = database.rawQuery("select * from " + tableName, null);
            // An empty table adds only its name paragraph and no table.
            if (c.moveToFirst()) {
                sbTable.append("<div class='table-responsive'><table class='table table-sm table-bordered table-striped'>"); // Table Open

                // Column Names
                sbTable.append("<tr  colspan=\"" + c.getColumnCount() + "\">").append(tableName).append("</tr><tr>").append(ContentStore.columnNamesToHtml(c)).append("</tr>");

                // Data
                while (!c.isAfterLast()) {
                    sbTable.append("<tr>").append(ContentStore.rowsToHtml(c, maxLength)).append("</tr>");
                    c.moveToNext();
                }

                sbTable.append("</table></div>"); // Close table.
            }
            c.close(); // close inner Cursor

            htmlPart.append(sbTable.toString());  // end of pub
            htmlPart.append("<p>");
        }

        tableCursor.close(); // Close outer cursor

        // quoteReplacement keeps any "$" and "\" of the stored text as they are. Only
        // the first "<!-- dbdebug -->" marker is replaced.
        htmlWithDBTag = htmlTemplate.replaceFirst("<!-- dbdebug -->", Matcher.quoteReplacement(html.append(htmlPart.toString()).toString()));

        dbHelper.close();
        database.close();

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Display the database
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        webView.setBackgroundColor(0xFFDFDF00);

        webView.getSettings().setJavaScriptEnabled(true);
        // The asset base URL lets relative references in the template resolve to files under
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlWithDBTag, "text/html", "UTF-8", null);

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_database_debug, menu);
        return true;
    }
}
