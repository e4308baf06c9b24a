package com.obsator.incaseof;

import androidx.core.graphics.drawable.DrawableCompat;

import app.core.DbContextHolder;
import app.core.AppBootstrap;

import app.banner.ContentStore;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;

import widget.TouchListener;

import app.ui.ActivityUrlClient;
import app.ui.ConfirmDialogListener;
import app.ui.EventClickListener;
import app.ui.MenuButtonListener;
import app.ui.DialogButtonListener;
import app.ui.IncaseofDbHelper;

import androidx.core.content.ContextCompat;

@SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
public class EventDetailActivity extends AppCompatActivity implements ConfirmDialogListener 
{
	public static float touchStartX;
	public static float touchStartY;
	public static float touchEndX;
	public static float touchEndY;
	public static float pinchStartDistance;
	public static float pinchDistance;
	public static float pinchStartZoom;
	public static float pinchScale;
	public static float zoom = 1.0F;
	public static float defaultZoom = 1.0F;

	public int eventId;
	public static String publicationGuid;
	public String planTitle;
	public String eventName;
	public String diagramType;
	public int docLevel = 0;
	public String pendingUrl;
	public String comingFrom;
	public AppBootstrap assetHelper;
	public WebView webView;
	public String actionPageTemplate;
	public String contactsPageTemplate;
	public Button actionButton;
	public Button contactsButton;
	public ImageButton reportButton;
	public ImageButton diagramButton;
	public TextView titleView;
	public RelativeLayout rootLayout;
	public RelativeLayout headerLayout;
	public RelativeLayout buttonBar;
	public String contactsHtml;
	public String actionHtml;
	public String customMenu;
	public boolean hasContacts = false;
	public boolean hasAction = false;
	public int touchMode;
	public float touchDistance;

	public String topBarColor = "";	

	public AppCompatButton topicButton;
	public AppCompatButton helpButton;
	public AppCompatButton callButton;
	public AppCompatButton alertButton;
	public AppCompatButton emergencyButton;
	public boolean hasAlerts = false;
	public String backToEventId;

	@Override
	public void onBackPressed()
	{
		// Delete the temporary file (if present) that was used to open pdf, docx, doc or xlsx files.
		if (diagramType != null && diagramType.length() > 0)
		{
			String downloadsPath = Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).getPath();

			File diagramFile = new File(downloadsPath + "/icoDiagram." + diagramType);
			if (diagramFile.exists())
				diagramFile.delete();
		}

