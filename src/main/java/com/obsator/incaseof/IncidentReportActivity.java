/*
 * Shows an incident report web form built from a bundled HTML template, then fills its fields with
 * account, device, event and location data through JavaScript calls. onCreate reads the intent
 * extras, asks for camera and location permissions and loads the page, inserting the per-event
 * spec that loadIncidentSpec reads from the local database. The permission result calls
 * startLocationUpdates, which either writes zero coordinates or registers for fixes; each fix goes
 * through onLocationChanged into setFormValue, and sendFormValues follows. onActivityResult hands
 * picked or captured images back to the page's pending file chooser callback. cancelCountdownSec
 * and getLocationYn are set only when loadIncidentSpec finds a row, and the later form-filling
 * calls depend on them.
 */
package com.obsator.incaseof;

import app.core.JavascriptRunnable;
import app.ui.IncaseofDbHelper;

import app.banner.ContentStore;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;

import org.json.JSONObject;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ui.FileChooserClient;
import app.ui.ReportDialogClickListener;
import app.ui.WebBridge;
import app.ui.ActivityUrlClient;
import app.ui.SyncTask;
import app.ui.ConfirmDialogListener;
import app.ui.MenuButtonListener;
import app.ui.AppState;

import androidx.core.content.ContextCompat;

public class IncidentReportActivity extends AppCompatActivity implements LocationListener, ConfirmDialogListener {

    /**
     * Camera capture target. onActivityResult decodes this file whenever a successful result
     * carries no URI, so it must be set before such a result arrives.
     */
    public File photoFile = null;

    /**
     * Drops the URL that was waiting for confirmation, so a later confirmation cannot open it.
     */
    @Override public final void onDialogNegativeClick(androidx.fragment.app.DialogFragment dialogFragment) {

        this.pendingUrl = "";
    }

