/*
 * Lets the keyboard's Done action submit the password screen the same way the submit button does.
 * The typed text is stored in the activity's PublicationRequest, the request is returned with
 * RESULT_OK, and the activity finishes.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obsator.incaseof.PasswordActivity;

public final class PasswordEditorActionListener implements TextView.OnEditorActionListener {

    public final PasswordActivity activity;

    public PasswordEditorActionListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Other editor actions, such as Next or Go, do nothing here.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Intent returnIntent = new Intent();
            String passwordText = activity.passwordField.getText().toString();
            PublicationRequest request = activity.publicationRequest;
            request.password = passwordText;
            returnIntent.putExtra("PublicationRequest", request);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
        // Returns false even when Done was handled, which tells the framework the action was not
        // consumed.
        return handled;
    }
}
