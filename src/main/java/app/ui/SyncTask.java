/*
 * Runs one HTTP POST exchange off the main thread and applies its reply on the UI thread, with the
 * integer mode picking both the request style and what is done with the answer. The target object
 * passed with the mode is cast per mode: a BannerLoader for 0, a MenuButtonListener for 1, a
 * DeviceCheckin for 2, a MainActivity for 3, a ContentStore for 4 and a WebViewActivity for any
 * other value. doInBackground sends args[1] to args[0] after backend may swap the URL's scheme and
 * host, and returns the reply text or a fixed error string. onPostExecute then turns that text
 * into banner rows, dialogs, an imported playbook, deleted report rows or web view content. For
 * mode 2 it passes the reply to processResponse, which writes a check-in JSON answer into the
 * local database and the static PendingListStore lists, then refreshes whichever activity the
 * DeviceCheckin names.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;
import lock.LifecycleTracker;
import app.checkin.DeviceCheckin;
import androidx.core.content.ContextCompat;
import app.core.DbContextHolder;
import app.banner.ContentStore;
import banner.BannerLoader;
import crisis.guide.PublicationSync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import com.obsator.incaseof.AlertsActivity;
import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.IssueManagementActivity;
import com.obsator.incaseof.MainActivity;
import com.obsator.incaseof.MoreActivity;
import com.obsator.incaseof.PasswordActivity;
import com.obsator.incaseof.R;
import com.obsator.incaseof.ShortcutsActivity;
import com.obsator.incaseof.WebViewActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * mode and target are fixed at construction and never change, so one instance serves exactly one
 * exchange; every lifecycle switch casts target to the type its mode expects, and a mismatched
 * pair fails with a ClassCastException on the first cast.
 */
public final class SyncTask extends AsyncTask {
    /**
     * Selects the branch in onPreExecute, doInBackground and onPostExecute; 0 to 4 have their own
     * branches and any other value takes the default form post whose reply is loaded into a web
     * view.
     */
    public final int mode;
    /**
     * Receiver of the result, typed per mode; mode 4 also writes reportDate onto it from the
     * worker thread before onPostExecute reads it back.
     */
    public final Object target;

    public SyncTask(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    public static String backend(String url) {
        String base = System.getProperty("incaseof.backend");
        int hostStart = url.indexOf("://");
        // An unset or empty property leaves every URL unchanged, and so does a url without "://",
        // which has no authority to replace.
        if (base == null || base.isEmpty() || hostStart < 0) {
            return url;
        }
        int rest = hostStart + 3;
        // The authority ends at the first '/', '?' or '#'; when none follows, rest reaches
        // url.length() and only the base is returned.
        while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
            rest++;
        }
        // The kept remainder starts with the delimiter, usually '/', so one trailing slash on the
        // base is dropped to avoid a doubled slash.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(rest);
    }

