/*
 * Builds and sends a device check-in. sendCheckin picks an Android Context from one of several
 * stored activity references by matching substrings of an activity name. It reads account fields,
 * local publications and banners from a ContentStore and joins them with device, build and
 * time-zone details into one JSON object. That object is serialized without its enclosing array
 * brackets and handed, with the endpoint address, to a SyncTask that carries out the request.
 * Every instance getter repeats the same name-to-context selection and writes its pick into the
 * shared context field, so that field reflects whichever getter ran last.
 */
package app.checkin;

import callbacks.FcmTokenListener;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obsator.incaseof.ActiveLists;
import com.obsator.incaseof.ActivePollsActivity;
import com.obsator.incaseof.AlertsActivity;
import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.IssueManagementActivity;
import com.obsator.incaseof.MainActivity;
import com.obsator.incaseof.MoreAccountActivity;
import com.obsator.incaseof.MoreActivity;
import com.obsator.incaseof.ShortcutsActivity;

import app.banner.ContentStore;
import app.ui.SyncTask;
import crisis.guide.PublicationSync;
import lock.LifecycleTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen references, the current activity name and the shared context that the check-in
 * and its getters read and overwrite. The activity fields are public; each constructor fills at
 * most one of them, so callers must assign any other before passing a name that selects it, or the
 * chosen context is null.
 */
public final class DeviceCheckin {

    /**
     * Stored as Object and cast back to its concrete activity type only when a matching name
     * selects it; a null field casts without error and yields a null context.
     */
    public Object mainActivity;
    public Object docTocActivity;
    public Object issueManagementActivity;
    public Object shortcutsActivity;
    public Object moreActivity;
    public Object alertsActivity;
    public Object moreAccountActivity;
    public Object activePollsActivity;
    /**
     * Selected by the key "ActiveLists", which, unlike the other keys, has no "Activity" suffix to
     * match.
     */
    public Object activeLists;

    /**
     * Stores the main screen and sets activityName to an empty string, so getActivityName returns
     * "" rather than null before any check-in.
     */
    public DeviceCheckin(MainActivity mainActivity) {
        this.activityName = "";
        this.mainActivity = mainActivity;
    }

    /**
     * Same as the main-screen constructor, but fills only docTocActivity, so only names containing
     * "DocTocActivity" find a non-null context.
     */
    public DeviceCheckin(DocTocActivity docTocActivity) {
        this.activityName = "";
        this.docTocActivity = docTocActivity;
    }

    /* Library internals merged in by the shrinker; reached by no job and calling members that no served library has: not compiled.
    // Sets up the corner and edge buffers used by buildRoundedPath.
    public DeviceCheckin() {
        mainActivity = new CornerPath[4];
        docTocActivity = new Matrix[4];
        issueManagementActivity = new Matrix[4];
        shortcutsActivity = new PointF();
        moreActivity = new Path();
        alertsActivity = new Path();
        moreAccountActivity = new CornerPath();
        activityName = new float[2];
        context = new float[2];
        activeLists = new Path();
        activePollsActivity = new Path();
        roundCorners = true;
        for (int i = 0; i < 4; i++) {
            ((CornerPath[]) mainActivity)[i] = new CornerPath();
            ((Matrix[]) docTocActivity)[i] = new Matrix();
            ((Matrix[]) issueManagementActivity)[i] = new Matrix();
        }
    }

    */
    public static Context getContext(DeviceCheckin checkin) {
        // Returns the context chosen by the last selecting call or set through setContext; it is
        // null on a fresh instance.
        return (Context) checkin.context;
    }

    public static ActivePollsActivity getActivePollsActivity(DeviceCheckin checkin) {
        // Casts on each read, so a field holding another type throws ClassCastException here
        // rather than at assignment.
        return (ActivePollsActivity) checkin.activePollsActivity;
    }

    public static void setContext(DeviceCheckin checkin, Context context) {
        // Sets the shared context directly; the next instance getter whose name matches a key
        // overwrites it.
        checkin.context = context;
    }

    public static MoreAccountActivity getMoreAccountActivity(DeviceCheckin checkin) {
        return (MoreAccountActivity) checkin.moreAccountActivity;
    }

    public static String getActivityName(DeviceCheckin checkin) {
        // Returns null for an instance built with the int constructor until sendCheckin stores a
        // name.
        return (String) checkin.activityName;
    }

    public static MainActivity getMainActivity(DeviceCheckin checkin) {
        return (MainActivity) checkin.mainActivity;
    }

    public static ActiveLists getActiveLists(DeviceCheckin checkin) {
        return (ActiveLists) checkin.activeLists;
    }

