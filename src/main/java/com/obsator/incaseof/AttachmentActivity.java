/*
 * Builds a list of diagram attachments and shows it in a ListView through DetailAdapter. The list
 * covers either the one publication named by the "PubId" extra or every stored publication in
 * title order. onCreate resolves a publication title, then calls loadPublicationEvents for each
 * publication. That method gathers event ids from a custom menu, or from the publication's events,
 * menu links and referencing library publications, and hands each id to addDiagramEntry.
 * addDiagramEntry appends to five parallel lists. The field c is a cursor shared by onCreate and
 * loadPublicationEvents and reassigned by their queries. Pressing back deletes the downloaded
 * diagram file named from fileKey.
 */
package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.banner.ContentStore;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ItemClickDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import app.ui.DetailAdapter;
import app.ui.MenuButtonListener;

import androidx.core.content.ContextCompat;

public class AttachmentActivity extends AppCompatActivity {

    /**
     * Shared cursor, reassigned by queries in onCreate and loadPublicationEvents; each of those
     * methods closes it before leaving.
     */
    public Cursor c = null;
    public ListView lv;
    public int pubId;
    public String pubGuid;
    public String fileKey = "";

    /**
     * addDiagramEntry uses pubTitleById first, then pubTitleByGuid, and looks a title up per event
     * only when both are empty.
     */
    public String pubTitleById = "";
    public String pubTitleByGuid = "";

    /**
     * Parallel lists: index i in each one describes the same list row, and addDiagramEntry appends
     * to all five together so their sizes stay equal.
     */
    public ArrayList pubTitle;
    public ArrayList eventId;
    public ArrayList eventName;
    public ArrayList iconFilename;
    public ArrayList diagramType;

    /**
     * Set from the "areThereAlerts" extra; when true the alerts button is drawn in the alert
     * colour.
     */
    public boolean areThereAlerts = false;
    public AppCompatButton homeButton;
    public AppCompatButton issuesButton;
    public AppCompatButton shortcutsButton;
    public AppCompatButton alertsButton;
    public AppCompatButton moreButton;

    @Override
    public final void onBackPressed() {
        // The downloaded diagram is looked for only when fileKey is non-empty, and deleted now.
        if (fileKey != null && fileKey.length() > 0) {
            File downloads = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String dlPath = downloads.getPath();
            // File name is "icoDiagram." plus the lowercased key, e.g. fileKey "PNG" gives
            // icoDiagram.png in the app's external downloads directory.
            File file = new File(dlPath + "/" + "icoDiagram." + fileKey.toLowerCase());
            if (file.exists()) {
                file.delete();
            }
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attachment);

        // Masks uiMode down to its night bits. In night mode it clears the light-status-bar flag,
        // because setSystemBarsAppearance(0, mask) turns off the bits named by the mask;
        // requireNonNull throws if the window has no insets controller.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            Objects.requireNonNull(windowInsetsController);
            windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }

        String packageName = getApplicationContext().getPackageName();

        Typeface eventNameTitleFont = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        lv = findViewById(R.id.list_event);
        TextView tv = findViewById(R.id.incident_title);

        // menu item buttons
        homeButton = findViewById(R.id.btn1);
        issuesButton = findViewById(R.id.btn2);
        shortcutsButton = findViewById(R.id.btn3);
        alertsButton = findViewById(R.id.btn4);
        moreButton = findViewById(R.id.btn5);

        homeButton.setOnClickListener(new MenuButtonListener(AttachmentActivity.this));
        issuesButton.setOnClickListener(new MenuButtonListener(AttachmentActivity.this));
        shortcutsButton.setOnClickListener(new MenuButtonListener(AttachmentActivity.this));
        alertsButton.setOnClickListener(new MenuButtonListener(AttachmentActivity.this));
        moreButton.setOnClickListener(new MenuButtonListener(AttachmentActivity.this));

