/*
 * Shows one coach's profile with the coach id and an optional user id taken from the launching
 * Intent, and a paged list of comments on that coach. init wires the title bar, buttons and list,
 * then getData starts two GET requests: the detail response fills the shared data field through
 * setData, and the comment response fills the shared list that the adapter displays.
 * Pull-to-refresh and load-more reuse getCommentList, with the page and isLoadData fields carrying
 * state between the gesture and loadOver. The title bar's right icon toggles a favorite through a
 * POST or PUT request, and the price rows and the booking button open CoachOrderDetail with one of
 * the coach's two prices.
 */
package com.TalsaVel.LDC.content.coach;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.MainActivity;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.AppManager;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.base.BigImage;
import com.TalsaVel.LDC.content.MapActivity;
import com.TalsaVel.LDC.content.coach.adapter.EvaluationLVAdapter;
import com.TalsaVel.LDC.content.coach.bean.CoachDetailBean;
import com.TalsaVel.LDC.content.coach.bean.CommentBean;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.rongyun.RongYunUtil;
import com.TalsaVel.LDC.title.ButtonClickEvent;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.user.bean.StatusBean;
import com.TalsaVel.LDC.utils.AES;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZDisplayUtil;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.TalsaVel.LDC.utils.tankuang.TKCallBack;
import com.TalsaVel.LDC.utils.tankuang.TKUtils;
import com.TalsaVel.LDC.view.PullToRefreshLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 教练的详细信息页面
 */
@ContentView(R.layout.activity_coach_detail)
public class CoachDetail extends BaseActivity {

    private TitleFragment titleFragment;
    /**
     * Read from the Intent in getData, then reused as a parameter by the comment, favorite and
     * unfavorite requests.
     */
    private String coachId;

    @ViewInject(R.id.coach_img)
    private ImageView coachImg;

    @ViewInject(R.id.coach_name)
    private TextView coachName;

    @ViewInject(R.id.sex)
    private TextView sex;

    @ViewInject(R.id.seniority)
    private TextView seniority;

    @ViewInject(R.id.phone_num)
    private TextView phoneNum;

    @ViewInject(R.id.price)
    private TextView price;

    @ViewInject(R.id.price2)
    private TextView price2;

    @ViewInject(R.id.place)
    private TextView place;

    @ViewInject(R.id.self_info)
    private TextView selfInfo;

    @ViewInject(R.id.evaluation_list)
    private ListView listView;

    @ViewInject(R.id.contact)
    private LinearLayout contact;

    @ViewInject(R.id.changdi_chexing)
    private LinearLayout changdiChexing;

    /**
     * Stays null until the detail request succeeds, so every click handler that reads it returns
     * early while it is null.
     */
    private CoachDetailBean.DataBean data;

    @ViewInject(R.id.image1)
    private ImageView image1;

    @ViewInject(R.id.image2)
    private ImageView image2;

    @ViewInject(R.id.image3)
    private ImageView image3;

    @ViewInject(R.id.image4)
    private ImageView image4;

    @ViewInject(R.id.consultate_online)
    private LinearLayout consultateOnline;

    @ViewInject(R.id.price_ll)
    private LinearLayout priceLL;

    @ViewInject(R.id.price2_ll)
    private LinearLayout priceLL2;

    @ViewInject(R.id.to_map)
    private LinearLayout toMap;

    @ViewInject(R.id.appointment)
    private LinearLayout appointment;
    @ViewInject(R.id.refresh_layout)
    private PullToRefreshLayout refreshLayout;

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;


    /**
     * The adapter keeps this same list object, so results are cleared and added in place and the
     * adapter is then notified.
     */
    private List<CommentBean.DataBean> list = new ArrayList();
    private EvaluationLVAdapter adapter;

    /**
     * Mirrors data.isFavorites after a load and then follows each successful add or cancel,
     * deciding which request the right icon sends.
     */
    private boolean isFavorites = false;
    /**
     * Null when the Intent carries no user id; the detail request then omits it, and the favorite
     * button only shows a login toast.
     */
    private String userId;

    /**
     * The next comment page to request, starting at 1; load-more raises it before sending and
     * loadOver lowers it again on failure.
     */
    private int page = 1;
    private int pageSize = 10;

    private boolean isLoadData = false;//是否是加载更多数据的标志

    @Override
    public void init() {
        // The adapter must exist before getData runs, because the comment response calls
        // notifyDataSetChanged on it. initTitle also runs first, because setData changes the
        // title's right icon.
        paddingHead(headFL, true);
        initTitle();
        intiWidget();
        initLV();
        getData();
    }

