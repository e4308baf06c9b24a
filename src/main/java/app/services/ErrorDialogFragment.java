/*
 * A DialogFragment that shows the AlertDialog assigned to dialog if one is set, or else a lazily
 * built empty AlertDialog, and forwards cancellation to an optional cancelListener.
 */
package app.services;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorDialogFragment
extends DialogFragment {

    public AlertDialog dialog;
    public DialogInterface.OnCancelListener cancelListener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.dialog == null) {
            // With no dialog supplied, the fragment stops showing itself as a dialog; the fallback
            // is created once and reused on later calls.
            setShowsDialog(false);
            if (ownDialog == null) {
                Context context = getContext();
                Preconditions.checkNotNull(context);
                ownDialog = new AlertDialog.Builder(context).create();
            }
            return ownDialog;
        }
        return this.dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Null-checked because the listener is optional.
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    public AlertDialog ownDialog;
}
