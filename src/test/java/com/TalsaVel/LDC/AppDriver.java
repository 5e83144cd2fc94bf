package com.TalsaVel.LDC;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.utils.AES;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start and the tests: the stand-in API server on this machine (the
 * settings ldc.baseUrl and ldc.uploadHost point the app at it), starting the activities the app
 * asks for, running the main looper while the app waits on the network, and screenshots.
 * Call server() from @BeforeClass, before the Application is created.
 */
public class AppDriver {
    private static StubServer server;

    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("ldc.baseUrl", server.baseUrl());
            System.setProperty("ldc.uploadHost", server.uploadHost());
        }
        return server;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // A device's MediaPlayer only logs a call made in the wrong state; so does this one.
        // (Robolectric clears the listener after each test, so it is set again here.)
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the activity that from asked for last (as the system would), or fails. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started from " + from.getClass().getSimpleName());
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(cls, intent);
    }

    /** Hands child's result back to parent, which started it for a result (as the system would). */
    public static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's network calls are real). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Calls the stand-in server directly (GET: form as the query); returns the reply's text. */
    public static String api(String method, String path, String form) throws Exception {
        boolean get = method.equals("GET");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path.substring(1)
                + (get ? "?" + form : "")).openConnection();
        c.setRequestMethod(method);
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in through PUT /user/login (as Login sends it), then restores the login as the app's start does. */
    public static LoginBean.DataBean login(String phone, String password) throws Exception {
        LoginBean bean = new Gson().fromJson(api("PUT", "/user/login", "phoneNum=" + phone + "&password="
                + URLEncoder.encode(AES.getInstance().encrypt(password), "UTF-8")), LoginBean.class);
        HZAppUtil.saveLoginInfo(bean.data);
        HZAppUtil.getLoginInfo();
        return bean.data;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(View v) {
        v.performClick();
        idle();
    }

    /** A finger drag across v (its own coordinates) in 10 steps, held still before lifting (no fling). */
    public static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** Lays the window out at the device size and saves it as target/screens/name.png. */
    public static File shot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        idle();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The view tree with ids and texts, for the start's printout. */
    public static void dump(View v, String indent, StringBuilder out) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getVisibility() == View.VISIBLE) {
            out.append(indent).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
                }
            }
        }
    }
}
