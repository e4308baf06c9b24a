/*
 * Drives the PIN lock screens through Robolectric: setting a PIN from the settings page or from a
 * plan that requires one, changing it, turning it off, and wrong, incomplete or mismatched
 * entries. It also checks that the unlock prompt appears when an activity comes back. PINs are
 * typed by clicking keypad buttons found by their labels in the view tree, so each check goes
 * through the screen's own key handling. The stored lock is read through lock(), the
 * LifecycleTracker held by the PublicationSync singleton, and sign-out is checked through the
 * account email in ContentStore.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import app.banner.ContentStore;
import com.cytenor.pinlock.PasscodeManagePasswordActivity;
import com.cytenor.pinlock.PasscodePreferencesActivity;
import com.cytenor.pinlock.PasscodeUnlockActivity;
import crisis.guide.PublicationSync;
import lock.LifecycleTracker;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import passcode.PasscodeBaseActivity;

/** J40 the PIN lock: set, change, turn off, asked again when the app comes back; wrong, incomplete and mismatched PINs. */
public class PinLockTest extends AppTestBase {

    /**
     * Restarts the backend after each test, so data altered by servePinPlan does not carry into
     * the next test.
     */
    @After
    public void restoreBackend() throws Exception {
        stopBackend();
        startBackend();
    }

    /**
     * Casts whatever PublicationSync.getInstance().target holds; the tests rely on it being the
     * LifecycleTracker, otherwise a ClassCastException is thrown.
     */
    private static LifecycleTracker lock() {
        return (LifecycleTracker) PublicationSync.getInstance().target;
    }

    private static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static PasscodeManagePasswordActivity followPasscodeLink(SettingsActivity settings) {
        shadowOf(settings.webView).getWebViewClient().shouldOverrideUrlLoading(settings.webView, "icoc://passcode");
        ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
        // The request code is expected to be 111, the same code tapPlan expects from the plan
        // list, and the screen is then built from the captured intent.
        assertEquals(111, next.requestCode);
        return Robolectric.buildActivity(PasscodeManagePasswordActivity.class, next.intent).setup().get();
    }

