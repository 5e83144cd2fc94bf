/*
 * Checks the app's own widgets one at a time under Robolectric: the pull-to-refresh layout, the
 * wheel, the answer-list adapter, the pager that can refuse swipes, the title's back button, the
 * date-time popup and the plist parser. Each test builds a bare Activity, puts the widget in it,
 * lets the main looper settle with AppDriver.idle, then drives touches or clicks through AppDriver
 * and checks the texts, icons, positions or callbacks that follow. Callbacks are recorded into a
 * list local to the test, so their order and count can be asserted. The only state shared across
 * tests is AppDriver's server, started once for the class.
 */
package com.TalsaVel.LDC;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.content.questions.adapter.AnswerLVAdapter;
import com.TalsaVel.LDC.content.questions.bean.AnswerBean;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.plist.PlistCallBack;
import com.TalsaVel.LDC.utils.plist.PlistUtil;
import com.TalsaVel.LDC.utils.wheelview.DateTimeUtil;
import com.TalsaVel.LDC.utils.wheelview.OnWheelChangedListener;
import com.TalsaVel.LDC.utils.wheelview.adapter.ArrayWheelAdapter;
import com.TalsaVel.LDC.utils.wheelview.view.WheelView;
import com.TalsaVel.LDC.view.NoScrollViewPager;
import com.TalsaVel.LDC.view.PullToRefreshLayout;
import com.longevitysoft.android.xml.plist.domain.Array;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the app's own views that the list, booking, question and tab jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * Runs once before any test of the class, so AppDriver's server is up for every test.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.server();
    }

    @Test
    public void pullToRefreshRefreshesAtTopAndLoadsAtBottom() {
        Activity a = Robolectric.setupActivity(Activity.class);
        PullToRefreshLayout pull = new PullToRefreshLayout(a);
        ListView list = new ListView(a);
        // Forty rows give the list a top end and a bottom end, so the test can pull at either.
        list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, Collections.nCopies(40, "row")));
        pull.addView(list);
        a.setContentView(pull);
        // Lets the layout pass finish before any drag, so the list and the layout have real
        // heights to compare.
        AppDriver.idle();
        // Each callback adds its name here, so the asserts check both which callbacks came and how
        // many.
        final List<String> calls = new ArrayList<>();
        pull.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            public void onRefresh(PullToRefreshLayout p) { calls.add("refresh"); }
            public void onLoadMore(PullToRefreshLayout p) { calls.add("load"); }
        });
        // The layout's first child is its header, whose text shows the refresh state; the footer
        // is its second child, used further down.
        TextView head = (TextView) pull.getChildAt(0);
        AppDriver.drag(pull, 100, 300, 100, 100);          // up, but the list is at its top: it scrolls
        AppDriver.drag(pull, 100, 100, 100, 300);          // back down to the top
        assertEquals(Collections.emptyList(), calls);
        AppDriver.drag(pull, 100, 100, 100, 400);          // down at the top
        assertEquals(Arrays.asList("refresh"), calls);
        assertEquals("正在刷新…", head.getText().toString());
        // After SUCCEED and 2000 ms of clock, the header goes back to its idle text and the list
        // sits at top 0 again.
        pull.refreshFinish(PullToRefreshLayout.SUCCEED);
        AppDriver.later(2000);
        assertEquals("下拉刷新", head.getText().toString());
        assertEquals(0, list.getTop());

        // Moving to the last row puts the list at its bottom, so the next upward drag is taken by
        // the layout as a load-more instead of scrolling the list.
        list.setSelection(39);
        AppDriver.idle();
        AppDriver.drag(pull, 100, 400, 100, 100);          // up at the bottom
        assertEquals(Arrays.asList("refresh", "load"), calls);
        // While loading, the list is pushed up, so its bottom lies above the layout's bottom.
        assertEquals(true, list.getBottom() < pull.getHeight());
        // FAIL puts the failure text in the footer; after 2000 ms the list's bottom lines up with
        // the layout's height again.
        pull.loadmoreFinish(PullToRefreshLayout.FAIL);
        assertEquals("加载失败", ((TextView) pull.getChildAt(1)).getText().toString());
        AppDriver.later(2000);
        assertEquals(pull.getHeight(), list.getBottom());
    }

    @Test
    public void wheelDragChangesTheItemStepByStep() {
        Activity a = Robolectric.setupActivity(Activity.class);
        WheelView wheel = new WheelView(a);
        FrameLayout frame = new FrameLayout(a);
        // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height, so the wheel's
        // height comes from its own measure.
        frame.addView(wheel, new FrameLayout.LayoutParams(-1, -2));
        a.setContentView(frame);
        wheel.setAdapter(new ArrayWheelAdapter(Arrays.asList("01", "02", "03", "04", "05")));
        AppDriver.idle();
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) { changes.add(oldValue + ">" + newValue); }
        });
        // The test takes a fifth of the wheel's height as one item's height; for a 250 px wheel
        // that is 50 px, and the first drag runs from y 200 to 100.
        int item = wheel.getHeight() / 5;
        AppDriver.drag(wheel, 50, 200, 50, 200 - 2 * item);        // two items up
        // The listener fires once for each item passed, not once per drag, so two items up gives
        // 0>1 then 1>2.
        assertEquals(Arrays.asList("0>1", "1>2"), changes);
        assertEquals("03", wheel.getCurrentItemText());
        AppDriver.drag(wheel, 50, 20, 50, 20 + 6 * item);          // far down: stops at the first
        AppDriver.later(1000);
        // The six-item drag from item 2 passes item 0 by four, but only 2>1 and 1>0 are reported:
        // the wheel stops at its first item and does not wrap.
        assertEquals(Arrays.asList("0>1", "1>2", "2>1", "1>0"), changes);
        assertEquals("01", wheel.getCurrentItemText());
    }

    /** A multiple-choice question as ExercisesFragment/ExamFragment tap it; the answer is A and D ("14"). */
    @Test
    public void multipleChoiceTapsToggleAndTheAnswerShowsRightAndWrong() {
        Activity a = Robolectric.setupActivity(Activity.class);
        List<AnswerBean> answers = new ArrayList<>();
        // Options 0 and 3 are the right ones, matching the answer A and D.
        for (int i = 0; i < 4; i++) {
            AnswerBean bean = new AnswerBean();
            bean.setAnswer("option " + i);
            bean.setTrueAnswer(i == 0 || i == 3);
            answers.add(bean);
        }
        AnswerLVAdapter adapter = new AnswerLVAdapter(a, answers);
        // Option 2 is tapped twice and so toggled back off, leaving options 0 and 1 selected,
        // which is the "++--" pattern.
        for (int tap : new int[]{0, 1, 2, 2}) {
            answers.get(tap).toggleSelectItem();
        }
        // Before answering, each row shows its letter icon and only the selected rows get the
        // highlight background.
        assertRows(a, adapter, new int[]{R.mipmap.a, R.mipmap.b, R.mipmap.c, R.mipmap.d}, "++--");
        adapter.setAnswered(true);
        // Once answered, each right option shows the true icon whether selected or not, the
        // selected wrong option shows the false icon, and the unselected wrong option keeps its
        // letter; backgrounds do not change.
        assertRows(a, adapter, new int[]{R.mipmap.true_icon, R.mipmap.false_icon, R.mipmap.c, R.mipmap.true_icon}, "++--");
    }

    /**
     * Builds each of the four rows with a null convertView, so no row is reused, and compares its
     * icon and background colour; '+' in marked expects line_color_lv and '-' expects background.
     */
    private static void assertRows(Activity a, AnswerLVAdapter adapter, int[] icons, String marked) {
        ListView parent = new ListView(a);
        for (int i = 0; i < 4; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(icons[i], AppDriver.icon(row.findViewById(R.id.answer_no)));
            int color = a.getResources().getColor(marked.charAt(i) == '+' ? R.color.line_color_lv : R.color.background);
            assertEquals(color, ((ColorDrawable) row.findViewById(R.id.bg).getBackground()).getColor());
        }
    }

    @Test
    public void noScrollViewPagerRefusesASwipe() {
        Activity a = Robolectric.setupActivity(Activity.class);
        NoScrollViewPager pager = new NoScrollViewPager(a);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            // Each page is a bare View that is also its own key, which is why isViewFromObject
            // compares by identity.
            public Object instantiateItem(ViewGroup c, int p) { View v = new View(a); c.addView(v); return v; }
            public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
        });
        a.setContentView(pager);
        AppDriver.idle();
        // A right-to-left swipe from x 280 to 20 turns to page 1 while swiping is on.
        AppDriver.drag(pager, 280, 100, 20, 100);
        assertEquals(1, pager.getCurrentItem());
        // Goes back to page 0 without animation, so the next check starts from a known page.
        pager.setCurrentItem(0, false);
        pager.setScanScroll(false);
        AppDriver.drag(pager, 280, 100, 20, 100);
        assertEquals(0, pager.getCurrentItem());
    }

    /** The title's back in a child page pops that page first; with nothing to pop it closes the screen. */
    @Test
    public void titleBackPopsTheChildPageFirst() {
        FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
        Fragment parent = new Fragment();
        // executePendingTransactions attaches the parent at once, so its child fragment manager
        // can take transactions.
        a.getSupportFragmentManager().beginTransaction().add(parent, "parent").commit();
        a.getSupportFragmentManager().executePendingTransactions();
        FragmentManager children = parent.getChildFragmentManager();
        TitleFragment title = new TitleFragment();
        children.beginTransaction().add(title, "title").commit();
        // Only the page goes on the back stack; the title is added without one, so the first pop
        // removes the page and leaves the title.
        children.beginTransaction().add(new Fragment(), "page").addToBackStack("page").commit();
        children.executePendingTransactions();
        AppDriver.click(title.left);
        assertEquals(0, children.getBackStackEntryCount());
        assertFalse(a.isFinishing());
        AppDriver.click(title.left);
        assertTrue(a.isFinishing());
    }

    /** A picker opened at 00:30 gives back 00:30; a missing plist still ends its parse. */
    @Test
    public void midnightPickerAndMissingPlist() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        final List<String> picked = new ArrayList<>();
        // The callback gets the chosen time as text; the seconds of the start value are not in the
        // result, so "…00:30:00" comes back as "2024-03-05 00:30".
        DateTimeUtil.showDateTimeSelect(a, a.getWindow().getDecorView(), "2024-03-05 00:30:00", true, picked::add);
        AppDriver.click(AppDriver.popup().findViewById(R.id.confirm));
        assertEquals(Arrays.asList("2024-03-05 00:30"), picked);

        // Only over records anything; the other callbacks stay empty because a missing file gives
        // them nothing to report.
        PlistUtil.parse(a, "none.plist", new PlistCallBack() {
            public void dict(String key) { }
            public void arr(Array array) { }
            public void text(String text) { }
            public void over() { picked.add("over"); }
        });
        // The parse's end is awaited rather than checked straight after parse returns, since over
        // may come later.
        AppDriver.waitFor("the parse's end", () -> picked.contains("over"));
    }
}
