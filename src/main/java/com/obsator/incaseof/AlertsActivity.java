/*
 * Serves as the alerts hub: a ListView of fixed menu entries from a string array, each given an
 * icon, above the shared bottom button bar. onCreate reads chat, task and poll lists from intent
 * extras and registers itself with DeviceCheckin. It then ensures PendingListStore's lists and
 * turns the alerts button red if any store total is non-zero. Destroying the activity clears the
 * cache through AppBootstrap.
 */
package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.core.AppBootstrap;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AppCompatActivity;

import app.checkin.DeviceCheckin;

import app.listeners.ItemClickDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.ui.MenuListAdapter;
import app.ui.PendingListStore;
import app.ui.MenuButtonListener;

import androidx.core.content.ContextCompat;

public class AlertsActivity extends AppCompatActivity {

    public AppCompatButton firstButton;
    public AppCompatButton secondButton;
    public AppCompatButton thirdButton;
    public AppCompatButton alertsButton;
    public AppCompatButton fourthButton;
    public ListView listView;
    /**
     * Built from the application context in onCreate rather than from this activity.
     */
    public AppBootstrap dbHandler;
    public Typeface faceLato;
    public ArrayList menuNames;
    public ArrayList menuIconIds;
    /**
     * Only pollGuids is kept in a field; the other lists read from extras are locals that go out
     * of scope when onCreate ends.
     */
    public ArrayList pollGuids = null;

    @Override
    public void onBackPressed() {
        // Back simply finishes, returning to whatever is below on the stack; the list screens
        // instead start this activity explicitly.
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alerts);
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            Objects.requireNonNull(windowInsetsController);
            windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }

        Context appContext = getApplicationContext();

        dbHandler = new AppBootstrap(appContext);

        faceLato = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        ArrayList chatNames = null;
        ArrayList chatPlanLinks = null;
        ArrayList chatLatestActivity = null;
        ArrayList chatPubNames = null;
        ArrayList chatUnreadCounts = null;
        ArrayList chatPubGuids = null;
        ArrayList chatRefPubGuids = null;

        ArrayList taskNames = null;
        ArrayList taskPlanLinks = null;
        ArrayList taskLatestActivity = null;
        ArrayList taskPubNames = null;
        ArrayList taskUnreadCounts = null;
        ArrayList taskPubGuids = null;
        ArrayList taskRefPubGuids = null;

        ArrayList pollTitles = null;

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            bundle.toString();
            // getCharSequenceArrayList returns null for a missing key, so each local stays null
            // when its extra is absent.
            chatNames = bundle.getCharSequenceArrayList("chatNames");
            chatPlanLinks = bundle.getCharSequenceArrayList("chatPlanLinks");
            chatLatestActivity = bundle.getCharSequenceArrayList("chatLatestActivity");
            chatPubNames = bundle.getCharSequenceArrayList("chatPubNames");
            chatUnreadCounts = bundle.getCharSequenceArrayList("chatUnreadCounts");
            chatPubGuids = bundle.getCharSequenceArrayList("chatPubGUIDs");
            chatRefPubGuids = bundle.getCharSequenceArrayList("chatRefPubGUIDs");

            taskNames = bundle.getCharSequenceArrayList("taskNames");
            taskPlanLinks = bundle.getCharSequenceArrayList("taskPlanLinks");
            taskLatestActivity = bundle.getCharSequenceArrayList("taskLatestActivity");
            taskPubNames = bundle.getCharSequenceArrayList("taskPubNames");
            taskUnreadCounts = bundle.getCharSequenceArrayList("taskUnreadCounts");
            taskPubGuids = bundle.getCharSequenceArrayList("taskPubGUIDs");
            taskRefPubGuids = bundle.getCharSequenceArrayList("taskRefPubGUIDs");

            pollGuids = bundle.getCharSequenceArrayList("pollGuids");
            pollTitles = bundle.getCharSequenceArrayList("pollTitles");
        }

        DeviceCheckin devcheckin = new DeviceCheckin(0);
        devcheckin.planUpdatePending = false;
        devcheckin.activityName = "";
        devcheckin.alertsActivity = this;
        devcheckin.sendCheckin("AlertsActivity");

        menuNames = new ArrayList();
        menuIconIds = new ArrayList();
        firstButton = (AppCompatButton) findViewById(R.id.action_first);
        secondButton = (AppCompatButton) findViewById(R.id.action_second);
        thirdButton = (AppCompatButton) findViewById(R.id.action_third);
        alertsButton = (AppCompatButton) findViewById(R.id.action_alerts);
        fourthButton = (AppCompatButton) findViewById(R.id.action_fourth);

        firstButton.setOnClickListener(new MenuButtonListener(this));
        secondButton.setOnClickListener(new MenuButtonListener(this));
        thirdButton.setOnClickListener(new MenuButtonListener(this));
        alertsButton.setOnClickListener(new MenuButtonListener(this));
        fourthButton.setOnClickListener(new MenuButtonListener(this));

        // Blue is applied first, and updateAlertButtonColor at the end of onCreate may replace it
        // with red, so this order matters.
        int alertColor = ContextCompat.getColor(this, R.color.blueAlertText);
        alertsButton.setTextColor(alertColor);
        DrawableCompat.setTint(alertsButton.getCompoundDrawables()[1], alertColor);

        ArrayList alertSubtitles = PendingListStore.subtitles;

        listView = (ListView) findViewById(R.id.menu_view);
        // A plain ArrayAdapter is set first and then replaced by MenuListAdapter when menu names
        // exist, so the list always has an adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.menu_row);
        listView.setAdapter(adapter);

        List<String> menuList = Arrays.asList(getResources().getStringArray(R.array.default_alert_menu_queries));
        menuNames = new ArrayList(menuList);
        // Seven icon ids are added in a fixed order alongside the names loaded from the resource
        // array, and both lists go to MenuListAdapter together.
        menuIconIds.add(R.drawable.black_monitor_locked);
        menuIconIds.add(R.drawable.black_monitor);
        menuIconIds.add(R.drawable.black_chat);
        menuIconIds.add(R.drawable.black_check_list);
        menuIconIds.add(R.drawable.black_warning_list);
        menuIconIds.add(R.drawable.black_add_circle);
        menuIconIds.add(R.drawable.black_points);

        // check menu lists
        if (menuNames.size() > 0) {
            MenuListAdapter menuListAdapter = new MenuListAdapter(this, menuNames, menuIconIds, faceLato, 0);
            listView.setAdapter(menuListAdapter);
        }

        // listview item click
        listView.setOnItemClickListener(new ItemClickDispatcher(4, this));

        // NOW, update the alert messages...
        PendingListStore.ensureLists();

        // Runs after ensureLists, so the totals it checks reflect the store after that call.
        updateAlertButtonColor();
    }

    /**
     * Turns the button red when any of the three store totals is positive. It never sets blue
     * back, so once red it stays red for this instance.
     */
    public void updateAlertButtonColor()
    {
        ArrayList alertSubtitles = PendingListStore.subtitles;

        if (PendingListStore.sumSizes() > 0 || PendingListStore.sumCounts() > 0 || PendingListStore.countKeys() > 0) {
            int alertColor = ContextCompat.getColor(this, R.color.redAlertText);
            alertsButton.setTextColor(alertColor);
            DrawableCompat.setTint(alertsButton.getCompoundDrawables()[1], alertColor);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // be sure to clear the cache...
        try {
            // Exceptions are printed and swallowed so destruction finishes normally.
            AppBootstrap.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