    /**
     * Clicks one key per character, so "2468" is four clicks; a character with no matching button
     * makes key return null and the click throws a NullPointerException.
     */
    private static void enter(PasscodeBaseActivity screen, String pin) {
        for (char digit : pin.toCharArray()) {
            key(screen.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    /**
     * Searches the view tree depth first. A Button whose text equals the label is returned;
     * otherwise each child of a ViewGroup is searched in order and the first hit wins. It returns
     * null when nothing matches, and if two buttons share a label the one earlier in child order
     * is used.
     */
    private static Button key(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        // Non-group views that are not the wanted button end the search along that branch.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens a fresh settings screen and enters the PIN twice, first entry and confirmation; the
     * result is not checked, and callers rely on no PIN being stored beforehand.
     */
    private static void setPin(String pin) {
        PasscodeManagePasswordActivity screen = followPasscodeLink(openSettings());
        enter(screen, pin);
        enter(screen, pin);
    }

    /** The stand-in's data with the campus plan protected by the user's PIN (AuthType userlistpin). */
    private static void servePinPlan() throws Exception {
        // String.replace changes every occurrence in every data file, so each plan served as
        // userlist becomes userlistpin.
        PlanManagementTest.serveDataWith("<AuthType>userlist</AuthType>", "<AuthType>userlistpin</AuthType>");
    }

    /**
     * Following icoc:<guid> on the plan list of a PIN plan is expected to ask for the PIN screen
     * with request code 111.
     */
    private static PasscodeManagePasswordActivity tapPlan(MainActivity main) {
        shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, "icoc:" + CAMPUS_PLAN);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(111, next.requestCode);
        return Robolectric.buildActivity(PasscodeManagePasswordActivity.class, next.intent).setup().get();
    }

    @Test
    public void pinPlanAsksForANewPinThenOpens() throws Exception {
        servePinPlan();
        MainActivity main = signInAndInstallPlans();
        PasscodeManagePasswordActivity screen = tapPlan(main);
        // Mode 0 is expected while no PIN is stored, so the screen asks for a new PIN to be
        // entered twice.
        assertEquals(0, screen.mode);
        enter(screen, "2468");
        enter(screen, "2468");
        main.lastLaunchTime = 0;
        // The empty loop drains every intent main has already started, so the next one read after
        // receiveResult is the one caused by the result.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The PIN screen's result is returned to main as the answer to that intent; main is then
        // expected to open the contents of the campus plan.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Intent toc = shadowOf(main).getNextStartedActivity();
        assertEquals(DocTocActivity.class.getName(), toc.getComponent().getClassName());
        assertEquals(CAMPUS_PLAN, toc.getStringExtra("PubGUID"));
        assertTrue(lock().isPasscodeCorrect("2468"));
    }

    @Test
    public void threeWrongPinsOnAPinPlanSignTheUserOut() throws Exception {
        servePinPlan();
        MainActivity main = signInAndInstallPlans();
        PasscodeManagePasswordActivity first = tapPlan(main);
        enter(first, "2468");
        enter(first, "2468");
        main.lastLaunchTime = 0;
        // Tapping the plan again with a PIN now stored gives mode 3, where the screen asks for the
        // existing PIN.
        PasscodeManagePasswordActivity screen = tapPlan(main);
        assertEquals(3, screen.mode);
        // Three wrong PINs in a row are expected to clear the lock, empty the stored account email
        // and send main to LoginActivity.
        enter(screen, "1111");
        enter(screen, "2222");
        enter(screen, "3333");
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertFalse(lock().isPasscodeSet());
        // A new ContentStore is opened to read the stored account; an empty email means the
        // account was removed.
        ContentStore db = new ContentStore(main, 17);
        db.openDatabase();
        assertEquals("", db.getAccountEmail());
        db.close();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsPasscodeLinkSetsThePinEnteredTwice() {
        startMain();
        SettingsActivity settings = openSettings();
        PasscodeManagePasswordActivity screen = followPasscodeLink(settings);
        // The type extra is 0 for a first PIN and 2 once one exists (see the change test), so the
        // same link serves both cases.
        assertEquals(0, screen.getIntent().getIntExtra("type", -1));
        enter(screen, "2468");
        enter(screen, "2468");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(lock().isPasscodeCorrect("2468"));
        // A fresh settings screen renders its page after the PIN is stored, and that page is
        // expected to offer "Change PIN".
        assertTrue(shadowOf(openSettings().webView).getLastLoadDataWithBaseURL().data.contains("Change PIN"));
    }

    @Test
    public void mismatchedSecondEntrySetsNoPin() {
        startMain();
        PasscodeManagePasswordActivity screen = followPasscodeLink(openSettings());
        enter(screen, "2468");
        // A different second entry stores nothing and keeps the screen open with the mismatch
        // message.
        enter(screen, "1357");
        assertFalse(lock().isPasscodeSet());
        assertEquals(screen.getString(R.string.pc_msg_mismatch), screen.topMessage.getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void incompletePinIsNotTaken() {
        startMain();
        PasscodeManagePasswordActivity screen = followPasscodeLink(openSettings());
        // Three digits do not complete an entry, unlike the four-digit PINs used elsewhere: no
        // first PIN is recorded and the prompt still asks for a new one.
        enter(screen, "246");
        assertNull(screen.mFirstPassword);
        assertEquals(screen.getString(R.string.pc_msg_set_new_passcode), screen.topMessage.getText().toString());
    }

    @Test
    public void changePinVerifiesTheOldOneThenSetsTheNewOne() {
        startMain();
        setPin("2468");
        PasscodeManagePasswordActivity screen = followPasscodeLink(openSettings());
        // With a PIN stored, the link opens type 2: the old PIN is entered first, then the new PIN
        // twice.
        assertEquals(2, screen.getIntent().getIntExtra("type", -1));
        enter(screen, "2468");
        enter(screen, "1357");
        enter(screen, "1357");
        assertTrue(screen.isFinishing());
        assertTrue(lock().isPasscodeCorrect("1357"));
        assertFalse(lock().isPasscodeCorrect("2468"));
    }

    @Test
    public void threeWrongPinsOnChangeRemoveTheLockAndTheAccount() {
        signIn();
        startMain();
        setPin("2468");
        SettingsActivity settings = openSettings();
        PasscodeManagePasswordActivity screen = followPasscodeLink(settings);
        // Two wrong entries leave the screen open; the third finishes it with result code 1 rather
        // than RESULT_OK.
        enter(screen, "1111");
        enter(screen, "2222");
        assertFalse(screen.isFinishing());
        enter(screen, "3333");
        assertEquals(1, shadowOf(screen).getResultCode());
        assertFalse(lock().isPasscodeSet());
        // Settings receives code 1 and is expected to clear the account and start LoginActivity
        // with authFlag set to true.
        shadowOf(settings).receiveResult(screen.getIntent(), 1, shadowOf(screen).getResultIntent());
        ContentStore db = new ContentStore(settings, 17);
        db.openDatabase();
        assertEquals("", db.getAccountEmail());
        db.close();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("authFlag", false));
    }

    @Test
    public void turnOffWithTheRightPinRemovesTheLock() {
        startMain();
        setPin("2468");
        // PasscodePreferencesActivity with the cmd extra "disable" starts the passcode screen for
        // a result in mode 1, where one correct entry removes the lock.
        PasscodePreferencesActivity preferences = Robolectric.buildActivity(PasscodePreferencesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasscodePreferencesActivity.class).putExtra("cmd", "disable")).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(preferences).getNextStartedActivityForResult();
        PasscodeManagePasswordActivity screen = Robolectric.buildActivity(PasscodeManagePasswordActivity.class, next.intent).setup().get();
        assertEquals(1, screen.mode);
        enter(screen, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(lock().isPasscodeSet());
    }

    @Test
    public void wrongPinOrBackOnTurnOffKeepsTheLock() {
        startMain();
        setPin("2468");
        // Building the screen directly with type 1 skips the preferences step; a wrong PIN shows
        // the incorrect message and keeps the screen open.
        Intent disable = new Intent(RuntimeEnvironment.getApplication(), PasscodeManagePasswordActivity.class).putExtra("type", 1);
        PasscodeManagePasswordActivity screen = Robolectric.buildActivity(PasscodeManagePasswordActivity.class, disable).setup().get();
        enter(screen, "1357");
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.pc_msg_incorrect), screen.topMessage.getText().toString());
        // Back ends the screen with RESULT_CANCELED and leaves the stored PIN unchanged.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(lock().isPasscodeCorrect("2468"));
    }

    @Test
    public void forgotPinConfirmedRemovesTheLock() {
        startMain();
        setPin("2468");
        PasscodeManagePasswordActivity screen = followPasscodeLink(openSettings());
        // The clear button asks for confirmation; its positive button is expected to end the
        // screen with result code 1 and remove the lock.
        screen.findViewById(R.id.pc_disable_clear).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, shadowOf(screen).getResultCode());
        assertFalse(lock().isPasscodeSet());
    }

    @Test
    public void appComingBackAsksForThePin() {
        startMain();
        setPin("2468");
        ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
        settle();
        while (shadowOf(more.get()).getNextStartedActivity() != null) {
        }
        // After its start-up intents are drained, MoreActivity is paused, stopped, restarted and
        // resumed to act out the app coming back; it is then expected to start
        // PasscodeUnlockActivity.
        more.pause().stop();
        more.restart().resume();
        Intent next = shadowOf(more.get()).getNextStartedActivity();
        assertEquals(PasscodeUnlockActivity.class.getName(), next.getComponent().getClassName());
        PasscodeUnlockActivity unlock = Robolectric.buildActivity(PasscodeUnlockActivity.class, next).setup().get();
        // A wrong PIN leaves the unlock screen open; the stored one finishes it with RESULT_OK.
        enter(unlock, "1357");
        assertFalse(unlock.isFinishing());
        enter(unlock, "2468");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
    }

    private static boolean startedUnlock(Activity activity) {
        boolean found = false;
        // Every started intent is consumed, so a later call sees only newer starts; found stays
        // true once any intent targets PasscodeUnlockActivity.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            found |= PasscodeUnlockActivity.class.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    @Test
    public void coldStartAsksForTheStoredPinButARecreatedPlanListDoesNot() {
        // A PIN is stored through a new LifecycleTracker before any activity exists, so the first
        // MainActivity runs as a cold start and asks for it.
        new LifecycleTracker(RuntimeEnvironment.getApplication()).setPasscode("2468");
        MainActivity main = startMain();
        assertTrue(startedUnlock(main));
        // The unlock screen is built without the captured intent; after it accepts the PIN, a
        // second MainActivity must not start another unlock.
        PasscodeUnlockActivity unlock = Robolectric.buildActivity(PasscodeUnlockActivity.class).setup().get();
        enter(unlock, "2468");
        assertTrue(unlock.isFinishing());
        assertFalse(startedUnlock(startMain()));
    }

    @Test
    public void withoutAPinTheAppComesBackUnlocked() {
        startMain();
        ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
        settle();
        while (shadowOf(more.get()).getNextStartedActivity() != null) {
        }
        more.pause().stop();
        more.restart().resume();
        // Same pause and resume cycle as appComingBackAsksForThePin, but with no PIN stored, so
        // nothing is started.
        assertNull(shadowOf(more.get()).getNextStartedActivity());
    }
}