    /**
     * Opens the URL held in pendingUrl in whatever app handles ACTION_VIEW, then clears it.
     * pendingUrl has to be set before the dialog is confirmed.
     */
    @Override public final void onDialogPositiveClick(androidx.fragment.app.DialogFragment dialogFragment) {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.pendingUrl)));

        this.pendingUrl = "";
    } 

    public WebView webView;
    public TextView titleView;
    /**
     * Numeric form of eventId, parsed in onCreate. It stays 0 when no event ID was passed, and
     * then no spec is loaded into the page.
     */
    public int eventIdNum;
    public String eventId;
    public String  pubGuid;
    public String  planName;
    public String  eventName;
    public String  libraryTitle;
    public String  libraryGuid;
    /**
     * Makes back navigation return to DocTocActivity. onBackPressed clears it once it has been
     * used.
     */
    public boolean fromDocToc = false;
    public Boolean hasAlerts = Boolean.valueOf(false);
    /**
     * HTML fragment read from the database. It replaces the incidentspec placeholder in the page
     * and is also sent Base64-encoded in the ICORF_HTMLform field.
     */
    public String incidentSpec;
    public AppCompatButton firstButton;
    public AppCompatButton secondButton;
    public AppCompatButton thirdButton;
    public AppCompatButton fourthButton;
    public AppCompatButton fifthButton;
    /**
     * Pending file chooser callback. onActivityResult calls it once and then sets it to null.
     */
    public ValueCallback filePathCallback;

    // Delivers the picked or captured image to the web form's file chooser
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with any other request code, or with no pending callback, go to the superclass
        // unchanged.
        if (requestCode != 1 || this.filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Stays null when the user cancels or the result is not OK, which tells the WebView
        // chooser that nothing was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // No intent data means a camera capture was written to photoFile. The bitmap is
            // decoded, added to the MediaStore image collection, and the returned content URI
            // string becomes the single result.
            if (data == null) {
                
                Bitmap newImage = BitmapFactory.decodeFile( photoFile.getAbsolutePath() );
                // The title is the prefix, the current local time in the given pattern, and a
                // trailing underscore.
                String imageTitle = "ICC-IMG_" +
                        new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss a", Locale.getDefault() ).format( new Date() ) + "_";
                String imageSavedPath = MediaStore.Images.Media.insertImage( getContentResolver(), newImage, imageTitle, null);
                results = new Uri[]{ Uri.parse( imageSavedPath ) };
            }
            else {
                // A multi-selection arrives as ClipData with one URI per item. For example, three
                // picked images give a three-element array in pick order.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for(int i = 0; i < clipData.getItemCount(); i++)
                    {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                }
                else {
                    // A single pick arrives as the data string. When that string is missing too,
                    // the result is handled like a camera capture.
                    String dataString = data.getDataString();
                    if (dataString == null) {
                        
                        Bitmap newImage = BitmapFactory.decodeFile( photoFile.getAbsolutePath() );
                        String imageTitle = "ICC-IMG_" +
                                new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss a", Locale.getDefault() ).format( new Date() ) + "_";
                        String imageSavedPath = MediaStore.Images.Media.insertImage( getContentResolver(), newImage, imageTitle, null);
                        results = new Uri[]{ Uri.parse( imageSavedPath ) };
                    } else {
                        if (dataString != null) {
                            results = new Uri[]{ Uri.parse( dataString )};
                        }
                    }
                }
            }
        }
        // The callback is invoked exactly once and then cleared, so a later result cannot deliver
        // twice and the next chooser can register a fresh callback.
        this.filePathCallback.onReceiveValue(results);
        this.filePathCallback = null;
    }

   @Override
   public final void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      // Must come before setContentView, because window features cannot be requested after the
      // content is set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.activity_incident_report);
      // In night mode the light-status-bar appearance flag is cleared, so the status bar icons are
      // drawn light on the dark bar. requireNonNull stops here if the window has no insets
      // controller.
      int nightModeFlags = (this).getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
      if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
         WindowInsetsController insetsController = (this).getWindow().getInsetsController();
         Objects.requireNonNull(insetsController);
         insetsController.setSystemBarsAppearance(
               0,
               WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
     }
      this.titleView = (this).findViewById(R.id.pubTitleStart);
      this.rootLayout = (this).findViewById(R.id.IncidentReportLayout);

      Typeface typeFace = Typeface.createFromAsset((this).getAssets(), "fonts/Lato-Regular.ttf");
      this.titleView.setTypeface(typeFace);

      this.firstButton = (this).findViewById(R.id.firstRadio);
      this.secondButton = (this).findViewById(R.id.secondRadio);
      this.thirdButton = (this).findViewById(R.id.thirdRadio);
      this.fourthButton = (this).findViewById(R.id.fourthRadio);
      this.fifthButton = (this).findViewById(R.id.fifthRadio);

      // Each of the five buttons gets its own MenuButtonListener bound to this activity.
      this.firstButton.setOnClickListener(new MenuButtonListener(this));
      this.secondButton.setOnClickListener(new MenuButtonListener(this));
      this.thirdButton.setOnClickListener(new MenuButtonListener(this));
      this.fourthButton.setOnClickListener(new MenuButtonListener(this));
      this.fifthButton.setOnClickListener(new MenuButtonListener(this));

      // Ask for whichever of location and camera is still missing
      if((ContextCompat.checkSelfPermission((this), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) ||
          (ContextCompat.checkSelfPermission((this), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
          // When at least one of camera and location is already granted, only the missing one is
          // requested. Otherwise all three permissions are requested in one call. All requests use
          // code 200. When both are already granted, no request is made, so
          // onRequestPermissionsResult, and the location start it triggers, does not run from
          // here.
          if (!(ContextCompat.checkSelfPermission((this), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
              requestPermissions(new String[]{
                      Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, 200);
          }
          if (!(ContextCompat.checkSelfPermission((this), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
              requestPermissions(new String[]{
                      Manifest.permission.CAMERA }, 200);
          }
      } else {
          requestPermissions(new String[]{
                  Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                  Manifest.permission.CAMERA}, 200);
      }
      // Either way the phone-state check goes, vendorUuid is the ANDROID_ID secure setting.
      if (!(ContextCompat.checkSelfPermission((this), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
          this.vendorUuid = Settings.Secure.getString((this).getContentResolver(), Settings.Secure.ANDROID_ID);
      } else {
          this.vendorUuid = Settings.Secure.getString((this).getContentResolver(), Settings.Secure.ANDROID_ID);
      }
      // deviceModel is manufacturer and model joined by a space. deviceVersion has the form
      // "<release> (SDK: <level>)".
      this.deviceModel = String.valueOf(Build.MANUFACTURER)+" "+String.valueOf(Build.MODEL);
      this.deviceVersion = String.valueOf(Build.VERSION.RELEASE)+" (SDK: "+String.valueOf(Build.VERSION.SDK_INT+")");

      // If the package lookup fails, appVersion stays null and is later sent to the form as null.
      try {
          this.bundleId      = (this).getApplicationContext().getPackageName();
          PackageInfo version = (this).getPackageManager().getPackageInfo((this).getPackageName(), 0);
          this.appVersion     = version.versionName;
      } catch (android.content.pm.PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }

      // eventID must be a decimal integer string, because Integer.parseInt throws on anything
      // else. The remaining extras default to null, false or 0 when absent.
      Bundle extras = this.getIntent().getExtras();
      if(extras != null){
         this.eventId  = extras.getString("eventID");
         this.pubGuid  = extras.getString("pubGUID");
         this.eventName= extras.getString("eventName");
         this.planName = extras.getString("planName");
         this.libraryTitle= extras.getString("pubLibraryTitle");
         this.libraryGuid = extras.getString("pubLibraryGUID");
         this.fromDocToc  = extras.getBoolean("fromDocToc");
         this.docLevel    = extras.getInt("docLevel");
         this.hasAlerts   = extras.getBoolean("areThereAlerts");
         this.backToEventId = extras.getString("backToEventID");
         if(eventId != null) { this.eventIdNum = Integer.parseInt(eventId); }
      }

      // eventName must be present in the extras, since it is dereferenced here. A name matching
      // either pattern is shown as it is; otherwise " Report Form" is appended.
      if(eventName.matches(".*Incident*.") || eventName.matches(".*Report*.") )
      {
         this.titleView.setText(eventName);
      }
      else {
         this.titleView.setText(eventName + " Report Form");
      }

      // Highlight the alerts button in the alert colour
      if(this.hasAlerts) {
          this.fourthButton.setTextColor(ContextCompat.getColor(this, R.color.colorAlertPending));
         // Index 1 of getCompoundDrawables is the top drawable, which is tinted with the same
         // alert colour as the text.
         Drawable alertIcon = fourthButton.getCompoundDrawables()[1];
         DrawableCompat.setTint( alertIcon, ContextCompat.getColor(this, R.color.colorAlertPending));
      }

      this.webView = (this).findViewById(R.id.incidentReportWebView);
      // Pages loaded from file URLs cannot reach other origins. JavaScript and DOM storage are
      // enabled for the form script.
      this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
      this.webView.getSettings().setAllowFileAccessFromFileURLs(false); 
      this.webView.getSettings().setJavaScriptEnabled(true);
       WebSettings settings = this.webView.getSettings();
       settings.setDomStorageEnabled(true);
       WebBridge reportsWebViewInterface = new WebBridge((this),  this);
       // The page can reach the bridge object under the JavaScript name "Reports".
       this.webView.addJavascriptInterface(reportsWebViewInterface, "Reports");
       this.webView.setWebViewClient(new ActivityUrlClient((this), 5));
       IncaseofDbHelper db = new IncaseofDbHelper((this), "incaseof.db", null, 1);

      try {
          AssetManager assetManager = getAssets();
          InputStream in = assetManager.open("incidentreport.htm");

          // The whole asset is read in one call into a buffer sized by available(). This relies on
          // the asset stream reporting its full length. The bytes are decoded with the platform
          // default charset.
          int size = in.available();
          byte[] buffer = new byte[size];
          in.read(buffer);
          in.close();
          String reportPage = new String(buffer);
          if(extras != null) {  
             // The spec and the post target are inserted only when the extras gave a positive
             // event ID. replaceFirst fills only the first placeholder of each kind, and
             // quoteReplacement keeps any $ or \ in the spec literal.
             if(this.eventIdNum > 0) {
                this.incidentSpec = loadIncidentSpec(this.eventIdNum);
                if(this.incidentSpec != null) {
                   reportPage = reportPage.replaceFirst("<!-- incidentspec -->", Matcher.quoteReplacement(this.incidentSpec));
                }
                reportPage = reportPage.replaceFirst("<!-- postToAction -->",SyncTask.backend("https://backend.example/AppBackend/IncidentReport/"));
             }
          }
          // Specs of one character or less are not encoded, and htmlFormBase64 then stays null.
          // NO_WRAP keeps the Base64 text on a single line for the form field.
          if(this.incidentSpec != null && this.incidentSpec.length() > 1) {
             byte[] specBytes = this.incidentSpec.getBytes(StandardCharsets.UTF_8);
              this.htmlFormBase64 = Base64.encodeToString(specBytes, Base64.NO_WRAP);
          }
          FileChooserClient fileChooserClient = new FileChooserClient((this), 0);
          this.webView.setWebChromeClient(fileChooserClient);
          // The asset base URL lets relative links in the page resolve to bundled assets, even
          // though the HTML is passed as a string.
          this.webView.loadDataWithBaseURL("file:///android_asset/", reportPage, "text/html", "UTF-8", null);
          this.webView.getSettings().setLoadWithOverviewMode(true);
          this.webView.getSettings().setUseWideViewPort(false);

      } catch (IOException e) {
          e.printStackTrace();
      }

   }

   @Override public final boolean onCreateOptionsMenu(Menu menu) {

      MenuInflater inflater = (this).getMenuInflater();
      inflater.inflate(R.menu.menu_incident_report, menu);
      return true;
   }

    @Override public final void onBackPressed() {

        // Beyond level 1 the normal back stack is used. At level 1 or below, the previous screen
        // is started explicitly with the extras it needs.
        if(docLevel > 1) {
            super.onBackPressed();
        } else {
            if( this.fromDocToc ) {
                Intent docListIntent = new Intent((this), DocTocActivity.class);
                (docListIntent).putExtra("PubGUID", this.pubGuid);
                startActivity((docListIntent));
                this.fromDocToc = false;
            } else {
                Intent eventDetailsIntent = new Intent((this), EventDetailActivity.class);
                // backToEventId is used first when it is non-empty. Otherwise eventId is sent and
                // backToEventId is filled from eventIdNum.
                if (this.backToEventId != null && this.backToEventId.length() > 0) {
                    (eventDetailsIntent).putExtra("EventID", this.backToEventId);
                } else {
                    this.backToEventId = Integer.toString(this.eventIdNum);
                    (eventDetailsIntent).putExtra("EventID", this.eventId);
                }
                (eventDetailsIntent).putExtra("PubGUID", this.pubGuid);
                (eventDetailsIntent).putExtra("eventName", this.eventName);
                (eventDetailsIntent).putExtra("PubTitle", this.planName);
                startActivity((eventDetailsIntent));
            }
        }
    }

    /**
     * Frees the camera and audio through AppState and stops location updates, so no fixes arrive
     * while the activity is paused.
     */
    @Override public final void onPause() {

       AppState.releaseCamera();
       AppState.stopAudio();
       super.onPause();
       if(locationManager != null) { locationManager.removeUpdates((this)); }

    }

   /**
    * Each fix is stored as strings. Real coordinates go into the form only when getLocationYn is
    * exactly "Y", with vertical accuracy sent as "NONE". A null, empty or any other value makes
    * all five fields "0".
    */
   @Override public final void onLocationChanged(Location location) {
       
       latitude = String.valueOf(location.getLatitude());
       longitude = String.valueOf(location.getLongitude());
       altitude = String.valueOf(location.getAltitude());
       horizAccuracy = String.valueOf(location.getAccuracy());
       if(getLocationYn != null) {
           if (getLocationYn.length() > 0) {
               if (getLocationYn.contentEquals("Y")) {
                    setFormValue("ICORF_Longitude",    longitude); 
                    setFormValue("ICORF_Latitude",     latitude); 
                    setFormValue("ICORF_Altitude",     altitude); 
                    setFormValue("ICORF_HorizAccuracy",horizAccuracy); 
                    setFormValue("ICORF_VertAccuracy", "NONE"); 
               } else { 
                   setFormValue("ICORF_Longitude",    "0");
                    setFormValue("ICORF_Latitude",     "0");
                    setFormValue("ICORF_Altitude",     "0");
                    setFormValue("ICORF_HorizAccuracy","0");
                    setFormValue("ICORF_VertAccuracy", "0");
               }
           } else { 
               setFormValue("ICORF_Longitude",    "0");
                setFormValue("ICORF_Latitude",     "0");
                setFormValue("ICORF_Altitude",     "0");
                setFormValue("ICORF_HorizAccuracy","0");
                setFormValue("ICORF_VertAccuracy", "0");
           }
       } else { 
           setFormValue("ICORF_Longitude",    "0");
            setFormValue("ICORF_Latitude",     "0");
            setFormValue("ICORF_Altitude",     "0");
            setFormValue("ICORF_HorizAccuracy","0");
            setFormValue("ICORF_VertAccuracy", "0");
       }
       // Stop listening once a fix better than 200 m has arrived
       if(location.getAccuracy() < 200) { fixCount++; }
       // fixCount is never reset. For example, a fix with 150 m accuracy raises it to 1 and stops
       // updates, while a 500 m fix leaves it unchanged. After the first good fix, every later
       // call removes the updates again.
       if(fixCount > 0) {
          if(locationManager != null && locationManager != null) { locationManager.removeUpdates((this)); }
       }
   }

   @Override public final void onStatusChanged(String provider, int status, Bundle extras) {
   }

   /**
    * Tells the user that a location provider was switched off while updates were registered.
    */
   @Override public final void onProviderDisabled(String provider) {

      Toast.makeText((this), "Disabled provider " + provider, Toast.LENGTH_SHORT).show();
   }

   @Override public final void onProviderEnabled(String provider) {

      Toast.makeText((this), "Enabled new provider " + provider, Toast.LENGTH_SHORT).show();
   }

    /**
     * Creates an empty .jpg in the app's external pictures directory. The name is the prefix, a
     * yyyyMMdd_HHmmss timestamp, an underscore and the unique suffix that createTempFile adds.
     */
    public final File createImageFile() throws IOException {

       String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
       String imageFileName = "ICC-IMG_" + timeStamp + "_";
       File storageDir = (this).getExternalFilesDir(Environment.DIRECTORY_PICTURES);
       File image = File.createTempFile(imageFileName, ".jpg", storageDir);
       
       return image;
   }

   /**
    * Returns the INCIDENTSPEC column of the first row for the event, or null when there is none.
    * As a side effect it sets cancelCountdownSec and getLocationYn, which setFormValue and
    * onLocationChanged read later. The cursor and the store are closed on every path that returns.
    */
   public final String loadIncidentSpec(int eventId) {

       String response = null;
       ContentStore db = new ContentStore( (this), 17);
       db.openDatabase();
       Cursor cursor = db.queryReportSpec(eventId);
       if (cursor.getCount() > 0) {
           if (cursor.moveToFirst()) {
               response = ContentStore.readString(cursor, "INCIDENTSPEC");
               this.cancelCountdownSec = ContentStore.readString(cursor, "CANCELCOUNTDOWNSEC");
               this.getLocationYn = ContentStore.readString(cursor, "GETLOCATIONYN");
           }
       }
       cursor.close();
       db.close();
       return response;
   }

   /**
    * Pushes account, event and device data into the form, one setFormValue call per field. The
    * password is sent only when an account email exists, and appDevGuid only when it is non-empty.
    * PubGUID and PlanName prefer the library values when those are non-empty, and fall back to the
    * publication values.
    */
   public final void sendFormValues() {

      String loginEmail;
      long timeStamp = System.currentTimeMillis();
      java.text.DateFormat df = new SimpleDateFormat();
      // Uses SimpleDateFormat's default pattern for the default locale, so the text of
      // ICORF_DeviceTime depends on the device settings.
      String dateString = df.format((new Date(timeStamp)));
      ContentStore db = new ContentStore( (this), 17 );
      db.openDatabase();
      loginEmail = db.getAccountEmail();
      db.close();
      setFormValue("ICORF_email_address",loginEmail);
      db = new ContentStore( (this), 17 ); db.openDatabase();
      loginEmail = db.getAccountEmail();
      db.close();
      if(loginEmail.length() > 0) {
         db = new ContentStore((this), 17);
         db.openDatabase();
         String loginPassword = db.getAccountPassword();
         db.close();
         setFormValue("ICORF_password",loginPassword); 
      }
      db = new ContentStore( (this), 17 ); db.openDatabase();
      String appDevGuid = db.getAppDevGuid();
      db.close();
      if(appDevGuid. length() > 0) {
         db = new ContentStore( (this), 17 );
         db.openDatabase();
         appDevGuid = db.getAppDevGuid();
         db.close();
         setFormValue("ICORF_appDevGUID",appDevGuid); 
      }
      setFormValue("ICORF_EventID",this.eventId);
      if (this.libraryGuid != null) {
          if (this.libraryGuid.length() > 0) {
              setFormValue("ICORF_PubGUID", this.libraryGuid);
          } else {
              setFormValue("ICORF_PubGUID", this.pubGuid);
          }
      }
      else {
          setFormValue("ICORF_PubGUID", this.pubGuid);
      }
      setFormValue("ICORF_EventName",this.eventName);
      if (this.libraryTitle != null) {
          if (this.libraryTitle.length() > 0) {
              setFormValue("ICORF_PlanName", this.libraryTitle);
           } else {
              setFormValue("ICORF_PlanName", this.planName);
           }
      } else {
         setFormValue("ICORF_PlanName", this.planName);
      }
      setFormValue("ICORF_DeviceTime",dateString);
      setFormValue("ICORF_DeviceOS", "Android");
      setFormValue("ICORF_DeviceName",Settings.Secure.getString((this).getContentResolver(),
            Settings.Secure.ANDROID_ID));
      setFormValue("ICORF_DeviceModel", this.deviceModel);
      setFormValue("ICORF_DeviceVersion", this.deviceVersion);
      setFormValue("ICORF_VendorUUID", this.vendorUuid);
      setFormValue("ICORF_BundleID", this.bundleId);
      setFormValue("ICORF_AppVersion", this.appVersion);
      setFormValue("ICORF_HTMLform", this.htmlFormBase64); 
   }

   // Fills a field of the web form through its JavaScript helpers
   public final void setFormValue(final String key, final String value) {
      String js = "";
      try {
          // The value goes through JSONObject.quote, which escapes quotes and backslashes and
          // turns null into an empty string literal. The key is inserted raw, so it must not
          // contain quotes.
          js = "javascript:set_form_value(\""+key+"\","+JSONObject.quote(value)+"); ";
          // cancelCountdownSec is inserted unquoted, so it has to be a JavaScript literal. For
          // example, "30" gives setVariable(30), and a null field gives setVariable(null).
          String post = "javascript:(function () { setVariable(" + this.cancelCountdownSec + ");})()";
          // Posting to the WebView queues the script to run on the UI thread after the current
          // work, so the fields are set in call order.
          this.webView.post(new JavascriptRunnable((this), js, post, 15) );
      } catch(Exception e) {
          e.printStackTrace();
      }
   }

   /**
    * Without coarse location permission, the five location fields are zeroed and the form values
    * are sent at once. Both SDK branches test the same permission.
    */
   public final void startLocationUpdates() {

      try {
         locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
         Context context = this;
         String locationPermission = android.Manifest.permission.ACCESS_COARSE_LOCATION;
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(context, locationPermission) != PackageManager.PERMISSION_GRANTED)
                  && (ContextCompat.checkSelfPermission(context, locationPermission) != PackageManager.PERMISSION_GRANTED)) {
               setFormValue("ICORF_Longitude",    "0");
                setFormValue("ICORF_Latitude",     "0");
                setFormValue("ICORF_Altitude",     "0");
                setFormValue("ICORF_HorizAccuracy","0");
                setFormValue("ICORF_VertAccuracy", "0");
                sendFormValues();
                return;
            }
         }
         else
         {
            if(ContextCompat.checkSelfPermission(context, locationPermission) != PackageManager.PERMISSION_GRANTED) {
               setFormValue("ICORF_Longitude",    "0");
                setFormValue("ICORF_Latitude",     "0");
                setFormValue("ICORF_Altitude",     "0");
                setFormValue("ICORF_HorizAccuracy","0");
                setFormValue("ICORF_VertAccuracy", "0");
                sendFormValues();
                return;
            }
         }
         // The network provider is tried first, with updates every 60 s or 10 m. A cached network
         // fix is applied and sent at once. GPS is registered only when no cached network fix was
         // found. If neither provider is enabled, nothing is sent from here.
         gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
         boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
         if (gpsEnabled || isNetworkEnabled) {
            if (isNetworkEnabled) {
               
               try { locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 60000L, 10.0F, (this));
               } catch(SecurityException e) { e.printStackTrace(); }
               if (locationManager != null) {
                  try { lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); } 
                  catch(SecurityException e) { e.printStackTrace(); }
                  if (lastLocation != null) {
                     onLocationChanged(lastLocation);
                     sendFormValues();
                  }
               }
            }
            if (gpsEnabled && lastLocation == null) {
               try { locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 60000L, 10.0F, (this));
               } catch(SecurityException e) { e.printStackTrace(); }
               if (locationManager != null) {
                  try { lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); }
                  catch(SecurityException e) { e.printStackTrace(); }
                  if (lastLocation != null) {
                     onLocationChanged(lastLocation);  sendFormValues();
                  }
               }
            }
         }
      } catch(Exception e) { e.printStackTrace(); }
   }

   /**
    * Every denied permission that still allows a rationale opens its own settings dialog, so
    * several dialogs can stack. Location starts whatever the outcome, and the request code is not
    * checked.
    */
   @Override public final void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {

      super.onRequestPermissionsResult( requestCode, permissions, grantResults );
       for (int index = 0, len = permissions.length; index < len; index++) {
           String permission = permissions[index];
           if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
               if (shouldShowRequestPermissionRationale(permission)) {
                   // Explain the missing permissions and offer the settings
                   MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder((this), 0 );
                   alertDialog.setTitle(R.string.permissionsTitle);
                   alertDialog.setMessage("Not all permissions are set.\n\nPlease consider approving all the permissions asked by going into Settings and grant permissions there.");
                   alertDialog.setNegativeButton("No Thanks", new ReportDialogClickListener((this), 0));
                   alertDialog.setPositiveButton("Yes Please", new ReportDialogClickListener((this), 1));
                   alertDialog.show();
               }
           }
       }
      startLocationUpdates();
      return;
   }

   /**
    * Kept across calls. A value left from an earlier call makes the GPS branch in
    * startLocationUpdates skip registration.
    */
   public Location lastLocation;
   public String deviceModel;
   public String deviceVersion;
   public String vendorUuid;
   public String bundleId;
   public String appVersion;
   /**
    * Base64 of incidentSpec. Sent as ICORF_HTMLform, and null when no spec longer than one
    * character was loaded.
    */
   public String htmlFormBase64;
   public LocationManager locationManager;
   /**
    * Number of fixes under 200 m received; any value above 0 stops location updates.
    */
   public int  fixCount = 0;
   public boolean gpsEnabled = false;
   public String latitude;
   public String longitude;
   public String altitude;
   public String horizAccuracy;
   public RelativeLayout rootLayout;
   /**
    * Taken from the extras. It decides whether back uses the normal back stack or an explicit
    * screen.
    */
   public int docLevel;

   /**
    * Raw text from the database that setFormValue inserts into the page script.
    */
   public String cancelCountdownSec;
   /**
    * Only "Y" lets real coordinates into the form.
    */
   public String getLocationYn;
   /**
    * URL waiting for the confirm dialog; both dialog buttons reset it to empty.
    */
   public String pendingUrl;
   /**
    * Event to return to on back. Preferred over eventId when it is non-empty.
    */
   public String backToEventId;
}
