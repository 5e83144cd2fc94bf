/*
 * Builds a screen with a two-column grid of exercise entries and a list of categories below it.
 * The grid is filled from SpecialList.plist through PlistUtil callbacks. dict() records whether
 * the parser is inside the MotoS1 dict, text() appends a numbered entry only while it is, and
 * over() posts a refresh of the adapter. These callbacks share isNeed and list. The category list
 * is read synchronously from an asset JSON file with Gson. Tapping a category opens LogoList or
 * LogoRVList with the category's title.
 */
package com.TalsaVel.LDC.content.questions;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.questions.adapter.SpecialExercisesLVAdapter;
import com.TalsaVel.LDC.content.questions.adapter.SpecialExercisesRVAdapter;
import com.TalsaVel.LDC.content.questions.bean.SpecialExercisesBean;
import com.TalsaVel.LDC.content.questions.bean.SpecialExercisesLVBean;
import com.TalsaVel.LDC.content.questions.logo.LogoList;
import com.TalsaVel.LDC.content.questions.logo.LogoRVList;
import com.TalsaVel.LDC.recycleview.FullyGridLayoutManager;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZFileUtil;
import com.TalsaVel.LDC.utils.plist.PlistCallBack;
import com.TalsaVel.LDC.utils.plist.PlistUtil;
import com.google.gson.Gson;
import com.longevitysoft.android.xml.plist.domain.Array;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 专项练习
 */

@ContentView(R.layout.activity_special_exercises)
public class SpecialExercises extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    private TitleFragment titleFragment;
    @ViewInject(R.id.yitle_category_rv)
    private RecyclerView recyclerView;
    private SpecialExercisesRVAdapter adapter;

    @ViewInject(R.id.pictures_logo_lv)
    private ListView listView;


    /**
     * Grid rows. The adapter holds this same list, so appending to it and then calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<SpecialExercisesBean> list = new ArrayList<>();
    private List<SpecialExercisesLVBean.CategorylistBean> categories = new ArrayList<>();
    private SpecialExercisesLVAdapter categoryAdapter;
    /**
     * True only while the parser is inside the dict named MotoS1. Every dict() call overwrites it,
     * so text from any other dict is skipped.
     */
    private boolean isNeed = false;


    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
    }

    private void initWidget() {
        initRV();
        initLV();
    }

    private void initLV() {

        Gson gson = new Gson();
        String json = HZFileUtil.readAssetFile(context, "TranfficSign_TopList.json");
        Log.d("123", json);
        SpecialExercisesLVBean bean = gson.fromJson(json, SpecialExercisesLVBean.class);
        categories.addAll(bean.categorylist);
        categoryAdapter = new SpecialExercisesLVAdapter(context, categories);
        listView.setAdapter(categoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categories directly because the adapter was built on this
                // same list.
                SpecialExercisesLVBean.CategorylistBean bean = categories.get(position);
                // Only the first category opens LogoList, and it passes no JSON file name. Every
                // other category opens LogoRVList and passes its action.extparam.jsonName.
                if (position == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, LogoList.class);
                    intent.putExtra("title", bean.title);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, LogoRVList.class);
                    intent.putExtra("title", bean.title);
                    intent.putExtra("jsonFileName", bean.action.extparam.jsonName);
                    startActivity(intent);
                }
            }
        });
    }

    private void initRV() {
        adapter = new SpecialExercisesRVAdapter(context, list);
        // Two columns per row.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);

        PlistUtil.parse(context, "SpecialList.plist", new PlistCallBack() {

            @Override
            public void dict(String dict) {
                if (TextUtils.equals("MotoS1", dict)) {
                    isNeed = true;
                } else {
                    isNeed = false;
                }
            }

            @Override
            public void text(String text) {
                if (isNeed) {
                    SpecialExercisesBean bean = new SpecialExercisesBean();
                    // The number is the 1-based order of arrival: the first MotoS1 text gets 1 and
                    // the second gets 2.
                    bean.setNumber(list.size() + 1);
                    bean.setText(text);
                    list.add(bean);
                }
            }

            @Override
            public void over() {
                // Goes through handler so the adapter is notified on the handler's thread,
                // whichever thread PlistUtil calls over() on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void arr(Array arr) {

            }
        });
    }

    /**
     * Although it is declared below its use, this field is initialised when the activity is
     * constructed, before init() runs. The no-argument Handler binds to the looper of the
     * constructing thread.
     */
    private Handler handler = new Handler();

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.special_exercises);
        titleFragment.caculate();
    }
}
