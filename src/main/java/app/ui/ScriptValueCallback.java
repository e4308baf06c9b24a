package app.ui;

import android.webkit.ValueCallback;

import app.banner.ContentStore;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Receives a field read from the create-account page and stores it in the account settings:
 * kind 0 the email address, kind 1 the password.
 */
public final class ScriptValueCallback implements ValueCallback<String> {
	public final ActivityUrlClient owner;
	public final int kind;

	public ScriptValueCallback(ActivityUrlClient owner, int kind) { this.owner = owner; this.kind = kind; }

	@Override public final void onReceiveValue(String v) {
		String value = "";
		try {
			Object decoded = v == null ? null : new JSONTokener(v).nextValue();
			if (decoded instanceof String) {
				value = (String) decoded;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (value.length() == 0) {
			return;
		}
		ContentStore contentStore = new ContentStore(owner.activity, 17);
		contentStore.openDatabase();
		switch (kind) {
			case 0:
				contentStore.saveEmailAddress(value);
			break;
			default:
				contentStore.saveAccountPassword(value);
			break;
		}
		contentStore.close();
	}
}
