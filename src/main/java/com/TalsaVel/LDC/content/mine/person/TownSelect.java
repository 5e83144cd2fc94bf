/*
 * Lists the towns under a district and returns the chosen one to the calling screen. The district
 * id comes from the launching Intent's cityId extra and is sent to the level-4 district endpoint.
 * On code 0 the returned rows are appended to the list behind the adapter and the view is
 * refreshed. Tapping a row returns RESULT_OK with TownId, TownName, lat and lng extras and closes
 * the screen.
 */
package com.TalsaVel.LDC.content.mine.person;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.mine.adapter.TownLVAdapter;
import com.TalsaVel.LDC.content.mine.bean.TownBean;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_list)
public class TownSelect extends BaseActivity {
    //标题
    private TitleFragment titleFragment;
    //头布局
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    //乡镇列表
    @ViewInject(R.id.message_lv)
    private ListView townLV;
    //数据
    private List<TownBean.DataBean> list = new ArrayList<>();
    private TownLVAdapter adapter;

    @Override
    public void init() {
        paddingHead(headFL, true);

        initTitle();

        initLV();

        getData();
    }

    private void initLV() {
        // The adapter is given the list field itself. getData fills that same list and then calls
        // notifyDataSetChanged to redraw the rows.
        adapter = new TownLVAdapter(context, list);
        townLV.setAdapter(adapter);

        townLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the row tapped and the
                // bean returned match.
                TownBean.DataBean bean = list.get(position);
                Intent intent = new Intent();
                intent.putExtra("TownId", bean.id);
                intent.putExtra("TownName", bean.shortName);
                intent.putExtra("lat", bean.lat);
                intent.putExtra("lng", bean.lng);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void getData() {
        String url = "/location/district/level4";
        // If the caller sent no cityId extra, getStringExtra returns null and the query goes out
        // as districtId=null.
        String canshu = "districtId=" + getIntent().getStringExtra("cityId");
        OkHttpUtils.get(context, baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String result) {
                Log.d("TownSelect", result);
                try {
                    Gson gson = new Gson();
                    TownBean bean = gson.fromJson(result, TownBean.class);
                    if (bean.code == 0) {
                        // Rows are appended, not replaced. getData runs once from init, so the
                        // list starts empty.
                        list.addAll(bean.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed shows a data-error toast and leaves the list
                    // as it was.
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.teach_place);
        titleFragment.caculate();
    }
}
