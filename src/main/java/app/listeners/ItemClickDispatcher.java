/*
 * Turns a tap on one of several list screens into navigation to the next screen. The kind value
 * fixed at construction picks the branch: kinds 2 through 7 each have their own branch, and any
 * other value runs the shortcuts handler. Each branch casts target to one host activity, reads the
 * tapped row from that activity's parallel lists at the same position, and starts a new screen
 * with those values as Intent extras. Several branches first read the saved account email,
 * password and device GUID through ContentStore, URL-encode them, and pass them as a form-style
 * string to WebViewActivity in "urlLoad" or "postData". The attachment branches write stored
 * document bytes to a file and hand it to an outside viewer through a FileProvider content URI.
 */
package app.listeners;

import app.core.AppBootstrap;
import app.core.DbContextHolder;

import app.banner.ContentStore;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.obsator.incaseof.ActiveLists;
import com.obsator.incaseof.ActivePollsActivity;
import com.obsator.incaseof.AddPubActivity;
import com.obsator.incaseof.AlertsActivity;
import com.obsator.incaseof.AttachmentActivity;
import com.obsator.incaseof.DiagaramActivity;
import com.obsator.incaseof.EventDetailActivity;
import com.obsator.incaseof.IncidentReportActivity;
import com.obsator.incaseof.PanicActivity;
import com.obsator.incaseof.PlanLibraryUpdatesActivity;
import com.obsator.incaseof.R;
import com.obsator.incaseof.ReportListActivity;
import com.obsator.incaseof.ShortcutsActivity;
import com.obsator.incaseof.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.ui.DialogButtonListener;
import app.ui.IncaseofDbHelper;

