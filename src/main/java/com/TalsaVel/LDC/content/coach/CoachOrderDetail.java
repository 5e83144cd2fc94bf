/*
 * Lets the user book practice hours with one coach and pay for them. The coach's details and the
 * hourly price come from the launching Intent. A request for the user's coupons decides whether a
 * discount checkbox is offered. Slots are added, edited or deleted through a wheel popup and a
 * long-press menu, and each change updates the shared slot list, the hour total in time and the
 * shown price. A payment icon posts every slot to the booking endpoint and passes the reply to the
 * WeChat or Alipay SDK; Alipay's result returns through a Handler on the main thread.
 */
package com.TalsaVel.LDC.content.coach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.coach.adapter.TimeLVAdapter;
import com.TalsaVel.LDC.content.coach.bean.TimeBean;
import com.TalsaVel.LDC.content.mine.bean.CouponBean;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.title.ButtonClickEvent;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.user.bean.StatusBean;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZDateUtil;
import com.TalsaVel.LDC.utils.HZDisplayUtil;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.TalsaVel.LDC.utils.tankuang.TKCallBack;
import com.TalsaVel.LDC.utils.tankuang.TKUtils;
import com.TalsaVel.LDC.utils.wheelview.DateTimeUtil;
import com.TalsaVel.LDC.utils.wheelview.OnWheelChangedListener;
import com.TalsaVel.LDC.utils.wheelview.adapter.ArrayWheelAdapter;
import com.TalsaVel.LDC.utils.wheelview.view.WheelView;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_coach_order_detail)
public class CoachOrderDetail extends BaseActivity {
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    private TitleFragment titleFragment;
    @ViewInject(R.id.avatar)
    private ImageView avatar;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.add_time)
    private LinearLayout addTime;
    @ViewInject(R.id.deductible)
    private TextView deductible;
    @ViewInject(R.id.deductible_text)
    private TextView deductibleText;
    @ViewInject(R.id.all_price)
    private TextView allPrice;
    @ViewInject(R.id.time_list)
    private ListView listView;
    @ViewInject(R.id.alltime)
    private TextView alltime;
    @ViewInject(R.id.wechat)
    private ImageView wechat;
    @ViewInject(R.id.airpay)
    private ImageView airpay;
    @ViewInject(R.id.is_use_cupon)
    private CheckBox isUseCupon;
    @ViewInject(R.id.no_cupon)
    private TextView noCupon;
    private TimeLVAdapter adapter;
    /**
     * Booked slots, one TimeBean per date and hour range. The same List object is given to
     * TimeLVAdapter and read by booking to build the detail fields, so it is changed in place and
     * never replaced.
     */
    private List<TimeBean> list = new ArrayList<>();
    /**
     * Coupons from the last successful coupon reply. Only the first entry is ever examined.
     */
    private List<CouponBean.DataBean> cupons = new ArrayList<>();
    /**
     * Hourly price from the Intent. Each total shown is hours multiplied by this value.
     */
    private double price;
    private String priceTypeCode;
    private String coachId;
    /**
     * Set only when the first coupon is valid, and sent as couponId only while isUse is true.
     */
    private String couponsId;
    /**
     * Total booked hours, the sum of end hour minus start hour over list. Every change also writes
     * it into alltime, which the checkbox listener parses.
     */
    private int time = 0;
    /**
     * True while the coupon checkbox is ticked and accepted. It decides both the discounted total
     * and whether couponId is posted.
     */
    private boolean isUse = false;
    /**
     * Tells showDateTimeSelect and its confirm handler to edit list[modifyPosition] instead of
     * appending. The popup's dismiss listener clears it.
     */
    private boolean isModify = false;
    private int modifyPosition = 0;
    /**
     * Both stay 0 when there is no usable coupon. A purchaseHour of 0 means the time-based
     * unchecking in edits and deletions never fires.
     */
    private int deductibleHour;
    private int purchaseHour;

    /**
     * initData runs before getCupon because the coupon reply multiplies deductibleHour by price.
     * The coupon request is asynchronous, so its views are filled after init returns.
     */
    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
        initData();
        getCupon();
    }

    /**
     * Fetches the user's coupons and sets up the discount row from the first coupon only. A
     * non-zero code is passed to errorOpera, and any exception while parsing or updating views
     * ends in the "数据异常" toast.
     */
    private void getCupon() {
        String url = "/coupons/list/my";
        String canshu = "userId=" + UserInfoModel.getUserData().userId + "&token=" + UserInfoModel.getUserData().token;
        OkHttpUtils.get(context, baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String response) {
                Log.d("Coupon", response);
                try {
                    Gson gson = new Gson();
                    CouponBean bean = gson.fromJson(response, CouponBean.class);
                    if (bean.code == 0) {
                        cupons.clear();
                        cupons.addAll(bean.data);
                        // An empty list and an expired or unusable first coupon both hide the
                        // checkbox and show the no-coupon text, so the user cannot tick it.
                        if (cupons.size() > 0) {
                            CouponBean.DataBean dataBean = cupons.get(0);
                            // The first coupon counts only if its validTime is later than the
                            // current time in milliseconds and its useStatus equals 1.
                            if (dataBean.validTime > System.currentTimeMillis() && dataBean.useStatus == 1) {
                                isUseCupon.setVisibility(View.VISIBLE);
                                noCupon.setVisibility(View.GONE);
                                deductibleText.setText("可以抵扣");
                                // Shows the coupon's value at the current price. For example, a
                                // deductibleHour of 2 at a price of 50.0 gives "￥100.0".
                                deductible.setText("￥" + dataBean.deductibleHour * price);
                                deductibleHour = dataBean.deductibleHour;
                                purchaseHour = dataBean.purchaseHour;
                                couponsId = dataBean.couponsId;
                            } else {
                                isUseCupon.setVisibility(View.GONE);
                                noCupon.setVisibility(View.VISIBLE);
                            }

                        } else {
                            isUseCupon.setVisibility(View.GONE);
                            noCupon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the coach's fields from the Intent. A missing price extra defaults to 0, which makes
     * every total zero.
     */
    private void initData() {
        Intent intent = getIntent();
        coachId = intent.getStringExtra("coachId");
        ImageLoader.getInstance().displayImage(intent.getStringExtra("avatar"), avatar, HZImageLoaderUtil.getCornersOption(10));
        name.setText(intent.getStringExtra("coachName"));
        sex.setText(intent.getStringExtra("sex"));
        phone.setText("电话：" + intent.getStringExtra("phone"));
        price = intent.getDoubleExtra("price", 0D);
        priceTypeCode = intent.getStringExtra("priceTypeCode");

    }

    /**
     * Wires the add-time row, both payment icons and the coupon checkbox. The list itself is wired
     * in initLV.
     */
    private void initWidget() {
        initLV();
        addTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isModify is false here, so showDateTimeSelect ignores these arguments and starts
                // the wheels at today's date.
                showDateTimeSelect("", 0, 0);

            }
        });
        airpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared progress dialog is shown before the request, and the booking
                // callback's all() dismisses it. "2" selects Alipay and "1" selects WeChat.
                dialog.show();
                booking("2");
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                booking("1");
            }
        });
        isUseCupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Ticking needs the booked hours to reach purchaseHour; unticking always takes the
                // coupon off. This parses the shown total, so alltime must always hold a plain integer.
                if (!isChecked || Integer.parseInt(alltime.getText().toString()) >= purchaseHour) {
                    // For example, with time 5, deductibleHour 2 and price 100.0, the total
                    // becomes 3 × 100.0, shown as "￥300.0元". A coupon worth more hours than are
                    // booked drops the total to 0.
                    if (isChecked) {
                        isUse = true;
                        deductibleText.setText("已抵扣");
                        int aftertime = time - deductibleHour;
                        aftertime = aftertime < 0 ? 0 : aftertime;
                        allPrice.setText("￥" + aftertime * price + "元");
                    } else {
                        isUse = false;
                        deductibleText.setText("可以抵扣");
                        allPrice.setText("￥" + time * price + "元");
                    }
                } else {
                    Toast.makeText(context, "需要预约" + purchaseHour + "小时以上才可使用", Toast.LENGTH_SHORT).show();
                    // Unticking the box fires this listener again with isChecked false, which
                    // resets isUse and rewrites the full price.
                    isUseCupon.setChecked(false);
                }

            }
        });
    }

    /** The total after a change of the times: the coupon's hours are taken off while it is ticked. */
    private void showAllPrice() {
        // For example, with the coupon in use, time 1 and deductibleHour 2, max(-1, 0) gives 0, so
        // the text reads "￥0.0元".
        allPrice.setText("￥" + (isUse ? Math.max(time - deductibleHour, 0) : time) * price + "元");
    }

    /**
     * Posts the order as a form: user credentials, coach, hourly price, price type and payment
     * way, plus one indexed group of fields per slot. On code 0 the reply's data string goes to
     * the Alipay or WeChat flow.
     */
    private void booking(final String payway) {
        String url = "/trade/booking";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", UserInfoModel.getUserData().userId);
        builder.add("token", UserInfoModel.getUserData().token);
        builder.add("coachId", "" + coachId);
        builder.add("price", "" + price);
        builder.add("priceTypeCode", priceTypeCode);
        builder.add("paymentWay", payway);
        // Only the WeChat way ("1") adds the device IP.
        if (TextUtils.equals(payway, "1")) {
            builder.add("userIp", HZAppUtil.getIp());
        }
        if (isUse) {
            builder.add("couponId", "" + couponsId);
        }
        // Slot i becomes detail[i].bookingDate, detail[i].startTime and detail[i].endTime. A slot
        // on the first day from 9 to 11 is sent as detail[0].startTime=9 and detail[0].endTime=11.
        // An empty list sends no detail fields.
        for (int i = 0; i < list.size(); i++) {
            TimeBean bean = list.get(i);
            builder.add("detail[" + i + "].bookingDate", bean.getDate());
            builder.add("detail[" + i + "].startTime", "" + bean.getStartHour());
            builder.add("detail[" + i + "].endTime", "" + bean.getEntHour());

        }
        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String response) {
                Log.d("CoachOrderDetail", response);
                try {
                    Gson gson = new Gson();
                    StatusBean bean = gson.fromJson(response, StatusBean.class);
                    if (bean.code == 0) {
                        // Only "2" goes to Alipay; every other payway is handled as a WeChat
                        // payment.
                        if (TextUtils.equals(payway, "2")) {
                            pay(bean.data);
                        } else {
                            wechatPay(bean.data);

                        }
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Request request, IOException e) {
                super.onFail(request, e);
                Log.d("CoachOrderDetail", "fail");
            }

            // Dismisses the progress dialog that the payment click handlers showed before calling
            // booking.
            @Override
            public void all() {
                super.all();
                dialog.dismiss();
            }
        });
    }

    private IWXAPI api;

    /**
     * Reads the WeChat pay fields from the reply's JSON string and sends a PayReq through an
     * IWXAPI created with that appid. A missing key raises JSONException, which is only printed,
     * so no payment screen opens.
     */
    private void wechatPay(String data) {
        try {
            JSONObject json = new JSONObject(data);
            PayReq req = new PayReq();
            api = WXAPIFactory.createWXAPI(this, json.getString("appid"));
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            req.extData = "app data";
            api.sendReq(req);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * posted to mHandler so that toasts and finish() run on the main thread.
     */
    private void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(CoachOrderDetail.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Log.i("msp", result.toString());

                // The what value SDK_PAY_FLAG sends this message to the pay-result branch of
                // mHandler.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Intent intent = new Intent();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        // The activity closes only on status 9000. Status 6001 and every other
                        // status leave it open with a toast, so the user can pay again.
                        finish();
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(context, "支付已取消", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(context, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(context, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Binds the slot list to the adapter. A long press offers delete, edit or cancel for the
     * pressed row.
     */
    private void initLV() {
        adapter = new TimeLVAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                List<String> strlist = new ArrayList<>();
                strlist.add("删除");
                strlist.add("修改");
                strlist.add("取消");
                TKUtils.showDialog(context, "", strlist, new TKCallBack() {
                    @Override
                    public void itemSelct(int i) {
                        // Option 0 asks before deleting. Option 1 edits the row. Option 2, cancel,
                        // does nothing.
                        if (i == 0) {
                            showDeleteTips(position);
                        } else if (i == 1) {
                            // isModify and modifyPosition must be set before showDateTimeSelect
                            // runs, because both the initial wheel positions and the confirm
                            // handler read them.
                            isModify = true;
                            modifyPosition = position;
                            TimeBean bean = list.get(position);
                            showDateTimeSelect(bean.getDate(), bean.getStartHour(), bean.getEntHour());

                        }
                    }
                });
                // Returning false leaves the long press unconsumed for the list.
                return false;
            }
        });
    }

    /**
     * Shows a confirm dialog and, on "是", removes the slot at position and takes its hours off the
     * totals.
     */
    private void showDeleteTips(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        View dialogView = View.inflate(context, R.layout.layout_dialog, null);
        TextView confirm = (TextView) dialogView.findViewById(R.id.confirm);
        View line = dialogView.findViewById(R.id.line);
        View line2 = dialogView.findViewById(R.id.line2);
        // The custom layout's own confirm button and dividers are hidden, because the builder's
        // positive and negative buttons are used instead.
        confirm.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        //设置对话框布局
        builder.setView(dialogView);
        TextView tips1 = (TextView) dialogView.findViewById(R.id.tips1);
        tips1.setText("是否删除这个预约时间段");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, deleting a slot from 9 to 12 with time 7 leaves time at 4.
                time = time - (list.get(position).getEntHour() - list.get(position).getStartHour());
                // Unticking happens before alltime is updated. This is safe because the listener's
                // unchecked branch does not parse alltime.
                if (time < purchaseHour) {
                    isUseCupon.setChecked(false);
                    deductibleText.setText("可以抵扣");
                }
                alltime.setText("" + time);
                showAllPrice();

                // The remaining rows are copied out, and list is then cleared and refilled in
                // place, so it stays the same object that initLV passed to TimeLVAdapter.
                List<TimeBean> remaining = new ArrayList<>();

                for (int j = 0; j < list.size(); j++) {
                    if (j != position) {
                        TimeBean bean = list.get(j);
                        remaining.add(bean);
                    }
                }
                list.clear();
                list.addAll(remaining);
                remaining.clear();
                adapter.notifyDataSetChanged();

                dialog.dismiss();

            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.order_detail);
        titleFragment.setRightIcon(R.mipmap.icon_help1);
        // Sets the help icon to 30 dp square; caculate is then called on the title fragment.
        int dp30 = HZDisplayUtil.dip2px(context, 30f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp30, dp30);
        titleFragment.rightIcon.setLayoutParams(lp);
        titleFragment.caculate();
        titleFragment.setRightButtonEvent(new ButtonClickEvent() {
            @Override
            public void onClick(View v) {
                HZAppUtil.showDialog(context, "*预约下单前请先和教练确认好练车时间\n\n预约下单的时间，最小不能小于当前时间，最大不能超过60天！\n\n*预约下单后，超过结束时间三天不做处理，则订单会自动完成！");
            }
        });

    }

    /**
     * Opens a full-screen popup with date wheels and start and end hour wheels. In edit mode they
     * start at the slot being edited; otherwise at today's date and the current hour. Confirm
     * validates the choice and then updates list, time, alltime and the price.
     */
    public void showDateTimeSelect(String selectedDate, final int selectedStartHour, final int selectedEndHour) {
        String dateTime;
        if (isModify) {
            dateTime = selectedDate;
        } else {
            dateTime = HZDateUtil.getCurrentTime("yyyy-MM-dd");
        }
        // The date string must be in yyyy-MM-dd form; it is split into its year, month and day
        // parts.
        final String[] date = dateTime.split("-");

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.dialog_order_time_select, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        TextView confirm = (TextView) contentView.findViewById(R.id.confirm);

        final WheelView year = (WheelView) contentView.findViewById(R.id.year);
        final WheelView month = (WheelView) contentView.findViewById(R.id.month);
        final WheelView day = (WheelView) contentView.findViewById(R.id.day);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.time_ll);
        final WheelView hours = (WheelView) contentView.findViewById(R.id.hours);
        final WheelView mins = (WheelView) contentView.findViewById(R.id.mins);
        View view1 = contentView.findViewById(R.id.view1);

        // The day wheel depends on both year and month, so changing either one rebuilds it from
        // DateTimeUtil.getDayList.
        year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                day.setAdapter(new ArrayWheelAdapter(DateTimeUtil.getDayList(wheel.getCurrentItemText(), month.getCurrentItemText())));

            }
        });
        month.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                day.setAdapter(new ArrayWheelAdapter(DateTimeUtil.getDayList(year.getCurrentItemText(), wheel.getCurrentItemText())));
            }
        });


        year.setAdapter(new ArrayWheelAdapter(DateTimeUtil.getYearList()));
        month.setAdapter(new ArrayWheelAdapter(DateTimeUtil.getMonthList()));
        int initialYear = Integer.parseInt(date[0]);
        int initialMonth = Integer.parseInt(date[1]);
        int initialDay = Integer.parseInt(date[2]);
        // The code places year Y at item Y − 1950 and month M at item M − 1, so item 0 of each
        // wheel is taken to be 1950 and month 1.
        year.setCurrentItem(initialYear - 1950);
        month.setCurrentItem(initialMonth - 1);
        day.setAdapter(new ArrayWheelAdapter(DateTimeUtil.getDayList(year.getCurrentItemText(), month.getCurrentItemText())));
        // The day is positioned only after its adapter has been built for the chosen year and
        // month. For example, day 15 becomes item 14.
        day.setCurrentItem(initialDay - 1);
        int hour = Integer.parseInt(HZDateUtil.getCurrentTime("HH"));

        hours.setAdapter(new ArrayWheelAdapter(DateTimeUtil.getHourListFromZero()));
        mins.setAdapter(new ArrayWheelAdapter(DateTimeUtil.getHourList()));
        if (!isModify) {
            if (hour >= 24) {
                day.setCurrentItem(initialDay);
                hours.setCurrentItem(0);
                mins.setCurrentItem(0);
            } else {
                // The edit branch puts end hour h at item h − 1, so setting both wheels to the
                // current hour's item proposes a one-hour slot starting now.
                hours.setCurrentItem(hour);
                mins.setCurrentItem(hour);
            }
        } else {
            hours.setCurrentItem(selectedStartHour);
            mins.setCurrentItem(selectedEndHour - 1);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end hour comes from the mins wheel and the start hour from the hours wheel.
                int endHour = Integer.parseInt(mins.getCurrentItemText());
                int startHour = Integer.parseInt(hours.getCurrentItemText());
                String dayStr = year.getCurrentItemText() + "-" + month.getCurrentItemText() + "-" + day.getCurrentItemText();
                Calendar calendar = Calendar.getInstance();
                Long selectTimeStart = HZDateUtil.getTime(dayStr + " " + startHour, "yyyy-MM-dd HH");
                Long selectTimeEnd = HZDateUtil.getTime(dayStr + " " + endHour, "yyyy-MM-dd HH");
                // Formatting the current time as yyyy-MM-dd HH and parsing it back cuts it down to
                // the hour. At 14:40 a slot starting at 14 equals this value, so it passes the
                // past-time check.
                String currentTime = HZDateUtil.getStrTime("" + calendar.getTimeInMillis(), "yyyy-MM-dd HH");
                Long currentTimeSta = HZDateUtil.getTime(currentTime, "yyyy-MM-dd HH");

                // The upper limit is the current hour plus two calendar months. The slot's end
                // hour is compared against it.
                calendar.add(Calendar.MONTH, 2);
                String latestTime = HZDateUtil.getStrTime("" + calendar.getTimeInMillis(), "yyyy-MM-dd HH");
                Long latestTimeSta = HZDateUtil.getTime(latestTime, "yyyy-MM-dd HH");

                // The three checks run in order, and only the first failure is reported. A failed
                // check shows a toast and leaves the popup open.
                if (selectTimeStart < currentTimeSta) {
                    Toast.makeText(context, "预约下单的时间，最小不能小于当前时间", Toast.LENGTH_SHORT).show();

                } else if (selectTimeEnd > latestTimeSta) {
                    Toast.makeText(context, "预约下单的时间，最大不能大于当前时间的两个月", Toast.LENGTH_SHORT).show();

                } else if ((endHour - startHour) <= 0) {
                    Toast.makeText(context, "开始时间不能小于或等于结束时间", Toast.LENGTH_SHORT).show();

                } else {
                    if (isModify) {
                        TimeBean bean = list.get(modifyPosition);
                        int oldEndHour = bean.getEntHour();
                        int oldStartHour = bean.getStartHour();
                        // For example, with time 5 and an edit from 9–11 to 9–12, time becomes 5 −
                        // 2 + 3 = 6.
                        time = time - (oldEndHour - oldStartHour) + (endHour - startHour);
                        bean.setDate(dayStr);
                        bean.setStartHour(startHour);
                        bean.setEntHour(endHour);
                        adapter.notifyDataSetChanged();
                        alltime.setText("" + time);
                        // This may still show the discounted total. If the checkbox is then
                        // unticked below, its listener rewrites allPrice with the full price.
                        showAllPrice();
                        // After an edit or a deletion, the coupon is unchecked when the total
                        // drops below purchaseHour.
                        if (time < purchaseHour) {
                            isUseCupon.setChecked(false);
                            deductibleText.setText("可以抵扣");
                        }


                    } else {
                        // Adds a new slot. Two slots may cover the same hours, because the code
                        // does not compare slots with each other.
                        TimeBean bean = new TimeBean();
                        bean.setDate(dayStr);
                        bean.setStartHour(startHour);
                        bean.setEntHour(endHour);
                        list.add(bean);
                        adapter.notifyDataSetChanged();
                        time += (endHour - startHour);

                        alltime.setText("" + time);
                        showAllPrice();

                    }
                    // Dismissing the popup also runs the dismiss listener, which clears isModify.
                    popupWindow.dismiss();
                }

            }
        });

        // A translucent black fill behind the wheels.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#aa000000"));
        popupWindow.setBackgroundDrawable(dw);


        // Tapping view1 closes the popup without saving anything.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(HZAppUtil.getContentView((Activity) context), Gravity.BOTTOM, 0, 0);

        // Clearing isModify on every dismiss means the next add-time tap opens in add mode, even
        // if an edit was cancelled.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isModify = false;
            }
        });
    }
}
