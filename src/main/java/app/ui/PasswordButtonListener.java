/*
 * Closes the password screen from one of its buttons and returns the activity's PublicationRequest
 * to the caller in the result intent, under the key PublicationRequest. Mode 0 submits with
 * RESULT_OK, and every other mode cancels.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obsator.incaseof.PasswordActivity;

public final class PasswordButtonListener implements View.OnClickListener {

    public final PasswordActivity activity;
    public final int mode;

    public PasswordButtonListener(PasswordActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {

        switch (mode) {
            case 0:
                // The typed text is written into the activity's own request object before it goes
                // into the intent, so the activity's copy carries the password too.
                Intent returnIntent = new Intent();
                String passwordText = activity.passwordField.getText().toString();
                PublicationRequest request = activity.publicationRequest;
                request.password = passwordText;
                returnIntent.putExtra("PublicationRequest", request);
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
                break;
            default:
                // The request is returned without the newly typed password and with
                // RESULT_CANCELED, so the caller gets the same extra it gets on submit.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("PublicationRequest", activity.publicationRequest);
                activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                activity.finish();
                break;
        }

    }
}