		if(docLevel >1)
		{
			super.onBackPressed(); 
		}
		else
		{
			if (comingFrom != null )
				if (comingFrom.contentEquals("PanicActivity"))
					super.onBackPressed(); 
				else{}
			else
			{
				if(webView.isFocused() && webView.canGoBack()  )
				{
					super.onBackPressed();         
				}
				else
				{
					if (planTitle != null)
					{
						if(planTitle.contentEquals("Alert") && publicationGuid == null)
						{
							Intent intent = new Intent(this, MainActivity.class);
							startActivity(intent);
							super.onBackPressed();
						}
						else
						{
							Intent intent = new Intent(this, DocTocActivity.class);
							
							// send publication guid and custom menu.
							intent.putExtra("PubGUID", publicationGuid);
							intent.putExtra("customMenu", customMenu);
	
							startActivity(intent);
	
							super.onBackPressed(); 
						}
					}
					else
					{
						Intent intent = new Intent(this, DocTocActivity.class);
						
						// send publication guid, title and custom menu.
						intent.putExtra("PubGUID", publicationGuid);
						intent.putExtra("PubTitle", planTitle);
						intent.putExtra("customMenu", customMenu);

						startActivity(intent);
						super.onBackPressed(); 
					}
				}
			}
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	
    	// Retrieve the event details from the intent extras.
        Bundle extras = getIntent().getExtras();
        
        if (extras != null) 
        {
        	String eventIdExtra = extras.getString("EventID");
        	
        	if (eventIdExtra != null)
        		eventId = Integer.parseInt(eventIdExtra);
        	
        	publicationGuid = extras.getString("PubGUID");
        	planTitle = extras.getString("PubTitle");
        	eventName = extras.getString("eventName");
        	docLevel = extras.getInt("docLevel");
        	customMenu = extras.getString("customMenu");
        	comingFrom = extras.getString("comingFrom");
        	topBarColor = extras.getString("topBarColor");
        	hasAlerts = extras.getBoolean("areThereAlerts");
        	backToEventId = extras.getString("backToEventID");
        }

		setContentView(R.layout.eventdetail);
		setTheme(R.style.TransparentStatus);

		// Setup a reference to asset helper
		getApplicationContext().getPackageName();
		assetHelper = new AppBootstrap(getApplicationContext());
	
		rootLayout = findViewById(R.id.eventdetaiLayout);
		titleView = findViewById(R.id.eventTitle);
		actionButton = findViewById(R.id.actionButton);
		contactsButton =  findViewById(R.id.ContactsButton);
		reportButton = findViewById(R.id.BtnIncidentReport);
		headerLayout = findViewById(R.id.eventInfoHeader);
		buttonBar= findViewById(R.id.eventbuttonBar);
		 
		if (topBarColor != null)
		{
			if (topBarColor.contentEquals("ICCOrange"))
			{
				rootLayout.setBackgroundColor(getResources().getColor(R.color.iccOrange, null));
			}
			else
			{
				rootLayout.setBackground(getResources().getDrawable(R.drawable.iccheaderbgt));
			}
		}
		else
		{
			rootLayout.setBackground(getResources().getDrawable(R.drawable.iccheaderbgt));
		}
	
		Typeface.createFromAsset(getAssets(),
		 "fonts/Lato-Regular.ttf");
		
		topicButton = findViewById(R.id.topicsBtn);
		helpButton = findViewById(R.id.helpBtn);
		callButton = findViewById(R.id.callBtn);
		alertButton = findViewById(R.id.alertBtn);
		emergencyButton = findViewById(R.id.emergencyBtn);
		
		topicButton.setOnClickListener(new MenuButtonListener(this));
		helpButton.setOnClickListener(new MenuButtonListener(this));
		callButton.setOnClickListener(new MenuButtonListener(this));
		alertButton.setOnClickListener(new MenuButtonListener(this));
		emergencyButton.setOnClickListener(new MenuButtonListener(this));
		
		if (hasAlerts)
		{
			int pulsarColor = ContextCompat.getColor(this,R.color.pulsarForeground);
			alertButton.setTextColor(pulsarColor);
			Drawable originalIcon = alertButton.getCompoundDrawables()[1]; // 0-left, 1-top, 2-right, 3-bottom
			DrawableCompat.setTint(originalIcon, pulsarColor);
		}
		 
		// If there is an incident or form for the selected event, then show the Report Incident button.
		if  ((hasIncident(eventId)) || (hasLiveForm(eventId)))
		{
			reportButton.setVisibility(View.VISIBLE);
			reportButton.setOnClickListener(new EventClickListener(this,0));
		}
		else
		{
			reportButton.setVisibility(View.GONE);
		}

		actionButton.setOnClickListener(new EventClickListener(this,1));
		contactsButton.setOnClickListener(new EventClickListener(this,2));
		
		diagramButton = findViewById(R.id.BtnDiagram);
		
		// Show button if a diagram is available for this event.
		if (hasDiagram())
		{
			diagramButton.setVisibility(View.VISIBLE);
			diagramButton.setOnClickListener(new EventClickListener(this,3));
		}
		else
			diagramButton.setVisibility(View.GONE);
		
		webView = findViewById(R.id.eventdetailwebview);
		
		webView.setHapticFeedbackEnabled(true);
		webView.setOnTouchListener(new TouchListener(2, this));

		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new ActivityUrlClient(this, 4));
		
