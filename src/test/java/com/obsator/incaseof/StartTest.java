/*
 * Checks what MainActivity does on start. With no account or plans it routes to LoginActivity. Its
 * splash exit animation slides up by the splash height without fading. Without Play Services it
 * closes. A store kept in plain text is converted to encrypted. Raw SQL against the store goes
 * through SyncTest's helpers.
 */
package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.banner.ContentStore;
import android.window.SplashScreenView;
import app.ui.SplashExitAnimator;
import com.google.android.gms.common.ConnectionResult;
import com.obsator.incaseof.start.PlayServicesShadow;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

/** J1: the start and its gates. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartWithoutPlansOrAccountOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // With neither an account nor plans, the first activity started is LoginActivity.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theSplashScreenSlidesUpByItsHeightWithoutFading() {
        MainActivity main = startMain();
        // No real splash exists, so a SplashScreenView is built directly and given bounds of
        // 400x800. Its height of 800 is why -800 is expected below.
        SplashScreenView splash = new SplashScreenView(main);
        splash.setRight(400);
        splash.setBottom(800);
        new SplashExitAnimator(main).onSplashScreenExit(splash);
        // Advancing the main looper's clock by 2000 ms lets the exit animation run to its end.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(1.0f, splash.getAlpha(), 0.0f);
        assertEquals(-800.0f, splash.getTranslationY(), 0.0f);
    }

    @Test
    public void withoutPlayServicesTheAppCloses() {
        // PlayServicesShadow keeps this value in a static field. AppTestBase's @Before resets it
        // to SUCCESS, so other tests are not affected.
        PlayServicesShadow.availability = ConnectionResult.SERVICE_MISSING;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aStoreKeptInPlainTextIsEncryptedAtStartWithEachContactKept() {
        signIn();
        SyncTest.sql("insert into CGPublication (PUBID, PUBGUID, PUBTITLE, ORGNAME, PASSWORD, CONTENTOWNERSHIP, REFPASS, SEQUENCE,"
                + " VERSION, ORGID, LASTUPDATE) values (7, ?, 'Campus Emergency Plan', 'Campus Safety Office', 'Lock2024',"
                + " 'Campus Safety Office', '', 1, 3, 1, '2024/01/05 10:00 AM')", CAMPUS_PLAN);
        SyncTest.sql("insert into CGContact (SEQUENCE, RELCONTACTTOEVENT, RESPONDERNAME, COMMNUMORADDR)"
                + " values (1, 1001, 'Dana Reyes', '555-0101'), (2, 1001, 'Sam Okafor', '555-0102')");
        // Marking the settings as unencrypted makes the start convert the store.
        SyncTest.sql("update CGSettings set ISENCRYPTEDYN = 'N'");
        startMain();
        assertEquals("Y", SyncTest.value("select ISENCRYPTEDYN from CGSettings"));
        // After the conversion the plain PUBTITLE column reads empty, while the store's own query
        // below still yields the title.
        assertEquals("", SyncTest.value("select PUBTITLE from CGPublication where PUBGUID = ?", CAMPUS_PLAN));
        assertEquals("Campus Emergency Plan", SyncTest.planColumn(CAMPUS_PLAN, "PUBTITLE"));
        assertEquals("Lock2024", SyncTest.planColumn(CAMPUS_PLAN, "PASSWORD"));
        assertEquals("Campus Safety Office", SyncTest.planColumn(CAMPUS_PLAN, "CONTENTOWNERSHIP"));
        ContentStore store = SyncTest.store();
        // The contacts are read with a raw query but decoded through ContentStore.readString.
        // Ordering by SEQUENCE fixes the list order for the comparison.
        Cursor contacts = ((SQLiteDatabase) store.database).rawQuery("select * from CGContact order by SEQUENCE", null);
        List<String> kept = new ArrayList<>();
        while (contacts.moveToNext()) {
            kept.add(ContentStore.readString(contacts, "RESPONDERNAME") + " " + ContentStore.readString(contacts, "COMMNUMORADDR"));
        }
        contacts.close();
        store.close();
        assertEquals("[Dana Reyes 555-0101, Sam Okafor 555-0102]", kept.toString());
    }
}
