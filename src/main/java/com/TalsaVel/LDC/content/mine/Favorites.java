/*
 * Shows a pull-to-refresh list of the user's favorites, fetched page by page, and opens a coach
 * detail screen when a row is tapped. init fetches page one. The refresh listener resets page to 1
 * and clears isLoadData, and load-more raises page and sets isLoadData, before each calls getData.
 * The response callback then either replaces or extends the list the adapter was built with, and
 * loadOver closes the matching indicator. page and isLoadData are shared by the listeners and the
 * callback, so each caller must set them before getData runs.
 */
package com.TalsaVel.LDC.content.mine;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.coach.CoachDetail;
import com.TalsaVel.LDC.content.mine.adapter.FavoriteLVAdapter;
import com.TalsaVel.LDC.content.mine.bean.FavoriteBean;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.TalsaVel.LDC.view.PullToRefreshLayout;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_refresh_list)
public class Favorites extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.message_lv)
    private ListView listView;
    @ViewInject(R.id.refresh_layout)
    private PullToRefreshLayout refreshLayout;
    private List<FavoriteBean.DataBean> list = new ArrayList<>();
    private FavoriteLVAdapter adapter;
    private TitleFragment titleFragment;
    /**
     * Page counter sent as pageNum. Refresh sets it to 1, load-more adds one, and a failed
     * load-more subtracts one again. For example, if page 2 loaded and the load of page 3 fails,
     * it drops back to 2, so the next load-more asks for 3 again.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Chooses between appending and replacing in onSuccess, and tells loadOver which indicator to
     * finish.
     */
    private boolean isLoadData = false;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
        getData();
    }

    private void getData() {
        String url = "/user/favorites/list";
        // The query reads page and pageSize at call time. For example, the second load-more after
        // a refresh sends pageNum=3&pagesize=20 along with the stored user id and token.
        String canshu = "pageNum=" + page + "&pagesize=" + pageSize + "&userId=" + UserInfoModel.getUserData().userId + "&token=" + UserInfoModel.getUserData().token;
        OkHttpUtils.get(context, baseHandler, url, canshu,
                new OKHttpImp() {
                    @Override
                    public void onSuccess(String str) {
                        Log.d("Favorites", str);
                        try {
                            Gson gson = new Gson();
                            FavoriteBean bean = gson.fromJson(str, FavoriteBean.class);
                            // Code 0 is the only status treated as success. Any other code
                            // finishes the indicator as failed and hands the code and message to
                            // errorOpera.
                            if (bean.code == 0) {
                                if (isLoadData) {
                                    // An empty page during load-more leaves the list as it is and
                                    // only shows the no-more-data toast. loadOver(true) still runs
                                    // below.
                                    if (bean.data.size() == 0) {
                                        Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    } else {
                                        list.addAll(bean.data);
                                    }
                                } else {
                                    // A refresh replaces the whole list, so stale rows from
                                    // earlier pages are dropped.
                                    list.clear();
                                    list.addAll(bean.data);
                                }
                                // The indicator is finished before the adapter is told about the
                                // new rows. Both happen for append and replace alike.
                                loadOver(true);
                                adapter.notifyDataSetChanged();
                            } else {
                                loadOver(false);
                                OkHttpUtils.errorOpera(context, bean.code, bean.message);
                            }
                        } catch (Exception e) {
                            loadOver(false);
                            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(Request request, IOException e) {
                        // The base handling runs first, then the indicator for the current request
                        // type is finished as failed.
                        super.onFail(request, e);
                        loadOver(false);
                    }
                });
    }

    /**
     * Finishes the indicator that matches the current request type, passing 0 on success and 1 on
     * failure. A failed load-more takes the page back, so the next one asks for it again.
     */
    private void loadOver(boolean isSuccess) {
        if (isLoadData) {
            if (isSuccess) {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                page--;
            }
        } else {
            if (isSuccess) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }

    }

    private void initWidget() {
        initLV();
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The flag and the page must be set before getData, because the request and its
                // callback both read them.
                isLoadData = false;
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = true;
                // The page is advanced before the request, and loadOver undoes this only on
                // failure.
                page++;
                getData();
            }
        });

    }

    private void initLV() {
        adapter = new FavoriteLVAdapter(context, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the same list the adapter shows. The coach id is sent as a
                // string extra, built by concatenation.
                intent.putExtra("coachId", "" + list.get(position).coachId);
                intent.putExtra("userId", UserInfoModel.getUserData().userId);
                intent.setClass(context, CoachDetail.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The title fragment is looked up by id and needs the layout to be inflated already. It gets a
     * back icon and the favorites title, then caculate is called.
     */
    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.mine_item4);
        titleFragment.caculate();
    }
}
