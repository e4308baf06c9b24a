/*
 * Shows a live report form in a WebView and feeds device and location details into it through
 * hidden form fields. onCreate gathers device identifiers, reads the launch extras and sets the
 * title. It then either shows an offline dialog or builds the form URL with form, publication and
 * email query parameters, sending the stored password as a POST body. Location readings from
 * onLocationChanged and the values from sendDeviceInfo all go through setHiddenField, which posts
 * a JavaScript assignment to the WebView. Back navigation is routed by docLevel and fromDocToc,
 * and camera or picker results return to the WebView's upload callback in onActivityResult.
 */
package com.obsator.incaseof;

import app.core.AppBootstrap;

import app.banner.ContentStore;

import tasks.DelayedTask;

import androidx.appcompat.app.AlertDialog;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.FileChooserClient;
import app.ui.LiveFormClickListener;
import app.ui.ActivityUrlClient;
import app.ui.DbUtils;
import app.ui.SyncTask;
import app.ui.ConfirmDialogListener;

public class LiveFormActivity extends FragmentActivity implements LocationListener, ConfirmDialogListener {
    /**
     * Latest location values as text, written by onLocationChanged and copied into hidden form
     * fields.
     */
    public String accuracy;
    public String altitude;
    /**
     * Device details captured in onCreate and sent to the form by sendDeviceInfo.
     */
    public String androidId;
    public String appVersion;
    public String bundleId;
    public File imageFile;
    public String latitude;
    public String deviceModel;
    public String osVersion;
    public String longitude;
    public WebView webView;
    public TextView titleTxt;
    public RelativeLayout rootLayout;
    public String formGuid;
    public String eventIdText;
    /**
     * Parsed from the EventID text; it stays 0 when no id is passed, which skips the report spec
     * lookup but is still sent in the back-navigation extras.
     */
    public int eventId;
    public String pubGuid;
    public String eventName;
    public String planName;
    /**
     * A docLevel above 1 makes back behave normally; otherwise fromDocToc chooses the document
     * table of contents over event detail as the back target.
     */
    public int docLevel;
    public boolean fromDocToc = false;
    public Location lastLocation;
    public LocationManager locationManager;
    /**
     * Counts location readings with accuracy under 200 m; the first such reading stops location
     * updates.
     */
    public int fixCount = 0;
    public String pending;
    public boolean locationRequested = false;
    /**
     * Upload callback that waits for a result with request code 1; onActivityResult delivers to it
     * once and then sets it to null.
     */
    public ValueCallback<Uri[]> mFilePathCallback;


    @Override
    public final void onDialogNegativeClick(DialogFragment dialog) {
        this.pending = "";
    }

