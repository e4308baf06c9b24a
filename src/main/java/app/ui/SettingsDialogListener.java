/*
 * Acts on the user-settings prompt. Mode 0 reads the stored account, wraps the email, password and
 * app device GUID in a JSON object, and opens the settings web page in WebViewActivity with that
 * JSON posted as the form field AppReqJSON. Every other mode records the UTC time the prompt was
 * declined and sends a device check-in. The ContentStore supplied by the caller is opened and
 * closed within each click.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import app.banner.ContentStore;
import app.checkin.DeviceCheckin;

import com.obsator.incaseof.MainActivity;
import com.obsator.incaseof.R;
import com.obsator.incaseof.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;
    public final ContentStore database;

    public SettingsDialogListener(MainActivity activity, ContentStore database, int mode) {
        this.activity = activity;
        this.database = database;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                database.openDatabase();
                Cursor cursor = database.queryAccountSettings();
                int count = cursor.getCount();
                String postData = "";
                String email;
                String password;
                String appDevGuid;
                if (count > 0 && cursor.moveToFirst()) {
                    email = database.getAccountEmail();
                    password = database.getAccountPassword();
                    appDevGuid = database.getAppDevGuid();
                } else {
                    email = "";
                    password = "";
                    appDevGuid = "";
                }
                cursor.close();
                database.close();
                // The custom identifier is added as a query parameter only when it is longer than
                // one character. An empty or one-character resource value gives the plain URL.
                String custom = activity.getString(R.string.getCustomIdentifier);
                String settingsUrl = custom.length() > 1
                        ? "https://portal.example/AppAccount/appSettings/UserSettings.aspx?custom="
                        .concat(custom) : "https://portal.example/AppAccount/appSettings/UserSettings.aspx";
                JSONObject request = new JSONObject();
                String encodedEmail;
                try {
                    encodedEmail = URLEncoder.encode(email, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    encodedEmail = "";
                }
                String encodedGuid;
                String encodedPassword;
                // The password and device GUID are sent only with a non-empty email; otherwise all
                // three JSON fields are empty strings. A null password becomes an empty string
                // before it reaches URLEncoder.
                if (encodedEmail != null && encodedEmail.length() > 0) {
                    encodedGuid = "";
                    try {
                        encodedGuid = URLEncoder.encode(appDevGuid, "UTF-8");
                        encodedPassword = password == null ? "" : URLEncoder.encode(password, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        encodedPassword = "";
                    }
                } else {
                    encodedPassword = "";
                    encodedGuid = "";
                }
                // The values put into the JSON are already URL-encoded, and the whole JSON is
                // URL-encoded again below, so special characters are encoded twice. For example,
                // an @ becomes %40 in the JSON and %2540 in the posted data.
                try {
                    request.put("appDevGUID", encodedGuid);
                    request.put("password", encodedPassword);
                    request.put("email_address", encodedEmail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray requestArray = new JSONArray();
                requestArray.put(request);
                String arrayJson = requestArray.toString();
                // strip the enclosing brackets so only the object is posted
                String requestJson = arrayJson.substring(1, arrayJson.length() - 1);
                try {
                    // If this encoding fails, postData stays empty and the page receives
                    // AppReqJSON= with no value.
                    postData = URLEncoder.encode(requestJson, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("urlLoad", settingsUrl);
                intent.putExtra("postData", "AppReqJSON=" + postData);
                intent.putExtra("goingTo", "User Settings");
                intent.putExtra("cameFrom", "User Settings");
                activity.startActivity(intent);
                dialog.dismiss();
                break;
            }
            default: {
                // The time zone is set to UTC before formatting, so the stored millisecond
                // timestamp does not depend on the device's zone.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                Date now = new Date();
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timestamp = format.format(now);
                database.openDatabase();
                database.saveMobilePromptDeclined(timestamp);
                // The check-in is sent while the database is still open, and the store is closed
                // only afterwards.
                new DeviceCheckin(activity).sendCheckin("MainActivity");
                database.close();
                dialog.dismiss();
                break;
            }
        }
    }
}
