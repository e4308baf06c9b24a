package com.obsator.incaseof;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import java.net.ServerSocket;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.backend.BackendStub;

/** The phone (Robolectric) with the backend stand-in on this machine, as the app's setting points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static int port;

    @BeforeClass
    public static void startBackend() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BackendStub.start(port);
        System.setProperty("incaseof.backend", "http://127.0.0.1:" + port);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
        System.clearProperty("incaseof.backend");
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