    @Override
    public final void onDialogPositiveClick(DialogFragment dialog) {
        // Opens the confirmed pending target with ACTION_VIEW and then clears it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.pending)));
        this.pending = "";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri[] uris = null;
        // Only request code 1 with a waiting callback is processed here; other results go to the
        // superclass.
        if (requestCode != 1 || this.mFilePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A result other than RESULT_OK delivers null, which cancels the upload.
        if (resultCode == RESULT_OK) {
            // With no intent data, or later with no data string, the photo in imageFile is decoded
            // and inserted into the MediaStore, and its content URI is returned.
            if (data == null) {
                Bitmap image = BitmapFactory.decodeFile(this.imageFile.getAbsolutePath());
                String imageNameToSave = DbUtils.joinThree("ICC-IMG_", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.getDefault()).format(new Date()), "_");
                uris = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, imageNameToSave, null))};
            } else if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                uris = new Uri[clipData.getItemCount()];
                for (int index = 0; index < clipData.getItemCount(); index++) {
                    uris[index] = clipData.getItemAt(index).getUri();
                }
            } else if (data.getDataString() == null) {
                Bitmap image = BitmapFactory.decodeFile(this.imageFile.getAbsolutePath());
                String imageNameToSave = DbUtils.joinThree("ICC-IMG_", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.getDefault()).format(new Date()), "_");
                uris = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, imageNameToSave, null))};
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                } else {
                    uris = null;
                }
            }
        }
        // The callback is used once and cleared, so a later code-1 result goes to the superclass.
        this.mFilePathCallback.onReceiveValue(uris);
        this.mFilePathCallback = null;
    }

    /**
     * Above level 1 the normal back stack is used. Otherwise a new DocTocActivity or
     * EventDetailActivity is started, passing the event id as a string and the publication GUID.
     */
    @Override
    public final void onBackPressed() {
        // Return to Event Detail, Doc TOC or Current Line Level
        if (docLevel > 1) {
            super.onBackPressed();
        } else if (fromDocToc) {
            Intent intent = new Intent(this, DocTocActivity.class);
            intent.putExtra("EventID", Integer.toString(eventId));
            intent.putExtra("PubGUID", pubGuid);
            startActivity(intent);
            // The flag is reset so any later back press here takes the event detail branch.
            fromDocToc = false;
        } else {
            // Event detail also receives the event name and the plan name, the latter under
            // PubTitle.
            Intent intent = new Intent(this, EventDetailActivity.class);
            intent.putExtra("EventID", Integer.toString(eventId));
            intent.putExtra("PubGUID", pubGuid);
            intent.putExtra("eventName", eventName);
            intent.putExtra("PubTitle", planName);
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_form);

        this.titleTxt = findViewById(R.id.titleTxt);
        this.rootLayout = findViewById(R.id.rl);
        // The title uses the bundled Lato font; createFromAsset throws if that asset is missing.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");
        this.titleTxt.setTypeface(tf);

        // Collect Mobile Information ***********************************
        this.androidId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // deviceModel is maker and model joined by a space, and osVersion is the release string
        // followed by the SDK level, in the form "<release> (SDK: <level>)".
        this.deviceModel = String.valueOf(Build.MANUFACTURER + " " + Build.MODEL);
        this.osVersion = String.valueOf(Build.VERSION.RELEASE + " (SDK: " + Build.VERSION.SDK_INT + ")");
        // bundleId is set before the lookup that can throw, so a NameNotFoundException leaves only
        // appVersion null.
        try {
            bundleId = getApplicationContext().getPackageName();
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Extract the extras passed to this activity
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // EventID is read first, with the lowercase eventID as its fallback; the boolean and
            // int extras default to false and 0 when absent.
            eventIdText = b.getString("EventID", b.getString("eventID"));
            pubGuid = b.getString("pubGUID");
            eventName = b.getString("eventName");
            planName = b.getString("planName");
            fromDocToc = b.getBoolean("fromDocToc");
            docLevel = b.getInt("docLevel");
            formGuid = b.getString("formGUID");
            // If passed Event ID, convert string to int
            if (eventIdText != null) {
                // parseInt throws NumberFormatException for non-numeric text such as "12a".
                eventId = Integer.parseInt(eventIdText);
            }
        }

        // Set title based on if an INCIDENT or REPORT
        if (eventName.matches(".*Incident.*") || eventName.matches(".*Report.*")) {
            // matches must fit the whole string, so the .* on both sides make this a
            // case-sensitive contains test: "Fire Incident" is used as it is, while "Flood"
            // becomes "Flood Report Form".
            this.titleTxt.setText(eventName);
        } else {
            this.titleTxt.setText(eventName + " Report Form");
        }

        this.webView = findViewById(R.id.webView);
        // setHiddenField depends on JavaScript being enabled here, because it works by running a
        // javascript: URL in the loaded page.
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebViewClient(new ActivityUrlClient(this, 8));


        // AppBootstrap is constructed with this activity before the static network check.
        new AppBootstrap(this);

        if (!AppBootstrap.isNetworkAvailable()) {
            // No network connection, show alert dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LiveFormActivity.this, R.style.AlertDialogTheme);

            // setting the title and message
            dialogBuilder.setTitle(R.string.noInternet);
            dialogBuilder.setMessage(R.string.noNetworkMessage);

            //setting Icon to dialog
            dialogBuilder.setIcon(R.drawable.ic_no_internet);

            dialogBuilder.setPositiveButton("OK", new LiveFormClickListener(this, 0));
            // When offline, only this dialog appears and the form is never requested.
            dialogBuilder.show();
        } else {
            // Base form address; query parameters are added only when extras were supplied,
            // otherwise the bare address is loaded.
            StringBuilder sb = new StringBuilder("https://forms-host.example/AppBackend/LiveForm/Default.aspx");
            // The password goes in the body of a POST, not in the query
            String postData = "";
            // Append query parameters
            if (b != null) {
                // fg carries the form GUID and pg the publication GUID, both inserted without
                // encoding.
                sb.append("?fg=" + formGuid + "&pg=" + pubGuid);

                // Add account Email and Password, if available
                ContentStore theDb = new ContentStore(LiveFormActivity.this, 17);
                theDb.openDatabase();
                String emailStr = theDb.getAccountEmail();
                theDb.close();

                theDb = new ContentStore(LiveFormActivity.this, 17);
                theDb.openDatabase();
                String pwStr = theDb.getAccountPassword();
                theDb.close();

                // Uri.encode percent-escapes the email, so "a b@c" becomes "a%20b%40c". The
                // password is escaped the same way into a pw= form body, so "p&w" gives
                // "pw=p%26w".
                if (emailStr.length() > 0) {
                    sb.append("&em=" + Uri.encode(emailStr));
                }
                if (pwStr != null && pwStr.length() > 0) {
                    postData = "pw=" + Uri.encode(pwStr);
                }

                // If an event was passed, read its specification
                if (eventId > 0) {
                    // The report spec for the event is queried, and when at least one row exists
                    // only the first row's INCIDENTSPEC and CANCELCOUNTDOWNSEC columns are read;
                    // the cursor is closed first, then the store.
                    theDb = new ContentStore(LiveFormActivity.this, 17);
                    theDb.openDatabase();
                    Cursor c = theDb.queryReportSpec(eventId);
                    int iSpecCount = c.getCount();
                    if (iSpecCount > 0) {
                        if (c.moveToFirst()) {
                            String incidentSpecXml = ContentStore.readString(c, "INCIDENTSPEC");
                            String idCancelCountdownSec = ContentStore.readString(c, "CANCELCOUNTDOWNSEC");
                        }
                    }
                    c.close();
                    theDb.close();
                }
            }

            // The chrome client is attached only when online, before the load is issued.
            this.webView.setWebChromeClient(new FileChooserClient(this, 2));

            // SyncTask.backend maps the assembled address before loading; a non-empty body turns
            // the request into a POST.
            String url = SyncTask.backend(sb.toString());
            if (postData.length() > 0) {
                this.webView.postUrl(url, postData.getBytes());
            } else {
                this.webView.loadUrl(url);
            }
            // Overview mode and the narrow viewport are set after the load call has been issued.
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setUseWideViewPort(false);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_live_form, menu);
        return true;
    }

    @Override
    public final void onLocationChanged(Location loc) {
        // Each reading is stored as text and pushed into the form's hidden fields, with vertical
        // accuracy always sent as NONE.
        this.latitude = String.valueOf(loc.getLatitude());
        this.longitude = String.valueOf(loc.getLongitude());
        this.altitude = String.valueOf(loc.getAltitude());
        this.accuracy = String.valueOf(loc.getAccuracy());

        setHiddenField("ICORF_Longitude", this.longitude);
        setHiddenField("ICORF_Latitude", this.latitude);
        setHiddenField("ICORF_Altitude", this.altitude);
        setHiddenField("ICORF_HorizAccuracy", this.accuracy);
        setHiddenField("ICORF_VertAccuracy", "NONE");

        // Count fixes with accuracy better than 200 m
        if (loc.getAccuracy() < 200.0F) {
            this.fixCount++;
        }

        // A 150 m reading raises fixCount to 1 and stops updates here; a 350 m reading still fills
        // the fields but leaves updates running.
        if (this.fixCount > 0) {

            // Turn off location listener
            if ((this.locationManager != null) && (this.locationManager != null)) {
                this.locationManager.removeUpdates(this);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Location updates stop whenever the activity pauses, provided a manager was set.
        if (this.locationManager != null) {
            // Turn off the location updates
            if ((this.locationManager != null) && (this.locationManager != null)) {
                this.locationManager.removeUpdates(this);
            }
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // Provider changes only show a short toast.
        Toast.makeText(this, "Disabled provider " + provider, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Toast.makeText(this, "Enabled new provider " + provider, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Formats the current time with SimpleDateFormat's default locale pattern, reads the account
     * email from a freshly opened store, and sends each device value to its hidden field.
     */
    public final void sendDeviceInfo() {
        long millis = System.currentTimeMillis();
        java.sql.Date now = new java.sql.Date(millis);
        SimpleDateFormat df = new SimpleDateFormat();
        String deviceTime = df.format(now);

        ContentStore theDb = new ContentStore(LiveFormActivity.this, 17);
        theDb.openDatabase();
        String emailStr = theDb.getAccountEmail();
        theDb.close();

        setHiddenField("ICORF_email_address", emailStr);
        setHiddenField("ICORF_DeviceTime", deviceTime);
        setHiddenField("ICORF_DeviceOS", "Android");
        setHiddenField("ICORF_DeviceName", null);
        setHiddenField("ICORF_DeviceModel", deviceModel);
        setHiddenField("ICORF_DeviceVersion", osVersion);
        setHiddenField("ICORF_VendorUUID", androidId);
        setHiddenField("ICORF_BundleID", bundleId);
        setHiddenField("ICORF_AppVersion", appVersion);

    }

    /**
     * Sets the value of the page element whose id is controlId by building a javascript: URL and
     * posting it, wrapped in DelayedTask, to the WebView's queue; View.post accepts calls from any
     * thread.
     */
    public final void setHiddenField(String controlId, String val) {
        try {
            // Escape the value so it stays inside the JavaScript string literal
            String safeVal = String.valueOf(val).replace("\\", "\\\\").replace("'", "\\'");
            final String jsWebViewSet = "javascript:var a = document.getElementById('" + controlId + "').value = '" + safeVal + "';";
            this.webView.post(new DelayedTask(this, 4, jsWebViewSet));
        } catch (Exception e) {
            // Javascript error
            e.printStackTrace();
        }
    }

    public final void showLocationDialog() {
        // Asks whether to open location settings; theme 0 selects the default alert dialog theme,
        // and the two buttons get LiveFormClickListener instances built with 1 and 2.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, 0);
        // setting the title and message
        dialogBuilder.setTitle("Location Services are Off.");
        dialogBuilder.setMessage("GPS is not enabled. It might be helpful to provide your location on this report. Do you want to go to Settings menu?");
        dialogBuilder.setNegativeButton("No Thanks", new LiveFormClickListener(this, 1));
        dialogBuilder.setPositiveButton("Yes Please", new LiveFormClickListener(this, 2));
        dialogBuilder.show();
    }

}
