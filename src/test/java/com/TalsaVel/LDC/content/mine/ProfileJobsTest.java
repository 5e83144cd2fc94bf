package com.TalsaVel.LDC.content.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.AppDriver;
import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.mine.person.SpaceVehicles;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.user.AccountJobsTest;
import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.TalsaVel.LDC.view.PullToRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static com.TalsaVel.LDC.AppDriver.*;
import static com.TalsaVel.LDC.user.AccountJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The profile, coach profile and settings jobs from the Mine tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AccountJobsTest.server();
    }

    @Before
    public void freshProcess() {
        new AccountJobsTest().freshProcess();
    }

    @After
    public void settle() throws Exception {
        new AccountJobsTest().settle();
    }

    /** A picture in the "gallery": a small solid PNG. */
    static File picture(int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-" + Integer.toHexString(colour) + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** In the app's photo chooser: "from the album", the picture; then the system crop if the app asks for it. */
    static void choose(Activity a, File picture) {
        AppDriver.click(popup().findViewById(R.id.photo_album));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(a).peekNextStartedActivityForResult();
        if (crop != null && "com.android.camera.action.CROP".equals(crop.intent.getAction())) {
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        }
        AppDriver.idle();
    }

    /** In the app's photo chooser: "take a photo"; the camera writes the picture where the app asked. */
    static void camera(Activity a, File picture) throws Exception {
        // Below API 30 the platform has MediaStore scan a file:// EXTRA_OUTPUT, which this host has no
        // provider for; the target is raised for the start only, so the camera gets the app's Uri.
        ApplicationInfo app = a.getApplicationInfo();
        int target = app.targetSdkVersion;
        app.targetSdkVersion = 30;
        try {
            AppDriver.click(popup().findViewById(R.id.photo_camera));
        } finally {
            app.targetSdkVersion = target;
        }
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppDriver.idle();
    }

    /** The receivers registered for the Mine tab's unread count. */
    static long unreadReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("com.lele.unreadXX")).count();
    }

    /** Taps a row of the profile, types into the editor and taps its finish. */
    static void edit(Activity a, int row, String text) throws Exception {
        tap(a, row);
        Activity editor = AppDriver.next(a);
        type(editor, R.id.text, text);
        tap(editor, R.id.finish);
        returnTo(a, editor);
    }

    /** Taps row i of the list, which shows text in its view textId. */
    static void tapRow(ListView list, int i, int textId, String text) {
        AppDriver.idle();
        assertEquals(text, ((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        list.performItemClick(list.getChildAt(i), i, 0);
        AppDriver.idle();
    }

    /** The server keeps the picture at url. */
    static void same(File picture, String url) throws Exception {
        assertArrayEquals(Files.readAllBytes(picture.toPath()), file(url));
    }

    static JsonObject info(LoginBean.DataBean u) throws Exception {
        return api("GET", "/user/info", "userId", u.userId, "token", u.token).getAsJsonObject("data");
    }

    /** Taps save; waits for the app's fresh copy of the user that follows. */
    static void save(Activity a) throws Exception {
        LoginBean.DataBean before = UserInfoModel.getUserData();
        tap(a, R.id.right);
        AppDriver.waitFor("saved", () -> "修改成功".equals(toast()) && UserInfoModel.getUserData() != before);
    }

    /** The coach's profile screen, from the Mine tab. */
    static Activity coachProfile(MainActivity main) throws Exception {
        tap(main, R.id.head_img_ll);
        Activity a = AppDriver.next(main);
        assertEquals(PersonalInfoCoach.class, a.getClass());
        return a;
    }

    /** Mine → profile: name, gender, WeChat id, an avatar from the gallery; saved and shown on Mine. */
    @Test
    public void editPersonalInfo() throws Exception {
        LoginBean.DataBean u = loggedIn(1);
        File avatar = picture(Color.rgb(200, 40, 40));
        MainActivity main = mineTab();
        tap(main, R.id.head_img_ll);
        Activity info = AppDriver.next(main);
        edit(info, R.id.username_ll, "小红");
        edit(info, R.id.wechat_ll, "xh_wx");
        tap(info, R.id.sex_ll);
        Activity sex = AppDriver.next(info);
        tap(sex, R.id.text);
        View wheel = popup();
        AppDriver.drag(wheel.findViewById(R.id.single_select), 50, 120, 50, 70);
        AppDriver.click(wheel.findViewById(R.id.confirm));
        tap(sex, R.id.finish);
        returnTo(info, sex);
        tap(info, R.id.avatar);
        choose(info, avatar);
        save(info);
        long receivers = unreadReceivers();
        JsonObject d = info(u);
        assertEquals("小红", d.get("nickname").getAsString());
        assertEquals("xh_wx", d.get("wechatId").getAsString());
        assertEquals(0, d.get("gender").getAsInt());
        same(avatar, d.get("avatar").getAsString());
        tap(info, R.id.left);
        returnTo(main, info);
        assertEquals("小红", AppDriver.text(main, R.id.username));
        assertEquals(receivers, unreadReceivers());
        ImageView head = main.findViewById(R.id.head_img);
        AppDriver.waitFor("avatar", () -> near(centre(head), Color.rgb(200, 40, 40)));
    }

    /** A coach edits seniority, prices, introduction, payee; the server keeps them, the screen shows them again. */
    @Test
    public void editCoachProfile() throws Exception {
        LoginBean.DataBean u = loggedIn(2);
        MainActivity main = mineTab();
        Activity a = coachProfile(main);
        edit(a, R.id.seniority_ll, "6");
        edit(a, R.id.price_ll, "120.5");
        edit(a, R.id.price_with_car_ll, "150");
        edit(a, R.id.self_introduction_ll, "耐心细致");
        edit(a, R.id.airpay_account_ll, "coach@pay.example");
        edit(a, R.id.airpay_name_ll, "王五");
        save(a);
        JsonObject c = info(u).getAsJsonObject("coachInfo");
        assertEquals(6, c.get("seniority").getAsInt());
        JsonArray prices = c.getAsJsonArray("prices");
        assertEquals(120.5, prices.get(0).getAsJsonObject().get("price").getAsDouble(), 0);
        assertEquals(150, prices.get(1).getAsJsonObject().get("price").getAsDouble(), 0);
        assertEquals("耐心细致", c.get("selfIntro").getAsString());
        assertEquals("coach@pay.example", c.get("alipayAccount").getAsString());
        assertEquals("王五", c.get("alipayPayee").getAsString());
        tap(a, R.id.left);
        returnTo(main, a);
        assertEquals("coach@pay.example", AppDriver.text(coachProfile(main), R.id.airpay_account));
    }

    /** A coach the server answers with no coordinates and no introduction yet (no site chosen) edits and saves. */
    @Test
    public void coachWithoutPlaceOrIntroductionSaves() throws Exception {
        LoginBean.DataBean u = loggedIn(2);
        MainActivity main = mineTab();
        LoginBean.DataBean.CoachInfoBean c = UserInfoModel.getUserData().coachInfo;
        c.lng = c.lat = c.selfIntro = null;
        Activity a = coachProfile(main);
        edit(a, R.id.seniority_ll, "3");
        save(a);
        assertEquals(3, info(u).getAsJsonObject("coachInfo").get("seniority").getAsInt());
        edit(a, R.id.self_introduction_ll, "周末可约");
        save(a);
        assertEquals("周末可约", info(u).getAsJsonObject("coachInfo").get("selfIntro").getAsString());
    }

    /** The price typed is the coach's price in the coach list (sent as sparringPrice). */
    @Test
    public void coachPriceInCoachList() throws Exception {
        LoginBean.DataBean u = loggedIn(2);
        Activity a = coachProfile(mineTab());
        edit(a, R.id.price_ll, "95");
        save(a);
        JsonObject coach = api("GET", "/coach/list", "pageNum", "1", "pagesize", "10", "orderBy", "1", "phoneNum", u.phoneNum)
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("95", coach.get("sparringPrice").getAsString());
    }

    /** District from the city list, town from the server, typed address; the coach is then listed there. */
    @Test
    public void chooseTeachingPlace() throws Exception {
        LoginBean.DataBean u = loggedIn(2);
        Activity a = coachProfile(mineTab());
        tap(a, R.id.place_ll);
        Activity place = AppDriver.next(a);
        tap(place, R.id.town_ll);
        assertEquals("请先选择省市区", toast());
        for (int round = 0; round < 2; round++) {            // the district chosen again clears the town
            tap(place, R.id.area_ll);
            Activity city = AppDriver.next(place);
            tapRow(city.findViewById(R.id.city_list1), 0, R.id.province_name, "北京");
            ListView cities = city.findViewById(R.id.city_list2);
            AppDriver.click(cities.getChildAt(0));
            tapRow(cities.getChildAt(0).findViewById(R.id.city_list3), 2, R.id.district_name, "朝阳区");
            returnTo(place, city);
            assertEquals("", AppDriver.text(place, R.id.town));
            tap(place, R.id.town_ll);
            Activity town = AppDriver.next(place);
            ListView towns = town.findViewById(R.id.message_lv);
            AppDriver.waitFor("towns", () -> towns.getAdapter().getCount() == 2);
            tapRow(towns, 1, R.id.town_name, "望京街道");
            returnTo(place, town);
        }
        type(place, R.id.address, "阜通东大街1号");
        tap(place, R.id.right);
        returnTo(a, place);
        assertEquals("北京北京朝阳区望京街道阜通东大街1号", AppDriver.text(a, R.id.place));
        save(a);
        JsonObject c = info(u).getAsJsonObject("coachInfo");
        assertEquals("北京北京朝阳区望京街道阜通东大街1号", c.get("address").getAsString());
        assertEquals("116.4703", c.get("lng").getAsString());
        assertEquals("39.9968", c.get("lat").getAsString());
        assertTrue(api("GET", "/coach/list", "pageNum", "1", "pagesize", "50", "orderBy", "1", "districtId", "110105")
                .toString().contains("\"id\":\"" + u.userId + "\""));
    }

    /** Picks the badge on the coach's certificate screen, goes back and saves the profile. */
    static void saveWithBadge(Activity a, File badge) throws Exception {
        tap(a, R.id.coach_authenticate);
        Activity auth = AppDriver.next(a);
        tap(auth, R.id.add);
        choose(auth, badge);
        tap(auth, R.id.left);
        returnTo(a, auth);
        save(a);
    }

    /** Coach certificate: a badge photo picked on its screen goes up when the profile is saved. */
    @Test
    public void coachAuthentication() throws Exception {
        LoginBean.DataBean u = loggedIn(2);
        File badge = picture(Color.rgb(40, 40, 200));
        Activity a = coachProfile(mineTab());
        saveWithBadge(a, badge);
        JsonObject c = info(u).getAsJsonObject("coachInfo");
        assertEquals(1, c.get("approvalStatus").getAsInt());
        same(badge, c.get("badge").getAsString());
    }

    /** After a save, the certificate opened again from the same screen shows the saved badge. */
    @Test
    public void savedCertificateShownAgain() throws Exception {
        loggedIn(2);
        int colour = Color.rgb(200, 120, 40);
        Activity a = coachProfile(mineTab());
        saveWithBadge(a, picture(colour));
        AppDriver.waitFor("profile refreshed", () -> !UserInfoModel.getUserData().coachInfo.badge.isEmpty());
        tap(a, R.id.coach_authenticate);
        ImageView img = AppDriver.next(a).findViewById(R.id.coach_authenticate_img);
        AppDriver.waitFor("saved badge", () -> near(centre(img), colour));
    }

    /** Training-site and vehicle photos in their slots (0-1 site, 2-3 vehicle); a second round replaces
     *  the site photo in its slot and fills the empty one, and the vehicles stay. */
    @Test
    public void siteAndVehiclePhotos() throws Exception {
        LoginBean.DataBean u = loggedIn(2);
        File site = picture(Color.rgb(40, 160, 40)), site2 = picture(Color.rgb(40, 40, 160)), car = picture(Color.rgb(160, 160, 40));
        Activity a = coachProfile(mineTab());
        tap(a, R.id.car_photo_ll);
        Activity photos = AppDriver.next(a);
        tap(photos, R.id.address_img1);
        choose(photos, site);
        tap(photos, R.id.car_img1);
        choose(photos, car);
        tap(photos, R.id.car_img2);
        choose(photos, car);
        tap(photos, R.id.right);
        AppDriver.waitFor("fresh user", () -> UserInfoModel.getUserData().coachInfo.images.get(3).url != null);
        JsonArray images = info(u).getAsJsonObject("coachInfo").getAsJsonArray("images");
        JsonObject first = images.get(0).getAsJsonObject(), third = images.get(2).getAsJsonObject();
        assertEquals(1, first.get("type").getAsInt());
        same(site, first.get("url").getAsString());
        assertFalse(images.get(1).getAsJsonObject().has("url"));
        assertEquals(2, third.get("type").getAsInt());
        same(car, third.get("url").getAsString());
        photos.finish();
        tap(a, R.id.car_photo_ll);
        photos = AppDriver.next(a);
        tap(photos, R.id.address_img1);
        camera(photos, car);
        tap(photos, R.id.address_img2);
        camera(photos, site2);
        tap(photos, R.id.right);
        AppDriver.waitFor("fresh user", () -> UserInfoModel.getUserData().coachInfo.images.get(1).url != null);
        images = info(u).getAsJsonObject("coachInfo").getAsJsonArray("images");
        File[] slots = {car, site2, car, car};
        for (int i = 0; i < 4; i++) same(slots[i], images.get(i).getAsJsonObject().get("url").getAsString());
        // Logged in elsewhere: the server refuses the next finish, and the progress dialog goes.
        photos.finish();
        tap(a, R.id.car_photo_ll);
        BaseActivity refused = (BaseActivity) AppDriver.next(a);
        loginReply(u.phoneNum, PASSWORD);
        tap(refused, R.id.right);
        AppDriver.waitFor("expiry", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("登录已过期，请重新登录", dialogText());
        assertFalse(refused.dialog.isShowing());
        assertEquals("场地车型", AppDriver.text(AppDriver.launch(SpaceVehicles.class), R.id.title));
    }

    /** Favourites: a load-more that fails (no network) is asked for again by the next pull. */
    @Test
    public void loadMoreAfterAFailure() throws Exception {
        LoginBean.DataBean u = loggedIn(1);
        for (int i = 0; i < 21; i++) {
            String coach = register(2).userId;
            api("POST", "/user/favorites/add", "userId", u.userId, "token", u.token, "coachId", coach);
            api("POST", "/trade/booking", "userId", u.userId, "token", u.token, "coachId", coach, "price", "100",
                    "priceTypeCode", "COMMON", "paymentWay", "2", "detail[0].bookingDate", "2030-01-01",
                    "detail[0].startTime", "9", "detail[0].endTime", "10");
        }
        MainActivity main = mineTab();
        tap(main, R.id.favorites);
        moreAfterAFailure(AppDriver.next(main), R.id.message_lv, 20, 21);
        tap(main, R.id.reservation_manager);
        moreAfterAFailure(AppDriver.next(main), R.id.reservation_listview, 10, 20);
    }

    /** The first page shows first rows; a load-more without the server fails; the next one shows the second page. */
    public static void moreAfterAFailure(Activity a, int listId, int first, int second) throws Exception {
        ListView lv = a.findViewById(listId);
        PullToRefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        AppDriver.waitFor("first page", () -> lv.getAdapter().getCount() == first);
        lv.setSelection(first - 1);
        AppDriver.idle();
        String base = OkHttpUtils.BASE_URL;
        OkHttpUtils.BASE_URL = "http://127.0.0.1:1/";
        try {
            pull(refresh, -600);
            AppDriver.waitFor("failed", () -> "加载失败".equals(((TextView) refresh.getChildAt(1)).getText().toString()));
        } finally {
            OkHttpUtils.BASE_URL = base;
        }
        later(2000);
        pull(refresh, -600);
        AppDriver.waitFor("second page", () -> lv.getAdapter().getCount() == second);
    }

    /** Mine → settings → feedback; an empty one is refused, a typed one is sent. */
    @Test
    public void sendFeedback() throws Exception {
        MainActivity main = mineTab();
        tap(main, R.id.setting);
        Activity setting = AppDriver.next(main);
        tap(setting, R.id.feedback);
        Activity feedback = AppDriver.next(setting);
        tap(feedback, R.id.submit);
        assertEquals("请输入建议后提交", toast());
        type(feedback, R.id.opinion, "题库很好用");
        tap(feedback, R.id.submit);
        AppDriver.waitFor("sent", feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", toast());
    }
}
