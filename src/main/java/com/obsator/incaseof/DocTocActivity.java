/*
 * Shows a publication's table of contents as generated HTML in a WebView, and also acts on deep
 * links that name an event. onCreate reads the intent extras and may start another activity at
 * once for an "ev" or "evid" event. It then calls loadPublication to fill the color, layout, title
 * and custom-menu fields that buildEventListHtml, buildBannerHtml and darkenHexColor read, and
 * puts their output into the tokens of the asset page eventlist.html. After that it counts info
 * and diagram events in the local database to show or hide two buttons. Public fields and static
 * accessors expose this state to the listener objects built with the activity, and a Handler posts
 * refreshTask in onResume and removes it when the activity pauses, stops or is destroyed.
 */
package com.obsator.incaseof;

import callbacks.RefreshListener;

import app.core.ActivityHolder;
import app.core.DbContextHolder;

import app.banner.ContentStore;

import androidx.appcompat.app.AlertDialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.datepicker.ActivityButtonListener;

import androidx.appcompat.app.AppCompatActivity;

import app.checkin.DeviceCheckin;

import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;

import app.ui.ActivityUrlClient;
import app.ui.ConfirmDialogListener;
import app.ui.DbUtils;
import app.ui.DialogButtonListener;
import app.ui.DialogClickListener;
import app.ui.DiagramClickListener;
import app.ui.IncaseofDbHelper;
import app.ui.MenuButtonListener;
import app.ui.PendingListStore;
import app.ui.PlainWebChromeClient;
import app.ui.ScrollChangedListener;

/**
 * Implements ConfirmDialogListener so that a dialog fragment can report its buttons to
 * onDialogPositiveClick and onDialogNegativeClick, which open or drop pendingUrl.
 */
@SuppressLint("DefaultLocale")
public class DocTocActivity extends AppCompatActivity implements ConfirmDialogListener {

    /**
     * Border color for event images and banners; loadPublication sets it from customOutlineColor
     * when that is non-empty, otherwise from the publication's BORDERCOLOR column.
     */
    public String borderColor = "";
    /**
     * Text color for list captions and banners, chosen like borderColor from customTextColor or
     * the TEXTCOLOR column.
     */
    public String textColor = "";
    /**
     * Background color of the page and banners. When the gradient branch runs, darkenHexColor
     * passes it to Color.parseColor, so it must then hold a color that method accepts.
     */
    public String muteColor = "";
    /**
     * Starts empty and is filled from PUBTITLE only when still null or empty, so a title set
     * before loadPublication runs is kept.
     */
    public String pubTitle = "";
    /**
     * Set during the REFGUID scan in onCreate to the title of a publication that refers to this
     * one; it stays null if no such title is longer than one character.
     */
    public String linkedPubTitle;
    public String linkedPubGuid;
    /**
     * Comma-separated event ids that, when non-empty, make buildEventListHtml list those events in
     * that order instead of every event of the publication.
     */
    public String eventIdList = "";
    /**
     * PUBID of the loaded publication as text; getCustomMenuEventName parses it with
     * Integer.parseInt, so it must be numeric before that call.
     */
    public String pubIdString = "";
    /**
     * Guid of the shown publication; onCreate sets it to the "pg" extra, or to "PubGUID" when "pg"
     * is missing or empty.
     */
    public String pubGuid = "";
    /**
     * Read from GRADIENTBGFLAG; "N" (any case) gives a flat muteColor background, and any other
     * value, null included, gives the diagonal gradient.
     */
    public String gradientFlag = "";
    /**
     * One of "T", "C" or "S" (any case) picks tiled, centered or stretched watermark CSS in
     * onCreate; any other value adds no background at all when watermark data is present.
     */
    public String watermarkPosition = "";
    public String watermarkType = "";
    public String watermarkData;
    /**
     * returnTo, dbcValue and dblValue come from the "ret", "dbc" and "dbl" extras and are passed
     * back to MainActivity by onBackPressed when they are not null.
     */
    public String returnTo = "";
    public String dbcValue = "";
    public String dblValue = "";
    /**
     * Result of the layout choice: "Linear" selects the linear stylesheet, and every other value
     * selects the grid stylesheet plus the ellipsis script.
     */
    public String layoutStyle = "";
    /**
     * The "layoutMethod" extra: "Grid" or "Linear" forces that layout, while "Default", any other
     * value, empty or null defers to the publication's LAYOUT column.
     */
    public String layoutMethod = "";
    /**
     * The banner fields below hold the values of the last active banner row read by
     * buildBannerHtml and are overwritten on every call.
     */
    public String bannerHtml = "";
    public String bannerImageData = "";
    public String bannerAction = "";
    public String bannerImageType = "";
    public String bannerImageHeight = "";
    public String bannerImageWidth = "";
    public String eventName = "";
    /**
     * Static, so one flag is shared by every instance of this activity; onResume uses it to choose
     * between posting and removing refreshTask.
     */
    public static boolean isResumed = false;
    /**
     * Extra "appBannerHTML"; used as the banner when the publication has no banner of its own, and
     * passed back to MainActivity on back.
     */
    public String appBannerHtml = "";
    /**
     * Menu depth, 1 at the top level; only a positive "docLevel" extra replaces it. It decides
     * whether sub-level banner rules apply and how back navigation works.
     */
    public int docLevel = 1;
    /**
     * Used by onBackPressed as the extension of the temporary diagram file to delete, matching the
     * "icoDiagram.<ext>" name showDiagram writes.
     */
    public String tempFileName;
    public String bannerTextColor = "";
    public String bannerBgColor = "";
    /**
     * The three custom colors come from extras and, when non-empty, take priority over the
     * publication's own colors in loadPublication.
     */
    public String customTextColor = "";
    public String customMuteColor = "";
    public String customOutlineColor = "";
    /**
     * URL to open when the confirm dialog's positive button is pressed; set through setPendingUrl
     * and cleared after either button.
     */
    public String pendingUrl;
    public WebView webView;
    /**
     * Event id and name of the single info event found in onCreate; they stay empty when the info
     * button is hidden.
     */
    public String infoEventId = "";
    public String infoEventName = "";
    /**
     * Event id and DIAGRAMTYPE of the first diagram row linked to this publication, read in
     * onCreate.
     */
    public String diagramEventId = "";
    public String diagramType = "";
    public TextView titleView;
    /**
     * Number of events in referring publications that have at least one diagram; counted once per
     * event, not per diagram.
     */
    public int eventCount = 0;
    /**
     * Total diagram rows over the publication's CUSTOMMENU events; together with eventCount and
     * diagramCount it decides whether the diagram button is shown.
     */
    public int customMenuEventCount = 0;
    public int diagramCount = 0;
    public ImageButton infoButton;
    public ImageButton diagramButton;

    public RelativeLayout rootLayout;
    public AppCompatButton firstActionButton;
    public AppCompatButton secondActionButton;
    public AppCompatButton thirdActionButton;
    public AppCompatButton alertButton;
    public AppCompatButton fourthActionButton;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the activity.
     */
    public final Handler handler = new Handler();
    /**
     * Task that onResume posts to handler and that onPause, onStop and onDestroy remove from it.
     */
    public final ActivityHolder refreshTask = new ActivityHolder(18, this);
    /**
     * Numeric PUBID found by pubGuid in onCreate; it stays 0 when no row matches, which hides the
     * info button.
     */
    public int pubId;
    /**
     * Boxed flag set by updateAlertButton and passed as the "areThereAlerts" extra when an event
     * detail screen is opened.
     */
    public Boolean hasAlerts = false;

    /**
     * Reads docLevel from the given instance; this and the other static accessors keep no state of
     * their own and only read or write a field of the activity passed in.
     */
    public static int getDocLevel(DocTocActivity activity) {
        return activity.docLevel;
    }

    public static String getPubTitle(DocTocActivity docTocActivity) {
        return docTocActivity.pubTitle;
    }

    /**
     * Returns a 6-digit "#RRGGBB" string with each color channel scaled to 70 percent and
     * truncated. Example: "#FF8040" gives r 255*0.7=178.5→178 (B2), g 128*0.7=89.6→89 (59), b
     * 64*0.7=44.8→44 (2C), so "#B2592C". Color.parseColor throws IllegalArgumentException on a
     * string it cannot parse.
     */
    public static String darkenHexColor(String hexColor) {
        String darkColor = "";
        int colorInt = Color.parseColor(hexColor);
        int a =  Color.alpha(colorInt);
        int r =  Color.red(colorInt);
        int g =  Color.green(colorInt);
        int b =  Color.blue(colorInt);
        double factor = 0.7;
        // The cast to int truncates, so the result never exceeds the original channel and a
        // channel of 1 becomes 0.
        r = (int) (factor * r);
        g = (int) (factor * g);
        b = (int) (factor * b);
        // Alpha is dropped here and the mask below keeps only the low 24 bits, so the output never
        // carries an alpha byte, whatever the input had.
        a = 0;
        int resultColor = Color.argb(a,r,g,b);
        // %06X zero-pads, so a dark result such as r=0, g=0, b=12 still prints as "#00000C" with
        // six digits.
        darkColor = String.format("#%06X", 0xFFFFFF & resultColor);
        return darkColor;
    }

