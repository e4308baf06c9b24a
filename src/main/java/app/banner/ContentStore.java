package app.banner;


import app.core.AppBootstrap;
import app.core.DbContextHolder;

import app.ui.DbUtils;
import app.ui.IncaseofDbHelper;

import db.ContentValuesFactory;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.IconCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

public final class ContentStore
{

    public static ContentStore instance;
    /**
     * Shared by every instance and by the static helpers: putEncryptedBlob takes its key,
     * putEncryptedString encrypts through it, and the read helpers decrypt through it.
     * openDatabase creates it only while it is null, so unless code assigns it directly, the first
     * Context passed to openDatabase decides the holder for all later instances. Before that point
     * putEncryptedBlob catches the resulting exception and stores NULL, while the other helpers
     * let the NullPointerException escape.
     */
    public static DbContextHolder crypto;
    /**
     * Set by the constructor: the String/HashMap constructor uses 2, the Runnable constructor uses
     * 3, and the others take it from the caller. Only the Context constructor branches on it,
     * treating 18 as the case that also sets the two report-date fields.
     */
    public final int kind;
    /**
     * The three Object slots hold different types depending on the constructor. The database
     * methods cast context to Context, database to SQLiteDatabase and helper to IncaseofDbHelper,
     * so they work only on an instance whose slots hold those types, as openDatabase or the
     * four-argument constructor leave them; an instance built from a URL or a Runnable throws
     * ClassCastException on its first database call.
     */
    public Object context;
    public Object database;
    public Object helper;
    /**
     * Set to empty strings only by the Context constructor when kind is 18; every other
     * constructor leaves both null.
     */
    public String pendingReportDate;
    public String reportDate;

    /**
     * Leaves context, database and helper null, so no database method can run on this instance
     * until those slots are assigned.
     */
    public ContentStore(int kind) {
        this.kind = kind;
    }

    /**
     * Takes already-built objects, so a caller can share one open database between instances
     * without calling openDatabase; the types are not checked here, only at the casts inside each
     * method.
     */
    public ContentStore(Object context,
                        Object database,
                        Object helper,
                        int kind) {
        this.kind = kind;
        this.context = context;
        this.database = database;
        this.helper = helper;
    }

    /**
     * Keeps the URL in the context slot and the parameter map in the database slot, with a fresh
     * HashMap as helper, and sets kind to 2. An instance built this way cannot run any database
     * method.
     */
    public ContentStore(String url, HashMap map) {
        this.kind = 2;
        this.context = url;
        this.database = map;
        this.helper = new HashMap();
    }

    /**
     * Sets kind to 3 and keeps the callback in the context slot, a new CopyOnWriteArrayList in the
     * database slot and a new HashMap in the helper slot. A CopyOnWriteArrayList lets other
     * threads iterate while elements are added or removed, because each change copies the backing
     * array.
     */
    public ContentStore(Runnable callback) {
        this.kind = 3;
        CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
        this.database = listeners;
        this.helper = new HashMap();
        this.context = callback;
    }

