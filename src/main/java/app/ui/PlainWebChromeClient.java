package app.ui;

import android.webkit.WebChromeClient;

/**
 * WebChromeClient with the default behaviour.
 */
public final class PlainWebChromeClient extends WebChromeClient {
	public PlainWebChromeClient() {}

	public PlainWebChromeClient(int kind) {}
}
