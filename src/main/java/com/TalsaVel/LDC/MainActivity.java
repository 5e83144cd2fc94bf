/*
 * Runs the app's five-tab main screen: a NoScrollViewPager holds five fragments, and five bottom
 * tab views switch pages when clicked. init first registers a RongIM connection listener and loads
 * the tab colors. It then wires the tab clicks, builds the fragments, connects to RongIM if a
 * token is stored, checks permissions before starting location, and handles a launch from a
 * notification. onRequestPermissionsResult and onActivityResult handle the answers to the requests
 * this screen starts, and onResume and onPause report the session to MobclickAgent.
 */
package com.TalsaVel.LDC;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.apply.ApplyFragment;
import com.TalsaVel.LDC.content.coach.CoachReservationsFragment;
import com.TalsaVel.LDC.content.find.FindFragment;
import com.TalsaVel.LDC.content.mine.MineFragment;
import com.TalsaVel.LDC.content.questions.QuestionsFragment;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.rongyun.MyConnectionStatusListener;
import com.TalsaVel.LDC.rongyun.RongYunUtil;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.MyLocation;
import com.TalsaVel.LDC.view.NoScrollViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The annotations give the layout and view ids that the fields below are bound to; init and its
 * helpers use those fields, so the binding must already have happened.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Each tab is a container, an icon and a label, and the suffix is the pager index: tab_ll is
     * page 0, tab_ll1 is page 1, and so on up to tab_ll4 as page 4.
     */
    @ViewInject(R.id.tab_ll)
    private LinearLayout tabLL;
    @ViewInject(R.id.tab_iv)
    private ImageView tabIV;
    @ViewInject(R.id.tab_tv)
    private TextView tabTV;

    @ViewInject(R.id.tab_ll1)
    private LinearLayout tabLL1;
    @ViewInject(R.id.tab_iv1)
    private ImageView tabIV1;
    @ViewInject(R.id.tab_tv1)
    private TextView tabTV1;

    @ViewInject(R.id.tab_ll2)
    private LinearLayout tabLL2;
    @ViewInject(R.id.tab_iv2)
    private ImageView tabIV2;
    @ViewInject(R.id.tab_tv2)
    private TextView tabTV2;

    @ViewInject(R.id.tab_ll3)
    private LinearLayout tabLL3;
    @ViewInject(R.id.tab_iv3)
    private ImageView tabIV3;
    @ViewInject(R.id.tab_tv3)
    private TextView tabTV3;

    @ViewInject(R.id.tab_ll4)
    private LinearLayout tabLL4;
    @ViewInject(R.id.tab_iv4)
    private ImageView tabIV4;
    @ViewInject(R.id.tab_tv4)
    private TextView tabTV4;

    /**
     * initFragment turns swiping off on this pager, so the page changes only through the tab click
     * listener.
     */
    @ViewInject(R.id.viewpager)
    private NoScrollViewPager viewPager;
    /**
     * 点击选中时颜色
     */
    private int buttonSelectColor;
    /**
     * 未点击是颜色
     */
    private int resetColor;

    /**
     * Insertion order in this list is the page order, and it must match the tab index mapping used
     * in onClickListener.
     */
    private List<Fragment> list = new ArrayList<>();

    private MainViewPagerAdapter adapter;

    private QuestionsFragment questionsFragment;
    private CoachReservationsFragment coachReservations;
    public ApplyFragment applyFragment;
    private FindFragment findFragment;
    /**
     * initFragment assigns mineFragment, and onActivityResult and reInit call into it, so both
     * depend on init having run.
     */
    public MineFragment mineFragment;

    @Override
    public void init() {
        // The listener is registered only when RongIM returns an instance; otherwise connection
        // status changes go unobserved.
        if (null != RongIM.getInstance())
            RongIM.getInstance().setConnectionStatusListener(new MyConnectionStatusListener(this));
        initColor();
        initWidget();
        initFragment();
        // The stored token defaults to an empty string, so a missing RMToken key skips the connect
        // call just as an empty one does.
        if (!TextUtils.isEmpty(MyApplication.sharedPreferences.getString("RMToken", ""))) {
            RongYunUtil.connect(context);
        }
        //申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Location starts only when CALL_PHONE, CAMERA and ACCESS_COARSE_LOCATION are all
            // granted; otherwise the three are requested.
            int callPhone = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE);
            int camera = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
            int location = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (callPhone == PackageManager.PERMISSION_GRANTED && camera == PackageManager.PERMISSION_GRANTED && location == PackageManager.PERMISSION_GRANTED) {
                MyLocation.start();
            } else {//请求权限方法
                String[] permission = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE};
                // Request code 1 is the value onRequestPermissionsResult matches to react to this
                // request.
                ActivityCompat.requestPermissions(MainActivity.this, permission, 1);
            }
        } else {
            //系统低于6.0直接执行
            MyLocation.start();
        }
        //判断是否是点击推送跳过来的
        if (getIntent().getBooleanExtra("isNotification", false)) {
            // For a logged-in user, a notification tap opens the RongIM conversation list with
            // private conversations mapped to false; with no user data, the login prompt is shown
            // instead.
            if (null != UserInfoModel.getUserData()) {
                if (null != RongIM.getInstance()) {
                    Map<String, Boolean> supportedConversation = new HashMap<String, Boolean>();
                    supportedConversation.put(Conversation.ConversationType.PRIVATE.getName(), false);
                    RongIM.getInstance().startConversationList(context, supportedConversation);
                }
            } else {
                HZAppUtil.toLoginTips(context);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here; other codes reach just the superclass.
        if (requestCode == 1) {
            // Only the first result is checked, and it belongs to ACCESS_COARSE_LOCATION because
            // that is first in the requested array; location therefore starts whatever the camera
            // and phone results are.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyLocation.start();
            } else {
                Toast.makeText(MainActivity.this, "权限被拒绝！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to UMShareAPI first, so share and third-party login callbacks
        // complete whatever the request code.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
        // The login prompt is started from this activity; the Mine tab handles it.
        if (requestCode == HZAppUtil.LOGIN_REQUEST) mineFragment.onActivityResult(requestCode, resultCode, data);
    }

    private void initFragment() {
        questionsFragment = new QuestionsFragment();
        coachReservations = new CoachReservationsFragment();
        applyFragment = new ApplyFragment();
        findFragment = new FindFragment();
        mineFragment = new MineFragment();
        list.add(questionsFragment);
        list.add(coachReservations);
        list.add(applyFragment);
        list.add(findFragment);
        list.add(mineFragment);
        // The adapter receives the list in tab order, so page i shows the i-th fragment added
        // above.
        adapter = new MainViewPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // With five pages, a limit of 5 keeps all of them resident, so switching tabs does not
        // recreate fragments.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setScanScroll(false);
    }

    private void initColor() {
        // Both colors must be loaded before any tab click, because the click handler and
        // resetSelect apply them.
        buttonSelectColor = resources.getColor(R.color.bottom_text_color_select);
        resetColor = resources.getColor(R.color.bottom_text_color);
    }

    private void initWidget() {
        tabLL.setOnClickListener(onClickListener);
        tabLL1.setOnClickListener(onClickListener);
        tabLL2.setOnClickListener(onClickListener);
        tabLL3.setOnClickListener(onClickListener);
        tabLL4.setOnClickListener(onClickListener);
    }

    /**
     * Each case clears all five tabs before highlighting the clicked one, so exactly one tab looks
     * selected; for example, tapping tab_ll3 shows tab4_selected in the select color and moves to
     * page 3 with a smooth scroll.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_ll:
                    resetSelect();
                    tabIV.setImageResource(R.mipmap.tab1_selected);
                    tabTV.setTextColor(buttonSelectColor);
                    viewPager.setCurrentItem(0, true);
                    break;
                case R.id.tab_ll1:
                    resetSelect();
                    tabIV1.setImageResource(R.mipmap.tab2_selected);
                    tabTV1.setTextColor(buttonSelectColor);
                    viewPager.setCurrentItem(1, true);
                    break;
                case R.id.tab_ll2:
                    resetSelect();
                    tabIV2.setImageResource(R.mipmap.tab3_selected);
                    tabTV2.setTextColor(buttonSelectColor);
                    viewPager.setCurrentItem(2, true);
                    break;
                case R.id.tab_ll3:
                    resetSelect();
                    tabIV3.setImageResource(R.mipmap.tab4_selected);
                    tabTV3.setTextColor(buttonSelectColor);
                    viewPager.setCurrentItem(3, true);
                    break;
                case R.id.tab_ll4:
                    resetSelect();
                    tabIV4.setImageResource(R.mipmap.tab5_selected);
                    tabTV4.setTextColor(buttonSelectColor);
                    viewPager.setCurrentItem(4, true);
                    break;
            }
        }
    };

    /**
     * 设置底部导航栏默认值
     */
    private void resetSelect() {
        // Restores every icon and label to its unselected look; the click handler then overrides
        // just the chosen tab.
        tabIV.setImageResource(R.mipmap.tab1);
        tabIV1.setImageResource(R.mipmap.tab2);
        tabIV2.setImageResource(R.mipmap.tab3);
        tabIV3.setImageResource(R.mipmap.tab4);
        tabIV4.setImageResource(R.mipmap.tab5);

        tabTV4.setTextColor(resetColor);
        tabTV3.setTextColor(resetColor);
        tabTV2.setTextColor(resetColor);
        tabTV1.setTextColor(resetColor);
        tabTV.setTextColor(resetColor);
    }

    @Override
    public void reInit() {
        // After the base re-initialisation, the Mine tab is refreshed by running its init again.
        super.reInit();
        mineFragment.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause are paired so MobclickAgent can bound each visit to this screen.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
