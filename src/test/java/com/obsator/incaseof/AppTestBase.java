package com.obsator.incaseof;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import app.ui.AuthJsInterface;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import com.obsator.incaseof.start.PlayServicesShadow;
import com.obsator.incaseof.start.PushTokenShadow;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import stubs.backend.BackendStub;

/** The phone (Robolectric) with the backend stand-in on this machine, as the app's setting points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The stand-in's account and plans (stubs/backend/data). */
    protected static final String EMAIL = "alex@example.org";
    protected static final String PASSWORD = "Ready2Go";
    protected static final String CAMPUS_PLAN = "3f6b2a8e-1c4d-4e5f-9a7b-0c1d2e3f4a51";
    protected static final String OFFICE_PLAN = "8d2c4b6a-5e7f-4a1b-8c3d-9e0f1a2b3c62";
    protected static final String OFFICE_PLAN_PASSWORD = "Lock2024";
    protected static final String LIBRARY = "b7e1d3c5-2f4a-4b6c-8d9e-0a1b2c3d4e73";
    protected static int port;

    /** The WebView as Robolectric has it, also keeping what a page was POSTed: each view's, and the last one. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String lastUrl;
        static String lastBody;
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = lastUrl = url;
            postedData = lastBody = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BackendStub.start(port);
        System.setProperty("incaseof.backend", "http://127.0.0.1:" + port);
    }

    @Before
    public void phoneWithPlayServices() {
        PlayServicesShadow.reset();
        PushTokenShadow.start(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
        System.clearProperty("incaseof.backend");
    }

    /** Signs in as the sign-in page does (icocInterface.storeAuth). */
    protected static void signIn() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        new AuthJsInterface(account).storeAuth(EMAIL, PASSWORD);
    }

    /** Starts the app and lets its check-in run. */
    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Signs in, starts the app and accepts the offered downloads: the Campus plan gets installed. */
    protected static MainActivity signInAndInstallPlans() {
        signIn();
        MainActivity main = startMain();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        return main;
    }

    /** Presses a button of the dialog shown last, as the user would. */
    protected static void clickLatestDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        settle();
    }

    /** Runs the main looper until the app's background tasks have finished and their results are handled. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
