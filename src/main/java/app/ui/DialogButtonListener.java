/*
 * Handles a dialog button press by action code. Each listed code dismisses the dialog, and code 17
 * also clears MainActivity.pollDialogShown. Codes not listed leave the dialog open and do nothing.
 */
package app.ui;

import android.content.DialogInterface;

import com.obsator.incaseof.MainActivity;

/**
 * Dialog button handling; 'action' selects the behaviour, most actions just dismiss.
 */
public final class DialogButtonListener implements android.content.DialogInterface.OnClickListener {
	public final int action;

	public DialogButtonListener(int action) { this.action = action; }

	@Override public final void onClick(DialogInterface dialog, int button) {
		// The button argument is not consulted; the action fixed at construction alone decides.
		// Unlisted codes such as 2 to 5 or 11 pass through the switch with no effect.
		switch (action) {
			case 0:
				dialog.dismiss();
				break;
			case 1:
				dialog.dismiss();
				break;
			case 6:
				dialog.dismiss();
				break;
			case 7:
				dialog.dismiss();
				break;
			case 8:
				dialog.dismiss();
				break;
			case 9:
				dialog.dismiss();
				break;
			case 10:
				dialog.dismiss();
				break;
			case 13:
				dialog.dismiss();
				break;
			case 14:
				dialog.dismiss();
				break;
			case 17:
				dialog.dismiss();
				// allow the poll dialog to be shown again
				MainActivity.pollDialogShown = false;
				break;
			case 18:
				dialog.dismiss();
				break;
			case 19:
				dialog.dismiss();
				break;
			case 20:
				dialog.dismiss();
				break;
			case 21:
				dialog.dismiss();
				break;
			case 22:
				dialog.dismiss();
				break;
			case 23:
				dialog.dismiss();
				break;
		}
	}
}
