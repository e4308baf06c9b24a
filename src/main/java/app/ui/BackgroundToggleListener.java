/*
 * Flips the app-wide audio or torch flag in AppState on click and swaps the matching button's
 * background on the plan ownership screen to its open or closed icon.
 */
package app.ui;

import android.view.View;

import com.obsator.incaseof.R;

/**
 * Toggles one of the two plan ownership buttons; 'mode' selects which.
 */
public final class BackgroundToggleListener implements android.view.View.OnClickListener {
	public final com.obsator.incaseof.PlanOwnershipActivity activity;
	public final int mode;

	public BackgroundToggleListener(com.obsator.incaseof.PlanOwnershipActivity activity, int mode) { this.activity = activity; this.mode = mode; }

	@Override public final void onClick(View v) {
		// Mode 0 drives the audio button; every other mode value drives the torch button.
		switch (mode) {
			case 0:
				AppState.setAudioPlaying(!AppState.playing);
				// The icon is picked from AppState.playing as read after the setter call, so it
				// mirrors whatever state the setter left.
				if (AppState.playing) { activity.audioButton.setBackgroundResource(R.drawable.btn_bubble_open24); }
				else { activity.audioButton.setBackgroundResource(R.drawable.btn_bubble_close24); }
				break;
			default:
				AppState.setTorch(!AppState.torchOn);
				if (AppState.torchOn) { activity.torchButton.setBackgroundResource(R.drawable.btn_drawer_open24); }
				else { activity.torchButton.setBackgroundResource(R.drawable.btn_drawer_close24); }
				break;
		}
	}
}
