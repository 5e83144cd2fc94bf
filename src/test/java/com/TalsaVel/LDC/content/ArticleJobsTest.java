package com.TalsaVel.LDC.content;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.AppDriver;
import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.MyWebView;
import com.TalsaVel.LDC.content.apply.LinkCustomer;
import com.TalsaVel.LDC.content.apply.NewComesmustRead;
import com.TalsaVel.LDC.content.find.FindFragment;
import com.TalsaVel.LDC.content.questions.Subject1;
import com.TalsaVel.LDC.content.questions.Subject4;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J4, J5, J36-J39: the article pages, banners and the Apply tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.server();
    }

    /** A returning user who chose 朝阳区 (of the city areaId) in CitySelect, not logged in. */
    static void returningUser(String areaId) {
        UserInfoModel.setData(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        MyApplication.editor.clear().putBoolean("isFrist", false).putString("CityName", "朝阳区")
                .putString("CityId", "110105").putString("AreaId", areaId).commit();
    }

    static MainActivity start(String areaId) throws Exception {
        returningUser(areaId);
        return AppDriver.startApp();
    }

    /** The view of the app's fragment of that class (searched through nested fragments). */
    static View page(List<Fragment> fragments, Class<?> cls) {
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            View v = f == null ? null : cls.isInstance(f) ? f.getView() : page(f.getChildFragmentManager().getFragments(), cls);
            if (v != null) return v;
        }
        return null;
    }

    static String base() throws Exception {
        return AppDriver.server().baseUrl();
    }

    static void tapRow(ListView list, int pos) {
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
        AppDriver.idle();
    }

    /** The banner page the carousel has turned to (its scroll needs frames drawn to get there). */
    static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    /** Opens row pos of the list as an article and checks its page. */
    static void readArticle(Activity from, ListView list, int pos) throws Exception {
        String title = AppDriver.row(list, pos, R.id.article_title);
        tapRow(list, pos);
        Activity article = AppDriver.next(from);
        assertTrue(article instanceof ArticleWebView);
        assertEquals(title, AppDriver.text(article, R.id.title));
        WebView web = article.findViewById(R.id.webview);
        AppDriver.waitFor("article html", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>" + title + "</h2>"));
        assertTrue(html, html.contains("<img style=\"height: auto; max-width:100%;\" src="));
    }

    @Test
    public void subjectPageBannersAndArticles() throws Exception {
        MainActivity main = start("110100");
        View subject1 = page(main.getSupportFragmentManager().getFragments(), Subject1.class);
        ListView list = subject1.findViewById(R.id.tab1_listView);
        AppDriver.waitFor("subject 1 articles", () -> list.getCount() == 3);
        assertEquals("科一秘籍", ((TextView) subject1.findViewById(R.id.kemu)).getText().toString());
        assertEquals("科目一易错题型归纳", AppDriver.row(list, 0, R.id.article_title));
        ViewPager banner = subject1.findViewById(R.id.viewpager);
        AppDriver.waitFor("banners", () -> banner.getAdapter() != null);
        AppDriver.click(shownPage(banner));
        Activity web = AppDriver.next(main);
        assertTrue(web instanceof MyWebView);
        assertEquals(base() + "page/article/701", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // 5 s later the carousel shows the second banner, which has no link.
        AppDriver.later(5000);
        AppDriver.click(shownPage(banner));
        assertNull(shadowOf(main).getNextStartedActivity());
        readArticle(main, list, 0);
        AppDriver.click(subject1.getRootView().findViewById(R.id.subject_ll4));
        View subject4 = page(main.getSupportFragmentManager().getFragments(), Subject4.class);
        AppDriver.waitFor("subject 4 articles", () -> ((ListView) subject4.findViewById(R.id.tab1_listView)).getCount() == 2);
        assertEquals("科四秘籍", ((TextView) subject4.findViewById(R.id.kemu)).getText().toString());
    }

    @Test
    public void subjectListRefreshAndNoMoreData() throws Exception {
        MainActivity main = start("110100");
        View subject1 = page(main.getSupportFragmentManager().getFragments(), Subject1.class);
        ListView list = subject1.findViewById(R.id.tab1_listView);
        View refresh = subject1.findViewById(R.id.refresh_layout);
        ViewPager banner = subject1.findViewById(R.id.viewpager);
        AppDriver.waitFor("articles and banners", () -> list.getCount() == 3 && banner.getAdapter() != null);
        AppDriver.pull(refresh, -400);
        AppDriver.waitFor("no more data", () -> main.getString(R.string.no_more_data).equals(AppDriver.toast()));
        assertEquals(3, list.getCount());
        ShadowToast.reset();
        AppDriver.later(1000);
        Object carousel = banner.getAdapter();
        AppDriver.pull(refresh, 600);
        AppDriver.waitFor("list and banners refreshed", () -> banner.getAdapter() != carousel
                && "刷新成功".equals(((TextView) ((ViewGroup) refresh).getChildAt(0)).getText().toString()));
        assertEquals(3, list.getCount());
        assertNull(AppDriver.toast());
        // The carousel still holds the 2 banners and their 2 edge copies.
        assertEquals(4, banner.getAdapter().getCount());
        // A load-more that fails (here a server error) asks for the same page the next time.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", x -> {
            String u = x.getRequestURI().toString();
            if (u.contains("/content/article/list")) asked.add(u.replaceAll(".*&(pageNum=\\d+).*", "$1"));
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        down.start();
        String base = OkHttpUtils.BASE_URL;
        OkHttpUtils.BASE_URL = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        try {
            for (int n = 0; n < 2; n++) {
                ShadowToast.reset();
                AppDriver.later(1000);
                AppDriver.pull(refresh, -400);
                AppDriver.waitFor("load-more failed", () -> "数据异常".equals(AppDriver.toast()));
            }
        } finally {
            OkHttpUtils.BASE_URL = base;
            down.stop(0);
        }
        assertEquals(Arrays.asList("pageNum=2", "pageNum=2"), asked);
    }

    @Test
    public void applyTabPriceLinkAndArticles() throws Exception {
        MainActivity main = start("110100");
        AppDriver.tap(main, R.id.tab_ll2);
        View tab = main.applyFragment.view;
        ListView list = tab.findViewById(R.id.find_list);
        TextView price = tab.findViewById(R.id.price);
        AppDriver.waitFor("price and articles", () -> price.getText().toString().equals("自主报名4200元") && list.getCount() == 2);
        AppDriver.click(tab.findViewById(R.id.self_registration));
        Activity web = AppDriver.next(main);
        assertEquals(base() + "page/cgs/110100", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        readArticle(main, list, 1);
    }

    @Test
    public void priceNotOpenInCityAndAfterCityChange() throws Exception {
        MainActivity main = start("440100");
        TextView price = main.applyFragment.view.findViewById(R.id.price);
        AppDriver.waitFor("price", () -> price.getText().toString().equals("自主报名"));
        AppDriver.click(main.applyFragment.view.findViewById(R.id.self_registration));
        assertEquals("敬请期待", AppDriver.toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The Coach tab's city choice returns 上海 (310100): the price is asked again.
        AppDriver.tap(main, R.id.city_select);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        MyApplication.editor.putString("CityName", "浦东新区").putString("CityId", "310115").putString("AreaId", "310100").commit();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        AppDriver.waitFor("new price", () -> price.getText().toString().equals("自主报名4500元"));
    }

    @Test
    public void contactCustomerService() throws Exception {
        MainActivity main = start("110100");
        AppDriver.click(main.applyFragment.view.findViewById(R.id.link_customer));
        Activity link = AppDriver.next(main);
        assertTrue(link instanceof LinkCustomer);
        AppDriver.tap(link, R.id.link_customer);
        assertNull(AppDriver.toast());                          // WeChat opens the official account
        AppDriver.tap(link, R.id.call);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否拨打电话:0000-12345678", shadowOf(dialog).getMessage().toString());
        AppDriver.yes();
        Intent call = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-12345678", call.getDataString());
    }

    @Test
    public void newcomerMustRead() throws Exception {
        MainActivity main = start("110100");
        AppDriver.click(main.applyFragment.view.findViewById(R.id.newcomes));
        Activity page = AppDriver.next(main);
        assertTrue(page instanceof NewComesmustRead);
        assertEquals("新人必读", AppDriver.text(page, R.id.title));
        ListView list = page.findViewById(R.id.message_lv);
        AppDriver.waitFor("type 7 articles", () -> list.getCount() == 2);
        readArticle(page, list, 0);
    }

    @Test
    public void findTab() throws Exception {
        MainActivity main = start("110100");
        AppDriver.tap(main, R.id.tab_ll3);
        View tab = page(main.getSupportFragmentManager().getFragments(), FindFragment.class);
        ListView list = tab.findViewById(R.id.find_list);
        ViewPager banner = tab.findViewById(R.id.viewpager);
        AppDriver.waitFor("find articles and banners", () -> list.getCount() == 3 && banner.getAdapter() != null);
        assertEquals("夏季用车注意事项", AppDriver.row(list, 0, R.id.article_title));
        AppDriver.click(shownPage(banner));
        assertEquals(base() + "page/article/716", shadowOf((WebView) AppDriver.next(main).findViewById(R.id.webview)).getLastLoadedUrl());
        readArticle(main, list, 2);
    }
}
