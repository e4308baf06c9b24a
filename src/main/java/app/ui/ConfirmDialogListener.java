package app.ui;

/**
 * The host activity implements this. Each callback receives the fragment whose dialog was
 * answered.
 */
public interface ConfirmDialogListener {
    void onDenied(androidx.fragment.app.n_2 dialog);

    void onAccepted(androidx.fragment.app.n_2 dialog);
}
