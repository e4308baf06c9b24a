/*
 * Builds the shortcuts menu by appending labels and icon ids to parallel lists in a fixed order.
 * Incident file appears when events with diagrams exist, panic when any event description is
 * longer than 60 characters, and incident report when CGReportSpec has rows; add-plan is always
 * last. The lists are shown through MenuListAdapter, and clicks go to ItemClickDispatcher with
 * selector 8. The first diagram event and the last long-description event are kept in public
 * fields. A device check-in is then sent, and the alert tab is tinted when PendingListStore holds
 * pending items.
 */
package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.core.DbContextHolder;
import app.core.AppBootstrap;

import app.banner.ContentStore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ItemClickDispatcher;

import java.util.ArrayList;
import java.util.Objects;

import app.ui.PendingListStore;
import app.ui.MenuListAdapter;
import app.ui.MenuButtonListener;
import app.ui.IncaseofDbHelper;

import app.checkin.DeviceCheckin;

import androidx.core.content.ContextCompat;

public class ShortcutsActivity extends AppCompatActivity {
    public AppBootstrap repository;
    public ListView listView;
    /**
     * Entry i of labels and iconIds is one menu row. For example, with diagrams and reports but no
     * long descriptions, the rows are 0 incident file, 1 incident report and 2 add plan.
     */
    public ArrayList labels;
    public ArrayList iconIds;
    public Typeface typeface;

    /**
     * Row count of queryEventsWithDiagram; firstEventId and diagramType come from the first of
     * those rows.
     */
    public int eventCount;
    /**
     * Counts event descriptions longer than 60 characters; longDescriptionEventId and
     * longDescriptionEventName keep the last such row seen.
     */
    public int longDescriptionCount;
    public String firstEventId = "";
    public String diagramType = "";

    public AppCompatButton firstButton;
    public AppCompatButton secondButton;
    public AppCompatButton thirdButton;
    public AppCompatButton fifthButton;

    public Boolean hasAlerts = false;
    public AppCompatButton alertButton;
    public String longDescriptionEventId = "";
    public String longDescriptionEventName = "";

    public final int requestCode = 301;

