package app.ui;

import android.webkit.ValueCallback;

/**
 * Callbacks whose results are not used; 'kind' selects the expected value type.
 */
public final class NoOpValueCallback implements ValueCallback {
	public final int kind;

	public NoOpValueCallback(int kind) { this.kind = kind; }

	@Override public final void onReceiveValue(Object v) {
		switch (kind) {
			case 0:
				String s = (String) v;
			break;
			case 1:
				Boolean savePolicyAgree = (Boolean) v;if (savePolicyAgree.equals("true") == true) {;} else {;}
			break;
			default:
				Boolean checkAgree = (Boolean) v;if (checkAgree.equals("true") == true) {;} else {;}
			break;
		}
	}
}
