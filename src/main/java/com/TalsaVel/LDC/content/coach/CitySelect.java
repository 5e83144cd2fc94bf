/*
 * Lets the user pick a location from a tree parsed from the asset file area.json, or take the
 * device's located city. init builds the title and both lists, parses the data into provinces,
 * then starts MyLocation, first asking for coarse location permission on Android M and later.
 * Tapping a top-level entry refills cities and shows the second list; setListClick wires a
 * third-level list so that a tap saves or returns the pick. The picked values go through the
 * shared MyApplication.editor, and the intent extras isFromStart and forCoachInfo decide whether
 * the screen opens MainActivity, returns RESULT_OK, or returns the pick in the result intent.
 */
package com.TalsaVel.LDC.content.coach;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.coach.adapter.CityLVAdapter;
import com.TalsaVel.LDC.content.coach.adapter.CityLVAdapter2;
import com.TalsaVel.LDC.content.coach.bean.CityBean;
import com.TalsaVel.LDC.content.coach.bean.CityBean2;
import com.TalsaVel.LDC.content.coach.bean.CityBean3;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZFileUtil;
import com.TalsaVel.LDC.utils.LocationCallBack;
import com.TalsaVel.LDC.utils.MyLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 城市选择
 */
@ContentView(R.layout.activity_city_select)
public class CitySelect extends BaseActivity {


    /**
     * Looked up from the layout in initTitle, so it is null before init runs.
     */
    private TitleFragment titleFragment;

    @ViewInject(R.id.city_list1)
    private ListView cityList;

    /**
     * Top-level entries, filled in place by initData after initLV has already built the adapter on
     * this list; initData then calls notifyDataSetChanged.
     */
    private List<CityBean> provinces = new ArrayList<>();

    private CityLVAdapter adapter;

    @ViewInject(R.id.city_list2)
    private ListView cityList2;

    /**
     * Children of the last tapped top-level entry. setListClick indexes it at click time, so a
     * later tap on another top-level entry changes what a given listPosition points to.
     */
    private List<CityBean2> cities = new ArrayList<>();

    private CityLVAdapter2 adapter2;

    private boolean isNeed = false;
    @ViewInject(R.id.location_city)
    private TextView locationCity;

    /**
     * True when the extra forCoachInfo is 1. The located-city row is then hidden, and a
     * third-level pick is returned in the result intent instead of being saved.
     */
    private boolean isFromCoachInfo = false;

    /**
     * Name of the last tapped top-level entry; it is used only as the prefix of the coach-info
     * CityName.
     */
    private String selectProvince = "";

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @ViewInject(R.id.location_city_ll)
    private LinearLayout locationCityLL;

    /**
     * Installed as MyLocation.callBack just before each MyLocation.start call, so the located city
     * arrives here.
     */
    LocationCallBack callBack = new LocationCallBack() {
        @Override
        public void setAddress(String address) {
            // Removes every 市 in the address, so 杭州市 becomes 杭州; the same stripped name is shown
            // and later matched against second-level names.
            final String finalAddress = address.replace("市", "");

            HZAppUtil.setTextTV(locationCity, finalAddress);
            // The row gets its click listener only once an address has arrived, so before that, or
            // after a failure, tapping it does nothing.
            locationCityLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CityName is staged even when the loops below find no match; AreaId,
                    // coordinates and CityId then keep whatever they held before.
                    MyApplication.editor.putString("CityName", finalAddress);
                    // Collects the second-level entries of every top-level entry whose name equals
                    // the located province with 省 and 市 removed (so 上海市 matches 上海).
                    List<CityBean2> provinceCities = new ArrayList<CityBean2>();
                    for (int i=0;i<CitySelect.this.provinces.size();i++) {
                        CityBean cityBean = CitySelect.this.provinces.get(i);
                        if (TextUtils.equals(cityBean.getpName(),
                                MyLocation.province.replace("省", "").replace("市", ""))) {
                            provinceCities.addAll(cityBean.getList());
                        }
                    }
                    // The first second-level entry whose name equals the stripped address wins.
                    // CityId is set to an empty string because a located pick has no third-level
                    // entry.
                    for (int i=0;i<provinceCities.size();i++) {
                        CityBean2 cityBean2 = provinceCities.get(i);
                        if (TextUtils.equals(cityBean2.getpName(), finalAddress)) {
                            MyApplication.editor.putString("AreaId", cityBean2.getpId());
                            MyApplication.editor.putString("DZLon", MyLocation.lon+"");
                            MyApplication.editor.putString("DZLat", MyLocation.lat+"");
                            MyApplication.editor.putString("CityName", finalAddress);
                            MyApplication.editor.putString("CityId", "");
                            break;
                        }
                    }
                    // commit writes synchronously, so the values are stored before finish and
                    // before MainActivity or the caller reads them.
                    MyApplication.editor.commit();
                    // From the start flow the main screen is opened; otherwise the caller only
                    // gets RESULT_OK with no data and must read the saved values itself.
                    if (getIntent().getBooleanExtra("isFromStart", false)) {
                            startActivity(new Intent(context, MainActivity.class));
                    }else {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            });
        }

