/*
 * Handles the two buttons of the account dialog raised from the menu. Action 0 logs off by
 * clearing stored settings and orphan banners, then restarts MainActivity with a "logoff" extra.
 * Any other action reads the stored email, password and app device GUID and URL-encodes each into
 * a JSON object. It then URL-encodes that object again as the AppReqJSON form value and hands it,
 * with the deleteAccount URL, to a SyncTask in mode 1.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import app.banner.ContentStore;

import com.obsator.incaseof.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogoffClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MenuButtonListener owner;

    public LogoffClickListener(MenuButtonListener owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                ContentStore db = new ContentStore(this.owner.context, 17);
                db.openDatabase();
                db.clearSettings();
                db.deleteOrphanBanners();
                db.close();

                Intent intentLogoff = new Intent(this.owner.context, MainActivity.class);
                intentLogoff.putExtra("logoff", "logoff");
                this.owner.context.startActivity(intentLogoff);
                break;
            }
            default: {
                // Request deletion of the account on the server
                ContentStore db = new ContentStore(this.owner.context, 17);
                db.openDatabase();

                String appDevGuid = "";
                String emailAddress = "";
                String accountPassword = "";

                Cursor accountCursor = db.queryAccountSettings();

                // With no account row the three values stay empty strings, and the request is
                // still sent.
                if (accountCursor.getCount() > 0 && accountCursor.moveToFirst()) {
                    emailAddress = db.getAccountEmail();
                    accountPassword = db.getAccountPassword();
                    appDevGuid = db.getAppDevGuid();
                }

                accountCursor.close();
                db.close();

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray;
                String postData = "";
                String encodedEmail = "";
                String encodedAppDevGuid = "";
                String encodedPassword = "";

                try {
                    encodedEmail = URLEncoder.encode(emailAddress, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The GUID and password are encoded only when the email encoded to something
                // non-empty, so with no email all three fields are sent empty.
                if (encodedEmail != null && encodedEmail.length() > 0) {
                    try {
                        encodedAppDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
                        // A null password is sent as an empty string instead of being passed to
                        // URLEncoder.
                        encodedPassword = accountPassword == null ? "" : URLEncoder.encode(accountPassword, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    jsonObject.put("appDevGUID", encodedAppDevGuid);
                    jsonObject.put("password", encodedPassword);
                    jsonObject.put("email_address", encodedEmail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray = new JSONArray();
                jsonArray.put(jsonObject);

                // For a one-element array this is "[" plus the object's text plus "]", so the trim
                // below leaves exactly the object's own JSON text.
                postData = jsonArray.toString();

                // Strip the enclosing array brackets
                String jsonStr = postData.substring(1, postData.length() - 1);

                try {
                    // The JSON text is encoded a second time, so field values end up encoded
                    // twice: an @ in the email becomes %40 inside the JSON and %2540 in the body.
                    postData = URLEncoder.encode(jsonStr, "UTF-8");
                } catch (Exception e) {
                    postData = "";
                    e.printStackTrace();
                }
                // SyncTask mode 1 receives the endpoint URL and the AppReqJSON= prefix with
                // postData, which is empty if the encoding above failed.
                new SyncTask(1, this.owner).execute(new String[]{"https://service.example/AppAccount/deleteAccount/", DbUtils.concatStrings("AppReqJSON=", postData)});
            }
        }
    }
}
