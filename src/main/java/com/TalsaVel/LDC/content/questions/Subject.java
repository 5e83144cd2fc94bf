/*
 * Base fragment for one exam-subject page: a banner child fragment, four entry buttons, and a
 * pull-to-refresh article list. Subclasses must set subject and subjectName before calling
 * super.init(). init passes subject to the banner, initWidget builds the label from subjectName,
 * and the same subject goes into the article query and the "kemu" extras. getArticle fetches one
 * page. isLoadData decides whether the result replaces the list or is appended, and which spinner
 * loadOver finishes. page is moved by the refresh listener before each request.
 */
package com.TalsaVel.LDC.content.questions;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.TalsaVel.LDC.content.questions.exam.SimulationTest;
import com.TalsaVel.LDC.content.questions.practice.Exercises;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.utils.HZAppUtil;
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

@ContentView(R.layout.fragment_subject1)
public class Subject extends BaseFragment {
    @ViewInject(R.id.topic_ll)
    public LinearLayout topicLL;
    @ViewInject(R.id.tab1_listView)
    public ListView listView;
    /**
     * Bound to list in initLV, so changes to list show up after notifyDataSetChanged.
     */
    public FindLVAdapter adapter;
    public List<FindBean.DataBean> list = new ArrayList<>();
    @ViewInject(R.id.refresh_layout)
    private PullToRefreshLayout refreshLayout;

    public BannerFragment bannerFragment;

    /**
     * Holds "1" to "4", set by each subclass before super.init().
     */
    public String subject = "1";//科目
    public String subjectName = "一";//科目
    /**
     * getData clears this, so a subclass's init() fetches articles only the first time on this
     * instance. Later loads come from pull-to-refresh.
     */
    public boolean isFirst = true;

    @ViewInject(R.id.kemu)
    private TextView kemu;
    @ViewInject(R.id.special_exercises)
    public LinearLayout specialExercises;
    @ViewInject(R.id.exercises)
    public LinearLayout exercises;
    @ViewInject(R.id.simulation_text)
    public LinearLayout simulationText;
    @ViewInject(R.id.wrong)
    public LinearLayout wrong;


    /**
     * The page number starts at 1. A refresh resets it to 1, and load-more increments it before
     * the request and takes it back if the request fails.
     */
    private int page = 1;
    private int pageSize = 20;

    /**
     * True when the latest request came from load-more. The refresh listener sets it before each
     * request, and onSuccess and loadOver read it.
     */
    private boolean isLoadData = false;


    public void getData() {
        isFirst = false;
        getArticle();
    }

    private void getArticle() {
        String url = "/content/article/list";
        // Example: subject "2" and page 3 give "type=2&pageNum=3&pagesize=20".
        String canshu = "type=" + subject + "&pageNum=" + page + "&pagesize=" + pageSize;
        // The hosting activity must be a BaseActivity, because its baseHandler is handed to the
        // request.
        OkHttpUtils.get(context, ((BaseActivity) getActivity()).baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                try {
                    Gson gson = new Gson();
                    FindBean bean = gson.fromJson(str, FindBean.class);
                    // Code 0 means success. Any other code goes to errorOpera with the server's
                    // message and ends the spinner as failed.
                    if (bean.code == 0) {
                        if (isLoadData) {
                            // An empty load-more page only shows a toast and leaves the list as it
                            // is. It still counts as a success, so page keeps its incremented
                            // value.
                            if (bean.data.size() == 0) {
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                            } else {
                                list.addAll(bean.data);
                            }
                        } else {
                            // A refresh replaces the whole list with the first page.
                            list.clear();
                            list.addAll(bean.data);
                        }
                        adapter.notifyDataSetChanged();
                        loadOver(true);
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                        loadOver(false);
                    }
                } catch (Exception e) {
                    loadOver(false);
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Request request, IOException e) {
                // Runs the base OKHttpImp failure handling before finishing the spinner.
                super.onFail(request, e);
                loadOver(false);
            }
        });
    }

    /**
     * Finishes whichever spinner isLoadData selects, as SUCCEED or FAIL; a failed load-more asks
     * for the same page next time.
     */
    private void loadOver(boolean isSuccess) {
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

    @Override
    public void init() {
        initWidget();
        // A new banner is created on every init() and replaces whatever is in R.id.banner. It
        // receives subject before it is attached.
        bannerFragment = new BannerFragment();
        bannerFragment.subject = subject;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.banner, bannerFragment);
        transaction.commit();
    }

    private void initWidget() {
        initLV();
        // For example, subjectName "一" gives the label 科一秘籍.
        kemu.setText("科" + subjectName + "秘籍");
        specialExercises.setOnClickListener(clickListener);
        exercises.setOnClickListener(clickListener);
        simulationText.setOnClickListener(clickListener);
        wrong.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = false;
                page = 1;
                // A refresh re-runs the banner's init as well as reloading articles from page 1.
                bannerFragment.init();
                getArticle();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = true;
                // Example: page 2 becomes 3 before the request. If the request fails, loadOver
                // sets it back to 2.
                page++;
                getArticle();
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button requires logged-in user data. Without it, only the login prompt appears
            // and nothing opens.
            if (UserInfoModel.getUserData() != null) {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.special_exercises:
                        // Special exercises is the only entry opened without a "kemu" extra.
                        intent.setClass(context, SpecialExercises.class);
                        break;
                    case R.id.exercises:
                        intent.setClass(context, Exercises.class);
                        intent.putExtra("kemu",subject);
                        break;
                    case R.id.simulation_text:
                        intent.setClass(context, SimulationTest.class);
                        intent.putExtra("kemu",subject);
                        break;
                    case R.id.wrong:
                        intent.setClass(context, Wrong.class);
                        intent.putExtra("kemu",subject);
                        break;
                }
                startActivity(intent);
            } else {
                HZAppUtil.toLoginTips(context);
            }
        }
    };

    private void initLV() {
        adapter = new FindLVAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list directly because the adapter shares it. Concatenating
                // with "" passes id and title as strings, so a null title arrives as the text
                // "null".
                FindBean.DataBean bean = list.get(position);
                Intent intent = new Intent();
                intent.putExtra("articleId", "" + bean.id);
                intent.putExtra("title", "" + bean.title);
                intent.setClass(context, ArticleWebView.class);
                startActivity(intent);
            }
        });

    }
}
