/*
 * Confirms an update in MainActivity: it sets the activity's refresh flags, resets ORGID and
 * VERSION on publication rows marked as having an update, then starts the next download and
 * refreshes the plan list.
 */
package app.ui;

import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.banner.ContentStore;
import app.core.DbContextHolder;

import com.obsator.incaseof.MainActivity;

public final class UpdateConfirmListener
implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public UpdateConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.refreshPending = true;
        activity.checkPending = false;
        // The shared ContentStore.crypto holder is created on first use, with this activity as its
        // context.
        if (ContentStore.crypto == null) {
            ContentStore.crypto = new DbContextHolder(activity);
        }
        SQLiteOpenHelper dbHelper = new IncaseofDbHelper(activity, "incaseof.db", null, 1);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        try {
            // Only rows with UPDATEAVAILABLE = 'Y' change; a SQLException is logged and the steps
            // below still run.
            sqLiteDatabase.execSQL("update CGPublication set ORGID = '-1', VERSION = '1' where UPDATEAVAILABLE = 'Y'");
        }
        catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
        dbHelper.close();
        sqLiteDatabase.close();
        activity.startNextDownload();
        activity.refreshPlanList("called from checkIfUpdatesAvailable");
    }
}
