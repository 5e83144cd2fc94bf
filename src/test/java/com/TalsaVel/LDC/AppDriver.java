package com.TalsaVel.LDC;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.utils.AES;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start and the tests: the stand-in API server on this machine (the
 * settings ldc.baseUrl, ldc.uploadHost and ldc.logoUrl point the app at it), starting the
 * activities the app asks for, running the main looper while the app waits on the network, and
 * screenshots.
 * Call server() from @BeforeClass, before the Application is created.
 */
public class AppDriver {
    private static StubServer server;

    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("ldc.baseUrl", server.baseUrl());
            System.setProperty("ldc.uploadHost", server.uploadHost());
            System.setProperty("ldc.logoUrl", server.baseUrl());
        }
        return server;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // A device's MediaPlayer only logs a call made in the wrong state; so does this one.
        // (Robolectric clears the listener after each test, so it is set again here.)
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Robolectric's native graphics fill their JNI class cache on first use, and two threads doing
        // so at once (the app decodes pictures off the main thread) abort the JVM: fill it here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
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

    /** Hands the finished child's result back to parent, which started it for a result (as the system would). */
    public static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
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

    /** Runs the main looper for ms of its clock (posted and delayed work falls due). */
    public static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One call to the stand-in server, to set up or check its state (form: name, value, ...). */
    public static JsonObject api(String method, String path, String... form) throws Exception {
        HttpUrl.Builder url = HttpUrl.get(server.baseUrl()).newBuilder(path.substring(1));
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            if (method.equals("GET")) url.addQueryParameter(form[i], form[i + 1]);
            else body.add(form[i], form[i + 1]);
        }
        Request.Builder r = new Request.Builder().url(url.build());
        if (!method.equals("GET")) r.method(method, body.build());
        try (Response res = new OkHttpClient().newCall(r.build()).execute()) {
            return JsonParser.parseString(res.body().string()).getAsJsonObject();
        }
    }

    /** PUT /user/login as Login sends it; the server's reply (the app keeps nothing). */
    public static JsonObject loginReply(String phone, String password) throws Exception {
        return api("PUT", "/user/login", "phoneNum", phone, "password", AES.getInstance().encrypt(password));
    }

    /** Logs in through the server, then restores the login as the app's start does. */
    public static LoginBean.DataBean login(String phone, String password) throws Exception {
        LoginBean.DataBean user = new Gson().fromJson(loginReply(phone, password).get("data"), LoginBean.DataBean.class);
        HZAppUtil.saveLoginInfo(user);
        HZAppUtil.getLoginInfo();
        return user;
    }

    /** The program's start for a returning user: StartActivity goes on to the main screen. */
    public static MainActivity startApp() throws Exception {
        return (MainActivity) next(launch(StartActivity.class));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(View v) {
        v.performClick();
        idle();
    }

    public static void tap(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of row i as the list's adapter draws it, in its view id. */
    public static String row(ListView lv, int i, int id) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    /** The resource the image was made from. */
    public static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the latest "提示" dialog. */
    public static String dialogText() {
        return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.tips1)).getText().toString();
    }

    /** Taps the positive button of the latest AlertDialog. */
    public static void yes() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The latest popup the app shows. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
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

    /** A pull down (dy > 0, refresh) or up (load more) from the middle of a PullToRefreshLayout. */
    public static void pull(View v, float dy) {
        drag(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f + dy);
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
