package db;

import android.content.ContentValues;

/**
 * Small helpers for building database updates.
 */
public final class ContentValuesFactory {

    private ContentValuesFactory() {
    }

    /** One column set to one value. */
    public static ContentValues of(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    /** A where clause such as "pubId=" followed by the number. */
    public static String clause(String prefix, int value) {
        return prefix + value;
    }

    /** Appends a and b to the builder and returns the whole builder as a string. */
    public static String joinUrl(String a, String b, StringBuilder builder) {
        builder.append(a).append(b);
        return builder.toString();
    }
}
