/*
 * Handles the settings screen buttons. Modes 0 and 1 flip the AppState audio and torch flags and
 * swap the matching button icon. Any other mode leaves the screen: it goes back when an account
 * email is stored and opens the login screen when not.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.banner.ContentStore;

import com.obsator.incaseof.LoginActivity;
import com.obsator.incaseof.R;

/**
 * Click handling for the settings screen; 'mode' selects the button.
 */
public final class SettingsClickListener implements android.view.View.OnClickListener {
	public final com.obsator.incaseof.SettingsActivity activity;
	public final int mode;

	public SettingsClickListener(com.obsator.incaseof.SettingsActivity activity, int mode) { this.activity = activity; this.mode = mode; }

	@Override public final void onClick(View v) {
		switch (mode) {
			case 0:
				AppState.setAudioPlaying(!AppState.playing);
				if (AppState.playing) { activity.audioButton.setBackgroundResource(R.drawable.btn_bubble_open24); }
				else { activity.audioButton.setBackgroundResource(R.drawable.btn_bubble_close24); }
				break;
			case 1:
				AppState.setTorch(!AppState.torchOn);
				if (AppState.torchOn) { activity.torchButton.setBackgroundResource(R.drawable.btn_drawer_open24); }
				else { activity.torchButton.setBackgroundResource(R.drawable.btn_drawer_close24); }
				break;
			default:
				// The store is opened and closed just to read the email before the branch.
				ContentStore contentStore = new ContentStore(activity, 17);
				contentStore.openDatabase();
				String checkEmail = contentStore.getAccountEmail();
				contentStore.close();
				// A null or empty email counts as signed out; either branch finishes this
				// activity.
				if (checkEmail != null && checkEmail.length() > 0) {
					activity.onBackPressed();
					activity.finish();
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
				break;
		}
	}
}