    /**
     * Order matters: the name is stored and the context chosen before any store is opened, because
     * the ContentStore below and every getter depend on that context. Each getter called below
     * opens and closes its own ContentStore, while the one opened here stays open until the JSON
     * object is built.
     */
    public void sendCheckin(String activityName) {

        this.activityName = activityName;

        // The checks run in sequence with no else, so when a name contains two keys the later
        // assignment wins. No key is a substring of another, so a simple or fully qualified class
        // name selects exactly one field. A name matching no key leaves context at its earlier
        // value.
        if (activityName.contains("MainActivity")) {
            this.context = (MainActivity) mainActivity;
            if (MainActivity.updateInProgress) {
            }
        }
        if (activityName.contains("DocTocActivity")) {
            this.context = (DocTocActivity) docTocActivity;
        }

        if (activityName.contains("IssueManagementActivity"))
            this.context = (IssueManagementActivity) issueManagementActivity;
        if (activityName.contains("ShortcutsActivity"))
            this.context = (ShortcutsActivity) shortcutsActivity;
        if (activityName.contains("MoreActivity"))
            this.context = (MoreActivity) moreActivity;
        if (activityName.contains("AlertsActivity"))
            this.context = (AlertsActivity) alertsActivity;
        if (activityName.contains("ActiveLists"))
            this.context = (ActiveLists) activeLists;
        if (activityName.contains("ActivePollsActivity"))
            this.context = (ActivePollsActivity) activePollsActivity;
        if (activityName.contains("MoreAccountActivity"))
            this.context = (MoreAccountActivity) moreAccountActivity;

        Objects.toString((Context) this.context);

        // Uses the context just selected; if no key matched on a fresh instance, the context
        // passed here is null.
        ContentStore dbHelper = new ContentStore((Context) context, 17);

        dbHelper.openDatabase();

        // Each of these getters reselects the same context from the stored name, so calling them
        // does not change which screen the check-in uses.
        String email = getEmailAddress((String) this.activityName);
        String password = getPassword((String) this.activityName);
        String appDevGuid = getAppDevGuid((String) this.activityName);

        // Nulls become empty strings because JSONObject.put with a null value removes the key, and
        // the body would then lack these fields.
        if (email == null)
            email = "";
        if (password == null)
            password = "";
        // A blank GUID is normalized to "" as well, so the appDevGUID key is always present even
        // when the store holds nothing.
        if (appDevGuid == null || appDevGuid.length() < 1)
            appDevGuid = "";

        JSONObject result = null;

        JSONArray jsonArray = new JSONArray();

        // Each publication row becomes one JSON object in LocalPubs; with zero rows the array
        // stays empty and is sent as [].
        Cursor pubsCursor = dbHelper.queryPublications();
        // moveToFirst is only tried on a non-empty cursor, and the loop then walks rows until
        // isAfterLast.
        if (pubsCursor.getCount() > 0) {
            if (pubsCursor.moveToFirst()) {
                while (!pubsCursor.isAfterLast()) {
                    int numColumns = pubsCursor.getColumnCount();
                    JSONObject obj = new JSONObject();
                    // The inner loop writes the same three keys on every pass, so a row with any
                    // named column yields one object with PubGUID, PubVersion and PubDate. A row
                    // reporting zero columns yields an empty object.
                    for (int i = 0; i < numColumns; i++) {
                        String columnName = pubsCursor.getColumnName(i);
                        if (columnName != null) {
                            try {
                                // Values are read by column name through ContentStore.readString,
                                // not by the loop index i.
                                obj.put("PubGUID", ContentStore.readString(pubsCursor, "PUBGUID"));
                                obj.put("PubVersion", ContentStore.readString(pubsCursor, "VERSION"));
                                obj.put("PubDate", ContentStore.readString(pubsCursor, "LASTUPDATE"));
                            } catch (JSONException e) {
                                // A JSON failure for one key is printed and skipped, so the row
                                // object may lack that key while the loop continues.
                                e.printStackTrace();
                            }
                        }
                    }
                    jsonArray.put(obj);
                    pubsCursor.moveToNext();
                }
            }
            jsonArray.toString();
        } else {
            jsonArray.toString();
        }

        pubsCursor.close();

        JSONArray banArray = new JSONArray();

        // Banner rows follow the same cursor pattern, but each object carries only BannerGUID.
        Cursor banCursor = dbHelper.queryBanners();
        if (banCursor.getCount() > 0) {
            if (banCursor.moveToFirst()) {
                while (!banCursor.isAfterLast()) {
                    int numColumns = banCursor.getColumnCount();
                    JSONObject obj = new JSONObject();
                    // As with publications, the column loop rewrites one key per pass; the column
                    // count only decides whether the object is empty.
                    for (int i = 0; i < numColumns; i++) {
                                try {
                                    obj.put("BannerGUID", ContentStore.readString(banCursor, "BANNERGUID"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                    }
                    banArray.put(obj);
                    banCursor.moveToNext();
                }
            }
        }

        // Both cursors are closed before the store itself is closed further down.
        banCursor.close();

        // Every field below is filled inside one try block, so a JSONException stops the remaining
        // puts; the partly filled object is still sent.
        result = new JSONObject();
        try {
            // deviceid and VendorUUID both come from getAndroidId, so they carry the same
            // ANDROID_ID value.
            result.put("deviceid", getAndroidId((String) this.activityName));
            result.put("email_address", email);
            result.put("appDevGUID", appDevGuid);
            result.put("password", password);
            // getDeviceName also reads Settings.Secure.ANDROID_ID, so DeviceName equals deviceid
            // here.
            result.put("DeviceName", getDeviceName((String) this.activityName));
            result.put("DeviceModel", getDeviceModel());
            // The OS label depends only on whether Build.MANUFACTURER contains the checked vendor
            // substring; every other device reports "Android".
            String os = Build.MANUFACTURER.contains("Amazon") ? "Kindle" : "Android";
            result.put("DeviceOS", os);
            result.put("DeviceVersion", getOsVersion());
            result.put("VendorUUID", getAndroidId((String) this.activityName));
            // BuildVersion is the integer version code as text, or "" when the package lookup
            // fails.
            result.put("BuildVersion", getVersionCode((String) this.activityName));
            result.put("AppVersion", getAppVersionName((String) this.activityName));

            result.put("BundleID", getPackageName((String) this.activityName));
            // The PIN flag comes from the LifecycleTracker held by the PublicationSync singleton
            // and is sent as "Y" or "N".
            if (((LifecycleTracker) PublicationSync.getInstance().target).isPasscodeSet()) {
                result.put("hasPINset", "Y");
            } else {
                result.put("hasPINset", "N");
            }

            // Putting a JSONArray nests it, so LocalPubs and LocalBanners appear as arrays in the
            // body, not as strings.
            result.put("LocalPubs", jsonArray);
            result.put("LocalBanners", banArray);
            result.put("notifytype", "7");
            // Same vendor test as DeviceOS, but lowercase, and reused in the misc string below.
            String platform = Build.MANUFACTURER.contains("Amazon") ? "kindle" : "android";
            result.put("platform", platform);
            result.put("isprod", "Y");
            // misc joins three values with " / ": the model string, the platform and the OS
            // string, giving "maker model (device) / android / release (SDK: n)".
            result.put("misc", getDeviceModel() + " / " + platform + " / " + getOsVersion());
            String zoneOffset = "";
            try {
                // getRawOffset is in milliseconds and excludes daylight saving time, so dividing
                // by 1000 and then 60 gives whole minutes. A zone five and a half hours ahead
                // gives 19800000 / 1000 / 60 = 330; zones behind UTC give negative values.
                zoneOffset = Integer.toString(TimeZone.getDefault().getRawOffset() / 1000 / 60);
            }
            catch (UnsupportedOperationException e) {
                // On this exception the offset stays "", and tzOffset is still sent as an empty
                // string.
                e.printStackTrace();
            }
            result.put("tzOffset", zoneOffset);
            // This opens a second store through getMobilePromptDeclined while the one above is
            // still open; it closes its own before returning.
            result.put("MobilePromptDeclinedGMT", getMobilePromptDeclined((String) this.activityName));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Closed only after all store-backed getters have returned, since the cursors above came
        // from this instance.
        dbHelper.close();

        // The object is wrapped in a one-element array purely so toString can be trimmed below.
        JSONArray toSend = new JSONArray();
        toSend.put(result);

        // For a body like [{"a":1}], of length 9, substring(1, 8) returns {"a":1}, dropping
        // exactly the first and last characters.
        String sysPuts = toSend.toString();
        // The request body is the single object without the surrounding array brackets.
        String sysPutsE = sysPuts.substring(1, sysPuts.length()-1);

        // The endpoint address is the base path followed by the check-in segment, keeping its
        // trailing slash.
        StringBuilder sb = new StringBuilder();
        sb.append("https://backend.example/AppBackend/");
        sb.append("ICCcheckin/");

        // The address and the body go to SyncTask as a two-element array in that order; this
        // method returns at once and gets no result back.
        new SyncTask(2, this).execute(new String[]{sb.toString(), sysPutsE});

    }

    /**
     * Selects the context like the other getters and returns the secure ANDROID_ID setting for
     * this device. A null context throws when the content resolver is requested.
     */
    public String getAndroidId(String activityName) {
        if (activityName.contains("MainActivity"))
            this.context = (MainActivity) mainActivity;
        if (activityName.contains("DocTocActivity"))
            this.context = (DocTocActivity) docTocActivity;
        if (activityName.contains("IssueManagementActivity"))
            this.context = (IssueManagementActivity) issueManagementActivity;
        if (activityName.contains("ShortcutsActivity"))
            this.context = (ShortcutsActivity) shortcutsActivity;
        if (activityName.contains("MoreActivity"))
            this.context = (MoreActivity) moreActivity;
        if (activityName.contains("AlertsActivity"))
            this.context = (AlertsActivity) alertsActivity;
        if (activityName.contains("ActiveLists"))
            this.context = (ActiveLists) activeLists;
        if (activityName.contains("ActivePollsActivity"))
            this.context = (ActivePollsActivity) activePollsActivity;
        if (activityName.contains("MoreAccountActivity"))
            this.context = (MoreAccountActivity) moreAccountActivity;

        return Settings.Secure.getString(((Context) this.context).getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Reads versionName from this app's own PackageInfo; a NameNotFoundException returns "" after
     * printing the trace.
     */
    public String getAppVersionName(String activityName) {

        if (activityName.contains("MainActivity"))
            this.context = (MainActivity) mainActivity;
        if (activityName.contains("DocTocActivity"))
            this.context = (DocTocActivity) docTocActivity;
        if (activityName.contains("IssueManagementActivity"))
            this.context = (IssueManagementActivity) issueManagementActivity;
        if (activityName.contains("ShortcutsActivity"))
            this.context = (ShortcutsActivity) shortcutsActivity;
        if (activityName.contains("MoreActivity"))
            this.context = (MoreActivity) moreActivity;
        if (activityName.contains("AlertsActivity"))
            this.context = (AlertsActivity) alertsActivity;
        if (activityName.contains("ActiveLists"))
            this.context = (ActiveLists) activeLists;
        if (activityName.contains("ActivePollsActivity"))
            this.context = (ActivePollsActivity) activePollsActivity;
        if (activityName.contains("MoreAccountActivity"))
            this.context = (MoreAccountActivity) moreAccountActivity;

        try {
            // Flags 0 asks for the basic PackageInfo only, which is enough for versionName.
            PackageInfo pInfo = ((Context) this.context).getPackageManager().getPackageInfo(((Context) this.context).getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Returns the package name through the application context; it selects its context from the
     * same keys, apart from "ShortcutsActivity".
     */
    public String getPackageName(String activityName) {
        if (activityName.contains("MainActivity"))
            this.context = (MainActivity) mainActivity;
        if (activityName.contains("DocTocActivity"))
            this.context = (DocTocActivity) docTocActivity;
        if (activityName.contains("IssueManagementActivity"))
            this.context = (IssueManagementActivity) issueManagementActivity;
        if (activityName.contains("MoreActivity"))
            this.context = (MoreActivity) moreActivity;
        if (activityName.contains("AlertsActivity"))
            this.context = (AlertsActivity) alertsActivity;
        if (activityName.contains("ActiveLists"))
            this.context = (ActiveLists) activeLists;
        if (activityName.contains("ActivePollsActivity"))
            this.context = (ActivePollsActivity) activePollsActivity;
        if (activityName.contains("MoreAccountActivity"))
            this.context = (MoreAccountActivity) moreAccountActivity;

        return ((Context) this.context).getApplicationContext().getPackageName();
    }

    /**
     * Opens its own ContentStore on the selected context, reads the stored prompt-declined value
     * and closes the store before returning.
     */
    public String getMobilePromptDeclined(String activityName) {
        if (activityName.contains("MainActivity"))
            this.context = (MainActivity) mainActivity;
        if (activityName.contains("DocTocActivity"))
            this.context = (DocTocActivity) docTocActivity;
        if (activityName.contains("IssueManagementActivity"))
            this.context = (IssueManagementActivity) issueManagementActivity;
        if (activityName.contains("ShortcutsActivity"))
            this.context = (ShortcutsActivity) shortcutsActivity;
        if (activityName.contains("MoreActivity"))
            this.context = (MoreActivity) moreActivity;
        if (activityName.contains("AlertsActivity"))
            this.context = (AlertsActivity) alertsActivity;
        if (activityName.contains("ActiveLists"))
            this.context = (ActiveLists) activeLists;
        if (activityName.contains("ActivePollsActivity"))
            this.context = (ActivePollsActivity) activePollsActivity;
        if (activityName.contains("MoreAccountActivity"))
            this.context = (MoreAccountActivity) moreAccountActivity;

        String mobilePromptDeclined = "";

        ContentStore dbHelper = new ContentStore((Context) this.context, 17);
        dbHelper.openDatabase();
        mobilePromptDeclined = dbHelper.getMobilePromptDeclined();

        // A null from the store becomes "", so the key still appears in the check-in body.
        if (mobilePromptDeclined == null || mobilePromptDeclined.length() < 0)
            mobilePromptDeclined = "";

        dbHelper.close();

        return mobilePromptDeclined;
    }

    /**
     * Keeps the chosen screen in a local variable as well as in the shared field, and reads
     * ANDROID_ID through the local one. When no key matches, the shared field keeps its earlier
     * value and the lookup uses the new Activity created first.
     */
    public String getDeviceName(String activityName) {

        Context context = new Activity();
        if (activityName.contains("MainActivity")) {
            context = (MainActivity) mainActivity;
            this.context = context;
        }
        if (activityName.contains("DocTocActivity")) {
            context = (DocTocActivity) docTocActivity;
            this.context = context;
        }
        if (activityName.contains("IssueManagementActivity")) {
            context = (IssueManagementActivity) issueManagementActivity;
            this.context = context;
        }
        if (activityName.contains("ShortcutsActivity")) {
            context = (ShortcutsActivity) shortcutsActivity;
            this.context = context;
        }
        if (activityName.contains("MoreActivity")) {
            context = (MoreActivity) moreActivity;
            this.context = context;
        }
        if (activityName.contains("AlertsActivity")) {
            context = (AlertsActivity) alertsActivity;
            this.context = context;
        }
        if (activityName.contains("ActiveLists")) {
            context = (ActiveLists) activeLists;
            this.context = context;
        }
        if (activityName.contains("ActivePollsActivity")) {
            context = (ActivePollsActivity) activePollsActivity;
            this.context = context;
        }
        if (activityName.contains("MoreAccountActivity")) {
            context = (MoreAccountActivity) moreAccountActivity;
            this.context = context;
        }

        // Returns the same secure setting as getAndroidId, not a user-visible device name.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns a push registration id: from ADM on devices whose manufacturer contains the checked
     * vendor substring, otherwise the FCM token held in the ContentStore. Any failure on either
     * path returns "".
     */
    public String getPushRegistrationId(String activityName) {
        if (activityName.contains("MainActivity"))
            this.context = (MainActivity) mainActivity;
        if (activityName.contains("DocTocActivity"))
            this.context = (DocTocActivity) docTocActivity;
        if (activityName.contains("IssueManagementActivity"))
            this.context = (IssueManagementActivity) issueManagementActivity;
        if (activityName.contains("ShortcutsActivity"))
            this.context = (ShortcutsActivity) shortcutsActivity;
        if (activityName.contains("MoreActivity"))
            this.context = (MoreActivity) moreActivity;
        if (activityName.contains("AlertsActivity"))
            this.context = (AlertsActivity) alertsActivity;
        if (activityName.contains("ActiveLists"))
            this.context = (ActiveLists) activeLists;
        if (activityName.contains("ActivePollsActivity"))
            this.context = (ActivePollsActivity) activePollsActivity;
        if (activityName.contains("MoreAccountActivity"))
            this.context = (MoreAccountActivity) moreAccountActivity;

        String registrationId = "";

        if (Build.MANUFACTURER.contains("Amazon")) {

            try {
                try {
                    // Probing for the ADM class first lets devices without that library return ""
                    // instead of failing when the class is loaded.
                    Class.forName("com.amazon.device.messaging.ADM");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return registrationId;
                }
                final com.amazon.device.messaging.ADM adm = new com.amazon.device.messaging.ADM((Context) this.context);
                registrationId = adm.getRegistrationId();
                // A null id means no registration yet: startRegister begins one and the method
                // returns "" rather than null.
                if (adm.getRegistrationId() == null) {
                    adm.startRegister();
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();

                return "";
            }

        } else {
            try {
                // The token request is asynchronous and handled by FcmTokenListener; the value
                // returned below is read from the store without waiting for it.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenListener(17, this));

                ContentStore dbHelper = new ContentStore((Context) this.context, 17);
                dbHelper.openDatabase();

                // May be null if the store holds no token, and null is then returned as is.
                registrationId = dbHelper.getFcmToken();

                dbHelper.close();


            } catch (java.lang.UnsupportedOperationException ue) {

                // UnsupportedOperationException returns "" without printing; any other exception
                // prints its trace first.
                return "";

            } catch (Exception e) {

                e.printStackTrace();

                return "";

            }
        }

        return registrationId;
    }

    /**
     * Returns the integer versionCode as decimal text, for example 42 becomes "42"; on a failed
     * package lookup it stays "".
     */
    public String getVersionCode(String activityName) {
        if (activityName.contains("MainActivity"))
            this.context = (MainActivity) mainActivity;
        if (activityName.contains("DocTocActivity"))
            this.context = (DocTocActivity) docTocActivity;
        if (activityName.contains("IssueManagementActivity"))
            this.context = (IssueManagementActivity) issueManagementActivity;
        if (activityName.contains("ShortcutsActivity"))
            this.context = (ShortcutsActivity) shortcutsActivity;
        if (activityName.contains("MoreActivity"))
            this.context = (MoreActivity) moreActivity;
        if (activityName.contains("AlertsActivity"))
            this.context = (AlertsActivity) alertsActivity;
        if (activityName.contains("ActiveLists"))
            this.context = (ActiveLists) activeLists;
        if (activityName.contains("ActivePollsActivity"))
            this.context = (ActivePollsActivity) activePollsActivity;
        if (activityName.contains("MoreAccountActivity"))
            this.context = (MoreAccountActivity) moreAccountActivity;

        String version = "";

        try {
            PackageInfo pInfo = ((Context) this.context).getPackageManager().getPackageInfo(((Context) this.context).getPackageName(), 0);
            version = Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }


    /**
     * Opens a ContentStore on the selected context, reads the stored account email and closes the
     * store; a null result is passed through, and sendCheckin turns it into "".
     */
    public String getEmailAddress(String activityName) {
        if (activityName.contains("MainActivity"))
            this.context = (MainActivity) mainActivity;
        if (activityName.contains("DocTocActivity"))
            this.context = (DocTocActivity) docTocActivity;
        if (activityName.contains("IssueManagementActivity"))
            this.context = (IssueManagementActivity) issueManagementActivity;
        if (activityName.contains("ShortcutsActivity"))
            this.context = (ShortcutsActivity) shortcutsActivity;
        if (activityName.contains("MoreActivity"))
            this.context = (MoreActivity) moreActivity;
        if (activityName.contains("AlertsActivity"))
            this.context = (AlertsActivity) alertsActivity;
        if (activityName.contains("ActiveLists"))
            this.context = (ActiveLists) activeLists;
        if (activityName.contains("ActivePollsActivity"))
            this.context = (ActivePollsActivity) activePollsActivity;
        if (activityName.contains("MoreAccountActivity"))
            this.context = (MoreAccountActivity) moreAccountActivity;

        ContentStore dbHelper = new ContentStore((Context) this.context, 17);
        dbHelper.openDatabase();
        String email = dbHelper.getAccountEmail();
        dbHelper.close();

        return email;
    }

    /**
     * Same open, read and close pattern as getEmailAddress, returning the stored app device GUID,
     * which may be null or empty.
     */
    public String getAppDevGuid(String activityName) {
        if (activityName.contains("MainActivity"))
            this.context = (MainActivity) mainActivity;
        if (activityName.contains("DocTocActivity"))
            this.context = (DocTocActivity) docTocActivity;
        if (activityName.contains("IssueManagementActivity"))
            this.context = (IssueManagementActivity) issueManagementActivity;
        if (activityName.contains("ShortcutsActivity"))
            this.context = (ShortcutsActivity) shortcutsActivity;
        if (activityName.contains("MoreActivity"))
            this.context = (MoreActivity) moreActivity;
        if (activityName.contains("AlertsActivity"))
            this.context = (AlertsActivity) alertsActivity;
        if (activityName.contains("ActiveLists"))
            this.context = (ActiveLists) activeLists;
        if (activityName.contains("ActivePollsActivity"))
            this.context = (ActivePollsActivity) activePollsActivity;
        if (activityName.contains("MoreAccountActivity"))
            this.context = (MoreAccountActivity) moreAccountActivity;

        ContentStore dbHelper = new ContentStore((Context) this.context, 17);
        dbHelper.openDatabase();
        String appDevGuid = dbHelper.getAppDevGuid();
        dbHelper.close();

        return appDevGuid;
    }

    /**
     * Same pattern for the stored password; it checks eight of the keys, so a name matching only
     * "MoreAccountActivity" keeps the earlier context.
     */
    public String getPassword(String activityName) {
        if (activityName.contains("MainActivity"))
            this.context = (MainActivity) mainActivity;
        if (activityName.contains("DocTocActivity"))
            this.context = (DocTocActivity) docTocActivity;
        if (activityName.contains("IssueManagementActivity"))
            this.context = (IssueManagementActivity) issueManagementActivity;
        if (activityName.contains("ShortcutsActivity"))
            this.context = (ShortcutsActivity) shortcutsActivity;
        if (activityName.contains("MoreActivity"))
            this.context = (MoreActivity) moreActivity;
        if (activityName.contains("AlertsActivity"))
            this.context = (AlertsActivity) alertsActivity;
        if (activityName.contains("ActiveLists"))
            this.context = (ActiveLists) activeLists;
        if (activityName.contains("ActivePollsActivity"))
            this.context = (ActivePollsActivity) activePollsActivity;

        ContentStore dbHelper = new ContentStore((Context) this.context, 17);
        dbHelper.openDatabase();
        String password = dbHelper.getAccountPassword();
        dbHelper.close();

        return password;
    }

    /**
     * Builds "MANUFACTURER MODEL (DEVICE)" from android.os.Build constants, with no context
     * needed, so it is static.
     */
    public static String getDeviceModel() {
        return android.os.Build.MANUFACTURER + " "
                + android.os.Build.MODEL + " ("
                + android.os.Build.DEVICE + ")";
    }

    /**
     * Builds "RELEASE (SDK: n)" from the release string and the integer API level.
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE + " (SDK: "
                + android.os.Build.VERSION.SDK_INT + ")";
    }

    /* Library internals merged in by the shrinker; reached by no job and calling members that no served library has: not compiled.
    public void buildRoundedPath(
            ShapeAppearance shapeAppearance,
            float scale,
            RectF bounds,
            ShapeCallback borderPath,
            Path path) {
        path.rewind();

        Path cornerPath = (Path) this.moreActivity;
        cornerPath.rewind();

        Path boundsPath = (Path) this.alertsActivity;
        boundsPath.rewind();
        boundsPath.addRect(bounds, Path.Direction.CW);

        CornerPath[] corners = (CornerPath[]) this.mainActivity;
        Matrix[] cornerTransforms = (Matrix[]) this.docTocActivity;
        Matrix[] edgeTransforms = (Matrix[]) this.issueManagementActivity;
        float[] point = (float[]) this.activityName;

        // Index 0 is the top right corner, the rest follow clockwise.
        for (int index = 0; index < 4; index++) {
            CornerExtent cornerSize;
            switch (index) {
                case 1:
                    cornerSize = shapeAppearance.bottomRightSize;
                    break;
                case 2:
                    cornerSize = shapeAppearance.bottomLeftSize;
                    break;
                case 3:
                    cornerSize = shapeAppearance.topLeftSize;
                    break;
                case 0:
                default:
                    cornerSize = shapeAppearance.topRightSize;
                    break;
            }
            a_2 corner;
            switch (index) {
                case 1:
                    corner = shapeAppearance.bottomRightCorner;
                    break;
                case 2:
                    corner = shapeAppearance.bottomLeftCorner;
                    break;
                case 3:
                    corner = shapeAppearance.topLeftCorner;
                    break;
                case 0:
                default:
                    corner = shapeAppearance.topRightCorner;
                    break;
            }

            CornerPath shapeCorner = corners[index];
            corner.m(
                    shapeCorner,
                    scale,
                    cornerSize.getSize(bounds));
            int nextIndex = (index + 1) % 4;
            float transformAngle = nextIndex * 90;

            Matrix identityMatrix = cornerTransforms[index];
            identityMatrix.reset();

            PointF cornerPoint = (PointF) this.shortcutsActivity;
            switch (index) {
                case 1:
                    cornerPoint.set(bounds.right, bounds.bottom);
                    break;
                case 2:
                    cornerPoint.set(bounds.left, bounds.bottom);
                    break;
                case 3:
                    cornerPoint.set(bounds.left, bounds.top);
                    break;
                case 0:
                default:
                    cornerPoint.set(bounds.right, bounds.top);
                    break;
            }

            identityMatrix.setTranslate(cornerPoint.x, cornerPoint.y);
            identityMatrix.preRotate(transformAngle);
            Matrix currentMatrix = cornerTransforms[index];
            CornerPath currentCorner = corners[index];
            point[0] = currentCorner.endX;
            point[1] = currentCorner.endY;
            currentMatrix.mapPoints(point);
            Matrix transformMatrix = edgeTransforms[index];
            transformMatrix.reset();
            transformMatrix.setTranslate(point[0], point[1]);
            transformMatrix.preRotate(transformAngle);
        }

        for (int index = 0; index < 4; index++) {
            CornerPath corner = corners[index];
            point[0] = 0.0F;
            point[1] = corner.startY;
            cornerTransforms[index].mapPoints(point);

            if (index == 0) {
                path.moveTo(point[0], point[1]);
            } else {
                path.lineTo(point[0], point[1]);
            }

            corners[index].applyToPath(cornerTransforms[index], path);

            if (borderPath != null) {
                CornerPath corner1 = corners[index];
                Matrix matrix = cornerTransforms[index];
                ShapeState state = (ShapeState) borderPath.owner;

                state.shadowFlags.set(index, false);
                corner1.connectShadow(corner1.endShadowAngle);
                Matrix matrix1 = new Matrix(matrix);
                ArrayList arrayList = new ArrayList<>(corner1.shadowOperations);
                ShadowOperation shapePath = new ShadowOperation(arrayList, matrix1);
                state.cornerShadows[index] = shapePath;
            }

            int nextIndex = (index + 1) % 4;

            CornerPath endCorner = corners[index];
            point[0] = endCorner.endX;
            point[1] = endCorner.endY;
            cornerTransforms[index].mapPoints(point);

            CornerPath nextCorner = corners[nextIndex];
            float[] nextPoint = (float[]) this.context;
            nextPoint[0] = 0.0F;
            nextPoint[1] = nextCorner.startY;
            cornerTransforms[nextIndex].mapPoints(nextPoint);

            float edgeLength = Math.max((float) Math.hypot(
                    point[0] - nextPoint[0],
                    point[1] - nextPoint[1]) - 0.001F, 0.0F);

            CornerPath shapePath1 = corners[index];
            point[0] = shapePath1.endX;
            point[1] = shapePath1.endY;
            cornerTransforms[index].mapPoints(point);

            if (index != 1 && index != 3) {
                Math.abs(bounds.centerY() - point[1]);
            } else {
                Math.abs(bounds.centerX() - point[0]);
            }

            CornerPath shapePath2 = (CornerPath) this.moreAccountActivity;
            shapePath2.reset(0.0F, 270.0F, 0.0F);
            shapePath2.lineTo(edgeLength, 0.0F);

            Path edgePath = (Path) this.activeLists;
            edgePath.reset();
            shapePath2.applyToPath(edgeTransforms[index], edgePath);

            if (this.roundCorners && (edgeOverlapsCorner(edgePath, index)
                    || edgeOverlapsCorner(edgePath, nextIndex))) {
                edgePath.op(edgePath, boundsPath, Path.Op.DIFFERENCE);
                point[0] = 0.0F;
                point[1] = shapePath2.startY;
                edgeTransforms[index].mapPoints(point);
                cornerPath.moveTo(point[0], point[1]);
                shapePath2.applyToPath(edgeTransforms[index], cornerPath);
            } else {
                shapePath2.applyToPath(edgeTransforms[index], path);
            }

            if (borderPath != null) {
                Matrix matrix2 = edgeTransforms[index];
                ShapeState shapeState = (ShapeState) borderPath.owner;
                shapeState.shadowFlags.set(index + 4, false);
                shapePath2.connectShadow(shapePath2.endShadowAngle);
                Matrix matrix3 = new Matrix(matrix2);
                ArrayList arrayList1 = new ArrayList<>(shapePath2.shadowOperations);
                ShadowOperation shapePath4 = new ShadowOperation(arrayList1, matrix3);
                shapeState.edgeShadows[index] = shapePath4;
            }
        }

        path.close();
        cornerPath.close();

        boolean isEmpty = cornerPath.isEmpty();
        if (!isEmpty) {
            path.op(cornerPath, Path.Op.UNION);
        }
    }

    */
    public static boolean isPlanUpdatePending(DeviceCheckin checkin) {
        // Reads the public planUpdatePending flag of the given instance; it starts false.
        return checkin.planUpdatePending;
    }

    /* Library internals merged in by the shrinker; reached by no job and calling members that no served library has: not compiled.
    // Intersects the given path with the corner at index and tells whether anything is left.
    public boolean edgeOverlapsCorner(Path path, int index) {
        Path cornerPath = (Path) this.activePollsActivity;
        cornerPath.reset();
        ((CornerPath[]) this.mainActivity)[index].applyToPath(
                ((Matrix[]) this.docTocActivity)[index], cornerPath);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        cornerPath.computeBounds(rectF, true);
        path.op(cornerPath, Path.Op.INTERSECT);
        path.computeBounds(rectF, true);
        boolean isEmpty = rectF.isEmpty();
        return !isEmpty || rectF.width() > 1.0F && rectF.height() > 1.0F;
    }

    */
    // Leaves every field at its default value.
    public DeviceCheckin(int i) {}

    /**
     * Starts false; this class only reads it, through isPlanUpdatePending.
     */
    public boolean planUpdatePending = false;
    /**
     * Typed as Serializable but used only as a String: sendCheckin stores the name, and the
     * getters cast it back.
     */
    public Serializable activityName;
    /**
     * The shared Context chosen by name and overwritten by every selecting getter, so its value
     * depends on call order.
     */
    public Object context;
}
