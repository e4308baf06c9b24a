/*
 * Routes navigation, page-load and error callbacks from the app's web views to whichever screen
 * hosts them, with the mode number choosing which activity type the held activity is cast to. Most
 * of the work is in shouldOverrideUrlLoading: custom URL schemes emitted by local HTML pages
 * become activity launches, confirmation dialogs, emails, reads and writes of the ContentStore and
 * SQLite databases, or scripts injected back into the page. onPageStarted and onPageFinished
 * toggle each screen's loading layout and web view, and on account and form screens prefill
 * fields, hook form submission or start location updates. State lives on the host activities, in
 * their fields and static fields, and in the databases, so handling one URL often leaves a pending
 * URL or GUID for a later dialog answer or activity result to read.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;
import lock.LifecycleTracker;
import app.core.AppBootstrap;
import app.core.DbContextHolder;
import app.banner.ContentStore;
import crisis.guide.PublicationSync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.obsator.incaseof.AccountActivity;
import com.obsator.incaseof.AddPubActivity;
import com.obsator.incaseof.CreateAccountActivity;
import com.obsator.incaseof.DocTocActivity;
import com.obsator.incaseof.EventDetailActivity;
import com.obsator.incaseof.FAQActivity;
import com.obsator.incaseof.IncidentReportActivity;
import com.obsator.incaseof.InfoActivity;
import com.obsator.incaseof.IssueManagementActivity;
import com.obsator.incaseof.LiveFormActivity;
import com.obsator.incaseof.MainActivity;
import com.obsator.incaseof.PlanOwnershipActivity;
import com.obsator.incaseof.R;
import com.obsator.incaseof.SettingsActivity;
import com.obsator.incaseof.WebViewActivity;
import com.cytenor.pinlock.PasscodeManagePasswordActivity;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Modes pair with host types as follows: 0 AccountActivity, 1 AddPubActivity, 2
 * CreateAccountActivity, 3 DocTocActivity, 4 EventDetailActivity, 5 IncidentReportActivity, 6
 * InfoActivity, 7 IssueManagementActivity, 8 LiveFormActivity, 9 MainActivity, 10 SettingsActivity
 * and 11 WebViewActivity. Not every callback handles every mode. Any mode a callback does not list
 * gets the plain WebViewClient behavior.
 */
public final class ActivityUrlClient extends WebViewClient {
   // Selects which host activity this client serves.
   public final int mode;
   /**
    * Every callback casts this to the type its mode expects. A client built with an activity of
    * another type throws ClassCastException on the first callback that casts it.
    */
   public final Activity activity;

