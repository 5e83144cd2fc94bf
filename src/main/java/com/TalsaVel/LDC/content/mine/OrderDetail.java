/*
 * Shows one booking order fetched by its id and lets the logged-in user act on it, depending on
 * the order status and the user's role. init sets the header padding and the title, then getData
 * requests the order, and setData fills the views, picks which buttons appear and with what
 * labels, and hands role, status and ids to setButtonClickEvent. Each button action asks a yes/no
 * question through showMyDialog, and 是 posts to one of four trade endpoints. On code 0 the
 * activity sets RESULT_OK and finishes. Returning from the comment screen with RESULT_OK reloads
 * the order.
 */
package com.TalsaVel.LDC.content.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.coach.CoachDetail;
import com.TalsaVel.LDC.content.mine.bean.OrderDetailBean;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.rongyun.RongYunUtil;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.user.bean.StatusBean;
import com.TalsaVel.LDC.utils.AES;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZDisplayUtil;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import okhttp3.FormBody;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Expects two Intent extras: id, the booking order id sent to the server, and statusName, which is
 * shown as the status text as it stands, since the server response is never used for that label.
 */
@ContentView(R.layout.activity_order_detail)
public class OrderDetail extends BaseActivity {
    private TitleFragment titleFragment;
    /**
     * Header container that init passes to paddingHead before anything else is set up.
     */
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.avatar)
    private ImageView avatar;
    @ViewInject(R.id.status)
    private TextView status;

    /**
     * setData only ever switches these to VISIBLE and never hides them, so their starting
     * visibility comes from the layout.
     */
    @ViewInject(R.id.button1)
    private TextView button1;
    @ViewInject(R.id.button2)
    private TextView button2;

    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.duration)
    private TextView duration;
    @ViewInject(R.id.price_type)
    private TextView priceType;
    @ViewInject(R.id.price)
    private TextView price;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        // Runs after the title is ready, and runs again from onActivityResult whenever a child
        // screen returns RESULT_OK.
        getData();
    }

    private void getData() {
        String url = "/trade/booking/detail";
        // The GET query joins the current user's id and token with the order id extra. If the
        // extra is absent, getStringExtra returns null and the literal text null is sent.
        String canshu = "userId=" + UserInfoModel.getUserData().userId
                + "&token=" + UserInfoModel.getUserData().token
                + "&bookingOrderId=" + getIntent().getStringExtra("id");
        OkHttpUtils.get(context, baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(final String str) {
                Log.d("OrderDetail", str);
                try {
                    Gson gson = new Gson();
                    // A parse failure lands in the catch and shows 数据异常. So does a null result,
                    // where reading data.code throws. In both cases the views are not filled.
                    OrderDetailBean data = gson.fromJson(str, OrderDetailBean.class);
                    if (data.code == 0) {
                        setData(data.data);
                    } else {
                        // Non-zero codes go to errorOpera along with the server message, and the
                        // views keep whatever they showed before.
                        OkHttpUtils.errorOpera(context, data.code, data.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setData(final OrderDetailBean.DataBean data) {
        // The avatar loads through the shared ImageLoader, with a 5dp corner option built around
        // default_person_img.
        ImageLoader.getInstance().displayImage(data.avatar, avatar, HZImageLoaderUtil.getCornersOption(
                HZDisplayUtil.dip2px(5), R.mipmap.default_person_img));
        HZAppUtil.setTextTV(name, data.nickname);
        //1男2女
        if (data.gender == 1) {
            sex.setText("男");
        } else {
            sex.setText("女");
        }
        HZAppUtil.setTextTV(phone, data.phoneNum);
        // The status label comes from the launching Intent, so after a reload it keeps its old
        // text even when data.status has changed.
        status.setText(getIntent().getStringExtra("statusName"));
        // Read once here and captured by the avatar and button listeners, so they act on the role
        // as it was at load time.
        final int role = UserInfoModel.getUserData().role;
        // Only statuses 2, 3 and 4 reveal buttons; any other status leaves both buttons as the
        // layout defines them. Whenever two buttons show, button1 gets the zongse text colour and
        // the corners_zongse_kuang background.
        switch (data.status) {
            case 2:
                // For status 2, role 2 sees a single 取消订单 button, while every other role sees 取消订单
                // beside 确认订单.
                if (role == 2) {
                    button1.setVisibility(View.VISIBLE);
                    button1.setText("取消订单");
                } else {
                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.VISIBLE);
                    button1.setTextColor(getResources().getColor(R.color.zongse));
                    button1.setBackgroundResource(R.drawable.corners_zongse_kuang);
                    button1.setText("取消订单");
                    button2.setText("确认订单");
                }
                break;
            case 3:
                // For status 3, only role 1 gets a button. commentFlag picks its label, and the
                // listener opens the comment screen only when the flag is 0.
                if (role == 1) {
                    button1.setVisibility(View.VISIBLE);
                    //1：已评论，0：未评论
                    if (data.commentFlag == 1) {
                        button1.setText("已评论");
                    } else {
                        button1.setText("评论");
                    }
                }
                break;
            case 4:
                // For status 4, role 2 sees 取消退款 beside 确认退款, while other roles see 取消退款 alone.
                if (role == 2) {
                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.VISIBLE);
                    button1.setTextColor(getResources().getColor(R.color.zongse));
                    button1.setBackgroundResource(R.drawable.corners_zongse_kuang);
                    button1.setText("取消退款");
                    button2.setText("确认退款");
                } else {
                    button1.setVisibility(View.VISIBLE);
                    button1.setText("取消退款");
                }
                break;
        }
        HZAppUtil.setTextTV(date, data.bookingDate);
        // For example, startTime 9 and endTime 11 show "9    至    11" here.
        HZAppUtil.setTextTV(time, data.startTime + "    至    " + data.endTime);
        // The same values give 11 - 9 = 2, shown as 2小时.
        duration.setText((data.endTime - data.startTime) + "小时");
        HZAppUtil.setTextTV(priceType, data.priceType);
        // A price of 80 shows as 80元/h.
        HZAppUtil.setTextTV(price, data.price + "元/h");
        // Each call installs new listeners, which replace the ones set by an earlier load, so
        // after a reload every tap acts on the fresh status and commentFlag.
        setButtonClickEvent(role, data.status, data.commentFlag,
                data.id, data.bookingObectId);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role 1 opens CoachDetail, passing bookingObectId as coachId. Every other role
                // opens a RongIM private chat with that id instead.
                if (role == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("coachId", data.bookingObectId);
                    intent.putExtra("userId", UserInfoModel.getUserData().userId);
                    intent.setClass(context, CoachDetail.class);
                    startActivity(intent);
                } else {
                    // When RongIM.getInstance() returns null, the tap does nothing.
                    if (RongIM.getInstance() != null) {
                        try {
                            // The chat target is bookingObectId encrypted with AES. The same
                            // encrypted id, the nickname and the avatar go to
                            // RongYunUtil.refreshUserInfo. Any exception here shows a retry toast
                            // instead of opening the chat.
                            String enId = AES.getInstance().encrypt(data.bookingObectId + "");
                            RongIM.getInstance().startPrivateChat(context, enId, data.nickname);
                            RongYunUtil.refreshUserInfo(enId, data.nickname, data.avatar);
                        } catch (Exception e) {
                            Toast.makeText(context, "打开会话页面失败,请重试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Each branch here tests the same status and role pairs as the visibility switch in setData,
     * so changing one switch means changing the other to match.
     */
    private void setButtonClickEvent(final int role, final int status, final int commentFlag,
                                     final int bookingOrderId, final String bookingObectId) {
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (status) {
                    case 2:
                        if (role == 2) {
                            // In status 2, a role 2 cancel goes to confirmRefundCoach with
                            // isConfirm false, which changes only the success toast. Other roles
                            // apply for a refund through refundStudent instead.
                            showMyDialog("是否取消订单？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmRefundCoach(bookingOrderId, false);
                                }
                            });
                        } else {
                            showMyDialog("是否取消订单？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    refundStudent(bookingOrderId);
                                }
                            });
                        }
                        break;
                    case 3:
                        if (role == 1) {
                            // When commentFlag is 1, the 已评论 button ignores taps. The result for
                            // request code 1 comes back to onActivityResult, which reloads the
                            // order so the label follows the server's new commentFlag.
                            if (commentFlag == 0) {
                                Intent intent = new Intent();
                                intent.setClass(context, OrderComment.class);
                                intent.putExtra("bookingOrderId", bookingOrderId + "");
                                intent.putExtra("coachId", bookingObectId);
                                startActivityForResult(intent, 1);
                            }
                        }
                        break;
                    case 4:
                        // Both role branches run the same cancelRefundStudent call behind the same
                        // question, so the role check does not change the outcome.
                        if (role == 2) {
                            showMyDialog("是否取消退款？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelRefundStudent(bookingOrderId);
                                }
                            });
                        } else {
                            showMyDialog("是否取消退款？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelRefundStudent(bookingOrderId);
                                }
                            });
                        }
                        break;
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (status) {
                    case 2:
                        // button2 acts only for role 1 in status 2 and for role 2 in status 4; a
                        // tap in any other combination does nothing.
                        if (role == 1) {
                            showMyDialog("是否确认订单？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    completeStudent(bookingOrderId);
                                }
                            });
                        }
                        break;
                    case 4:
                        //教练确认退款
                        if (role == 2) {
                            showMyDialog("是否确认退款？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmRefundCoach(bookingOrderId, true);
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * Reuses layout_dialog but hides its confirm view and both divider lines, leaving only tips1
     * with the question. The dialog relies on the builder's 是 and 否 buttons: listener runs on 是,
     * and 否 only dismisses.
     */
    private void showMyDialog(String value, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        View view = View.inflate(context, R.layout.layout_dialog, null);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        View line = view.findViewById(R.id.line);
        View line2 = view.findViewById(R.id.line2);
        confirm.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        builder.setView(view);
        TextView tips1 = (TextView) view.findViewById(R.id.tips1);
        tips1.setText(value);
        builder.setPositiveButton("是", listener);
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Posts the order completion with the user id, token and order id as form fields. On code 0 it
     * toasts, returns RESULT_OK to the launching screen and finishes. The other three post methods
     * below follow the same pattern.
     */
    private void completeStudent(int bookingOrderId) {
        String url = "/trade/booking/complete";
        FormBody.Builder body = new FormBody.Builder();
        body.add("userId", UserInfoModel.getUserData().userId);
        body.add("token", UserInfoModel.getUserData().token);
        body.add("bookingOrderId", bookingOrderId + "");
        OkHttpUtils.post(context, baseHandler, url, body, new OKHttpImp() {
            @Override
            public void onSuccess(String s) {
                try {
                    Gson gson = new Gson();
                    // A malformed or null response makes this line or the next one throw, and that
                    // lands in the 数据异常 toast without finishing.
                    StatusBean data = gson.fromJson(s, StatusBean.class);
                    if (data.code == 0) {
                        Toast.makeText(context, "订单确认成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        OkHttpUtils.errorOpera(context, data.code, data.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void all() {
                super.all();
                // After super.all(), dialog is dismissed. The other three requests end the same
                // way.
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the refund application used for the status 2 cancel by roles other than 2.
     */
    private void refundStudent(int bookingOrderId) {
        String url = "/trade/refund/application";
        FormBody.Builder body = new FormBody.Builder();
        body.add("userId", UserInfoModel.getUserData().userId);
        body.add("token", UserInfoModel.getUserData().token);
        body.add("bookingOrderId", bookingOrderId + "");
        OkHttpUtils.post(context, baseHandler, url, body, new OKHttpImp() {
            @Override
            public void onSuccess(String s) {
                try {
                    Gson gson = new Gson();
                    StatusBean data = gson.fromJson(s, StatusBean.class);
                    if (data.code == 0) {
                        Toast.makeText(context, "取消订单申请已提交", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        OkHttpUtils.errorOpera(context, data.code, data.message);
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
    }

    /**
     * Serves two actions that hit the same endpoint: isConfirm true for the status 4 refund
     * confirmation, and false for the status 2 cancel by role 2. The flag chooses only the success
     * toast.
     */
    private void confirmRefundCoach(int bookingOrderId, final boolean isConfirm) {
        String url = "/trade/refund/confirm";
        FormBody.Builder body = new FormBody.Builder();
        body.add("userId", UserInfoModel.getUserData().userId);
        body.add("token", UserInfoModel.getUserData().token);
        body.add("bookingOrderId", bookingOrderId + "");
        OkHttpUtils.post(context, baseHandler, url, body, new OKHttpImp() {
            @Override
            public void onSuccess(String s) {
                try {
                    Gson gson = new Gson();
                    StatusBean data = gson.fromJson(s, StatusBean.class);
                    if (data.code == 0) {
                        if (isConfirm) {
                            Toast.makeText(context, "确认退款成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        OkHttpUtils.errorOpera(context, data.code, data.message);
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
    }

    /**
     * Reached from button1 in status 4 for every role, and withdraws the refund request for this
     * order.
     */
    private void cancelRefundStudent(int bookingOrderId) {
        String url = "/trade/refund/cancel";
        FormBody.Builder body = new FormBody.Builder();
        body.add("userId", UserInfoModel.getUserData().userId);
        body.add("token", UserInfoModel.getUserData().token);
        body.add("bookingOrderId", bookingOrderId + "");
        OkHttpUtils.post(context, baseHandler, url, body, new OKHttpImp() {
            @Override
            public void onSuccess(String s) {
                try {
                    Gson gson = new Gson();
                    StatusBean data = gson.fromJson(s, StatusBean.class);
                    if (data.code == 0) {
                        Toast.makeText(context, "取消退款申请已提交", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        OkHttpUtils.errorOpera(context, data.code, data.message);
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
    }

    private void initTitle() {
        // Looks up the fragment that the layout declares as title_fragment; without it the calls
        // below would throw a NullPointerException.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.order_detail);
        titleFragment.caculate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child screen that returns RESULT_OK triggers a
        // reload. In this class, OrderComment is the only screen started for a result.
        if (resultCode == RESULT_OK) {
            getData();
        }
    }

}
