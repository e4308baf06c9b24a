/*
 * Click handler for LoginActivity controls, where mode chooses the destination: 0 opens the
 * account screen, 1 account creation, 2 the main screen, 3 the privacy policy page, and any other
 * value the terms page. The first three start the new activity and finish the login screen, so
 * back does not return to it. The two page links open a WebViewActivity on top and keep the login
 * screen.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obsator.incaseof.AccountActivity;
import com.obsator.incaseof.CreateAccountActivity;
import com.obsator.incaseof.LoginActivity;
import com.obsator.incaseof.MainActivity;
import com.obsator.incaseof.WebViewActivity;

public final class NavigationClickListener
implements View.OnClickListener {

    public final int mode;
    public final LoginActivity activity;

    public NavigationClickListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            // The default label comes first but is still taken only for modes other than 0 to 3;
            // the extras give WebViewActivity the page URL, its title and a postData value of
            // "none".
            default: {
                Context context = this.activity;
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("urlLoad", "https://portal.example/terms");
                intent.putExtra("titleLoad", "Terms & Conditions");
                intent.putExtra("postData", "none");
                context.startActivity(intent);
                return;
            }
            case 3: {
                Context context = this.activity;
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("urlLoad", "https://portal.example/privacy");
                intent.putExtra("titleLoad", "Privacy Policy");
                intent.putExtra("postData", "none");
                context.startActivity(intent);
                return;
            }
            case 2: {
                // loginRedirect is a static field of MainActivity, so clearing it here is seen by
                // any code that reads it afterwards.
                MainActivity.loginRedirect = false;
                LoginActivity loginActivity = this.activity;
                Intent intent = new Intent(loginActivity, MainActivity.class);
                loginActivity.startActivity(intent);
                loginActivity.finish();
                return;
            }
            case 1: {
                LoginActivity loginActivity = this.activity;
                Intent intent = new Intent(loginActivity, CreateAccountActivity.class);
                loginActivity.startActivity(intent);
                loginActivity.finish();
                return;
            }
            // Mode 0 has no body and falls through to the account-screen code after the switch.
            case 0: 
        }
        LoginActivity loginActivity = this.activity;
        Intent intent = new Intent(loginActivity, AccountActivity.class);
        loginActivity.startActivity(intent);
        loginActivity.finish();
    }
}
