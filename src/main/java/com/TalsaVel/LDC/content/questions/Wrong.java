/*
 * Shows the questions the user got wrong as swipeable pages, each already in its answered state.
 * init reads an optional subject and keyword from the launching intent, plus the saved license
 * type. It queries the local database for rows flagged is_wrong = '1' and turns each row into a
 * QuestionBean in list. One ExercisesFragment is then built per bean in the same order, so list,
 * listFragment and pager positions share indices. A page listener keeps playback on the visible
 * page, and next() advances i through the same pager.
 */
package com.TalsaVel.LDC.content.questions;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.TalsaVel.LDC.MainViewPagerAdapter;
import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.questions.bean.AnswerBean;
import com.TalsaVel.LDC.content.questions.bean.QuestionBean;
import com.TalsaVel.LDC.content.questions.practice.ExercisesFragment;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_exercises)
public class Wrong extends BaseActivity {
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    private TitleFragment titleFragment;
    @ViewInject(R.id.question)
    public ViewPager viewPager;
    private MainViewPagerAdapter adapter;
    /**
     * Index of the page whose fragment was last started; onPageSelected uses it to rewind the page
     * being left before starting the new one.
     */
    private int current = 0;
    /**
     * Pages in the same order as list; each entry is an ExercisesFragment, which the page listener
     * casts back to reach its player and start or pause it.
     */
    private List<Fragment> listFragment = new ArrayList<>();
    public List<QuestionBean> list = new ArrayList<>();
    @ViewInject(R.id.loading_ll)
    public LinearLayout loadingLL;
    @ViewInject(R.id.loading_icon)
    public ImageView loadingIcon;
    public int i = 0;//第几题

    private boolean isMoveOver = false;

    @Override
    public void init() {
        paddingHead(headFL, true);
        // Results are loaded synchronously inside init before any page exists, so the loading
        // indicator is stopped and hidden straight away rather than shown during the query.
        initLoading();
        initTitle();
        initData();
        // Must run after initData, because it builds one page per entry already in list; an empty
        // result leaves the pager with no pages.
        initFragment();
    }


    private void initLoading() {
        loadingIcon.clearAnimation();

        loadingLL.setVisibility(View.GONE);
    }


