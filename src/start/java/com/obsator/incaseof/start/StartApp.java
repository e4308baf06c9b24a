/*
 * Runs the app once on Robolectric's simulated phone, outside the test suite. main starts
 * BackendStub on a port and points the app at it through the incaseof.backend system property,
 * then hands the nested Phone class to JUnitCore. Phone's one test sets up Firebase and launches
 * the package's launcher activity. If that activity has already started another one, the test
 * launches that one too, then prints the visible text and writes a PNG of the window. The process
 * exit code is 0 only when the JUnit run succeeded.
 */
package com.obsator.incaseof.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;
import stubs.backend.BackendStub;

/**
 * The start: Robolectric plays the phone. It starts the backend stand-in, lets Robolectric create the
 * application and launch the manifest's launcher activity, prints what the screen shows and saves a
 * screenshot under target/.
 */
public class StartApp {
    /**
     * Read from -Dincaseof.port and defaults to 8089 when the property is unset.
     */
    static final int PORT = Integer.getInteger("incaseof.port", 8089);

    public static void main(String[] args) throws Exception {
        BackendStub.start(PORT);
        // Set before the JUnit run so it is already in place when Robolectric creates the
        // application inside Phone.
        System.setProperty("incaseof.backend", "http://127.0.0.1:" + PORT);
        // Running Phone through JUnitCore lets RobolectricTestRunner build the Android
        // environment. Failures are collected in the Result instead of being thrown.
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure f : result.getFailures()) {
            // JUnitCore prints nothing by itself, so each failure's full stack trace is written
            // out here.
            System.out.println(f.getTrace());
        }
        // The backend is stopped before System.exit, which would otherwise end the process with
        // its server still bound.
        BackendStub.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes Robolectric render views with real drawing code, so root.draw in
     * show produces actual pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // Must run before any activity starts, so that the default FirebaseApp exists when the
            // app asks for it.
            PushTokenShadow.start(context);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = launch(intent);
            // Robolectric records an activity's startActivity call but does not run the target.
            // Only one such hop is followed, and an intent with no component is not launched.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = launch(next);
            }
            show(activity);
        }

        @SuppressWarnings("unchecked")
        static Activity launch(Intent intent) throws Exception {
            // The intent is passed to buildActivity so its extras reach the launched activity.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Twenty rounds of idling plus a 100 ms sleep give background threads about two
            // seconds to post results back to the main looper. The final idle runs whatever
            // arrived during the last sleep.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        }

        static void show(Activity activity) throws Exception {
            System.out.println("== screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
            View root = activity.getWindow().getDecorView();
            print(root);
            File png = new File("target/start-screen.png");
            // If layout left the decor view at zero width or height, 480x800 is used instead,
            // because createBitmap rejects a zero dimension.
            int w = root.getWidth() > 0 ? root.getWidth() : 480;
            int h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        }

        /**
         * Walks the tree depth-first in child order. A view that is not shown (itself or any
         * ancestor not visible) is skipped together with its whole subtree.
         */
        static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            // A WebView holds no TextViews, so what ShadowWebView recorded is printed instead: the
            // last loaded URL and the last HTML given to loadDataWithBaseURL.
            if (view instanceof WebView) {
                ShadowWebView web = shadowOf((WebView) view);
                System.out.println("[WebView] url: " + web.getLastLoadedUrl());
                if (web.getLastLoadDataWithBaseURL() != null) {
                    System.out.println("[WebView] html:\n" + web.getLastLoadDataWithBaseURL().data);
                }
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                // Buttons and EditTexts are TextViews too, so their labels are printed with their
                // class name. Empty text is skipped.
                System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
