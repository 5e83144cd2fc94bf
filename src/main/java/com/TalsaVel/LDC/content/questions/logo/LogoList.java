/*
 * Shows the traffic-sign categories read from the asset TranfficSign_TypeList.json and opens the
 * grid of signs for the category the user taps. Each tap passes the category's title and the base
 * name of its JSON file to LogoRVList.
 */
package com.TalsaVel.LDC.content.questions.logo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.questions.adapter.LogoListLVAdapter;
import com.TalsaVel.LDC.content.questions.bean.LogoListLVBean;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZFileUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_logo_list)
public class LogoList extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @ViewInject(R.id.logo_list)
    private ListView listView;

    private LogoListLVAdapter adapter;

    private TitleFragment titleFragment;

    private List<LogoListLVBean.CategorylistBean> list = new ArrayList<>();

    private String title;

    @Override
    public void init() {
        paddingHead(headFL, true);
        // initData must run before initTitle, which reads the title it sets, and before
        // initWidget, whose adapter wraps the list it fills.
        initData();
        initTitle();
        initWidget();
    }

    private void initData() {
        Gson gson = new Gson();
        String json = HZFileUtil.readAssetFile(context, "TranfficSign_TypeList.json");
        LogoListLVBean bean = gson.fromJson(json, LogoListLVBean.class);
        // The categories are appended to the same list object the adapter receives later, so the
        // rows follow the order of categorylist in the asset.
        list.addAll(bean.categorylist);
        // The title bar shows the "title" extra from the starting intent; the asset holds no title
        // for this screen.
        title = getIntent().getStringExtra("title");
    }

    private void initWidget() {
        initLV();
    }

    private void initLV() {
        adapter = new LogoListLVAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes this list directly, because the adapter was built on this
                // same list and adds no extra rows.
                LogoListLVBean.CategorylistBean bean = list.get(position);
                Intent intent = new Intent();
                intent.setClass(context, LogoRVList.class);
                intent.putExtra("title", bean.title);
                // jsonName is passed without a suffix; LogoRVList adds ".json" before reading the
                // asset.
                intent.putExtra("jsonFileName", bean.action.extparam.jsonName);
                startActivity(intent);
            }
        });
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(title);
        titleFragment.caculate();
    }
}
