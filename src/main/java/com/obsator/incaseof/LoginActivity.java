/*
 * Shows the sign-in landing screen, with five buttons in the Lato font, each wired to a
 * NavigationClickListener built with its own index from 0 to 4. When the package name matches one
 * specific value, an app name in the Oswald font is set up and, in night mode, the light status
 * bar flag is cleared. onCreate ends by asking AppBootstrap to request phone permissions and check
 * the app version.
 */
package com.obsator.incaseof;

import androidx.core.content.res.ResourcesCompat;

import app.core.AppBootstrap;

import androidx.core.widget.TextViewCompat;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.NavigationClickListener;

public class LoginActivity extends Activity {
    public Button btnSignIn, btnSignUp, btnHelp, btnContact, btnIssueReport;
    public TextView titleText;
    public TextView txtInfo;
    public TextView appNameText;

    @Override
    public final void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.activity_login );

        this.btnSignIn = (Button) findViewById(R.id.btnSignIn);
        this.btnSignUp = (Button) findViewById(R.id.btnSignUp);
        this.btnHelp = (Button) findViewById(R.id.btnHelp);
        ImageView ivICCLogo = (ImageView) findViewById(R.id.iv4);
        this.btnContact = (Button) findViewById(R.id.btnContact);
        this.btnIssueReport = (Button) findViewById(R.id.btnIssueReport);
        this.titleText = (TextView) findViewById(R.id.titleTxt);
        this.txtInfo = (TextView) findViewById(R.id.txtInfo);
        ImageView ivAppImage = (ImageView) findViewById(R.id.app_image);
        Typeface tf = Typeface.createFromAsset( this.getAssets(),"fonts/Lato-Regular.ttf" );
        // The package comparison ignores case; appNameText is looked up only on a match, so other
        // builds never touch that view.
        final boolean highlightICC = getPackageName().equalsIgnoreCase( "com.syvetia.incaseof" );
        if ( highlightICC ) {
            this.appNameText = (TextView) findViewById(R.id.appNameText);
            // A restricted context skips the font lookup and passes null, which leaves the default
            // typeface in place.
            Typeface typefaceOswaldNormal = isRestricted() ? null
                    : ResourcesCompat.getFont(this, R.font.oswald_normal);
            this.appNameText.setTypeface( typefaceOswaldNormal );
            if (( getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK ) == Configuration.UI_MODE_NIGHT_YES) {
                // Dark mode: clear the light status bar appearance
                getWindow().getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }
        this.btnSignIn.setTypeface( tf );
        this.btnSignUp.setTypeface( tf );
        this.btnHelp.setTypeface( tf );
        this.btnContact.setTypeface( tf );
        this.btnIssueReport.setTypeface( tf );
        this.txtInfo.setTypeface( tf );

        // Uniform auto-sizing scales the title text to fit its view.
        TextViewCompat.setAutoSizeTextTypeWithDefaults( this.titleText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM );
        this.btnSignIn.setOnClickListener(new NavigationClickListener(this, 0));
        this.btnSignUp.setOnClickListener(new NavigationClickListener(this, 1));
        this.btnHelp.setOnClickListener(new NavigationClickListener(this, 2));
        this.btnContact.setOnClickListener(new NavigationClickListener(this, 3));
        this.btnIssueReport.setOnClickListener(new NavigationClickListener(this, 4));
        // The permission request and version check run only after every button listener is
        // attached.
        AppBootstrap.requestPhonePermissions(this);
        AppBootstrap.checkAppVersion(this);


    }

    @Override
    public final boolean onCreateOptionsMenu( Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

}