    /**
     * Office and PDF types are written from the database to a temporary file and handed to an
     * external viewer; every other type opens DiagaramActivity with the publication context. The
     * type test ignores case, so "PDF" takes the file route.
     */
    public static void showDiagram(DocTocActivity activity, int eventId, String fileType) {
        if (fileType.equalsIgnoreCase("pdf") || fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("xlsx") || fileType.equalsIgnoreCase("xls")) {
            // The connection opened here is closed at the end of this branch even after an
            // IOException, because the catch does not return.
            ContentStore db = DbUtils.openDocTocDatabase(activity);

            FileOutputStream os;
            String ext = fileType.toLowerCase();

            // Bytes of the diagram stored for eventId; the write below uses their full length.
            byte[] diagramBytes = db.readDiagramData(eventId);

            // App-specific external downloads folder; Objects.requireNonNull throws
            // NullPointerException when that storage is unavailable, before any file is written.
            File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            Objects.requireNonNull(downloads);
            String diagramsPath = downloads.getPath();

            try {
                // The name is fixed per extension, so each call replaces the previous diagram of
                // that type; FileOutputStream truncates an existing file and createNewFile merely
                // returns false when the file is already there.
                File tempFile = new File(diagramsPath + "/icoDiagram." + ext);
                tempFile.createNewFile();
                os = new FileOutputStream(tempFile);
                os.write(diagramBytes,0,diagramBytes.length);
                os.close();
                if (tempFile.exists()) {
                    // The authority must match a FileProvider declared as package name plus
                    // ".fileProvider", or getUriForFile throws IllegalArgumentException.
                    Uri tempFileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", tempFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (ext.equalsIgnoreCase("pdf")) intent.setDataAndType(tempFileUri, "application/pdf");
                    if (ext.equalsIgnoreCase("docx")) intent.setDataAndType(tempFileUri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    if (ext.equalsIgnoreCase("doc")) intent.setDataAndType(tempFileUri, "application/msword");
                    if (ext.equalsIgnoreCase("xlsx")) intent.setDataAndType(tempFileUri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    if (ext.equalsIgnoreCase("xls")) intent.setDataAndType(tempFileUri, "application/vnd.ms-excel");
                    // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI without
                    // any storage permission of its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        // ActivityNotFoundException means no installed app handles the MIME type;
                        // the catch turns that into an alert naming the extension.
                        activity.startActivity(intent);
                    } catch(ActivityNotFoundException e) {

                        //no viewer for this file type installed, notify user
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
                        builder.setTitle("No " + ext + " File Viewer Installed");
                        builder.setMessage("A file viewer for " + ext + " files could not be located on this device.");
                        builder.setPositiveButton("OK", new DialogButtonListener(4));
                        builder.show();
                    }
                }
            } catch (IOException e) {
                // An I/O failure only prints the stack trace; no viewer starts and the user sees
                // nothing.
                e.printStackTrace();
            }
            db.close();
        } else {
            // Non-document types go to the in-app viewer, passing the event id as a string plus
            // guid, title, custom menu and docLevel so that screen can return here.
            Intent intent = new Intent(activity, DiagaramActivity.class);
            intent.putExtra("EventID", Integer.toString(eventId));
            intent.putExtra("diagramGoto", "backtoDocToc");
            intent.putExtra("PubGUID", activity.pubGuid);
            intent.putExtra("PubTitle", activity.pubTitle);
            intent.putExtra("customMenu", activity.eventIdList);
            intent.putExtra("docLevel", activity.docLevel);
            activity.startActivity(intent);
        }
    }

    public static String getPubLibraryTitle(DocTocActivity docTocActivity) {
        return docTocActivity.linkedPubTitle;
    }

    public static String getPubLibraryGuid(DocTocActivity docTocActivity) {
        return docTocActivity.linkedPubGuid;
    }

    public static void setPendingUrl(DocTocActivity docTocActivity, String url) {
        docTocActivity.pendingUrl = url;
    }

    public static String getEventName(DocTocActivity docTocActivity) {
        return docTocActivity.eventName;
    }

    public static void setEventName(DocTocActivity docTocActivity, String eventName) {
        docTocActivity.eventName = eventName;
    }

    /**
     * True when queryReportSpec returns at least one row for eventId; it opens and closes its own
     * ContentStore for the check.
     */
    public static boolean hasIncidentReport(DocTocActivity docTocActivity, int eventId) {
        ContentStore dbManager = new ContentStore(docTocActivity, 17);
        dbManager.openDatabase();
        Cursor reportCursor = dbManager.queryReportSpec(eventId);
        boolean hasReport = reportCursor != null && reportCursor.getCount() > 0;
        reportCursor.close();
        dbManager.close();
        return hasReport;
    }

    public static String getPubGuid(DocTocActivity docTocActivity) {
        return docTocActivity.pubGuid;
    }

    /**
     * Scans all events of the current publication and returns the EVENTNAME of the last one whose
     * ALTACTION equals customMenu ignoring case and whose name is non-empty; with no match the
     * result is "custom menu".
     */
    public final String getCustomMenuEventName(String customMenu) {
        ContentStore dbManager = DbUtils.openDocTocDatabase(this);
        // Integer.parseInt throws NumberFormatException if pubIdString is still empty, so
        // loadPublication must have found the publication first.
        Cursor dbCursor = dbManager.queryEventsForPublication(Integer.parseInt(pubIdString));
        String eventName = "custom menu";
        if ((dbCursor.getCount() > 0) && (dbCursor.moveToFirst())) {
            do {
                String altAction = ContentStore.readString(dbCursor, "ALTACTION");
                if (altAction.equalsIgnoreCase(customMenu)) {
                    String tempName = ContentStore.readString(dbCursor, "EVENTNAME");
                    if (tempName.length() > 0) eventName = tempName;
                }
            } while (dbCursor.moveToNext());
        }
        dbCursor.close();
        dbManager.close();
        return eventName;
    }

    /**
     * Returns the EVENTID of the first event that queryEventByCode finds for the publication id
     * and sequence number, or "" when there is none; buildEventListHtml uses it to build links to
     * events in other publications.
     */
    public final String findEventIdByAction(String relEventToPub, String sequenceNumber) {
        ContentStore db = DbUtils.openDocTocDatabase(this);
        String eventId = "";

        Cursor cursor = db.queryEventByCode(relEventToPub, sequenceNumber);
        if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
            eventId = ContentStore.readString(cursor, "EVENTID");
        }
        cursor.close();
        db.close();
        return eventId;
    }

    /**
     * Looks up one event and returns its EVENTNAME, or "" when the id has no row.
     */
    public final String getEventNameById(int eventId) {
        ContentStore db = DbUtils.openDocTocDatabase(this);
        String name = "";
        Cursor cursorEvent = db.queryEventDetails(eventId);
        if ((cursorEvent.getCount() > 0) && (cursorEvent.moveToFirst())) {
            name = ContentStore.readString(cursorEvent, "EVENTNAME");
        }
        cursorEvent.close();
        db.close();
        return name;
    }

