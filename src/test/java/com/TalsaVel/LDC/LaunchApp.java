package com.TalsaVel.LDC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the stand-in API server, then launches the manifest's launcher
 * activity with the real Application, and each activity the app starts on its own, saving a
 * picture of every screen under target/screens/. Not a test: surefire runs it only on request.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("Stand-in API server: " + AppDriver.server().baseUrl());
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = AppDriver.launch(cls, launch);
        for (int i = 1; activity != null; i++) {
            AppDriver.idle();
            StringBuilder tree = new StringBuilder();
            AppDriver.dump(activity.getWindow().getDecorView(), "  ", tree);
            System.out.println("Screen " + i + ": " + activity.getClass().getName()
                    + " -> " + AppDriver.shot(activity, i + "-" + activity.getClass().getSimpleName()) + "\n" + tree);
            activity = shadowOf(activity).peekNextStartedActivity() == null ? null : AppDriver.next(activity);
        }
    }
}
