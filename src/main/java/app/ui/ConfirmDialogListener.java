package app.ui;

/**
 * The host activity implements this. Each callback receives the fragment whose dialog was
 * answered.
 */
public interface ConfirmDialogListener {
    void onConfirm(androidx.fragment.app.DialogFragment dialog);

    void onCancel(androidx.fragment.app.DialogFragment dialog);
}
