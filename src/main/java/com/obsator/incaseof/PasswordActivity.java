package com.obsator.incaseof;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.PublicationRequest;

/**
 * This class allows users to enter the access password for a protected
 * publication request.
 */
public class PasswordActivity extends Activity {

	public EditText passwordField;
	public Button submitButton;
	public TextView requestTitleView;
	public Button cancelButton;
	public TextView hintView;
	public TextView instructionView;

	/**
	 * Arrives as a Serializable under the "PublicationRequest" extra and is returned under the
	 * same key in every result. Only submit or the Go action fills in the password.
	 */
	public PublicationRequest publicationRequest;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public final void onBackPressed() {

		// Back behaves like Cancel: RESULT_CANCELED, with the request returned without a password
		// set here.
		Intent resultIntent = new Intent();

		// Feed back the pub request data to the intent.
		resultIntent.putExtra("PublicationRequest", publicationRequest);
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_password);

		submitButton = (Button) findViewById(R.id.passwordSubmitButton);
		passwordField = (EditText) findViewById(R.id.passwordField);
		requestTitleView = (TextView) findViewById(R.id.pubRequestTitle);
		cancelButton = (Button) findViewById(R.id.passwordCancelButton);
		hintView = (TextView) findViewById(R.id.hintTxtPasswordScreen);
		instructionView = (TextView) findViewById(R.id.instructionTxtPasswordScreen);

		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");

		requestTitleView.setTypeface(tf);
		hintView.setTypeface(tf);
		instructionView.setTypeface(tf);
		submitButton.setTypeface(tf);
		cancelButton.setTypeface(tf);

		submitButton.setOnClickListener(new android.widget.Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent resultIntent = new Intent();

				// The password is stored exactly as typed; an empty string is passed on as is.
				publicationRequest.password = passwordField.getText().toString();

				// Feed back the pub request data to the intent.
				resultIntent.putExtra("PublicationRequest", publicationRequest);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}

		});

		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only IME_ACTION_GO submits; other editor actions fall through untouched.
				if (actionId == EditorInfo.IME_ACTION_GO ) {

					Intent resultIntent = new Intent();

					publicationRequest.password = v.getText().toString();

					// Feed back the pub request data to the intent.
					resultIntent.putExtra("PublicationRequest", publicationRequest);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}

				// Returns false even after finishing, so the system still applies its default
				// handling for the action.
				return false;
			}
		});


		cancelButton.setOnClickListener(new android.widget.Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent resultIntent = new Intent();

				// Feed back the pub request data to the intent.
				resultIntent.putExtra("PublicationRequest", publicationRequest);
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
			}

		});

		// Get publicationRequest from bundle
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The title is filled in only when extras exist.
			publicationRequest = (PublicationRequest) extras.getSerializable("PublicationRequest");
			requestTitleView.setText(publicationRequest.title);
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sharetoinstagram, menu);
		return true;
	}
}
