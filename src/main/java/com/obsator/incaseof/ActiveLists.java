/*
 * Shows either chat lists or task lists in a ListView, picking which set of PendingListStore
 * collections to use from the "pageTitle" extra. Seven lists are taken from static store fields,
 * and four of them go to ActiveListsAdapter. The activity registers itself on a DeviceCheckin
 * before reading the store and calls PendingListStore.ensureLists at the end. Back navigation
 * always starts AlertsActivity and finishes this screen.
 */
package com.obsator.incaseof;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.checkin.DeviceCheckin;

import app.listeners.ItemClickDispatcher;

import java.util.ArrayList;
import java.util.Objects;

import app.ui.ActiveListsAdapter;
import app.ui.PendingListStore;

public class ActiveLists extends AppCompatActivity {

    public ListView listView;
    public TextView titleView;
    /**
     * These seven fields start null. In onCreate they are replaced by empty lists, then by
     * references to PendingListStore's static lists themselves, not copies.
     */
    public ArrayList chatNames = null;
    public ArrayList planLinks = null;
    public ArrayList latestActivity = null;
    public ArrayList pubNames = null;
    public ArrayList unreadCounts = null;
    public ArrayList pubGuids = null;
    public ArrayList refPubGuids = null;
    public String pageTitle;

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, AlertsActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_activelists);
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            Objects.requireNonNull(windowInsetsController);
            windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }

        titleView = findViewById(R.id.txt_header);

        // Empty defaults keep the size check below working when the intent has no extras.
        chatNames = new ArrayList();
        planLinks = new ArrayList();
        latestActivity = new ArrayList();
        pubNames = new ArrayList();
        unreadCounts = new ArrayList();
        pubGuids = new ArrayList();
        refPubGuids = new ArrayList();

        Typeface faceBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        Typeface faceItalic = Typeface.createFromAsset(getAssets(), "fonts/Lato-Italic.ttf");
        Typeface faceLight = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");

        listView = findViewById(R.id.summary_view);

        DeviceCheckin devcheckin = new DeviceCheckin(0);
        devcheckin.planUpdatePending = false;
        devcheckin.activityName = "";
        devcheckin.activeLists = this;
        devcheckin.sendCheckin("ActiveLists");

        ArrayList alertSubtitles = PendingListStore.subtitles;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pageTitle = extras.getString("pageTitle");
            // The match is a case-insensitive substring test: "Team Chat" and "CHATS" both select
            // chat lists, and any other title selects task lists.
            if (pageTitle.toLowerCase().contains("chat")){
                titleView.setText(R.string.summary_chatlists);
                // Because these assign the store's own list objects, later changes to
                // PendingListStore's lists are visible through this activity's fields.
                chatNames = PendingListStore.subtitles;
                planLinks = PendingListStore.titles;
                latestActivity = PendingListStore.versions;
                pubNames = PendingListStore.publishers;
                unreadCounts = PendingListStore.publishDates;
                pubGuids = PendingListStore.installDates;
                refPubGuids = PendingListStore.urls;
            } else {
                titleView.setText(R.string.summary_tasklists);
                chatNames = PendingListStore.descriptions;
                planLinks = PendingListStore.names;
                latestActivity = PendingListStore.owners;
                pubNames = PendingListStore.dates;
                unreadCounts = PendingListStore.statuses;
                pubGuids = PendingListStore.links;
                refPubGuids = PendingListStore.tags;
            }
        }

        // check for lists
        if (chatNames.size() > 0) {
            ActiveListsAdapter adapter = new ActiveListsAdapter(this, chatNames, latestActivity, pubNames, unreadCounts, faceBold, faceItalic, faceLight);
            listView.setAdapter(adapter);
        }

        // listview item click
        listView.setOnItemClickListener(new ItemClickDispatcher(2, this));

        // NOW, update the alert messages...
        PendingListStore.ensureLists();
    }

}
