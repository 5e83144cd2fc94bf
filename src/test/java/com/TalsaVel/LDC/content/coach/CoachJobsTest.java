/*
 * Robolectric tests that drive the coach screens end to end: picking a city or district, the coach
 * list with sorting, refresh and load-more, search, a coach's detail with photos, comments and
 * map, and favourites. A server is set up once for the class through AccountJobsTest.server(), and
 * the tests depend on its data: 朝阳区 holds two coaches, and coach 11 is 王教练. The static helpers
 * work as a chain. start writes the city preferences and opens a tab, tabView finds that tab's
 * fragment view, coaches waits for the list to fill, tapRow taps a row, and detail waits for the
 * opened CoachDetail to load. Driving, waiting and server calls come from the statically imported
 * AppDriver helpers.
 */
package com.TalsaVel.LDC.content.coach;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.TalsaVel.LDC.AppDriver;
import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BigImage;
import com.TalsaVel.LDC.content.mine.Favorites;
import com.TalsaVel.LDC.content.mine.ProfileJobsTest;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.user.AccountJobsTest;
import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.view.PullToRefreshLayout;
import com.google.gson.JsonArray;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.TalsaVel.LDC.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the city, the coach list, search, a coach's detail and favourites. */
@RunWith(RobolectricTestRunner.class)
public class CoachJobsTest {

    /**
     * Runs once before any test in the class, reusing the account tests' server setup so both
     * classes see the same starting data.
     */
    @BeforeClass
    public static void server() throws Exception {
        AccountJobsTest.server();
    }

    /** The program's start on a later run (district 朝阳区 chosen before), to the given tab. */
    static MainActivity start(int tab) throws Exception {
        // The preferences are committed before startApp so the app reads district 朝阳区 (CityId
        // 110105, AreaId 110100) when it launches; commit writes synchronously, unlike apply.
        MyApplication.editor.putBoolean("isFrist", false).putString("CityName", "朝阳区")
                .putString("CityId", "110105").putString("AreaId", "110100").commit();
        MainActivity main = startApp();
        tap(main, tab);
        later(1000);
        return main;
    }

    /**
     * Returns the root view of the first support fragment that is an instance of cls.
     */
    static View tabView(MainActivity main, Class<?> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        // Failing here with the class name is clearer than a NullPointerException further on.
        throw new AssertionError(cls.getSimpleName());
    }

    static void tapRow(ListView lv, int i) {
        // The row view is built from the adapter with no convertView, and the position doubles as
        // the id; idle then lets the click's effects run before the caller goes on.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        AppDriver.idle();
    }

    /** Coach list of the Coach tab, once it holds n rows. */
    static ListView coaches(MainActivity main, int n) throws Exception {
        ListView lv = tabView(main, CoachReservationsFragment.class).findViewById(R.id.coach_list);
        // The lambda reads the live adapter on each check, so the list is returned only once it
        // holds exactly n rows, for example 2 for 朝阳区.
        waitFor(n + " coaches", () -> lv.getAdapter().getCount() == n);
        return lv;
    }

    static CoachDetail detail(Activity from) throws Exception {
        CoachDetail d = (CoachDetail) AppDriver.next(from);
        // The detail counts as loaded once price2 has text; a started activity that is not a
        // CoachDetail fails the cast.
        waitFor("coach detail", () -> !AppDriver.text(d, R.id.price2).isEmpty());
        return d;
    }

