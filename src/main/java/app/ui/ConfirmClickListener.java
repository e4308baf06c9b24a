/*
 * Passes a confirm dialog's button press to the listener stored statically on
 * ConfirmDialogFragment, choosing the positive or negative callback by the option fixed at
 * construction.
 */
package app.ui;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int option;
    public final ConfirmDialogFragment fragment;

    public ConfirmClickListener(ConfirmDialogFragment fragment, int option) {
        this.option = option;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Option 0 is the Yes button; any other value, including the 1 used for No, goes to the
        // negative callback.
        switch (this.option) {
            case 0:
                ConfirmDialogFragment.listener.onDialogPositiveClick(this.fragment);
                break;
            default:
                ConfirmDialogFragment.listener.onDialogNegativeClick(this.fragment);
        }
    }
}
