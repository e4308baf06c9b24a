/*
 * Robolectric tests of the More screen and its account panel. They cover which panel buttons show
 * when signed in or signed out, the share and rate intents, and the log-off and delete-account
 * confirmations. Each flow builds MoreActivity, clicks the account row and builds
 * MoreAccountActivity from the intent that click started. Dialogs are answered with
 * clickLatestDialog. Results are read back from the stored account e-mail, the backend stub's
 * account list, and any MainActivity intent started with the "logoff" extra. Because one test
 * deletes an account from the stub and another stops it, the stub is restarted after every test.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import app.banner.ContentStore;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.BackendStub;

/** J45 log off, J46 delete account, J49 the More screen and its account panel. */
public class AccountTest extends AppTestBase {

    /**
     * stopBackend also clears incaseof.backend, and startBackend picks a new free port and sets
     * the property again, so the next test finds a running stub with its initial accounts.
     */
    @After
    public void restoreBackend() throws Exception {
        stopBackend();
        startBackend();
    }

    /**
     * openAccountPanel: the click only queues an intent, so the panel activity has to be built
     * from it by hand.
     */
    private static MoreAccountActivity openAccountPanel() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.account).performClick();
        Intent next = lastStarted(more, MoreAccountActivity.class);
        return Robolectric.buildActivity(MoreAccountActivity.class, next).setup().get();
    }

    /**
     * lastStarted drains the activity's whole started-activity queue and keeps the last intent
     * whose component is type. It returns null when none matches. Because the queue is emptied, a
     * later call sees only activities started after this one.
     */
    private static Intent lastStarted(android.app.Activity activity, Class<?> type) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * A new ContentStore is opened and closed on each call, so it reads what the app last wrote;
     * an empty string is what the log-off tests expect once the account is cleared.
     */
    private static String storedEmail() {
        ContentStore db = new ContentStore(RuntimeEnvironment.getApplication(), 17);
        db.openDatabase();
        String email = db.getAccountEmail();
        db.close();
        return email;
    }

    /**
     * The view with this id must exist in the latest dialog and be a TextView; otherwise the cast
     * or getText call throws.
     */
    private static String latestDialogText(int id) {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void moreScreenOpensTheAccountPanelOfTheSignedInUser() {
        signIn();
        startMain();
        MoreAccountActivity panel = openAccountPanel();
        // When signed in, loginButton carries the log-out label rather than the log-in one.
        assertEquals(panel.getString(R.string.button_label_logout), panel.loginButton.getText().toString());
        assertEquals(View.VISIBLE, panel.signOutButton.getVisibility());
        assertEquals(View.VISIBLE, panel.deleteAccountButton.getVisibility());
        assertEquals(View.GONE, panel.createAccountButton.getVisibility());
    }

    @Test
    public void signedOutPanelOffersLogInAndCreateAccount() {
        startMain();
        MoreAccountActivity panel = openAccountPanel();
        assertEquals(panel.getString(R.string.button_label_login), panel.loginButton.getText().toString());
        assertEquals(View.VISIBLE, panel.createAccountButton.getVisibility());
        assertEquals(View.GONE, panel.signOutButton.getVisibility());
        panel.loginButton.performClick();
        // With no account, loginButton starts AccountActivity, the sign-in screen.
        assertEquals(AccountActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreScreenSharesTheStoreLinkAndRatesTheAppInTheStore() {
        startMain();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.shareApp).performClick();
        // The started intent wraps the actual send intent in EXTRA_INTENT, as a chooser intent
        // does, so the action and text are read from the wrapped intent.
        Intent share = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("InCaseOf: https://play.google.com/store/apps/details?id=com.syvetia.incaseof", share.getStringExtra(Intent.EXTRA_TEXT));
        more.findViewById(R.id.rateApp).performClick();
        Intent rate = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating uses ACTION_VIEW on a market: URI rather than a web link.
        assertEquals("market://details?id=com.syvetia.incaseof", rate.getDataString());
    }

    @Test
    public void logOffClearsTheAccountAndRestartsTheAppLoggedOff() {
        signIn();
        startMain();
        MoreAccountActivity panel = openAccountPanel();
        panel.signOutButton.performClick();
        // The log-off only takes effect after its confirmation dialog is accepted.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", storedEmail());
        Intent next = lastStarted(panel, MainActivity.class);
        // The app restarts MainActivity with the extra "logoff" set to the string "logoff".
        assertEquals("logoff", next.getStringExtra("logoff"));
    }

    @Test
    public void logOffDeclinedKeepsTheAccount() {
        signIn();
        startMain();
        MoreAccountActivity panel = openAccountPanel();
        panel.signOutButton.performClick();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(EMAIL, storedEmail());
    }

    @Test
    public void deleteAccountRemovesItOnTheServerAndLogsOff() {
        signIn();
        startMain();
        MoreAccountActivity panel = openAccountPanel();
        panel.deleteAccountButton.performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // After the confirmation, the stub must no longer list the account, so the delete request
        // was sent before the result dialog appears.
        assertFalse(BackendStub.accountEmails().contains(EMAIL));
        // The result dialog is told apart from the confirmation by its title; the local account is
        // only cleared once this second dialog is accepted.
        assertEquals(panel.getString(R.string.deleteAccountResultTitle), latestDialogText(androidx.appcompat.R.id.alertTitle));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", storedEmail());
        assertEquals("logoff", lastStarted(panel, MainActivity.class).getStringExtra("logoff"));
    }

    @Test
    public void deleteAccountWithoutConnectionKeepsTheAccount() {
        signIn();
        startMain();
        MoreAccountActivity panel = openAccountPanel();
        // The stub is stopped before the click so the delete request fails; the After hook starts
        // it again.
        BackendStub.stop();
        panel.deleteAccountButton.performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // On failure the dialog reuses the confirmation's title, deleteAccountTitle, rather than
        // the result title.
        assertEquals(panel.getString(R.string.deleteAccountTitle), latestDialogText(androidx.appcompat.R.id.alertTitle));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(EMAIL, storedEmail());
        // null here means no MainActivity restart was queued, so the app did not log off.
        assertNull(lastStarted(panel, MainActivity.class));
    }
}
