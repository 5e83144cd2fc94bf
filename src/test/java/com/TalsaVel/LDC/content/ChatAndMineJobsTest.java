/*
 * Runs the chat, message-centre, share and settings jobs from the app's start, for a user who is
 * logged out or already logged in from an earlier session. start reuses
 * ArticleJobsTest.returningUser for area 110100 and, given a phone, logs in through AppDriver,
 * asks the server for the chat token and stores it under RMToken before MainActivity starts. The
 * tests then drive taps through AppDriver and read back what the RongIM instance recorded: current
 * user, chat target and title, conversation-list opens. Chat ids of users are their ids run
 * through the AES helper.
 */
package com.TalsaVel.LDC.content;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.TalsaVel.LDC.AppDriver;
import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.coach.CoachDetail;
import com.TalsaVel.LDC.content.mine.setting.AboutUs;
import com.TalsaVel.LDC.user.Login;
import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.utils.AES;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.RongIM;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chat, about us / version and share: from the app's start, through the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndMineJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.server();
    }

    /**
     * Starts the app for a returning user, logged in with that phone in an earlier session, with the
     * chat token got as Login does (null: not logged in).
     */
    static MainActivity start(String phone) throws Exception {
        // returningUser clears every preference, so the token has to be written after it, not
        // before.
        ArticleJobsTest.returningUser("110100");
        if (phone != null) {
            // Every test account here uses the same password, 123456.
            LoginBean.DataBean user = AppDriver.login(phone, "123456");
            // The token endpoint takes the user id and login token, and its data field is the chat
            // token string, committed so the app finds it at start.
            MyApplication.editor.putString("RMToken", AppDriver.api("GET", "/common/rongcloud/user/token",
                    "userId", user.userId, "token", user.token).get("data").getAsString()).commit();
        }
        return AppDriver.startApp();
    }

    @Test
    public void loginConnectsChatAndMessageCentreOpens() throws Exception {
        MainActivity main = start(null);
        AppDriver.tap(main, R.id.tab_ll4);
        View mine = main.mineFragment.view;
        AppDriver.click(mine.findViewById(R.id.to_login));
        Activity login = AppDriver.next(main);
        assertTrue(login instanceof Login);
        AppDriver.type(login, R.id.mobile, "13800000002");
        AppDriver.type(login, R.id.password, "123456");
        AppDriver.tap(login, R.id.login);
        // Chat connects after the login, so the test waits for a current user to appear.
        AppDriver.waitFor("chat connected", () -> RongIM.getInstance().getCurrentUserId() != null);
        String token = MyApplication.sharedPreferences.getString("RMToken", "");
        assertTrue(token, token.startsWith("rc-2-"));
        // The current user id reported by RongIM is the stored token itself.
        assertEquals(token, RongIM.getInstance().getCurrentUserId());
        AppDriver.click(mine.findViewById(R.id.message_center));
        // The message centre opens the conversation list exactly once.
        assertEquals(1, RongIM.getInstance().getConversationListStarts());
    }

    @Test
    public void coachMessageShowsRedDotAndContactCoachOpensChat() throws Exception {
        MainActivity main = start("13800000002");
        AppDriver.waitFor("chat connected", () -> RongIM.getInstance().getCurrentUserId() != null);
        AppDriver.tap(main, R.id.tab_ll1);
        ListView coaches = main.findViewById(R.id.coach_list);
        AppDriver.waitFor("coaches", () -> coaches.getCount() > 0);
        ArticleJobsTest.tapRow(coaches, 0);
        // peek leaves the started intent in place, so AppDriver.next can still take the coach
        // detail further down.
        String coachId = shadowOf(main).peekNextStartedActivity().getStringExtra("coachId");
        // The chat id of a coach is the coach id encrypted with the AES helper.
        String chatId = AES.getInstance().encrypt(coachId);
        // The coach writes first: the Mine tab shows the red dot, and the name comes from the server.
        RongIM.getInstance().receiveMessage(chatId);
        AppDriver.idle();
        View redPoint = main.mineFragment.view.findViewById(R.id.red_point);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        // The sender's name arrives later from the server, so the test waits until it is not
        // empty.
        AppDriver.waitFor("sender's name", () -> !RongIM.getInstance().getUserInfo(chatId).getName().isEmpty());
        String name = RongIM.getInstance().getUserInfo(chatId).getName();
        Activity detail = AppDriver.next(main);
        assertTrue(detail instanceof CoachDetail);
        AppDriver.waitFor("coach detail", () -> AppDriver.text(detail, R.id.coach_name).equals(name));
        AppDriver.tap(detail, R.id.consultate_online);
        // Online consulting opens a chat under the encrypted id and the name from the server, and
        // clears the red dot.
        assertEquals(chatId, RongIM.getInstance().getLastChatTargetId());
        assertEquals(name, RongIM.getInstance().getLastChatTitle());
        assertEquals(View.GONE, redPoint.getVisibility());
    }

    @Test
    public void coachContactsStudentFromOrder() throws Exception {
        // The account is a coach's, so the order list shows the coach's students.
        MainActivity main = start("13900000013");
        AppDriver.tap(main, R.id.tab_ll4);
        AppDriver.click(main.mineFragment.view.findViewById(R.id.reservation_manager));
        Activity orders = AppDriver.next(main);
        ListView list = orders.findViewById(R.id.reservation_listview);
        AppDriver.waitFor("orders", () -> list.getCount() > 0);
        ArticleJobsTest.tapRow(list, 0);
        Activity order = AppDriver.next(orders);
        // The order's detail fills in after its request returns; an empty name means it is still
        // loading.
        AppDriver.waitFor("order", () -> !AppDriver.text(order, R.id.name).isEmpty());
        AppDriver.tap(order, R.id.avatar);
        // The student of the order (张同学, user 1), under the encrypted id.
        assertEquals("张同学", RongIM.getInstance().getLastChatTitle());
        // Decrypting the chat target gives back the student's plain user id.
        assertEquals("1", AES.getInstance().decrypt(RongIM.getInstance().getLastChatTargetId()));
    }

    @Test
    public void loggedInElsewhereAsksToLogInAgain() throws Exception {
        MainActivity main = start("13800000002");
        AppDriver.waitFor("chat connected", () -> RongIM.getInstance().getCurrentUserId() != null);
        // Being logged in on another device shows a dialog; confirming it starts MainActivity
        // again and finishes the current one.
        RongIM.getInstance().kickOffline();
        AppDriver.idle();
        assertEquals("用户账户在其他设备登录,请重新登陆", AppDriver.dialogText());
        AppDriver.yes();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareAboutUsAndVersion() throws Exception {
        MainActivity main = start(null);
        AppDriver.tap(main, R.id.tab_ll4);
        View mine = main.mineFragment.view;
        AppDriver.click(mine.findViewById(R.id.share));
        // The share job is answered as cancelled, which the toast reports.
        assertEquals("WEIXIN 分享已取消", AppDriver.toast());
        AppDriver.click(mine.findViewById(R.id.setting));
        Activity setting = AppDriver.next(main);
        AppDriver.tap(setting, R.id.version);
        assertEquals("敬请期待", AppDriver.toast());
        AppDriver.tap(setting, R.id.about_us);
        Activity about = AppDriver.next(setting);
        assertTrue(about instanceof AboutUs);
        // The about screen shows the app's version text.
        assertEquals("1.0 版本", AppDriver.text(about, R.id.version));
    }
}