    private void getData() {
        coachId = getIntent().getStringExtra("coachId");//教练id
        userId = getIntent().getStringExtra("userId");
        String url = "/coach/detail";
        // For coachId 7 and userId 3 the query becomes "coachId=7&userId=3"; with no user id it
        // stays "coachId=7".
        String canshu = "coachId=" + coachId;
        if (userId != null) {
            canshu = canshu + "&userId=" + userId;
        }

        OkHttpUtils.get(context, baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Log.d("CoachDetail", str);
                try {
                    Gson gson = new Gson();
                    // The parse and setData both run inside this try. A malformed body, or a
                    // detail with fewer than two prices, ends in the "数据异常" toast instead of an
                    // exception.
                    CoachDetailBean bean = gson.fromJson(str, CoachDetailBean.class);
                    if (bean.code == 0) {
                        data = bean.data;
                        setData();
                    } else {
                        // A non-zero code leaves data null, so the buttons that need it do
                        // nothing.
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void all() {
                super.all();
                dialog.dismiss();
            }
        });


        // Starts right after the detail request, without waiting for its answer, so the two
        // responses can arrive in either order.
        getCommentList();
    }

    //获取评论列表
    private void getCommentList() {
        String url = "/coach/comment/list";
        // Page 2 with the default size gives "coachId=7&pageNum=2&pagesize=10".
        String canshu = "coachId=" + coachId + "&pageNum=" + page
                + "&pagesize=" + pageSize;

        OkHttpUtils.get(context, baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Log.d("CoachDetail", str);
                try {
                    Gson gson = new Gson();
                    CommentBean bean = gson.fromJson(str, CommentBean.class);
                    if (bean.code == 0) {
                        // Load-more appends the new page after the rows already shown. A refresh
                        // replaces the whole list with the first page.
                        if (isLoadData) {
                            if (page == -1)
                                list.clear();
                            list.addAll(bean.data);
                        } else {
                            list.clear();
                            list.addAll(bean.data);
                            // After a successful refresh the counter is on page 1, so the next
                            // load-more increments it to 2.
                            page = 1;
                        }
                        adapter.notifyDataSetChanged();
                        // Closes the indicator that matches the gesture still recorded in
                        // isLoadData.
                        loadOver(true);

                    } else {
                        // A non-zero code counts as failure, so a load-more request gets its page
                        // counter stepped back.
                        loadOver(false);
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    loadOver(false);
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void all() {
                super.all();
                dialog.dismiss();
            }

            @Override
            public void onFail(Request request, IOException e) {
                super.onFail(request, e);
                loadOver(false);
            }
        });

    }

    /**
     * 0 reports success and 1 reports failure. isLoadData picks the load-more or the refresh
     * indicator, so it must still match the gesture that started the request. A failed load-more
     * steps the page back, so the next one asks for the same page again.
     */
    private void loadOver(boolean isSuccess) {
        if (isLoadData) {
            if (isSuccess) {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            } else {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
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

    private void setData() {
        // Fills the header from the detail. The image loader rounds the avatar corners with a 5 dp
        // radius.
        ImageLoader.getInstance().displayImage(data.avatar, coachImg,
                HZImageLoaderUtil.getCornersOption(HZDisplayUtil.dip2px(5)));
        coachName.setText(data.name);
        // Gender 1 shows "男"; any other value shows "女".
        if (data.gender == 1) {
            sex.setText("男");
        } else {
            sex.setText("女");
        }
        seniority.setText(data.seniority + "");
        phoneNum.setText(data.phoneNum);

        // Expects at least two price entries, with index 0 for the first mode and index 1 for the
        // second.
        price.setText(data.prices.get(0).price + "元/h");
        price2.setText(data.prices.get(1).price + "元/h");

        place.setText(data.address);
        selfInfo.setText(data.selfIntro);
        // The site and car section is hidden only when the coach has no images at all.
        if (data.images.size() == 0) {
            changdiChexing.setVisibility(View.GONE);
        } else {
            changdiChexing.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < data.images.size(); i++) {
            CoachDetailBean.DataBean.ImagesBean ibean = data.images.get(i);
            // Only the first four images get a view. A fifth or later image is skipped, and with
            // fewer than four the remaining views are left unchanged.
            switch (i + 1) {
                case 1:
                    ImageLoader.getInstance().displayImage(ibean.url, image1,
                            HZImageLoaderUtil.getCornersOption(HZDisplayUtil.dip2px(5), R.mipmap.load_fail));
                    toBigImage(image1, ibean.url);
                    break;
                case 2:
                    ImageLoader.getInstance().displayImage(ibean.url, image2,
                            HZImageLoaderUtil.getCornersOption(HZDisplayUtil.dip2px(5), R.mipmap.load_fail));
                    toBigImage(image2, ibean.url);
                    break;
                case 3:
                    ImageLoader.getInstance().displayImage(ibean.url, image3,
                            HZImageLoaderUtil.getCornersOption(HZDisplayUtil.dip2px(5), R.mipmap.load_fail));
                    toBigImage(image3, ibean.url);
                    break;
                case 4:
                    ImageLoader.getInstance().displayImage(ibean.url, image4,
                            HZImageLoaderUtil.getCornersOption(HZDisplayUtil.dip2px(5), R.mipmap.load_fail));
                    toBigImage(image4, ibean.url);
                    break;
            }
        }

        // Only the value 1 marks the coach as a favorite; any other value shows the empty icon.
        if (data.isFavorites == 1) {
            isFavorites = true;
            titleFragment.setRightIcon(R.mipmap.collect);
        } else {
            isFavorites = false;
            titleFragment.setRightIcon(R.mipmap.nocollect);
        }

        /**
         * 在线咨询点击事件
         */
        consultateOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat needs a logged-in user. When the chat instance is null, the click does
                // nothing.
                if (UserInfoModel.getUserData() != null) {
                    if (RongIM.getInstance() != null) {
                        try {
                            // The chat target id is the coach id passed through the AES helper,
                            // and the same id is used to refresh the chat's cached name and
                            // avatar.
                            String userId = AES.getInstance().encrypt(data.id + "");
                            RongIM.getInstance().startPrivateChat(context, userId, data.name);
                            RongYunUtil.refreshUserInfo(userId, data.name, data.avatar);
                        } catch (Exception e) {
                            Toast.makeText(context, "打开会话页面失败,请重试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    HZAppUtil.toLoginTips(context);
                }
            }
        });
    }

    /**
     * Each image opens BigImage with the URL captured here, so a later setData call replaces the
     * listener with the new URL.
     */
    private void toBigImage(ImageView image, final String url) {
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, BigImage.class).putExtra("url", url));
            }
        });
    }

