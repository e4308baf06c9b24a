package app.services;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import app.common.Checks;

public class ErrorDialogFragment
extends DialogFragment {

    public AlertDialog dialog;
    public DialogInterface.OnCancelListener cancelListener;

    @Override
    public final Dialog H() {
        AlertDialog alertDialog = this.dialog;
        if (alertDialog == null) {
            j0 = false;
            if (ownDialog == null) {
                Context context = h();
                Checks.checkNotNull(context);
                ownDialog = new AlertDialog.Builder(context).create();
            }
            return ownDialog;
        }
        return alertDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }

    public AlertDialog ownDialog;
}
