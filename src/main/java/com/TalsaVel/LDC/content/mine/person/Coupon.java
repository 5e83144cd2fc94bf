/*
 * Shows the signed-in user's coupons in a list. init pads the header, sets up the title bar,
 * builds the adapter over the activity's list, then requests /coupons/list/my. The request
 * callback parses the JSON body into CouponBean, replaces the list's contents on success, and
 * notifies the adapter on success and on a non-zero code. initLV has to run before getData because
 * the callback calls the adapter.
 */
package com.TalsaVel.LDC.content.mine.person;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.mine.adapter.CouponLVAdapter;
import com.TalsaVel.LDC.content.mine.bean.CouponBean;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_list)
public class Coupon extends BaseActivity {
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.message_lv)
    private ListView listView;
    private CouponLVAdapter adapter;
    private TitleFragment titleFragment;
    /**
     * Handed to the adapter in initLV; getData refills this same list object in place instead of
     * assigning a new one.
     */
    private List<CouponBean.DataBean> list = new ArrayList<>();

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initLV();
        getData();
    }

    private void getData() {
        String url = "/coupons/list/my";
        // The query is built from the stored user's id and token as key=value pairs joined by &,
        // read each time getData runs.
        String canshu = "userId="+ UserInfoModel.getUserData().userId+"&token="+UserInfoModel.getUserData().token;
        OkHttpUtils.get(context,baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Log.d("Coupon", str);

                try {
                    Gson gson = new Gson();
                    CouponBean bean = gson.fromJson(str, CouponBean.class);
                    // code is a Long, so a missing code throws on unboxing here and lands in the
                    // catch; a non-zero code goes to the shared error handler and leaves the list
                    // as it was.
                    if (bean.code == 0) {
                        list.clear();
                        // If data is null, addAll throws after clear has run, so the list ends up
                        // empty, the adapter is not notified and the toast shows.
                        list.addAll(bean.data);
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Any exception while parsing or filling the list, such as a malformed body,
                    // only shows a short toast.
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initLV() {
        adapter = new CouponLVAdapter(context,list);
        listView.setAdapter(adapter);
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.coupon);
        titleFragment.caculate();
    }
}
