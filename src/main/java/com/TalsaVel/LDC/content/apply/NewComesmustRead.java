/*
 * Full-screen list of type 7 articles shown as the newcomer reading page, with pull-to-refresh and
 * load-more paging at 20 items per page. It follows the same flow as ApplyFragment's article list.
 * The refresh listener sets page and isLoadData, getArticle requests that page, and the callback
 * replaces or extends list and notifies the adapter. loadOver then finishes the gesture, and
 * tapping a row opens the article in ArticleWebView.
 */
package com.TalsaVel.LDC.content.apply;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.ArticleWebView;
import com.TalsaVel.LDC.content.find.adapter.FindLVAdapter;
import com.TalsaVel.LDC.content.find.bean.FindBean;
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
public class NewComesmustRead extends BaseActivity {

    /**
     * Shared with the FindLVAdapter and only changed in place through clear and addAll, so the
     * adapter's view of it stays current.
     */
    private List<FindBean.DataBean> list = new ArrayList<>();
    private FindLVAdapter adapter;
    /**
     * Set by the refresh listener before each request and read when the response arrives. It
     * decides between appending and replacing, and which animation loadOver closes.
     */
    private boolean isLoadData = false;

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.message_lv)
    private ListView listView;
    @ViewInject(R.id.refresh_layout)
    private PullToRefreshLayout refreshLayout;

    private TitleFragment titleFragment;
    /**
     * 1-based page number. A load-more from page 2 requests page 3, and if that request fails
     * loadOver puts page back to 2.
     */
    private int page = 1;
    private int pageSize = 20;


    /**
     * initLV runs before getData, so the adapter is set before the first response tries to notify
     * it.
     */
    @Override
    public void init() {
        paddingHead(headFL, true);
        initWidget();
        initLV();
        initTitle();
        getData();
    }

    private void initWidget() {

        //刷新
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = false;
                page = 1;
                getArticle();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = true;
                page++;
                getArticle();
            }
        });
    }

    private void getData() {
        getArticle();
    }

    private void getArticle() {
        String url = "/content/article/list";
        // With page 3 and pageSize 20 this builds type=7&pageNum=3&pagesize=20.
        String canshu = "type=7" + "&pageNum=" + page + "&pagesize=" + pageSize;
        // baseHandler comes straight from this activity, since the screen is itself a
        // BaseActivity.
        OkHttpUtils.get(context, baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                try {
                    Gson gson = new Gson();
                    FindBean bean = gson.fromJson(str, FindBean.class);
                    if (bean.code == 0) {
                        // On load-more, an empty page only shows the no-more-data toast and leaves
                        // the list as it is. Refresh and the first load replace the list.
                        if (isLoadData) {
                            if (bean.data.size() == 0) {
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                            } else {
                                list.addAll(bean.data);
                            }
                        } else {
                            list.clear();
                            list.addAll(bean.data);
                        }
                        adapter.notifyDataSetChanged();
                        // Reported as success even when the page was empty, so page keeps its
                        // incremented value.
                        loadOver(true);
                    } else {
                        loadOver(false);
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing field closes the pull animation as failed, then
                    // shows the 数据异常 toast.
                    loadOver(false);
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Request request, IOException e) {
                super.onFail(request, e);
                // After the base class handles the network error, the gesture is ended as failed.
                loadOver(false);
            }
        });
    }

    // 0 成功, 1 失败
    private void loadOver(boolean isSuccess) {
        // Ends whichever gesture started the request: load-more when isLoadData is set, otherwise
        // refresh. A failed load-more gives its page back, so the next one asks for it again.
        if (isLoadData) {
            if (isSuccess) {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                page--;
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            }
        } else {
            if (isSuccess) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }
    }

    private void initLV() {
        adapter = new FindLVAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly into list because the adapter draws the same list.
                FindBean.DataBean bean = list.get(position);
                Intent intent = new Intent();
                intent.putExtra("articleId", "" + bean.id);
                intent.putExtra("title", "" + bean.title);
                intent.setClass(context, ArticleWebView.class);
                startActivity(intent);
            }
        });
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        // The title is passed as literal text here, while LinkCustomer uses a string resource.
        titleFragment.setTitle("新人必读");
        titleFragment.caculate();
    }
}
