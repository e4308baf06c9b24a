package com.obsator.incaseof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.android.gms.common.ConnectionResult;
import com.obsator.incaseof.start.PlayServicesShadow;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the start and its gates. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartWithoutPlansOrAccountOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutPlayServicesTheAppCloses() {
        PlayServicesShadow.availability = ConnectionResult.SERVICE_MISSING;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
    }
}