    private void intiWidget() {
        // A logged-in user with role 2 gets no contact bar, the two price rows are disabled, and
        // the refresh layout loses the padding that kept it clear of that bar.
        if (UserInfoModel.getUserData() != null && UserInfoModel.getUserData().role == 2) {
            contact.setVisibility(View.GONE);
            priceLL.setEnabled(false);
            priceLL2.setEnabled(false);
            refreshLayout.setPadding(0,0,0,0);
        }


        priceLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserInfoModel.getUserData() != null) {
                    // Row 0 books the first price mode; the row below books the second.
                    turnToCoachOrderDetail(0);
                } else {
                    HZAppUtil.toLoginTips(context);
                }
            }
        });
        priceLL2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserInfoModel.getUserData() != null) {
                    turnToCoachOrderDetail(1);
                } else {
                    HZAppUtil.toLoginTips(context);
                }
            }
        });
        // Builds a new adapter over the same list and sets it on the ListView again.
        initLV();
        appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoModel.getUserData() != null) {
                    // Nothing to choose from until the coach's prices have come.
                    if (data == null) return;
                    List<String> list = new ArrayList<>();
                    // Dialog rows map to indexes 0 and 1 for the two price modes and 2 for cancel.
                    // Choosing cancel passes 2, which turnToCoachOrderDetail ignores.
                    list.add(data.prices.get(0).priceTypeName + " : " + data.prices.get(0).price + "元/小时");
                    list.add(data.prices.get(1).priceTypeName + " : " + data.prices.get(1).price + "元/小时");
                    list.add("取消");
                    TKUtils.showDialog(context, "请选择陪练模式", list, new TKCallBack() {
                        @Override
                        public void itemSelct(int which) {
                            turnToCoachOrderDetail(which);
                        }
                    });
                } else {
                    HZAppUtil.toLoginTips(context);
                }
            }
        });

        toMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map needs the coach's place, which comes with the detail.
                if (data == null) return;
                // The confirm button and its divider lines in the shared dialog layout are hidden,
                // so only the builder's yes and no buttons remain.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                View dialogView = View.inflate(context, R.layout.layout_dialog, null);
                TextView confirm = (TextView) dialogView.findViewById(R.id.confirm);
                View line = dialogView.findViewById(R.id.line);
                View line2 = dialogView.findViewById(R.id.line2);

                confirm.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);

                builder.setView(dialogView);
                TextView tips = (TextView) dialogView.findViewById(R.id.tips1);
                tips.setText("是否查看地图");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // MapActivity shows the coach's address and coordinates.
                        Intent intent = new Intent(context, MapActivity.class);
                        intent.putExtra("address", data.address);
                        intent.putExtra("lng", data.lng);
                        intent.putExtra("lat", data.lat);
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });
        //刷新的监听事件
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always asks for page 1 and switches getCommentList to replace mode.
                isLoadData = false;
                page = 1;
                getCommentList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more moves to the next page in append mode. The counter is advanced before
                // the request, and loadOver rolls it back if the request fails.
                isLoadData = true;
                // From page 1 this asks for page 2; if that fails, loadOver puts the counter back
                // to 1, so the next pull asks for page 2 again.
                page++;
                getCommentList();
            }
        });
    }

    private void turnToCoachOrderDetail(int way) {
        // No order page until the coach's detail has come.
        if (data == null) return;
        Intent intent = new Intent(context, CoachOrderDetail.class);
        // Name, phone and sex are read back from the TextViews that setData filled.
        intent.putExtra("coachName", coachName.getText().toString());
        intent.putExtra("phone", phoneNum.getText().toString());
        // Passes the displayed "男" or "女", not the numeric gender.
        intent.putExtra("sex", sex.getText().toString());
        intent.putExtra("avatar", data.avatar);
        intent.putExtra("coachId", "" + data.id);
        // Only 0 and 1 start the order page; any other value, such as the cancel row 2, opens
        // nothing.
        if (way == 0) {
            intent.putExtra("price", data.prices.get(0).price);
            intent.putExtra("priceTypeCode", data.prices.get(0).priceTypeCode);
            startActivity(intent);
        } else if (way == 1) {
            intent.putExtra("price", data.prices.get(1).price);
            intent.putExtra("priceTypeCode", data.prices.get(1).priceTypeCode);
            startActivity(intent);
        }
    }


    private void initLV() {
        // Binds the shared list, so later changes to it appear after notifyDataSetChanged.
        adapter = new EvaluationLVAdapter(context, list);
        listView.setAdapter(adapter);
    }


    private void initTitle() {
        // Requires a fragment with id title_fragment in the layout; the icon starts empty until
        // setData sets the real state.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.coach_detail);
        titleFragment.setRightIcon(R.mipmap.nocollect);
        titleFragment.caculate();
        titleFragment.setRightButtonEvent(new ButtonClickEvent() {
            @Override
            public void onClick(View v) {
                // The login check uses the Intent's userId, but the requests also read the token
                // from UserInfoModel's stored user data.
                if (userId != null) {
                    if (isFavorites) {
                        cancleShouCang();
                    } else {
                        shouCang();
                    }
                } else {
                    Toast.makeText(context, "请先登录后再收藏", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //收藏接口
    private void shouCang() {
        // Adds the coach to the user's favorites with a form POST of userId, token and coachId.
        // Only code 0 changes the flag and the icon.
        String url = "/user/favorites/add";

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", userId);
        builder.add("token", UserInfoModel.getUserData().token);
        builder.add("coachId", coachId);

        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Log.d("CoachDetail", str);
                try {
                    Gson gson = new Gson();
                    StatusBean bean = gson.fromJson(str, StatusBean.class);
                    if (bean.code == 0) {
                        isFavorites = true;
                        titleFragment.setRightIcon(R.mipmap.collect);
                        Toast.makeText(context, R.string.shoucang_success, Toast.LENGTH_SHORT).show();
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //取消收藏接口
    private void cancleShouCang() {
        String url = "/user/favorites/cancel";

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", userId);
        builder.add("token", UserInfoModel.getUserData().token);
        // Cancel sends the coach id under the key "ids", as a form body on a PUT request.
        builder.add("ids", coachId);

        OkHttpUtils.put(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Log.d("CoachDetail", str);
                Gson gson = new Gson();
                // This response is parsed without a try block, unlike the add request.
                StatusBean bean = gson.fromJson(str, StatusBean.class);
                if (bean.code == 0) {
                    isFavorites = false;
                    titleFragment.setRightIcon(R.mipmap.nocollect);
                    Toast.makeText(context, R.string.cancleshoucang_success, Toast.LENGTH_SHORT).show();
                } else {
                    OkHttpUtils.errorOpera(context, bean.code, bean.message);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the login screen is handled. It reinitialises
        // MainActivity's mine fragment.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case HZAppUtil.LOGIN_REQUEST:
                    ((MainActivity) AppManager.getAppManager().findActivity(MainActivity.class)).mineFragment.init();
                    break;

            }
        }
    }
}
