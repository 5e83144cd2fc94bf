/*
 * Runs the booking jobs: choosing times on the coach's order screen with and without a coupon,
 * paying, my bookings and their order actions, comments and coupons. Times are set by turning the
 * popup's wheels directly in pick, and rows are edited or deleted through the long-press menu.
 * Screen text is checked against the server's own data, which serverList, booking and amount fetch
 * with the logged-in user from UserInfoModel, so each test logs in first. Order actions go through
 * act and expect, which confirm the dialog, return to the reloaded list and reopen the order.
 * Dates are counted from today by day, so bookings fall inside the allowed window.
 */
package com.TalsaVel.LDC.content.coach;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.AppDriver;
import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.content.mine.OrderComment;
import com.TalsaVel.LDC.content.mine.OrderDetail;
import com.TalsaVel.LDC.content.mine.ReservationManagement;
import com.TalsaVel.LDC.content.mine.person.Coupon;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.utils.wheelview.DateTimeUtil;
import com.TalsaVel.LDC.utils.wheelview.view.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.TalsaVel.LDC.AppDriver.*;
import static com.TalsaVel.LDC.content.coach.CoachJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Booking a coach, my bookings, order actions, comments and coupons. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.server();
    }

    /**
     * Today moved by the given number of days; day(-1) is yesterday, and the time of day is kept.
     */
    static Calendar day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /**
     * The date part of the server's startTime, which callers join with " HH:mm".
     */
    static String ymd(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static WheelView wheel(View popup, int id) {
        return popup.findViewById(id);
    }

    /** Turns the wheels of the open time picker to the day and hours and confirms. */
    static void pick(Calendar day, int start, int end) {
        View p = popup();
        // The year wheel starts at 1950, so 2027 is index 77; the month wheel is zero-based like
        // Calendar.MONTH, and the day wheel's index is the day minus 1.
        wheel(p, R.id.year).setCurrentItem(day.get(Calendar.YEAR) - 1950);
        wheel(p, R.id.month).setCurrentItem(day.get(Calendar.MONTH));
        wheel(p, R.id.day).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
        // The hours wheel's index is the start hour and the mins wheel's index is the end hour
        // minus 1, so pick(d, 9, 11) sets indexes 9 and 10.
        wheel(p, R.id.hours).setCurrentItem(start);
        wheel(p, R.id.mins).setCurrentItem(end - 1);
        click(p.findViewById(R.id.confirm));
    }

    static void longPress(ListView lv, int i, int item) {
        // Calls the long-click listener directly with a freshly built row, then taps the dialog's
        // menu; item 0 deletes the row and item 1 edits it.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, i);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        menu.performItemClick(null, item, item);
        AppDriver.idle();
    }

    /** Coach row of the Coach tab, then the price row (price_ll or price2_ll) of its detail. */
    static CoachOrderDetail orderScreen(int coachRow, int priceRow) throws Exception {
        // Starts on the Coach tab, opens the coach at coachRow, then the price row, which opens
        // the order screen for that price.
        MainActivity main = CoachJobsTest.start(R.id.tab_ll1);
        tapRow(CoachJobsTest.coaches(main, 2), coachRow);
        CoachDetail d = CoachJobsTest.detail(main);
        tap(d, priceRow);
        return (CoachOrderDetail) AppDriver.next(d);
    }

    /** The logged-in user's list from the server (the coupon list has no pages). */
    static JsonArray serverList(String path) throws Exception {
        // A page size of 50 lets page 1 hold the user's whole list.
        return api("GET", path, "userId", UserInfoModel.getUserData().userId, "token", UserInfoModel.getUserData().token,
                "pageNum", "1", "pagesize", "50").getAsJsonArray("data");
    }

    static JsonObject booking(String startTime) throws Exception {
        for (JsonElement e : serverList("/trade/booking/list")) {
            // The first booking with that start time, or null if none has it.
            if (e.getAsJsonObject().get("startTime").getAsString().equals(startTime)) return e.getAsJsonObject();
        }
        return null;
    }

    /** What the order is to be paid, after any coupon (the list shows the hourly price). */
    static double amount(JsonObject booking) throws Exception {
        // The detail's amount is what remains to pay after the coupon, unlike the list's hourly
        // price.
        return api("GET", "/trade/booking/detail", "userId", UserInfoModel.getUserData().userId, "token",
                UserInfoModel.getUserData().token, "bookingOrderId", booking.get("id").getAsString())
                .getAsJsonObject("data").get("amount").getAsDouble();
    }

    @Test
    public void bookSlotsWithCouponThenAlipayAnswersUnpaid() throws Exception {
        AppDriver.login("13800000001", "123456");
        CoachOrderDetail od = orderScreen(0, R.id.price_ll);        // 刘教练, 100 元/h
        waitFor("coupon", () -> od.findViewById(R.id.is_use_cupon).getVisibility() == View.VISIBLE);
        // The coupon is worth two hours at 100, shown as ￥200.0.
        assertEquals("￥200.0", text(od, R.id.deductible));
        CheckBox coupon = od.findViewById(R.id.is_use_cupon);
        ListView slots = od.findViewById(R.id.time_list);
        Calendar d1 = day(1), d2 = day(2);

        tap(od, R.id.add_time);
        pick(d1, 9, 11);
        // The 9 to 11 slot is 2 hours, too few for the coupon.
        assertEquals("2", text(od, R.id.alltime));
        click(coupon);                                               // needs 4 hours
        assertEquals("需要预约4小时以上才可使用", toast());
        assertFalse(coupon.isChecked());
        tap(od, R.id.add_time);
        pick(d1, 14, 17);
        // 2 plus 3 hours at 100 comes to 500.
        assertEquals("￥500.0元", text(od, R.id.all_price));
        click(coupon);                                               // 5 h less 2 free
        // The coupon takes 2 of the 5 hours off: 3 × 100 = 300.
        assertEquals("￥300.0元", text(od, R.id.all_price));
        // Each change of the times keeps the coupon's hours off the total.
        longPress(slots, 0, 1);                                      // edit 9–11 to 9–10
        pick(d1, 9, 10);
        // 1 plus 3 hours makes 4; with 2 hours off that is 200.
        assertEquals("4", text(od, R.id.alltime));
        assertEquals("￥200.0元", text(od, R.id.all_price));
        tap(od, R.id.add_time);
        pick(d2, 8, 9);
        // An hour the next day makes 5 hours; less 2 that is 300.
        assertEquals("￥300.0元", text(od, R.id.all_price));
        longPress(slots, 2, 0);                                      // delete it again
        yes();
        // Deleting the added slot leaves two rows and 4 hours, back to 200.
        assertEquals(2, slots.getAdapter().getCount());
        assertEquals("￥200.0元", text(od, R.id.all_price));
        AppDriver.shot(od, "booking");

        tap(od, R.id.airpay);
        // A cancelled Alipay leaves the screen open, and the bookings stay on the server unpaid.
        waitFor("alipay answer", () -> "支付已取消".equals(toast()));
        assertFalse(od.isFinishing());
        JsonObject a = booking(ymd(d1) + " 09:00"), b = booking(ymd(d1) + " 14:00");
        // The list's amount is the hourly price, 100, not what is left to pay.
        assertEquals("刘教练 100 待支付", a.get("nickname").getAsString() + " " + a.get("amount").getAsString()
                + " " + a.get("statusName").getAsString());
        assertEquals("刘教练", b.get("nickname").getAsString());
        // The coupon's 2 free hours went to the slots: 1 h + 3 h at 100 comes to 200.
        assertEquals(200, amount(a) + amount(b), 0);
    }

    @Test
    public void bookWithoutCouponAndPayByWechatAnswersUnpaid() throws Exception {
        AppDriver.login("13800000002", "123456");
        CoachOrderDetail od = orderScreen(1, R.id.price2_ll);       // 王教练 with car, 180 元/h
        waitFor("no coupon", () -> od.findViewById(R.id.no_cupon).getVisibility() == View.VISIBLE);
        tap(od, R.id.add_time);
        pick(day(1), 19, 21);
        // Two hours at 180 with no coupon: 360.
        assertEquals("￥360.0元", text(od, R.id.all_price));
        tap(od, R.id.wechat);
        String at = ymd(day(1)) + " 19:00";
        // The order is booked once the app hands payment to WeChat, which shows in
        // WXPayEntryActivity being started.
        waitFor("WeChat's answer", () -> String.valueOf(shadowOf(od).peekNextStartedActivity()).contains("WXPayEntryActivity"));
        assertEquals("王教练 180 待支付", booking(at).get("nickname").getAsString() + " "
                + booking(at).get("amount").getAsString() + " " + booking(at).get("statusName").getAsString());
        // WeChat answers unpaid (the user cancelled) to the app's WXPayEntryActivity, which shows the result.
        Activity result = AppDriver.next(AppDriver.next(od));
        assertEquals(result.getString(R.string.pay_unfinished), text(result, R.id.tips1));
    }

    @Test
    public void timesBelowTheCouponsHoursTakeItOff() throws Exception {
        AppDriver.login("13800000001", "123456");
        // Opens the order screen directly for coach 13 at 220 an hour with a car, skipping the
        // Coach tab.
        CoachOrderDetail od = AppDriver.launch(CoachOrderDetail.class, new Intent(RuntimeEnvironment.getApplication(),
                CoachOrderDetail.class).putExtra("coachId", "13").putExtra("price", 220d).putExtra("priceTypeCode", "HAS-CAR"));
        waitFor("coupon", () -> od.findViewById(R.id.is_use_cupon).getVisibility() == View.VISIBLE);
        CheckBox coupon = od.findViewById(R.id.is_use_cupon);
        ListView slots = od.findViewById(R.id.time_list);
        Calendar d = day(3);
        tap(od, R.id.add_time);
        pick(d, 7, 9);
        tap(od, R.id.add_time);
        pick(d, 20, 22);
        click(coupon);                                               // 4 h less 2 free
        // 2 plus 2 hours makes 4, the least the coupon allows; with 2 hours off, 2 × 220 = 440.
        assertEquals("￥440.0元", text(od, R.id.all_price));
        longPress(slots, 1, 1);                                      // edit 20–22 to 20–21: 3 h
        pick(d, 20, 21);
        // Dropping to 3 hours takes the coupon off without a tap, and the full 3 × 220 = 660 is
        // shown.
        assertFalse(coupon.isChecked());
        assertEquals("可以抵扣 ￥660.0元", text(od, R.id.deductible_text) + " " + text(od, R.id.all_price));
        longPress(slots, 1, 1);                                      // 20–23: 5 h, coupon on again
        pick(d, 20, 23);
        // 2 plus 3 hours makes 5, so the coupon can be ticked again.
        click(coupon);
        longPress(slots, 0, 0);                                      // delete 07–09: 3 h
        yes();
        // Deleting the 2-hour slot leaves 3 hours, and the coupon goes off once more.
        assertFalse(coupon.isChecked());
        assertEquals("可以抵扣 ￥660.0元", text(od, R.id.deductible_text) + " " + text(od, R.id.all_price));
        tap(od, R.id.airpay);                                        // booked without the coupon
        waitFor("alipay answer", () -> "支付已取消".equals(toast()));
        // With the coupon off, the server charges the whole 3 hours: 660.
        assertEquals(660, amount(booking(ymd(d) + " 20:00")), 0);
    }

    /** Day wheel after turning month then year: the days of the month shown. */
    static void checkDays(View p) {
        WheelView day = wheel(p, R.id.day);
        // Index 77 is 2027; January with index 30 is the 31st.
        wheel(p, R.id.year).setCurrentItem(2027 - 1950);
        wheel(p, R.id.month).setCurrentItem(0);
        day.setCurrentItem(30);
        wheel(p, R.id.month).setCurrentItem(1);                     // February 2027
        // Turning to February 2027 brings day 31 down to 28, the month's last day.
        assertEquals("28", day.getCurrentItemText());
        wheel(p, R.id.year).setCurrentItem(2028 - 1950);
        day.setCurrentItem(28);
        // 2028 is a leap year, so index 28 in its February is the 29th.
        assertEquals("29", day.getCurrentItemText());
        wheel(p, R.id.month).setCurrentItem(2);
        day.setCurrentItem(30);
        // March has 31 days, so index 30 shows 31.
        assertEquals("31", day.getCurrentItemText());
    }

    @Test
    public void timePickerRulesAndDaysOfMonth() throws Exception {
        AppDriver.login("13800000002", "123456");
        CoachOrderDetail od = AppDriver.launch(CoachOrderDetail.class, new Intent(RuntimeEnvironment.getApplication(),
                CoachOrderDetail.class).putExtra("coachId", "12").putExtra("price", 100d).putExtra("priceTypeCode", "COMMON"));
        tap(od, R.id.add_time);
        // Yesterday is before now and is turned down with a toast.
        pick(day(-1), 9, 10);
        assertEquals("预约下单的时间，最小不能小于当前时间", toast());
        // Seventy days ahead is past the two-month limit.
        pick(day(70), 9, 10);
        assertEquals("预约下单的时间，最大不能大于当前时间的两个月", toast());
        // Start and end both at 10 are turned down, since the start has to be earlier than the
        // end.
        pick(day(1), 10, 10);
        assertEquals("开始时间不能小于或等于结束时间", toast());
        // None of the three wrong picks added a slot.
        assertEquals(0, ((ListView) od.findViewById(R.id.time_list)).getAdapter().getCount());
        // The popup is still open after the turned-down picks, so its day rules are checked there.
        checkDays(popup());

        // Opening the picker with a date-only value and false checks that the same day rules hold
        // for that popup too.
        DateTimeUtil.showDateTimeSelect(od, od.findViewById(R.id.add_time), "2027-01-15", false, s -> { });
        checkDays(popup());
    }

    // ---------------------------------------------------------------- my bookings

    static ReservationManagement myBookings() throws Exception {
        // Starts on the Mine tab, whose reservation entry opens the list of my bookings.
        MainActivity main = CoachJobsTest.start(R.id.tab_ll4);
        tap(main, R.id.reservation_manager);
        ReservationManagement rm = (ReservationManagement) AppDriver.next(main);
        ListView lv = rm.findViewById(R.id.reservation_listview);
        waitFor("bookings", () -> lv.getAdapter().getCount() > 0);
        return rm;
    }

    static int index(ListView lv, String id) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are matched by the end of their order number; -1 means the order is not in the
            // list.
            if (row(lv, i, R.id.order_no).endsWith(id)) return i;
        }
        return -1;
    }

    static OrderDetail open(ReservationManagement rm, String id) throws Exception {
        ListView lv = rm.findViewById(R.id.reservation_listview);
        tapRow(lv, index(lv, id));
        OrderDetail od = (OrderDetail) AppDriver.next(rm);
        // An empty date means the order's detail has not loaded yet.
        waitFor("order " + id, () -> !text(od, R.id.date).isEmpty());
        return od;
    }

    static String buttons(Activity od) {
        String s = "";
        for (int id : new int[]{R.id.button1, R.id.button2}) {
            TextView b = od.findViewById(id);
            // Visible button texts are joined with "|", so two buttons give "取消订单|确认订单" and none
            // gives an empty string.
            if (b.getVisibility() == View.VISIBLE) s += (s.isEmpty() ? "" : "|") + b.getText();
        }
        return s;
    }

    /** Taps the button, says 是, and goes back to the reloaded list. */
    static void act(ReservationManagement rm, OrderDetail od, int button, String message) throws Exception {
        tap(od, button);
        yes();
        // The toast and the detail finishing are waited for together, since the detail closes
        // after the server answers.
        waitFor(message, () -> message.equals(toast()) && od.isFinishing());
        AppDriver.returnTo(rm, od);
    }

    /** The reloaded list shows the order's new status, and so does its detail, with these buttons. */
    static void expect(ReservationManagement rm, String id, String status, String buttons) throws Exception {
        ListView lv = rm.findViewById(R.id.reservation_listview);
        // The index is looked up again on each poll, because the list is reloaded and rows can
        // move.
        waitFor(id + " " + status, () -> index(lv, id) >= 0 && row(lv, index(lv, id), R.id.status).equals(status));
        OrderDetail od = open(rm, id);
        assertEquals(status, text(od, R.id.status));
        assertEquals(buttons, buttons(od));
    }

    @Test
    public void myBookingsListOpensTheOrder() throws Exception {
        AppDriver.login("13800000001", "123456");
        ReservationManagement rm = myBookings();
        AppDriver.shot(rm, "bookings");
        OrderDetail od = open(rm, "404");
        AppDriver.shot(od, "order-detail");
        // Order 404 is finished and commented, so its only button reads 已评论.
        assertEquals("2026-10-20 8    至    10 2小时 120元/h 已完成 已评论", text(od, R.id.date) + " " + text(od, R.id.time)
                + " " + text(od, R.id.duration) + " " + text(od, R.id.price) + " " + text(od, R.id.status) + " " + buttons(od));
    }

    @Test
    public void studentAppliesForRefundCancelsItAndCompletes() throws Exception {
        AppDriver.login("13800000001", "123456");
        ReservationManagement rm = myBookings();
        OrderDetail od = open(rm, "402");
        // The student's order 402 starts booked, with cancel and confirm.
        assertEquals("取消订单|确认订单", buttons(od));
        act(rm, od, R.id.button1, "取消订单申请已提交");
        // Cancelling turns the order into a refund request, whose only button takes the request
        // back.
        expect(rm, "402", "退款申请中", "取消退款");
        act(rm, open(rm, "402"), R.id.button1, "取消退款申请已提交");
        expect(rm, "402", "已预约", "取消订单|确认订单");
        act(rm, open(rm, "402"), R.id.button2, "订单确认成功");
        expect(rm, "402", "已完成", "评论");
    }

    @Test
    public void coachCancelsRefundCancelsOrderAndConfirmsRefund() throws Exception {
        // A coach's account, whose order 405 has a refund request open.
        AppDriver.login("13900000011", "123456");
        ReservationManagement rm = myBookings();
        OrderDetail od = open(rm, "405");
        assertEquals("取消退款|确认退款", buttons(od));
        act(rm, od, R.id.button1, "取消退款申请已提交");
        expect(rm, "405", "已预约", "取消订单");
        act(rm, open(rm, "405"), R.id.button1, "取消订单成功");
        expect(rm, "405", "已退款", "");

        AppDriver.login("13800000001", "123456");
        // The student applies for a refund on order 407 through the API, so the next coach can
        // confirm it from the list.
        api("POST", "/trade/refund/application", "userId", "1", "token", UserInfoModel.getUserData().token,
                "bookingOrderId", "407");
        AppDriver.login("13900000013", "123456");
        rm = myBookings();
        act(rm, open(rm, "407"), R.id.button2, "确认退款成功");
        expect(rm, "407", "已退款", "");
    }

    @Test
    public void commentAFinishedOrderThenItShowsOnTheCoach() throws Exception {
        AppDriver.login("13800000001", "123456");
        OrderDetail od = open(myBookings(), "403");
        assertEquals("评论", buttons(od));
        tap(od, R.id.button1);
        OrderComment oc = (OrderComment) AppDriver.next(od);
        type(oc, R.id.content, "侧方停车终于会了");
        tap(oc, R.id.submit);
        // The comment screen closes once the server has the comment.
        waitFor("comment sent", () -> oc.isFinishing());
        AppDriver.returnTo(od, oc);
        // Back on the order, its button reads 已评论 once the detail has reloaded.
        waitFor("commented", () -> buttons(od).equals("已评论"));
        // The avatar opens the coach's detail, whose comment list shows the newest comment first.
        tap(od, R.id.avatar);
        CoachDetail coach = CoachJobsTest.detail(od);
        ListView comments = coach.findViewById(R.id.evaluation_list);
        waitFor("new comment first", () -> comments.getAdapter().getCount() > 0
                && row(comments, 0, R.id.content).equals("侧方停车终于会了"));
        assertEquals("王教练", text(coach, R.id.coach_name));
    }

    @Test
    public void myCouponsShowWhichAreUsable() throws Exception {
        AppDriver.login("13800000001", "123456");
        MainActivity main = CoachJobsTest.start(R.id.tab_ll4);
        tap(main, R.id.head_img_ll);
        Activity info = AppDriver.next(main);
        tap(info, R.id.coupon);
        Coupon c = (Coupon) AppDriver.next(info);
        ListView lv = c.findViewById(R.id.message_lv);
        JsonArray server = serverList("/coupons/list/my");
        // The screen shows as many coupons as the server lists for the user.
        waitFor("coupons", () -> lv.getAdapter().getCount() == server.size());
        AppDriver.shot(c, "coupons");
        for (int i = 0; i < server.size(); i++) {
            JsonObject o = server.get(i).getAsJsonObject();
            // A useStatus of 1 marks a coupon that can still be used, shown with the unused icon.
            boolean usable = o.get("useStatus").getAsInt() == 1;
            View r = lv.getAdapter().getView(i, null, lv);
            assertEquals(usable ? R.mipmap.unused : R.mipmap.used, icon(r.findViewById(R.id.is_used)));
            assertEquals("可抵扣" + o.get("deductibleHour").getAsInt() + "小时的钱",
                    ((TextView) r.findViewById(R.id.deductible)).getText().toString());
        }
    }
}
