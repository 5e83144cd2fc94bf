/*
 * Shows a finished exam's score, time taken and a pass or fail image. Each value is read from the
 * intent's fraction and time extras, which read as 0 when absent. init pads the header, sets up a
 * blank title bar whose 18 dp right icon closes the screen, then fills the widgets.
 */
package com.TalsaVel.LDC.content.questions.exam;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.ButtonClickEvent;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZDisplayUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 考试结果展示页面
 */
@ContentView(R.layout.activity_exam_result)
public class ExamResult extends BaseActivity {
    @ViewInject(R.id.fraction)
    private TextView fraction;
    @ViewInject(R.id.result)
    private ImageView result;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    private TitleFragment titleFragment;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
    }

    private void initWidget() {
        int fractionInt = getIntent().getIntExtra("fraction", 0);
        // The time extra is in seconds and is split into minutes and seconds below.
        int timeInt = getIntent().getIntExtra("time", 0);
        fraction.setText(fractionInt + "分");
        // Zero parts are dropped: 125 s gives 2分5秒, 120 s gives 2分, 45 s gives 45秒, and 0 s leaves
        // the text empty.
        int min = timeInt / 60;
        int second = timeInt % 60;
        String minStr = "";
        String secondStr = "";
        if (min != 0)
            minStr = min + "分";
        if (second != 0)
            secondStr = second + "秒";
        time.setText(minStr + secondStr);
        // The national pass mark: 90 points or more pass.
        if (fractionInt >= 90)
            result.setImageResource(R.mipmap.pass);
        else
            result.setImageResource(R.mipmap.failed);
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setTitle("");
        titleFragment.setRightIcon(R.mipmap.delete_blue);
        titleFragment.rightIcon
                .setLayoutParams(
                        new LinearLayout.LayoutParams(HZDisplayUtil.dip2px(18.0F),
                                HZDisplayUtil.dip2px(18.0F)));
        titleFragment.caculate();
        titleFragment.setRightButtonEvent(new ButtonClickEvent() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
