package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.ui.IncaseofDbHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J23, J24, J26. */
public class IncidentReportTest extends AppTestBase {

    @Test
    public void explore() {
        signInAndInstallPlans();
        SQLiteDatabase db = new IncaseofDbHelper(RuntimeEnvironment.getApplication(), "incaseof.db", null, 1).getReadableDatabase();
        dump(db, "SELECT * FROM CGReportSpec");
        dump(db, "SELECT eventId, eventName, relEventToPub, formGuid FROM CGEvent");
        dump(db, "SELECT pubId, pubGuid, pubTitle FROM CGPublication");
        dump(db, "SELECT * FROM sqlite_master WHERE name LIKE 'CGIR%'");
    }

    static void dump(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        System.out.println("== " + sql);
        while (c.moveToNext()) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                String v;
                try { v = c.getString(i); } catch (Exception e) { v = "<blob>"; }
                if (v != null && v.length() > 60) v = v.substring(0, 60);
                b.append(c.getColumnName(i)).append('=').append(v).append(' ');
            }
            System.out.println(b);
        }
        c.close();
    }
}