		if (eventId > 0)
		{
			ContentStore db = new ContentStore(this, 17);
			
           	db.openDatabase();
           	
        	Cursor cursor = db.queryEventDetails(eventId);
        	
        	if (cursor.getCount() > 0 && cursor.moveToFirst())
        	{
        		eventName = ContentStore.readString(cursor,"EVENTNAME");
        		diagramType = ContentStore.readString(cursor,"DIAGRAMTYPE").toLowerCase();
        		
        		// Make sure names are not blank.
        		if (eventName.length() > 0)
        			titleView.setText(eventName);
                
        		if (!hasDiagram())
        			diagramButton.setVisibility(View.GONE);
        	}

        	cursor.close();
        	db.close();
        	
        	// Get the templates for displaying action and contacts.
        	actionPageTemplate =assetHelper.getAssetText("eventdetailAction.html");
        	contactsPageTemplate =assetHelper.getAssetText("eventdetailContacts.html");

        	// Load the action content and the responder contacts for this event.
			ContentStore contentDb = new ContentStore(this, 17);
			contentDb.openDatabase();
			cursor = contentDb.queryEventDetails(eventId);

			// If the event has content set hasAction to true
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
			{
				String eventDescription = ContentStore.readString(cursor,"EVENTDESCRIPTION");
				String actionImageType = ContentStore.readString(cursor,"ACTIONIMAGETYPE");

				if ( ( eventDescription.length() > 0) || (actionImageType.length() > 0) )
				{
					int event_id = eventId;
					StringBuilder actionDescription = new StringBuilder();
					ContentStore actionDb = new ContentStore(this, 17);

					actionDb.openDatabase();

					// retrieve the action image data (as a base64 string).
					String actionByteData = actionDb.readEventBlobBase64("X_ACTIONIMAGEDATA", event_id);

					Cursor actionCursor = actionDb.queryEventDetails(event_id);

					if (actionCursor.getCount() > 0 && actionCursor.moveToFirst())
					{
						String imageType = "";

						/* The event data may contain an image, which is placed above
						 * the action description and wrapped to the width of the screen. The image
						 * is embedded in the HTML document as a base64 data URI.
						 */
						int colIndex = actionCursor.getColumnIndex("ACTIONIMAGETYPE");

						boolean hasImageType = false;
						if (colIndex >= 0) {
							hasImageType = !actionCursor.isNull(colIndex);

							if (hasImageType) {
								imageType = ContentStore.readString(actionCursor, "ACTIONIMAGETYPE");

								if ((imageType.length() > 0)) {
									String eventImage = "<img style=\"width: 100%; display: block; margin: 0 auto;\" src=\"data:image/" + escapeHtml(imageType.toLowerCase()) + ";base64," + escapeHtml(actionByteData) + "\" /><br>";

									actionDescription.append(eventImage);
								}
							}
						}

						actionDescription.append(ContentStore.readString(actionCursor, "EVENTDESCRIPTION"));
					}

					actionCursor.close();
					actionDb.close();

					//  Assemble the action list to be displayed with the action page.
					actionHtml = actionDescription.toString();
					hasAction = true;
				}
				else
					hasAction = false;

				boolean hasResponder = false;
				// Was this event imported with pre-formatted responder HTML?
				// If not format contact list.  Otherwise use the supplied responder HTML.

				int event_id = eventId;
				ContentStore responderDb = new ContentStore(this, 17);
				responderDb.openDatabase();
				Cursor responderCursor = responderDb.queryEventDetails(event_id);
				if (responderCursor.getCount() > 0 && responderCursor.moveToFirst())
				{
					String responderHtml = ContentStore.readString(responderCursor,"RESPONDERHTML");
					if((responderHtml != null) && (!responderHtml.isEmpty()) )
						hasResponder = true;
					else
						hasResponder = false;
				}
				responderCursor.close();
				responderDb.close();

				if (hasResponder)
				{
					StringBuilder responderDescription = new StringBuilder();
					ContentStore contactsDb = new ContentStore(this, 17);
					contactsDb.openDatabase();
					Cursor contactsCursor = contactsDb.queryEventDetails(event_id);

					if (contactsCursor.getCount() > 0 && contactsCursor.moveToFirst())
					{
						String responderHtml = ContentStore.readString(contactsCursor,"RESPONDERHTML");

						if((responderHtml != null) && (!responderHtml.isEmpty()))
							responderDescription.append(responderHtml);
					}

					contactsCursor.close();
					contactsDb.close();

					//  Assemble the actual contact list to be displayed with the contacts page.
					contactsHtml = responderDescription.toString();
					hasContacts = true;
				}
				else
				{
					StringBuilder responderDescription = new StringBuilder();
					ContentStore contactsDb = new ContentStore(this, 17);
					contactsDb.openDatabase();
					Cursor contactsCursor = contactsDb.queryEventDetails(event_id);

					if (contactsCursor.getCount() > 0 && contactsCursor.moveToFirst())
					{
						int colIndex = contactsCursor.getColumnIndex("CONTACTLIST");
						responderDescription.append ("<ul data-theme=\"c\" data-role=\"listview\" data-filter=\"true\" data-filter-theme=\"c\" data-divider-theme=\"c\"  >");

						if (colIndex >= 0)
						{
							byte[] contactListData = ContentStore.readBlob(contactsCursor, "CONTACTLIST");

							if (contactListData != null)
							{
								ListIterator it = ((ArrayList) AppBootstrap.deserialize(contactListData)).listIterator();
								StringBuilder contactList = new StringBuilder();
								StringBuilder groupContacts = new StringBuilder();
								String previousTitleHtml = "";

								while (it.hasNext())
								{
									//Check responder's group info. to see if it changed.
									//if it did then save off the previous group of contacts
									//and output a group header.
									//
									//Preserve the previous group of contacts for this
									//organization and then continue processing contact list.

									Map responder = (HashMap) it.next();

									// Get values from the responder map.
									String responderOrganization = (String) responder.get("responderOrganization");
									String responderTitle = (String) responder.get("responderTitle");
									String responderName = (String) responder.get("responderName");
									String contact = (String) responder.get("commNumOrAddr");
									String communicationMethod = (String) responder.get("commMethodDescr");

									// Set up organization name, plus responder title and name html header and if something has changed
									// then output the previous/prior group (of contact info) and start new group with new group title.

									StringBuilder responderTitleHtml = new StringBuilder();

									// Add organization name or nothing if none was entered.
									if (responderOrganization.length() > 0)
										responderTitleHtml.append("<h3 style=\"margin-top:0px; margin-bottom:4px; \" >").append(escapeHtml(responderOrganization)).append("</h3>\n");

									responderTitleHtml.append("<p>");

									// Add responder name or nothing if none was entered.
									if (responderName.length() > 0)
									{
										responderTitleHtml.append(escapeHtml(responderName));

										if (responderTitle.length() > 0)
											responderTitleHtml.append(",  ");
									}

									// Add responder title or nothing if none was entered.
									if (responderTitle.length() > 0)
										responderTitleHtml.append(escapeHtml(responderTitle));

									responderTitleHtml.append("</p>");

									StringBuilder contactHtml = new StringBuilder("<p>");

									// Based on the type of contact information generate
									// an appropriate anchor tag/link for the contact
									// information.

									String contactText = escapeHtml(contact);

									if (communicationMethod.equals("Phone"))
										contactHtml.append("<a href=\"tel:").append(contactText).append("\">").append(contactText).append("</a>");
									else if (communicationMethod.equals("Email"))
										contactHtml.append("<a href=\"mailto:").append(contactText).append("\">").append(contactText).append("</a>");
									else if (communicationMethod.equals("TTY"))
										contactHtml.append("<a href=\"tel:").append(contactText).append("\">").append(contactText).append("</a>");
									else if (communicationMethod.equals("Website URL"))
									{
										// check min length of the address
										if (contact.length() > 4)
										{
											if (contact.startsWith("http"))
												contactHtml.append("<a href=\"").append(contactText).append("\">").append(contactText).append("</a>");
											else
												contactHtml.append("<a href=\"http://").append(contactText).append("\">").append(contactText).append("</a>");
										}
										else
											contactHtml.append("<a href=\"http://").append(contactText).append("\">").append(contactText).append("</a>");
									}

									contactHtml.append("</p>");

									if (previousTitleHtml.length() == 0x0) {
										groupContacts.append(contactHtml);
									} else {
										if (previousTitleHtml.compareTo(responderTitleHtml.toString()) == 0) {
											groupContacts.append(contactHtml);
										} else {
											if ((previousTitleHtml.length() > 0x0) || (groupContacts.length() > 0x0)) {
												contactList.append("<li s>");
												contactList.append(previousTitleHtml);
												contactList.append("<p>").append(groupContacts).append("</p>\n");
												contactList.append("</li>\n");
											}
											groupContacts = new StringBuilder();
											groupContacts.append(contactHtml);
										}
									}
									previousTitleHtml = responderTitleHtml.toString();
								}

								if (previousTitleHtml.length() > 0x0 || (groupContacts.length() > 0))
								{
									contactList.append("<li s>");
									contactList.append(previousTitleHtml);
									contactList.append("<p>").append(groupContacts).append("</p>\n");
									contactList.append("</li>\n");
								}

								// Add contact list to responder description.
								responderDescription.append(contactList);
							}
						}

						responderDescription.append("</ul>");
					}

					//  Cleanup and our finished with cursor and database.
					contactsCursor.close();
					contactsDb.close();

					//  Assemble the actual contact list to be displayed with the contacts page.
					contactsHtml = responderDescription.toString();

					// Check if we have contacts


					ContentStore contactsCheckDb = new ContentStore(this, 17);
					contactsCheckDb.openDatabase();

					Cursor contactsCheckCursor = contactsCheckDb.queryEventDetails(event_id);

					boolean hasContactsTemp = false;
					if ((contactsCheckCursor.getCount() > 0) && (contactsCheckCursor.moveToFirst()))
					{
						int colIndex = contactsCheckCursor.getColumnIndex("CONTACTLIST");

						if (colIndex >= 0)
						{
							byte[] contactListData = ContentStore.readBlob(contactsCheckCursor, "CONTACTLIST");

							if (contactListData != null)
							{
								ListIterator contactIterator = ((ArrayList) AppBootstrap.deserialize(contactListData)).listIterator();
								if (contactIterator.hasNext())
									hasContactsTemp = true;
							}
						}
					}

					contactsCheckCursor.close();
					contactsCheckDb.close();

					// determine if there are contacts.
					hasContacts = hasContactsTemp;
				}

				if (hasAction && hasContacts)
				{
					actionButton.setVisibility(View.VISIBLE);
					contactsButton.setVisibility(View.VISIBLE);

					loadPage(actionHtml, actionPageTemplate);
				}
				else
				{
					actionButton.setVisibility(View.GONE);
					contactsButton.setVisibility(View.GONE);

					if (hasAction)
						loadPage(actionHtml, actionPageTemplate);

					if (hasContacts)
						loadPage(contactsHtml, contactsPageTemplate);

					if (!hasAction && !hasContacts)
					{
						// Incident report button on if we have a diagram or already know there is an incident report available.
						if ((hasDiagram() && hasIncident(event_id))  || hasLiveForm(event_id))
							loadPage(actionHtml, actionPageTemplate);
						else
						{
							// if no action or contact info and a diagram is available, show diagram.
							if (hasDiagram())
								openDiagram(event_id);

							// if no action or contact info and there is an incident, show incident.
							if (hasIncident(event_id))
							{
								Intent intent = new Intent(this, IncidentReportActivity.class);

								// send eventID, publication guid, event name and plan name.
								intent.putExtra("eventID", Integer.toString(event_id));
								intent.putExtra("pubGUID", publicationGuid);
								intent.putExtra("eventName", eventName);
								intent.putExtra("planName", planTitle);
								intent.putExtra("fromDocToc", false);
								intent.putExtra("backToEventID",backToEventId);

								startActivity(intent);
							}

							// if not action or contact info, and there is a live form show live form.
							if (hasLiveForm(event_id))
							{
								String formGUID = ContentStore.readString(cursor,"FORMGUID");

								Cursor pubCursor = contentDb.queryPublicationById(Long.parseLong(ContentStore.readString(cursor,"RELEVENTTOPUB")));
								String pubGUID = ContentStore.readString(pubCursor,"PUBGUID");

								pubCursor.close();

								Intent intent = new Intent(this, LiveFormActivity.class);

								// send form guid, publication guid, event ID and event name
								intent.putExtra("formGUID", formGUID);
								intent.putExtra("pubGUID", pubGUID);
								intent.putExtra("EventID", Integer.toString(eventId));
								intent.putExtra("eventName", eventName);

								contentDb.close();

								startActivity(intent);
							}
						}
					}
				}
			}

			cursor.close();
			contentDb.close();
        }