    @Test
    public void changeCityFromCoachTabReloadsCoachesAndPrice() throws Exception {
        // Location permission is granted before the app starts so the located-city step later in
        // this test can show 北京.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = start(R.id.tab_ll1);
        View tab = tabView(main, CoachReservationsFragment.class);
        // The price sits in ApplyFragment's view, so the test checks that a city change also
        // reaches another tab: 朝阳区 gives 4200, 上海 4500, and the located 北京 4200 again.
        TextView price = tabView(main, com.TalsaVel.LDC.content.apply.ApplyFragment.class).findViewById(R.id.price);
        ListView lv = coaches(main, 2);
        waitFor("price", () -> price.getText().toString().equals("自主报名4200元"));

        click(tab.findViewById(R.id.city_select));
        CitySelect cs = (CitySelect) AppDriver.next(main);
        ListView provinces = cs.findViewById(R.id.city_list1);
        ListView cities = cs.findViewById(R.id.city_list2);
        tapRow(provinces, 2);                                    // 广东
        click(cities.getChildAt(0));                             // 广州 opens its districts
        tapRow(provinces, 1);                                    // 上海, in 广州's row view: closed
        // After switching province, the first city row now stands for 上海, and its districts must
        // be hidden with a down arrow rather than keeping 广州's open state.
        assertEquals(View.GONE, cities.getChildAt(0).findViewById(R.id.city_list3).getVisibility());
        assertEquals(R.mipmap.down_icon, icon(cities.getChildAt(0).findViewById(R.id.right_icon)));
        click(cities.getChildAt(0));                             // 上海 opens its districts
        ListView districts = cities.getChildAt(0).findViewById(R.id.city_list3);
        AppDriver.shot(cs, "city-select");
        tapRow(districts, 2);                                    // 浦东新区
        AppDriver.returnTo(main, cs);
        // 浦东新区 has a single coach, 周教练, so both the count and the name must change.
        waitFor("浦东新区 coaches", () -> lv.getAdapter().getCount() == 1 && row(lv, 0, R.id.coach_name).equals("周教练"));
        assertEquals("浦东新区", ((TextView) tab.findViewById(R.id.city)).getText().toString());
        waitFor("上海 price", () -> price.getText().toString().equals("自主报名4500元"));

        click(tab.findViewById(R.id.city_select));
        cs = (CitySelect) AppDriver.next(main);
        // cs is reassigned above, so the lambda needs this effectively final copy.
        CitySelect located = cs;
        waitFor("located city", () -> AppDriver.text(located, R.id.location_city).equals("北京"));
        tap(cs, R.id.location_city_ll);
        AppDriver.returnTo(main, cs);
        // The located municipality: the coaches within reach of the place, 北京's price.
        waitFor("located list", () -> lv.getAdapter().getCount() == 4 && price.getText().toString().equals("自主报名4200元"));
        assertEquals("北京", ((TextView) tab.findViewById(R.id.city)).getText().toString());
        // Choosing the located city stores its longitude under DZLon.
        assertEquals("116.4435", MyApplication.sharedPreferences.getString("DZLon", ""));
    }

    @Test
    public void browseSortRefreshLoadMoreAndOpenACoach() throws Exception {
        UserInfoModel.setData(null);
        MainActivity main = start(R.id.tab_ll1);
        View tab = tabView(main, CoachReservationsFragment.class);
        ListView lv = coaches(main, 2);
        AppDriver.shot(main, "coach-tab");
        assertEquals("刘教练", row(lv, 0, R.id.coach_name));
        assertEquals("¥：100/h", row(lv, 0, R.id.price));
        // Tapping R.id.right sorts by price with the dearer coach first, so 王教練 at 180 moves above
        // 刘教练, and the arrow shows down_icon.
        click(tab.findViewById(R.id.right));
        waitFor("dearer first", () -> row(lv, 0, R.id.coach_name).equals("王教练"));
        assertEquals(R.mipmap.down_icon, icon(tab.findViewById(R.id.right_icon)));

        PullToRefreshLayout refresh = tab.findViewById(R.id.refresh_layout);
        // A positive distance pulls down to refresh; the -600 below pulls up to load more.
        pull(refresh, 600);
        waitFor("refreshed", () -> ((TextView) refresh.getChildAt(0)).getText().toString().equals("刷新成功"));
        later(2000);
        pull(refresh, -600);
        waitFor("no more", () -> "没有更多数据了".equals(toast()));
        // A load-more with nothing left must not add or duplicate rows.
        assertEquals(2, lv.getAdapter().getCount());

        tapRow(lv, 0);
        // peek reads the started intent without taking it from the queue.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals("11", intent.getStringExtra("coachId"));
        assertNull(intent.getStringExtra("userId"));
    }

    @Test
    public void searchByNameAndByPhoneOpensTheCoachFound() throws Exception {
        MainActivity main = start(R.id.tab_ll1);
        View tab = tabView(main, CoachReservationsFragment.class);
        EditText search = tab.findViewById(R.id.search_text);
        search.setText("王");
        click(tab.findViewById(R.id.search_iv));
        CoachSearch found = (CoachSearch) AppDriver.next(main);
        ListView lv = found.findViewById(R.id.coach_list);
        waitFor("王", () -> lv.getAdapter().getCount() == 1 && row(lv, 0, R.id.coach_name).equals("王教练"));
        tapRow(lv, 0);
        assertEquals("王教练", AppDriver.text(detail(found), R.id.coach_name));

        search.setText("13900000012");
        // The keyboard's search action starts a search just like the search icon, and a phone
        // number matches 刘教练.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CoachSearch byPhone = (CoachSearch) AppDriver.next(main);
        ListView lv2 = byPhone.findViewById(R.id.coach_list);
        waitFor("刘", () -> lv2.getAdapter().getCount() == 1 && row(lv2, 0, R.id.coach_name).equals("刘教练"));
    }

