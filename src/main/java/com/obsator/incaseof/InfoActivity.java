package com.obsator.incaseof;

import app.banner.ContentStore;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.material.datepicker.ActivityButtonListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.regex.Matcher;

import app.ui.ActivityUrlClient;

public class InfoActivity extends Activity {

	public WebView webView;

	@Override public final void onResume() {

		super.onResume();
	}

	@Override public final void onPause() {

		super.onPause();
	}

	@Override public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info);

		ImageButton homeBtn = findViewById(R.id.btnHome);
		homeBtn.setOnClickListener(new ActivityButtonListener(6,this));

		this.webView = findViewById(R.id.infoWebView);

		try	{

			AssetManager assetManager = getAssets();
			InputStream in = assetManager.open("InfoPage.html");

			// The asset is read in one call into a buffer sized by available(), then decoded with
			// the default charset.
			int size = in.available();
			byte[] buffer = new byte[size];
			in.read(buffer);
			in.close();
			String template = new String(buffer);

			// Each replaceFirst fills only the first placeholder of its kind.
			String page =
					template.replaceFirst("<!-- builddatestring -->", buildVersionInfo("<br />"));

			page =
					page.replaceFirst("<!-- copyright date -->", getResources().getString( R.string.copyrightDate ));

			// Show the content owner of the given publication, if any
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				// The owner box is added only when the PubGUID extra is present and the
				// publication row has non-empty CONTENTOWNERSHIP. Otherwise the placeholder stays
				// in the page.
				String altPubGuid = extras.getString("PubGUID");
				if (altPubGuid != null) {
					ContentStore db = new ContentStore(InfoActivity.this, 17);
					db.openDatabase();
					String altContentOwner = null;
					Cursor cursor = db.queryPublicationByGuid(altPubGuid);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						altContentOwner = ContentStore.readString(cursor, "CONTENTOWNERSHIP");
					}
					cursor.close();
					db.close();
					if (altContentOwner != null && altContentOwner.length() > 0) {
						String ownerstuff = "<div style='width: 70%; margin: 0 auto; padding: .5em;background-color: #2C3539;border: 1px solid #5f5f5f;color: #eeeeee;'>" +
								altContentOwner + "</div>";
						// quoteReplacement keeps any $ or \ in the owner text literal.
						page =
								page.replaceFirst("<!-- contentOwnership -->", Matcher.quoteReplacement(ownerstuff) );
					}
				}
			}

			this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
			this.webView.setWebViewClient(new ActivityUrlClient( (this), 6) );

		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_info, menu);
		return true;
	}

	/**
	 * Flag value 0 requests no extra data from the package queries.
	 */
	public static final int DEFAULT_VALUE = 0;

	// Version, build date of classes.dex and web address, joined by the separator
	public final String buildVersionInfo(final String separator)
	{
		String versionInfo = "n/a";
		PackageInfo pinfo = null;
		try
		{
			pinfo    = getPackageManager().getPackageInfo(getPackageName(), DEFAULT_VALUE);
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), DEFAULT_VALUE);
			try
			{
				ZipFile zf = new ZipFile(ai.sourceDir);
				ZipEntry ze = zf.getEntry("classes.dex");
				long time = ze != null ? ze.getTime() : new java.io.File(ai.sourceDir).lastModified();
				String builtDate = java.text.DateFormat.getInstance().format(new java.util.Date(time));
				Resources resources = this.getResources();

				versionInfo =
						  "Version " + pinfo.versionName + " (build " + pinfo.versionCode + ")"
						+ separator 
						+ "Built "
						+ builtDate
						+ separator 
						+ "https://backend.example";
				zf.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionInfo;
	}

}
