/*
 * Checks OkHttpUtils against the server AppDriver starts. BASE_URL must equal that server's
 * address, and a GET must deliver its reply body to onSuccess. errorOpera must choose a dialog, a
 * toast or nothing by code range. A DELETE answered with a 502 page must reach onSuccess and then
 * all(). The results arrive asynchronously, so tests wait with AppDriver.waitFor, or run
 * AppDriver.idle before reading dialogs.
 */
package com.TalsaVel.LDC.utils.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.TalsaVel.LDC.AppDriver;
import com.TalsaVel.LDC.content.ArticleJobsTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.server();
    }

    @Test
    public void aRequestGoesToTheServerInTheSetting() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        assertEquals(AppDriver.server().baseUrl(), OkHttpUtils.BASE_URL);
        // A one-slot array lets the anonymous callback hand back the body, since it can only
        // capture effectively final locals.
        final String[] result = new String[1];
        OkHttpUtils.get(a, new Handler(), "/image/banner/list", "type=1", new OKHttpImp() {
            @Override
            public void onSuccess(String r) {
                result[0] = r;
            }
        });
        AppDriver.waitFor("the banner list", () -> result[0] != null);
        JSONObject json = new JSONObject(result[0]);
        assertEquals(0, json.getInt("code"));
        assertEquals(1, json.getJSONArray("data").getJSONObject(0).getInt("type"));
    }

    /** The text a tips dialog shows (its 确定 button is not pressed: for 4xxxx it calls System.exit). */
    private static String dialogAfter(Activity a, long code, String message) {
        // Dialogs are compared by identity. If the latest one is unchanged after errorOpera, that
        // code showed no dialog and the helper returns null.
        Dialog before = ShadowDialog.getLatestDialog();
        OkHttpUtils.errorOpera(a, code, message);
        // Runs the posted work so that a dialog shown through the looper exists before it is read.
        AppDriver.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == before) {
            return null;
        }
        assertEquals("确定", ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return AppDriver.dialogText();
    }

    @Test
    public void errorCodesByRange() {
        Activity a = Robolectric.setupActivity(Activity.class);
        // Worked cases: -1 and 30001 show the message as given, 11003 shows a fixed expiry text,
        // and 500 and 12000 show a generic text with the code inserted.
        assertEquals("not open", dialogAfter(a, -1, "not open"));
        assertEquals("登录已过期，请重新登录", dialogAfter(a, 11003, "token"));
        assertEquals("错误代码500,如有疑问请联系客服", dialogAfter(a, 500, "x"));
        assertEquals("错误代码12000,如有疑问请联系客服", dialogAfter(a, 12000, "x"));
        // 20001 gives a toast with the server's message instead of a dialog; 50001 gives neither.
        assertNull(dialogAfter(a, 20001, "wrong code"));
        assertEquals("wrong code", AppDriver.toast());
        assertEquals("busy", dialogAfter(a, 30001, "busy"));
        assertEquals("old version", dialogAfter(a, 40001, "old version"));
        assertNull(dialogAfter(a, 50001, "ignored"));
        // Exactly one toast across all calls, the 20001 one, so no other code toasts as well.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** A delete answered with an error page hands the page to the caller as get and post do. */
    @Test
    public void aDeleteAnsweredWithAnErrorPage() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        List<String> got = new ArrayList<>();
        HttpServer s = ArticleJobsTest.answering(new ArrayList<>(), 502, "<html><body>502 Bad Gateway</body></html>");
        try {
            OkHttpUtils.delete(a, new Handler(), "/user/favorites/cancel", new FormBody.Builder(), new OKHttpImp() {
                public void onSuccess(String r) { got.add(r); }
                public void all() { got.add("all"); }
            });
            AppDriver.waitFor("the answer", () -> got.size() == 2);
        } finally {
            // Done in finally so later tests reach the shared server even if the wait times out;
            // the error server is stopped right after.
            OkHttpUtils.BASE_URL = AppDriver.server().baseUrl();
            s.stop(0);
        }
        assertEquals("all", got.get(1));
    }
}
