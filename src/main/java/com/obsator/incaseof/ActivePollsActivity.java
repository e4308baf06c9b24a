/*
 * Lists active polls from PendingListStore's keys and values in a ListView after registering
 * itself with a DeviceCheckin. Back navigation always starts AlertsActivity and finishes this
 * screen.
 */
package com.obsator.incaseof;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.checkin.DeviceCheckin;

import app.listeners.ItemClickDispatcher;

import java.util.ArrayList;

import app.ui.ActivePollsAdapter;
import app.ui.PendingListStore;

public class ActivePollsActivity extends AppCompatActivity {

    public ArrayList pollTitles;
    public ArrayList pollGuids;
    public ListView listView;
    /**
     * Taken from the "cameFrom" extra; it stays null when the intent has no extras.
     */
    public String cameFrom;

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, AlertsActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_activepolls);

        TextView headerTextView = findViewById(R.id.txt_polls_header);
        pollTitles = new ArrayList();
        pollGuids = new ArrayList();

        Typeface faceBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        listView = findViewById(R.id.polls_view);

        DeviceCheckin devcheckin = new DeviceCheckin(0);
        devcheckin.planUpdatePending = false;
        devcheckin.activityName = "";
        devcheckin.activePollsActivity = this;
        devcheckin.sendCheckin( "ActivePollsActivity");

        ArrayList alertSubtitles = PendingListStore.subtitles;
        // Unlike ActiveLists, ensureLists runs before the poll lists are read, so the adapter sees
        // the lists as they are after that call.
        PendingListStore.ensureLists();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cameFrom = extras.getString("cameFrom");
        }

        // Replaces the empty lists created above with references to the store's own lists.
        pollTitles = PendingListStore.keys;
        pollGuids = PendingListStore.values;

        // check for lists
        if (pollTitles.size() > 0) {
            // Only the values list reaches the adapter; keys serve just for the emptiness check
            // above.
            ActivePollsAdapter adapter = new ActivePollsAdapter(this, pollGuids, faceBold);
            listView.setAdapter(adapter);
        }

        // listview item click
        listView.setOnItemClickListener(new ItemClickDispatcher(3, this));
    }

}
