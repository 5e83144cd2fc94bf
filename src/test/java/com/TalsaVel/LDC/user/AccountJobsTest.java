package com.TalsaVel.LDC.user;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.TalsaVel.LDC.AppDriver;
import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.mine.setting.ModifyPassword;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.utils.AES;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.MyLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StubServer;

import static com.TalsaVel.LDC.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the Mine tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    public static final String PASSWORD = "pw1234";
    static StubServer server;
    static final AtomicInteger seq = new AtomicInteger((int) (System.nanoTime() % 1000000));

    @BeforeClass
    public static void server() throws Exception {
        server = AppDriver.server();
    }

    /** As in a new process: no user in memory, location not reported yet; permissions granted. */
    @Before
    public void freshProcess() {
        UserInfoModel.setData(null);
        MyLocation.isFirst = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets the app's replies still on their way land in this test, then leaves no user behind. */
    @After
    public void settle() throws Exception {
        Thread.sleep(300);
        AppDriver.idle();
        freshProcess();
    }

    public static String newPhone() {
        return "136" + String.format("%08d", seq.incrementAndGet() % 100000000);
    }

    /** A returning user's start (intro seen, city chosen), then the Mine tab. */
    public static MainActivity mineTab() throws Exception {
        MyApplication.editor.putBoolean("isFrist", false).putString("CityName", "天河区").putString("CityId", "440106").commit();
        MainActivity main = startApp();
        tap(main, R.id.tab_ll4);
        return main;
    }

    /** Taps "get code"; the code the server then sends. */
    public static String smsCode(Activity a, String phone) throws Exception {
        int sent = server.smsLog().size();
        tap(a, R.id.get_sms_code);
        AppDriver.waitFor("SMS code", () -> server.smsLog().size() > sent);
        return server.lastSmsCode(phone);
    }

    static void logIn(Activity login, String phone, String password) throws Exception {
        type(login, R.id.mobile, phone);
        type(login, R.id.password, password);
        tap(login, R.id.login);
    }

    static String aes(String s) throws Exception {
        return AES.getInstance().encrypt(s);
    }

    /** The server's code for this login (the app keeps nothing). */
    static long loginCode(String phone, String password) throws Exception {
        return loginReply(phone, password).get("code").getAsLong();
    }

    /** A new user on the server, password PASSWORD. */
    public static LoginBean.DataBean register(int role) throws Exception {
        String phone = newPhone();
        api("POST", "/captcha/phone", "type", "101", "phoneNum", aes(phone));
        JsonObject o = api("POST", "/user/register", "phoneNum", phone, "password", aes(PASSWORD),
                "captcha", server.lastSmsCode(phone), "role", "" + role);
        return new Gson().fromJson(o.get("data"), LoginBean.DataBean.class);
    }

    /** A new user, logged in and saved as Login leaves it. */
    public static LoginBean.DataBean loggedIn(int role) throws Exception {
        LoginBean.DataBean u = register(role);
        UserInfoModel.setData(u);
        HZAppUtil.saveLoginInfo(u);
        return u;
    }

    /** The colour in the middle of what v shows. */
    public static int centre(ImageView v) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Same colour, give or take what a 16-bit picture loses. */
    public static boolean near(int a, int b) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 8) return false;
        }
        return true;
    }

    /** No saved setting holds the password as typed. */
    static void notKeptPlain(String password) {
        assertFalse(MyApplication.sharedPreferences.getAll().containsValue(password));
    }

    public static byte[] file(String url) throws Exception {
        try (Response res = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return res.body().bytes();
        }
    }

    /** Mine → log in → sign up with the code the server sent; Mine then shows the new user. */
    @Test
    public void signUpAsStudentAndAsCoach() throws Exception {
        for (int role = 1; role <= 2; role++) {
            freshProcess();
            MainActivity main = mineTab();
            tap(main, R.id.to_login);
            Activity login = AppDriver.next(main);
            tap(login, R.id.regedit);
            Activity reg = AppDriver.next(login);
            if (role == 2) tap(reg, R.id.coach);
            String phone = newPhone();
            type(reg, R.id.phone_number, phone);
            type(reg, R.id.sms_code, smsCode(reg, phone));
            type(reg, R.id.password, PASSWORD);
            type(reg, R.id.password2, PASSWORD);
            tap(reg, R.id.regedit);
            AppDriver.waitFor("sign-up", reg::isFinishing);
            returnTo(login, reg);
            returnTo(main, login);
            assertEquals("用户" + phone.substring(7), AppDriver.text(main, R.id.username));
            assertEquals(role, UserInfoModel.getUserData().role);
            assertEquals(0, loginCode(phone, PASSWORD));
            notKeptPlain(PASSWORD);
        }
        assertEquals(2, UserInfoModel.getUserData().coachInfo.prices.size());
    }

    /** Sign-up checks: each missing or mismatched field has its message, nothing is sent; a wrong code: the server's message. */
    @Test
    public void signUpChecks() throws Exception {
        Activity reg = AppDriver.launch(Regedit.class);
        int sms = server.smsLog().size();
        tap(reg, R.id.get_sms_code);
        assertEquals("请输入手机号", toast());
        type(reg, R.id.phone_number, "1360000");
        tap(reg, R.id.get_sms_code);
        assertEquals("请输入正确的手机号", toast());
        tap(reg, R.id.regedit);
        assertEquals("请输入验证码", toast());
        type(reg, R.id.sms_code, "123456");
        tap(reg, R.id.regedit);
        assertEquals("请输入密码", toast());
        type(reg, R.id.password, "a1");
        type(reg, R.id.password2, "a2");
        tap(reg, R.id.regedit);
        assertEquals("两次输入的密码不一致", toast());
        Thread.sleep(200);
        AppDriver.idle();
        assertEquals(sms, server.smsLog().size());
        assertEquals(20002, loginCode("1360000", "a1"));
        String phone = newPhone();
        type(reg, R.id.phone_number, phone);
        type(reg, R.id.password2, "a1");
        tap(reg, R.id.regedit);
        AppDriver.waitFor("server's answer", () -> "验证码错误".equals(toast()));
        assertNull(UserInfoModel.getUserData());
        assertEquals(20002, loginCode(phone, "a1"));
    }

    /** Mine → log in; Mine shows the name and the avatar the server keeps. */
    @Test
    public void logInShowsNameAndAvatar() throws Exception {
        LoginBean.DataBean u = register(1);
        api("PUT", "/user/info/update", "userId", u.userId, "token", u.token, "avatar", "seed/avatar-2.png", "nickname", "小明");
        MainActivity main = mineTab();
        tap(main, R.id.to_login);
        Activity login = AppDriver.next(main);
        logIn(login, u.phoneNum, PASSWORD);
        AppDriver.waitFor("login", login::isFinishing);
        returnTo(main, login);
        assertEquals("小明", AppDriver.text(main, R.id.username));
        notKeptPlain(PASSWORD);
        assertEquals(PASSWORD, AppDriver.text(AppDriver.launch(Login.class), R.id.password));
        byte[] png = file(server.baseUrl() + "file/seed/avatar-2.png");
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
        int avatar = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        ImageView head = main.findViewById(R.id.head_img);
        AppDriver.waitFor("avatar", () -> near(centre(head), avatar));
    }

    /** Log in from the prompt of a login-gated entry: Mine then shows the user too. */
    @Test
    public void logInFromPrompt() throws Exception {
        LoginBean.DataBean u = register(1);
        MainActivity main = mineTab();
        tap(main, R.id.favorites);
        yes();
        Activity login = AppDriver.next(main);
        logIn(login, u.phoneNum, PASSWORD);
        AppDriver.waitFor("login", login::isFinishing);
        returnTo(main, login);
        assertEquals(u.nickname, AppDriver.text(main, R.id.username));
    }

    /** Login errors: empty fields have their message; a wrong password or unknown phone the server's. */
    @Test
    public void logInErrors() throws Exception {
        LoginBean.DataBean u = register(1);
        Activity login = AppDriver.launch(Login.class);
        tap(login, R.id.clear_text);
        tap(login, R.id.login);
        assertEquals("请输入手机号", toast());
        logIn(login, u.phoneNum, "");
        assertEquals("请输入密码", toast());
        logIn(login, u.phoneNum, "wrong");
        AppDriver.waitFor("server's answer", () -> "密码错误".equals(toast()));
        logIn(login, newPhone(), PASSWORD);
        AppDriver.waitFor("server's answer", () -> "该手机号未注册".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(UserInfoModel.getUserData());
    }

    /** Log in → forgot password, with an SMS code; then the new password logs in, the old one not. */
    @Test
    public void resetForgottenPassword() throws Exception {
        LoginBean.DataBean u = register(1);
        MainActivity main = mineTab();
        tap(main, R.id.to_login);
        Activity login = AppDriver.next(main);
        tap(login, R.id.forget_password);
        Activity forget = AppDriver.next(login);
        type(forget, R.id.phone_number, u.phoneNum);
        type(forget, R.id.sms_code, smsCode(forget, u.phoneNum));
        type(forget, R.id.password, "new789");
        type(forget, R.id.password2, "new789");
        tap(forget, R.id.confirm);
        AppDriver.waitFor("reset", () -> "密码修改成功".equals(toast()));
        notKeptPlain("new789");
        tap(forget, R.id.left);
        logIn(login, u.phoneNum, PASSWORD);
        AppDriver.waitFor("server's answer", () -> "密码错误".equals(toast()));
        logIn(login, u.phoneNum, "new789");
        AppDriver.waitFor("login", login::isFinishing);
        returnTo(main, login);
        assertEquals(u.nickname, AppDriver.text(main, R.id.username));
    }

    /** Mine → settings → change password while logged in, with the code the server sent (a made-up one
     *  changes nothing); the next login has the new password. */
    @Test
    public void modifyPassword() throws Exception {
        LoginBean.DataBean u = loggedIn(1);
        MainActivity main = mineTab();
        tap(main, R.id.setting);
        Activity setting = AppDriver.next(main);
        tap(setting, R.id.modify_password);
        Activity modify = AppDriver.next(setting);
        type(modify, R.id.phone_number, u.phoneNum);
        String code = smsCode(modify, u.phoneNum);
        type(modify, R.id.sms_code, "999999");
        type(modify, R.id.password, "new456");
        type(modify, R.id.password2, PASSWORD);
        tap(modify, R.id.confirm);
        AppDriver.waitFor("server's answer", () -> "验证码错误".equals(toast()));
        type(modify, R.id.sms_code, code);
        tap(modify, R.id.confirm);
        AppDriver.waitFor("changed", () -> "密码修改成功".equals(toast()));
        assertEquals(0, loginCode(u.phoneNum, "new456"));
        assertEquals(20001, loginCode(u.phoneNum, PASSWORD));
        notKeptPlain("new456");
        assertEquals("new456", AppDriver.text(AppDriver.launch(Login.class), R.id.password));
    }

    /** Password checks: the message names the empty field; a wrong old password or code changes nothing. */
    @Test
    public void passwordChecks() throws Exception {
        LoginBean.DataBean u = loggedIn(1);
        Activity modify = AppDriver.launch(ModifyPassword.class);
        type(modify, R.id.phone_number, u.phoneNum);
        type(modify, R.id.sms_code, "1");
        tap(modify, R.id.confirm);
        assertEquals("请输入新密码", toast());
        type(modify, R.id.password, "x1");
        tap(modify, R.id.confirm);
        assertEquals("请输入原密码", toast());
        type(modify, R.id.password2, "not-it");
        tap(modify, R.id.confirm);
        AppDriver.waitFor("server's answer", () -> "原密码错误".equals(toast()));
        Activity forget = AppDriver.launch(ForgetPassword.class);
        type(forget, R.id.phone_number, u.phoneNum);
        type(forget, R.id.sms_code, "000000");
        type(forget, R.id.password, "x2");
        type(forget, R.id.password2, "x2");
        tap(forget, R.id.confirm);
        AppDriver.waitFor("server's answer", () -> "验证码错误".equals(toast()));
        assertEquals(0, loginCode(u.phoneNum, PASSWORD));
    }

    /** Settings → log out; Mine offers to log in, a gated entry asks to, the next start has no user. */
    @Test
    public void logOut() throws Exception {
        loggedIn(1);
        MainActivity main = mineTab();
        tap(main, R.id.setting);
        Activity setting = AppDriver.next(main);
        tap(setting, R.id.logout);
        returnTo(main, setting);
        assertEquals(View.VISIBLE, main.findViewById(R.id.to_login).getVisibility());
        tap(main, R.id.favorites);
        assertEquals("您还没有登录，是否现在登录？", dialogText());
        RuntimeEnvironment.getApplication().onCreate();
        assertNull(UserInfoModel.getUserData());
    }

    /** The next start restores the saved login and reports the location with it. */
    @Test
    public void startRestoresLoginAndReportsLocation() throws Exception {
        LoginBean.DataBean u = loggedIn(1);
        UserInfoModel.setData(null);
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity main = mineTab();
        assertEquals(u.nickname, AppDriver.text(main, R.id.username));
        AppDriver.waitFor("location saved", () -> ShadowLog.getLogsForTag("MyLocation").stream()
                .anyMatch(l -> l.msg.startsWith("{\"code\":0")));
    }

    /** A token the server no longer takes (logged in elsewhere) leads back to the login screen. */
    @Test
    public void expiredTokenLeadsToLogin() throws Exception {
        LoginBean.DataBean u = loggedIn(1);
        assertEquals(0, loginCode(u.phoneNum, PASSWORD));
        MainActivity main = mineTab();
        tap(main, R.id.head_img_ll);
        Activity info = AppDriver.next(main);
        AppDriver.waitFor("expiry", () -> ShadowAlertDialog.getLatestDialog() != null
                && "登录已过期，请重新登录".equals(dialogText()));
        yes();
        assertEquals(Login.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        RuntimeEnvironment.getApplication().onCreate();
        assertNull(UserInfoModel.getUserData());
    }
}
