/*
 * Lists events from the local ContentStore together with the publication each one points to.
 * onCreate wires the menu and tints the alerts tab when the caller says alerts exist. It then
 * walks every event row, keeps only those whose description is longer than 60 characters, and
 * fills four parallel lists (id, name, publication title, image data) at the same index.
 * sortRowsByTitle reorders all four together by title, and a MenuListAdapter built from the titles
 * and images feeds the ListView, whose clicks go to an ItemClickDispatcher.
 */
package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.banner.ContentStore;
import app.listeners.ItemClickDispatcher;
import app.ui.MenuButtonListener;
import app.ui.MenuListAdapter;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public class PanicActivity extends AppCompatActivity {
    public AppCompatButton homeButton;
    public AppCompatButton planButton;
    public AppCompatButton libraryNavButton;
    public AppCompatButton alertsButton;
    public AppCompatButton moreNavButton;

    /**
     * The four lists are parallel: position i in each describes the same event, and
     * sortRowsByTitle keeps it that way.
     */
    public ArrayList<Integer> eventIds;
    public ArrayList<String> eventNames;
    public ArrayList<String> publicationTitles;
    public ArrayList<String> imageDataList;

    public Boolean hasAlerts = false;
    public ListView eventList;

    @SuppressLint("NonConstantResourceId")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_panic);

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

        // Menu
        homeButton = findViewById(R.id.home_button);
        planButton = findViewById(R.id.plan_button);
        libraryNavButton = findViewById(R.id.library_button);
        alertsButton = findViewById(R.id.alerts_button);
        moreNavButton = findViewById(R.id.more_button);

        homeButton.setOnClickListener(new MenuButtonListener(PanicActivity.this));
        planButton.setOnClickListener(new MenuButtonListener(PanicActivity.this));
        libraryNavButton.setOnClickListener(new MenuButtonListener(PanicActivity.this));
        alertsButton.setOnClickListener(new MenuButtonListener(PanicActivity.this));
        moreNavButton.setOnClickListener(new MenuButtonListener(PanicActivity.this));

        publicationTitles = new ArrayList<>();
        eventIds = new ArrayList<>();
        eventNames = new ArrayList<>();
        imageDataList = new ArrayList<>();

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");

        eventList = findViewById(R.id.pubList);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hasAlerts = extras.getBoolean("areThereAlerts");
        }

        if (hasAlerts) {
            int alertColor = ContextCompat.getColor(PanicActivity.this, R.color.colorAlertActive);

            alertsButton.setTextColor(alertColor);
            Drawable alertButtonTop = alertsButton.getCompoundDrawables()[1];
            DrawableCompat.setTint(alertButtonTop, alertColor);
        }

        ContentStore db = new ContentStore(this, 17);
        db.openDatabase();

        Cursor eventCursor = db.queryAppEvents();

        // The count check guards the do-while, whose body runs once before the first moveToNext
        // test.
        if (eventCursor.getCount() > 0) {
            eventCursor.moveToFirst();
            do {
                String evtDescription = ContentStore.readString(eventCursor, "EVENTDESCRIPTION");

                //-- Only events whose description is longer than 60 characters are listed
                if (evtDescription.length() > 60) {
                    // The publication id is stored as text; a value that is not a plain integer
                    // makes Long.parseLong throw NumberFormatException out of onCreate.
                    long relevantPubId = Long.parseLong(ContentStore.readString(eventCursor, "RELEVENTTOPUB"));

                    this.eventIds.add(Integer.parseInt(ContentStore.readString(eventCursor, "EVENTID")));

                    String eventName = ContentStore.readString(eventCursor, "EVENTNAME");
                    this.eventNames.add(eventName);

                    // One extra query per kept event fetches its publication's title and image,
                    // and that cursor is closed before the next event row is read.
                    Cursor pubCursor = db.queryPublicationById(relevantPubId);

                    String pubTitle = ContentStore.readString(pubCursor, "PUBTITLE");
                    this.publicationTitles.add(pubTitle);

                    String imageData = ContentStore.readString(pubCursor, "IMAGEDATA");
                    this.imageDataList.add(imageData);

                    pubCursor.close();
                }
            } while (eventCursor.moveToNext());
        }

        // Sorting happens before the adapter is built, so the list shows titles in order while
        // each position still matches the right entry in eventIds.
        sortRowsByTitle(publicationTitles, eventIds, eventNames, imageDataList);

        eventCursor.close();
        db.close();

        // The adapter is only set when at least one event passed the filter; otherwise the
        // ListView gets no adapter.
        if (publicationTitles.size() > 0) {
            MenuListAdapter menuAdapter = new MenuListAdapter(this, publicationTitles, imageDataList, tf, 1);
            eventList.setAdapter(menuAdapter);
        }

        // The click listener is attached in every case, including when no adapter was set.
        eventList.setOnItemClickListener(new ItemClickDispatcher(6, this));
    }

    /**
     * Sorts the rows by title: every list of the same size as titles is put in the order of the
     * sorted titles, so a position still names one row in all of them.
     */
    public static void sortRowsByTitle(ArrayList titles, ArrayList... rows) {
        // Worked example: titles [C, A, B] give order [1, 2, 0]. Every list of size 3 is then
        // rebuilt as [list[1], list[2], list[0]], and titles become [A, B, C].
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) order.add(i);
        // String.compareTo on toString makes the ordering case-sensitive: "Zebra" sorts before
        // "apple", because uppercase letters come first.
        order.sort((a, b) -> titles.get(a).toString().compareTo(titles.get(b).toString()));
        // Titles are appended as the last list so they are reordered along with the rows. The
        // order was fully computed before this loop, so changing titles here does not affect it.
        ArrayList[] lists = Arrays.copyOf(rows, rows.length + 1);
        lists[rows.length] = titles;
        for (ArrayList list : lists) {
            // A list whose size differs from titles is left untouched rather than partly
            // reordered.
            if (list.size() != order.size()) continue;
            ArrayList sorted = new ArrayList();
            for (int i : order) sorted.add(list.get(i));
            list.clear();
            list.addAll(sorted);
        }
    }
}
