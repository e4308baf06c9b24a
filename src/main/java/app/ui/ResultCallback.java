/*
 * Handles results returned to WebView value callbacks; the kind chosen at construction decides
 * both the handler and what payload must be. Kind 0 expects an ActivityUrlClient. After reading
 * the stored account, it either opens the user settings page in WebViewActivity with posted
 * credentials or restarts the main activity. Kind 1 expects a DelayedTask whose callback is a
 * ResultCallback holding an ActivityHolder for an IncidentReportActivity; it stores the result as
 * a waiting incident report and shows a thank-you dialog. Any other kind posts a type 3
 * DelayedTask carrying the result two seconds later.
 */
package app.ui;

import app.core.ActivityHolder;
import app.core.DbContextHolder;

import app.banner.ContentStore;

import tasks.DelayedTask;

import androidx.appcompat.app.AlertDialog;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.webkit.ValueCallback;

import com.obsator.incaseof.AccountActivity;
import com.obsator.incaseof.IncidentReportActivity;
import com.obsator.incaseof.R;
import com.obsator.incaseof.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView value callbacks; 'kind' selects the handler.
 */
public final class ResultCallback implements ValueCallback {
	public final int kind;
	public final Object payload;

	public ResultCallback(int kind, Object payload) { this.kind = kind; this.payload = payload; }