    /**
     * Applies a check-in reply; it runs on the UI thread from onPostExecute mode 2 and expects
     * target to be a DeviceCheckin. Each JSON key group sits in its own try block, so a
     * JSONException ends only the rest of that group. refreshRequired becomes 1 when publications
     * are marked for update, removed or added, and at the end it decides between a full plan-list
     * refresh and a lighter indicator update.
     */
    public void processResponse(String resultText) {
        JSONObject jObject = new JSONObject();
        String strNeedPinCount = "";
        String hasActiveSms = "";
        int refreshRequired = 0;
        JSONArray jPubs = null;
        String needsPrivacyAgreement = "";
        JSONArray jsonArrBanners = null;
        JSONArray jBanner = null;
        JSONArray jLibPub = null;
        JSONArray jUserPub = null;
        ArrayList<PublicationRequest> dataPubList = null;
        ArrayList<PublicationRequest> userlistPubList = null;
        // Text that cannot be parsed leaves jObject empty: length 0 skips the settings and
        // authentication block, isNull is true for every key, and so only the AppBanner else
        // branch (clearing APPBANNER) and the Polls else branch (clearing the poll lists) still
        // change state.
        try {
            jObject = new JSONObject(resultText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int objCnt = jObject.length();
        DeviceCheckin devReg = (DeviceCheckin) target;
        if (objCnt > 0) {
            // check the prefs srv
            try {

                // Each section opens its own ContentStore on the check-in's current context and
                // closes it before the next one opens.
                ContentStore agencyDB = new ContentStore(DeviceCheckin.getContext(devReg), 17);
                agencyDB.openDatabase();
                String updatePrefs = "";
                String dtePromptDelay = "";
                String dteDeclinedPrompt = "";
                String ssoAuth = "";
                // optString returns "" for a missing key, so an absent or empty PrefsPlaybooks
                // leaves the stored preference as it was.
                updatePrefs = jObject.optString("PrefsPlaybooks");
                if (updatePrefs.length() != 0) {
                    agencyDB.savePlaybooksPref(updatePrefs);
                }
                // isNull is true both for a missing key and for a JSON null, and only non-empty
                // text is saved, so an empty value keeps the stored setting. The three date and
                // flag blocks below follow the same rule.
                if (jObject.isNull("HasActiveSMS")) {
                    // do nothing
                } else {
                    hasActiveSms = jObject.optString("HasActiveSMS");
                    if (hasActiveSms.length() > 0) {
                        agencyDB.saveHasActiveSms(hasActiveSms);
                    }

                }
                if (jObject.isNull("MobilePromptDelay")) {
                    // do nothing
                } else {
                    dtePromptDelay = jObject.optString("MobilePromptDelay");
                    if (dtePromptDelay.length() > 0) {
                        agencyDB.saveMobilePromptDelay(dtePromptDelay);
                    }
                }
                if (jObject.isNull("MobilePromptDeclinedGMT")) {
                    // do nothing
                } else {
                    dteDeclinedPrompt = jObject.optString("MobilePromptDeclinedGMT");
                    if (dteDeclinedPrompt.length() > 0) {
                        agencyDB.saveMobilePromptDeclined(dteDeclinedPrompt);
                    }
                }
                if (jObject.isNull("IsSSOauth")) {
                    // do nothing
                } else {
                    ssoAuth = jObject.optString("IsSSOauth");
                    if (ssoAuth.length() > 0) {
                        agencyDB.saveSsoAuth(ssoAuth);
                    }
                }

                // if there are banners to be removed from the database
                try {
                    // Deletions run in a nested try, so a malformed entry stops only the remaining
                    // deletions; the store is still closed and authentication handling below still
                    // runs.
                    if (!jObject.isNull("PubBnrDel")) {
                        jsonArrBanners = jObject
                                .getJSONArray("PubBnrDel");

                        for (int cntBan = 0; cntBan < jsonArrBanners.length(); cntBan++) {

                            agencyDB.deleteBanner(jsonArrBanners.getJSONObject(cntBan).getString("BannerGUID"));
                        }
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }
                agencyDB.close();
                // authenticated is required: getString throws when it is missing, which jumps to
                // the outer catch and leaves needPINcount and NeedsPrivacyAgreement as empty
                // strings.
                String strService = jObject.getString("authenticated");
                if (!jObject.isNull("needPINcount")) {
                    strNeedPinCount = jObject.getString("needPINcount");
                }
                // NeedsPrivacyAgreement is read only for "Y" and then must be present; its value
                // decides later whether MainActivity shows the privacy agreement instead of
                // refreshing.
                if (strService.contentEquals("Y")) {
                    needsPrivacyAgreement = jObject.getString("NeedsPrivacyAgreement");
                }
                // On "N" the check-in's context is rebound to the activity whose name appears in
                // the activity name, so the settings wipe below and every later section in this
                // call use that activity's context.
                if (strService.contentEquals("N")) {
                    if (DeviceCheckin.getActivityName(devReg).contains("MainActivity")) {
                        DeviceCheckin.setContext(devReg, DeviceCheckin.getMainActivity(devReg));
                    } // if the activity is a Main activity
                    if (DeviceCheckin.getActivityName(devReg).contains("DocTocActivity")) {
                        DeviceCheckin.setContext(devReg, (DocTocActivity) devReg.docTocActivity);
                    }

                    if (DeviceCheckin.getActivityName(devReg).contains("IssueManagementActivity")) {
                        DeviceCheckin.setContext(devReg, (IssueManagementActivity) devReg.issueManagementActivity);
                    }

                    if (DeviceCheckin.getActivityName(devReg).contains("ShortcutsActivity")) {
                        DeviceCheckin.setContext(devReg, (ShortcutsActivity) devReg.shortcutsActivity);
                    }
                    if (DeviceCheckin.getActivityName(devReg).contains("MoreActivity")) {
                        DeviceCheckin.setContext(devReg, (MoreActivity) devReg.moreActivity);
                    }
                    if (DeviceCheckin.getActivityName(devReg).contains("AlertsActivity")) {
                        DeviceCheckin.setContext(devReg, (AlertsActivity) devReg.alertsActivity);
                    }
                    if (DeviceCheckin.getActivityName(devReg).contains("ActiveLists")) {
                        DeviceCheckin.setContext(devReg, DeviceCheckin.getActiveLists(devReg));
                    }
                    if (DeviceCheckin.getActivityName(devReg).contains("ActivePollsActivity")) {
                        DeviceCheckin.setContext(devReg, DeviceCheckin.getActivePollsActivity(devReg));
                    }
                    if (DeviceCheckin.getActivityName(devReg).contains("MoreAccountActivity")) {
                        DeviceCheckin.setContext(devReg, DeviceCheckin.getMoreAccountActivity(devReg));
                    }
                    Context context = DeviceCheckin.getContext(devReg);
                    ContentStore propsDb = new ContentStore(context, 17);
                    propsDb.openDatabase();
                    // Account data is wiped only when settings rows exist: settings cleared, app
                    // banner emptied, orphan banners removed, and on the main activity the shared
                    // passcode is cleared, result code 1 set and logoffFlag set to "yep".
                    Cursor settingsCursor = propsDb.queryAccountSettings();
                    if (settingsCursor.getCount() > 0) {
                        propsDb.clearSettings();
                        propsDb.saveAppBanner("");
                        propsDb.deleteOrphanBanners();
                        if (DeviceCheckin.getActivityName(devReg).contains("MainActivity")) {
                            MainActivity mainActivity = DeviceCheckin.getMainActivity(devReg);
                            ((LifecycleTracker) PublicationSync.getInstance().target).setPasscode(null);
                            mainActivity.setResult(1, new Intent());
                            ((LifecycleTracker) PublicationSync.getInstance().target).setPasscode(null);
                            DeviceCheckin.getMainActivity(devReg).logoffFlag = "yep";
                        }
                    }
                    settingsCursor.close();
                    propsDb.close();
                    // Both PendingListStore groups and the poll key and value lists are emptied
                    // whether or not settings rows were found.
                    PendingListStore.clearFirstGroup();
                    PendingListStore.clearSecondGroup();
                    PendingListStore.keys.clear();
                    PendingListStore.values.clear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // A present UpdatePub key sets planUpdatePending even when its array is empty. Each
            // entry's Version is compared with the stored one: stored "3" and sent "4" marks an
            // update and sets refreshRequired, equal versions change nothing, and a stored value
            // reading "null" in any letter case is skipped.
            if (!jObject.isNull("UpdatePub")) {
                devReg.planUpdatePending = true;
                jPubs = jObject
                        .getJSONArray("UpdatePub");
                if (jPubs.length() > 0) {
                    ContentStore db = new ContentStore(DeviceCheckin.getContext(devReg), 17);
                    db.openDatabase();
                    for (int i = 0; i < jPubs.length(); i++) {
                        String pubGuid = "";
                        String pubVersion = "";
                        String pubIsLibrary = "";
                        String pubAuthType = "";
                        JSONObject curPub = jPubs.getJSONObject(i);
                        // get throws for a missing key, so all four fields are required in every
                        // entry; one incomplete entry ends the remaining entries of this section.
                        pubGuid = curPub.get("PubGUID").toString();
                        pubVersion = curPub.get("Version").toString();
                        pubIsLibrary = curPub.get("IsLibraryFlag").toString();
                        pubAuthType = curPub.get("AuthType").toString();
                        String savedVersion = db.getPublicationVersion(pubGuid);


                        if ((!savedVersion.equalsIgnoreCase("null")) && (!pubVersion.equals
                                (savedVersion))) {
                            db.markUpdateAvailable(pubGuid);
                            refreshRequired = 1;
                        }
                    }
                    db.close();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            // Each entry with a non-empty PubGUID is deleted fully and forces a refresh; unlike
            // the add and update sections this one leaves planUpdatePending unchanged.
            if (!jObject.isNull("RemovePub")) {
                jPubs = jObject
                        .getJSONArray("RemovePub");
                if (jPubs.length() > 0) {
                    Context context = DeviceCheckin.getContext(devReg);
                    ContentStore agencyDb = new ContentStore(context, 17);
                    agencyDb.openDatabase();
                    for (int curRemoveCount = 0; curRemoveCount < jPubs.length(); curRemoveCount++) {
                        String guidRemove = "";
                        JSONObject curRemoveObj = jPubs.getJSONObject(curRemoveCount);
                        guidRemove = curRemoveObj.get("PubGUID").toString();
                        if (guidRemove != null) {
                            if (guidRemove.length() > 0) {
                                refreshRequired = 1;
                                agencyDb.deletePublicationFully(guidRemove);
                            }
                        }
                    }
                    agencyDb.close();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            // Builds the list later assigned to MainActivity.pendingPublications; it stays null
            // when the array is empty or the key absent, which later sends the main activity down
            // the PIN-count path instead of scheduleRefresh.
            if (!jObject.isNull("AddUserListPub")) {
                devReg.planUpdatePending = true;
                jUserPub = jObject.getJSONArray("AddUserListPub");
                if (jUserPub.length() > 0) {
                    for (int i = 0; i < jUserPub.length(); i++) {
                        // create Playbook Object
                        JSONObject curUserPub = jUserPub.getJSONObject(i);
                        if (userlistPubList == null) {
                            userlistPubList = new ArrayList<PublicationRequest>();
                        }
                        PublicationRequest currentPlaybook = new PublicationRequest();
                        String guid = "";
                        guid = curUserPub.get("PubGUID").toString();
                        String title = "";
                        title = curUserPub.get("PubTitle").toString();
                        currentPlaybook.pubGuid = guid;
                        currentPlaybook.title = title;
                        currentPlaybook.authType = "userlist";
                        userlistPubList.add(currentPlaybook);
                        // Without a main activity the entry still forces a refresh; continue only
                        // skips setting logoffFlag to "nope".
                        if (DeviceCheckin.getMainActivity(devReg) == null) {
                            refreshRequired = 1;
                            continue;
                        }
                        DeviceCheckin.getMainActivity(devReg).logoffFlag = "nope";
                        refreshRequired = 1;
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            // Same shape as the user-list section, filling the list later assigned to
            // loadedPublications; every entry is tagged "userlist" too and forces a refresh.
            if (!jObject.isNull("LibraryPub")) {
                devReg.planUpdatePending = true;
                jLibPub = jObject
                        .getJSONArray("LibraryPub");
                if (jLibPub.length() > 0) {
                    for (int i = 0; i < jLibPub.length(); i++) {
                        JSONObject curLibPub = jLibPub.getJSONObject(i);
                        // create library playbook item
                        if (dataPubList == null) {
                            dataPubList = new ArrayList<PublicationRequest>();
                        }
                        String guid = "";
                        PublicationRequest currentPlaybook = new PublicationRequest();
                        guid = curLibPub.get("PubGUID").toString();
                        String title = "";
                        title = curLibPub.get("PubTitle").toString();
                        currentPlaybook.pubGuid = guid;
                        currentPlaybook.title = title;
                        currentPlaybook.authType = "userlist";
                        dataPubList.add(currentPlaybook);
                        refreshRequired = 1;
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }


        // Collects the publication GUID of every stored banner row as both key and value; the
        // PubBanner loop removes each GUID it receives, so the keys left afterwards are stored
        // banners the reply did not mention.
        HashMap bannerHMap = new HashMap();
        Context bannerCont = DeviceCheckin.getContext(devReg);
        // The shared static ContentStore.crypto is created on first need before the database is
        // opened directly through IncaseofDbHelper, the same order used by the other direct opens
        // in this class.
        if (ContentStore.crypto == null) {
            ContentStore.crypto = new DbContextHolder(bannerCont);
        }
        IncaseofDbHelper dbHelper = new IncaseofDbHelper(bannerCont, "incaseof.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] strColumnsB = {"pubGUId", "BANNERGUID", "VALIDTHRU"
                , "SHOWONSUBMENUSYN"};
        Cursor cursorBanner = db.query("CGPUBBANNER", strColumnsB, null, null,
                null, null, null);

        if (cursorBanner != null) {
            cursorBanner.moveToFirst();
        }
        // Map the publication GUIDs of the stored banners
        if (cursorBanner.getCount() > 0) {
            cursorBanner.moveToFirst();
            while (!cursorBanner.isAfterLast()) {
                String guid = ContentStore.readString(cursorBanner, "PUBGUID");
                bannerHMap.put(guid, guid);
                cursorBanner.moveToNext();
            }
        }
        cursorBanner.close();
        dbHelper.close();
        db.close();
        try {
            // Upserts one banner per publication: an existing row for the PubGUID is updated,
            // otherwise a row is saved, and ensureBannerRow is called for the BannerGUID either
            // way. Example: a reply naming publication P with banner B updates P's row if the
            // query finds one, or inserts P with B.
            if (!jObject.isNull("PubBanner")) {
                jsonArrBanners = jObject
                        .getJSONArray("PubBanner");
                if (jsonArrBanners.length() > 0) {
                    Context bannerContext = DeviceCheckin.getContext(devReg);
                    ContentStore bannersDb = new ContentStore(bannerContext, 17);
                    bannersDb.openDatabase();
                    // for each of the banners
                    for (int cntBan = 0; cntBan < jsonArrBanners.length(); cntBan++) {
                        Cursor cursor = null;
                        String bannerGuid = "";
                        String pubGuid = "";
                        String bannerValidThruDt = "";
                        String showOnSubMenus = "";
                        JSONObject curBanner = jsonArrBanners.getJSONObject(cntBan);
                        bannerGuid = curBanner.get("BannerGUID").toString();
                        pubGuid = curBanner.get("PubGUID").toString();
                        // ShowOnSubMenusYN and ValidThru are optional: a missing, null or empty
                        // value is stored as "".
                        if (!curBanner.isNull("ShowOnSubMenusYN")) {
                            if (!curBanner.get("ShowOnSubMenusYN").toString().isEmpty()) {
                                showOnSubMenus = curBanner.get("ShowOnSubMenusYN").toString();
                            }
                        }
                        if (!curBanner.isNull("ValidThru")) {
                            if (!curBanner.get("ValidThru").toString().isEmpty()) {
                                bannerValidThruDt = curBanner.get("ValidThru").toString();
                            }
                        }
                        cursor = bannersDb.queryPublicationBanner(pubGuid);
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                bannersDb.updatePublicationBanner(pubGuid, bannerGuid, bannerValidThruDt, showOnSubMenus);
                            }
                        } else {
                            bannersDb.savePublicationBanner(pubGuid, bannerGuid, bannerValidThruDt, showOnSubMenus);
                        }
                        bannersDb.ensureBannerRow(bannerGuid);
                        cursor.close();
                        bannerHMap.remove(pubGuid);
                    } // for
                    bannersDb.close();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            // Each AppBanner entry's AppBannerHTML is saved in array order. When the key is
            // missing or null, the APPBANNER column of every CGSettings row is set to SQL NULL,
            // because update is given no where clause.
            if (!jObject.isNull("AppBanner")) {
                jBanner = jObject
                        .getJSONArray("AppBanner");
                if (jBanner.length() > 0) {
                    Context context = DeviceCheckin.getContext(devReg);
                    ContentStore appBannerDb = new ContentStore(context, 17);
                    appBannerDb.openDatabase();
                    for (int i = 0; i < jBanner.length(); i++) {
                        JSONObject curBanner = jBanner.getJSONObject(i);
                        appBannerDb.saveAppBanner(curBanner.getString("AppBannerHTML"));
                    }
                    appBannerDb.close();
                }
            } else {
                Context context = DeviceCheckin.getContext(devReg);
                if (ContentStore.crypto == null) {
                    ContentStore.crypto = new DbContextHolder(context);
                }
                IncaseofDbHelper settingsHelper = new IncaseofDbHelper(context, "incaseof.db", null, 1);
                SQLiteDatabase settingsDb = settingsHelper.getWritableDatabase();
                String[] strColumns = {"APPBANNER"};
                Cursor cursorSettingsDb = settingsDb.query("CGSettings", strColumns, null, null,
                        null, null, null, null);
                // The update runs whenever the query returned a cursor, whether or not moveToFirst
                // found a row.
                if (cursorSettingsDb != null) {
                    cursorSettingsDb.moveToFirst();
                    ContentValues values = new ContentValues();
                    values.putNull("APPBANNER");
                    settingsDb.update("CGSettings", values, null, null);
                }
                settingsHelper.close();
                settingsDb.close();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        try {
            Context context = DeviceCheckin.getContext(devReg);
            // Poll keys and values are replaced by this reply's list, and cleared when the key is
            // absent. Only the first poll can open a dialog, and only when no plan update is
            // pending, the main activity is current and MainActivity.pollDialogShown is false;
            // earlier sections of this method set planUpdatePending whenever UpdatePub,
            // AddUserListPub or LibraryPub is present.
            if (!jObject.isNull("Polls")) {
                PendingListStore.keys.clear();
                PendingListStore.values.clear();
                jPubs = jObject.getJSONArray("Polls");
                ArrayList<String> pollIds = new ArrayList<String>();
                ArrayList<String> pollNames = new ArrayList<String>();

                for (int i = 0; i < jPubs.length(); i++) {
                    JSONObject poll = jPubs.getJSONObject(i);
                    // PUR_GUID and PollName are required; a missing one ends the loop, leaving the
                    // polls added before it in PendingListStore.
                    String pollId = poll.getString("PUR_GUID");
                    String pollName = poll.getString("PollName");

                    pollIds.add(pollId);
                    pollNames.add(pollName);

                    PendingListStore.addKeyValue(pollId, pollName);


                    if (i == 0) {
                        if (!DeviceCheckin.isPlanUpdatePending(devReg)) {
                            if (DeviceCheckin.getActivityName(devReg).contains("MainActivity")) {
                                if (!MainActivity.pollDialogShown) {
                                    final MainActivity mainActivity;
                                    mainActivity = DeviceCheckin.getMainActivity(devReg);
                                    mainActivity.showPollDialog(pollId, pollName);
                                }
                            }
                        }
                    }
                }

                // The collected GUIDs go to the alerts screen only when it is the named activity
                // and at least one poll arrived.
                if (pollIds.size() > 0) {
                    String activityName = DeviceCheckin.getActivityName(devReg);
                    if (activityName.contains("AlertsActivity")) {
                        AlertsActivity alertsActivity = (AlertsActivity) devReg.alertsActivity;
                        alertsActivity.pollGuids = pollIds;
                    }
                }
            } else {
                PendingListStore.keys.clear();
                PendingListStore.values.clear();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }


        // Read the service hosts
        try {
            // Each ServiceHost entry must carry serviceName and hostURL strings; a missing one
            // throws, is logged, and ends this section.
            if (!jObject.isNull("ServiceHost")) {
                JSONArray serviceHostArray = jObject.getJSONArray("ServiceHost");
                for (int i = 0; i < serviceHostArray.length(); i++) {
                    JSONObject serviceHost = serviceHostArray.getJSONObject(i);
                    String serviceName = serviceHost.getString("serviceName");
                    String hostURL = serviceHost.getString("hostURL");
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        try {
            // Handle special Chat plans
            if (!jObject.isNull("Chats")) {
                // Remove existing Chat plans
                PendingListStore.clearFirstGroup();

                JSONArray chatArray = jObject.getJSONArray("Chats");
                for (int i = 0; i < chatArray.length(); i++) {
                    JSONObject chat = chatArray.getJSONObject(i);
                    // Create Chat plan object and integrate into the list

                    final String plist_guid = "chatplan:" + chat.getString("EventID");
                    final String plist_chatname = chat.getString("ChatName");
                    final String plist_latestact = chat.getString("LatestActivity");
                    final String plist_pubtitle = chat.getString("PubTitle");
                    final String plist_msgcount = chat.getString("UnreadCount");
                    final int plist_unreadcount = Integer.parseInt(plist_msgcount);
                    final String plist_pubguid = chat.getString("PubGUID");
                    final String plist_refpubguid = chat.getString("RefPubGUID");
                    PendingListStore.addFirstGroup(plist_guid, plist_chatname, plist_latestact, plist_pubtitle, plist_msgcount,
                            plist_pubguid, plist_refpubguid, plist_unreadcount);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Handle special Task List plans
            if (!jObject.isNull("Tasklists")) {
                // Remove existing Task plans
                PendingListStore.clearSecondGroup();

                JSONArray taskArray = jObject.getJSONArray("Tasklists");
                for (int i = 0; i < taskArray.length(); i++) {
                    JSONObject task = taskArray.getJSONObject(i);
                    // Create Task plan object and integrate into the list

                    final String plist_guid = "taskplan:" + task.getString("EventID");
                    final String plist_taskname = task.getString("TaskName");
                    final String plist_latestact = task.getString("LatestActivity");
                    final String plist_pubtitle = task.getString("PubTitle");
                    final String plist_msgcount = task.getString("UnreadCount");
                    final int plist_unreadcount = Integer.parseInt(plist_msgcount);
                    final String plist_pubguid = task.getString("PubGUID");
                    final String plist_refpubguid = task.getString("RefPubGUID");
                    PendingListStore.addSecondGroup(plist_guid, plist_taskname, plist_latestact, plist_pubtitle, plist_msgcount,
                            plist_pubguid, plist_refpubguid, plist_unreadcount);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A refresh is forced: the main activity shows the privacy agreement when the flag
        // contains "Y", or otherwise reloads its plan list, and in both cases clears
        // planUpdatePending. Each other named activity redraws its alert state.
        if (refreshRequired != 0) {
            if (DeviceCheckin.getActivityName(devReg).contains("MainActivity")) {
                final MainActivity mainActivity;
                if (needsPrivacyAgreement.contains("Y")) {
                    mainActivity = DeviceCheckin.getMainActivity(devReg);
                    mainActivity.showPrivacyAgreement(needsPrivacyAgreement);
                } else {
                    mainActivity = DeviceCheckin.getMainActivity(devReg);
                    mainActivity.refreshPlanList("called from ICCcheckin");
                }
                devReg.planUpdatePending = false;
            }
            if (DeviceCheckin.getActivityName(devReg).contains("DocTocActivity")) {
                DocTocActivity docTocActivity = (DocTocActivity) devReg.docTocActivity;
                docTocActivity.showConfirmDialog();
            }
            if (DeviceCheckin.getActivityName(devReg).contains("IssueManagementActivity")) {
                IssueManagementActivity issueActivity = (IssueManagementActivity) devReg.issueManagementActivity;
                issueActivity.updateButtonTint();
            }
            if (DeviceCheckin.getActivityName(devReg).contains("ShortcutsActivity")) {
                ShortcutsActivity shortcutsActivity = (ShortcutsActivity) devReg.shortcutsActivity;
                shortcutsActivity.updateAlertColors();
            }
            if (DeviceCheckin.getActivityName(devReg).contains("MoreActivity")) {
                MoreActivity moreActivity = (MoreActivity) devReg.moreActivity;
                moreActivity.updateAlertState();
            }
            if (DeviceCheckin.getActivityName(devReg).contains("AlertsActivity")) {
                AlertsActivity alertsActivity = (AlertsActivity) devReg.alertsActivity;
                alertsActivity.updateAlertButtonColor();
            }

        } else {
            // No refresh needed: the main activity may still show the privacy agreement,
            // recomputes the PendingListStore totals before updateIndicatorColor reads them, and
            // checks subscription expiry only when HasActiveSMS was exactly "N"; a missing key
            // leaves it "" and skips the check.
            final String currentActivity = DeviceCheckin.getActivityName(devReg);
            if (currentActivity.contains("MainActivity")) {

                if (needsPrivacyAgreement.contains("Y")) {
                    final MainActivity mainActivity = DeviceCheckin.getMainActivity(devReg);
                    mainActivity.showPrivacyAgreement(needsPrivacyAgreement);
                }

                PendingListStore.sumSizes();
                PendingListStore.sumCounts();
                PendingListStore.countKeys();
                final MainActivity mainActivity = DeviceCheckin.getMainActivity(devReg);
                mainActivity.updateIndicatorColor();

                if (hasActiveSms.equals("N")) {
                    DeviceCheckin.getMainActivity(devReg).checkSubscriptionExpiry();
                }
            }
            if (DeviceCheckin.getActivityName(devReg).contains("IssueManagementActivity")) {
                IssueManagementActivity issueActivity = (IssueManagementActivity) devReg.issueManagementActivity;
                issueActivity.updateButtonTint();
            }
            if (DeviceCheckin.getActivityName(devReg).contains("DocTocActivity")) {
                DocTocActivity docTocActivity = (DocTocActivity) devReg.docTocActivity;
                docTocActivity.updateAlertButton();
                docTocActivity.stopRefreshingIfActive();
            }
            if (DeviceCheckin.getActivityName(devReg).contains("ShortcutsActivity")) {
                ShortcutsActivity shortcutsActivity = (ShortcutsActivity) devReg.shortcutsActivity;
                shortcutsActivity.updateAlertColors();
            }
            if (DeviceCheckin.getActivityName(devReg).contains("MoreActivity")) {
                MoreActivity moreActivity = (MoreActivity) devReg.moreActivity;
                moreActivity.updateAlertState();
            }
            if (DeviceCheckin.getActivityName(devReg).contains("AlertsActivity")) {
                AlertsActivity alertsActivity = (AlertsActivity) devReg.alertsActivity;
                alertsActivity.updateAlertButtonColor();
            }
        }

        // Banners are synced on every check-in that names the main activity, whatever the refresh
        // decision was.
        if (DeviceCheckin.getActivityName(devReg).contains("MainActivity")) {
            MainActivity mainActivity = DeviceCheckin.getMainActivity(devReg);
            BannerLoader bannerLoader = new BannerLoader(mainActivity);
            bannerLoader.syncBanners();
        }
        // Tests the context's toString rather than the activity name, so it follows the context
        // possibly rebound in the "N" branch.
        if (DeviceCheckin.getContext(devReg).toString().contains("MainActivity")) {
            // Both lists are overwritten on every such check-in, so a reply without AddUserListPub
            // or LibraryPub sets them to null.
            DeviceCheckin.getMainActivity(devReg).pendingPublications = userlistPubList;
            DeviceCheckin.getMainActivity(devReg).loadedPublications = dataPubList;
            // Pending user-list publications trigger scheduleRefresh. Otherwise a non-empty
            // needPINcount is parsed into counter, e.g. "2" gives 2, and a positive counter
            // triggers checkForUpdates; an empty needPINcount keeps counter's earlier value.
            if (DeviceCheckin.getMainActivity(devReg).pendingPublications != null) {
                MainActivity.needsCheck = true;
                MainActivity.needsCheck = true;
                DeviceCheckin.getMainActivity(devReg).scheduleRefresh();
            } else {
                if (strNeedPinCount != null && strNeedPinCount.length() > 0) {
                    MainActivity.needsCheck = true;
                    DeviceCheckin
                            .getMainActivity(devReg)
                            .counter = Integer.parseInt(strNeedPinCount);
                }
                if (DeviceCheckin.getMainActivity(devReg).counter > 0) {
                    MainActivity.needsCheck = true;
                    final MainActivity mainActivity;
                    mainActivity = DeviceCheckin
                            .getMainActivity(devReg);

                    mainActivity.checkForUpdates();
                } // if counter is more than zero
            } // if pendingPublications is null
        } // if active activity is mainActivity
    }

    /**
     * Runs on the worker thread; params are Strings with args[0] the URL, which goes through
     * backend, and args[1] the request body, plus args[2] in mode 4. Replies are read with
     * readLine and appended without separators, so line breaks are dropped from the returned text.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        // Default messages, returned when a branch's request fails before a reply is read;
        // onPostExecute receives them in place of a reply.
        String message = "Unable to retrieve all the contents. Please check your network connection.";
        Object owner = this.target;
        String body = "";
        String result = "Unable to retrieve web page. URL may be invalid.";
        // Used only by mode 3: it drops to 0 when storage may not be written, and then the
        // download is never read.
        int canWrite = 1;
        int bytesWritten = 0;
        switch (this.mode) {
            // Mode 0 posts form data and returns the reply for onPostExecute to parse as banner
            // XML; any IOException returns the default result text instead.
            case 0: {
                String[] args = (String[]) params;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(backend(args[0])).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Content-Length counts the body's bytes in the default charset while
                    // writeBytes sends only the low byte of each char, so the two agree only for
                    // single-byte text such as ASCII.
                    connection.setRequestProperty("Content-Length", Integer.toString(args[1].getBytes().length));
                    connection.setRequestProperty("Content-Language", "en-US");
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.writeBytes(args[1]);
                    wr.flush();
                    wr.close();
                    StringBuilder getResponse = new StringBuilder();
                    InputStream is = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        getResponse.append(line);
                    }
                    rd.close();
                    return getResponse.toString();
                } catch (IOException e) {
                    // the error message is returned below
                }
                return result;
            }
            // Mode 1 repeats the form post but asks for the status code first and logs failures;
            // onPostExecute then looks for the success marker in the returned text.
            case 1: {
                String[] args = (String[]) params;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(backend(args[0])).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", Integer.toString(args[1].getBytes().length));
                    connection.setRequestProperty("Content-Language", "en-US");
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.writeBytes(args[1]);
                    wr.flush();
                    wr.close();
                    StringBuilder getResponse = new StringBuilder();
                    // getResponseCode makes the request complete before reading; for an error
                    // status getInputStream throws IOException, so the default result text is
                    // returned.
                    connection.getResponseCode();
                    InputStream is = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        getResponse.append(line);
                    }
                    rd.close();
                    return getResponse.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }
            // Mode 2 posts JSON written with getBytes, matching the length header, and its reply
            // feeds processResponse.
            case 2: {
                String[] args = (String[]) params;
                try {
                    URL url = new URL(backend(args[0]));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Content-Length", Integer.toString(args[1].getBytes().length));
                    connection.setRequestProperty("Content-Language", "en-US");
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(args[1].getBytes());
                    wr.flush();
                    wr.close();
                    StringBuilder getResponse = new StringBuilder();
                    InputStream is = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        getResponse.append(line);
                    }
                    rd.close();
                    is.close();
                    return getResponse.toString();
                } catch (IOException e) {
                    // the error message is returned below
                }
                return result;
            }
            // Mode 3 downloads one playbook into a temporary file in the activity's external cache
            // directory, imports it when enough data arrived, and returns a status text that
            // onPostExecute matches against known messages.
            case 3: {
                String[] args = (String[]) params;
                MainActivity activity = (MainActivity) owner;
                String loadStatus;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(backend(args[0])).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", Integer.toString(args[1].getBytes().length));
                    connection.setRequestProperty("Content-Language", "en-US");
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.writeBytes(args[1]);
                    wr.flush();
                    wr.close();
                    // Below API 33 (TIRAMISU) writing needs WRITE_EXTERNAL_STORAGE to be granted;
                    // from 33 on it is not checked. A null activity also blocks writing, leaving
                    // loadStatus at "Playbook Load Failed".
                    if (activity != null) {
                        int permission = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permission != PackageManager.PERMISSION_GRANTED) {
                            canWrite = 0;
                        }
                    } else {
                        canWrite = 0;
                    }
                    loadStatus = "Playbook Load Failed";
                    if (canWrite != 0) {
                        String tempPath = activity.getExternalCacheDir() + "/icocTempFile.dat";
                        File tempFile = new File(tempPath);
                        FileOutputStream fileStream = new FileOutputStream(tempFile);
                        InputStream is = connection.getInputStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        // The first line is read before getResponseCode is asked, and the loop
                        // resumes from that line, so no data is lost.
                        String line = rd.readLine();
                        connection.getResponseCode();
                        for (; line != null; line = rd.readLine()) {
                            fileStream.write(line.getBytes());
                            fileStream.write('\n');
                            // Counts payload bytes without the written newlines; lines of 60 and
                            // 50 bytes give 110, which passes the 100-byte threshold below.
                            bytesWritten += line.getBytes().length;
                        }
                        rd.close();
                        fileStream.close();
                        // Replies of 100 bytes or less, or a download cancelled through
                        // MainActivity.cancelRequested, skip the import and keep the failure
                        // status.
                        if (bytesWritten > 100 && !MainActivity.cancelRequested) {
                            PublicationSync importer = new PublicationSync(4);
                            ContentStore store = new ContentStore(activity, 17);
                            importer.target = store;
                            store.openDatabase();
                            // The importer gets the open store through its target, parses the file
                            // for the activity's current request, and statusMessage turns the
                            // parse result into the text onPostExecute checks; whatever store
                            // target holds afterwards is closed and detached.
                            loadStatus = PublicationSync.statusMessage(importer.parsePublicationXml(activity.currentRequest, tempPath));
                            ContentStore openStore = (ContentStore) importer.target;
                            if (openStore != null) {
                                openStore.close();
                                importer.target = null;
                            }
                        }
                        // The temporary file is deleted after every writable download, whether or
                        // not the import ran.
                        tempFile.delete();
                    }
                } catch (EOFException e) {
                    return message;
                } catch (IOException e) {
                    return "Unable to retrieve content. Please check your network connection.";
                }
                return loadStatus;
            }
            // Mode 4 posts a JSON report; args[2] is stored on the ContentStore first so
            // onPostExecute can delete the waiting reports of that date.
            case 4: {
                String[] args = (String[]) params;
                ((ContentStore) owner).reportDate = args[2];
                try {
                    URL url = new URL(backend(args[0]));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Content-Length", Integer.toString(args[1].getBytes().length));
                    connection.setRequestProperty("Content-Language", "en-US");
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(args[1].getBytes());
                    wr.flush();
                    wr.close();
                    StringBuilder getResponse = new StringBuilder();
                    connection.getResponseCode();
                    InputStream is = connection.getInputStream();
                    // A null stream turns message into "", which onPostExecute ignores because it
                    // lacks "generated".
                    if (is != null) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            getResponse.append(line);
                        }
                        rd.close();
                        is.close();
                        return getResponse.toString();
                    }
                    message = "";
                } catch (EOFException e) {
                    // keep the network error message
                } catch (IOException e) {
                    e.printStackTrace();
                    message = "Unable to retrieve web page. URL may be invalid.";
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "Something went wrong, fix it...";
                }
                return message;
            }
            // Any other mode posts form data and returns the body, "" when the stream is null; an
            // IOException returns the default result text, which the web view then shows as page
            // content.
            default: {
                String[] args = (String[]) params;
                try {
                    URL url = new URL(backend(args[0]));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", Integer.toString(args[1].getBytes().length));
                    connection.setRequestProperty("Content-Language", "en-US");
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.writeBytes(args[1]);
                    wr.flush();
                    wr.close();
                    StringBuilder getResponse = new StringBuilder();
                    connection.getResponseCode();
                    InputStream is = connection.getInputStream();
                    if (is != null) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            getResponse.append(line);
                        }
                        rd.close();
                        body = getResponse.toString();
                    }
                    result = body;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }
    }

    /**
     * Runs on the UI thread with doInBackground's string and dispatches on the same mode, casting
     * target again for that mode.
     */
    @Override
    public final void onPostExecute(Object response) {
        Object owner = this.target;
        switch (this.mode) {
            // Mode 0 parses the reply as XML and stores one banner. For every tag read below the
            // loop keeps overwriting, so the last occurrence wins; without a Graphic element the
            // image stays a one-byte array holding 0, with width and height 0 and an empty type.
            case 0: {
                String resultText = (String) response;
                BannerLoader bannerLoader = (BannerLoader) owner;
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    byte[] graphic = {0};
                    Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(resultText.getBytes()));
                    ContentStore bannerDb = new ContentStore((MainActivity) bannerLoader.first, 17);
                    bannerDb.openDatabase();
                    NodeList bannerNodes = document.getElementsByTagName("CGBanner");
                    if (bannerNodes.getLength() > 0) {
                        for (int i = 0; i < bannerNodes.getLength(); i++) {
                            // The BannerGUID attribute is kept in bannerLoader.second and later
                            // used as the key when saveBannerContent writes the row.
                            bannerLoader.second = bannerNodes.item(i).getAttributes().getNamedItem("BannerGUID")
                                    .getTextContent();
                        }
                    }
                    NodeList actionNodes = document.getElementsByTagName("action");
                    String action = "";
                    if (actionNodes.getLength() > 0) {
                        for (int i = 0; i < actionNodes.getLength(); i++) {
                            action = actionNodes.item(i).getTextContent();
                        }
                    }
                    NodeList htmlNodes = document.getElementsByTagName("HTMLcontent");
                    String htmlContent = "";
                    if (htmlNodes.getLength() > 0) {
                        for (int i = 0; i < htmlNodes.getLength(); i++) {
                            htmlContent = htmlNodes.item(i).getTextContent();
                        }
                    }
                    NodeList graphicNodes = document.getElementsByTagName("Graphic");
                    int height = 0;
                    int width = 0;
                    String graphicType = "";
                    if (graphicNodes.getLength() > 0) {
                        for (int i = 0; i < graphicNodes.getLength(); i++) {
                            Node node = graphicNodes.item(i);
                            // A Graphic element needs type, height and width attributes, the last
                            // two decimal integers; its text is Base64 decoded with default flags.
                            graphicType = node.getAttributes().getNamedItem("type").getTextContent();
                            height = Integer.parseInt(node.getAttributes().getNamedItem("height").getTextContent());
                            width = Integer.parseInt(node.getAttributes().getNamedItem("width").getTextContent());
                            graphic = Base64.decode(node.getTextContent().getBytes(), Base64.DEFAULT);
                        }
                    }
                    NodeList textColorNodes = document.getElementsByTagName("TextColor");
                    String textColor = "";
                    if (textColorNodes.getLength() > 0) {
                        for (int i = 0; i < textColorNodes.getLength(); i++) {
                            textColor = textColorNodes.item(i).getTextContent();
                        }
                    }
                    NodeList muteColorNodes = document.getElementsByTagName("MuteColor");
                    String muteColor = "";
                    if (muteColorNodes.getLength() > 0) {
                        for (int i = 0; i < muteColorNodes.getLength(); i++) {
                            muteColor = muteColorNodes.item(i).getTextContent();
                        }
                    }
                    // The row is written once after all tags are read; a parse failure skips it,
                    // and the error is logged.
                    bannerDb.saveBannerContent((String) bannerLoader.second, action, htmlContent, graphic, graphicType,
                            width, height, textColor, muteColor);
                    bannerDb.close();
                } catch (IOException | ParserConfigurationException | SAXException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Mode 1 counts success only when the exact marker text, including its spacing and
            // line-break tag, appears in the reply, then shows the success dialog whose OK goes to
            // a ResultClickListener holding this task, or the failure dialog.
            case 1: {
                boolean success = ((String) response).contains("Status is    <br />    Success");
                MenuButtonListener host = (MenuButtonListener) owner;
                if (success) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(host.context, 0);
                    Context context = host.context;
                    String title = context.getString(R.string.deleteAccountResultTitle);
                    builder.setTitle(title);
                    builder.setMessage(context.getString(R.string.deleteAccountResultMessage));
                    builder.setPositiveButton("OK", new ResultClickListener(1, this));
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(host.context, 0);
                    Context context = host.context;
                    String title = context.getString(R.string.deleteAccountTitle);
                    builder.setTitle(title);
                    builder.setMessage("Your account could not be deleted. Please try again later.");
                    builder.setPositiveButton("OK", new DismissClickListener(9));
                    builder.show();
                }
                return;
            }
            // Mode 2 replies are check-in JSON, handled by processResponse.
            case 2:
                processResponse((String) response);
                return;
            // Mode 3 matches the status text: an exact success message registers for push, opens
            // any pending publication in DocTocActivity and clears pendingPubGuid, then refreshes;
            // an authorization message shows a dialog; text starting with "Password" starts
            // PasswordActivity with request code 201; a cancelled download only refreshes.
            case 3: {
                String resultText = (String) response;
                MainActivity activity = (MainActivity) owner;
                if (resultText.equalsIgnoreCase("Successfully downloaded and saved")) {
                    // The push registration path depends on whether Build.MANUFACTURER contains
                    // the checked vendor name: registerPush for it, registerFcm for every other
                    // device.
                    if (Build.MANUFACTURER.contains("Amazon")) {
                        activity.registerPush();
                    } else {
                        activity.registerFcm();
                    }
                    String pendingGuid = activity.pendingPubGuid;
                    if (pendingGuid != null && pendingGuid.length() > 0) {
                        Intent intent = new Intent(activity, DocTocActivity.class);
                        intent.putExtra("PubGUID", activity.pendingPubGuid);
                        intent.putExtra("ev", activity.eventParam);
                        activity.startActivity(intent);
                        activity.pendingPubGuid = "";
                    }
                    activity.refreshAfterDownload();
                } else if (resultText.equals("User Not Authorized for Crisis Plan.")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
                    builder.setTitle("Playbook Not Downloaded");
                    builder.setMessage("Your account is not authorized for this Playbook. If you think this is an error, please contact your administrator.");
                    builder.setNegativeButton("OK", new DismissClickListener(21));
                    builder.show();
                } else if (resultText.startsWith("Password")) {
                    Intent intent = new Intent(activity, PasswordActivity.class);
                    intent.putExtra("PublicationRequest", activity.currentRequest);
                    activity.startActivityForResult(intent, 201);
                } else if (MainActivity.cancelRequested) {
                    activity.refreshAfterDownload();
                } else {
                    // Any other text shows the storage-permission dialog only below API 33 when
                    // permission is missing; otherwise nothing is shown for it.
                    int permission = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permission != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
                        builder.setTitle(R.string.permissionsTitle);
                        builder.setMessage("The storage permission is not set.\n\nIn order for our app to work, it needs permission to read and write to local storage. This is where we keep your playbooks, so they are accessible offline.\n\nPlease approve the storage permission by going into Settings and grant permission there.");
                        builder.setPositiveButton("Settings", new PermissionClickListener(this, 0));
                        builder.setNegativeButton("OK", new PermissionClickListener(this, 1));
                        builder.show();
                    }
                }
                // Runs after every mode 3 outcome: once downloadCount is zero or less the plan
                // list is reloaded, the overlay hidden, the web view shown again and all progress
                // counters reset.
                if (activity.downloadCount <= 0) {
                    activity.refreshPlanList("called from onPostExecute unsuccessful");
                    activity.loadingLayout.setVisibility(View.GONE);
                    activity.overlayShown = false;
                    activity.webView.setVisibility(View.VISIBLE);
                    activity.statusView.setText(R.string.downloadProgressText);
                    activity.refreshedCount = 0;
                    activity.downloadCount = 0;
                    activity.pendingCount = 0;
                }
                return;
            }
            // Mode 4 acts only when the reply contains "generated": it deletes the CGIRWAITING
            // rows whose IRDATE equals the date stored by doInBackground, skipping the delete when
            // that date is null, and then confirms with a dialog.
            case 4: {
                String resultText = (String) response;
                if (resultText.contains("generated")) {
                    ContentStore store = (ContentStore) owner;
                    Context context = (Context) store.context;
                    if (ContentStore.crypto == null) {
                        ContentStore.crypto = new DbContextHolder(context);
                    }
                    IncaseofDbHelper reportHelper = new IncaseofDbHelper(context, "incaseof.db", null, 1);
                    SQLiteDatabase reportDb = reportHelper.getWritableDatabase();
                    String reportDate = store.reportDate;
                    if (reportDate != null) {
                        reportDb.delete("CGIRWAITING", "IRDATE=?", new String[]{reportDate});
                    }
                    reportHelper.close();
                    reportDb.close();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
                    builder.setTitle("Successfully Submitted");
                    builder.setMessage("All saved reports have been successfully submitted.");
                    DismissClickListener listener = new DismissClickListener(22);
                    builder.setPositiveButton(android.R.string.ok, listener);
                    builder.show();
                }
                return;
            }
            // The reply is loaded as UTF-8 HTML with activity.url as the base, so relative links
            // in the page resolve against that address.
            default: {
                String resultText = (String) response;
                WebViewActivity activity = (WebViewActivity) owner;
                activity.webView.loadDataWithBaseURL(activity.url, resultText, "text/html", "utf-8", null);
                return;
            }
        }
    }

    /**
     * Runs on the UI thread before doInBackground; mode 3 shows the loading overlay and progress
     * text. Example: refreshedCount 2, secondaryPendingCount 5 and secondaryRefreshedCount 0 give
     * "Loading 2 of 5 Playbooks..." followed by a blank line and the progress text; a positive
     * secondaryRefreshedCount adds a libraries line.
     */
    @Override
    public void onPreExecute() {
        switch (mode) {
            case 3: {
                MainActivity activity = (MainActivity) this.target;
                activity.overlayShown = true;
                activity.loadingLayout.setVisibility(View.VISIBLE);
                activity.webView.setVisibility(View.GONE);
                super.onPreExecute();
                if (activity.secondaryRefreshedCount > 0) {
                    activity.statusView.setText("Loading " + activity.refreshedCount + " of " + activity.secondaryPendingCount
                            + " Playbooks...\n\nLoading " + activity.pendingCount + " of " + activity.secondaryRefreshedCount
                            + " Libraries...\n\n" + activity.getString(R.string.downloadProgressText));
                } else {
                    activity.statusView.setText("Loading " + activity.refreshedCount + " of " + activity.secondaryPendingCount
                            + " Playbooks...\n\n" + activity.getString(R.string.downloadProgressText));
                }
                return;
            }
            default:
                super.onPreExecute();
                return;
        }
    }

    /**
     * Both branches only call the base implementation, so progress values cause no UI change in
     * this class.
     */
    @Override
    public void onProgressUpdate(Object[] values) {
        switch (mode) {
            case 3:
                super.onProgressUpdate(values);
                return;
            default:
                super.onProgressUpdate(values);
                return;
        }
    }
}
