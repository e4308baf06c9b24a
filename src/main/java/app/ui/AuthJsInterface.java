/*
 * Exposes two methods to JavaScript running in a WebView, and both write sign-in details to the
 * settings database through ContentStore. Each call opens its own store, writes, closes it, and
 * then returns a fixed status string to the page. storeAuth saves an email and a password.
 * storeSSO saves an email and upserts a Base64 copy of a GUID into the APPDEVGUID column of
 * CGSettings.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.banner.ContentStore;

/** JavaScript bridge that stores the signed-in account in the settings database. */
public final class AuthJsInterface {
	public final com.obsator.incaseof.AccountActivity activity;

	public AuthJsInterface(com.obsator.incaseof.AccountActivity activity) { this.activity = activity; }

	@JavascriptInterface
	public String storeAuth(String email, String password) {
		ContentStore contentStore = new ContentStore(activity, 17);
		contentStore.openDatabase();
		
		contentStore.saveEmailAddress(email);
		contentStore.saveAccountPassword(password);
		contentStore.close();
		return "storeAuth okay";
	}

	@JavascriptInterface
	public String storeSSO(String email, String guid) {
		ContentStore contentStore = new ContentStore(activity, 17);
		contentStore.openDatabase();
		
		contentStore.saveEmailAddress(email);
		
		ContentValues values = new ContentValues();

		// Base64.DEFAULT output ends with a newline, so the stored value carries it too.
		String encoded = Base64.encodeToString(guid.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.DEFAULT);	    		    			
		values.put("APPDEVGUID", encoded);
		
		Cursor cursorCheck = ((SQLiteDatabase) contentStore.database).query("CGSettings", 
				new String[] {
			"APPDEVGUID"
		}, null, null, null,
		null, null);
		
		// If CGSettings already has any row, an update with a null where clause rewrites
		// APPDEVGUID in every row; if it has none, a single row is inserted.
		if (cursorCheck != null && cursorCheck.getCount() > 0) {
			((SQLiteDatabase) contentStore.database).update("CGSettings", values, null, null);
		} else {
			((SQLiteDatabase) contentStore.database).insert("CGSettings", null, values);
		}
		if (cursorCheck != null) {
			cursorCheck.close();
		}

		contentStore.close();
		return "storeSSO okay";
	}
}
