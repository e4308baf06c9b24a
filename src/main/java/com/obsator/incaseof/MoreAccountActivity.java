/*
 * Builds the account screen: it applies the dark-mode status bar style, wires the bottom menu,
 * tints the alerts tab when the caller passed an alert flag, and reports the screen through a
 * DeviceCheckin. It then reads the stored app password and device GUID, each from its own
 * short-lived ContentStore session. From these it picks one of three button layouts: a stored
 * password, a device GUID only, or no stored account. Menu and account buttons alike each get
 * their own MenuButtonListener, which decides what a click does.
 */
package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.checkin.DeviceCheckin;
import app.core.AppBootstrap;
import app.ui.MenuButtonListener;
import crisis.guide.PublicationSync;
import androidx.appcompat.app.AppCompatActivity;
import app.banner.ContentStore;
import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;

import java.util.Objects;

public class MoreAccountActivity extends AppCompatActivity {
    /**
     * The eight account buttons; onCreate shows or hides each one depending on which credentials
     * are stored.
     */
    public Button signOutButton;
    public Button loginButton;
    public Button deleteAccountButton;
    public Button createAccountButton;
    public Button recoverAccountButton;
    public Button removeAccountButton;
    public Button changePasswordButton;
    public Button logoutAllButton;

    public AppCompatButton homeButton;
    public AppCompatButton planButton;
    public AppCompatButton libraryNavButton;
    public AppCompatButton alertsButton;
    public AppCompatButton moreNavButton;

    public AppBootstrap accountManager;
    /**
     * Set from the "areThereAlerts" intent extra; it stays false when the activity is started
     * without extras.
     */
    public Boolean hasAlerts = false;

    @SuppressLint("NonConstantResourceId")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_moreaccount);

        // Masking uiMode keeps only the night bits, so the switch sees UI_MODE_NIGHT_NO,
        // UI_MODE_NIGHT_YES or an undefined value, which matches neither case and leaves the bars
        // as they are.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On API 30 and later the light-status-bar appearance is cleared through the
                    // insets controller. Passing 0 as the value with that flag as the mask turns
                    // it off, so the status bar icons draw light over the dark theme.
                    WindowInsetsController controller = this.getWindow().getInsetsController();
                    Objects.requireNonNull(controller).setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                } else {
                    View decorView = this.getWindow().getDecorView();
                    // Older releases use the view visibility flags: ANDing with the inverted flag
                    // clears only the light-status-bar bit and keeps every other bit as it was.
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                break;
        }


        accountManager = new AppBootstrap(getApplicationContext());

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");

        // Menu
        homeButton = findViewById(R.id.home_button);
        planButton = findViewById(R.id.plan_button);
        libraryNavButton = findViewById(R.id.library_button);
        alertsButton = findViewById(R.id.alerts_button);
        moreNavButton = findViewById(R.id.more_button);

        homeButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        planButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        libraryNavButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        alertsButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        moreNavButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean returns false when the key is absent, so an extras bundle without this
            // key still means no alerts.
            hasAlerts = extras.getBoolean("areThereAlerts");
        }
        if (hasAlerts) {
            int alertColor = ContextCompat.getColor(MoreAccountActivity.this, R.color.colorAlertActive);

            alertsButton.setTextColor(alertColor);
            // Index 1 of getCompoundDrawables is the top drawable (the order is left, top, right,
            // bottom), so the icon above the alerts label gets the same colour as its text.
            Drawable alertButtonTop = alertsButton.getCompoundDrawables()[1];
            DrawableCompat.setTint(alertButtonTop, alertColor);
        }

        // The checkin fields are filled before sendCheckin is called, so they are in place when it
        // runs, including the back-reference to this screen.
        DeviceCheckin checkin = new DeviceCheckin(0);
        checkin.planUpdatePending = false;
        checkin.activityName = "";
        checkin.moreAccountActivity = this;
        checkin.sendCheckin("MoreAccountActivity");

        signOutButton = findViewById(R.id.signoutButton);
        loginButton = findViewById(R.id.loginButton);
        deleteAccountButton = findViewById(R.id.deleteAccountButton);
        createAccountButton = findViewById(R.id.createAccountButton);
        recoverAccountButton = findViewById(R.id.recoverAccountButton);
        removeAccountButton = findViewById(R.id.removeAccountButton);
        changePasswordButton = findViewById(R.id.changePasswordButton);
        logoutAllButton = findViewById(R.id.logoutAllButton);

        // The password and the device GUID are read through separate ContentStore sessions, each
        // opened and closed around its single query, so no database handle outlives this block.
        ContentStore passwordStore = new ContentStore(AppBootstrap.appContext.getApplicationContext(), 17);
        passwordStore.openDatabase();
        String password = passwordStore.queryAppPassword();
        passwordStore.close();

        ContentStore guidStore = new ContentStore(AppBootstrap.appContext.getApplicationContext(), 17);
        guidStore.openDatabase();
        String appDevGuid = guidStore.getAppDevGuid();
        guidStore.close();

        // A stored password takes priority. With one, the account actions are shown and create and
        // recover are hidden, whether or not a device GUID is also stored.
        if ( !TextUtils.isEmpty(password) ) {
            createAccountButton.setVisibility(View.GONE);
            recoverAccountButton.setVisibility(View.GONE);

            signOutButton.setVisibility(View.VISIBLE);
            changePasswordButton.setVisibility(View.VISIBLE);
            deleteAccountButton.setVisibility(View.VISIBLE);

            if ( password.length() > 0) {
                removeAccountButton.setVisibility(View.VISIBLE);
            }

            logoutAllButton.setVisibility(View.VISIBLE);
        }
        else if (! TextUtils.isEmpty(appDevGuid) ) {
            createAccountButton.setVisibility(View.GONE);
            recoverAccountButton.setVisibility(View.GONE);

            signOutButton.setVisibility(View.VISIBLE);
            changePasswordButton.setVisibility(View.VISIBLE);
            deleteAccountButton.setVisibility(View.VISIBLE);

            if ( appDevGuid.length() > 0) {
                removeAccountButton.setVisibility(View.GONE);
            }

            logoutAllButton.setVisibility(View.VISIBLE);
        }
        else {
            createAccountButton.setVisibility(View.VISIBLE);
            recoverAccountButton.setVisibility(View.VISIBLE);

            signOutButton.setVisibility(View.GONE);
            changePasswordButton.setVisibility(View.GONE);
            removeAccountButton.setVisibility(View.GONE);
            deleteAccountButton.setVisibility(View.GONE);
            logoutAllButton.setVisibility(View.GONE);
        }

        // The login label follows the stored credentials. A stored password or device GUID means
        // a session exists, so the button offers logout instead.

        if( !TextUtils.isEmpty(password) || !TextUtils.isEmpty(appDevGuid) ) {
            loginButton.setText( R.string.button_label_logout );
        }
        else {
            loginButton.setText( R.string.button_label_login );
        }

        // Each account button gets its own MenuButtonListener bound to this activity. What a click
        // does is decided by that listener, not here.
        signOutButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        loginButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        deleteAccountButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        createAccountButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        recoverAccountButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        removeAccountButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        changePasswordButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
        logoutAllButton.setOnClickListener(new MenuButtonListener(MoreAccountActivity.this));
    }
}
