/*
 * Holds one AES key per instance and uses it to encrypt and decrypt column values. The key is
 * loaded from, or created into, a private preferences file under a shared lock. encrypt and
 * decrypt each build a fresh Cipher. Null input and any cipher failure give an empty array rather
 * than an exception.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES key of the local database's X_ columns and the cipher around it. The key is made once,
 * on first use, and kept in the app's private preferences, so stored values read back after a restart.
 */
public final class DbContextHolder {
    private static final String PREFS_NAME = "incaseof_db";
    private static final String KEY_NAME = "dbkey";
    /**
     * Serialises first use, so two holders built at the same moment cannot each generate and store
     * a different key.
     */
    private static final Object LOCK = new Object();

    private final Key key;

    public DbContextHolder(Context context) {
        this.key = loadKey(context != null ? context : AppBootstrap.appContext);
    }

    private static Key loadKey(Context context) {
        synchronized (LOCK) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY_NAME, null);
            byte[] raw;
            if (stored != null) {
                raw = Base64.decode(stored, Base64.NO_WRAP);
            } else {
                // 16 random bytes give a 128-bit AES key.
                raw = new byte[16];
                new SecureRandom().nextBytes(raw);
                // commit stores the key synchronously, before any value encrypted with it can be
                // saved.
                prefs.edit().putString(KEY_NAME, Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
            }
            return new SecretKeySpec(raw, "AES");
        }
    }

    public Key getKey() {
        return this.key;
    }

    public byte[] encrypt(String value) {
        if (value == null) {
            return new byte[0];
        }
        try {
            // The same "AES" transformation string is used in decrypt. Both sides must match for
            // stored bytes to decrypt.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, this.key);
            return cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            // Null or failed encryption yields an empty array, which decrypt in turn maps to an
            // empty array.
            return new byte[0];
        }
    }

    public byte[] decrypt(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, this.key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Null, empty or undecryptable data all come back as "".
     */
    public String decryptToString(byte[] data) {
        return new String(decrypt(data), StandardCharsets.UTF_8);
    }
}
