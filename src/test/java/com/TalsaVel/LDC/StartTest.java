package com.TalsaVel.LDC;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.content.apply.ApplyFragment;
import com.TalsaVel.LDC.content.apply.LinkCustomer;
import com.TalsaVel.LDC.content.coach.CitySelect;
import com.TalsaVel.LDC.content.coach.CoachReservationsFragment;
import com.TalsaVel.LDC.content.find.FindFragment;
import com.TalsaVel.LDC.content.mine.MineFragment;
import com.TalsaVel.LDC.content.questions.QuestionsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Intro pages, city choice, the second start and the five main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.server();
    }

    /** A finger drag from right to left across the pager. */
    private static void swipeLeft(View v) {
        // The drag runs from 90% to 10% of the width along the vertical middle: on a 1000-pixel
        // pager, from x 900 to x 100. Because it stops before lifting, the pager changes page on
        // distance, not fling speed.
        AppDriver.drag(v, v.getWidth() * 0.9f, v.getHeight() / 2f, v.getWidth() * 0.1f, v.getHeight() / 2f);
        settle(v);
    }

    /** Lets a pager's page change run to its end (the pager scrolls while it is drawn). */
    private static void settle(View v) {
        // Advancing the looper clock lets the scroller's animation time pass.
        AppDriver.later(1000);
        // Drawing the whole window runs the pager's computeScroll, which moves its scroll to the
        // final position. The bitmap is then thrown away. The root must already be laid out with a
        // nonzero size, or createBitmap throws.
        v.getRootView().draw(new Canvas(Bitmap.createBitmap(v.getRootView().getWidth(), v.getRootView().getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void freshInstallThenSecondStart() throws Exception {
        // Empty preferences make the start behave as a first install; commit writes them before
        // the launch reads them.
        MyApplication.editor.clear().commit();
        Activity start = AppDriver.launch(StartActivity.class);
        ViewPager intro = start.findViewById(R.id.viewpager);
        // With three pages, two left swipes reach index 2, the last one.
        assertEquals(3, intro.getAdapter().getCount());
        AppDriver.shot(start, "intro1");
        swipeLeft(intro);
        swipeLeft(intro);
        assertEquals(2, intro.getCurrentItem());
        assertFalse(MyApplication.sharedPreferences.getBoolean("isFrist", true));
        AppDriver.shot(start, "intro3");

        AppDriver.tap(start, R.id.try_it_now);
        // Tapping try_it_now finishes StartActivity and asks for CitySelect, which next()
        // launches.
        assertTrue(start.isFinishing());
        Activity city = AppDriver.next(start);
        assertTrue(city instanceof CitySelect);
        ListView provinces = city.findViewById(R.id.city_list1);
        // getChildAt gives laid-out rows, so index 0 is the first province only while the list is
        // at its top.
        View beijing = provinces.getChildAt(0);
        assertEquals("北京", ((TextView) beijing.findViewById(R.id.province_name)).getText().toString());
        provinces.performItemClick(beijing, 0, 0);
        AppDriver.idle();
        ListView cities = city.findViewById(R.id.city_list2);
        AppDriver.click(cities.getChildAt(0));
        // The district list sits inside the tapped city row rather than in the activity's own
        // layout.
        ListView districts = cities.getChildAt(0).findViewById(R.id.city_list3);
        AppDriver.shot(city, "city-select");
        View haidian = districts.getChildAt(3);
        assertEquals("海淀区", ((TextView) haidian.findViewById(R.id.district_name)).getText().toString());
        districts.performItemClick(haidian, 3, 0);
        // Picking a district stores its name and code and asks for MainActivity, which is checked
        // by class name and not launched.
        assertEquals("海淀区", MyApplication.sharedPreferences.getString("CityName", ""));
        assertEquals("110108", MyApplication.sharedPreferences.getString("CityId", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(city).getNextStartedActivity().getComponent().getClassName());

        // The preferences kept from above send this second start straight on to MainActivity, with
        // no intro.
        Activity again = AppDriver.launch(StartActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        // These are the same values the city choice in the first test stores.
        MyApplication.editor.putString("CityName", "海淀区").putString("CityId", "110108").commit();
        MainActivity main = AppDriver.launch(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        int[] tabs = {R.id.tab_ll, R.id.tab_ll1, R.id.tab_ll2, R.id.tab_ll3, R.id.tab_ll4};
        int[] texts = {R.id.tab_tv, R.id.tab_tv1, R.id.tab_tv2, R.id.tab_tv3, R.id.tab_tv4};
        int[] icons = {R.id.tab_iv, R.id.tab_iv1, R.id.tab_iv2, R.id.tab_iv3, R.id.tab_iv4};
        int[] selected = {R.mipmap.tab1_selected, R.mipmap.tab2_selected, R.mipmap.tab3_selected,
                R.mipmap.tab4_selected, R.mipmap.tab5_selected};
        Class<?>[] pages = {QuestionsFragment.class, CoachReservationsFragment.class, ApplyFragment.class,
                FindFragment.class, MineFragment.class};
        int on = main.getResources().getColor(R.color.bottom_text_color_select);
        int off = main.getResources().getColor(R.color.bottom_text_color);
        // Going from tab 4 down to 0, every tap after the first moves the pager one page to the
        // left.
        for (int i = 4; i >= 0; i--) {
            AppDriver.tap(main, tabs[i]);
            settle(pager);
            assertEquals(i, pager.getCurrentItem());
            // Page i scrolls the pager by i widths: at width 480, tab 3 gives scrollX 1440.
            assertEquals(i * pager.getWidth(), pager.getScrollX());
            Fragment page = ((MainViewPagerAdapter) pager.getAdapter()).getItem(i);
            // The fragment's left edge must match the scroll, so the page actually on screen is
            // the adapter's item i.
            assertTrue(pages[i].isInstance(page) && page.getView().getLeft() == pager.getScrollX());
            for (int j = 0; j < 5; j++) {
                // Only the tapped tab's label may carry the selected colour.
                assertEquals(j == i ? on : off, ((TextView) main.findViewById(texts[j])).getCurrentTextColor());
            }
            ImageView icon = main.findViewById(icons[i]);
            assertEquals(selected[i], AppDriver.icon(icon));
            AppDriver.shot(main, "tab" + i);
        }
    }

    /** A closed screen hears no "logged in elsewhere" broadcast; location waits for its permission. */
    @Test
    public void closedScreenHearsNothingAndLocationWaitsForItsPermission() throws Exception {
        // LinkCustomer goes through its whole lifecycle up to destroy before the broadcast is
        // sent.
        Robolectric.buildActivity(LinkCustomer.class).setup().pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lele.loginOrder"));
        AppDriver.idle();
        assertNull(ShadowDialog.getLatestDialog());

        MyApplication.editor.putString("CityName", "海淀区").putString("CityId", "110108").commit();
        // Phone and camera are granted but location is not, so launching MainActivity has to ask
        // for coarse location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        MainActivity main = AppDriver.launch(MainActivity.class);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // No "MyLocation" log yet shows that location has not started before the permission result
        // arrives.
        assertTrue(ShadowLog.getLogsForTag("MyLocation").isEmpty());
        // Every result is 0, PackageManager.PERMISSION_GRANTED, as if the user accepted; after
        // this the first log is "开始".
        main.onRequestPermissionsResult(1, shadowOf(main).getLastRequestedPermission().requestedPermissions, new int[]{0, 0, 0});
        assertEquals("开始", ShadowLog.getLogsForTag("MyLocation").get(0).msg);
    }
}
