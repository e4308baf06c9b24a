/*
 * Callbacks an activity implements to receive Yes or No presses from ConfirmDialogFragment.
 */
package app.ui;

public interface ConfirmDialogListener {
    void onDialogNegativeClick(androidx.fragment.app.DialogFragment dialog);

    void onDialogPositiveClick(androidx.fragment.app.DialogFragment dialog);
}