    private void initFragment() {

        for (int i = 0; i < list.size(); i++) {
            ExercisesFragment exercisesFragment = new ExercisesFragment();
            exercisesFragment.bean = list.get(i);
            // questionNo is the zero-based position, the same index the pager, list and i use.
            exercisesFragment.questionNo = i;
            listFragment.add(exercisesFragment);
        }
        adapter = new MainViewPagerAdapter(getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // On a real page change the page being left is rewound to 0 and the new one
                // started; e.g. swiping from page 2 to page 3 rewinds fragment 2, starts fragment
                // 3 and sets current to 3. Reselecting the same page just starts it again, after
                // the pause applied when a drag began.
                if (current != position) {
                    ExercisesFragment currentFragment = (ExercisesFragment) listFragment.get(current);
                    currentFragment.player.seekTo(0);

                    ExercisesFragment fragment = (ExercisesFragment) listFragment.get(position);
                    fragment.start();
                    current = position;
                } else {
                    ExercisesFragment currentFragment = (ExercisesFragment) listFragment.get(current);
                    currentFragment.start();
                }
                // Keeping i in step with swipes lets next() continue from the page the user
                // actually reached.
                i = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Playback pauses as soon as a drag begins, and onPageSelected starts the page that
                // ends up selected.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    ExercisesFragment currentFragment = (ExercisesFragment) listFragment.get(current);
                    currentFragment.pause();
                }
            }
        });
    }

    private void initData() {
        // The subject filter is optional; when present, its clause ends in 'and' because query()
        // inserts it right after 'test_do.' and before the license_type condition, giving
        // test_do.kemu = '...' and license_type LIKE ....
        String kemustr = getIntent().getStringExtra("kemu");
        String kemu = "";
        if (!TextUtils.isEmpty(kemustr)) {
            kemu = "kemu = " + DatabaseUtils.sqlEscapeString(kemustr) + " and";
        }
        String keywordsstr = getIntent().getStringExtra("keywords");
        String keywords = "";
        // The keyword is wrapped in % and quoted as one literal, so it matches anywhere inside the
        // keywords column.
        if (!TextUtils.isEmpty(keywordsstr)) {
            keywords = " and keywords LIKE " + DatabaseUtils.sqlEscapeString("%" + keywordsstr + "%");
        }
        // query() places this value inside LIKE '%...%', so any % in it also acts as a wildcard;
        // the default C1%C2%C3 matches values containing C1, C2 and C3 in that order.
        String licenseType = MyApplication.sharedPreferences.getString("licenseType", "C1%C2%C3");
        DBManager manager = new DBManager(context);
        manager.openDatabase();
        query(manager.getDatabase(), kemu, licenseType, keywords);
    }

    private void query(SQLiteDatabase db, String kemu, String licenseType, String keywords) {


        // Only test_do rows joined to web_note by question id and flagged is_wrong = '1' are read;
        // the column order here fixes the indices that addQuestion reads.
        String sql = "SELECT question,answer_1,answer_2,answer_3,answer_4,true_answer,explain,image,question_type,video,my_answer,is_wrong FROM web_note,test_do WHERE test_do.question_id=web_note.id and is_wrong='1' and test_do." + kemu + " license_type LIKE '%" + licenseType + "%'" + keywords;
        Log.d("Wrong", sql);
        Cursor cursor = db.rawQuery(sql, null);
        // moveToFirst returns false on an empty result, so no question is added and list stays
        // empty.
        if (cursor.moveToFirst()) {
            addQuestion(cursor);
            while (cursor.moveToNext()) {
                addQuestion(cursor);
            }
        }
        cursor.close();
        // The database opened in initData is closed here once every row has been copied into a
        // bean.
        db.close();
    }


    /**
     * 0-question,1-answer_1,2-answer_2,3-answer_3,4-answer_4,5-true_answer,6-explain,7-image,8-type
     * ,9-video,10-my_answer,11-is_wrong
     */
    public void addQuestion(Cursor cursor) {
        String question = cursor.getString(0);
        String answer_1 = cursor.getString(1);
        String answer_2 = cursor.getString(2);
        String answer_3 = cursor.getString(3);
        String answer_4 = cursor.getString(4);
        String true_answer = cursor.getString(5);
        String explain = cursor.getString(6);
        String image = cursor.getString(7);
        int question_type = cursor.getInt(8);
        String video = cursor.getString(9);
        String my_answer = cursor.getString(10);
        String is_wrong = cursor.getString(11);
        Log.d("Wrong", is_wrong);

        QuestionBean bean = new QuestionBean();
        bean.setQuestion(question);
        bean.setTrue_answer(true_answer);
        bean.setExplain(explain);
        bean.setImage(image);
        bean.setVideo(video);
        // Every bean is marked answered, so its page shows the stored choice against the right
        // answer instead of waiting for a new one.
        bean.setAnswered(true);
        // Type 1 is true/false: two options, each marked correct or chosen only by an exact match
        // of '1' or '2'.
        if (question_type == 1) {
            AnswerBean answerBean = new AnswerBean();
            if (TextUtils.equals("1", true_answer)) {
                answerBean.setTrueAnswer(true);
            }
            if (TextUtils.equals("1", my_answer)) {
                answerBean.setSelectItem(true);
            }
            answerBean.setAnswer("正确");
            bean.getList().add(answerBean);

            AnswerBean answerBean2 = new AnswerBean();
            if (TextUtils.equals("2", true_answer)) {
                answerBean2.setTrueAnswer(true);
            }
            if (TextUtils.equals("2", my_answer)) {
                answerBean2.setSelectItem(true);
            }
            answerBean2.setAnswer("错误");
            bean.getList().add(answerBean2);

        } else {

            // Other types get four options and use contains, so one stored value can mark several;
            // e.g. true_answer '13' with my_answer '1' marks options 1 and 3 as correct and only
            // option 1 as chosen.
            AnswerBean answerBean = new AnswerBean();
            if (true_answer.contains("1")) {
                answerBean.setTrueAnswer(true);
            }
            if (my_answer.contains("1")) {
                answerBean.setSelectItem(true);
            }
            answerBean.setAnswer(answer_1);
            bean.getList().add(answerBean);

            AnswerBean answerBean2 = new AnswerBean();
            if (true_answer.contains("2")) {
                answerBean2.setTrueAnswer(true);
            }
            if (my_answer.contains("2")) {
                answerBean2.setSelectItem(true);
            }
            answerBean2.setAnswer(answer_2);
            bean.getList().add(answerBean2);

            AnswerBean answerBean3 = new AnswerBean();
            if (true_answer.contains("3")) {
                answerBean3.setTrueAnswer(true);
            }
            if (my_answer.contains("3")) {
                answerBean3.setSelectItem(true);
            }
            answerBean3.setAnswer(answer_3);
            bean.getList().add(answerBean3);

            AnswerBean answerBean4 = new AnswerBean();
            if (true_answer.contains("4")) {
                answerBean4.setTrueAnswer(true);
            }
            if (my_answer.contains("4")) {
                answerBean4.setSelectItem(true);
            }
            answerBean4.setAnswer(answer_4);
            bean.getList().add(answerBean4);
        }
        list.add(bean);
    }


    public void next() {
        // Stops at the last page: with 5 questions, i goes no further than 4.
        if (i < list.size() - 1) {
            i++;
            viewPager.setCurrentItem(i);
            Log.d("Exercises", i + "");
        }
    }


    private void initTitle() {
        // The title fragment is declared in the layout, so it is found by id rather than created
        // here.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle("错题集");
        titleFragment.caculate();
    }

}
