/*
 * Lists the configured report specs. Every CGReportSpec row is read in eventId order, and
 * ContentStore lookups by publication id and event id fill parallel lists. Those lists are sorted
 * together and handed to DetailAdapter. The bottom menu buttons share MenuButtonListener, and the
 * alert tab is tinted when the launching intent flags alerts. Item clicks go to
 * ItemClickDispatcher with selector 7 and this activity.
 */
package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.core.DbContextHolder;

import app.banner.ContentStore;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ItemClickDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.ui.DetailAdapter;
import app.ui.MenuButtonListener;
import app.ui.IncaseofDbHelper;

import androidx.core.content.ContextCompat;

public class ReportListActivity extends AppCompatActivity {
    public ListView listView;
    /**
     * Stays false unless the launching intent carries a true "areThereAlerts" extra.
     */
    public Boolean hasAlerts = false;

    public Typeface typeface;

    public AppCompatButton leftButton;
    public AppCompatButton secondButton;
    public AppCompatButton thirdButton;
    public AppCompatButton rightButton;

    /**
     * The six lists run in parallel, one index per report row. pubIds and eventIds gain an entry
     * for every row, while pubGuids, pubTitles, eventNames and imageData gain one only when their
     * lookup finds a row.
     */
    public ArrayList pubIds;
    public ArrayList eventIds;
    public ArrayList pubGuids;
    public ArrayList pubTitles;
    public ArrayList eventNames;
    public ArrayList imageData;
    public AppCompatButton alertButton;

    @SuppressLint("WrongConstant")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_report_list);

        // In night mode the light-status-bar flag is cleared: a value of 0 under that mask turns
        // it off, so the bar icons draw light.
        if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES){
            WindowInsetsController wic = getWindow().getInsetsController();
            Objects.requireNonNull(wic).setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }

        String packageName = getApplicationContext().getPackageName();

        listView = findViewById(R.id.listView);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hasAlerts = extras.getBoolean("areThereAlerts");
        }

        leftButton = findViewById(R.id.firstButton);
        secondButton = findViewById(R.id.secondButton);
        thirdButton = findViewById(R.id.thirdButton);
        alertButton = findViewById(R.id.alertButton);
        rightButton = findViewById(R.id.fifthButton);
        leftButton.setOnClickListener(new MenuButtonListener(this));
        secondButton.setOnClickListener(new MenuButtonListener(this));
        thirdButton.setOnClickListener(new MenuButtonListener(this));
        alertButton.setOnClickListener(new MenuButtonListener(this));
        rightButton.setOnClickListener(new MenuButtonListener(this));

        if (hasAlerts) {
            int alertColor = ContextCompat.getColor(this, R.color.colorAlertPending);
            alertButton.setTextColor(alertColor);
            Drawable[] alertDrawables = alertButton.getCompoundDrawables();
            // Index 1 of getCompoundDrawables is the top drawable, and tinting it with the text
            // color marks the alert tab as pending.
            DrawableCompat.setTint(alertDrawables[1], alertColor);
        }

        pubIds = new ArrayList();
        eventIds = new ArrayList();
        pubGuids = new ArrayList();
        pubTitles = new ArrayList();
        eventNames = new ArrayList();
        imageData = new ArrayList();

        // crypto is a static holder on ContentStore. It is created here only if no earlier code
        // set it, and this happens before the helper opens the database.
        if (ContentStore.crypto == null) {
            ContentStore.crypto = new DbContextHolder(this);
        }
        IncaseofDbHelper databaseHelper = new IncaseofDbHelper(this, "incaseof.db", null, 1);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Of the selected columns only pubId and eventId are read, and the eventId ordering is
        // replaced by the title sort below.
        Cursor cursor = db.query("CGReportSpec",
                new String[]{"pubId", "eventId", "cancelCountdownSec", "alertText", "allowAnonymousYN", "getLocationYN", "incidentSpec", "X_INCIDENTSPEC"},
                null, null, null, null, "eventId");

        if (cursor != null && cursor.getCount() > 0) {
            ContentStore contentStore;
            cursor.moveToFirst();
            do {
                String pubId = ContentStore.readString(cursor, "PUBID");
                String eventId = ContentStore.readString(cursor, "EVENTID");

                pubIds.add(pubId);
                eventIds.add(eventId);

                // Both ids must be numeric text. For example, "12" becomes 12L, while a
                // non-numeric value throws NumberFormatException out of onCreate.
                Long publicationId = Long.valueOf(pubId);
                Integer eventNumber = Integer.valueOf(eventId);

                // A fresh store is opened and closed around each lookup, so every report row costs
                // two open and close pairs.
                contentStore = new ContentStore(this, 17);
                contentStore.openDatabase();
                Cursor publicationCursor = contentStore.queryPublicationById(publicationId);
                if (publicationCursor != null && publicationCursor.getCount() > 0 && publicationCursor.moveToFirst()) {
                    String pubGuid = ContentStore.readString(publicationCursor, "PUBGUID");
                    String pubTitle = ContentStore.readString(publicationCursor, "PUBTITLE");

                    pubGuids.add(pubGuid);
                    pubTitles.add(pubTitle);

                }
                publicationCursor.close();
                contentStore.close();


                contentStore = new ContentStore(this, 17);
                contentStore.openDatabase();
                Cursor eventCursor = contentStore.queryEventById(eventNumber);
                if (eventCursor != null && eventCursor.getCount() > 0 && eventCursor.moveToFirst()) {
                    String eventName = ContentStore.readString(eventCursor, "EVENTNAME");
                    String image = ContentStore.readString(eventCursor, "IMAGEDATA");

                    eventNames.add(eventName);
                    imageData.add(image);


                }
                eventCursor.close();
                contentStore.close();
            } while (cursor.moveToNext());

        }
        // All six lists go to the sort together, with pubTitles first, so that their indexes stay
        // aligned.
        PanicActivity.sortRowsByTitle(pubTitles, pubIds, eventIds, pubGuids, eventNames, imageData);
        cursor.close();
        databaseHelper.close();
        db.close();

        // With no report rows no adapter is set and the list stays empty, though the click
        // listener below is still attached.
        if (pubIds.size() > 0) {
            DetailAdapter adapter = new DetailAdapter(this, pubTitles, eventNames, imageData, typeface);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new ItemClickDispatcher(7, this));
    }
}
