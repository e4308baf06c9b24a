package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** J17-J20: a plan's contents, sub-menus, event details, shared form variables. */
public class PlanReadingTest extends AppTestBase {

    @Test
    public void tappingAPlanOpensItsContents() {
        MainActivity main = signInAndInstallPlans();
        shadowOf(main.wd).getWebViewClient().shouldOverrideUrlLoading(main.wd, "icoc:" + CAMPUS_PLAN);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + (next == null ? null : next.getExtras()));
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(main.getDatabasePath("incaseof.db").getPath(), null, 0);
        android.database.Cursor c = db.rawQuery("select PUBID, PUBGUID, REFGUID, ORGID, VERSION, ISLIBRARYFLAG from CGPUBLICATION", null);
        while (c.moveToNext()) System.out.println("ROW " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3)+ " " + c.getString(4)+ " " + c.getString(5));
        c = db.rawQuery("select EVENTID, RELEVENTTOPUB, EVENTNAME, EVENTTYPE, DIAGRAMTYPE, ALTACTION from CGEVENT", null);
        while (c.moveToNext()) System.out.println("EV " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3)+ " " + c.getString(4)+ " " + c.getString(5));
        DocTocActivity toc = Robolectric.buildActivity(DocTocActivity.class, next).setup().get();
        settle();
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(toc.webView).getLastLoadDataWithBaseURL();
        System.out.println("HTML " + load.data);
    }
}