    @Test
    public void searchFindsTheChosenDistrictsCoachesOnly() throws Exception {
        MainActivity main = start(R.id.tab_ll1);
        View tab = tabView(main, CoachReservationsFragment.class);
        ((EditText) tab.findViewById(R.id.search_text)).setText("教练");
        click(tab.findViewById(R.id.search_iv));
        // Only the started activity's list is read, so no cast to CoachSearch is needed.
        ListView lv = AppDriver.next(main).findViewById(R.id.coach_list);
        waitFor("found", () -> lv.getAdapter().getCount() > 0);
        assertEquals(2, lv.getAdapter().getCount());             // 朝阳区's two, none of 海淀区 or 上海
    }

    /** A search's load-more that fails (no network) is asked for again by the next pull. */
    @Test
    public void searchLoadMoreAfterAFailure() throws Exception {
        // Twenty-one coaches are placed at 徐汇区 coordinates, which is enough for the results to
        // spill past a first page.
        for (int i = 0; i < 21; i++) {                               // 徐汇区, which no other test lists
            LoginBean.DataBean c = AccountJobsTest.register(2);
            api("PUT", "/coach/info/update", "userId", c.userId, "token", c.token,
                    "nickname", "赵教练" + i, "lng", "121.4370", "lat", "31.1950");
        }
        MainActivity main = start(R.id.tab_ll1);
        // CityId is changed after start so the search is limited to 徐汇区 (310104).
        MyApplication.editor.putString("CityId", "310104").commit();
        View tab = tabView(main, CoachReservationsFragment.class);
        ((EditText) tab.findViewById(R.id.search_text)).setText("赵教练");
        click(tab.findViewById(R.id.search_iv));
        // 21 matches the number of coaches registered above.
        ProfileJobsTest.moreAfterAFailure(AppDriver.next(main), R.id.coach_list, 20, 21);
    }

    @Test
    public void sortAndNewCityAfterLoadMoreListFromPageOne() throws Exception {
        MainActivity main = start(R.id.tab_ll1);
        View tab = tabView(main, CoachReservationsFragment.class);
        ListView lv = coaches(main, 2);
        PullToRefreshLayout refresh = tab.findViewById(R.id.refresh_layout);
        pull(refresh, -600);
        // The toast count tells the two load-more attempts apart, since the text is the same both
        // times.
        waitFor("no more", () -> ShadowToast.shownToastCount() == 1);
        later(2000);
        click(tab.findViewById(R.id.right));
        waitFor("dearer first", () -> row(lv, 0, R.id.coach_name).equals("王教练"));
        // After sorting, the list holds the same two rows and is loaded again from page one.
        assertEquals(2, lv.getAdapter().getCount());
        pull(refresh, -600);
        waitFor("no more", () -> ShadowToast.shownToastCount() == 2);
        later(2000);
        click(tab.findViewById(R.id.city_select));
        // Rather than driving CitySelect, the test writes the new district itself and returns
        // RESULT_OK for the started intent; getNextStartedActivity takes that intent off the
        // queue.
        MyApplication.editor.putString("CityName", "浦东新区").putString("CityId", "310115").putString("AreaId", "310100").commit();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor("浦东新区 coaches", () -> lv.getAdapter().getCount() == 1 && row(lv, 0, R.id.coach_name).equals("周教练"));
    }

