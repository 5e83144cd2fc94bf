/*
 * Lets the user pick one of four fixed exam categories and saves the choice to shared preferences.
 * initRV builds the options, marks as selected the one whose licenseType string equals the stored
 * value, and shows them in a two-column grid through ExamRVAdapter. The finish button in the title
 * reads the selected flags on those same bean objects, writes the first selected option's type and
 * label, and closes the screen.
 */
package com.TalsaVel.LDC.content.mine;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.mine.adapter.ExamRVAdapter;
import com.TalsaVel.LDC.content.mine.bean.ExamRVBean;
import com.TalsaVel.LDC.title.ButtonClickEvent;
import com.TalsaVel.LDC.title.TitleFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_selec_exam)
public class SelectExam extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @ViewInject(R.id.exam_recyclerview)
    private RecyclerView recyclerView;

    private TitleFragment titleFragment;

    private ExamRVAdapter adapter;
    /**
     * Shared with the adapter, so the finish handler sees the selected flags on the very objects
     * the grid shows.
     */
    private List<ExamRVBean> list = new ArrayList<>();

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
    }

    private void initWidget() {
        initRV();
    }

    private void initRV() {
        // With nothing stored, the default equals the first option's type, so that option starts
        // selected. A stored value that matches none of the four leaves every option unselected.
        String licenseType = MyApplication.sharedPreferences.getString("licenseType","C1%C2%C3");
        ExamRVBean bean = new ExamRVBean();
        bean.setExamIcon(R.mipmap.car);
        bean.setExamText("小车");
        bean.setLicenseType("C1%C2%C3");
        // This is a whole-string comparison: a stored "C1%C2%C3" selects this option, while a
        // value holding only "C1" does not.
        if(TextUtils.equals(licenseType,bean.getLicenseType())){
            bean.setSelected(true);
        }else{
            bean.setSelected(false);
        }
        list.add(bean);

        ExamRVBean bean1 = new ExamRVBean();
        bean1.setExamIcon(R.mipmap.bus);
        bean1.setExamText("客车");
        bean1.setLicenseType("A1%A3%B1");
        if(TextUtils.equals(licenseType,bean1.getLicenseType())){
            bean1.setSelected(true);
        }else{
            bean1.setSelected(false);
        }
        list.add(bean1);

        ExamRVBean bean2 = new ExamRVBean();
        bean2.setExamIcon(R.mipmap.truck);
        bean2.setExamText("货车");
        bean2.setLicenseType("A2%B2");
        if(TextUtils.equals(licenseType,bean2.getLicenseType())){
            bean2.setSelected(true);
        }else{
            bean2.setSelected(false);
        }
        list.add(bean2);

        ExamRVBean bean3 = new ExamRVBean();
        bean3.setExamIcon(R.mipmap.motorcycle);
        bean3.setExamText("摩托车");
        bean3.setLicenseType("DEF");
        if(TextUtils.equals(licenseType,bean3.getLicenseType())){
            bean3.setSelected(true);
        }else{
            bean3.setSelected(false);
        }
        list.add(bean3);

        adapter = new ExamRVAdapter(list);
        // Two columns, so the four options lay out as two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context,2));
        recyclerView.setAdapter(adapter);
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.mine_item1);
        titleFragment.setRightText(R.string.finish);
        titleFragment.caculate();
        titleFragment.setRightButtonEvent(new ButtonClickEvent() {
            @Override
            public void onClick(View view) {
                // Scans in list order; if no option is selected, nothing is written and the screen
                // still closes.
                for(int i = 0; i < list.size(); i++){
                    ExamRVBean bean = list.get(i);
                    if(bean.isSelected()){
                        MyApplication.editor.putString("licenseType",bean.getLicenseType());
                        MyApplication.editor.putString("licenseName",bean.getExamText());
                        // Both keys are written in one commit before the screen closes.
                        MyApplication.editor.commit();
                        // Stops at the first selected option, so if several are flagged only the
                        // earliest is saved.
                        break;
                    }
                }
                finish();
            }
        });
    }
}
