/*
 * Runs a practice session over questions from the SQLite table web_note, filtered by the "kemu"
 * extra, the stored "licenseType" pattern and an optional "keywords" extra. The query runs on a
 * worker thread. When it finishes, initFragment is posted to baseHandler, builds one
 * ExercisesFragment per question, resumes at the page saved in shared preferences and hides the
 * spinner. The pager listener rewinds the player of the page left and starts the player of the
 * page reached. It also pauses when a drag begins and saves the position after each selection.
 * next() moves forward one page until the last.
 */
package com.TalsaVel.LDC.content.questions.practice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.TalsaVel.LDC.MainViewPagerAdapter;
import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.questions.bean.AnswerBean;
import com.TalsaVel.LDC.content.questions.bean.QuestionBean;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_exercises)
public class Exercises extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @ViewInject(R.id.question)
    public ViewPager viewPager;

    /**
     * Set from the "kemu" extra in initData. It may be null, and it goes into both the SQL filter
     * and the key for the saved position.
     */
    public String kemuStr;
    private MainViewPagerAdapter adapter;

    private TitleFragment titleFragment;

    @ViewInject(R.id.loading_ll)
    public LinearLayout loadingLL;

    @ViewInject(R.id.loading_icon)
    public ImageView loadingIcon;

    private Animation anim;

    /**
     * Page whose player is active. onPageSelected compares it with the new position to decide
     * which fragment to rewind.
     */
    private int current = 0;

    private List<Fragment> listFragment = new ArrayList<>();
    /**
     * Filled only by addQuestion on the worker thread, before initFragment reads it on the posted
     * runnable.
     */
    public List<QuestionBean> list = new ArrayList<>();
    private DBManager manager;

    /**
     * Page index that next() advances; onPageSelected keeps it equal to the selected position.
     */
    public int i = 0;
    private boolean isMoveOver = false;
    @Override
    public void init() {
        paddingHead(headFL, true);
        initLoading();
        initTitle();
        initData();
    }

    private void initLoading() {
        // The icon turns about its own centre, one full turn every 1.5 s, repeating until the
        // posted runnable clears the animation.
        anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(1500);
        anim.setFillAfter(true);
        anim.setRepeatCount(Animation.INFINITE);
        loadingIcon.startAnimation(anim);
    }

    private void initFragment() {
        // This loop's i shadows the field i. questionNo is the zero-based position of the
        // question, the same as its page.
        for (int i = 0; i < list.size(); i++) {
            ExercisesFragment exercisesFragment = new ExercisesFragment();
            exercisesFragment.bean = list.get(i);
            // Each fragment holds its own QuestionBean from list, so page n shows list entry n.
            exercisesFragment.questionNo = i;
            listFragment.add(exercisesFragment);
        }

        adapter = new MainViewPagerAdapter(getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(adapter);
        // The key is "current" plus kemuStr, and for a special-exercise topic plus its keywords.
        // For example, kemu "1" gives "current1", and topic 道路交通信号 without kemu gives
        // "currentnull道路交通信号". Position 0 is used if nothing is saved.
        String keywords = getIntent().getStringExtra("keywords");
        final String key = "current" + kemuStr + (keywords == null ? "" : keywords);
        viewPager.setCurrentItem(MyApplication.sharedPreferences.getInt(key, 0));
        // next() and the players go on from the resumed page, not from the first.
        i = viewPager.getCurrentItem();
        current = i;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (current != position) {
                    ExercisesFragment fragment1 = (ExercisesFragment) listFragment.get(current);
                    fragment1.player.seekTo(0);
                    ExercisesFragment fragment = (ExercisesFragment) listFragment.get(position);
                    fragment.start();
                    current = position;
                } else {
                    ExercisesFragment exercisesFragment=(ExercisesFragment)listFragment.get(current);
                    exercisesFragment.start();
                }
                i = position;
                // The key is fixed when the listener is set up. commit writes synchronously, so
                // the position is saved before the next page change.
                MyApplication.editor.putInt(key, current);
                MyApplication.editor.commit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Playback pauses as soon as a swipe begins.
                if(state==ViewPager.SCROLL_STATE_DRAGGING){
                    ExercisesFragment fragment=(ExercisesFragment)listFragment.get(current);
                    fragment.pause();
                }
            }
        });
    }

    public DBManager getDBManager(){
        // Returns null until the worker thread in initData has created the manager.
        return manager;
    }
    private void initData() {
        kemuStr = getIntent().getStringExtra("kemu");
        // The query runs off the calling thread. The fragments and the loading views are touched
        // only in the runnable posted to baseHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String kemu = "";
                if (!TextUtils.isEmpty(kemuStr)) {
                    // Single quotes in the value are doubled, and the clause ends with "and" so it
                    // joins the licence condition. For example, kemuStr "1" gives "kemu = '1'
                    // and". With no kemu the WHERE clause starts with the licence condition.
                    kemu = "kemu = '" + kemuStr.replace("'", "''") + "' and";
                }
                String keywords = "";
                String keywordsstr = getIntent().getStringExtra("keywords");
                if (!TextUtils.isEmpty(keywordsstr)) {
                    // This clause begins with " and" and matches the keywords anywhere in the
                    // column. For example, "abc" gives " and keywords LIKE '%abc%'".
                    keywords = " and keywords LIKE '%" + keywordsstr.replace("'", "''") + "%'";
                }

                // The % signs in the default pattern act as LIKE wildcards. Wrapped as
                // '%C1%C2%C3%', it matches any license_type that contains C1, C2 and C3 in that
                // order.
                String licenseType = MyApplication.sharedPreferences.getString("licenseType", "C1%C2%C3");
                manager = new DBManager(context);
                manager.openDatabase();
                query(manager.getDatabase(), kemu, licenseType, keywords);
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initFragment();
                        loadingIcon.clearAnimation();
                        loadingLL.setVisibility(View.GONE);
                    }
                });

            }
        }).start();
    }

    private void query(SQLiteDatabase db, String kemu, String licenseType, String keywords) {
        String safeLicenseType = licenseType == null ? null : licenseType.replace("'", "''");
        // With kemu "1", the default licence pattern and no keywords, this reads: ... FROM
        // web_note WHERE kemu = '1' and license_type LIKE '%C1%C2%C3%'. The order of the selected
        // columns fixes the indices used in addQuestion.
        String sql="SELECT question,answer_1,answer_2,answer_3,answer_4,true_answer,explain,image,question_type,video,id FROM web_note WHERE "+kemu+" license_type LIKE '%"+safeLicenseType+"%'"+keywords;
        Log.d("Exercises",sql);

        Cursor cursor=db.rawQuery(sql,null);

        // If no row matches, moveToFirst returns false and list stays empty, so no pages are
        // built.
        if (cursor.moveToFirst()) {
            addQuestion(cursor);
            while (cursor.moveToNext()) {
                addQuestion(cursor);
            }
        }
        cursor.close();
        // The database is closed as soon as the rows are read.
        db.close();
    }

    public void addQuestion(Cursor cursor) {
        // Column indices 0 to 10 follow the column order of the SELECT in query.
        String question = cursor.getString(0);
        String answer_1 = cursor.getString(1);
        String answer_2 = cursor.getString(2);
        String answer_3 = cursor.getString(3);
        String answer_4 = cursor.getString(4);
        String true_answer = cursor.getString(5);
        String explain = cursor.getString(6);
        String image = cursor.getString(7);
        int question_type=cursor.getInt(8);
        String video=cursor.getString(9);
        String id=cursor.getString(10);
        QuestionBean bean = new QuestionBean();
        bean.setQuestion(question);
        bean.setTrue_answer(true_answer);
        bean.setExplain(explain);
        bean.setImage(image);
        bean.setVideo(video);
        bean.setId(id);
        // Type 1 is a true/false question with two fixed answers
        if(question_type==1){
            AnswerBean answerBean=new AnswerBean();
            // Only the exact value "1" marks 正确 as right, and only "2" marks 错误.
            if(TextUtils.equals("1",true_answer)){
                answerBean.setTrueAnswer(true);
            }
            answerBean.setAnswer("正确");
            bean.getList().add(answerBean);
            AnswerBean answerBean1=new AnswerBean();
            if(TextUtils.equals("2",true_answer)){
                answerBean1.setTrueAnswer(true);
            }
            answerBean1.setAnswer("错误");
            bean.getList().add(answerBean1);
        }else{
            AnswerBean answerBean = new AnswerBean();
            // true_answer can name several choices. "24" marks the second and fourth answers as
            // right, and any of the digits 1 to 4 found in the string marks that answer.
            if (true_answer.contains("1")) {
                answerBean.setTrueAnswer(true);
            }
            answerBean.setAnswer(answer_1);
            bean.getList().add(answerBean);
            AnswerBean answerBean1 = new AnswerBean();
            if (true_answer.contains("2")) {
                answerBean1.setTrueAnswer(true);
            }
            answerBean1.setAnswer(answer_2);
            bean.getList().add(answerBean1);
            AnswerBean answerBean2 = new AnswerBean();
            if (true_answer.contains("3")) {
                answerBean2.setTrueAnswer(true);
            }
            answerBean2.setAnswer(answer_3);
            bean.getList().add(answerBean2);
            AnswerBean answerBean3 = new AnswerBean();

            if (true_answer.contains("4")) {
                answerBean3.setTrueAnswer(true);

            }
            answerBean3.setAnswer(answer_4);
            bean.getList().add(answerBean3);

        }
        // Questions are appended in cursor order, which becomes the page order.
        list.add(bean);
    }

    public void next() {
        // At the last page nothing happens. Otherwise setCurrentItem also fires onPageSelected,
        // which starts the new page's player and saves the position.
        if (i < list.size() - 1) {
            i++;
            viewPager.setCurrentItem(i);
            Log.d("Exercises",i+"");

        }
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        // The title is fixed and does not depend on the subject or topic.
        titleFragment.setTitle("练习题");
        titleFragment.caculate();
    }
}
