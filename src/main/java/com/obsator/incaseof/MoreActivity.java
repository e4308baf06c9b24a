package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.checkin.DeviceCheckin;
import app.core.AppBootstrap;
import app.ui.MenuButtonListener;
import app.ui.PendingListStore;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class MoreActivity extends AppCompatActivity {
    public AppCompatButton homeButton;
    public AppCompatButton planButton;
    public AppCompatButton libraryNavButton;
    public AppCompatButton alertsButton;
    public AppCompatButton moreNavButton;

    public AppBootstrap dataManager;

    public TextView copyrightView;
    public FloatingActionButton fab;

    /**
     * Static, so the value last written by updateAlertState is reachable through the class rather
     * than one screen instance; this screen does not read it from the intent.
     */
    public static Boolean hasAlerts = false;

    @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataManager = new AppBootstrap(this);
        this.setContentView(R.layout.activity_more);

        // In night mode the light-status-bar flag is cleared, through the insets controller on API
        // 30 and up and through the view visibility bits below that, so the status bar icons stay
        // readable on the dark theme.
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

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");

        // Menu
        homeButton = findViewById(R.id.home_button);
        planButton = findViewById(R.id.plan_button);
        libraryNavButton = findViewById(R.id.library_button);
        alertsButton = findViewById(R.id.alerts_button);
        moreNavButton = findViewById(R.id.more_button);

        homeButton.setOnClickListener(new MenuButtonListener(MoreActivity.this));
        planButton.setOnClickListener(new MenuButtonListener(MoreActivity.this));
        libraryNavButton.setOnClickListener(new MenuButtonListener(MoreActivity.this));
        alertsButton.setOnClickListener(new MenuButtonListener(MoreActivity.this));
        moreNavButton.setOnClickListener(new MenuButtonListener(MoreActivity.this));

        // The "more" tab marks itself as the current screen by tinting both its label and its top
        // icon (compound drawable index 1) with the menu-button colour.
        int moreButtonColor = ContextCompat.getColor(MoreActivity.this, R.color.colorTextMenuButton);

        moreNavButton.setTextColor(moreButtonColor);
        Drawable moreButtonTop = moreNavButton.getCompoundDrawables()[1];
        DrawableCompat.setTint(moreButtonTop, moreButtonColor);

        TextView textViewAppInfo = findViewById(R.id.textViewAppInfo);

        String appVerStr;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            Resources res = getResources();
            Locale currentLocale = Locale.getDefault();

            // The pattern gives the day, the abbreviated month name and the four-digit year in the
            // default locale, so the month name follows the device language.
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", currentLocale);

            Date date = new Date(pInfo.lastUpdateTime);
            String shortDate = dateFormat.format(date);

            // The result has the shape "v. <versionName> (build <versionCode>) <date>", where the
            // date is the package's last install or update time.
            appVerStr = "v. " + pInfo.versionName + " (build " + pInfo.versionCode + ") " + shortDate;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // getPackageInfo declares a checked exception. If it is thrown, the trace is logged
            // and the info line shows "n/a" instead.
            appVerStr = "n/a";
        }
        textViewAppInfo.setText(appVerStr);

        Button bugReportBtn = (Button) findViewById(R.id.bugReport);
        bugReportBtn.setOnClickListener(new MenuButtonListener(MoreActivity.this));

        Button requestPubBtn = (Button) findViewById(R.id.requestPub);
        requestPubBtn.setOnClickListener(new MenuButtonListener(MoreActivity.this));

        Button shareAppBtn = (Button) findViewById(R.id.shareApp);
        shareAppBtn.setOnClickListener(new MenuButtonListener(MoreActivity.this));

        Button rateAppBtn = (Button) findViewById(R.id.rateApp);
        rateAppBtn.setOnClickListener(new MenuButtonListener(MoreActivity.this));

        Button accountBtn = (Button) findViewById(R.id.account);
        accountBtn.setOnClickListener(new MenuButtonListener(MoreActivity.this));

        fab = findViewById(R.id.fab);
        // The floating action button exists in the layout but is hidden on this screen.
        fab.setVisibility(View.GONE);

        copyrightView = findViewById(R.id.textViewCopyright);
        Resources res = this.getResources();
        String txt = res.getString(R.string.copyright) + Year.now().getValue() + " " + res.getString(R.string.app_name);
        copyrightView.setText(txt);

        DeviceCheckin checkin = new DeviceCheckin(0);
        checkin.planUpdatePending = false;
        checkin.activityName = "";
        checkin.moreActivity = this;
        checkin.sendCheckin("MoreActivity");

        // ensureLists runs before updateAlertState, which sums over the pending lists, so the
        // alert state is computed from lists that exist at this point.
        PendingListStore.ensureLists();

        updateAlertState();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            // Clearing the cache is wrapped so an exception during teardown is only logged and
            // does not propagate out of onDestroy.
            AppBootstrap.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void updateAlertState() {
        // Alerts count as present when any one of the three PendingListStore totals is positive.
        // The alerts tab label and its top icon are then tinted with the alert colour.
        if (PendingListStore.sumSizes() > 0 || PendingListStore.sumCounts() > 0 || PendingListStore.countKeys() > 0) {
            int alertColor = ContextCompat.getColor(MoreActivity.this, R.color.colorAlertActive);

            alertsButton.setTextColor(alertColor);
            Drawable alertButtonTop = alertsButton.getCompoundDrawables()[1];
            DrawableCompat.setTint(alertButtonTop, alertColor);

            hasAlerts = true;
        }
        else {
            // This branch only clears the flag; it leaves the tab's colours as they are.
            hasAlerts = false;
        }
    }
}