    @SuppressLint("WrongConstant")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shortcuts);

        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES) {
            WindowInsetsController wic = getWindow().getInsetsController();
            Objects.requireNonNull(wic).setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        Context context = getApplicationContext();

        repository = new AppBootstrap(context);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        labels = new ArrayList();
        iconIds = new ArrayList();
        firstButton = findViewById(R.id.firstButton);
        secondButton = findViewById(R.id.secondButton);
        thirdButton = findViewById(R.id.thirdButton);
        alertButton = findViewById(R.id.alertButton);
        fifthButton = findViewById(R.id.fifthButton);
        firstButton.setOnClickListener(new MenuButtonListener(this));
        secondButton.setOnClickListener(new MenuButtonListener(this));
        thirdButton.setOnClickListener(new MenuButtonListener(this));
        alertButton.setOnClickListener(new MenuButtonListener(this));
        fifthButton.setOnClickListener(new MenuButtonListener(this));

        // The third button is tinted with the active color to mark this tab; index 1 is the top
        // compound drawable.
        int menuColor = ContextCompat.getColor(this, R.color.colorMenuActive);
        thirdButton.setTextColor(menuColor);
        Drawable[] menuDrawables = thirdButton.getCompoundDrawables();
        DrawableCompat.setTint(menuDrawables[1], menuColor);

        listView = findViewById(R.id.shortcutListView);

        // This plain adapter is always replaced below, because the add-plan entry guarantees
        // labels is never empty.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.shortcut_list_item);
        listView.setAdapter(arrayAdapter);

        ContentStore contentStore = new ContentStore(this, 17);
        contentStore.openDatabase();
        Cursor cursor = contentStore.queryEventsWithDiagram();
        eventCount = cursor.getCount();
        if (eventCount > 0) {
            labels.add(getString(R.string.seeIncidentFileTitle));
            iconIds.add(R.drawable.ic_shortcut_attachments);
            if (cursor.moveToFirst()) {
                firstEventId = ContentStore.readString(cursor, "EVENTID");
                diagramType = ContentStore.readString(cursor, "DIAGRAMTYPE");
            }

        }
        cursor.close();
        contentStore.close();

        ContentStore eventStore = new ContentStore(this, 17);
        eventStore.openDatabase();
        Cursor eventCursor = eventStore.queryAppEvents();
        int eventRowCount = eventCursor.getCount();
        longDescriptionCount = 0;
        if (eventRowCount > 0) {
            eventCursor.moveToFirst();
            while (!eventCursor.isAfterLast()) {
                String eventDescription = ContentStore.readString(eventCursor, "EVENTDESCRIPTION");
                // The test is strict: a 60-character description does not count, while a
                // 61-character one does.
                if (eventDescription.length() > 60) {
                    longDescriptionCount++;
                    longDescriptionEventId = ContentStore.readString(eventCursor, "EVENTID");
                    longDescriptionEventName = ContentStore.readString(eventCursor, "EVENTNAME");
                }
                eventCursor.moveToNext();
            }
        }

        if (longDescriptionCount > 0) {
            labels.add(getString(R.string.panicTitle));
            iconIds.add(R.drawable.ic_shortcut_panic);
        }

        eventCursor.close();
        eventStore.close();

        if (ContentStore.crypto == null) {
            ContentStore.crypto = new DbContextHolder(this);
        }
        IncaseofDbHelper databaseHelper = new IncaseofDbHelper(this, "incaseof.db", null, 1);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Only the row count matters here; no column of this cursor is read.
        Cursor reportSpecCursor = db.query("CGReportSpec", new String[]{"pubId", "eventId", "cancelCountdownSec", "alertText", "allowAnonymousYN", "getLocationYN", "incidentSpec", "X_INCIDENTSPEC"}, null, null, null, null, "eventId");

        if (reportSpecCursor.getCount() > 0) {
            labels.add(getString(R.string.incidentReportTitle));
            iconIds.add(R.drawable.ic_shortcut_reports);
        }
        reportSpecCursor.close();
        databaseHelper.close();
        db.close();

        labels.add(getString(R.string.addPlanPre));
        iconIds.add(R.drawable.ic_shortcut_add_plan);

        if (labels.size() > 0) {
            MenuListAdapter menuListAdapter = new MenuListAdapter(this, labels, iconIds, typeface, 0);
            listView.setAdapter(menuListAdapter);

            // Convert 5dp and 20dp paddings to pixels
            final float scale = this.getResources().getDisplayMetrics().density;
            // Adding 0.5 rounds to the nearest pixel. At density 2.75, 5dp gives 13.75 + 0.5 =
            // 14.25, which becomes 14 px, and 20dp gives 55.5, which becomes 55 px.
            int sidePadding = (int) (5 * scale + 0.5f);
            int verticalPadding = (int) (20 * scale + 0.5f);
            listView.setPadding(sidePadding,verticalPadding,sidePadding,verticalPadding);
        }

        listView.setOnItemClickListener(new ItemClickDispatcher(8, this));

        // The check-in fields are set before sendCheckin, which receives this screen's name.
        DeviceCheckin checkin = new DeviceCheckin(0);
        checkin.planUpdatePending = false;
        checkin.activityName = "";
        checkin.shortcutsActivity = this;
        checkin.sendCheckin("ShortcutsActivity");

        // The pending lists are ensured before updateAlertColors reads their sums and key count.
        PendingListStore.ensureLists();
        updateAlertColors();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            // Exceptions from clearing the cache are only printed, so onDestroy still completes.
            AppBootstrap.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void updateAlertColors() {

        // A positive value from any one of the three measures marks alerts. The else branch only
        // clears the flag and leaves the button colors as they are.
        if ((PendingListStore.sumSizes() > 0) || (PendingListStore.sumCounts() > 0) || (PendingListStore.countKeys() > 0)) {
            hasAlerts = true;

            int alertColor = ContextCompat.getColor(this, R.color.colorAlertPending);
            alertButton.setTextColor(alertColor);
            Drawable[] alertDrawables = alertButton.getCompoundDrawables();
            DrawableCompat.setTint(alertDrawables[1], alertColor);
        } else {
            hasAlerts = false;
        }

    }
}
