/*
 * Static and instance helpers share one application Context. The first AppBootstrap built with a
 * non-null context stores it, and the static methods read it. Device id and version checks persist
 * values in a private preferences file. The account getters read a separate preferences file named
 * after the package. File and stream helpers catch their own exceptions and return empty results.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * App-wide helpers: the application context, network state, device id, assets, the cache,
 * runtime permissions, and the values older app versions kept outside the database.
 */
public final class AppBootstrap {
    /**
     * Stays null until an AppBootstrap is built with a non-null context. isNetworkAvailable and
     * getAndroidId dereference it, so they need that to have happened first.
     */
    public static Context appContext;

    private static final String PREFS_NAME = "incaseof_app";

    public final Context context;

    public AppBootstrap(Context context) {
        this.context = context;
        if (context != null && appContext == null) {
            // The application context is stored so this static field does not hold on to an
            // Activity. The given context is used only when getApplicationContext returns null.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both lead to false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** The device's ANDROID_ID; where the system has none, an id made once and kept in the app's preferences. */
    public static String getAndroidId() {
        String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The fallback id is read or created only when the system returns no ANDROID_ID or an
        // empty one.
        if (id == null || id.isEmpty()) {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = prefs.getString("DEVICEID", null);
            if (id == null) {
                // The random UUID's 36 characters lose their 4 dashes, leaving 32 hex digits. The
                // first 16 of these are kept.
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                // commit writes synchronously, so a call made right after reads the same stored id
                // instead of making a new one.
                prefs.edit().putString("DEVICEID", id).commit();
            }
        }
        return id;
    }

    /**
     * The type of the read object is not checked. Callers cast the result themselves.
     */
    public static Object deserialize(byte[] data) {
        if (data != null && data.length > 0) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
                return in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null input, empty input and any failure while reading all return a new empty ArrayList,
        // so the result is never null.
        return new ArrayList();
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        // listFiles returns null for a path that is not a directory or on an I/O error. Both cases
        // simply stop.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first, because File.delete removes only empty
                // directories. The cache directory itself is kept.
                deleteContents(file);
            }
            file.delete();
        }
    }

    /** Asks, with request code 200, for the dangerous permissions the app declares and does not hold yet. */
    public static void requestPhonePermissions(Activity activity) {
        ArrayList<String> missing = new ArrayList<>();
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    PermissionInfo permissionInfo;
                    try {
                        permissionInfo = pm.getPermissionInfo(permission, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A declared permission the system does not know is skipped instead of
                        // ending the whole scan.
                        continue;
                    }
                    // Only the dangerous protection level needs a runtime request. Permissions
                    // already granted are left out.
                    if (permissionInfo.getProtection() == PermissionInfo.PROTECTION_DANGEROUS
                            && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!missing.isEmpty()) {
            // Nothing is requested when the list is empty. The answer arrives in the activity's
            // permission result callback with request code 200.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 200);
        }
    }

    /** Records the running app version; true when it differs from the one seen last time. */
    public static boolean checkAppVersion(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, the method returns false without touching the
            // stored version.
            return false;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String seen = prefs.getString("APPVERSION", null);
        // A null versionName or an unchanged version returns false and writes nothing.
        if (version == null || version.equals(seen)) {
            return false;
        }
        prefs.edit().putString("APPVERSION", version).apply();
        // On first run, seen is null: the version is stored but false is returned. Example: stored
        // "2.0", running "2.1" stores "2.1" and returns true. The next launch then returns false.
        return seen != null;
    }

    public String getAssetText(String name) {
        try (InputStream in = this.context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the loop. Each chunk is appended, so
            // assets larger than 8192 bytes are read whole.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // An asset that is missing or unreadable gives the same "" as an empty asset.
            return "";
        }
    }

    /** The account password as versions before 6.3.1 kept it, outside the database; "" when there is none. */
    public String loadAccountPassword() {
        return legacyPreferences().getString("ACCTPASSWORD", "");
    }

    /** The account e-mail address as versions before 7.5 kept it, outside the database; "" when there is none. */
    public String loadAccountEmail() {
        return legacyPreferences().getString("ACCTEMAILADDR", "");
    }

    private SharedPreferences legacyPreferences() {
        // Uses the "<package>_preferences" file, the file name used by Android's default shared
        // preferences.
        return this.context.getSharedPreferences(this.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
