/*
 * Hosts the four subject pages (Subject1 to Subject4) in a NoScrollViewPager under a padded title
 * and switches between them from four tappable rows. init() has to run its steps in order: the
 * pager and adapter are built first, then the two colors are read, and only then are listeners
 * attached, because the click handler and resetSelect paint with those colors. Each tap clears all
 * four rows, highlights the tapped row and shows the page at the same index, 0 to 3. The rows, the
 * text views and the pages are matched by position, so adding a subject means touching all of
 * these places together.
 */
package com.TalsaVel.LDC.content.questions;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalsaVel.LDC.MainViewPagerAdapter;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.base.BaseFragment;
import com.TalsaVel.LDC.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_questions)
public class QuestionsFragment extends BaseFragment {

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.subject_ll)
    private LinearLayout subjectLL;
    @ViewInject(R.id.subject_ll2)
    private LinearLayout subjectLL2;
    @ViewInject(R.id.subject_ll3)
    private LinearLayout subjectLL3;
    @ViewInject(R.id.subject_ll4)
    private LinearLayout subjectLL4;

    @ViewInject(R.id.subject_tv)
    private TextView subjectTV;
    @ViewInject(R.id.subject_tv2)
    private TextView subjectTV2;
    @ViewInject(R.id.subject_tv3)
    private TextView subjectTV3;
    @ViewInject(R.id.subject_tv4)
    private TextView subjectTV4;

    @ViewInject(R.id.tab1_viewpager)
    private NoScrollViewPager viewPager;

    private MainViewPagerAdapter adapter;

    /**
     * Each page fragment is created once in initFragment and kept in list in the same order, so
     * its list index is the page number the click handler selects.
     */
    private Subject1 subject1;
    private Subject2 subject2;
    private Subject3 subject3;
    private Subject4 subject4;

    /**
     * Position 0 to 3 holds subject1 to subject4, which matches the indices passed to
     * setCurrentItem.
     */
    private List<Fragment> list = new ArrayList<>();

    /**
     * Color ints filled in by initColor. They are 0 until then, so resetSelect and the click
     * handler must not run before init().
     */
    private int blue, resetColor;

    @Override
    public void init() {
        ((BaseActivity) context).paddingHead(title, true);
        initFragment();
        initColor();
        initWidget();
    }

    private void initFragment() {
        subject1 = new Subject1();
        subject2 = new Subject2();
        subject3 = new Subject3();
        subject4 = new Subject4();
        list.add(subject1);
        list.add(subject2);
        list.add(subject3);
        list.add(subject4);

        // Uses the child fragment manager because the pages live inside this fragment rather than
        // directly in the activity.
        adapter = new MainViewPagerAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Passes false to the pager's setScanScroll. Page changes in this class come only from
        // setCurrentItem in the click handler.
        viewPager.setScanScroll(false);
    }

    private void initColor() {
        blue = ((BaseActivity) getActivity()).resources.getColor(R.color.text_blue);
        resetColor = ((BaseActivity) getActivity()).resources.getColor(R.color.text_black_default);
    }

    private void initWidget() {
        subjectLL.setOnClickListener(onClickListener);
        subjectLL2.setOnClickListener(onClickListener);
        subjectLL3.setOnClickListener(onClickListener);
        subjectLL4.setOnClickListener(onClickListener);
    }

    /**
     * Clearing every row before highlighting one leaves exactly one row marked after each tap,
     * whichever row was marked before.
     */
    private void resetSelect() {
        subjectLL.setBackgroundResource(R.color.white);
        subjectLL2.setBackgroundResource(R.color.white);
        subjectLL3.setBackgroundResource(R.color.white);
        subjectLL4.setBackgroundResource(R.color.white);
        subjectTV.setTextColor(resetColor);
        subjectTV2.setTextColor(resetColor);
        subjectTV3.setTextColor(resetColor);
        subjectTV4.setTextColor(resetColor);
    }

    /**
     * Example: tapping subject_ll3 resets all four rows, paints row 3 blue and shows page 2, which
     * is Subject3. An id that no case matches does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.subject_ll:
                    resetSelect();
                    subjectLL.setBackgroundResource(R.color.text_blue);
                    subjectTV.setTextColor(blue);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.subject_ll2:
                    resetSelect();
                    subjectLL2.setBackgroundResource(R.color.text_blue);
                    subjectTV2.setTextColor(blue);
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.subject_ll3:
                    resetSelect();
                    subjectLL3.setBackgroundResource(R.color.text_blue);
                    subjectTV3.setTextColor(blue);
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.subject_ll4:
                    resetSelect();
                    subjectLL4.setBackgroundResource(R.color.text_blue);
                    subjectTV4.setTextColor(blue);
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
    };
}