/**
 * Item-click listener shared by several lists; {@code kind} selects which
 * handler runs for the given {@code target}.
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {

  /**
   * Selects the branch in onItemClick. Values 2 to 7 have dedicated cases, and every other value,
   * including 0, 1 and negatives, falls to the default branch, which expects a ShortcutsActivity.
   */
  public final int kind;
  /**
   * Host activity whose public lists and fields the chosen branch reads. Its runtime type must
   * match the class that kind casts to, or onItemClick throws ClassCastException on the first tap.
   */
  public final Object target;

  /**
   * Both values are final, so one listener instance serves one list on one screen for its whole
   * life.
   */
  public ItemClickDispatcher(final int kind, final Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
    switch (kind) {
    case 2: {
      // Active chat and task lists: builds a post body from the row's publication GUIDs, event id
      // and account fields, opens the collaboration page in WebViewActivity, and finishes this
      // list.
      final ActiveLists activity = (ActiveLists) target;
      final String activityLabel = activity.chatNames.get(position).toString();
      final String planLink = activity.planLinks.get(position).toString();
      final String pubDate = activity.latestActivity.get(position).toString();
      final String pubName = activity.pubNames.get(position).toString();
      final String pubGUID = activity.pubGuids.get(position).toString();
      final String refPubGUID = activity.refPubGuids.get(position).toString();

      // The database is opened just before the account query and closed right after the cursor, so
      // credentials are read fresh on each tap and no handle outlives this branch.
      final ContentStore dbHelper = new ContentStore(activity, 17);

      String email = "";
      String password = "";
      String appDevGuid = "";
      dbHelper.openDatabase();
      final Cursor loginCursor = dbHelper.queryAccountSettings();
      // Both the row count check and moveToFirst must pass. On an empty settings table the three
      // credentials stay empty strings, which later produces the "&pw=&adg=" tail.
      if (loginCursor.getCount() > 0) {
        if (loginCursor.moveToFirst()) {
          email = dbHelper.getAccountEmail();
          password = dbHelper.getAccountPassword();
          appDevGuid = dbHelper.getAppDevGuid();
        }
      }
      loginCursor.close();
      dbHelper.close();

      // The event id is everything after the first nine characters of the plan link; a link
      // shorter than nine characters throws StringIndexOutOfBoundsException. For example, a
      // 12-character link gives its last 3 characters.
      String eventID = planLink.substring(9);
      String destinationUrl = "";
      // Any link containing "chat" anywhere goes to the chat endpoint; every other link goes to
      // the task endpoint.
      if (planLink.contains("chat")) {
        destinationUrl = "https://collab.planhub.example" + "/CollabPlanChatMVC/ChatPlan";
      } else {
        destinationUrl = "https://collab.planhub.example" + "/CollabPlanChatMVC/TaskPlan";
      }

      final StringBuilder traffic = new StringBuilder();
      String postData = "";
      // RefPubGUID carries a value only when it differs from PubGUID. Equal values "A" and "A"
      // give "PubGUID=A&RefPubGUID=", while "A" and "B" give "PubGUID=A&RefPubGUID=B".
      if (!pubGUID.equals(refPubGUID)) {
        postData = "PubGUID=" + pubGUID + "&RefPubGUID=" + refPubGUID;
        traffic.append(postData);
      } else {
        postData = "PubGUID=" + pubGUID + "&RefPubGUID=";
        traffic.append(postData);
      }

      // postData is reused as scratch for each fragment, while traffic holds the full body in the
      // fixed order PubGUID, RefPubGUID, EventID, em, pw, adg.
      postData = "&EventID=";
      traffic.append(postData + eventID);

      // Encoding stops an "&", "=" or space inside a credential from splitting the field. UTF-8 is
      // always supported, so the catch only logs.
      try {
        email = URLEncoder.encode(email, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      postData = "&em=" + email;
      traffic.append(postData);
      // The password and device GUID are added only when an email exists. Without one, the body
      // still ends with empty pw and adg keys, so every field name is always present.
      if (email.length() > 0) {
        try {
          // Only a non-empty password is encoded. An empty one leaves the pw value empty.
          if (password != null && password.length() > 0) {
            password = URLEncoder.encode(password, "UTF-8");
          }
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        postData = "&pw=";
        traffic.append(postData + password);
        try {
          appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        postData = "&adg=";
        traffic.append(postData + appDevGuid);
      } else {
        postData = "&pw=&adg=";
        traffic.append(postData);
      }

      Intent intent = new Intent(activity, WebViewActivity.class);
      intent.putExtra("urlLoad", destinationUrl);
      intent.putExtra("postData", traffic.toString());
      intent.putExtra("cameFrom", "ActiveLists");
      intent.putExtra("pageTitle", activity.pageTitle);
      // The page title uses the publication name and falls back to the row label when that name is
      // empty.
      if (pubName.length() > 0) {
        intent.putExtra("titleLoad", pubName);
      } else {
        intent.putExtra("titleLoad", activityLabel);
      }
      intent.putExtra("goingTo", "socket");
      // Finishing the list after starting the web view removes it from the back stack.
      activity.startActivity(intent);
      activity.finish();
      return;
    }
    case 3: {
      // Active polls: builds a link carrying the poll key and account fields and opens the poll
      // form in WebViewActivity. The poll list stays open underneath.
      final ActivePollsActivity activity = (ActivePollsActivity) target;
      final String pollTitle = activity.pollTitles.get(position).toString();
      final String pollGUID = activity.pollGuids.get(position).toString();

      final ContentStore dbHelper = new ContentStore(activity, 17);
      String email = "";
      String password = "";
      String appDevGuid = "";
      dbHelper.openDatabase();
      final Cursor loginCursor = dbHelper.queryAccountSettings();
      if (loginCursor.getCount() > 0) {
        if (loginCursor.moveToFirst()) {
          email = dbHelper.getAccountEmail();
          password = dbHelper.getAccountPassword();
          appDevGuid = dbHelper.getAppDevGuid();
        }
      }
      loginCursor.close();
      dbHelper.close();

      final StringBuilder pendingLink = new StringBuilder();
      String openURL = "https://planhub.example/AppBackend/PollForm/";

      final String fullOpenURL = openURL + "?PUR_GUID=" + pollTitle;
      pendingLink.append(fullOpenURL);

      String postData = "";
      try {
        email = URLEncoder.encode(email, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      String loginEmail = "&em=" + email;
      pendingLink.append(loginEmail);

      if (email.length() > 0) {
        try {
          if (password != null && password.length() > 0) {
            password = URLEncoder.encode(password, "UTF-8");
          }
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        // When an email exists, the password goes into the separate postData extra as "pw=...",
        // while the encoded device GUID stays in the link.
        String loginPassword = "pw=";
        postData = loginPassword + password;

        try {
          appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        String loginADG = "&adg=";
        pendingLink.append(loginADG + appDevGuid);
      } else {
        String loginPassword = "&pw=";
        pendingLink.append(loginPassword);
        String loginADG = "&adg=";
        pendingLink.append(loginADG);
      }

      final Intent Load_Report = new Intent(activity, WebViewActivity.class);
      Load_Report.putExtra("urlLoad", pendingLink.toString());
      Load_Report.putExtra("postData", postData);
      Load_Report.putExtra("titleLoad", pollGUID);
      Load_Report.putExtra("goingTo", "PollForm");
      // cameFrom is forwarded only when the poll screen itself received a non-empty value, so the
      // extra is absent otherwise.
      if(activity.cameFrom != null) {
        if(activity.cameFrom.length() > 0) {
          Load_Report.putExtra("cameFrom", activity.cameFrom);
        }
      }
      activity.startActivity(Load_Report);
      return;
    }
    case 4: {
      // Alerts menu: the tapped position, compared as text, picks one of seven fixed actions for
      // positions 0 to 6. Any other position does nothing.
      final String positionText = Integer.toString(position);

      final AlertsActivity activity = (AlertsActivity) target;
      final String item = activity.listView.getItemAtPosition(position).toString();
      final String menuName = activity.menuNames.get(position).toString();

      // Position 0 opens the push message log with every stored publication GUID comma-joined, the
      // flag Poll=N, and the account fields.
      if(positionText.equals("0")) {

        final Intent Load_Report = new Intent(activity, WebViewActivity.class);
        final ContentStore dbHelper = new ContentStore(activity, 17);
        dbHelper.openDatabase();
        final SQLiteDatabase db = (SQLiteDatabase) dbHelper.database;
        // Reads every row of CGPublication through the raw SQLiteDatabase that ContentStore
        // exposes, with no selection or ordering.
        final Cursor pubCursor = db.query("CGPublication", new String[]{"pubGUId"}, null, null, null, null, null, null);
        if (pubCursor != null) {
          pubCursor.moveToFirst();
        }

        StringBuilder stringBuilder = new StringBuilder();

        // Each GUID is appended with a trailing comma, and the last comma is cut later. Rows "A"
        // and "B" give "A,B," and then "A,B"; no rows give an empty PubGUID value.
        if (pubCursor.getCount() > 0) {
          if (pubCursor.moveToFirst()) {
            do {
              String pubGUID = ContentStore.readString(pubCursor, "PUBGUID");
              stringBuilder.append(pubGUID + ",");

            } while (pubCursor.moveToNext());
          }
        }
        pubCursor.close();

        String email = "";
        String password = "";
        String appDevGuid = "";
        // The same ContentStore connection stays open for the account query and is closed only
        // after both cursors are done.
        final Cursor loginCursor = dbHelper.queryAccountSettings();
        if (loginCursor.getCount() > 0) {
          if (loginCursor.moveToFirst()) {
            email = dbHelper.getAccountEmail();
            password = dbHelper.getAccountPassword();
            appDevGuid = dbHelper.getAppDevGuid();
          }
        }
        loginCursor.close();
        dbHelper.close();

        try {
          email = URLEncoder.encode(email, "UTF-8");
          // A null password becomes an empty string, so the body never carries a null value from
          // it.
          password = password != null ? URLEncoder.encode(password, "UTF-8") : "";
          appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        String traffic = "";
        if (stringBuilder.length() > 0) {
          stringBuilder.setLength(stringBuilder.length() - 1);
        }
        String talkToTitle = activity.getString(R.string.pushMessageLog);

        String poll = "Poll=N";
        // Body order is PubGUID, Poll, em, pw, adg. The encoded values keep the "&" separators
        // unambiguous.
        traffic = traffic + "PubGUID=" + stringBuilder + "&" + poll + "&em=" + email + "&pw=" + password + "&adg=" + appDevGuid;

        Load_Report.putExtra("urlLoad", "https://planhub.example/AppBackend/PushMessageLog/");
        Load_Report.putExtra("titleLoad", talkToTitle);
        Load_Report.putExtra("postData", traffic);
        activity.startActivity(Load_Report);
        activity.finish();
      }

      // Position 1 opens the same log page in poll mode (Poll=Y) with only the GUID list and no
      // credentials. It opens the database through IncaseofDbHelper directly.
      if(positionText.equals("1")) {

        final Intent Load_Report = new Intent(activity, WebViewActivity.class);
        // The static ContentStore.crypto is created only when still null, before the database
        // helper is built, so later code in the process finds it set.
        if(ContentStore.crypto == null) {
          ContentStore.crypto = new DbContextHolder(activity);
        }

        SQLiteOpenHelper dbHelper = new IncaseofDbHelper(activity, "incaseof.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor pubCursor = db.query("CGPublication", new String[]{"pubGUId"}, null, null, null, null, null, null);
        if (pubCursor != null) {
          pubCursor.moveToFirst();
        }

        StringBuilder stringBuilder = new StringBuilder();

        if (pubCursor.getCount() > 0) {
          if (pubCursor.moveToFirst()) {
            do {
              String pubGUID = ContentStore.readString(pubCursor, "PUBGUID");
              stringBuilder.append(pubGUID + ",");

            } while (pubCursor.moveToNext());
          }
        }
        pubCursor.close();

        // The cursor is closed first, then the helper and the database handle.
        dbHelper.close();
        db.close();


        String traffic = "";
        if (stringBuilder.length() > 0) {
          stringBuilder.setLength(stringBuilder.length() - 1);
        }

        String talkToTitle = activity.getString(R.string.pollLog);
        String poll = "Poll=Y";
        traffic = traffic + "PubGUID=" + stringBuilder + "&" + poll;

        Load_Report.putExtra("urlLoad", "https://planhub.example/AppBackend/PushMessageLog/");
        Load_Report.putExtra("titleLoad", talkToTitle);
        Load_Report.putExtra("postData", traffic);
        activity.startActivity(Load_Report);
        activity.finish();
      }

      // Position 2 opens the active polls screen and finishes this one only when pollGuids is
      // non-null and non-empty. Otherwise the same htmlMsg216 alert appears, differing only in the
      // DialogButtonListener id, 0 or 1.
      if(positionText.equals("2")) {

        if(activity.pollGuids != null) {
          if(activity.pollGuids.size() > 0) {
            Intent load_Report = new Intent(activity, ActivePollsActivity.class);
            load_Report.putExtra("cameFrom", "AlertsActivity");
            activity.startActivity(load_Report);
            activity.finish();
          }else{
            MaterialAlertDialogBuilder bld = new MaterialAlertDialogBuilder(activity, 0);
            bld.setTitle(R.string.alert);
            bld.setMessage(R.string.htmlMsg216);
            bld.setNeutralButton("OK", new DialogButtonListener(0));
            bld.show();
          }
        }else{
          MaterialAlertDialogBuilder bld = new MaterialAlertDialogBuilder(activity, 0);
          bld.setTitle(R.string.alert);
          bld.setMessage(R.string.htmlMsg216);
          bld.setNeutralButton("OK", new DialogButtonListener(1));
          bld.show();
        }

      }

      // Position 3 opens the incident report log. The device is identified by its Android ID, sent
      // as VendorUUID together with the encoded account fields.
      if(positionText.equals("3")) {

        final Intent Load_Report = new Intent(activity, WebViewActivity.class);

        String deviceId = AppBootstrap.getAndroidId();

        String email = "";
        String password = "";
        String appDevGuid = "";
        ContentStore dbHelper = new ContentStore(activity, 17);
        dbHelper.openDatabase();
        final Cursor loginCursor = dbHelper.queryAccountSettings();
        if (loginCursor.getCount() > 0) {
          if (loginCursor.moveToFirst()) {
            email = dbHelper.getAccountEmail();
            password = dbHelper.getAccountPassword();
            appDevGuid = dbHelper.getAppDevGuid();
          }}
        loginCursor.close();
        dbHelper.close();

        try {
          email = URLEncoder.encode(email, "UTF-8");
          password = password != null ? URLEncoder.encode(password, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        try {
          appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        String incidentTitle = "Incident Reports Sent";



        String postData = "VendorUUID=" + deviceId + "&em=" + email + "&pw=" + password + "&adg=" + appDevGuid;
        String urlForIncidents = "https://planhub.example/AppBackend/IncidentReportLog/";

        Load_Report.putExtra("urlLoad", urlForIncidents);
        Load_Report.putExtra("titleLoad", incidentTitle);
        Load_Report.putExtra("postData", postData);
        activity.startActivity(Load_Report);
        activity.finish();
      }

      // Position 4 opens plan library updates and keeps this screen, while positions 5 and 6
      // reopen ActiveLists with pageTitle "chat" or "task" and finish this one.
      if(positionText.equals("4")) {
        final Intent libraryUpdates = new Intent(activity, PlanLibraryUpdatesActivity.class);
        activity.startActivity(libraryUpdates);
      }

      if(positionText.equals("5")) {
        final Intent chatToTask = new Intent(activity, ActiveLists.class);
        chatToTask.putExtra("pageTitle", "chat");
        activity.startActivity(chatToTask);
        activity.finish();
      }

      if(positionText.equals("6")) {
        final Intent taskToChat = new Intent(activity, ActiveLists.class);
        taskToChat.putExtra("pageTitle", "task");
        activity.startActivity(taskToChat);
        activity.finish();
      }
      return;
    }
    case 5: {
      // The row's event id must be a decimal integer or parseInt throws NumberFormatException.
      // fileKey is stored on the activity so the host can see which type was opened.
      final AttachmentActivity activity = (AttachmentActivity) target;
      final int eventIDInt = Integer.parseInt(activity.eventId.get(position).toString());
      activity.fileKey = activity.diagramType.get(position).toString();

      // PDF, Word and Excel types, matched case-insensitively, are written to a file and opened in
      // an outside viewer. Every other type goes to DiagaramActivity with the event id.
      if(activity.fileKey.equalsIgnoreCase("pdf") || activity.fileKey.equalsIgnoreCase("docx") || activity.fileKey.equalsIgnoreCase("doc") || activity.fileKey.equalsIgnoreCase("xlsx") || activity.fileKey.equalsIgnoreCase("xls")) {
        ContentStore dbHelper = new ContentStore(activity, 17);
        dbHelper.openDatabase();
        // The bytes are read before the try, and the database stays open until the close after the
        // catch, on both the success and the IOException paths.
        byte[] imageBytes = dbHelper.readDiagramData(eventIDInt);

        try
        {
          File path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
          assert path != null;

          String pathOnly = path.getPath();

          String fileType = activity.fileKey.toLowerCase();

          // The fixed name "icoDiagram.<ext>" in the app's downloads folder means each open
          // overwrites the previous attachment of the same extension.
          File file = new File(pathOnly + "/" + "icoDiagram." + fileType );
          Uri uriForFile = null;
          FileOutputStream out = new FileOutputStream(file);
          out.write(imageBytes, 0, imageBytes.length);
          out.close();

          if (file.exists()) {

            // The authority is the package name plus ".fileProvider". It must match a provider
            // declared in the manifest, or getUriForFile throws IllegalArgumentException.
            uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // fileType is already lowercased and known to be one of the five types checked above,
            // so exactly one of these MIME assignments runs.
            if(fileType.equalsIgnoreCase("pdf")) {
              intent.setDataAndType(uriForFile, "application/pdf");
            }
            if(fileType.equalsIgnoreCase("docx")) {
              intent.setDataAndType(uriForFile, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            }
            if(fileType.equalsIgnoreCase("doc")) {
              intent.setDataAndType(uriForFile, "application/msword");
            }
            if(fileType.equalsIgnoreCase("xlsx")) {
              intent.setDataAndType(uriForFile, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }
            if(fileType.equalsIgnoreCase("xls")) {
              intent.setDataAndType(uriForFile, "application/vnd.ms-excel");
            }

            // setFlags replaces any existing flags with CLEAR_TOP. The read grant is then added so
            // the viewer app can open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
              // With no app registered for the MIME type, startActivity throws
              // ActivityNotFoundException, and a dialog naming the extension is shown instead.
              activity.startActivity(intent);
            }catch (ActivityNotFoundException e) {
              final MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(activity, 0);
              b.setTitle("No " + fileType + " File Viewer Installed");
              b.setMessage("A file viewer for " + fileType + " files could not be located on this device.");
              b.setPositiveButton("OK", new DialogButtonListener(2));
              b.show();
            }
          }
        }
        catch (IOException e)
        {
          // A failure to create or write the file lands here. The user sees a short toast, and the
          // database is still closed afterwards.
          e.printStackTrace();
          Toast.makeText(activity, "The attachment could not be opened.", Toast.LENGTH_SHORT).show();
        }

        dbHelper.close();
      } else {
        Intent diagramViewActivity = new Intent(activity, DiagaramActivity.class);
        diagramViewActivity.putExtra("EventID", Integer.toString(eventIDInt));
        activity.startActivity(diagramViewActivity);
      }
      return;
    }
    case 6: {
      // Panic event list: opens the detail screen for the tapped event and marks the origin as
      // PanicActivity.
      final String positionText = Integer.toString(position);

      final PanicActivity activity = (PanicActivity) target;
      final String item = activity.eventList.getItemAtPosition(position).toString();
      final String eventName = activity.eventNames.get(position).toString();
      final String eventID = activity.eventIds.get(position).toString();
      final Intent Event_Details = new Intent(activity, EventDetailActivity.class);

      // An empty event id or name is left out as an extra rather than passed as an empty string.
      if(eventID.length() > 0) Event_Details.putExtra("EventID", eventID);
      if(eventName.length() > 0) Event_Details.putExtra("eventName", eventName);
      Event_Details.putExtra("PubTitle", "Alert");
      Event_Details.putExtra("comingFrom", "PanicActivity");
      Event_Details.putExtra("topBarColor", "ICCOrange");
      Event_Details.putExtra("areThereAlerts", activity.hasAlerts);
      activity.startActivity(Event_Details);
      return;
    }
    case 7: {
      // Report list: passes the tapped row's event id, publication GUID, event name and plan title
      // to IncidentReportActivity, together with a fixed docLevel of 4.
      final ReportListActivity activity = (ReportListActivity) target;
      final Intent reportIntent = new Intent(activity, IncidentReportActivity.class);

      String eventIDForTransfer = activity.eventIds.get(position).toString();
      String pubGUIDForTransfer = activity.pubGuids.get(position).toString();
      String eventName = activity.eventNames.get(position).toString();
      String pubTitle = activity.pubTitles.get(position).toString();
      reportIntent.putExtra("eventID", eventIDForTransfer);
      reportIntent.putExtra("pubGUID", pubGUIDForTransfer);
      reportIntent.putExtra("eventName", eventName);
      reportIntent.putExtra("planName", pubTitle);
      reportIntent.putExtra("docLevel", 4);
      reportIntent.putExtra("areThereAlerts", activity.hasAlerts);
      activity.startActivity(reportIntent);
      return;
    }
    default: {
      final String positionText = Integer.toString(position);

      // Shortcuts screen: the tapped item's text is compared with localized string resources, so
      // the list must show exactly those strings. Each label check is a separate if rather than an
      // else-if.
      final ShortcutsActivity activity = (ShortcutsActivity) target;

      final String item = activity.listView.getItemAtPosition(position).toString();
      final String shortcutLabel = activity.labels.get(position).toString();

      if(item.equals(activity.getString(R.string.seeIncidentFileTitle))) {
        // With exactly one event, that event's attachment opens directly. With more than one, the
        // attachment list opens. A count of zero or less shows the noEventRelateAttach toast.
        if(activity.eventCount == 1) {
          // firstEventId must be a decimal integer or parseInt throws NumberFormatException.
          final int eventIDInt = Integer.parseInt(activity.firstEventId);

          if(activity.diagramType.equalsIgnoreCase("pdf") || activity.diagramType.equalsIgnoreCase("docx") || activity.diagramType.equalsIgnoreCase("doc") || activity.diagramType.equalsIgnoreCase("xlsx") || activity.diagramType.equalsIgnoreCase("xls")) {
            ContentStore dbHelper = new ContentStore(activity, 17);
            dbHelper.openDatabase();
            byte[] imageBytes = dbHelper.readDiagramData(eventIDInt);

            try
            {
              // The file goes to the external cache folder here, not downloads as in the
              // attachment list, with the same fixed "icoDiagram.<ext>" name.
              String path = activity.getExternalCacheDir().getPath();
              String fileType = activity.diagramType.toLowerCase();
              File file = new File(path + "/" + "icoDiagram." + fileType );
              // createNewFile only creates a missing file. The output stream truncates an existing
              // one either way before writing.
              file.createNewFile();
              FileOutputStream out = new FileOutputStream(file);
              out.write(imageBytes, 0, imageBytes.length);
              out.close();

              if (file.exists()) {

                Uri uriForFile
                    = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);

                Intent intent = new Intent(Intent.ACTION_VIEW);

                if(fileType.equalsIgnoreCase("pdf")) {
                  intent.setDataAndType(uriForFile, "application/pdf");
                }
                if(fileType.equalsIgnoreCase("docx")) {
                  intent.setDataAndType(uriForFile, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                }
                if(fileType.equalsIgnoreCase("doc")) {
                  intent.setDataAndType(uriForFile, "application/msword");
                }
                if(fileType.equalsIgnoreCase("xlsx")) {
                  intent.setDataAndType(uriForFile, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                }
                if(fileType.equalsIgnoreCase("xls")) {
                  intent.setDataAndType(uriForFile, "application/vnd.ms-excel");
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try{
                  activity.startActivity(intent);
                }catch (ActivityNotFoundException e) {
                  // The flow matches the attachment list's viewer fallback; only the dialog
                  // listener id differs.
                  final MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(activity, 0);
                  b.setTitle("No " + fileType + " File Viewer Installed");
                  b.setMessage("A file viewer for " + fileType + " files could not be located on this device.");
                  b.setPositiveButton("OK", new DialogButtonListener(24));
                  b.show();
                }
              }
            }

            catch (IOException e)
            {
              e.printStackTrace();
              Toast.makeText(activity, "The attachment could not be opened.", Toast.LENGTH_SHORT).show();
            }

            dbHelper.close();
          } else {
            Intent diagramViewActivity = new Intent(activity, DiagaramActivity.class);
            diagramViewActivity.putExtra("EventID", Integer.toString(eventIDInt));
            activity.startActivity(diagramViewActivity);
          }
        } else if(activity.eventCount > 1) {
          Intent attachIntent = new Intent(activity, AttachmentActivity.class);
          attachIntent.putExtra("areThereAlerts", activity.hasAlerts);
          activity.startActivity(attachIntent);
        }else{
          Toast.makeText(activity, activity.getText(R.string.noEventRelateAttach), Toast.LENGTH_SHORT).show();
        }
      }
      if(item.equals(activity.getString(R.string.panicTitle))) {
        // A single long-description event opens its details directly. More than one opens the
        // panic list. None shows the emptyPC toast.
        if(activity.longDescriptionCount == 1) {
          Intent Event_Details = new Intent(activity, EventDetailActivity.class);

          if(activity.longDescriptionEventId.length() > 0) Event_Details.putExtra("EventID", activity.longDescriptionEventId);
          if(activity.longDescriptionEventName.length() > 0) Event_Details.putExtra("eventName", activity.longDescriptionEventName);
          Event_Details.putExtra("PubTitle", "Alert");
          Event_Details.putExtra("topBarColor", "ICCOrange");
          Event_Details.putExtra("areThereAlerts", activity.hasAlerts);
          activity.startActivity(Event_Details);
        }else if(activity.longDescriptionCount > 1) {
          Intent Panic_Activity = new Intent(activity, PanicActivity.class);
          Panic_Activity.putExtra("topBarColor", "ICCOrange");
          Panic_Activity.putExtra("areThereAlerts", activity.hasAlerts);
          activity.startActivity(Panic_Activity);
        }else{
          Toast.makeText(activity, activity.getText(R.string.emptyPC), Toast.LENGTH_SHORT).show();
        }
      }
      if(item.equals(activity.getString(R.string.incidentReportTitle))) {
        // Opens the incident report list, passing along whether there are alerts.
        Intent reports = new Intent(activity, ReportListActivity.class);
        reports.putExtra("areThereAlerts", activity.hasAlerts);
        activity.startActivity(reports);
      }
      if(item.equals(activity.getString(R.string.addPlanPre))) {

        try {
          // Adding a plan needs an active, connected network. With no active network, or one that
          // is not connected, a dialog with htmlMsg162 appears instead of AddPubActivity.
          ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
          boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
          if (!isConnected) {

            MaterialAlertDialogBuilder a_builder = new MaterialAlertDialogBuilder(activity, 0);
            a_builder.setTitle(activity.getString(R.string.homeTitle));
            a_builder.setMessage(activity.getString(R.string.htmlMsg162));

            a_builder.setPositiveButton("OK", new DialogButtonListener(23));

            a_builder.show();
          } else {
            Intent addFile = new Intent(activity, AddPubActivity.class);
            // requestCode comes from the shortcuts screen and is forwarded unchanged to
            // AddPubActivity.
            addFile.putExtra("requestCode", activity.requestCode);
            addFile.putExtra("areThereAlerts", activity.hasAlerts);
            activity.startActivity(addFile);
          }
        }catch (Exception e) {
          // Any exception in the connectivity check or launch is only logged, so a failure leaves
          // the screen unchanged with no message to the user.
          e.printStackTrace();
        }
      }

      return;
    }

    }
  }
}