		// Check whether any button in the central button bar is visible
		boolean hasDiagram = (diagramButton.getVisibility() != View.GONE);
		boolean hasReport = (reportButton.getVisibility() != View.GONE);
		boolean hasContact = (contactsButton.getVisibility() != View.GONE);
		boolean anyButtonsVisible = hasDiagram || hasReport || hasContact;

		// If no buttons are visible hide the button bar entirely
		buttonBar.setVisibility(anyButtonsVisible ? View.VISIBLE : View.GONE);
    }
	
	// Encodes plain text for inclusion in HTML content or attribute values.
	private static String escapeHtml(String text)
	{
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * Loads the action and contact page with appropriate content.
	 * Add night mode style sheet if night mode set.
	 * */
	public void loadPage(String description, String pageTemplate)
	{
		// Convert HTML-encoded percent signs back to % symbols.
		if (description != null)
			description = description.replace("&#37;", "%");

		// Check if night mode is set, if so then generate CSS link to apply the dark mode style sheet.
		String nightMode = "";

		if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
		{
			nightMode = "<link rel='stylesheet' href='css/darkMode.css' />";

			WindowInsetsController insetsController = Objects.requireNonNull(getWindow().getInsetsController());

			// Clear the light status bar appearance.
			insetsController.setSystemBarsAppearance(0,WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
		}

		if (description != null)
		{
			if (description.length() > 0)
				webView.loadDataWithBaseURL("file:///android_asset/", pageTemplate.replace("<!-- content -->",description).replace("<!-- nightMode -->",nightMode)
						, "text/html", "UTF-8", null);
			else
				webView.loadDataWithBaseURL("file:///android_asset/", pageTemplate.replaceFirst("<!-- content -->","").replace("<!-- nightMode -->",nightMode)
						, "text/html", "UTF-8", null);
		}
		else
			webView.loadDataWithBaseURL("file:///android_asset/", pageTemplate.replaceFirst("<!-- content -->","").replace("<!-- nightMode -->",nightMode)
					, "text/html", "UTF-8", null);

		zoom = 1.0F;
	}
        
	// Handle confirmations of hyper-text links.
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) 
	{       	
        // Launch the url in a separate app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
        startActivity(intent);
        
        pendingUrl = "";
    } 

    @Override
    public void onDialogNegativeClick(DialogFragment dialog)
    {
       	// Cancel/reset link url.
       	pendingUrl = "";
    }   
    	
	// Determine if there is a diagram for this event.
	public boolean hasDiagram()
	{
		// Open the app's database
    	ContentStore db = new ContentStore(this, 17);
    	
    	db.openDatabase();
    	Cursor cursor = db.queryEventDetails(eventId);

		boolean hasDiagram = false;
        // If there is data, then scroll to the first result.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
			String diagramType = ContentStore.readString(cursor,"DIAGRAMTYPE");

			if (diagramType.length() > 0 )
            {
                hasDiagram = true;
            }
            else
            {
                hasDiagram = false;
            }
        }

        cursor.close();
        db.close();
        
        return hasDiagram;
	}
	
	public boolean hasIncident(int eventID)
	{
	 	boolean hasReport = false;
	 	
	 	// Open the incident database
	 	ContentStore db = new ContentStore(this, 17);
	 	
	 	db.openDatabase();
	 	Cursor reportSpecCursor = db.queryReportSpec(eventID);

		if (reportSpecCursor != null  && reportSpecCursor.getCount() > 0 && reportSpecCursor.moveToFirst())
			hasReport = true;
	 	
    	reportSpecCursor.close();
    	db.close();
    	 
    	return hasReport;
	}
	
	public boolean hasLiveForm(int eventID)
	{
		boolean hasForm = false;        
		
		// Make sure the shared database context is set before opening the database.
    	if(ContentStore.crypto == null)
    		ContentStore.crypto = new DbContextHolder(this);	 
    		    
    	 SQLiteOpenHelper dbHelper = new IncaseofDbHelper(this,
                 "incaseof.db",null,1);
    	 
    	SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor =
                db.query("CGEvent",
                        new String[]{"FORMGUID","RELEVENTTOPUB","EVENTNAME"}, "eventId=" + eventID,
                        null, null, null, null);
        
        if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
        	if (ContentStore.readString(cursor,"FORMGUID").length() > 0)
        		hasForm =  true;
        }
        
        cursor.close();
        dbHelper.close();
        db.close();
            
        return hasForm;
	}

	// Opens the diagram for this event.
    @SuppressLint("SetJavaScriptEnabled")
	public void openDiagram(int event_id)
    {
    	// If this is a Word, Excel or PDF file then open it immediately
    	if ( diagramType.equalsIgnoreCase("pdf") || diagramType.equalsIgnoreCase("docx")
    		     || diagramType.equalsIgnoreCase("doc") || diagramType.equalsIgnoreCase("xlsx") || diagramType.equalsIgnoreCase("xls") )
        {	
			ContentStore db = new ContentStore(this, 17);
    	
    		db.openDatabase();
    		
            byte[] data = db.readDiagramData(event_id);

            try 
            {
            	// Store the diagram in the app's external downloads folder.
            	String downloadsPath = Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).getPath();

            	File diagramFile = new File(downloadsPath + "/icoDiagram." + diagramType.toLowerCase());
            	diagramFile.createNewFile();
            	
            	FileOutputStream outputStream = new FileOutputStream(diagramFile);
                outputStream.write(data, 0, data.length);
                outputStream.close();
				
				if (diagramFile.exists())
	            {
					Uri diagramUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", diagramFile);
	               	Intent viewIntent = new Intent(Intent.ACTION_VIEW);
	               	
                	if ( diagramType.toLowerCase().equalsIgnoreCase("pdf"))
                		viewIntent.setDataAndType(diagramUri, "application/pdf");
                	if ( diagramType.toLowerCase().equalsIgnoreCase("docx"))
                		viewIntent.setDataAndType(diagramUri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                	if ( diagramType.toLowerCase().equalsIgnoreCase("doc"))
                		viewIntent.setDataAndType(diagramUri, "application/msword");
                	if ( diagramType.toLowerCase().equalsIgnoreCase("xlsx"))
                		viewIntent.setData(diagramUri);
                	if ( diagramType.toLowerCase().equalsIgnoreCase("xls"))
                		viewIntent.setData(diagramUri);

	              	viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	              	// get permission for external program to read diagram file.
	              	viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					try
	              	{
	              		// A viewer for this file type may not be installed.
	              		startActivity(viewIntent);
	              	}
	              	catch (ActivityNotFoundException e) 
	              	{   
						@SuppressWarnings("deprecation") AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EventDetailActivity.this, 0);

						// set title
						alertDialogBuilder.setTitle("No " + diagramType.toLowerCase() + " File Viewer Installed");

						// set dialog message
						alertDialogBuilder.setMessage("A file viewer for " + diagramType.toLowerCase() + " files could not be located on this device.");
						alertDialogBuilder.setPositiveButton("OK",new DialogButtonListener(5));

						// show it
						alertDialogBuilder.show();
	              	}
	            } 
            } 
            catch (IOException e)
            {
               e.printStackTrace();
            }		
            
            db.close();
        }
        else
        {
        	/*
        	 * This is not a PDF, Word or Excel file so go to the diagram activity
        	 * that will handle this type of diagram document
        	 * 
        	 */
             
	        Intent intent = new Intent(this, DiagaramActivity.class);
	        
	        //send eventID.
	        intent.putExtra("EventID", Integer.toString(eventId));
	
	        // If no action or contacts are present then we need to
	        // store publication information to use future navigation within the app.
	        if (!hasAction && !hasContacts)
	        {
	        	intent.putExtra("diagramGoto", "backToEventDetail");
	        	intent.putExtra("PubGUID", publicationGuid);
	            intent.putExtra("PubTitle", planTitle);
	        	intent.putExtra("customMenu", customMenu);
	        	intent.putExtra("docLevel", docLevel);
				intent.putExtra("backToEventID",backToEventId);
	        }
	        
	        startActivity(intent);
        }
    }
    
    @SuppressLint("RestrictedApi")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.eventdetailmenu, menu);
        return true;
    }
}
