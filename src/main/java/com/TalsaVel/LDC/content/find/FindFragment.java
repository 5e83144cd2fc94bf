/*
 * Shows a paged article list under a banner, with pull-to-refresh and load-more. init sets up the
 * adapter, requests page 1, installs the pull handlers and places a BannerFragment in R.id.banner.
 * Refresh resets page to 1 and replaces the list; load-more bumps page and appends. The pull
 * handlers and the response callback share page and isLoadData, and loadOver ends whichever
 * spinner matches. Tapping a row opens ArticleWebView with that article's id and title.
 */
package com.TalsaVel.LDC.content.find;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.base.BaseFragment;
import com.TalsaVel.LDC.content.ArticleWebView;
import com.TalsaVel.LDC.content.BannerFragment;
import com.TalsaVel.LDC.content.find.adapter.FindLVAdapter;
import com.TalsaVel.LDC.content.find.bean.FindBean;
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

/**
 * desc: 发现页面
 */
@ContentView(R.layout.fragment_find)
public class FindFragment extends BaseFragment {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.refresh_layout)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.find_list)
    private ListView listView;
    private FindLVAdapter adapter;
    /**
     * Shared with the adapter and changed in place, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<FindBean.DataBean> list = new ArrayList<>();
    /**
     * One-based page number sent as pageNum; it changes before each request is made.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * True while a load-more is pending; it selects append versus replace and which finish call
     * loadOver makes.
     */
    private boolean isLoadData = false;
    public BannerFragment bannerFragment;
    @Override
    public void init() {
        ((BaseActivity)context).paddingHead(title, true);
        // The adapter must exist before the first request, since the success callback calls
        // adapter.notifyDataSetChanged.
        initLV();
        getData();
        initWidget();
        bannerFragment = new BannerFragment();
        // The subject is set before the transaction commits, so the banner has it when it loads.
        bannerFragment.subject = "7";
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.banner, bannerFragment);
        transaction.commit();
    }

    /**
     * 初始化组建
     */
    private void initWidget() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Cleared first so the response replaces the list rather than appending to it.
                isLoadData = false;
                page = 1;
                // A refresh reloads the banner as well as the articles.
                bannerFragment.init();
                getArticle();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = true;
                // Raised before the request; if page 3 fails, loadOver lowers it back to 2 and the
                // next load-more asks for 3 again. An empty page that loads without error keeps
                // the increment.
                page ++;
                getArticle();
            }
        });
    }

    private void getData() {
        getArticle();
    }


    /**
     * 获取文章列表
     */
    private void getArticle(){
        String url = "/content/article/list";

        // With page 2 and pageSize 10 this builds "type=6&pageNum=2&pagesize=10".
        String canshu = "type="+6+"&pageNum="+ page + "&pagesize="+ pageSize;

        // The host activity must be a BaseActivity, because its baseHandler is passed to the
        // request.
        OkHttpUtils.get(context, ((BaseActivity)getActivity()).baseHandler, url, canshu, new OKHttpImp() {

            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    FindBean bean = gson.fromJson(response, FindBean.class);
                    // Only code 0 counts as success; any other code goes to errorOpera with the
                    // server's message and ends the pull as failed.
                    if(bean.code == 0){
                        // isLoadData is read when the response arrives, so it reflects the most
                        // recent pull action.
                        if(isLoadData){
                            // An empty load-more page leaves the list as it is and shows a toast,
                            // yet still ends the pull as a success.
                            if(bean.data.size()==0){
                                Toast.makeText(context,R.string.no_more_data,Toast.LENGTH_SHORT).show();
                            }else{
                                list.addAll(bean.data);
                            }
                        }else{
                            list.clear();
                            list.addAll(bean.data);
                        }

                        adapter.notifyDataSetChanged();
                        loadOver(true);
                    }else{
                        loadOver(false);
                        OkHttpUtils.errorOpera(context,bean.code,bean.message);
                    }
                } catch (Exception e) {
                    loadOver(false);
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Request request, IOException e) {
                // The base class handling runs first, then the spinner is stopped as failed.
                super.onFail(request, e);
                loadOver(false);
            }
        });
    }



    /**
     * Every response path must call this, otherwise the pull indicator keeps spinning. A failed
     * load-more gives its page back, so the next one asks for it again.
     */
    private void loadOver(boolean isSuccess){
        if(isLoadData){
            if(isSuccess){
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }else{
                page--;
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            }
        }else{
            if(isSuccess){
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }else{
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }
    }

    /**
     * 初始化列表
     */
    private void initLV() {

        adapter = new FindLVAdapter(context, list);
        listView.setAdapter(adapter);
        // position indexes the shared list directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FindBean.DataBean bean = list.get(position);
                Intent intent = new Intent();
                // Both values are appended to "" so the extras are Strings; a null title arrives
                // as "null".
                intent.putExtra("articleId", bean.id+"");
                intent.putExtra("title", bean.title+"");
                intent.setClass(context, ArticleWebView.class);
                startActivity(intent);
            }
        });

    }
}
