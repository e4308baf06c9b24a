/*
 * Opens the poll form for one publication in WebViewActivity when a dialog button is pressed. It
 * reads the stored account email, password and app device GUID from the content store. The
 * publication GUID, the encoded email and the device GUID go in the page URL, and the password
 * goes in the form data. MainActivity.pollDialogShown is cleared after the launch.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import app.banner.ContentStore;

import com.obsator.incaseof.MainActivity;
import com.obsator.incaseof.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class PollFormClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String pubGuid;
    public final String title;

    public PollFormClickListener(MainActivity activity, String pubGuid, String title) {
        this.activity = activity;
        this.pubGuid = pubGuid;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each account value defaults to an empty string when the settings query returns no rows,
        // which leads to the empty-credentials URL below.
        ContentStore db = new ContentStore(activity, 0x11);
        db.openDatabase();
        Cursor cursorInitial = db.queryAccountSettings();
        String emailAddress = "", passwd = "";
        String appDevGuid = "";
        if (cursorInitial.getCount() > 0 && cursorInitial.moveToFirst()) {
            emailAddress = db.getAccountEmail();
            passwd = db.getAccountPassword();
            appDevGuid = db.getAppDevGuid();
        }
        cursorInitial.close();
        db.close();

        StringBuilder sb = new StringBuilder("https://portal.example/AppBackend/PollForm/");
        // pubGuid is appended without encoding, so it must already be URL-safe.
        sb.append("?PUR_GUID=" + pubGuid);

        String encodedEmailAddress = emailAddress;
        try {
            encodedEmailAddress = URLEncoder.encode(emailAddress, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sb.append("&em=" + encodedEmailAddress);
        // The password goes in the POSTed form, not in the page's URL.
        String postData = "";

        // The email decides the shape of the request. With an email, the URL gets adg and the form
        // gets pw. Without one, the URL ends in empty pw and adg parameters and the form data
        // stays empty.
        if (encodedEmailAddress.length() > 0) {

            String encodedPassword = passwd;
            // An empty password is left as it is, which gives pw= in the form data.
            if (passwd != null && passwd.length() > 0) {

                try {
                    encodedPassword = URLEncoder.encode(passwd, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            postData = "pw=" + encodedPassword;

            try {
                appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sb.append("&adg=" + appDevGuid);
        } else {
            sb.append("&pw=&adg=");
        }

        Intent intentReport = new Intent(activity, WebViewActivity.class);
        intentReport.putExtra("urlLoad", sb.toString());
        intentReport.putExtra("postData", postData);
        intentReport.putExtra("titleLoad", title);
        intentReport.putExtra("goingTo", "PollForm");
        activity.startActivity(intentReport);
        //closing dialog
        MainActivity.pollDialogShown = false;
    }
}