    /**
     * Returns the banner as an HTML div, or the sentinel "nobanner" when nothing is to be shown;
     * onCreate tests that exact string. The publication's own active banner wins, and otherwise
     * appBannerHtml is wrapped in the page colors.
     */
    public final String buildBannerHtml(String bannerPubGuid) {
        // A crypto holder is set on ContentStore when none exists yet, before the database is
        // opened through IncaseofDbHelper directly rather than through DbUtils.
        if (ContentStore.crypto == null) ContentStore.crypto = new DbContextHolder(this);
        SQLiteOpenHelper dbHelper = new IncaseofDbHelper(this, "incaseof.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selectClause = "pubGUId=?";
        String[] selectArgs = new String[] {bannerPubGuid};
        String[] columns = new String[] {
                "pubGUId",
                "BANNERGUID",
                "VALIDTHRU",
                "SHOWONSUBMENUSYN"};
        // CGPUBBANNER links a publication guid to a banner guid; only the first matching row is
        // used below.
        Cursor c = db.query("CGPUBBANNER",columns, selectClause, selectArgs, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }

        String bannerGuid = "";
        if ((c.getCount() > 0) && (c.moveToFirst())) {
            bannerGuid = ContentStore.readString(c, "BANNERGUID");
        }
        c.close();

        // Stays "nobanner" when neither a banner row with HTML or image data nor a non-empty
        // appBannerHtml is found.
        String bannerResult = "nobanner";
        if (bannerGuid == "") {
            //no banner for this publication, see if there's an appBanner to display
            if ((this.appBannerHtml != null) && (this.appBannerHtml.length() > 0)) {
                StringBuilder result = new StringBuilder();
                result.append("<div class='iccBanner' style=' border: 1px solid ");
                result.append(borderColor + "; color: " + textColor);
                result.append(";background: " + muteColor + ";'>");
                result.append(this.appBannerHtml);
                result.append("</div>");
                bannerResult = result.toString();
            }
        } else {
            String[] bColumns = {
                    "BANNERGUID",
                    "STATUS",
                    "ACTION",
                    "HTMLCONTENT",
                    "IMAGEDATA",
                    "X_IMAGEDATA",
                    "IMAGETYPE",
                    "IMAGEWIDTH",
                    "IMAGEHEIGHT",
                    "BANNERTEXTCOLOR",
                    "BANNERBGCOLOR"
            };
            // Only banners whose STATUS is "A" qualify; an inactive banner gives the same
            // "nobanner" result as a missing one.
            String bWhereClause = "BANNERGUID=? AND STATUS = ?";
            String[] bWhereArgs = new String[] {bannerGuid, "A"};
            boolean distinct = true;
            String table = "CGBANNER";
            String groupBy = null;
            String having = null;
            String sortOrder = null;
            Cursor bannerCursor = db.query(
                    distinct,
                    table,
                    bColumns,
                    bWhereClause,
                    bWhereArgs,
                    groupBy,
                    having,
                    sortOrder,
                    null);
            if (bannerCursor != null) {
                bannerCursor.moveToFirst();
            }

            if ((bannerCursor.getCount() > 0) && (bannerCursor.moveToFirst())) {
                StringBuilder result = new StringBuilder();
                result.append("<div class='iccBanner' style=' ");
                // The row's values are stored on the activity's banner fields, so they stay
                // readable after the method returns.
                bannerAction = ContentStore.readString(bannerCursor, "ACTION");
                bannerHtml = ContentStore.readString(bannerCursor, "HTMLCONTENT");
                bannerImageData = ContentStore.readString(bannerCursor, "IMAGEDATA");
                bannerImageHeight = ContentStore.readString(bannerCursor, "IMAGEHEIGHT");
                bannerImageWidth = ContentStore.readString(bannerCursor, "IMAGEWIDTH");
                bannerImageType = ContentStore.readString(bannerCursor, "IMAGETYPE");
                bannerTextColor = ContentStore.readString(bannerCursor, "BANNERTEXTCOLOR");
                bannerBgColor = ContentStore.readString(bannerCursor, "BANNERBGCOLOR");

                // A banner row with neither HTML content nor image data produces no div and leaves
                // the result at "nobanner".
                if (!bannerHtml.isEmpty() || !bannerImageData.isEmpty()) {
                    result.append("border: 1px solid " + borderColor + "; ");

                    // The banner's own text and background colors override the publication colors
                    // only when non-empty.
                    if (bannerTextColor.length() > 0) {
                        result.append("color: " + bannerTextColor + ";");
                    } else {
                        result.append("color: " + textColor + ";");
                    }

                    if (bannerBgColor.length() > 0) {
                        result.append("background: " + bannerBgColor + ";");
                    } else {
                        result.append("background: " + muteColor + ";");
                    }

                    result.append("'>");

                    if (bannerAction != "none") {
                        // A link is opened only for actions longer than five characters that begin
                        // with "tel:" or "http"; any other action leaves the banner without an
                        // opening anchor.
                        if (bannerAction.length() > 5) {
                            if ((bannerAction.startsWith("tel:")) || (bannerAction.startsWith("http"))) {
                                result.append("<a href='" + bannerAction + "'>");
                            }
                        }
                    }

                    //add HTML Content if banner uses html
                    if (!bannerHtml.isEmpty()) {
                        result.append("<p>" + bannerHtml + "</p>");
                    } else {
                        //add Image if banner uses image
                        if ((bannerImageData != null) && (bannerImageType != null) && (bannerImageHeight != null) && (bannerImageWidth != null)  ) {
                            // The image is inlined as a base64 data URI, with IMAGETYPE as the
                            // subtype, so the WebView needs no file or network access to show it.
                            result.append("<img src=\"data:image/" + bannerImageType + ";base64," + bannerImageData + "\" />");
                        }
                    }

                    if (bannerAction != "none") {
                        if (bannerAction.length() > 5) result.append("</a>");
                    }
                    result.append("</div>");
                    bannerResult = result.toString();
                }
            }

            bannerCursor.close();
        }

        // Both the helper and the database handle are closed before returning; the cursors were
        // already closed above.
        dbHelper.close();
        db.close();

        return bannerResult;

    }

    /**
     * Returns true and fills the color, title, layout, watermark and custom-menu fields when a
     * publication has curPubGuid; otherwise returns false and leaves all of them unchanged.
     */
    public final boolean loadPublication(String curPubGuid) {
        boolean result = false;
        ContentStore db = DbUtils.openDocTocDatabase(this);
        Cursor cursorPub = db.queryPublicationByGuid(curPubGuid);
        if ((cursorPub.getCount() > 0) && (cursorPub.moveToFirst())) {
            result = true;

            // check if custom color is set, if so, use custom color instead of pub colors!
            if (customOutlineColor != null) {
                if (customOutlineColor.length() > 0) {
                    borderColor = customOutlineColor;
                } else {
                    borderColor = ContentStore.readString(cursorPub, "BORDERCOLOR");
                }
            } else {
                borderColor = ContentStore.readString(cursorPub, "BORDERCOLOR");
            }
            if (customMuteColor != null) {
                if (customMuteColor.length() > 0) {
                    muteColor = customMuteColor;
                } else {
                    muteColor = ContentStore.readString(cursorPub, "MUTECOLOR");
                }
            } else {
                muteColor = ContentStore.readString(cursorPub, "MUTECOLOR");
            }
            if (customTextColor != null) {
                if (customTextColor.length() > 0) {
                    textColor = customTextColor;
                } else {
                    textColor = ContentStore.readString(cursorPub,"TEXTCOLOR");
                }
            } else {
                textColor = ContentStore.readString(cursorPub,"TEXTCOLOR");
            }

            ContentStore.readString(cursorPub, "COLORBOX");
            // The watermark fields feed the page CSS in onCreate, and watermarkData in particular
            // decides between watermark and plain or gradient background.
            gradientFlag = ContentStore.readString(cursorPub, "GRADIENTBGFLAG");
            watermarkPosition = ContentStore.readString(cursorPub, "WATERMARKPOSITION");
            watermarkType = ContentStore.readString(cursorPub, "WATERMARKTYPE");
            watermarkData = ContentStore.readString(cursorPub,"WATERMARKDATA");
            if (pubTitle == null) {
                pubTitle = ContentStore.readString(cursorPub, "PUBTITLE");
            }
            if (pubTitle.length() == 0) {
                pubTitle = ContentStore.readString(cursorPub, "PUBTITLE");
            }
            // The numeric id as text, later used by buildEventListHtml and getAdvisoryHeader.
            pubIdString = ContentStore.readString(cursorPub, "PUBID");
            // Example: layoutMethod "grid" matches "Grid" ignoring case and forces "Grid";
            // "Default", "Tiles", "" or null all take the LAYOUT column.
            if (layoutMethod != null) {
                if (layoutMethod.length() > 0) {
                    //check if default layout was set; if so, use layout setting in database.
                    if (layoutMethod.equalsIgnoreCase("Default")) {
                        layoutStyle = ContentStore.readString(cursorPub, "LAYOUT");
                    } else {
                        //check if grid layout was set, if so, use grid;
                        if (layoutMethod.equalsIgnoreCase("Grid")) {
                            layoutStyle = "Grid";
                        } else {
                            //check if linear layout was set, if so, use linear;
                            if (layoutMethod.equalsIgnoreCase("Linear")) {
                                layoutStyle = "Linear";
                            } else {
                                layoutStyle = ContentStore.readString(cursorPub, "LAYOUT");
                            }
                        }
                    }
                } else {
                    layoutStyle = ContentStore.readString(cursorPub, "LAYOUT");
                }
            } else {
                layoutStyle = ContentStore.readString(cursorPub, "LAYOUT");
            }
            // Always overwrites eventIdList with the publication's CUSTOMMENU, which is why
            // onCreate saves the list passed in the intent and restores it afterwards.
            eventIdList = ContentStore.readString(cursorPub, "CUSTOMMENU");
        }
        cursorPub.close();
        db.close();

        return result;
    }

    /**
     * Builds a jQuery Mobile listview of the publication's events, skipping type "A", with each
     * item's link, image and name. A non-numeric curPubId returns only the text "Incorrect Number
     * Format".
     */
    public final String buildEventListHtml(String curPubId) {
        StringBuilder result = new StringBuilder();

        ContentStore db = DbUtils.openDocTocDatabase(this);
        int curPubIdInt = -1;
        Cursor eventCursor;
        try {

            // an invalid id leaves curPubIdInt at -1
            curPubIdInt = Integer.parseInt(curPubId);

        } catch (NumberFormatException e) {
            result.append("Incorrect Number Format");
            e.printStackTrace();
        }

        // curPubIdInt stays -1 after a parse failure, and that skips all list building.
        if (curPubIdInt > -1) {
            // With a custom menu, events are listed in the order of the comma-separated ids; each
            // id must parse as an integer, so an id with spaces such as " 12" throws
            // NumberFormatException.
            if (eventIdList.length() > 0) {
                //build custom menu list
                result.append("<ul data-role=\"listview\" data-inset=\"true\">");
                String[] eventIdArray = eventIdList.split(",");
                for (String str : eventIdArray) {
                    eventCursor = db.queryEventById(Integer.parseInt(str));
                    if ((eventCursor != null) && (eventCursor.getCount() > 0)) {
                        eventCursor.moveToFirst();
                        do {
                            String curEventType = ContentStore.readString(eventCursor, "EVENTTYPE");
                            String relEventToPub = ContentStore.readString(eventCursor, "RELEVENTTOPUB");
                            // Events of type "A" are left out of the list.
                            if ((curEventType.contentEquals("A")) ) {

                            } else {
                                result.append("<li>");
                                String altAction = ContentStore.readString(eventCursor, "ALTACTION");
                                // An ALTACTION of five characters or fewer, empty included, counts
                                // as no alternate action and the item links to "icoc:" plus the
                                // event id.
                                if (altAction.length() > 5) {
                                    //has alternate action
                                    if (ContentStore.readString(eventCursor, "ALTACTION").contains("icoc-ir")) {
                                        //event in a different publication, looked up by sequence number
                                        String sequenceNumber = altAction.substring(8);
                                        if (relEventToPub == pubIdString) {
                                            relEventToPub = pubIdString;
                                        }
                                        // The returned id is "" when no event matches, and the
                                        // link is still written with that value.
                                        String linkedEventId = findEventIdByAction(relEventToPub, sequenceNumber);
                                        result.append("<a href=\"" + DbUtils.concatStrings("icoc-irev:", linkedEventId) + "\">");
                                    } else if (ContentStore.readString(eventCursor, "ALTACTION").contains("notif")) {

                                        //add the guid of the related publication to the action
                                        String tempGuid = "";
                                        // A second connection is opened for the related
                                        // publication so the row of eventCursor on the first one
                                        // is left in place.
                                        ContentStore edb = DbUtils.openDocTocDatabase(this);
                                        Cursor pubCursor = edb.queryPublicationById(Long.parseLong(relEventToPub));
                                        tempGuid = ContentStore.readString(pubCursor, "PUBGUID");
                                        pubCursor.close();
                                        edb.close();

                                        // The related publication's guid is joined onto the action
                                        // through DbUtils.joinStrings when the check against
                                        // pubGuid does not match.
                                        if (tempGuid != pubGuid) {
                                            altAction = DbUtils.joinStrings(altAction, tempGuid);
                                        }

                                        result.append("<a href=\"" + altAction + "\">");
                                    } else {
                                        result.append("<a href=\"" + ContentStore.readString(eventCursor, "ALTACTION") + "\">");
                                    }
                                } else {
                                    //no alternate action, open the event
                                    result.append("<a href=\"icoc:" + ContentStore.readString(eventCursor, "EVENTID") + "\">");
                                }
                                // Image data shorter than five characters in both IMAGEDATA and
                                // X_IMAGEDATA counts as no image and shows the bundled blank icon
                                // from android_res.
                                if ((ContentStore.readString(eventCursor, "IMAGEDATA").length() < 5) && (ContentStore.readString(eventCursor, "X_IMAGEDATA").length() < 5)) {
                                    //add standard no banner image
                                    result.append("<div class=\"gridImg\">");
                                    result.append("<img class=\"eventImg\" style=\"border: 2px solid " + borderColor +";\" src=\"file:///android_res/drawable/blank_icon.png\" alt=\"no image\" />");
                                    result.append("</div>");
                                } else {
                                    ContentStore.readString(eventCursor, "IMAGEDATA");

                                    // The image type is lower-cased with the default locale before
                                    // being placed in the data URI.
                                    result.append("<div class=\"gridImg\"><img class=\"eventImg\" style=\"border: 2px solid " + borderColor + ";\" src=\"data:image/" + ContentStore.readString(eventCursor, "IMAGETYPE").toLowerCase(Locale.getDefault()) + ";base64," + ContentStore.readString(eventCursor, "IMAGEDATA") + "\" /></div>");
                                }
                                result.append("<p class=\"ul-li-aside\">");
                                // The eventName field is overwritten for each listed event, so
                                // after this method it holds the name of the last one.
                                eventName = ContentStore.readString(eventCursor, "EVENTNAME");
                                result.append(eventName);
                                result.append("</p></a></li>");
                            }
                        } while (eventCursor.moveToNext());
                    }
                    eventCursor.close();
                }
                result.append("</ul>");
            } else {
                //no custom menu, just build list of events
                eventCursor = db.queryEventsForPublication(Integer.parseInt(curPubId));
                if (eventCursor.getCount() > 0) {
                    result.append("<ul data-role=\"listview\" data-inset=\"true\">");
                    // A fresh cursor sits before its first row, so moveToNext visits the first row
                    // on the first pass.
                    while (eventCursor.moveToNext()) {
                        String curEventType = ContentStore.readString(eventCursor, "EVENTTYPE");
                        if ((curEventType.contentEquals("A"))) {
                        } else {
                            result.append("<li>");
                            if (ContentStore.readString(eventCursor, "ALTACTION").length() > 5) {
                                //has alternate action
                                result.append("<a href=\"" + ContentStore.readString(eventCursor, "ALTACTION") + "\">");
                            } else {
                                //no alternate action, open the event
                                result.append("<a href=\"icoc:" + ContentStore.readString(eventCursor, "EVENTID") + "\">");
                            }
                            if ((ContentStore.readString(eventCursor, "IMAGEDATA").length() < 5) && (ContentStore.readString(eventCursor, "X_IMAGEDATA").length() < 5)) {
                                //add standard no banner image
                                result.append("<div class=\"gridImg\">");
                                result.append("<img class=\"eventImg\" style=\"border: 2px solid " + borderColor + ";\" src=\"file:///android_res/drawable/blank_icon.png\" alt=\"no image\" />");
                                result.append("</div>");
                            } else {
                                ContentStore.readString(eventCursor, "IMAGEDATA");
                                result.append("<div class=\"gridImg\"><img class=\"eventImg\" style=\"border: 2px solid " + borderColor + ";\" src=\"data:image/" + ContentStore.readString(eventCursor, "IMAGETYPE").toLowerCase(Locale.getDefault()) + ";base64," + ContentStore.readString(eventCursor, "IMAGEDATA") + "\" /></div>");
                            }
                            result.append("<p class=\"ul-li-aside\">");
                            eventName = ContentStore.readString(eventCursor, "EVENTNAME");
                            result.append(eventName);
                            result.append("</p></a></li>");
                        }
                    }
                    result.append("</ul>");
                }
                eventCursor.close();
            }
        }
        db.close();

        return result.toString();
    }

    /**
     * Marks the alert button when any of the pending sums, counts or keys in PendingListStore is
     * above zero, tinting its text and its top drawable with the pending-alert color and setting
     * hasAlerts; otherwise only hasAlerts is cleared and the tint is left as it was.
     */
    public final void updateAlertButton() {
        if ((PendingListStore.sumSizes() > 0) || (PendingListStore.sumCounts() > 0) || (PendingListStore.countKeys() > 0)) {

            int alertColor = ContextCompat.getColor(this, R.color.colorAlertPending);

            alertButton.setTextColor(alertColor);
            // Index 1 of getCompoundDrawables is the drawable placed above the text.
            Drawable alertIcon = alertButton.getCompoundDrawables()[1];
            DrawableCompat.setTint(alertIcon, alertColor);

            hasAlerts = true;
        } else {
            hasAlerts = false;
        }
    }

    /**
     * Ends the pull-to-refresh spinner only when one is showing.
     */
    public final void stopRefreshingIfActive() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Asks whether to refresh the plan; "Yes" is handled by DialogClickListener with this
     * activity, and "No" has no listener, so it only dismisses the dialog.
     */
    public final void showConfirmDialog() {
        // The spinner is stopped first so it does not stay visible behind the dialog.
        refreshLayout.setRefreshing(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        builder.setTitle(R.string.refreshPlanTitle);
        builder.setMessage(R.string.refreshPlanMessage);
        builder.setPositiveButton("Yes", new DialogClickListener(0, this));
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView; Android throws an
        // AndroidRuntimeException if it is called after the content is set.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.activity_doc_toc);
        this.setTheme(R.style.Theme_BreadcrumbHiddenAppBar);

        this.getApplicationContext().getPackageName();

        rootLayout = findViewById(R.id.drawer_layout);

        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.textView);
        Typeface.createFromAsset(this.getAssets(),"fonts/Lato-Regular.ttf");

        // The five buttons each get their own MenuButtonListener built with this activity.
        firstActionButton = findViewById(R.id.newAlert);
        secondActionButton = findViewById(R.id.warRoom);
        thirdActionButton = findViewById(R.id.navigation);
        alertButton = findViewById(R.id.reports);
        fourthActionButton = findViewById(R.id.activateButton);

        firstActionButton.setOnClickListener(new MenuButtonListener(this));
        secondActionButton.setOnClickListener(new MenuButtonListener(this));
        thirdActionButton.setOnClickListener(new MenuButtonListener(this));
        alertButton.setOnClickListener(new MenuButtonListener(this));
        fourthActionButton.setOnClickListener(new MenuButtonListener(this));

        refreshLayout = findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is handled by a RefreshListener built with this activity.
        refreshLayout.setOnRefreshListener(new RefreshListener(26, this));

        webView.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener(this, 0));

        WebSettings webSettings = webView.getSettings();
        // Pages loaded from file URLs may not read other files or other origins; JavaScript is
        // only switched on just before the generated page loads.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webView.setWebChromeClient(new PlainWebChromeClient());

        // Link clicks inside the page go to ActivityUrlClient with this activity.
        webView.setWebViewClient(new ActivityUrlClient(this, 3));

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and the method goes straight to the check-in and alert
        // update at the end.
        if (extras != null) {
            String curPubGuid = extras.getString("PubGUID");
            String curPubGuidShort = extras.getString("pg");

            //if any value is null, set to empty string
            if (curPubGuid == null) {
                curPubGuid = "";
            } else {
                if (curPubGuid.length() <= 0) {
                    curPubGuid = "";
                }
            }
            // The short "pg" guid wins when non-empty; example: "pg" absent and "PubGUID" "abc"
            // give curPubGuidShort "abc", and both absent give "".
            if (curPubGuidShort == null) {
                curPubGuidShort = curPubGuid;
            } else {
                if (curPubGuidShort.length() <= 0) {
                    //if curPubGuidShort len > 0 use the curPubGuidShort, otherwise set to curPubGuid
                    curPubGuidShort = curPubGuid;
                }
            }
            this.pubGuid = curPubGuidShort;
            String eventIdShort = extras.getString("ev");
            String eventIdString = extras.getString("evid");
            this.appBannerHtml = extras.getString("appBannerHTML");
            this.returnTo = extras.getString("ret");
            this.dblValue = extras.getString("dbl");
            this.dbcValue = extras.getString("dbc");
            this.eventIdList = extras.getString("eventList");
            extras.getString("altTitle");
            this.layoutMethod = extras.getString("layoutMethod");
            this.customOutlineColor = extras.getString("custOutlineColor");
            this.customMuteColor = extras.getString("custMuteColor");
            this.customTextColor = extras.getString("custTextColor");
            // Bundle.getInt returns 0 for a missing key, so docLevel keeps its default of 1 unless
            // a positive level is passed.
            int tempDocLevel = extras.getInt("docLevel");
            if (tempDocLevel > 0) {
                //set global doclevel
                this.docLevel = tempDocLevel;
            }

            // An "ev" extra opens that event right away; Integer.parseInt throws
            // NumberFormatException on a non-numeric value, and ids of 0 or below are ignored.
            if (eventIdShort != null) {
                if (eventIdShort.length() > 0) {
                    int curEventId = Integer.parseInt(eventIdShort);
                    if (curEventId > 0) {
                        //has eventId, open event instead of pub toc
                        ContentStore edb = DbUtils.openDocTocDatabase(this);
                        Cursor cursor = edb.queryPublicationByGuid(curPubGuidShort);
                        String tempPubIdString = ContentStore.readString(cursor, "PUBID");
                        String tempPubTitle = ContentStore.readString(cursor, "PUBTITLE");
                        // An empty PUBID means the guid matched no publication, and the event is
                        // not opened.
                        if (tempPubIdString.length() > 0) {
                            int tempPubId = Integer.parseInt(tempPubIdString);
                            cursor.close();
                            if (tempPubId > 0) {
                                cursor = edb.queryEventDetails(curEventId);
                                cursor.moveToFirst();
                                String tempEventName = ContentStore.readString(cursor, "EVENTNAME");

                                String altActionApp = ContentStore.readString(cursor, "ALTACTION");
                                // ALTACTION longer than five characters selects a special action
                                // (chat or task plan, notifications, polls); anything shorter
                                // opens the event detail screen in the else branch.
                                if (altActionApp.length() > 5) {
                                    //handle special/custom actions
                                    if ((altActionApp.contains("chatplan")) || (altActionApp.contains("taskplan"))) {
                                        String userEmail = "";
                                        String userPassword = "";
                                        String appDevGuid = "";
                                        // Account email, password and developer guid stay empty
                                        // when there is no account row.
                                        Cursor accountCursor = edb.queryAccountSettings();
                                        if ((accountCursor.getCount() > 0) && (accountCursor.moveToFirst())) {
                                            userEmail = edb.getAccountEmail();
                                            userPassword = edb.getAccountPassword();

                                            appDevGuid = edb.getAppDevGuid();
                                        }
                                        accountCursor.close();

                                        String relatedPubGuid = "";
                                        Cursor cursorPub = edb.queryPublicationById(Integer.parseInt(tempPubIdString));
                                        if (cursorPub != null) {
                                            if ((cursorPub.getCount() > 0) && (cursorPub.moveToFirst())) {
                                                relatedPubGuid = ContentStore.readString(cursorPub, "PUBGUID");
                                            }
                                        }
                                        cursorPub.close();

                                        //build post data
                                        StringBuilder builder = new StringBuilder();
                                        // Example: related guid "p2" and current guid "p1" give
                                        // "PubGUID=p2&RefPubGUID=p1"; an empty or equal related
                                        // guid gives "PubGUID=p1&RefPubGUID=".
                                        if (relatedPubGuid.length() > 0) {
                                            if (!relatedPubGuid.equals(curPubGuidShort)) {
                                                builder.append("PubGUID=".concat(relatedPubGuid));
                                                builder.append("&RefPubGUID=".concat(curPubGuidShort));
                                            } else {
                                                builder.append("PubGUID=".concat(curPubGuidShort));
                                                builder.append("&RefPubGUID=");
                                            }
                                        } else {
                                            builder.append("PubGUID=".concat(curPubGuidShort));
                                            builder.append("&RefPubGUID=");
                                        }
                                        // A chat plan sends the built form data as postData
                                        // together with the chat page URL to WebViewActivity.
                                        if (altActionApp.contains("chatplan")) {
                                            String url = "https://teamwork.backend.example";
                                            url = url.concat("/CollabPlanChatMVC/ChatPlan");

                                            builder.append("&EventID=" + eventIdShort);

                                            try {
                                                // URLEncoder.encode with "UTF-8" never throws in
                                                // practice, since UTF-8 support is required on the
                                                // platform; the catch only satisfies the checked
                                                // exception.
                                                userEmail = URLEncoder.encode(userEmail, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            builder.append("&em=" + userEmail);
                                            // The password and developer guid are added only when
                                            // an email is present; without one both fields are
                                            // sent blank as "&pw=&adg=".
                                            if (userEmail.length() > 0) {
                                                //encode password
                                                if ((userPassword != null) && (userPassword.length() > 0)) {
                                                    try {
                                                        userPassword = URLEncoder.encode(userPassword, "UTF-8");
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                DbUtils.appendJoined("&pw=", userPassword, builder);
                                                //encode developerguid
                                                try {
                                                    appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                DbUtils.appendJoined("&adg=", appDevGuid, builder);
                                            } else {
                                                //add blank authinfo to postdata
                                                builder.append("&pw=&adg=");
                                            }

                                            //build intent
                                            Intent intent = new Intent(this, WebViewActivity.class);
                                            intent.putExtra("urlLoad", url); //url
                                            intent.putExtra("postData",builder.toString()); //postdata
                                            // The publication title is preferred for the web
                                            // view's title, and the event name is used when the
                                            // title is empty.
                                            if (tempPubTitle.length() > 0) {
                                                intent.putExtra("titleLoad", tempPubTitle);
                                            } else {
                                                intent.putExtra("titleLoad", tempEventName);
                                            }
                                            intent.putExtra("goingTo", "socket");
                                            startActivity(intent);


                                        } else if (altActionApp.contains("taskplan")) {
                                            String url = "https://teamwork.backend.example";
                                            url = url.concat("/CollabPlanChatMVC/TaskPlan");

                                            builder.append("&EventID=".concat(eventIdShort));
                                            try {
                                                userEmail = URLEncoder.encode(userEmail, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            builder.append("&em=" + userEmail);
                                            if (userEmail.length() > 0) {
                                                //encode password
                                                if ((userPassword != null) && (userPassword.length() > 0)) {
                                                    try {
                                                        userPassword = URLEncoder.encode(userPassword, "UTF-8");
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                DbUtils.appendJoined("&pw=", userPassword, builder);
                                                //encode developerguid
                                                try {
                                                    appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                DbUtils.appendJoined("&adg=", appDevGuid, builder);
                                            } else {
                                                //add blank authinfo to postdata
                                                builder.append("&pw=&adg=");
                                            }

                                            //build intent
                                            Intent intent = new Intent(this, WebViewActivity.class);
                                            intent.putExtra("urlLoad", url); //url
                                            intent.putExtra("postData",builder.toString()); //postdata
                                            if (tempPubTitle.length() > 0) {
                                                intent.putExtra("titleLoad", tempPubTitle);
                                            } else {
                                                intent.putExtra("titleLoad", tempEventName);
                                            }
                                            intent.putExtra("goingTo", "socket");
                                            startActivity(intent);

                                        }
                                    }
                                    //notifications
                                    if (altActionApp.contains("notif")) {
                                        if (altActionApp.contains("notif-send")) {

                                            //get current user info
                                            cursor = edb.queryAccountSettings();
                                            String userEmail = "";
                                            String userPassword = "";
                                            String appDevGuid = "";
                                            if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                                                userEmail = edb.getAccountEmail();
                                                userPassword = edb.getAccountPassword();

                                                appDevGuid = edb.getAppDevGuid();
                                            }
                                            cursor.close();
                                            // The event database is closed inside this branch,
                                            // before the intent is built.
                                            edb.close();

                                            String url = "https://backend.example/AppBackend/SendNotification/";
                                            StringBuilder builder = new StringBuilder(url);

                                            builder.append("?PUB_GUID=".concat(curPubGuidShort));

                                            try {
                                                userEmail = URLEncoder.encode(userEmail, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            builder.append("&em=" + userEmail);
                                            if (userEmail.length() > 0) {
                                                //encode password
                                                if ((userPassword != null) && (userPassword.length() > 0)) {
                                                    try {
                                                        userPassword = URLEncoder.encode(userPassword, "UTF-8");
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                DbUtils.appendJoined("&pw=", userPassword, builder);
                                                //encode developerguid
                                                try {
                                                    appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                DbUtils.appendJoined("&adg=", appDevGuid, builder);
                                            } else {
                                                //add blank authinfo to the query
                                                builder.append("&pw=&adg=");
                                            }

                                            //build intent
                                            Intent intent = new Intent(this, WebViewActivity.class);
                                            intent.putExtra("urlLoad", builder.toString()); //url
                                            intent.putExtra("postData", ""); //postdata

                                            if (tempPubTitle.length() > 0) {
                                                intent.putExtra("titleLoad", tempPubTitle);
                                            } else {
                                                intent.putExtra("titleLoad", tempEventName);
                                            }

                                            startActivity(intent);

                                        }
                                        // Same as notif-send but loads the notification log page;
                                        // an action containing both substrings would start both
                                        // screens.
                                        if (altActionApp.contains("notif-view")) {

                                            //get current user info
                                            cursor = edb.queryAccountSettings();
                                            String userEmail = "";
                                            String userPassword = "";
                                            String appDevGuid = "";
                                            if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                                                userEmail = edb.getAccountEmail();
                                                userPassword = edb.getAccountPassword();

                                                appDevGuid = edb.getAppDevGuid();
                                            }
                                            cursor.close();
                                            edb.close();


                                            String url = "https://backend.example/AppBackend/SendNotificationLog/";
                                            StringBuilder builder = new StringBuilder(url);

                                            builder.append("?PUB_GUID=".concat(curPubGuidShort));

                                            try {
                                                userEmail = URLEncoder.encode(userEmail, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            builder.append("&em=" + userEmail);
                                            if (userEmail.length() > 0) {
                                                //encode password
                                                if ((userPassword != null) && (userPassword.length() > 0)) {
                                                    try {
                                                        userPassword = URLEncoder.encode(userPassword, "UTF-8");
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                DbUtils.appendJoined("&pw=", userPassword, builder);
                                                //encode developerguid
                                                try {
                                                    appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                DbUtils.appendJoined("&adg=", appDevGuid, builder);
                                            } else {
                                                //add blank authinfo to the query
                                                builder.append("&pw=&adg=");
                                            }

                                            //build intent
                                            Intent intent = new Intent(this, WebViewActivity.class);
                                            intent.putExtra("urlLoad", builder.toString()); //url
                                            intent.putExtra("postData", ""); //postdata

                                            if (tempPubTitle.length() > 0) {
                                                intent.putExtra("titleLoad", tempPubTitle);
                                            } else {
                                                intent.putExtra("titleLoad", tempEventName);
                                            }

                                            startActivity(intent);

                                        }
                                    }
                                    //polling
                                    if (altActionApp.startsWith("poll")) {
                                        String curUserEmail = "";
                                        String curUserPwd = "";
                                        String appDevGuid = "";
                                        cursor = edb.queryAccountSettings();
                                        if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                                            curUserEmail = edb.getAccountEmail();
                                            curUserPwd = edb.getAccountPassword();
                                            appDevGuid = edb.getAppDevGuid();
                                        }

                                        cursor.close();
                                        edb.close();

                                        StringBuilder builder = new StringBuilder("https://backend.example");

                                        if (altActionApp.contains("start")) {
                                            //build create poll view
                                            builder.append("/AppBackend/PollStart/");
                                            builder.append("?PS_GUID=" + pubGuid);

                                        } else {
                                            if (altActionApp.contains("manage")) {
                                                //build management view
                                                builder.append("/AppBackend/PollManage/");
                                                builder.append("?PM_GUID=" + pubGuid);
                                            } else {
                                                //build active view
                                                builder.append("/AppBackend/PollView/");
                                                builder.append("?PV_GUID=" + pubGuid);
                                            }

                                        }
                                        try {
                                            curUserEmail = URLEncoder.encode(curUserEmail, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        builder.append("&em=" + curUserEmail);
                                        if (curUserEmail.length() > 0) {
                                            //encode password
                                            if ((curUserPwd != null) && (curUserPwd.length() > 0)) {
                                                try {
                                                    curUserPwd = URLEncoder.encode(curUserPwd, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            DbUtils.appendJoined("&pw=", curUserPwd, builder);
                                            //encode developerguid
                                            try {
                                                appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            DbUtils.appendJoined("&adg=", appDevGuid, builder);
                                        } else {
                                            //add blank authinfo to the query
                                            builder.append("&pw=&adg=");
                                        }

                                        //build intent
                                        String secretFields = ActivityUrlClient.takeSecretFields(builder);
                                        Intent intent = new Intent(this, WebViewActivity.class);
                                        intent.putExtra("urlLoad", builder.toString()); //url
                                        intent.putExtra("postData", secretFields); //postdata
                                        intent.putExtra("goingTo", "Poll");
                                        if (tempPubTitle.length() > 0) {
                                            intent.putExtra("titleLoad", tempPubTitle);
                                        } else {
                                            intent.putExtra("titleLoad", tempEventName);
                                        }
                                        startActivity(intent);
                                    }
                                    cursor.close();
                                    edb.close();
                                } else {

                                    // No special action: the event detail screen opens with the
                                    // publication context; hasAlerts still holds its initial false
                                    // here, because updateAlertButton runs only at the end of
                                    // onCreate.
                                    Intent intent = new Intent(this, EventDetailActivity.class);
                                    intent.putExtra("EventID", eventIdShort);
                                    intent.putExtra("PubGUID", curPubGuidShort);
                                    intent.putExtra("PubTitle", tempPubTitle);
                                    intent.putExtra("eventName", tempEventName);
                                    intent.putExtra("customMenu", eventIdList);
                                    intent.putExtra("ret", returnTo);
                                    intent.putExtra("areThereAlerts", this.hasAlerts);
                                    startActivity(intent);
                                    cursor.close();
                                    edb.close();
                                }
                            }
                        }
                        cursor.close();
                        edb.close();
                    }
                }
            }

            // An "evid" extra opens the chat or task plan of that event; its RELEVENTTOPUB value
            // must be numeric or Integer.parseInt throws.
            if (eventIdString != null) {
                if (eventIdString.length() > 0) {
                    //has evid parameter, open chat or task plan for that event
                    ContentStore edb = DbUtils.openDocTocDatabase(this);
                    int curEventId = Integer.parseInt(eventIdString);
                    String altActionApp = "";
                    int relEventToPubId = 0;

                    Cursor cursor = edb.queryEventById(curEventId);
                    cursor.getCount();
                    if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                        altActionApp = ContentStore.readString(cursor, "ALTACTION");
                        relEventToPubId = Integer.parseInt(ContentStore.readString(cursor, "RELEVENTTOPUB"));
                    }

                    // Unlike the "ev" path, any non-empty ALTACTION enters here, but only chat or
                    // task plan actions lead to a screen.
                    if (altActionApp.length() > 0) {
                        //handle special/custom actions
                        if ((altActionApp.contains("chatplan")) || (altActionApp.contains("taskplan"))) {
                            String userEmail = "";
                            String userPassword = "";
                            String appDevGuid = "";
                            Cursor accountCursor = edb.queryAccountSettings();
                            if ((accountCursor.getCount() > 0) && (accountCursor.moveToFirst())) {
                                userEmail = edb.getAccountEmail();
                                userPassword = edb.getAccountPassword();

                                appDevGuid = edb.getAppDevGuid();
                            }
                            accountCursor.close();


                            String relatedPubGuid = "";
                            // With no event row relEventToPubId stays 0, the publication lookup
                            // finds nothing and PubGUID falls back to the current guid.
                            Cursor cursorPub = edb.queryPublicationById(relEventToPubId);
                            if (cursorPub != null) {
                                if ((cursorPub.getCount() > 0) && (cursorPub.moveToFirst())) {
                                    relatedPubGuid = ContentStore.readString(cursorPub, "PUBGUID");
                                }
                            }
                            cursorPub.close();

                            //build post data
                            StringBuilder builder = new StringBuilder();
                            if (relatedPubGuid.length() > 0) {
                                if (!relatedPubGuid.equals(curPubGuidShort)) {
                                    builder.append("PubGUID=".concat(relatedPubGuid));
                                    builder.append("&RefPubGUID=".concat(curPubGuidShort));
                                } else {
                                    builder.append("PubGUID=".concat(curPubGuidShort));
                                    builder.append("&RefPubGUID=");
                                }
                            } else {
                                builder.append("PubGUID=".concat(curPubGuidShort));
                                builder.append("&RefPubGUID=");
                            }
                            if (altActionApp.contains("chatplan")) {
                                String url = "https://teamwork.backend.example";
                                url = url.concat("/CollabPlanChatMVC/ChatPlan");

                                builder.append("&EventID=".concat(eventIdString));

                                try {
                                    userEmail = URLEncoder.encode(userEmail, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                builder.append("&em=" + userEmail);
                                if (userEmail.length() > 0) {
                                    //encode password
                                    if ((userPassword != null) && (userPassword.length() > 0)) {
                                        try {
                                            userPassword = URLEncoder.encode(userPassword, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    DbUtils.appendJoined("&pw=", userPassword, builder);
                                    //encode developerguid
                                    try {
                                        appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    DbUtils.appendJoined("&adg=", appDevGuid, builder);
                                } else {
                                    //add blank authinfo to postdata
                                    builder.append("&pw=&adg=");
                                }

                                //build intent
                                Intent intent = new Intent(this, WebViewActivity.class);
                                intent.putExtra("urlLoad", url); //url
                                intent.putExtra("postData",builder.toString()); //postdata

                                // These titles come from the activity's pubTitle and eventName
                                // fields, which loadPublication and buildEventListHtml have not
                                // filled yet at this point.
                                if (pubTitle.length() > 0) {
                                    intent.putExtra("titleLoad", pubTitle);
                                } else {
                                    intent.putExtra("titleLoad", eventName);
                                }

                                intent.putExtra("goingTo", "socket");
                                startActivity(intent);

                            } else if (altActionApp.contains("taskplan")) {
                                String url = "https://teamwork.backend.example";
                                url = url.concat("/CollabPlanChatMVC/TaskPlan");

                                // The task plan adds the parsed id, so an "evid" of "007" is sent
                                // as "7", while the chat plan above sends the extra as given.
                                builder.append("&EventID=" + curEventId);
                                try {
                                    userEmail = URLEncoder.encode(userEmail, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                builder.append("&em=" + userEmail);
                                if (userEmail.length() > 0) {
                                    //encode password
                                    if ((userPassword != null) && (userPassword.length() > 0)) {
                                        try {
                                            userPassword = URLEncoder.encode(userPassword, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    DbUtils.appendJoined("&pw=", userPassword, builder);
                                    //encode developerguid
                                    try {
                                        appDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    DbUtils.appendJoined("&adg=", appDevGuid, builder);
                                } else {
                                    //add blank authinfo to postdata
                                    builder.append("&pw=&adg=");
                                }

                                //build intent
                                Intent intent = new Intent(this, WebViewActivity.class);
                                intent.putExtra("urlLoad", url); //url
                                intent.putExtra("postData",builder.toString()); //postdata
                                if (pubTitle.length() > 0) {
                                    intent.putExtra("titleLoad", pubTitle);
                                } else {
                                    intent.putExtra("titleLoad", eventName);
                                }
                                intent.putExtra("goingTo", "socket");
                                startActivity(intent);

                            }
                        }
                        cursor.close();
                        edb.close();
                    }
                }
            }
            // pubGuid is set again after the event handling, before the publication loads.
            this.pubGuid = curPubGuidShort;

            // The custom menu passed in is saved, because loadPublication overwrites eventIdList
            // with the publication's own CUSTOMMENU.
            String tempEventIdList = this.eventIdList;
            boolean pubLoaded = loadPublication(curPubGuidShort);
            // A guid with no publication row shows a short message in place of the list.
            if (pubLoaded == false) {
                String doc = "<br/><br/>Requested Playbook no longer on this device.";
                String encoding = "UTF-8";
                String mimeType = "text/html";
                String baseUrl = "file:///android_asset/";
                webView.loadDataWithBaseURL(baseUrl, doc, mimeType, encoding, null);
            } else {
                try {
                    //restore the event list passed in, loadPublication overwrites it
                    if ((tempEventIdList != null) && (tempEventIdList.length() > 0)) {
                        this.eventIdList = tempEventIdList;
                    }
                    // The asset page holds comment tokens that are replaced below with the
                    // generated parts.
                    InputStream is = getAssets().open("eventlist.html");
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String html = new String(buffer);

                    // Built after the restore above so the intent's custom menu decides which
                    // events are listed.
                    String eventListHtml = buildEventListHtml(this.pubIdString);

                    titleView.setText(this.pubTitle);

                    //dynamic css for the doc
                    StringBuilder builder = new StringBuilder();

                    builder.append("<style>");
                    builder.append("div#toc {");
                    // Watermark data takes precedence over the gradient setting; with data
                    // present, an unknown position adds no background rule.
                    if ((watermarkData != null) && (watermarkPosition != null)) {
                        if (watermarkData.length() > 0) {
                            if (watermarkPosition.equalsIgnoreCase("T")) {
                                builder.append("background-image: url(" + "data:image/" + watermarkType + ";base64," + watermarkData + ");");
                            } else {
                                if (watermarkPosition.equalsIgnoreCase("C")) {
                                    // The centered watermark sits on a muteColor background, does
                                    // not repeat and stays fixed while the list scrolls.
                                    builder.append("background: " + muteColor + " url(" + "data:image/" + watermarkType + ";base64," + watermarkData + ") no-repeat fixed center;");
                                } else {
                                    if (watermarkPosition.equalsIgnoreCase("S")) {
                                        builder.append("background: url(" + "data:image/" + watermarkType + ";base64," + watermarkData + "); background-size: 100% 100%;");
                                    }
                                }
                            }

                        } else {
                            if ((gradientFlag != null) && (gradientFlag.equalsIgnoreCase("N"))) {
                                builder.append("background: " + muteColor + ";");
                            } else {
                                // Diagonal gradient from the top left to the bottom right:
                                // darkened muteColor at both ends and the plain color between 40
                                // and 60 percent. Example: muteColor "#FF8040" runs from "#B2592C"
                                // to "#FF8040" and back to "#B2592C".
                                builder.append("background-image: -webkit-gradient(linear, left top, right bottom, ");
                                builder.append("from(" + darkenHexColor(muteColor) + "), ");
                                builder.append("color-stop(0.4, " + muteColor + "), ");
                                builder.append("color-stop(0.6, " + muteColor + "), ");
                                builder.append("to(" + darkenHexColor(muteColor) + ")");
                                builder.append(");");

                            }
                        }
                    } else {
                        if ((gradientFlag != null) && (gradientFlag.equalsIgnoreCase("N"))) {
                            builder.append("background: " + muteColor + ";");
                        } else {
                            builder.append("background-image: -webkit-gradient(linear, left top, right bottom, ");
                            builder.append("from(" + darkenHexColor(muteColor) + "), ");
                            builder.append("color-stop(0.4, " + muteColor + "), ");
                            builder.append("color-stop(0.6, " + muteColor + "), ");
                            builder.append("to(" + darkenHexColor(muteColor) + ")");
                            builder.append(");");
                        }
                    }
                    builder.append("}");

                    builder.append(".my-page .ui-listview li > .ui-btn { ;}");
                    builder.append(".my-page .ui-listview p { color: " + textColor + ";}");
                    builder.append("</style>");

                    String dynamicCss = builder.toString();

                    //build layout stylesheet reference
                    StringBuilder layoutStylesheet = new StringBuilder();
                    // Only the exact string "Linear" selects the linear stylesheet; "Grid", "" or
                    // a LAYOUT value in another case all get the grid stylesheet.
                    if (layoutStyle.equals("Linear")) {
                        //build reference to linear css
                        layoutStylesheet.append("<link href=\"css/custom-linear.css\" rel=\"stylesheet\" />");
                    } else {
                        //build reference to grid css
                        layoutStylesheet.append("<link href=\"css/custom.css\" rel=\"stylesheet\" />");
                    }

                    //build reference to scripts
                    StringBuilder builderScripts = new StringBuilder();
                    // The ellipsis script is added only for grid layouts.
                    if (!layoutStyle.equals("Linear")) {
                        builderScripts.append("<script src='scripts/jquery.ellipsis.min.js'></script>");
                    }

                    //banner
                    String tempBanner = buildBannerHtml(curPubGuidShort);
                    // The "nobanner" sentinel becomes an empty string so the token is simply
                    // removed.
                    if (tempBanner.equals("nobanner")) {
                        //no banner to load
                        tempBanner = "";
                    } else {

                        //build banner
                        if (ContentStore.crypto == null) ContentStore.crypto = new DbContextHolder(this);
                        SQLiteOpenHelper dbHelper = new IncaseofDbHelper(this, "incaseof.db", null, 1);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        String selectClause = "pubGUId=?";
                        String[] selectArgs = new String[] {curPubGuidShort};
                        String[] columns = new String[] {
                                "pubGUId",
                                "BANNERGUID",
                                "VALIDTHRU",
                                "SHOWONSUBMENUSYN"};
                        // The publication's CGPUBBANNER row decides whether a banner found above
                        // is shown at this menu depth.
                        Cursor c = db.query("CGPUBBANNER",columns, selectClause, selectArgs, null, null, null);
                        if (c != null) {
                            c.moveToFirst();
                        }
                        if ((c != null) && (c.getCount() > 0) && (c.moveToFirst())) {
                            String showOnSubmenusyn = ContentStore.readString(c, "SHOWONSUBMENUSYN");

                            // The top level always shows the banner; deeper levels hide it only
                            // when SHOWONSUBMENUSYN is "N" in any case. Example: docLevel 2 with
                            // "n" gives no banner, docLevel 2 with "Y" shows it.
                            if (docLevel <= 1) {
                                //top level, show banner if it exists
                                tempBanner = buildBannerHtml(curPubGuidShort);
                            } else {
                                //sub levels show the banner unless SHOWONSUBMENUSYN is "N"
                                if (showOnSubmenusyn.equalsIgnoreCase("N")) {
                                    tempBanner = "";
                                } else {
                                    tempBanner = buildBannerHtml(curPubGuidShort);
                                }
                            }


                        } else {
                            // With no CGPUBBANNER row the banner is dropped, which also removes a
                            // fallback app banner built from appBannerHtml.
                            tempBanner = "";
                        }
                        c.close();
                        dbHelper.close();
                        db.close();
                    }

                    //advisory header
                    StringBuilder advisoryBuilder = new StringBuilder();
                    ContentStore advisoryDb = new ContentStore(this, 17);
                    advisoryDb.openDatabase();
                    String advisoryHeaderMobileText = "";
                    // Advisory text stored for the publication id.
                    advisoryHeaderMobileText = advisoryDb.getAdvisoryHeader(pubIdString);
                    if ((advisoryHeaderMobileText != null) && (advisoryHeaderMobileText.length() > 0)) {
                        // Example: "Drill at 12:00 pm\nGym", where "\n" is a literal backslash and
                        // n, first becomes "Drill at 12:00 pm<br>Gym", then loses the whole word
                        // "pm" and then "12:00", ending as "Drill at  <br>Gym".
                        advisoryHeaderMobileText = advisoryHeaderMobileText.replace("\\n", "<br>");
                        advisoryHeaderMobileText = advisoryHeaderMobileText.replaceAll("\\bam\\b", "");
                        advisoryHeaderMobileText = advisoryHeaderMobileText.replaceAll("\\bpm\\b", "");
                        advisoryHeaderMobileText = advisoryHeaderMobileText.replace("12:00", "");

                        // A result of one character or less after the removals adds no advisory
                        // box.
                        if ((advisoryHeaderMobileText != null) && (advisoryHeaderMobileText.length() > 1)) {
                            advisoryBuilder.append("<div style='clear:both;padding:.25rem;margin-top:2rem;margin-bottom:-3rem;'>");
                            advisoryBuilder.append("<div style='margin:.5rem;background:#CCDFBF;color:black;border-radius:1rem;'>");
                            advisoryBuilder.append("<p style='padding:.5rem;text-align:center;text-shadow:none;'>" + advisoryHeaderMobileText + "</p>");
                            advisoryBuilder.append("</div>");
                            advisoryBuilder.append("</div>");
                        }
                    }
                    advisoryDb.close();

                    // Replace tokens and insert content:
                    //   html.replaceFirst("<!-- token -->", new-content)
                    html = html.replaceFirst("<!-- eventlist -->", Matcher.quoteReplacement(eventListHtml));
                    html = html.replaceFirst("<!-- style -->", dynamicCss);
                    html = html.replaceFirst("<!-- banner -->", Matcher.quoteReplacement(tempBanner));
                    html = html.replaceFirst("<!-- advisoryHeader -->", Matcher.quoteReplacement(advisoryBuilder.toString()));
                    html = html.replaceFirst("<!-- script -->", builderScripts.toString());
                    html = html.replaceFirst("<!-- layout -->", layoutStylesheet.toString());

                    // properly handle nightmode for docTOC
                    int nightModeFlags =
                            getResources().getConfiguration().uiMode &
                                    Configuration.UI_MODE_NIGHT_MASK;
                    // In night mode the status bar icons are switched off the light-background
                    // appearance and the dark stylesheet fills the nightMode token; otherwise that
                    // token stays in the page as a comment. getInsetsController exists from API
                    // level 30, and requireNonNull throws if it returns null.
                    switch (nightModeFlags) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            final WindowInsetsController insetsController = getWindow().getInsetsController();
                            Objects.requireNonNull(insetsController).setSystemBarsAppearance(
                                    0,
                                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                            );
                            //enable darkmode
                            String reference = "<link rel='stylesheet' href='css/darkMode.css' />";
                            html = html.replaceFirst("<!-- nightMode -->", reference);
                            break;
                        case Configuration.UI_MODE_NIGHT_NO:
                            //do nothing
                            break;
                        case Configuration.UI_MODE_NIGHT_UNDEFINED:
                            //do nothing
                            break;
                    }

                    this.webView.getSettings().setJavaScriptEnabled(true);
                    String encoding = "UTF-8";
                    String mimeType = "text/html";
                    String baseUrl = "file:///android_asset/";
                    // The asset base URL lets the relative css/ and scripts/ links in the page
                    // resolve from the app's assets.
                    this.webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, null);
                } catch (IOException e) {
                    // If the asset page cannot be read, the exception is printed and the WebView
                    // is left without the list.
                    e.printStackTrace();
                }
            }

            //info button
            ContentStore edb = DbUtils.openDocTocDatabase(this);
            // pubId is taken from the publication found by pubGuid; without a row it stays 0 and
            // the info button is hidden.
            Cursor cursor = edb.queryPublicationByGuid(this.pubGuid);
            if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
                this.pubId = Integer.parseInt(ContentStore.readString(cursor, "PUBID"));
            }
            cursor.close();

            //set info button
            this.infoButton = findViewById(R.id.informationButton2);
            if (this.pubId > 0) {
                //has publication id
                cursor = edb.queryEventsByPubAndType(this.pubId);
                // The info button appears only for exactly one matching event whose description is
                // longer than 60 characters; zero or several matches, or a shorter description,
                // hide it.
                if (cursor.getCount() == 1) {
                    //exactly one info event found
                    String description = ContentStore.readString(cursor, "EVENTDESCRIPTION");
                    if (description.length() > 60) {
                        //shorter descriptions are treated as a title only
                        this.infoEventName = ContentStore.readString(cursor, "EVENTNAME");
                        this.infoEventId = ContentStore.readString(cursor, "EVENTID");
                        infoButton.setVisibility(View.VISIBLE);
                    } else {
                        infoButton.setVisibility(View.GONE);
                    }

                } else {
                    //no info event or more than one, hide info button
                    infoButton.setVisibility(View.GONE);
                }
                cursor.close();
            } else {
                infoButton.setVisibility(View.GONE);
            }
            if (this.infoButton != null) {
                // The listener is set even when the button is hidden.
                this.infoButton.setOnClickListener(new ActivityButtonListener(5, this));
            }

            //set diagram button
            this.diagramButton = findViewById(R.id.diagramsButton2);

            String[] columns = new String[]{"PUBID"};
            // Finds publications whose REFGUID equals this publication's guid, that is, the ones
            // that refer to this one.
            String selection = "REFGUID=?";
            String[] selectionArgs = new String[]{this.pubGuid};
            boolean distinct = true;
            String table = "CGPublication";
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = null;
            Cursor pubCursor = ((SQLiteDatabase) edb.database).query(distinct,table,columns,selection,selectionArgs,groupBy,having,orderBy,limit);
            if (pubCursor != null) {
                pubCursor.moveToFirst();
            }
            if ((pubCursor != null) && (pubCursor.getCount() > 0)) {
                pubCursor.getCount();
                pubCursor.moveToFirst();
                do {
                    String curEventToPubId = ContentStore.readString(pubCursor, "PUBID");
                    // a queued download has no PUBID yet
                    if (curEventToPubId.length() == 0) {
                        // In a do-while loop, continue jumps to the moveToNext condition, so a row
                        // without PUBID is skipped and the scan still advances.
                        continue;
                    }
                    Cursor linkedPubCursor = edb.queryPublicationById(Integer.parseInt(curEventToPubId));
                    String curEventToPubTitle = ContentStore.readString(linkedPubCursor, "PUBTITLE");
                    String curEventToPubGuid = ContentStore.readString(linkedPubCursor, "PUBGUID");
                    linkedPubCursor.close();
                    // Each referring publication with a title longer than one character overwrites
                    // the linked title and guid, so the last such row wins.
                    if (curEventToPubTitle.length() > 1) {
                        //current eventToPub has more than one character in title
                        linkedPubTitle = curEventToPubTitle;
                        linkedPubGuid = curEventToPubGuid;
                    }
                    //get count of events for diagrams associated with related event to docpub
                    if (curEventToPubId.length() > 0) {
                        //handle event for docpub retrieved above
                        Cursor rePubCursor = edb.queryEventsForPublication(Integer.parseInt(curEventToPubId));
                        if ((rePubCursor != null) && (rePubCursor.getCount() > 0)) {
                            rePubCursor.moveToFirst();
                            do {
                                String curEventId = ContentStore.readString(rePubCursor, "EVENTID");
                                int eventId = Integer.parseInt(curEventId);
                                if (eventId > 0) {
                                    Cursor diagramCursor = edb.queryDiagramEvents(eventId);
                                    // Adds one per event that has any diagram rows, however many
                                    // it has.
                                    if (diagramCursor.getCount() > 0) {
                                        eventCount++;
                                    }
                                    diagramCursor.close();
                                }

                            } while (rePubCursor.moveToNext());
                        }
                        rePubCursor.close();
                    }
                } while (pubCursor.moveToNext());
            }
            pubCursor.close();

            //get custom menu events with diagrams
            Cursor curDocTocCursor = edb.queryPublicationById(this.pubId);
            if (curDocTocCursor != null && curDocTocCursor.moveToFirst()) {
                curDocTocCursor.getCount();
                String tempCustomMenu = ContentStore.readString(curDocTocCursor, "CUSTOMMENU");
                if (tempCustomMenu.length() > 0) {
                    // Each custom-menu id must parse as an integer; the total adds the diagram row
                    // count of every listed event.
                    ArrayList<String> eventIds = new ArrayList<String>(Arrays.asList(tempCustomMenu.split(",")));
                    for (int i = 0; i < eventIds.size(); i++) {
                        int eventId = Integer.parseInt(eventIds.get(i));
                        Cursor diagramCursor = edb.queryDiagramEvents(eventId);
                        if ((diagramCursor != null) && (diagramCursor.getCount() > 0)) {
                            //has associated diagrams, increment customMenuEventCount
                            customMenuEventCount = customMenuEventCount + diagramCursor.getCount();
                        }
                        diagramCursor.close();
                    }
                }
            }
            curDocTocCursor.close();


            //query for diagrams associated with doc
            int docDiagramCount = 0;
            // Diagrams tied directly to this publication; their count also goes to
            // DiagramClickListener below.
            Cursor diagramCursor = edb.queryDiagramEventsByRel(this.pubId);
            docDiagramCount = diagramCursor.getCount();

            if (docDiagramCount > 0) {
                //add diagram count
                diagramCount = diagramCount + docDiagramCount;

                //keep first diagram event
                if (diagramCursor.moveToFirst()) {
                    this.diagramEventId = ContentStore.readString(diagramCursor, "EVENTID");
                    this.diagramType = ContentStore.readString(diagramCursor, "DIAGRAMTYPE");
                }
            }

            // Example: eventCount 0, customMenuEventCount 2 and diagramCount 0 sum to 2, so the
            // diagram button is shown; only a total of 0 hides it.
            if (eventCount + customMenuEventCount + diagramCount > 0) {
                //has associated diagrams show diagram button
                this.diagramButton.setVisibility(View.VISIBLE);
            } else {
                this.diagramButton.setVisibility(View.GONE);
            }

            diagramCursor.close();
            if (this.diagramButton != null) {

                this.diagramButton.setOnClickListener(new DiagramClickListener(this,docDiagramCount));

            }

            edb.close();

        }

        // A check-in tagged with this screen's name is sent on every create, with or without
        // extras.
        DeviceCheckin deviceCheckin = new DeviceCheckin(this);
        deviceCheckin.sendCheckin("DocTocActivity");

        // Alert state is refreshed last, after any activity started above.
        updateAlertButton();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the doc_toc menu; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.doc_toc,menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Settings receive the current publication guid; other items go to the default handling.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class).putExtra("PubGUID", pubGuid));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removing the callbacks stops refreshTask from running after the activity is gone; the
        // shared flag is cleared as well.
        handler.removeCallbacks(refreshTask);
        isResumed = false;
    }
    @Override
    public final void onPause() {
        // Each pause removes the pending refresh and clears the shared flag, so the next onResume
        // posts the task again.
        handler.removeCallbacks(refreshTask);
        isResumed = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        // The static flag toggles: when it is false the task is posted and the flag set; when it
        // is already true, for example set by another instance, the task is removed and the flag
        // cleared instead.
        if (!isResumed) {
            handler.post(refreshTask);
            isResumed = true;
        } else {
            handler.removeCallbacks(refreshTask);
            isResumed = false;
        }
        super.onResume();
        // Alert state is recomputed on every resume so pending items created elsewhere show on
        // return.
        updateAlertButton();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stopping clears the task and the flag, just as pausing does.
        handler.removeCallbacks(refreshTask);
        isResumed = false;
    }

    @Override
    public final void onDialogNegativeClick(DialogFragment dialog) {
        // Dropping the URL keeps a later positive click from opening a link chosen earlier.
        pendingUrl = "";
    }

    @Override
    public final void onDialogPositiveClick(DialogFragment dialog) {
        //start a browser activity
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
        startActivity(intent);

        pendingUrl = "";
    }

    @Override
    public final void onBackPressed() {
        //clean up temp files, if possible before just backing up from docToc
        if ((tempFileName != null) && (tempFileName.length() > 0) ) {
            File downloads = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            Objects.requireNonNull(downloads);
            String diagramsPath = downloads.getPath();
            File tempFile = new File(diagramsPath + "/icoDiagram." + tempFileName);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        Integer.toString(docLevel);
        // Sub-levels return to the screen below them; only the top level navigates back inside the
        // page or out to MainActivity.
        if (docLevel > 1) {
            //just return regularly
            super.onBackPressed();
        } else {
            // Page history is used only when the WebView has focus and has somewhere to go back
            // to.
            if (webView.isFocused() && webView.canGoBack()) {
                webView.goBack();
            } else {
                //go to main activity
                Intent intent = new Intent(this, MainActivity.class);
                // The return extras are forwarded only when non-null, so MainActivity sees a
                // missing key instead of a null value.
                if (this.returnTo != null) {
                    intent.putExtra("ret", this.returnTo);
                }
                if (this.dbcValue != null) {
                    intent.putExtra("dbc", this.dbcValue);
                }
                if (this.dblValue != null) {
                    intent.putExtra("dbl", this.dblValue);
                }
                if (this.appBannerHtml != null) {
                    intent.putExtra("appBannerHTML", this.appBannerHtml);
                }
                startActivity(intent);
                // super.onBackPressed finishes this activity after MainActivity has been started.
                super.onBackPressed();
            }
        }

    }
}