   /**
    * Nothing checks that mode and activity belong together, so callers must pair them as in the
    * mode table above.
    */
   public ActivityUrlClient(Activity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   // Escapes a value for use inside a single-quoted JavaScript string literal.
   private static String escapeJs(String value) {
      // Backslashes are doubled first. Otherwise the backslashes added in front of quotes would be
      // doubled again: O'Neil would become O\\'Neil, and that ends the literal after the
      // backslash. Done in this order, O'Neil becomes O\'Neil. U+2028 and U+2029 are escaped
      // because older JavaScript engines treat them as line breaks inside a string literal.
      return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
   }

   // Stored variable values keep quotes as \x27; restores them before escaping for a string literal.
   private static String escapeStoredJs(String value) {
      // The icodata branches store quotes as \x27, and this restores them before escaping. A
      // stored it\x27s becomes it's, then it\'s. A value whose own text contains a literal \x27
      // turns into a quote as well.
      return escapeJs(value.replace("\\x27", "'"));
   }

   // PLANEXPIRATION holds "M/d/yyyy h:mm:ss a"; a plan without one does not expire.
   private static Date planExpiry(Cursor pubCursor) {
      // A row must exist. The count test plus moveToFirst also leaves the cursor on its first row,
      // and the icoc: branch of mode 9 relies on that when it reads AUTHTYPE and PUBID right after
      // this call.
      if (pubCursor != null && pubCursor.getCount() > 0 && pubCursor.moveToFirst()) {
         String value = ContentStore.readString(pubCursor, "PLANEXPIRATION");
         if (value != null && value.trim().length() > 0) {
            value = value.trim();
            // Only the text before the first space is parsed, so the time and AM/PM part are
            // dropped. The plan therefore counts as expired from the start of that day in the
            // device's default time zone. A value with no space is parsed whole. SimpleDateFormat
            // is lenient by default, so out-of-range fields roll over instead of failing.
            int divider = value.indexOf(" ");
            try {
               return new SimpleDateFormat("M/d/yyyy", Locale.US).parse(divider > 0 ? value.substring(0, divider) : value);
            } catch (ParseException e) {
               e.printStackTrace();
            }
         }
      }
      // Reached for a null or empty cursor, a blank value or a parse failure. The largest Date is
      // never before the current time, so such plans are treated as not expired.
      return new Date(Long.MAX_VALUE);
   }

   // The account's password and device guid end a page's query ("&pw=...&adg=..."): cuts them off the URL
   // and returns them as the form the page is POSTed with, so they stay out of URLs, history and logs.
   // WebViewActivity POSTs its postData with WebView.postUrl when goingTo names the page.
   public static String takeSecretFields(StringBuilder pageUrl) {
      // Every caller in this class appends the pw field before calling, and this relies on it. If
      // the marker were missing, indexOf would give -1 and setLength would throw. Example: a
      // builder ending in ?PS_GUID=g&em=e&pw=p&adg=d is cut back to ?PS_GUID=g&em=e, and
      // pw=p&adg=d is returned.
      int start = pageUrl.indexOf("&pw=");
      // Adding one to the start skips the leading '&', so the form begins with pw=. Everything
      // after the marker moves into the form, including adg and any later fields.
      String form = pageUrl.substring(start + 1);
      // Truncating in place is how the URL loses these fields. The caller then reads the shortened
      // builder.
      pageUrl.setLength(start);
      return form;
   }

   /**
    * Handles exact-match URLs from the settings page in mode 10. Each matched action returns true,
    * so the web view stays on its page. Anything unmatched, and the logout action once it has
    * reloaded the page, falls through to the default WebViewClient decision at the end.
    */
   private final boolean routeSettingsUrl(WebView view, String url) {
      SettingsActivity settingsActivity = (SettingsActivity) this.activity;
      Resources resources = settingsActivity.getResources();
      String supportEmail = settingsActivity.getString(R.string.supportEmail);
      String productName = resources.getString(R.string.productName);
      // An empty resource string would leave an email with no recipient or with a gap in its body,
      // so fixed fallbacks fill both.
      if (supportEmail == null || supportEmail.length() <= 0) {
         supportEmail = "support@responseplanner.example";
      }

      if (productName == null || productName.length() <= 0) {
         productName = "Response Planner";
      }

      if (url.equals("icoc://about")) {
         settingsActivity.startActivity(new Intent(settingsActivity, InfoActivity.class));
         return true;
      }
      if (url.equals("icoc://account")) {
         Intent intent = new Intent(settingsActivity, AccountActivity.class);
         // The authFlag extra is set only when an account email is stored. The helper is closed
         // before the launch, so no database handle outlives this call.
         ContentStore helper = new ContentStore(settingsActivity, 17);
         helper.openDatabase();
         if (helper.getAccountEmail().length() > 0) {
            intent.putExtra("authFlag", true);
         }

         helper.close();
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("icoc://passcode")) {
         // Both branches start the passcode screen with request code 111, so the result comes back
         // through SettingsActivity.onActivityResult. They differ only in the type extra: 2 when
         // the shared LifecycleTracker already has a passcode set, 0 otherwise.
         if (((LifecycleTracker) PublicationSync.getInstance().target).isPasscodeSet()) {
            Intent intent = new Intent(settingsActivity, PasscodeManagePasswordActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("data", "none");
            settingsActivity.startActivityForResult(intent, 111);
            return true;
         }
         Intent intent = new Intent(settingsActivity, PasscodeManagePasswordActivity.class);
         intent.putExtra("type", 0);
         intent.putExtra("data", "none");
         settingsActivity.startActivityForResult(intent, 111);
         return true;
      }
      if (url.equals("icoc://faq")) {
         settingsActivity.startActivity(new Intent(settingsActivity, FAQActivity.class));
         return true;
      }
      if (url.equals("icoc://feedback")) {
         // All the feedback actions share a subject and a body template. This one uses the
         // recipient and product name resolved above. The other scheme prefixes below each send to
         // a fixed recipient, and one of them also uses a fixed body.
         settingsActivity.sendEmail(supportEmail, "App Feedback", DbUtils.joinThree("Please view the following feedback for the ", productName, " mobile app:"));
         return true;
      }
      if (url.equals("cmaa://feedback")) {
         settingsActivity.sendEmail("support@partner-one.example", "App Feedback", "Please view the following feedback for the Partner One Suite mobile app:");
         return true;
      }
      if (url.equals("sdude://feedback")) {
         settingsActivity.sendEmail("support@partner-two.example", "App Feedback", DbUtils.joinThree("Please view the following feedback for the ", productName, " mobile app:"));
         return true;
      }
      if (url.equals("fdude://feedback")) {
         settingsActivity.sendEmail("support@partner-three.example", "App Feedback", DbUtils.joinThree("Please view the following feedback for the ", productName, " mobile app:"));
         return true;
      }
      if (url.equals("belfor://feedback")) {
         settingsActivity.sendEmail("alerts@partner-four.example", "App Feedback", DbUtils.joinThree("Please view the following feedback for the ", productName, " mobile app:"));
         return true;
      }
      if (url.equals("icoc://incident")) {
         Intent intent = new Intent(settingsActivity, WebViewActivity.class);
         // The device's Android ID is stored on the activity and sent as the VendorUUID form
         // field. The log request therefore carries only this device identifier and no account
         // data.
         settingsActivity.placeholderText = Settings.Secure.getString(settingsActivity.getBaseContext().getContentResolver(), "android_id");
         intent.putExtra("urlLoad", "https://responseplanner.example/AppBackend/IncidentReportLog/");
         intent.putExtra("titleLoad", "Incident Reports Sent");
         intent.putExtra("postData", "VendorUUID=" + settingsActivity.placeholderText);
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("icoc://moreInfo")) {
         // The moreInfo actions follow the same split as feedback: this one is built from
         // resources, and the prefixed ones use fixed recipients, subjects and bodies.
         settingsActivity.sendEmail(supportEmail, "More information about ".concat(productName), DbUtils.joinThree("I would like more information about the ", productName, " service.\n\nMy information is as follows:\nName:\nWork email:\nBest Phone to contact me:\nOrganization:\nState:\n\nI'm specifically interested in:\n\nMany thanks for your assistance.\n~App User"));
         return true;
      }
      if (url.equals("cmaa://moreInfo")) {
         settingsActivity.sendEmail("support@partner-one.example", "More infomation about Partner One Suite", "I would like more information about the Partner One Suite developed by Response Planner service.\n\nMy information is as follows:\nName:\nWork email:\nBest Phone to contact me:\nOrganization:\nState:\n\nI'm specifically interested in:\n\nMany thanks for your assistance.\n~App User");
         return true;
      }
      if (url.equals("sdude://moreInfo")) {
         settingsActivity.sendEmail("support@partner-two.example", "More infomation about Partner Two Suite", "I would like more information about the Partner Two Suite service.\n\nMy information is as follows:\nName:\nWork email:\nBest Phone to contact me:\nOrganization:\nState:\n\nI'm specifically interested in:\n\nMany thanks for your assistance.\n~App User");
         return true;
      }
      if (url.equals("fdude://moreInfo")) {
         settingsActivity.sendEmail("support@partner-three.example", "More infomation about Partner Three Suite", "I would like more information about the Partner Three Suite service.\n\nMy information is as follows:\nName:\nWork email:\nBest Phone to contact me:\nOrganization:\nState:\n\nI'm specifically interested in:\n\nMany thanks for your assistance.\n~App User");
         return true;
      }
      if (url.equals("belfor://moreInfo")) {
         settingsActivity.sendEmail("alerts@partner-four.example", "More infomation about Partner Four Alerts", "I would like more information about the Partner Four Alerts service.\n\nMy information is as follows:\nName:\nWork email:\nBest Phone to contact me:\nOrganization:\nState:\n\nI'm specifically interested in:\n\nMany thanks for your assistance.\n~App User");
         return true;
      }
      if (url.equals("icoc://msg")) {
         Intent intent = new Intent(settingsActivity, WebViewActivity.class);
         // The shared static ContentStore.crypto is created if it is absent before
         // IncaseofDbHelper opens the database. The sort branch of mode 9 does the same before
         // opening the same file.
         if (ContentStore.crypto == null) {
            ContentStore.crypto = new DbContextHolder(settingsActivity);
         }

         SQLiteOpenHelper dbHelper = new IncaseofDbHelper(settingsActivity, "incaseof.db", null, 1);
         SQLiteDatabase db = dbHelper.getWritableDatabase();
         // Each publication row adds one GUID. With rows A and B the loop builds A,B, and the trim
         // below leaves A,B. With no rows the list stays empty and the body is just PubGUID=.
         Cursor pubCursor = db.query("CGPublication", new String[]{"pubGUId"}, null, null, null, null, null, null);
         if (pubCursor != null) {
            pubCursor.moveToFirst();
         }

         StringBuilder pubBuilder = new StringBuilder();
         if (pubCursor.getCount() > 0 && pubCursor.moveToFirst()) {
            do {
               pubBuilder.append(ContentStore.readString(pubCursor, "PUBGUID") + ",");
            } while (pubCursor.moveToNext());
         }

         // The cursor, helper and database are all closed before the activity starts, so nothing
         // here stays open while the log page loads.
         pubCursor.close();
         dbHelper.close();
         db.close();
         if (pubBuilder.length() > 0) {
            pubBuilder.setLength(pubBuilder.length() - 1);
         }

         intent.putExtra("urlLoad", "https://responseplanner.example/AppBackend/PushMessageLog/");
         intent.putExtra("titleLoad", "Push Messages Received");
         intent.putExtra("postData", "PubGUID=" + pubBuilder);
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("icoc://planOwn")) {
         Intent intent = new Intent(settingsActivity, PlanOwnershipActivity.class);
         intent.putExtra("PubGUID", settingsActivity.pubGuid);
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("icoc://privacy")) {
         Intent intent = new Intent(settingsActivity, WebViewActivity.class);
         intent.putExtra("urlLoad", "https://responseplanner.example/privacy");
         intent.putExtra("titleLoad", "Response Planner - Privacy Policy");
         // Static policy and terms pages get the literal none as postData. The incident and
         // message logs pass a real form body instead.
         intent.putExtra("postData", "none");
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("sdude://privacy")) {
         Intent intent = new Intent(settingsActivity, WebViewActivity.class);
         intent.putExtra("urlLoad", "https://partner-solutions.example/privacy");
         intent.putExtra("titleLoad", "Partner Two - Privacy Policy");
         intent.putExtra("postData", "none");
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("fdude://privacy")) {
         Intent intent = new Intent(settingsActivity, WebViewActivity.class);
         intent.putExtra("urlLoad", "https://partner-solutions.example/privacy");
         intent.putExtra("titleLoad", "Partner Three - Privacy Policy");
         intent.putExtra("postData", "none");
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("belfor://privacy")) {
         Intent intent = new Intent(settingsActivity, WebViewActivity.class);
         intent.putExtra("urlLoad", "https://www.partner-four.example/en/gb/privacy-policy");
         intent.putExtra("titleLoad", "Partner Four Alerts - Privacy Policy");
         intent.putExtra("postData", "none");
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("icoc://terms")) {
         Intent intent = new Intent(settingsActivity, WebViewActivity.class);
         intent.putExtra("urlLoad", "https://responseplanner.example/terms");
         intent.putExtra("titleLoad", "Response Planner - Terms of Use");
         intent.putExtra("postData", "none");
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("sdude://terms")) {
         Intent intent = new Intent(settingsActivity, WebViewActivity.class);
         intent.putExtra("urlLoad", "https://partner-solutions.example/terms");
         intent.putExtra("titleLoad", "Partner Two - Terms of Use");
         intent.putExtra("postData", "none");
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("fdude://terms")) {
         Intent intent = new Intent(settingsActivity, WebViewActivity.class);
         intent.putExtra("urlLoad", "https://partner-solutions.example/terms");
         // This prefix serves two builds. The page is the same, and the title depends on whether
         // the activity's packageInfoText contains a fixed package fragment.
         if (settingsActivity.packageInfoText.contains("belforalert")) {
            intent.putExtra("titleLoad", "Partner Four Alerts - Terms of Use");
         } else {
            intent.putExtra("titleLoad", "Partner Three - Terms of Use");
         }

         intent.putExtra("postData", "none");
         settingsActivity.startActivity(intent);
         return true;
      }
      if (url.equals("icoc://logout")) {
         // Logout clears the stored settings and the banner, then reloads the settings page so it
         // renders without an account. Unlike the other actions it does not return here, and it
         // ends in the default decision below.
         ContentStore helper = new ContentStore(settingsActivity, 17);
         helper.openDatabase();
         helper.clearSettings();
         helper.saveAppBanner("");
         helper.close();
         settingsActivity.loadSettingsPage();
      }

      // Unmatched URLs, and logout, get the stock WebViewClient answer instead of true.
      return super.shouldOverrideUrlLoading(view, url);
   }

   /**
    * Handles every navigation on the table-of-contents screen (mode 3) and always returns true, so
    * that web view never navigates itself. Prefixes are tested in order. icoc: never catches
    * icoc-ev: or its siblings, because their fifth character is '-' and not ':'. Each branch that
    * reads the database opens its own ContentStore and closes it around its launch.
    */
   private final boolean routeIcocUrl(WebView view, String url) {
      DocTocActivity docTocActivity = (DocTocActivity) this.activity;
      if (url.startsWith("icoc:")) {
         // The rest of the URL must be a plain integer event id: icoc:42 gives 42. Any other text
         // makes Integer.parseInt throw NumberFormatException out of the callback.
         String eventIdStr = url.substring(5);
         int eventId = Integer.parseInt(eventIdStr);
         ContentStore dbHelper = DbUtils.openDocTocDatabase(docTocActivity);
         Cursor eventCursor = dbHelper.queryEventDetails(eventId);
         if (eventCursor != null && eventCursor.getCount() > 0 && eventCursor.moveToFirst()) {
            // The name is stored on the activity first, because every intent below reads it back
            // through getEventName.
            DocTocActivity.setEventName(docTocActivity, ContentStore.readString(eventCursor, "EVENTNAME"));
            // An event counts as having an action when its description is non-empty.
            boolean haveAction = ContentStore.readString(eventCursor, "EVENTDESCRIPTION").length() > 0;
            ContentStore subDbHelper = new ContentStore(docTocActivity, 17);
            subDbHelper.openDatabase();
            // A second ContentStore queries the same event only for RESPONDERHTML and is closed at
            // once. A non-empty value counts as having contacts, which skips decoding the contact
            // list.
            Cursor responderCursor = subDbHelper.queryEventDetails(eventId);
            boolean haveResponderHtml = responderCursor.getCount() > 0 && responderCursor.moveToFirst()
                  && ContentStore.readString(responderCursor, "RESPONDERHTML") != null
                  && !ContentStore.readString(responderCursor, "RESPONDERHTML").isEmpty();
            responderCursor.close();
            subDbHelper.close();
            boolean haveContact;
            if (!haveResponderHtml) {
               // Without responder HTML, contacts come from the serialized CONTACTLIST blob, read
               // as an ArrayList. A missing blob or an empty list means no contacts.
               byte[] contactBlob = ContentStore.readBlob(eventCursor, "CONTACTLIST");
               haveContact = contactBlob != null && ((ArrayList) AppBootstrap.deserialize(contactBlob)).listIterator().hasNext();
            } else {
               haveContact = true;
            }

            boolean haveLiveForm = ContentStore.readString(eventCursor, "FORMGUID").length() > 0;
            // An event with an action or contacts goes straight to the detail screen (the final
            // else). Otherwise the first matching rule applies: a diagram plus an incident report
            // goes to detail, a diagram alone goes to showDiagram, an incident report goes to the
            // report screen, a FORMGUID goes to the live form, and anything else goes to detail.
            // Example: no description, no contacts, DIAGRAMTYPE set and no report gives the
            // diagram.
            if (!haveAction && !haveContact) {
               if (ContentStore.readString(eventCursor, "DIAGRAMTYPE").length() > 0 && DocTocActivity.hasIncidentReport(docTocActivity, eventId)) {
                  Intent detailIntent = new Intent(docTocActivity, EventDetailActivity.class);
                  detailIntent.putExtra("EventID", eventIdStr);
                  detailIntent.putExtra("eventName", DocTocActivity.getEventName(docTocActivity));
                  detailIntent.putExtra("PubGUID", DocTocActivity.getPubGuid(docTocActivity));
                  detailIntent.putExtra("PubTitle", DocTocActivity.getPubTitle(docTocActivity));
                  detailIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
                  detailIntent.putExtra("customMenu", docTocActivity.eventIdList);
                  detailIntent.putExtra("areThereAlerts", docTocActivity.hasAlerts);
                  docTocActivity.startActivity(detailIntent);
               } else if (ContentStore.readString(eventCursor, "DIAGRAMTYPE").length() > 0) {
                  // The diagram name is kept in tempFileName on the activity and is also the file
                  // name given to showDiagram.
                  docTocActivity.tempFileName = ContentStore.readString(eventCursor, "DIAGRAMTYPE");
                  DocTocActivity.showDiagram(docTocActivity, eventId, docTocActivity.tempFileName);
               } else if (DocTocActivity.hasIncidentReport(docTocActivity, eventId)) {
                  Intent incidentIntent = new Intent(docTocActivity, IncidentReportActivity.class);
                  incidentIntent.putExtra("eventID", Integer.toString(eventId));
                  incidentIntent.putExtra("pubGUID", DocTocActivity.getPubGuid(docTocActivity));
                  incidentIntent.putExtra("eventName", DocTocActivity.getEventName(docTocActivity));
                  incidentIntent.putExtra("planName", DocTocActivity.getPubTitle(docTocActivity));
                  incidentIntent.putExtra("pubLibraryTitle", DocTocActivity.getPubLibraryTitle(docTocActivity));
                  incidentIntent.putExtra("pubLibraryGUID", DocTocActivity.getPubLibraryGuid(docTocActivity));
                  incidentIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
                  incidentIntent.putExtra("fromDocToc", true);
                  docTocActivity.startActivity(incidentIntent);
               } else if (haveLiveForm) {
                  String formGuid = ContentStore.readString(eventCursor, "FORMGUID");
                  // RELEVENTTOPUB holds the numeric id of the event's own publication. Its GUID,
                  // not the screen's current one, goes to the live form.
                  Cursor pubDetail = dbHelper.queryPublicationById(Long.parseLong(ContentStore.readString(eventCursor, "RELEVENTTOPUB")));
                  String pubGuid = ContentStore.readString(pubDetail, "PUBGUID");
                  pubDetail.close();
                  Intent liveForm = new Intent(docTocActivity, LiveFormActivity.class);
                  liveForm.putExtra("formGUID", formGuid);
                  liveForm.putExtra("pubGUID", pubGuid);
                  liveForm.putExtra("EventID", eventIdStr);
                  liveForm.putExtra("fromDocToc", true);
                  liveForm.putExtra("eventName", DocTocActivity.getEventName(docTocActivity));
                  dbHelper.close();
                  docTocActivity.startActivity(liveForm);
               } else {
                  Intent detailIntent = new Intent(docTocActivity, EventDetailActivity.class);
                  detailIntent.putExtra("EventID", eventIdStr);
                  detailIntent.putExtra("eventName", DocTocActivity.getEventName(docTocActivity));
                  detailIntent.putExtra("PubGUID", DocTocActivity.getPubGuid(docTocActivity));
                  detailIntent.putExtra("PubTitle", DocTocActivity.getPubTitle(docTocActivity));
                  detailIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
                  detailIntent.putExtra("customMenu", docTocActivity.eventIdList);
                  detailIntent.putExtra("areThereAlerts", docTocActivity.hasAlerts);
                  docTocActivity.startActivity(detailIntent);
               }
            } else {
               // This detail launch carries the custom menu list, docLevel and alert flag, so the
               // next screen keeps the same context.
               Intent detailIntent = new Intent(docTocActivity, EventDetailActivity.class);
               detailIntent.putExtra("EventID", eventIdStr);
               detailIntent.putExtra("eventName", DocTocActivity.getEventName(docTocActivity));
               detailIntent.putExtra("PubGUID", DocTocActivity.getPubGuid(docTocActivity));
               detailIntent.putExtra("PubTitle", DocTocActivity.getPubTitle(docTocActivity));
               detailIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
               detailIntent.putExtra("customMenu", docTocActivity.eventIdList);
               detailIntent.putExtra("areThereAlerts", docTocActivity.hasAlerts);
               docTocActivity.startActivity(detailIntent);
            }
         }

         // The event cursor and helper are closed on every path, including when the event was not
         // found and nothing was launched.
         eventCursor.close();
         dbHelper.close();
      } else if (url.startsWith("icoc-ev:")) {
         // icoc-ev: carries an action code, not an id. findEventIdByAction maps it, within the
         // publication named by pubIdString, to an event id string that must parse as an integer.
         // This detail launch passes no docLevel or customMenu, unlike the one from icoc:.
         String actionCode = url.substring(8);
         actionCode = docTocActivity.findEventIdByAction(docTocActivity.pubIdString, actionCode);
         String eventName = docTocActivity.getEventNameById(Integer.parseInt(actionCode));
         Intent intent = new Intent(docTocActivity, EventDetailActivity.class);
         intent.putExtra("EventID", actionCode);
         intent.putExtra("eventName", eventName);
         intent.putExtra("PubGUID", DocTocActivity.getPubGuid(docTocActivity));
         intent.putExtra("PubTitle", DocTocActivity.getPubTitle(docTocActivity));
         intent.putExtra("areThereAlerts", docTocActivity.hasAlerts);
         docTocActivity.startActivity(intent);
      } else if (url.startsWith("icoc-ir:")) {
         // icoc-ir: maps an action code to an event id as above, then chooses the screen by the
         // event's form. A non-empty FORMGUID opens the live form under the event's own
         // publication. A null or empty FORMGUID, no row, or a failed moveToFirst each open the
         // incident report screen with the same extras.
         String actionCode = url.substring(8);
         actionCode = docTocActivity.findEventIdByAction(docTocActivity.pubIdString, actionCode);
         int eventId = Integer.parseInt(actionCode);
         String eventName = docTocActivity.getEventNameById(eventId);
         ContentStore irDbHelper = DbUtils.openDocTocDatabase(docTocActivity);
         Cursor irCursor = irDbHelper.queryEventForm(eventId);
         if (irCursor.getCount() > 0) {
            if (irCursor.moveToFirst()) {
               String formGuid = ContentStore.readString(irCursor, "FORMGUID");
               if (formGuid != null) {
                  if (formGuid.length() > 0) {
                     // The publication GUID comes from the event's RELEVENTTOPUB id, so a form
                     // event reached from another plan opens under its own publication.
                     Cursor pubDetail = irDbHelper.queryPublicationById(Long.parseLong(ContentStore.readString(irCursor, "RELEVENTTOPUB")));
                     String pubGuid = ContentStore.readString(pubDetail, "PUBGUID");
                     pubDetail.close();
                     Intent liveForm = new Intent(docTocActivity, LiveFormActivity.class);
                     liveForm.putExtra("formGUID", formGuid);
                     liveForm.putExtra("pubGUID", pubGuid);
                     liveForm.putExtra("EventID", actionCode);
                     liveForm.putExtra("fromDocToc", true);
                     liveForm.putExtra("eventName", eventName);
                     irDbHelper.close();
                     docTocActivity.startActivity(liveForm);
                  } else {
                     Intent reportIntent = new Intent(docTocActivity, IncidentReportActivity.class);
                     reportIntent.putExtra("eventID", actionCode);
                     reportIntent.putExtra("pubGUID", DocTocActivity.getPubGuid(docTocActivity));
                     reportIntent.putExtra("planName", DocTocActivity.getPubTitle(docTocActivity));
                     reportIntent.putExtra("pubLibraryTitle", DocTocActivity.getPubLibraryTitle(docTocActivity));
                     reportIntent.putExtra("pubLibraryGUID", DocTocActivity.getPubLibraryGuid(docTocActivity));
                     reportIntent.putExtra("eventName", eventName);
                     reportIntent.putExtra("fromDocToc", true);
                     reportIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
                     docTocActivity.startActivity(reportIntent);
                  }
               } else {
                  Intent reportIntent = new Intent(docTocActivity, IncidentReportActivity.class);
                  reportIntent.putExtra("eventID", actionCode);
                  reportIntent.putExtra("pubGUID", DocTocActivity.getPubGuid(docTocActivity));
                  reportIntent.putExtra("planName", DocTocActivity.getPubTitle(docTocActivity));
                  reportIntent.putExtra("pubLibraryTitle", DocTocActivity.getPubLibraryTitle(docTocActivity));
                  reportIntent.putExtra("pubLibraryGUID", DocTocActivity.getPubLibraryGuid(docTocActivity));
                  reportIntent.putExtra("eventName", eventName);
                  reportIntent.putExtra("fromDocToc", true);
                  reportIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
                  docTocActivity.startActivity(reportIntent);
               }
            } else {
               Intent reportIntent = new Intent(docTocActivity, IncidentReportActivity.class);
               reportIntent.putExtra("eventID", actionCode);
               reportIntent.putExtra("pubGUID", DocTocActivity.getPubGuid(docTocActivity));
               reportIntent.putExtra("planName", DocTocActivity.getPubTitle(docTocActivity));
               reportIntent.putExtra("pubLibraryTitle", DocTocActivity.getPubLibraryTitle(docTocActivity));
               reportIntent.putExtra("pubLibraryGUID", DocTocActivity.getPubLibraryGuid(docTocActivity));
               reportIntent.putExtra("eventName", eventName);
               reportIntent.putExtra("fromDocToc", true);
               reportIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
               docTocActivity.startActivity(reportIntent);
            }
         } else {
            Intent reportIntent = new Intent(docTocActivity, IncidentReportActivity.class);
            reportIntent.putExtra("eventID", actionCode);
            reportIntent.putExtra("pubGUID", DocTocActivity.getPubGuid(docTocActivity));
            reportIntent.putExtra("planName", DocTocActivity.getPubTitle(docTocActivity));
            reportIntent.putExtra("pubLibraryTitle", DocTocActivity.getPubLibraryTitle(docTocActivity));
            reportIntent.putExtra("pubLibraryGUID", DocTocActivity.getPubLibraryGuid(docTocActivity));
            reportIntent.putExtra("eventName", eventName);
            reportIntent.putExtra("fromDocToc", true);
            reportIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
            docTocActivity.startActivity(reportIntent);
         }

         // Closed after whichever screen was launched.
         irCursor.close();
         irDbHelper.close();
      } else if (url.startsWith("icoc-irev:")) {
         // icoc-irev: makes the same choice as icoc-ir:, but its tail, ten characters in, is
         // already an event id, so no action lookup is done.
         String eventToOpen = url.substring(10);
         int eventId = Integer.parseInt(eventToOpen);
         String eventName = docTocActivity.getEventNameById(eventId);
         ContentStore irevDbHelper = DbUtils.openDocTocDatabase(docTocActivity);
         Cursor irevCursor = irevDbHelper.queryEventForm(eventId);
         if (irevCursor.getCount() > 0) {
            if (irevCursor.moveToFirst()) {
               String formGuid = ContentStore.readString(irevCursor, "FORMGUID");
               if (formGuid != null) {
                  if (formGuid.length() > 0) {
                     Cursor pubCursor = irevDbHelper.queryPublicationById(Long.parseLong(ContentStore.readString(irevCursor, "RELEVENTTOPUB")));
                     String pubGuid = ContentStore.readString(pubCursor, "PUBGUID");
                     pubCursor.close();
                     Intent liveForm = new Intent(docTocActivity, LiveFormActivity.class);
                     liveForm.putExtra("formGUID", formGuid);
                     liveForm.putExtra("pubGUID", pubGuid);
                     liveForm.putExtra("EventID", eventToOpen);
                     liveForm.putExtra("fromDocToc", true);
                     liveForm.putExtra("eventName", eventName);
                     irevDbHelper.close();
                     docTocActivity.startActivity(liveForm);
                  } else {
                     Intent reportIntent = new Intent(docTocActivity, IncidentReportActivity.class);
                     reportIntent.putExtra("eventID", eventToOpen);
                     reportIntent.putExtra("pubGUID", DocTocActivity.getPubGuid(docTocActivity));
                     reportIntent.putExtra("planName", DocTocActivity.getPubTitle(docTocActivity));
                     reportIntent.putExtra("pubLibraryTitle", DocTocActivity.getPubLibraryTitle(docTocActivity));
                     reportIntent.putExtra("pubLibraryGUID", DocTocActivity.getPubLibraryGuid(docTocActivity));
                     reportIntent.putExtra("eventName", eventName);
                     reportIntent.putExtra("fromDocToc", true);
                     reportIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
                     docTocActivity.startActivity(reportIntent);
                  }
               } else {
                  Intent reportIntent = new Intent(docTocActivity, IncidentReportActivity.class);
                  reportIntent.putExtra("eventID", eventToOpen);
                  reportIntent.putExtra("pubGUID", DocTocActivity.getPubGuid(docTocActivity));
                  reportIntent.putExtra("planName", DocTocActivity.getPubTitle(docTocActivity));
                  reportIntent.putExtra("pubLibraryTitle", DocTocActivity.getPubLibraryTitle(docTocActivity));
                  reportIntent.putExtra("pubLibraryGUID", DocTocActivity.getPubLibraryGuid(docTocActivity));
                  reportIntent.putExtra("eventName", eventName);
                  reportIntent.putExtra("fromDocToc", true);
                  reportIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
                  docTocActivity.startActivity(reportIntent);
               }
            } else {
               Intent reportIntent = new Intent(docTocActivity, IncidentReportActivity.class);
               reportIntent.putExtra("eventID", eventToOpen);
               reportIntent.putExtra("pubGUID", DocTocActivity.getPubGuid(docTocActivity));
               reportIntent.putExtra("planName", DocTocActivity.getPubTitle(docTocActivity));
               reportIntent.putExtra("pubLibraryTitle", DocTocActivity.getPubLibraryTitle(docTocActivity));
               reportIntent.putExtra("pubLibraryGUID", DocTocActivity.getPubLibraryGuid(docTocActivity));
               reportIntent.putExtra("eventName", eventName);
               reportIntent.putExtra("fromDocToc", true);
               reportIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
               docTocActivity.startActivity(reportIntent);
            }
         } else {
            Intent reportIntent = new Intent(docTocActivity, IncidentReportActivity.class);
            reportIntent.putExtra("eventID", eventToOpen);
            reportIntent.putExtra("pubGUID", DocTocActivity.getPubGuid(docTocActivity));
            reportIntent.putExtra("planName", DocTocActivity.getPubTitle(docTocActivity));
            reportIntent.putExtra("pubLibraryTitle", DocTocActivity.getPubLibraryTitle(docTocActivity));
            reportIntent.putExtra("pubLibraryGUID", DocTocActivity.getPubLibraryGuid(docTocActivity));
            reportIntent.putExtra("eventName", eventName);
            reportIntent.putExtra("fromDocToc", true);
            reportIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity));
            docTocActivity.startActivity(reportIntent);
         }

         irevCursor.close();
         irevDbHelper.close();
      } else if (url.startsWith("icoc-plan:")) {
         String pageForward = url.substring(10);
         Intent planIntent = new Intent(docTocActivity, MainActivity.class);
         // The deep link is the planLinkScheme string followed directly by //openplan?pg= and the
         // tail. So icoc-plan:P gives that scheme plus //openplan?pg=P, and MainActivity receives
         // it as intent data.
         planIntent.setData(Uri.parse(docTocActivity.getString(R.string.planLinkScheme) + "//openplan?pg=" + pageForward));
         docTocActivity.startActivity(planIntent);
      } else if (url.startsWith("icoc-plev:")) {
         // The tail must contain '?': icoc-plev:G?E gives pg=G and ev=E. Without a '?', split
         // returns one element and reading pageParts[1] throws ArrayIndexOutOfBoundsException.
         String[] pageParts = url.substring(10).split("\\?");
         String actionGuid = pageParts[0];
         String actionEvent = pageParts[1];
         Intent planIntent = new Intent(docTocActivity, MainActivity.class);
         planIntent.setData(Uri.parse(docTocActivity.getString(R.string.planLinkScheme) + "//openplan?pg=" + actionGuid + "&ev=" + actionEvent));
         docTocActivity.startActivity(planIntent);
      } else {
         // Store links go to whichever app handles ACTION_VIEW for them, and the method returns at
         // once.
         if (url.startsWith("market://")) {
            Uri newUrl = Uri.parse(url);
            docTocActivity.startActivity(new Intent("android.intent.action.VIEW", newUrl));
            return true;
         }

         // menu:, menug: and menul: each open a nested table-of-contents screen and differ only in
         // prefix length and layoutMethod (Default, Grid, Linear). The tail is split on ';' into
         // the event list, text color, mute color and outline color. Example: menu:1,2;#000;#777
         // gives list 1,2, text #000 and mute #777, and keeps the previous outline color.
         if (url.startsWith("menu:")) {
            Intent menuIntent = new Intent(docTocActivity, DocTocActivity.class);
            String menuStringOnly = url.substring(5);
            String[] menuColorCheck = menuStringOnly.split(";");
            // Colors are written to the activity's fields rather than locals. Any color a link
            // leaves out keeps its value from an earlier menu link and is passed on again.
            if (menuColorCheck.length > 0) {
               menuStringOnly = menuColorCheck[0];
               if (menuColorCheck.length > 1) {
                  docTocActivity.customTextColor = menuColorCheck[1];
                  if (menuColorCheck.length > 2) {
                     docTocActivity.customMuteColor = menuColorCheck[2];
                     if (menuColorCheck.length > 3) {
                        docTocActivity.customOutlineColor = menuColorCheck[3];
                     }
                  }
               }
            }

            // getCustomMenuEventName receives the full URL, with prefix and colors included.
            String customMenuName = docTocActivity.getCustomMenuEventName(url);
            menuIntent.putExtra("PubGUID", DocTocActivity.getPubGuid(docTocActivity));
            menuIntent.putExtra("eventList", menuStringOnly);
            menuIntent.putExtra("altTitle", customMenuName);
            menuIntent.putExtra("layoutMethod", "Default");
            menuIntent.putExtra("custTextColor", docTocActivity.customTextColor);
            menuIntent.putExtra("custMuteColor", docTocActivity.customMuteColor);
            menuIntent.putExtra("custOutlineColor", docTocActivity.customOutlineColor);
            // docLevel grows by one for each nested menu screen opened from here.
            menuIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity) + 1);
            docTocActivity.startActivity(menuIntent);
         } else if (url.startsWith("menug:")) {
            Intent menuIntent = new Intent(docTocActivity, DocTocActivity.class);
            String menuStringOnly = url.substring(6);
            String[] menuColorCheck = menuStringOnly.split(";");
            if (menuColorCheck.length > 0) {
               menuStringOnly = menuColorCheck[0];
               if (menuColorCheck.length > 1) {
                  docTocActivity.customTextColor = menuColorCheck[1];
                  if (menuColorCheck.length > 2) {
                     docTocActivity.customMuteColor = menuColorCheck[2];
                     if (menuColorCheck.length > 3) {
                        docTocActivity.customOutlineColor = menuColorCheck[3];
                     }
                  }
               }
            }

            String customMenuName = docTocActivity.getCustomMenuEventName(url);
            menuIntent.putExtra("PubGUID", DocTocActivity.getPubGuid(docTocActivity));
            menuIntent.putExtra("eventList", menuStringOnly);
            menuIntent.putExtra("altTitle", customMenuName);
            menuIntent.putExtra("layoutMethod", "Grid");
            menuIntent.putExtra("custTextColor", docTocActivity.customTextColor);
            menuIntent.putExtra("custMuteColor", docTocActivity.customMuteColor);
            menuIntent.putExtra("custOutlineColor", docTocActivity.customOutlineColor);
            menuIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity) + 1);
            docTocActivity.startActivity(menuIntent);
         } else if (url.startsWith("menul:")) {
            Intent menuIntent = new Intent(docTocActivity, DocTocActivity.class);
            String menuStringOnly = url.substring(6);
            String[] menuColorCheck = menuStringOnly.split(";");
            if (menuColorCheck.length > 0) {
               menuStringOnly = menuColorCheck[0];
               if (menuColorCheck.length > 1) {
                  docTocActivity.customTextColor = menuColorCheck[1];
                  if (menuColorCheck.length > 2) {
                     docTocActivity.customMuteColor = menuColorCheck[2];
                     if (menuColorCheck.length > 3) {
                        docTocActivity.customOutlineColor = menuColorCheck[3];
                     }
                  }
               }
            }

            String customMenuName = docTocActivity.getCustomMenuEventName(url);
            menuIntent.putExtra("PubGUID", DocTocActivity.getPubGuid(docTocActivity));
            menuIntent.putExtra("eventList", menuStringOnly);
            menuIntent.putExtra("altTitle", customMenuName);
            menuIntent.putExtra("layoutMethod", "Linear");
            menuIntent.putExtra("custTextColor", docTocActivity.customTextColor);
            menuIntent.putExtra("custMuteColor", docTocActivity.customMuteColor);
            menuIntent.putExtra("custOutlineColor", docTocActivity.customOutlineColor);
            menuIntent.putExtra("docLevel", DocTocActivity.getDocLevel(docTocActivity) + 1);
            docTocActivity.startActivity(menuIntent);
         } else if (url.startsWith("push-template")) {
            // Opens the backend PushTemplate page. The stored account is read, a URL is built with
            // the publication GUID, email, password and device guid, and the last two are cut off
            // into postData before WebViewActivity starts. The poll and notification branches
            // below repeat this flow with other pages and keys.
            ContentStore templateHelper = DbUtils.openDocTocDatabase(docTocActivity);
            String devGuid = "";
            String authEmail = "";
            String authPwd = "";
            Cursor authInfo = templateHelper.queryAccountSettings();
            // Credentials are read only when an account-settings row exists. Otherwise all three
            // values stay empty.
            if (authInfo.getCount() > 0 && authInfo.moveToFirst()) {
               authEmail = templateHelper.getAccountEmail();
               authPwd = templateHelper.getAccountPassword();
               devGuid = templateHelper.getAppDevGuid();
            }

            authInfo.close();
            templateHelper.close();
            StringBuilder pageUrl = new StringBuilder("https://responseplanner.example/AppBackend/PushTemplate/");
            pageUrl.append("?PS_GUID=" + DocTocActivity.getPubGuid(docTocActivity));

            try {
               // The email is always encoded, so '@' becomes %40 and spaces become '+' before it
               // enters the query.
               authEmail = URLEncoder.encode(authEmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            pageUrl.append("&em=" + authEmail);
            // With no email, the password and device guid are ignored and empty pw and adg fields
            // are appended. That keeps the pw marker that takeSecretFields needs.
            if (authEmail.length() > 0) {
               // The password is encoded only when it is non-empty. An empty one is appended as
               // is.
               if (authPwd != null && authPwd.length() > 0) {
                  try {
                     authPwd = URLEncoder.encode(authPwd, "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }
               }

               DbUtils.appendJoined("&pw=", authPwd, pageUrl);

               try {
                  devGuid = URLEncoder.encode(devGuid, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               DbUtils.appendJoined("&adg=", devGuid, pageUrl);
            } else {
               pageUrl.append("&pw=&adg=");
            }

            // pw and adg leave the query here and travel as postData, with goingTo naming the
            // page. The URL keeps only the GUID and the email.
            String secretFields = takeSecretFields(pageUrl);
            Intent webIntent = new Intent(docTocActivity, WebViewActivity.class);
            webIntent.putExtra("urlLoad", pageUrl.toString());
            webIntent.putExtra("postData", secretFields);
            webIntent.putExtra("goingTo", "PushTemplate");
            // The screen title is the publication title, or the current event name when that title
            // is empty.
            if (DocTocActivity.getPubTitle(docTocActivity).length() > 0) {
               webIntent.putExtra("titleLoad", DocTocActivity.getPubTitle(docTocActivity));
            } else {
               webIntent.putExtra("titleLoad", DocTocActivity.getEventName(docTocActivity));
            }

            docTocActivity.startActivity(webIntent);
         } else if (url.startsWith("poll-start")) {
            // Same flow as push-template, for the PollStart page with the PS_GUID key.
            ContentStore startPollStore = DbUtils.openDocTocDatabase(docTocActivity);
            String devGuid = "";
            String authEmail = "";
            String authPwd = "";
            Cursor authInfo = startPollStore.queryAccountSettings();
            if (authInfo.getCount() > 0 && authInfo.moveToFirst()) {
               authEmail = startPollStore.getAccountEmail();
               authPwd = startPollStore.getAccountPassword();
               devGuid = startPollStore.getAppDevGuid();
            }

            authInfo.close();
            startPollStore.close();
            StringBuilder pageUrl = new StringBuilder("https://responseplanner.example/AppBackend/PollStart/");
            pageUrl.append("?PS_GUID=" + DocTocActivity.getPubGuid(docTocActivity));

            try {
               authEmail = URLEncoder.encode(authEmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            pageUrl.append("&em=" + authEmail);
            if (authEmail.length() > 0) {
               if (authPwd != null && authPwd.length() > 0) {
                  try {
                     authPwd = URLEncoder.encode(authPwd, "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }
               }

               DbUtils.appendJoined("&pw=", authPwd, pageUrl);

               try {
                  devGuid = URLEncoder.encode(devGuid, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               DbUtils.appendJoined("&adg=", devGuid, pageUrl);
            } else {
               pageUrl.append("&pw=&adg=");
            }

            String secretFields = takeSecretFields(pageUrl);
            Intent webIntent = new Intent(docTocActivity, WebViewActivity.class);
            webIntent.putExtra("urlLoad", pageUrl.toString());
            webIntent.putExtra("postData", secretFields);
            webIntent.putExtra("goingTo", "PollStart");
            if (DocTocActivity.getPubTitle(docTocActivity).length() > 0) {
               webIntent.putExtra("titleLoad", DocTocActivity.getPubTitle(docTocActivity));
            } else {
               webIntent.putExtra("titleLoad", DocTocActivity.getEventName(docTocActivity));
            }

            docTocActivity.startActivity(webIntent);
         } else if (url.startsWith("poll-manage")) {
            // Same flow, for the PollManage page. The GUID key here is PM_GUID.
            ContentStore pollManageHelper = DbUtils.openDocTocDatabase(docTocActivity);
            String devGuid = "";
            String authEmail = "";
            String authPwd = "";
            Cursor authInfo = pollManageHelper.queryAccountSettings();
            if (authInfo.getCount() > 0 && authInfo.moveToFirst()) {
               authEmail = pollManageHelper.getAccountEmail();
               authPwd = pollManageHelper.getAccountPassword();
               devGuid = pollManageHelper.getAppDevGuid();
            }

            authInfo.close();
            pollManageHelper.close();
            StringBuilder pageUrl = new StringBuilder("https://responseplanner.example/AppBackend/PollManage/");
            pageUrl.append("?PM_GUID=" + DocTocActivity.getPubGuid(docTocActivity));

            try {
               authEmail = URLEncoder.encode(authEmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            pageUrl.append("&em=" + authEmail);
            if (authEmail.length() > 0) {
               if (authPwd != null && authPwd.length() > 0) {
                  try {
                     authPwd = URLEncoder.encode(authPwd, "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }
               }

               DbUtils.appendJoined("&pw=", authPwd, pageUrl);

               try {
                  devGuid = URLEncoder.encode(devGuid, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               DbUtils.appendJoined("&adg=", devGuid, pageUrl);
            } else {
               pageUrl.append("&pw=&adg=");
            }

            String secretFields = takeSecretFields(pageUrl);
            Intent webIntent = new Intent(docTocActivity, WebViewActivity.class);
            webIntent.putExtra("urlLoad", pageUrl.toString());
            webIntent.putExtra("postData", secretFields);
            webIntent.putExtra("goingTo", "PollManage");
            if (DocTocActivity.getPubTitle(docTocActivity).length() > 0) {
               webIntent.putExtra("titleLoad", DocTocActivity.getPubTitle(docTocActivity));
            } else {
               webIntent.putExtra("titleLoad", DocTocActivity.getEventName(docTocActivity));
            }

            docTocActivity.startActivity(webIntent);
         } else if (url.startsWith("poll-view")) {
            // Same flow, for the PollView page with the PV_GUID key.
            ContentStore pollHelper = DbUtils.openDocTocDatabase(docTocActivity);
            String devGuid = "";
            String authEmail = "";
            String authPwd = "";
            Cursor authInfo = pollHelper.queryAccountSettings();
            if (authInfo.getCount() > 0 && authInfo.moveToFirst()) {
               authEmail = pollHelper.getAccountEmail();
               authPwd = pollHelper.getAccountPassword();
               devGuid = pollHelper.getAppDevGuid();
            }

            authInfo.close();
            pollHelper.close();
            StringBuilder pageUrl = new StringBuilder("https://responseplanner.example/AppBackend/PollView/");
            pageUrl.append("?PV_GUID=" + DocTocActivity.getPubGuid(docTocActivity));

            try {
               authEmail = URLEncoder.encode(authEmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            pageUrl.append("&em=" + authEmail);
            if (authEmail.length() > 0) {
               if (authPwd != null && authPwd.length() > 0) {
                  try {
                     authPwd = URLEncoder.encode(authPwd, "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }
               }

               DbUtils.appendJoined("&pw=", authPwd, pageUrl);

               try {
                  devGuid = URLEncoder.encode(devGuid, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               DbUtils.appendJoined("&adg=", devGuid, pageUrl);
            } else {
               pageUrl.append("&pw=&adg=");
            }

            String secretFields = takeSecretFields(pageUrl);
            Intent webIntent = new Intent(docTocActivity, WebViewActivity.class);
            webIntent.putExtra("urlLoad", pageUrl.toString());
            webIntent.putExtra("postData", secretFields);
            webIntent.putExtra("goingTo", "PollView");
            if (DocTocActivity.getPubTitle(docTocActivity).length() > 0) {
               webIntent.putExtra("titleLoad", DocTocActivity.getPubTitle(docTocActivity));
            } else {
               webIntent.putExtra("titleLoad", DocTocActivity.getEventName(docTocActivity));
            }

            docTocActivity.startActivity(webIntent);
         } else if (url.startsWith("chatplan")) {
            // substring(9) skips chatplan and one separator, so chatplan:15 gives event id 15. It
            // must parse as an integer for the lookup below.
            String eventString = url.substring(9);
            ContentStore socketHelper = DbUtils.openDocTocDatabase(docTocActivity);
            String authEmail = "";
            String devGuid = "";
            String authPwd = "";
            String pubGuid = "";
            Cursor authInfo = socketHelper.queryAccountSettings();
            if (authInfo.getCount() > 0 && authInfo.moveToFirst()) {
               authEmail = socketHelper.getAccountEmail();
               authPwd = socketHelper.getAccountPassword();
               devGuid = socketHelper.getAppDevGuid();
            }

            authInfo.close();
            // The event's publication is resolved through its RELEVENTTOPUB id. An event that is
            // not found gives id 0, and a publication that is not found leaves pubGuid empty.
            Cursor eventDetails = socketHelper.queryEventDetails(Integer.parseInt(eventString));
            long relToPub = eventDetails != null && eventDetails.getCount() > 0 && eventDetails.moveToFirst()
                  ? Long.parseLong(ContentStore.readString(eventDetails, "RELEVENTTOPUB")) : 0L;
            eventDetails.close();
            Cursor pubDetails = socketHelper.queryPublicationById(relToPub);
            if (pubDetails != null && pubDetails.getCount() > 0 && pubDetails.moveToFirst()) {
               pubGuid = ContentStore.readString(pubDetails, "PUBGUID");
            }

            pubDetails.close();
            socketHelper.close();
            String socketPageUrl = "https://collab.responseplanner.example".concat("/CollabPlanChatMVC/ChatPlan");
            StringBuilder socketData = new StringBuilder();
            // When the event belongs to a different publication than the one on screen, PubGUID is
            // the event's own and RefPubGUID is the current one. Otherwise, or when the lookup
            // failed, PubGUID is the current one and RefPubGUID is empty. Example: an event of
            // plan B viewed from plan A gives PubGUID=B&RefPubGUID=A.
            if (pubGuid.length() > 0) {
               if (!pubGuid.equals(DocTocActivity.getPubGuid(docTocActivity))) {
                  socketData.append("PubGUID=".concat(pubGuid));
                  socketData.append("&RefPubGUID=" + DocTocActivity.getPubGuid(docTocActivity));
               } else {
                  socketData.append("PubGUID=" + DocTocActivity.getPubGuid(docTocActivity));
                  socketData.append("&RefPubGUID=");
               }
            } else {
               socketData.append("PubGUID=" + DocTocActivity.getPubGuid(docTocActivity));
               socketData.append("&RefPubGUID=");
            }

            // The event id is appended as it came in the URL, without encoding.
            DbUtils.appendJoined("&EventID=", eventString, socketData);

            try {
               authEmail = URLEncoder.encode(authEmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            socketData.append("&em=" + authEmail);
            if (authEmail.length() > 0) {
               if (authPwd != null && authPwd.length() > 0) {
                  try {
                     authPwd = URLEncoder.encode(authPwd, "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }
               }

               DbUtils.appendJoined("&pw=", authPwd, socketData);

               try {
                  devGuid = URLEncoder.encode(devGuid, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               DbUtils.appendJoined("&adg=", devGuid, socketData);
            } else {
               socketData.append("&pw=&adg=");
            }

            // The whole body, credentials included, is sent as postData to a page URL with no
            // query string, so takeSecretFields is not used here. goingTo socket marks the
            // collaboration page. The title is the event name only.
            Intent webIntent = new Intent(docTocActivity, WebViewActivity.class);
            webIntent.putExtra("urlLoad", socketPageUrl);
            webIntent.putExtra("postData", socketData.toString());
            webIntent.putExtra("titleLoad", DocTocActivity.getEventName(docTocActivity));
            webIntent.putExtra("goingTo", "socket");
            docTocActivity.startActivity(webIntent);
         } else if (url.startsWith("taskplan")) {
            // Same body as chatplan, for the TaskPlan page. Only the title differs: it prefers the
            // publication title.
            String eventString = url.substring(9);
            ContentStore socketHelper = DbUtils.openDocTocDatabase(docTocActivity);
            String authEmail = "";
            String devGuid = "";
            String authPwd = "";
            String pubGuid = "";
            Cursor authInfo = socketHelper.queryAccountSettings();
            if (authInfo.getCount() > 0 && authInfo.moveToFirst()) {
               authEmail = socketHelper.getAccountEmail();
               authPwd = socketHelper.getAccountPassword();
               devGuid = socketHelper.getAppDevGuid();
            }

            authInfo.close();
            Cursor eventDetails = socketHelper.queryEventDetails(Integer.parseInt(eventString));
            long relToPub = eventDetails != null && eventDetails.getCount() > 0 && eventDetails.moveToFirst()
                  ? Long.parseLong(ContentStore.readString(eventDetails, "RELEVENTTOPUB")) : 0L;
            eventDetails.close();
            Cursor pubDetails = socketHelper.queryPublicationById(relToPub);
            if (pubDetails != null && pubDetails.getCount() > 0 && pubDetails.moveToFirst()) {
               pubGuid = ContentStore.readString(pubDetails, "PUBGUID");
            }

            pubDetails.close();
            socketHelper.close();
            String socketPageUrl = "https://collab.responseplanner.example".concat("/CollabPlanChatMVC/TaskPlan");
            StringBuilder socketData = new StringBuilder();
            if (pubGuid.length() > 0) {
               if (!pubGuid.equals(DocTocActivity.getPubGuid(docTocActivity))) {
                  socketData.append("PubGUID=".concat(pubGuid));
                  socketData.append("&RefPubGUID=" + DocTocActivity.getPubGuid(docTocActivity));
               } else {
                  socketData.append("PubGUID=" + DocTocActivity.getPubGuid(docTocActivity));
                  socketData.append("&RefPubGUID=");
               }
            } else {
               socketData.append("PubGUID=" + DocTocActivity.getPubGuid(docTocActivity));
               socketData.append("&RefPubGUID=");
            }

            DbUtils.appendJoined("&EventID=", eventString, socketData);

            try {
               authEmail = URLEncoder.encode(authEmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            socketData.append("&em=" + authEmail);
            if (authEmail.length() > 0) {
               if (authPwd != null && authPwd.length() > 0) {
                  try {
                     authPwd = URLEncoder.encode(authPwd, "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }
               }

               DbUtils.appendJoined("&pw=", authPwd, socketData);

               try {
                  devGuid = URLEncoder.encode(devGuid, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               DbUtils.appendJoined("&adg=", devGuid, socketData);
            } else {
               socketData.append("&pw=&adg=");
            }

            Intent webIntent = new Intent(docTocActivity, WebViewActivity.class);
            webIntent.putExtra("urlLoad", socketPageUrl);
            webIntent.putExtra("postData", socketData.toString());
            if (DocTocActivity.getPubTitle(docTocActivity).length() > 0) {
               webIntent.putExtra("titleLoad", DocTocActivity.getPubTitle(docTocActivity));
            } else {
               webIntent.putExtra("titleLoad", DocTocActivity.getEventName(docTocActivity));
            }

            webIntent.putExtra("goingTo", "socket");
            docTocActivity.startActivity(webIntent);
         } else if (url.startsWith("notif-send")) {
            ContentStore notifHelper = DbUtils.openDocTocDatabase(docTocActivity);
            String authEmail = "";
            String devGuid = "";
            String authPwd = "";
            Cursor authInfo = notifHelper.queryAccountSettings();
            if (authInfo.getCount() > 0 && authInfo.moveToFirst()) {
               authEmail = notifHelper.getAccountEmail();
               authPwd = notifHelper.getAccountPassword();
               devGuid = notifHelper.getAppDevGuid();
            }

            authInfo.close();
            notifHelper.close();
            StringBuilder pushUrl = new StringBuilder("https://responseplanner.example/AppBackend/SendNotification/");
            // notif-send is ten characters long. A URL longer than eleven carries a publication
            // GUID after one separator, so notif-send:G targets G. notif-send or notif-send: alone
            // targets the publication on screen. The GUID tail is appended without encoding.
            if (url.length() > 11) {
               DbUtils.appendJoined("?PUB_GUID=", url.substring(11), pushUrl);
            } else {
               pushUrl.append("?PUB_GUID=" + DocTocActivity.getPubGuid(docTocActivity));
            }

            try {
               authEmail = URLEncoder.encode(authEmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            pushUrl.append("&em=" + authEmail);
            if (authEmail.length() > 0) {
               if (authPwd != null && authPwd.length() > 0) {
                  try {
                     authPwd = URLEncoder.encode(authPwd, "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }
               }

               DbUtils.appendJoined("&pw=", authPwd, pushUrl);

               try {
                  devGuid = URLEncoder.encode(devGuid, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               DbUtils.appendJoined("&adg=", devGuid, pushUrl);
            } else {
               pushUrl.append("&pw=&adg=");
            }

            // As with the other backend pages, the credentials leave the URL and go as postData.
            String secretFields = takeSecretFields(pushUrl);
            Intent webIntent = new Intent(docTocActivity, WebViewActivity.class);
            webIntent.putExtra("urlLoad", pushUrl.toString());
            webIntent.putExtra("postData", secretFields);
            webIntent.putExtra("goingTo", "SendNotification");
            if (DocTocActivity.getPubTitle(docTocActivity).length() > 0) {
               webIntent.putExtra("titleLoad", DocTocActivity.getPubTitle(docTocActivity));
            } else {
               webIntent.putExtra("titleLoad", DocTocActivity.getEventName(docTocActivity));
            }

            docTocActivity.startActivity(webIntent);
         } else if (url.startsWith("notif-view")) {
            // Same as notif-send, for the SendNotificationLog page.
            ContentStore notifHelper = DbUtils.openDocTocDatabase(docTocActivity);
            String authEmail = "";
            String devGuid = "";
            String authPwd = "";
            Cursor authInfo = notifHelper.queryAccountSettings();
            if (authInfo.getCount() > 0 && authInfo.moveToFirst()) {
               authEmail = notifHelper.getAccountEmail();
               authPwd = notifHelper.getAccountPassword();
               devGuid = notifHelper.getAppDevGuid();
            }

            authInfo.close();
            notifHelper.close();
            StringBuilder pushUrl = new StringBuilder("https://responseplanner.example/AppBackend/SendNotificationLog/");
            if (url.length() > 11) {
               DbUtils.appendJoined("?PUB_GUID=", url.substring(11), pushUrl);
            } else {
               pushUrl.append("?PUB_GUID=" + DocTocActivity.getPubGuid(docTocActivity));
            }

            try {
               authEmail = URLEncoder.encode(authEmail, "UTF-8");
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

            pushUrl.append("&em=" + authEmail);
            if (authEmail.length() > 0) {
               if (authPwd != null && authPwd.length() > 0) {
                  try {
                     authPwd = URLEncoder.encode(authPwd, "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
                  }
               }

               DbUtils.appendJoined("&pw=", authPwd, pushUrl);

               try {
                  devGuid = URLEncoder.encode(devGuid, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
               }

               DbUtils.appendJoined("&adg=", devGuid, pushUrl);
            } else {
               pushUrl.append("&pw=&adg=");
            }

            String secretFields = takeSecretFields(pushUrl);
            Intent webIntent = new Intent(docTocActivity, WebViewActivity.class);
            webIntent.putExtra("urlLoad", pushUrl.toString());
            webIntent.putExtra("postData", secretFields);
            webIntent.putExtra("goingTo", "SendNotificationLog");
            if (DocTocActivity.getPubTitle(docTocActivity).length() > 0) {
               webIntent.putExtra("titleLoad", DocTocActivity.getPubTitle(docTocActivity));
            } else {
               webIntent.putExtra("titleLoad", DocTocActivity.getEventName(docTocActivity));
            }

            docTocActivity.startActivity(webIntent);
         } else if (url.length() > 4) {
            int colonLocation = url.indexOf(":");
            if (colonLocation > 0 && colonLocation < url.length()) {
               // Example: tel:123%20456 gives prefix tel, title Confirm Call and message 123 456.
               // An unknown scheme foo:x gives the title Please confirm foo. For http and https
               // the whole URL is shown. Only %20 is decoded.
               String actionPrefix = url.substring(0, colonLocation).toLowerCase();
               String confirmTitle = DbUtils.concatStrings("Please confirm ", actionPrefix);
               String actionString = url.substring(colonLocation + 1).replace("%20", " ");
               if (actionPrefix.equals("sms")) {
                  confirmTitle = "Confirm Text";
               }

               if (actionPrefix.equals("mailto")) {
                  confirmTitle = "Confirm Email";
               }

               if (actionPrefix.equals("tel")) {
                  confirmTitle = "Confirm Call";
               }

               if (actionPrefix.equals("http")) {
                  confirmTitle = "Confirm Website Visit";
                  actionString = url;
               }

               if (actionPrefix.equals("https")) {
                  confirmTitle = "Confirm Secure Website Visit";
                  actionString = url;
               }

               // The untouched URL is stored on the activity before the dialog opens. The dialog
               // itself receives only the title and message.
               DocTocActivity.setPendingUrl(docTocActivity, url);
               ConfirmDialogFragment.newInstance(docTocActivity, confirmTitle, actionString).show(docTocActivity.getSupportFragmentManager(), "ConfirmDialog");
            }
         }
      }

      // Every URL on this screen is consumed, including ones that did nothing.
      return true;
   }

   /**
    * Each mode undoes what onPageStarted did: the web view becomes visible and the loading layout
    * is hidden. The account screens also inject scripts, and the two form screens start location
    * work while no fix has been counted.
    */
   @Override
   public void onPageFinished(WebView view, String url) {
      switch (this.mode) {
         case 0: {
            // The account page stays hidden while the URL decides what happens. Only the login
            // branch and the fallback branch show it again.
            view.setVisibility(View.INVISIBLE);
            AccountActivity accountActivity = (AccountActivity) this.activity;
            // Branches are tested in order, so a URL containing both Default and login39 takes
            // this one. A stored password longer than one character counts as an existing account
            // and restarts the main screen. Otherwise the page's hidden AppDevGUID and AppDevEmail
            // values go to icocInterface.storeSSO, and the script's result is delivered to
            // ResultCallback.
            if (url.contains("Default")) {
               ContentStore helper = new ContentStore(accountActivity, 17);
               helper.openDatabase();
               String password = helper.getAccountPassword();
               helper.close();
               if (password != null && password.length() > 1) {
                  accountActivity.restartMainActivity();
                  accountActivity.clearWebData();
               } else {
                  accountActivity.webView.evaluateJavascript("javascript: (function() {var f1 = document.forms[0]; if (f1) {var t1=document.getElementById('AppDevGUID');var t2=document.getElementById('AppDevEmail');var t3=document.getElementById('AppAuthBy');icocInterface.storeSSO(t2.value,t1.value);}})()", new ResultCallback(0, this));
               }
            } else if (url.contains("login39")) {
               // The login page first gets an onsubmit hook, so the email and password the user
               // submits go to icocInterface.storeAuth before the form posts. The hook passes them
               // only when the password field exists.
               accountActivity.webView.evaluateJavascript("javascript: (function() {   var f1 = document.forms[0];if (f1) {    f1.onsubmit = function() {             var t1=document.getElementById('ctl00_ContentPlaceHolder1_txtEmail');             var t2=document.getElementById('ctl00_ContentPlaceHolder1_txtPassword');             if (t2 !== null) {\t            icocInterface.storeAuth(t1.value,t2.value);            }\t                 } ;    } })()", new NoOpValueCallback(0));
               ContentStore helper = new ContentStore(accountActivity, 17);
               helper.openDatabase();
               String email = null;
               String password;
               // With authFlag set, the stored email and password are prefilled. Without it the
               // stored pair is erased, so no earlier account carries over.
               if (AccountActivity.authFlag) {
                  email = helper.getAccountEmail();
                  password = helper.getAccountPassword();
               } else {
                  helper.saveEmailAddress("");
                  helper.saveAccountPassword("");
                  password = null;
               }

               if (email != null && email.length() > 0) {
                  // escapeJs keeps the stored value inside the single-quoted literal. Without it,
                  // a quote in the value would end the string and break the script.
                  accountActivity.webView.loadUrl(DbUtils.joinThree("javascript:(function() { var v1 = document.getElementById('ctl00_ContentPlaceHolder1_txtEmail'); if (v1) {v1.value = '", escapeJs(email), "';}})();"));
               }

               if (password != null && password.length() > 0) {
                  accountActivity.webView.loadUrl(DbUtils.joinThree("javascript:(function() { var v2 = document.getElementById('ctl00_ContentPlaceHolder1_txtPassword'); if (v2) {v2.value = '", escapeJs(password), "';}})();"));
               }

               helper.close();
               super.onPageFinished(view, url);
               view.setVisibility(View.VISIBLE);
               accountActivity.clearWebData();
               accountActivity.rootLayout.setVisibility(View.GONE);
               // An already authenticated visit restarts the main screen right after the page is
               // shown.
               if (AccountActivity.authFlag) {
                  accountActivity.restartMainActivity();
               }
            } else if (url.contains("Success")) {
               // The success page ends the account flow: web data is cleared and the screen closes
               // without showing the page.
               accountActivity.clearWebData();
               accountActivity.finish();
            } else {
               super.onPageFinished(view, url);
               view.setVisibility(View.VISIBLE);
               accountActivity.clearWebData();
               accountActivity.rootLayout.setVisibility(View.GONE);
               // For other pages, an authenticated visit calls the activity's own onActivityResult
               // with request code 111, RESULT_OK and no data, the same values a passcode result
               // uses.
               if (AccountActivity.authFlag) {
                  accountActivity.onActivityResult(111, Activity.RESULT_OK, null);
               }
            }
            return;
         }
         case 1:
            // Modes 1, 3, 7, 10 and 11 simply reverse onPageStarted: the loading layout goes away
            // and the page shows.
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            ((AddPubActivity) this.activity).rootLayout.setVisibility(View.GONE);
            return;
         case 2: {
            view.setVisibility(View.VISIBLE);
            CreateAccountActivity createActivity = (CreateAccountActivity) this.activity;
            // On the login page both stored values must be non-empty before either field is
            // filled. Each script is loaded as a javascript: URL, with the value escaped by
            // escapeJs.
            if (url.endsWith("login.aspx")) {
               ContentStore helper = new ContentStore(createActivity, 17);
               helper.openDatabase();
               String email = helper.getAccountEmail();
               String password = helper.getAccountPassword();
               if (email != null && password != null && email.length() > 0 && password.length() > 0) {
                  String emailScript = DbUtils.joinThree("javascript:(function() { var v1 = document.getElementById('ctl00_ContentPlaceHolder1_txtEmail'); if (v1) {v1.value = '", escapeJs(email), "';}})();");
                  String passwordScript = DbUtils.joinThree("javascript:(function() { var v2 = document.getElementById('ctl00_ContentPlaceHolder1_txtPassword'); if (v2) {v2.value = '", escapeJs(password), "';}})();");
                  createActivity.webView.loadUrl(emailScript);
                  createActivity.webView.loadUrl(passwordScript);
               }

               helper.close();
            }

            // This is a case-insensitive match and independent of the login check above. Reaching
            // the success page starts MainActivity with the restart and authFlag extras. The
            // create screen itself is not finished here.
            if (url.toLowerCase().contains("success.aspx")) {
               Intent restartIntent = new Intent(createActivity, MainActivity.class);
               restartIntent.putExtra("restart", true);
               restartIntent.putExtra("authFlag", true);
               createActivity.startActivity(restartIntent);
            }

            super.onPageFinished(view, url);
            createActivity.mLayout.setVisibility(View.GONE);
            return;
         }
         case 3:
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            ((DocTocActivity) this.activity).rootLayout.setVisibility(View.GONE);
            return;
         case 4:
            // The detail screen uses headerLayout as its loading indicator and hides it once the
            // page has finished.
            super.onPageFinished(view, url);
            ((EventDetailActivity) this.activity).headerLayout.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            return;
         case 5: {
            super.onPageFinished(view, url);
            IncidentReportActivity incidentActivity = (IncidentReportActivity) this.activity;
            // A fixCount of 0 means no location fix has been counted yet. Updates therefore start
            // on a finished load only while no fix exists.
            if (incidentActivity.fixCount == 0) {
               incidentActivity.startLocationUpdates();
            }

            incidentActivity.rootLayout.setVisibility(View.GONE);
            return;
         }
         case 7: {
            super.onPageFinished(view, url);
            IssueManagementActivity issueActivity = (IssueManagementActivity) this.activity;
            issueActivity.webView.setVisibility(View.VISIBLE);
            issueActivity.rootLayout.setVisibility(View.GONE);
            return;
         }
         case 8: {
            super.onPageFinished(view, url);
            LiveFormActivity liveFormActivity = (LiveFormActivity) this.activity;
            if (liveFormActivity.fixCount == 0) {
               // Provider state is read first, and the GPS result is kept in locationRequested
               // because the GPS step below checks it again. Any unexpected exception in this
               // block is printed and the loading layout is still hidden.
               try {
                  liveFormActivity.locationManager = (LocationManager) liveFormActivity.getSystemService("location");
                  liveFormActivity.locationRequested = liveFormActivity.locationManager.isProviderEnabled("gps");
                  boolean networkEnabled = liveFormActivity.locationManager.isProviderEnabled("network");
                  // With neither provider enabled, every location hidden field is set to Location
                  // not available, vertical accuracy to NONE, and showLocationDialog is called.
                  if (!liveFormActivity.locationRequested && !networkEnabled) {
                     liveFormActivity.setHiddenField("ICORF_Longitude", "Location not available");
                     liveFormActivity.setHiddenField("ICORF_Latitude", "Location not available");
                     liveFormActivity.setHiddenField("ICORF_Altitude", "Location not available");
                     liveFormActivity.setHiddenField("ICORF_HorizAccuracy", "Location not available");
                     liveFormActivity.setHiddenField("ICORF_VertAccuracy", "NONE");
                     liveFormActivity.showLocationDialog();
                  } else {
                     if (networkEnabled) {
                        try {
                           // Network updates are requested at most every 60000 ms and every 10 m
                           // of movement, with the activity as listener. A SecurityException,
                           // which is thrown when location permission is missing, is printed and
                           // the flow carries on.
                           liveFormActivity.locationManager.requestLocationUpdates("network", 60000L, 10.0F, liveFormActivity);
                        } catch (SecurityException e) {
                           e.printStackTrace();
                        }

                        if (liveFormActivity.locationManager != null) {
                           try {
                              liveFormActivity.lastLocation = liveFormActivity.locationManager.getLastKnownLocation("network");
                           } catch (SecurityException e) {
                              e.printStackTrace();
                           }

                           // A cached fix goes through the same onLocationChanged path a live
                           // update takes, and then device info is sent.
                           if (liveFormActivity.lastLocation != null) {
                              liveFormActivity.onLocationChanged(liveFormActivity.lastLocation);
                              liveFormActivity.sendDeviceInfo();
                           }
                        }
                     }

                     // GPS is used only when it is enabled and the network step produced no fix. A
                     // device with a cached network fix therefore does not start GPS.
                     if (liveFormActivity.locationRequested && liveFormActivity.lastLocation == null) {
                        try {
                           liveFormActivity.locationManager.requestLocationUpdates("gps", 60000L, 10.0F, liveFormActivity);
                        } catch (SecurityException e) {
                           e.printStackTrace();
                        }

                        if (liveFormActivity.locationManager != null) {
                           try {
                              liveFormActivity.lastLocation = liveFormActivity.locationManager.getLastKnownLocation("gps");
                           } catch (SecurityException e) {
                              e.printStackTrace();
                           }

                           if (liveFormActivity.lastLocation != null) {
                              liveFormActivity.onLocationChanged(liveFormActivity.lastLocation);
                              liveFormActivity.sendDeviceInfo();
                           }
                        }
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            // The loading layout is hidden whatever happened with location.
            liveFormActivity.rootLayout.setVisibility(View.GONE);
            return;
         }
         case 9: {
            super.onPageFinished(view, url);
            MainActivity mainActivity = (MainActivity) this.activity;
            mainActivity.loadingLayout.setVisibility(View.GONE);
            // overlayShown mirrors the main screen's loading layout: onPageStarted sets it and
            // this line clears it.
            mainActivity.overlayShown = false;
            view.setVisibility(View.VISIBLE);
            return;
         }
         case 10:
            view.setVisibility(View.VISIBLE);
            ((SettingsActivity) this.activity).rootLayout.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            return;
         case 11: {
            WebViewActivity webViewActivity = (WebViewActivity) this.activity;
            // This match is case-sensitive, unlike the create-account one. Reaching the success
            // page finishes the generic web view screen, and the lines below still run on the
            // finishing activity.
            if (url.contains("Success.aspx")) {
               webViewActivity.finish();
            }

            view.setVisibility(View.VISIBLE);
            webViewActivity.rootLayout.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            return;
         }
         default:
            super.onPageFinished(view, url);
            return;
      }
   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Shows each screen's loading layout and hides or removes its web view while a page loads.
      // Modes 2, 6 and any unlisted mode keep the stock behavior.
      switch (this.mode) {
         case 0:
            // Modes 0 and 11 only hide the web view. No loading layout is shown for them.
            view.setVisibility(View.INVISIBLE);
            return;
         case 1:
            ((AddPubActivity) this.activity).rootLayout.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            return;
         case 3:
            view.setVisibility(View.INVISIBLE);
            ((DocTocActivity) this.activity).rootLayout.setVisibility(View.VISIBLE);
            return;
         case 4:
            // GONE rather than INVISIBLE, so the header takes the page's space while it loads.
            view.setVisibility(View.GONE);
            ((EventDetailActivity) this.activity).headerLayout.setVisibility(View.VISIBLE);
            return;
         case 5:
            ((IncidentReportActivity) this.activity).rootLayout.setVisibility(View.VISIBLE);
            return;
         case 7: {
            IssueManagementActivity issueActivity = (IssueManagementActivity) this.activity;
            String detailTarget = issueActivity.detailTarget;
            // A pending detail target is loaded through SyncTask.backend and then cleared. The
            // loadUrl starts another page, which calls back here, and the cleared field stops the
            // target from loading again.
            if (detailTarget != null && detailTarget.length() > 0) {
               issueActivity.webView.loadUrl(SyncTask.backend(issueActivity.detailTarget));
               issueActivity.detailTarget = "";
            }

            issueActivity.rootLayout.setVisibility(View.VISIBLE);
            issueActivity.webView.setVisibility(View.GONE);
            return;
         }
         case 8:
            ((LiveFormActivity) this.activity).rootLayout.setVisibility(View.VISIBLE);
            return;
         case 9: {
            MainActivity mainActivity = (MainActivity) this.activity;
            mainActivity.overlayShown = true;
            mainActivity.loadingLayout.setVisibility(View.VISIBLE);
            return;
         }
         case 10:
            view.setVisibility(View.INVISIBLE);
            ((SettingsActivity) this.activity).rootLayout.setVisibility(View.VISIBLE);
            return;
         case 11:
            view.setVisibility(View.INVISIBLE);
            return;
         default:
            super.onPageStarted(view, url, favicon);
            return;
      }
   }

   @Override
   public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      // Only the incident report (mode 5) reacts, and only to ERROR_HOST_LOOKUP, the code for a
      // failed host name lookup. This overload also fires for subresources, so a failed lookup of
      // any resource on the page opens the dialog. Yes and No each get a
      // ReloadDialogClickListener, told apart by 0 and 1.
      switch (this.mode) {
         case 5: {
            super.onReceivedError(view, request, error);
            if (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP) {
               AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity, R.style.AlertDialogTheme);
               dialogBuilder.setTitle(R.string.noConnectionTitle);
               dialogBuilder.setMessage(R.string.noConnectionMessage);
               dialogBuilder.setPositiveButton("Yes", new ReloadDialogClickListener(this, 0));
               dialogBuilder.setNegativeButton("No", new ReloadDialogClickListener(this, 1));
               dialogBuilder.show();
            }
            return;
         }
         default:
            super.onReceivedError(view, request, error);
            return;
      }
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Activity hostActivity = this.activity;
      // Returning true keeps the web view on its page and lets this code act on the URL. Returning
      // false lets the web view load the URL itself. Modes 3 and 10 hand off to routeIcocUrl and
      // routeSettingsUrl.
      switch (this.mode) {
         case 1: {
            AddPubActivity addPubActivity = (AddPubActivity) hostActivity;
            // An icoc: link with a query adds a publication. Example:
            // icoc:x?PubGUID=G&PubTitle=My%20Plan gives PubGUID G, title My Plan and AuthType
            // none. A link with no '?', or with '?' first, does nothing.
            if (url.startsWith("icoc:")) {
               int queryStart = url.indexOf("?");
               if (queryStart > 0) {
                  String[] pairs = url.substring(queryStart + 1).split("&");
                  HashMap<String, String> params = new HashMap<>();
                  for (int i = 0; i < pairs.length; i++) {
                     // split on '=' keeps only the text up to a second '=', so a value that
                     // contains '=' is cut there. Pairs with no value are dropped, and a repeated
                     // key keeps its last value.
                     String[] pair = pairs[i].split("=");
                     if (pair.length > 1) {
                        String value = pair[1];
                        try {
                           value = URLDecoder.decode(value, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                           e.printStackTrace();
                        }
                        params.put(pair[0], value);
                     }
                  }

                  // The password is always empty. AuthType defaults to none and PubTitle to no
                  // title when missing, and PubGUID is null when absent.
                  PublicationRequest request = new PublicationRequest();
                  request.pubGuid = params.get("PubGUID");
                  request.password = "";
                  if (params.containsKey("AuthType")) {
                     request.authType = params.get("AuthType");
                  } else {
                     request.authType = "none";
                  }

                  if (params.containsKey("PubTitle")) {
                     request.title = params.get("PubTitle");
                  } else {
                     request.title = "no title";
                  }

                  Intent intent = new Intent(addPubActivity, MainActivity.class);
                  intent.putExtra("PublicationRequest", request);
                  intent.putExtra("requestCode", addPubActivity.requestCode);
                  intent.putExtra("resultCode", Activity.RESULT_OK);
                  // FLAG_ACTIVITY_FORWARD_RESULT hands the add screen's result duty to
                  // MainActivity, which also receives the request code and RESULT_OK as extras.
                  intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                  addPubActivity.startActivity(intent);
               }
            }
            // Every URL is consumed in this mode, so the add page never navigates on its own.
            return true;
         }
         case 2: {
            CreateAccountActivity createActivity = (CreateAccountActivity) hostActivity;
            // On every navigation, the current email and password field values are read
            // asynchronously and delivered to ScriptValueCallback under indexes 0 and 1. The
            // script returns an empty string when a field is missing.
            createActivity.webView.evaluateJavascript("javascript:(function() { var v1 = document.getElementById('ctl00_ContentPlaceHolder1_txtEmail'); var rv1; if (v1) {rv1 = v1.value;} else {rv1 = \"\";} return rv1; })();", new ScriptValueCallback(this, 0));
            createActivity.webView.evaluateJavascript("javascript:(function() { var v2 = document.getElementById('ctl00_ContentPlaceHolder1_txtPassword'); var rv2; if (v2) {rv2 = v2.value;} else {rv2 = \"\";} return rv2; })();", new ScriptValueCallback(this, 1));
            // Returns false, so the web view follows the link itself.
            return false;
         }
         case 3:
            return this.routeIcocUrl(view, url);
         case 4: {
            String pubGuid = "";
            if (url.length() > 4) {
               // Only three escapes are decoded: %20 to a space, %2C to a comma and %0A to CRLF.
               // Other escapes stay as they are. The decoded form is used for everything below,
               // including the pending URL.
               String decodedUrl = url.replaceAll("%20", " ").replaceAll("%2C", ",").replaceAll("%0A", "\r\n");
               int colonLocation = decodedUrl.indexOf(":");
               if (colonLocation > 0 && colonLocation < decodedUrl.length()) {
                  String actionPrefix = decodedUrl.substring(0, colonLocation).toLowerCase();
                  String confirmTitle = DbUtils.concatStrings("Please confirm ", actionPrefix);
                  String confirmMessage = decodedUrl.substring(colonLocation + 1);
                  // file: and about: URLs load in place. Every other URL in this mode is consumed.
                  if (actionPrefix.equals("file") || actionPrefix.equals("about")) {
                     return false;
                  }

                  if (actionPrefix.equals("mailto")) {
                     confirmTitle = "Confirm Email";
                  }

                  if (actionPrefix.equals("tel")) {
                     confirmTitle = "Confirm Call";
                  }

                  if (actionPrefix.equals("http")) {
                     confirmTitle = "Confirm Website Visit";
                     confirmMessage = decodedUrl;
                  }

                  if (actionPrefix.equals("https")) {
                     confirmTitle = "Confirm Secure Website Visit";
                     confirmMessage = decodedUrl;
                  }

                  EventDetailActivity eventActivity = (EventDetailActivity) hostActivity;
                  // icovars:a,b asks for stored variables a and b of the current publication, held
                  // in the static EventDetailActivity.publicationGuid. Each non-null value is
                  // passed to the page's populate_value function and the element's onchange
                  // handler is called, so dependent fields update. Names with no row or a null
                  // value are skipped. substring(8) skips icovars: itself.
                  if (actionPrefix.equals("icovars")) {
                     for (String varName : decodedUrl.substring(8).split(",")) {
                        if (varName.length() > 0) {
                           ContentStore varDbHelper = new ContentStore(eventActivity, 17);
                           varDbHelper.openDatabase();
                           Cursor varCursor = varDbHelper.queryVariable(EventDetailActivity.publicationGuid, varName);
                           if (varCursor.getCount() > 0 && varCursor.moveToFirst()) {
                              int columnIndex = varCursor.getColumnIndex("VARVALUE");
                              if (columnIndex >= 0 ? !varCursor.isNull(columnIndex) : false) {
                                 String jsVarName = escapeJs(varName);
                                 String javascript = "javascript:(function() { populate_value('" + jsVarName + "','"
                                       + escapeStoredJs(ContentStore.readString(varCursor, "VARVALUE"))
                                       + "'); if ( document.getElementById('" + jsVarName
                                       + "').onchange ){  document.getElementById('" + jsVarName
                                       + "').onchange(); } })();";
                                 eventActivity.webView.evaluateJavascript(javascript, null);
                              }
                           }

                           varCursor.close();
                           varDbHelper.close();
                        }
                     }
                     return true;
                  }

                  // icodata:name=value stores one variable, so icodata:city=New%20York saves city
                  // as New York. Quotes are stored as \x27, which escapeStoredJs restores when the
                  // value is read. A missing value stores an empty string, and an empty name
                  // stores nothing.
                  if (actionPrefix.equals("icodata")) {
                     String[] paramParts = decodedUrl.substring(8).split("=");
                     String paramValue = paramParts.length > 1 && paramParts[1].length() > 0 ? paramParts[1] : "";
                     if (paramParts[0].length() > 0) {
                        ContentStore helper = new ContentStore(eventActivity, 17);
                        System.out.println("Parameter is " + paramParts[0]);
                        helper.openDatabase();
                        helper.saveVariable(EventDetailActivity.publicationGuid, paramParts[0], paramValue.replace("%20", " ").replace("'", "\\x27"));
                        helper.close();
                     }
                  } else if (!actionPrefix.startsWith("iba-icoc-") && !actionPrefix.startsWith("com.dudesolutions")
                        && !actionPrefix.startsWith("edu.utah.em.uheadsup")) {
                     // Any other scheme outside the three reserved app prefixes needs
                     // confirmation. The decoded URL is parked in pendingUrl, and the dialog shows
                     // the title and message chosen above.
                     eventActivity.pendingUrl = decodedUrl;
                     ConfirmDialogFragment.newInstance(eventActivity, confirmTitle, confirmMessage).show(eventActivity.getSupportFragmentManager(), "ConfirmDialog");
                  } else {
                     // Links with the reserved prefixes are handled here. openevent and openplan
                     // are checked independently, so a URL naming both does both.
                     if (decodedUrl.contains("openevent")) {
                        String[] urlParts = decodedUrl.split("=");
                        // The event code is the text after the last '='.
                        String eventCode = urlParts[urlParts.length - 1];
                        ContentStore eventDbHelper = new ContentStore(eventActivity, 17);
                        eventDbHelper.openDatabase();
                        int currentEventId = eventActivity.eventId;
                        String targetEventId;
                        String pubTitle;
                        // The target is looked up within the publication of the event now shown:
                        // first its RELEVENTTOPUB id, then the event with that code in it. If the
                        // current event, the row or the code is missing, the target id is left
                        // empty.
                        if (currentEventId > 0) {
                           Cursor planCursor = eventDbHelper.queryEventDetails(currentEventId);
                           String pubId;
                           if (planCursor != null && planCursor.moveToFirst()) {
                              pubId = ContentStore.readString(planCursor, "RELEVENTTOPUB");
                              Cursor eventCursor = eventDbHelper.queryEventByCode(pubId, eventCode);
                              targetEventId = eventCursor != null && eventCursor.moveToFirst() ? ContentStore.readString(eventCursor, "EVENTID")
                                    : "";
                              eventCursor.close();
                           } else {
                              pubId = "";
                              targetEventId = "";
                           }

                           planCursor.close();
                           if (pubId.length() > 0) {
                              Cursor pubCursor = eventDbHelper.queryPublicationById(Long.parseLong(pubId));
                              if (pubCursor != null && pubCursor.moveToFirst()) {
                                 pubGuid = ContentStore.readString(pubCursor, "PUBGUID");
                                 pubTitle = ContentStore.readString(pubCursor, "PUBTITLE");
                              } else {
                                 pubGuid = "";
                                 pubTitle = "";
                              }

                              pubCursor.close();
                           } else {
                              pubTitle = "";
                           }
                        } else {
                           pubTitle = "";
                           targetEventId = "";
                        }

                        // The static publicationGuid and the activity's planTitle are overwritten
                        // even when the lookup failed, in which case both become empty.
                        EventDetailActivity.publicationGuid = pubGuid;
                        eventActivity.planTitle = pubTitle;
                        eventDbHelper.close();
                        Intent detailIntent = new Intent(eventActivity, EventDetailActivity.class);
                        detailIntent.putExtra("EventID", targetEventId);
                        // The current event id becomes backToEventID. Integer.toString never
                        // yields an empty string, so the extra is always added.
                        String eventIdStr = Integer.toString(eventActivity.eventId);
                        eventActivity.backToEventId = eventIdStr;
                        if (eventIdStr != null && eventIdStr.length() > 0) {
                           detailIntent.putExtra("backToEventID", eventActivity.backToEventId);
                        }

                        detailIntent.putExtra("PubGUID", EventDetailActivity.publicationGuid);
                        detailIntent.putExtra("PubTitle", eventActivity.planTitle);
                        eventActivity.startActivity(detailIntent);
                     }

                     if (decodedUrl.contains("openplan")) {
                        // openplan restarts MainActivity with the decoded URL as its data.
                        Uri newUrl = Uri.parse(decodedUrl);
                        Intent planIntent = new Intent(eventActivity, MainActivity.class);
                        planIntent.putExtra("restart", true);
                        planIntent.setData(newUrl);
                        eventActivity.startActivity(planIntent);
                     }
                  }
               }
            }
            return true;
         }
         case 5: {
            PrintStream out = System.out;
            // Handled like the detail screen, with three differences. The URL is not decoded.
            // Variables are written straight into element values instead of through
            // populate_value. openevent finds the publication through the activity's pubGuid. The
            // URL is also printed to standard output.
            out.printf("URL IS: %s\n", url);
            if (url.length() > 4) {
               int colonLocation = url.indexOf(":");
               if (colonLocation > 0 && colonLocation < url.length()) {
                  String actionPrefix = url.substring(0, colonLocation).toLowerCase();
                  String confirmTitle = DbUtils.concatStrings("Please confirm ", actionPrefix);
                  String confirmMessage = url.substring(colonLocation + 1);
                  if (actionPrefix.equals("file") || actionPrefix.equals("about")) {
                     return false;
                  }

                  if (actionPrefix.equals("mailto")) {
                     confirmTitle = "Confirm Email";
                  }

                  if (actionPrefix.equals("tel")) {
                     confirmTitle = "Confirm Call";
                  }

                  if (actionPrefix.equals("http")) {
                     confirmTitle = "Confirm Website Visit";
                     confirmMessage = url;
                  }

                  if (actionPrefix.equals("https")) {
                     confirmTitle = "Confirm Secure Website Visit";
                     confirmMessage = url;
                  }
                  IncidentReportActivity incidentActivity = (IncidentReportActivity) hostActivity;
                  if (actionPrefix.equals("icovars")) {
                     for (String varName : url.substring(8).split(",")) {
                        if (varName.length() > 0) {
                           ContentStore varDbHelper = new ContentStore(incidentActivity, 17);
                           varDbHelper.openDatabase();
                           Cursor varCursor = varDbHelper.queryVariable(incidentActivity.pubGuid, varName);
                           if (varCursor.getCount() > 0 && varCursor.moveToFirst()) {
                              int columnIndex = varCursor.getColumnIndex("VARVALUE");
                              if (columnIndex >= 0 ? !varCursor.isNull(columnIndex) : false) {
                                 String jsVarName = escapeJs(varName);
                                 String javascript = "javascript:(function() { document.getElementById('" + jsVarName
                                       + "').value = '" + escapeStoredJs(ContentStore.readString(varCursor, "VARVALUE"))
                                       + "'; if ( document.getElementById('" + jsVarName
                                       + "').onchange ){  document.getElementById('" + jsVarName
                                       + "').onchange(); } })();";
                                 incidentActivity.webView.evaluateJavascript(javascript, null);
                              }
                           }

                           varCursor.close();
                           varDbHelper.close();
                        }
                     }
                     return true;
                  }

                  if (actionPrefix.equals("icodata")) {
                     String[] paramParts = url.substring(8).split("=");
                     String paramValue = paramParts.length > 1 && paramParts[1].length() > 0 ? paramParts[1] : "";
                     if (paramParts[0].length() > 0) {
                        ContentStore helper = new ContentStore(incidentActivity, 17);
                        out.println("Parameter is " + paramParts[0]);
                        helper.openDatabase();
                        helper.saveVariable(incidentActivity.pubGuid, paramParts[0], paramValue.replace("%20", " ").replace("'", "\\x27"));
                        helper.close();
                     }
                  } else if (!actionPrefix.startsWith("iba-icoc-") && !actionPrefix.startsWith("com.dudesolutions")
                        && !actionPrefix.startsWith("edu.utah.em.uheadsup")) {
                     incidentActivity.pendingUrl = url;
                     ConfirmDialogFragment.newInstance(incidentActivity, confirmTitle, confirmMessage).show(incidentActivity.getSupportFragmentManager(), "ConfirmDialog");
                  } else {
                     if (url.contains("openevent")) {
                        String[] urlParts = url.split("=");
                        String eventCode = urlParts[urlParts.length - 1];
                        ContentStore eventDbHelper = new ContentStore(incidentActivity, 17);
                        eventDbHelper.openDatabase();
                        Cursor pubCursor = eventDbHelper.queryPublicationByGuid(incidentActivity.pubGuid);
                        String pubId = ContentStore.readString(pubCursor, "PUBID");
                        pubCursor.close();
                        Cursor eventCursor = eventDbHelper.queryEventByCode(pubId, eventCode);
                        String targetEventId = ContentStore.readString(eventCursor, "EVENTID");
                        eventCursor.close();
                        eventDbHelper.close();
                        Intent detailIntent = new Intent(incidentActivity, EventDetailActivity.class);
                        detailIntent.putExtra("EventID", targetEventId);
                        detailIntent.putExtra("PubGUID", incidentActivity.pubGuid);
                        detailIntent.putExtra("PubTitle", incidentActivity.planName);
                        incidentActivity.startActivity(detailIntent);
                     }

                     if (url.contains("openplan")) {
                        Uri newUrl = Uri.parse(url);
                        Intent planIntent = new Intent(incidentActivity, MainActivity.class);
                        planIntent.setData(newUrl);
                        planIntent.putExtra("restart", true);
                        incidentActivity.startActivity(planIntent);
                     }
                  }
               }
            }
            return true;
         }
         case 6:
            if (url.startsWith("mailto:")) {
               // The recipient is everything after mailto:, trimmed, so any query part such as a
               // subject stays in the address.
               String[] recipients = {url.replaceFirst("mailto:", "").trim()};
               Intent emailIntent = new Intent("android.intent.action.SEND");
               emailIntent.setType("plain/text");
               emailIntent.putExtra("android.intent.extra.EMAIL", recipients);
               emailIntent.putExtra("android.intent.extra.SUBJECT", "Request Information");
               InfoActivity infoActivity = (InfoActivity) hostActivity;
               // The body includes the version text from buildVersionInfo, the device model and
               // the Android release.
               emailIntent.putExtra("android.intent.extra.TEXT",
                     "Please send me more information about Response Planner.\nResponsePlanner "
                     + infoActivity.buildVersionInfo("\n") + "\nDevice " + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE
                     + "\n\n");
               infoActivity.startActivity(emailIntent);
            } else {
               // Links that do not start with http return false and are left to the web view. http
               // and https pages load into this same view and are consumed.
               if (!url.startsWith("http")) {
                  return false;
               }
               view.loadUrl(url);
            }
            return true;
         case 7: {
            boolean handled;
            // Links on the issue host, or starting with the address SyncTask.backend produces for
            // it, return false and load in place. Everything else is consumed.
            if (!url.contains("https://issues.responseplanner.example") && !url.startsWith(SyncTask.backend("https://issues.responseplanner.example/"))) {
               IssueManagementActivity issueActivity = (IssueManagementActivity) hostActivity;
               if (url.contains("http")) {
                  Uri externalUri = Uri.parse(url);
                  issueActivity.startActivity(new Intent("android.intent.action.VIEW", externalUri));
               } else if (url.startsWith("intent://")) {
                  try {
                     Context context = view.getContext();
                     // Intent.parseUri reads the intent: syntax. Loading is stopped before the app
                     // is started or the fallback is loaded.
                     Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                     if (parsedIntent != null) {
                        // A page's link may only open what a browser may: browsable activities, no named component.
                        parsedIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        parsedIntent.setComponent(null);
                        parsedIntent.setSelector(null);
                        view.stopLoading();
                        // An activity is started only if one resolves for the browsable intent.
                        // Otherwise the browser_fallback_url extra, if present, loads in this
                        // view, and if there is neither, nothing happens.
                        if (context.getPackageManager().resolveActivity(parsedIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                           context.startActivity(parsedIntent);
                        } else if (parsedIntent.getStringExtra("browser_fallback_url") != null) {
                           view.loadUrl(parsedIntent.getStringExtra("browser_fallback_url"));
                        }
                     }
                  } catch (URISyntaxException e) {
                     e.printStackTrace();
                  }
               } else if (url.startsWith("tel:")) {
                  int colonLocation = url.indexOf(":");
                  if (colonLocation > 0 && colonLocation < url.length()) {
                     // actionPrefix is always tel in this branch, so the title is always Confirm
                     // Call and the message is the number with %20 shown as spaces. The raw URL
                     // waits in the activity's pending field.
                     String actionPrefix = url.substring(0, colonLocation).toLowerCase();
                     String confirmTitle = DbUtils.concatStrings("Please confirm ", actionPrefix);
                     String phoneNumber = url.substring(colonLocation + 1).replace("%20", " ");
                     String confirmationText = actionPrefix.equals("tel") ? "Confirm Call" : confirmTitle;
                     issueActivity.pending = url;
                     ConfirmDialogFragment.newInstance(issueActivity, confirmationText, phoneNumber).show(issueActivity.getSupportFragmentManager(), "ConfirmDialog");
                  }
               }
               // Other schemes, mailto: among them, are consumed with no action.
               handled = true;
            } else {
               handled = false;
            }
            return handled;
         }
         case 8: {
            PrintStream out = System.out;
            // Handled like the incident report, but for the live form: variables come from the
            // live form's publication, and the URL to confirm is kept in the activity's pending
            // field.
            out.printf("URL IS: %s\n", url);
            if (url.length() > 4) {
               int colonLocation = url.indexOf(":");
               if (colonLocation > 0 && colonLocation < url.length()) {
                  String actionPrefix = url.substring(0, colonLocation).toLowerCase();
                  String confirmTitle = DbUtils.concatStrings("Please confirm ", actionPrefix);
                  String confirmMessage = url.substring(colonLocation + 1);
                  if (actionPrefix.equals("file") || actionPrefix.equals("about")) {
                     return false;
                  }

                  if (actionPrefix.equals("mailto")) {
                     confirmTitle = "Confirm Email";
                  }

                  if (actionPrefix.equals("tel")) {
                     confirmTitle = "Confirm Call";
                  }

                  if (actionPrefix.equals("http")) {
                     confirmTitle = "Confirm Website Visit";
                     confirmMessage = url;
                  }

                  if (actionPrefix.equals("https")) {
                     confirmTitle = "Confirm Secure Website Visit";
                     confirmMessage = url;
                  }
                  LiveFormActivity liveFormActivity = (LiveFormActivity) hostActivity;
                  if (actionPrefix.equals("icovars")) {
                     for (String varName : url.substring(8).split(",")) {
                        if (varName.length() > 0) {
                           ContentStore varDbHelper = new ContentStore(liveFormActivity, 17);
                           varDbHelper.openDatabase();
                           Cursor varCursor = varDbHelper.queryVariable(liveFormActivity.pubGuid, varName);
                           if (varCursor.getCount() > 0 && varCursor.moveToFirst()) {
                              int columnIndex = varCursor.getColumnIndex("VARVALUE");
                              if (columnIndex >= 0 ? !varCursor.isNull(columnIndex) : false) {
                                 String jsVarName = escapeJs(varName);
                                 String javascript = "javascript:(function() { document.getElementById('" + jsVarName
                                       + "').value = '" + escapeStoredJs(ContentStore.readString(varCursor, "VARVALUE"))
                                       + "'; if ( document.getElementById('" + jsVarName
                                       + "').onchange ){  document.getElementById('" + jsVarName
                                       + "').onchange(); } })();";
                                 liveFormActivity.webView.evaluateJavascript(javascript, null);
                              }
                           }

                           varCursor.close();
                           varDbHelper.close();
                        }
                     }
                     return true;
                  }

                  if (actionPrefix.equals("icodata")) {
                     String[] paramParts = url.substring(8).split("=");
                     String paramValue = paramParts.length > 1 && paramParts[1].length() > 0 ? paramParts[1] : "";
                     if (paramParts[0].length() > 0) {
                        ContentStore helper = new ContentStore(liveFormActivity, 17);
                        out.println("Parameter is " + paramParts[0]);
                        helper.openDatabase();
                        helper.saveVariable(liveFormActivity.pubGuid, paramParts[0], paramValue.replace("%20", " ").replace("'", "\\x27"));
                        helper.close();
                     }
                  } else if (!actionPrefix.startsWith("iba-icoc-") && !actionPrefix.startsWith("com.dudesolutions")
                        && !actionPrefix.startsWith("edu.utah.em.uheadsup")) {
                     liveFormActivity.pending = url;
                     ConfirmDialogFragment.newInstance(liveFormActivity, confirmTitle, confirmMessage).show(liveFormActivity.getSupportFragmentManager(), "ConfirmDialog");
                  } else {
                     if (url.contains("openevent")) {
                        String[] urlParts = url.split("=");
                        String eventCode = urlParts[urlParts.length - 1];
                        ContentStore eventDbHelper = new ContentStore(liveFormActivity, 17);
                        eventDbHelper.openDatabase();
                        Cursor pubCursor = eventDbHelper.queryPublicationByGuid(liveFormActivity.pubGuid);
                        String pubId = ContentStore.readString(pubCursor, "PUBID");
                        pubCursor.close();
                        Cursor eventCursor = eventDbHelper.queryEventByCode(pubId, eventCode);
                        String targetEventId = ContentStore.readString(eventCursor, "EVENTID");
                        eventCursor.close();
                        eventDbHelper.close();
                        Intent detailIntent = new Intent(liveFormActivity, EventDetailActivity.class);
                        detailIntent.putExtra("EventID", targetEventId);
                        detailIntent.putExtra("PubGUID", liveFormActivity.pubGuid);
                        detailIntent.putExtra("PubTitle", liveFormActivity.planName);
                        liveFormActivity.startActivity(detailIntent);
                     }

                     if (url.contains("openplan")) {
                        Uri newUrl = Uri.parse(url);
                        Intent planIntent = new Intent(liveFormActivity, MainActivity.class);
                        planIntent.setData(newUrl);
                        planIntent.putExtra("restart", true);
                        liveFormActivity.startActivity(planIntent);
                     }
                  }
               }
            }
            return true;
         }
         case 9: {
            MainActivity mainActivity = (MainActivity) hostActivity;
            if (url.startsWith("icoc:")) {
               // icoc:GUID opens a playbook from the main list. It is checked for a pending
               // update, then for expiry, and is opened only when neither applies.
               String pubGuid = url.substring(5);
               Date now = new Date(System.currentTimeMillis());
               ContentStore mainDb = DbUtils.openMainDatabase(mainActivity);
               Cursor pubCursor = mainDb.queryPublicationByGuid(pubGuid);
               // planExpiry leaves the cursor on its row, so AUTHTYPE and PUBID are read from it
               // right after. selectedPlaybook becomes pub plus that id, the same form the sort
               // links use.
               Date expiry = planExpiry(pubCursor);
               String authType = ContentStore.readString(pubCursor, "AUTHTYPE");
               MainActivity.selectedPlaybook = "pub" + ContentStore.readString(pubCursor, "PUBID");
               String updateAvailable;
               if (pubCursor.getCount() > 0 && pubCursor.moveToFirst()) {
                  updateAvailable = ContentStore.readString(pubCursor, "UPDATEAVAILABLE");
                  // When an update is flagged, the publication's auth type, password, GUID and
                  // title are copied into the activity's request object pr before the update
                  // dialog is shown.
                  if (updateAvailable.equals("Y")) {
                     mainActivity.pr.authType = ContentStore.readString(pubCursor, "AUTHTYPE");
                     String password = ContentStore.readString(pubCursor, "PASSWORD");
                     PublicationRequest selected = mainActivity.pr;
                     selected.password = password;
                     selected.pubGuid = ContentStore.readString(pubCursor, "PUBGUID");
                     selected.title = ContentStore.readString(pubCursor, "PUBTITLE");
                  }
               } else {
                  updateAvailable = "";
               }

               pubCursor.close();
               mainDb.close();
               // A pending update takes precedence over expiry, and only an up-to-date, unexpired
               // playbook opens.
               if (updateAvailable.equals("Y")) {
                  DialogFragment updateDialog = ConfirmDialogFragment.newInstance(mainActivity, "Update Available",
                        "An update to this Playbook is available.\nDo you want to update it now?");
                  long currentTimeMillis = System.currentTimeMillis();
                  // Every dialog and launch in this branch shares one debounce. lastLaunchTime
                  // advances only when something is shown, so a repeat within 1000 ms is ignored.
                  // Taps at 0 ms and 400 ms open once, and a tap at 1200 ms would open again.
                  if (currentTimeMillis > mainActivity.lastLaunchTime + 1000L) {
                     mainActivity.lastLaunchTime = currentTimeMillis;
                     updateDialog.show(mainActivity.getSupportFragmentManager(), "ConfirmUpdate");
                  }
               } else if (expiry.before(now)) {
                  AlertDialog.Builder expiredDialog = new AlertDialog.Builder(mainActivity, 0);
                  expiredDialog.setTitle("This playbook has expired.");
                  expiredDialog.setMessage("Contact your administrator to update");
                  expiredDialog.setPositiveButton("OK", null);
                  long currentTimeMillis = System.currentTimeMillis();
                  if (currentTimeMillis > mainActivity.lastLaunchTime + 1000L) {
                     mainActivity.lastLaunchTime = currentTimeMillis;
                     expiredDialog.show();
                  }
               } else {
                  MainActivity.first = Boolean.TRUE;
                  if (authType.equalsIgnoreCase("userlistpin")) {
                     if (MainActivity.first || !MainActivity.passcodeVerified) {
                        // The web view steps back, and the passcode screen starts with request
                        // code 111: type 3 when a passcode is already set, type 0 otherwise. The
                        // GUID goes as data and is kept in pendingPubGuid for when the result
                        // returns.
                        mainActivity.webView.goBack();
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis > mainActivity.lastLaunchTime + 1000L) {
                           mainActivity.lastLaunchTime = currentTimeMillis;
                           if (((LifecycleTracker) PublicationSync.getInstance().target).isPasscodeSet()) {
                              Intent passcodeIntent = new Intent(mainActivity, PasscodeManagePasswordActivity.class);
                              passcodeIntent.putExtra("type", 3);
                              passcodeIntent.putExtra("data", pubGuid);
                              mainActivity.pendingPubGuid = pubGuid;
                              mainActivity.startActivityForResult(passcodeIntent, 111);
                              return true;
                           }
                           Intent setupIntent = new Intent(mainActivity, PasscodeManagePasswordActivity.class);
                           setupIntent.putExtra("type", 0);
                           setupIntent.putExtra("data", pubGuid);
                           mainActivity.pendingPubGuid = pubGuid;
                           mainActivity.startActivityForResult(setupIntent, 111);
                        }
                        return true;
                     }

                     Intent docIntent = new Intent(mainActivity, DocTocActivity.class);
                     docIntent.putExtra("PubGUID", pubGuid);
                     docIntent.putExtra("ev", mainActivity.eventParam);
                     docIntent.putExtra("appBannerHTML", mainActivity.appBanner);
                     mainActivity.pendingPubGuid = null;
                     ContentStore lastOpenedDb = DbUtils.openMainDatabase(mainActivity);
                     lastOpenedDb.saveLastPlaybookSeen(MainActivity.selectedPlaybook);
                     lastOpenedDb.close();
                     long currentTimeMillis = System.currentTimeMillis();
                     if (currentTimeMillis > mainActivity.lastLaunchTime + 1000L) {
                        mainActivity.lastLaunchTime = currentTimeMillis;
                        mainActivity.startActivity(docIntent);
                     } else {
                        System.out.println("skipping dup launch");
                     }
                  } else {
                     // Other playbooks open the table of contents directly, with the GUID, the
                     // pending event parameter and the banner HTML. pendingPubGuid is cleared and
                     // the playbook is saved as last seen before the debounce check, so that
                     // record is written even when the launch is skipped.
                     Intent docIntent = new Intent(mainActivity, DocTocActivity.class);
                     docIntent.putExtra("PubGUID", pubGuid);
                     docIntent.putExtra("ev", mainActivity.eventParam);
                     docIntent.putExtra("appBannerHTML", mainActivity.appBanner);
                     mainActivity.pendingPubGuid = null;
                     ContentStore lastOpenedDb = DbUtils.openMainDatabase(mainActivity);
                     lastOpenedDb.saveLastPlaybookSeen(MainActivity.selectedPlaybook);
                     lastOpenedDb.close();
                     long currentTimeMillis = System.currentTimeMillis();
                     if (currentTimeMillis > mainActivity.lastLaunchTime + 1000L) {
                        mainActivity.lastLaunchTime = currentTimeMillis;
                        mainActivity.startActivity(docIntent);
                     } else {
                        System.out.println("skipping dup launch");
                     }
                  }
               }
            }

            if (url.startsWith("icod:")) {
               // icod:GUID asks before deleting. The GUID waits in pendingDeleteGuid for the
               // answer, and the title shown in the message is empty if the publication is not
               // found.
               mainActivity.pendingDeleteGuid = url.substring(5);
               ContentStore deleteDb = DbUtils.openMainDatabase(mainActivity);
               Cursor pubCursor = deleteDb.queryPublicationByGuid(mainActivity.pendingDeleteGuid);
               String pubTitle = pubCursor.getCount() > 0 && pubCursor.moveToFirst() ? ContentStore.readString(pubCursor, "PUBTITLE") : "";
               pubCursor.close();
               deleteDb.close();
               ConfirmDialogFragment.newInstance(mainActivity, "Confirm Delete", "Do you really want to delete \n" + pubTitle + "?")
                     .show(mainActivity.getSupportFragmentManager(), "ConfirmDelete");
            }

            if (url.startsWith("sort:")) {
               // sort: lists ids in their new order, each with three characters before the number.
               // sort:pub5,pub2 sets sequence 1 for id 5 and 2 for id 2. Empty entries are skipped
               // and do not use up a number.
               String[] sortedIds = url.substring(5).split(",");
               if (ContentStore.crypto == null) {
                  ContentStore.crypto = new DbContextHolder(mainActivity);
               }

               SQLiteOpenHelper dbHelper = new IncaseofDbHelper(mainActivity, "incaseof.db", null, 1);
               SQLiteDatabase db = dbHelper.getWritableDatabase();
               long sequence = 1L;
               for (String sortedId : sortedIds) {
                  if (sortedId != null && sortedId.length() > 0) {
                     // Each id passes through Long.parseLong, so only a number goes into the
                     // statement. A non-numeric id throws NumberFormatException, which the
                     // SQLException handler does not catch.
                     String updateSql = "update CGPublication set sequence = " + sequence + " where PUBID = "
                           + Long.parseLong(sortedId.substring(3));
                     try {
                        db.execSQL(updateSql);
                     } catch (SQLException e) {
                        e.printStackTrace();
                     }
                     sequence += 1L;
                  }
               }

               dbHelper.close();
               db.close();
            }

            if (url.startsWith("cancelico:")) {
               String cancelGuid = url.substring(10);
               // cancelico:GUID acts only while a download is current.
               PublicationRequest downloading = mainActivity.currentRequest;
               if (downloading != null) {
                  // cancelRequested becomes true only when the GUID matches the current download,
                  // and |= keeps it true once set. The publication is deleted whether or not it
                  // matches.
                  MainActivity.cancelRequested |= downloading.pubGuid.equals(cancelGuid);
                  ContentStore cancelDb = new ContentStore(mainActivity, 17);
                  cancelDb.openDatabase();
                  cancelDb.deletePublication(cancelGuid);
                  cancelDb.close();
                  ArrayList pending = mainActivity.pendingPublications;
                  if (pending != null && pending.size() > 0) {
                     // Removal goes through the iterator, so matching requests leave
                     // pendingPublications without a ConcurrentModificationException. Every entry
                     // with that GUID is removed.
                     Iterator<PublicationRequest> iterator = mainActivity.pendingPublications.iterator();
                     while (iterator.hasNext()) {
                        if (iterator.next().pubGuid.contentEquals(cancelGuid)) {
                           iterator.remove();
                        }
                     }
                  }
               }
            }

            // These tests are not chained to the ones above, so every URL passes through all of
            // them. Market links and http(s) links open in an external app, and mode 9 consumes
            // every URL.
            if (url.contains("market:")) {
               Uri marketUri = Uri.parse(url);
               mainActivity.startActivity(new Intent("android.intent.action.VIEW", marketUri));
            } else if (url.startsWith("http")) {
               mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
            return true;
         }
         case 10:
            return this.routeSettingsUrl(view, url);
         default:
            return super.shouldOverrideUrlLoading(view, url);
      }
   }
}
