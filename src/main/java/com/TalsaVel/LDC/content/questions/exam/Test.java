/*
 * Runs a timed exam from a question database. At startup init reads the time limit, subject and
 * keyword filters from the launching Intent. It loads up to 100 random matching rows into
 * QuestionBeans and puts each bean in an ExamFragment page of a ViewPager, then starts a
 * one-second countdown shown in the title bar. The countdown runs on a Timer thread and posts
 * title updates to the Handler. correctNum, raised through correct(), and the elapsed seconds in
 * time are sent to ExamResult either when the countdown reaches 00:00 or when the user confirms
 * submission.
 */
package com.TalsaVel.LDC.content.questions.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalsaVel.LDC.MainViewPagerAdapter;
import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.questions.bean.AnswerBean;
import com.TalsaVel.LDC.content.questions.bean.QuestionBean;
import com.TalsaVel.LDC.title.ButtonClickEvent;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout set here must supply every view id that the injected fields below refer to.
 */
@ContentView(R.layout.activity_exercises)
public class Test extends BaseActivity{

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @ViewInject(R.id.loading_ll)
    public LinearLayout loadingLL;

    @ViewInject(R.id.loading_icon)
    public ImageView loadingIcon;

    @ViewInject(R.id.question_no)
    private TextView questionNo;

    @ViewInject(R.id.question)
    public ViewPager viewPager;

    /**
     * Index of the page whose ExamFragment is active, so that the page listener knows which
     * fragment to pause or rewind when the page changes.
     */
    private int current = 0;

    private List<Fragment> listFragment = new ArrayList<Fragment>();
    /**
     * Filled by addQuestion during initData; its size sets both the page count and the denominator
     * of the question counter.
     */
    public List<QuestionBean> list = new ArrayList<QuestionBean>();
    /**
     * Mirrors the selected page so that next() advances from wherever the user swiped to.
     */
    public int i = 0;
    private MainViewPagerAdapter adapter;
    private boolean isMoveOver = false;
    /**
     * Sent as the "fraction" extra to ExamResult.
     */
    private int correctNum = 0;

    private Timer timer;

    /**
     * Remaining time. min is replaced by the Intent's "time" extra in initData; second starts at
     * 0, so the first tick rolls over to (min-1):59.
     */
    private int min = 45;
    private int second = 0;
    /**
     * Ticks counted since the timer started, including the tick that finds 00:00.
     */
    private int time = 0;

    /**
     * Created on the activity's thread, so title changes posted from the Timer thread run there.
     */
    private Handler handler = new Handler();
    private TitleFragment titleFragment;

    /**
     * Example with min=1: tick 1 gives 00:59, ticks 2 to 60 count down to 00:00, and tick 61 ends
     * the exam with time=61.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            time ++;
            if(second == 0){
                if(min == 0){
                    // The tick that found 00:00 is not exam time, so time-1 is sent; with min=1
                    // the result gets 60 seconds.
                    timer.purge();
                    timer.cancel();
                    Intent intent = new Intent();
                    intent.setClass(context,ExamResult.class);
                    intent.putExtra("fraction",correctNum);
                    intent.putExtra("time",time-1);
                    startActivity(intent);
                    finish();
                } else {
                    // Borrow a minute. With min=3 and second=0, the next display is 02:59.
                    min --;
                    second = 59;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Zero-pads both parts, so min=9 and second=5 show as "09:05".
                            String s = second+"";
                            String m = min+"";
                            if(second<10){
                                s = "0"+s;
                            }
                            if(min<10){
                                m = "0"+m;
                            }
                            titleFragment.setTitle(m+":"+s);
                        }
                    });

                }
            } else {
                second --;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String s = second+"";
                        String m = min+"";
                        if(second<10){
                            s = "0"+s;
                        }
                        if(min<10){
                            m = "0"+m;
                        }
                        titleFragment.setTitle(m+":"+s);
                    }
                });
            }
        }
    };

    @Override
    public void init() {
        // The order matters: initData must fill list before initFragment builds pages and before
        // initWidget shows "1/N". initTitle runs before initData, so the title first shows the
        // default "45:0" unpadded until the first tick replaces it.
        paddingHead(headFL, true);
        initLoading();
        initTitle();
        initData();
        initFragment();
        initWidget();
        // Started last, so the countdown begins only once the pages exist.
        initTime();
    }

    private void initLoading() {
        // The query runs synchronously inside init, so the loading indicator is hidden straight
        // away.
        loadingIcon.clearAnimation();
        loadingLL.setVisibility(View.GONE);
    }

    private void initTime(){
        timer = new Timer();
        // The first tick comes after a one-second delay, and one follows every second after that.
        timer.schedule(task,1000,1000);
    }

    /**
     * 绑定控件
     */
    private void initWidget(){
        questionNo.setVisibility(View.VISIBLE);
        // current is 0 here, so this shows "1/N"; with no matching questions it shows "1/0".
        questionNo.setText((current+1)+"/"+list.size());
    }

