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

/**
 * Shortcut menu. labels and iconIds are parallel lists, so each add must be paired. Entry order is
 * diagram, long descriptions, reports, then the final entry, which is always added.
 */
public class ShortcutsActivity extends AppCompatActivity {
    public AppBootstrap repository;
    public ListView listView;
    public ArrayList labels;
    public ArrayList iconIds;
    public Typeface typeface;

    public int eventCount;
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
        requestWindowFeature(1);
        setContentView(2131558456);

        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES) {
            WindowInsetsController wic = getWindow().getInsetsController();
            Objects.requireNonNull(wic).setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        Context context = getApplicationContext();

        // Keeps the bootstrap instance for the life of the activity; the cache is cleared in
        // onDestroy.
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

        // The third button is always tinted here, unlike the alert button, which depends on
        // pending counts.
        int iColor = ContextCompat.getColor(this, 2131099787);
        thirdButton.setTextColor(iColor);
        Drawable[] oDraw = thirdButton.getCompoundDrawables();
        DrawableCompat.setTint(oDraw[1], iColor);

        listView = findViewById(R.id.shortcutListView);

        // This empty adapter is a placeholder. It is replaced below, because labels always ends
        // non-empty.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, 2131558483);
        listView.setAdapter(arrayAdapter);

        ContentStore contentStore = new ContentStore(this, 17);
        contentStore.openDatabase();
        Cursor cursor = contentStore.queryEventsWithDiagram();
        // Any diagram event adds the entry, but only the first row's id and type are kept.
        eventCount = cursor.getCount();
        if (eventCount > 0) {
            labels.add(getString(2131951672));
            iconIds.add(2131230908);
            if (cursor.moveToFirst()) {
                firstEventId = ContentStore.readString(cursor, "EVENTID");
                diagramType = ContentStore.readString(cursor, "DIAGRAMTYPE");
            }

        }
        cursor.close();
        contentStore.close2();

        ContentStore contentStore3 = new ContentStore(this, 17);
        contentStore3.openDatabase();
        Cursor cursor3 = contentStore3.queryAppEvents();
        int count2 = cursor3.getCount();
        longDescriptionCount = 0;
        if (count2 > 0) {
            cursor3.moveToFirst();
            while (!cursor3.isAfterLast()) {
                String eventDescription = ContentStore.readString(cursor3, "EVENTDESCRIPTION");
                // Descriptions longer than 60 characters are counted. The saved id and name end as
                // those of the last such row.
                if (eventDescription.length() > 60) {
                    longDescriptionCount++;
                    longDescriptionEventId = ContentStore.readString(cursor3, "EVENTID");
                    longDescriptionEventName = ContentStore.readString(cursor3, "EVENTNAME");
                }
                cursor3.moveToNext();
            }
        }

        if (longDescriptionCount > 0) {
            labels.add(getString(2131951914));
            iconIds.add(2131230944);
        }

        cursor3.close();
        contentStore3.close2();

        if (ContentStore.crypto == null) {
            ContentStore.crypto = new DbContextHolder(this);
        }
        IncaseofDbHelper incidentDatabaseHelper = new IncaseofDbHelper(this, "incaseof.db", null, 1);
        SQLiteDatabase db = incidentDatabaseHelper.getWritableDatabase();
        Cursor cursor2 = db.query("CGReportSpec", new String[]{"pubId", "eventId", "cancelCountdownSec", "alertText", "allowAnonymousYN", "getLocationYN", "incidentSpec", "X_INCIDENTSPEC"}, null, null, null, null, "eventId");

        // Only the row count of CGReportSpec matters here; no columns are read.
        if (cursor2.getCount() > 0) {
            labels.add(getString(2131951955));
            iconIds.add(2131230956);
        }
        cursor2.close();
        incidentDatabaseHelper.close();
        db.close();

        // Added unconditionally, so the labels.size() > 0 check below always holds.
        labels.add(getString(2131951658));
        iconIds.add(2131230920);

        if (labels.size() > 0) {
            MenuListAdapter menuListAdapter = new MenuListAdapter(this, labels, iconIds, typeface, 0);
            listView.setAdapter(menuListAdapter);

            // Convert 5dp and 20dp paddings to pixels
            final float scale = this.getResources().getDisplayMetrics().density;
            // Adding 0.5 rounds to the nearest pixel. At density 2.0, 5dp gives (int)10.5 = 10 and
            // 20dp gives (int)40.5 = 40.
            int padding = (int) (5 * scale + 0.5f);
            int padding2 = (int) (20 * scale + 0.5f);
            listView.setPadding(padding,padding2,padding,padding2);
        }

        listView.setOnItemClickListener(new ItemClickDispatcher(8, this));

        // Sends a check-in tagged with this screen's name.
        DeviceCheckin checkin = new DeviceCheckin(0);
        checkin.roundCorners = false;
        checkin.activityName = "";
        checkin.shortcutsActivity = this;
        checkin.sendCheckin("ShortcutsActivity");

        // The pending lists must exist before updateAlertColors reads their sizes.
        PendingListStore.ensureLists();
        updateAlertColors();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            // Cache clearing failures are only printed, so teardown continues.
            AppBootstrap.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Alerts count as present when any of the three pending totals is positive. When they are
     * absent, only the flag is reset; the button color is left as it was.
     */
    public final void updateAlertColors() {

        if ((PendingListStore.sumSizes() > 0) || (PendingListStore.sumCounts() > 0) || (PendingListStore.countKeys() > 0)) {
            hasAlerts = true;

            int iColor0;
            iColor0 = ContextCompat.getColor(this, 2131100459);
            alertButton.setTextColor(iColor0);
            Drawable[] oDraw0 = alertButton.getCompoundDrawables();
            DrawableCompat.setTint(oDraw0[1], iColor0);
        } else {
            hasAlerts = false;
        }

    }
}
