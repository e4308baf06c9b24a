package lock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.cytenor.pinlock.PasscodeUnlockActivity;

import crisis.guide.PublicationSync;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import passcode.PasscodeBaseActivity;

/**
 * The app lock: keeps the PIN (salted SHA-256 in the app's private preferences) and, while a PIN is
 * set, sends the user to the unlock screen when the app starts or comes back from the background.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String PREFS_NAME = "passcode_lock";
    private static final String KEY_HASH = "passcode_hash";
    private static final String KEY_SALT = "passcode_salt";

    public final Application application;
    private final SharedPreferences prefs;
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    // A new process starts locked; a tracker made again in the running app carries on the current one's state.
    private boolean inBackground = true;

    public LifecycleTracker(Application application) {
        this.application = application;
        this.prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Object current = PublicationSync.getInstance().target;
        if (current instanceof LifecycleTracker && ((LifecycleTracker) current).application == application) {
            inBackground = ((LifecycleTracker) current).inBackground;
        }
    }

    public boolean isPasscodeSet() {
        return prefs.getString(KEY_HASH, null) != null;
    }

    public void setPasscode(String pin) {
        application.unregisterActivityLifecycleCallbacks(this);
        if (pin == null) {
            prefs.edit().remove(KEY_HASH).remove(KEY_SALT).commit();
            return;
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
        prefs.edit().putString(KEY_SALT, saltText).putString(KEY_HASH, hash(saltText, pin)).commit();
        inBackground = false;
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isPasscodeCorrect(String pin) {
        String stored = prefs.getString(KEY_HASH, null);
        String salt = prefs.getString(KEY_SALT, "");
        if (stored == null || pin == null) {
            return false;
        }
        return MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8),
                hash(salt, pin).getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String salt, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest.digest(pin.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Only the tracker that PublicationSync holds acts; an earlier one left registered stays quiet.
    private boolean isCurrent() {
        return PublicationSync.getInstance().target == this;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean returning = inBackground && startedActivities.isEmpty();
        startedActivities.add(activity);
        inBackground = false;
        if (returning && isCurrent() && isPasscodeSet() && !(activity instanceof PasscodeBaseActivity)) {
            Intent intent = new Intent(activity, PasscodeUnlockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities.remove(activity) && startedActivities.isEmpty()
                && !activity.isChangingConfigurations()) {
            inBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        startedActivities.remove(activity);
    }
}