    @Test
    public void coachDetailShowsPricesPhotosCommentsAndMap() throws Exception {
        MainActivity main = start(R.id.tab_ll1);
        tapRow(coaches(main, 2), 1);
        CoachDetail d = detail(main);
        ListView comments = d.findViewById(R.id.evaluation_list);
        // The comment list is fetched straight from the server with pagesize 10, so the count
        // shown can be compared with it.
        JsonArray server = api("GET", "/coach/comment/list", "coachId", "11", "pageNum", "1", "pagesize", "10")
                .getAsJsonArray("data");
        waitFor("comments", () -> comments.getAdapter().getCount() == server.size());
        PullToRefreshLayout refresh = d.findViewById(R.id.refresh_layout);
        // The refresh layout's child 0 shows the refresh text, child 1 the load text, and child 2
        // is the scrolling content.
        ScrollView scroll = (ScrollView) refresh.getChildAt(2);
        // The detail must open at the top, not scrolled down to the comment list.
        assertEquals(0, scroll.getScrollY());
        AppDriver.shot(d, "coach-detail");
        assertEquals("王教练", AppDriver.text(d, R.id.coach_name));
        assertEquals("120.0元/h", AppDriver.text(d, R.id.price));
        assertEquals("180.0元/h", AppDriver.text(d, R.id.price2));
        assertEquals(server.get(0).getAsJsonObject().get("content").getAsString(), row(comments, 0, R.id.content));
        // Loading more comments after the first page adds none twice.
        scroll.scrollTo(0, 100000);
        pull(refresh, -600);
        waitFor("loaded", () -> ((TextView) refresh.getChildAt(1)).getText().toString().equals("加载成功"));
        // The count stays at the server's size, so no comment is added twice.
        assertEquals(server.size(), comments.getAdapter().getCount());

        tap(d, R.id.image3);
        BigImage big = (BigImage) AppDriver.next(d);
        assertTrue(big.getIntent().getStringExtra("url").endsWith("car-11-1.png"));
        // The picture fills the screen's width from its left edge, centred from top to bottom.
        ImageView iv = big.findViewById(R.id.iv);
        // An identity matrix means the scaling has not been applied yet.
        waitFor("the picture", () -> !iv.getImageMatrix().isIdentity());
        // The bitmap's bounds are mapped through the image matrix to get where the picture sits on
        // screen, with one pixel of tolerance in the checks.
        RectF r = new RectF(0, 0, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth(), ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight());
        iv.getImageMatrix().mapRect(r);
        assertEquals(0, r.left, 1);
        assertEquals(big.getResources().getDisplayMetrics().widthPixels, r.right, 1);
        assertEquals(big.getResources().getDisplayMetrics().heightPixels / 2f, r.centerY(), 1);
        tap(d, R.id.to_map);
        // A confirmation dialog comes before the map opens.
        yes();
        Activity map = AppDriver.next(d);
        AppDriver.shot(map, "map");
        assertEquals("北京市朝阳区建外街道训练场", AppDriver.text(map, R.id.address));
        assertEquals("经度：116.456  纬度：39.9075", AppDriver.text(map, R.id.coordinate));
    }

    @Test
    public void pricesAppointmentAndMapWaitForTheCoachsDetail() throws Exception {
        // Logging in first rules out being logged out as the reason the taps below do nothing.
        AppDriver.login("13800000001", "123456");
        CoachDetail d = AppDriver.launch(CoachDetail.class, new Intent(RuntimeEnvironment.getApplication(),
                CoachDetail.class).putExtra("coachId", "99"));
        waitFor("no such coach", () -> "教练不存在".equals(toast()));
        // With no detail, the price rows, the appointment and the map open nothing.
        tap(d, R.id.appointment);
        tap(d, R.id.price_ll);
        tap(d, R.id.price2_ll);
        tap(d, R.id.to_map);
        // Neither a dialog nor a started activity may follow the taps while no detail has loaded.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(d).peekNextStartedActivity());
    }

    @Test
    public void favouriteNeedsLoginThenListOpensTheCoachAndUnfavourites() throws Exception {
        // Starting logged out, so favouriting is refused with a login prompt.
        UserInfoModel.setData(null);
        MainActivity main = start(R.id.tab_ll1);
        ListView lv = coaches(main, 2);
        tapRow(lv, 1);
        CoachDetail d = detail(main);
        tap(d, R.id.right);
        assertEquals("请先登录后再收藏", toast());

        String me = AppDriver.login("13800000002", "123456").userId;
        // The detail is opened again after logging in so it loads in the logged-in state.
        tapRow(lv, 1);
        d = detail(main);
        tap(d, R.id.right);
        waitFor("favourite", () -> "收藏成功".equals(toast()));
        assertEquals(R.mipmap.collect, icon(d.findViewById(R.id.right_icon)));

        // The fourth tab holds the favourites entry.
        tap(main, R.id.tab_ll4);
        tap(main, R.id.favorites);
        Favorites fav = (Favorites) AppDriver.next(main);
        ListView favs = fav.findViewById(R.id.message_lv);
        waitFor("favourites", () -> favs.getAdapter().getCount() == 1);
        AppDriver.shot(fav, "favorites");
        assertEquals("王教练", row(favs, 0, R.id.coach_name));
        tapRow(favs, 0);
        CoachDetail d2 = detail(fav);
        assertEquals("王教练", AppDriver.text(d2, R.id.coach_name));
        // The favourite icon is waited for because the favourite state can arrive after the
        // detail's prices.
        waitFor("favourite icon", () -> icon(d2.findViewById(R.id.right_icon)) == R.mipmap.collect);
        tap(d2, R.id.right);
        waitFor("unfavourite", () -> "取消收藏成功".equals(toast()));
        String left = api("GET", "/user/favorites/list", "pageNum", "1", "pagesize", "20", "userId", me,
                "token", UserInfoModel.getUserData().token).toString();
        // After unfavouriting, the server's list for this user must be empty; the full response is
        // the failure message.
        assertTrue(left, left.contains("\"data\":[]"));
    }
}
