/*
 * Shows the apply tab: a pull-to-refresh list of type 5 articles, a price label on the
 * self-registration entry, and links to the customer-contact and newcomer screens. init wires the
 * list and buttons, then getData fires the article and price requests. The refresh listener sets
 * the shared page counter and isLoadData flag before calling getArticle. The article callback then
 * fills or replaces list, notifies the adapter and passes the outcome to loadOver, which closes
 * the matching refresh or load-more animation. getPrice has its own callback, which sets the price
 * label and the registration click handler.
 */
package com.TalsaVel.LDC.content.apply;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.base.BaseFragment;
import com.TalsaVel.LDC.base.MyWebView;
import com.TalsaVel.LDC.content.ArticleWebView;
import com.TalsaVel.LDC.content.apply.adapter.ApplyLVAdapter;
import com.TalsaVel.LDC.content.apply.bean.ApplyBean;
import com.TalsaVel.LDC.content.apply.bean.PriceBean;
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

@ContentView(R.layout.fragment_apply)
public class ApplyFragment extends BaseFragment {

    /**
     * Backing store handed to the adapter in initLV. It is cleared and refilled in place rather
     * than reassigned, so the adapter keeps seeing the same list and notifyDataSetChanged is
     * enough to redraw.
     */
    private List<ApplyBean.DataBean> list = new ArrayList<>();
    private ApplyLVAdapter adapter;
    /**
     * True while the latest request came from a load-more gesture, false for the first load and
     * for refreshes. The article callback and loadOver read it when the response arrives, so it
     * decides between appending and replacing.
     */
    private boolean isLoadData = false;

    @ViewInject(R.id.title)
    private TextView title;//标题
    @ViewInject(R.id.link_customer)
    private LinearLayout linkCustomer;
    @ViewInject(R.id.newcomes)
    private LinearLayout newcomes;
    @ViewInject(R.id.refresh_layout)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.find_list)
    private ListView listView;
    @ViewInject(R.id.self_registration)
    private LinearLayout selfRegistration;
    @ViewInject(R.id.pscrollview)
    private ScrollView pscrollview;
    @ViewInject(R.id.price)
    private TextView price;

    /**
     * 1-based page number sent as pageNum. Refresh resets it to 1, load-more increments it before
     * the request, and loadOver decrements it if that request fails.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * initLV runs before getData so the adapter exists before any response calls
     * notifyDataSetChanged on it.
     */
    @Override
    public void init() {
        ((BaseActivity) context).paddingHead(title, true);
        initLV();
        initWidget();
        getData();
    }

    private void getData() {
        getArticle();
        getPrice();
    }

    /**
     * Fetches the self-registration price for the district id stored under AreaId in shared
     * preferences, using an empty default when nothing is stored. It does not call loadOver, since
     * the price is not part of the pulled list.
     */
    public void getPrice() {
        String url = "/location/district/price";
        String canshu = "districtId=" + MyApplication.sharedPreferences.getString("AreaId", "");
        OkHttpUtils.get(context, ((BaseActivity) getActivity()).baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Log.d(ApplyFragment.class.getSimpleName(), str);
                try {
                    Gson gson = new Gson();
                    final PriceBean bean = gson.fromJson(str, PriceBean.class);
                    if (bean.code == 0) {
                        // price arrives as a string and is parsed here. "0" or "0.00" give the
                        // plain label, "25" gives the label with 25元 appended, and a non-numeric
                        // value throws into the catch below, which shows the 数据异常 toast.
                        if (Double.parseDouble(bean.data.price) != 0) {
                            HZAppUtil.setTextTV(price, "自主报名" + bean.data.price + "元");
                        } else {
                            price.setText("自主报名");
                        }
                        // The handler is installed only after a successful response and captures
                        // this bean, so a later price response replaces it with one using the
                        // newer link.
                        selfRegistration.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty or null cgsLink opens nothing; a toast is shown instead
                                // of the web view.
                                if (!TextUtils.isEmpty(bean.data.cgsLink)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("url", bean.data.cgsLink);
                                    intent.setClass(context, MyWebView.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, "敬请期待", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else if (bean.code == -1) {
                        // Code -1 is not sent to the error handler: the label drops the price and
                        // the button only shows the 敬请期待 toast.
                        price.setText("自主报名");
                        selfRegistration.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HZAppUtil.toast(context, "敬请期待");
                            }
                        });
                    } else {
                        // Any other code goes to the shared error handler with the server message,
                        // and the label and click handler keep their previous state.
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getArticle() {
        String url = "/content/article/list";
        // With page 2 and pageSize 10 this builds type=5&pageNum=2&pagesize=10.
        String canshu = "type=5" + "&pageNum=" + page + "&pagesize=" + pageSize;
        OkHttpUtils.get(context, ((BaseActivity) getActivity()).baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                try {
                    Gson gson = new Gson();
                    ApplyBean bean = gson.fromJson(str, ApplyBean.class);
                    if (bean.code == 0) {
                        // Load-more appends the new page, and an empty page only shows the
                        // no-more-data toast. Refresh or the first load replaces the whole list.
                        // Both paths report success to loadOver.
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
                        loadOver(true);
                    } else {
                        loadOver(false);
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    // A parse failure still ends the pull animation, and on load-more it rolls the
                    // page back.
                    loadOver(false);
                    HZAppUtil.showDialog(context, "数据异常");
                }
            }

            @Override
            public void onFail(Request request, IOException e) {
                // After the base class's handling of the network error, the pull gesture is ended
                // as failed.
                super.onFail(request, e);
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

    private void initWidget() {
        //联系客服
        linkCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, LinkCustomer.class));
            }
        });
        //新人必读
        newcomes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, NewComesmustRead.class));
            }
        });
        //刷新
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh restarts from page 1, and the callback will replace the list instead of
                // appending to it.
                isLoadData = false;
                page = 1;
                getArticle();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page is bumped before the request so getArticle sends the next page number;
                // loadOver undoes this if the request fails.
                isLoadData = true;
                page++;
                getArticle();
            }
        });
    }

    private void initLV() {
        adapter = new ApplyLVAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, which matches the rows because the adapter was
                // built on the same list.
                ApplyBean.DataBean bean = list.get(position);
                Intent intent = new Intent();
                // Concatenating with "" turns the numeric id into a String, and turns a null title
                // into the text "null".
                intent.putExtra("articleId", "" + bean.id);
                intent.putExtra("title", "" + bean.title);
                intent.setClass(context, ArticleWebView.class);
                startActivity(intent);
            }
        });
    }
}
