/*
 * Shows a paged list of coaches, with a city picker, a search box, a sort toggle and a banner.
 * init wires the widgets and the list, reads the saved city and fires the first request.
 * getCoachList builds the query from page, pageSize, order and either the saved district id or
 * stored coordinates, and its callback either replaces list or appends to it. page, order and
 * isLoadData are shared state: refresh, load more, the sort toggle and a city result each set them
 * before calling getData, and loadOver reads isLoadData to end the matching pull gesture. Search
 * input and row taps open CoachSearch and CoachDetail.
 */
package com.TalsaVel.LDC.content.coach;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.base.BaseFragment;
import com.TalsaVel.LDC.content.BannerFragment;
import com.TalsaVel.LDC.content.coach.adapter.CoachLVAdapter;
import com.TalsaVel.LDC.content.coach.bean.CoachBean;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.utils.MyLocation;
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

@ContentView(R.layout.fragment_coach_reservations)
public class CoachReservationsFragment extends BaseFragment {
    @ViewInject(R.id.head_ll)
    private LinearLayout headLL;
    @ViewInject(R.id.coach_list)
    private ListView listView;
    @ViewInject(R.id.refresh_layout)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.city)
    private TextView city;
    @ViewInject(R.id.search_text)
    private EditText searchText;
    @ViewInject(R.id.search_iv)
    private ImageView searchIV;
    @ViewInject(R.id.city_select)
    private LinearLayout citySelect;
    @ViewInject(R.id.right)
    private LinearLayout right;
    @ViewInject(R.id.right_icon)
    private ImageView rightIcon;


    private CoachLVAdapter adapter;
    /**
     * Handed to the adapter in initLV; the request callback only clears and adds to this same
     * object and then calls notifyDataSetChanged, so the field is never reassigned.
     */
    private List<CoachBean.DataBean> list = new ArrayList<CoachBean.DataBean>();

    /**
     * 1-based page sent as pageNum. Refresh, the sort toggle and a city result reset it to 1; load
     * more raises it before the request, and loadOver lowers it again if that request fails.
     */
    private int page=1;
    private int pageSize=10;
    /**
     * True while the pending request is a load more. The callback then appends instead of
     * replacing, and loadOver finishes the load-more gesture instead of the refresh one.
     */
    private boolean isLoadData=false;
    /**
     * Sent as orderBy; the sort toggle flips it between 1 and 2, and it keeps its value across
     * refreshes and city changes.
     */
    private int order=1;

    private String cityName;
    private String cityId;
    /**
     * Created and placed into R.id.banner by init; a pull to refresh calls its init again so the
     * banner reloads along with the list.
     */
    public BannerFragment bannerFragment;

    @Override
    public void init() {
        ((BaseActivity) getActivity()).paddingHead(headLL, true);
        initWidget();
        initLV();
        initData();
        bannerFragment = new BannerFragment();
        // subject is set before the child transaction commits the banner into R.id.banner.
        bannerFragment.subject = "5";
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.banner, bannerFragment);
        transaction.commit();
    }

    /**
     * Re-reads both preference keys every time it runs, which is how onActivityResult picks up a
     * changed city. The label falls back from the saved name to MyLocation.address to empty, but
     * only cityId affects the query.
     */
    private void initData() {
        cityName = MyApplication.sharedPreferences.getString("CityName", "");
        cityId = MyApplication.sharedPreferences.getString("CityId", "");
        if (!TextUtils.isEmpty(cityName)) {
            city.setText(cityName);
        } else if (!TextUtils.isEmpty(MyLocation.address)) {
            city.setText(MyLocation.address);
        } else {
            city.setText("");
        }
        getData();
    }

    private void getData() {
        getCoachList();
    }

    /**
     * Example: page 2, order 1 and a saved cityId of 12 give
     * "pageNum=2&pagesize=10&orderBy=1&districtId=12". With no cityId the stored DZLon and DZLat
     * values are sent as lng and lat instead, each as an empty string if unset.
     */
    private void getCoachList() {
        String url = "/coach/list";
        String canshu = "pageNum=" + page + "&pagesize=" + pageSize+"&orderBy="+order;
        if (!TextUtils.isEmpty(cityId)) {
            canshu += "&districtId=" + cityId;
        }else {
            canshu += "&lng=" + MyApplication.sharedPreferences.getString("DZLon", "")
                    + "&lat=" + MyApplication.sharedPreferences.getString("DZLat", "");
        }
         // getActivity() must be a BaseActivity here, or the cast throws ClassCastException before
         // any request is sent.
         OkHttpUtils.get(context, ((BaseActivity) getActivity()).baseHandler,
                url, canshu, new OKHttpImp() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("CoachReservationsFragme", response);
                        try {
                            Gson gson = new Gson();
                            CoachBean bean = gson.fromJson(response, CoachBean.class);
                            // Code 0 is the only success case; any other code ends the gesture as
                            // failed and passes code and message to errorOpera.
                            if (bean.code == 0) {
                                if (isLoadData) {
                                    // An empty load-more page leaves list untouched and shows a
                                    // toast, yet still ends as success, so page stays at the
                                    // advanced value.
                                    if (bean.data.size() == 0) {
                                        Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    } else {
                                        list.addAll(bean.data);
                                    }
                                } else {
                                    list.clear();
                                    list.addAll(bean.data);
                                }
                                loadOver(true);
                                adapter.notifyDataSetChanged();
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
     * Ends whichever gesture started the request: load more when isLoadData is set, otherwise
     * refresh. 0 reports success and 1 reports failure to the layout. A failed load more steps the
     * page back, so the next one asks for the same page again.
     */
    private void loadOver(boolean isSuccess) {
        if (isLoadData) {
            if (isSuccess) {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                // Example: page 2, load more raises it to 3, the request fails, and page returns
                // to 2.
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
        // replaced by the editor action listener set further below
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                if (actionID == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
                    Intent intent = new Intent();
                    intent.putExtra("searchText", searchText.getText() + "");
                    intent.setClass(context, CoachSearch.class);
                    startActivity(intent);
                }
                return true;
            }
        });


        citySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CitySelect.class);
                startActivityForResult(intent, 1);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order 1 shows the up icon and order 2 the down icon. The list reloads from page 1,
                // as refresh does.
                isLoadData = false;
                page=1;
                if (order ==1){
                    rightIcon.setImageResource(R.mipmap.down_icon);
                    order=2;
                    getData();
                }else{
                    rightIcon.setImageResource(R.mipmap.up_icon);
                    order=1;
                    getData();
                }
            }
        });

        // Opens CoachSearch with whatever text is in the box, including an empty string.
        searchIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("searchText", searchText.getText() + "");
                intent.setClass(context, CoachSearch.class);
                startActivity(intent);
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action or the search key, so other editor
                // actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH|| event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    Intent intent = new Intent();
                    intent.putExtra("searchText", searchText.getText() + "");
                    intent.setClass(context, CoachSearch.class);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = false;
                page=1;
                // Refresh also reloads the banner before requesting page 1 of the list again.
                bannerFragment.init();
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isLoadData = true;
                // page is raised before the request, so getCoachList asks for the next page; a
                // failed request rolls it back in loadOver.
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
                // position indexes list directly, which stays valid because the adapter is built
                // on this same list.
                intent.putExtra("coachId", list.get(position).id);
                // userId is added only when user data exists, so the detail screen may get coachId
                // alone.
                if (UserInfoModel.getUserData() != null) {
                    intent.putExtra("userId", UserInfoModel.getUserData().userId);
                }
                intent.setClass(context, CoachDetail.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the city picker started from citySelect. On OK the saved city is
        // re-read, the list reloads from page 1, and the apply fragment's price is refetched.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            isLoadData = false;
            page=1;
            initData();
            ((MainActivity)getActivity()).applyFragment.getPrice();
        }
    }
}
