package com.TalsaVel.LDC.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.AppDriver;
import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.coach.CoachDetail;
import com.TalsaVel.LDC.content.mine.setting.AboutUs;
import com.TalsaVel.LDC.user.Login;
import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.user.bean.StatusBean;
import com.TalsaVel.LDC.utils.AES;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J17 chat, J34 about us / version, J35 share: from the app's start, through the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndMineJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.server();
    }

    static String call(Request.Builder request) throws Exception {
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /** An earlier session of the app: the seed user logged in and got the chat token (as Login does). */
    static void loggedInBefore(String phone) throws Exception {
        String base = AppDriver.server().baseUrl();
        LoginBean.DataBean user = new Gson().fromJson(call(new Request.Builder().url(base + "user/login")
                .put(new FormBody.Builder().add("phoneNum", phone).add("password", AES.getInstance().encrypt("123456")).build())),
                LoginBean.class).data;
        HZAppUtil.saveLoginInfo(user);
        MyApplication.editor.putString("RMToken", new Gson().fromJson(call(new Request.Builder()
                .url(base + "common/rongcloud/user/token?userId=" + user.userId + "&token=" + user.token)), StatusBean.class).data).commit();
    }

    /** Starts the app for a returning user, logged in with that phone (null: not logged in). */
    static MainActivity start(String phone) throws Exception {
        ArticleJobsTest.returningUser("110100");
        if (phone != null) {
            loggedInBefore(phone);
            HZAppUtil.getLoginInfo(); // as at the app's start
        }
        return ArticleJobsTest.launch();
    }

    @Test
    public void loginConnectsChatAndMessageCentreOpens() throws Exception {
        MainActivity main = start(null);
        AppDriver.click(main.findViewById(R.id.tab_ll4));
        View mine = main.mineFragment.view;
        AppDriver.click(mine.findViewById(R.id.to_login));
        Activity login = AppDriver.next(main);
        assertTrue(login instanceof Login);
        ((EditText) login.findViewById(R.id.mobile)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        AppDriver.click(login.findViewById(R.id.login));
        AppDriver.waitFor("chat connected", () -> RongIM.getInstance().getCurrentUserId() != null);
        String token = MyApplication.sharedPreferences.getString("RMToken", "");
        assertTrue(token, token.startsWith("rc-2-"));
        assertEquals(token, RongIM.getInstance().getCurrentUserId());
        AppDriver.click(mine.findViewById(R.id.message_center));
        assertEquals(1, RongIM.getInstance().getConversationListStarts());
    }

    @Test
    public void coachMessageShowsRedDotAndContactCoachOpensChat() throws Exception {
        MainActivity main = start("13800000002");
        AppDriver.waitFor("chat connected", () -> RongIM.getInstance().getCurrentUserId() != null);
        AppDriver.click(main.findViewById(R.id.tab_ll1));
        ListView coaches = main.findViewById(R.id.coach_list);
        AppDriver.waitFor("coaches", () -> coaches.getCount() > 0);
        ArticleJobsTest.tapRow(coaches, 0);
        String coachId = shadowOf(main).peekNextStartedActivity().getStringExtra("coachId");
        String chatId = AES.getInstance().encrypt(coachId);
        // The coach writes first: the Mine tab shows the red dot, and the name comes from the server.
        RongIM.getInstance().receiveMessage(chatId);
        AppDriver.idle();
        View redPoint = main.mineFragment.view.findViewById(R.id.red_point);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        AppDriver.waitFor("sender's name", () -> !RongIM.getInstance().getUserInfo(chatId).getName().isEmpty());
        String name = RongIM.getInstance().getUserInfo(chatId).getName();
        Activity detail = AppDriver.next(main);
        assertTrue(detail instanceof CoachDetail);
        AppDriver.waitFor("coach detail", () -> AppDriver.text(detail, R.id.coach_name).equals(name));
        AppDriver.click(detail.findViewById(R.id.consultate_online));
        assertEquals(chatId, RongIM.getInstance().getLastChatTargetId());
        assertEquals(name, RongIM.getInstance().getLastChatTitle());
        assertEquals(View.GONE, redPoint.getVisibility());
    }

    @Test
    public void coachContactsStudentFromOrder() throws Exception {
        MainActivity main = start("13900000013");
        AppDriver.click(main.findViewById(R.id.tab_ll4));
        AppDriver.click(main.mineFragment.view.findViewById(R.id.reservation_manager));
        Activity orders = AppDriver.next(main);
        ListView list = orders.findViewById(R.id.reservation_listview);
        AppDriver.waitFor("orders", () -> list.getCount() > 0);
        ArticleJobsTest.tapRow(list, 0);
        Activity order = AppDriver.next(orders);
        AppDriver.waitFor("order", () -> !AppDriver.text(order, R.id.name).isEmpty());
        AppDriver.click(order.findViewById(R.id.avatar));
        // The student of the order (张同学, user 1), under the encrypted id.
        assertEquals("张同学", RongIM.getInstance().getLastChatTitle());
        assertEquals("1", AES.getInstance().decrypt(RongIM.getInstance().getLastChatTargetId()));
    }

    @Test
    public void loggedInElsewhereAsksToLogInAgain() throws Exception {
        MainActivity main = start("13800000002");
        AppDriver.waitFor("chat connected", () -> RongIM.getInstance().getCurrentUserId() != null);
        RongIM.getInstance().kickOffline();
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("用户账户在其他设备登录,请重新登陆", ((TextView) dialog.findViewById(R.id.tips1)).getText().toString());
        AppDriver.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareAboutUsAndVersion() throws Exception {
        MainActivity main = start(null);
        AppDriver.click(main.findViewById(R.id.tab_ll4));
        View mine = main.mineFragment.view;
        AppDriver.click(mine.findViewById(R.id.share));
        assertEquals("WEIXIN 分享已取消", ShadowToast.getTextOfLatestToast());
        AppDriver.click(mine.findViewById(R.id.setting));
        Activity setting = AppDriver.next(main);
        AppDriver.click(setting.findViewById(R.id.version));
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        AppDriver.click(setting.findViewById(R.id.about_us));
        Activity about = AppDriver.next(setting);
        assertTrue(about instanceof AboutUs);
        assertEquals("1.0 版本", AppDriver.text(about, R.id.version));
    }
}
