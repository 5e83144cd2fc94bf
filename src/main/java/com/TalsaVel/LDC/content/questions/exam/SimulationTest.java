/*
 * The start screen for a simulated exam. It shows the stored licence name and types and the exam
 * length, then opens Test with the subject and minutes. Licence values come from shared
 * preferences with defaults. Subject "1" gets 45 minutes, while any other or missing subject gets
 * 30. init pads the header, builds a title bar whose right icon closes the screen, then fills the
 * widgets.
 */
package com.TalsaVel.LDC.content.questions.exam;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.ButtonClickEvent;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZDisplayUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 模拟考试页面
 */
@ContentView(R.layout.activity_simulation_test)
public class SimulationTest extends BaseActivity {
    @ViewInject(R.id.join_text)
    private Button joinText;
    @ViewInject(R.id.kind)
    private TextView kind;
    @ViewInject(R.id.time)
    private TextView time;
    private TitleFragment titleFragment;
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
    }

    private void initWidget() {
        String typeName = MyApplication.sharedPreferences.getString("licenseName", "小车");
        // Stored types may use % as a separator and are shown with commas. With the defaults the
        // label reads 全国通用小车(C1,C2,C3); a stored C1%C2 shows as (C1,C2).
        String type = MyApplication.sharedPreferences.getString("licenseType", "C1,C2,C3");
        HZAppUtil.setTextTV(kind, "全国通用" + typeName + "(" + type.replace("%", ",") + ")");
        // TextUtils.equals accepts a null extra, so a missing subject falls through to 30 minutes.
        if (TextUtils.equals("1", getIntent().getStringExtra("kemu"))) {
            time.setText("45分钟");
        } else {
            time.setText("30分钟");
        }
        joinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, Test.class);
                // The exam takes the questions of the subject it was opened from.
                intent.putExtra("kemu", getIntent().getStringExtra("kemu"));
                // Minutes travel as a string taken back from the label, so "45分钟" becomes "45".
                // Changing the label text therefore changes this extra.
                intent.putExtra("time", time.getText().toString().replace("分钟", ""));
                startActivity(intent);
            }
        });
    }


    private void initTitle() {
        // The title fragment is looked up from the layout and then given the title text, a white
        // colour, and a delete icon resized to 18 dp square that finishes the activity.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setTitle(R.string.simulation_text);
        titleFragment.setRightIcon(R.mipmap.delete);
        titleFragment.setTitleColor(R.color.white);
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