    /**
     * Only kind 18 differs from the default branch: both report-date strings start as empty rather
     * than null. database and helper stay null, so openDatabase must run before any database
     * method.
     */
    public ContentStore(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 18: {
                this.pendingReportDate = "";
                this.reportDate = "";
                this.context = context;
                break;
            }
            default: {
                this.context = context;
                break;
            }
        }
    }

    /**
     * Writes one binary value as a pair of columns named after fieldName in upper case: the plain
     * column and its X_ twin. Non-empty data goes to the twin as AES ciphertext under crypto's key
     * while the plain column becomes NULL; null or empty data sets both to NULL. Example:
     * fieldName "imageData" with 10 bytes gives IMAGEDATA = NULL and X_IMAGEDATA = ciphertext.
     * readBlob and readString find the twin by the same X_ plus upper-case rule, so the name
     * mapping has to stay identical on both sides.
     */
    public static void putEncryptedBlob(
            ContentValues values,
            String fieldName,
            byte[] data) {

        /* --- build the “X_” column name --- */
        String encFieldName =
                "X_" + fieldName.toUpperCase();

        // A null array and an empty array take different branches but end the same way, with both
        // columns NULL, so a reader cannot tell them apart.
        if (data != null) {

            if (data.length > 0) {

                // The plain column is cleared before encryption starts, so on every path through
                // this branch only the twin can hold the value.
                values.putNull(fieldName.toUpperCase());

                byte[] encrypted;
                try {
                    // "AES" alone names no mode or padding, so the security provider's defaults
                    // apply; whatever decrypts the X_ columns has to use the same transformation
                    // or the bytes will not round-trip.
                    Cipher cipher =
                            Cipher.getInstance("AES");

                    cipher.init(
                            Cipher.ENCRYPT_MODE,
                            crypto.getKey()
                    );

                    // doFinal encrypts the whole array in one call; the clone hands ContentValues
                    // its own copy of the result.
                    encrypted =
                            cipher.doFinal(
                                    data
                            ).clone();

                } catch (Exception ex) {
                    // Any failure here, including crypto still being null, is printed and turns
                    // into a NULL twin; since the plain column was already cleared, the row then
                    // holds neither copy. Callers get no exception and no return value to detect
                    // this.
                    ex.printStackTrace();
                    encrypted = null;
                }

                values.put(
                        encFieldName,
                        encrypted
                );

            } else {

                values.putNull(
                        fieldName.toUpperCase()
                );
                values.putNull(
                        encFieldName
                );

            }

        } else {

            values.putNull(
                    fieldName.toUpperCase()
            );
            values.putNull(
                    encFieldName
            );

        }
    }

    /**
     * String counterpart of putEncryptedBlob with a different rule for the plain column: it is
     * always set to the empty string, never NULL. A non-empty value is encrypted by crypto.encrypt
     * into the X_ twin; a null or empty value, or an empty ciphertext, leaves the twin NULL.
     * Example: ("eventName", "Fire") gives EVENTNAME = "" and X_EVENTNAME = the encrypted bytes.
     * Because the plain column holds "", readString's fallback for a NULL twin returns "" rather
     * than null.
     */
    public static void putEncryptedString(
            ContentValues values,
            String fieldName,
            String value) {

        /* --- build the “X_” column name --- */
        String encFieldName =
                "X_" + fieldName.toUpperCase();

        // Runs before the null checks, so even a null value blanks the plain column; this method
        // cannot be used to leave existing plain text untouched.
        values.put(fieldName.toUpperCase(), "");

        if (value != null) {

            if (value.length() > 0) {

                byte[] encrypted =
                        crypto.encrypt(value);

                // An empty ciphertext is treated like no value and stored as NULL, so readString
                // never tries to decrypt a zero-length twin written here.
                if (encrypted.length > 0) {
                    values.put(
                            encFieldName,
                            encrypted
                    );
                } else {
                    values.putNull(
                            encFieldName
                    );
                }

            } else {

                values.putNull(
                        encFieldName
                );

            }

        } else {

            values.putNull(
                    encFieldName
            );

        }
    }

    /**
     * Returns the decrypted twin when the cursor carries an X_ column, null when that twin is
     * NULL, and otherwise defers to readBlobDecrypted with the upper-case plain name. The check is
     * on the cursor's projection, not on the table: a query that omits the twin column reads the
     * plain column even if the twin holds data. Unlike readBlobDecrypted, a NULL twin here does
     * not fall back to the plain column.
     */
    public static byte[] readBlob(Cursor c, String fieldName) {
        String encFieldName = "X_" + fieldName.toUpperCase();
        int columnIndex = c.getColumnIndex(encFieldName);
        byte[] output;
        if (columnIndex >= 0) {
            if (!c.isNull(columnIndex)) {
                output = crypto.decrypt(c.getBlob(columnIndex));
            } else {
                output = null;
            }
        } else {
            // Reached only when the twin is absent from the cursor, so readBlobDecrypted's own
            // twin lookup also misses and it returns the raw plain blob.
            String columnName = fieldName.toUpperCase();
            output = ContentStore.readBlobDecrypted(c, columnName);
        }
        return output;
    }

    /**
     * Builds key=value pairs joined by &, URL-encoding each value as UTF-8 and leaving keys as
     * they are; a null value becomes an empty value. Pairs follow the HashMap's iteration order,
     * which is unspecified. The separator depends on url: one without ? gets url?query, one
     * already containing ? gets &query through DbUtils.joinStrings, and one already ending in &
     * gets the query with no extra &. Example: url "page" with {a: "x y"} gives "page?a=x+y",
     * since URLEncoder encodes a space as +.
     */
    public static String appendQuery(String url, HashMap map) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = map.entrySet().iterator();
        // next() is called before any hasNext(), so map must hold at least one entry; an empty map
        // throws NoSuchElementException here.
        Map.Entry first = (Map.Entry)iterator.next();
        builder.append((String)first.getKey());
        builder.append("=");
        String value = (String)first.getValue();
        // Only values are encoded; a key that contains & or = goes into the query unchanged.
        String encoded = value != null ? URLEncoder.encode(value, "UTF-8") : "";
        builder.append(encoded);
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            builder.append("&");
            builder.append((String)entry.getKey());
            builder.append("=");
            String entryValue = (String)entry.getValue();
            String encodedEntry = entryValue != null ? URLEncoder.encode(entryValue, "UTF-8") : "";
            builder.append(encodedEntry);
        }
        String query = builder.toString();
        if (query.isEmpty()) return url;
        if (url.contains("?")) {
            if (!url.endsWith("&")) {
                query = "&" + query;
            }
            return DbUtils.joinStrings(url, query);
        }
        return url + "?" + query;
    }

    /* Renders one cursor row as HTML table cells; blob columns are masked. */
    public static String rowsToHtml(Cursor c, Integer maxLength) {
        // Cells come out in cursor column order, matching columnNamesToHtml so the two can form a
        // header row and data rows of one table. The caller positions the cursor; this method
        // reads only the current row and never moves it.
        StringBuilder builder = new StringBuilder();
        int n = 0;
        while (n < c.getColumnCount()) {
            String columnName;
            builder.append("<td>");
            try {
                // SQL NULL is shown as --null-- before any name check, so a NULL value in a binary
                // column also reads --null--, not --blob--.
                if (c.isNull(n)) {
                    builder.append("--null--");
                } else {
                    columnName = c.getColumnName(n);
                    // Eight column names, compared without case, are treated as binary: the plain
                    // and X_ forms of ACTIONIMAGEDATA, DIAGRAMDATA and IMAGEDATA, plus CONTACTLIST
                    // and WATERMARKDATA. Their contents are never read; the cell just shows
                    // --blob--. Other X_ twins, such as X_EVENTNAME, are not in the list and go
                    // through getString like text columns.
                    if (columnName.equalsIgnoreCase("ACTIONIMAGEDATA")) {
                        builder.append("--blob--");
                    } else {
                        columnName = c.getColumnName(n);
                        if (columnName.equalsIgnoreCase("X_ACTIONIMAGEDATA")) {
                            builder.append("--blob--");
                        } else {
                            columnName = c.getColumnName(n);
                            if (columnName.equalsIgnoreCase("DIAGRAMDATA")) {
                                builder.append("--blob--");
                            } else {
                                columnName = c.getColumnName(n);
                                if (columnName.equalsIgnoreCase("X_DIAGRAMDATA")) {
                                    builder.append("--blob--");
                                } else {
                                    columnName = c.getColumnName(n);
                                    if (columnName.equalsIgnoreCase("CONTACTLIST")) {
                                        builder.append("--blob--");
                                    } else {
                                        columnName = c.getColumnName(n);
                                        if (columnName.equalsIgnoreCase("IMAGEDATA")) {
                                            builder.append("--blob--");
                                        } else {
                                            columnName = c.getColumnName(n);
                                            if (columnName.equalsIgnoreCase("X_IMAGEDATA")) {
                                                builder.append("--blob--");
                                            } else {
                                                columnName = c.getColumnName(n);
                                                if (columnName.equalsIgnoreCase("WATERMARKDATA")) {
                                                    builder.append("--blob--");
                                                } else {
                                                    // columnName is reused here to hold the cell text;
                                                    // getString turns numeric values into their text
                                                    // form.
                                                    columnName = c.getString(n);
                                                    // maxLength is unboxed here, so a null limit throws;
                                                    // the catch below swallows it and leaves this cell
                                                    // empty while the other cells are still written.
                                                    int limit = maxLength;
                                                    // Only text longer than the limit is HTML-encoded,
                                                    // and the cut is taken from the encoded text.
                                                    // Example with limit 5: "a<b>cdef" (8 chars) encodes
                                                    // to "a&lt;b&gt;cdef" and is cut to "a&lt;"; "ab" (2
                                                    // chars) is appended as it is.
                                                    if (columnName.length() > limit) {
                                                        columnName = TextUtils.htmlEncode(columnName).substring(0, limit);
                                                    }
                                                    builder.append(columnName);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception exception) {
            }
            // Appended outside the try, so every column gets a closing tag even when reading it
            // failed and the cell stayed empty.
            builder.append("</td>");
            n += 1;
        }
        return builder.toString();
    }

    /**
     * Header counterpart of rowsToHtml: one cell per cursor column holding the raw column name, in
     * the same order. It needs no row position, so it works on an empty cursor too.
     */
    public static String columnNamesToHtml(Cursor c) {
        StringBuilder builder = new StringBuilder();
        int n = 0;
        while (n < c.getColumnCount()) {
            builder.append("<td>");
            builder.append(c.getColumnName(n));
            builder.append("</td>");
            n += 1;
        }
        return builder.toString();
    }

    /* Reads a column as text, preferring its encrypted X_ twin; blob columns come back as Base64. */
    public static String readString(Cursor c, String fieldName) {
        // columnIndex uses fieldName exactly as given while the twin lookup upper-cases it; every
        // call in this class passes an upper-case name, which makes both lookups agree. Paths: a
        // present, set twin is decrypted; a present but NULL twin falls back to the plain column;
        // an absent twin reads the plain column only when it is not NULL. Binary names come back
        // as Base64 without line breaks, text names as strings, and the default result is "".
        int columnIndex = c.getColumnIndex(fieldName);
        String encryptedColumn = "X_" + fieldName.toUpperCase();
        int encryptedColumnIndex = c.getColumnIndex(encryptedColumn);
        String result = "";
        // The five binary names (IMAGEDATA, DIAGRAMDATA, WATERMARKDATA, CONTACTLIST,
        // ACTIONIMAGEDATA), compared without case, take the byte path in each branch; every other
        // name is treated as text.
        if (encryptedColumnIndex >= 0) {
            if (!c.isNull(encryptedColumnIndex)) {
                if (!fieldName.equalsIgnoreCase("IMAGEDATA") && !fieldName.equalsIgnoreCase("DIAGRAMDATA")
                        && !fieldName.equalsIgnoreCase("WATERMARKDATA") && !fieldName.equalsIgnoreCase("CONTACTLIST")
                        && !fieldName.equalsIgnoreCase("ACTIONIMAGEDATA")) {
                    int encryptedIndex = c.getColumnIndex("X_" + fieldName.toUpperCase());
                    if (encryptedIndex >= 0 && !c.isNull(encryptedIndex)) {
                        byte[] blob = c.getBlob(encryptedIndex);
                        result = crypto.decryptToString(blob);
                    }
                } else {
                    // readBlob decrypts the non-NULL twin; if that yields zero bytes the plain
                    // column is tried through readBlobDecrypted before giving up. Base64 NO_WRAP
                    // puts no line breaks in the text, which matches the NO_WRAP decode in
                    // migrateEncryptedData.
                    byte[] bytes = readBlob(c, fieldName);
                    if (bytes != null) {
                        if (bytes.length == 0) {
                            bytes = readBlobDecrypted(c, fieldName);
                        }
                        if (bytes.length > 0) {
                            result = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        }
                    }
                }
            } else if (!fieldName.equalsIgnoreCase("IMAGEDATA") && !fieldName.equalsIgnoreCase("DIAGRAMDATA")
                    && !fieldName.equalsIgnoreCase("WATERMARKDATA") && !fieldName.equalsIgnoreCase("CONTACTLIST")
                    && !fieldName.equalsIgnoreCase("ACTIONIMAGEDATA")) {
                // The twin is NULL on this path, so the text comes from the upper-case plain
                // column, which putEncryptedString leaves as "" and rows written before
                // migrateEncryptedData ran may still fill with plain text; that keeps unmigrated
                // rows readable.
                int encryptedIndex = c.getColumnIndex("X_" + fieldName.toUpperCase());
                if (encryptedIndex >= 0) {
                    if (c.isNull(encryptedIndex)) {
                        result = c.getString(c.getColumnIndex(fieldName.toUpperCase()));
                    } else {
                        byte[] blob = c.getBlob(encryptedIndex);
                        result = crypto.decryptToString(blob);
                    }
                } else {
                    result = c.getString(c.getColumnIndex(fieldName.toUpperCase()));
                }
            } else {
                // Binary field with a NULL twin: readBlobDecrypted returns the plain blob, and
                // only a non-empty one becomes Base64; otherwise the result stays "".
                byte[] bytes = readBlobDecrypted(c, fieldName);
                if (bytes != null && bytes.length > 0) {
                    result = Base64.encodeToString(bytes, Base64.NO_WRAP);
                }
            }
        } else if (!c.isNull(columnIndex)) {
            // No twin in the projection: a non-NULL plain column is returned as stored, text
            // through getString and binary as Base64; a NULL plain column leaves "".
            if (!fieldName.equalsIgnoreCase("IMAGEDATA") && !fieldName.equalsIgnoreCase("DIAGRAMDATA")
                    && !fieldName.equalsIgnoreCase("WATERMARKDATA") && !fieldName.equalsIgnoreCase("CONTACTLIST")
                    && !fieldName.equalsIgnoreCase("ACTIONIMAGEDATA")) {
                result = c.getString(columnIndex);
            } else {
                byte[] blob = c.getBlob(columnIndex);
                if (blob != null && blob.length > 0) {
                    result = Base64.encodeToString(blob, Base64.NO_WRAP);
                }
            }
        }
        // The result is "" when nothing is stored, but it can still be null when the plain column
        // read by getString is NULL or decryptToString returns null, so callers that test both
        // null and empty, as getAccountEmail does, cover every case.
        return result;
    }

    /**
     * Byte-level reader: a present, set twin is decrypted; a present but NULL twin returns the
     * plain column looked up by fieldName as given; an absent twin returns the plain column looked
     * up by the upper-case name. Example: on a cursor from queryBanners with fieldName
     * "IMAGEDATA", a NULL X_IMAGEDATA returns the raw IMAGEDATA bytes.
     */
    public static byte[] readBlobDecrypted(Cursor c, String fieldName) {
        String encFieldName = "X_" + fieldName.toUpperCase();
        int encColumnIndex = c.getColumnIndex(encFieldName);
        int columnIndex = c.getColumnIndex(fieldName);
        if (encColumnIndex >= 0) {
            if (c.isNull(encColumnIndex)) {
                return c.getBlob(columnIndex);
            }
            return crypto.decrypt(c.getBlob(encColumnIndex));
        }
        return c.getBlob(c.getColumnIndex(fieldName.toUpperCase()));
    }

    /**
     * Every publication row, library entries included, ordered by sequence. Both plain and X_
     * columns are projected so readString can pick the twin. The cursor starts before the first
     * row and the caller closes it.
     */
    public final Cursor queryPublications() {
        return ((SQLiteDatabase)this.database).query("CGPublication", new String[]{"_id", "PubID", "PubGUID", "PubTitle", "X_PUBTITLE", "PubDetail", "X_PUBDETAIL", "Version", "LastUpdate", "OrgName", "X_OrgName", "ImageFormat", "ImageData", "X_ImageData", "UpdateAvailable", "ISLIBRARYFLAG", "DEPENDPUBGUIDLIST", "OrgID"}, null, null, null, null, "sequence");
    }

    /**
     * Encrypts the address through a new DbContextHolder for this instance's Context rather than
     * the static crypto, then stores it as Base64 text; getAccountEmail reverses both steps. The
     * same write marks SEVENDOTFIVE as OK. CGSettings is used as a single-row table: the update
     * has no WHERE clause and so changes every row, and an insert happens only when the table has
     * no rows at all.
     */
    public void saveEmailAddress(String emailAddr) {
        ContentValues values = new ContentValues();
        byte[] encemail = new DbContextHolder((Context)this.context).encrypt(emailAddr);
        // Base64.DEFAULT inserts a line break every 76 output characters; decoding with DEFAULT on
        // the read side skips them, so the encode and decode flags have to stay paired.
        String encdata = Base64.encodeToString(encemail, Base64.DEFAULT);
        values.put("ENCACCTEMAILADDR", encdata);
        values.put("SEVENDOTFIVE", "OK");
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"ENCACCTEMAILADDR"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Only publications flagged Y by markUpdateAvailable; savePublication writes N again, which
     * drops a row from this result. Same projection and sequence order as queryPublications.
     */
    public final Cursor queryUpdatedPublications() {
        return ((SQLiteDatabase)this.database).query("CGPublication", new String[]{"_id", "PubID", "PubGUID", "PubTitle", "X_PubTitle", "PubDetail", "X_PUBDETAIL", "Version", "LastUpdate", "OrgName", "X_OrgName", "ImageFormat", "ImageData", "X_ImageData", "UpdateAvailable", "ISLIBRARYFLAG", "DEPENDPUBGUIDLIST", "OrgID"}, "(UPDATEAVAILABLE = 'Y')", null, null, null, "sequence");
    }

    /**
     * Same scheme as saveEmailAddress for the account password: a per-call DbContextHolder, Base64
     * text in ACCTPASSWORD, and SIXDOTTHREEDOTONE set to OK in the same single-row upsert.
     * getAccountPassword and queryAppPassword decode it.
     */
    public void saveAccountPassword(String accountPassword) {
        ContentValues values = new ContentValues();
        byte[] encpassword = new DbContextHolder((Context)this.context).encrypt(accountPassword);
        String encdata = Base64.encodeToString(encpassword, Base64.DEFAULT);
        values.put("ACCTPASSWORD", encdata);
        values.put("SIXDOTTHREEDOTONE", "OK");
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"ACCTPASSWORD"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Returns publications whose ISLIBRARYFLAG is NULL or anything but 'Y', ordered by sequence.
     * The explicit IS NULL test is needed because in SQL NULL != 'Y' is unknown, not true, so rows
     * without a flag, such as those written by saveDependency and savePublicationRecord, would
     * otherwise drop out.
     */
    public final Cursor queryLibraryPublications() {
        return ((SQLiteDatabase)this.database).query("CGPublication", new String[]{"_id", "PubID", "PubGUID", "PubTitle", "X_PubTitle", "PubDetail", "X_PUBDETAIL", "Version", "LastUpdate", "OrgName", "X_OrgName", "ImageFormat", "ImageData", "X_ImageData", "UpdateAvailable", "ISLIBRARYFLAG", "PUBLICATIONTAGS", "sequence", "OrgID"}, "(ISLIBRARYFLAG is null) or (ISLIBRARYFLAG != 'Y')", null, null, null, "sequence");
    }

    /**
     * Writes one event row keyed on eventId. eventName, eventDescription and RESPONDERHTML go
     * through putEncryptedString, diagramData, imageData and ACTIONIMAGEDATA through
     * putEncryptedBlob, and the remaining fields, including the CONTACTLIST bytes, are stored as
     * given. eventId must not be null: its intValue is taken before any write. An existing row is
     * updated in place, so only the columns named here change.
     */
    public void saveEvent(Integer eventId, Integer relEventToPub, String imageDescr, String diagramType, String diagramDescr, String eventDescription, String imageType, String eventName, byte[] diagramData, byte[] imageData, Integer sequence, String diagramLabel, byte[] contactList, String actionImageDescr, String actionImageType, byte[] actionImageData, String responderHtml, String altAction, String formGuid, String eventType) {
        ContentValues values = new ContentValues();
        values.put("eventId", eventId);
        values.put("relEventToPub", relEventToPub);
        values.put("imageDescr", imageDescr);
        values.put("diagramType", diagramType);
        values.put("diagramDescr", diagramDescr);
        ContentStore.putEncryptedString(values, "eventDescription", eventDescription);
        values.put("imageType", imageType);
        ContentStore.putEncryptedString(values, "eventName", eventName);
        ContentStore.putEncryptedBlob(values, "diagramData", diagramData);
        ContentStore.putEncryptedBlob(values, "imageData", imageData);
        values.put("sequence", sequence);
        values.put("diagramLabel", diagramLabel);
        values.put("CONTACTLIST", contactList);
        values.put("ACTIONIMAGEDESCR", actionImageDescr);
        values.put("ACTIONIMAGETYPE", actionImageType);
        ContentStore.putEncryptedBlob(values, "ACTIONIMAGEDATA", actionImageData);
        ContentStore.putEncryptedString(values, "RESPONDERHTML", responderHtml);
        values.put("ALTACTION", altAction);
        values.put("FORMGUID", formGuid);
        values.put("EVENTTYPE", eventType);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGEvent", new String[]{"eventId"}, "eventId=?", new String[]{Integer.toString(eventId.intValue())}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGEvent", values, "eventId=" + eventId, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGEvent", null, values);
        }
        cursor.close();
    }

    /**
     * Same filter and projection as queryLibraryPublications with the ORDER BY text supplied by
     * the caller; null gives SQLite's own row order, and any other value is placed into the SQL
     * unchanged, so it must be a valid ordering expression.
     */
    public final Cursor queryPublicationsOrdered(String orderBy) {
        String[] columns = new String[]{"_id", "PubID", "PubGUID", "PubTitle", "X_PubTitle", "PubDetail", "X_PUBDETAIL", "Version", "LastUpdate", "OrgName", "X_OrgName", "ImageFormat", "ImageData", "X_ImageData", "UpdateAvailable", "ISLIBRARYFLAG", "PUBLICATIONTAGS", "sequence", "OrgID"};
        return ((SQLiteDatabase)this.database).query("CGPublication", columns, "(ISLIBRARYFLAG is null) or (ISLIBRARYFLAG != 'Y')", null, null, null, orderBy);
    }

    /**
     * ContentValuesFactory.of supplies the one-column values for FCMTOKEN; the write is the
     * single-row settings upsert, and getFcmToken reads it back.
     */
    public final void saveFcmToken(String fcmToken) {
        ContentValues values = ContentValuesFactory.of("FCMTOKEN", fcmToken);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"FCMTOKEN"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Events of one publication, sorted by sequence. pub is spliced into the WHERE text, so a null
     * pub gives relEventToPub=null, which matches no row because = NULL is never true in SQL.
     */
    public final Cursor queryEventsForPublication(Integer pub) {
        String[] fieldArray = new String[]{"_id", "imageType", "imageData", "X_imageData", "relEventToPub", "eventId", "eventName", "X_eventName", "sequence", "altAction", "eventType"};
        return ((SQLiteDatabase)this.database).query("CGEvent", fieldArray, "relEventToPub=" + pub, null, null, null, "sequence");
    }

    /**
     * Stores the SSO flag text as given with the single-row settings upsert; getSsoAuth returns it
     * and clearSettings resets it to NULL.
     */
    public void saveSsoAuth(String isSsoAuth) {
        ContentValues values = ContentValuesFactory.of("ISSSOAUTH", isSsoAuth);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"ISSSOAUTH"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Same projection as queryEventsForPublication for one eventId; the sequence ordering only
     * matters if several rows share that id.
     */
    public final Cursor queryEventById(Integer eventId) {
        String[] fieldArray = new String[]{"_id", "imageType", "imageData", "X_imageData", "relEventToPub", "eventId", "eventName", "X_eventName", "sequence", "altAction", "eventType"};
        return ((SQLiteDatabase)this.database).query("CGEvent", fieldArray, "eventId=" + eventId, null, null, null, "sequence");
    }

    /**
     * Upserts LASTPLAYBOOKSEEN in the settings row; getLastPlaybookSeen reads it, and
     * clearAccount, not clearSettings, sets it back to NULL.
     */
    public final void saveLastPlaybookSeen(String lastSeenPlaybook) {
        ContentValues values = ContentValuesFactory.of("LASTPLAYBOOKSEEN", lastSeenPlaybook);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"LASTPLAYBOOKSEEN"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Every banner, ordered by BANNERGUID, with both IMAGEDATA and X_IMAGEDATA so readString can
     * prefer the encrypted image. migrateEncryptedData walks this cursor to move banner images
     * into the twin.
     */
    public final Cursor queryBanners() {
        String[] columns = new String[]{"BANNERGUID", "STATUS", "ACTION", "HTMLCONTENT", "IMAGEDATA", "IMAGETYPE", "IMAGEWIDTH", "IMAGEHEIGHT", "BANNERTEXTCOLOR", "BANNERBGCOLOR", "X_IMAGEDATA"};
        return ((SQLiteDatabase)this.database).query("CGBANNER", columns, null, null, null, null, "BANNERGUID");
    }

    /**
     * Upserts the MOBILEPROMPTDECLINEDGMT text as given; getMobilePromptDeclined returns it and
     * clearSettings nulls it.
     */
    public void saveMobilePromptDeclined(String mobileDeclined) {
        ContentValues values = ContentValuesFactory.of("MOBILEPROMPTDECLINEDGMT", mobileDeclined);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"MOBILEPROMPTDECLINEDGMT"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Form lookup for one event: FORMGUID plus the owning publication and the plain EVENTNAME
     * column, with no ordering.
     */
    public final Cursor queryEventForm(Integer eventId) {
        String[] fieldArray = new String[]{"FORMGUID", "RELEVENTTOPUB", "EVENTNAME"};
        return ((SQLiteDatabase)this.database).query("CGEvent", fieldArray, "eventId=" + eventId, null, null, null, null);
    }

    /**
     * Upserts MOBILEPROMPTDELAY; prepareDatabase declares that column INTEGER, so SQLite turns
     * numeric text such as "30" into an integer when storing it, while getMobilePromptDelay hands
     * it back through getString as text.
     */
    public final void saveMobilePromptDelay(String mobilePromptDelay) {
        ContentValues values = ContentValuesFactory.of("MOBILEPROMPTDELAY", mobilePromptDelay);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"MOBILEPROMPTDELAY"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Finds the event at one sequence position of one publication, with both keys bound as text
     * and DISTINCT rows. The cursor is moved to its first row before return, so callers read it
     * directly but must check getCount, because an empty result leaves it past the end.
     */
    public final Cursor queryEventByCode(String pubId, String sequence) {
        String[] columns = new String[]{"EVENTID", "SEQUENCE", "RELEVENTTOPUB"};
        Cursor cursor = ((SQLiteDatabase)this.database).query(true, "CGEvent", columns, "RELEVENTTOPUB=? and SEQUENCE=?", new String[]{pubId, sequence}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Writes a full publication row keyed on pubId. Encrypted: title, password, org name, content
     * ownership, REFPASS, ADVISORYHEADER and imageData; pubDetail is always written as "" with a
     * NULL twin, and watermarkData is stored as given. Every save sets UPDATEAVAILABLE to N and
     * INSTALLED to the current time, so a save also clears a pending-update flag. pubId and
     * sequence must not be null.
     */
    public void savePublication(Integer pubId, String pubTitle, Integer orgId, Integer version, String appStatusCode,
            String lastUpdate, Integer imageId, String imageFormat, String imageDescr, byte[] imageData,
            String boldColor, String muteColor, String borderColor, String textColor, String authType,
            String password, String orgName, String pubGuid, Integer publishedId, String colorBox,
            String contentOwnership, String gradientBgFlag, String planExpiration, byte[] watermarkData,
            String watermarkDescr, String watermarkPosition, String watermarkType, String layout, Integer sequence,
            String refGuid, String refPass, String isLibraryFlag, String dependPubGuidList, String customMenu,
            String advisoryHeader, String publicationTags) {
        ContentValues values = new ContentValues();
        values.put("pubId", pubId);
        ContentStore.putEncryptedString(values, "pubTitle", pubTitle);
        ContentStore.putEncryptedString(values, "pubDetail", null);
        values.put("orgId", orgId);
        values.put("version", version);
        values.put("appStatusCode", appStatusCode);
        values.put("lastUpdate", lastUpdate);
        values.put("imageId", imageId);
        values.put("imageFormat", imageFormat);
        values.put("imageDescr", imageDescr);
        ContentStore.putEncryptedBlob(values, "imageData", imageData);
        values.put("boldColor", boldColor);
        values.put("muteColor", muteColor);
        values.put("borderColor", borderColor);
        values.put("textColor", textColor);
        values.put("authType", authType);
        ContentStore.putEncryptedString(values, "password", password);
        ContentStore.putEncryptedString(values, "orgName", orgName);
        values.put("pubGUId", pubGuid);
        values.put("publishedId", publishedId);
        values.put("colorBox", colorBox);
        ContentStore.putEncryptedString(values, "contentOwnership", contentOwnership);
        values.put("gradientBGFlag", gradientBgFlag);
        values.put("planExpiration", planExpiration);
        values.put("watermarkData", watermarkData);
        values.put("watermarkDescr", watermarkDescr);
        values.put("watermarkPosition", watermarkPosition);
        values.put("watermarkType", watermarkType);
        values.put("LAYOUT", layout);
        values.put("UPDATEAVAILABLE", "N");
        values.put("REFGUID", refGuid);
        ContentStore.putEncryptedString(values, "REFPASS", refPass);
        values.put("ISLIBRARYFLAG", isLibraryFlag);
        values.put("DEPENDPUBGUIDLIST", dependPubGuidList);
        values.put("CUSTOMMENU", customMenu);
        ContentStore.putEncryptedString(values, "ADVISORYHEADER", advisoryHeader);
        values.put("PUBLICATIONTAGS", publicationTags);
        // A positive sequence is written on both paths. Zero or below is left out of values, so an
        // update keeps the row's current position while an insert gets a computed one.
        if (sequence.intValue() > 0) {
            values.put("sequence", sequence);
        }
        // Formatted with the device's default Locale, so the AM/PM marker text can differ between
        // devices; anything parsing INSTALLED back needs the same pattern and locale.
        values.put("INSTALLED", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.getDefault()).format(new Date()));
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGPublication", new String[]{"pubId"}, "pubId=?", new String[]{Integer.toString(pubId.intValue())}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGPublication", values, "pubId=" + pubId, null);
        } else {
            // A new row without a position goes to the end, at the current row count plus one.
            // Example: three publications stored and sequence 0 passed, so the new row gets
            // sequence 4.
            if (sequence.intValue() <= 0) {
                int count = 0;
                Cursor countCursor = ((SQLiteDatabase)this.database).query("CGPublication", new String[]{"pubId"}, null, new String[0], null, null, null);
                if (countCursor != null) {
                    count = countCursor.getCount();
                }
                countCursor.close();
                count++;
                values.put("sequence", Integer.valueOf(count));
            }
            ((SQLiteDatabase)this.database).insert("CGPublication", null, values);
        }
        cursor.close();
    }

    /**
     * Reads one private variable by publication GUID and name, both bound; saveVariable updates an
     * existing pair instead of adding a second row.
     */
    public final Cursor queryVariable(String pubGuid, String varName) {
        String[] fieldArray = new String[]{"PUBGUID", "VARNAME", "VARVALUE"};
        return ((SQLiteDatabase)this.database).query("CGPRIVATEVARS", fieldArray, "PUBGUID=? and VARNAME=?", new String[]{pubGuid, varName}, null, null, null);
    }

    /**
     * Upserts the PREFSPLAYBOOKS text in the settings row; clearSettings nulls it.
     */
    public final void savePlaybooksPref(String playbooksPref) {
        ContentValues values = ContentValuesFactory.of("PREFSPLAYBOOKS", playbooksPref);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"PREFSPLAYBOOKS"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * All banner links of one publication GUID, moved to the first row; an empty result leaves the
     * cursor past the end, so check getCount first. The GUID is matched exactly, with no case
     * folding.
     */
    public final Cursor queryPublicationBanner(String pubGUIdParam) {
        String[] fieldArray = new String[]{"pubGUId", "BANNERGUID", "VALIDTHRU", "SHOWONSUBMENUSYN"};
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGPUBBANNER", fieldArray, "pubGUId=?", new String[]{pubGUIdParam}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Upsert keyed on the (PUBGUID, VARNAME) pair. prepareDatabase creates CGPRIVATEVARS with no
     * key or unique constraint, so this lookup is what keeps one row per pair; rows inserted
     * another way could duplicate a pair, and the update would then change all of them.
     */
    public final void saveVariable(String pubGuid, String varName, String varValue) {
        ContentValues values = new ContentValues();
        values.put("PUBGUID", pubGuid);
        values.put("VARNAME", varName);
        values.put("VARVALUE", varValue);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGPRIVATEVARS", new String[]{"PUBGUID", "VARNAME"}, "PUBGUID=? and VARNAME=?", new String[]{pubGuid, varName}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGPRIVATEVARS", values, "PUBGUID=? and VARNAME=?", new String[]{pubGuid, varName});
        } else {
            ((SQLiteDatabase)this.database).insert("CGPRIVATEVARS", null, values);
        }
        cursor.close();
    }

    /**
     * Looks up one publication by exact GUID, DISTINCT, and leaves the cursor on its first row.
     * saveDependency lower-cases the GUID before calling and before storing, so rows it writes are
     * only found with a lower-case GUID. The projection carries plain and X_ pairs for title,
     * detail, password, ownership, image and org name.
     */
    public final Cursor queryPublicationByGuid(String pubGUID) {
        String[] fieldArray = new String[]{"PubID", "PubGUID", "PubTitle", "X_PubTitle", "PubDetail", "X_PUBDETAIL", "Version", "TextColor", "MuteColor", "BorderColor", "Password", "X_Password", "AuthType", "colorBox", "contentOwnership", "X_CONTENTOWNERSHIP", "gradientBGFlag", "planExpiration", "watermarkData", "watermarkDescr", "watermarkPosition", "watermarkType", "UpdateAvailable", "imageFormat", "imageData", "X_imageData", "REFGUID", "DEPENDPUBGUIDLIST", "OrgName", "X_OrgName", "LAYOUT", "SEQUENCE", "CUSTOMMENU", "OrgID"};
        Cursor cursor = ((SQLiteDatabase)this.database).query(true, "CGPublication", fieldArray, "PUBGUID=?", new String[]{pubGUID}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Upsert keyed on the (pubGUId, BANNERGUID) pair. The update's WHERE spells the column
     * PUBGUID; SQLite column names are case-insensitive, so it hits the same column the lookup
     * used.
     */
    public final void savePublicationBanner(String pubGUId, String bannerGuid, String validThru, String showOnSubmenusyn) {
        ContentValues values = new ContentValues();
        values.put("pubGUId", pubGUId);
        values.put("BANNERGUID", bannerGuid);
        values.put("VALIDTHRU", validThru);
        values.put("SHOWONSUBMENUSYN", showOnSubmenusyn);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGPUBBANNER", new String[]{"pubGUId", "BANNERGUID"}, "pubGUId=? AND BANNERGUID=?", new String[]{pubGUId, bannerGuid}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGPUBBANNER", values, "PUBGUID=? AND BANNERGUID=?", new String[]{pubGUId, bannerGuid});
        } else {
            ((SQLiteDatabase)this.database).insert("CGPUBBANNER", null, values);
        }
        cursor.close();
    }

    /**
     * Same projection as queryPublicationByGuid, keyed by the numeric PUBID spliced into the WHERE
     * text; the cursor is left on its first row.
     */
    public final Cursor queryPublicationById(long primaryKeyId) {
        String[] fieldArray = new String[]{"PubID", "PubGUID", "PubTitle", "X_PubTitle", "PubDetail", "X_PUBDETAIL", "Version", "TextColor", "MuteColor", "BorderColor", "Password", "X_Password", "AuthType", "colorBox", "contentOwnership", "X_CONTENTOWNERSHIP", "gradientBGFlag", "planExpiration", "watermarkData", "watermarkDescr", "watermarkPosition", "watermarkType", "UpdateAvailable", "imageFormat", "imageData", "X_imageData", "REFGUID", "DEPENDPUBGUIDLIST", "OrgName", "X_OrgName", "LAYOUT", "SEQUENCE", "CUSTOMMENU", "OrgID"};
        Cursor cursor = ((SQLiteDatabase)this.database).query(true, "CGPublication", fieldArray, "PUBID=" + primaryKeyId, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Report specification for one event; only incidentSpec is encrypted. The row is keyed on
     * eventId alone, so saving the same eventId with another pubId moves the existing spec to that
     * publication instead of adding a second row.
     */
    public final void saveReportSpec(Integer pubId, Integer eventId, Integer cancelCountdownSec, String alertText, String allowAnonymous, String getLocation, String incidentSpec) {
        ContentValues values = new ContentValues();
        values.put("pubId", pubId);
        values.put("eventId", eventId);
        values.put("cancelCountdownSec", cancelCountdownSec);
        values.put("alertText", alertText);
        values.put("allowAnonymousYN", allowAnonymous);
        values.put("getLocationYN", getLocation);
        ContentStore.putEncryptedString(values, "incidentSpec", incidentSpec);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGReportSpec", new String[]{"eventId"}, "eventId=?", new String[]{Integer.toString(eventId.intValue())}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGReportSpec", values, "eventId=" + eventId, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGReportSpec", null, values);
        }
        cursor.close();
    }

    /**
     * Detail columns of one event, including plain and X_ forms of description, name and
     * RESPONDERHTML for readString, and the CONTACTLIST bytes that saveEvent stores unencrypted.
     */
    public final Cursor queryEventDetails(Integer eventId) {
        String[] fieldArray = new String[]{"_id", "diagramType", "eventDescription", "X_EVENTDESCRIPTION", "diagramDescr", "relEventToPub", "eventName", "X_eventName", "contactList", "diagramLabel", "ACTIONIMAGETYPE", "RESPONDERHTML", "X_RESPONDERHTML", "FORMGUID", "ALTACTION"};
        return ((SQLiteDatabase)this.database).query("CGEvent", fieldArray, "eventId=" + eventId, null, null, null, null);
    }

    /**
     * Upserts SEVENDOTFIVE on its own; saveEmailAddress also sets it to OK, and clearSettings
     * nulls it.
     */
    public final void saveSevenDotFive(String sevenDotFive) {
        ContentValues values = ContentValuesFactory.of("SEVENDOTFIVE", sevenDotFive);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"SEVENDOTFIVE"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Reads Version for one GUID through readString. A matching row gives its version text, no
     * matching row gives the four-letter string "null" rather than Java null, and a null cursor
     * gives "". A caller has to compare against the text "null" to detect a missing publication.
     */
    public final String getPublicationVersion(String pubGUID) {
        String[] fieldArray = new String[]{"PubGUID", "PubTitle", "X_PubTitle", "PubDetail", "X_PUBDETAIL", "Version"};
        Cursor cursor = ((SQLiteDatabase)this.database).query(true, "CGPublication", fieldArray, "PubGUID=?", new String[]{pubGUID}, null, null, null, null);
        String version;
        if (cursor != null) {
            cursor.moveToFirst();
            version = cursor.getCount() > 0 ? ContentStore.readString(cursor, "VERSION") : "null";
        } else {
            version = "";
        }
        cursor.close();
        return version;
    }

    /**
     * Upserts SIXDOTTHREEDOTONE alone; saveAccountPassword sets it to OK as part of its own write.
     */
    public final void saveSixDotThreeDotOne(String sixDotThreeDotOne) {
        ContentValues values = ContentValuesFactory.of("SIXDOTTHREEDOTONE", sixDotThreeDotOne);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"SIXDOTTHREEDOTONE"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Report spec of one event, with plain and X_ forms of the incident spec so readString can
     * decrypt it.
     */
    public final Cursor queryReportSpec(Integer eventId) {
        String[] fieldArray = new String[]{"pubId", "eventId", "cancelCountdownSec", "alertText", "allowAnonymousYN", "getLocationYN", "incidentSpec", "X_INCIDENTSPEC"};
        return ((SQLiteDatabase)this.database).query("CGReportSpec", fieldArray, "eventId=" + eventId, null, null, null, null);
    }

    /**
     * Adds a placeholder publication for a dependency GUID unless one exists, never updating an
     * existing row. The GUID and REFGUID are lower-cased first, so lookups must use lower case.
     * authType picks the stored scheme: a value starting with "user", case ignored, becomes
     * refugis and anything else refpass, so "UserPin" gives refugis and "token" gives refpass. The
     * row gets title Library, version 1, orgId -1 and grid layout, and ISLIBRARYFLAG is not set.
     */
    public final void saveDependency(String pubGUId, String refGuid, String refPass, String authType) {
        Cursor existing = this.queryPublicationByGuid(pubGUId.toLowerCase());
        if (existing.getCount() == 0) {
            ContentValues cv = new ContentValues();
            ContentStore.putEncryptedString(cv, "pubTitle", "Library");
            cv.put("pubGUId", pubGUId.toLowerCase());
            cv.put("authType", authType.toLowerCase().startsWith("user") ? "refugis" : "refpass");
            ContentStore.putEncryptedString(cv, "password", "not needed");
            ContentStore.putEncryptedString(cv, "REFPASS", refPass);
            cv.put("REFGUID", refGuid.toLowerCase());
            cv.put("version", Integer.valueOf(1));
            cv.put("LAYOUT", "grid");
            cv.put("orgId", Integer.valueOf(-1));
            cv.put("UPDATEAVAILABLE", "N");
            // Counts rows by fetching every pubId; the new row's SEQUENCE is that count plus one,
            // so two existing rows give 3.
            Cursor countCursor = ((SQLiteDatabase)this.database).query("CGPublication", new String[]{"pubId"}, null, new String[0], null, null, null);
            int recCount = countCursor != null ? countCursor.getCount() : 0;
            countCursor.close();
            cv.put("SEQUENCE", Integer.valueOf(recCount + 1));
            ((SQLiteDatabase)this.database).insert("CGPublication", null, cv);
        }
        existing.close();
    }

    /**
     * Cursor on the account columns, moved to its first row; with no settings row it sits past the
     * end. The caller closes it.
     */
    public final Cursor queryAccountSettings() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"ENCACCTEMAILADDR", "ACCTPASSWORD", "APPDEVGUID"}, null, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Replaces a publication record: any row with the same GUID is removed through
     * deletePublication, which also drops its events and report specs, and a fresh row is inserted
     * with encrypted title and password. A non-numeric sequence throws NumberFormatException
     * before anything is deleted. A null sequence means append: with five rows, re-saving one of
     * them deletes it first, leaving four, so the new row gets sequence 5.
     */
    public final void savePublicationRecord(String pubTitle, String pubGuid, String authType, String password, String sequence, Integer version, Integer orgId) {
        int parsedSequence;
        if (sequence != null) {
            parsedSequence = Integer.parseInt(sequence);
        } else {
            parsedSequence = -1;
        }
        Cursor existing = this.queryPublicationByGuid(pubGuid);
        if (existing.getCount() > 0) {
            existing.moveToFirst();
            this.deletePublication(pubGuid);
        }
        ContentValues cv = new ContentValues();
        ContentStore.putEncryptedString(cv, "pubTitle", pubTitle);
        cv.put("pubGUId", pubGuid);
        cv.put("authType", authType);
        ContentStore.putEncryptedString(cv, "password", password);
        cv.put("version", version);
        cv.put("LAYOUT", "grid");
        cv.put("orgId", orgId);
        cv.put("UPDATEAVAILABLE", "N");
        // Any parsed value of 0 or more is kept as given; a null sequence, or a negative number,
        // takes the count path.
        if (parsedSequence > -1) {
            cv.put("SEQUENCE", Integer.valueOf(parsedSequence));
        } else {
            int count = 0;
            Cursor countCursor = ((SQLiteDatabase)this.database).query("CGPublication", new String[]{"pubId"}, null, new String[0], null, null, null);
            if (countCursor != null) {
                count = countCursor.getCount();
            }
            countCursor.close();
            count++;
            cv.put("SEQUENCE", Integer.valueOf(count));
        }
        ((SQLiteDatabase)this.database).insert("CGPublication", null, cv);
    }

    /**
     * Returns the HASACTIVESMS text from the settings row, or "" when there is no row;
     * saveHasActiveSms writes it, and after clearSettings getString gives null.
     */
    public final String getPlanStatus() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"HASACTIVESMS"}, null, null, null, null, null);
        String activeSms = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return activeSms;
    }

    /**
     * Returns the decrypted ADVISORYHEADER of one publication, or null when no row matches the
     * PUBID. readString prefers X_ADVISORYHEADER, and since putEncryptedString leaves the plain
     * column as "", a publication saved without a header returns "", not null.
     */
    public final String getAdvisoryHeader(String pubId) {
        String[] args = new String[]{pubId};
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGPublication", new String[]{"ADVISORYHEADER", "X_ADVISORYHEADER"}, "PUBID=?", args, null, null, null, null);
        String header;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.moveToFirst() && ContentStore.readString(cursor, "ADVISORYHEADER") != null) {
                header = ContentStore.readString(cursor, "ADVISORYHEADER");
            } else {
                header = null;
            }
        } else {
            header = null;
        }
        cursor.close();
        return header;
    }

    /**
     * Events of every publication whose DIAGRAMTYPE is greater than the bound value "0", with the
     * columns for description, name, responder HTML and image in plain and X_ forms.
     */
    public final Cursor queryEventsWithDiagram() {
        String[] args = new String[]{"0"};
        String[] fieldArray = new String[]{"_id", "diagramType", "eventDescription", "X_EVENTDESCRIPTION", "diagramDescr", "relEventToPub", "eventId", "eventName", "X_eventName", "contactList", "diagramLabel", "ACTIONIMAGETYPE", "RESPONDERHTML", "X_RESPONDERHTML", "FORMGUID", "imageData", "X_imageData"};
        return ((SQLiteDatabase)this.database).query("CGEvent", fieldArray, "DIAGRAMTYPE > ?", args, null, null, null, null);
    }

    /**
     * Opens or creates incaseof.db at schema version 1 through IncaseofDbHelper and keeps both the
     * helper and its writable database on this instance. crypto is created first, only when no
     * instance has set it, so later instances reuse the first holder. getWritableDatabase throws
     * if the database cannot be opened for writing, and nothing here catches that. prepareDatabase
     * and every other instance database method rely on this having run.
     */
    public final void openDatabase() {
        Context context = (Context)this.context;
        if (ContentStore.crypto == null) {
            ContentStore.crypto = new DbContextHolder(context);
        }
        SQLiteOpenHelper databaseHelper = new IncaseofDbHelper(context, "incaseof.db", null, 1);
        this.helper = databaseHelper;
        this.database = databaseHelper.getWritableDatabase();
    }

    /**
     * Returns one event blob as decrypted Base64 text, reading it through a file descriptor rather
     * than a Cursor so the value need not fit in a cursor window. LENGTH first gives the byte
     * count for the buffer, then the blob is read, decrypted by crypto and encoded without line
     * breaks. null comes back when the row is missing, the value is NULL or decrypts to nothing,
     * or any step fails. columnName and eventId are spliced into both SQL texts, so columnName
     * must be a real CGEVENT column.
     */
    public final String readEventBlobBase64(String columnName, long eventId) {
        // LENGTH counts bytes on a BLOB, which is what the buffer needs; on a TEXT value it counts
        // characters, so the buffer size is only right for blob columns.
        String lengthQuery = "SELECT LENGTH(" + columnName + ") FROM CGEVENT WHERE EVENTID = " + eventId;
        String result = null;
        int length = 0;
        try {
            Cursor cursor = ((SQLiteDatabase)this.database).rawQuery(lengthQuery, null);
            cursor.moveToFirst();
            length = cursor.getInt(0);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        // simpleQueryForBlobFileDescriptor returns null for a NULL value and throws when no row
        // matches, which the outer catch turns into a null result.
        SQLiteStatement stmt = ((SQLiteDatabase)this.database).compileStatement("SELECT " + columnName + " FROM CGEVENT WHERE EVENTID = " + eventId);
        try {
            ParcelFileDescriptor pdf = stmt.simpleQueryForBlobFileDescriptor();
            if (pdf != null) {
                FileDescriptor fileDescriptor = pdf.getFileDescriptor();
                FileInputStream is = new FileInputStream(fileDescriptor);
                try {
                    is.getChannel().size();
                    // If the length query failed, length stays 0, the buffer is empty and
                    // crypto.decrypt receives zero bytes.
                    byte[] blobData = new byte[length];
                    is.read(blobData);
                    byte[] decryptedData = crypto.decrypt(blobData);
                    if (decryptedData.length > 0) {
                        result = Base64.encodeToString(decryptedData, Base64.NO_WRAP);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
        }
        stmt.close();
        return result;
    }

    /* Library internals merged in by the shrinker; reached by no job and calling members that no served library has: not compiled.
    public final void observeLifecycle(androidx.lifecycle.l_2 event) {
        androidx.lifecycle.K_2 previous = (androidx.lifecycle.K_2)this.helper;
        if (previous != null) {
            previous.run();
        }
        androidx.lifecycle.K_2 dispatch = new androidx.lifecycle.K_2((t_2)this.context, event);
        this.helper = dispatch;
        ((Handler)this.database).postAtFrontOfQueue(dispatch);
    }

    public final View getVisibleChild(int n) {
        int n2 = this.toChildPosition(n);
        return ((ChildCallback)this.context).recyclerView.getChildAt(n2);
    }

    public final Object processEmojiSpans(CharSequence text, int start, int end, int maxEmojiCount, boolean processAll, androidx.emoji2.text.l_2 listener) {
        androidx.emoji2.text.m_2 walker = new androidx.emoji2.text.m_2((androidx.emoji2.text.p_2) ((RepoHolder)this.database).root);
        int codePoint = Character.codePointAt(text, start);
        boolean keepGoing = true;
        int emojiCount = 0;
        spans: while (true) {
            int spanStart = start;
            while (start < end && emojiCount < maxEmojiCount && keepGoing) {
                SparseArray children = walker.c.a;
                androidx.emoji2.text.p_2 node;
                if (children == null) {
                    node = null;
                } else {
                    node = (androidx.emoji2.text.p_2) children.get(codePoint);
                }
                int step;
                if (walker.a != 2) {
                    if (node == null) {
                        walker.a();
                        step = 1;
                    } else {
                        walker.a = 2;
                        walker.c = node;
                        walker.f = 1;
                        step = 2;
                    }
                } else if (node != null) {
                    walker.c = node;
                    walker.f++;
                    step = 2;
                } else if (codePoint == 65038) {
                    // text presentation selector ends the sequence
                    walker.a();
                    step = 1;
                } else if (codePoint != 65039) {
                    androidx.emoji2.text.p_2 current = walker.c;
                    if (current.b != null) {
                        if (walker.f == 1) {
                            if (!walker.b()) {
                                walker.a();
                                step = 1;
                            } else {
                                walker.d = walker.c;
                                walker.a();
                                step = 3;
                            }
                        } else {
                            walker.d = current;
                            walker.a();
                            step = 3;
                        }
                    } else {
                        walker.a();
                        step = 1;
                    }
                } else {
                    step = 2;
                }
                walker.e = codePoint;
                if (step != 1) {
                    if (step != 2) {
                        if (step != 3) {
                            continue;
                        }
                        if (!processAll && this.isEmojiSupported(text, spanStart, start, walker.d.b)) {
                            continue spans;
                        }
                        keepGoing = listener.c(text, spanStart, start, walker.d.b);
                        emojiCount++;
                        continue spans;
                    }
                    start = Character.charCount(codePoint) + start;
                    if (start < end) {
                        codePoint = Character.codePointAt(text, start);
                    }
                    continue;
                }
                start = Character.charCount(Character.codePointAt(text, spanStart)) + spanStart;
                if (start < end) {
                    codePoint = Character.codePointAt(text, start);
                }
                continue spans;
            }
            if (walker.a == 2 && walker.c.b != null && (walker.f > 1 || walker.b()) && emojiCount < maxEmojiCount && keepGoing
                    && (processAll || !this.isEmojiSupported(text, spanStart, start, walker.c.b))) {
                listener.c(text, spanStart, start, walker.c.b);
            }
            return listener.a();
        }
    }

    public final int getChildCountExcludingHidden() {
        return ((ChildCallback)this.context).recyclerView.getChildCount() - ((ArrayList)this.helper).size();
    }

    public void recycleAttributes() {
        ((TypedArray)this.database).recycle();
    }

    public ColorStateList getColorStateList(int n) {
        TypedArray typedArray = (TypedArray)this.database;
        if (!typedArray.hasValue(n)) return typedArray.getColorStateList(n);
        int n2 = typedArray.getResourceId(n, 0);
        if (n2 == 0) return typedArray.getColorStateList(n);
        Context context = (Context)this.context;
        ColorStateList list = PermissionChecker.getColorStateList(context, n2);
        if (list == null) return typedArray.getColorStateList(n);
        return list;
    }

    public final void setBackendName(String string) {
        if (string == null) {
            NullPointerException e = new NullPointerException("Null backendName");
            throw e;
        }
        this.context = string;
    }

    */
    public final byte[] readDiagramData(long eventId) {
        // Byte-returning counterpart of readEventBlobBase64 tied to X_DIAGRAMDATA: the same
        // LENGTH-then-file-descriptor read, decrypted through crypto, with no Base64 step. Only
        // the twin is read, so a row whose diagram still sits in plain DIAGRAMDATA gives null:
        // LENGTH of the NULL twin reads as 0 and the descriptor call returns null. Empty decrypted
        // output and any failure also give null.
        String lengthQuery = "SELECT LENGTH(X_DIAGRAMDATA) FROM CGEVENT WHERE EVENTID = " + eventId;
        byte[] diagramBytes = null;
        int length = 0;
        try {
            Cursor cursor = ((SQLiteDatabase)this.database).rawQuery(lengthQuery, null);
            cursor.moveToFirst();
            length = cursor.getInt(0);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        SQLiteStatement stmt = ((SQLiteDatabase)this.database).compileStatement("SELECT X_DIAGRAMDATA FROM CGEVENT WHERE EVENTID = " + eventId);
        try {
            ParcelFileDescriptor pdf = stmt.simpleQueryForBlobFileDescriptor();
            if (pdf != null) {
                FileDescriptor fileDescriptor = pdf.getFileDescriptor();
                FileInputStream is = new FileInputStream(fileDescriptor);
                try {
                    is.getChannel().size();
                    byte[] blobData = new byte[length];
                    is.read(blobData);
                    byte[] decryptedData = crypto.decrypt(blobData);
                    if (decryptedData.length > 0) {
                        diagramBytes = decryptedData;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
        }
        stmt.close();
        return diagramBytes;
    }

    /**
     * Sets ISENCRYPTEDYN to Y with the single-row settings upsert; clearSettings and clearAccount
     * both leave that column alone.
     */
    public final void markEncrypted() {
        ContentValues values = ContentValuesFactory.of("ISENCRYPTEDYN", "Y");
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"ISENCRYPTEDYN"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Flags every publication with this GUID so queryUpdatedPublications returns it until
     * savePublication resets the flag. A GUID with no row changes nothing, and SQL errors are
     * printed, not thrown.
     */
    public final void markUpdateAvailable(String pubGuid) {
        String sql = "update CGPublication set UpdateAvailable = 'Y' where PubGUID = ?";
        String[] args = new String[]{pubGuid};
        try {
            ((SQLiteDatabase)this.database).execSQL(sql, args);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses saveEmailAddress: reads the Base64 text through readString, decodes it with DEFAULT
     * and decrypts it with a new DbContextHolder for this Context. No settings row or an empty
     * value gives "". The projection has no X_ENCACCTEMAILADDR, so readString always takes the
     * plain column here.
     */
    public final String getAccountEmail() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"ENCACCTEMAILADDR", "ACCTEMAILADDR"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            String encemail = ContentStore.readString(cursor, "ENCACCTEMAILADDR");
            if (encemail != null && encemail.length() > 0) {
                ContentStore.readString(cursor, "ENCACCTEMAILADDR");
                byte[] encrbytes = Base64.decode(encemail, Base64.DEFAULT);
                return new DbContextHolder((Context)this.context).decryptToString(encrbytes);
            }
        }
        return "";
    }

    /**
     * Events of one publication with EVENTTYPE A, DISTINCT, both values bound as text. The cursor
     * is moved to its first row only when there is one, so an empty result stays before the first
     * row.
     */
    public final Cursor queryEventsByPubAndType(Integer pubID) {
        String[] args = new String[]{Integer.toString(pubID.intValue()), "A"};
        String[] columns = new String[]{"_id", "imageType", "imageData", "X_imageData", "relEventToPub", "eventId", "eventName", "X_eventName", "sequence", "eventDescription", "X_EVENTDESCRIPTION", "altAction", "eventType"};
        Cursor cursor = ((SQLiteDatabase)this.database).query(true, "CGEvent", columns, "RELEVENTTOPUB=? AND EVENTTYPE = ?", args, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Same decode as getAccountEmail but for ACCTPASSWORD, and it returns null, not "", when no
     * password is stored, so callers need a null check. queryAppPassword reads the same column
     * with a different rule for an empty value.
     */
    public final String getAccountPassword() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"ACCTPASSWORD"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            String enpwd = ContentStore.readString(cursor, "ACCTPASSWORD");
            if (enpwd != null && enpwd.length() > 0) {
                ContentStore.readString(cursor, "ACCTPASSWORD");
                byte[] encpwd = Base64.decode(enpwd, Base64.DEFAULT);
                return new DbContextHolder((Context)this.context).decryptToString(encpwd);
            }
        }
        return null;
    }

    /**
     * EVENTTYPE A events of every publication, in no set order; queryEventsByPubAndType narrows
     * the same columns to one publication.
     */
    public final Cursor queryAppEvents() {
        String[] args = new String[]{"A"};
        String[] columns = new String[]{"_id", "imageType", "imageData", "X_imageData", "relEventToPub", "eventId", "eventName", "X_eventName", "sequence", "eventDescription", "X_EVENTDESCRIPTION", "altAction", "eventType"};
        return ((SQLiteDatabase)this.database).query("CGEvent", columns, "EVENTTYPE=?", args, null, null, null, null);
    }

    /**
     * One settings value as text: "" when the table has no row, null when the row's FCMTOKEN is
     * NULL, as after clearSettings. The cursor is closed before returning.
     */
    public final String getFcmToken() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"FCMTOKEN"}, null, null, null, null, null);
        String fcmToken = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return fcmToken;
    }

    /**
     * Stores the app-wide banner GUID in the settings row; clearAppBanner sets it back to NULL and
     * initSettings starts it as NULL.
     */
    public final void saveAppBanner(String bannerGuid) {
        ContentValues values = ContentValuesFactory.of("APPBANNER", bannerGuid);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"APPBANNER"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * ISSSOAUTH as text: "" without a settings row, null after clearSettings.
     */
    public final String getSsoAuth() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"ISSSOAUTH"}, null, null, null, null, null);
        String ssoAuth = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return ssoAuth;
    }

    /* Adds tables and columns that older database versions lack. */
    public final void prepareDatabase() {
        // Every step checks hasColumn first, so running this on an up-to-date database changes
        // nothing. All steps share one try: the first statement that throws SQLException skips
        // every later step, and the error is only printed. Multi-column blocks test only their
        // first column, so they rely on the whole block having been applied together. Order
        // matters, because later blocks alter tables that earlier blocks create.
        try {
            if (!this.hasColumn("CGEVENT", "CONTACTLIST")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN CONTACTLIST BLOB");
            }
            if (!this.hasColumn("CGEVENT", "ACTIONIMAGEDATA")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN ACTIONIMAGEDATA BLOB");
            }
            if (!this.hasColumn("CGEVENT", "ACTIONIMAGEDESCR")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN ACTIONIMAGEDESCR VARCHAR");
            }
            if (!this.hasColumn("CGEVENT", "ACTIONIMAGETYPE")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN ACTIONIMAGETYPE VARCHAR");
            }
            if (!this.hasColumn("CGPUBLICATION", "UPDATEAVAILABLE")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN UPDATEAVAILABLE VARCHAR");
            }
            if (!this.hasColumn("CGPRIVATEVARS", "VARVALUE")) {
                ((SQLiteDatabase)this.database).execSQL("CREATE TABLE CGPRIVATEVARS ( PUBGUID VARCHAR, VARNAME VARCHAR, VARVALUE VARCHAR)");
            }
            if (!this.hasColumn("CGPUBLICATION", "COLORBOX")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN COLORBOX VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN CONTENTOWNERSHIP VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN GRADIENTBGFLAG VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN PLANEXPIRATION TIMESTAMP");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN WATERMARKDATA BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN WATERMARKDESCR VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN WATERMARKPOSITION VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN WATERMARKTYPE VARCHAR");
            }
            if (!this.hasColumn("CGREPORTSPEC", "ALERTTEXT")) {
                ((SQLiteDatabase)this.database).execSQL("CREATE TABLE CGREPORTSPEC ( PUBID INTEGER, EVENTID INTEGER, ALERTTEXT VARCHAR, ALLOWANONYMOUSYN VARCHAR, CANCELCOUNTDOWNSEC INTEGER, GETLOCATIONYN VARCHAR, INCIDENTSPEC VARCHAR)");
            }
            if (!this.hasColumn("CGSETTINGS", "ACCTEMAILADDR")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN ACCTEMAILADDR VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN ACCTPASSWORD VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN APNSDEVICETOKEN VARCHAR");
            }
            if (!this.hasColumn("CGEVENT", "RESPONDERHTML")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN RESPONDERHTML VARCHAR");
            }
            // CGBANNER is created without the colour columns and the X_IMAGEDATA twin; the later
            // BANNERTEXTCOLOR and X_IMAGEDATA blocks add them, so this CREATE must stay ahead of
            // those ALTERs.
            if (!this.hasColumn("CGBANNER", "BANNERGUID")) {
                ((SQLiteDatabase)this.database).execSQL("CREATE TABLE CGBANNER ( BANNERGUID VARCHAR, STATUS VARCHAR, ACTION VARCHAR, HTMLCONTENT VARCHAR, IMAGEDATA BLOB, IMAGETYPE VARCHAR, IMAGEWIDTH VARCHAR, IMAGEHEIGHT VARCHAR)");
            }
            // Created without SHOWONSUBMENUSYN, which a later block adds; savePublicationBanner
            // writes that column, so both steps are needed on a fresh table.
            if (!this.hasColumn("CGPUBBANNER", "BANNERGUID")) {
                ((SQLiteDatabase)this.database).execSQL("CREATE TABLE CGPUBBANNER ( PUBGUID VARCHAR, BANNERGUID VARCHAR, VALIDTHRU TIMESTAMP)");
            }
            if (!this.hasColumn("CGPUBLICATION", "LAYOUT")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN LAYOUT VARCHAR");
            }
            if (!this.hasColumn("CGEVENT", "ALTACTION")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN ALTACTION VARCHAR");
            }
            if (!this.hasColumn("CGSETTINGS", "APPBANNER")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN APPBANNER VARCHAR");
            }
            if (!this.hasColumn("CGPUBLICATION", "REFGUID")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN REFGUID VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN REFPASS VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN ISLIBRARYFLAG VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN DEPENDPUBGUIDLIST VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN CUSTOMMENU VARCHAR");
            }
            if (!this.hasColumn("CGSETTINGS", "ENCACCTEMAILADDR")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN ENCACCTEMAILADDR VARCHAR");
            }
            if (!this.hasColumn("CGBANNER", "BANNERTEXTCOLOR")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGBANNER ADD COLUMN BANNERTEXTCOLOR VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGBANNER ADD COLUMN BANNERBGCOLOR VARCHAR");
            }
            // CGCONTACT is only altered here, never created, so this block fails on a database
            // without that table and, through the shared try, skips every step after it.
            if (!this.hasColumn("CGCONTACT", "X_RESPONDERNAME")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGCONTACT ADD COLUMN X_RESPONDERNAME BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGCONTACT ADD COLUMN X_INSTRUCTIONS BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGCONTACT ADD COLUMN X_COMMMETHODDESCR BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGCONTACT ADD COLUMN X_RESPONDERORGANIZATION BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGCONTACT ADD COLUMN X_COMMNUMORADDR BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGCONTACT ADD COLUMN X_RESPONDERTITLE BLOB");
            }
            // Adds the event X_ twins that putEncryptedString and putEncryptedBlob write; writes
            // from saveEvent fail against a table without them.
            if (!this.hasColumn("CGEVENT", "X_EVENTDESCRIPTION")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN X_EVENTDESCRIPTION BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN X_DIAGRAMDATA BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN X_RESPONDERHTML BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN X_EVENTNAME BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN X_ACTIONIMAGEDATA BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN X_IMAGEDATA BLOB");
            }
            if (!this.hasColumn("CGPUBLICATION", "X_IMAGEDATA")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN X_IMAGEDATA BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN X_PASSWORD BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN X_ORGNAME BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN X_PUBTITLE BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN X_PUBDETAIL BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN X_CONTENTOWNERSHIP BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN X_REFPASS BLOB");
            }
            if (!this.hasColumn("CGREPORTSPEC", "X_INCIDENTSPEC")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGREPORTSPEC ADD COLUMN X_INCIDENTSPEC BLOB");
            }
            if (!this.hasColumn("CGSETTINGS", "X_ACCTEMAILADDR")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN X_ACCTEMAILADDR BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN X_ACCTPASSWORD BLOB");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN X_ENCACCTEMAILADDR BLOB");
            }
            if (!this.hasColumn("CGBANNER", "X_IMAGEDATA")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGBANNER ADD COLUMN X_IMAGEDATA BLOB");
            }
            if (!this.hasColumn("CGSETTINGS", "ISENCRYPTEDYN")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN ISENCRYPTEDYN VARCHAR");
            }
            if (!this.hasColumn("CGPUBBANNER", "SHOWONSUBMENUSYN")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBBANNER ADD COLUMN SHOWONSUBMENUSYN VARCHAR");
            }
            if (!this.hasColumn("CGEVENT", "FORMGUID")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN FORMGUID VARCHAR");
            }
            if (!this.hasColumn("CGSETTINGS", "APPDEVGUID")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN APPDEVGUID VARCHAR");
            }
            if (!this.hasColumn("CGEVENT", "EVENTTYPE")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGEVENT ADD COLUMN EVENTTYPE VARCHAR");
            }
            if (!this.hasColumn("CGSETTINGS", "PLANPIN")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN PLANPIN VARCHAR");
            }
            if (!this.hasColumn("CGPUBLICATION", "INSTALLED")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN INSTALLED TIMESTAMP");
            }
            if (!this.hasColumn("CGIRWAITING", "IREVENT")) {
                ((SQLiteDatabase)this.database).execSQL("CREATE TABLE CGIRWAITING ( IRDATE TIMESTAMP, IRDATA VARCHAR, X_IRDATA BLOB, IREVENT VARCHAR)");
            }
            if (!this.hasColumn("CGSETTINGS", "PREFSPLAYBOOKS")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN PREFSPLAYBOOKS VARCHAR");
            }
            if (!this.hasColumn("CGSETTINGS", "SIXDOTTHREEDOTONE")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN SIXDOTTHREEDOTONE VARCHAR");
            }
            if (!this.hasColumn("CGSETTINGS", "FCMTOKEN")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN FCMTOKEN VARCHAR");
            }
            if (!this.hasColumn("CGPUBLICATION", "ADVISORYHEADER")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN ADVISORYHEADER VARCHAR");
            }
            // This twin is declared VARCHAR while the others are BLOB; SQLite keeps a blob value
            // as a blob whatever the declared type, so putEncryptedString's bytes are stored
            // unchanged.
            if (!this.hasColumn("CGPUBLICATION", "X_ADVISORYHEADER")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN X_ADVISORYHEADER VARCHAR");
            }
            if (!this.hasColumn("CGPUBLICATION", "PUBLICATIONTAGS")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGPUBLICATION ADD COLUMN PUBLICATIONTAGS VARCHAR");
            }
            if (!this.hasColumn("CGSETTINGS", "SEVENDOTFIVE")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN SEVENDOTFIVE VARCHAR");
            }
            // Four settings columns arrive as one block detected by HASACTIVESMS; the save and get
            // methods for the SMS status, the mobile-prompt values and the SSO flag depend on it.
            if (!this.hasColumn("CGSETTINGS", "HASACTIVESMS")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN HASACTIVESMS VARCHAR");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN MOBILEPROMPTDECLINEDGMT TIMESTAMP");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN MOBILEPROMPTDELAY INTEGER");
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN ISSSOAUTH VARCHAR");
            }
            if (!this.hasColumn("CGSETTINGS", "LASTPLAYBOOKSEEN")) {
                ((SQLiteDatabase)this.database).execSQL("ALTER TABLE CGSETTINGS ADD COLUMN LASTPLAYBOOKSEEN VARCHAR");
            }
        } catch (SQLException e) {
            // Failures are only printed; the caller gets no signal that the schema is incomplete.
            e.printStackTrace();
        }
    }

    /**
     * LASTPLAYBOOKSEEN as text: "" without a settings row, null after clearAccount.
     */
    public final String getLastPlaybookSeen() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"LASTPLAYBOOKSEEN"}, null, null, null, null, null);
        String lastPlaybookSeen = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return lastPlaybookSeen;
    }

    /**
     * Unlike savePublicationBanner, which keys on the GUID pair, this sets the banner, expiry and
     * submenu flag on every link row of the publication; with two links, both end up pointing at
     * the same banner. It never inserts, so a publication without links is left unchanged.
     */
    public final void updatePublicationBanner(String pubGUId, String bannerGuid, String validThru, String showOnSubmenuSyn) {
        String sql = "update CGPUBBANNER SET VALIDTHRU = ?, BANNERGUID = ?, SHOWONSUBMENUSYN = ? where PUBGUID = ?";
        String[] args = new String[]{validThru, bannerGuid, showOnSubmenuSyn, pubGUId};
        try {
            ((SQLiteDatabase)this.database).execSQL(sql, args);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two passes in order: link rows whose publication no longer exists, then banners no longer
     * linked. Reversing them would keep banners whose only links are removed in the first pass.
     * NOT IN against a subquery that yields any NULL is never true in SQL, so a single publication
     * with a NULL pubGUId makes the first pass delete nothing.
     */
    public final void deleteOrphanBanners() {
        try {
            ((SQLiteDatabase)this.database).execSQL("delete from CGPUBBANNER where pubGUId not in ( select pubGUId from CGPublication )");
            ((SQLiteDatabase)this.database).execSQL("delete from CGBANNER where BANNERGUID not in ( select BANNERGUID from CGPUBBANNER )");
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * MOBILEPROMPTDECLINEDGMT as text: "" without a settings row, null after clearSettings.
     */
    public final String getMobilePromptDeclined() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"MOBILEPROMPTDECLINEDGMT"}, null, null, null, null, null);
        String mobilePromptDeclined = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return mobilePromptDeclined;
    }

    /**
     * Empties the link table, then the banner table; if the first delete throws, the second does
     * not run.
     */
    public final void deleteAllBanners() {
        try {
            ((SQLiteDatabase)this.database).execSQL("DELETE FROM CGPUBBANNER");
            ((SQLiteDatabase)this.database).execSQL("DELETE FROM CGBANNER");
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets APPBANNER to NULL in every settings row. The cursor only has to be non-null; with no
     * rows the update simply matches nothing.
     */
    public final void clearAppBanner() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"APPBANNER"}, null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            ContentValues values = new ContentValues();
            values.putNull("APPBANNER");
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        }
    }

    /**
     * MOBILEPROMPTDELAY through getString, so an integer stored by SQLite comes back as its
     * decimal text.
     */
    public final String getMobilePromptDelay() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"MOBILEPROMPTDELAY"}, null, null, null, null, null);
        String mobilePromptDelay = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return mobilePromptDelay;
    }

    /**
     * Closes the helper and then the database handle it opened; afterwards every database method
     * on this instance fails until openDatabase runs again.
     */
    public final void close() {
        ((IncaseofDbHelper)this.helper).close();
        ((SQLiteDatabase)this.database).close();
    }

    /**
     * Upserts LEGALACCEPTED in the settings row; the lookup spells it legalAccepted, which SQLite
     * treats as the same column. None of the clear methods touch it.
     */
    public final void saveLegalAccepted(String legalAccepted) {
        ContentValues values = ContentValuesFactory.of("LEGALACCEPTED", legalAccepted);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"legalAccepted"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /**
     * Events with a DIAGRAMTYPE above "0" restricted to one eventId, both bound as text; the same
     * columns as queryEventsWithDiagram with ALTACTION added.
     */
    public final Cursor queryDiagramEvents(int eventId) {
        String[] args = new String[]{"0", Integer.toString(eventId)};
        String[] columns = new String[]{"_id", "diagramType", "eventDescription", "X_EVENTDESCRIPTION", "diagramDescr", "relEventToPub", "eventId", "eventName", "X_eventName", "contactList", "diagramLabel", "ACTIONIMAGETYPE", "RESPONDERHTML", "X_RESPONDERHTML", "FORMGUID", "ALTACTION", "imageData", "X_imageData"};
        return ((SQLiteDatabase)this.database).query("CGEvent", columns, "DIAGRAMTYPE > ? AND EVENTID=?", args, null, null, null, null);
    }

    /**
     * Same diagram filter narrowed to one publication by RELEVENTTOPUB; this projection leaves out
     * ALTACTION, unlike queryDiagramEvents.
     */
    public final Cursor queryDiagramEventsByRel(int relEventToPub) {
        String[] args = new String[]{"0", Integer.toString(relEventToPub)};
        String[] columns = new String[]{"_id", "diagramType", "eventDescription", "X_EVENTDESCRIPTION", "diagramDescr", "relEventToPub", "eventId", "eventName", "X_eventName", "contactList", "diagramLabel", "ACTIONIMAGETYPE", "RESPONDERHTML", "X_RESPONDERHTML", "FORMGUID", "imageData", "X_imageData"};
        return ((SQLiteDatabase)this.database).query("CGEvent", columns, "DIAGRAMTYPE > ? AND RELEVENTTOPUB=?", args, null, null, null, null);
    }

    public final boolean hasColumn(String tableName, String colname) {
        Cursor cursor = ((SQLiteDatabase)this.database).rawQuery("PRAGMA table_info(" + tableName + ")", null);
        boolean found = false;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String currentColumnName = cursor.getString(cursor.getColumnIndex("name"));
                if (currentColumnName.equalsIgnoreCase(colname)) {
                    found = true;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return found;
    }

    /**
     * APPDEVGUID is stored as Base64 of UTF-8 text with no encryption, unlike the email and
     * password. No settings row gives null; an empty or NULL column gives readString's "", which
     * decodes to zero bytes and returns "".
     */
    public final String getAppDevGuid() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"APPDEVGUID"}, null, null, null, null, null);
        String result;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            String encoded = ContentStore.readString(cursor, "APPDEVGUID");
            if (encoded != null && encoded.length() > 0) {
                ContentStore.readString(cursor, "APPDEVGUID");
            }
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            result = new String(bytes, StandardCharsets.UTF_8);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Decodes ACCTPASSWORD like getAccountPassword, but an empty column is not short-circuited: ""
     * decodes to zero bytes, which go to decryptToString, so the result for an empty password is
     * whatever that returns for empty input. No settings row gives null.
     */
    public final String queryAppPassword() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"ACCTPASSWORD"}, null, null, null, null, null);
        String result;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            String encoded = ContentStore.readString(cursor, "ACCTPASSWORD");
            if (encoded != null && encoded.length() > 0) {
                ContentStore.readString(cursor, "ACCTPASSWORD");
            }
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            result = new DbContextHolder((Context)this.context).decryptToString(bytes);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * SEVENDOTFIVE as text: "" without a settings row, null after clearSettings.
     */
    public final String getSevenDotFive() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"SEVENDOTFIVE"}, null, null, null, null, null);
        String sevenDotFiveResult = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return sevenDotFiveResult;
    }

    /**
     * SIXDOTTHREEDOTONE as text: "" without a settings row, null after clearSettings.
     */
    public final String getSixDotThreeDotOne() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"SIXDOTTHREEDOTONE"}, null, null, null, null, null);
        String sixDotThreeDotOneResult = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return sixDotThreeDotOneResult;
    }

    /**
     * Nulls eleven settings columns in every row: ENCACCTEMAILADDR, ACCTPASSWORD, APPDEVGUID,
     * PREFSPLAYBOOKS, both OK flags, FCMTOKEN, HASACTIVESMS, both mobile-prompt values and
     * ISSSOAUTH. APPBANNER, LEGALACCEPTED, ISENCRYPTEDYN and the columns clearAccount handles stay
     * as they are. The update only runs when the query returns a cursor.
     */
    public final void clearSettings() {
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"ENCACCTEMAILADDR", "ACCTPASSWORD", "APPDEVGUID"}, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            ContentValues cv = new ContentValues();
            cv.putNull("ENCACCTEMAILADDR");
            cv.putNull("ACCTPASSWORD");
            cv.putNull("APPDEVGUID");
            cv.putNull("PREFSPLAYBOOKS");
            cv.putNull("SIXDOTTHREEDOTONE");
            cv.putNull("SEVENDOTFIVE");
            cv.putNull("FCMTOKEN");
            cv.putNull("HASACTIVESMS");
            cv.putNull("MOBILEPROMPTDECLINEDGMT");
            cv.putNull("MOBILEPROMPTDELAY");
            cv.putNull("ISSSOAUTH");
            ((SQLiteDatabase)this.database).update("CGSettings", cv, null, null);
        }
    }

    /* Gives CGSettings its single row when it has none yet. */
    public final void initSettings() {
        // SQLiteDatabase rejects an insert with empty ContentValues and no nullColumnHack, so
        // APPBANNER is put as an explicit NULL to give the insert one column. Once this row
        // exists, the settings save methods update it instead of inserting.
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"_id"}, null, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.putNull("APPBANNER");
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /* Removes the stored plan content: events, report specs, contacts and plan-private variables. */
    public final void clearData() {
        // CGPublication, CGSettings and the banner tables keep their rows. The deletes share one
        // try, so a failure in one skips those after it.
        try {
            ((SQLiteDatabase)this.database).delete("CGEvent", null, null);
            ((SQLiteDatabase)this.database).delete("CGReportSpec", null, null);
            ((SQLiteDatabase)this.database).delete("CGContact", null, null);
            ((SQLiteDatabase)this.database).delete("CGPRIVATEVARS", null, null);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /* Clears the account columns clearSettings leaves (older plain and encrypted copies, PIN, last plan) and the orphan banners. */
    public final void clearAccount() {
        // One update over every settings row, then the orphan-banner cleanup, which removes link
        // rows for publications no longer present and banners left without links.
        ContentValues cv = new ContentValues();
        cv.putNull("ACCTEMAILADDR");
        cv.putNull("X_ACCTEMAILADDR");
        cv.putNull("X_ACCTPASSWORD");
        cv.putNull("X_ENCACCTEMAILADDR");
        cv.putNull("PLANPIN");
        cv.putNull("LASTPLAYBOOKSEEN");
        ((SQLiteDatabase)this.database).update("CGSettings", cv, null, null);
        this.deleteOrphanBanners();
    }

    /**
     * Removes the banner row first, then every publication link to it, both with the GUID bound; a
     * failure in the first delete skips the second.
     */
    public final void deleteBanner(String bannerGuid) {
        try {
            ((SQLiteDatabase)this.database).execSQL("delete from CGBANNER where BANNERGUID= ?", new Object[]{bannerGuid});
            ((SQLiteDatabase)this.database).execSQL("delete from CGPUBBANNER where BANNERGUID= ?", new Object[]{bannerGuid});
        }
        catch (SQLException e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Finds the publication's PUBID through its GUID, then deletes its report specs and events by
     * that id before the publication row itself; the order matters because the id is read from the
     * row being removed. With no matching row, pubId stays "", the child deletes are skipped and
     * the final delete matches nothing.
     */
    public final void deletePublication(String pubGuid) {
        Cursor cursor = this.queryPublicationByGuid(pubGuid);
        String pubId;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            pubId = ContentStore.readString(cursor, "PUBID");
        } else {
            pubId = "";
        }
        cursor.close();
        // PUBID is concatenated into both WHERE texts, so it has to be the numeric text readString
        // returned.
        if (pubId.length() > 0) {
            ((SQLiteDatabase)this.database).delete("CGReportSpec", "PUBID=".concat(pubId), null);
            ((SQLiteDatabase)this.database).delete("CGEvent", "RELEVENTTOPUB=".concat(pubId), null);
        }
        ((SQLiteDatabase)this.database).delete("CGPublication", "pubGUId= ?", new String[]{pubGuid});
    }

    /* Library internals merged in by the shrinker; reached by no job and calling members that no served library has: not compiled.
    public final boolean showNotification() {
        if (((ShapeCallback)this.helper).getBoolean("gcm.n.noui")) {
            return true;
        }
        Context service = (FirebaseMessagingService)this.database;
        foreground: {
            if (!((KeyguardManager)service.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
                int myPid = android.os.Process.myPid();
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager)service.getSystemService("activity"))
                        .getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
                    ActivityManager.RunningAppProcessInfo info;
                    do {
                        if (!iterator.hasNext()) {
                            break foreground;
                        }
                        info = iterator.next();
                    } while (info.pid != myPid);
                    if (info.importance == 100) {
                        return false;
                    }
                }
            }
        }
        String imageUrl = ((ShapeCallback)this.helper).getString("gcm.n.image");
        ImageDownload download;
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                download = new ImageDownload(new URL(imageUrl));
            } catch (MalformedURLException e) {
                download = null;
            }
        } else {
            download = null;
        }
        if (download != null) {
            ExecutorService executor = (ExecutorService)this.context;
            TaskSource source = new TaskSource();
            download.future = executor.submit(new TaskRunnable(download, 10, source));
            download.task = source.task;
        }
        Context context = (FirebaseMessagingService)this.database;
        ShapeCallback params = (ShapeCallback)this.helper;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        BaseBundle metaData;
        meta: {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 128);
                if (applicationInfo != null) {
                    metaData = applicationInfo.metaData;
                    if (metaData != null) {
                        break meta;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.toString();
            }
            metaData = Bundle.EMPTY;
        }
        String channelId = params.getString("gcm.n.android_channel_id");
        channel: {
            try {
                if (context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion < 26) {
                    channelId = null;
                    break channel;
                }
            } catch (PackageManager.NameNotFoundException e) {
                channelId = null;
                break channel;
            }
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (TextUtils.isEmpty(channelId) || notificationManager.getNotificationChannel(channelId) == null) {
                channelId = metaData.getString("com.google.firebase.messaging.default_notification_channel_id");
                if (TextUtils.isEmpty(channelId) || notificationManager.getNotificationChannel(channelId) == null) {
                    channelId = "fcm_fallback_notification_channel";
                    if (notificationManager.getNotificationChannel("fcm_fallback_notification_channel") == null) {
                        int labelId = context.getResources()
                                .getIdentifier("fcm_fallback_notification_channel_label", "string", context.getPackageName());
                        String label = labelId == 0 ? "Misc" : context.getString(labelId);
                        notificationManager.createNotificationChannel(new NotificationChannel("fcm_fallback_notification_channel",
                                label, 3));
                    }
                }
            }
        }
        String appPackage = context.getPackageName();
        Resources resources = context.getResources();
        PackageManager appPackageManager = context.getPackageManager();
        NotificationBuilder builder = new NotificationBuilder(context, channelId);
        String title = params.getLocalizedString(resources, appPackage, "gcm.n.title");
        if (!TextUtils.isEmpty(title)) {
            builder.title = NotificationBuilder.limitLength(title);
        }
        String body = params.getLocalizedString(resources, appPackage, "gcm.n.body");
        if (!TextUtils.isEmpty(body)) {
            builder.text = NotificationBuilder.limitLength(body);
            TextStyle textStyle = new TextStyle();
            textStyle.bigText = NotificationBuilder.limitLength(body);
            builder.setStyle(textStyle);
        }
        String icon = params.getString("gcm.n.icon");
        int iconId;
        iconLookup: {
            if (!TextUtils.isEmpty(icon)) {
                iconId = resources.getIdentifier(icon, "drawable", appPackage);
                if (iconId != 0) {
                    break iconLookup;
                }
                iconId = resources.getIdentifier(icon, "mipmap", appPackage);
                if (iconId != 0) {
                    break iconLookup;
                }
            }
            iconId = metaData.getInt("com.google.firebase.messaging.default_notification_icon", 0);
            if (iconId == 0) {
                try {
                    iconId = appPackageManager.getApplicationInfo(appPackage, 0).icon;
                } catch (PackageManager.NameNotFoundException e) {
                    e.toString();
                }
            }
            if (iconId == 0) {
                iconId = android.R.drawable.sym_def_app_icon;
            }
        }
        builder.notification.icon = iconId;
        String sound = params.getString("gcm.n.sound2");
        if (TextUtils.isEmpty(sound)) {
            sound = params.getString("gcm.n.sound");
        }
        Uri soundUri;
        if (TextUtils.isEmpty(sound)) {
            soundUri = null;
        } else if (!"default".equals(sound) && resources.getIdentifier(sound, "raw", appPackage) != 0) {
            soundUri = Uri.parse("android.resource://" + appPackage + "/raw/" + sound);
        } else {
            soundUri = RingtoneManager.getDefaultUri(2);
        }
        if (soundUri != null) {
            Notification soundNotification = builder.notification;
            soundNotification.sound = soundUri;
            soundNotification.audioStreamType = -1;
            soundNotification.audioAttributes = AudioAttributesHelper.build(AudioAttributesHelper.setUsage(
                    AudioAttributesHelper.setContentType(AudioAttributesHelper.newBuilder(), 4), 5));
        }
        String clickAction = params.getString("gcm.n.click_action");
        Intent intent;
        if (!TextUtils.isEmpty(clickAction)) {
            intent = new Intent(clickAction);
            intent.setPackage(appPackage);
            intent.setFlags(268435456);
        } else {
            String link = params.getString("gcm.n.link_android");
            if (TextUtils.isEmpty(link)) {
                link = params.getString("gcm.n.link");
            }
            Uri linkUri;
            if (!TextUtils.isEmpty(link)) {
                linkUri = Uri.parse(link);
            } else {
                linkUri = null;
            }
            if (linkUri != null) {
                intent = new Intent("android.intent.action.VIEW");
                intent.setPackage(appPackage);
                intent.setData(linkUri);
            } else {
                intent = appPackageManager.getLaunchIntentForPackage(appPackage);
            }
        }
        AtomicInteger requestCodes = NotificationIds.requestCodes;
        PendingIntent contentIntent;
        if (intent == null) {
            contentIntent = null;
        } else {
            intent.addFlags(67108864);
            Bundle data = (Bundle)params.data;
            Bundle extras = new Bundle(data);
            for (String key : data.keySet()) {
                if (!key.startsWith("google.c.") && !key.startsWith("gcm.n.") && !key.startsWith("gcm.notification.")) {
                    continue;
                }
                extras.remove(key);
            }
            intent.putExtras(extras);
            if (params.getBoolean("google.c.a.e")) {
                intent.putExtra("gcm.n.analytics_data", params.toAnalyticsBundle());
            }
            contentIntent = PendingIntent.getActivity(context, requestCodes.incrementAndGet(), intent, 1140850688);
        }
        builder.contentIntent = contentIntent;
        PendingIntent deleteIntent;
        if (!params.getBoolean("google.c.a.e")) {
            deleteIntent = null;
        } else {
            Intent dismissIntent = new Intent("com.google.firebase.messaging.NOTIFICATION_DISMISS").putExtras(params.toAnalyticsBundle());
            deleteIntent = PendingIntent.getBroadcast(context, requestCodes.incrementAndGet(),
                    new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                    .putExtra("wrapped_intent", dismissIntent), 1140850688);
        }
        if (deleteIntent != null) {
            builder.notification.deleteIntent = deleteIntent;
        }
        String colorValue = params.getString("gcm.n.color");
        Integer color;
        colorLookup: {
            if (!TextUtils.isEmpty(colorValue)) {
                try {
                    color = Color.parseColor(colorValue);
                    break colorLookup;
                } catch (IllegalArgumentException e) {}
            }
            int colorRes = metaData.getInt("com.google.firebase.messaging.default_notification_color", 0);
            if (colorRes != 0) {
                try {
                    color = ColorResolver.getColor(context, colorRes);
                } catch (Resources.NotFoundException e) {
                    color = null;
                }
            } else {
                color = null;
            }
        }
        if (color != null) {
            builder.color = color;
        }
        builder.setAutoCancel(!params.getBoolean("gcm.n.sticky"));
        builder.localOnly = params.getBoolean("gcm.n.local_only");
        String ticker = params.getString("gcm.n.ticker");
        if (ticker != null) {
            builder.notification.tickerText = NotificationBuilder.limitLength(ticker);
        }
        Integer priority = params.getInteger("gcm.n.notification_priority");
        if (priority == null || priority.intValue() < -2 || priority.intValue() > 2) {
            priority = null;
        }
        if (priority != null) {
            builder.priority = priority;
        }
        Integer visibility = params.getInteger("gcm.n.visibility");
        if (visibility == null || visibility.intValue() < -1 || visibility.intValue() > 1) {
            visibility = null;
        }
        if (visibility != null) {
            builder.visibility = visibility;
        }
        Integer count = params.getInteger("gcm.n.notification_count");
        if (count == null || count.intValue() < 0) {
            count = null;
        }
        if (count != null) {
            builder.number = count;
        }
        String eventTime = params.getString("gcm.n.event_time");
        Long when;
        if (!TextUtils.isEmpty(eventTime)) {
            try {
                when = Long.parseLong(eventTime);
            } catch (NumberFormatException e) {
                ShapeCallback.warnInvalid("gcm.n.event_time");
                when = null;
            }
        } else {
            when = null;
        }
        if (when != null) {
            builder.showWhen = true;
            long longValue = when;
            builder.notification.when = longValue;
        }
        long[] vibrate = params.getVibrateTimings();
        if (vibrate != null) {
            builder.notification.vibrate = vibrate;
        }
        int[] light = params.getLightSettings();
        if (light != null) {
            int argb = light[0];
            int onMs = light[1];
            int offMs = light[2];
            Notification lightNotification = builder.notification;
            lightNotification.ledARGB = argb;
            lightNotification.ledOnMS = onMs;
            lightNotification.ledOffMS = offMs;
            lightNotification.flags = (onMs != 0 && offMs != 0 ? 1 : 0) | ~1 & lightNotification.flags;
        }
        int defaults = params.getBoolean("gcm.n.default_sound") ? 1 : 0;
        if (params.getBoolean("gcm.n.default_vibrate_timings")) {
            defaults |= 2;
        }
        if (params.getBoolean("gcm.n.default_light_settings")) {
            defaults |= 4;
        }
        Notification notification = builder.notification;
        notification.defaults = defaults;
        if ((defaults & 4) != 0) {
            notification.flags |= 1;
        }
        String tag = params.getString("gcm.n.tag");
        String notificationTag = TextUtils.isEmpty(tag) ? "FCM-Notification:" + SystemClock.uptimeMillis() : tag;
        if (download != null) {
            try {
                TaskResult task = download.task;
                Checks.checkNotNull(task);
                Bitmap bitmap = (Bitmap) android.support.v4.media.session.a_2.b(task, 5L, TimeUnit.SECONDS);
                IconCompat largeIcon;
                if (bitmap == null) {
                    largeIcon = null;
                } else {
                    largeIcon = new IconCompat(1);
                    largeIcon.b = bitmap;
                }
                builder.largeIcon = largeIcon;
                PictureStyle pictureStyle = new PictureStyle();
                IconCompat picture;
                if (bitmap == null) {
                    picture = null;
                } else {
                    picture = new IconCompat(1);
                    picture.b = bitmap;
                }
                pictureStyle.picture = picture;
                pictureStyle.largeIcon = null;
                pictureStyle.largeIconSet = true;
                builder.setStyle(pictureStyle);
            } catch (ExecutionException e) {
                Objects.toString(e.getCause());
            } catch (InterruptedException e) {
                download.close();
                Thread.currentThread().interrupt();
            } catch (TimeoutException e) {
                download.close();
            }
        }
        Log.isLoggable("FirebaseMessaging", 3);
        ((NotificationManager) ((FirebaseMessagingService)this.database).getSystemService("notification")).notify(notificationTag, 0, builder.build());
        return true;
    }

    */
    public final void deletePublicationFully(String pubGuid) {
        // Removes the publication's report specs and events through deletePublication and then
        // deletes by GUID, so no CGPublication row with this GUID remains afterwards.
        this.deletePublication(pubGuid);
        ((SQLiteDatabase)this.database).delete("CGPublication", "pubGUId= ?", new String[]{pubGuid});
    }

    /**
     * Upserts HASACTIVESMS; getPlanStatus returns it.
     */
    public final void saveHasActiveSms(String activeSmsContent) {
        ContentValues values = ContentValuesFactory.of("HASACTIVESMS", activeSmsContent);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGSettings", new String[]{"HASACTIVESMS"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGSettings", values, null, null);
        } else {
            ((SQLiteDatabase)this.database).insert("CGSettings", null, values);
        }
    }

    /* Moves plain-text columns into their encrypted X_ twins and blanks the originals. */
    public final void migrateEncryptedData() {
        // Walks CGPublication, CGEvent, CGReportSpec, CGContact and CGBANNER in turn. For each row
        // it reads every sensitive value through readString, which already prefers a filled twin,
        // writes it again through putEncryptedString or putEncryptedBlob, and blanks the plain
        // column. A second run therefore decrypts and re-encrypts the same values instead of
        // losing them. Binary values travel as Base64 NO_WRAP text from readString and are decoded
        // back to bytes before encryption.
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGPublication", new String[]{"_id", "PubID", "PubGUID", "PubTitle", "X_PUBTITLE", "PubDetail", "X_PUBDETAIL", "OrgName", "X_OrgName", "ImageData", "X_ImageData", "Password", "X_Password", "contentOwnership", "X_CONTENTOWNERSHIP", "REFPASS", "X_REFPASS"}, null, null, null, null, "sequence");
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ContentValues cv = new ContentValues();
                // imagedata is Base64 text or ""; decoding "" gives an empty array, which
                // putEncryptedBlob turns into NULL in both columns.
                String imagedata = ContentStore.readString(cursor, "IMAGEDATA");
                String password = ContentStore.readString(cursor, "PASSWORD");
                String orgname = ContentStore.readString(cursor, "ORGNAME");
                String pubtitle = ContentStore.readString(cursor, "PUBTITLE");
                String pubdetail = ContentStore.readString(cursor, "PUBDETAIL");
                String contentownership = ContentStore.readString(cursor, "CONTENTOWNERSHIP");
                String refpass = ContentStore.readString(cursor, "REFPASS");
                int pubid = cursor.getInt(cursor.getColumnIndex("PUBID"));
                ContentStore.putEncryptedBlob(cv, "imageData", Base64.decode(imagedata, Base64.NO_WRAP));
                ContentStore.putEncryptedString(cv, "password", password);
                ContentStore.putEncryptedString(cv, "orgName", orgname);
                ContentStore.putEncryptedString(cv, "pubTitle", pubtitle);
                ContentStore.putEncryptedString(cv, "pubDetail", pubdetail);
                ContentStore.putEncryptedString(cv, "contentOwnership", contentownership);
                ContentStore.putEncryptedString(cv, "REFPASS", refpass);
                // These puts come after the encrypt calls and replace the same upper-case keys, so
                // the plain columns end as "" even where putEncryptedBlob set NULL; the key names
                // must match the upper-case forms those helpers produce.
                cv.put("IMAGEDATA", "");
                cv.put("PASSWORD", "");
                cv.put("ORGNAME", "");
                cv.put("PUBTITLE", "");
                cv.put("PUBDETAIL", "");
                cv.put("CONTENTOWNERSHIP", "");
                cv.put("REFPASS", "");
                ((SQLiteDatabase)this.database).update("CGPublication", cv, ContentValuesFactory.clause("pubId=", pubid), null);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Events are read in eventID order and each update targets its row by that id through
        // ContentValuesFactory.clause.
        cursor = ((SQLiteDatabase)this.database).query("CGEvent", new String[]{"_id", "eventId", "sequence", "relEventToPub", "imageDescr", "diagramType", "diagramDescr", "eventDescription", "imageType", "eventName", "diagramData", "imageData", "diagramLabel", "CONTACTLIST", "ACTIONIMAGEDATA", "ACTIONIMAGEDESCR", "ACTIONIMAGETYPE", "RESPONDERHTML", "ALTACTION", "X_EVENTDESCRIPTION", "X_DIAGRAMDATA", "X_RESPONDERHTML", "X_EVENTNAME", "X_ACTIONIMAGEDATA", "X_IMAGEDATA"}, null, null, null, null, "eventID");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.getCount();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContentValues cv = new ContentValues();
                    int eventid = cursor.getInt(cursor.getColumnIndex("EVENTID"));
                    String eventdetail = ContentStore.readString(cursor, "EVENTDESCRIPTION");
                    String responderhtml = ContentStore.readString(cursor, "RESPONDERHTML");
                    String eventname = ContentStore.readString(cursor, "EVENTNAME");
                    String diagramdata = ContentStore.readString(cursor, "DIAGRAMDATA");
                    String imagedata = ContentStore.readString(cursor, "IMAGEDATA");
                    ContentStore.putEncryptedBlob(cv, "diagramData", Base64.decode(diagramdata, Base64.NO_WRAP));
                    ContentStore.putEncryptedBlob(cv, "imageData", Base64.decode(imagedata, Base64.NO_WRAP));
                    ContentStore.putEncryptedString(cv, "eventDescription", eventdetail);
                    ContentStore.putEncryptedString(cv, "RESPONDERHTML", responderhtml);
                    ContentStore.putEncryptedString(cv, "eventName", eventname);
                    // Same overwrite order as for publications: these blanks replace the NULLs
                    // that putEncryptedBlob set for DIAGRAMDATA and IMAGEDATA.
                    cv.put("EVENTDESCRIPTION", "");
                    cv.put("RESPONDERHTML", "");
                    cv.put("EVENTNAME", "");
                    cv.put("DIAGRAMDATA", "");
                    cv.put("IMAGEDATA", "");
                    ((SQLiteDatabase)this.database).update("CGEvent", cv, ContentValuesFactory.clause("eventID=", eventid), null);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        // Report specs carry one sensitive field, the incident spec; each update targets its row
        // by eventID, matching the key saveReportSpec uses.
        cursor = ((SQLiteDatabase)this.database).query("CGReportSpec", new String[]{"pubId", "eventId", "cancelCountdownSec", "alertText", "allowAnonymousYN", "getLocationYN", "incidentSpec", "X_INCIDENTSPEC"}, null, null, null, null, "eventId");
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ContentValues cv = new ContentValues();
                int eventid = cursor.getInt(cursor.getColumnIndex("EVENTID"));
                ContentStore.putEncryptedString(cv, "incidentSpec", ContentStore.readString(cursor, "INCIDENTSPEC"));
                cv.put("INCIDENTSPEC", "");
                ((SQLiteDatabase)this.database).update("CGReportSpec", cv, ContentValuesFactory.clause("eventID=", eventid), null);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Contacts are keyed by _id. The six responder fields are passed with lower- or mixed-case
        // names, which putEncryptedString upper-cases to the same keys as the blank puts that
        // follow.
        cursor = ((SQLiteDatabase)this.database).query("CGContact", new String[]{"_id", "sequence", "relContactToEvent", "responderOrganization", "commMethodDescr", "instructions", "responderName", "commNumOrAddr", "responderTitle", "contactList", "X_RESPONDERNAME", "X_INSTRUCTIONS", "X_COMMMETHODDESCR", "X_RESPONDERORGANIZATION", "X_COMMNUMORADDR", "X_RESPONDERTITLE"}, null, null, null, null, "sequence");
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ContentValues cv = new ContentValues();
                int contactId = cursor.getInt(cursor.getColumnIndex("_ID"));
                String responderName = ContentStore.readString(cursor, "RESPONDERNAME");
                String instructions = ContentStore.readString(cursor, "INSTRUCTIONS");
                String commMethodDescr = ContentStore.readString(cursor, "COMMMETHODDESCR");
                String responderOrg = ContentStore.readString(cursor, "RESPONDERORGANIZATION");
                String commNumOrAddr = ContentStore.readString(cursor, "COMMNUMORADDR");
                String responderTitle = ContentStore.readString(cursor, "RESPONDERTITLE");
                ContentStore.putEncryptedString(cv, "responderName", responderName);
                ContentStore.putEncryptedString(cv, "instructions", instructions);
                ContentStore.putEncryptedString(cv, "commMethodDescr", commMethodDescr);
                ContentStore.putEncryptedString(cv, "responderorganization", responderOrg);
                ContentStore.putEncryptedString(cv, "commNumOrAddr", commNumOrAddr);
                ContentStore.putEncryptedString(cv, "responderTitle", responderTitle);
                cv.put("RESPONDERNAME", "");
                cv.put("INSTRUCTIONS", "");
                cv.put("COMMMETHODDESCR", "");
                cv.put("RESPONDERORGANIZATION", "");
                cv.put("COMMNUMORADDR", "");
                cv.put("RESPONDERTITLE", "");
                ((SQLiteDatabase)this.database).update("CGContact", cv, ContentValuesFactory.clause("_id=", contactId), null);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Banners reuse queryBanners, whose projection includes both image columns, and each is
        // updated by its GUID; only the image moves.
        cursor = this.queryBanners();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ContentValues cv = new ContentValues();
                String[] bannerguid = new String[]{ContentStore.readString(cursor, "BANNERGUID")};
                // A banner without an image makes readString return "", which decodes to zero
                // bytes, so it ends with NULL in X_IMAGEDATA and "" in IMAGEDATA.
                ContentStore.putEncryptedBlob(cv, "imageData", Base64.decode(ContentStore.readString(cursor, "IMAGEDATA"), Base64.NO_WRAP));
                cv.put("IMAGEDATA", "");
                ((SQLiteDatabase)this.database).update("CGBANNER", cv, "bannerGUID=?", bannerguid);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Creates a stub banner row with STATUS W when the GUID is absent, leaving every other column
     * NULL; an existing row is left as it is, whatever its status. saveBannerContent later fills
     * the content and sets STATUS to A. Example: ensureBannerRow("b1") on an empty table inserts
     * (b1, W); calling it again does nothing.
     */
    public final void ensureBannerRow(String bannerGuid) {
        String[] columns = new String[]{"BANNERGUID", "STATUS"};
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGBANNER", columns, "BANNERGUID=?", new String[]{bannerGuid}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            Integer.toString(cursor.getCount());
            if (cursor.getCount() == 0) {
                ((SQLiteDatabase)this.database).execSQL("insert into CGBANNER ( BANNERGUID, STATUS ) values ( ?, 'W') ", new Object[]{bannerGuid});
            }
        }
        cursor.close();
    }

    /**
     * Upsert keyed on BANNERGUID that marks the banner active with STATUS A, so it also completes
     * a stub from ensureBannerRow. The image goes through putEncryptedBlob, ending in X_IMAGEDATA
     * with IMAGEDATA NULL. IMAGEWIDTH and IMAGEHEIGHT are declared VARCHAR, so SQLite stores the
     * Integer values as text, 320 becoming "320".
     */
    public final void saveBannerContent(String bannerGuid, String action, String htmlContent, byte[] imageData, String imageType, Integer imageWidth, Integer imageHeight, String textColor, String bgColor) {
        ContentValues values = new ContentValues();
        values.put("BANNERGUID", bannerGuid);
        values.put("STATUS", "A");
        values.put("ACTION", action);
        values.put("HTMLCONTENT", htmlContent);
        ContentStore.putEncryptedBlob(values, "IMAGEDATA", imageData);
        values.put("IMAGETYPE", imageType);
        values.put("IMAGEWIDTH", imageWidth);
        values.put("IMAGEHEIGHT", imageHeight);
        values.put("BANNERTEXTCOLOR", textColor);
        values.put("BANNERBGCOLOR", bgColor);
        Cursor cursor = ((SQLiteDatabase)this.database).query("CGBANNER", new String[]{"BANNERGUID"}, "BANNERGUID=?", new String[]{bannerGuid}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ((SQLiteDatabase)this.database).update("CGBANNER", values, "bannerGUID=?", new String[]{bannerGuid});
        } else {
            ((SQLiteDatabase)this.database).insert("CGBANNER", null, values);
        }
        cursor.close();
    }
}