    /**
     * 初始化Fragemnt
     */
    private void initFragment(){
        for (int i = 0;i < list.size();i++){
            // Each page gets its bean and its zero-based index.
            ExamFragment examFragment = new ExamFragment();
            examFragment.bean = list.get(i);
            examFragment.questionNo = i;
            listFragment.add(examFragment);
        }
        adapter = new MainViewPagerAdapter(getSupportFragmentManager(),listFragment);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On a real page change, the fragment being left is rewound to 0 and the new one
                // starts. Otherwise the drag snapped back, and the same fragment resumes after the
                // pause it got when dragging began.
                if(current!=position){
                    ExamFragment leave = (ExamFragment) listFragment.get(current);
                    leave.player.seekTo(0);
                    ExamFragment examFragment = (ExamFragment) listFragment.get(position);
                    examFragment.start();
                    current = position;
                } else {
                    ExamFragment leave = (ExamFragment) listFragment.get(current);
                    leave.start();
                }
                // Keeps i in step with swipes so that next() continues from this page.
                i = position;
                questionNo.setText((current+1)+"/"+list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The current page pauses as soon as a swipe begins.
                if(state == ViewPager.SCROLL_STATE_DRAGGING){
                    ExamFragment leave = (ExamFragment) listFragment.get(current);
                    leave.pause();
                }
            }
        });
    }

    /**
     * 初始化装载外部数据
     */
    private void initData(){

        try {
            // A missing or non-numeric "time" extra makes parseInt throw, so the limit falls back
            // to 45 minutes.
            min = Integer.parseInt(getIntent().getStringExtra("time"));
        } catch (Exception e){
            min = 45;
        }

        String kemustr = getIntent().getStringExtra("kemu");
        if(!TextUtils.isEmpty(kemustr)) {
            // The clause ends in "and" because it is placed before the license_type condition.
            // Single quotes are doubled so the value stays one SQL literal: O'x becomes 'O''x'.
            kemustr = "kemu = '" + kemustr.replace("'", "''") + "' and";
        } else {
            kemustr= "";
        }

        String keywordsstr = getIntent().getStringExtra("keywords");
        if(!TextUtils.isEmpty(keywordsstr)){
            // Starts with " and" because it is appended after the license_type condition.
            keywordsstr = " and keywords LIKE '%"+keywordsstr.replace("'", "''")+"%'";
        } else {
            keywordsstr ="";
        }

        // The value goes into LIKE '%...%' without escaping. The default matches any license_type
        // containing C1, then C2, then C3, in that order.
        String licenseType = MyApplication.sharedPreferences.getString("licenseType","C1%C2%C3");
        DBManager manager = new DBManager(context);
        manager.openDatabase();
        query(manager.getDatabase(),kemustr,licenseType,keywordsstr);

    }

    private void query(SQLiteDatabase database, String kemuType , String licenseType, String keywords) {
        // With kemu "1" and no keywords this gives: WHERE kemu = '1' and license_type LIKE
        // '%C1%C2%C3%' ORDER BY RANDOM() limit 100. The column order must match the indices read
        // in addQuestion.
        String sql = "SELECT question,answer_1,answer_2,answer_3,answer_4,true_answer,explain,image,question_type," +
                "video,id FROM web_note WHERE "+kemuType+" license_type LIKE '%"+licenseType+"%'"+keywords+" ORDER BY RANDOM() limit 100";

        Log.d("Exercises",sql);
        Cursor cursor = database.rawQuery(sql,null);
        // moveToFirst returns false on an empty result, so list stays empty and no pages are
        // built.
        if(cursor.moveToFirst()){
            addQuestion(cursor);
            while (cursor.moveToNext()){
                addQuestion(cursor);
            }
        }
        cursor.close();
        // The database is closed here, so the DBManager opened in initData cannot reuse it.
        database.close();
    }

    /**
     * Column indices follow the SELECT order in query: 0 is the question, 1 to 4 are the options,
     * 5 is the answer key, and 10 is the id.
     */
    public void addQuestion(Cursor cursor){
        Log.d("Test",cursor.getString(10));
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

        QuestionBean bean = new QuestionBean();
        bean.setQuestion(question);
        bean.setTrue_answer(true_answer);
        bean.setExplain(explain);
        bean.setImage(image);
        bean.setVideo(video);

        // Type 1 is a true/false question. Its options are fixed to 正确 and 错误, and true_answer
        // must be exactly "1" or "2".
        if(question_type == 1){
            AnswerBean answerBean = new AnswerBean();
            if(TextUtils.equals("1",true_answer)){
                answerBean.setTrueAnswer(true);
            }
            answerBean.setAnswer("正确");
            bean.getList().add(answerBean);

            AnswerBean answerBean2 = new AnswerBean();
            if(TextUtils.equals("2",true_answer)){
                answerBean2.setTrueAnswer(true);
            }
            answerBean2.setAnswer("错误");
            bean.getList().add(answerBean2);

        } else {
            AnswerBean answerBean = new AnswerBean();
            // contains lets one key mark several options: "13" marks the first and third options
            // as correct.
            if(true_answer.contains("1")){
                answerBean.setTrueAnswer(true);
            }
            answerBean.setAnswer(answer_1);
            bean.getList().add(answerBean);

            AnswerBean answerBean2 = new AnswerBean();
            if(true_answer.contains("2")){
                answerBean2.setTrueAnswer(true);
            }
            answerBean2.setAnswer(answer_2);
            bean.getList().add(answerBean2);

            AnswerBean answerBean3 = new AnswerBean();
            if(true_answer.contains("3")){
                answerBean3.setTrueAnswer(true);
            }
            answerBean3.setAnswer(answer_3);
            bean.getList().add(answerBean3);

            AnswerBean answerBean4 = new AnswerBean();
            if(true_answer.contains("4")){
                answerBean4.setTrueAnswer(true);
            }
            answerBean4.setAnswer(answer_4);
            bean.getList().add(answerBean4);
        }

        list.add(bean);
    }

    /**
     * On the last page i is not advanced, so the user stays on the final question. The counter
     * text uses current, which the page listener updates when setCurrentItem changes the page.
     */
    public void next()
    {
        /**
         * i+1<list.size()为减去最后一题后的所有题目
         * i = list.size()-1继续固定在最后一题显示
         */
        if(i<list.size()-1){

            i+=1;
            viewPager.setCurrentItem(i);
            Log.d("Exercises",i+"");


        }
        questionNo.setText((current+1)+"/"+list.size());
    }

    public void correct(){
        correctNum ++;
    }
    private void initTitle(){
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        // Unpadded placeholder until the first timer tick.
        titleFragment.setTitle(min+":"+second);
        titleFragment.setTitleIcon(R.mipmap.exam_bell);
        titleFragment.setRightIcon1(R.mipmap.exam_over);
        titleFragment.setRightText("交卷");
        titleFragment.caculate();
        // The right button submits and goes to the results. The left button asks the same question
        // but only closes the exam.
        titleFragment.setRightButtonEvent(new ButtonClickEvent() {
            @Override
            public void onClick(View v) {
                back(true);
            }
        });
        titleFragment.setLeftButtonEvent(new ButtonClickEvent() {
            @Override
            public void onClick(View v) {
                back(false);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dialog is shown in place of Back's default handling, so the exam goes on until 是
        // is chosen.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isSubmit decides whether 是 opens ExamResult or just finishes. Both paths cancel the timer
     * first so that no later tick can also start ExamResult. 否 leaves the timer running.
     */
    private void back(final boolean isSubmit){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        View dview = View.inflate(context,R.layout.layout_dialog,null);
        TextView confirm = (TextView) dview.findViewById(R.id.confirm);
        View line = dview.findViewById(R.id.line);
        View line2 = dview.findViewById(R.id.line2);
        // The layout's own confirm view and dividers are hidden, so only the dialog's buttons
        // remain.
        confirm.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        builder.setView(dview);
        TextView tips1 = (TextView) dview.findViewById(R.id.tips1);
        tips1.setText("是否交卷?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isSubmit){
                    timer.purge();
                    timer.cancel();
                    Intent intent = new Intent();
                    intent.setClass(context,ExamResult.class);
                    intent.putExtra("fraction",correctNum);
                    // Sent unadjusted, unlike the countdown path: time here counts only ticks that
                    // actually elapsed.
                    intent.putExtra("time",time);
                    startActivity(intent);
                    finish();
                } else {
                    timer.purge();
                    timer.cancel();
                    finish();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
