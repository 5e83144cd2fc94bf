/*
 * Shows the signed-in user's booking list with pull-to-refresh and load-more paging. init wires up
 * the title, the list and the refresh listener, then fetches page 1. Each fetch goes through
 * getData, whose callback either replaces or extends the shared list depending on isLoadData, then
 * calls loadOver to end the matching spinner. page and isLoadData must be set before each getData
 * call, because the callback and loadOver read them when the response arrives. Tapping a row opens
 * OrderDetail for a result, and a RESULT_OK reply reloads from page 1.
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
import com.TalsaVel.LDC.content.mine.adapter.ReservationLVAdapter;
import com.TalsaVel.LDC.content.mine.bean.ReservationLVBean;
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

@ContentView(R.layout.activity_reservation_management)
public class ReservationManagement extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @ViewInject(R.id.reservation_listview)
    private ListView listview;

    @ViewInject(R.id.refresh_layout)
    private PullToRefreshLayout refreshLayout;

    private TitleFragment titleFragment;

    private ReservationLVAdapter adapter;

    /**
     * Page number sent as pageNum. It starts at 1, is reset to 1 by a refresh and by an OK order
     * detail result, is raised by load-more and is lowered again by a failed load-more.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * True while the running request is a load-more; it decides both whether results append or
     * replace and which finish call loadOver makes.
     */
    private boolean isLoadData = false;
    /**
     * The adapter holds this same instance, so it is only ever cleared and filled in place, never
     * reassigned.
     */
    private List<ReservationLVBean.DataBean> list = new ArrayList<>();

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
        // isLoadData starts false, so the first load is handled as a refresh and ends through
        // refreshFinish.
        getData();
    }

    private void getData() {
        String url = "/trade/booking/list";
        String canshu = "userId="+UserInfoModel.getUserData().userId+"&token="+UserInfoModel.getUserData().token
                +"&pageNum="+page+"&pagesize="+pageSize;
        OkHttpUtils.get(context,baseHandler,url,canshu,new OKHttpImp(){
            @Override
            public void onSuccess(String str) {
                Log.d("ReservationManagement",str);
                try{
                    Gson gson = new Gson();
                    ReservationLVBean bean = gson.fromJson(str,ReservationLVBean.class);
                    if(bean.code == 0){
                        if(isLoadData){
                            // An empty extra page leaves the list unchanged and only shows a
                            // notice; it is still reported as success below.
                            if(bean.data.size()==0){
                                Toast.makeText(context,R.string.no_more_data,Toast.LENGTH_SHORT).show();
                            }else{
                                list.addAll(bean.data);
                            }
                        }else{
                            // A refresh replaces the rows rather than appending, so pulling down
                            // twice does not duplicate them.
                            list.clear();
                            list.addAll(bean.data);
                        }
                        loadOver(true);
                        adapter.notifyDataSetChanged();
                    }else{
                        loadOver(false);
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                }catch (Exception e){
                    loadOver(false);
                    Toast.makeText(context,"数据异常",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFail(Request request, IOException io) {
                super.onFail(request, io);
                loadOver(false);
            }
        });
    }

    private void initWidget() {
        initLV();
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = false;
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = true;
                page++;
                getData();
            }
        });
    }

    private void initLV() {
        adapter = new ReservationLVAdapter(context,list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context,OrderDetail.class);
                // String concatenation turns a null id or statusName into the text "null" rather
                // than a null extra.
                intent.putExtra("id",(list.get(position).id)+"");
                intent.putExtra("statusName",(list.get(position).statusName)+"");
                // Request code 1 is the one onActivityResult checks before deciding to reload.
                startActivityForResult(intent,1);
            }
        });
    }

    // 0 = success, 1 = failure. A failed load-more takes the page back, so the next one asks for
    // it again.
    private void loadOver(boolean isSuccess){
        if(isLoadData){
            if(isSuccess){
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }else{
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                // Example: at page 2, load-more raises page to 3; if that fails, page returns to
                // 2, so the next load-more requests page 3 again.
                page--;
            }
        }else{
            if(isSuccess){
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }else{
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.mine_item2);
        titleFragment.caculate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the order detail screen triggers a reload; cancel or other codes
        // keep the current rows.
        if(resultCode == RESULT_OK){
            if(requestCode == 1){
                isLoadData = false;
                page = 1;
                getData();
            }
        }
    }
}
