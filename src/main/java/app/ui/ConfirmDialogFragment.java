/*
 * Builds a Yes/No alert dialog whose title, message and receiving listener live in static fields
 * set by newInstance, so newInstance must run before the dialog is created. Each button press goes
 * back through ConfirmClickListener.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Shared by every instance, so the latest newInstance call decides which activity receives
     * clicks and which text is shown.
     */
    public static ConfirmDialogListener listener;
    public static String title = "Please Confirm";
    public static String message = "Confirm Something";

    public static ConfirmDialogFragment newInstance(Activity activity, String titleText, String messageText) {
        try {
            // The cast runs before the text is assigned, so when it throws, the earlier title and
            // message stay in place.
            listener = (ConfirmDialogListener) activity;
            message = messageText;
            title = titleText;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ConfirmDialogListener");
        }

        return new ConfirmDialogFragment();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), 0);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("Yes", new ConfirmClickListener(this, 0));
        builder.setNegativeButton("No", new ConfirmClickListener(this, 1));
        return builder.create();
    }
}
