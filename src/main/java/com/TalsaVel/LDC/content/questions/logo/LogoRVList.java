/*
 * Shows the signs of one category in a two-column grid. The category's title and the base name of
 * its JSON asset come in the intent extras "title" and "jsonFileName". initData reads both extras,
 * parses the asset and fills the list, so it runs before initTitle, which reads the title field,
 * and before initRV, whose adapter wraps the list.
 */
package com.TalsaVel.LDC.content.questions.logo;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.questions.adapter.LogoListRVAdapter;
import com.TalsaVel.LDC.content.questions.bean.LogoListRVBean;
import com.TalsaVel.LDC.recycleview.FullyGridLayoutManager;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZDisplayUtil;
import com.TalsaVel.LDC.utils.HZFileUtil;
import com.TalsaVel.LDC.view.RecycleViewDivider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_logo_list_rv)
public class LogoRVList extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @ViewInject(R.id.logo_list_rv)
    private RecyclerView recyclerView;

    private LogoListRVAdapter adapter;

    private TitleFragment titleFragment;

    public String title;

    /**
     * The adapter is built on this list after initData has filled it.
     */
    private List<LogoListRVBean.BiaozhilistBean> list = new ArrayList<>();

    @Override
    public void init() {
        paddingHead(headFL, true);
        initData();
        initTitle();
        initWidget();
    }

    private void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        Gson gson = new Gson();
        // The extra is a base name, so a category file named X is read from the asset X.json.
        String json = HZFileUtil.readAssetFile(context, intent.getStringExtra("jsonFileName") + ".json");
        LogoListRVBean bean = gson.fromJson(json, LogoListRVBean.class);
        // The signs keep their order from biaozhilist in the asset, and the grid shows them in
        // that order.
        list.addAll(bean.biaozhilist);
    }

    private void initWidget() {
        initRV();
    }

    private void initRV() {

        // The adapter gets the base name without the ".json" suffix, exactly as it came in the
        // intent.
        adapter = new LogoListRVAdapter(context,
                list,
                getIntent().getStringExtra("jsonFileName"));
        // The grid has two columns, so entries 0 and 1 fill the first row, 2 and 3 the second, and
        // so on.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
        // The divider is 1 dp, converted to pixels for the current screen density, and drawn in
        // the colour line_color.
        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL,
                HZDisplayUtil.dip2px(context, 1.0f), resources.getColor(R.color.line_color)));
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(title);
        titleFragment.caculate();
    }
}