        @Override
        public void onFail() {
            // On failure the row keeps no new click listener and only shows the failure text.
            HZAppUtil.setTextTV(locationCity, "定位失败");
        }
    };


    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();

        // initWidget must run before initData, because initData calls adapter.notifyDataSetChanged
        // and the adapter is created in initWidget.
        initWidget();

        initData();

        // From M on, location needs a runtime grant; request code 1 here matches case 1 in
        // onRequestPermissionsResult. Below M the permission is granted at install, so location
        // starts at once.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    !=PackageManager.PERMISSION_GRANTED) {
                //未获取到定位权限，先请求权限
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }else {
                //已获取定位权限，直接获取位置信息
                MyLocation.callBack = callBack;
                MyLocation.start();
            }
        }else {
            MyLocation.callBack = callBack;
            MyLocation.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults, as when the request is cancelled, is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    MyLocation.callBack = callBack;
                    MyLocation.start();

                } else {
                    Toast.makeText(this, "定位被拒绝！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void initData() {

        // Shows any address MyLocation already holds, with 市 removed, before a new location fix
        // arrives.
        if (MyLocation.address != null) {
            locationCity.setText(MyLocation.address.replace("市", ""));
        }

        // The extra defaults to 0, so only an explicit 1 switches to coach-info mode.
        if (getIntent().getIntExtra("forCoachInfo", 0) == 1) {
            isFromCoachInfo = true;
            locationCityLL.setVisibility(View.GONE);
        }

        // Expected nesting is data, then childrens three levels deep. Entries directly in data are
        // not shown; their children become provinces, their grandchildren cities, and the next
        // level districts.
        String json = HZFileUtil.readAssetFile(context, "area.json");

        // A missing key throws JSONException and stops parsing. Top-level entries already added
        // stay in provinces, but notifyDataSetChanged is then skipped.
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray ja = jo.getJSONArray("data");
            for (int i=0;i<ja.length();i++) {
                JSONObject jo2 = ja.getJSONObject(i);
                JSONArray ja2 = jo2.getJSONArray("childrens");
                for (int j=0;j<ja2.length();j++) {
                    JSONObject jo3 = ja2.getJSONObject(j);

                    CityBean cityBean = new CityBean();
                    // Top-level entries get only a name and no id; only the two lower levels carry
                    // ids.
                    cityBean.setpName(jo3.getString("shortName"));

                    JSONArray ja3 = jo3.getJSONArray("childrens");
                    for (int k=0;k<ja3.length();k++) {
                        JSONObject jo4 = ja3.getJSONObject(k);
                        CityBean2 cityBean2 = new CityBean2();
                        cityBean2.setpName(jo4.getString("shortName"));
                        cityBean2.setpId(jo4.getString("id"));
                        JSONArray ja4 = jo4.getJSONArray("childrens");
                        for (int n=0;n<ja4.length();n++) {
                            JSONObject jo5 = ja4.getJSONObject(n);
                            CityBean3 cityBean3 = new CityBean3();
                            cityBean3.setName(jo5.getString("shortName"));
                            cityBean3.setId(jo5.getString("id"));
                            cityBean2.getDistricts().add(cityBean3);
                        }

                        cityBean.getList().add(cityBean2);
                    }
                    provinces.add(cityBean);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initWidget() {
        initLV();
    }

    /**
     * 初始化listview
     */
    private void initLV() {
        // Both adapters are built on the field lists themselves, which later code fills in place
        // rather than replacing.
        adapter = new CityLVAdapter(context, provinces);
        cityList.setAdapter(adapter);

        adapter2 = new CityLVAdapter2(context, cities);
        cityList2.setAdapter(adapter2);

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The name is remembered here so a later coach-info pick can prefix it.
                selectProvince = provinces.get(i).getpName();
                cityList2.setVisibility(View.VISIBLE);
                // cities is refilled in place with the tapped entry's children and then shown.
                cities.clear();
                cities.addAll(provinces.get(i).getList());
                adapter2.notifyDataSetChanged();
                // Scrolls the list so the tapped entry comes to the top.
                cityList.setSelection(i);
            }
        });

        cityList.setSelector(R.color.text_graydc);
    }

    /**
     * listPosition indexes cities, and i indexes that entry's third-level list. From the start flow
     * the pick is saved and the main screen opened. Otherwise it is saved and RESULT_OK returned,
     * or, for coach info, it is only put in the result intent.
     */
    public void setListClick(ListView listView, final int listPosition) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (getIntent().getBooleanExtra("isFromStart", false)) {
                    // With listPosition 2 and tap position 0, the name and id come from district 0
                    // of cities[2]; AreaId comes from cities[2] itself.
                    MyApplication.editor.putString("CityName", cities.get(listPosition).getDistricts().get(i).getName());
                    MyApplication.editor.putString("CityId", cities.get(listPosition).getDistricts().get(i).getId());
                    MyApplication.editor.putString("AreaId", cities.get(listPosition).getpId());
                    MyApplication.editor.commit();
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                }else {
                    // The normal flow saves the pick and sends back a bare RESULT_OK, the same as
                    // the located-city path.
                    if (!isFromCoachInfo) {
                        MyApplication.editor.putString("CityName", cities.get(listPosition).getDistricts().get(i).getName());
                        MyApplication.editor.putString("CityId", cities.get(listPosition).getDistricts().get(i).getId());
                        MyApplication.editor.putString("AreaId", cities.get(listPosition).getpId());
                        MyApplication.editor.commit();
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("CityId", cities.get(listPosition).getDistricts().get(i).getId());
                        // Concatenated with no separator, so 浙江, 杭州 and 西湖 give 浙江杭州西湖. Nothing is
                        // written to the editor in this branch.
                        String cityName =selectProvince
                                + cities.get(listPosition).getpName()
                                + cities.get(listPosition).getDistricts().get(i).getName();

                        intent.putExtra("CityName", cityName);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                }

            }
        });
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager()
                .findFragmentById(R.id.title_fragment);

        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.city_select);

        // In the start flow the left text of the title is hidden.
        if (getIntent().getBooleanExtra("isFromStart", false)) {
            titleFragment.setLeftTextVisibility(View.GONE);
        }

        titleFragment.caculate();
    }
}