	@Override public final void onReceiveValue(Object v) {
		switch (kind) {
			case 0:
				String value = (String) v;
	    		
    			// The received value is not used in this branch; only stored account data drives
    			// it.
    			final ActivityUrlClient outer = (ActivityUrlClient) payload;String checkEmail = "", appDevGuid = "";
	    		
	    		ContentStore contentStore = new ContentStore(outer.activity, 17);
	    		contentStore.openDatabase();
	    		
	    		Cursor accountCursor = contentStore.queryAccountSettings();

	    		// Email and GUID stay empty unless the account settings query returns a row.
	    		if (accountCursor.getCount() > 0 && accountCursor.moveToFirst()) {
	    			checkEmail = contentStore.getAccountEmail();
					appDevGuid = contentStore.getAppDevGuid();
	    		}
	    		
	    		String cameFrom = "";
	    		// Only the exact value "Y" takes the settings-page path below; null or empty
	    		// becomes "".
	    		cameFrom = contentStore.getSsoAuth() != null && contentStore.getSsoAuth().length() > 0 ? contentStore.getSsoAuth() : "";
	    		
	    		accountCursor.close();

				contentStore.close();
    		    			
	    		if (cameFrom.equals("Y") == true) {
	    			String settingsURL = "https://planhub.example/AppAccount/appSettings/UserSettings.aspx";
		    		String checkURL = "";
		    		checkURL = outer.activity.getString(R.string.user_settings_url);
		    		// The custom parameter is appended only when the resource string is longer
		    		// than one character.
		    		if (checkURL.length() > 1) {
		    			settingsURL += "?custom="+checkURL;
		    		}

	    			JSONObject resultsJSON = new JSONObject();    			
					String safeEmail = "", safeAppDevGuid = "", safePassword = "";
	    			
	    			try {
	    				safeEmail = URLEncoder.encode(checkEmail, "UTF-8");
	    			} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

	    			// The GUID is encoded only when the email encoded to something non-empty;
	    			// otherwise appDevGUID goes out empty. The password field is always empty.
	    			if (safeEmail != null && safeEmail.length() > 0) {
		    			try {
		    				safeAppDevGuid = URLEncoder.encode(appDevGuid, "UTF-8");
		    				safePassword = URLEncoder.encode("", "UTF-8");
		    			} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}	    				
	    			}
	    			
	    			try {
	    				resultsJSON.put("appDevGUID", safeAppDevGuid);
	    				resultsJSON.put("password", safePassword);
	    				resultsJSON.put("email_address", safeEmail);
	    			} catch (JSONException e) {
						e.printStackTrace();
					}

					JSONArray parentArray = new JSONArray();
	    			parentArray.put(resultsJSON);
	    			
	    			String resultsJSONString = parentArray.toString();        
	    	    	// Wrapping the object in an array and dropping the first and last characters
	    	    	// leaves just the object text, so [{"email_address":"a"}] becomes
	    	    	// {"email_address":"a"}.
	    	    	resultsJSONString=resultsJSONString.substring(1,resultsJSONString.length()-1);
	    	    	
	    	    	String encodedResultsJSONString = "";
	    	    	try {
						encodedResultsJSONString = URLEncoder.encode(resultsJSONString, "UTF-8");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
	    	    	
	    			Intent intent = new Intent(outer.activity, WebViewActivity.class);
	    			intent.putExtra("urlLoad", settingsURL);
					// The whole JSON text is URL-encoded once more above and posted here as the
					// AppReqJSON form field.
					intent.putExtra("postData", "AppReqJSON="+encodedResultsJSONString);
	    			intent.putExtra("goingTo", "User Settings");
	    			intent.putExtra("cameFrom", "User Settings");
	    			outer.activity.startActivity(intent);
	    			
	    		} else {
		    		((AccountActivity) outer.activity).restartMainActivity();
	    		}
	    		((AccountActivity) outer.activity).clearWebData(); 
			break;
			case 1:
				String jsonData = (String) v;
	    		
    			final DelayedTask task = (DelayedTask) payload;
	    		
		    	try {
		    		JSONArray parentArray = new JSONArray();
		    		// Putting the raw string into an array and stripping the brackets turns it
		    		// into a quoted JSON string literal with escapes, so {"a":1} becomes
		    		// "{\"a\":1}"; that literal is what gets stored.
		    		parentArray.put(jsonData);
		    		
		    		jsonData = parentArray.toString();        
			    	jsonData=jsonData.substring(1,jsonData.length()-1);
			    	
			    	ResultCallback callback = (ResultCallback) task.callback;
			    	IncidentReportActivity activity = ((IncidentReportActivity) ((ActivityHolder) callback.payload).activity);
			    	
		    		// The shared crypto holder is created on first use so that putEncryptedString
		    		// below has one.
		    		if (ContentStore.crypto == null) {
		    			ContentStore.crypto = new DbContextHolder(activity);
		    		}
		    		
					IncaseofDbHelper dbHelper = new IncaseofDbHelper(activity, "incaseof.db", null, 1);
		    		SQLiteDatabase incaseofDB = dbHelper.getWritableDatabase();
		    		
		    		long date = System.currentTimeMillis();
		    		// The timestamp uses the pattern yyyyMMdd_HHmmss in the device locale and is
		    		// recorded as IRDATE.
		    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
		    	    String dateString = sdf.format(new Date(date));
		    		
		    	    String eventName = ((IncidentReportActivity) ((ActivityHolder) callback.payload).activity).eventName;
		    	   
		    	    ContentValues values = new ContentValues();

		    		ContentStore.putEncryptedString(values, "IRDATA", jsonData);
		    	    values.put("IRDATE", dateString);
		    	    values.put("IREVENT", eventName);
		    	    
		    	    // The row goes into CGIRWAITING with the encrypted IRDATA, IRDATE, and the
		    	    // activity's eventName as IREVENT.
		    	    incaseofDB.insert("CGIRWAITING", null, values);
		    	    
		    	    dbHelper.close();
					incaseofDB.close();
		    	    
					// The dialog is built only after the insert; any exception earlier jumps to
					// the catch, so no dialog appears.
					AlertDialog.Builder builder = new AlertDialog.Builder(((ActivityHolder) callback.payload).activity, 0);
					builder.setTitle(R.string.incseof_universal_thank_you);
					builder.setMessage(R.string.incseof_universal_ir_updated);
					DialogClickListener okListener = new DialogClickListener(2, this);
					builder.setPositiveButton(android.R.string.ok, okListener);
					builder.show();
		    	    
		    	} catch (Exception e2) {
		    		e2.printStackTrace();
		    	}
			break;
			default:
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one; the task runs after 2000 ms.
				String jsResult = (String) v;Handler handler = new Handler();handler.postDelayed(new DelayedTask(this, 3, jsResult), 2000);
			break;
		}
	}
}
