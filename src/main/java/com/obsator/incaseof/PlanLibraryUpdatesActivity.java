/*
 * Shows every row of the CGPublication table as a list entry with its title, version, Plan/Library
 * type, last-update value and installed date. onCreate shows a loading overlay, makes sure
 * ContentStore has its crypto holder, then reads the table directly through an IncaseofDbHelper,
 * ordered by LastUpdate. Each row fills five parallel lists at the same index. When any row was
 * read, those lists go to a PlanLibraryUpdatesAdapter, and the overlay is hidden at the end of
 * onCreate either way.
 */
package com.obsator.incaseof;

import app.banner.ContentStore;
import app.core.DbContextHolder;
import app.ui.IncaseofDbHelper;
import app.ui.PlanLibraryUpdatesAdapter;
import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class PlanLibraryUpdatesActivity extends AppCompatActivity {
    /**
     * Five parallel lists: index i in each describes the same publication row, in LastUpdate
     * order.
     */
    public ArrayList<String> titles;
    public ArrayList<String> versions;
    public ArrayList<String> types;
    public ArrayList<String> lastUpdates;
    public ArrayList<String> installedDates;

    public ListView updatesList;
    public RelativeLayout loadingLayout;

    @SuppressLint("Range")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_planlibraryupdates);

        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController controller = this.getWindow().getInsetsController();
                    Objects.requireNonNull(controller).setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                } else {
                    View decorView = this.getWindow().getDecorView();
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                break;
        }

        CharSequence contextText = getApplicationContext().getPackageName();

        // Set up the loading message
        loadingLayout = findViewById(R.id.manage_plans_loading_overlay);
        loadingLayout.setVisibility(View.VISIBLE);

        TextView emptyView = findViewById(R.id.libraryEmptyView);

        titles = new ArrayList<>();
        versions = new ArrayList<>();
        types = new ArrayList<>();
        lastUpdates = new ArrayList<>();
        installedDates = new ArrayList<>();

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");

        updatesList = findViewById(R.id.updatesList);

        // The static crypto holder is created only when it is still null, so one that is already
        // set is reused.
        if (ContentStore.crypto == null) {
            ContentStore.crypto = new DbContextHolder(PlanLibraryUpdatesActivity.this);
        }

        IncaseofDbHelper inCaseOfDbHelper = new IncaseofDbHelper(this, "incaseof.db", null, 1);
        SQLiteDatabase db = inCaseOfDbHelper.getWritableDatabase();

        String tableName = "CGPublication";

        String[] cols = {"_id", "PubID", "PubGUID", "PubTitle", "X_PUBTITLE",
                "PubDetail", "X_PUBDETAIL", "Version", "LastUpdate",
                "OrgName", "X_OrgName", "ImageFormat", "ImageData",
                "X_ImageData", "UpdateAvailable", "ISLIBRARYFLAG",
                "DEPENDPUBGUIDLIST", "OrgID", "installed"};

        // Rows come back sorted ascending by the LastUpdate column, and the list keeps that order.
        Cursor cursor = db.query(tableName, cols, null, null, null, null, "LastUpdate");

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                String title = ContentStore.readString(cursor, "PubTitle");
                this.titles.add(title);

                String version = ContentStore.readString(cursor, "VERSION");
                this.versions.add(version);

                String type;
                // Only the exact value "Y" marks a library; any other value, including an empty
                // one, is shown as a plan.
                if (ContentStore.readString(cursor, "ISLIBRARYFLAG").equals("Y")) {
                    type = "Library";
                }
                else {
                    type = "Plan";
                }
                this.types.add(type);

                String lastUpdate = ContentStore.readString(cursor, "LASTUPDATE");
                this.lastUpdates.add(lastUpdate);

                String installedDate = ContentStore.readString(cursor, "INSTALLED");
                // An empty installed value is replaced by the current time, formatted now. Nothing
                // is written back, so that text changes each time the screen opens.
                if(installedDate.isEmpty()) {

                    // The pattern gives year/month/day, then HH:mm:ss followed by the AM/PM
                    // marker, in the default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.getDefault());
                    Date date = new Date();

                    installedDate = dateFormat.format(date);
                }
                this.installedDates.add(installedDate);
            } while (cursor.moveToNext());
        }

        cursor.close();
        inCaseOfDbHelper.close();
        db.close();

        // The adapter is only attached when at least one row was read; an empty table leaves the
        // list without one.
        if (titles.size() > 0) {
            PlanLibraryUpdatesAdapter planLibraryUpdatesAdapter = new PlanLibraryUpdatesAdapter( this, titles, versions, types, lastUpdates, installedDates, tf );
            updatesList.setAdapter(planLibraryUpdatesAdapter);
        }

        // The overlay is hidden after the list is set up, whether or not any row was found.
        loadingLayout.setVisibility(View.GONE);
    }
}
