/*
 * Builds the account tab. It shows either a login prompt or the avatar and nickname, depending on
 * whether UserInfoModel holds user data, and routes every menu row through one shared click
 * listener. Most targets start with startActivityForResult, and onActivityResult uses the request
 * code to update the header: 1 shows the logged-in header, 2 the logged-out one, and 3 or
 * HZAppUtil.LOGIN_REQUEST rerun init. A broadcast receiver registered on the first init shows or
 * hides a red dot from an unread count, and onDestroy unregisters it.
 */
package com.TalsaVel.LDC.content.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseFragment;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.user.Login;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZDisplayUtil;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {
    @ViewInject(R.id.head_ll)
    private LinearLayout headLL;
    @ViewInject(R.id.head_img_ll)
    private LinearLayout headImgLL;
    @ViewInject(R.id.head_img)
    private ImageView headImg;
    @ViewInject(R.id.to_login)
    private TextView toLogin;
    @ViewInject(R.id.username)
    private TextView username;
    @ViewInject(R.id.select_exam)
    private LinearLayout selectExam;
    @ViewInject(R.id.reservation_manager)
    private LinearLayout reservationManager;
    @ViewInject(R.id.message_center)
    private LinearLayout messageCenter;
    @ViewInject(R.id.favorites)
    private LinearLayout favorites;
    @ViewInject(R.id.share)
    private LinearLayout share;
    @ViewInject(R.id.setting)
    private LinearLayout setting;
    @ViewInject(R.id.red_point)
    private ImageView redPoint;
    private MyBroadcastReceiver mBroadcastReceiver;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Default code 0 is used for exam selection, reservations and favorites.
            // onActivityResult has no case for 0, so results from those screens change nothing
            // here.
            int requestCode = 0;
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.head_img_ll:
                    // Code 3 makes a returning profile screen rerun init. Role 2 opens the coach
                    // profile, and any other role opens the regular one.
                    requestCode = 3;
                    if (UserInfoModel.getUserData() != null) {
                        if (UserInfoModel.getUserData().role == 2) {
                            intent.setClass(context, PersonalInfoCoach.class);
                        } else {
                            intent.setClass(context, PersonalInfo.class);
                        }
                        startActivityForResult(intent, requestCode);
                    } else {
                        // Without user data no screen opens, and the login tips are shown instead.
                        HZAppUtil.toLoginTips(context);
                    }
                    break;
                case R.id.to_login:
                    // Code 1 means a successful login result switches the header to the logged-in
                    // state.
                    requestCode = 1;
                    intent.setClass(context, Login.class);
                    startActivityForResult(intent, requestCode);
                    break;
                case R.id.select_exam:
                    intent.setClass(context, SelectExam.class);
                    startActivityForResult(intent, requestCode);
                    break;
                case R.id.reservation_manager:
                    if (UserInfoModel.getUserData() != null) {
                        intent.setClass(context, ReservationManagement.class);
                        startActivityForResult(intent, requestCode);
                    } else {
                        HZAppUtil.toLoginTips(context);
                    }
                    break;
                case R.id.message_center:
                    if (UserInfoModel.getUserData() != null) {
                        // The conversation list opens only when the instance exists. It receives a
                        // map holding only the private conversation type.
                        if (RongIM.getInstance() != null) {
                            Map<String, Boolean> supportedConversation = new HashMap<String, Boolean>();
                            supportedConversation.put(Conversation.ConversationType.PRIVATE.getName(), false);
                            RongIM.getInstance().startConversationList(context, supportedConversation);
                        }
                    } else {
                        HZAppUtil.toLoginTips(context);
                    }
                    break;
                case R.id.favorites:
                    if (UserInfoModel.getUserData() != null) {
                        intent.setClass(context, Favorites.class);
                        startActivityForResult(intent, requestCode);
                    } else {
                        HZAppUtil.toLoginTips(context);
                    }
                    break;
                case R.id.share:
                    // Opens a share panel with four targets. Success, error and cancel are
                    // reported through umShareListener.
                    new ShareAction(getActivity())
                            .withTitle(getString(R.string.app_name))
                            .withTargetUrl("http://wap.drivingschool.example/")
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                            .setCallback(umShareListener)
                            .open();
                    break;
                case R.id.setting:
                    // Code 2 means an OK result from settings switches the header back to the
                    // logged-out state.
                    requestCode = 2;
                    intent.setClass(context, Setting.class);
                    startActivityForResult(intent, requestCode);
                    break;
            }
        }
    };
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            // Each outcome shows a toast that names the platform.
            Toast.makeText(getActivity(), platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), platform + " " + t.getMessage(), Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享已取消", Toast.LENGTH_SHORT).show();

        }
    };
    /**
     * Also rerun from onActivityResult for codes 3 and HZAppUtil.LOGIN_REQUEST, reloading the name,
     * avatar and login-dependent visibility.
     */
    @Override
    public void init() {
        paddingHead(headLL);
        initData();
        initWidget();
        //注册广播
        // Only once: init runs again when the profile returns, and onDestroy unregisters this one.
        if (mBroadcastReceiver == null) {
            initBroadcastReceiver();
        }
    }

    private void initBroadcastReceiver() {
        //注册广播
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only intents with this exact action reach MyBroadcastReceiver.
        intentFilter.addAction("com.lele.unreadXX");
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void initData() {
        if (UserInfoModel.getUserData() != null) {
            HZAppUtil.setTextTV(username, UserInfoModel.getUserData().nickname);
            // The avatar is requested as a 70dp square, converted to pixels, and the same width is
            // passed to the loader.
            int imageWidth = HZDisplayUtil.dip2px(70);
            ImageSize imageSize = new ImageSize(imageWidth, imageWidth);
            HZImageLoaderUtil.loadImage(UserInfoModel.getUserData().avatar, imageSize, headImg, imageWidth, 0);
        }
    }

    private void initWidget() {
        // Visibility follows the current login state each time init runs. The listeners are set
        // again on each run, replacing the previous ones.
        if (UserInfoModel.getUserData() != null) {
            toLogin.setVisibility(View.GONE);
            headImgLL.setVisibility(View.VISIBLE);
            username.setVisibility(View.VISIBLE);
        } else {
            toLogin.setVisibility(View.VISIBLE);
            headImgLL.setVisibility(View.GONE);
            username.setVisibility(View.GONE);
        }
        selectExam.setOnClickListener(clickListener);
        reservationManager.setOnClickListener(clickListener);
        messageCenter.setOnClickListener(clickListener);
        favorites.setOnClickListener(clickListener);
        share.setOnClickListener(clickListener);
        setting.setOnClickListener(clickListener);
        headImgLL.setOnClickListener(clickListener);
        toLogin.setOnClickListener(clickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled or failed screen leaves the header
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    toLogin.setVisibility(View.GONE);
                    headImgLL.setVisibility(View.VISIBLE);
                    username.setVisibility(View.VISIBLE);
                    // Case 1 reads the nickname and avatar right after login and relies on the
                    // login screen having filled the user data.
                    username.setText(UserInfoModel.getUserData().nickname);
                    int imageWidth = HZDisplayUtil.dip2px(70);
                    ImageSize imageSize = new ImageSize(imageWidth, imageWidth);
                    HZImageLoaderUtil.loadImage(UserInfoModel.getUserData().avatar, imageSize, headImg, imageWidth, 0);
                    break;
                case 2:
                    toLogin.setVisibility(View.VISIBLE);
                    headImgLL.setVisibility(View.GONE);
                    username.setVisibility(View.GONE);
                    break;
                case 3:
                    // Rerunning init reloads the header from the current user data, and the
                    // receiver guard in init prevents a second registration.
                    init();
                    break;
                case HZAppUtil.LOGIN_REQUEST:
                    init();
                    break;
            }
        }
    }

    //广播接收
    public class MyBroadcastReceiver extends BroadcastReceiver {
        public static final String TAG = "MyBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing count extra defaults to 0, which hides the dot. Any non-zero value,
            // including a negative one, shows it.
            int count = intent.getIntExtra("count", 0);
            if (count == 0) {
                redPoint.setVisibility(View.GONE);
            }else {
                redPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in initBroadcastReceiver.
        context.unregisterReceiver(mBroadcastReceiver);
    }
}
