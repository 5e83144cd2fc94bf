/*
 * Runs end-to-end jobs from the app's start: subject pages with banner carousels and article
 * lists, the Apply tab's price and links, the contact and newcomer pages, and the Find tab, all
 * against AppDriver's server. Each test sets a returning user's preferences, starts MainActivity,
 * then finds the page's view by walking the nested fragments. For load-more failures, answering
 * starts a throwaway local server and points OkHttpUtils.BASE_URL at it, and twoFailedLoadMores
 * puts the shared server's address back in a finally block. The carousel only moves while frames
 * are drawn, so settle draws the root view between clock steps. ChatAndMineJobsTest reuses
 * returningUser and tapRow.
 */
package com.TalsaVel.LDC.content;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.TalsaVel.LDC.content.questions.Subject;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The article pages, banners and the Apply tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.server();
    }

    /** A returning user who chose 朝阳区 (of the city areaId) in CitySelect, not logged in; permissions granted. */
    static void returningUser(String areaId) {
        // Clears the stored user so the app starts logged out.
        UserInfoModel.setData(null);
        // The phone, camera and coarse-location permissions are granted before the app starts, so
        // no test depends on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // clear() drops every preference left by an earlier test before the city keys are written;
        // only AreaId changes between callers, and commit writes the values before the app reads
        // them.
        MyApplication.editor.clear().putBoolean("isFrist", false).putString("CityName", "朝阳区")
                .putString("CityId", "110105").putString("AreaId", areaId).commit();
    }

    static MainActivity start(String areaId) throws Exception {
        returningUser(areaId);
        return AppDriver.startApp();
    }

    /** The app's fragment of that class (searched through nested fragments). */
    static Fragment fragment(List<Fragment> fragments, Class<?> cls) {
        // A null list counts as empty, and null entries are skipped.
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            // Depth first: each fragment is checked before its child fragments, and the first
            // match in list order is returned.
            Fragment found = f == null ? null : cls.isInstance(f) ? f : fragment(f.getChildFragmentManager().getFragments(), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** The view of the app's fragment of that class. */
    static View page(List<Fragment> fragments, Class<?> cls) {
        Fragment f = fragment(fragments, cls);
        // Null when no fragment of the class is found, otherwise its view, which is null too
        // before the fragment has made one.
        return f == null ? null : f.getView();
    }

    /** Points the app at a server on this machine that answers each request with status and body; asked gets each path. */
    public static HttpServer answering(List<String> asked, int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build BASE_URL.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // The request URI with its query is recorded before the answer, so callers can check
            // which pageNum was asked for.
            asked.add(ex.getRequestURI().toString());
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // In HttpServer, a length of -1 means no body, while 0 would mean a chunked body of
            // unknown length.
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        // BASE_URL is global to the app, so every caller has to put the shared server's address
        // back when done.
        OkHttpUtils.BASE_URL = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        return s;
    }

    /** Two load-mores that the server turns down (code 20005): the addresses asked for. */
    static List<String> twoFailedLoadMores(View refresh) throws Exception {
        // A copy-on-write list because the server's thread adds to it while the test thread reads
        // it inside waitFor.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Every request gets status 200 with code 20005 in the body, so the app sees a reply that
        // turns the load-more down.
        HttpServer s = answering(asked, 200, "{\"code\":20005,\"message\":\"请稍后再试\"}");
        // The refresh layout's second child is its footer, whose text shows the load-more state.
        TextView foot = (TextView) ((ViewGroup) refresh).getChildAt(1);
        try {
            for (int i = 1; i <= 2; i++) {
                // A pull of -400 is the load-more gesture; 600 is used for a refresh elsewhere in
                // this class.
                AppDriver.pull(refresh, -400);
                int n = i;
                // n is a final copy of i for the lambda; the wait needs exactly n requests so far
                // and the footer's failure text.
                AppDriver.waitFor("load-more " + i, () -> asked.size() == n && "加载失败".equals(foot.getText().toString()));
                // 2000 ms lets the footer go back to idle before the next pull starts.
                AppDriver.later(2000);
            }
        } finally {
            // Runs even when a wait fails, so later tests talk to the shared server again.
            OkHttpUtils.BASE_URL = base();
            s.stop(0);
        }
        return asked;
    }

    /** Lets the carousel's page change run to its end (the pager scrolls while it is drawn). */
    static void settle(View v) {
        // Each of the three rounds moves the clock 300 ms, then draws the whole root into a bitmap
        // of the root's size; the draw is what moves the pager's scroll on.
        for (int i = 0; i < 3; i++) {
            AppDriver.later(300);
            v.getRootView().draw(new Canvas(Bitmap.createBitmap(v.getRootView().getWidth(), v.getRootView().getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    static String base() throws Exception {
        // The shared server's base address, used in expected links and to put BASE_URL back.
        return AppDriver.server().baseUrl();
    }

    static void tapRow(ListView list, int pos) {
        // getChildAt takes the index among the rows on screen, so pos is shifted by the first
        // visible position; row 5 with row 3 at the top is child 2. The id passed is 0.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
        AppDriver.idle();
    }

    /** The banner page the carousel has turned to (its scroll needs frames drawn to get there). */
    static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is on screen when its left edge sits at the current item times the pager's
            // width; with item 1 and a 720 px pager it is the child whose left is 720.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    /** Opens row pos of the list as an article and checks its page. */
    static void readArticle(Activity from, ListView list, int pos) throws Exception {
        // The row's title is read before tapping, since the article screen has to show the same
        // text.
        String title = AppDriver.row(list, pos, R.id.article_title);
        tapRow(list, pos);
        Activity article = AppDriver.next(from);
        assertTrue(article instanceof ArticleWebView);
        assertEquals(title, AppDriver.text(article, R.id.title));
        WebView web = article.findViewById(R.id.webview);
        // The HTML is loaded after the screen opens, so the test waits for it before reading it.
        AppDriver.waitFor("article html", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>" + title + "</h2>"));
        // The page's images carry the style that caps their width at the screen's width.
        assertTrue(html, html.contains("<img style=\"height: auto; max-width:100%;\" src="));
    }

    @Test
    public void subjectPageBannersAndArticles() throws Exception {
        // Area 110100 is the city whose server data has three subject-one articles and two
        // banners.
        MainActivity main = start("110100");
        View subject1 = page(main.getSupportFragmentManager().getFragments(), Subject1.class);
        ListView list = subject1.findViewById(R.id.tab1_listView);
        AppDriver.waitFor("subject 1 articles", () -> list.getCount() == 3);
        assertEquals("科一秘籍", ((TextView) subject1.findViewById(R.id.kemu)).getText().toString());
        assertEquals("科目一易错题型归纳", AppDriver.row(list, 0, R.id.article_title));
        ViewPager banner = subject1.findViewById(R.id.viewpager);
        AppDriver.waitFor("banners", () -> banner.getAdapter() != null);
        // The first banner links to article 701, opened in MyWebView.
        AppDriver.click(shownPage(banner));
        Activity web = AppDriver.next(main);
        assertTrue(web instanceof MyWebView);
        assertEquals(base() + "page/article/701", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // 5 s later the carousel shows the second banner, which has no link.
        AppDriver.later(5000);
        AppDriver.click(shownPage(banner));
        // No screen is started for a banner without a link.
        assertNull(shadowOf(main).getNextStartedActivity());
        readArticle(main, list, 0);
        // The subject_ll4 control is looked up from the root, since it lies outside the
        // subject-one page.
        AppDriver.click(subject1.getRootView().findViewById(R.id.subject_ll4));
        View subject4 = page(main.getSupportFragmentManager().getFragments(), Subject4.class);
        AppDriver.waitFor("subject 4 articles", () -> ((ListView) subject4.findViewById(R.id.tab1_listView)).getCount() == 2);
        assertEquals("科四秘籍", ((TextView) subject4.findViewById(R.id.kemu)).getText().toString());
    }

    /** The carousel goes on from the page a swipe leaves it on, and stops with its page. */
    @Test
    public void carouselFollowsTheUsersSwipesAndStopsWithItsPage() throws Exception {
        MainActivity main = start("110100");
        // Cast to Subject to reach its bannerFragment, which the test removes at the end.
        Subject subject1 = (Subject) fragment(main.getSupportFragmentManager().getFragments(), Subject1.class);
        ViewPager banner = subject1.getView().findViewById(R.id.viewpager);
        AppDriver.waitFor("banners", () -> banner.getAdapter() != null);
        settle(banner);
        int w = banner.getWidth(), y = banner.getHeight() / 2;
        AppDriver.drag(banner, w * 0.6f, y, w * 0.4f, y);      // too short to turn the page
        settle(banner);
        // Item 1 is the first banner: with two banners the adapter holds four pages, and the
        // copies sit at both ends.
        assertEquals(1, banner.getCurrentItem());
        AppDriver.later(3500);                                  // 5 s after the start: the second banner
        assertEquals(2, banner.getCurrentItem());
        settle(banner);
        AppDriver.drag(banner, w * 0.1f, y, w * 0.9f, y);      // back to the first banner
        settle(banner);
        assertEquals(1, banner.getCurrentItem());
        AppDriver.later(3500);                                  // the next tick turns to the second again
        assertEquals(2, banner.getCurrentItem());
        // Removing the fragment that holds the carousel, while the pager is still in hand, lets
        // the test see that the page no longer changes afterwards.
        subject1.getChildFragmentManager().beginTransaction().remove(subject1.bannerFragment).commit();
        subject1.getChildFragmentManager().executePendingTransactions();
        AppDriver.later(5000);                                  // no tick turns the page of a banner gone
        assertEquals(2, banner.getCurrentItem());
    }

    @Test
    public void subjectListRefreshAndNoMoreData() throws Exception {
        MainActivity main = start("110100");
        View subject1 = page(main.getSupportFragmentManager().getFragments(), Subject1.class);
        ListView list = subject1.findViewById(R.id.tab1_listView);
        View refresh = subject1.findViewById(R.id.refresh_layout);
        ViewPager banner = subject1.findViewById(R.id.viewpager);
        AppDriver.waitFor("articles and banners", () -> list.getCount() == 3 && banner.getAdapter() != null);
        // The first load-more finds nothing beyond the three articles, which the no-more-data
        // toast reports, and the count stays 3.
        AppDriver.pull(refresh, -400);
        AppDriver.waitFor("no more data", () -> main.getString(R.string.no_more_data).equals(AppDriver.toast()));
        assertEquals(3, list.getCount());
        // Resetting the toasts lets the later assertNull see only toasts shown after this point.
        ShadowToast.reset();
        AppDriver.later(1000);
        // The old adapter is kept, so a new one shows that the banners were loaded again by the
        // refresh.
        Object carousel = banner.getAdapter();
        AppDriver.pull(refresh, 600);
        AppDriver.waitFor("list and banners refreshed", () -> banner.getAdapter() != carousel
                && "刷新成功".equals(((TextView) ((ViewGroup) refresh).getChildAt(0)).getText().toString()));
        assertEquals(3, list.getCount());
        assertNull(AppDriver.toast());
        // The carousel still holds the 2 banners and their 2 edge copies.
        assertEquals(4, banner.getAdapter().getCount());
        // A load-more the server turns down gives its page back: the next one asks for page 2 again.
        AppDriver.later(1000);
        List<String> asked = twoFailedLoadMores(refresh);
        assertTrue(asked.toString(), asked.get(0).contains("pageNum=2") && asked.get(1).contains("pageNum=2"));
    }

    @Test
    public void applyTabPriceLinkAndArticles() throws Exception {
        MainActivity main = start("110100");
        // tab_ll2 opens the Apply tab, reached through main.applyFragment.
        AppDriver.tap(main, R.id.tab_ll2);
        View tab = main.applyFragment.view;
        ListView list = tab.findViewById(R.id.find_list);
        TextView price = tab.findViewById(R.id.price);
        AppDriver.waitFor("price and articles", () -> price.getText().toString().equals("自主报名4200元") && list.getCount() == 2);
        AppDriver.click(tab.findViewById(R.id.self_registration));
        Activity web = AppDriver.next(main);
        // The self-registration link ends with the area id, 110100 here.
        assertEquals(base() + "page/cgs/110100", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        readArticle(main, list, 1);
        // A load-more the server turns down gives its page back: the next one asks for page 2 again.
        List<String> asked = twoFailedLoadMores(tab.findViewById(R.id.refresh_layout));
        assertTrue(asked.toString(), asked.get(0).contains("pageNum=2") && asked.get(1).contains("pageNum=2"));
    }

    @Test
    public void priceNotOpenInCityAndAfterCityChange() throws Exception {
        // Area 440100 has no price on the server, so the text has no amount and tapping it only
        // shows a toast.
        MainActivity main = start("440100");
        TextView price = main.applyFragment.view.findViewById(R.id.price);
        AppDriver.waitFor("price", () -> price.getText().toString().equals("自主报名"));
        AppDriver.click(main.applyFragment.view.findViewById(R.id.self_registration));
        assertEquals("敬请期待", AppDriver.toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The Coach tab's city choice returns 上海 (310100): the price is asked again.
        AppDriver.tap(main, R.id.city_select);
        // The city pick is taken as a started-for-result intent, so the test can answer it itself.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The new area is written to the preferences before the result is delivered, since the app
        // reads the city from there when the result comes.
        MyApplication.editor.putString("CityName", "浦东新区").putString("CityId", "310115").putString("AreaId", "310100").commit();
        // Delivers RESULT_OK to the screen as if the city picker had closed, which makes the app
        // ask for the price again.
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
        // Confirming the dialog starts an ACTION_CALL intent to the number shown in the message.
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
        // The newcomer page lists the type 7 articles, two on the server.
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
        // The Find tab's first banner links to article 716.
        assertEquals(base() + "page/article/716", shadowOf((WebView) AppDriver.next(main).findViewById(R.id.webview)).getLastLoadedUrl());
        readArticle(main, list, 2);
        List<String> asked = twoFailedLoadMores(tab.findViewById(R.id.refresh_layout));
        assertTrue(asked.toString(), asked.get(0).contains("pageNum=2") && asked.get(1).contains("pageNum=2"));
    }
}