        // This store serves only onCreate's own queries and is closed once the list is built;
        // loadPublicationEvents and addDiagramEntry open their own stores.
        ContentStore incidentContentStore = new ContentStore(AttachmentActivity.this, 17);
        incidentContentStore.openDatabase();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            areThereAlerts = extras.getBoolean("areThereAlerts");
            pubId = extras.getInt("PubId");
            // getInt returns 0 when "PubId" is absent, so 0 or a negative value means no single
            // publication was requested.
            if (pubId > 0) {
                c = incidentContentStore.queryPublicationById(pubId);
                pubTitleById = ContentStore.readString(c, "PUBTITLE");
                c.close();
            }
            pubGuid = extras.getString("pubGuid");
            // A null or empty GUID skips this lookup and leaves pubTitleByGuid as "".
            if (pubGuid != null && pubGuid.length() > 0) {
                c = incidentContentStore.queryPublicationByGuid(pubGuid);
                pubTitleByGuid = ContentStore.readString(c, "PUBTITLE");
                c.close();
            }
        }
        if (areThereAlerts) {
            final int alertColor = ContextCompat.getColor(AttachmentActivity.this, R.color.colorYellow);
            alertsButton.setTextColor(alertColor);
            // Index 1 of getCompoundDrawables is the top drawable (order left, top, right,
            // bottom), so the icon above the label is tinted with the same colour as the text.
            DrawableCompat.setTint(alertsButton.getCompoundDrawables()[1], alertColor);
        }

        pubTitle = new ArrayList<>();
        eventId = new ArrayList<>();
        eventName = new ArrayList<>();
        iconFilename = new ArrayList<>();
        diagramType = new ArrayList<>();

        // For all publication IDs, get menu button IDs (i.e. event IDs)
        if (pubId > 0) {
            // Only this publication's events are collected, and every row gets pubTitleById as its
            // title.
            loadPublicationEvents(pubId);

        } else {
            // No pub ID? Then we're supposed to display all attachments
            ArrayList<String> titleIdList = new ArrayList<>();
            ArrayList<String> pubIdList = new ArrayList<>();
            c = incidentContentStore.queryPublications();
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // sort by Pub Title
                titleIdList.add(ContentStore.readString(c, "PUBTITLE") + "," + ContentStore.readString(c, "_ID"));
            }
            c.close();

            // Natural String order is case-sensitive: "Zeta,3" sorts before "alpha,1" because
            // uppercase letters come before lowercase.
            Collections.sort(titleIdList);
            titleIdList.toString();

            StringBuilder orderBy = new StringBuilder(" ");
            for (int i = 0; i < titleIdList.size(); i++) {
                String str = titleIdList.get(i);
                // Splits only at the last comma, so a title holding commas stays whole: "Fire,
                // Smoke,12" gives ["Fire, Smoke", "12"].
                String[] strings = str.split(",(?=[^,]*$)");
                String pubIdText = strings[1];
                // Each term is 1 for the matching row and 0 otherwise, and DESC puts the 1 first.
                // Titles Alpha (id 3) and Beta (id 1) give " _ID = 3 DESC,_ID = 1 DESC,", so rows
                // come back in title order.
                orderBy.append("_ID = ").append(pubIdText).append(" DESC,");
            }
            // With no publications the builder holds just " ", and this leaves an empty order
            // string.
            orderBy.setLength(orderBy.length() - 1);// remove the last comma

            //sort publications by title
            c = ((SQLiteDatabase) incidentContentStore.database).query("CGPublication", new String[] { "_id", "PubID", "PubGUID", "PubTitle", "X_PUBTITLE", "PubDetail", "X_PUBDETAIL", "Version", "LastUpdate", "OrgName", "X_OrgName", "ImageFormat", "ImageData", "X_ImageData", "UpdateAvailable", "ISLIBRARYFLAG", "DEPENDPUBGUIDLIST", "OrgID" }, null, null, null, null, orderBy.toString());

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    // a queued download has no PUBID yet
                    if (ContentStore.readString(c, "PUBID").length() == 0) {
                        // Inside a do-while, continue jumps to the moveToNext() condition, so the
                        // row is skipped without ending the loop.
                        continue;
                    }
                    pubIdList.add(ContentStore.readString(c, "PUBID"));
                } while (c.moveToNext());
            }
            c.close();

            pubIdList.toString();

            for (int i = 0; i < pubIdList.size(); i++) {
                // Publications are loaded in the sorted order, and a PUBID that is not a whole
                // number throws NumberFormatException.
                loadPublicationEvents(Integer.parseInt(pubIdList.get(i)));
            }

        } // end if-else for pubId > 0


        // Close the database
        incidentContentStore.close();

        // The adapter is set only when at least one entry with image data was found; otherwise the
        // list has no adapter.
        if (eventName.size() > 0) {
            DetailAdapter detailAdapter = new DetailAdapter(this, pubTitle, eventName, iconFilename, eventNameTitleFont);
            lv.setAdapter(detailAdapter);
        }

        // When an item in the list is selected
        lv.setOnItemClickListener(new ItemClickDispatcher(5, AttachmentActivity.this));
    }

    /**
     * Collects the event ids to show for one publication and passes each one to addDiagramEntry.
     * When the publication has a non-empty CUSTOMMENU, that comma list is the starting set,
     * expanded with the targets of menu alt actions. Otherwise it uses the publication's own
     * events, their menu links and, for a library publication, the events of every publication
     * that references it. Ids already present are never added twice.
     */
    public final void loadPublicationEvents(int pubId) {
        String customMenu;
        ContentStore contentStore = new ContentStore(AttachmentActivity.this, 17);
        contentStore.openDatabase();

        c = contentStore.queryPublicationById(pubId);
        customMenu = ContentStore.readString(c, "CUSTOMMENU");
        if (customMenu.length() > 0) {
            // The list grows while the loop below reads it, and the loop re-reads size() on each
            // pass, so ids appended from one menu are expanded in turn. The contains check keeps
            // any id from being added twice, so the loop ends.
            ArrayList<String> customMenuArray = new ArrayList<>(Arrays.asList(customMenu.split(",")));
            customMenuArray.toString();

            for (int i = 0; i < customMenuArray.size(); i++) {
                // Every entry must be a whole number; an empty token, e.g. from "12,,15", throws
                // NumberFormatException.
                int custEventId = Integer.parseInt(customMenuArray.get(i));
                c.close();
                c = contentStore.queryEventById(custEventId);
                // Links are followed only when exactly one event row matches the id.
                if (c != null && c.getCount() == 1) {
                    c.moveToFirst();
                    String altAction = ContentStore.readString(c, "ALTACTION");

                    if (altAction.length() > 0) {
                        if (altAction.startsWith("menu:")) {
                            // Only the text before the first ';' is used, minus the five-character
                            // "menu:" prefix, e.g. "menu:12,15;x" gives links "12" and "15".
                            String[] altActionArray = altAction.split(";");
                            String links = altActionArray[0].substring(5);
                            ArrayList<String> linksArray = new ArrayList<>(Arrays.asList(links.split(",")));

                            for (int l = 0; l < linksArray.size(); l++) {
                                String link = linksArray.get(l);
                                if (!(customMenuArray.contains(link))) {
                                    customMenuArray.add(link);
                                    customMenuArray.toString();
                                }
                            }
                        } else if (altAction.startsWith("menug:") || altAction.startsWith("menul:")) {
                            String[] altActionArray = altAction.split(";");
                            // Both prefixes are six characters long, so "menug:7,8;x" gives links
                            // "7" and "8".
                            String links = altActionArray[0].substring(6);
                            ArrayList<String> linksArray = new ArrayList<>(Arrays.asList(links.split(",")));

                            for (int l = 0; l < linksArray.size(); l++) {
                                String link = linksArray.get(l);
                                if (!(customMenuArray.contains(link))) {
                                    customMenuArray.add(link);
                                    customMenuArray.toString();
                                }
                            }
                        }
                    }
                }
            }
            // addDiagramEntry drops ids with no image data, so the list can have fewer rows than
            // there are menu ids.
            for (int index = 0; index < customMenuArray.size(); index++) {
                addDiagramEntry(Integer.parseInt(customMenuArray.get(index)));
            }
        } else {
            ArrayList<String> eventIdArray = new ArrayList<>();

            c = contentStore.queryEventsForPublication(pubId);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    String menuButtonId = ContentStore.readString(c, "EVENTID");
                    String altAction = ContentStore.readString(c, "ALTACTION");
                    if (menuButtonId.length() > 0) {
                        if (!(eventIdArray.contains(menuButtonId))) {
                            eventIdArray.add(menuButtonId);
                        }
                    }
                    // Any other alt action that starts with "menu" matches neither prefix below
                    // and adds nothing.
                    if (altAction.length() > 0 && altAction.startsWith("menu")) {
                        if (altAction.startsWith("menu:")) {
                            String[] altActionArray = altAction.split(";");
                            String links = altActionArray[0].substring(5);
                            ArrayList<String> linksArray = new ArrayList<>(Arrays.asList(links.split(",")));

                            for (int l = 0; l < linksArray.size(); l++) {
                                String link = linksArray.get(l);
                                if (!(eventIdArray.contains(link))) {
                                    eventIdArray.add(link);
                                    eventIdArray.toString();
                                }
                            }
                        } else if (altAction.startsWith("menug:") || altAction.startsWith("menul:")) {
                            String[] altActionArray = altAction.split(";");
                            String links = altActionArray[0].substring(6);
                            ArrayList<String> linksArray = new ArrayList<>(Arrays.asList(links.split(",")));

                            for (int l = 0; l < linksArray.size(); l++) {
                                String link = linksArray.get(l);
                                // In this branch only links longer than two characters are kept:
                                // "12" is skipped and "123" is added. The "menu:" branch above
                                // keeps links of any length.
                                if (link.length() > 2) {
                                    if (!(eventIdArray.contains(link))) {
                                        eventIdArray.add(link);
                                        eventIdArray.toString();
                                    }
                                }
                            }
                        }
                    }
                } while (c.moveToNext());
            } //end for eventsforpubid

            // Need to check to see if we need to merge with another publication document.
            // The best way, is to check the ISLIBRARYFLAG in the current publication.
            // If that's not available then we won't know...
            // So, check the pub for ISLIBRARYFLAG.
            c = contentStore.queryPublicationById(pubId);
            if (c != null && c.getCount() > 0) {
                String pubGUID = ContentStore.readString(c, "PUBGUID");
                String islibraryflag = ContentStore.readString(c, "ISLIBRARYFLAG");
                // contentEquals is case-sensitive, so only exactly "Y" counts. The distinct query
                // then finds every publication whose REFGUID equals this publication's GUID and
                // merges in their event ids.
                if(islibraryflag.contentEquals("Y") && pubGUID.length() > 0) {
                    String[] whereArgs = new String[] {pubGUID};
                    Cursor libraryCursor = ((SQLiteDatabase) contentStore.database).query(true, "CGPublication", new String[] { "PUBID" }, "REFGUID=?", whereArgs, null, null, null, null);
                    if (libraryCursor != null) {
                        libraryCursor.moveToFirst();
                    }

                    if (libraryCursor != null && libraryCursor.getCount() > 0) {
                        libraryCursor.moveToFirst();
                        do {
                            String currentpubid = ContentStore.readString(libraryCursor, "PUBID");
                            if (currentpubid.length() > 0) {
                                Cursor eventCursor = contentStore.queryEventsForPublication(Integer.parseInt(currentpubid));
                                if (eventCursor != null && eventCursor.getCount() > 0) {
                                    eventCursor.moveToFirst();
                                    do {
                                        String currentEventId = ContentStore.readString(eventCursor, "EVENTID");
                                        if (currentEventId.length() > 0) {
                                            if (!(eventIdArray.contains(currentEventId))) {
                                                eventIdArray.add(currentEventId);
                                            }
                                        }
                                    } while (eventCursor.moveToNext());
                                }
                                eventCursor.close();

                            }
                        } while (libraryCursor.moveToNext()); //end for referencing publications
                    } // end if refguid count > 0
                    libraryCursor.close();
                } //end if ISLIBRARYFLAG is Y

            } // end  if pub is not empty

            //all eventids have been added. Now build the diagram lists from eventIdArray
            eventIdArray.toString();

            // Order of rows: the publication's own events and their links first, then events from
            // referencing publications, each id once.
            for (int index = 0; index < eventIdArray.size(); index++) {
                addDiagramEntry(Integer.parseInt(eventIdArray.get(index)));
            }
        } // end if-else for customMenu.length() > 0

        // Closes whichever cursor c holds last, either the final event query or the publication
        // query.
        c.close();

        // Close the database
        contentStore.close();

    } //end loadPublicationEvents function

    /**
     * Adds one list row for an event id, but only when queryDiagramEvents returns exactly one row
     * with non-empty IMAGEDATA; otherwise the lists stay unchanged. The row's title comes from the
     * activity's resolved title if one is set. If not, it comes from the event's RELEVENTTOPUB
     * publication, or from the publication that publication points to by REFGUID.
     */
    public final void addDiagramEntry(int id) {
        String currentPubTitle = "";
        ContentStore contentStore = new ContentStore(AttachmentActivity.this, 17);
        contentStore.openDatabase();

        Cursor eventCursor = contentStore.queryDiagramEvents(id);
        if (eventCursor != null) {
            if (eventCursor.getCount() == 1) {
                eventCursor.moveToFirst();
                String iconData = ContentStore.readString(eventCursor, "IMAGEDATA");
                if (iconData.length() > 0) {
                    // RELEVENTTOPUB must be a whole number; empty text throws
                    // NumberFormatException.
                    int relevantToPub = Integer.parseInt(ContentStore.readString(eventCursor, "RELEVENTTOPUB"));
                    String curEventName = ContentStore.readString(eventCursor, "EVENTNAME");
                    String curDiagramType = ContentStore.readString(eventCursor, "DIAGRAMTYPE");
                    if (pubTitleById.length() > 0 || pubTitleByGuid.length() > 0) {
                        if (pubTitleById.length() > 0) {
                            currentPubTitle = pubTitleById;
                        } else {
                            currentPubTitle = pubTitleByGuid;
                        }
                    } else {
                        // need to get PubTitle from relevanttopub
                        if (relevantToPub > 0) {
                            Cursor pubCursor = contentStore.queryPublicationById(relevantToPub);
                            String pubGUID = ContentStore.readString(pubCursor, "REFGUID");
                            // A publication that has a REFGUID takes the title of the referenced
                            // publication; otherwise it uses its own PUBTITLE.
                            if (pubGUID.length() > 0) {
                                Cursor refPubCursor = contentStore.queryPublicationByGuid(pubGUID);
                                currentPubTitle = ContentStore.readString(refPubCursor, "PUBTITLE");
                                refPubCursor.close();
                            } else {
                                currentPubTitle = ContentStore.readString(pubCursor, "PUBTITLE");
                            }
                            pubCursor.close();
                        }
                    }
                    // contains(id) boxes the int and compares by equals, so an event reached from
                    // several publications is listed once, under the title found first.
                    if (!eventId.contains(id)) {
                        eventId.add(id);
                        eventName.add(curEventName);
                        iconFilename.add(iconData);
                        diagramType.add(curDiagramType);
                        pubTitle.add(currentPubTitle);
                    }

                } // if image data is not empty
            }// if eventcursor count==1
            eventCursor.close();
           // Close the database
            contentStore.close();
        } //if event cursor!=null
    }//end addDiagramEntry
}
