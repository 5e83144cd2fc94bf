/*
 * Runs a coach search for the text passed in the "searchText" extra and shows the results in a
 * pull-to-refresh list. init reads the extra, sets up the title bar and list, then calls getData.
 * getData always filters by the saved CityId with orderBy 1, and sends the text as phoneNum or
 * name depending on HZAppUtil.isMobileNO. page and isLoadData work as in the coaches fragment:
 * refresh resets and replaces, load more advances and appends, and loadOver ends the matching
 * gesture and rolls page back after a failed load more. Tapping a row opens CoachDetail.
 */
package com.TalsaVel.LDC.content.coach;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.coach.adapter.CoachLVAdapter;
import com.TalsaVel.LDC.content.coach.bean.CoachBean;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.title.TitleFragment;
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

@ContentView(R.layout.activity_coach_search)
public class CoachSearch extends BaseActivity {
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.coach_list)
    private ListView listView;
    @ViewInject(R.id.refresh_layout)
    private PullToRefreshLayout refreshLayout;

    private CoachLVAdapter adapter;
    private List<CoachBean.DataBean> list = new ArrayList<CoachBean.DataBean>();

    private int page=1;
    /**
     * Twice the page size of the coaches fragment; sent as pagesize on every request.
     */
    private int pageSize=20;
    private boolean isLoadData=false;
    /**
     * Read once in init and never changed, so refresh and load more repeat the same query.
     */
    private String searchText;

    private TitleFragment titleFragment;


    @Override
    public void init() {
        paddingHead(headFL, true);
        searchText = getIntent().getStringExtra("searchText");
        initTitle();
        initWidget();
        getData();
    }

    private void getData() {
        String url = "/coach/list";
        // Example: page 1 with a saved CityId of 12 gives
        // "pageNum=1&pagesize=20&districtId=12&orderBy=1"; an unset CityId sends an empty
        // districtId.
        String canshu = "pageNum=" + page + "&pagesize=" + pageSize+"&districtId="+MyApplication.sharedPreferences.getString("CityId", "")+"&orderBy=1";
        // Exactly one of phoneNum or name is added, chosen by whether the text passes isMobileNO.
        if (HZAppUtil.isMobileNO(searchText)) {
            canshu+="&phoneNum="+searchText;
        }else{
            canshu+="&name="+searchText;
        }
        OkHttpUtils.get(context, baseHandler,
                url, canshu, new OKHttpImp() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("Coupon", response);
                        try {
                            Gson gson = new Gson();
                            CoachBean bean = gson.fromJson(response, CoachBean.class);
                            // Code 0 is the only success case; other codes end the gesture as
                            // failed and go to errorOpera.
                            if (bean.code == 0) {
                                if (isLoadData) {
                                    // An empty load-more page shows a toast and leaves list as it
                                    // was, but still counts as success, so page is not rolled
                                    // back.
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
                                loadOver(true);
                            }else{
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
                        super.onFail(request, e);
                        loadOver(false);
                    }
                });
    }

    /**
     * Ends the gesture that started the request: load more when isLoadData is set, otherwise
     * refresh. 0 means success and 1 means failure. A failed load more steps the page back, so the
     * next one asks for the same page again.
     */
    private void loadOver(boolean isSuccess) {
        if (isLoadData) {
            if (isSuccess) {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                // Example: page 3, load more makes it 4, the request fails, and page is back to 3.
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
                isLoadData = false;
                page=1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = true;
                // Raised before getData so the request asks for the next page.
                page++;
                getData();
            }
        });
    }


    private void initLV(){
        adapter = new CoachLVAdapter(context,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes list directly, valid because the adapter shows this same list.
                intent.putExtra("coachId", list.get(position).id);
                // userId is added only when user data exists.
                if (UserInfoModel.getUserData() != null) {
                    intent.putExtra("userId", UserInfoModel.getUserData().userId);
                }
                intent.setClass(context, CoachDetail.class);
                startActivity(intent);
            }
        });
    }

    private void initTitle(){
        // R.id.title_fragment must hold a TitleFragment in this layout, or the cast or the calls
        // that follow fail.
        titleFragment =(TitleFragment) getSupportFragmentManager()
                .findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.search);
        titleFragment.caculate();
    }
}
