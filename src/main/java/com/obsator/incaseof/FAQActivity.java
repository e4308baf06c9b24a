/*
 * Shows a help page bundled in the app's assets inside a WebView, with JavaScript and file-URL
 * access enabled. It sets the title font from an asset and, in night mode, switches the status bar
 * icons to the light style. On pause it calls the shared app state to release the camera and stop
 * audio.
 */
package com.obsator.incaseof;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Objects;

import app.ui.PageLoadClient;
import app.ui.AppState;

@SuppressLint("SetJavaScriptEnabled")
public class FAQActivity extends Activity 
{
	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faqlayout);

		// The night bit is masked out of uiMode; clearing the light-status-bar flag keeps the
		// icons visible on a dark bar, and requireNonNull fails fast if the window has no insets
		// controller.
		if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
			WindowInsetsController insetsController = Objects.requireNonNull(getWindow().getInsetsController());

			insetsController.setSystemBarsAppearance(0,WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
		}
		 
		TextView titleView = findViewById(R.id.topbartxt);
		
		Typeface tf = Typeface.createFromAsset(getAssets(),
		 "fonts/Lato-Regular.ttf");
		titleView.setTypeface(tf);
		
		webView = findViewById(R.id.faqsWebView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		// File-URL access lets scripts in the asset page load other files under android_asset.
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl("file:///android_asset/faqPage.htm");
		webView.setWebViewClient(new PageLoadClient(2));
	}
	
	@SuppressLint("RestrictedApi")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.helpmenu, menu);
        return true;
    }

	@Override
	public void onPause()
	{
		// Release the camera and stop audio playback.
		AppState.releaseCamera();
		AppState.stopAudio();

		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}
}
