/*
 * Settings screen that, as it opens, starts PasscodeManagePasswordActivity for the command in the
 * "cmd" extra: "disable" starts it in type 1 and "enable" in type 0. The type value is also used
 * as the request code. When a result comes back, a saved toast appears for successful requests 0
 * or 2, and the tracker's passcode state is then queried.
 */
package com.cytenor.pinlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.obsator.incaseof.R;

import crisis.guide.PublicationSync;

import lock.LifecycleTracker;

@SuppressLint("NewApi")
public class PasscodePreferencesActivity extends PreferenceActivity {
	@Override
	@TargetApi(11)
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the slide-up entry animation for this screen.
		overridePendingTransition(R.anim.extra_slide_in_up,R.anim.extra_slide_out_down);
		setTitle(getResources().getText(R.string.tit_settings));
	        if (getActionBar() != null) {
	            getActionBar().setDisplayHomeAsUpEnabled(true);
	        }
		
		// The "cmd" extra must be present, since equals is called on it; any value other than
		// "disable" or "enable" launches nothing.
		String cmd = getIntent().getStringExtra("cmd");

		if(cmd.equals("disable")) {
			Intent i = new Intent(PasscodePreferencesActivity.this, PasscodeManagePasswordActivity.class);
			// Type 1 is the remove-PIN mode of PasscodeManagePasswordActivity.
			i.putExtra("type", 1);
			startActivityForResult(i, 1);
		}
		
		if(cmd.equals("enable")) {
			Intent i = new Intent(PasscodePreferencesActivity.this, PasscodeManagePasswordActivity.class);
			// Type 0 is the set-new-PIN mode, requested with code 0.
			i.putExtra("type", 0);
			startActivityForResult(i, 0 );
		}
	}



	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            // The action bar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
			case RESULT_OK:
				// Only a successful set (request 0) or request 2 shows the saved toast; a removal
				// does not.
				if(requestCode == 0 || requestCode == 2) {
					Toast.makeText(this, getString(R.string.str_saved), Toast.LENGTH_SHORT).show();
				}
				break;
		}
		
		((LifecycleTracker) PublicationSync.getInstance().target).isPasscodeSet();
	}

}
